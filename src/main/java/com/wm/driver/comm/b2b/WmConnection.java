package com.wm.driver.comm.b2b;

import com.wm.app.b2b.client.ServiceException;
import com.wm.data.IData;
import com.wm.io.codec.CodecException;
import com.wm.util.codec.BinaryCodec;
import com.wm.util.codec.SimpleReferenceManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A client connection to a server that runs services: each invoke posts the input document to
 * /invoke/&lt;ifc&gt;/&lt;svc&gt; and reads the output document back, both in the binary codec's form.
 */
public class WmConnection {
	private final String host;
	private final int port;

	public WmConnection(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * Runs the service svc of folder ifc on the server.
	 *
	 * @throws ServiceException with the server's message when it refuses, or with the cause when
	 *             the exchange fails
	 */
	public IData invoke(String ifc, String svc, IData in) throws ServiceException {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL("http", host, port, "/invoke/" + ifc + "/" + svc).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			try (OutputStream out = conn.getOutputStream()) {
				new BinaryCodec().encode(in, out, new SimpleReferenceManager());
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				InputStream err = conn.getErrorStream();
				String message = err == null ? conn.getResponseMessage() : new String(err.readAllBytes(), StandardCharsets.UTF_8);
				throw new ServiceException(message);
			}
			try (InputStream reply = conn.getInputStream()) {
				return (IData) new BinaryCodec().decode(reply, new SimpleReferenceManager());
			}
		} catch (IOException | CodecException | ClassCastException e) {
			throw new ServiceException(ifc + ":" + svc + ": " + e, e);
		}
	}
}
