// Stand-in for the Box sign-in screen (stubs/, see README). Sign-in is a service that is not
// rebuilt: its Allow button (android.R.id.button1) returns RESULT_OK with an authenticated client
// under "boxAndroidClient"; backing out returns RESULT_CANCELED.
package com.box.boxandroidlibv2.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxOAuthToken;

import java.util.UUID;

public class OAuthActivity extends Activity
{
	private static final String EXTRA_CLIENT_ID = "client_id";
	private static final String EXTRA_CLIENT_SECRET = "client_secret";

	public static Intent createOAuthActivityIntent(Context oContext, String sClientId, String sClientSecret)
	{
		Intent oIntent = new Intent(oContext, OAuthActivity.class);
		oIntent.putExtra(EXTRA_CLIENT_ID, sClientId);
		oIntent.putExtra(EXTRA_CLIENT_SECRET, sClientSecret);
		return oIntent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Button oAllow = new Button(this);
		oAllow.setId(android.R.id.button1);
		oAllow.setText("Allow");
		oAllow.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View oView)
			{
				// The token is invented on the spot, with random access and refresh tokens and a
				// fixed 3600-second expiry, where the real screen gets them from Box's OAuth
				// exchange.
				BoxOAuthToken oToken = new BoxOAuthToken();
				oToken.put("access_token", UUID.randomUUID().toString());
				oToken.put("refresh_token", UUID.randomUUID().toString());
				oToken.put("token_type", "bearer");
				oToken.put("expires_in", 3600);
				BoxAndroidClient oClient = new BoxAndroidClient(getIntent().getStringExtra(EXTRA_CLIENT_ID), getIntent().getStringExtra(EXTRA_CLIENT_SECRET));
				oClient.authenticate(oToken);
				setResult(RESULT_OK, new Intent().putExtra("boxAndroidClient", oClient));
				finish();
			}
		});
		setContentView(oAllow);
	}
}
