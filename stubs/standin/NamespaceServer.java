/*
 * Stand-in for the integration server's namespace services (not the real server): a small HTTP
 * server on the JDK's com.sun.net.httpserver that answers POST /invoke/<ifc>/<svc>, input and
 * output in the binary codec's form, from an in-memory namespace: packages with their type and
 * enabled flag, node values by full name, and lock states. Each answer is computed from that state
 * and the input; a refusal is an HTTP 500 reply carrying the message.
 *
 * Start it with: java -cp target/classes standin.NamespaceServer <port>   (0 picks a free port)
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSType;
import com.wm.util.Values;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class NamespaceServer {
	private final HttpServer http;
	private final Map<String, String> packageTypes = new LinkedHashMap<>();
	private final Set<String> enabledPackages = new HashSet<>();
	private final Map<String, Values> nodes = new LinkedHashMap<>();
	private final Set<String> locked = new HashSet<>();
	private final Map<String, Integer> calls = new ConcurrentHashMap<>();
	private IData registry;
	private IData domain;

	/** Binds the loopback address on port (0 = a free port) and starts answering. */
	public NamespaceServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/invoke/", this::handle);
		http.start();
	}

	public static void main(String[] args) throws IOException {
		NamespaceServer server = new NamespaceServer(Integer.parseInt(args[0]));
		System.out.println("namespace stand-in listening on " + server.getHost() + ":" + server.getPort());
	}

	public String getHost() {
		return http.getAddress().getAddress().getHostAddress();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	/** How often the service "ifc:svc" was called. */
	public int calls(String svc) {
		return calls.getOrDefault(svc, 0);
	}

	/** How many calls were made to all services. */
	public int calls() {
		return calls.values().stream().mapToInt(Integer::intValue).sum();
	}

	public synchronized void addPackage(String name, String type, boolean enabled) {
		packageTypes.put(name, type);
		if (enabled)
			enabledPackages.add(name);
	}

	/** Stores a node's values (node_nsName, node_type, node_pkg, ...), locked or not. */
	public synchronized void addNode(Values node, boolean lock) {
		String name = node.getString(NSNode.KEY_NSN_NSNAME);
		nodes.put(name, node);
		if (lock)
			locked.add(name);
	}

	public synchronized void setRegistry(IData registry) {
		this.registry = registry;
	}

	public synchronized void setDomain(IData domain) {
		this.domain = domain;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		byte[] reply;
		int status = 200;
		try (InputStream in = exchange.getRequestBody()) {
			String[] path = exchange.getRequestURI().getPath().split("/");
			String svc = path[2] + ":" + path[3];
			calls.merge(svc, 1, Integer::sum);
			Values input = Values.use((IData) new BinaryCodec().decode(in, new SimpleReferenceManager()));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			new BinaryCodec().encode(answer(svc, input), out, new SimpleReferenceManager());
			reply = out.toByteArray();
		} catch (Exception e) {
			status = 500;
			reply = String.valueOf(e.getMessage()).getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, reply.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(reply);
		}
	}

	private Values answer(String svc, Values in) throws IOException {
		switch (svc) {
		case "wm.server.ns:getEnabledPackages":
			List<Values> pkgs = new ArrayList<>();
			packageTypes.forEach((name, type) -> {
				if (enabledPackages.contains(name))
					pkgs.add(doc("pkg_name", name, "pkg_type", type));
			});
			return doc("packages", pkgs.toArray(new Values[0]));
		case "wm.server.ns:getNode":
			String name = in.getString("name");
			Values node = nodes.get(name);
			return node == null ? new Values() : doc("node", copy(node), NSNode.KEY_LOCK_STATUS, lockStatus(name));
		case "wm.server.ns:getNodes":
			return doc("nodes", children(in).stream().map(NamespaceServer::copy).toArray(Values[]::new));
		case "wm.server.ns:getNodeList":
			List<Values> items = new ArrayList<>();
			for (Values child : children(in)) {
				Values item = copy(child);
				item.put(NSNode.KEY_NSN_TYPE, type(child));
				item.put(NSNode.KEY_LOCK_STATUS, lockStatus(child.getString(NSNode.KEY_NSN_NSNAME)));
				items.add(item);
			}
			return doc("nodeList", items.toArray(new Values[0]));
		case "wm.server.ns:nodeExists":
			return doc("status", String.valueOf(nodes.containsKey(in.getString("service"))));
		case "wm.server.ns:makeNode":
			name = in.getString(NSNode.KEY_NSN_NSNAME);
			if (nodes.containsKey(name))
				throw new IllegalStateException("node " + name + " already exists");
			node = copy(in);
			addNode(node, "true".equals(node.remove("LOCK_REQUIRED")));
			return doc(NSNode.KEY_NSN_NSNAME, name);
		case "wm.server.ns:putNode":
			node = copy(in);
			name = node.getString(NSNode.KEY_NSN_NSNAME);
			if ("true".equals(node.remove("UNLOCK_REQUIRED")))
				locked.remove(name);
			nodes.put(name, node);
			return doc(NSNode.KEY_NSN_NSNAME, name);
		case "wm.server.ns:deleteNode":
			name = existing(in.getString(NSNode.KEY_NSN_NSNAME));
			nodes.remove(name);
			locked.remove(name);
			return new Values();
		case "wm.server.ns:copyNode":
		case "wm.server.ns:moveNode":
			String source = existing(in.getString("source"));
			String target = in.getString("target");
			node = copy(nodes.get(source));
			node.put(NSNode.KEY_NSN_NSNAME, target);
			node.put(NSNode.KEY_NSN_PACKAGE, in.getString("targetpkg"));
			boolean lock = false;
			if (svc.endsWith("moveNode")) {
				nodes.remove(source);
				lock = locked.remove(source) && "true".equals(in.getString("preserveLockState"));
			}
			addNode(node, lock);
			return doc(NSNode.KEY_NSN_NSNAME, target);
		case "wm.server.ns:exportNode":
			return doc("zipdata", zip(List.of(existing(in.getString("nodename")))));
		case "wm.server.ns:exportPackage":
			String pkg = in.getString("pkgname");
			if (!packageTypes.containsKey(pkg))
				throw new IllegalArgumentException("no package " + pkg);
			List<String> names = new ArrayList<>();
			nodes.forEach((n, values) -> {
				if (pkg.equals(values.getString(NSNode.KEY_NSN_PACKAGE)))
					names.add(n);
			});
			return doc("zipdata", zip(names));
		case "wm.server.schema:getRegistry":
			Values out = new Values();
			if (registry != null)
				out.put("registry", registry);
			if (domain != null)
				out.put("domain", domain);
			return out;
		case "wm.server.packages:packageCreate":
			pkg = in.getString("package");
			if (pkg == null)
				throw new IllegalArgumentException("no package name");
			packageTypes.putIfAbsent(pkg, "java");
			return new Values();
		case "wm.server.packages:packageActivate":
			pkg = in.getString("package");
			if (!packageTypes.containsKey(pkg))
				throw new IllegalArgumentException("no package " + pkg);
			enabledPackages.add(pkg);
			return new Values();
		case "wm.server.nsimpl:makeNodes":
			return batch("wm.server.ns:makeNode", in);
		case "wm.server.nsimpl:deleteNodes":
			return batch("wm.server.ns:deleteNode", in);
		case "wm.server.nsimpl:copyNodes":
			return batch("wm.server.ns:copyNode", in);
		case "wm.server.ns.dependency:moveNodes":
			return batch("wm.server.ns:moveNode", in);
		default:
			throw new IllegalArgumentException("no service " + svc);
		}
	}

	/** Applies the single operation to each entry of nodes; results has its output or error. */
	private Values batch(String svc, Values in) throws IOException {
		IData[] entries = (IData[]) in.get("nodes");
		Values[] results = new Values[entries.length];
		for (int i = 0; i < entries.length; i++) {
			try {
				results[i] = answer(svc, Values.use(entries[i]));
			} catch (RuntimeException e) {
				results[i] = doc("error", e.getMessage());
			}
		}
		return doc("results", results);
	}

	/** The nodes directly in the folder named by interface (top-level folders for none), narrowed by package and filter. */
	private List<Values> children(Values in) {
		String folder = in.getString("interface");
		String pkg = in.getString("package");
		NSType[] filter = (NSType[]) in.get("filter");
		List<Values> children = new ArrayList<>();
		for (Values node : nodes.values()) {
			String name = node.getString(NSNode.KEY_NSN_NSNAME);
			int colon = name.indexOf(':');
			String parent = colon >= 0 ? name.substring(0, colon) : name.lastIndexOf('.') >= 0 ? name.substring(0, name.lastIndexOf('.')) : null;
			if (Objects.equals(parent, folder) && (pkg == null || pkg.equals(node.getString(NSNode.KEY_NSN_PACKAGE)))
					&& (filter == null || Arrays.asList(filter).contains(type(node))))
				children.add(node);
		}
		return children;
	}

	private String existing(String name) {
		if (!nodes.containsKey(name))
			throw new IllegalArgumentException("no node " + name);
		return name;
	}

	private Integer lockStatus(String name) {
		return locked.contains(name) ? NSNode.LOCKED : NSNode.UNLOCKED;
	}

	/** A zip with one entry per node, holding the node's values as key=value lines. */
	private byte[] zip(List<String> names) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			for (String name : names) {
				zip.putNextEntry(new ZipEntry("ns/" + name.replace('.', '/').replace(':', '/') + "/node.txt"));
				StringBuilder text = new StringBuilder();
				IDataCursor c = nodes.get(name).getCursor();
				while (c.next())
					text.append(c.getKey()).append('=').append(c.getValue()).append('\n');
				c.destroy();
				zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
		}
		return bytes.toByteArray();
	}

	private static NSType type(Values node) {
		return NSType.create(node.getString(NSNode.KEY_NSN_TYPE), node.getString(NSNode.KEY_NSN_SUB_TYPE));
	}

	private static Values copy(Values node) {
		return (Values) node.clone();
	}

	private static Values doc(Object... pairs) {
		Values doc = new Values();
		for (int i = 0; i < pairs.length; i += 2)
			doc.put((String) pairs[i], pairs[i + 1]);
		return doc;
	}
}
