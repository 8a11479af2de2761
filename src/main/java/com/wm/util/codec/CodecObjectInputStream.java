package com.wm.util.codec;

import com.wm.util.WhiteListClassChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

/**
 * Reads Java-serialised objects for BinaryCodec, loading only the classes on the allow-list,
 * through the same class loaders as BinaryCodec.loadClass.
 */
public class CodecObjectInputStream extends ObjectInputStream
{
	public CodecObjectInputStream(InputStream in) throws IOException
	{
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
	{
		WhiteListClassChecker.checkWhiteListClasses(desc.getName());
		try {
			return super.resolveClass(desc);
		} catch (ClassNotFoundException e) {
			// the same loaders as BinaryCodec's other paths: the context loader, then the one set
			return new BinaryCodec().loadClass(desc.getName());
		}
	}
}
