package com.wm.net.mime;

import com.zallador.is.util.IOUtil;
import com.wm.data.IData;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * One leaf part of a MimeData: its headers and its content, a String or a stream. A stream is
 * handed out from its start on each call to getContent.
 */
public class MimePartData implements Serializable {
    /** The transfer encoding of a new part. */
    public String encoding = "7bit";
    private IData headers;
    private Object content;
    private boolean smime;

    public static MimePartData create() {
        return new MimePartData();
    }

    public IData getHeaders() {
        return headers;
    }

    public void setHeaders(IData headers) {
        this.headers = headers;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /** A stream that cannot mark is copied first. */
    public void setContent(InputStream in) throws MimeDataException {
        if (!in.markSupported()) {
            try {
                in = IOUtil.copyStream(in);
            } catch (IOException e) {
                throw new MimeDataException(e.getMessage());
            }
        }
        in.mark(Integer.MAX_VALUE);
        content = in;
    }

    public Object getContent() {
        if (content instanceof InputStream in) {
            try {
                in.reset();
            } catch (IOException e) {
                // a closed stream is handed out as it is
            }
        }
        return content;
    }

    public boolean isSMime() {
        return smime;
    }

    public void setSMime(boolean smime) {
        this.smime = smime;
    }

    @Override
    public String toString() {
        return "MimePartData:headers=" + headers + ",content=" + content;
    }
}
