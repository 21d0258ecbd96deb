// Stand-in for the Dropbox sign-in screen (stubs/, see README). Sign-in is a service that is not
// rebuilt: this activity grants a fresh token pair and finishes.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;

import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

public class AuthActivity extends Activity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AndroidAuthSession.s_oGrantedPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
		setResult(RESULT_OK);
		finish();
	}
}
