package com.wm.net;

import com.zallador.net.IPAddressUtil;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The start line and fields of an HTTP message: kind 1 is a request for a URL, kind 2 a
 * response, which is read rather than written. Field names are matched without regard to case, and fields keep their order.
 */
public class HttpHeader
{
    /** Request methods by request type. */
    public static String[] reqStrType = { "DELETE", "GET", "POST", "HEAD", "CONNECT", "OPTIONS", "PUT", "TRACE", "PATCH" };

    private URL url;
    private int requestType = 1;
    private boolean usingProxy;
    private int connectPort = -1;
    private String version = "HTTP/1.1";
    private int responseCode = -1;
    private String responseMessage;
    private final ArrayList<String[]> fields = new ArrayList<String[]>();

    public HttpHeader(int kind, URL u)
    {
        this.url = u;
    }

    public HttpHeader(int kind)
    {
        this(kind, null);
    }

    public void setURL(URL u) { url = u; }

    public void addField(String name, String value)
    {
        fields.add(new String[] { name, value });
    }

    /** Replaces the value of the first field of that name, or adds the field. */
    public void setField(String name, String value)
    {
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name)) {
                f[1] = value;
                return;
            }
        }
        addField(name, value);
    }

    /** Removes every field of that name. */
    public void clearField(String name)
    {
        fields.removeIf(f -> f[0].equalsIgnoreCase(name));
    }

    /** The value of the first field of that name, or null. */
    public String getFieldValue(String name)
    {
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name)) {
                return f[1];
            }
        }
        return null;
    }

    /** The values of all fields of that name. */
    public ArrayList<String> getFieldValues(String name)
    {
        ArrayList<String> values = new ArrayList<String>();
        for (String[] f : fields) {
            if (f[0].equalsIgnoreCase(name)) {
                values.add(f[1]);
            }
        }
        return values;
    }

    /** The value of the n-th field, or null past the end. */
    public String getFieldValue(int n)
    {
        return n >= 0 && n < fields.size() ? fields.get(n)[1] : null;
    }

    /** The name of the n-th field, or null past the end. */
    public String getFieldAttribute(int n)
    {
        return n >= 0 && n < fields.size() ? fields.get(n)[0] : null;
    }

    public int getResponseCode() { return responseCode; }

    public String getResponseMessage() { return responseMessage; }

    public String getVersion() { return version; }

    public boolean isChunked()
    {
        String te = getFieldValue("Transfer-Encoding");
        return te != null && te.toLowerCase().contains("chunked");
    }

    public void setRequestType(int type) { requestType = type; }

    public int getRequestType() { return requestType; }

    /** Through an HTTP proxy the request line carries the absolute URI. */
    public void setUsingProxy(boolean usingProxy) { this.usingProxy = usingProxy; }

    /** The port of a CONNECT request line. */
    public void setConnectPort(int port) { connectPort = port; }

    private String requestTarget()
    {
        if (requestType == 4) {
            if (url == null) {
                String h = getFieldValue("Host");
                return connectPort < 0 ? h : IPAddressUtil.concatHostAndPortString(
                    h.replaceFirst(":\\d+$", "").replaceAll("^\\[|\\]$", ""), connectPort);
            }
            return IPAddressUtil.concatHostAndPortString(url.getHost(), connectPort >= 0 ? connectPort
                : url.getPort() >= 0 ? url.getPort() : url.getDefaultPort());
        }
        String file = url.getPath().isEmpty() ? "/" + url.getFile() : url.getFile();
        if (usingProxy) {
            return url.getProtocol() + "://" + url.getAuthority() + file;
        }
        return file;
    }

    /**
     * Writes the request line and the fields. Through an HttpOutputStream the header is written
     * once, as that stream sends it.
     */
    public void write(OutputStream out) throws IOException
    {
        if (out instanceof HttpOutputStream) {
            ((HttpOutputStream) out).sendHeader();
            return;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(reqStrType[requestType]).append(' ').append(requestTarget()).append(' ').append(version).append("\r\n");
        for (String[] f : fields) {
            sb.append(f[0]).append(": ").append(f[1]).append("\r\n");
        }
        out.write(sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
    }

    /**
     * Reads a status line and the fields up to the empty line. Through an HttpInputStream the
     * stream then gives the body that this header announces. The end of the stream before a
     * status line throws an EOFException.
     */
    public void read(InputStream in) throws IOException
    {
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            throw new EOFException("Connection closed before the response");
        }
        String[] status = line.split(" ", 3);
        try {
            version = status[0];
            responseCode = Integer.parseInt(status[1]);
        } catch (RuntimeException e) {
            throw new IOException("Bad HTTP status line: " + line);
        }
        responseMessage = status.length > 2 ? status[2] : "";
        fields.clear();
        while ((line = readLine(in)) != null && !line.isEmpty()) {
            int colon = line.indexOf(':');
            if ((line.charAt(0) == ' ' || line.charAt(0) == '\t') && !fields.isEmpty()) {
                String[] last = fields.get(fields.size() - 1);
                last[1] = last[1] + " " + line.trim();
            } else if (colon > 0) {
                addField(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        if (in instanceof HttpInputStream) {
            ((HttpInputStream) in).startBody(this);
        }
    }

    /** A line without its CR LF, or null at the end of the stream. */
    static String readLine(InputStream in) throws IOException
    {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            line.write(c);
        }
        if (c < 0 && line.size() == 0) {
            return null;
        }
        String s = line.toString(StandardCharsets.ISO_8859_1);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }
}
