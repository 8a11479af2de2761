/*
 * Checks which kinds of object each NSTypeFilter mode lets through, using one package and a set of
 * stub nodes. Every mode is run over the same ordered map, and the names it keeps are compared
 * with a table of expected results. The flat-file mode is checked separately against the flat,
 * folder and schema entries.
 */
package com.wm.app.b2b.client.ns;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.wm.lang.ns.NSInterface;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSPackage;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSSchema;
import com.wm.lang.ns.NSService;
import com.wm.lang.ns.NSServiceType;
import com.wm.lang.ns.NSType;
import com.wm.lang.ns.NSWSDescriptor;
import com.wm.lang.ns.NamespaceFilter;

class NSTypeFilterTest {
    /**
     * Builds a service stub whose name and service type both come from kind, for example f:java
     * with service type java.
     */
    static NSNodeStub svc(String kind) {
        return new NSNodeStub(null, NSName.create("f:" + kind), NSService.TYPE, NSServiceType.create(kind, "default"));
    }

    @Test
    void eachModeIncludesTheRightKinds() {
        // A LinkedHashMap keeps insertion order, so the joined keys come out in the same order as
        // the expected strings.
        Map<String, Object> nodes = new LinkedHashMap<>();
        nodes.put("pkg", new NSPackage("pkg") {});
        nodes.put("folder", new NSNodeStub(null, NSName.create("f"), NSInterface.TYPE));
        nodes.put("flow", svc("flow"));
        nodes.put("java", svc("java"));
        nodes.put("spec", svc("spec"));
        // This record stub has no values, so it is not a publishable record. The
        // publishable-document mode therefore keeps only pkg and folder.
        nodes.put("record", new NSRecordStub(null, NSName.create("f:record"), NSRecord.TYPE));
        nodes.put("schema", new NSNodeStub(null, NSName.create("f:schema"), NSSchema.TYPE));
        // The flat file entry uses a node type created by name rather than a predefined constant.
        nodes.put("flat", new NSNodeStub(null, NSName.create("f:flat"), NSType.create("Flat File Schema")));
        nodes.put("wsd", new NSNodeStub(null, NSName.create("f:wsd"), NSWSDescriptor.TYPE));

        // The package is kept in every mode, and the folder in every mode except ALLOW_PACKAGES.
        // ALLOW_SERVICES keeps flow and java but not spec. ALLOW_ALL and SAVE_NODE keep
        // everything.
        Object[][] expected = {
            {NSTypeFilter.MODE_ALLOW_ALL, "pkg folder flow java spec record schema flat wsd"},
            {NSTypeFilter.MODE_ALLOW_PACKAGES, "pkg"},
            {NSTypeFilter.MODE_ALLOW_FOLDERS, "pkg folder"},
            {NSTypeFilter.MODE_ALLOW_SERVICES, "pkg folder flow java"},
            {NSTypeFilter.MODE_ALLOW_JAVASERVICES, "pkg folder java"},
            {NSTypeFilter.MODE_ALLOW_FLOWSERVICES, "pkg folder flow"},
            {NSTypeFilter.MODE_ALLOW_SPECSERVICES, "pkg folder spec"},
            {NSTypeFilter.MODE_ALLOW_SCHEMAS, "pkg folder schema"},
            {NSTypeFilter.MODE_ALLOW_PACKAGES_DOCUMENT_TYPES, "pkg folder record"},
            {NSTypeFilter.MODE_ALLOW_PUBLISHABLEDOCUMENTTYPES, "pkg folder"},
            {NSTypeFilter.MODE_ALLOW_FLOWSERVICES_AND_DOCUMENTTYPES, "pkg folder flow record"},
            {NSTypeFilter.MODE_OPEN_SVC_REC, "pkg folder flow java spec record"},
            {NSTypeFilter.MODE_ALLOW_WEB_SERVICE_DISCRIPTORS, "pkg folder wsd"},
            {NSTypeFilter.MODE_SAVE_NODE, "pkg folder flow java spec record schema flat wsd"},
        };
        for (Object[] row : expected) {
            NamespaceFilter filter = NSTypeFilter.create((Integer) row[0]);
            String got = nodes.entrySet().stream().filter(e -> filter.isIncluded(e.getValue()))
                    .map(Map.Entry::getKey).collect(Collectors.joining(" "));
            assertEquals(row[1], got, "mode " + row[0]);
        }
        // The flat-file mode keeps the flat file and the folder but not the plain schema.
        NamespaceFilter flat = NSTypeFilter.create(NSTypeFilter.MODE_ALLOW_FLATFILE_DOCUMENTTYPES);
        assertTrue(flat.isIncluded(nodes.get("flat")) && flat.isIncluded(nodes.get("folder")));
        assertFalse(flat.isIncluded(nodes.get("schema")));
    }
}
