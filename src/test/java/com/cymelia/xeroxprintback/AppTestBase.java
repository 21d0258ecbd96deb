package com.cymelia.xeroxprintback;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Environment;
import android.view.View;

import devicehost.DeviceHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * A device with a storage card and a camera, and cloud folders of its own, for each test. Pictures
 * are drawn and decoded natively, as in the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase
{
	@Rule
	public TemporaryFolder m_oCloud = new TemporaryFolder();
	protected DeviceHost host;
	protected Context context;

	@Before
	public void bootDevice() throws IOException
	{
		System.setProperty("dropbox.stub.dir", m_oCloud.newFolder("dropbox").getPath());
		System.setProperty("box.stub.dir", m_oCloud.newFolder("box").getPath());
		context = RuntimeEnvironment.getApplication();
		host = DeviceHost.boot();
	}

	@After
	public void shutdownDevice()
	{
		host.shutdown();
	}

	/** The app was set up before: no welcome screen, this route. */
	protected void configured(SettingsManager.PrintUsingEnum eRoute)
	{
		settings().SetFirstRun(false);
		settings().SetPrintUsing(eRoute);
		settings().SetEmailAddress("pc@example.com");
	}

	/** Signed in to this cloud route on an earlier run: its tokens are stored and the app starts again. */
	protected void signedIn(SettingsManager.PrintUsingEnum eRoute)
	{
		configured(eRoute);
		settings().SetDropboxAccessToken("key");
		settings().SetDropboxTokenSecret("secret");
		settings().SetBoxNetAccessToken("access");
		settings().SetBoxNetRefreshToken("refresh");
		settings().SetBoxNetTokenType("bearer");
		settings().SetBoxNetExpiresIn(3600);
		reboot();
	}

	/** The app's process ends and the device starts it again; settings and files stay. */
	protected void reboot()
	{
		host.shutdown();
		host = DeviceHost.boot();
	}

	/** The job folders in the app's print folder. */
	protected File[] jobFolders()
	{
		File[] aJobs = new File(card(), "PrintBack").listFiles(File::isDirectory);
		return (aJobs == null) ? new File[0] : aJobs;
	}

	protected String read(File oFile) throws IOException
	{
		return new String(java.nio.file.Files.readAllBytes(oFile.toPath()), "UTF-8");
	}

	protected SettingsManager settings()
	{
		return new SettingsManager(context);
	}

	protected File card()
	{
		return Environment.getExternalStorageDirectory();
	}

	protected File writeFile(String sPath, String sText) throws IOException
	{
		File oFile = new File(card(), sPath);
		oFile.getParentFile().mkdirs();
		FileOutputStream oOut = new FileOutputStream(oFile);
		oOut.write(sText.getBytes("UTF-8"));
		oOut.close();
		return oFile;
	}

	/** A white picture with a black square in its middle, a fifth of its shorter side wide. */
	protected File writePicture(String sPath, int iWidth, int iHeight) throws Exception
	{
		Bitmap oBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		oBitmap.eraseColor(Color.WHITE);
		Paint oPaint = new Paint();
		oPaint.setColor(Color.BLACK);
		int iSide = Math.min(iWidth, iHeight) / 5;
		new Canvas(oBitmap).drawRect((iWidth - iSide) / 2, (iHeight - iSide) / 2, (iWidth + iSide) / 2, (iHeight + iSide) / 2, oPaint);
		File oFile = new File(card(), sPath);
		oFile.getParentFile().mkdirs();
		FileOutputStream oOut = new FileOutputStream(oFile);
		oBitmap.compress(Bitmap.CompressFormat.JPEG, 95, oOut);
		oOut.close();
		return oFile;
	}

	protected void click(int iId)
	{
		View oView = null;
		if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing())
			oView = ShadowDialog.getLatestDialog().findViewById(iId);
		if (oView == null)
			oView = host.top().findViewById(iId);
		oView.performClick();
		host.pump();
	}

	protected AlertDialog dialog()
	{
		AlertDialog oDialog = (AlertDialog)ShadowDialog.getLatestDialog();
		return (oDialog != null && oDialog.isShowing()) ? oDialog : null;
	}

	protected void press(int iWhich)
	{
		dialog().getButton(iWhich).performClick();
		host.pump();
	}

	protected String title(AlertDialog oDialog)
	{
		return String.valueOf(shadowOf(oDialog).getTitle());
	}

	protected List<Notification> notifications()
	{
		return shadowOf((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
	}

	@SuppressWarnings("unchecked")
	protected <T extends Activity> T top(Class<T> oClass)
	{
		Activity oTop = host.top();
		if (!oClass.isInstance(oTop))
			throw new AssertionError("On top: " + oTop + ", expected " + oClass.getSimpleName());
		return (T)oTop;
	}
}
