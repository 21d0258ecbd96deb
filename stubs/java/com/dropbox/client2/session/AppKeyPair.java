// Stand-in for the Dropbox SDK's app key pair (stubs/, see README).
package com.dropbox.client2.session;

public class AppKeyPair extends TokenPair
{
	public AppKeyPair(String sKey, String sSecret)
	{
		super(sKey, sSecret);
	}
}
