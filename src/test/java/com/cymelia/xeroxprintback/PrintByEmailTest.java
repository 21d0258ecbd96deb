/*
 * Tests printing what other apps share or view, sent by email: the file and a ticket are copied
 * into a job folder under PrintBack on the card and attached to one send intent. It also covers
 * the one-time email-client notice, the notification when the email app returns, text and
 * display-name-only content, several jobs at once, refused links and private files, and the
 * question asked before a large file.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

/** What another app shares is printed by email. */
public class PrintByEmailTest extends AppTestBase
{
	private Intent shareFile(File oFile)
	{
		return new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(oFile));
	}

	/** Print on the settings screen the shared intent opened, and wait for the email. */
	private Intent printAndWaitForEmail()
	{
		top(SettingsActivity.class);
		click(R.id.settings_print_btn);
		// host.external() is empty before the print in each caller, so the first entry is the
		// email.
		assertTrue("no email", host.await(() -> !host.external().isEmpty(), 10000));
		return host.external().get(0);
	}

	private File attachment(Intent oEmail, int i)
	{
		ArrayList<Uri> aAttachments = oEmail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// Each email here must carry exactly two attachments: index 0 the file, index 1 its
		// ticket.
		assertEquals(2, aAttachments.size());
		return new File(aAttachments.get(i).getPath());
	}

	@Test
	public void sharedFileIsEmailedWithItsTicketAndNotifiedOnReturn() throws Exception
	{
		configured(PrintUsingEnum.UsingEmail);
		File oDocument = writeFile("Download/report.pdf", "%PDF-1.4 report");
		host.launch(shareFile(oDocument));

		// the first time the email-client notice comes first
		top(SettingsActivity.class);
		click(R.id.settings_print_btn);
		top(EmailClientSelectionActivity.class);
		click(R.id.email_client_selection_message_ok_btn);
		assertTrue(host.await(() -> !host.external().isEmpty(), 10000));
		// Accepting the notice clears the setting, so the notice is shown only once.
		assertFalse(settings().GetShowEmailClientSelection());

		Intent oEmail = host.external().get(0);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, oEmail.getAction());
		assertArrayEquals(new String[] { "pc@example.com" }, oEmail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		File oFile = attachment(oEmail, 0);
		File oTicket = attachment(oEmail, 1);
		assertEquals("report.pdf", oFile.getName());
		assertEquals("%PDF-1.4 report", read(oFile));
		assertEquals("report.pdf.ticket", oTicket.getName());
		assertTrue(read(oTicket).contains("<print-agent-attributes>"));
		// The copy, its ticket and PrintJob.obj share one job folder, which sits directly under
		// PrintBack on the card.
		assertTrue(new File(oFile.getParentFile(), "PrintJob.obj").exists());
		assertEquals(oFile.getParentFile(), oTicket.getParentFile());
		assertEquals(new File(card(), "PrintBack"), oFile.getParentFile().getParentFile());

		// the email app returns: a notification, and the app closes
		host.answer(Activity.RESULT_OK, null);
		// The ticker text joins the file name and the emailed message.
		assertEquals(1, notifications().size());
		assertEquals("report.pdf Print job emailed.", notifications().get(0).tickerText.toString());
		assertNull(host.top());
	}

	@Test
	public void sharedTextAndViewedFilePrint() throws Exception
	{
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Shopping list"));
		File oText = attachment(printAndWaitForEmail(), 0);
		// Shared text has no file, so it is written to a new .txt file holding exactly the text.
		assertTrue(oText.getName().endsWith(".txt"));
		assertEquals("Shopping list", read(oText));

		// Rebooting clears the host between the two jobs, so the second email is again at index 0.
		reboot();
		File oDocument = writeFile("Download/notes.doc", "notes");
		host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(oDocument), "application/msword"));
		assertEquals("notes", read(attachment(printAndWaitForEmail(), 0)));
	}

	@Test
	public void jobsSentInQuickSuccessionAreEachPrinted() throws Exception
	{
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		host.launch();
		SettingsActivity oSettings = (SettingsActivity)host.start(new Intent(context, SettingsActivity.class));
		// as the photo shoot sends its shots: each while the one before is still being printed
		for (String sName : new String[] { "a.pdf", "b.pdf", "c.pdf" })
			oSettings.m_oPrintManager.SendPrintJob(new Intent().setData(Uri.fromFile(writeFile("Download/" + sName, sName))));
		// Three calls on one print manager, each made before the last job finished, must yield
		// three emails; the wait is doubled for that.
		assertTrue(host.await(() -> host.external().size() == 3, 20000));
		// The names go into a sorted set because the emails may come in any order.
		java.util.TreeSet<String> aPrinted = new java.util.TreeSet<String>();
		for (Intent oEmail : host.external())
			aPrinted.add(attachment(oEmail, 0).getName());
		assertEquals(new java.util.TreeSet<String>(java.util.Arrays.asList("a.pdf", "b.pdf", "c.pdf")), aPrinted);
	}

	/** Another app's files, known to it only by a display name. */
	public static class NamedFilesProvider extends ContentProvider
	{
		@Override
		public boolean onCreate()
		{
			return true;
		}

		@Override
		public Cursor query(Uri oUri, String[] aProjection, String sSelection, String[] aArgs, String sOrder)
		{
			// Every query, whatever the URI or projection, returns one row holding only the
			// display name.
			MatrixCursor oCursor = new MatrixCursor(new String[] { OpenableColumns.DISPLAY_NAME });
			oCursor.addRow(new Object[] { "minutes.doc" });
			return oCursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri oUri, String sMode) throws FileNotFoundException
		{
			// Every URI opens the same file, blob, read-only from the app's external files folder.
			return ParcelFileDescriptor.open(new File(getContext().getExternalFilesDir(null), "blob"), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public Uri insert(Uri oUri, ContentValues oValues)
		{
			return null;
		}

		@Override
		public int delete(Uri oUri, String sSelection, String[] aArgs)
		{
			return 0;
		}

		@Override
		public int update(Uri oUri, ContentValues oValues, String sSelection, String[] aArgs)
		{
			return 0;
		}

		@Override
		public String getType(Uri oUri)
		{
			// Every URI reports the msword type, matching the type on the shared intent.
			return "application/msword";
		}
	}

	@Test
	public void sharedContentWithOnlyADisplayNamePrints() throws Exception
	{
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		// The provider serves this file's contents under the name minutes.doc.
		java.nio.file.Files.write(new File(context.getExternalFilesDir(null), "blob").toPath(), "meeting notes".getBytes("UTF-8"));
		// Registers the provider under the authority used in the content URI below.
		Robolectric.setupContentProvider(NamedFilesProvider.class, "org.example.files");
		host.launch(new Intent(Intent.ACTION_SEND).setType("application/msword").putExtra(Intent.EXTRA_STREAM, Uri.parse("content://org.example.files/7")));
		File oPrinted = attachment(printAndWaitForEmail(), 0);
		// With no file path to name the copy, it takes the provider's display name.
		assertEquals("minutes.doc", oPrinted.getName());
		assertEquals("meeting notes", read(oPrinted));
	}

	@Test
	public void sharedFileServerLinkAndPrivateFilesAreRefused() throws Exception
	{
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		host.launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "see https://files.example.com/u/1/a.pdf"));
		click(R.id.settings_print_btn);
		// A file-server link in shared text is refused with a toast before any email or job folder
		// is made.
		assertTrue(host.await(() -> "Cannot print a link to a file on the file server.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertTrue(host.external().isEmpty());
		assertEquals(0, jobFolders().length);

		// a file in the app's own private storage
		reboot();
		File oPrivate = new File(context.getFilesDir(), "accounts.pdf");
		java.nio.file.Files.write(oPrivate.toPath(), "pc@example.com".getBytes("UTF-8"));
		// Shared by a file URI like any other document, the private file must still be neither
		// emailed nor copied into a job.
		host.launch(shareFile(oPrivate));
		click(R.id.settings_print_btn);
		// Waiting until no dialog is shown lets the print attempt finish before the checks.
		assertTrue(host.await(() -> dialog() == null, 10000));
		assertTrue(host.external().isEmpty());
		assertEquals(0, jobFolders().length);
	}

	@Test
	public void largeFileAsksFirst() throws Exception
	{
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		File oLarge = new File(card(), "Download/big.pdf");
		oLarge.getParentFile().mkdirs();
		RandomAccessFile oFile = new RandomAccessFile(oLarge, "rw");
		// setLength makes a 5 MB file without writing its contents, enough to bring up the
		// large-file question.
		oFile.setLength(5 * 1024 * 1024);
		oFile.close();

		host.launch(shareFile(oLarge));
		click(R.id.settings_print_btn);
		assertTrue(host.await(() -> dialog() != null && "Large file".equals(title(dialog())), 10000));
		press(AlertDialog.BUTTON_NEGATIVE);
		// Answering no sends nothing, and the print button can be pressed again.
		assertTrue(host.external().isEmpty());

		click(R.id.settings_print_btn);
		assertTrue(host.await(() -> dialog() != null && "Large file".equals(title(dialog())), 10000));
		press(AlertDialog.BUTTON_POSITIVE);
		// Checked with no wait: after yes, the email is already started when the press returns.
		assertEquals(1, host.external().size());
		assertEquals("big.pdf", attachment(host.external().get(0), 0).getName());
	}
}
