package com.wm.util.coder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.lang.reflect.Array;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.util.EncUtil;
import com.wm.util.Values;

/**
 * Writes a document as XML and reads it back. A document is a {@code <record>} whose children
 * carry their key in a name attribute: {@code <value>} for text, {@code <null/>}, a nested
 * {@code <record>}, and {@code <array type="...">} whose children are the elements, type being
 * the element class (String, IData, Object, String[], IData[] or Object[]). A ValuesCodable is
 * written as its Values, any other object as its text. Records come back as Values.
 * The bytes are UTF-8, or in the net encoding for a coder made with utf8 false.
 */
public class XMLCoder {
	private static final Class<?>[] KINDS = { String.class, IData.class, Object.class, String[].class, IData[].class, Object[].class };

	private final boolean utf8;
	private boolean useXMLHeader = true;

	public XMLCoder() {
		this(true);
	}

	public XMLCoder(boolean utf8) {
		this.utf8 = utf8;
	}

	/** Whether encoding starts with an XML declaration; on by default. */
	public void setUseXMLHeader(boolean useXMLHeader) {
		this.useXMLHeader = useXMLHeader;
	}

	private Charset charset() {
		return utf8 ? StandardCharsets.UTF_8 : Charset.forName(EncUtil.getNetEncoding());
	}

	/** Writes the document to the stream, which is flushed and left open. */
	public void encode(OutputStream os, Values values) throws IOException {
		Writer w = new OutputStreamWriter(os, charset());
		if (useXMLHeader)
			w.write("<?xml version=\"1.0\" encoding=\"" + charset().name() + "\"?>\n");
		try {
			XMLStreamWriter x = XMLOutputFactory.newInstance().createXMLStreamWriter(w);
			write(x, null, values, 0);
			x.flush();
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
		w.write('\n');
		w.flush();
	}

	public byte[] encodeToBytes(Values values) throws IOException {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		encode(os, values);
		return os.toByteArray();
	}

	/** Reads a document, with or without an XML declaration. */
	public Values decodeFromBytes(byte[] bytes) throws IOException {
		try {
			XMLInputFactory f = XMLInputFactory.newInstance();
			f.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			f.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader r = f.createXMLStreamReader(new StringReader(new String(bytes, charset())));
			r.nextTag();
			Object o = read(r);
			if (!(o instanceof Values))
				throw new IOException("Not a record: " + r.getLocalName());
			return (Values) o;
		} catch (XMLStreamException e) {
			throw new IOException(e);
		}
	}

	private static void write(XMLStreamWriter x, String name, Object o, int depth) throws XMLStreamException {
		if (depth > 0)
			x.writeCharacters("\n" + "  ".repeat(depth));
		if (o instanceof ValuesCodable)
			o = ((ValuesCodable) o).getValues();
		if (o == null) {
			x.writeEmptyElement("null");
		} else {
			x.writeStartElement(o instanceof IData ? "record" : o instanceof Object[] ? "array" : "value");
		}
		if (name != null)
			x.writeAttribute("name", name);
		if (o instanceof IData) {
			IDataCursor c = ((IData) o).getCursor();
			while (c.next())
				write(x, c.getKey(), c.getValue(), depth + 1);
			c.destroy();
			x.writeCharacters("\n" + "  ".repeat(depth));
		} else if (o instanceof Object[]) {
			x.writeAttribute("type", kind(o.getClass().getComponentType()).getSimpleName());
			for (Object e : (Object[]) o)
				write(x, null, e, depth + 1);
			x.writeCharacters("\n" + "  ".repeat(depth));
		} else if (o != null) {
			// A CR is written as a reference: a parser reads a raw one as LF.
			String[] parts = o.toString().split("\r", -1);
			for (int i = 0; i < parts.length; i++) {
				if (i > 0)
					x.writeEntityRef("#13");
				x.writeCharacters(parts[i]);
			}
		}
		if (o != null)
			x.writeEndElement();
	}

	private static Class<?> kind(Class<?> c) {
		for (Class<?> k : KINDS)
			if (k == c)
				return k;
		return IData.class.isAssignableFrom(c) ? IData.class : c.isArray() ? Object[].class : Object.class;
	}

	/** Reads the element the reader is on, and leaves the reader on its end. */
	private static Object read(XMLStreamReader r) throws XMLStreamException {
		switch (r.getLocalName()) {
		case "value":
			return r.getElementText();
		case "null":
			r.nextTag();
			return null;
		case "record":
			Values v = new Values();
			IDataCursor c = v.getCursor();
			while (r.nextTag() == XMLStreamReader.START_ELEMENT) {
				String key = r.getAttributeValue(null, "name");
				c.insertAfter(key, read(r));
			}
			c.destroy();
			return v;
		case "array":
			Class<?> type = Object.class;
			for (Class<?> k : KINDS)
				if (k.getSimpleName().equals(r.getAttributeValue(null, "type")))
					type = k;
			List<Object> items = new ArrayList<>();
			while (r.nextTag() == XMLStreamReader.START_ELEMENT)
				items.add(read(r));
			Object a = Array.newInstance(type, items.size());
			for (int i = 0; i < items.size(); i++)
				Array.set(a, i, items.get(i));
			return a;
		default:
			throw new XMLStreamException("Unknown element " + r.getLocalName(), r.getLocation());
		}
	}
}
