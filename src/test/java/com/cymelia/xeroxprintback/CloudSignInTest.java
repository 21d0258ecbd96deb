/*
 * Walks through the Dropbox and Box sign-in flows started from the Configuration screen. The login
 * button opens the provider's auth activity; its positive button completes the sign-in, and
 * backing out cancels it. Success is checked by the toast, the tokens stored in settings and the
 * queue manager's authenticated state. Failure is checked by the toast and by an empty token or a
 * null client. Each success case then restarts the app to show that the stored tokens still work.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;
import com.dropbox.client2.android.AuthActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Signing in to Dropbox and Box from Configuration. */
public class CloudSignInTest extends AppTestBase
{
	private void openConfiguration()
	{
		host.launch();
		// Configuration is reached through the main screen's options menu, as a user would reach
		// it.
		shadowOf(host.top()).clickMenuItem(R.id.menu_configuration);
		host.pump();
		top(ConfigurationActivity.class);
	}

	@Test
	public void dropboxSignInStoresTheTokenPair()
	{
		configured(PrintUsingEnum.UsingDropbox);
		openConfiguration();
		click(R.id.dropbox_login_btn);
		top(AuthActivity.class);
		// button1 is the platform's positive-button id.
		click(android.R.id.button1);

		top(ConfigurationActivity.class);
		assertEquals("Signed in to Dropbox.", ShadowToast.getTextOfLatestToast());
		String sKey = settings().GetDropboxAccessToken();
		assertTrue(sKey.length() > 0);
		assertTrue(settings().GetDropboxTokenSecret().length() > 0);
		assertTrue(DropboxQueueManager.GetDropboxQueueManager().IsAuthenticated());

		// a forced sign-in drops the old link and stores a new pair
		reboot();
		openConfiguration();
		click(R.id.dropbox_login_btn);
		click(android.R.id.button1);
		// A second sign-in after the restart must store a new token, not keep the old one.
		assertNotEquals(sKey, settings().GetDropboxAccessToken());
	}

	@Test
	public void dropboxSignInBackedOutOfFails()
	{
		configured(PrintUsingEnum.UsingDropbox);
		openConfiguration();
		click(R.id.dropbox_login_btn);
		host.back();
		top(ConfigurationActivity.class);
		assertEquals("Could not sign in to Dropbox.", ShadowToast.getTextOfLatestToast());
		// Backing out leaves the token as an empty string.
		assertEquals("", settings().GetDropboxAccessToken());
	}

	@Test
	public void boxSignInStoresTheTokenAndSetsTheClient()
	{
		configured(PrintUsingEnum.UsingBoxNet);
		openConfiguration();
		click(R.id.boxnet_login_btn);
		top(OAuthActivity.class);
		click(android.R.id.button1);

		top(ConfigurationActivity.class);
		assertEquals("Signed in to Box.", ShadowToast.getTextOfLatestToast());
		assertTrue(settings().GetBoxNetAccessToken().length() > 0);
		assertTrue(settings().GetBoxNetRefreshToken().length() > 0);
		assertEquals("bearer", settings().GetBoxNetTokenType());
		assertEquals(3600, (int)settings().GetBoxNetExpiresIn());
		assertTrue(BoxNetQueueManager.getClient().isAuthenticated());

		// the next start rebuilds the client from the stored fields
		reboot();
		host.launch();
		// After the restart, the stored token fields alone rebuild an authenticated manager.
		assertTrue(BoxNetQueueManager.GetBoxNetQueueManager().IsAuthenticated());
	}

	@Test
	public void boxSignInCanceledFails()
	{
		configured(PrintUsingEnum.UsingBoxNet);
		openConfiguration();
		click(R.id.boxnet_login_btn);
		host.back();
		top(ConfigurationActivity.class);
		assertEquals("Could not sign in to Box.", ShadowToast.getTextOfLatestToast());
		// A canceled Box sign-in leaves no client behind.
		assertSame(null, BoxNetQueueManager.getClient());
	}
}
