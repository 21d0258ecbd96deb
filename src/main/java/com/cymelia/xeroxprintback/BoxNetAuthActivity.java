/*
 * Runs Box OAuth sign-in and saves the resulting tokens. onCreate makes sure a BoxNetQueueManager
 * exists, then starts the library's OAuthActivity with the app's client ID and secret. The result
 * comes back through onActivityResult, which calls onAuthenticated and then closes this activity.
 * On success the token fields go to the queue manager, and the client is set statically on
 * BoxNetQueueManager for later use.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Toast;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;

import java.util.Formatter;

public class BoxNetAuthActivity extends Activity {
    private static final int BOXNET_REQUEST_CODE = 100;
    private static final String ALLOW_LOAD_REDIRECT_PAGE = "allowloadredirectpage";
    private BoxNetQueueManager m_oBoxNetQueueManager = null;
    private Context m_oContext = null;
    private Formatter m_oFormatter = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_oFormatter = new Formatter();
        m_oContext = this;
        // Reuses the shared manager if one exists, and otherwise creates one bound to this
        // activity.
        m_oBoxNetQueueManager = BoxNetQueueManager.GetBoxNetQueueManager();
        if(m_oBoxNetQueueManager == null)
            m_oBoxNetQueueManager = new BoxNetQueueManager(m_oContext);

        Intent intent = OAuthActivity.createOAuthActivityIntent(this, BoxNetQueueManager.CLIENT_ID, BoxNetQueueManager.CLIENT_SECRET);
        // Tells the OAuth screen not to load the redirect page.
        intent.putExtra(ALLOW_LOAD_REDIRECT_PAGE, false);
        startActivityForResult(intent, BOXNET_REQUEST_CODE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes are ignored, and the activity stays open for them.
        if (requestCode == BOXNET_REQUEST_CODE) {
            onAuthenticated(resultCode, data);
            finish();
        }
    }
    
    private void onAuthenticated(int resultCode, Intent data) {
        // A cancelled or failed sign-in shows an error toast and stores nothing.
        if (Activity.RESULT_OK != resultCode) {
            // The string resource receives "Box" as its format argument.
            showToast(m_oFormatter.format(getString(R.string.cloud_error_authentication_failed), "Box").toString());
            return;
        }

        // OAuth succeeded, retrieve the client from the Intent
        BoxAndroidClient client = data.getParcelableExtra("boxAndroidClient");
        if (client == null) {
            showToast(m_oFormatter.format(getString(R.string.cloud_error_authentication_failed), "Box").toString());
            return;
        }

        try
        {
            // getAuthData can throw AuthFatalFailureException, and in that case nothing is stored
            // and no toast is shown.
            BoxOAuthToken token = client.getAuthData();
            String accessToken = token.getAccessToken();
            String refreshToken = token.getRefreshToken();
            String tokenType = token.getTokenType();
            Integer expiresIn = token.getExpiresIn();
            m_oBoxNetQueueManager.StoreAuthData(accessToken, refreshToken, tokenType, expiresIn);
            
            // The tokens are stored before the client is published, so code that uses the client
            // finds them in place.
            BoxNetQueueManager.setClient(client);    

            showToast(m_oFormatter.format(getString(R.string.cloud_authentication_succeeded), "Box").toString());
            
        }catch (AuthFatalFailureException e) {
            e.printStackTrace();
        }
        
    }
    
    private void showToast( String msg )
    {
        Toast oToast= Toast.makeText(this, msg, Toast.LENGTH_LONG );
        // Centres the toast and shifts it 50 pixels up from the centre.
        oToast.setGravity( Gravity.CENTER, 0, -50 );
        oToast.show();
    }
    
}
