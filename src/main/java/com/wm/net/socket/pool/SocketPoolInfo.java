/*
 * A plain holder of one pooled socket's endpoints and connection flag; the setters store what they
 * are given without checks, and nothing here opens or watches a socket.
 */
package com.wm.net.socket.pool;

/**
 * What a pooled socket connects: source and destination address and port.
 */
public class SocketPoolInfo
{
    /**
     * Ports are kept as strings, not numbers; connected starts false until set.
     */
    private String srcPort;
    private String srcIP;
    private String destPort;
    private String destIP;
    private boolean connected;

    public String getSrcPort() { return srcPort; }
    public void setSrcPort(String srcPort) { this.srcPort = srcPort; }
    public String getSrcIP() { return srcIP; }
    public void setSrcIP(String srcIP) { this.srcIP = srcIP; }
    public String getDestPort() { return destPort; }
    public void setDestPort(String destPort) { this.destPort = destPort; }
    public String getDestIP() { return destIP; }
    public void setDestIP(String destIP) { this.destIP = destIP; }
    public boolean isConnected() { return connected; }
    public void setConnected(boolean connected) { this.connected = connected; }
}
