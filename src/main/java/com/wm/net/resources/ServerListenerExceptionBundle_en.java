package com.wm.net.resources;

/**
 * The English messages of the TLS socket factory, loadable by this class name.
 */
public class ServerListenerExceptionBundle_en extends ServerListenerExceptionBundle {
}
