// The README's start (stubs/, see README): boots a device with a storage card and a camera under
// Robolectric, launches the app's launcher activity, plays the steps given in -Dstart.steps, then
// prints the screen on top with its title and visible texts and writes target/start.png.
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp
{
	private final PrintStream out = System.out;
	private DeviceHost m_oHost;

	@Test
	public void start() throws Exception
	{
		m_oHost = DeviceHost.boot();
		m_oHost.launch();
		String sSteps = System.getProperty("start.steps", "");
		for (String sStep : sSteps.split(";"))
		{
			if (sStep.trim().length() > 0)
			{
				out.println("> " + sStep.trim());
				Step(sStep.trim());
			}
		}
		Report();
	}

	private void Step(String sStep) throws Exception
	{
		int iColon = sStep.indexOf(':');
		String sVerb = (iColon < 0) ? sStep : sStep.substring(0, iColon);
		String sArg = (iColon < 0) ? "" : sStep.substring(iColon + 1);
		Context oContext = RuntimeEnvironment.getApplication();
		switch (sVerb)
		{
			case "click":
				Find(sArg).performClick();
				break;
			case "item":
				int iPosition = Integer.parseInt(sArg.substring(sArg.indexOf('=') + 1));
				AdapterView<?> oList = (AdapterView<?>)Find(sArg.substring(0, sArg.indexOf('=')));
				if (oList instanceof Spinner)
					oList.setSelection(iPosition);
				else
					oList.performItemClick(null, iPosition, iPosition);
				break;
			case "text":
				((TextView)Find(sArg.substring(0, sArg.indexOf('=')))).setText(sArg.substring(sArg.indexOf('=') + 1));
				break;
			case "button":
				Dialog oDialog = ShadowDialog.getLatestDialog();
				int iWhich = sArg.equals("positive") ? AlertDialog.BUTTON_POSITIVE : sArg.equals("negative") ? AlertDialog.BUTTON_NEGATIVE : AlertDialog.BUTTON_NEUTRAL;
				((AlertDialog)oDialog).getButton(iWhich).performClick();
				break;
			case "menu":
				shadowOf(m_oHost.top()).clickMenuItem(oContext.getResources().getIdentifier(sArg, "id", oContext.getPackageName()));
				break;
			case "tab":
				// the host draws no tab content, so the tab's activity runs on its own
				TabHost oTabs = (TabHost)m_oHost.top().findViewById(android.R.id.tabhost);
				m_oHost.start(shadowOf(shadowOf(oTabs).getSpecByTag(sArg)).getContentAsIntent());
				break;
			case "back":
				m_oHost.back();
				break;
			case "answer":
				m_oHost.answer(Integer.parseInt(sArg), null);
				break;
			case "wait":
				long lEnd = System.currentTimeMillis() + Long.parseLong(sArg);
				m_oHost.await(() -> System.currentTimeMillis() > lEnd, Long.parseLong(sArg) + 1000);
				break;
			case "shoot":
				// the camera app writes a picture to the entry it was given and returns
				Intent oCamera = m_oHost.external().get(m_oHost.external().size() - 1);
				android.database.Cursor oEntry = oContext.getContentResolver().query((Uri)oCamera.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT), null, null, null, null);
				oEntry.moveToFirst();
				Picture(new File(oEntry.getString(oEntry.getColumnIndex(android.provider.MediaStore.Images.Media.DATA))), 600, 400);
				oEntry.close();
				// an empty result, as most cameras give
				m_oHost.answer(Activity.RESULT_OK, new Intent());
				break;
			case "put":
				String[] aPut = sArg.split("=");
				File oFile = new File(Environment.getExternalStorageDirectory(), aPut[0]);
				oFile.getParentFile().mkdirs();
				if (aPut.length > 1)
				{
					String[] aSize = aPut[1].split("x");
					Picture(oFile, Integer.parseInt(aSize[0]), Integer.parseInt(aSize[1]));
				}
				else if (aPut[0].endsWith(".png") || aPut[0].endsWith(".jpg"))
					Picture(oFile, 600, 400);
				else
				{
					FileOutputStream oOut = new FileOutputStream(oFile);
					oOut.write(("Sample document " + aPut[0] + "\n").getBytes("UTF-8"));
					oOut.close();
				}
				break;
			case "relaunch":
				Relaunch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
				break;
			case "sharefile":
				Relaunch(new Intent(Intent.ACTION_SEND).setType("application/octet-stream")
					.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), sArg))));
				break;
			case "sharetext":
				Relaunch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, sArg));
				break;
			default:
				throw new IllegalArgumentException("Unknown step " + sStep);
		}
		m_oHost.pump();
	}

	/** The app's process ends and the app is launched again with this intent. */
	private void Relaunch(Intent oIntent)
	{
		m_oHost.shutdown();
		m_oHost = DeviceHost.boot();
		m_oHost.launch(oIntent);
	}

	private static void Picture(File oFile, int iPictureWidth, int iPictureHeight) throws Exception
	{
		Bitmap oBitmap = Bitmap.createBitmap(iPictureWidth, iPictureHeight, Bitmap.Config.ARGB_8888);
		oBitmap.eraseColor(Color.rgb(70, 130, 180));
		FileOutputStream oOut = new FileOutputStream(oFile);
		oBitmap.compress(oFile.getName().toLowerCase().endsWith(".jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, oOut);
		oOut.close();
	}

	private View Find(String sIdName)
	{
		Context oContext = RuntimeEnvironment.getApplication();
		int iId = oContext.getResources().getIdentifier(sIdName, "id", oContext.getPackageName());
		if (iId == 0)
			iId = oContext.getResources().getIdentifier(sIdName, "id", "android");
		Dialog oDialog = ShadowDialog.getLatestDialog();
		View oView = (oDialog != null && oDialog.isShowing()) ? oDialog.findViewById(iId) : null;
		if (oView == null && m_oHost.top() != null)
			oView = m_oHost.top().findViewById(iId);
		if (oView == null)
			throw new IllegalArgumentException("No view " + sIdName + " on screen");
		return oView;
	}

	private void Report() throws Exception
	{
		Activity oTop = m_oHost.top();
		Context oContext = RuntimeEnvironment.getApplication();
		out.println("== On top: " + (oTop == null ? "another app" : oTop.getClass().getName()));
		if (oTop != null)
		{
			Layout(oTop.getWindow().getDecorView());
			out.println("Title: " + oTop.getTitle());
			Texts(oTop.getWindow().getDecorView(), "  ");
		}
		Dialog oDialog = ShadowDialog.getLatestDialog();
		if (oDialog != null && oDialog.isShowing())
		{
			out.println("Dialog: " + shadowOf(oDialog).getTitle());
			Texts(oDialog.getWindow().getDecorView(), "  ");
		}
		if (ShadowToast.getTextOfLatestToast() != null)
			out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
		for (Intent oIntent : m_oHost.external())
			out.println("Sent to another app: " + oIntent + " " + oIntent.getExtras());
		NotificationManager oManager = (NotificationManager)oContext.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification oNotification : shadowOf(oManager).getAllNotifications())
			out.println("Notification: " + oNotification.tickerText);
		out.println("Storage card: " + Environment.getExternalStorageDirectory());
		out.println("Dropbox folder: " + com.dropbox.client2.DropboxAPI.getRoot().getAbsolutePath());
		out.println("Box folder: " + new File(System.getProperty("box.stub.dir", "target/cloud/box")).getAbsolutePath());
		if (oTop != null)
			Screenshot(oTop, oDialog != null && oDialog.isShowing() ? oDialog : null);
	}

	private void Texts(View oView, String sIndent)
	{
		if (!oView.isShown())
			return;
		// an empty field shows its hint
		CharSequence sText = (oView instanceof TextView) ? ((TextView)oView).getText() : "";
		if (sText.length() == 0 && oView instanceof TextView && ((TextView)oView).getHint() != null)
			sText = "(hint) " + ((TextView)oView).getHint();
		if (sText.length() > 0)
		{
			String sKind = oView.getClass().getSimpleName();
			String sChecked = (oView instanceof CompoundButton) ? (((CompoundButton)oView).isChecked() ? " [x]" : " [ ]") : "";
			String sId = (oView.getId() > 0 && oView.getId() >>> 24 == 0x7f) ? " #" + oView.getResources().getResourceEntryName(oView.getId()) : "";
			out.println(sIndent + sKind + sId + sChecked + ": " + sText);
		}
		if (oView instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup)oView).getChildCount(); i++)
				Texts(((ViewGroup)oView).getChildAt(i), sIndent);
	}

	/**
	 * These sizes are fixed at 480 by 800 for both the layout and the screenshot, whatever display
	 * the Robolectric device is set up with, whereas Android lays a window out at its display's
	 * own size.
	 */
	private static final int iWidth = 480, iHeight = 800;

	/** Lays the screen out at the device's size, so lists show their current rows. */
	private void Layout(View oDecor)
	{
		oDecor.measure(View.MeasureSpec.makeMeasureSpec(iWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iHeight, View.MeasureSpec.EXACTLY));
		oDecor.layout(0, 0, iWidth, iHeight);
	}

	private void Screenshot(Activity oActivity, Dialog oDialog) throws Exception
	{
		View oDecor = oActivity.getWindow().getDecorView();
		Layout(oDecor);
		Bitmap oBitmap = Bitmap.createBitmap(iWidth, iHeight, Bitmap.Config.ARGB_8888);
		Canvas oCanvas = new Canvas(oBitmap);
		oDecor.draw(oCanvas);
		if (oDialog != null)
		{
			oCanvas.drawColor(Color.argb(140, 0, 0, 0));
			View oDialogView = oDialog.getWindow().getDecorView();
			oDialogView.measure(View.MeasureSpec.makeMeasureSpec(iWidth - 40, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(iHeight - 80, View.MeasureSpec.AT_MOST));
			oDialogView.layout(0, 0, oDialogView.getMeasuredWidth(), oDialogView.getMeasuredHeight());
			oCanvas.save();
			oCanvas.translate(20, (iHeight - oDialogView.getMeasuredHeight()) / 2f);
			oDialogView.draw(oCanvas);
			oCanvas.restore();
		}
		File oPng = new File("target/start.png");
		oPng.getParentFile().mkdirs();
		FileOutputStream oOut = new FileOutputStream(oPng);
		oBitmap.compress(Bitmap.CompressFormat.PNG, 100, oOut);
		oOut.close();
		out.println("Screenshot: " + oPng.getAbsolutePath());
	}
}
