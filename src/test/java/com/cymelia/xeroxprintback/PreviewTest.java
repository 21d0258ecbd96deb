/*
 * Tests the preview step for shared files. A picture is shown in the image view and can go on to
 * print by email, while a text file is shown as text and Back closes the app with no job created.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

/** A file another app shares is previewed before it prints. */
public class PreviewTest extends AppTestBase
{
	private Activity share(File oFile)
	{
		// Both files are shared with the generic octet-stream type, so choosing image or text view
		// does not come from the intent's type.
		return host.launch(new Intent(Intent.ACTION_SEND).setType("application/octet-stream").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(oFile)));
	}

	@Test
	public void sharedPictureIsShownThenPrinted() throws Exception
	{
		File oPicture = writePicture("DCIM/p.jpg", 60, 40);
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		Activity oPreview = share(oPicture);
		top(PreviewActivity.class);
		assertEquals(View.VISIBLE, oPreview.findViewById(R.id.preview_image_iv).getVisibility());
		// The image view's private mUri field is read by reflection to confirm it shows this very
		// file.
		assertEquals(Uri.fromFile(oPicture), ReflectionHelpers.getField(oPreview.findViewById(R.id.preview_image_iv), "mUri"));

		click(R.id.preview_print_btn);
		assertTrue(top(SettingsActivity.class).findViewById(R.id.settings_image_size_s).isEnabled());
		click(R.id.settings_print_btn);
		assertTrue(host.await(() -> !host.external().isEmpty(), 10000));
		ArrayList<Uri> aAttachments = host.external().get(0).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals("p.jpg", new File(aAttachments.get(0).getPath()).getName());
	}

	@Test
	public void sharedTextFileIsShownAndBackPrintsNothing() throws Exception
	{
		File oText = writeFile("Download/n.txt", "first line\nsecond line");
		configured(PrintUsingEnum.UsingEmail);
		TextView oShown = (TextView)share(oText).findViewById(R.id.preview_text_tv);
		assertEquals(View.VISIBLE, oShown.getVisibility());
		// Each line is shown followed by a newline, so the last line gains one the file lacks.
		assertEquals("first line\nsecond line\n", oShown.getText().toString());

		host.back();
		assertNull(host.top());
		// No job folder is made when the preview is left with Back.
		assertEquals(0, jobFolders().length);
	}
}
