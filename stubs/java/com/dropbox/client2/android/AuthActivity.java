// Stand-in for the Dropbox sign-in screen (stubs/, see README). Sign-in is a service that is not
// rebuilt: its Allow button (android.R.id.button1) grants a fresh token pair and finishes; backing
// out grants nothing.
package com.dropbox.client2.android;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dropbox.client2.session.AccessTokenPair;

import java.util.UUID;

public class AuthActivity extends Activity
{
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
				AndroidAuthSession.s_oGrantedPair = new AccessTokenPair(UUID.randomUUID().toString(), UUID.randomUUID().toString());
				setResult(RESULT_OK);
				finish();
			}
		});
		setContentView(oAllow);
	}
}
