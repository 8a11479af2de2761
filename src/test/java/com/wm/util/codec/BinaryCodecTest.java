/*
 * Checks that BinaryCodec encodes an object graph to bytes and decodes it back with keys, order,
 * values and shared references intact. It also checks that the codec refuses objects it cannot
 * encode, malformed or truncated input, and classes outside its allowlist or class loader. Each
 * call to the encode and decode helpers gets a fresh SimpleReferenceManager.
 */
package com.wm.util.codec;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.Objects;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.tools.ToolProvider;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.io.codec.CodecException;
import com.wm.util.BasisRuntimeException;
import com.wm.util.Values;
import com.wm.util.WhiteListClassChecker;
import com.wm.util.data.CoderWrapper;

class BinaryCodecTest {
    static byte[] encode(Object o) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new BinaryCodec().encode(o, out, new SimpleReferenceManager());
        return out.toByteArray();
    }

    static Object decode(byte[] bytes) throws Exception {
        return new BinaryCodec().decode(new ByteArrayInputStream(bytes), new SimpleReferenceManager());
    }

    @Test
    void graphRoundTripsWithSharedReferences() throws Exception {
        IData shared = IDataFactory.create(new Object[][] {{"x", "shared"}});
        IData doc = IDataFactory.create(new Object[][] {{"s", "hi"}, {"i", -70000}, {"l", 123456789012L},
            {"d", 3.25}, {"f", -1.5f}, {"sh", (short) -3}, {"b", true}, {"by", (byte) -7}, {"date", new Date(1000000)},
            {"bytes", new byte[] {1, 2, 3}}, {"nested", new Object[] {new String[] {"a", null}, new Integer[] {7}}},
            {"one", shared}, {"two", shared}, {"big", new BigDecimal("12.50")}, {"nul", null},
            {"wrapped", new CoderWrapper(new byte[] {4})}, {"values", new Values(new Object[][] {{"v", 1}})}});
        IDataCursor c = doc.getCursor();
        c.last();
        // The self entry makes the graph cyclic; after decoding it must point at the decoded root
        // itself.
        c.insertAfter("self", doc);

        IData back = (IData) decode(encode(doc));
        IDataCursor a = doc.getCursor(), b = back.getCursor();
        while (a.next()) {
            assertTrue(b.next());
            assertEquals(a.getKey(), b.getKey());
            // Documents and coder wrappers are checked separately below instead of with
            // deepEquals.
            if (!(a.getValue() instanceof IData || a.getValue() instanceof CoderWrapper)) {
                assertTrue(Objects.deepEquals(a.getValue(), b.getValue()), a.getKey());
            }
        }
        // Both cursors must end together, so the decoded document has no extra keys.
        assertFalse(b.next());
        // The nested Object array keeps the String[] type of its first element rather than
        // becoming Object[].
        assertEquals(String[].class, ((Object[]) IDataUtil.get(b, "nested"))[0].getClass());
        // Both keys point at one decoded document, so sharing survives the round trip.
        assertSame(IDataUtil.get(b, "one"), IDataUtil.get(b, "two"));
        assertEquals("BC-MData:{x=shared}", IDataUtil.get(b, "one").toString());
        assertSame(back, IDataUtil.get(b, "self"));
        assertArrayEquals(new byte[] {4}, ((CoderWrapper) IDataUtil.get(b, "wrapped")).getObject());
        assertEquals(1, ((Values) IDataUtil.get(b, "values")).get("v"));
        Integer[] many = new Integer[9000];
        Arrays.fill(many, 7);
        assertArrayEquals(many, (Integer[]) decode(encode(many)));
    }

    @Test
    void unsupportedOrRefusedObjectsFail() throws Exception {
        // A plain Object has no encoding.
        assertThrows(CodecException.class, () -> encode(new Object()));
        // A short input the codec cannot interpret is reported as a codec error.
        assertThrows(CodecException.class, () -> decode(new byte[] {1, 99, 0}));
        // an array header announcing far more elements than arrive
        assertThrows(EOFException.class, () -> decode(new byte[] {1, (byte) 0x86, 127, -1, -1, -1, 2, 1, 0, 'x'}));
        assertThrows(BasisRuntimeException.class, () -> new BinaryCodec(2));

        byte[] uri = encode(new URI("http://example.org/"));
        CodecException e = assertThrows(CodecException.class, () -> decode(uri));
        // Without an allowlist entry the URI class is refused on decode, and the cause is
        // ClassNotFoundException even though the class exists.
        assertInstanceOf(ClassNotFoundException.class, e.getCause());
        // A package prefix in the allowlist property admits java.net classes; the property is
        // cleared in finally so other tests see the default refusal.
        System.setProperty(WhiteListClassChecker.ALLOWLIST_PROPERTY, "java.net.");
        try {
            assertEquals(new URI("http://example.org/"), decode(uri));
        } finally {
            System.clearProperty(WhiteListClassChecker.ALLOWLIST_PROPERTY);
        }
    }

    @Test
    void serializableClassOfTheCallersLoaderDecodes(@TempDir Path dir) throws Exception {
        Path src = Files.writeString(dir.resolve("Token.java"),
                "package com.wm.callers; public class Token implements java.io.Serializable { public String v = \"t1\"; }");
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.toString(), src.toString()));
        // A null parent means only this loader can find Token, so the decode below succeeds only
        // through setClassLoader.
        try (URLClassLoader loader = new URLClassLoader(new URL[] {dir.toUri().toURL()}, null)) {
            Object token = loader.loadClass("com.wm.callers.Token").getConstructor().newInstance();
            byte[] bytes = encode(token);
            BinaryCodec.setClassLoader(loader);
            try {
                Object back = decode(bytes);
                // The decoded object's class must be the very class from that loader.
                assertSame(token.getClass(), back.getClass());
                assertEquals("t1", back.getClass().getField("v").get(back));
            } finally {
                // Resetting to null in finally keeps the static loader from affecting other tests.
                BinaryCodec.setClassLoader(null);
            }
        }
    }
}
