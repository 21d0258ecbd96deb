// Stand-in for the Box SDK's token refresh callback (stubs/, see README).
package com.box.boxjavalibv2.authorization;

import com.box.boxjavalibv2.interfaces.IAuthData;

public interface OAuthRefreshListener
{
	void onRefresh(IAuthData newAuthData);
}
