package com.wm.util.codec;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataPortable;
import com.wm.io.codec.CodecException;
import com.wm.io.codec.IDecodeContainer;
import com.wm.io.codec.IObjectCodec;
import com.wm.io.codec.IObjectReference;
import com.wm.io.codec.IObjectReferer;
import com.wm.util.BasisRuntimeException;
import com.wm.util.WhiteListClassChecker;
import com.wm.util.data.MemData;
import com.wm.util.io.ByteOutputBuffer;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.Date;

/**
 * Encodes objects into a compact binary form and decodes them back.
 * Each value is written as a header (type and length) followed by its data.
 */
public class BinaryCodec implements IObjectCodec
{
    private final static int version = 1;

	private int asVersion;

    /**
     * This flag indicates the size of the length field.
     */
    private final static int LONG_DATA = 0x80;
    
    /**
     * The null data reference.
     */
    private final static int DT_NULL = 0;
    
    /**
     * A reference object.
     */
    protected final static int DT_OBJREF = 1;
    
    /**
     * A java.lang.String
     */
    private final static int DT_STRING = 2;
    
    /**
     * A com.wm.data.IData
     */
    private final static int DT_DATA = 3;
    
    /**
     * An object which implements com.wm.data.IDataPortable
     */
    private final static int DT_CODABLE = 4;
    
    /**
     * A byte array 
     */
    private final static int DT_BINARY = 5;
    
    /**
     * An array of Objects
     */
    private final static int DT_ARRAY = 6;
    
    /*
     * An Integer object.
     * The length field contains the Integer value.
     */
    private final static int DT_INTEGER = 7;
    
    /*
     * A Long object, written as eight bytes after the header.
     */
    private final static int DT_LONG = 8;
    
    /*
     * A Double object.
     */
    private final static int DT_DOUBLE = 9;
    
    /*
     * A Float object.
     */
    private final static int DT_FLOAT = 10;
    
    /*
     * A Short object.
     * The length field contains the Short value.
     */
    private final static int DT_SHORT = 11;
    
    /*
     * A Boolean object.
     * If the length field has a value of 1, then the Boolean is true, otherwise false.
     */
    private final static int DT_BOOLEAN = 12;

    /*
     * A Java Serializable object.
     */
    private final static int DT_JAVA_SER = 13;
    
    /*
     * A Date object in the form of a long.
     */
    private final static int DT_DATE1 = 14;
    
	/*
	 * A byte value, written as two bytes after the header.
	 */
	private final static int DT_BYTE = 15;

	/*
	 * Initial capacity for strings and byte arrays being decoded; the buffer
	 * grows as data actually arrives from the stream.
	 */
	private final static int READ_CHUNK = 8192;

	private static Object		initArgs[] = new Object[0];
	private static Class 		parmTypes[] = new Class[0];

	// additional ClassLoader tried when a class cannot be found otherwise
	private static ClassLoader globalLoader = null;
	public static void setClassLoader(ClassLoader cl) {
		globalLoader = cl;
	}

    /**
     * Get an instance in the current version.
     */
    public BinaryCodec()
    {
        this(version);
    }

    /**
     * Get an instance in the version requested.
	 * @param version the version written by encode; decode replaces it with the version read
     */
    public BinaryCodec(int version)
    {
        if (version > BinaryCodec.version)
        {
            throw new BasisRuntimeException("BAC.0009.0031", new String[] {"version:"+version+">"+BinaryCodec.version});
        }
		this.asVersion = version;
    }

    /**
     * Encode an object into an output stream.
     * @param toEncode an object to encode.
     * @param os the output stream to receive the object code.
     * @param referer an object which manages object references
     * @exception java.io.IOException thrown by the stream.
     * @exception com.wm.io.codec.CodecException specific encoding exception.
     *
     */
	public void encode(Object toEncode, OutputStream os, IObjectReferer referer) throws IOException, CodecException
	{
		os.write(this.asVersion);
		_encode(os, toEncode, referer);
	}

    /**
     * Decode an object from an input stream.
     * @param is the input stream.
     * @param referer an object which manages object references
	 * @return the decoded object.
     * @exception java.io.IOException thrown by the stream.
     * @exception com.wm.io.codec.CodecException specific encoding exception.
     */
	public Object decode(InputStream is, IObjectReferer referer)
		throws IOException, CodecException
	{
		this.asVersion = is.read();
		return _decode(is, referer);
	}

	//---------------------------------------------------------------------
	// Encoding Methods
	//-------------------------------------------------------------------- 
    
    protected final void writeHeader(OutputStream os, int length, int dtype)
    	throws IOException
    {
        if (length > 0xff || length < 0)
        {
            os.write(dtype | LONG_DATA);
            writeInt(os, length);
        }
        else
        {
            os.write(dtype);
            os.write(length);
        }
    }
    
    private final void writeShort(OutputStream os, int iv)
    	throws IOException
    {
        os.write((iv >> 8) & 0xff);
        os.write(iv & 0xff);
    }
    
	private final void writeInt(OutputStream os, int iv)
		throws IOException
	{
        os.write((iv >> 24) & 0xff);
        os.write((iv >> 16) & 0xff);
        os.write((iv >> 8) & 0xff);
        os.write(iv & 0xff);
	}
	
	private final void writeLong(OutputStream os, long lv)
		throws IOException
	{
		os.write((int)((lv >> 56) & 0xff));
        os.write((int)((lv >> 48) & 0xff));
        os.write((int)((lv >> 40) & 0xff));
        os.write((int)((lv >> 32) & 0xff));
        os.write((int)((lv >> 24) & 0xff));
        os.write((int)((lv >> 16) & 0xff));
        os.write((int)((lv >> 8) & 0xff));
        os.write((int)(lv & 0xff));
	}
	
	
	/**
	 * This method writes a object description to a stream and optionally
	 * a length or count suitable for deserialization
	 */
	protected void _encode(OutputStream os, Object value, IObjectReferer referer)
		throws IOException, CodecException
	{
		IObjectReference ref = referer.beginEncode(value);
		if (ref != null && !(value instanceof Integer))
        {
            writeHeader(os, 0, DT_OBJREF);
			_encode(os, ref.getReferenceValue(), referer);
		}
    	else if (value == null)
    	{
            writeHeader(os, 0, DT_NULL);
    	}
    	else if (value instanceof String)
    	{
    		String str = (String)value;
    		int len = str.length();
            char[] c = new char[len];
            str.getChars(0, len, c, 0);
            writeHeader(os, len, DT_STRING);
            for (int i = 0; i < len; i++)
            {
                os.write((c[i] >> 8) & 0xff);
                os.write(c[i] & 0xff);
            }
    	}
    	else if (value instanceof IData)
    	{
            writeHeader(os, 1, DT_DATA);
            IDataCursor c = ((IData)value).getCursor();
            _encode(os, value.getClass().getName(), referer);
            while (c.next())
            {
                Object k = c.getKey();
                if (k == null) continue;
                _encode(os, k, referer);
                _encode(os, c.getValue(), referer);
            }
            c.destroy();
            _encode(os, null, referer); // signal last field with a null key
    	}
    	else if (value instanceof IDataPortable)
    	{
            writeHeader(os, 1, DT_CODABLE);
            _encode(os, value.getClass().getName(), referer);
			_encode(os, ((IDataPortable)value).getAsData(), referer);   
        }
        else if (value instanceof byte[])
        {
			byte		bytes[] = (byte[])value;
			writeHeader(os, bytes.length, DT_BINARY);
			os.write(bytes);
        }
        else if (value instanceof Object[])
        {
			Object arr[] = (Object[])value;
            writeHeader(os, arr.length, DT_ARRAY);
            _encode(os, arr.getClass().getComponentType().getName(), referer);
            for (int i = 0; i < arr.length; i++)
            {
                _encode(os, arr[i], referer);
            }
        }
    	else if (value instanceof Integer)
		{
			int iv = ((Integer)value).intValue();
            writeHeader(os, iv, DT_INTEGER);
        }
        else if (value instanceof Long)
        {
            long lv = ((Long)value).longValue();
            writeHeader(os, 8, DT_LONG);
            writeLong(os, lv);
        }
        else if (value instanceof Double)
        {
            long lv = Double.doubleToLongBits(((Double)value).doubleValue());
            writeHeader(os, 8, DT_DOUBLE);
            writeLong(os, lv);
        }
        else if (value instanceof Float)
        {
            int iv = Float.floatToIntBits(((Float)value).floatValue());
            writeHeader(os, iv, DT_FLOAT);
        }
        else if (value instanceof Short)
        {
            writeHeader(os, ((Short)value).shortValue(), DT_SHORT);
        }
        else if (value instanceof Boolean)
        {
            writeHeader(os, ((Boolean)value).booleanValue()?1:0, DT_BOOLEAN);
        }
        else if (value instanceof Date)
        {
            writeHeader(os, 1, DT_DATE1);
            writeLong(os, ((Date)value).getTime());
        }
		else if (value instanceof Byte)
		{
			writeHeader(os, 1, DT_BYTE);
			writeShort(os, ((Byte)value).byteValue());
		}
        else if (value instanceof Serializable)
        {
            ByteOutputBuffer bob = new ByteOutputBuffer();
            new ObjectOutputStream(bob).writeObject(value);
            writeHeader(os, bob.size(), DT_JAVA_SER);
            bob.writeToStream(os);
        }
    	else unknownEncodeType(os, value, referer);
	}

	protected void unknownEncodeType(OutputStream os, Object value, IObjectReferer referer)
    			throws IOException, CodecException
	{
		throw new CodecException("BAC.0005.0001", new String[]{value.getClass().getName()});
	}

	//---------------------------------------------------------------------
	// Decoding Methods
	//--------------------------------------------------------------------- 

	/**
	 * read the next 8-bit byte from the stream and throw EOFException if stream
	 * returns -1
	 */
	private final int nextByte(InputStream is)
		throws IOException
	{
		int i = is.read();
		if (i < 0) throw new EOFException();
		return i;
	}
    
    /**
     * read in a short as two bytes in network order (msb first)
     */ 
    private final int readShort(InputStream is) 
    		throws IOException
    {
        return (nextByte(is) << 8) | nextByte(is);
    }

    /**
     * read in an integer as four bytes in network order (msb first)
     */ 
    private final int readInt(InputStream is) 
    		throws IOException
    {
        return (nextByte(is) << 24) | (nextByte(is) << 16)
                | (nextByte(is) << 8) | nextByte(is);
    }

    /**
     * read in a long as eight bytes in network order (msb first) 
     */
    private final long readLong(InputStream is) 
    		throws IOException
    {
        return (((long) nextByte(is)) << 56) | (((long) nextByte(is)) << 48)
                | (((long) nextByte(is)) << 40) | (((long) nextByte(is)) << 32)
                | (((long) nextByte(is)) << 24) | (((long) nextByte(is)) << 16)
                | (((long) nextByte(is)) << 8) | (long) nextByte(is);
    }
	
	/**
	 * Get the next portion of a decoded output possibly as part of a container 
	 * object
	 */

	@SuppressWarnings("unchecked")
	protected Object _decode(InputStream is, IObjectReferer referer)
   		throws IOException, CodecException
    {

        int dtype;
        int length;

        int hdrByte = nextByte(is); // the header byte
        dtype = (hdrByte & (~LONG_DATA));
        if ((hdrByte & LONG_DATA) > 0)
            length = readInt(is);
        else
            length = nextByte(is);

    	IDecodeContainer idc = referer.beginDecode();
    	switch (dtype) {
        case DT_NULL:
            idc.setDecodedValue(null);
            break;

        case DT_OBJREF:
            idc.setReferenceValue(_decode(is, referer));
            break;

		case DT_STRING:
		    if (length < 0) throw new CodecException("BAC.0005.0003");
		    char[] ca = new char[Math.min(length, READ_CHUNK)];
		    for (int ci = 0; ci < length; ci++) {
		        if (ci == ca.length) {
		            ca = Arrays.copyOf(ca, (int) Math.min((long) length, 2L * ca.length));
		        }
		        ca[ci] = (char) (((nextByte(is) << 8) | nextByte(is)));
		    }
		    idc.setDecodedValue(new String(ca));
			break;

		case DT_DATA:
		    String cname = (String) _decode(is, referer);
		    IData dat = null;
		    try {
		        dat = (IData) getInstance(loadClass(cname));
		    } catch (Throwable e) {
		        // we'll always need an implementation of IData
		        dat = getNewIData(); 
		        if (dat == null) throw new CodecException("BAC.0005.0002", new String[] {cname});
		    }
		    idc.setDecodedValue(dat);
		    IDataCursor cur = dat.getCursor();
		    String k;
		    while (true) {
		        k = (String) _decode(is, referer);
				if (k == null) {cur.destroy(); break;} // end of this IData
		        Object v = _decode(is, referer);
		        cur.insertAfter(k, v);
		    }
			break;

		case DT_CODABLE:
		    // first object is the type (as a string)...
		    // next object is the data (as an IData)
		    cname = (String) _decode(is, referer);
		    IData data = (IData) _decode(is, referer);
			{
				try {
					IDataPortable dc = (IDataPortable) getInstance(loadClass(cname));
					idc.setDecodedValue(dc);
					dc.setFromData(data);
				}
				catch (Throwable t) {
					throw new CodecException(t);
				}
			}
			break;

		case DT_BINARY:
			{
				if (length < 0) throw new CodecException("BAC.0005.0003");
				byte []	buf = new byte[Math.min(length, READ_CHUNK)];
	            for (int pos = 0, read; pos < length; pos += read) {
	                if (pos == buf.length) {
	                    buf = Arrays.copyOf(buf, (int) Math.min((long) length, 2L * buf.length));
	                }
	                read = is.read(buf, pos, buf.length - pos);
					if (read < 0) throw new CodecException("BAC.0005.0003");
				}
				idc.setDecodedValue(buf);
			}
			break;

		case DT_ARRAY:
		    {
				if (length < 0) throw new CodecException("BAC.0005.0003");
				Object[] arr = null;
                try 
                {
                    arr = (Object[]) java.lang.reflect.Array.newInstance(loadClass(((String)_decode(is, referer))), Math.min(length, READ_CHUNK));
                }
				catch (Throwable t)
				{
			        arr = new Object[Math.min(length, READ_CHUNK)];
				}
			    	idc.setDecodedValue(arr);
			    for (int i = 0; i < length; i++) {
				if (i == arr.length) idc.setDecodedValue(arr = Arrays.copyOf(arr, (int) Math.min((long) length, 2L * arr.length)));
				arr[i] = _decode(is, referer);
			    }
		    }
		    break;

    case DT_INTEGER:
        idc.setDecodedValue(Integer.valueOf(length));
        break;

    case DT_LONG:
        idc.setDecodedValue(Long.valueOf(readLong(is)));
        break;

    case DT_DOUBLE:
        idc.setDecodedValue(Double.valueOf(Double.longBitsToDouble(readLong(is))));
        break;

    case DT_FLOAT:
        idc.setDecodedValue(Float.valueOf(Float.intBitsToFloat(length)));
        break;

    case DT_SHORT:
        idc.setDecodedValue(Short.valueOf((short)length));
        break;

    case DT_BOOLEAN:
        idc.setDecodedValue(Boolean.valueOf(length == 1));
        break;

    case DT_BYTE:
        idc.setDecodedValue(Byte.valueOf((byte)readShort(is)));
        break;

    case DT_JAVA_SER:
        {
            try
            {
                idc.setDecodedValue(new CodecObjectInputStream(is).readObject());
            }
            catch (Throwable t) 
            {
                throw new CodecException(t);
            }
        }
        break;
        
    case DT_DATE1:
        idc.setDecodedValue(new Date(readLong(is)));
        break;		    
		default:
		    unknownDecodeType(is, dtype, idc, referer);
		}

	return idc.getValue();
    }

	protected void unknownDecodeType(InputStream is, int dtype, 
                                            IDecodeContainer idc, IObjectReferer referer)
   		throws IOException, CodecException
    {
        throw new CodecException("BAC.0005.0004", new String[]{""+dtype});
    }

	/**
	 * Create a new IData object.
	 * @return a new IData object
	 */
	public IData getNewIData() throws CodecException {
		return new MData(); 
	}
	
	private final class MData extends MemData {
		public MemData newInstance() {
			return new MData();
		}
		public String toString() {
			return "BC-MData:" + super.toString();
		}
	}
	
	/**
	 * Load a class with Class.forName, falling back to this thread's context
	 * ClassLoader and then to the ClassLoader set by setClassLoader.
	 *
	 * @param cname String name of the class
	 * @return Class instance
	 * @exception ClassNotFoundException
	 */
	public Class loadClass(String cname) throws ClassNotFoundException {
		ClassNotFoundException notFound = null;
		
		WhiteListClassChecker.checkWhiteListClasses(cname);
		
		try {
			return Class.forName(cname);
		}
		
		catch (ClassNotFoundException e) {
			notFound = e;
			ClassLoader[] loaders = new ClassLoader[2];
			loaders[0] = Thread.currentThread().getContextClassLoader();
			loaders[1] = globalLoader;
			for (ClassLoader loader : loaders) {
				if (loader != null) {
					try {
						return loader.loadClass(cname);
					} catch (ClassNotFoundException e1) {
						notFound = e1;
					}
				}				
			}
			throw notFound;
		}
	}


	/**
	 * Get a new instance of a particular class, using its no-argument
	 * constructor or else a static no-argument create method.
	 * @param clazz the class of objects to decode
	 * @exception com.wm.io.codec.CodecException if no instance can be created
	 * @return a new instance of the specified type
	 */
	@SuppressWarnings("unchecked")
	public Object getInstance(Class clazz) throws CodecException
	{
        try 
        {
            return clazz.newInstance();
        }
        catch (Throwable nm) 
        {
            try 
            {
                // try using static create
                java.lang.reflect.Method meth = clazz.getMethod("create", parmTypes);
                return meth.invoke(null, initArgs);
            }
            catch (Throwable t) 
            {
				throw new CodecException("BAC.0005.0005", new String[]{clazz.getName()}, t);
            }
        }
    }

    /**
     * Returns this codec's version
     *
     * @return returns this codec's version.
     */
    public static int getVersion() 
    { 
        return version; 
    }
}
