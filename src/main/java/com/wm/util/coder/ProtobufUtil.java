package com.wm.util.coder;

/**
 * Names of protocol buffers fields.
 */
public class ProtobufUtil {
	/**
	 * The proto field name of a document field name: the name itself when it is a valid proto
	 * identifier; otherwise each character that is not a letter, a digit or '_', and a leading
	 * digit, becomes _xHHHH_ with the character's four hex digits.
	 */
	public static String encodeISName(String name) {
		if (name == null)
			return null;
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (i > 0 && c >= '0' && c <= '9');
			if (ok)
				sb.append(c);
			else
				sb.append(String.format("_x%04X_", (int) c));
		}
		return sb.toString();
	}
}
