package com.wm.security;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Security setting helpers.
 */
public class Util {
	/**
	 * The cipher suite names of a property value: a comma list, or, for a value without a comma
	 * that does not start with TLS_ or SSL_, the name of a file listing them separated by commas
	 * or line breaks. A missing file throws FileNotFoundException.
	 */
	public static ArrayList<String> parseCiphersProperty(String value) throws IOException {
		String list = value.trim();
		if (list.indexOf(',') < 0 && !list.startsWith("TLS_") && !list.startsWith("SSL_")) {
			StringBuilder sb = new StringBuilder();
			try (BufferedReader in = new BufferedReader(new FileReader(list))) {
				for (String line; (line = in.readLine()) != null;) {
					sb.append(line).append(',');
				}
			}
			list = sb.toString();
		}
		ArrayList<String> ciphers = new ArrayList<>();
		for (String name : list.split(",")) {
			if (!name.trim().isEmpty()) {
				ciphers.add(name.trim());
			}
		}
		return ciphers;
	}
}
