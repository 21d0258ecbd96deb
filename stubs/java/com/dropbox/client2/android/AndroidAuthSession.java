// Stand-in for the Dropbox Android SDK's session (stubs/, see README). Sign-in is not rebuilt:
// startAuthentication starts AuthActivity, which grants a fresh token pair; a session built with a
// stored pair is linked.
package com.dropbox.client2.android;

import android.content.Context;
import android.content.Intent;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

public class AndroidAuthSession implements Session
{
	/** The pair the last sign-in granted, until a session takes it. */
	static AccessTokenPair s_oGrantedPair = null;
	private AccessTokenPair m_oAccessTokenPair;

	public AndroidAuthSession(AppKeyPair oAppKeyPair, AccessType eAccessType)
	{
		this(oAppKeyPair, eAccessType, null);
	}

	public AndroidAuthSession(AppKeyPair oAppKeyPair, AccessType eAccessType, AccessTokenPair oAccessTokenPair)
	{
		m_oAccessTokenPair = oAccessTokenPair;
	}

	public boolean isLinked()
	{
		return m_oAccessTokenPair != null;
	}

	public void unlink()
	{
		m_oAccessTokenPair = null;
	}

	/** True once a sign-in granted a pair; a session built with a stored pair is only linked. */
	public boolean authenticationSuccessful()
	{
		return s_oGrantedPair != null;
	}

	public void startAuthentication(Context oContext)
	{
		s_oGrantedPair = null;
		Intent oIntent = new Intent(oContext, AuthActivity.class);
		if (!(oContext instanceof android.app.Activity))
			oIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		oContext.startActivity(oIntent);
	}

	public void finishAuthentication() throws IllegalStateException
	{
		if (s_oGrantedPair != null)
		{
			m_oAccessTokenPair = s_oGrantedPair;
			s_oGrantedPair = null;
		}
		else if (m_oAccessTokenPair == null)
		{
			throw new IllegalStateException("No sign-in has completed");
		}
	}

	public AccessTokenPair getAccessTokenPair()
	{
		return m_oAccessTokenPair;
	}
}
