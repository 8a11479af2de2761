package com.wm.net.mime;

import com.zallador.is.util.IOUtil;
import com.zallador.util.IDataMap;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataUtil;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.EncUtil;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.tspace.ReservationInputStream;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.HeaderTokenizer;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

public class MimeDataUtil
{
    public static final String CTYPE_HDR = "content-type";
    public static final String CID_HDR = "content-id";
    public static final String ENCODING_HDR = "content-transfer-encoding";
    public static final String CDISP_HDR = "content-disposition";
    public static final String CDESCRIPTION = "content-description";

    /**
     * Create a mime object from an inputstream.
     *
     * @param is
     *        input stream
     * @param subType
     *        subtype of message
     * @param headers
     *        headers to attach to mime object
     */
    public static Object createMimeMessage(InputStream is, String subType, IData headers)
	throws MimeDataException
    {
	return createMimeData(is, subType, headers, null);
    }

    public static Object createMimeMessage(InputStream is, String subType, IData headers, String decodeHdrs)
	throws MimeDataException
    {
	return createMimeData(is, subType, headers, decodeHdrs);
    }

    public static Object createMimeData(MimeMessage mimeMessage)
    {
	MimeData mimeData = null;

	if (mimeMessage != null)
	{
	    mimeData = new MimeData(mimeMessage);
	}
	return mimeData;
    }

    private static Object createMimeData(InputStream is, String subType, IData headers, String decodeHdrs)
	throws MimeDataException
    {
	MimeData md = null;

	if (is != null)
	{
	    if (decodeHdrs == null)
		md = new MimeData(is);
	    else
		md = new MimeData(is, decodeHdrs);
	}
	else
	{
	    // Without a stream, an empty MimeData is built from the subtype and the given headers are
	    // appended.
	    md = new MimeData();
	    md.setSubType(subType, headers);
	    addMimeHeader(md, headers);
	}
	return (md);
    }

    /**
     * @param o
     *        mime object being operated on.
     * @param headers
     *        headers to be added to mime object.
     */
    public static void addMimeHeader(Object o, IData headers)
	throws MimeDataException
    {

	// A null headers argument is a no-op and skips validation of o.
	if (headers == null)
	    return;

	validateObject(o);
	IData hdrData = getMimeHeader(o);
	IDataCursor idcT = hdrData.getCursor();
	// New headers are appended after the existing ones. Keys are not merged, so a name already
	// present gets a second entry.
	idcT.last();

	IDataCursor idcS = headers.getCursor();

	try
	{
	    while (idcS.hasMoreData())
	    {
		idcS.next();
		String key = idcS.getKey();
		// Every header value must be a String, otherwise the cast fails.
		String value = (String) idcS.getValue();

		idcT.insertAfter(key, value);
	    }
	}
	finally
	{
	    idcS.destroy();
	    idcT.destroy();
	}
    }

    /**
     * @param md
     *        mime object to add body part to
     * @param o
     *        body part object
     * @param contenttype
     *        content type of object
     * @param encoding
     *        of object
     * @param multipart
     *        is this a multipart bodypart
     * @param replace
     *        replace with this body part
     * @param isEnvStream
     *        ignore content-type in hdr, ignore parameter contenttype
     */
    public static void addBodyPart(MimeData md, Object o, String contenttype, String encoding,
	    String description, boolean multipart, boolean replace, IData hdr, boolean isEnvStream)
	throws MimeDataException
    {

	// With no content type left, an InputStream part falls through to the branch below that parses
	// the stream as a complete MIME entity.
	if (isEnvStream == true)
	{
	    contenttype = null;

	    if (hdr != null)
	    {
		// Deletes every content-type header, matching case-insensitively. After each delete the
		// cursor is destroyed and a new one restarts the scan from the first entry. The loop ends
		// only after a full pass finds no match.
		IDataHashCursor idhc = hdr.getHashCursor();
		while (idhc.next())
		{
		    if (idhc.getKey().equalsIgnoreCase(CTYPE_HDR)) {
			idhc.delete();
			idhc.destroy();
			idhc = hdr.getHashCursor();
		    }
		}
		idhc.destroy();
	    }
	}
	else if (contenttype == null)
	{
	    // The content type falls back to the header value, and then to "text/plain".
	    contenttype = getHeaderValue(hdr, CTYPE_HDR);

	    if (contenttype == null)
		contenttype = "text/plain";
	}

	addBodyPart(md, o, contenttype, encoding, description, multipart, replace, hdr);
    }

    /**
     * @param md
     *        mime object to add body part to
     * @param o
     *        body part object
     * @param contenttype
     *        content type of object
     * @param encoding
     *        of object
     * @param multipart
     *        is this a multipart bodypart
     * @param replace
     *        replace with this body part
     */
    public static void addBodyPart(MimeData md, Object o, String contenttype, String encoding,
	    String description, boolean multipart, boolean replace, IData hdr)
	throws MimeDataException
    {
	// A null body object is rejected before any change is made to md.
	if (o == null)
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");

	IDataHashCursor idhc = md.getHashCursor();

	// add new part to end of mime data object.
	idhc.last();
	IDataMap headerMap = new IDataMap(hdr);

	if (o instanceof InputStream)
	{
	    InputStream bodyContent = (InputStream)o;

	    /*
	     * Should never happen, but protect against null content type or defaults. Also, must have
	     * some header data, cannot have objects which are ReservationInputStream, but no header.
	     */
	    if ((contenttype != null) || headerMap.getAsString(CTYPE_HDR) != null)
	    {
		MimePartData partData = MimePartData.create();
		if (contenttype != null)
		    headerMap.put(CTYPE_HDR, contenttype);

		if(description!=null)
		{
		    headerMap.put(CDESCRIPTION, description);
		}

		String encodingInsideMimeHeader = headerMap.getAsString(ENCODING_HDR);

		// Precedence for the transfer encoding: the value already in the headers, then the
		// encoding argument, then the default of a new MimePartData.
		encoding = (encodingInsideMimeHeader != null) ? encodingInsideMimeHeader
			: (encoding == null) ? partData.encoding : encoding;
		headerMap.put(ENCODING_HDR, encoding);

		// Throws MimeDataException when the content-type header in hdr cannot be parsed.
		if (getContentType(hdr) == null)
		    throw new MimeDataException(MimeExceptionBundle.class,
			    MimeExceptionBundle.INVALID_BODY_PART, "");

		partData.setHeaders(headerMap.getIData());
		partData.setContent(bodyContent);
		idhc.insertAfter("part", partData);
	    }
	    else
	    {
		MimeData bodyPart = new MimeData(bodyContent);
		idhc.insertAfter("part", bodyPart);
	    }
	}
	else if (o instanceof MimeData)
	{
	    MimeData mdp = (MimeData)o;
	    idhc.insertAfter("part", mdp);
	}
	else
	{
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.INVALID_OBJECT, "", o.getClass().getName());
	}
    }

    /**
     * Set the value in the header IData with value, case insensitive if a header of the given name
     * already exists, it is updated with the value, if not, it is added to the headers. IData.
     *
     * @param hdr
     *        headers to be added to mime object.
     * @param name
     *        name of header
     * @param value
     *        value of header
     */
    private static void setHeaderValue(IData hdr, String name, String value)
    {

	if (value == null)
	    return;
	if (hdr == null)
	    hdr = IDataFactory.create();
	boolean found = false;
	IDataHashCursor idhc = hdr.getHashCursor();
	while (idhc.next())
	{
	    if (idhc.getKey().equalsIgnoreCase(name))
	    {
		idhc.setValue(value);
		found = true;
	    }
	}

	if (!found)
	{
	    idhc.last();
	    idhc.insertAfter(name, value);
	}
	idhc.destroy();
    }

    /**
     * @param o
     *        mime object being operated on.
     */
    public static void removeAllBodyParts(Object o)
	throws MimeDataException
    {
	validateObject(o);
	if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;
	    IDataHashCursor idhc = md.getHashCursor();
	    // Only entries keyed "part" are visited. The cursor is recreated after each delete, and
	    // each scan restarts from the first entry.
	    while (idhc.next("part"))
	    {
		if (!idhc.getKey().equalsIgnoreCase("headers"))
		{
		    idhc.delete();
		    idhc.destroy();
		    idhc = md.getHashCursor();
		}
	    }
	    idhc.destroy();
	}
    }

    /**
     * @param o
     *        mime object being operated on.
     */
    public static IData getMimeHeader(Object o)
	throws MimeDataException
    {
	IData headers = null;
	if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;
	    IDataHashCursor idhc = md.getHashCursor();
	    // A MimeData without a headers entry yields null.
	    if (idhc.first("headers"))
		headers = (IData)idhc.getValue();
	}
	else if (o instanceof MimePartData)
	{
	    MimePartData mpd = (MimePartData)o;
	    headers = mpd.getHeaders();
	}
	else if (o instanceof IData)
	{
	    headers = (IData)o;
	}
	else
	{
	    // Unlike validateObject, this method also accepts a bare IData of headers. A null object
	    // ends here as well.
	    MimeDataException mde = new MimeDataException("Invalid mime object");
	    throw mde;
	}
	return headers;
    }

    /**
     * @param o
     *        mime object being operated on.
     * @param index
     *        body part index number.
     */
    public static Object getBodyPartContent(Object o, int index, String cid)
	throws MimeDataException
    {
	return (getBodyPartContent(o, index, cid, true));
    }

    /**
     * @param o
     *        mime object being operated on.
     * @param index
     *        body part index number.
     */
    public static Object getBodyPartContent(Object o, int index, String cid, boolean sstream)
	throws MimeDataException
    {
	validateObject(o);
	if (o instanceof MimePartData)
	{
	    MimePartData mpd = (MimePartData)o;
	    // When sstream is true, an S/MIME part is returned serialized as an envelope, headers
	    // included, rather than as its raw content.
	    if (sstream == true && (isEncrypted(mpd) || isSigned(mpd) || isCertsOnly(mpd)))
		return (getEnvelopeStream(mpd));
	    else
		return (mpd.getContent());
	}
	else if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;

	    /*
	     * If cid is not null, we retrieve row. If cid is not specified, we use the index number to
	     * retreive the object.
	     */
	    if (cid != null)
	    {
		IDataHashCursor idhc = md.getHashCursor();
		while (idhc.next("part"))
		{
		    Object part = idhc.getValue();
		    IData hdrs = getMimeHeader(part);
		    String current_cid = getHeaderValue(hdrs, CID_HDR);
		    // Content-IDs are compared case-insensitively and the first matching part wins.
		    if (current_cid != null && cid.equalsIgnoreCase(current_cid))
		    {
			if (part instanceof MimePartData)
			{
			    if (sstream == true
				    && (isEncrypted(part) || isSigned(part) || isCertsOnly(part)))
			    {
				return (getEnvelopeStream((MimePartData)part));
			    }
			    else
			    {
				// A recursive call with sstream false returns the raw stored content.
				return (getBodyPartContent(part, -1, null, false));
			    }
			}
			else
			{
			    return (part);
			}
		    }
		}

		return (null);
	    } // eif cid != null

	    if (index < 0)
	    {
		index = 0;
	    }

	    // Parts are addressed by cursor position, and the headers entry is assumed to sit ahead of
	    // them. For example, with headers present, part index 0 is read from position 1.
	    IDataIndexCursor idxc = md.getIndexCursor();

	    // hasHeaders?
	    if (hasHeaders(md))
		index++;

	    if (seek(idxc, index))
	    {
		Object part = idxc.getValue();

		if (part instanceof MimePartData)
		{
		    if (sstream == true
			    && (isEncrypted(part) || isSigned(part) || isCertsOnly(part)))
		    {
			return (getEnvelopeStream((MimePartData)part));
		    }
		    else
		    {
			return (getBodyPartContent(part, -1, null, false));
		    }
		}
		else
		{
		    return (part);
		}
	    }
	    else
		return (null);
	}
	else
	{
	    MimeDataException mde = new MimeDataException("Invalid mime object");
	    throw mde;
	}
    }

    /**
     * @param o
     *        mime object being operated on.
     * @param index
     *        body part index number.
     */
    private static boolean isBodyPartSMime(Object o, int index, String cid)
	throws MimeDataException
    {
	validateObject(o);
	if (o instanceof MimePartData)
	{
	    MimePartData mpd = (MimePartData)o;
	    return (mpd.isSMime());
	}
	else if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;

	    /*
	     * If cid is not null, we retrieve row. If cid is not specified, we use the index number to
	     * retreive the object.
	     */
	    if (cid != null)
	    {
		IDataHashCursor idhc = md.getHashCursor();
		while (idhc.next("part"))
		{
		    Object part = idhc.getValue();
		    IData hdrs = getMimeHeader(part);
		    String current_cid = getHeaderValue(hdrs, CID_HDR);
		    if (current_cid != null && cid.equalsIgnoreCase(current_cid))
		    {
			if (part instanceof MimePartData)
			{
			    MimePartData mpd = (MimePartData)part;
			    return (mpd.isSMime());
			}
			else
			{
			    return (false);
			}
		    }
		}

		return (false);
	    } // eif cid != null

	    if (index < 0)
	    {
		index = 0;
	    }

	    IDataIndexCursor idxc = md.getIndexCursor();

	    // hasHeaders?
	    if (hasHeaders(md))
		index++;

	    if (seek(idxc, index))
	    {
		Object part = idxc.getValue();

		if (part instanceof MimePartData)
		{
		    MimePartData mpd = (MimePartData)part;
		    return (mpd.isSMime());
		}
		else
		{
		    return (false);
		}
	    }
	    else
		return (false);
	}
	else
	{
	    MimeDataException mde = new MimeDataException("Invalid mime object");
	    throw mde;
	}
    }

    private static boolean hasHeaders(MimeData md)
    {
	IDataHashCursor idhc = md.getHashCursor();
	boolean value = idhc.first("headers");
	idhc.destroy();
	return value;
    }

    /**
     * @param o
     *        mime object being operated on.
     */

    public static int getNumParts(Object o)
	throws MimeDataException
    {
	validateObject(o);

	if (o instanceof MimePartData)
	{
	    // A MimePartData always counts as one part.
	    return (1);
	}

	if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;
	    IDataHashCursor idhc = md.getHashCursor();
	    int count = 0;
	    // Counts every entry except "headers", not only those keyed "part".
	    while (idhc.next())
	    {
		if (!idhc.getKey().equalsIgnoreCase("headers"))
		    count++;
	    }
	    idhc.destroy();
	    return (count);
	}
	return (0);
    }

    /**
     * @param o
     *        mime object being operated on.
     * @param index
     *        body part index number.
     */
    public static IData getBodyPartHeader(Object o, int index, String cid)
	throws MimeDataException
    {
	return (getBodyPartHeader(o, index, cid, false));
    }

    /**
     * @param o
     *        mime object being operated on.
     * @param index
     *        body part index number.
     */
    public static IData getBodyPartHeader(Object o, int index, String cid, boolean decodeHdrs)
	throws MimeDataException
    {
	IData rtn = null;
	validateObject(o);
	if (o instanceof MimePartData)
	{
	    MimePartData mpd = (MimePartData)o;
	    rtn = mpd.getHeaders();
	}
	else if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;

	    /*
	     * If cid is not null, we retrieve row. If cid is not specified, we use the index number to
	     * retreive the object.
	     */
	    if (cid != null)
	    {
		IDataHashCursor idhc = md.getHashCursor();
		while (idhc.next("part"))
		{
		    Object part = idhc.getValue();
		    IData hdrs = getMimeHeader(part);
		    String current_cid = getHeaderValue(hdrs, CID_HDR);
		    // The loop does not stop at a match, so the last part with a matching Content-ID wins.
		    if (current_cid != null && cid.equalsIgnoreCase(current_cid))
		    {
			rtn = hdrs;
		    }
		}

	    }
	    else
	    {
		if (index < 0)
		{
		    index = 0;
		}
		IDataIndexCursor idxc = md.getIndexCursor();

		// hasHeaders?
		if (hasHeaders(md))
		    index++;
		if (seek(idxc, index))
		{
		    Object part = idxc.getValue();
		    rtn = getMimeHeader(part);
		}
	    }
	}
	else
	{
	    MimeDataException mde = new MimeDataException("Invalid mime object");
	    throw mde;
	}
	if (rtn != null && decodeHdrs)
	    return (decodeHeaders(rtn));
	else
	    return (rtn);

    }

    public static IData decodeHeaders(IData src)
    {
	if (src == null)
	    return null;

	// Decodes a clone, so the caller's headers keep their encoded values. Every value is cast to
	// String.
	IData decodedHdrs = IDataUtil.clone(src);

	IDataCursor idc = decodedHdrs.getCursor();
	try
	{
	    while (idc.hasMoreData())
	    {
		idc.next();
		String value = (String)idc.getValue();
		idc.getKey();

		value = decodeHeader(value);
		idc.setValue(value);
	    }
	    return (decodedHdrs);
	}
	finally
	{
	    idc.destroy();
	}
    }

    /**
     * @param hdrs
     *        headers in which to retrieve data
     * @param name
     *        name of header to retrieve value
     */
    public static String getHeaderValue(IData hdrs, String name)
    {
	if (hdrs == null)
	    return (null);
	IDataCursor idc = hdrs.getCursor();
	try
	{
	    while (idc.hasMoreData())
	    {
		idc.next();
		String key = idc.getKey().toLowerCase();

		// Returns the first match, ignoring case; null headers give null.
		if (key.equalsIgnoreCase(name))
		{
		    return ((String)idc.getValue());
		}
	    }
	    return (null);
	}
	finally
	{
	    idc.destroy();
	}
    }

    /**
     * @param hdrs
     *        headers in which to retrieve data
     */
    public static String getContentType(IData hdrs)
	throws MimeDataException
    {
	String content_type = getHeaderValue(hdrs, CTYPE_HDR);

	try
	{
	    if (content_type != null)
	    {
		ContentType ct = new ContentType(content_type);
		return (ct.getBaseType());
	    }
	    // A missing content-type defaults to "text/plain", so this method never returns null. An
	    // unparseable header throws.
	    return (new String("text/plain"));
	}
	catch (ParseException pe)
	{
	    MimeDataException mde = new MimeDataException("Invalid content-type header "
		    + content_type);

	    throw mde;
	}
    }

    private static ContentType getContentTypeAsContentType(IData hdrs)
	throws MimeDataException
    {
	String content_type = getHeaderValue(hdrs, CTYPE_HDR);

	try
	{
	    if (content_type != null)
	    {
		ContentType ct = new ContentType(content_type);
		return ct;
	    }
	    return (new ContentType("text/plain"));
	}
	catch (ParseException pe)
	{
	    MimeDataException mde = new MimeDataException("Invalid content-type header "
		    + content_type);

	    throw mde;
	}
    }

    public static ContentType getContentTypeAsContentType(MimeData md)
	throws MimeDataException
    {
	IDataHashCursor idhc = md.getHashCursor();
	try
	{
	    if (idhc.first("headers"))
	    {
		IData hdrs = (IData)idhc.getValue();
		return getContentTypeAsContentType(hdrs);
	    }
	    else
		return null;
	}
	finally
	{
	    if (idhc != null) idhc.destroy();
	}
    }
    /**
     * @param md
     *        mime object being operated on.
     */
    public static String getContentType(MimeData md)
	throws MimeDataException
    {
	IDataHashCursor idhc = md.getHashCursor();
	try
	{
	    if (idhc.first("headers"))
	    {
		IData hdrs = (IData)idhc.getValue();

		// Returns null only when the MimeData has no headers entry.
		return getContentType(hdrs);
	    }
	    else
		return null;
	}
	finally
	{
	    if (idhc != null) idhc.destroy();
	}
    }

    /**
     * @param o
     *        mime object being operated on.
     */
    public static String getPrimaryContentType(Object o)
	throws MimeDataException
    {
	String ctype = getContentType(o);

	try
	{
	    return (new ContentType(ctype).getPrimaryType());
	}
	catch (ParseException pe)
	{
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");
	}
    }

    /**
     * @param o
     *        mime object being operated on.
     */
    public static String getSubContentType(Object o)
	throws MimeDataException
    {
	String ctype = getContentType(o);

	try
	{
	    return (new ContentType(ctype).getSubType());
	}
	catch (ParseException pe)
	{
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");

	}
    }

    /**
     * @param mpd
     *        mime part data whose headers are used to retrieve the content type
     */
    public static String getContentType(MimePartData mpd)
	throws MimeDataException
    {
	IData hdrs = mpd.getHeaders();
	return getContentType(hdrs);
    }

    /**
     * @param o
     *        MimeData or MimePartData
     */
    public static String getContentType(Object o)
	throws MimeDataException
    {
	validateObject(o);
	if (o instanceof MimePartData)
	    return getContentType((MimePartData)o);
	else
	    return getContentType((MimeData)o);
    }

    /**
     * Get byte array of data specified by index number. If body part specified is also mime type,
     * getEnvelopeStream is called recursively. giving us pure bytes of content.
     *
     * @param o
     *        Mime object which to return body part inputstream.
     * @param index
     *        Index number of body part.
     */
    public static InputStreamDataSource getEnvelopeStream(Object o, int index, String cid)
	throws MimeDataException
    {
	return getEnvelopeStream(o, index, cid, null);
    }

    public static InputStreamDataSource getEnvelopeStream(Object o, int index, String cid,
	    String[] ignoreList)
	throws MimeDataException
    {
	return getEnvelopeStream(o, index, cid, ignoreList, false);
    }

    /**
     * Moves the cursor to the zero-based position index. Returns false for an empty IData or when
     * there are fewer entries; index 2 needs at least three entries.
     */
    protected static boolean seek(IDataCursor idc, int index)
    {
	int x = 0;

	if (!idc.first())
	    return (false);

	do
	{
	    if (x == index)
		return (true);
	    x++;
	} while (idc.next());

	return (false);
    }

    /**
     * Get byte array of data specified by index number. If body part specified is also mime type,
     * getEnvelopeStream is called recursively. giving us pure bytes of content.
     * 
     * @param o
     *        Mime object which to return body part inputstream.
     * @param cid
     *        content-id of body part.
     * @param index
     *        of body part
     * @param ignoreList
     *        list of headers to ignore in resulting Mime.
     * @param createMultipart
     *        Boolean value which switches between the normal createEnvelope flow and the flow for
     *        the creation of a multipart header.
     */

    public static InputStreamDataSource getEnvelopeStream(Object o, int index, String cid,
	    String[] ignoreList, boolean createMultipart)
	throws MimeDataException
    {
	validateObject(o);
	if (o instanceof MimePartData)
	{
	    MimePartData mpd = (MimePartData)o;
	    return (getEnvelopeStream(mpd));
	}
	else if (o instanceof MimeData)
	{
	    MimeData md = (MimeData)o;

	    // A non-negative index selects one part. A negative index with a null cid serializes the
	    // whole object. A negative index with a cid set returns null.
	    if (index >= 0)
	    {
		IDataCursor idc = md.getCursor();
		if (hasHeaders(md))
		    index++;
		if (seek(idc, index))
		{
		    Object part = idc.getValue();
		    if (part instanceof MimePartData)
		    {
			return (getEnvelopeStream((MimePartData)part));
		    }
		    else if (part instanceof MimeData)
		    {
			return (getEnvelopeStream((MimeData)part));
		    }

		}
	    }
	    else if (cid == null)
	    {
		return (getEnvelopeStream(md, ignoreList, createMultipart));
	    }
	    return (null);
	}
	else
	{
	    MimeDataException mde = new MimeDataException("Invalid mime object");
	    throw mde;
	}
    }

    public static InputStreamDataSource getEnvelopeStream(MimeData md)
	throws MimeDataException
    {
	return (getEnvelopeStream(md, null));
    }

    public static InputStreamDataSource getEnvelopeStream(MimeData md, String[] ignoreList)
	throws MimeDataException
    {
	return (getEnvelopeStream(md, ignoreList, false));
    }

    public static InputStreamDataSource getEnvelopeStream(MimeData md, String[] ignoreList,
	    boolean createMultipart)
	throws MimeDataException
    {
	try
	{
	    Properties props = System.getProperties();
	    // Uses the JVM-wide default Session built from the system properties.
	    Session sess = Session.getDefaultInstance(props, null);
	    MimeMessage mmsg = new MimeMessage(sess);

	    boolean containsLargeData = false;
	    Object o;
	    int count = getNumParts(md);
	    o = null;
	    Long Totalsize = (long)0;

	    // A single part is written as the message body itself. Setting createMultipart forces the
	    // multipart branch even for one part.
	    if (count == 1 && createMultipart == false)
	    {
		o = getBodyPartContent(md, 0, null, false);
		if (o instanceof MimeData)
		{
		    InputStreamDataSource in = getEnvelopeStream((MimeData)o);
		    MimeData mdtmp = (MimeData)o;
		    String subtype = mdtmp.getSubType();
		    MimeMultipart_WM mp;
		    if (subtype != null)
			mp = new MimeMultipart_WM(subtype);
		    else
			mp = new MimeMultipart_WM();

		    MimeBodyPart mimeData;
		    // A nested MimeData becomes the only part of a new multipart that carries the nested
		    // object's subtype.
		    if (in.getBytes() == null)
		    {
			mimeData = new MimeBodyPart();
			mimeData.setDataHandler(new DataHandler(new InputStreamDataSource(in
				.getInputStream(), in.getContentType(), in.getHeaderMap())));
		    }
		    else
		    {
			// Serialized bytes are parsed back into a body part. Stream content is wrapped through
			// a data handler together with its header map.
			mimeData = new MimeBodyPart(new ByteArrayInputStream(in.getBytes()));
		    }

		    mp.addBodyPart(mimeData);
		    mmsg.setContent(mp);
		    setHeaders(mmsg, md);
		}
		else
		{
		    /*
		     * There is only one element, and it is a MimePartData.
		     */

		    IData bhdr = getBodyPartHeader(md, 0, null);
		    String ctype = getContentType(bhdr);

		    /*
		     * Protect against missing content-type header.
		     */
		    if (ctype == null)
		    {
			ctype = "text/plain";
		    }

		    /*
		     * Determine whether or not to return a mime "text/smime" object. This occurrs only when
		     * there is one bodypart, and the object is a smime content type.
		     */
		    if (isBodyPartSMime(md, 0, null))
		    {
			// An S/MIME part is set with the type "text/smime"; the stored headers copied below
			// still determine the written content-type.
			mmsg.setContent(o, "text/smime");
		    }
		    else
		    {
			mmsg.setContent(o, ctype);
		    }

		    /*
		     * If inputstream is ReservationInputStream type, we set the boolean which will force
		     * return of MimeMessage directly, rather than ByteArrayOutputStream.
		     */
		    if (o instanceof ReservationInputStream)
		    {
			containsLargeData = true;
		    }

		    /*
		     * Force encoding for MimePartData objects. 7-bit is the default, unless otherwise
		     * specified.
		     */
		    String encoding = getHeaderValue(bhdr, ENCODING_HDR);

		    // A part with no transfer encoding header is written as 7bit.
		    if (encoding == null)
		    {
			encoding = "7bit";
		    }
		    mmsg.setHeader(ENCODING_HDR, encoding);

		    // Container headers are applied first, so a body-part header with the same name, set
		    // in the loop below, replaces them.
		    setHeaders(mmsg, md);

		    /*
		     * Lookup headers of body part at index level 0.
		     */
		    if (bhdr != null)
		    {
			IDataHashCursor idhc = bhdr.getHashCursor();
			while (idhc.next())
			{
			    String name = idhc.getKey();
			    String value = (String)idhc.getValue();
			    if (name != null && value != null)
				mmsg.setHeader(name, value);
			}
			idhc.destroy();
		    }
		}
	    }
	    else
	    {
		Multipart mp;
		ParameterList pl = md.getParameterList();

		// The message multipart keeps the stored subtype and its parameter list.
		if (md.getSubType() != null)
		    mp = new MimeMultipart_WM(md.getSubType(), pl);
		else
		    mp = new MimeMultipart_WM();
		for (int i = 0; i < count; i++)
		{
		    // Each part is serialized through the index path, which also skips the headers entry.
		    InputStreamDataSource is = getEnvelopeStream(md, i, null);
		    MimeBodyPart mbp;

		    // if isbytes == null we should not convert
		    // object to byte array
		    if (is.getBytes() == null)
		    {
			mbp = new MimeBodyPart();
			mbp.setDataHandler(new DataHandler(is));
			Map<String, String> headers = is.getHeaderMap();

			if (headers != null)
			{
			    for (Map.Entry<String, String> header : headers.entrySet())
			    {
				mbp.addHeader(header.getKey(), header.getValue());
			    }
			}

			// A part kept as a stream forces the MimeMessage return path, whatever the byte total.
			containsLargeData = true;
		    }
		    else
		    {
			/*
			 * Accumulate total size of byte data
			 */
			byte[] inStreamByteArray = is.getBytes();
			// Only in-memory parts count toward the size compared with the large-data threshold
			// and free memory.
			Totalsize += inStreamByteArray.length;
			mbp = new MimeBodyPart(new ByteArrayInputStream(is.getBytes()));
		    }
		    mp.addBodyPart(mbp);
		}
		mmsg.setContent(mp);
		// Passing true keeps the stored content-type, and any encoding other than 7bit, 8bit or
		// binary, off the multipart message.
		setHeaders(mmsg, md, true);
	    }
	    // Computes the final headers and multipart boundaries. MimeMessage.writeTo only re-saves
	    // an unsaved message, so headers removed after this call stay removed in the output.
	    mmsg.saveChanges();
	    // removeHeader matches names case-insensitively, so this drops the version header that
	    // saveChanges set, whatever its spelling. Exactly one header then remains, spelled as
	    // given here.
	    mmsg.removeHeader("Mime-Version");
	    mmsg.setHeader("MIME-Version", "1.0");
	    if (ignoreList != null)
	    {
		o = mmsg.getContent();

		if (o instanceof MimeMultipart)
		{
		    MimeMultipart mp = (MimeMultipart)o;

		    for (int i = 0; i < mp.getCount(); i++)
		    {
			MimeBodyPart mbp = (MimeBodyPart)mp.getBodyPart(i);

			for (int j = 0; j < ignoreList.length; j++)
			{
			    mbp.removeHeader(ignoreList[j]);
			}
		    }
		}
	    }

	    /*
	     * If there is large data, or the total byte size exceeds the large data threshold or the
	     * free memory, return the MimeMessage
	     */
	    if ((containsLargeData) || (Totalsize > IOUtil.getMimeLargeDataThreshold()
		    || (Totalsize > Runtime.getRuntime().freeMemory())))
	    {
		JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, "Returning MimeMessage");

		InputStreamDataSource streamData = new InputStreamDataSource(mmsg);
		if (o instanceof ReservationInputStream r)
		    streamData.setInputStream(r);
		return (streamData);
	    }
	    else
	    {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		// The ignoreList filters top-level headers here; body-part headers were removed from each
		// part above.
		mmsg.writeTo(ba, ignoreList);
		JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, "Returning ByteArrayOutputStream");

		return (new InputStreamDataSource(ba.toByteArray(), mmsg.getContentType()));
	    }
	}
	catch (IOException ioe)
	{
	    throw new MimeDataException(ioe.getMessage());
	}
	catch (javax.mail.MessagingException me)
	{
	    String err = me.getMessage();
	    if (err == null)
		err = "Invalid mime object passed to getEnvelopeStream";
	    throw new MimeDataException(err);
	}
    }

    /**
     * Holds exactly one form of content: a reservation stream with its headers, serialized bytes,
     * or a whole MimeMessage. Callers tell them apart by which getter is non-null.
     */
    public static class InputStreamDataSource implements DataSource
    {
	private MimeMessage mimeMessage;

	private ReservationInputStream _inputStream;

	private String _contentType;

	private Map<String, String> headerMap;

	private byte[] bytes;

	public InputStreamDataSource(ReservationInputStream inputStream, String contentType)
	{
	    // A stream built without headers gets an empty map, so getHeaderMap is not null for it.
	    this(inputStream, contentType, new HashMap<String, String>());
	}

	public InputStreamDataSource(ReservationInputStream inputStream, String contentType,
		Map<String, String> headerMap)
	{
	    this._inputStream = inputStream;
	    this._contentType = contentType;
	    this.headerMap = headerMap;
	}

	public InputStreamDataSource(MimeMessage mimeMsg)
	{
	    mimeMessage = mimeMsg;
	}

	public InputStreamDataSource(byte[] byteArray, String contentType)
	{
	    this.bytes = byteArray;
	    this._contentType = contentType;
	}

	public String getContentType()
	{
	    if (_contentType == null)
	    {
		// A missing content type is reported as "application/octet-stream".
		return "application/octet-stream";
	    }

	    return _contentType;
	}

	public byte[] getBytes()
	{
	    return this.bytes;
	}

	public void setBytes(byte[] bytes)
	{
	    this.bytes = bytes;
	}

	@Override
	public ReservationInputStream getInputStream()
	    throws IOException
	{
	    // Each call asks the reservation for its stream rather than returning the stored stream
	    // object.
	    return (ReservationInputStream)this._inputStream.getReservation().getInputStream();
	}

	public void setInputStream(ReservationInputStream inputStream)
	{
	    this._inputStream = inputStream;
	}

	public String getName()
	{
	    return "InputStreamDataSource";
	}

	public OutputStream getOutputStream()
	    throws IOException
	{
	    // This data source is read-only.
	    throw new IOException("Not Supported");
	}

	public Map<String, String> getHeaderMap()
	{
	    return headerMap;
	}

	public void setHeaderMap(Map<String, String> headerMap)
	{
	    this.headerMap = headerMap;
	}

	public MimeMessage getMimeMessage()
	{
	    return mimeMessage;
	}

	public void setMimeMessage(MimeMessage mimeMessage)
	{
	    this.mimeMessage = mimeMessage;
	}

    }

    /**
     * @param msg
     *        mime object to set headers for
     * @param md
     *        header source.
     */
    private static void setHeaders(MimeMessage msg, Object md)
	throws MimeDataException, MessagingException
    {
	setHeaders(msg, md, false);
    }

    /**
     * @param msg
     *        mime object to set headers for
     * @param md
     *        header source.
     * @param isMultiPart
     *        whether or not the mimemessage should be multipart or not
     */

    private static void setHeaders(MimeMessage msg, Object md, boolean isMultiPart)
	throws MimeDataException, MessagingException
    {
	IData hdrs = getMimeHeader(md);
	if (hdrs != null)
	{
	    IDataHashCursor idhc = hdrs.getHashCursor();
	    while (idhc.next())
	    {
		String name = idhc.getKey();
		String value = (String)idhc.getValue();

		if (name != null && value != null)
		{

		    if (isMultiPart == false || isMultipartHeaderValid(name, value))
			msg.setHeader(name, value);
		}
	    }
	    idhc.destroy();
	}
    }

    /*
     * Check for valid MIME headers.
     */

    private static boolean isMultipartHeaderValid(String name, String value)
    {
	boolean ret = true;

	if (name == null)
	{
	    ret = false;
	}
	else if (name.equalsIgnoreCase(CTYPE_HDR))
	{
	    // The multipart built from the parts supplies its own content type, so the stored one is
	    // not copied onto the message.
	    ret = false;
	}
	else if (name.equalsIgnoreCase(ENCODING_HDR))
	{

	    // A multipart entity may carry only the encodings accepted by isValidMultiPartEncoding;
	    // any other value is dropped instead of being written.
	    if (value == null)
	    {
		ret = false;
	    }
	    else
	    {
		String enc = value.trim().toLowerCase();
		if (!isValidMultiPartEncoding(enc))
		{
		    ret = false;
		}
	    }
	}
	return ret;
    }

    /* Only 7bit, 8bit and binary encodings are valid for multipart entities. */

    private static boolean isValidMultiPartEncoding(String s)
    {

	if (s == null)
	    return false;
	s = s.trim();

	if (s.equalsIgnoreCase("7bit") || s.equalsIgnoreCase("8bit")
		|| s.equalsIgnoreCase("binary"))
	    return true;

	// When the fast path fails, the first atom is taken and comments are skipped. For example,
	// "(note) 8bit" yields "8bit" and is accepted. If only EOF is found, s keeps the trimmed
	// input, which has already failed the check above.
	HeaderTokenizer h = new HeaderTokenizer(s, HeaderTokenizer.MIME);

	try
	{
	    while (true)
	    {
		HeaderTokenizer.Token tk = h.next();
		int tkType = tk.getType();

		if (tkType == HeaderTokenizer.Token.ATOM)
		{
		    s = tk.getValue();
		    break;
		}

		if (tkType == HeaderTokenizer.Token.EOF)
		    break;
	    }

	    return s.equalsIgnoreCase("7bit") || s.equalsIgnoreCase("8bit")
		    || s.equalsIgnoreCase("binary");

	}
	catch (ParseException pe)
	{
	}

	return false;
    }

    /**
     * @param mpd
     *        mime part data to convert to mime part.
     */
    public static InputStreamDataSource getEnvelopeStream(MimePartData mpd)
	throws MimeDataException
    {
	try
	{
	    // Starts with empty headers and no content, so only the stored headers copied below end up
	    // on the part.
	    MimeBodyPart mbp = new MimeBodyPart(new InternetHeaders(), null);
	    IData hdrs = mpd.getHeaders();

	    String ctype = getContentType(hdrs);

	    // The exception carries the content-type-missing message key.
	    if (ctype == null)
		throw new MimeDataException(MimeExceptionBundle.class,
			MimeExceptionBundle.CONTENT_TYPE_NULL_MISSING, "");
	    java.lang.Object content = mpd.getContent();

	    IDataHashCursor idhc = hdrs.getHashCursor();

	    // The content is always set before the stored headers are copied. The stored content-type
	    // then replaces the one setContent wrote, while the data handler keeps the type given
	    // here.
	    if (mpd.isSMime())
	    {
		mbp.setContent(content, "text/smime");
	    }
	    else
	    {

		mbp.setContent(content, ctype);
	    }
	    while (idhc.next())
	    {
		mbp.setHeader(idhc.getKey(), (String)idhc.getValue());
	    }

	    /*
	     * Return the original inputstream if the content is a ReservationInputStream
	     */
	    InputStreamDataSource dataSource = null;
	    // Reservation-backed content stays a stream, with the part headers carried alongside.
	    // Anything else is serialized, headers and body, into a byte array.
	    if (mbp.getContent() instanceof ReservationInputStream)
	    {

		InputStream is = (InputStream)mbp.getContent();
		Map<String, String> headerMap = getHeaderMap(mbp.getAllHeaders());
		dataSource = new InputStreamDataSource((ReservationInputStream)is, ctype, headerMap);
	    }
	    else
	    {
		ByteArrayOutputStream ba = new ByteArrayOutputStream();
		mbp.writeTo(ba);
		dataSource = new InputStreamDataSource(ba.toByteArray(), ctype);
	    }

	    return dataSource;

	}
	catch (IOException ioe)
	{
	    throw new MimeDataException(ioe.getMessage());
	}
	catch (javax.mail.MessagingException me)
	{
	    throw new MimeDataException(me.getMessage());
	}
    }

    private static Map<String, String> getHeaderMap(Enumeration<Header> headerEnumeration)
    {
	Map<String, String> headerMap = new HashMap<String, String>();
	while (headerEnumeration.hasMoreElements())
	{
	    Header header = headerEnumeration.nextElement();
	    // A HashMap loses header order, and a later header with the same name overwrites an
	    // earlier one.
	    headerMap.put(header.getName(), header.getValue());
	}
	return headerMap;
    }

    /**
     * @param mimedata
     *        Object which contains encrypted content parts.
     */
    public static boolean isEncrypted(Object mimedata)
	throws MimeDataException
    {
	// MimeData answers from its own flag; any other object is judged by its content-type header.
	if (mimedata instanceof MimeData)
	    return ((MimeData)mimedata).encrypted;

	IData headers = getMimeHeader(mimedata);
	String content_type = getHeaderValue(headers, CTYPE_HDR);

	try
	{
	    if (content_type == null)
		return (false);

	    ContentType ct = new ContentType(content_type);

	    String primType = ct.getPrimaryType().toLowerCase();
	    String subType = ct.getSubType().toLowerCase();
	    String bt = ct.getBaseType();

	    // Any subtype containing "pkcs7-mime" matches, so "x-pkcs7-mime" qualifies too. When an
	    // smime-type parameter is present it decides the result; otherwise the content itself is
	    // parsed.
	    if (bt != null && primType.equalsIgnoreCase("application") && subType.length() > 0
		    && subType.lastIndexOf("pkcs7-mime") >= 0)
	    {
		ParameterList pl = ct.getParameterList();
		String stype = pl == null ? null : pl.get("smime-type");

		if (stype != null && stype.equalsIgnoreCase("enveloped-data"))
		    return (true);
		else if (stype != null)
		    return (false);

		// Any failure while serializing or parsing the content counts as not encrypted.
		try
		{
		    InputStreamDataSource is = getEnvelopeStream(mimedata, -1, null);
		    String ctype = is.getBytes() == null ? null : getSMimeContentType(new ByteArrayInputStream(is.getBytes()));
		    if (ctype == null || !ctype.equalsIgnoreCase("enveloped-data"))
			return (false);
		    else
			return (true);
		}
		catch (Exception e)
		{
		    return (false);
		}
	    }
	    else if (bt.equalsIgnoreCase("application/octet-stream"))
	    {
		/*
		 * There are some cases in which the conditions above will be false, but the object is
		 * being called to be encrypted. This check is to handle the case in which the content type
		 * is set to application/octet-stream and there is a "name" header in the content-type
		 * with name extended by p7m; for example, "util_jdom.p7m". The encrypted content part still
		 * has its original extension.
		 */

		ParameterList pl = ct.getParameterList();
		String name = pl == null ? null : pl.get("name");

		// The suffix match is case-sensitive and needs no dot, so "a.P7M" is not matched while
		// "xp7m" is.
		if (name != null
			&& (name.endsWith("p7m") || name.endsWith("p7s") || name.endsWith("p7c")))
		{
		    return (true);
		}
		else
		{
		    String content_disp = getHeaderValue(headers, CDISP_HDR);
		    if (content_disp != null)
		    {

			HeaderTokenizer h = new HeaderTokenizer(content_disp,
				HeaderTokenizer.MIME);
			// Skips the disposition type token so that the remainder can be parsed as the
			// parameter list that holds filename.
			h.next();
			String rem = h.getRemainder();
			pl = new ParameterList(rem);
			name = pl.get("filename");

			if (name != null && (name.endsWith("p7m") || name.endsWith("p7s") || name.endsWith("p7c"))) {
			    return true;
			}
		    }
		}
	    }
	    return (false);
	}
	catch (ParseException pe)
	{
	    throw new MimeDataException(pe.getMessage());
	}
    }

    /**
     * @param mimedata
     *        Object which contains signed content parts.
     */
    public static boolean isSigned(Object mimedata)
	throws MimeDataException
    {
	if (mimedata instanceof MimeData)
	    return ((MimeData)mimedata).sign;

	IData headers = getMimeHeader(mimedata);
	if (headers == null)
	    return (false);
	String content_type = getHeaderValue(headers, CTYPE_HDR);
	if (content_type == null)
	    return (false);

	try
	{
	    ContentType ct = new ContentType(content_type);
	    String bt = ct.getBaseType();

	    // multipart/signed is always treated as signed. For application/pkcs7-mime without an
	    // smime-type parameter, the serialized content is parsed to decide.
	    if (bt != null && bt.equalsIgnoreCase("multipart/signed"))
		return (true);
	    else if (bt == null || !bt.equalsIgnoreCase("application/pkcs7-mime"))
		return (false);

	    ParameterList pl = ct.getParameterList();
	    String stype = pl == null ? null : pl.get("smime-type");

	    if (stype != null && stype.equalsIgnoreCase("signed-data"))
		return (true);
	    else if (stype != null)
		return (false);
	    else
	    {
		InputStreamDataSource is = getEnvelopeStream(mimedata, -1, null);
		String ctype = is.getBytes() == null ? null : getSMimeContentType(new ByteArrayInputStream(is.getBytes()));
		if (ctype == null || !ctype.equalsIgnoreCase("signed-data"))
		    return (false);
		else
		    return (true);
	    }
	}
	catch (ParseException pe)
	{
	    throw new MimeDataException(pe.getMessage());
	}
    }

    /**
     * @param mimedata
     *        Mime part data or mime data object which contains signed content parts.
     */
    public static boolean isCertsOnly(Object mimedata)
	throws MimeDataException
    {
	IData headers = getMimeHeader(mimedata);

	if (headers == null)
	    return (false);
	String content_type = getHeaderValue(headers, CTYPE_HDR);
	if (content_type == null)
	    return (false);

	try
	{
	    ContentType ct = new ContentType(content_type);
	    String bt = ct.getBaseType();

	    if (bt == null || !bt.equalsIgnoreCase("application/pkcs7-mime"))
		return (false);

	    ParameterList pl = ct.getParameterList();
	    String stype = pl == null ? null : pl.get("smime-type");

	    // Only an explicit smime-type of certs-only counts; the content is never parsed here.
	    if (stype != null && stype.equalsIgnoreCase("certs-only"))
		return (true);
	    else
		return (false);
	}
	catch (ParseException pe)
	{
	    throw new MimeDataException(pe.getMessage());
	}
    }

    /**
     * @param obj
     *        Inputstream containing MIME object.
     */
    public static final String getSMimeContentType(Object obj)
	throws MimeDataException
    {
	String contentType = null;

	if (obj != null && obj instanceof InputStream)
	{
	    InputStream in_stream = (InputStream)obj;
	    Properties props = System.getProperties();
	    Session session = Session.getDefaultInstance(props, null);
	    Part part_mime = null;

	    /*
	     * Check for MimeMessage, if not then check for MimeBodyPart.
	     */
	    Object o = null;
	    try
	    {
		// The stream is parsed as a full message first, and as a body part only when that fails.
		o = new MimeMessage(session, in_stream);
	    }
	    catch (Exception me)
	    {
		try
		{
		    o = new MimeBodyPart(in_stream);
		}
		catch (Exception e)
		{
		    throw new MimeDataException(MimeExceptionBundle.class,
			    MimeExceptionBundle.INPUT_DATA_BAD, "");
		}
	    }

	    part_mime = (Part)o;
	    try
	    {
		obj = part_mime.getContent();
	    }
	    catch (Exception e)
	    {
		throw new MimeDataException(MimeExceptionBundle.class,
			MimeExceptionBundle.COULD_NOT_GET_CONTENT, "");
	    }

	    // Only SignedContent reports its own S/MIME type, and EncryptedContent maps to
	    // "enveloped-data". Any other content gives null.
	    if (obj instanceof SignedContent)
	    {
		SignedContent sc = (SignedContent)obj;
		contentType = sc.getSMimeType();
	    }
	    else if (obj instanceof EncryptedContent)
	    {
		contentType = "enveloped-data";
	    }
	    return contentType;
	}
	else
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.INVALID_OBJECT, "", obj.getClass().getName());
    }

    private static void validateObject(Object o)
	throws MimeDataException
    {
	if (o == null)
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.NULL_MIME_OBJECT, "");
	// Only MimeData and MimePartData are accepted here; a bare IData is rejected.
	if (!(o instanceof MimePartData) && !(o instanceof MimeData))
	    throw new MimeDataException(MimeExceptionBundle.class,
		    MimeExceptionBundle.INVALID_OBJECT, "", o.getClass().getName());
    }

    /*
     * Decode mimeheader in RFC 2047 format by calling EncUtil. If decoding fails
     * then return raw value.
     */
    public static String decodeHeader(String rawvalue)
    {
	String value;

	if (rawvalue == null)
	    return null;

	/*
	 * Exit early if the value does not contain the sequence "=?".
	 */

	if (rawvalue.indexOf("=?") == -1)
	{
	    return rawvalue;
	}

	try
	{

	    value = EncUtil.decodeText(rawvalue);
	}
	catch (UnsupportedEncodingException ex)
	{
	    value = rawvalue;
	}

	return value;
    }

    public static void dumpIData(String msg, IData idata)
    {
	System.err.println("");
	System.err.println(msg);
	// Every value is cast to String, and the output goes to standard error.
	IDataCursor idhc = idata.getCursor();
	while (idhc.hasMoreData())
	{

	    idhc.next();

	    String key = idhc.getKey();
	    String value = (String)idhc.getValue();

	    System.err.println(key + " : " + value);
	}

	idhc.destroy();
    }

    /**
     * This routine clears the reference to an object stored in TSpace.
     *
     * @param mimeData
     *        MIME data object from which TSpace data must be cleared
     * @param index
     *        index into mimeData, used when contentID is <code>null</code>
     * @param contentID
     *        Content-ID of object to remove from TSpace, or <code>null</code> to not use
     */
    public static boolean releaseReferenceInTSpace(Object mimeData, int index, String contentID) throws MimeDataException {
	// first get reference
	validateObject(mimeData);

	// get the object
	Object o = null;
	// Descends through nested MimeData using the same index and contentID at every level until an
	// InputStream is reached. A missing part yields null, and the next pass then fails in
	// validateObject with the null-object exception.
	while (!(o instanceof InputStream))
	{
	    o = getBodyPartContent(mimeData, index, contentID);
	    mimeData = o;
	}
	boolean deleted = false;

	if (o instanceof InputStream)
	{
	    InputStream inputStream = (InputStream)o;

	    // Only reservation-backed streams hold storage that can be released here; any other stream
	    // is an error.
	    if (!(inputStream instanceof ReservationInputStream))
	    {
		JournalLogger.logError(Debug2.LOG_MSG, 0, MimeExceptionBundle.INVALID_OPERATION_NOT_TSPACE);
		throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.EXCEPTION,
			MimeExceptionBundle.INVALID_OPERATION_NOT_TSPACE);
	    }

	    ((ReservationInputStream)inputStream).getReservation().removeReference();

	    try
	    {
		inputStream.close();
	    }
	    catch (IOException e)
	    {
		throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.EXCEPTION, e
			.getLocalizedMessage());
	    }

	    // try to release
	    deleted = ((ReservationInputStream)inputStream).getReservation().releaseResource();

	    if (!deleted)
	    {
		JournalLogger.logError(3, 9999, Integer.valueOf(0), MimeExceptionBundle.TSPACE_NOT_RELEASED);
		throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.EXCEPTION,
			MimeExceptionBundle.TSPACE_NOT_RELEASED);
	    }
	    JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, "Cleared reference in TSpace");
	}
	return deleted;
    } // End releaseReferenceInTSpace
}
