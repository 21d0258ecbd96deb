package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** J19: the preview screen. */
public class PreviewTest extends AppTestBase
{
	private Activity preview(File oFile)
	{
		return host.start(new Intent(context, PreviewActivity.class).putExtra("settings_print_intent_uri", oFile.getPath()));
	}

	@Test
	public void showsPicturesAndTextAndSendsOtherFilesStraightOn() throws Exception
	{
		File oPicture = writeFile("DCIM/p.jpg", "jpeg");
		File oText = writeFile("Download/n.txt", "first line\nsecond line");
		File oDocument = writeFile("Download/d.pdf", "pdf");
		configured(PrintUsingEnum.UsingEmail);
		host.launch();

		Activity oPreview = preview(oPicture);
		assertEquals(View.VISIBLE, oPreview.findViewById(R.id.preview_image_iv).getVisibility());
		assertEquals(oPicture.getPath(), ReflectionHelpers.getField(oPreview.findViewById(R.id.preview_image_iv), "mUri").toString());
		click(R.id.preview_print_btn);
		SettingsActivity oSettings = top(SettingsActivity.class);
		assertEquals(oPicture.getPath(), oSettings.getIntent().getStringExtra("settings_print_intent_uri"));
		assertTrue(oSettings.getIntent().getBooleanExtra("settings_enable_image_size", false));
		host.back();
		host.back();

		oPreview = preview(oText);
		TextView oShown = (TextView)oPreview.findViewById(R.id.preview_text_tv);
		assertEquals(View.VISIBLE, oShown.getVisibility());
		assertEquals("first line\nsecond line\n", oShown.getText().toString());
		host.back();

		// the preview hands other files to the settings screen and closes
		preview(oDocument);
		assertEquals(oDocument.getPath(), top(SettingsActivity.class).getIntent().getStringExtra("settings_print_intent_uri"));
		host.back();
		top(XeroxPrintBack.class);
	}
}
