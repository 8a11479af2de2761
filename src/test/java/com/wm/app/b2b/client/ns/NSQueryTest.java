/*
 * Runs NSQuery against a NamespaceServer on a free port for each test and checks how packages and
 * nodes are fetched, cached, turned into stubs and changed. Each test seeds the server with
 * addPackage and addNode and then calls the query. The test counts server calls by service name to
 * prove that an answer came from the cache. start clears the cache and stop puts the size back to
 * 100. Each test therefore starts empty, and sizes such as 1 set in the eviction test do not carry
 * over.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.wm.app.b2b.client.CachedNSNodeListener;
import com.wm.app.b2b.client.Context;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSNode;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRESTV2Descriptor;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.rsd.RESTDescriptorType;
import com.wm.lang.schema.SchemaRegistry;
import com.wm.util.Values;

import standin.NamespaceServer;

class NSQueryTest {
    static final NSName HELLO = NSName.create("demo:hello");
    static final NSName DOC = NSName.create("demo:doc");
    static final NSName NONE = NSName.create("demo:none");
    static final NSServiceType FLOW = NSServiceType.create("flow", "default");

    NamespaceServer server;
    NSQuery q;

    @BeforeEach
    void start() throws IOException {
        // Port 0 asks for any free port, and the Context is built from the host and port the
        // server reports.
        server = new NamespaceServer(0);
        q = new NSQuery(new Context(server.getHost(), server.getPort()));
        q.clearCache();
    }

    @AfterEach
    void stop() {
        q.setCacheSize(100);
        server.stop();
    }

    /**
     * Builds a node record with node_nsName, node_type and node_pkg fixed to Demo. It then adds
     * the pairs from more two at a time, so more needs String keys and an even length. With an odd
     * length, reading more[i + 1] throws ArrayIndexOutOfBoundsException.
     */
    static Values node(String name, String type, Object... more) {
        Values v = new Values(new Object[][] {{"node_nsName", name}, {"node_type", type}, {"node_pkg", "Demo"}});
        for (int i = 0; i < more.length; i += 2)
            v.put((String) more[i], more[i + 1]);
        return v;
    }

    /** Package Demo with folder demo holding demo.sub, a locked flow service and a publishable document. */
    void demo() {
        server.addPackage("Demo", "java", true);
        server.addNode(node("demo", "interface"), false);
        server.addNode(node("demo.sub", "interface"), false);
        // The final true is given only to hello, and the tests expect hello back as NSNode.LOCKED.
        server.addNode(node("demo:hello", "service", "svc_type", "flow", "svc_subtype", "default"), true);
        // doc is the only node with an eventDescription, and the stub and filter tests expect it
        // to count as a publishable record.
        server.addNode(node("demo:doc", "record", "eventDescription", new Values(new Object[][] {{"version", "1"}})), false);
    }

    void trigger() {
        // The trigger has type broker-trigger with both flags on, so its stub is expected to
        // report enabled.
        server.addNode(node("demo:trg", NSTrigger.TYPE.getType(), "trigger_type", "broker-trigger",
                "deliverEnabled", Boolean.TRUE, "executeEnabled", "true"), false);
    }

    /**
     * Packages map to their names and nodes map to their full names, so result arrays can be
     * compared as string lists. Any other element type fails the cast.
     */
    static List<String> names(Object[] items) {
        return Arrays.stream(items).map(o -> o instanceof NSPackage ? ((NSPackage) o).getName()
                : ((NSNode) o).getNSName().getFullName()).collect(Collectors.toList());
    }

    /**
     * C is added disabled, so it shows up neither in the list nor through getPackage. The packages
     * are added as b, A, C but come back as A, b.
     */
    @Test
    void enabledPackagesAreSortedAndKeptUntilCleared() {
        server.addPackage("b", "java", true);
        server.addPackage("A", "java", true);
        server.addPackage("C", "java", false);
        NSPackage[] pkgs = q.getAllPackages();
        assertEquals(List.of("A", "b"), names(pkgs));
        // A second call gives an equal array without the test seeding anything new.
        assertArrayEquals(pkgs, q.getAllPackages());
        assertNull(q.getPackage("C"));
        // deletePackage only drops A from what the query holds. After clearPackageCache, the next
        // getPackage asks the server again and finds A there.
        q.deletePackage(pkgs[0]);
        assertNull(q.getPackage("A"));
        q.clearPackageCache();
        assertEquals("A", q.getPackage("A").getName());
    }

    @Test
    void nativePackageKeepsItsType() {
        server.addPackage("b", "native", true);
        NSPackage b = q.getPackage("b");
        // toString shows the package type in brackets before the name, and the native type is kept
        // as PKG_NATIVE rather than replaced by java.
        assertEquals("PKG(native):b", b.toString());
        assertEquals(NSPackage.PKG_NATIVE, b.getPackageType());
    }

    @Test
    void getNodeBuildsTheTypedNodeOnceAndMissesGiveNull() {
        demo();
        NSNode hello = q.getNode(HELLO);
        assertTrue(((NSService) hello).getServiceType().isFlowService());
        // The node points to the same NSPackage object that getPackage hands out, not to a copy.
        assertSame(q.getPackage("Demo"), hello.getPackage());
        assertEquals(NSNode.LOCKED, hello.getLockState());
        // The repeated lookup returns the identical object, and the server has still seen only one
        // getNode call.
        assertSame(hello, q.getNode(HELLO));
        assertEquals(1, server.calls("wm.server.ns:getNode"));
        assertNull(q.getNode(NONE));
        trigger();
        // A node of the trigger type with trigger_type broker-trigger is built as a
        // ClientBrokerTrigger.
        assertTrue(q.getNode(NSName.create("demo:trg")) instanceof ClientBrokerTrigger);
    }

    @Test
    void getNodesListsSortedChildrenSharingCachedNodes() {
        demo();
        NSNode hello = q.getNode(HELLO);
        NSInterface folder = (NSInterface) q.getNode(NSName.create("demo"));
        // The children come back as the folder, the service and the record, and kids[1] is the
        // very hello object already cached rather than a second copy.
        NSNode[] kids = q.getNodes(folder, null, null);
        assertEquals(List.of("demo.sub", "demo:hello", "demo:doc"), names(kids));
        assertSame(hello, kids[1]);
        // Passing only NSService.TYPE as the type array keeps hello and drops the folder and the
        // record.
        assertEquals(List.of("demo:hello"), names(q.getNodes(folder, null, new NSType[] {NSService.TYPE})));
    }

    @Test
    void getNodeStubsGivesStubsByKind() {
        demo();
        trigger();
        NSPackage demo = q.getPackage("Demo");
        NSNode hello = q.getNode(HELLO);
        NSNode[] stubs = q.getNodeStubs((NSInterface) q.getNode(NSName.create("demo")), demo, null);
        // demo:trg is added after demo:doc yet is expected before it in the stub list.
        assertEquals(List.of("demo.sub", "demo:hello", "demo:trg", "demo:doc"), names(stubs));
        // A stub equals the full node it describes and carries the node's lock state, the
        // trigger's enabled flag and whether the record is publishable.
        assertTrue(stubs[1].equals(hello));
        assertEquals(NSNode.LOCKED, stubs[1].getLockState());
        assertTrue(((NSTriggerStub) stubs[2]).isEnabled());
        assertTrue(((NSRecordStub) stubs[3]).isPublishableRecord());
    }

    @Test
    void nodeExistsAsksTheServer() {
        demo();
        assertTrue(q.nodeExists(HELLO));
        assertFalse(q.nodeExists(NONE));
    }

    @Test
    void nodesAreMadeSavedCopiedMovedAndDeleted() {
        demo();
        NSPackage demo = q.getPackage("Demo");
        NSName java1 = NSName.create("demo:java1"), java2 = NSName.create("demo:java2"), java3 = NSName.create("demo:java3");
        q.makeNode(q.createService(demo, java1, NSServiceType.create("java", "default")));
        // uncacheNode drops java1, so the next getNode reads it back from the server. The new node
        // is reported LOCKED.
        q.uncacheNode(java1);
        NSService back = (NSService) q.getNode(java1);
        assertTrue(back.getServiceType().isJavaService());
        assertEquals(NSNode.LOCKED, back.getLockState());
        // After putNode(back, true), refreshNode reads the node again and finds it UNLOCKED.
        q.putNode(back, true);
        assertEquals(NSNode.UNLOCKED, q.refreshNode(back).getLockState());

        // java2 is a copy, which is then moved to java3. The old name then gives null and the new
        // name resolves. Deleting java3 makes nodeExists false.
        q.copyNode(back, demo, java2);
        q.moveNode(q.getNode(java2), demo, java3, false);
        assertNull(q.getNode(java2));
        assertNotNull(q.getNode(java3));
        q.deleteNode(q.getNode(java3));
        assertFalse(q.nodeExists(java3));

        NSNode hello = q.getNode(HELLO);
        // Making a node under a name that already exists throws an NSRuntimeException mentioning
        // "already exists". The cached hello must stay the same object afterwards.
        NSRuntimeException e = assertThrows(NSRuntimeException.class, () -> q.makeNode(q.createService(demo, HELLO, FLOW)));
        assertTrue(e.getMessage().contains("already exists"), e.getMessage());
        assertSame(hello, q.getNode(HELLO));
    }

    @Test
    void makeNodesAppliesEachEntry() {
        demo();
        NSPackage demo = q.getPackage("Demo");
        IData[] two = {q.createInterface(demo, NSName.create("demo.x")).getValues(),
                q.createService(demo, NSName.create("demo:y"), FLOW).getValues()};
        // makeNodes takes an IData whose "nodes" array holds node values. It returns "results"
        // with one entry per input, and every node in the array is created.
        IData out = q.makeNodes(IDataFactory.create(new Object[][] {{"nodes", two}}));
        assertEquals(2, ((IData[]) Values.use(out).get("results")).length);
        assertTrue(q.nodeExists(NSName.create("demo.x")));
        assertTrue(q.nodeExists(NSName.create("demo:y")));
    }

    @Test
    void createPackageCreatesAndActivatesOnceAndNeedsAName() {
        demo();
        NSPackage created = q.createPackage("New");
        assertEquals("New", created.getName());
        // Creating a package makes one packageCreate call and one packageActivate call.
        assertEquals(1, server.calls("wm.server.packages:packageCreate"));
        assertEquals(1, server.calls("wm.server.packages:packageActivate"));
        // Asking again for an existing name returns the same object without calling packageCreate
        // again. A null name throws. The package count becomes 2, Demo and New.
        assertSame(created, q.createPackage("New"));
        assertEquals(1, server.calls("wm.server.packages:packageCreate"));
        assertThrows(NSRuntimeException.class, () -> q.createPackage(null));
        assertEquals(2, q.getAllPackages().length);
    }

    @Test
    void exportPackageZipsEachNode() throws IOException {
        demo();
        byte[] zip = q.exportPackage(q.getPackage("Demo"));
        List<String> entries = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null;)
                entries.add(e.getName());
        }
        // Demo has four nodes (demo, demo.sub, demo:hello, demo:doc), and each becomes one zip
        // entry. The name demo:hello maps to the path ns/demo/hello/node.txt.
        assertEquals(4, entries.size());
        assertTrue(entries.contains("ns/demo/hello/node.txt"), entries.toString());
    }

    @Test
    void refreshSchemaRegistryInstallsWhatTheServerHas() {
        server.setRegistry(IDataFactory.create(new Object[][] {{"schemas", "s1"}}));
        IData domain = IDataFactory.create();
        SchemaRegistry.setDomainIData(domain);
        q.refreshSchemaRegistry();
        // The registry IData is replaced by what the server returned, and the domain IData set
        // just before is kept as the same object.
        assertEquals("s1", Values.use(SchemaRegistry.getIData()).getString("schemas"));
        assertSame(domain, SchemaRegistry.getDomainIData());
    }

    @Test
    void newNodesAreBuiltLocally() throws Exception {
        demo();
        NSPackage demo = q.getPackage("Demo");
        int calls = server.calls();
        // Triggers, web service descriptors, REST descriptors and REST resources are built in
        // memory. The server call count must be the same at the end.
        NSTrigger trigger = q.createTrigger(demo, NSName.create("demo:t"));
        assertTrue(trigger instanceof ClientBrokerTrigger);
        assertSame(demo, trigger.getPackage());
        assertSame(demo, q.createWSD(demo, NSName.create("demo:ws")).getPackage());
        assertTrue(q.createRAD(demo, NSName.create("demo:rad"), RESTDescriptorType.RESTV2_RAD) instanceof NSRESTV2Descriptor);
        Values res = q.createRESTResource(demo, NSName.create("a.b:res"),
                IDataFactory.create(new Object[][] {{"isjsonapi", Boolean.TRUE}})).getValues();
        assertEquals("id", res.getString("uniqueidentifier"));
        assertEquals(1, ((IData[]) res.get("attributes")).length);
        // The associated document name is built from the resource name. For example, a.b:res
        // becomes folder a.b, then ".res_.docTypes", then ":res", giving a.b.res_.docTypes:res.
        assertEquals("a.b.res_.docTypes:res", res.getString("assocdoctypename"));
        assertEquals(calls, server.calls());
    }

    /**
     * The listener answers isOKToReplaceNode with agree and stores whatever stub replaceNode
     * receives in got[0].
     */
    static CachedNSNodeListener listener(boolean agree, NSNode[] got) {
        return new CachedNSNodeListener() {
            public boolean isOKToReplaceNode() { return agree; }
            public void replaceNode(NSNode stub) { got[0] = stub; }
        };
    }

    @Test
    void evictedNodesReachTheirListenersAsStubs() {
        demo();
        q.setCacheSize(1);
        // With a cache size of 1, fetching doc next pushes hello out, and hello's listener
        // receives a plain NSNodeStub equal to hello.
        NSNode hello = q.getNode(HELLO);
        NSNode[] got = new NSNode[1];
        q.registerNSNodeListener(listener(true, got), hello);
        NSNode doc = q.getNode(DOC);
        assertTrue(got[0] instanceof NSNodeStub && got[0].equals(hello));

        q.registerNSNodeListener(listener(true, got), doc);
        // Fetching hello again pushes doc out. Doc's listener gets an NSRecordStub that the
        // publishable-document filter still includes.
        NSNode hello2 = q.getNode(HELLO);
        assertTrue(got[0] instanceof NSRecordStub);
        assertTrue(NSTypeFilter.create(NSTypeFilter.MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES).isIncluded(got[0]));

        NSNode[] first = new NSNode[1];
        q.registerNSNodeListener(listener(true, first), hello2);
        q.registerNSNodeListener(listener(false, got), hello2);
        // One listener refuses, so stubNode returns false. The listener that agreed is never
        // called, and hello2 stays cached.
        assertFalse(q.stubNode(hello2));
        assertNull(first[0]);
        assertSame(hello2, q.getNode(HELLO));
    }

    @Test
    void missingNamesAreRememberedUntilUncached() {
        demo();
        // With null caching switched on, a name found missing is remembered.
        q.setNullCacheExpiry(1);
        assertNull(q.getNode(NONE));
        // The second lookup and the nodeExists check are both answered from the remembered miss,
        // with no further getNode or nodeExists calls.
        assertNull(q.getNode(NONE));
        assertEquals(1, server.calls("wm.server.ns:getNode"));
        assertFalse(q.nodeExists(NONE));
        assertEquals(0, server.calls("wm.server.ns:nodeExists"));
        // uncacheNode forgets the miss, so the next getNode reaches the server again.
        q.uncacheNode(NONE);
        q.getNode(NONE);
        assertEquals(2, server.calls("wm.server.ns:getNode"));
        // Making a node under a remembered missing name must make it exist at once. The copy and
        // move targets, also remembered as missing, must resolve after copyNode and moveNode.
        q.makeNode(q.createService(q.getPackage("Demo"), NONE, FLOW));
        assertTrue(q.nodeExists(NONE));
        NSName copy = NSName.create("demo:copy"), moved = NSName.create("demo:moved");
        assertNull(q.getNode(copy));
        assertNull(q.getNode(moved));
        q.copyNode(q.getNode(HELLO), q.getPackage("Demo"), copy);
        q.moveNode(q.getNode(copy), q.getPackage("Demo"), moved, false);
        assertTrue(q.nodeExists(moved));
    }
}
