// Stand-in for the Dropbox SDK's access token pair (stubs/, see README).
package com.dropbox.client2.session;

public class AccessTokenPair extends TokenPair
{
	public AccessTokenPair(String sKey, String sSecret)
	{
		super(sKey, sSecret);
	}
}
