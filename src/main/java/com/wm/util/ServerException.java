/*
 * Carries a server failure as a LocalizedException: a bundle class, key and source ID with
 * optional substitutions, or a wrapped exception.
 */
package com.wm.util;

/**
 * A server-side failure with a localized message.
 */
public class ServerException extends LocalizedException
{
	public ServerException(Class bundleClass, String bundleKey, String sourceID)
	{
		super(bundleClass, bundleKey, sourceID);
	}

	public ServerException(Class bundleClass, String bundleKey, String sourceID, Object[] substitutions)
	{
		super(bundleClass, bundleKey, sourceID, substitutions);
	}

	public ServerException(Exception e)
	{
		super(e);
	}
}
