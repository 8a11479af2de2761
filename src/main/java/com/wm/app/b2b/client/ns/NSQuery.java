package com.wm.app.b2b.client.ns;

import com.google.common.cache.CacheBuilder;
import com.zallador.util.IDataArray;
import com.zallador.util.IDataMap;
import com.wm.app.b2b.client.Context;
import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.driver.comm.b2b.WmConnection;
import com.wm.lang.ns.EventDescription;
import com.wm.lang.ns.NSException;
import com.wm.lang.ns.NSField;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRESTDescriptor;
import com.wm.lang.ns.NSRESTResource;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.NSWebSocketEndpoint;
import com.wm.lang.ns.Namespace;
import com.wm.lang.ns.openapi.APIDescriptor;
import com.wm.lang.ns.openapi.NSProviderDescriptor;
import com.wm.lang.ns.rest.RESTResource;
import com.wm.lang.ns.rest.RestResourceAttribute;
import com.wm.lang.ns.rsd.RESTApplicationInfo;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.lang.ns.rsd.RESTGeneralInfo;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;
import com.wm.util.sort.QuickSort;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class implements the namespace interface. Query gets info from the
 * server
 */

public class NSQuery extends Namespace {

	/** for doing service invocations */
	private ContextWrapper context;

	/** cache */
	private ConcurrentHashMap packagesCache = new ConcurrentHashMap(11);

	/**
	 * Names the server reported as missing, kept as negative cache entries. Null means negative
	 * caching is off, so every use checks for null first. Entries expire a fixed number of minutes
	 * after they are written.
	 */
	Set<NodeCache.ServerAndNameKey> cachedNullNodes;

	/**
	 * Minutes; -1 until an expiry is set.
	 */
	private int nullCacheExpiry = -1;

	/** the root namespace node */
	NSInterface root = ClientInterface.create(this, null);

	/**
	 * namespace service names
	 */
	final NSName svcGetNode = NSName.create("wm.server.ns:getNode");
	final NSName svcGetNodes = NSName.create("wm.server.ns:getNodes");
	final NSName svcGetNodeList = NSName.create("wm.server.ns:getNodeList");
	final NSName svcGetRegistry = NSName.create("wm.server.schema:getRegistry");
	/** namespace keys for registry & domain */
	final String REGISTRY = "registry";
	final String DOMAIN = "domain";

	/**
	 * @param ctx
	 *            the callers context
	 */
	public NSQuery(final WmConnection ctx) {
		context = new ContextWrapper(ctx);
		initNullNodeCache();
	}

	public NSQuery(final Context ctx) {
		context = new ContextWrapper(ctx);
		initNullNodeCache();
	}

	private void initNullNodeCache() {
		// Negative caching is off unless the system property "cache.nullNode.enable" is exactly
		// "true". The expiry defaults to 1 minute when its property is absent or not an integer. A
		// configured value of 0 or less keeps the cache off.
		boolean nullNodeEnabled = Boolean.getBoolean("cache.nullNode.enable");
		Integer cacheExpiryTime = Integer.getInteger("cache.nullNode.expiry.minutes", 1);
		if (nullNodeEnabled) {
			setNullCacheExpiry(cacheExpiryTime);
		}
	}

	public synchronized void clearCache() {
		// Clears the shared node cache, not just this instance's entries.
		getNodeCache().clearCache();
		packagesCache.clear();
		if(cachedNullNodes != null)
			cachedNullNodes.clear();
		// A new root replaces the old one. References to the previous root keep their stale
		// children.
		root = ClientInterface.create(this, null); // get a new root
	}

	public void setContext(final WmConnection ctx) {
		context.setContext(ctx);
	}

	private Values invoke(final NSName svc, final String name, final Object val) {
		return context.invoke(svc, name, val);
	}

	Values[] invokeList(final NSName svc, final String name, final Object val,
			final String outName) {
		final Values out = context.invoke(svc, name, val);
		// The output entry must be a Values array or absent; absent yields null.
		return (Values[]) out.get(outName);
	}

	Values[] invokeList(final NSName svc, final Values in, final String outName) {
		final Values out = context.invoke(svc, in);
		return (Values[]) out.get(outName);
	}

	/**
	 * A null parent yields a null interface name, which the server calls use for the root.
	 */
	public String getIntName(final NSName parent) {
		if (parent == null) {
			return null;
		} else {
			return parent.getInterfaceName().toString();
		}
	}

	/**
	 * Fetches the schema registry and domain from the server and installs
	 * them locally.
	 */
	public synchronized void refreshSchemaRegistry() {
		// Called with empty input. A registry or domain that is missing or null leaves the current
		// SchemaRegistry value in place. Both are installed process-wide.
		final IData result = context.invoke(svcGetRegistry.getFullName(), null,
				IDataFactory.create(0));
		final IDataCursor cursor = result.getCursor();
		if (cursor.first(REGISTRY)) {
			final IData data = (IData) cursor.getValue();
			if (data != null)
				SchemaRegistry.setIData(data);
		}
		if (cursor.first(DOMAIN)) {
			final IData data = (IData) cursor.getValue();
			if (data != null)
				SchemaRegistry.setDomainIData(data);
		}
	}

	/**
	 * Gets a list of the elements (nodes, flows, etc.) from the namespace.
	 * 
	 * @param parent
	 *            the parent interface
	 * @return an array of namespace nodes
	 */
	public NSNode[] serverGetNodes(final NSName parent, final NSPackage pkg,
			final NSType[] filter) {
		final Values in = new Values();
		in.put("interface", getIntName(parent));
		if (pkg != null) {
			final String pkgName = pkg.getName();
			// An empty package name is not sent, so the listing is not narrowed by package.
			if (pkgName != null && pkgName.length() > 0)
				in.put("package", pkgName);
		}
		if (filter != null)
			in.put("filter", filter);

		final Values[] node = invokeList(svcGetNodes, in, "nodes");
		if (node == null)
			return null;
		// getNode(null) returns root, so a null parent inserts into the root. The parent must
		// resolve to a ClientInterface or this cast fails.
		final ClientInterface parentInterface = (ClientInterface) getNode(parent);
		
		final NSNode[] ret = new NSNode[node.length];
		for (int i = 0; i < node.length; i++) {
			final Values nodeValues = node[i];
			final NSName nm = NSName
					.create(nodeValues.getString("node_nsName"));
			// A cached node is reused rather than rebuilt. Callers and registered listeners
			// therefore keep seeing the same instance for a name.
			ret[i] = getNodeCache().get(createKey(nm));
			if (ret[i] == null) {
				ret[i] = createNSNode(nodeValues, pkg, null);
				if (ret[i] != null)
					getNodeCache().cacheNode(createKey(nm), ret[i]);
			}
			parentInterface.insertNode(ret[i]);
		}
		
		return ret;
	}

	protected NodeCache.ServerAndNameKey createKey(NSName aName) {
		return new NodeCache.ServerAndNameKey(this, aName);
	}

	/**
	 * Gets a list of the elements (Stubs of nodes, flows, etc.) from the
	 * namespace.
	 * 
	 * @param parent
	 *            the parent interface
	 * @return an array of namespace node stubs
	 */
	public NSNode[] serverGetNodeStubs(final NSName parent, final NSPackage pkg,
			final NSType[] filter) {
		final Values in = new Values();
		in.put("interface", getIntName(parent));
		if (pkg != null) {
			final String pkgName = pkg.getName();
			if (pkgName != null && pkgName.length() > 0)
				in.put("package", pkgName);
		}
		if (filter != null)
			in.put("filter", filter);

		final Values[] node = invokeList(svcGetNodeList, in, "nodeList");
		// A missing output returns null rather than an empty array.
		if (node == null)
			return null;
		// The result is discarded; the call only loads the parent through the cache as a side
		// effect.
		getNode(parent);
		
		final NSNode[] ret = new NSNode[node.length];
		for (int i = 0; i < node.length; i++) {
			final Values nodeValues = node[i];
			final NSName name = NSName
					.create(nodeValues.getString("node_nsName"));
			// Here node_type arrives as an NSType object, unlike createNSNode, which reads it as a
			// string. It is rebuilt from type and subtype so the equals checks against the TYPE
			// constants below compare like with like.
			final NSType passedNSType = (NSType) nodeValues.get("node_type");
			final NSType type = NSType.create(passedNSType.getType(),
					passedNSType.getSubType());
			NSNodeStub stub;
			if (type.equals(NSService.TYPE)) {
				NSServiceType svcType = NSServiceType.create(nodeValues);
				stub = new NSNodeStub(pkg, name, type, svcType);
			} else if (type.equals(NSRecord.TYPE)) {
				stub = new NSRecordStub(pkg, name, type);
				Object value = nodeValues.get("eventDescription");
				EventDescription ed = null;
				if (value != null) {
					ed = EventDescription.create((Values) value);
				}
				// EventDescription will be null if it's not published event record
				((NSRecordStub) stub).setEventDescription(ed);
				// notification record property flag
				Boolean notificationFlag = (Boolean) nodeValues.get("NotificationDocument");
				((NSRecordStub) stub).setNotificationRecordFlag(notificationFlag);

				// is xml record property flag
				Boolean xmlFlag = (Boolean) nodeValues.get("field_is_xml_content");
				((NSRecordStub) stub).setXmlRecordFlag(xmlFlag);

				// is JSON Schema record property flag
				Boolean jsonFlag = (Boolean) nodeValues.get("field_is_jsonSchema");
				((NSRecordStub) stub).setIsJson(jsonFlag);

				value = nodeValues.get("role");
				if (value instanceof Byte) {
					((NSRecordStub) stub).setRole((Byte) value);
				}
			} else if (type.equals(NSField.TYPE)) {
				stub = new NSFieldStub(pkg, name, type);
				Object value = nodeValues.get("role");
				if (value instanceof Byte) {
					((NSFieldStub) stub).setRole((Byte) value);
				}
			} else if (type.equals(NSTrigger.TYPE)) {
				final NSTriggerType triggerType = NSTriggerType.create(nodeValues);
				stub = new NSTriggerStub(pkg, name, type, triggerType, nodeValues);
			}  else if (type.equals(NSWSDescriptor.TYPE)) {
				stub = new NSWSDescriptorStub(pkg, name, type, nodeValues);
			} else if(type.equals(NSRESTDescriptor.TYPE)){
				stub = new NSRESTDescriptorStub(pkg, name, type, nodeValues);
			} else if(type.equals(NSWebSocketEndpoint.TYPE)){
				// Endpoint stubs need the full node values, which costs one extra server round
				// trip per endpoint in the list.
				final NSNode nsNode = serverGetNode(name);  
				stub = new NSWebSocketEndpointStub(pkg, name, type, nsNode.getValues());				
			} else {
				stub = new NSNodeStub(pkg, name, type);
			}
			
			// LOCK_STATUS is optional. When it is absent, the stub keeps its default lock state.
			Integer lockStatusInteger = (Integer) nodeValues.get("LOCK_STATUS");
			if(lockStatusInteger != null) {
				stub.gLockState = lockStatusInteger;
			}
			ret[i] = stub;
		}
		return ret;
	}

	public boolean stubNode(final NSNode node) {
		return getNodeCache().stubNode(node);
	}

	/**
	 * A null name or a node that is not cached reports true without touching the cache.
	 */
	public boolean stubNode(final NSName node) {
		if (node == null)
			return true;
		final NSNode cachedNode = getCachedNode(node);
		if (cachedNode != null)
			return getNodeCache().stubNode(cachedNode);
		else
			return true;
	}

	/**
	 * @param nodeValues  node values retrieved from the server
	 * @param nsPackage   package assigned to interface nodes, may be null
	 * @param out         all outputs from the service
	 * @return            ns node derived from outputs
	 */
	public NSNode createNSNode(final Values nodeValues, final NSPackage nsPackage, final Values out) {
		// node_type must be present. Services and triggers take their type from
		// svc_type/svc_subtype and trigger_type rather than node_subtype.
		final String nodeType = nodeValues.getString("node_type");
		final String nodeSubType = nodeValues.getString("node_subtype");

		NSType type = null;
		if (nodeType.equals("service")) {
			final String serviceType = nodeValues.getString("svc_type");
			final String serviceSubType = nodeValues.getString("svc_subtype");
			type = NSServiceType.create(serviceType, serviceSubType);
		} else if (nodeType.equals("webMethods/trigger")) {
			final String triggerType = nodeValues.getString("trigger_type");
			type = NSTriggerType.create(triggerType);
		} else {
			type = NSType.create(nodeType, nodeSubType);
		}
		Integer lockStatusInteger = null;

		// The lock status comes from the service's whole output, not the node values. With out
		// null, as in serverGetNodes, the node keeps its default lock state.
		if(out != null) {
			lockStatusInteger = (Integer) out.get("LOCK_STATUS");
		}
		NSNode node = NSNodeFactory.getInstance().create(type, this, nodeValues, context);

		// The package is applied only to interface nodes. Other nodes keep whatever the factory
		// set from nodeValues.
		if(node instanceof NSInterface && nsPackage != null) {
			node.setPackage(nsPackage);
		}
		if(lockStatusInteger != null) {
			node.gLockState= lockStatusInteger;
		}
		return node;
	}

	/**
	 * Gets the values for a namespace node from the server This method creates
	 * a new node of the appropriate type and retrieves the values for it from
	 * the namespace. The namespace name of the node is required.
	 * 
	 * @param nsName
	 *            the namespace name
	 * @return the namespace node
	 */
	public NSNode serverGetNode(final NSName nsName) {
		// this code forces pass through cache
		NSNode existingNode = getNodeCache().get(createKey(nsName));
		if (existingNode != null)
			return existingNode;
		else if (cachedNullNodes != null && cachedNullNodes.contains(createKey(nsName)))
            return null;
		
		NSNode node = null;

		try{
			final Values out = invoke(svcGetNode, "name", nsName.toString());
			final Values nodeValues = (Values) out.get("node");
			// A missing or empty "node" value counts as not found and is remembered when negative
			// caching is on. A NSRuntimeException also returns null but is not remembered, so the
			// next call retries the server.
			if (nodeValues == null || nodeValues.isEmpty()) {
				if(cachedNullNodes != null)
					cachedNullNodes.add(createKey(nsName));
				return null;
			}
			node = createNSNode(nodeValues, null, out);
			getNodeCache().cacheNode(createKey(nsName), node);
		} catch (NSRuntimeException nsr){
			return null;
		}
		return node;
	}

	/**
	 * Get all packages from the server
	 * 
	 * This method retrieves the list of namespace packages from the server and
	 * updates the clients cache if needed.
	 * 
	 * @return the array of all packages in the namespace
	 */
	public synchronized NSPackage[] serverGetPackages() {

		// get the packages data and create Nspackage objects from it
		Values out = Values.use(context.invoke("wm.server.ns:getEnabledPackages", null, null));
		Values[] pkgsDataFromServer = (Values[]) out.get("packages");
		NSPackage[] allNSPackages = new NSPackage[pkgsDataFromServer.length];
		
		// Packages already cached under their pkg_name are reused so callers keep the same
		// instances. Packages missing from this reply are never removed from the cache here.
		for (int i = 0; i < allNSPackages.length; i++) {
			String pkgNameFromServer = pkgsDataFromServer[i].getString("pkg_name");
			Object cachedPackage = packagesCache.get(pkgNameFromServer);
			if (cachedPackage == null) {
				allNSPackages[i] = new Package(pkgsDataFromServer[i]);
				packagesCache.put(allNSPackages[i].getName(), allNSPackages[i]);
			}
			else {
				allNSPackages[i] = (NSPackage) cachedPackage;
			}
		}
		return allNSPackages;
	}

	/**
	 * Gets a list of the elements (nodes, flows, etc.) from the namespace.
	 * 
	 * @return an array of namespace nodes
	 */
	public NSNode[] getNodes(final NSInterface ifc, final NSPackage pkg,
			final NSType[] filter) {
		// Sorted by QuickSort after the server call.
		final NSNode[] node = serverGetNodes(ifc.getNSName(), pkg, filter);
		return (NSNode[]) QuickSort.sort(node);
	}

	public NSNode[] getNodeStubs(final NSInterface ifc, final NSPackage pkg,
			final NSType[] filter) {

		final NSNode[] node = serverGetNodeStubs(ifc.getNSName(), pkg, filter);
		return (NSNode[]) QuickSort.sort(node);
	}

	/**
	 * Gets the namespace root node.
	 * 
	 * @return the root namespace interface/node
	 */
	@Override
	public NSInterface getRootNode() {
		return root;
	}

	/**
	 * Get a node by name
	 * 
	 * @param name
	 *            the namespace name
	 * @return a ns node
	 */
	@Override
	public NSNode getNode(final NSName name) {
		if (name == null)
			return root;
		
		NSNode cachedNode = getCachedNode(name);
		if(cachedNode != null)
			return cachedNode;
		
		return serverGetNode(name);
	}
	
	protected NSNode getCachedNode(NSName name) {
		return getNodeCache().get(createKey(name));
	}

	public IData getNodes(final NSName[] names) {
		if (names == null)
			return null;
		throw new UnsupportedOperationException();
	}

	/**
	 * Tell the server to put a node, perhaps unlock it.
	 * 
	 * @param node
	 *            the node to save
	 */
	@Override
	public void putNode(final NSNode node) {
		putNode(node, false);
	}

	/**
	 * Tell the server to put an item, perhaps unlock it.
	 * 
	 * @param node
	 *            the node to save
	 * @param unlock
	 *            release a lock?
	 */
	@Override
	public void putNode(final NSNode node, final boolean unlock) {
		putNode(node, unlock, false);
	}

	public IData putNode(final NSNode node, final boolean unlock, boolean giveFeedBack) {
		// Uncache before the server call and re-cache only after it returns. If the invoke throws,
		// the node is left out of the cache, and the next getNode fetches the server's copy.
		getNodeCache().uncacheAndUnregisterNode(createKey(node.getNSName()), node); // unregister listener without invoking deregister
		final Values in = node.getValues();
		if (unlock)
			in.put("UNLOCK_REQUIRED", "true");
		final IData result = context.invoke("wm.server.ns:putNode", null, in.getIData());
		getNodeCache().cacheNode(createKey(node.getNSName()), node);
		return result;
	}

	/**
	 * Tell the server to create a new node
	 * 
	 * @param node
	 *            the node to save
	 */
	@Override
	public IData makeNode(final NSNode node) {
		final Values in = node.getValues();
		// Asks the server to lock the new node. The node is cached only after the server call
		// returns.
		in.put("LOCK_REQUIRED", "true");
		Values out = Values.use(context.invoke("wm.server.ns:makeNode", null, in.getIData()));
		getNodeCache().cacheNode(createKey(node.getNSName()), node);
		if(cachedNullNodes != null)
			cachedNullNodes.remove(createKey(node.getNSName()));
		return out;

	}

	/**
	 * Tell the server to batch create new nodes
	 * 
	 * @param nodesData
	 *            the idata input for nodes
	 */
	public IData makeNodes(final IData nodesData) {
		Values out = Values.use(context.invoke("wm.server.nsimpl:makeNodes",
				null, nodesData));
		return out;
	}

	/**
	 * Does a node with this name exist.
	 * 
	 * @param name
	 *            the node name
	 */
	@Override
	public boolean nodeExists(final NSName name) {
		// A remembered miss answers false without a server call. Any other name always goes to the
		// server; the node cache is not consulted. Only a status of exactly "true" counts as
		// existing.
		if(cachedNullNodes != null && cachedNullNodes.contains(createKey(name)))
			return false;
		
		final Object[][] entries = { { "service", name } };
		final String serviceName = "wm.server.ns:nodeExists";
		final Values in = new Values(entries);
		final Values out = Values.use(context.invoke(serviceName, null, in.getIData()));
		final String status = out.getString("status");
		return status != null && status.equals("true");
	}

	/**
	 * Batch check whether nodes exists
	 * 
	 * @param nsnames names of the nodes
	 */

	public IData nodeExists(final NSName[] nsnames) {
		throw new UnsupportedOperationException();
	}

	/**
	 * Deletes a namespace node.
	 * 
	 * @param node
	 *            the node to delete
	 */
	@Override
	public void deleteNode(final NSNode node) {
		deleteNode(node, false);
	}

	/**
	 * Deletes a namespace node.
	 * 
	 * @param node
	 *            the node to delete
	 * @param shouldCascade
	 *            means the node was dropped via a cascade process
	 */
	public void deleteNode(final NSNode node, final boolean shouldCascade) {
		final NSName name = node.getNSName();
		final Object[][] entries = { { "node_nsName", name },
				{ "node_pkg", node.getPackage().getName() } };
		IData input = IDataFactory.create(entries);
		// add the cascade flag, if needed
		if (ClientRecord.isPublishableRecord(node)) {
			IDataCursor cursor = input.getCursor();
			cursor.last();
			cursor.insertAfter("isCascaded", shouldCascade);
			cursor.destroy();
		}
		context.invoke("wm.server.ns:deleteNode", null, input);
		// The node is uncached only after the delete call returns. If the call throws, the cached
		// node remains.
		getNodeCache().uncacheAndUnregisterNode(createKey(name), node);
	}

	/**
	 * Delete Nodes Batch.
	 * 
	 * @param input
	 *            the input for delete nodes bulk
	 */
	public IData deleteNodes(final IData input) {
		return context.invoke("wm.server.nsimpl:deleteNodes", null, input);
	}

	/**
	 * Create a copy of a namespace node.
	 * 
	 * @param oldNSNode
	 *            the node to be copied
	 * @param newNSPackage
	 *            the namespace package that is to hold the node copy
	 * @param newNSName
	 *            the name of the node copy
	 */
	public void copyNode(NSNode oldNSNode, NSPackage newNSPackage,
			NSName newNSName) {
		copyNode(oldNSNode, newNSPackage, newNSName, false);
	}

	/**
	 * Create a copy of a namespace node.
	 * 
	 * @param oldNSNode
	 *            the node to be copied
	 * @param newNSPackage
	 *            the namespace package that is to hold the node copy
	 * @param newNSName
	 *            the name of the node copy
	 * @param shouldCascade
	 *            means the node was dropped via a cascade process
	 */
	public IData copyNode(NSNode oldNSNode, NSPackage newNSPackage,
			NSName newNSName, boolean shouldCascade) {
		// Copying leaves the node cache untouched and only forgets a remembered miss of the new
		// name. The copy is fetched from the server on first lookup.
		final Object[][] entries = { { "source", oldNSNode.getNSName() },
				{ "targetpkg", newNSPackage.getName() },
				{ "target", newNSName } };
		final IData input = IDataFactory.create(entries);
		// add the cascade flag, if needed
		if (ClientRecord.isPublishableRecord(oldNSNode)) {
			IDataCursor cursor = input.getCursor();
			cursor.last();
			cursor.insertAfter("isCascaded", shouldCascade);
			cursor.destroy();
		}
		final IData output = context.invoke("wm.server.ns:copyNode", null,
				input);
		if(cachedNullNodes != null)
			cachedNullNodes.remove(createKey(newNSName));
		return output;
	}

	/**
	 * Copies the batch of nodes with unique new names to new packages
	 * 
	 * @param input
	 *            the input for copy nodes bulk
	 */
	public IData copyNodes(final IData input) {
		return context.invoke("wm.server.nsimpl:copyNodes", null, input);
	}

	public void moveNode(NSNode oldNSNode, NSPackage newNSPackage,
			NSName newNSName, boolean preserveLockState) {
		final NSName oldNSName = oldNSNode.getNSName();
		final Object[][] entries = { { "source", oldNSName },
				{ "targetpkg", newNSPackage.getName() },
				{ "target", newNSName },
				{ "preserveLockState", String.valueOf(preserveLockState) } };
		final Values in = new Values(entries);
		context.invoke("wm.server.ns:moveNode", null, in.getIData());
		// Only the old name is uncached; the node is not cached under its new name, whose
		// remembered miss is forgotten.
		// preserveLockState is sent as the string "true" or "false".
		getNodeCache().uncacheAndUnregisterNode(createKey(oldNSName), oldNSNode);
		if(cachedNullNodes != null)
			cachedNullNodes.remove(createKey(newNSName));
	}
	/**
	 * Move Nodes.
	 * 
	 * @param input
	 *            the input for move nodes bulk
	 */
	public IData moveNodes(final IData input) {
		final Values out = Values.use(context.invoke("wm.server.ns.dependency:moveNodes", null, input));
		return out;
	}

	/**
	 * Retrieves the contents of a given node, in binary form.
	 * 
	 * @param node
	 *            the node to export
	 */
	public byte[] exportNode(final NSNode node) {
		final NSName name = node.getNSName();
		final Object[][] entries = {
				{ "nodename", name },
				{ "pkgname", node.getPackage().getName() } };
		final String serviceName = "wm.server.ns:exportNode";
		final Values in = new Values(entries);
		Values out = Values.use(context.invoke(serviceName, null, in.getIData()));
		return (byte[]) out.get("zipdata");
	}

	/**
	 * Retrieves the contents of an entire package, in binary form.
	 * 
	 * @param nsPackage
	 *            the package to export
	 */
	public byte[] exportPackage(final NSPackage nsPackage) {
		final String name = nsPackage.getName();
		final Object[][] entries = { { "pkgname", name } };
		final String serviceName = "wm.server.ns:exportPackage";
		final Values in = new Values(entries);
		Values out = Values.use(context.invoke(serviceName, null, in.getIData()));
		return (byte[]) out.get("zipdata");
	}

	@Override
	public boolean registerRecord(NSRecord record) throws NSException {

		return false;
	}

	@Override
	public boolean registerSchema(NSSchema schema) throws NSException {

		return false;
	}
	

	@Override
	public boolean registerField(NSField field) throws NSException {

		return false;
	}

	@Override
	public NSService createService(NSPackage pkg, NSName name, NSServiceType stype) {
		// Service types other than flow, Java, spec or reference data return null.
		if (stype.isFlowService()) {
			return ClientFlowService.create(this, pkg, name, context);
		} else if (stype.isJavaService() || stype.isSpecService()) {
			return ClientService.create(this, pkg, name, stype, context);
		} else if (stype.isRefDataService()) {
			return ClientReferenceDataDescriptor.create(this, pkg, name, context);
		} else {
			return null;
		}
	}

	public NSWSDescriptor createWSD(NSPackage pkg, NSName name) {
		final IData data = IDataFactory.create();
		final IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		// node_pkg holds the NSPackage object here, while createRSD and createRAD store the
		// package name string.
		cursor.insertAfter("node_pkg", pkg);
		cursor.insertAfter("node_type", NSWSDescriptor.TYPE);
		cursor.insertAfter("version",
				NSWSDescriptor.CURRENT_VERSION);
		cursor.destroy();
		// create a client version
		return NSWSDescriptor.create(this, data);
	}

	public NSRESTDescriptor createRSD(NSPackage pkg, NSName name) {
		final IData data = IDataFactory.create();
		final IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		cursor.insertAfter("node_pkg", pkg.getName());
		cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
		cursor.destroy();
		// create a client version
		NSRESTDescriptor restDescriptor = NSRESTDescriptor.create(this, data);
		restDescriptor.setAppInfo(new RESTApplicationInfo());
		restDescriptor.setGeneralInfo(new RESTGeneralInfo());
		return restDescriptor;
	}

	public NSRESTDescriptor createRAD(NSPackage pkg, NSName name, RESTDescriptorType radType) {
		final IData data = IDataFactory.create();
		final IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		cursor.insertAfter("node_pkg", pkg.getName());
		cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
		cursor.insertAfter("matchRequestResponsePayloadWithRad",true);
		NSRESTDescriptor restDescriptor = null;
		// The legacy type creates a plain NSRESTDescriptor. The REST v2 and Swagger types both set
		// the restv2Descriptor subtype, and Swagger also sets radSource. The cursor is destroyed
		// before each create call.
		switch(radType){
			case LEGACY_RAD:
				restDescriptor = NSRESTDescriptor.create(this, data);
				cursor.destroy();
				break;
			case RESTV2_RAD:
				cursor.insertAfter("node_subtype","restv2Descriptor");
				cursor.destroy();	
				restDescriptor = NSRESTV2Descriptor.create(this, data);
				break;
			case SWAGGER_RAD:
				cursor.insertAfter("node_subtype","restv2Descriptor");
				cursor.insertAfter("radSource", "swagger");
				cursor.destroy();
				restDescriptor = NSRESTV2Descriptor.create(this, data);
				break;
			default:
				break;
		}
		restDescriptor.setAppInfo(new RESTApplicationInfo());
		restDescriptor.setGeneralInfo(new RESTGeneralInfo());
		return restDescriptor;
	}
	
	/**
	 * Used to create OpenAPI Descriptor
	 */
	public APIDescriptor createOpenAPIRAD(NSPackage pkg, NSName name, final RESTDescriptorType radType) {
		final IData data = IDataFactory.create();
		final IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		cursor.insertAfter("node_pkg", pkg.getName());
		return NSProviderDescriptor.create(this, data);
	}

	
	public NSRESTV2Descriptor createRAD(NSPackage pkg, NSName name) {
		final IData data = IDataFactory.create();
		final IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		cursor.insertAfter("node_pkg", pkg.getName());
		cursor.insertAfter("node_type", NSRESTDescriptor.TYPE);
		cursor.destroy();
		// create a client version
		NSRESTV2Descriptor restDescriptor = NSRESTV2Descriptor.create(this, data);
		restDescriptor.setAppInfo(new RESTApplicationInfo());
		restDescriptor.setGeneralInfo(new RESTGeneralInfo());
		return restDescriptor;
	}
	
	
	public NSRESTResource createRESTResource(NSPackage pkg, NSName name) {
		return createRESTResource(pkg, name, IDataFactory.create());
	}
	
	public NSRESTResource createRESTResource(NSPackage pkg, NSName name, IData input) {
		if(input == null) {
			input = IDataFactory.create();
		}
		
		IDataMap data = new IDataMap(input);
		data.put("node_nsName", name);
        data.put("node_pkg", pkg.getName());
        data.put("node_type", NSRESTResource.TYPE);
		RESTResource resource = new RESTResource(name.getFullName());        
		data.put("restResource", resource.getIData());
		data.put("assocdoctypename", getDocName(name.getFullName()));
		// For JSON API resources, uniqueidentifier defaults to "id" when absent or empty. A value
		// supplied by the caller is kept.
		boolean isJsonApi = data.getAsBoolean("isjsonapi");
		if(isJsonApi){
			String uID = data.getAsNonEmptyString("uniqueidentifier", "id");
			data.putIfAbsent("uniqueidentifier", uID);
			// Without a source document type, a single String attribute named after the unique
			// identifier is supplied unless attributes were already given.
			if(data.getAsNonEmptyString("srcdoctypename") == null) {
				IDataArray attributes = new IDataArray();
				attributes.add(new IDataMap(new RestResourceAttribute(uID, "String", null, null).getIData()));
				data.putIfAbsent("attributes", attributes.toIDataArray());
			}
		}
		return NSRESTResource.create(this,data.getIData());
	}
	
	public List<String> getSupportedDataTypes(){
		return NSRESTResource.supportedDataTypes;
	}

	/**
	 * Derives the document type name from the resource name. For "a.b:res" the interface becomes
	 * "a.b.res_.docTypes" and the node "res".
	 */
	private String getDocName(final String resourcename) {
		final NSName nsName = NSName.create(resourcename);
		final String interfaceName = nsName.getInterfaceName().toString();
		final String rName = nsName.getNodeName().toString();
		return NSName.create(interfaceName + "." + rName + "_.docTypes", 
                rName).toString();
	}

	public NSTrigger createTrigger(NSPackage pkg, NSName name) throws ServiceException {
		// Defaults to a broker trigger.
		return createTrigger(pkg, name, NSTriggerType.create("broker-trigger"));
	}
	
	public NSTrigger createTrigger(NSPackage pkg, NSName name, NSTriggerType triggerType) throws ServiceException {
		//create the idata that contains the node information
		final IData data = IDataFactory.create();
		final IDataCursor cursor = data.getCursor();
		cursor.insertAfter("node_nsName", name);
		// node_pkg holds the NSPackage object, not its name.
		cursor.insertAfter("node_pkg", pkg);
		cursor.insertAfter("node_type", NSTrigger.TYPE);
		cursor.insertAfter("trigger_type", triggerType);
		//create the empty trigger values IData
		cursor.insertAfter("trigger", IDataFactory.create());
		cursor.destroy();
		// create a client version
		if (triggerType.isJMSTrigger()) {
			return ClientJMSTrigger.create(this,data);
		} else if(triggerType.isMQTTTrigger()){
			return ClientMQTTTrigger.create(this,data);
		} else if(triggerType.isStreamingTrigger()) {
			return ClientStreamingTrigger.create(this,data);
		} else {
			return ClientBrokerTrigger.create(this, data);
		}
	}
	

	/**
	 * Creates a interface node.
	 * 
	 * @param pkg
	 *            package
	 * @param name
	 *            interface name
	 */
	@Override
	public NSInterface createInterface(NSPackage pkg, NSName name) {
		return ClientInterface.create(this, pkg, name);
	}

	/**
	 * Get all packages from the server
	 * 
	 * This method retrieves the list of namespace packages from the server
	 * and updates the clients cache if needed.
	 * 
	 * @return the array of all packages in the namespace
	 */
	@Override
	public NSPackage[] getAllPackages() {
		NSPackage[] pkgs = serverGetPackages();
		// Sorted copy of the server's package list; loading it also refills the package cache.
		return (NSPackage[]) QuickSort.sort(pkgs);
	}

	/**
	 * Get a single package
	 * 
	 * @param name the name of the package
	 */
	@Override
	public NSPackage getPackage(final String name) {
		if (name == null)
			return null;
		// Lazy first load. The emptiness check runs under the lock so concurrent callers trigger a
		// single fetch. The read after it goes to the concurrent map without the lock. A name
		// unknown to the cache returns null, including packages added on the server after the
		// first load, until the cache is cleared.
		synchronized (this) {
			if (packagesCache.size() == 0) {
				getAllPackages();
			}
		}
		return (NSPackage) packagesCache.get(name);
	}

	/**
	 * Clears the package cache
	 */
	public synchronized void clearPackageCache() {
			packagesCache.clear();
	}

	/**
	 * Creates a package
	 * 
	 * @param packageName
	 *            the name of the package
	*/
	@Override
	public NSPackage createPackage(String packageName) {
		// Creation is skipped when the package is already cached. After create and activate, the
		// package list is reloaded. The result is null if the server still does not list the
		// package.
		NSPackage pkg = getPackage(packageName);

		if (pkg == null) {
			IData data = IDataFactory.create();
			IDataCursor cursor = data.getCursor();
			cursor.insertAfter("package", packageName);
			cursor.destroy();
			context.invoke(NSName.create("wm.server.packages:packageCreate"), data);
			// pass the same packageName to activate
			activatePackage(packageName);
			getAllPackages();
		}
		pkg = getPackage(packageName);
		return pkg;
	}

	/**
	 * Activates a namespace package that has been deactivated.
	 * 
	 * @param packageName
	 *            The name of the package to activate.
	 */
	public void activatePackage(String packageName) {
		IData data = IDataFactory.create();
		IDataCursor cursor = data.getCursor();
		cursor.insertAfter("package", packageName);
		cursor.destroy();
		context.invoke(NSName.create("wm.server.packages:packageActivate"), data);
	}

	/**
	 * Deletes a package from the cache. A package will be deleted from the
	 * cache when the package has been deleted from the server. This prevents
	 * the namespace cache from returning non-existent packages.
	 * 
	 * @param pkg
	 *            the package to delete
	 */
	public void deletePackage(NSPackage pkg) {
		// Local cache only; the server is not called.
		packagesCache.remove(pkg.getName());
	}

	public void registerNSNodeListener(Object listener, NSNode node) {
		getNodeCache().registerNSNodeListener(listener, node);
	}

	public void unregisterNSNodeListener(Object listener, NSNode node) {
		getNodeCache().unregisterNSNodeListener(listener, node);
	}

	public void unregisterNSNodesListeners(Object[] listeners, NSNode[] nodes) throws ServiceException {
		// Listeners and nodes are paired by index. Null arrays or unequal lengths unregister
		// nothing and raise no error.
		if(listeners == null || nodes == null || listeners.length != nodes.length) return;
		for(int i = 0; i < listeners.length; i++){
				Object listener = listeners[i];
				getNodeCache().unregisterNSNodeListener(listener, nodes[i]);
		}
	}
	// /////////////////////////////////////////////////////////////////
	// NS Node Cache non API methods
	// /////////////////////////////////////////////////////////////////

	/*----------------------------------------------------------------------*
	 * S E T C A C H E S I Z E *
	 * 
	 * Sets the size goal of the node cache.
	 *----------------------------------------------------------------------*/
	public void setCacheSize(int newSize) {
		getNodeCache().setCacheSize(newSize);
	}

	/*----------------------------------------------------------------------*
	 * G E T C A C H E S I Z E *
	 * 
	 * Returns the size goal of the node cache.
	 *----------------------------------------------------------------------*/
	public int getCacheSize() {
		return getNodeCache().getCacheSize();
	}

	/**
	 * 
	 * @param expiry positive non zero value to enable null node cache. and zero or negative value to disable it.
	 * */
	public void setNullCacheExpiry(int expiry) {
		// Only a positive expiry enables the negative cache. Passing the current value again keeps
		// the existing set and its entries. A different value replaces the set and drops every
		// cached miss. Zero or less disables the cache and discards its entries.
		if (expiry > 0) {
			if(nullCacheExpiry != expiry) {
				cachedNullNodes = Collections.newSetFromMap(
						CacheBuilder.newBuilder()
						.expireAfterWrite(Duration.ofMinutes(expiry)).<NodeCache.ServerAndNameKey, Boolean>build().asMap());
			}
		}
		else {
			cachedNullNodes = null;
		}
		
		nullCacheExpiry = expiry;
	}
	
	public int getNullCacheExpiry() {
		return nullCacheExpiry;
	}

	/*----------------------------------------------------------------------*
	 * S W E E P C A C H E *
	 * 
	 * Sweeps the node cache, optionally for a single package.
	 *---------------------------------------------------------------------- */
	public void sweepCache(String packageName) {
		getNodeCache().sweepCache(packageName);
	}

	public void sweepCache() {
		getNodeCache().sweepCache();
	}

	/*----------------------------------------------------------------------*
	 * T O U C H H A S H N O D E *
	 * 
	 * Touch (make more recent) a single namespace hashnode. *
	 *----------------------------------------------------------------------*/
	public void touchNode(NSNode node) {
		getNodeCache().touchNode(node);
	}

	public NSNode refreshNode(NSNode node) {
		final NSName nsName = node.getNSName();
		getNodeCache().uncacheAndUnregisterNode(createKey(nsName), node);
		// Dropping the cached node first forces getNode to fetch it from the server. The returned
		// node may be a different instance from the argument.
		return getNode(nsName);
	}

	/** 
	 *  Uncache the node with namespace name name.
	 *  @param name the node name
	 */
	public void uncacheNode(NSName name) {
		// Also forgets a remembered miss, so the next lookup asks the server again.
		getNodeCache().uncacheNode(createKey(name));
		if(cachedNullNodes != null)
			cachedNullNodes.remove(createKey(name));
	}
	
	protected NodeCache getNodeCache(){
		// A single process-wide cache shared by every NSQuery. Keys from createKey include this
		// instance, so identical names from different connections do not collide.
		return  NodeCache.getInstance();
	}

	public void flushCachedNodesAssociatedWithPackage(String pkgName) {
		getNodeCache().flushNodesAssociatedWithPackage(pkgName);
	}
	
	public void flushCachedNodesAssociatedWithPackage(NSPackage nsPackage) {
		getNodeCache().flushNodesAssociatedWithPackage(nsPackage.getName());
	}

	/* END CACHES */

	// ////////////////////////////////////////////////////////////////
	// P A C K A G E
	// ////////////////////////////////////////////////////////////////
	/** 
	 * Client-side namespace package built from server package values.
	 *
	 */
	class Package extends NSPackage {

		/**
		 * Instantiates a new package.
		 *
		 * @param values the values
		 */
		Package(Values values) {
			super(values);
		}
	}

}
