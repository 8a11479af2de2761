/*
 * Stand-in for the commercial S/MIME toolkit's signed content (not its code): it only tells the
 * S/MIME type of a CMS signedData, "signed-data" or "certs-only". It signs and verifies nothing.
 */
package iaik.security.smime;

public class SignedContent {
    private final String smimeType;

    public SignedContent(String smimeType) {
        this.smimeType = smimeType;
    }

    public String getSMimeType() {
        return smimeType;
    }
}
