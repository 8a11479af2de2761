/*
 * Checks that IDataProtoBufCoder converts IData documents to protobuf wire bytes or generated
 * messages and back, driven by an NSRecord whose path strings define the fields and whose
 * descriptor gives the wire types. The static helpers build one dynamic descriptor for a message
 * Msg with scalar, repeated, nested, enum, bytes and map fields, plus an NSRecord over it and
 * small documents, and they wrap encode and decode over byte streams. The tests cover type
 * conversion, keys the descriptor lacks, gRPC messages, error reporting, size and nesting limits,
 * bytes handling and trace logging.
 */
package com.wm.util.coder;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import com.google.protobuf.ByteString;
import com.google.protobuf.BytesValue;
import com.google.protobuf.DescriptorProtos.DescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumDescriptorProto;
import com.google.protobuf.DescriptorProtos.EnumValueDescriptorProto;
import com.google.protobuf.DescriptorProtos.FieldDescriptorProto;
import com.google.protobuf.DescriptorProtos.FileDescriptorProto;
import com.google.protobuf.DescriptorProtos.MessageOptions;
import com.google.protobuf.Descriptors.Descriptor;
import com.google.protobuf.Descriptors.EnumValueDescriptor;
import com.google.protobuf.Descriptors.FieldDescriptor;
import com.google.protobuf.Descriptors.FileDescriptor;
import com.google.protobuf.DynamicMessage;
import com.google.protobuf.GeneratedMessageV3;
import com.google.protobuf.MapEntry;
import com.google.protobuf.Message;
import com.google.protobuf.Struct;
import com.google.protobuf.Timestamp;
import com.google.protobuf.Value;
import com.google.protobuf.WireFormat;
import com.wm.data.IData;
import com.wm.data.IDataFactory;
import com.wm.lang.ns.NSName;
import com.wm.lang.ns.NSRecord;
import com.wm.lang.ns.NSRecordWmPathProcessor;
import com.wm.util.Debug2;
import com.wm.util.Values;

class IDataProtoBufCoderTest {
    /**
     * Built once by messageType when the class loads, and shared by every test.
     */
    static final Descriptor MSG = messageType();
    /**
     * Each entry is a path that NSRecordWmPathProcessor.create turns into a record field;
     * /inner;2;0/x;1;0 gives inner a child field x, matching the nested Inner message.
     */
    static final String[] PATHS = {"/name;1;0", "/count;3;0;6", "/when;3;0;9", "/ch;3;0;3", "/small;3;0;2", "/tags;1;1",
        "/inner;2;0/x;1;0", "/color;1;0", "/data;3;0;10", "/blobs;3;1;10"};

    static FieldDescriptorProto field(String name, int number, FieldDescriptorProto.Type type, String typeName, boolean repeated) {
        // The label decides repeated or single; a type name is set only when given, as the scalar
        // fields here pass null.
        FieldDescriptorProto.Builder f = FieldDescriptorProto.newBuilder().setName(name).setNumber(number).setType(type)
            .setLabel(repeated ? FieldDescriptorProto.Label.LABEL_REPEATED : FieldDescriptorProto.Label.LABEL_OPTIONAL);
        return (typeName == null ? f : f.setTypeName(typeName)).build();
    }

    /** message Msg {name, count, when, ch, small, tags[], Inner inner, Color color, data, blobs[], map<string, Color> colors}. */
    static Descriptor messageType() {
        try {
            // Color numbers RED as 0 and GREEN as 1; proto3 requires the first enum value to be 0.
            EnumDescriptorProto color = EnumDescriptorProto.newBuilder().setName("Color")
                .addValue(EnumValueDescriptorProto.newBuilder().setName("RED").setNumber(0))
                .addValue(EnumValueDescriptorProto.newBuilder().setName("GREEN").setNumber(1)).build();
            // The map_entry option turns the repeated colors field below into a map<string,
            // Color>, with key and value at field numbers 1 and 2 as protobuf requires.
            DescriptorProto entry = DescriptorProto.newBuilder().setName("ColorsEntry").setOptions(MessageOptions.newBuilder().setMapEntry(true))
                .addField(field("key", 1, FieldDescriptorProto.Type.TYPE_STRING, null, false))
                .addField(field("value", 2, FieldDescriptorProto.Type.TYPE_ENUM, ".t.Color", false)).build();
            // Type names such as .t.Inner are fully qualified with a leading dot and resolve only
            // when the file is built, so their order in the code does not matter.
            DescriptorProto msg = DescriptorProto.newBuilder().setName("Msg").addNestedType(entry)
                .addField(field("name", 1, FieldDescriptorProto.Type.TYPE_STRING, null, false))
                .addField(field("count", 2, FieldDescriptorProto.Type.TYPE_INT32, null, false))
                .addField(field("when", 3, FieldDescriptorProto.Type.TYPE_INT64, null, false))
                .addField(field("ch", 4, FieldDescriptorProto.Type.TYPE_STRING, null, false))
                .addField(field("small", 5, FieldDescriptorProto.Type.TYPE_INT32, null, false))
                .addField(field("tags", 6, FieldDescriptorProto.Type.TYPE_STRING, null, true))
                .addField(field("inner", 7, FieldDescriptorProto.Type.TYPE_MESSAGE, ".t.Inner", false))
                .addField(field("color", 8, FieldDescriptorProto.Type.TYPE_ENUM, ".t.Color", false))
                .addField(field("data", 9, FieldDescriptorProto.Type.TYPE_BYTES, null, false))
                .addField(field("blobs", 10, FieldDescriptorProto.Type.TYPE_BYTES, null, true))
                .addField(field("colors", 11, FieldDescriptorProto.Type.TYPE_MESSAGE, ".t.Msg.ColorsEntry", true)).build();
            DescriptorProto inner = DescriptorProto.newBuilder().setName("Inner")
                .addField(field("x", 1, FieldDescriptorProto.Type.TYPE_STRING, null, false)).build();
            FileDescriptorProto file = FileDescriptorProto.newBuilder().setName("t.proto").setPackage("t").setSyntax("proto3")
                .addEnumType(color).addMessageType(inner).addMessageType(msg).build();
            // buildFrom needs no dependencies, since every referenced type is in this file.
            return FileDescriptor.buildFrom(file, new FileDescriptor[0]).findMessageTypeByName("Msg");
        } catch (Exception e) {
            // Descriptor validation errors are checked exceptions, so they are rethrown unchecked
            // for use in the static initializer.
            throw new IllegalStateException(e);
        }
    }

    static NSRecord record(String name, Descriptor descriptor, String... paths) {
        // The record name appears in the coder's error messages, as the missing-descriptor test
        // shows.
        NSRecord rec = new NSRecord(null);
        rec.setNSName(NSName.create(name));
        for (String p : paths)
            NSRecordWmPathProcessor.create(rec, p);
        // A null descriptor is allowed here; the gRPC tests use it, and the plain encode and
        // decode then fail with ProtoBufException.
        rec.setProtoBufDescriptor(descriptor);
        return rec;
    }

    static IData doc(Object... kv) {
        // kv alternates keys and values; the floor division drops an odd trailing element, so five
        // arguments give two rows.
        Object[][] rows = new Object[kv.length / 2][];
        for (int i = 0; i < rows.length; i++)
            rows[i] = new Object[] {kv[2 * i], kv[2 * i + 1]};
        return IDataFactory.create(rows);
    }

    static byte[] encode(IDataProtoBufCoder coder, IData doc) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        coder.encode(out, doc);
        return out.toByteArray();
    }

    static Values decode(IDataProtoBufCoder coder, byte[] bytes) throws IOException {
        // Values.use wraps the decoded IData so tests can read it by key.
        return Values.use(coder.decode(new ByteArrayInputStream(bytes)));
    }

    static IData bob() {
        return doc("name", "Bob", "count", 42, "when", new Date(1234567), "ch", 'Z', "small", (byte) 5, "tags", new String[] {"a", "b"},
            "inner", doc("x", "X1"), "color", "GREEN", "extra", "not in descriptor");
    }

    @Test
    void documentToProtobufAndBack() throws Exception {
        IDataProtoBufCoder coder = new IDataProtoBufCoder(record("t:Msg", MSG, PATHS));
        byte[] bytes = encode(coder, bob());

        DynamicMessage m = DynamicMessage.parseFrom(MSG, bytes);
        assertEquals("Bob", m.getField(MSG.findFieldByName("name")));
        assertEquals(42, m.getField(MSG.findFieldByName("count")));
        // The Date goes onto the int64 field as its millisecond value, 1234567.
        assertEquals(1234567L, m.getField(MSG.findFieldByName("when")));
        // The char 'Z' is written to the string field as "Z", and the byte 5 as the int 5.
        assertEquals("Z", m.getField(MSG.findFieldByName("ch")));
        assertEquals(5, m.getField(MSG.findFieldByName("small")));
        assertEquals(List.of("a", "b"), m.getField(MSG.findFieldByName("tags")));
        assertEquals("X1", ((DynamicMessage) m.getField(MSG.findFieldByName("inner"))).getAllFields().values().iterator().next());
        assertEquals("GREEN", ((EnumValueDescriptor) m.getField(MSG.findFieldByName("color"))).getName());
        // The extra key travels in the unknown field set under the coder's own field number.
        assertTrue(m.getUnknownFields().hasField(IDataProtoBufCoder.UNKNOWN_FILDSET_ID));

        Values back = decode(coder, bytes);
        // Decoding restores every key in the original order, with extra last.
        assertArrayEquals(new String[] {"name", "count", "when", "ch", "small", "tags", "inner", "color", "extra"}, back.getValueKeys());
        assertEquals(42, back.get("count"));
        assertEquals(new Date(1234567), back.get("when"));
        // The record's paths bring back Date, Character and Byte rather than the wire types long,
        // string and int.
        assertEquals(Character.valueOf('Z'), back.get("ch"));
        assertEquals(Byte.valueOf((byte) 5), back.get("small"));
        assertArrayEquals(new String[] {"a", "b"}, (String[]) back.get("tags"));
        assertEquals("X1", Values.use((IData) back.get("inner")).get("x"));
        assertEquals("GREEN", back.get("color"));
        assertEquals("not in descriptor", back.get("extra"));
    }

    @Test
    void documentToGeneratedMessageAndBack() throws Exception {
        IDataProtoBufCoder coder = new IDataProtoBufCoder(record("t:Timestamp", null, "/seconds;3;0;7", "/nanos;3;0;6"));
        // encodeGRPC returns a message of the given instance's type, so the cast to Timestamp
        // holds.
        Timestamp t = (Timestamp) coder.encodeGRPC(Timestamp.getDefaultInstance(), doc("seconds", 1700000000L));
        assertEquals(1700000000L, t.getSeconds());
        Values back = Values.use(coder.decodeGRPC(t));
        assertArrayEquals(new String[] {"seconds", "nanos"}, back.getValueKeys());
        assertEquals(1700000000L, back.get("seconds"));
        // nanos was never set, yet decoding reports its proto3 default of 0.
        assertEquals(0, back.get("nanos"));

        Value v = Value.newBuilder().setStringValue("v").build();
        Struct s = Struct.newBuilder().putFields("a", v).putFields("b", v).putFields("c", v).build();
        // A Struct's map of fields decodes into a nested IData keyed a, b, c in order, each value
        // still a protobuf Value.
        Values fields = Values.use((IData) Values.use(new IDataProtoBufCoder(record("t:Struct", null, "/fields;2;0")).decodeGRPC(s)).get("fields"));
        assertArrayEquals(new String[] {"a", "b", "c"}, fields.getValueKeys());
        assertEquals(v, fields.get("a"));

        // a generated message's map of enums: a number the enum does not name decodes as protobuf names it
        Descriptor entry = MSG.findNestedTypeByName("ColorsEntry");
        MapEntry<String, Integer> e = MapEntry.newDefaultInstance(entry, WireFormat.FieldType.STRING, "", WireFormat.FieldType.ENUM, 0);
        List<Object> colors = List.of(e.toBuilder().setKey("g").setValue(1).build(), e.toBuilder().setKey("u").setValue(7).build());
        // Only the descriptor and getAllFields carry data; the remaining overrides return null,
        // and this decode succeeds without them.
        GeneratedMessageV3 g = new GeneratedMessageV3() {
            public Descriptor getDescriptorForType() { return MSG; }
            public Map<FieldDescriptor, Object> getAllFields() { return Map.of(MSG.findFieldByName("colors"), colors); }
            protected FieldAccessorTable internalGetFieldAccessorTable() { return null; }
            protected Message.Builder newBuilderForType(BuilderParent parent) { return null; }
            public Message.Builder newBuilderForType() { return null; }
            public Message.Builder toBuilder() { return null; }
            public Message getDefaultInstanceForType() { return null; }
        };
        Values map = Values.use((IData) Values.use(new IDataProtoBufCoder(record("t:Msg", null, "/colors;2;0")).decodeGRPC(g)).get("colors"));
        assertEquals("GREEN", map.get("g"));
        // 7 is not a Color number, so the value comes back as that generated name rather than
        // failing.
        assertEquals("UNKNOWN_ENUM_VALUE_Color_7", map.get("u"));
    }

    @Test
    void missingDescriptorAndWrongValuesAreProtoBufExceptions() throws Exception {
        IDataProtoBufCoder none = new IDataProtoBufCoder(record("t:NoDesc", null, "/name;1;0"));
        ProtoBufException e = assertThrows(ProtoBufException.class, () -> encode(none, doc("name", "x")));
        // The error names the record, so the missing descriptor can be traced to its NSRecord.
        assertTrue(e.getMessage().contains("t:NoDesc"), e.getMessage());
        // Decoding fails the same way, even on empty input.
        assertThrows(ProtoBufException.class, () -> decode(none, new byte[0]));

        IDataProtoBufCoder coder = new IDataProtoBufCoder(record("t:Msg", MSG, PATHS));
        e = assertThrows(ProtoBufException.class, () -> encode(coder, doc("count", "many")));
        // A string for an INT32 field fails, and the message names the expected type, the field
        // and the mismatch.
        assertTrue(e.getMessage().contains("INT") && e.getMessage().contains("count") && e.getMessage().contains("Wrong object type"), e.getMessage());
        // An Integer array on a repeated string field is rejected too.
        assertThrows(ProtoBufException.class, () -> encode(coder, doc("tags", new Integer[] {1, 2})));

        // unknown enum names, in a field and as a map value
        e = assertThrows(ProtoBufException.class, () -> encode(coder, doc("color", "BLUE")));
        assertTrue(e.getMessage().contains("color"), e.getMessage());
        assertThrows(ProtoBufException.class, () -> encode(coder, doc("colors", doc("k", "BLUE"))));
        DynamicMessage m = DynamicMessage.parseFrom(MSG, encode(coder, doc("colors", doc("k", "GREEN"))));
        // A known enum name in the map encodes one entry.
        assertEquals(1, m.getRepeatedFieldCount(MSG.findFieldByName("colors")));
    }

    @Test
    void sizeAndRecursionLimitsStopTheDecode() throws Exception {
        IDataProtoBufCoder coder = new IDataProtoBufCoder(record("t:Msg", MSG, PATHS));
        // The message holds more than 10 bytes and one nested message, so each limit below trips.
        byte[] bytes = encode(coder, doc("name", "Bobby Tables", "inner", doc("x", "X1")));
        String[] keys = {"watt.server.protobuf.size.limit", "watt.server.protobuf.recursion.limit"};
        for (String key : keys) {
            // Each property is set alone: a size of 10 is below the encoded length, and a
            // recursion limit of 0 forbids the nested inner message.
            System.setProperty(key, key.contains("size") ? "10" : "0");
            try {
                IOException e = assertThrows(IOException.class, () -> decode(coder, bytes));
                // The IOException message says which limit stopped the decode.
                assertTrue(e.getMessage().contains(key.contains("size") ? "too large" : "nesting"), e.getMessage());
            } finally {
                // Clearing after each round keeps only one limit active at a time and lets later
                // decodes run with the defaults.
                System.clearProperty(key);
            }
        }
        // With both properties cleared, the same bytes decode fully.
        assertEquals("X1", Values.use((IData) decode(coder, bytes).get("inner")).get("x"));
    }

    @Test
    void bytesAreBinCodedExceptForGrpcAndForeignBytesStayRaw() throws Exception {
        IDataProtoBufCoder coder = new IDataProtoBufCoder(record("t:Bytes", BytesValue.getDescriptor(), "/value;3;0;10"));
        IData doc = doc("value", new byte[] {9, 8, 7});
        BytesValue g = (BytesValue) coder.encodeGRPC(BytesValue.getDefaultInstance(), doc);
        // encodeGRPC stores byte[] values raw on the bytes field.
        assertArrayEquals(new byte[] {9, 8, 7}, g.getValue().toByteArray());
        byte[] bytes = encode(coder, doc);
        // Plain encode wraps the bytes, so the wire value differs from the raw array, and decode
        // unwraps them again.
        assertNotEquals(ByteString.copyFrom(new byte[] {9, 8, 7}), BytesValue.parseFrom(bytes).getValue());
        assertArrayEquals(new byte[] {9, 8, 7}, (byte[]) decode(coder, bytes).get("value"));

        IDataProtoBufCoder msg = new IDataProtoBufCoder(record("t:Msg", MSG, PATHS));
        Values back = decode(msg, encode(msg, doc("data", new byte[] {9, 8, 7}, "blobs", new byte[][] {{1, 2}, {3}})));
        assertArrayEquals(new byte[] {9, 8, 7}, (byte[]) back.get("data"));
        // Single and repeated byte fields of Msg round-trip the same way.
        assertArrayEquals(new byte[][] {{1, 2}, {3}}, (byte[][]) back.get("blobs"));

        // bytes written by another program, without the bin coder's prefix, or only looking like bin-coded data
        byte[] prefixOnly = {'I', 'D', 'B', 1};
        ByteString otherKey = (ByteString) DynamicMessage.parseFrom(MSG, encode(msg, doc("data", new byte[] {5}))).getField(MSG.findFieldByName("data"));
        // This message is built directly with DynamicMessage, so none of its bytes went through
        // the coder's wrapping.
        DynamicMessage raw = DynamicMessage.newBuilder(MSG).setField(MSG.findFieldByName("data"), ByteString.copyFrom(new byte[] {3, 1, 0, 7}))
            .addRepeatedField(MSG.findFieldByName("blobs"), ByteString.copyFrom(new byte[] {1, 2}))
            .addRepeatedField(MSG.findFieldByName("blobs"), ByteString.copyFrom(prefixOnly))
            .addRepeatedField(MSG.findFieldByName("blobs"), otherKey).build();
        back = decode(msg, raw.toByteArray());
        assertArrayEquals(new byte[] {3, 1, 0, 7}, (byte[]) back.get("data"));
        // Raw bytes, a bare prefix and wrapped bytes moved to another field all come back
        // unchanged.
        assertArrayEquals(new byte[][] {{1, 2}, prefixOnly, otherKey.toByteArray()}, (byte[][]) back.get("blobs"));
    }

    @Test
    void traceMessagesLogOnlyAtTheTraceLevel() throws Exception {
        IDataProtoBufCoder coder = new IDataProtoBufCoder(record("t:Msg", MSG, PATHS));
        // System.out is swapped for a buffer because Debug2 is set to log to the console.
        PrintStream saved = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out, true));
            // Level 6 on facility 154 logs the BEGIN line of encode but not the per-field trace.
            Debug2.setSettings(new Values(new Object[][] {{"level", "6"}, {"facilities", "154"}, {"logToConsole", "true"}}));
            encode(coder, doc("ch", 'Z'));
            String debug = out.toString();
            out.reset();
            // Level 10 adds the transformDataType trace for the Character field.
            Debug2.setSettings(new Values(new Object[][] {{"level", "10"}}));
            encode(coder, doc("ch", 'Z'));
            String trace = out.toString();
            assertTrue(debug.contains("[0154.0001D] IDataProtoBufCoder:encode - BEGIN NSRecord:t:Msg"), debug);
            assertFalse(debug.contains("Character field"), debug);
            assertTrue(trace.contains("[0154.0001D] IDataProtoBufCoder:transformDataType - Character field:'ch'"), trace);
        } finally {
            // Restoring stdout and resetting Debug2 to level 4 with all facilities keeps these
            // logging settings from leaking into later tests.
            System.setOut(saved);
            Debug2.setSettings(new Values(new Object[][] {{"level", "4"}, {"logToConsole", "true"}}));
            Debug2.setFacility(Debug2.SET_ALL_FACILITIES);
        }
    }
}
