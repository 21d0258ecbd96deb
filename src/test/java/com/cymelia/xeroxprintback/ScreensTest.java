/*
 * Walks the welcome, contact and email-client notice screens through the device host and checks
 * the intents the app hands to other apps. host.external() keeps those intents oldest first, so
 * each test reads them by index in the order of its clicks, and host.back() after each returns
 * from the other app's screen. The email-client notice comes before the first email; the last test
 * checks that its OK finishes it with RESULT_OK.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.widget.TextView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;

/** Welcome instructions, contact and the email-client notice. */
public class ScreensTest extends AppTestBase
{
	@Test
	public void welcomeInstructionsSendEmailsAndOpenTheSupportSite()
	{
		// This test calls no configured; the launch shows a dialog whose positive button, followed
		// by the not-installed button, leads to the instructions.
		host.launch();
		press(AlertDialog.BUTTON_POSITIVE);
		click(R.id.welcome_not_installed_btn);
		top(WelcomeInstructionActivity.class);

		// the first email goes through the email-client notice
		click(R.id.welcome_send_to_email_btn);
		click(R.id.email_client_selection_message_ok_btn);
		// Index 0 is the instructions email, sent once the notice's OK is pressed.
		Intent oInstructions = host.external().get(0);
		assertEquals(Intent.ACTION_SEND, oInstructions.getAction());
		assertEquals("PrintBack Mobile-Installation instructions", oInstructions.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(oInstructions.getStringExtra(Intent.EXTRA_TEXT).endsWith("Learn more: https://support.example.com/printback"));
		// With another app on top, back answers it with RESULT_CANCELED and brings the
		// instructions screen back.
		host.back();

		click(R.id.welcome_feedback_btn);
		Intent oFeedback = host.external().get(1);
		assertArrayEquals(new String[] { "feedback@example.com" }, oFeedback.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject ends with the Android release the test runs under, so the expected text is
		// built from Build.VERSION.RELEASE.
		assertEquals("PrintBack feedback PrintBack Mobile Version 1.2; Android " + Build.VERSION.RELEASE, oFeedback.getStringExtra(Intent.EXTRA_SUBJECT));
		host.back();

		click(R.id.welcome_instruction_learn_more_link_label);
		// The learn-more link opens the same support address the instructions email ends with.
		assertEquals("https://support.example.com/printback", host.external().get(2).getDataString());
		host.back();

		click(R.id.welcome_instructions_ok_btn);
		top(WelcomeActivity.class);
	}

	@Test
	public void contactOpensFeedbackLinksAndAbout()
	{
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		// The contact screen is started directly above the launcher activity.
		host.start(new Intent(context, ContactActivity.class));

		click(R.id.contact_email_label_tv);
		top(EmailClientSelectionActivity.class);
		click(R.id.email_client_selection_message_ok_btn);
		assertEquals("PrintBack feedback PrintBack Mobile Version 1.2; Android " + Build.VERSION.RELEASE, host.external().get(0).getStringExtra(Intent.EXTRA_SUBJECT));
		host.back();
		// the notice is shown only once
		click(R.id.contact_email_label_tv);
		assertEquals(Intent.ACTION_SEND, host.external().get(1).getAction());
		host.back();

		// Each link goes out as an intent at indexes 2 to 4 in click order, checked after all
		// three returns.
		click(R.id.contact_twitter_label_tv);
		host.back();
		click(R.id.contact_support_label_tv);
		host.back();
		click(R.id.contact_privacy_label_tv);
		host.back();
		assertEquals("https://twitter.example.com/printback", host.external().get(2).getDataString());
		assertEquals("https://support.example.com/printback", host.external().get(3).getDataString());
		assertEquals("https://privacy.example.com/printback", host.external().get(4).getDataString());

		click(R.id.contact_about_btn);
		// The about dialog's views are looked up inside the dialog, not in the contact activity.
		AlertDialog oAbout = dialog();
		assertEquals("About", title(oAbout));
		assertEquals("PrintBack Mobile Version 1.2 (12)", ((TextView)oAbout.findViewById(R.id.about_version)).getText().toString());
		assertEquals("Copyright 2011 Cymelia", ((TextView)oAbout.findViewById(R.id.about_copyright)).getText().toString());
	}

	@Test
	public void emailClientNoticeReturnsOk()
	{
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		// Started alone, the notice's OK both finishes it with RESULT_OK and, once the host has
		// removed finishing activities, leaves another screen on top.
		Activity oNotice = host.start(new Intent(context, EmailClientSelectionActivity.class));
		click(R.id.email_client_selection_message_ok_btn);
		assertTrue(oNotice.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(oNotice).getResultCode());
		assertFalse(host.top() instanceof EmailClientSelectionActivity);
	}
}
