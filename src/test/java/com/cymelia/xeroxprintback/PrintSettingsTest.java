/*
 * Drives the settings screen through the device host and checks two things: each control writes
 * its choice to the stored settings at once, and the screen shows that choice again when reopened.
 * Each test stores a print route with configured, launches the app so the settings screen has a
 * caller beneath it, then finds views by id and compares them with settings(). The route decides
 * which copy boxes appear, and copy-only is kept consistent with the copy targets as boxes change.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The print settings screen. */
public class PrintSettingsTest extends AppTestBase
{
	/**
	 * The extra turns the image-size spinner on; a later start without it shows the spinner
	 * disabled, as the first test checks.
	 */
	private SettingsActivity open(boolean bImage)
	{
		host.launch();
		return (SettingsActivity)host.start(new Intent(context, SettingsActivity.class).putExtra("settings_enable_image_size", bImage));
	}

	/**
	 * Selects the adapter item equal to sItem and calls the listener itself rather than counting
	 * on setSelection to notify it, so the choice is saved before the assertions. The loop has no
	 * break, so with duplicates the last match wins, and a missing item leaves the spinner as it
	 * was.
	 */
	private void select(Spinner oSpinner, String sItem)
	{
		SpinnerAdapter oAdapter = oSpinner.getAdapter();
		for (int i = 0; i < oAdapter.getCount(); i++)
			if (oAdapter.getItem(i).equals(sItem))
			{
				oSpinner.setSelection(i);
				oSpinner.getOnItemSelectedListener().onItemSelected(oSpinner, oSpinner.getSelectedView(), i, i);
			}
		host.pump();
	}

	@Test
	public void spinnersSaveTheirChoiceAndShowItAgain()
	{
		configured(PrintUsingEnum.UsingEmail);
		SettingsActivity oSettings = open(true);
		Spinner oSizes = (Spinner)oSettings.findViewById(R.id.settings_image_size_s);
		assertTrue(oSizes.isEnabled());
		ArrayList<String> aSizes = new ArrayList<String>();
		for (int i = 0; i < oSizes.getAdapter().getCount(); i++)
			aSizes.add((String)oSizes.getAdapter().getItem(i));
		assertEquals(Arrays.asList("3.5x5", "4x6", "5x7", "6x8", "8x10", "8x12", "10x12", "10x15", "11x14", "11x17"), aSizes);

		select((Spinner)oSettings.findViewById(R.id.settings_copies_s), "5");
		select(oSizes, "8x10");
		((CheckBox)oSettings.findViewById(R.id.settings_hold_print_cb)).setChecked(true);
		assertEquals(5, settings().GetCopies());
		// Inches become hundredths of a millimetre: 8 × 2540 = 20320 and 10 × 2540 = 25400, since
		// an inch is 25.4 mm.
		assertEquals(20320, settings().GetImageSizeX());
		assertEquals(25400, settings().GetImageSizeY());
		assertTrue(settings().GetHoldPrint());

		// Started again without the image-size extra, the screen restores all three values but
		// leaves the size spinner disabled.
		host.back();
		SettingsActivity oAgain = (SettingsActivity)host.start(new Intent(context, SettingsActivity.class));
		assertEquals("5", ((Spinner)oAgain.findViewById(R.id.settings_copies_s)).getSelectedItem());
		assertEquals("8x10", ((Spinner)oAgain.findViewById(R.id.settings_image_size_s)).getSelectedItem());
		assertFalse(oAgain.findViewById(R.id.settings_image_size_s).isEnabled());
		assertTrue(((CheckBox)oAgain.findViewById(R.id.settings_hold_print_cb)).isChecked());
	}

	@Test
	public void copyBoxesFollowTheRoute()
	{
		configured(PrintUsingEnum.UsingDropbox);
		SettingsActivity oSettings = open(false);
		// Only the copy box of the configured cloud route is visible; with email as the route
		// neither is.
		assertEquals(View.GONE, oSettings.findViewById(R.id.settings_camera_btn).getVisibility());
		assertEquals(View.VISIBLE, oSettings.findViewById(R.id.settings_copy_to_dropbox_cb).getVisibility());
		assertEquals(View.GONE, oSettings.findViewById(R.id.settings_copy_to_boxnet_cb).getVisibility());
		host.back();

		// The route is changed in the stored settings between visits, and each new screen reads it
		// when it starts.
		settings().SetPrintUsing(PrintUsingEnum.UsingBoxNet);
		oSettings = (SettingsActivity)host.start(new Intent(context, SettingsActivity.class));
		assertEquals(View.GONE, oSettings.findViewById(R.id.settings_copy_to_dropbox_cb).getVisibility());
		assertEquals(View.VISIBLE, oSettings.findViewById(R.id.settings_copy_to_boxnet_cb).getVisibility());
		host.back();

		settings().SetPrintUsing(PrintUsingEnum.UsingEmail);
		oSettings = (SettingsActivity)host.start(new Intent(context, SettingsActivity.class));
		assertEquals(View.GONE, oSettings.findViewById(R.id.settings_copy_to_dropbox_cb).getVisibility());
		assertEquals(View.GONE, oSettings.findViewById(R.id.settings_copy_to_boxnet_cb).getVisibility());
	}

	@Test
	public void copyOnlyNeedsATarget()
	{
		configured(PrintUsingEnum.UsingDropbox);
		SettingsActivity oSettings = open(false);
		CheckBox oCopyOnly = (CheckBox)oSettings.findViewById(R.id.settings_copy_only_cb);
		CheckBox oDownloads = (CheckBox)oSettings.findViewById(R.id.settings_copy_to_my_pc_cb);
		CheckBox oDropbox = (CheckBox)oSettings.findViewById(R.id.settings_copy_to_dropbox_cb);

		// copy-only with no target checks downloads
		oCopyOnly.setChecked(true);
		assertTrue(oDownloads.isChecked());
		// The forced check reaches the stored settings too, not only the box.
		assertTrue(settings().GetCopyToDownloads());

		// with Dropbox still checked, copy-only stays
		oDropbox.setChecked(true);
		oDownloads.setChecked(false);
		assertTrue(oCopyOnly.isChecked());

		// unchecking the last target clears copy-only
		oDropbox.setChecked(false);
		assertFalse(oCopyOnly.isChecked());
		assertFalse(settings().GetCopyOnly());
	}
}
