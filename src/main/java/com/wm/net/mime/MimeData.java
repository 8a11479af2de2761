package com.wm.net.mime;

import com.zallador.is.util.IOUtil;
import com.zallador.util.IDataMap;
import com.sun.mail.util.ASCIIUtility;
import com.wm.data.DataSharedCursorEmulator;
import com.wm.data.HashCursor;
import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataHashCursor;
import com.wm.data.IDataIndexCursor;
import com.wm.data.IDataSharedCursor;
import com.wm.data.IDataTreeCursor;
import com.wm.data.IndexCursor;
import com.wm.data.TreeCursor;
import com.wm.net.mime.resources.MimeExceptionBundle;
import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.List;
import com.wm.util.tspace.ReservationInputStream;

import iaik.security.smime.EncryptedContent;
import iaik.security.smime.SignedContent;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Properties;

import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.ContentType;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimePart;
import javax.mail.internet.MimeUtility;
import javax.mail.internet.ParameterList;
import javax.mail.internet.ParseException;

/**
 *
 * MimeData is akin to an IData object, however the
 * data within is a little different, in that an additional
 * key named "headers" (a keyword, reserved) is used to hold
 * the header information of the MIME portion.
 *
 * Each MIME portion is stored under an additional key of "part"
 * and the value is the MIME data for that portion.
 *
 */
public class MimeData implements IData, Serializable {

    public final static String HEADERS = "headers";
    public final static String PART = "part";
    public final static String MULTIPART = "multipart";
    static final long serialVersionUID = 932528005360284573L;
    final int version = 1;
    ContentType ctype;
    InputStream input;
    IData hdrData = null;
    int pIndex = 0;
    int numParts = 0;
    private String subType = null;
    private ParameterList parameterList = null;
    static final String MIME_DECODE_HEADERS = "watt.server.mime.decodeHeaders";
    /**
     * Accepts NONE, ONLY_MIME_HEADER, ONLY_BODY_PART_HEADERS or BOTH, compared without case.
     */
    public String decodeHeaders = null; //overrides the watt.server.mime.decodeHeaders if set

    /**
     *
     * A new MimeData object with an empty headers entry.
     */
    public MimeData() {
        IData headers = IDataFactory.create();
        addElement(HEADERS, headers);
    }

    /**
     * Allows creating a MimeData object from an IData, however assumes the
     * input IData is already in the MIME format. Does use a MimeMultipart
     * object for that data.
     *
     */
    private MimeData(IData hdrs, MimeMultipart_WM mp) throws MimeDataException {
        try {
            if (hdrs != null) {
                addElement(HEADERS, hdrs);
            }

            setSubType(hdrs);
            hdrData = hdrs;
            setContentType();
            loadMultipart(mp);
        } catch (Exception e) {
            MimeDataException mde = new MimeDataException("Error parsing mime message");
            throw mde;
        }
    }

    public MimeData(InputStream is, String decodeHdrs) throws MimeDataException {
        decodeHeaders = decodeHdrs;
        intializeMimeData(is);
    }

    /**
     * Converts an InputStream
     *
     * @param is
     *            The InputStream
     */
    public MimeData(InputStream is) throws MimeDataException {
        intializeMimeData(is);
    }
    /**
     * Converts a MimeMessage to a MimeData.
     */
    public MimeData(MimeMessage mimeMessage) {
        initializeMimeData(mimeMessage);

    }
    
    /**
     * Only the data handler is copied into a fresh MimeMessage; headers are read from the
     * original. Errors are logged at debug level and swallowed, so the object may be partly
     * filled.
     */
    private void initializeMimeData(MimeMessage mimeMessage) {
    	MimePart mimeData = null;
		boolean smime = false;
		try {
			mimeData = new MimeMessage(mimeMessage.getSession());
			mimeData.setDataHandler(mimeMessage.getDataHandler()); // only this data wants to be copied, since it is the actual contents of the message.
		} catch (MessagingException e) {
            JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0,  e.getLocalizedMessage());			
		}
		if (mimeData != null) {
			try {
	            hdrData =  loadHeaders(mimeMessage.getAllHeaders(), false);
	            setSubType(hdrData);
	            setContentType();
	            if (isSMime(hdrData)) {
	                smime = true;
	                // The throw only leaves through the catch. S/MIME content is not loaded on
	                // this path, and HEADERS is absent when the headers mark S/MIME but present
	                // when only the content does.
	                throw new Exception();
	            }
	            addElement(HEADERS, hdrData);
	            Object o = mimeData.getContent();
	            if (isSMime(o)) {
	                smime = true;
	                throw new Exception();
	            }
	            // Only multipart content adds PART entries here; single-part content adds none.
	            if (o instanceof MimeMultipart_WM mp) {
	                loadMultipart(mp);
	            } 
				
			} catch (Exception e) {
	            JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0,  e.getLocalizedMessage());
	           
			}
		}
    }
    
    private void intializeMimeData(InputStream is) throws MimeDataException {
        InputStream inStream = null;
        byte[] inStreamArray = new byte[0];
        try {
            inStream = IOUtil.copyStream(is);
        } catch (IOException e1) {
            throw new RuntimeException(e1);
        }
        // Marks the start so later reset calls rewind to the beginning.
        inStream.mark(0);
        Object dataHolder = null;
        Object o = null;
        boolean smime = false;
        InternetHeaders inHeaders = null;
        try {
            Properties props = System.getProperties();
            Session sess = Session.getDefaultInstance(props, null);
            if(inStream instanceof ReservationInputStream ris) {
                ris.mark(0);
                inHeaders = new InternetHeaders(ris);
                Enumeration<Header> listOfHeaders = inHeaders.getAllHeaders();
                IDataMap internetHeadersMap = new IDataMap();
                while(listOfHeaders.hasMoreElements()) {
                    Header header = listOfHeaders.nextElement();
                    internetHeadersMap.put(header.getName(), header.getValue());
                }
                MimeDataUtil.InputStreamDataSource ds = new MimeDataUtil.InputStreamDataSource(ris,internetHeadersMap.getAsString("Content-Type"));
                String contentType;
                // The header map is keyed by exact name, so only "Content-Type" or "content-type"
                // are found; any other casing gives null, and the body is then kept as a raw
                // stream rather than parsed as multipart.
                contentType = (internetHeadersMap.get("Content-Type") != null) ? internetHeadersMap.getAsString("Content-Type") : internetHeadersMap.getAsString("content-type");
                // This is a case-sensitive substring test, so any Content-Type value containing
                // "multipart" selects multipart parsing.
                if (contentType != null && contentType.contains("multipart")) {
                    dataHolder = new MimeMultipart_WM(ds);
                }
                else {
                    dataHolder = ris;
                     
                }
                hdrData = loadHeaders(inHeaders.getAllHeaders(), false);
            }
            else {
                // The whole stream is buffered into inStreamArray so the S/MIME branch can re-read
                // the complete message, headers included, from a fresh ByteArrayInputStream.
                inStreamArray = inStream.readAllBytes();
                if (inStream.markSupported()) {
                    inStream.reset();
                }
                // If the stream cannot be parsed as a MimeMessage, it is read again as a
                // MimeBodyPart.
                try {
                    o = new MimeMessage(sess, inStream);
                } catch (MessagingException me) {
                    o = new MimeBodyPart(inStream);
                }
                if (inStreamArray.length == 0) {
                    throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_PARSE_STREAM, "");
                }
                hdrData = loadHeaders(((MimePart) o).getAllHeaders(), false);
            }
            // sets the classmember subType
            setSubType(hdrData);
            setContentType();
            addElement(HEADERS, hdrData);
            // When the headers mark S/MIME, the body is never parsed here; processSmime adds a
            // single PART and the method returns.
            if (isSMime(hdrData)) {
                smime = true;
                if(inStreamArray.length > 0) {
                    processSmime(new ByteArrayInputStream(inStreamArray));
                } else {
                    processSmime(inStream);
                }
                return;
            }
            // dataHolder is set only on the ReservationInputStream path; otherwise the content
            // comes from the parsed MimeMessage or MimeBodyPart.
            if (dataHolder == null) {
                dataHolder = ((MimePart) o).getContent();
            }
            if (isSMime(dataHolder)) {
                smime = true;
                processSmime(new ByteArrayInputStream(inStreamArray));
                return;
            } 
            if (dataHolder instanceof MimeMultipart_WM) {
                MimeMultipart_WM mp = (MimeMultipart_WM) dataHolder;
                loadMultipart(mp);
                // The parts hold copies of their own, so the message's tspace copy is given back.
                if (inStream instanceof ReservationInputStream whole) {
                    whole.close();
                    whole.getReservation().removeReference();
                    whole.getReservation().releaseResource();
                }
            } else {
                MimePartData mpd = MimePartData.create();
                mpd.setSMime(false);
                Enumeration<Header> hdrEnum = null;
                // inHeaders is non-null only on the ReservationInputStream path.
                if (inHeaders != null) {
                    hdrEnum = inHeaders.getAllHeaders();
                }
                else {
                    hdrEnum = ((MimePart) o).getAllHeaders();
                }
                // Part headers keep only content-* entries and always carry a
                // content-transfer-encoding.
                IData hdrs = loadPartHeaders(hdrEnum, true);
                mpd.setHeaders(hdrs);
                if (dataHolder instanceof String) {
                    mpd.setContent((String) dataHolder);
                } else if (dataHolder instanceof InputStream) {       
                    mpd.setContent((InputStream) dataHolder);
                    
                } else {
                    // Content other than a String or an InputStream is rejected, and the class
                    // name goes into the message.
                    throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.COULD_NOT_PARSE_STREAM, "",
                            dataHolder.getClass().getName());
                }
                 
                addElement(PART, mpd);
            }
        } catch (Exception e) {
            // Every failure surfaces as MimeDataException. An UnsupportedEncodingException maps to
            // INVALID_ENCODING, and an exception without a message gives a bare MimeDataException.
            MimeDataException mde = null;
            if (e.getMessage() != null) {
                if (e instanceof UnsupportedEncodingException) {
                    mde = new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_ENCODING, "",
                            e.getMessage());
                } else {
                    mde = new MimeDataException(e.getMessage());
                }
            } else {
                mde = new MimeDataException();
            }
            throw mde;
        }
    }
    /**
     * These are set as side effects of isSMime.
     */
    public String scontenttype = null;
    public boolean sign = false;
    public boolean encrypted = false;

    /**
     * Always creates an Mimepart and marks that it is encrypted and/or signed
     *
     * @param inBytes
     * @throws IOException
     */
    private void processSmime(InputStream inBytes) throws IOException {
        String encoding = MimeDataUtil.getHeaderValue(hdrData, "content-transfer-encoding");
        // Rewinds to the last mark so the header block can be skipped from the start.
        if (inBytes.markSupported()) {
            inBytes.reset();
        }
        InputStream in;
        byte[] content = null;
        InputStream decode_stream;
        byte[] inByteArray = new byte[0];
        try {
            if(!(inBytes instanceof ReservationInputStream)) {
                inByteArray = inBytes.readAllBytes();
                in = new ByteArrayInputStream(inByteArray);
                // skips past the headers
                new InternetHeaders(in);
                try {
                    content = ASCIIUtility.getBytes(in);
                } catch (IOException ioex) {
                    throw new MimeDataException(ioex.getMessage());
                }
                decode_stream = MimeUtility.decode(new ByteArrayInputStream(content), encoding);
            }
            else {
                InputStream newStream = IOUtil.copyStream(inBytes);
                // skips past the headers
                new InternetHeaders(newStream);
                decode_stream = MimeUtility.decode(newStream,encoding);
            }
        } catch (MessagingException | IOException me) {
            throw new MimeDataException(me.getMessage());
        }
        MimePartData mpd = MimePartData.create();
        mpd.setHeaders(hdrData);
        mpd.setSMime(true);
        mpd.setContent(decode_stream);
        addElement(PART, mpd);
        if (inBytes.markSupported()) {
            inBytes.reset();
        }
        // Both empty means the ReservationInputStream branch ran and nothing was buffered, so
        // input is copied from the stream itself; otherwise input replays the buffered bytes.
        if((inByteArray.length) <= 0 && (content == null)) {
            input = IOUtil.copyStream(inBytes);
        }
        else {
            input = new ByteArrayInputStream(inByteArray);
        }
    }

    /**
     * Determines whether the MimePart has an S/MIME part or not. Returns a
     * boolean.
     */
    private boolean isSMime(Object obj) {

        if (obj instanceof SignedContent sc) {
            scontenttype = sc.getSMimeType();
            sign = true;
            return true;
        } else if (obj instanceof EncryptedContent) {
            scontenttype = "enveloped-data";
            encrypted = true;
            return true;
        } else {
            try {
                if (!(obj instanceof IData)) {
                    return false;
                }
                if (MimeDataUtil.isEncrypted(obj)) {
                    encrypted = true;
                    return true;
                } else if (MimeDataUtil.isSigned(obj)) {
                    sign = true;
                    return true;
                } else {
                    return false;
                }
            } catch (MimeDataException e) {
                return false;
            }
        }
    }

    /**
     * Determines whether the MIME contents is valid or not (not empty).
     * 
     * @return a boolean indicating whether the MIME contents is valid or not.
     */
    private boolean inputVerified(Object o) {
        boolean rtn = true;
        // verify if is available amount of bytes
        if (o instanceof String) {
            String s = (String) o;
            // String has no bytes available
            if (s.length() == 0) {
                rtn = false;
            }
        } else if (o instanceof InputStream in) {
            try {
                if (in.available() == 0) {
                    rtn = false;
                }
            } catch (IOException e) {
                // treated as valid
            }
        }
        return rtn;
    }

    /**
     * Loads the headers from the MimePart type data.
     *
     * @param headers
     *            The MIMEPart type data.
     * @param mimeBodyPartHeader
     *            The boolean option to determine if the header is a MIME header or not
     * @return The headersData into an IData Object.
     * @throws Exception
     */
    private IData loadPartHeaders(Enumeration headers, boolean mimeBodyPartHeader) throws Exception {
        IData headersData = IDataFactory.create();
        IDataCursor idc = headersData.getCursor();

        // Need to keep track if the content-transfer-encoding header is found
        // if not found, we set in the default 7bit
        boolean encoding_found = false;

        while (headers.hasMoreElements()) {
            Header hdr = (Header) headers.nextElement();

            // only content headers are kept
            String name = hdr.getName().toLowerCase();
            if (name.startsWith("content")) {
                if (name.equalsIgnoreCase("content-transfer-encoding")) {
                    encoding_found = true;
                }

                if (isDecodeHeader(mimeBodyPartHeader)) {
                    idc.insertAfter(hdr.getName(), MimeDataUtil.decodeHeader(hdr.getValue()));
                } else {
                    idc.insertAfter(hdr.getName(), hdr.getValue());
                }
            }
        }

        // add default CTE if not found
        if (!encoding_found) {
            idc.insertAfter("content-transfer-encoding", "7bit");
        }

        return headersData;
    }

    /**
     * Loads the headers from the MimePart type data.
     *
     * @param headers
     *            The MIMEPart type data.
     * @param mimeBodyPartHeader
     *            The boolean option to determine if the header is a MIME header or not
     * @return The headersData into an IData Object.
     * @throws Exception
     */
    private IData loadHeaders(Enumeration headers, boolean mimeBodyPartHeader) throws Exception {
        // Main Header
        IData headersData = IDataFactory.create();
        IDataCursor idc = headersData.getCursor();
        // If no Content-Transfer-Encoding found then insert a default one since not doing this can cause problems when
        // byte/stream
        // data is passed to JavaService/DSP with Content-Transfer-Encoding
        // such as quoted-printable
        boolean encoding_found = false;
        boolean ctype_found = false;
        while (headers.hasMoreElements()) {
            Header hdr = (Header) headers.nextElement();

            if (hdr.getName().equalsIgnoreCase("content-transfer-encoding")) {
                encoding_found = true;
            }
            if (hdr.getName().equalsIgnoreCase("content-type")) {
                ctype_found = true;
            }
            if (isDecodeHeader(mimeBodyPartHeader)) {
                idc.insertAfter(hdr.getName(), MimeDataUtil.decodeHeader(hdr.getValue()));
            } else {
                idc.insertAfter(hdr.getName(), hdr.getValue());
            }
        }
        if (!encoding_found) {
            idc.insertAfter("content-transfer-encoding", "7bit");
        }
        if (!ctype_found) {
            idc.insertAfter("content-type", "text/plain");
        }
        idc.destroy();

        return headersData;
    }

    /**
     * Checks the system default and overriding decoding headers options to see if the specified headers is to be used.
     *
     * @param mimeBodyPartHeader
     *            The boolean option to determine if the header is a MIME header or not
     * @return A boolean indicating whether the specified option was found or not
     */
    private boolean isDecodeHeader(boolean mimeBodyPartHeader) {

        String decodeHdrGlobal = System.getProperty(MIME_DECODE_HEADERS, "NONE");
        // Invalid Value. Avoid problems.
        if (!decodeHdrGlobal.equalsIgnoreCase("NONE") && !decodeHdrGlobal.equalsIgnoreCase("ONLY_MIME_HEADER")
                && !decodeHdrGlobal.equalsIgnoreCase("ONLY_BODY_PART_HEADERS")
                && !decodeHdrGlobal.equalsIgnoreCase("BOTH")) {
            decodeHdrGlobal = "NONE";
        }
        if (mimeBodyPartHeader == false) {
            if (decodeHeaders != null) {
                // if the input header is set then it will override the
                // System property if set by user to find whether
                // decode other headers and main headers values
                // Possible options are NONE/ONLY_MIME_HEADER/ONLY_BODY_PART_HEADERS/BOTH
                if (decodeHeaders.equalsIgnoreCase("ONLY_MIME_HEADER") || decodeHeaders.equalsIgnoreCase("BOTH")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (decodeHdrGlobal.equalsIgnoreCase("ONLY_MIME_HEADER") || decodeHdrGlobal.equalsIgnoreCase("BOTH")) {
                    return true;
                } else {
                    return false;
                }
            }
        } else {
            if (decodeHeaders != null) {
                // MimeBodyPart header
                if (decodeHeaders.equalsIgnoreCase("ONLY_BODY_PART_HEADERS") || decodeHeaders.equalsIgnoreCase("BOTH")) {
                    return true;
                } else {
                    return false;
                }
            } else {
                if (decodeHdrGlobal.equalsIgnoreCase("ONLY_BODY_PART_HEADERS") || decodeHdrGlobal.equalsIgnoreCase("BOTH")) {
                    return true;
                } else {
                    return false;
                }
            }
        }
    }

    /**
     * Sets the CommandMap for pkcs7-signatures that use the Bouncy Castle package on the part's
     * data handler, so the JVM-wide default CommandMap stays as it is.
     */
    private static void setBouncyCastleMailcap(BodyPart part) throws MessagingException {
        MailcapCommandMap commandMap = new MailcapCommandMap();
        commandMap.addMailcap(
                "application/pkcs7-signature;;       x-java-content-handler=org.bouncycastle.mail.smime.handlers.pkcs7_signature");
        part.getDataHandler().setCommandMap(commandMap);
    }

    /**
     * Called to load a MULTIPART type of object, such as mixed or alternative.
     *
     * @param mp
     *            The MimeMultipart_WM object
     */
    private void loadMultipart(MimeMultipart_WM mp) throws Exception {
        int count = mp.getCount();
        for (int i = 0; i < count; i++) {

            BodyPart mbp = mp.getBodyPart(i);
            // If pkcs7-signature, set the command map to use Bouncy Castle
            // before mbp.getContent() is called
            if (mbp.getContentType().contains("application/pkcs7-signature")) {
                // The map must be set before getContent, which looks up the content handler
                // through the part's CommandMap.
                setBouncyCastleMailcap(mbp);
            }

            Object o = mbp.getContent();
            if (o instanceof MimeMultipart_WM) {
                IData hdrs = loadHeaders(mbp.getAllHeaders(), true);
                MimeMultipart_WM mp1 = (MimeMultipart_WM) o;
                MimeData md = new MimeData(hdrs, mp1);
                addElement(PART, md);
            } else if (o instanceof InputStream) {
                MimePartData mpd = MimePartData.create();
                mpd.setSMime(false);
                IData hdrs = loadHeaders(mbp.getAllHeaders(), true);
                mpd.setHeaders(hdrs);
                mpd.setContent((InputStream) o);
                addElement(PART, mpd);
            } else if (o instanceof String content) {
                MimePartData mpd = MimePartData.create();
                mpd.setSMime(false);
                IData hdrs = loadHeaders(mbp.getAllHeaders(), true);
                mpd.setHeaders(hdrs);
                mpd.setContent(content);
                addElement(PART, mpd);
            } else {
                hdrData = loadHeaders(mbp.getAllHeaders(), true);
                o = mbp.getContent();
                // Each isSMime call may set sign, encrypted or scontenttype. The second call runs
                // only when the headers do not already match.
                if (!isSMime(hdrData) && !isSMime(o)) {
                    throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.UNKNOWN_CONTENT, "", o.getClass().getName());
                } else {
                    MimePartData mpd = MimePartData.create();
                    mpd.setHeaders(hdrData);
                    mpd.setContent(mbp.getInputStream());
                    mpd.setSMime(true);
                    addElement(PART, mpd);
                }
            }
        }
    }

    /**
     * Returns the InputStream object associated with the MimePart.
     *
     * @return The InputStream Object.
     */
    public InputStream getInputStream() {
        return input;
    }

    /**
     * Adds the key/value to the IData
     *
     * @param key
     *            the key
     * @param value
     *            the value
     */
    private void addElement(String key, Object value) {
        DataElement data = new DataElement(this, key, value);
        if (first == null) {
            first = data;
            last = first;
        } else {
            data.insert(data, last);
            last = data;
        }
        size++;
    }

    /**
     * The content-type header is matched in any case; a missing one defaults to text/plain.
     */
    private void setContentType() throws MessagingException {
        String value = MimeDataUtil.getHeaderValue(hdrData, "content-type");
        if (value != null) {
            ctype = new ContentType(value);
        } else {
            ctype = new ContentType("text/plain");
        }

    }

    /**
     * Sets the subtype from the given string, or from the headers if the string is null.
     *
     * @param stype
     *            The subtype
     * @param headers
     *            The headers to read the subtype from
     */
    public void setSubType(String stype, IData headers) throws MimeDataException {
        if (stype != null) {
            setSubType(stype);
        } else if (headers != null) {
            setSubType(headers);
        }
    }

    /**
     * Sets the "subType" class member of the MimeData class.
     *
     * @param stype
     *            The subtype
     */
    public void setSubType(String stype) {
        subType = stype;
    }

    /**
     * Sets the "subType" class member of the MimeData class.
     * </br>
     * Find a key with value "content-type" in the input parameter headers. If it is a multipart type, extract the
     * "subtype" of the MIME structure from that key-value and assign it to the "subType" member of the class, and
     * keep its parameter list. Only the first "content-type" key is used.
     * 
     * @param headers
     *            The headers
     */
    public void setSubType(IData headers) throws MimeDataException {
        IDataHashCursor idhc = headers.getHashCursor();
        while (idhc.next()) {
            String name = idhc.getKey().toLowerCase();
            if (name.equalsIgnoreCase("content-type")) {
                String value = (String) idhc.getValue();
                if (value.toLowerCase().startsWith("multipart")) {
                    try {
                        ContentType ct = new ContentType(value);
                        String stype = ct.getSubType();
                        if (stype != null) {
                            setSubType(stype);
                        }
                        parameterList = ct.getParameterList();

                    } catch (ParseException pe) {
                        throw new MimeDataException(MimeExceptionBundle.class, MimeExceptionBundle.INVALID_CONTENT_TYPE, "");
                    }
                }
                break;
            }
        }
        idhc.destroy();
    }

    /**
     * Returns the parameters list of the MimePart data.
     *
     * @return The parameters list.
     *
     */
    public ParameterList getParameterList() {
        return parameterList;
    }

    /**
     * Sets the parameter list in the MimePart
     *
     * @param parameterList
     *            The list of parameter
     */
    public void setParameterList(ParameterList parameterList) {
        this.parameterList = parameterList;
    }

    /**
     * Returns the MimeObject's contentType
     *
     * @return The contentType String.
     */
    public String getContentType() {
        return ctype.getBaseType();
    }

    /**
     * Returns the PrimaryType of the MimeData
     *
     * @return The primaryType String
     */
    public String getPrimaryType() {
        return ctype.getPrimaryType();
    }

    /**
     * Returns the subtype of the MimeData
     *
     * @return The subtype
     */
    public String getSubType() {
        if (subType != null) {
            return subType;
        } else if (ctype != null) {
            return ctype.getSubType();
        } else {
            return null;
        }
    }

    /**
     * Returns the Boundary string of the Mime data
     *
     * @return the Boundary string.
     */
    private String getBoundary() {
        return ctype.getParameter("boundary");
    }

    // -----------------------------------------------------------------------
    // IData Implementation
    // -----------------------------------------------------------------------

    DataElement first = null;
    DataElement last = null;
    int size;

    /**
     * Transient: the field initializer does not run on deserialization, leaving this null.
     */
    transient List oldCursors = new List();

    /**
     * This is used internally to keep the toString method from getting
     * infinitely recursive.
     */
    private transient boolean recurse_flag = false;

    /**
     * @see com.wm.data.IData#getCursor()
     */
    public IDataCursor getCursor() {
        return getCursor(null);
    }

    /**
     * @see com.wm.data.IData#getIndexCursor()
     */
    public IDataIndexCursor getIndexCursor() {
        return IndexCursor.create(this.getCursor());
    }

    /**
     * @see com.wm.data.IData#getTreeCursor()
     */
    public IDataTreeCursor getTreeCursor() {
        return TreeCursor.create(this.getCursor());
    }

    /**
     * @see com.wm.data.IData#getHashCursor()
     */
    public final IDataHashCursor getHashCursor() {
        return HashCursor.create(this.getCursor());
    }

    /**
     * @see com.wm.data.IData#getSharedCursor()
     */
    public IDataSharedCursor getSharedCursor() {
        return DataSharedCursorEmulator.create(this.getCursor());
    }

    /**
     * Cursors are reused from oldCursors, last in first out, and init is always called so a reused
     * cursor carries no earlier position.
     */
    private DataCursor getCursor(DataElement item) {
        DataCursor ret = null;
        // oldCursors is transient, so it is null after deserialization; this check covers that
        // case.
        if (oldCursors != null && oldCursors.size() > 0) {
            ret = (DataCursor) oldCursors.removeLastElement();
        }

        if (ret == null) {
            ret = new DataCursor(item, this);
        }
        // reinit it
        ret.init(item, this);
        return ret;
    }

    /**
     * Static constructor for an IData Object.
     *
     * @return a new MimeData object with an empty headers entry
     */
    public static IData create() {
        return new MimeData();
    }

    /**
     * Returns null on any parse failure instead of throwing.
     */
    public static MimeData create(InputStream is) {
        try {
            return new MimeData(is);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @see com.wm.data.IData#copy()
     */
    public IData copy() {
        MimeData copy = new MimeData();
        copy.first = copy.last = null;
        copy.size = 0;
        copy.subType = subType;
        copy.parameterList = parameterList;
        copy.ctype = ctype;
        copy.sign = sign;
        copy.encrypted = encrypted;
        copy.scontenttype = scontenttype;

        for (DataElement e = first; e != null; e = e.next) {
            DataElement e1 = new DataElement(copy, e.key, e.value);
            e1.addToEnd();
        }
        return copy;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString() {
        // An element whose value's toString reaches this object again prints the marker instead of
        // recursing without end.
        if (recurse_flag) {
            return " >>> IData object recursed <<< ";
        }

        recurse_flag = true;

        DataElement de = first;
        StringBuffer sb = new StringBuffer();
        sb.append(">>>MimeData:");
        while (de != null) {
            sb.append(de.key);
            sb.append("=");
            sb.append(de.value);
            de = de.next;
            if (de == null) {
                break;
            }
            sb.append(",");
        }
        sb.append("<<<");

        recurse_flag = false;
        return sb.toString();
    }

    /**
     * Rather than use the javax readfully to ensure the proper bytes are
     * returned, we extract directly from the input stream.
     */
    private static byte[] getBytes(InputStream input) throws IOException {
        // read from the input stream until we reach the end of the stream.
        ByteOutputBuffer out = new ByteOutputBuffer();
        byte buffer[] = new byte[32768];
        int bytesread;
        for (;;) {

            bytesread = input.read(buffer);
            if (bytesread == -1) {
                break;
            }
            out.write(buffer, 0, bytesread);
        }
        return out.toByteArray();
    }

}
