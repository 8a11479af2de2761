/*
 * Checks that an NSNodeStub equals a real node only when package, name, node type and service type
 * all match. It also checks that an NSTriggerStub works out whether it is enabled from its trigger
 * type and the flags in its Values.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSTrigger;
import com.wm.lang.ns.NSTriggerType;
import com.wm.util.Values;

class NSNodeStubTest {
    @Test
    void stubEqualsTheRealNode() {
        // Empty anonymous subclasses give concrete NSPackage and NSService objects to compare the
        // stubs against.
        NSPackage pkg = new NSPackage("pkgA") {};
        NSName name = NSName.create("a.b:svc");
        NSServiceType flow = NSServiceType.create("flow", "default");
        NSService real = new NSService(null, pkg, name, flow) {};
        assertEquals(new NSNodeStub(pkg, name, NSService.TYPE, flow), real);
        assertNotEquals(new NSNodeStub(pkg, name, NSService.TYPE, NSServiceType.create("java", "default")), real);
        // This second package has the same name as pkg but is a separate object, and it must not
        // match, so comparing package names alone would fail here.
        assertNotEquals(new NSNodeStub(new NSPackage("pkgA") {}, name, NSService.TYPE, flow), real);
        assertNotEquals(new NSNodeStub(pkg, NSName.create("a.b:other"), NSService.TYPE, flow), real);
        // The trigger stub has no service type, and a trigger node type alone must not equal a
        // service node.
        assertNotEquals(new NSNodeStub(pkg, name, NSTrigger.TYPE), real);
    }

    @Test
    void triggerStubIsEnabledFromItsValues() {
        Values jms = new Values(new Object[][] {{"enabled", "true"}});
        Values half = new Values(new Object[][] {{"deliverEnabled", "true"}, {"executeEnabled", "false"}});
        Values both = new Values(new Object[][] {{"deliverEnabled", Boolean.TRUE}, {"executeEnabled", "true"}});
        NSName name = NSName.create("a:t");
        // A jms trigger is enabled by the single "enabled" key. A broker trigger needs both
        // deliverEnabled and executeEnabled, and either a Boolean or the string "true" counts. The
        // mqtt trigger with both flags set and the null type with executeEnabled "false" are both
        // expected to report false.
        assertTrue(new NSTriggerStub(null, name, NSTrigger.TYPE, NSTriggerType.create("jms-trigger"), jms).isEnabled());
        assertFalse(new NSTriggerStub(null, name, NSTrigger.TYPE, NSTriggerType.create("mqtt-trigger"), both).isEnabled());
        assertFalse(new NSTriggerStub(null, name, NSTrigger.TYPE, NSTriggerType.create((String) null), half).isEnabled());
        assertTrue(new NSTriggerStub(null, name, NSTrigger.TYPE, NSTriggerType.create("broker-trigger"), both).isEnabled());
    }
}
