/*
 * Stand-in for the commercial S/MIME toolkit's encrypted content (not its code): it only marks a
 * CMS envelopedData. It decrypts nothing.
 */
package iaik.security.smime;

public class EncryptedContent {
}
