/*
 * Stand-in for the commercial S/MIME toolkit's mailcap handler of application/pkcs7-mime and
 * application/x-pkcs7-mime (not its code). It reads the outer CMS ContentInfo of the DER content:
 * signedData gives a SignedContent ("certs-only" without SignerInfos), envelopedData an
 * EncryptedContent, and anything else the bytes as a stream. It checks no signature and decrypts
 * nothing.
 */
package iaik.security.smime;

import java.awt.datatransfer.DataFlavor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataContentHandler;
import javax.activation.DataSource;
import javax.activation.UnsupportedDataTypeException;

import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.cms.CMSObjectIdentifiers;
import org.bouncycastle.asn1.cms.ContentInfo;
import org.bouncycastle.asn1.cms.SignedData;

public class PKCS7MimeContentHandler implements DataContentHandler {
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[0];
    }

    public Object getTransferData(DataFlavor df, DataSource ds) throws IOException {
        return getContent(ds);
    }

    public Object getContent(DataSource ds) throws IOException {
        byte[] der;
        try (InputStream in = ds.getInputStream()) {
            der = in.readAllBytes();
        }
        try {
            ContentInfo ci = ContentInfo.getInstance(ASN1Primitive.fromByteArray(der));
            if (CMSObjectIdentifiers.signedData.equals(ci.getContentType())) {
                SignedData sd = SignedData.getInstance(ci.getContent());
                return new SignedContent(sd.getSignerInfos().size() == 0 ? "certs-only" : "signed-data");
            }
            if (CMSObjectIdentifiers.envelopedData.equals(ci.getContentType())) {
                return new EncryptedContent();
            }
        } catch (IOException | RuntimeException e) {
            // not CMS: the bytes as they are
        }
        return new ByteArrayInputStream(der);
    }

    public void writeTo(Object obj, String mimeType, OutputStream os) throws IOException {
        if (obj instanceof byte[] b) {
            os.write(b);
        } else if (obj instanceof InputStream in) {
            in.transferTo(os);
        } else {
            throw new UnsupportedDataTypeException("cannot write " + obj.getClass().getName() + " as " + mimeType);
        }
    }
}
