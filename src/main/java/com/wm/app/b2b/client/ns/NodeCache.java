/*
 * Process-wide cache of namespace nodes, keyed by server and name, that limits how many nodes stay
 * live by replacing the least recently touched ones with NSNodeStub placeholders. The nodes map
 * holds every cached node, and cacheStack orders evictable nodes with the most recently touched at
 * index 0. nsNodesAndListeners maps a node to a Vector of CachedNSNodeListener objects, all of
 * which must agree before the node is stubbed. Size limits and sweeps go through stubNode, which
 * hands listeners the stub and removes the node from all three structures.
 */
package com.wm.app.b2b.client.ns;

import com.wm.app.b2b.client.CachedNSNodeListener;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class NodeCache {

    /**
     * Names that touchNode never puts in cacheStack, so they are never chosen for eviction; static
     * initializers run in textual order, so this array is filled before the static block uses it.
     */
    private static final String[] nsNamesOfPersistentNSNodes = {"pub.schema.w3c.april_2000:structures",
														  "pub.schema.w3c.april_2000:datatypes",
														  "pub.schema.w3c.sep_2000:structures",
														  "pub.schema.w3c.sep_2000:datatypes",
														  "pub.schema.w3c.oct_2000:structures",
														  "pub.schema.w3c.oct_2000:datatypes",
														  "pub.schema.w3c:xml",
														  "pub.schema.w3c:structures",
														  "pub.schema.w3c:datatypes"};
    private static Set persistentNodes;
    private static NodeCache instance;
	private static final int DEFAULT_CACHE_SIZE = 100;
	private static final int INITIAL_MAP_SIZE = 513;

    public static NodeCache getInstance() {
        return instance;
    }

    static {
        // The persistent name set is built before the instance exists, and both happen once, when
        // the class is initialized.
        initPersistentNodes();
        instance = new NodeCache();
    }

    /**
     * Empties all three structures without asking listeners, creating stubs or unregistering
     * nodes.
     */
    void clearCache() {
        nodes.clear();
        cacheStack.clear();
        nsNodesAndListeners.clear();
    }

    protected static class ServerAndNameKey {
        private NSQuery server;
        private NSName name;
        public ServerAndNameKey(NSQuery aServer, NSName aName) {
            server = aServer;
            name = aName;
        }
        public boolean equals(Object o) {
            if (this == o) {
				return true;
			}
            if ( !(o instanceof ServerAndNameKey) ) {
				return false;
			}
            final ServerAndNameKey serverAndNameKey = (ServerAndNameKey)o;

            // Keys are equal when both name and server query are equal; hashCode combines the same
            // two fields, keeping equals and hashCode consistent for HashMap use.
            if ( !name.equals(serverAndNameKey.name) ) {
				return false;
			}
            if ( !server.equals(serverAndNameKey.server) ) {
				return false;
			}
            return true;
        }

        public int hashCode() {
            int result = server.hashCode();
            result = 29*result + name.hashCode();
            return result;
        }

        /**
         * Prints only the name, so keys for the same name on different servers look identical in
         * logs.
         */
        public String toString() {
            return name.toString();
        }
    }

    // The cached nodes, keyed by server and name
    private Map nodes = Collections.synchronizedMap(new HashMap(INITIAL_MAP_SIZE));

    // The cached nodes, most recently touched first
    private int cacheSize = DEFAULT_CACHE_SIZE;
    /**
     * Holds only evictable nodes: folders and persistent names are stored in nodes but never added
     * here, so no size limit or sweep stubs them.
     */
    private List cacheStack = Collections.synchronizedList(new ArrayList(DEFAULT_CACHE_SIZE));

    // listeners, keyed by nsnode
    private Map nsNodesAndListeners = Collections.synchronizedMap( new HashMap(INITIAL_MAP_SIZE));


    // -------------------------------------------------------------------------
    // Trivial Cache Retrieval
    // -------------------------------------------------------------------------
    protected void cacheNode(ServerAndNameKey aKey, NSNode node) {
        if (shouldLog()){
            System.out.println("cacheNode: " + aKey);
            System.out.println("cacheLimit: " + cacheSize);
            System.out.println("cacheSize: " + cacheStack.size());
            printCache();
        }
        // A size of zero disables caching: the node is not stored, registered or touched.
        if(cacheSize == 0) return;
        nodes.put(aKey,node);
        node.register();
        touchNode(node);
        // Example: with a limit of 100, touching a new node makes the stack 101 long, so one node
        // must go; index 100 is tried first, and newer nodes only when a listener vetoes.
        if (cacheStack.size() > cacheSize) {
            int numExtraNodes = cacheStack.size() - cacheSize;// meaning the size would have to be reduced by this amount
            int numExtraNodesUncached = 0;
            // The loop stops at index 1, so the node just pushed to index 0 is never evicted.
            // Descending indices stay valid when stubNodeAt removes an entry. If every candidate
            // is vetoed, the stack stays above the limit.
            for(int i=cacheStack.size()-1; numExtraNodesUncached < numExtraNodes && i>=1; i--){
                boolean nodeUncached = stubNodeAt(i);
                if(nodeUncached == true){
                    numExtraNodesUncached++;
                }
            }
        }
        if (shouldLog()){
            printCache();
        }
    }

    /**
     * Returns null when the key was never cached or was evicted, even though listeners may now
     * hold its stub.
     */
    NSNode get(ServerAndNameKey aKey) {
        return (NSNode)(nodes.get(aKey));
	}


    /**
     * Removes a stale node from the cache and unregisters it.
     */
    void uncacheAndUnregisterNode(ServerAndNameKey aKey, NSNode anNSNode) {
        // The node leaves the map and stack before its own unregister runs; its listener entries
        // are left in nsNodesAndListeners.
        uncacheNode(aKey);
        anNSNode.unregister();
    }

    /**
     * Registers a listener against the given NSNode. Folders are not tracked.
     */
    synchronized void registerNSNodeListener(Object listener, NSNode node) {
        // we are not concerned about this.
        if (node instanceof NSInterface) {
            return;
        }

        // Each node gets a Vector created here; a listener already in it is not added a second
        // time.
        Object existingListeners = nsNodesAndListeners.get(node);

        if (existingListeners == null) {
            Vector newVector = new Vector();
            newVector.addElement(listener);
            nsNodesAndListeners.put(node, newVector);
        } else if (existingListeners instanceof Vector) {
            // if not a Vector, leave this alone
            Vector existingVector = (Vector)existingListeners;
            if (!existingVector.contains(listener)) {
                existingVector.addElement(listener);
            }
        }

    }
    synchronized void unregisterNSNodeListener(Object listener, NSNode node) {
        Object existingListeners = nsNodesAndListeners.get(node);

        if (existingListeners == null) {
            return;
        } else if (existingListeners instanceof Vector) {
            Vector existingVector = (Vector)existingListeners;
            existingVector.removeElement(listener);
            if (existingVector.isEmpty()) {
                // Drop the entry once no listeners remain.
                nsNodesAndListeners.remove(node);
            }
        }
    }

    protected void setCacheSize(int newSize) {
        cacheSize = newSize;
        int currentCacheSize = cacheStack.size();
        if (currentCacheSize > cacheSize) {
            // Unlike cacheNode this loop can reach index 0, and it stops once the stack fits;
            // vetoed nodes stay, so the stack may still exceed the new size. Example: shrinking a
            // 100-entry stack to 60 stubs from index 99 downward until 60 remain.
            for(int i=currentCacheSize-1; i>=0 && cacheStack.size() > newSize; i--){
                stubNodeAt(i);
            }
        }
        // else, nothing
    }

    int getCacheSize() {
        return cacheSize;
    }

    void sweepCache(String packageName) {

        int size = cacheStack.size();
        String currentPackageName = null;
        NSPackage currentPackage = null;
        for(int i=size-1; i>=0; i--){
            currentPackage = ( ((NSNode)cacheStack.get(i))).getPackage();

			// Nodes without a package are skipped; only nodes whose package name equals
			// packageName are offered, and listeners may still veto.
			if(currentPackage != null){
                currentPackageName = currentPackage.getName();
                if(currentPackageName.equals(packageName)){
                    stubNodeAt(i);
                }
            }
        }
    }

    void sweepCache() {
        if (shouldLog()){
            System.out.println("sweepCache started");
            System.out.println("cacheSize = " + cacheStack.size());
            System.out.println("nsNodesAndListeners size = " + nsNodesAndListeners.size());
        }
        int size = cacheStack.size();

        // Offers every evictable node for stubbing, oldest first; nodes kept by a veto remain
        // afterwards.
        for(int i=size-1; i>=0; i--){
            stubNodeAt(i);
        }

        if (shouldLog()){
            System.out.println("sweepCache ended");
            System.out.println("cacheSize = " + cacheStack.size());
            System.out.println("nsNodesAndListeners size = " + nsNodesAndListeners.size());
        }
    }

    /**
     * If a node is touched, then we should bring this to the 'top'. This means that it shouldnt be easily removed by
     * our cache policy.
     *
     */
    synchronized void touchNode(NSNode node) {
        // Folders are not tracked
        if (node instanceof NSInterface) {
            return;
        }

        // If the nsName is one of the base IS namespaces, then short circuit
        NSName nodeName = node.getNSName();
        // Persistent names return before the stack changes, so they never take a slot counted
        // against cacheSize.
        if (persistentNodes.contains(nodeName)) return;

        // Removing the earlier entry before inserting at index 0 keeps each node in the stack at
        // most once, so repeated touches do not grow it.
        if (cacheStack.contains(node)) {
            cacheStack.remove(node);
        }
        cacheStack.add(0, node);
    }

    void uncacheNode(ServerAndNameKey aKey) {
        // The node found under the key is also dropped from cacheStack; its listener entries are
        // not changed here.
        NSNode node = (NSNode)nodes.remove(aKey);
        cacheStack.remove(node);
    }

    //--------------------------------
    // Private, internal methods.
    //-------------------------------

    private static void initPersistentNodes(){
        if(persistentNodes != null) return;
        persistentNodes = new HashSet();
        for(int i=0; i<nsNamesOfPersistentNSNodes.length; i++){
            String nsNameString = nsNamesOfPersistentNSNodes[i];
            NSName nsName = NSName.create(nsNameString);

            persistentNodes.add(nsName);
        }
    }

    private void printCache(){
        if(shouldLog() == false) return;
        NSNode node = null;
        System.out.println("<cache>");
        for(int i=0; i<cacheStack.size(); i++){
            node = (NSNode)cacheStack.get(i);
            System.out.println("cache[" + i + "]: " + node.getNSName());
        }
        System.out.println("</cache>");
    }

    /**
     * Entries that are not NSNode objects count as a failed stub attempt.
     */
    private boolean stubNodeAt(int i) {
        Object nodeToStub = cacheStack.get(i);
        if (!(nodeToStub instanceof NSNode)) {
            return false;
        }
        return stubNode((NSNode)nodeToStub);
    }

    boolean stubNode(NSNode node){
        log("stubNode: " + node.getNSName());

        // The list of listeners for this particular NSNode
        Object object = nsNodesAndListeners.get(node);

        NSName name = node.getNSName();
        // With no listeners the node is dropped without building a stub, and the call reports
        // success.
        if (object == null) {
            uncacheNode(getKeyFor(node));
            log("no listeners, removing " + name + " from cache anyways.");
            return true;
        }

        // we only handle Vector
        if (!(object instanceof Vector)) {
            return false;
        }
        else{
            // we are using a Vector.
            // check if all listeners agree to having node replaced with a stub
            // we are ok with this process IFF all the listeners are ok with the process
            NSNodeStub stub = createNSNodeStub(node, name);

            // One stub instance is built and handed to every listener once all have agreed.
            CachedNSNodeListener listener = null;
            Enumeration enumeration = ((Vector)object).elements();

            while(enumeration.hasMoreElements()){
                listener = (CachedNSNodeListener)enumeration.nextElement();
                log("listener = " + object);
                // The first refusal ends the loop; the node stays in the cache and in
                // nsNodesAndListeners, and no listener has been given the stub.
                if(listener.isOKToReplaceNode() != true) {
                    log("listener vetoed stub of " + name);
                    return false; // a listener refused, so the node stays cached
                }
            }
            for(enumeration = ((Vector)object).elements(); enumeration.hasMoreElements();){
                ((CachedNSNodeListener)enumeration.nextElement()).replaceNode(stub);
            }

            uncacheNode(getKeyFor(node));
            // A node is no more in cache thus also not in nsNodesAndListeners.
            this.nsNodesAndListeners.remove(node);
                                             
            log("node successfully stubbed: " + name);
            return true;
        }
    }

    /**
     * Copies package, name and node type from the real node, so the stub keeps the fields
     * NSNodeStub.equals compares.
     */
    private NSNodeStub createNSNodeStub(NSNode aNode, NSName aName) {
        NSPackage pkg = aNode.getPackage();
        NSType type = aNode.getNodeTypeObj();
        NSNodeStub stub = null;
        // records keep their event description, services their service type
        if(aNode instanceof NSRecord){
            stub = new NSRecordStub(pkg, aName, type);
            ((NSRecordStub) stub).setEventDescription(((NSRecord) aNode).getEventDescription());
        }else if(! type.equals(NSService.TYPE)){
            stub = new NSNodeStub(pkg, aName, type);
        }else{
            NSService service = (NSService)aNode;
            // The service type lets NSTypeFilter.getType tell Java, flow and spec service stubs
            // apart.
            stub = new NSNodeStub(pkg, aName, type, service.getServiceType());
        }
        return stub;
    }

    private ServerAndNameKey getKeyFor(NSNode aNode) {
        Map.Entry entry = null;
        // Keys are found by a linear scan comparing node identity. The ArrayList copy is filled
        // from the synchronized map's entry set under the map's lock, so the scan runs over a
        // private snapshot.
        Iterator iterator = new ArrayList(nodes.entrySet()).iterator();
        while (iterator.hasNext()) {
            entry = (Map.Entry)iterator.next();

            if (aNode == entry.getValue()) {
                return (ServerAndNameKey)entry.getKey();
            }
        }
        return null;
    }

    private void log(String aString) {
        if (shouldLog()) System.out.println(aString);
    }

    private boolean shouldLog() {
        // Read on every call, so logging can be switched at runtime; Boolean.getBoolean is true
        // only when the system property equals "true", ignoring case.
        return Boolean.getBoolean("client.log.caching");
    }

    /**
     * Unlike sweepCache(String), this removes matching nodes without asking listeners, creating
     * stubs or unregistering nodes, and their listener entries remain.
     */
    public void flushNodesAssociatedWithPackage(String packageName) {

        int size = cacheStack.size();

        String currentPackageName = null;
        NSPackage currentPackage = null;
        for(int i=size-1; i>=0; i--){
            currentPackage = ( ((NSNode)cacheStack.get(i))).getPackage();

			if(currentPackage != null){
                currentPackageName = currentPackage.getName();
                if(currentPackageName.equals(packageName)){
                    final Object node = cacheStack.get(i);
                    if(node instanceof NSNode){
                        // Walking downward keeps lower indices valid as uncacheNode shrinks
                        // cacheStack.
                        uncacheNode(getKeyFor((NSNode)node));
                    }
                }
            }
        }
    }

}
