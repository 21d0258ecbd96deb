/*
 * Checks that the clipboard tab mirrors the system clipboard. The text box shows the primary clip,
 * and edits in the box are written back to the clipboard. The print button hands the text to
 * SettingsActivity as an extra, and the clear menu item leaves both the box and the clipboard
 * empty.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;

/** The clipboard tab. */
public class ClipboardTest extends AppTestBase
{
	private ClipboardManager clipboard()
	{
		return (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	}

	private EditText box()
	{
		return (EditText)host.top().findViewById(R.id.clipboard_text_et);
	}

	@Test
	public void showsEditsClearsAndPrintsTheClipboard()
	{
		// The clip is placed before the app launches, so the tab must read it when it opens.
		clipboard().setPrimaryClip(ClipData.newPlainText("note", "Buy milk"));
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		ClipboardActivity oClipboard = (ClipboardActivity)host.start(new Intent(context, ClipboardActivity.class));
		assertEquals("Buy milk", box().getText().toString());

		box().setText("Buy bread");
		// Only the box was changed, so this shows the box writes each edit through to the
		// clipboard.
		assertEquals("Buy bread", clipboard().getText().toString());

		click(R.id.clipboard_print_btn);
		SettingsActivity oSettings = top(SettingsActivity.class);
		assertEquals("Buy bread", oSettings.getIntent().getStringExtra("settings_print_intent_string"));
		host.back();

		// cleared, the tab shows what it shows for an empty clipboard
		org.robolectric.Shadows.shadowOf(oClipboard).clickMenuItem(R.id.menu_clear_clipboard);
		assertInstructionsShownNotCopied();
	}

	/**
	 * Both tests use this, so a cleared clipboard and an empty one must look the same: no text,
	 * only the hint.
	 */
	private void assertInstructionsShownNotCopied()
	{
		assertEquals("", box().getText().toString());
		assertEquals("Copy text in any app, then come back here to print it.", box().getHint().toString());
		assertFalse(clipboard().hasText());
	}

	@Test
	public void emptyClipboardShowsTheInstructions()
	{
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		host.start(new Intent(context, ClipboardActivity.class));
		assertInstructionsShownNotCopied();
	}
}
