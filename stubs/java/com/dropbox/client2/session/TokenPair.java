// Stand-in for the Dropbox SDK's key and secret pair (stubs/, see README).
package com.dropbox.client2.session;

public abstract class TokenPair
{
	public final String key;
	public final String secret;

	protected TokenPair(String sKey, String sSecret)
	{
		key = sKey;
		secret = sSecret;
	}
}
