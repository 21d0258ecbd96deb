// Stand-in for the Dropbox SDK's error type (stubs/, see README).
package com.dropbox.client2.exception;

public class DropboxException extends Exception
{
	public DropboxException(String sMessage)
	{
		super(sMessage);
	}
}
