package com.webmethods.sc.security.passman;

/**
 * A store of secrets under handles.
 */
public interface PasswordManager extends com.wm.passman.PasswordManager {
}
