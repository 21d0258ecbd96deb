/*
 * Tests the options menu. prepare runs the same create and prepare callbacks the framework runs
 * before showing a menu, and select clicks an item on the top activity and lets queued work run.
 * Items open configuration, history and contact, and exit clears the print folder and closes the
 * app. History is hidden when printing by email, and the clipboard tab hands the items it does not
 * handle to the tabs.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The tabs' options menu, and the clipboard tab's. */
public class MenuTest extends AppTestBase
{
	private Menu prepare(Activity oActivity)
	{
		RoboMenu oMenu = new RoboMenu(oActivity);
		oActivity.onCreateOptionsMenu(oMenu);
		oActivity.onPrepareOptionsMenu(oMenu);
		return oMenu;
	}

	private void select(int iId)
	{
		shadowOf(host.top()).clickMenuItem(iId);
		host.pump();
	}

	@Test
	public void menuOpensTheScreensAndExitEmptiesThePrintFolder() throws Exception
	{
		configured(PrintUsingEnum.UsingDropbox);
		XeroxPrintBack oMain = (XeroxPrintBack)host.launch();
		Menu oMenu = prepare(oMain);
		// Item index 1 is history, visible when printing through a cloud folder.
		assertEquals(R.id.menu_history, oMenu.getItem(1).getItemId());
		assertTrue(oMenu.getItem(1).isVisible());

		select(R.id.menu_configuration);
		top(ConfigurationActivity.class);
		click(R.id.configuration_cancel_btn);
		// signed out, History asks for the sign-in first
		select(R.id.menu_history);
		// The first Back leaves the sign-in screen and returns to the history screen beneath it.
		host.back();
		top(HistoryActivity.class);
		host.back();
		select(R.id.menu_contact);
		top(ContactActivity.class);
		host.back();

		// A file under PrintBack counts as left over from a job and must be gone after exit.
		File oLeftOver = writeFile("PrintBack/job/left.pdf", "left");
		select(R.id.menu_exit);
		assertFalse(oLeftOver.exists());
		assertNull(host.top());
	}

	@Test
	public void historyIsHiddenForEmail()
	{
		configured(PrintUsingEnum.UsingEmail);
		XeroxPrintBack oMain = (XeroxPrintBack)host.launch();
		assertFalse(prepare(oMain).getItem(1).isVisible());
	}

	@Test
	public void clipboardMenuClearsAndHandsTheRestToTheTabs()
	{
		configured(PrintUsingEnum.UsingEmail);
		XeroxPrintBack oMain = (XeroxPrintBack)host.launch();
		ClipboardActivity oClipboard = (ClipboardActivity)host.start(new Intent(context, ClipboardActivity.class));
		// Started on its own, the clipboard activity has no parent; setting mParent to the main
		// activity gives it the tabs to hand menu items to.
		ReflectionHelpers.setField(oClipboard, "mParent", oMain);
		Menu oMenu = prepare(oClipboard);
		assertEquals(R.id.menu_clear_clipboard, oMenu.getItem(0).getItemId());
		assertFalse(oMenu.getItem(2).isVisible());

		select(R.id.menu_configuration);
		top(ConfigurationActivity.class);
	}
}
