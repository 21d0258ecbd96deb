/*
 * Stores the new OAuth tokens each time the Box library refreshes them. It writes them to the same
 * queue manager that BoxNetAuthActivity fills at sign-in.
 */
package com.cymelia.xeroxprintback;

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.interfaces.IAuthData;

public class BoxNetOAuthRefreshListener implements OAuthRefreshListener {

    private BoxNetQueueManager m_BoxNetQueueManager = null;

    public BoxNetOAuthRefreshListener()
    {
        // Keeps whatever manager exists when the listener is built, so the manager must exist by
        // then.
        m_BoxNetQueueManager = BoxNetQueueManager.GetBoxNetQueueManager();
    }
    
    @Override
    public void onRefresh(IAuthData newAuthData) {
        // The cast assumes that refreshed auth data is always a BoxOAuthToken.
        BoxOAuthToken token = (BoxOAuthToken)newAuthData;
        String accessToken = token.getAccessToken();
        String refreshToken = token.getRefreshToken();
        String tokenType = token.getTokenType();
        Integer expiresIn = token.getExpiresIn();

        m_BoxNetQueueManager.StoreAuthData(accessToken, refreshToken, tokenType, expiresIn);
    }

}
