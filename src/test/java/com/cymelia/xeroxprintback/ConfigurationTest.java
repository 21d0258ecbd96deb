/*
 * Covers the configuration screen opened from the main menu. One test checks which account views
 * each route's radio button shows and how OK validates and saves the route, address and photo
 * option; another checks that Cancel saves nothing. A third follows the security password through
 * its dialog. Results are read from the activity's result code and from a new SettingsManager each
 * time, so each check sees what was written to preferences, not the screen's own state.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The configuration screen. */
public class ConfigurationTest extends AppTestBase
{
	private ConfigurationActivity open()
	{
		shadowOf(host.top()).clickMenuItem(R.id.menu_configuration);
		host.pump();
		return top(ConfigurationActivity.class);
	}

	/**
	 * Reads from whatever activity is on top, so it follows the screen after each click.
	 */
	private int visibility(int iId)
	{
		return host.top().findViewById(iId).getVisibility();
	}

	@Test
	public void eachRouteShowsItsViewsAndOkSavesIt()
	{
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		ConfigurationActivity oConfiguration = open();
		// The email route shows only the address field; both login buttons are hidden.
		assertEquals(View.VISIBLE, visibility(R.id.configuration_account_auto_complete));
		assertEquals(View.GONE, visibility(R.id.dropbox_login_btn));
		assertEquals(View.GONE, visibility(R.id.boxnet_login_btn));

		// Each radio click swaps the visible views at once, before OK is pressed.
		click(R.id.configuration_dropbox_radiobtn);
		assertEquals(View.VISIBLE, visibility(R.id.dropbox_login_btn));
		assertEquals(View.GONE, visibility(R.id.configuration_account_auto_complete));
		click(R.id.configuration_boxnet_radiobtn);
		assertEquals(View.VISIBLE, visibility(R.id.boxnet_login_btn));
		assertEquals(View.GONE, visibility(R.id.dropbox_login_btn));

		click(R.id.configuration_email_radiobtn);
		// an address IsAccountValid refuses is only toasted
		((EditText)oConfiguration.findViewById(R.id.configuration_account_auto_complete)).setText("bob@");
		click(R.id.configuration_ok_btn);
		assertEquals("That is not a valid email address.", ShadowToast.getTextOfLatestToast());
		// An invalid address keeps the screen open, leaves the stored address unchanged and is not
		// added to the suggestions.
		top(ConfigurationActivity.class);
		assertEquals("pc@example.com", settings().GetEmailAddress());
		assertFalse(new FileManager(context).GetAutoCompleteAccounts().contains("bob@"));

		((EditText)oConfiguration.findViewById(R.id.configuration_account_auto_complete)).setText("me@example.org");
		((CheckBox)oConfiguration.findViewById(R.id.configuration_optimize_photos_for_size_cb)).setChecked(true);
		click(R.id.configuration_ok_btn);
		// OK sets RESULT_OK and finishes the screen, which leaves the main activity on top.
		assertEquals(Activity.RESULT_OK, shadowOf(oConfiguration).getResultCode());
		assertEquals(PrintUsingEnum.UsingEmail, settings().GetPrintUsing());
		assertEquals("me@example.org", settings().GetEmailAddress());
		assertTrue(settings().GetOptimizePhotosForSize());
		top(XeroxPrintBack.class);

		// the address is suggested next time
		AutoCompleteTextView oAccount = (AutoCompleteTextView)open().findViewById(R.id.configuration_account_auto_complete);
		assertEquals("me@example.org", oAccount.getText().toString());
		// The newly saved address is the last suggestion in the adapter.
		assertEquals("me@example.org", oAccount.getAdapter().getItem(oAccount.getAdapter().getCount() - 1));
	}

	@Test
	public void cancelReturnsCanceledAndSavesNothing()
	{
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		ConfigurationActivity oConfiguration = open();
		click(R.id.configuration_boxnet_radiobtn);
		click(R.id.configuration_cancel_btn);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(oConfiguration).getResultCode());
		assertEquals(PrintUsingEnum.UsingEmail, settings().GetPrintUsing());
	}

	@Test
	public void securityPasswordIsStoredEncodedAndShownEachTimeItOpens()
	{
		configured(PrintUsingEnum.UsingDropbox);
		host.launch();
		open();
		click(R.id.configuration_security_psswd_btn);
		((EditText)dialog().findViewById(R.id.security_password_et_id)).setText("secret");
		press(AlertDialog.BUTTON_POSITIVE);
		// The stored value differs from the typed text, while the decrypting getter returns the
		// original.
		assertNotEquals("secret", settings().GetServicePassword());
		assertEquals("secret", settings().GetDecryptedServicePassword());

		// reopened in a new configuration screen, then again after a cancel
		click(R.id.configuration_ok_btn);
		open();
		click(R.id.configuration_security_psswd_btn);
		EditText oField = (EditText)dialog().findViewById(R.id.security_password_et_id);
		assertEquals("secret", oField.getText().toString());
		oField.setText("other");
		// The negative button closes the dialog and keeps the old password.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("secret", settings().GetDecryptedServicePassword());
		assertFalse(dialog() != null);
		click(R.id.configuration_security_psswd_btn);
		// Reopening shows the stored password again, not the discarded "other".
		assertEquals("secret", ((EditText)dialog().findViewById(R.id.security_password_et_id)).getText().toString());
	}
}
