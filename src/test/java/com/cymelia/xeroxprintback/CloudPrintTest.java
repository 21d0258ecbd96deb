/*
 * Sends print jobs through the print service to the Dropbox and Box folders that AppTestBase makes
 * for each test. Each test then checks what lands in the account's Print Queue folder, and the
 * single notification's icon, title, text and tap target. It also checks whether the local job
 * folder under PrintBack is gone. Other tests call the queue managers directly to force failures,
 * submit a job before the service binding exists, or run the queue task over a job eight days old.
 * Waits poll the notification count, because uploads finish after the print click returns.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

/** Printing through the print service to Dropbox and Box. */
public class CloudPrintTest extends AppTestBase
{
	private File dropbox()
	{
		return new File(System.getProperty("dropbox.stub.dir"));
	}

	private File box()
	{
		return new File(System.getProperty("box.stub.dir"));
	}

	/** Shares a document with the app and prints it. */
	private void printDocument() throws Exception
	{
		File oDocument = writeFile("Download/report.pdf", "%PDF-1.4 report");
		// The share opens the settings screen on top, so its print button is what gets clicked
		// next.
		host.launch(new Intent(Intent.ACTION_SEND).setType("application/pdf").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(oDocument)));
		click(R.id.settings_print_btn);
	}

	/**
	 * Fails unless the folder exists and holds exactly one entry, so a leftover or duplicate job
	 * also fails.
	 */
	private File onlyChild(File oFolder)
	{
		File[] aChildren = oFolder.listFiles();
		assertNotNull(oFolder + " missing", aChildren);
		assertEquals(1, aChildren.length);
		return aChildren[0];
	}

	/** Icon, title, text and the launcher behind the notification. */
	private void assertNotification(Notification oNotification, int iIcon, String sTitle, String sText)
	{
		// The remote views are inflated into a throwaway parent so their title, text and image can
		// be read back.
		View oView = oNotification.contentView.apply(context, new FrameLayout(context));
		assertEquals(sTitle, ((TextView)oView.findViewById(R.id.status_notification_title)).getText().toString());
		assertEquals(sText, ((TextView)oView.findViewById(R.id.status_notification_text)).getText().toString());
		ImageView oImage = (ImageView)oView.findViewById(R.id.status_notification_image);
		// Compares the resource id the drawable was built from, not its pixels.
		assertEquals(iIcon, shadowOf(oImage.getDrawable()).getCreatedFromResId());
		Intent oTap = shadowOf(oNotification.contentIntent).getSavedIntent();
		// Tapping the notification must open the main XeroxPrintBack activity.
		assertEquals(XeroxPrintBack.class.getName(), oTap.getComponent().getClassName());
	}

	@Test
	public void dropboxJobIsUploadedAndNotified() throws Exception
	{
		signedIn(PrintUsingEnum.UsingDropbox);
		printDocument();

		File oQueue = new File(dropbox(), "Xerox PrintBack/Print Queue");
		// Waits up to 40 seconds; the single notification marks the end of the upload, so the
		// queue folder is read only afterwards.
		assertTrue("not uploaded", host.await(() -> notifications().size() == 1, 40000));
		File oJob = onlyChild(oQueue);
		assertEquals("%PDF-1.4 report", read(new File(oJob, "report.pdf")));
		assertTrue(read(new File(oJob, "report.pdf.ticket")).contains("<copies"));
		// Exactly two files: the document and its ticket.
		assertEquals(2, oJob.list().length);
		assertNotification(notifications().get(0), R.drawable.misc_notification_ok, "PrintBack Mobile - Upload succeeded", "report.pdf");
		// A successful upload leaves no local job folder on the card.
		assertEquals(0, jobFolders().length);
	}

	@Test
	public void dropboxFailedUploadNotifiesAndCancelAllClearsTheQueue() throws Exception
	{
		signedIn(PrintUsingEnum.UsingDropbox);
		// the account's folder can't be made: a file holds its name
		new FileOutputStream(new File(dropbox(), "Xerox PrintBack")).close();
		printDocument();

		assertTrue(host.await(() -> notifications().size() == 1, 40000));
		assertNotification(notifications().get(0), R.drawable.misc_notification_fault, "PrintBack Mobile - Upload failed", "report.pdf");
		// The failed job's local folder is kept.
		assertEquals(1, jobFolders().length);

		// what the background task does once the retries are spent
		DropboxQueueManager.GetDropboxQueueManager().CancelAllPrintJobs();
		// Cancelling removes the folder and rewrites the notification, whose ticker then starts
		// with the file name and ends with "Upload canceled".
		assertEquals(0, jobFolders().length);
		assertTrue(notifications().get(0).tickerText.toString().endsWith("Upload canceled"));
		assertTrue(notifications().get(0).tickerText.toString().startsWith("report.pdf"));
	}

	@Test
	public void dropboxJobThatBreaksOffLeavesNoFolderAndIsNotified() throws Exception
	{
		signedIn(PrintUsingEnum.UsingDropbox);
		host.launch();
		// the print file is gone by the time its upload starts
		File oGone = new File(card(), "PrintBack/job/gone.pdf");
		PrintJob oJob = new PrintJob(Uri.parse(oGone.getPath()), Uri.parse(oGone.getPath() + ".ticket"), null, 4, 9);
		// UploadPrintJob returns false and still posts the fault notification, named after the
		// print file.
		assertFalse(DropboxQueueManager.GetDropboxQueueManager().UploadPrintJob(oJob));
		assertEquals(0, new File(dropbox(), "Xerox PrintBack/Print Queue").list().length);
		assertNotification(notifications().get(0), R.drawable.misc_notification_fault, "PrintBack Mobile - Upload failed", "gone.pdf");

		// a job that fails before its file is known
		assertFalse(DropboxQueueManager.GetDropboxQueueManager().UploadPrintJob(new PrintJob()));
		assertNotification(notifications().get(0), R.drawable.misc_notification_fault, "PrintBack Mobile - Upload failed", "Unknown file");
	}

	@Test
	public void jobSubmittedBeforeTheBindingIsDelivered() throws Exception
	{
		configured(PrintUsingEnum.UsingBoxNet);
		host.launch();
		File oFile = writeFile("PrintBack/early.pdf", "early");
		File oTicket = writeFile("PrintBack/early.pdf.ticket", "<ticket/>");
		PrintJob oJob = new PrintJob(Uri.parse(oFile.getPath()), Uri.parse(oTicket.getPath()), null, 5, 9);
		oJob.SetServiceProvider(PrintUsingEnum.UsingBoxNet);
		// The job is submitted right after launch; PrintServiceInterface queues the message until
		// the binding connects, and the pump lets it be delivered.
		XeroxPrintBack.GetPrintServiceInterface().SubmitPrintJob(oJob, PrintUsingEnum.UsingBoxNet);
		host.pump();
		// Delivery shows as one job folder holding the copied file and the serialized
		// PrintJob.obj.
		assertEquals(1, jobFolders().length);
		assertTrue(new File(jobFolders()[0], "early.pdf").exists());
		assertTrue(new File(jobFolders()[0], "PrintJob.obj").exists());
	}

	@Test
	public void jobsPastSevenDaysAreRemoved() throws Exception
	{
		configured(PrintUsingEnum.UsingDropbox);
		File oJobFolder = new File(card(), "PrintBack/old-job");
		File oFile = writeFile("PrintBack/old-job/old.pdf", "old");
		File oTicket = writeFile("PrintBack/old-job/old.pdf.ticket", "<ticket/>");
		PrintJob oJob = new PrintJob(Uri.parse(oFile.getPath()), Uri.parse(oTicket.getPath()), null, 3, 9);
		oJob.SetServiceProvider(PrintUsingEnum.UsingDropbox);
		// Sets the job to eight days back, past the seven-day limit: 8 * 24 * 60 * 60 * 1000 =
		// 691,200,000 ms before now.
		ReflectionHelpers.setField(oJob, "m_CreationTime", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
		// Written as PrintJob.obj inside the job folder, where the queue task looks for it.
		ObjectOutputStream oOut = new ObjectOutputStream(new FileOutputStream(new File(oJobFolder, "PrintJob.obj")));
		oOut.writeObject(oJob);
		oOut.close();

		PrintQueueManagerTask oTask = new PrintQueueManagerTask(context, DropboxQueueManager.GetDropboxQueueManager(), BoxNetQueueManager.GetBoxNetQueueManager());
		Thread oThread = new Thread(oTask);
		oThread.start();
		// The task runs on its own thread; the folder disappearing within ten seconds shows that
		// the job expired.
		assertTrue(host.await(() -> !oJobFolder.exists(), 10000));
		// Stopped and interrupted so the thread does not outlive the test.
		oTask.StopThreads();
		oThread.interrupt();
		// An expired job is dropped without any notification.
		assertTrue(notifications().isEmpty());
	}

	@Test
	public void boxJobIsUploadedIntoNewFolders() throws Exception
	{
		signedIn(PrintUsingEnum.UsingBoxNet);
		printDocument();

		assertTrue("not uploaded", host.await(() -> notifications().size() == 1, 40000));
		File oJob = onlyChild(new File(box(), "Xerox PrintBack/Print Queue"));
		assertEquals("%PDF-1.4 report", read(new File(oJob, "report.pdf")));
		assertTrue(new File(oJob, "report.pdf.ticket").exists());
		assertNotification(notifications().get(0), R.drawable.misc_notification_ok, "PrintBack Mobile - Upload succeeded", "report.pdf");
		assertEquals(0, jobFolders().length);
	}

	@Test
	public void boxFailureNotifiesWithTheFaultIcon()
	{
		signedIn(PrintUsingEnum.UsingBoxNet);
		host.launch();
		// a job that fails before its file is known
		assertFalse(BoxNetQueueManager.GetBoxNetQueueManager().UploadPrintJob(null));
		assertNotification(notifications().get(0), R.drawable.misc_notification_fault, "PrintBack Mobile - Upload failed", "Unknown file");
	}
}
