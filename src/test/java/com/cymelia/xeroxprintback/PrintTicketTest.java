/*
 * Prints through the app and reads the ticket file written into the job's folder, checking that
 * settings chosen beforehand appear as ticket elements and that unset options are left out. The
 * first test shares plain text with email as the route; the second shares a photo with Dropbox as
 * the route, passing through the preview screen, and expects defaults. printAndReadTicket waits up
 * to ten seconds, pumping the host, until exactly one job folder holds PrintJob.obj, and value
 * pulls one element's text out of the ticket with a regular expression.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The ticket of a printed job carries the print settings. */
public class PrintTicketTest extends AppTestBase
{
	/**
	 * Returns the text of the first element named sTag, attributes allowed, or null when none
	 * matches; for example <copies>3</copies> gives 3. The closing tag must match exactly, so
	 * job-originating-user-password does not pick up the text of
	 * job-originating-user-password-encryption; text holding a nested tag never matches.
	 */
	private static String value(String sTicket, String sTag)
	{
		Matcher oMatcher = Pattern.compile("<" + sTag + "[^>]*>([^<]*)</" + sTag + ">").matcher(sTicket);
		return oMatcher.find() ? oMatcher.group(1) : null;
	}

	/** Prints on the settings screen on top and reads the job's ticket. */
	private String printAndReadTicket()
	{
		click(R.id.settings_print_btn);
		assertTrue(host.await(() -> jobFolders().length == 1 && new File(jobFolders()[0], "PrintJob.obj").exists(), 10000));
		// Only the first file ending in .ticket is read.
		File[] aTickets = jobFolders()[0].listFiles((oDir, sName) -> sName.endsWith(".ticket"));
		try
		{
			return read(aTickets[0]);
		}
		catch (java.io.IOException e)
		{
			// Wrapping the IOException lets callers do without a throws clause while still failing
			// the test.
			throw new AssertionError(e);
		}
	}

	@Test
	public void ticketHoldsTheSettings()
	{
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		settings().SetCopies(3);
		settings().SetHoldPrint(true);
		settings().SetCopyToDownloads(true);
		settings().SetCopyOnly(true);
		// Both axes get the same size name; the ticket then shows 4 × 2540 = 10160 for x and 6 ×
		// 2540 = 15240 for y.
		settings().SetImageSizeX("4x6");
		settings().SetImageSizeY("4x6");
		settings().SetServicePassword("secret");

		host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"));
		String sTicket = printAndReadTicket();
		assertEquals("3", value(sTicket, "copies"));
		assertEquals("indefinite", value(sTicket, "job-hold-until"));
		assertEquals("save-only", value(sTicket, "save-disposition"));
		assertEquals("file://Downloads", value(sTicket, "save-location"));
		assertEquals("10160", value(sTicket, "x-dimension"));
		assertEquals("15240", value(sTicket, "y-dimension"));
		// "secret" encoded with the service's simple cipher, two hex digits a byte
		assertEquals("030e0717151f", value(sTicket, "job-originating-user-password"));
		assertEquals("xerox-simple-1", value(sTicket, "job-originating-user-password-encryption"));
	}

	@Test
	public void ticketNamesTheCloudFolderForPhotosAndPrintsWithoutCopies() throws Exception
	{
		configured(PrintUsingEnum.UsingDropbox);
		settings().SetCopyToDropbox(true);
		// A 60 by 40 picture on the card is shared, which shows the preview screen; its print
		// button leads on to the screen whose print button printAndReadTicket presses.
		File oPhoto = writePicture("DCIM/photo.jpg", 60, 40);
		host.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(oPhoto)));
		click(R.id.preview_print_btn);
		String sTicket = printAndReadTicket();
		assertEquals("print-save", value(sTicket, "save-disposition"));
		assertEquals("dropbox://PrintBack/Photos", value(sTicket, "save-location"));
		assertEquals("1", value(sTicket, "copies"));
		// contains checks that the element is absent altogether, which value alone could not tell
		// from an element with nested content.
		assertFalse(sTicket.contains("job-hold-until"));
		assertFalse(sTicket.contains("job-originating-user-password"));
	}
}
