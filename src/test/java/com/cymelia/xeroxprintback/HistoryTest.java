/*
 * Drives the history screen against stubbed cloud folders: a log file is written where the stub
 * reads it, the menu opens HistoryActivity, and the test waits for the fetched text. It covers the
 * shown text and its copy in the settings until Back, the message for a missing log, and the
 * sign-in step that comes first when signed out.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;
import com.dropbox.client2.android.AuthActivity;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;

/** The print agent's log, fetched from the cloud's queue folder. */
public class HistoryTest extends AppTestBase
{
	private void putLog(String sCloud) throws Exception
	{
		// The system property names the stub's root folder for that cloud, so one helper serves
		// both the Dropbox and the Box tests.
		File oLog = new File(System.getProperty(sCloud), "Xerox PrintBack/Print Queue/Xerox PrintBack.log");
		oLog.getParentFile().mkdirs();
		FileOutputStream oOut = new FileOutputStream(oLog);
		oOut.write("printed report.pdf\nprinted photo.jpg\n".getBytes("UTF-8"));
		oOut.close();
	}

	private String openHistory()
	{
		host.launch();
		shadowOf(host.top()).clickMenuItem(R.id.menu_history);
		host.pump();
		return shownLog();
	}

	private String shownLog()
	{
		HistoryActivity oHistory = top(HistoryActivity.class);
		TextView oText = (TextView)oHistory.findViewById(R.id.history_text_et);
		// The log arrives asynchronously; waiting up to ten seconds for non-empty text keeps the
		// view from being read before the fetch ends.
		host.await(() -> oText.getText().length() > 0, 10000);
		return oText.getText().toString();
	}

	@Test
	public void dropboxLogIsShownAndKeptUntilBack() throws Exception
	{
		signedIn(PrintUsingEnum.UsingDropbox);
		putLog("dropbox.stub.dir");
		// Lines written with LF endings are shown with CRLF endings.
		assertEquals("printed report.pdf\r\nprinted photo.jpg\r\n", openHistory());
		assertEquals("printed report.pdf\r\nprinted photo.jpg\r\n", settings().GetHistorylog());
		click(R.id.history_back_btn);
		assertEquals("", settings().GetHistorylog());
	}

	@Test
	public void missingLogShowsNotAvailable()
	{
		signedIn(PrintUsingEnum.UsingDropbox);
		assertEquals("The print log is not available.", openHistory());
	}

	@Test
	public void signedOutSignsInThenFetches() throws Exception
	{
		configured(PrintUsingEnum.UsingDropbox);
		putLog("dropbox.stub.dir");
		host.launch();
		shadowOf(host.top()).clickMenuItem(R.id.menu_history);
		host.pump();
		// Being only configured, not signed in, the history request first lands on the sign-in
		// screen; button1 completes it and the fetch follows.
		top(AuthActivity.class);
		click(android.R.id.button1);
		assertEquals("printed report.pdf\r\nprinted photo.jpg\r\n", shownLog());
	}

	@Test
	public void boxLogIsShown() throws Exception
	{
		signedIn(PrintUsingEnum.UsingBoxNet);
		putLog("box.stub.dir");
		assertTrue(openHistory().startsWith("printed report.pdf\r\n"));
	}
}
