package com.zallador.is.util;

import com.wm.util.ByteOutputBuffer;
import com.wm.util.Debug2;
import com.wm.util.JournalLogger;
import com.wm.util.tspace.InsufficientSpaceException;
import com.wm.util.tspace.Reservation;
import com.wm.util.tspace.ReservationAgent;
import com.wm.util.tspace.ReservationException;
import com.wm.util.tspace.ReservationInitException;
import com.wm.util.tspace.ReservationInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;

/**
 * IOUtil contains methods dealing with input/output
 *
 */
public class IOUtil {
	
    private static final String UTF_32LE= "UTF-32LE";
    private static final String UTF_32BE= "UTF-32BE";
    private static final String UTF_16LE= "UTF-16LE";
    private static final String UTF_16BE= "UTF-16BE";
    private static final String UTF_8= "UTF-8";
    
    /**
     * Reads the file passed as parameter and returns with contents
     *
     * @param path  cannot be null
     * @return the contents of the file
     * @throws IOException in case of any file io error.
     */
    public static String readFileAsString(File path) throws IOException {		
        String schema = "";
        // The pushback buffer must hold the up to 4 look-ahead bytes that may be unread; 8192
        // covers that.
        try(PushbackInputStream in = new PushbackInputStream ( new FileInputStream(path), 8192 ); 
            ByteArrayOutputStream out = new ByteArrayOutputStream() ) {      
                // Now check for legal BOM.
                // The allowed BOM values are:
                // 00 00 FE FF - BOM for UTF-32BE
                // FF FE 00 00 - BOM for UTF-32LE
                // FE FF - BOM for UTF-16BE
                // FF FE  - BOM for UTF-16LE
                // EF BB BF - BOM for UTF-8
            byte[] bom = new byte[4];
            // read is -1 for an empty file. No BOM flag is then set, nothing is pushed back, and
            // the result is an empty string.
            int read = in.read(bom, 0, 4);

            boolean utf8_BOM = false;
            boolean utf16_BE_BOM = false;
            boolean utf16_LE_BOM = false;
            boolean utf32_BE_BOM = false;
            boolean utf32_LE_BOM = false;

            // Each check needs its full BOM length in hand, so a 2-byte file can only match a
            // UTF-16 BOM.
            if (read>=3) {
                utf8_BOM = (bom[0]&0xFF)==0xEF && (bom[1]&0xFF)==0xBB && (bom[2]&0xFF)==0xBF;
            }
            if (read>=2) {
                utf16_BE_BOM = (bom[0]&0xFF)==0xFE && (bom[1]&0xFF)==0xFF;
                utf16_LE_BOM = (bom[0]&0xFF)==0xFF && (bom[1]&0xFF)==0xFE;
            }
            if (read==4) {
                utf32_BE_BOM = (bom[0]&0xFF)==0x00 && (bom[1]&0xFF)==0x00 && (bom[2]&0xFF)==0xFE && (bom[3]&0xFF)==0xFF;
                utf32_LE_BOM = (bom[0]&0xFF)==0xFF && (bom[1]&0xFF)==0xFE && (bom[2]&0xFF)==0x00 && (bom[3]&0xFF)==0x00;
            }

            // Without a recognised BOM the content is decoded as UTF-8.
            Charset encoding = Charset.forName(UTF_8);
            // The UTF-32LE BOM begins with the UTF-16LE one, so UTF-32 is checked first
            if (utf8_BOM) {
                // The 3 BOM bytes are dropped; only a fourth byte read ahead goes back.
                if (read==4) {
                    in.unread(bom, 3, 1);	// Push back single, leftover byte.
                }
            } else if (utf32_BE_BOM) {
                // All four bytes are the BOM, so nothing is pushed back.
                encoding = Charset.forName(UTF_32BE);
            } else if (utf32_LE_BOM) {
                encoding = Charset.forName(UTF_32LE);
            } else if (utf16_BE_BOM || utf16_LE_BOM) {
                if (read==4) {
                    // The 2 BOM bytes are dropped and the rest restored; e.g. FF FE 41 00 decodes
                    // as UTF-16LE "A".
                    in.unread(bom, 2, 2);	// Push back UTF16 bytes.
                } else if (read==3) {
                    in.unread(bom, 2, 1);	// Push back single, leftover byte.
                }

                if (utf16_BE_BOM) {
                    encoding = Charset.forName(UTF_16BE);
                } else if (utf16_LE_BOM) {
                    encoding = Charset.forName(UTF_16LE);
                }
            } else if (read>0) {
                // Some other encoding is in use, so return
                // the data that was used for the look-ahead to the stream
                // and continue with the default encoding.
                in.unread(bom, 0, read);
            }
            // Copies to end of stream; both streams are closed by the try-with-resources.
            writeToOutStream(in, out);
            schema = new String(out.toByteArray(), encoding);
        } catch(IOException e) {
            throw e;
        }			
        return schema;
    }

	/**
	 * Copies until read returns -1. Neither stream is closed here; the caller owns both.
	 */
	private static void writeToOutStream(InputStream inputStream, OutputStream out) throws IOException {
		int bytesRead = -1;
		byte[] buffer = new byte[8192];			
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			out.write(buffer, 0, bytesRead);
		}
	}

    /**
     * Reads the input stream passed as parameter and saves the content in tspace (if large) or in a byte array (for small content) and returns with contents
     *
     * @param input  cannot be null
     * @return the contents of the stream
     * @throws IOException in case of any io error.
     */
    @SuppressWarnings({ "javadoc", "boxing", "resource" })
    public static InputStream copyStream(InputStream input) throws IOException {
        Long mimeThreshold = getMimeLargeDataThreshold();
        // A reservation already at or above the threshold is reused through a new stream from its
        // Reservation, and input is not read.
        if(input instanceof ReservationInputStream && (((ReservationInputStream)input).getReservation().getUsed() >= mimeThreshold)) 
            return ((ReservationInputStream)input).getReservation().getInputStream();

        if (input.markSupported())			{
            input.mark((int) Math.min(Integer.MAX_VALUE, mimeThreshold));
        }
        int bytesread = -1;
        ByteOutputBuffer out = new ByteOutputBuffer();
        InputStream output = null;
        byte[] buffer = new byte[8 * 4096];
        long totalBytes = 0;		
        // The loop stops at end of stream, or once more than the threshold is buffered. Memory can
        // therefore hold up to the threshold plus one 32768-byte chunk.
        do {
            bytesread = input.read(buffer);
            if (bytesread == -1) {
                break;
            }
            totalBytes += bytesread;
            out.write(buffer, 0, bytesread);
        } while (totalBytes <= mimeThreshold);

        // The test is strictly less, so with the 26214400-byte default a stream of exactly
        // 26214400 bytes goes to tspace.
        if (totalBytes < mimeThreshold){
            output = new ByteArrayInputStream(out.toByteArray());
            buffer = null;
            out = null;
            JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, "File size < threshold.");
            // Reset is only attempted on the in-memory path. A failure is logged and the copy is
            // still returned; input is left open.
            if (input.markSupported()){
                try {
                    input.reset();
                } catch (Exception e){
                    JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, e.getLocalizedMessage());
                }
            }
            return output;
        }

        JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, "Saving to TSpace");
        OutputStream os = null;
        Reservation r = null;
        try {
            // Start the reservation at the size already buffered
            totalBytes = out.size();

            ReservationAgent ra = ReservationAgent.current();
            // The reservation starts at the size already buffered and is grown to the running
            // total before each further write.
            r =  ra.createReservation(totalBytes);
            os = r.getOutputStream();
            //Write what is already read
            os.write(out.toByteArray(),0,out.size());
            //Read from stream and write
            bytesread = -1;
            try{
                for (bytesread = input.read(buffer); bytesread >=0; bytesread = input.read(buffer)) {
                    totalBytes += bytesread;
                    ra.resizeReservation(r,totalBytes);
                    os.write(buffer,0,bytesread);
                }
            } catch (EOFException eofe) {
                // An EOFException ends the copy like a normal end of stream; the bytes already
                // written are kept.
                JournalLogger.logDebugPlus(5, Debug2.LOG_EXCEPTION, Debug2.FAC_NETSVC, eofe);
            } 

            return r.getInputStream();
        } catch (ReservationException re) {
            // A copy refused part-way gives back what it had reserved.
            if (r != null) {
                r.removeReference();
                r.releaseResource();
            }
            // Reservation failures are rethrown as IOException, so callers see only the declared
            // exception type.
            if (re instanceof InsufficientSpaceException) {
                throw new IOException("Not enough storage space in tspace." );
            } else if (re instanceof ReservationInitException) {
                throw new IOException("Not able to initialize tspace.");
            } else {
                throw new IOException(re.getMessage());
            }
        } finally {
            try{
                // Unlike the in-memory path, input is closed whenever the tspace path is taken.
                input.close();
                if (os != null)
                {
                    os.flush();
                    os.close();
                }
                if (out != null)
                {
                    out.close();
                }
            } catch (IOException ioe) {
            }
        }
    }

    @SuppressWarnings("boxing")
    public static Long getMimeLargeDataThreshold() {
        // Long.getLong returns null when the property is missing or not a valid number. That falls
        // back to 25 * 1024 * 1024 = 26214400 bytes. The property is read again on every call.
        Long mimeThreshold = Long.getLong("watt.server.mime.largeDataThreshold");
        if(mimeThreshold == null){
            mimeThreshold = 25 * 1024 * 1024L; // 25 mb
        }
        JournalLogger.logDebugPlus(3, Debug2.LOG_MSG, 0, "Threshold set to "+mimeThreshold);
        return mimeThreshold;
    }	
}
