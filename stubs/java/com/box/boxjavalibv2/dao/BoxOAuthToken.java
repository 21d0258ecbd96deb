// Stand-in for the Box SDK's OAuth token (stubs/, see README): the standard OAuth 2.0 fields.
package com.box.boxjavalibv2.dao;

import com.box.boxjavalibv2.interfaces.IAuthData;

public class BoxOAuthToken extends BoxTypedObject implements IAuthData
{
	public String getAccessToken()
	{
		return (String)getValue("access_token");
	}

	public String getRefreshToken()
	{
		return (String)getValue("refresh_token");
	}

	public String getTokenType()
	{
		return (String)getValue("token_type");
	}

	public Integer getExpiresIn()
	{
		Object oValue = getValue("expires_in");
		return (oValue == null) ? null : Integer.valueOf(oValue.toString());
	}
}
