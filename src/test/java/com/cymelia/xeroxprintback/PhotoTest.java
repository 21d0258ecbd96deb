/*
 * Tests the photo paths to printing, all sent by email, so each job ends as a send intent whose
 * first attachment can be inspected. The gallery previews and prints a stored position. The photo
 * shoot reads the camera's output entry and starts the camera again. Shared content URIs are
 * copied under their name, and photos are either optimized to the print size or copied unchanged.
 * Helpers pick started intents by action and count emails before and after a print.
 */
package com.cymelia.xeroxprintback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import devicehost.DeviceHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** The photo jobs: the gallery, the photo shoot, optimized photos and shared pictures. */
public class PhotoTest extends AppTestBase
{
	/** Prints on the settings screen on top, by email, and gives back the printed file. */
	private File printByEmail()
	{
		top(SettingsActivity.class);
		// Earlier emails stay in the list, so the wait is for one more than before, and the newest
		// is taken.
		int iEmails = emails().size();
		click(R.id.settings_print_btn);
		assertTrue(host.await(() -> emails().size() > iEmails, 10000));
		ArrayList<Uri> aAttachments = emails().get(emails().size() - 1).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		return new File(aAttachments.get(0).getPath());
	}

	private ArrayList<Intent> emails()
	{
		return started(Intent.ACTION_SEND_MULTIPLE);
	}

	/** The intents for other apps with this action, in the order they were started. */
	private ArrayList<Intent> started(String sAction)
	{
		ArrayList<Intent> aStarted = new ArrayList<Intent>();
		// host.external() holds the intents handed to other apps; filtering by action separates
		// camera requests from emails.
		for (Intent oIntent : host.external())
			if (sAction.equals(oIntent.getAction()))
				aStarted.add(oIntent);
		return aStarted;
	}


	private void configuredForEmail()
	{
		configured(PrintUsingEnum.UsingEmail);
		// With the email-client notice turned off, the print button goes straight to the send
		// intent.
		settings().SetShowEmailClientSelection(false);
		host.launch();
	}

	@Test
	public void galleryPreviewsTheStoredPictureAndPrintsIt() throws Exception
	{
		writePicture("DCIM/a.jpg", 120, 90);
		File oSecond = writePicture("DCIM/b.jpg", 90, 120);
		// Position 1 is the second picture, b.jpg, 90 by 120.
		settings().SetGalleryImagePosition(1);
		configuredForEmail();
		PhotosGalleryActivity oPhotos = (PhotosGalleryActivity)host.start(new Intent(context, PhotosGalleryActivity.class));
		assertEquals(2, ((Gallery)oPhotos.findViewById(R.id.photo_galleryview)).getAdapter().getCount());
		Bitmap oPreview = ((android.graphics.drawable.BitmapDrawable)((ImageView)oPhotos.findViewById(R.id.photo_pictureview)).getDrawable()).getBitmap();
		// 90 is the file's own width: this small picture is previewed at full size.
		assertEquals(90, oPreview.getWidth());
		assertEquals(View.GONE, oPhotos.findViewById(R.id.photo_no_photos_found_tv).getVisibility());

		click(R.id.gallery_print_btn);
		SettingsActivity oSettings = top(SettingsActivity.class);
		assertEquals(Uri.fromFile(oSecond), oSettings.getIntent().getData());
		// The gallery's print opens settings with the image-size control enabled.
		assertTrue(oSettings.findViewById(R.id.settings_image_size_s).isEnabled());
		File oPrinted = printByEmail();
		assertEquals("b.jpg", oPrinted.getName());
		// The ticket is written next to the printed copy, named after it with .ticket added.
		assertTrue(new File(oPrinted.getPath() + ".ticket").exists());
	}

	@Test
	public void galleryFallsBackToTheFirstPictureWhenTheStoredOneIsGone() throws Exception
	{
		File oOnly = writePicture("DCIM/a.jpg", 120, 90);
		// With a single picture, position 1 is out of range, so the first picture is printed.
		settings().SetGalleryImagePosition(1);
		configuredForEmail();
		host.start(new Intent(context, PhotosGalleryActivity.class));
		click(R.id.gallery_print_btn);
		assertEquals(Uri.fromFile(oOnly), top(SettingsActivity.class).getIntent().getData());
	}

	@Test
	public void galleryPreviewOfALargerFileIsDecodedAtHalfSize() throws Exception
	{
		// random pixels keep the file between a quarter and one megabyte
		Bitmap oNoise = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		java.util.Random oRandom = new java.util.Random(1);
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 400; x++)
				oNoise.setPixel(x, y, 0xFF000000 | oRandom.nextInt(0x1000000));
		File oFile = new File(card(), "DCIM/noise.png");
		oFile.getParentFile().mkdirs();
		FileOutputStream oOut = new FileOutputStream(oFile);
		oNoise.compress(Bitmap.CompressFormat.PNG, 100, oOut);
		oOut.close();
		// A file of 400 pixels' width in this size band is previewed 200 wide, at half size.
		assertTrue(oFile.length() >= 256 * 1024 && oFile.length() < 1024 * 1024);
		configuredForEmail();
		Activity oPhotos = host.start(new Intent(context, PhotosGalleryActivity.class));
		Bitmap oPreview = ((android.graphics.drawable.BitmapDrawable)((ImageView)oPhotos.findViewById(R.id.photo_pictureview)).getDrawable()).getBitmap();
		assertEquals(200, oPreview.getWidth());
	}

	@Test
	public void galleryWithoutPicturesOrCardSaysSo()
	{
		configuredForEmail();
		Activity oPhotos = host.start(new Intent(context, PhotosGalleryActivity.class));
		assertEquals(View.VISIBLE, oPhotos.findViewById(R.id.photo_no_photos_found_tv).getVisibility());

		host.shutdown();
		// Rebooting with the first flag false removes the storage card; the gallery then shows a
		// toast instead of its empty-gallery text.
		host = DeviceHost.boot(false, true);
		host.start(new Intent(context, PhotosGalleryActivity.class));
		assertEquals(context.getString(R.string.no_storage_card_dialog_message), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void photoShootPrintsEachShotAndDeletesCanceledOnes() throws Exception
	{
		configuredForEmail();
		host.start(new Intent(context, PhotoShootActivity.class).putExtra("settings_enable_image_size", true));
		click(R.id.settings_camera_btn);

		// the camera writes its picture to the entry it was given
		Intent oCamera = host.external().get(0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, oCamera.getAction());
		// EXTRA_OUTPUT is a media-store entry, not a file; querying its DATA column gives the path
		// the camera must write to.
		Uri oEntry = oCamera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Cursor oCursor = context.getContentResolver().query(oEntry, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		assertTrue(oCursor.moveToFirst());
		File oShot = new File(oCursor.getString(0));
		oCursor.close();
		// Any decodable image will do here; the test checks only the emailed file's name.
		Bitmap oBitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		FileOutputStream oOut = new FileOutputStream(oShot);
		oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oOut);
		oOut.close();
		// an empty result, as most cameras give
		host.answer(Activity.RESULT_OK, new Intent());

		assertTrue(host.await(() -> emails().size() == 1, 10000));
		ArrayList<Uri> aAttachments = emails().get(0).getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		// The emailed copy keeps the name of the file behind the media-store entry.
		assertEquals(oShot.getName(), new File(aAttachments.get(0).getPath()).getName());

		// the camera starts again (before or after the email, as the print thread runs); this shot is canceled and its entry deleted
		assertEquals(2, started(MediaStore.ACTION_IMAGE_CAPTURE).size());
		// The second request carries a new entry, which must be removed once the shot is canceled.
		Intent oAgain = started(MediaStore.ACTION_IMAGE_CAPTURE).get(1);
		Uri oSecondEntry = oAgain.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		while (host.top() == null)
			host.answer(Activity.RESULT_CANCELED, null);
		Cursor oGone = context.getContentResolver().query(oSecondEntry, null, null, null, null);
		// A count of zero shows the canceled shot's entry was deleted from the media store.
		assertEquals(0, oGone.getCount());
		oGone.close();
	}

	@Test
	public void sharedContentPictureIsPrinted() throws Exception
	{
		File oPicture = writePicture("Pictures/shared.jpg", 60, 40);
		configured(PrintUsingEnum.UsingEmail);
		settings().SetShowEmailClientSelection(false);
		Cursor oCursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
		assertTrue(oCursor.moveToFirst());
		// Column 0 of the default projection is taken as the row id and appended to build a
		// content URI of the kind another app would share.
		Uri oContent = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, oCursor.getString(0));
		oCursor.close();
		host.launch(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, oContent));
		File oPrinted = printByEmail();
		assertEquals("shared.jpg", oPrinted.getName());
		// The same name and the same length show the shared content was copied whole under its
		// display name.
		assertEquals(oPicture.length(), oPrinted.length());
	}

	private void noWifi()
	{
		ConnectivityManager oManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile becomes the active and only connected network, with no Wi-Fi entry, so the photo
		// tests print as if off Wi-Fi.
		NetworkInfo oMobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(oManager).setActiveNetworkInfo(oMobile);
		shadowOf(oManager).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, oMobile);
		shadowOf(oManager).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
	}

	@Test
	public void optimizedPhotoIsTurnedCroppedAndScaledToTheSize() throws Exception
	{
		// 3200 by 2400 is landscape while the print is portrait, so the photo must be turned
		// before it is sized.
		File oPhoto = writePicture("DCIM/wide.jpg", 3200, 2400);
		configuredForEmail();
		noWifi();
		settings().SetOptimizePhotosForSize(true);
		settings().SetImageSizeX("4x6");
		settings().SetImageSizeY("4x6");
		host.start(new Intent(context, SettingsActivity.class).setData(Uri.fromFile(oPhoto)).putExtra("settings_enable_image_size", true));
		// The decoded attachment is the optimized file itself, so its pixel size is the print
		// size.
		Bitmap oPrinted = BitmapFactory.decodeFile(printByEmail().getPath());

		// 4x6 inches at 96 dots an inch, portrait
		assertEquals(381, oPrinted.getWidth());
		assertEquals(574, oPrinted.getHeight());
		// the square in the middle stays square: cropped, not stretched
		int iLeft = oPrinted.getWidth(), iRight = 0, iTop = oPrinted.getHeight(), iBottom = 0;
		// Finds the bounding box of dark pixels (red under 100), which outline the middle square.
		for (int y = 0; y < oPrinted.getHeight(); y++)
			for (int x = 0; x < oPrinted.getWidth(); x++)
				if (Color.red(oPrinted.getPixel(x, y)) < 100)
				{
					iLeft = Math.min(iLeft, x);
					iRight = Math.max(iRight, x);
					iTop = Math.min(iTop, y);
					iBottom = Math.max(iBottom, y);
				}
		int iWidth = iRight - iLeft + 1, iHeight = iBottom - iTop + 1;
		// Turned to 2400 by 3200 (0.75 wide per tall) and fitted to 381 by 574 (about 0.66), the
		// photo must lose its sides. Stretching instead would scale x by about 0.159 and y by
		// 0.179, making the square some 13 percent taller than wide, far beyond the 3-pixel
		// tolerance.
		assertTrue("square became " + iWidth + "x" + iHeight, Math.abs(iWidth - iHeight) <= 3);
		// The crop must be even on both sides: the square's centre stays within 3 pixels of the
		// print's centre.
		assertEquals(oPrinted.getWidth() / 2, (iLeft + iRight) / 2, 3);
		assertEquals(oPrinted.getHeight() / 2, (iTop + iBottom) / 2, 3);
	}

	@Test
	public void photoIsCopiedAsItIsWithoutOptimizing() throws Exception
	{
		File oPhoto = writePicture("DCIM/wide.jpg", 2400, 1200);
		configuredForEmail();
		noWifi();
		host.start(new Intent(context, SettingsActivity.class).setData(Uri.fromFile(oPhoto)));
		File oPrinted = printByEmail();
		// Without optimizing, the byte length matches the source, so the photo was copied
		// unchanged even off Wi-Fi.
		assertEquals(oPhoto.length(), oPrinted.length());
	}
}
