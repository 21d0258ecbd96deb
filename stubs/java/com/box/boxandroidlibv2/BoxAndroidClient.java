// Stand-in for the Box Android SDK's client (stubs/, see README). It holds the app's id and secret
// and the OAuth token; its managers work on the Box folder.
package com.box.boxandroidlibv2;

import android.os.Parcel;
import android.os.Parcelable;

import com.box.boxjavalibv2.authorization.OAuthRefreshListener;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.box.boxjavalibv2.resourcemanagers.BoxFilesManager;
import com.box.boxjavalibv2.resourcemanagers.BoxFoldersManager;

import java.util.ArrayList;

public class BoxAndroidClient implements Parcelable
{
	/**
	 * Only these four token values survive a round trip through a Parcel; anything else stored on
	 * the token is dropped.
	 */
	private static final String[] TOKEN_FIELDS = { "access_token", "refresh_token", "token_type", "expires_in" };
	private final String m_sClientId;
	private final String m_sClientSecret;
	private BoxOAuthToken m_oAuthData = null;
	private final ArrayList<OAuthRefreshListener> m_aRefreshListeners = new ArrayList<OAuthRefreshListener>();

	public BoxAndroidClient(String sClientId, String sClientSecret)
	{
		m_sClientId = sClientId;
		m_sClientSecret = sClientSecret;
	}

	public void authenticate(IAuthData oAuthData)
	{
		m_oAuthData = (BoxOAuthToken)oAuthData;
	}

	public boolean isAuthenticated()
	{
		return m_oAuthData != null && m_oAuthData.getAccessToken() != null && m_oAuthData.getAccessToken().length() > 0;
	}

	/**
	 * Listeners are only stored here and never called, because this stub never refreshes the
	 * token, unlike the real SDK, which calls them after it refreshes an expired token.
	 */
	public void addOAuthRefreshListener(OAuthRefreshListener oListener)
	{
		m_aRefreshListeners.add(oListener);
	}

	public BoxOAuthToken getAuthData() throws AuthFatalFailureException
	{
		if (!isAuthenticated())
			throw new AuthFatalFailureException("Not authenticated");
		return m_oAuthData;
	}

	public BoxFoldersManager getFoldersManager()
	{
		return new BoxFoldersManager(m_oAuthData);
	}

	public BoxFilesManager getFilesManager()
	{
		return new BoxFilesManager(m_oAuthData);
	}

	public int describeContents()
	{
		return 0;
	}

	public void writeToParcel(Parcel oParcel, int iFlags)
	{
		oParcel.writeString(m_sClientId);
		oParcel.writeString(m_sClientSecret);
		oParcel.writeInt(m_oAuthData == null ? 0 : 1);
		if (m_oAuthData != null)
			for (String sField : TOKEN_FIELDS)
				oParcel.writeString(m_oAuthData.getValue(sField) == null ? null : m_oAuthData.getValue(sField).toString());
	}

	public static final Parcelable.Creator<BoxAndroidClient> CREATOR = new Parcelable.Creator<BoxAndroidClient>()
	{
		public BoxAndroidClient createFromParcel(Parcel oParcel)
		{
			BoxAndroidClient oClient = new BoxAndroidClient(oParcel.readString(), oParcel.readString());
			if (oParcel.readInt() == 1)
			{
				BoxOAuthToken oToken = new BoxOAuthToken();
				for (String sField : TOKEN_FIELDS)
					oToken.put(sField, oParcel.readString());
				oClient.authenticate(oToken);
			}
			return oClient;
		}

		public BoxAndroidClient[] newArray(int iSize)
		{
			return new BoxAndroidClient[iSize];
		}
	};
}
