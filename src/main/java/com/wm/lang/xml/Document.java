/*
 * Builds a node tree from XML text by running the JDK SAX parser with a private Builder as both
 * content and lexical handler. Builder keeps a cursor on the node receiving children and a stack
 * of the enclosing ones. It links each new node as the cursor's last child and numbers elements,
 * attributes, text, comments and processing instructions in the order they arrive. Namespace
 * declarations form a linked chain: each element's chain starts with its own declarations and ends
 * in its parent's, so lookups go from inner to outer scope. Every parser failure surfaces as
 * WMDocumentException.
 */
package com.wm.lang.xml;

import com.wm.util.Name;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayDeque;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.ext.DefaultHandler2;

/**
 * An XML document parsed from text with the JDK's SAX parser. External DTDs and entities are not
 * loaded.
 */
public class Document extends ElementNodeBase {

    /**
     * Parses the text. The encoding is not needed, since the text is already characters; the two
     * flags go to the parser factory.
     */
    public Document(String text, String baseUrl, String encoding, boolean validate, boolean namespaceAware)
        throws WMDocumentException {
        try {
            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setValidating(validate);
            factory.setNamespaceAware(namespaceAware);
            SAXParser parser = factory.newSAXParser();
            Builder builder = new Builder(this);
            // Registering the builder as lexical handler is what delivers comments and DTD bounds;
            // without it comments would be dropped and inDtd never set.
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
            InputSource in = new InputSource(new StringReader(text));
            in.setSystemId(baseUrl);
            parser.parse(in, builder);
        } catch (ParserConfigurationException | SAXException | IOException e) {
            throw new WMDocumentException(e);
        }
    }

    @Override
    public int getNodeType() {
        return org.w3c.dom.Node.DOCUMENT_NODE;
    }

    /** The root element. */
    public ElementNode getFirstElement() {
        // Skips the comments and processing instructions that may come before the root; null when
        // no element child exists.
        for (Node n = _firstChild; n != null; n = n._nextSibling) {
            if (n instanceof ElementNode) {
                return (ElementNode) n;
            }
        }
        return null;
    }

    /** The markup of the children, without an XML declaration. */
    @Override
    public void appendGeneratedMarkup(StringBuffer sb) throws WMDocumentException {
        appendChildren(sb);
    }

    /** Builds the tree from the parser's events, numbering the nodes in document order. */
    private static class Builder extends DefaultHandler2 {
        private final ArrayDeque<ElementNodeBase> open = new ArrayDeque<ElementNodeBase>();
        private ElementNodeBase current;
        /** Declarations made for the next element, chained on the current one's. */
        private NamespaceDecl pending;
        private int position;
        private boolean inDtd;

        Builder(Document doc) {
            current = doc;
        }

        private void add(Node n) {
            // Pre-increment makes the first node 1, leaving 0 for the document itself.
            n._position = ++position;
            // No last child means the cursor has no children yet, so the node becomes the first as
            // well as the last.
            if (current._lastChild == null) {
                current._firstChild = n;
            } else {
                current._lastChild._nextSibling = n;
            }
            current._lastChild = n;
        }

        private static Name local(String localName, String qName) {
            // Without namespace awareness the local name can be empty, and the qualified name then
            // serves as the local name.
            return Name.create(localName == null || localName.length() == 0 ? qName : localName);
        }

        private static Name prefix(String localName, String qName) {
            int colon = qName.indexOf(':');
            // No prefix when the local name is missing (the whole qName is then the local name) or
            // there is no colon; e.g. qName "x:item" with local name "item" gives prefix "x".
            return localName == null || localName.length() == 0 || colon < 0 ? null : Name.create(qName.substring(0, colon));
        }

        private static Name uri(String uri) {
            return uri == null || uri.length() == 0 ? null : Name.create(uri);
        }

        @Override
        public void startPrefixMapping(String prefix, String uri) {
            Name p = prefix.length() == 0 ? null : Name.create(prefix);
            // Called before startElement, while the cursor is still the parent: several mappings
            // stack onto pending, and the first of them chains to the parent's scope.
            pending = new NamespaceDecl(p, Name.create(uri), pending != null ? pending : current._nsDecls);
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            ElementNode e = new ElementNode(local(localName, qName), prefix(localName, qName), uri(uri));
            // _inherited marks where the element's own declarations end, so ElementNode writes
            // only those as xmlns attributes.
            e._inherited = current._nsDecls;
            e._nsDecls = pending != null ? pending : current._nsDecls;
            // Cleared so these declarations do not carry over to the next element.
            pending = null;
            add(e);
            AttributeNode last = null;
            for (int i = 0; i < atts.getLength(); i++) {
                String l = atts.getLocalName(i);
                String q = atts.getQName(i);
                AttributeNode a = new AttributeNode(local(l, q), prefix(l, q), uri(atts.getURI(i)), atts.getValue(i));
                // Attributes are numbered right after their element and before its children, and
                // they are not added as children.
                a._position = ++position;
                if (last == null) {
                    e._firstAttribute = a;
                } else {
                    last._next = a;
                }
                last = a;
            }
            // The parent is saved so endElement can restore it as the cursor.
            open.push(current);
            current = e;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            current = open.pop();
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            String s = new String(ch, start, length);
            // The parser may split one run of text over several calls; appending to the adjoining
            // text node keeps it one node with one position.
            if (current._lastChild instanceof TextNode) {
                ((TextNode) current._lastChild)._text += s;
            } else {
                add(new TextNode(s));
            }
        }

        @Override
        public void processingInstruction(String target, String data) {
            // A missing data string becomes empty so ProcessingInstructionNode can test its
            // length.
            add(new ProcessingInstructionNode(target, data == null ? "" : data));
        }

        @Override
        public void comment(char[] ch, int start, int length) {
            // Comments inside the DTD are dropped; only those outside it become nodes.
            if (!inDtd) {
                add(new CommentNode(new String(ch, start, length)));
            }
        }

        @Override
        public void startDTD(String name, String publicId, String systemId) {
            inDtd = true;
        }

        @Override
        public void endDTD() {
            inDtd = false;
        }

        @Override
        public InputSource resolveEntity(String name, String publicId, String baseURI, String systemId) {
            // Returning an empty source rather than null keeps the parser from opening the system
            // id itself.
            return new InputSource(new StringReader(""));
        }
    }
}
