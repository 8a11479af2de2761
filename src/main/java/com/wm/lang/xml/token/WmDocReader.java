package com.wm.lang.xml.token;

import com.wm.util.Config;
import com.wm.util.EncodingNames;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.io.UTFDataFormatException;
import java.io.UnsupportedEncodingException;

/**
 * A reader that detects the character encoding of an HTML or XML document
 * from its first bytes and, if allowed, switches to the encoding named in
 * the document's encoding declaration.
 */
public class WmDocReader extends Reader {

    /** General trace flag. */
    private boolean _debug = false;

    /** Size of internal pushback stream. */
    private int _pushbackSize = 8192;
    
    /** Input stream. */
    private PushbackInputStream _baseInputStream;

    /** Buffered view of the input stream. */
    private InputStream _stream;

    /** Base URL of stream. */
    private String _baseStreamUrl;

    /** Generic reader. */
    private Reader _theReader;
    
    /** Whether <B>_theReader</B> is one of our own reader classes. */
    private boolean _ourReader = false;

    /** Java encoding name of the generic reader.*/    
    private String _encoding;

    /** Flag to scan text to look for any XML or HTML encoding declarations. */
    private boolean _allowTranscoding = false;

    /** Document type. */
    public static final int DOCTYPE_UNKNOWN = 0;

    /** Document type. */
    public static final int DOCTYPE_HTML = 1;

    /** Document type. */
    public static final int DOCTYPE_XML = 2;
    
    /** Type of document: HTML or XML. */
     private int _docType = DOCTYPE_UNKNOWN;

    /** The XML encoding declaration scanner. */
    private WmDocReaderXmlScanner _xmlScanner = null;
    
    /** The HTML encoding declaration scanner. */
    private WmDocReaderHtmlScanner _htmlScanner = null;

    /** Java character encoding for UTF-8 */
    private static final String JAVA_UTF8    = "UTF8";
    /** Java character encoding for ISO8859-1 */
    private static final String JAVA_8859_1  = "8859_1";

    /** Java character encoding for ISO8859-2 */
	private static final String JAVA_8859_2  = "ISO8859_2";
    /** Java character encoding for ISO8859-3 */
	private static final String JAVA_8859_3  = "ISO8859_3";
    /** Java character encoding for ISO8859-4 */
	private static final String JAVA_8859_4  = "ISO8859_4";
    /** Java character encoding for ISO8859-5 */
	private static final String JAVA_8859_5  = "ISO8859_5";
    /** Java character encoding for ISO8859-6 */
	private static final String JAVA_8859_6  = "ISO8859_6";
    /** Java character encoding for ISO8859-7 */
	private static final String JAVA_8859_7  = "ISO8859_7";
    /** Java character encoding for ISO8859-8 */
	private static final String JAVA_8859_8  = "ISO8859_8";
    /** Java character encoding for ISO8859-9 */
	private static final String JAVA_8859_9  = "ISO8859_9";
    /** Java character encoding for ISO8859-15 */
	private static final String JAVA_8859_15 = "ISO8859_15_FDIS";
    
    /** Java character encoding for ISO-2022-JP */
	private static final String JAVA_2022_JP = "ISO2022JP";
    /** Java character encoding for Shift_JIS */
	private static final String JAVA_SHIFT_JIS = "SJIS";
    /** Java character encoding for EUC-JP */
	private static final String JAVA_EUC_JP = "EUC_JP";

    /** Java character encoding for Unicode */
	private static final String JAVA_UCS           = "Unicode";
    /** Java character encoding for Unicode big-endian */
	private static final String JAVA_UCS_BIG       = "UnicodeBig";
    /** Java character encoding for Unicode little-endian */
	private static final String JAVA_UCS_LITTLE    = "UnicodeLittle";

    /** Java character encoding for EBCDIC Cp037 */
	private static final String JAVA_EBCDIC        = "Cp037";    

    /** Java character encoding for Chinese Big5 */
	private static final String JAVA_BIG5 = "Big5";
    /** Java character encoding for Chinese GB2312 */
	private static final String JAVA_GB2312 = "GB2312";
    
    /**
     * Creates a reader based on the specified input stream and base URL.
     * This method will automatically read the first few bytes to detect
     * the character encoding in use.
     *
     * @param is       Input stream to read from.
     * @param url      Base URL of stream.
     * @exception java.io.IOException If an I/O error occurs during init.
     */
    public static WmDocReader create(InputStream is, String url) throws IOException {
        return new WmDocReader(is, url, null, 0, false);
    }

    /**
     * Creates a reader based on the specified input stream, base URL, and
     * detecting if the document is either XML or HTML. If 'xml' is true,
     * the initial encoding will be assumed to be UTF-8, unless a
     * byte-order-mark sequence is found. If 'xml' is false, then either 
     * '&lt;?xml' or '&lt;htm' will be used to detect
     * if the document type is XML or not and assume the encoding is 
     * UTF-8 for XML documents and ISO8859-1 for HTML documents.
     *
     * @param is       Input stream to read from.
     * @param url      Base URL of stream.
     * @param isXml    Is document type XML (true) or not (false).
     * @exception java.io.IOException If an I/O error occurs during init.
     */
    public static WmDocReader create(InputStream is, String url, boolean isXml) throws IOException {
        return new WmDocReader(is, url, null, 0, isXml);
    }
    
    /**
     * Creates a reader based on the specified input stream, base URL, and
     * encdoing.
     *
     * @param is       Input stream to read from.
     * @param url      Base URL of stream.
     * @param encoding Java character encoding name, or null to detect it.
     */
    public static WmDocReader create(InputStream is, String url, String encoding) throws IOException {
        return new WmDocReader(is, url, encoding, 0, false);
    }
    
    /**
     * Creates a reader based on the specified input stream, base URL,
     * encdoing, and detecting if the document is either XML or HTML. 
     * If the <B>encoding</B> parameter is given it is used as is; the
     * 'isXml' parameter is only used when the encoding is null and has
     * to be detected from the content.
     *
     * @param is       Input stream to read from.
     * @param url      Base URL of stream.
     * @param encoding Java character encoding name.
     * @param isXml    Is document type XML (true) or not (false).
     * @exception java.io.IOException If an I/O error occurs during init.
     */
    public static WmDocReader create(InputStream is, String url, String encoding, boolean isXml) throws IOException {
        return new WmDocReader(is, url, encoding, 0, isXml);
    }
    
    /**
     * Creates a reader based on the specified input stream, base URL,
     * and encdoing. This is assuming that the <B>encoding</B> parameter 
     * is known and will be used.
     *
     * @param is             Input stream to read from.
     * @param url            Base URL of stream.
     * @param encoding       Java character encoding name.
     * @param internalBufSize Size of internal buffer for encoding detection.
     */
    public static WmDocReader create(InputStream is, String url, String encoding, int internalBufSize) throws IOException {
        return new WmDocReader(is, url, encoding, internalBufSize, false);
    }

    /**
     * Creates an encoding-detecting reader based on the specified input stream and 
     * URL.
     *
     * @param is             Input stream to read from.
     * @param url            Base URL of stream.
     * @param internalEncoding Streaming encoding definition, or null.
     * @param internalBufSize  Initial amount of "peek ahead" buffer to attach.
     * @param isXml          Is document type XML (true) or not (false).
     * @exception java.io.IOException If an I/O error occurs during init.
     */
    private WmDocReader(InputStream is, String url, String internalEncoding, int internalBufSize, boolean isXml)
      throws IOException {
        
        // if buffer size is less than 16 in size, then ignore; we need a min
        // of at least 6 bytes for the initial initial encoding detection process
        // to occur, but we need more for any low-level peeking
        
        // create a buffered stream up front
        _stream = new BufferedInputStream(is);        
        
        // Requests under 16 keep the 8192 default, e.g. a size of 4 still gives 8192. The pushback
        // capacity must cover a whole reader buffer for closeBuf to succeed.
        if (internalBufSize >= 16)
            _pushbackSize = internalBufSize;

        // The pushback stream and _stream both wrap the caller's stream directly. Detection and
        // our own readers use the pushback stream.
        _baseInputStream = new PushbackInputStream(is, _pushbackSize);
        _baseStreamUrl = url;

        // check if we have been given a starting encoding - if so use it.
        if (internalEncoding != null) {
            _encoding = internalEncoding;
            
            // get rid of any junky utf-8 byte order mark
            if (_encoding.equalsIgnoreCase("utf-8") || _encoding.equalsIgnoreCase(JAVA_UTF8))
                removeUTF8BOM();
        }
        else {
            detectEncoding(isXml);
            if (_debug) {
                System.out.print("WmDocReader: detected: encoding="+_encoding+" docType=");
                switch(_docType) {
                    default:    
                    case DOCTYPE_UNKNOWN:   System.out.println("UNKNOWN");
                    break; 
                    case DOCTYPE_HTML:      System.out.println("HTML");
                    break;
                    case DOCTYPE_XML:       System.out.println("XML");
                    break;
                }
            }
        }

        // The reader is created only after detection, so any bytes peeked and pushed back are
        // decoded as document content.
        _theReader = createReader(_baseInputStream, _encoding);
    }


    /**
     * Reads specified amount of characters into a buffer.
     *
     * @param cbuf       Character buffer.
     * @param off        Offset in buffer where characters will be copied to.
     * @param len        Number of characters to read (max).
     * @return Number of characters read, or -1 at end of stream.
     * @exception java.io.IOException If an I/O error occurs accessing stream.
     */
    public int read(char[] cbuf, int off, int len) throws IOException {

        // Transcoding is off by default and can only be turned on while one of our own readers is
        // attached.
        if (_allowTranscoding)
            return readWithScan(cbuf, off, len);
        else
            return _theReader.read(cbuf, off, len);
    }

    /**
     * Closes the underlying reader.
     *
     * @exception java.io.IOException If an I/O error occurs accessing stream.
     */
    public void close() throws IOException {

        // With one of our own readers this only pushes buffered bytes back and leaves the input
        // stream open. An InputStreamReader closes the stream beneath it.
        _theReader.close();
    }

    /**
     * Specifies in advance the expected type of document to read; this decides
     * which encoding declaration scanners are used.
     *
     * @param type     One of the <I>DOCTYPE_xxx</I> values.
     */
    public void setDocType(int type) {
        
        // Any value outside the three constants is treated as DOCTYPE_UNKNOWN. Re-applying
        // allowTranscoding only adds scanners for the new type and keeps any already created.
        switch(type) {
            default:    
            case DOCTYPE_UNKNOWN:
                _docType = DOCTYPE_UNKNOWN;
                break;                
            case DOCTYPE_HTML:
                _docType = DOCTYPE_HTML;
                break;                
            case DOCTYPE_XML:
                _docType = DOCTYPE_XML;
                break;                
        }
        
        // re-apply so that the scanners matching the new type are created
        allowTranscoding(_allowTranscoding);
    }
    
    /**
     * Allow transcoding based on the content of the text. If this is enabled, 
     * the text is scanned for the encoding specifcation in the XML or HTML 
     * document, and if encountered, is used to transcode the remaining text. 
     * The default initial state of the reader is that transcoding is <B>disabled</B>.
     * This method is a no-op unless one of our own reader classes is in use.
     * 
     * @param b  <B>True</B> to enable, <B>false</B> to disable.
     */
    public void allowTranscoding(boolean b) {
        
        // _ourReader is set by createReader, which the constructor always calls, so this test
        // reflects the reader currently attached.
        if (!_ourReader)
            return; // only available if using our reader classes
        
        _allowTranscoding = b;
        
        if (_allowTranscoding) {
            
            // An unknown document type gets both scanners, and existing scanners are reused.
            if (_docType == DOCTYPE_UNKNOWN || _docType == DOCTYPE_XML) {
                if (_xmlScanner == null)
                    _xmlScanner = new WmDocReaderXmlScanner();
            }
            
            if (_docType == DOCTYPE_UNKNOWN || _docType == DOCTYPE_HTML) {
                if (_htmlScanner == null)
                    _htmlScanner = new WmDocReaderHtmlScanner();
            }
        }
    }
    
    /**
     * Return base URL.
     *
     * @return The base URL of the document.
     */
    public String getBaseStreamUrl() {
        
        return _baseStreamUrl;
    }
   
    /**
     * Get the encoding being used by the reader. This is normally the result
     * of the <I>detectEncoding()</I> step, but may be different if the
     * character content is encountered that causes a change. This will occur
     * if the WmDocReader is being used, transcoding has not been disabled, and
     * the content has a different encoding specifier in the HTML or XML header
     * block.
     *
     * @return The Java character encoding name.
     */
    public String getEncoding() {

        // if reader changed midstream (html), then get new encoding
        if (_theReader instanceof WmDocReader)
            return ((WmDocReader)_theReader)._encoding;
        else
            return _encoding;
    }
    
    /**
     * Private read method that reads characters one at a time while scanning
     * for an encoding declaration, and in blocks once scanning has stopped.
     *
     * @return Number of characters read, or -1 at end of stream.
     */
    private int readWithScan(char[] cbuf, int off, int len) throws IOException {
        
        int count = 0;
        int ixOff = off;
        
        // our Japanese reader is read directly, without scanning
        if (_theReader instanceof WmDocReaderJapanese) {
            // The Japanese reader is read directly and no encoding scan is done on it.
            return _theReader.read(cbuf, off, len);
        }

        while (count < len) {
        
            if (_allowTranscoding) {
            
                // read a single character to see if encoding stuff coming throw. 
	            // by doing it 1 at time we don't have to worry about chunks
                int iChar = _theReader.read();
                if (iChar == -1) {
                    // -1 is returned only when nothing was copied in this call. Otherwise the
                    // characters read so far are returned.
                    if (count == 0)
                        count = -1;
                    return count;
                }
                else {
                    char c = (char)iChar;
                    cbuf[ixOff++] = c;
                    count++;
                    scanForEncoding(c);                    
                }
            }   
            else {
                // Scanning can stop partway through a call, when scanForEncoding switches readers
                // or finds nothing usable. The rest is then read in blocks from the reader now
                // attached, starting at off + count, which equals ixOff. Count is at least 1 here,
                // because this method is only entered with scanning on and the first pass reads a
                // single character.
                int i = _theReader.read(cbuf, off + count, len-count);
                if (i == -1) {
                    return count;
                }
                else {
                    count += i;
                }
            }
        } // end while
        
        return count;
    }

    /**
     * Read the first few bytes and skip any UTF-8 byte order marks.
     */
    private void removeUTF8BOM() {
        
        int i = 0;
        byte [] possibleBOMData = new byte[3];
		
        try {
            while (true) {
                // PushbackInputStream.read may return fewer than 3 bytes. The bytes are pushed
                // straight back so that nothing is consumed unless they form a BOM, and a short
                // read ends the loop even if more data would follow.
                i = _baseInputStream.read(possibleBOMData);
                if (i > 0) // if we did actually read something
                    _baseInputStream.unread(possibleBOMData, 0, i);
                if (i == 3) {
                    char c1 = (char)(possibleBOMData[0] & 0xff);
                    char c2 = (char)(possibleBOMData[1] & 0xff);
                    char c3 = (char)(possibleBOMData[2] & 0xff);
                    // Each EF BB BF prefix is skipped and the check repeats, so several BOMs in a
                    // row are all dropped. An IOException leaves the stream as it stands.
                    if (c1 == 0xEF && c2 == 0xBB && c3 == 0xBF) {
                        // utf-8 byte order mark junk value.
                        _baseInputStream.skip(3);
			        	// check again if the buffered stream has more BOMs
			        	continue;
                    }
                }
		        // we're done
		        break;                        
            }
        }
        catch (IOException e) {
        }
    }

    /**
     * Automatically read the first few bytes to detect the encoding of the stream and 
     * document type (HTML or XML). Also eat any junk bytes such as the UTF-8 byte
     * order mark.
     *
     * @param isXml    Is the document XML (true) of not (false).
     */
    private void detectEncoding(boolean isXml) {
        
        byte [] first6 = new byte[6];
        
		// assume a good Unicode/XML ISO 10646 object
        if (isXml) {
            _docType = DOCTYPE_XML;
            _encoding = JAVA_UTF8;
        }
        else {
            _encoding = JAVA_8859_1;
            _docType = DOCTYPE_UNKNOWN;
        }
		
		/*  a UTF-8 document will start with the following on the first line:    
		 *
		 *  <?xml ....
		 *  or could just be simple
		 *
		 *  <HTML> 
		 */

		/*  a UCS-2 document will start with one of these patterns. the preferred
		 *  way would be to have the BOM at the start of such a document. 
		 *
		 *  00 3c ..
		 *  3c 00 ..
		 *  
		 *  or with the "byte order mark" in the first 2 bytes:
		 *  
		 *  ff fe 3c 00 ... or fe ff 00 3c ...
		 *  
         *  where this is little-endian and big-endian respectively.
		 */

        try {
            
            // first remove possible byte order mark bytes
            removeUTF8BOM();
            
            // now read first few characters      

            int i =_baseInputStream.read(first6);

            // An empty stream or a failed read keeps the defaults set above: UTF8/XML when isXml,
            // otherwise 8859_1/UNKNOWN.
            if (i <= 0)
                return; // nothing to do!
                        
            // The peeked bytes are returned to the stream before any test, so the reader still
            // sees them even when fewer than 6 arrived.
            _baseInputStream.unread(first6, 0, i);

            // If we can't get at least the first 6, give up.
            if( i < 6 ) {
                return;
            }

            // Masking with 0xff maps each byte to 0-255, so negative bytes compare correctly
            // against '\376' and '\377'.
            char c1 = (char)(first6[0] & 0xff);
            char c2 = (char)(first6[1] & 0xff);            
            char c3 = (char)(first6[2] & 0xff);
            char c4 = (char)(first6[3] & 0xff);            
            char c5 = (char)(first6[4] & 0xff);
            char c6 = (char)(first6[5] & 0xff);            

            // The XML test comes first and matches "<?xm" in either case. An HTML match below
            // replaces the XML default even when isXml was true.
            if( c1 == '<' && c2 == '?' && Character.toLowerCase(c3) == 'x' && Character.toLowerCase(c4) == 'm' ) {
                // probable XML file detected; all we know for sure is that it is UTF-8. we will not
                // scan the <?xml ..?> header to get a more accurate encoding method here.
                _docType = DOCTYPE_XML;
                _encoding = JAVA_UTF8; 
            }
            else if( c1 == '<' && Character.toLowerCase(c2) == 'h' && Character.toLowerCase(c3) == 't' && Character.toLowerCase(c4) == 'm' ) {
                // HTML is assumed to use plain old ISO Latin-1
                _docType = DOCTYPE_HTML;
                _encoding = JAVA_8859_1;;
            }
            else if( c1 == '\0' && c2 == '<' ) {
                // UTF-16 big-endian without a BOM, e.g. 00 3C 00 3F gives c4 == '?' for XML.
                _encoding = JAVA_UCS_BIG;
                if (c4 == '?')
                    _docType = DOCTYPE_XML;
                else if (c4 == 'H' || c4 == 'h')
                    _docType = DOCTYPE_HTML;
            }
            else if( c1 == '<' && c2 == '\0' ) {
                // UTF-16 little-endian without a BOM, e.g. 3C 00 3F 00 gives c3 == '?' for XML.
                _encoding = JAVA_UCS_LITTLE;
                if (c3 == '?')
                    _docType = DOCTYPE_XML;
                else if (c3 == 'H' || c3 == 'h')
                    _docType = DOCTYPE_HTML;
            }
            else if( c1 == 'L' ) {
                // note: the "<" shows up as "L" for EBCDIC Cp037
                _encoding = JAVA_EBCDIC;
                // These tests compare raw EBCDIC bytes read as Latin-1 characters, so each code is
                // written as its ASCII look-alike.
                if (c2 == 'o') 
                    _docType = DOCTYPE_XML;
                else if (c2 == 0xc8 || c2 == 0x88)  // 'H' or 'h' in EBCDIC
                    _docType = DOCTYPE_HTML;
            }
            else if( c1 == '\376' && c2 == '\377' ) {  // 254 and 255 for the good ol' byte order mark
                // Big-endian BOM, e.g. FE FF 00 3C 00 3F has '<' in c4 and '?' in c6. The BOM
                // bytes stay in the stream for the "Unicode" decoder, which reads the byte order
                // from them.
                _encoding = JAVA_UCS;
                if (c4 == '<' && c6 == '?')
                    _docType = DOCTYPE_XML;
                else if (c4 == '<' && (c6 == 'H' || c6 == 'h'))
                    _docType = DOCTYPE_HTML;
            }
            else if( c1 == '\377' && c2 == '\376' ) {
                // Little-endian BOM, e.g. FF FE 3C 00 3F 00 has '<' in c3 and '?' in c5.
                _encoding = JAVA_UCS;
                if (c3 == '<' && c5 == '?')
                    _docType = DOCTYPE_XML;
                else if (c3 == '<' && (c5 == 'H' || c5 == 'h'))
                    _docType = DOCTYPE_HTML;
            }
        }
        catch (IOException e) {
        }
    }	
        
    /**
     * Scan the text to see if a transcoding occurs. This occurs if the content 
     * has an XML or HTML encoding specifier. If so, this will create
     * a new reader and use that to satisfy all future read requests.
     *
     * @param c  The character to scan.
     */
    private void scanForEncoding(char c) {

        String encoding = null;
        if (_xmlScanner != null) {
            encoding = _xmlScanner.process(c);
            // Once the XML scanner reports that there is no declaration line, its result is
            // dropped and the scanner is discarded. XML scanning then ends for the rest of the
            // document, and only the HTML scanner, if any, keeps looking.
            if (_xmlScanner.hasNoDeclarationLine()) {
                encoding = null; //we don't want to transcode if it's not the document's encoding
                _xmlScanner = null;
            }    
        }

        // The HTML scanner only sees a character when the XML scanner produced no encoding for it.
        if (encoding == null && _htmlScanner != null) {
            encoding = _htmlScanner.process(c);            
        }

        if (encoding == null)
            return; // not found or uses different ASCII encoding
            
        if (encoding.equals("")) {
            // no usable encoding declaration; stop scanning
            allowTranscoding(false);
            return;
        }
            
        if (_debug)
            System.out.println("<<<WmDocReader: transcoding: "+encoding+">>>");

        // Turning scanning off first lets readWithScan fall through to block reads on the new
        // reader for the rest of the current call.
        allowTranscoding(false);

        // no more xml/html scanning
        _xmlScanner = null;
        // With both scanners cleared, a later allowTranscoding(true) starts again with fresh
        // scanners.
        _htmlScanner = null;

        // The scan only runs while one of our own readers is attached (allowTranscoding refuses
        // otherwise, and createReader clears the flag for any other reader), so this close() only
        // pushes the old reader's unconsumed bytes back into _baseInputStream. The new reader
        // therefore starts on the byte right after the last character scanned.
        try {
            // detach current reader
            _theReader.close(); // doesn't close underlying stream
            
            // we close the current reader but need to attach it
            // so that we can transition onto the current read byte.
            int availableBytes = _baseInputStream.available();
            // A reader's internal buffer is sized from _pushbackSize when it is constructed, so
            // this caps the next reader's buffer at the bytes available right now. _pushbackSize
            // only ever shrinks after the pushback stream exists, so a buffer never outgrows the
            // stream's pushback capacity.
            if (availableBytes > 0 && availableBytes < _pushbackSize) {
                _pushbackSize = availableBytes;
            }
        
            // create new reader for current and remaining data
            _theReader = createReader(_baseInputStream, encoding);
            
            // save new encoding name
            _encoding = encoding;
        }
        catch (IOException e) {
            if (_debug)
                System.out.println("<<<WmDocReader: new encoding exception: "+e+">>>");
            // do nothing, currently linked reader used
        }
        catch (IllegalArgumentException e) {
            if (_debug)
                System.out.println("<<<WmDocReader: new encoding exception: "+e+">>>");
            // do nothing, currently linked reader used
        }
    }

    /**
     * Create a reader based upon the specified stream and character
     * encoding. If Asian language support is enabled, or the character
     * encoding is <I>UTF-8</I>, <I>ISO8859-1</I> or <I>ASCII</I>, then one of
     * our own readers is created, otherwise the standard
     * <B>InputStreamReader</B> is used.
     *
     * @param is       Stream to read from.
     * @param enc      Java encoding name.
     */
    private Reader createReader(PushbackInputStream is, String enc) throws UnsupportedEncodingException {
 
        // The property is read on every call, including a mid-stream switch. When it is set, the
        // Japanese reader is used whatever encoding was requested.
        boolean japaneseChar = Config.getBooleanProperty(false, "watt.server.support.asianLangCharEncoding");
        if (japaneseChar) {
            _ourReader = true;
            return new WmDocReaderJapanese(is);
        }

        // Convert to the Java encoding name, if there is one.

        enc = EncodingNames.getJavaName(enc);
        if (enc.equals(JAVA_UTF8)) {
            _ourReader = true;
            return new WmDocReaderUtf8(is);
        }
        if (enc.equals(JAVA_8859_1)) {
            _ourReader = true;
            return new WmDocReader8859_1(is);
        }
        if (enc.equals("ASCII"))  {
            _ourReader = true;
            return new WmDocReaderASCII(is);
        }
        
        // any other encoding
        _ourReader = false;
        // Scanning needs one of our own readers, so any other encoding turns it off. This matches
        // allowTranscoding, which refuses to enable it in that case.
        _allowTranscoding = false;
    
        return new InputStreamReader(is, enc);
    }

    
// ---------------------------------------------------------------------
// ---------------------------------------------------------------------

    /**
     * Base Reader class.
     *
     */
    abstract class WmDocReaderBase extends Reader {
        
        /** Internal read buffer. */
        private byte[] _buffer = new byte[_pushbackSize];

        /** Input stream. */
        protected PushbackInputStream _input;
        
        /** Bytes currently buffered. */        
        private int _inBufCount = 0;
        
        /** Offset into the buffer for next read. */
        protected int _inBufNext = 0;
        
        /** Number of bytes not yet processed in internal buffer. */ 
        private int _inBufLeft = 0;

        /**
         * Create a reader for the specified stream.
         *
         * @param is       Stream to read from.
         */        
        public WmDocReaderBase(PushbackInputStream is) {
            _input = is;
        }
                
        /** 
         * Fills the internal buffer from the stream.
         *
         * @return Number of bytes read, or -1 at end of stream.
         * @exception IOException If an I/O error occurs reading from stream.
         */        
        private int fillBuffer() throws IOException {
                        
            int i;
            
            try {
                // An EOFException from the stream is treated as end of stream, the same as -1.
                i = _input.read(_buffer);
            }
            catch (EOFException e) {
                // treat an EOFException from the stream as end of stream
                i = -1;
            }
		    _inBufCount = i;
		    _inBufNext = 0;
		
		    // On end of stream _inBufCount holds -1, but _inBufLeft is kept at 0 so that callers
		    // never see a negative count.
		    if (i > 0)
                _inBufLeft = i;
            else
		        _inBufLeft = 0;

		    return i;
        }
        
        /**
         * Reads a byte from the underlying stream, filling the read buffer
         * when necessary.
         *
         * @return Byte read or -1 if at end of stream.
         */
        public int readBuf() throws IOException {

            int ret;

            // The buffer is refilled only once it is fully consumed. -1 is returned only when it
            // is empty and the stream is at its end.
            if (_inBufLeft == 0) {
                // Read from the stream and see if any is available; if not
                // then return -1;
            
                if (fillBuffer() == -1)
                    return -1;
            }

		    // Take the next byte from the buffer.

		    ret = _buffer[_inBufNext++] & 0xff;   
            _inBufLeft--;
            return ret;
        }

        /**
         * Reads a specified number of bytes from underlying stream.
         *
         * @param buf      Buffer that contains bytes read.
         * @param off      Offset in buffer where bytes will be placed.
         * @param len      Max amount of bytes to read.
         * @return number of actual bytes read from stream.
         */
        public int readBuf(byte buf[], int off, int len)
          throws IOException {

            int count = 0;

            // -1 is returned only when no bytes at all are available. A read cut short by end of
            // stream returns the partial count.
            if (_inBufLeft == 0) {
                if (fillBuffer() == -1) {
                    // end of stream
                    return -1;
                }
            }
            
            // While the request exceeds what is buffered, the whole remainder is copied and the
            // buffer refilled. fillBuffer resets _inBufNext, e.g. with 5 bytes buffered and len 8,
            // 5 bytes are copied, then a refill, then 3.
            while (len > _inBufLeft) {
                System.arraycopy(_buffer,_inBufNext,buf,off,_inBufLeft);
                off += _inBufLeft;
                count += _inBufLeft;
                len -= _inBufLeft;
                if (fillBuffer() == -1) {
                    // end of stream
                    return count;
                }
            }
            
            System.arraycopy(_buffer,_inBufNext,buf,off,len);
            count += len;
            _inBufNext += len;
            _inBufLeft -= len;
            return count;
        }

        /**
         * Unread any buffered bytes.
         * @exception IOException If an I/O error occurs writing to stream.
         */
        public void closeBuf() throws IOException {
            
            // The internal buffer is never larger than the pushback capacity, because both come
            // from _pushbackSize and the value only shrinks later, so pushing back the whole
            // unread remainder always fits. This is what lets the outer reader switch readers
            // mid-stream without losing bytes.
            if (_inBufLeft > 0)
                _input.unread(_buffer, _inBufNext, _inBufLeft);
            _inBufLeft = 0;
        }
    }

// ---------------------------------------------------------------------
// ---------------------------------------------------------------------

    /**
     * Japanese pseudo Reader class.
     *
     */
    class WmDocReaderJapanese extends WmDocReaderBase {

        /** UTF-8 reader over the input, made on the first read. */
        private InputStreamReader _utf8Reader;

        /**
         * Create a reader for the specified stream.
         *
         * @param is       Stream to read from.
         */        
        public WmDocReaderJapanese(PushbackInputStream is) {
            super(is);
        }
        
        /**
         * Reads a specified number of characters from underlying stream.
         *
         * @param cbuf      Buffer that contains characters read.
         * @param off      Offset in buffer where characters will be placed.
         * @param len      Max amount of characters to read.
         * @return number of actual characters read from stream.
         */
        public int read(char[] cbuf, int off, int len)
            throws IOException {
                
                // This always decodes as UTF-8, whatever encoding was detected, through one
                // InputStreamReader over _input, so the bytes read for detection are kept.
                if (_utf8Reader == null)
                    _utf8Reader = new InputStreamReader(_input, "UTF8");
                return _utf8Reader.read(cbuf, off, len);
        }
        
        /**
         * Closes the Reader and pushes back any buffered input.
         */
        public void close() throws IOException {
        
            // make sure buffer flushed.
            closeBuf();
        }
    }
    
// ---------------------------------------------------------------------
// ---------------------------------------------------------------------

    /**
     * ISO8859-1 Reader class.
     */
    class WmDocReader8859_1 extends WmDocReaderBase {

        /**
         * Create a reader for the specified stream.
         *
         * @param is       Stream to read from.
         */        
        public WmDocReader8859_1(PushbackInputStream is) {
            super(is);
        }
        
        /**
         * Reads a specified number of characters from underlying stream.
         *
         * @param cbuf      Buffer that contains characters read.
         * @param off      Offset in buffer where characters will be placed.
         * @param len      Max amount of characters to read.
         * @return number of actual characters read from stream.
         */
        public int read(char[] cbuf, int off, int len)
            throws IOException {
                
            // read as many character up tp <len> as required, one byte per character.
            
            int ix = 0;
            
            while (ix < len) {
                
                int iChar = readBuf();
                
                if (iChar == -1)
                    break;
                    
                // Each byte becomes the character with the same code, 0 to 255.
                cbuf[off++] = (char)iChar;
                ix++;
            }
            
            // -1 is returned only when no character was read. A short count means end of stream
            // was reached.
            if (ix == 0)
                return -1;
            else
                return ix;
        }

        /**
         * Closes the Reader and pushes back any buffered input.
         */
        public void close() throws IOException {
        
            // make sure buffer flushed.
            closeBuf();
        }
    }
    
// ---------------------------------------------------------------------
// ---------------------------------------------------------------------
    
    /**
     * ASCII Reader class.
     *
     */
    class WmDocReaderASCII extends WmDocReaderBase {

        /**
         * Create a reader for the specified stream.
         *
         * @param is       Stream to read from.
         */        
        public WmDocReaderASCII(PushbackInputStream is) {
            super(is);
        }
        
        /**
         * Reads a specified number of characters from underlying stream.
         *
         * @param cbuf      Buffer that contains characters read.
         * @param off      Offset in buffer where characters will be placed.
         * @param len      Max amount of characters to read.
         * @return number of actual characters read from stream.
         */
        public int read(char[] cbuf, int off, int len)
            throws IOException {
                
            // read as many character up tp <len> as required, one byte per character.
            
            int ix = 0;
            
            while (ix < len) {
                
                int iChar = readBuf();
                
                if (iChar == -1)
                    break;
                    
                // Bytes above 0x7F are not rejected and pass through as characters 128-255.
                cbuf[off++] = (char)iChar;
                ix++;
            }
            
            if (ix == 0)
                return -1;
            else
                return ix;
        }

        /**
         * Closes the Reader and pushes back any buffered input.
         */
        public void close() throws IOException {
        
            // make sure buffer flushed.
            closeBuf();
        }
    }
    
// ---------------------------------------------------------------------
// ---------------------------------------------------------------------
    
    /**
     * UTF-8 Reader class.
     *
     */
    class WmDocReaderUtf8 extends WmDocReaderBase {

        /** Low surrogate of a 4-byte sequence, still to be delivered. */
        private char _pendingLow = 0;

        /**
         * Create a reader for the specified stream.
         *
         * @param is       Stream to read from.
         */        
        public WmDocReaderUtf8(PushbackInputStream is) {
            super(is);
        }
        
        /**
         * Reads a specified number of characters from underlying stream.
         *
         * @param cbuf      Buffer that contains characters read.
         * @param off      Offset in buffer where characters will be placed.
         * @param len      Max amount of characters to read.
         * @return number of actual characters read from stream.
         */
        public int read(char[] cbuf, int off, int len)
            throws IOException {
        
            int b1, b2, b3, b4;
            
            // read as many character up tp <len> as required; a truncated
            // multibyte sequence throws a UTFDataFormatException.
            
            int ix;
            
            for (ix = 0; ix < len; ix++) {
                
                int iChar;
                
                if (_pendingLow != 0) {
                    cbuf[off++] = _pendingLow;
                    _pendingLow = 0;
                    continue;
                }

                b1 = readBuf();
                
                if (b1 == -1)
                    break;
                    
                // The high bits of the lead byte give the sequence length: 0xxxxxxx is 1 byte,
                // 110xxxxx is 2, 1110xxxx is 3, and 11110xxx is 4.
                if ((b1 & 0x80) == 0) 
                    iChar = b1;		/* is ASCII */
                else if ((b1 & 0xE0 ) == 0xC0 ) { /* double character?    */
                    b2 = readBuf();
                    // A sequence cut off by end of stream throws here, even after characters have
                    // been stored in cbuf by this call.
                    if (b2 == -1)
                        throw new java.io.UTFDataFormatException();
                    // Example: C3 A9 gives (0x03 << 6) | 0x29 = 0xE9.
                    iChar = (b1 & 0x1F) << 6;
                    iChar |= (b2 & 0x3F);
                } else if ((b1 & 0xF0) == 0xE0) { /* triple character */
                    b2 = readBuf(); 
                    b3 = readBuf();
                    if (b2 == -1 || b3 == -1)
                        throw new java.io.UTFDataFormatException();
                    // Example: E2 82 AC gives 0x2000 | 0x80 | 0x2C = 0x20AC.
                    iChar = (b1 & 0x0F) << 12;
                    iChar |= (b2 & 0x3F) << 6;
                    iChar |= (b3 & 0x3F);
                } else if ((b1 & 0xF8) == 0xF0) { /* quadruple character */
                    b2 = readBuf(); 
                    b3 = readBuf();
                    b4 = readBuf();
                    if (b2 == -1 || b3 == -1 || b4 == -1)
                        throw new java.io.UTFDataFormatException();
                    iChar = (b1 & 0x07) << 18;
                    iChar |= (b2 & 0x3f) << 12;
                    iChar |= (b3 & 0x3f) << 6;
                    iChar |= (b4 & 0x3F);
                    // A surrogate pair; the low half waits for the next char when only one fits.
                    cbuf[off++] = Character.highSurrogate(iChar);
                    _pendingLow = Character.lowSurrogate(iChar);
                    continue;
                } else {
                    // A continuation byte (10xxxxxx) or a byte of 11111xxx in lead position is
                    // rejected. The offset reported is the position within the internal buffer
                    // just past that byte, not within the stream.
                    throw new java.io.UTFDataFormatException("char="+(char)b1+"; offset="+_inBufNext);
                }
                
                cbuf[off++] = (char)iChar;
            }
            
            // -1 is returned only when end of stream was hit before the first character.
            if (ix == 0)
                return -1;
            else
                return ix;
        }

        /**
         * Closes the Reader and pushes back any buffered input.
         */
        public void close() throws IOException {
        
            // make sure buffer flushed.
            closeBuf();
        }
    }
    
// ---------------------------------------------------------------------
// ---------------------------------------------------------------------

    /**
     * Unicode Reader class.
     */
    class WmDocReaderUnicode extends WmDocReaderBase {

        /** Whether or not this is the first time read has been called.*/
        boolean _firstTime = true;

        /** Whether file detected as little endian. */
        boolean _littleEndian = false;

        /** 2-byte lookahead object. */
        byte [] _bData = new byte[2];

        /**
         * Create a reader for the specified stream.
         *
         * @param is       Stream to read from.
         */        
        public WmDocReaderUnicode(PushbackInputStream is) {
            super(is);
        }
        
        /**
         * Reads a specified number of characters from underlying stream.
         *
         * @param cbuf     Buffer that contains characters read.
         * @param off      Offset in buffer where characters will be placed.
         * @param len      Max amount of characters to read.
         * @return number of actual characters read from stream.
         */
        public int read(char[] cbuf, int off, int len)
            throws IOException {
            
            int i;
            int ix = 0;  // character count
            
            // read as many character up tp <len> as required, two bytes per character.
            
            while (ix < len) {
                
                i = readBuf(_bData, 0, 2);
                
                if (i < 2)
                    break;
                    
                if (_firstTime) {
                
                    _firstTime = false;
                    
                    if ((_bData[0] & 0xff) == 0xfe && (_bData[1] & 0xff) == 0xff) {
                        // skip since this is a BOM sequence
                        continue;
                    }
                    if ((_bData[0] & 0xff) == 0xff && (_bData[1] & 0xff) == 0xfe) {
                        // little endian mode used
                        _littleEndian = true;
                        
                        // skip since this is a BOM sequence
                        continue;
                    }
                }
                
                if (!_littleEndian) {
                    i =  ((_bData[0] & 0xff) << 8) | (_bData[1] & 0xff);
                    cbuf[off++] = (char)i;
                }
                else {
                    i =  ((_bData[1] & 0xff) << 8) | (_bData[0] & 0xff);
                    cbuf[off++] = (char)i;
                }
                
                ix++;
            }
            
            if (ix == 0)
                return -1;
            else
                return ix;
        }

        /**
         * Closes the Reader and pushes back any buffered input.
         */
        public void close() throws IOException {
        
            // make sure buffer flushed.
            closeBuf();
        }
    }
    
// ---------------------------------------------------------------------
// ---------------------------------------------------------------------

} // end WmDocReader
