package com.wm.util.data;

import com.wm.util.Config;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;

/**
 * Data utilities for configurable IData settings
 */
public class DataUtils {
	
	/**
	 * Default block size for IData block buffers.
	 */
	public static int DEFAULT_BLOCK_SIZE = 8192;
	private static int blockSize = -1;
	
	/**
	 * Boolean to control the use class loaders with the IData objects
	 */
	private static boolean useLegacyClassLoader;
	
	/**
	 * Indicate whether the legacy block buffer is used
	 */
	private static boolean useLegacyBlockBuffer;
	
	/**
	 * Max length of toString() results; negative until determined.
	 */
	private static int maxStringLen = -1;
	
	/**
	 * Default value for the recommended maximum length of the
	 * string returned by an IData Object toString
	 */
	public static int DEFAULT_MAX_TO_STRING_LENGTH = 200;
	
	/**
	 * Value to indicate when an IData toString
	 * methods output is truncated.
	 */
	public static String TO_STRING_TRUNCATED = " ... ";
	
	/**
	 * Default value for maximum value for the length of 
	 * string returned by calling an IData Object's toString.
	 * This value is used if not explicitly set
	 */
	public static int DEFAULT_LEGACY_MAX_TO_STRING_LENGTH = 65536;

	/**
	 * Java property to set the block size
	 */
	public static String DATA_BLOCK_SIZE_PROP = "watt.client.data.blockSize";
	
	/**
	 * Java property used to lookup the value for the max length 
	 * of the string returned by an IData Object toString() method.
	 */
	public static String MAX_TO_STRING_LENGTH_PROP = "watt.client.data.maxToStringLength";
	
	/**
	 * Java property to indicate whether to use the legacy
	 * class loading mechanism.
	 */
	public static String USE_LEGACY_DATA_CLASSLOADER_PROP = "watt.client.data.classLoader.legacy";

	/**
	 * Get the the block size to use for IData Object block buffer.
	 */
	public static int getBlockSize() {
		// Negative means not yet resolved; the first call reads the configuration once and caches
		// the result.
		if (blockSize < 0) {
			isClassLoaderLegacy();
			// Use the legacy block buffer when the block size property is not set
			useLegacyBlockBuffer = Config.getProperty(DATA_BLOCK_SIZE_PROP)== null;
			if (useLegacyBlockBuffer) {
				blockSize = DEFAULT_BLOCK_SIZE;
			} else {
				// Block size must be a multiple of the default block size
				blockSize = Config.getIntProperty(DEFAULT_BLOCK_SIZE, DATA_BLOCK_SIZE_PROP);
				// A configured size must be a power of two and a whole multiple of DEFAULT_BLOCK_SIZE,
				// for example 16384 or 32768, so that getBlockSizeBitShift divides by it.
				if ((blockSize % DEFAULT_BLOCK_SIZE != 0) || Integer.bitCount(blockSize) != 1) {
					blockSize = -1;
					throw new RuntimeException(String.format("%s must be a power of two multiple of 8192", DATA_BLOCK_SIZE_PROP));
				}
				
				// Compare to the max block size
				if (blockSize > Integer.MAX_VALUE) {
					throw new RuntimeException(String.format("%s block size is too large", DATA_BLOCK_SIZE_PROP));
				}
			} 
		}
		
		return blockSize;
	}
	
	/**
	 * Get the bitwise shift needed to convert a character index
	 * in the buffer to a block index
	 * @return integer with the number of bits to shift
	 */
	public static int getBlockSizeBitShift() {		
		// Returns log2(block size): the default 8192 gives 13, 16384 gives 14.
		int bitPos = 13;
		for (int i = 13; i < 32; i++) {
			int val = (int) Math.pow(2, i);
			if (val > getBlockSize()) {
				bitPos = i-1;
				break;
			}
		}
		
		return bitPos;		
	}
		

	
	/**
	 * Get the maximum number of characters to include in the data structure toString() method.
	 */
	public static int getMaxToStringLength() {
		
		// Resolved once and cached. Setting a negative value through setMaxStringLength forces the
		// configuration to be read again.
		if (maxStringLen < 0 ) {
			
			// Check the VM if the max length is set
			if (Config.getProperty(MAX_TO_STRING_LENGTH_PROP) != null) {
				maxStringLen = Config.getIntProperty(DEFAULT_MAX_TO_STRING_LENGTH, MAX_TO_STRING_LENGTH_PROP);
			} else {
				// If it is not set, use the legacy length
				maxStringLen = DEFAULT_LEGACY_MAX_TO_STRING_LENGTH;
			}
			
			// Values below 200 are raised to 200. Values above 65536 are kept and only logged.
			if (maxStringLen < DEFAULT_MAX_TO_STRING_LENGTH) {
				JournalLogger.log(100, Debug2.FAC_WMUTIL, JournalLogger.WARNING, 
						new Object[] {DEFAULT_MAX_TO_STRING_LENGTH, MAX_TO_STRING_LENGTH_PROP, maxStringLen});
				maxStringLen = DEFAULT_MAX_TO_STRING_LENGTH;
			} else {
				if (maxStringLen > DEFAULT_LEGACY_MAX_TO_STRING_LENGTH) {
					JournalLogger.log(101, Debug2.FAC_WMUTIL, JournalLogger.WARNING, 
							new Object[] {maxStringLen, DEFAULT_LEGACY_MAX_TO_STRING_LENGTH});
				} else {
					JournalLogger.log(102, Debug2.FAC_WMUTIL, JournalLogger.WARNING, 
							new Object[] {maxStringLen});
				}
			}
		}
		
		
		return maxStringLen;
	}
	
	/**
	 * Explicitly set the max string length
	 * @param len
	 */
	public static void setMaxStringLength(int len) {
		maxStringLen = len;
	}

	/**
	 * Truncate a StringBuilder to the max length and append the
	 * truncation marker.
	 * 
	 * @param sb
	 *            StringBuilder to truncate
	 * @return the possibly truncated string
	 */
	public static String truncateToString(StringBuilder sb) {
		int len = sb.length();
		if (len > getMaxToStringLength()) {
			// Keeps the first max characters and then appends the 5-character marker, so the
			// result can be 5 longer than the limit.
			sb.delete(getMaxToStringLength(), len);
			sb.append(TO_STRING_TRUNCATED);
		}

		return sb.toString();
	}
	
	/**
	 * Set the block size explicitly and turn off the
	 * indicator for using the legacy block buffer
	 * @param maxBlockSize
	 */
	public static void setBlockSize(int maxBlockSize) {
		// This value bypasses the multiple-of-8192 check in getBlockSize. It also stops
		// getBlockSize from reading the configuration afterwards.
		blockSize = maxBlockSize;
		useLegacyBlockBuffer = false;
	}
	
	/**
	 * Indicate whether the IData Objects are using
	 * the legacy block buffer
	 */
	public static boolean isUseLegacyBlockBuffer() {
		if (blockSize < 0) {
			//  Invoke the getter to decide
			getBlockSize();
		}
		return useLegacyBlockBuffer;
	}
	
	/**
	 * Indicate whether the legacy class loading mechanism is used
	 * @return true if the legacy class loader is used
	 */
	public static boolean isClassLoaderLegacy() {
		// The property is read only while the block size is still unresolved. After that the
		// cached flag is returned.
		if (blockSize < 0) {
			useLegacyClassLoader = Config.getBooleanProperty(true, USE_LEGACY_DATA_CLASSLOADER_PROP);
		}
		return useLegacyClassLoader;
	}
	
	/**
	 * Always returns null.
	 */
	public static Class loadClass(String className) {
		return null;
	}	
}
