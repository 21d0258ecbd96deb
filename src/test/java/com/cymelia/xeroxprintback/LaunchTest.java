/*
 * Covers what the main activity does on start. With no storage card it closes behind a dialog, and
 * on first run it leads through the license, the welcome choice and the configuration to the tabs.
 * Later runs restore the saved tab, the title follows the tab, and without a camera the
 * photo-shoot tab is left out. Tests that change the device shut the shared host down and boot a
 * new one.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TabHost;

import devicehost.DeviceHost;

import org.junit.Test;

/** Launch and first run. */
public class LaunchTest extends AppTestBase
{
	@Test
	public void withoutStorageCardTheDialogClosesTheApp()
	{
		host.shutdown();
		// With the first flag false the device has no storage card, as the dialog title below
		// confirms.
		host = DeviceHost.boot(false, true);
		XeroxPrintBack oMain = (XeroxPrintBack)host.launch();
		assertEquals("No storage card", title(dialog()));
		press(AlertDialog.BUTTON_NEUTRAL);
		assertTrue(oMain.isFinishing());
		assertNull(host.top());
	}

	@Test
	public void firstRunGoesThroughEulaAndConfigurationToTheTabs()
	{
		host.launch();
		top(WelcomeActivity.class);
		assertEquals("License agreement", title(dialog()));
		press(AlertDialog.BUTTON_POSITIVE);

		click(R.id.welcome_installed_on_pc_btn);
		ConfigurationActivity oConfiguration = top(ConfigurationActivity.class);
		// Coming straight from the welcome choice, the password button and the photo-optimizing
		// box are both hidden.
		assertEquals(View.GONE, oConfiguration.findViewById(R.id.configuration_security_psswd_btn).getVisibility());
		assertEquals(View.GONE, oConfiguration.findViewById(R.id.configuration_optimize_photos_for_size_cb).getVisibility());
		click(R.id.configuration_dropbox_radiobtn);
		click(R.id.configuration_ok_btn);

		XeroxPrintBack oMain = top(XeroxPrintBack.class);
		TabHost oTabs = (TabHost)oMain.findViewById(android.R.id.tabhost);
		// Each tab is found by its tag, which is also the text after the dash in the window title.
		for (String sTab : new String[] { "Photos", "Photo Shoot", "Clipboard", "Documents" })
			assertNotNull(sTab, shadowOf(oTabs).getSpecByTag(sTab));
		assertEquals("PrintBack - Photos", oMain.getTitle().toString());
		assertFalse(settings().GetFirstRun());
		assertTrue(settings().GetAgentOnPC());

		// the EULA is not asked again
		host.shutdown();
		host = DeviceHost.boot();
		// First run is forced back on after a reboot, yet no license dialog appears, so the
		// acceptance is kept apart from the first-run flag.
		settings().SetFirstRun(true);
		host.launch();
		top(WelcomeActivity.class);
		assertNull(dialog());
	}

	@Test
	public void refusingTheEulaClosesTheApp()
	{
		host.launch();
		press(AlertDialog.BUTTON_NEGATIVE);
		assertNull(host.top());
	}

	@Test
	public void notInstalledOpensTheInstructions()
	{
		host.launch();
		press(AlertDialog.BUTTON_POSITIVE);
		click(R.id.welcome_not_installed_btn);
		top(WelcomeInstructionActivity.class);
	}

	@Test
	public void laterRunRestoresAndSavesTheLastTab()
	{
		settings().SetFirstRun(false);
		settings().SetLastTab(2);
		XeroxPrintBack oMain = (XeroxPrintBack)host.launch();
		TabHost oTabs = (TabHost)oMain.findViewById(android.R.id.tabhost);
		// Index 2 is Clipboard in the layout with a camera: Photos, Photo Shoot, Clipboard,
		// Documents.
		assertEquals(2, oTabs.getCurrentTab());
		assertEquals("PrintBack - Clipboard", oMain.getTitle().toString());
		oTabs.setCurrentTab(3);
		// Switching tabs stores the new index at once, with no pause or exit needed.
		assertEquals(3, settings().GetLastTab());
		assertEquals("PrintBack - Documents", oMain.getTitle().toString());
	}

	@Test
	public void withoutCameraThereIsNoPhotoShootTab()
	{
		host.shutdown();
		host = DeviceHost.boot(true, false);
		settings().SetFirstRun(false);
		XeroxPrintBack oMain = (XeroxPrintBack)host.launch();
		TabHost oTabs = (TabHost)oMain.findViewById(android.R.id.tabhost);
		assertNull(shadowOf(oTabs).getSpecByTag("Photo Shoot"));
		assertNotNull(shadowOf(oTabs).getSpecByTag("Documents"));
	}
}
