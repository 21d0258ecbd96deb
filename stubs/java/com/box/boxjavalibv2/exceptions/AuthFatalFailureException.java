// Stand-in for the Box SDK's failed authentication error (stubs/, see README).
package com.box.boxjavalibv2.exceptions;

public class AuthFatalFailureException extends Exception
{
	public AuthFatalFailureException(String sMessage)
	{
		super(sMessage);
	}
}
