/*
 * Runs the Dropbox sign-in flow on top of the shared DropboxQueueManager. onCreate reuses that
 * manager, or creates one if none exists yet, and unlinks the session first when the launching
 * intent forces authentication. It then starts the library's authentication screen. When the user
 * comes back, onPause has already set a flag, so onResume completes the session, stores the token
 * pair, shows a toast and closes.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.TokenPair;

import java.util.Formatter;

public class DropboxAuthActivity extends Activity 
{
	private DropboxQueueManager.DropboxAPIWrapper m_oDropboxAPI;
	private DropboxQueueManager m_oDropboxQueueManager;
	private boolean m_bStartedAuthentication = false;
	private Intent m_oAuthIntent = null;
	private Context m_oContext = null;
	private Formatter m_oFormatter = null;

	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);

        m_oFormatter = new Formatter();
        
        m_oContext = this;
        
        m_oAuthIntent = getIntent();
		// A missing extra reads as false, so a plain launch starts sign-in only when the session
		// has not already succeeded.
		boolean bForceAuthentication = m_oAuthIntent.getBooleanExtra(m_oContext.getString(R.string.dropbox_force_authentication_key), false);

        m_oDropboxQueueManager = DropboxQueueManager.GetDropboxQueueManager();
        // The constructor stores itself as the static instance and rebuilds a linked session from
        // any saved tokens.
        if (m_oDropboxQueueManager == null)
        	m_oDropboxQueueManager = new DropboxQueueManager(m_oContext);
        	
        m_oDropboxAPI = m_oDropboxQueueManager.GetDropboxAPI();
		// Unlinking drops the old tokens so a forced sign-in begins from scratch.
		if (bForceAuthentication && m_oDropboxAPI.GetDropboxSessionAPI().getSession().isLinked())
			m_oDropboxAPI.GetDropboxSessionAPI().getSession().unlink();
        	
        if (bForceAuthentication || !m_oDropboxAPI.GetDropboxSessionAPI().getSession().authenticationSuccessful()) 
        {
			m_oDropboxAPI.GetDropboxSessionAPI().getSession().startAuthentication(DropboxAuthActivity.this);
        } 
	} 
	
    @Override
    protected void onPause()
    {
        // Leaving for the authentication screen sets this flag, so the first onResume right after
        // onCreate does nothing.
        m_bStartedAuthentication = true;
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (m_bStartedAuthentication) 
        {
            AndroidAuthSession oDBAndroidSession = m_oDropboxAPI.GetDropboxSessionAPI().getSession();

            if (oDBAndroidSession.authenticationSuccessful()) 
            {
                // MANDATORY call to complete auth.
                // Sets the access token on the session
                try 
                {
                    oDBAndroidSession.finishAuthentication();

                    TokenPair oAuthTokens = oDBAndroidSession.getAccessTokenPair();

                    // Saving the key and secret lets a later DropboxAPIWrapper build an already
                    // linked session without signing in again.
                    m_oDropboxQueueManager.GetDropboxAPI().StoreKeys(oAuthTokens.key, oAuthTokens.secret);

                    showToast(m_oFormatter.format(getString(R.string.cloud_authentication_succeeded), "Dropbox").toString());
                    finish();
                } 
                catch (IllegalStateException e) 
                {
                    // Unlike the unsuccessful branch below, this path does not call finish, so the
                    // activity stays open.
                    showToast(m_oFormatter.format(getString(R.string.cloud_error_authentication_failed), "Dropbox").toString());
                } 
            }
            else
            {
                showToast(m_oFormatter.format(getString(R.string.cloud_error_authentication_failed), "Dropbox").toString());
                finish();
            }
        }
    } 
   
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }
    
    private void showToast(String msg) 
	{
		Toast oToast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
		// The toast is centred and then shifted 50 pixels up.
		oToast.setGravity(Gravity.CENTER, 0, -50);
		oToast.show();
	}
}
