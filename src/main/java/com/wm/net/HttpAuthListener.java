package com.wm.net;

import java.net.URL;

/**
 * Told of each outgoing authentication attempt, before the request is sent again.
 */
public interface HttpAuthListener
{
    /** scheme is the challenge answered: "Digest" or "NTLM". */
    void authenticating(URL url, String scheme, String user);
}
