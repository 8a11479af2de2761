/*
 * Exercises MimeData and the static helpers of MimeDataUtil. Raw MIME is parsed into a document
 * keyed as headers followed by one part per body part, and messages are also built part by part
 * and written back as envelopes. Other tests classify S/MIME from hand-built CMS structures, move
 * large content into a temporary space directory, and edit the document through its cursor. The
 * helpers turn strings into ISO-8859-1 streams, parse them, list a document's keys in order and
 * build a two-part message. The threshold and tspace location properties that some tests set are
 * cleared after each test.
 */
package com.wm.net.mime;

import static com.wm.net.mime.MimeDataUtil.*;
import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Properties;
import java.util.stream.Stream;

import javax.activation.CommandMap;
import javax.activation.MailcapCommandMap;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;
import org.bouncycastle.asn1.cms.SignerIdentifier;
import org.bouncycastle.asn1.cms.SignerInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.Values;
import com.wm.util.tspace.ReservationInputStream;
import com.zallador.is.util.IOUtil;

class MimeDataTest {
    static final String THRESHOLD = "watt.server.mime.largeDataThreshold";
    /**
     * Two parts under boundary b1: part 0 is text with Content-ID <p1>, and part 1 is base64
     * binary content.
     */
    static final String RAW = "MIME-Version: 1.0\r\nContent-Type: multipart/mixed; boundary=\"b1\"\r\n\r\n"
            + "--b1\r\nContent-Type: text/plain\r\nContent-ID: <p1>\r\n\r\nhello\r\n"
            + "--b1\r\nContent-Type: application/octet-stream\r\nContent-Transfer-Encoding: base64\r\n\r\nAAEC\r\n--b1--\r\n";

    /**
     * A fresh directory for each test serves as the tspace location, so the files stored there can
     * be counted.
     */
    @TempDir
    Path tspace;

    @AfterEach
    void clear() {
        System.clearProperty(THRESHOLD);
        System.clearProperty("watt.server.tspace.location");
    }

    static InputStream stream(String s) {
        // ISO-8859-1 maps each char to one byte, so the test strings reach the parser unchanged.
        return new ByteArrayInputStream(s.getBytes(ISO_8859_1));
    }

    static MimeData parse(String s) throws Exception {
        return (MimeData) createMimeMessage(stream(s), null, null);
    }

    /**
     * Joins the keys in cursor order with single spaces, for example headers part part, and
     * destroys the cursor afterwards.
     */
    static String keys(IData d) {
        StringBuilder sb = new StringBuilder();
        IDataCursor c = d.getCursor();
        while (c.next()) {
            sb.append(sb.length() == 0 ? "" : " ").append(c.getKey());
        }
        c.destroy();
        return sb.toString();
    }

    static MimeData build() throws Exception {
        // A null stream with subtype mixed creates an empty multipart/mixed message instead of
        // parsing one.
        MimeData out = (MimeData) createMimeMessage(null, "mixed", null);
        addBodyPart(out, stream("one"), "text/plain", null, null, true, false, null);
        // Adds three binary bytes with base64 transfer encoding; writesEnvelopes later finds their
        // encoded text in the envelope.
        addBodyPart(out, new ByteArrayInputStream(new byte[] {1, 2, 3}), "application/octet-stream", "base64", null, true, false, null);
        return out;
    }

    static String text(InputStreamDataSource ds) {
        return new String(ds.getBytes(), ISO_8859_1);
    }

    @Test
    void parsesMessagesIntoParts() throws Exception {
        assertEquals("headers part part", keys(parse(RAW)));
        // An empty stream makes parsing throw, while MimeData.create returns null for it.
        assertThrows(MimeDataException.class, () -> parse(""));
        assertNull(MimeData.create(stream("")));

        // In a single-part message the encoded Subject is decoded in the header, and part 0 is the
        // body itself.
        MimeData one = new MimeData(stream("Subject: =?UTF-8?B?w6k=?=\r\nContent-Type: text/plain\r\n\r\nhi"), "BOTH");
        assertEquals("\u00e9", getHeaderValue(getMimeHeader(one), "subject"));
        assertEquals("hi", getBodyPartContent(one, 0, null));

        MimeData rfc = parse("Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: message/rfc822\r\n\r\n"
                + "Subject: x\r\n\r\nbody\r\n--b--\r\n");
        // An embedded message/rfc822 part comes back as a stream, not as a nested MimeData.
        assertInstanceOf(InputStream.class, getBodyPartContent(rfc, 0, null));

        MimeMessage mm = new MimeMessage(Session.getInstance(new Properties()), stream(RAW));
        // A JavaMail MimeMessage converts into the same two parts.
        assertEquals(2, getNumParts(createMimeData(mm)));
    }

    @Test
    void buildsAndEmptiesMessages() throws Exception {
        MimeData out = build();
        assertEquals(2, getNumParts(out));
        // Removing all parts leaves only the headers key.
        removeAllBodyParts(out);
        assertEquals("headers", keys(out));

        IData hdr = IDataFactory.create(new Object[][] {{"content-type", "text/xml"}});
        // With no content type argument, the part's type is taken from the supplied header IData.
        addBodyPart(out, stream("<a/>"), null, null, null, true, false, hdr);
        assertEquals("text/xml", getContentType(getBodyPartHeader(out, 0, null)));
    }

    @Test
    void queriesPartsAndHeaders() throws Exception {
        MimeData md = parse(RAW);
        assertEquals("hello", getBodyPartContent(md, 0, null));
        for (int i = 0; i < 2; i++) {
            // Reading the binary part twice yields the decoded bytes both times, so each call
            // hands out a readable stream.
            assertArrayEquals(new byte[] {0, 1, 2}, ((InputStream) getBodyPartContent(md, 1, null)).readAllBytes());
        }
        // Index -1 together with a Content-ID selects the part by ID instead of by position.
        assertEquals("hello", getBodyPartContent(md, -1, "<p1>"));
        assertEquals("multipart/mixed", getContentType(md));
        assertEquals("multipart/mixed", md.getContentType());
        assertEquals("b1", md.getParameterList().get("boundary"));
        assertEquals("Caf\u00e9", decodeHeader("=?ISO-8859-1?Q?Caf=E9?="));
    }

    @Test
    void writesEnvelopes() throws Exception {
        String s = text(getEnvelopeStream(build(), -1, null));
        // The envelope carries the MIME version, the text and the base64 form of the binary part,
        // and it parses back into two parts.
        assertTrue(s.contains("MIME-Version: 1.0") && s.contains("one") && s.contains("AQID"), s);
        assertEquals(2, getNumParts(parse(s)));

        MimeData outer = build();
        MimeData inner = (MimeData) createMimeMessage(null, "alternative", null);
        addBodyPart(inner, stream("a"), "text/plain", null, null, true, false, null);
        addBodyPart(inner, stream("<b/>"), "text/html", null, null, true, false, null);
        addBodyPart(outer, inner, null, null, null, true, false, null);
        // The nested message added as a third part is found at index 2 after writing and
        // reparsing, as a MimeData that keeps its subtype.
        MimeData nested = (MimeData) getBodyPartContent(parse(text(getEnvelopeStream(outer, -1, null))), 2, null);
        assertEquals("alternative", nested.getSubType());
        assertEquals("<b/>", getBodyPartContent(nested, 1, null));

        String[] ignore = {"Content-Transfer-Encoding"};
        // Header names listed in ignore are left out of the envelope.
        String bare = text(getEnvelopeStream(build(), -1, null, ignore));
        assertFalse(bare.toLowerCase().contains("content-transfer-encoding"), bare);

        // With a 16-byte threshold the 100-byte part puts the envelope over the limit, so it is
        // held as a MimeMessage instead of bytes.
        System.setProperty(THRESHOLD, "16");
        System.setProperty("watt.server.tspace.location", tspace.toString());
        MimeData big = build();
        InputStream stored = IOUtil.copyStream(new ByteArrayInputStream(new byte[100]));
        addBodyPart(big, stored, "application/octet-stream", "base64", null, true, false, null);
        InputStreamDataSource env = getEnvelopeStream(big, -1, null, ignore);
        assertNull(env.getBytes());
        assertNotNull(env.getMimeMessage());
    }

    static byte[] cms(ASN1ObjectIdentifier type, ASN1Encodable content) throws Exception {
        return new ContentInfo(type, content).getEncoded();
    }

    /**
     * Builds a minimal CMS SignedData without content that optionally holds one placeholder
     * signer; without a signer it is classified as certs-only.
     */
    static byte[] signed(boolean withSigner) throws Exception {
        AlgorithmIdentifier sha256 = new AlgorithmIdentifier(new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1"));
        DERSet signers = withSigner
                ? new DERSet(new SignerInfo(new SignerIdentifier(new DEROctetString(new byte[] {1})), sha256, (DERSet) null,
                        sha256, new DEROctetString(new byte[] {2}), (DERSet) null))
                : new DERSet();
        return cms(CMSObjectIdentifiers.signedData,
                new SignedData(new DERSet(sha256), new ContentInfo(CMSObjectIdentifiers.data, null), null, null, signers));
    }

    /**
     * Builds a single pkcs7-mime part with the DER in MIME Base64 lines, and appends params to its
     * Content-Type.
     */
    static String p7(String params, byte[] der) {
        return "Content-Type: application/pkcs7-mime; name=smime.p7m" + params + "\r\nContent-Transfer-Encoding: base64\r\n\r\n"
                + Base64.getMimeEncoder().encodeToString(der) + "\r\n";
    }

    @Test
    void classifiesSMime() throws Exception {
        // A multipart/signed message whose protocol is pkcs7-signature counts as signed, not
        // encrypted.
        MimeData sig = parse("Content-Type: multipart/signed; protocol=\"application/pkcs7-signature\"; boundary=s1\r\n\r\n"
                + "--s1\r\nContent-Type: text/plain\r\n\r\nhi\r\n--s1\r\nContent-Type: application/pkcs7-signature\r\n\r\nxx\r\n--s1--\r\n");
        assertTrue(isSigned(sig));
        assertFalse(isEncrypted(sig));

        byte[] der = signed(true);
        MimeData md = parse(p7("", der));
        // Parsing an opaque signed message sets sign and scontenttype, and its input stream
        // returns the original text unchanged.
        assertTrue(md.sign);
        assertEquals("signed-data", md.scontenttype);
        assertEquals(p7("", der), new String(md.getInputStream().readAllBytes(), ISO_8859_1));
        InputStreamDataSource part = assertInstanceOf(InputStreamDataSource.class, getBodyPartContent(md, 0, null));
        // Part 0 is a data source whose bytes form a MIME body part that decodes back to the DER.
        assertArrayEquals(der, new MimeBodyPart(new ByteArrayInputStream(part.getBytes())).getInputStream().readAllBytes());

        byte[] enveloped = cms(CMSObjectIdentifiers.envelopedData, new DERSequence());
        // The S/MIME type follows the CMS content type: enveloped data, or signed data without
        // signers, which counts as certs-only.
        assertEquals("enveloped-data", getSMimeContentType(stream(p7("", enveloped))));
        assertEquals("certs-only", getSMimeContentType(stream(p7("", signed(false)))));

        MimeData mixed = parse("Content-Type: multipart/mixed; boundary=m\r\n\r\n--m\r\n" + p7("", enveloped) + "--m--\r\n");
        // A pkcs7-mime part inside multipart/mixed is classified on its own.
        Object p = IDataUtil.get(mixed.getCursor(), "part");
        assertTrue(isEncrypted(p));
        assertFalse(isSigned(p));

        // A declared smime-type=certs-only parameter is recognised as well.
        assertTrue(isCertsOnly(parse(p7("; smime-type=certs-only", signed(false)))));
    }

    @Test
    void aSignaturePartLeavesTheDefaultCommandMap() throws Exception {
        // The test installs its own default command map, then parses a signature part followed by
        // a part with an unknown charset. Parsing fails, and the default command map must still be
        // this one afterwards.
        CommandMap own = new MailcapCommandMap();
        CommandMap.setDefaultCommandMap(own);
        assertThrows(MimeDataException.class, () -> parse("Content-Type: multipart/mixed; boundary=m\r\n\r\n"
                + "--m\r\nContent-Type: application/pkcs7-signature\r\n\r\nxx\r\n"
                + "--m\r\nContent-Type: text/plain; charset=no-such-charset\r\n\r\nhi\r\n--m--\r\n"));
        assertSame(own, CommandMap.getDefaultCommandMap());
    }

    @Test
    void releasesTspaceContent() throws Exception {
        System.setProperty(THRESHOLD, "16");
        System.setProperty("watt.server.tspace.location", tspace.toString());
        // 1024 bytes exceed the 16-byte threshold, so the body is stored as one tspace file and
        // read back as a ReservationInputStream.
        MimeData md = new MimeData(stream("Content-Type: application/octet-stream\r\n\r\n" + "x".repeat(1024)));
        InputStream body = assertInstanceOf(ReservationInputStream.class, getBodyPartContent(md, 0, null));
        assertEquals(1024, body.readAllBytes().length);
        try (Stream<Path> files = Files.list(tspace)) {
            assertEquals(1, files.count());
        }
        assertTrue(releaseReferenceInTSpace(md, 0, null));
        // a multipart message keeps no tspace copy of its own once its tspace part is released
        MimeData mp = parse("Content-Type: multipart/mixed; boundary=b\r\n\r\n--b\r\nContent-Type: application/octet-stream\r\n"
                + "Content-Transfer-Encoding: base64\r\n\r\n" + Base64.getMimeEncoder().encodeToString(new byte[1024]) + "\r\n--b--\r\n");
        // After the multipart message's part is released the tspace directory is empty, so neither
        // message leaves a stored copy behind.
        assertTrue(releaseReferenceInTSpace(mp, 0, null));
        try (Stream<Path> files = Files.list(tspace)) {
            assertEquals(0, files.count());
        }

        System.clearProperty(THRESHOLD);
        // Without the threshold, part 1 of RAW stays in memory, so releasing it throws with the
        // not-tspace message.
        MimeDataException e = assertThrows(MimeDataException.class, () -> releaseReferenceInTSpace(parse(RAW), 1, null));
        assertTrue(e.getMessage().contains(MimeExceptionBundle.INVALID_OPERATION_NOT_TSPACE), e.getMessage());
    }

    @Test
    void behavesAsADocument() throws Exception {
        MimeData md = parse(RAW);
        // copy and IDataUtil.clone both keep the key order, and the copy keeps the content type.
        MimeData copy = (MimeData) md.copy();
        assertEquals("headers part part", keys(copy));
        assertEquals("multipart/mixed", copy.getContentType());
        assertEquals("headers part part", keys(IDataUtil.clone(md)));
        // The headers value is the same object that getMimeHeader returns.
        assertSame(getMimeHeader(md), Values.use(md).get("headers"));
        // A key put through the cursor goes after the parts.
        IDataUtil.put(md.getCursor(), "x", "1");
        assertEquals("headers part part x", keys(md));
    }

    @Test
    void cursorEditsKeepTheListWhole() throws Exception {
        MimeData md = parse(RAW);
        IDataCursor c = md.getCursor();
        // Deleting moves the cursor onto the next entry: after the first part it is on the second,
        // and after deleting that one it is on no entry, so next fails.
        assertTrue(c.first("part"));
        assertTrue(c.delete());
        assertEquals("part", c.getKey());
        assertTrue(c.delete());
        assertNull(c.getKey());
        assertFalse(c.next());
        // With no current entry, insertAfter appends at the end, and insertBefore on the first
        // entry puts a at the front.
        c.insertAfter("z", "1");
        c.first();
        c.insertBefore("a", "0");
        assertEquals("a headers z", keys(md));
        assertTrue(c.last());
        assertEquals("z", c.getKey());

        // destroy can be called twice, and each getCursor call returns a new cursor.
        c.destroy();
        c.destroy();
        assertNotSame(md.getCursor(), md.getCursor());
    }
}
