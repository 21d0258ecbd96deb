// Stand-in for the Box SDK's authentication data type (stubs/, see README).
package com.box.boxjavalibv2.interfaces;

public interface IAuthData
{
	String getAccessToken();
}
