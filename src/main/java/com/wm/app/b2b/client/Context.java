package com.wm.app.b2b.client;

import com.wm.driver.comm.b2b.WmConnection;

/**
 * A client's connection to a server, through which it invokes the server's services.
 */
public class Context extends WmConnection {
	public Context(String host, int port) {
		super(host, port);
	}
}
