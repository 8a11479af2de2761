package com.wm.passman;

import com.wm.util.security.WmSecureString;

/**
 * Keeps secrets under handles.
 */
public interface PasswordManager {
	void storePassword(String handle, WmSecureString password) throws PasswordManagerException;

	/** The secret stored under the handle; an unknown handle throws. */
	WmSecureString retrievePassword(String handle) throws PasswordManagerException;

	void removePassword(String handle) throws PasswordManagerException;
}
