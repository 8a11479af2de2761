/*
 * Tests for FlowPathInfo, which turns a flow element, or one of its attributes, into a path string
 * and resolves such a string against a FlowRoot. Each test starts from root → map → a FlowMapSet
 * fixture, creates paths with createPath, and reads through get or getPathNodes. It writes through
 * set, which returns the old value and adds an Item with an Info code to the result list.
 * validateMapPath checks a map target against a document type.
 */
package com.wm.lang.flow;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.lang.ns.resources.RefactorMessageBundle;
import com.wm.lang.ns.search.Info;
import com.wm.lang.ns.search.Item;
import com.wm.util.Values;

class FlowPathInfoTest {
    /**
     * JUnit 5 makes a new test instance for each test method by default, so these fields and the
     * constructor wiring give every test a fresh tree.
     */
    final FlowPathInfo fpi = (FlowPathInfo) FlowPathInfo.current();
    final FlowRoot root = new FlowRoot(new Values());
    final FlowMap map = new FlowMap(new Values());
    final FlowMapSet ms = new FlowMapSet(new Values());

    FlowPathInfoTest() {
        root.addNode(map);
        ms.setField("/greeting;1;0");
        map.addNode(ms);
    }

    @Test
    void pathsLeadBackToElementsAndAttributes() {
        assertSame(ms, fpi.get(root, fpi.createPath(ms)));
        // A path made with an attribute name resolves to that attribute's value, not to the
        // element.
        assertEquals("/greeting;1;0", fpi.get(root, fpi.createPath(ms, "field", ms.getField())));

        FlowInvoke invoke = new FlowInvoke(new Values());
        FlowMap in = new FlowMap(new Values());
        invoke.setInputMap(in);
        root.addNode(invoke);
        String inPath = fpi.createPath(in);
        // An invoke's input map is reached through the input_map segment with index -2 instead of
        // a child position.
        assertTrue(inPath.endsWith("input_map[-2]"), inPath);
        assertSame(in, fpi.get(root, inPath));
        // getPathNodes returns every element along the path in order, here the invoke and then its
        // input map.
        Object[] nodes = fpi.getPathNodes(root, inPath);
        assertSame(invoke, nodes[0]);
        assertSame(in, nodes[1]);

        // An index past the children, or a path with a prefix other than "Flow Path 1.0", resolves
        // to null.
        assertNull(fpi.get(root, "Flow Path 1.0/MAP[5]"));
        assertNull(fpi.get(root, "Other Path 1.0/MAP[0]"));
    }

    @Test
    void setReplacesAnAttributeAndReportsTheOutcome() {
        String fieldPath = fpi.createPath(ms, "field", ms.getField());
        List<Item> out = new ArrayList<>();
        // set returns the old field, stores the new one and reports one REFACTORED_OK item.
        assertEquals("/greeting;1;0", fpi.set(root, "/salute;1;0", fieldPath, out));
        assertEquals("/salute;1;0", ms.getField());
        assertEquals(1, out.size());
        assertEquals(Info.InfoCode.REFACTORED_OK, out.get(0).getItemInfos().get(0).getCode());

        out.clear();
        // An unparseable path returns null and reports NOT_REFACTORED with message key 160.5.
        assertNull(fpi.set(root, "x", "garbage", out));
        Info info = out.get(0).getItemInfos().get(0);
        assertEquals(Info.InfoCode.NOT_REFACTORED, info.getCode());
        assertEquals(new RefactorMessageBundle().getString("160.5"), info.getMessage());
    }

    @Test
    void setRefusesAMalformedConditionAndRewritesVariableIndexes() throws Exception {
        FlowMapCopy copy = new FlowMapCopy(new Values());
        copy.setMapFrom("/a;1;1[%i%]");
        copy.setCondition("%x% == 'a'");
        map.addNode(copy);
        List<Item> out = new ArrayList<>();
        // A condition with an unbalanced parenthesis is refused: the old condition is returned,
        // stays in place, and the outcome is NOT_REFACTORED.
        assertEquals("%x% == 'a'", fpi.set(root, "(%x% == 'a", fpi.createPath(copy, "condition", null), out));
        assertEquals("%x% == 'a'", copy.getCondition());
        assertEquals(Info.InfoCode.NOT_REFACTORED, out.get(0).getItemInfos().get(0).getCode());
        // setCondition itself throws on an unterminated string literal.
        assertThrows(MalformedExpressionException.class, () -> copy.setCondition("a == \"b"));

        // Setting the "from" attribute with a null value replaces the variable index: %i% becomes
        // %j% in both the raw mapFrom text and the parsed path item.
        assertEquals("%i%", fpi.set(root, "%j%", fpi.createPath(copy, "from", null), out));
        assertEquals("/a;1;1[%j%]", copy.getMapFrom());
        assertEquals("%j%", copy.getParsedFrom().getDataPathItem().getVarArrayIndex());
    }

    @Test
    void validateMapPathChecksTheTargetAgainstTheDocumentType() {
        FlowMapCopy copy = new FlowMapCopy(new Values());
        copy.setMapTo("/d;4;0;p:Doc/f;1;0");
        map.addNode(copy);
        String toPath = fpi.createPath(copy, "to_field", copy.getMapTo());
        NSRecord doc = new NSRecord(null);
        doc.setNSName(NSName.create("p:Doc"));
        // The target path is returned while the document type lacks field f, and null once f
        // exists in the type.
        assertEquals("/d;4;0;p:Doc/f;1;0", fpi.validateMapPath(root, toPath, doc));
        NSRecordWmPathProcessor.create(doc, "/f;1;0");
        assertNull(fpi.validateMapPath(root, toPath, doc));

        copy.setMapTo("/d;4;0;p:Doc/sub;2;0/f;1;0");
        // For a deeper missing level, the result is the path only as far as the first segment the
        // type lacks, here sub.
        assertEquals("/d;4;0;p:Doc/sub;2;0", fpi.validateMapPath(root, fpi.createPath(copy, "to_field", null), doc));
    }
}
