/*
 * Runs the documents browser over files written to the external storage card. Entries show with a
 * leading slash and a type icon, sorted without regard to case. Folders are entered by clicking
 * and left with back or the up view, which stops at the card's root. The print button opens
 * SettingsActivity with the chosen file's URI. Pictures also open in the image viewer, and the
 * last folder shown is kept in settings so the tab reopens there.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/** The documents tab and its image viewer. */
public class DocumentsTest extends AppTestBase
{
	private ListView list()
	{
		return (ListView)host.top().findViewById(R.id.fileview_listview);
	}

	private ArrayList<String> entries()
	{
		ArrayList<String> aEntries = new ArrayList<String>();
		for (int i = 0; i < list().getAdapter().getCount(); i++)
			aEntries.add(((TextWithImage)list().getAdapter().getItem(i)).getText());
		return aEntries;
	}

	private int icon(String sEntry)
	{
		for (int i = 0; i < list().getAdapter().getCount(); i++)
		{
			TextWithImage oEntry = (TextWithImage)list().getAdapter().getItem(i);
			if (oEntry.getText().equals(sEntry))
				return shadowOf(oEntry.getIcon()).getCreatedFromResId();
		}
		throw new AssertionError("no entry " + sEntry);
	}

	private void open(String sEntry)
	{
		int i = entries().indexOf(sEntry);
		// Clicks with no view, passing the entry's index as both position and id.
		list().performItemClick(null, i, i);
		host.pump();
	}

	private String shownPath()
	{
		return ((TextView)host.top().findViewById(R.id.fileview_textview)).getText().toString();
	}

	@Test
	public void browsesSortedEntriesAndPrintsSupportedFiles() throws Exception
	{
		writeFile("Docs/b.DOC", "word");
		writeFile("Docs/A.pdf", "pdf");
		writeFile("Docs/song.mp3", "audio");
		// A 60 by 40 picture; its black square is min(60, 40) / 5 = 8 pixels wide.
		File oImage = writePicture("Docs/IMG_0001.JPG", 60, 40);
		writeFile("notes.txt", "text");
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		host.start(new Intent(context, DocumentsActivity.class));
		assertEquals(card().getPath(), shownPath());
		assertTrue(entries().containsAll(Arrays.asList("/Docs", "/notes.txt")));
		assertEquals(R.drawable.folder, icon("/Docs"));

		open("/Docs");
		assertEquals(new File(card(), "Docs").getPath(), shownPath());
		// Sorting ignores case, so b.DOC comes before IMG_0001.JPG; a plain string sort would put
		// uppercase IMG first.
		assertEquals(Arrays.asList("/A.pdf", "/b.DOC", "/IMG_0001.JPG", "/song.mp3"), entries());
		// the list itself knows of the new entries, so its next layout finds them
		assertEquals(4, list().getCount());
		assertEquals(R.drawable.pdf, icon("/A.pdf"));
		assertEquals(R.drawable.word, icon("/b.DOC"));
		assertEquals(R.drawable.audio, icon("/song.mp3"));

		click(R.id.fileview_print_btn);
		// No file is selected yet, so printing only shows a toast.
		assertEquals("Select a file to print first.", ShadowToast.getTextOfLatestToast());

		open("/song.mp3");
		click(R.id.fileview_print_btn);
		// An mp3 can't be printed, so a dialog titled "Unsupported file" appears instead of the
		// settings screen.
		assertEquals("Unsupported file", title(dialog()));
		dialog().dismiss();

		open("/A.pdf");
		assertEquals("A.pdf", ((TextView)host.top().findViewById(R.id.fileview_printfile_textview)).getText().toString());
		click(R.id.fileview_print_btn);
		SettingsActivity oSettings = top(SettingsActivity.class);
		assertEquals(Uri.parse("file://" + new File(card(), "Docs/A.pdf").getPath()), oSettings.getIntent().getData());
		// The image size control is disabled for a PDF; for a picture it is enabled.
		assertFalse(oSettings.findViewById(R.id.settings_image_size_s).isEnabled());
		host.back();

		// a picture also opens in the image viewer, and stays the file to print
		open("/IMG_0001.JPG");
		Activity oViewer = top(DocumentsImageActivity.class);
		assertEquals("IMG_0001.JPG", ((TextView)oViewer.findViewById(R.id.fileimage_textview)).getText().toString());
		// The viewer's ImageView holds a bare path URI with no scheme, read from its mUri field.
		assertEquals(Uri.parse(oImage.getPath()), ReflectionHelpers.getField(oViewer.findViewById(R.id.fileimage_imageview), "mUri"));
		click(R.id.fileimage_backbtn);
		// After leaving the viewer, the picture is still the file to print.
		click(R.id.fileview_print_btn);
		assertTrue(top(SettingsActivity.class).findViewById(R.id.settings_image_size_s).isEnabled());
	}

	@Test
	public void opensTheLastFolderAndClimbsNoHigherThanTheCard() throws Exception
	{
		writeFile("Docs/Sub/a.pdf", "pdf");
		settings().SetDocumentsFolderPath(new File(card(), "Docs/Sub").getPath());
		configured(PrintUsingEnum.UsingEmail);
		host.launch();
		host.start(new Intent(context, DocumentsActivity.class));
		// The tab reopens in the folder stored in settings.
		assertEquals(new File(card(), "Docs/Sub").getPath(), shownPath());

		host.back();
		// Back goes up one folder instead of closing the tab.
		assertEquals(new File(card(), "Docs").getPath(), shownPath());
		click(R.id.fileview_upview);
		assertEquals(card().getPath(), shownPath());
		// Going up at the card's root stays at the root.
		click(R.id.fileview_upview);
		assertEquals(card().getPath(), shownPath());
		// The folder shown last is written back to settings.
		assertEquals(card().getPath(), settings().GetDocumentsFolderPath());
		// at the card's root the back key closes the tab
		host.back();
		top(XeroxPrintBack.class);
	}
}
