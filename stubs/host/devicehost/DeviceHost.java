// Stand-in for the parts of Android that Robolectric does not play (stubs/, see README): a device
// with a storage card, a camera, a media store and the app's print service, and an activity
// manager that creates each activity the app starts, pauses its caller, and hands back the result
// when it finishes. Intents for other apps (email, browser, camera) are kept in external(); a
// caller answers them with answer(), as the other app would.
package devicehost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cymelia.xeroxprintback.PrintService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

public class DeviceHost
{
	/** An activity on the stack; a null controller stands for another app's screen. */
	private static class Entry
	{
		ActivityController<? extends Activity> controller;
		Activity caller;
		int requestCode;
	}

	/** Classes whose static fields live as long as the app's process. */
	private static final String[] PROCESS_STATE = {
		"com.cymelia.xeroxprintback.XeroxPrintBack", "com.cymelia.xeroxprintback.DropboxQueueManager",
		"com.cymelia.xeroxprintback.BoxNetQueueManager", "com.cymelia.xeroxprintback.ConfigurationActivity",
		"com.cymelia.xeroxprintback.HistoryActivity", "com.dropbox.client2.android.AndroidAuthSession" };

	private final Application m_oApplication = RuntimeEnvironment.getApplication();
	private final ArrayList<Entry> m_aStack = new ArrayList<Entry>();
	private final ArrayList<Intent> m_aExternal = new ArrayList<Intent>();
	private ServiceController<PrintService> m_oPrintService;

	/** A device with a mounted storage card and a camera, the app not yet running. */
	public static DeviceHost boot()
	{
		return boot(true, true);
	}

	public static DeviceHost boot(boolean bStorageCard, boolean bCamera)
	{
		for (String sClass : PROCESS_STATE)
		{
			try
			{
				for (Field oField : Class.forName(sClass).getDeclaredFields())
					if (Modifier.isStatic(oField.getModifiers()) && !Modifier.isFinal(oField.getModifiers()) && !oField.getType().isPrimitive())
					{
						oField.setAccessible(true);
						oField.set(null, null);
					}
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		ShadowEnvironment.setExternalStorageState(bStorageCard ? Environment.MEDIA_MOUNTED : Environment.MEDIA_REMOVED);
		DeviceHost oHost = new DeviceHost();
		shadowOf(oHost.m_oApplication.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, bCamera);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		if (bStorageCard)
		{
			oHost.m_oPrintService = Robolectric.buildService(PrintService.class).create();
			shadowOf(oHost.m_oApplication).setComponentNameAndServiceForBindService(
				new ComponentName(oHost.m_oApplication, PrintService.class), oHost.m_oPrintService.get().onBind(null));
		}
		return oHost;
	}

	/** Starts the activity the manifest marks as launcher, with this intent's action, type and extras. */
	public Activity launch(Intent oIntent)
	{
		Intent oLaunch = new Intent(oIntent).setClassName(m_oApplication, "com.cymelia.xeroxprintback.XeroxPrintBack");
		Start(oLaunch, null, -1);
		pump();
		return top();
	}

	public Activity launch()
	{
		return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}

	/** Starts an activity of the app directly, as another screen or a notification would. */
	public Activity start(Intent oIntent)
	{
		Start(oIntent, top(), -1);
		pump();
		return top();
	}

	/** The activity on top, or null when another app's screen or nothing is. */
	public Activity top()
	{
		if (m_aStack.isEmpty() || m_aStack.get(m_aStack.size() - 1).controller == null)
			return null;
		return m_aStack.get(m_aStack.size() - 1).controller.get();
	}

	/** Intents the app sent to other apps, oldest first. */
	public List<Intent> external()
	{
		return m_aExternal;
	}

	/** The other app on top finishes with this result, which goes to the activity that asked for it. */
	public void answer(int iResultCode, Intent oData)
	{
		Entry oEntry = m_aStack.get(m_aStack.size() - 1);
		if (oEntry.controller != null)
			throw new IllegalStateException("No other app is on top");
		Return(oEntry, iResultCode, oData);
		pump();
	}

	/** Plays the back key, down then up, on the activity on top; its default handling ends in onBackPressed. */
	public void back()
	{
		Activity oTop = top();
		if (oTop == null)
			answer(Activity.RESULT_CANCELED, null);
		else
		{
			oTop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			oTop.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			pump();
		}
	}

	/** Runs the main thread's queue and the system's part until nothing is left to do. */
	public void pump()
	{
		for (int iGuard = 0; iGuard < 200; iGuard++)
		{
			shadowOf(Looper.getMainLooper()).idle();
			// Robolectric records each start in two lists, with and without its request code;
			// both are drained together
			Object oInstrumentation = Shadow.extract(InstrumentationRegistry.getInstrumentation());
			ShadowActivity.IntentForResult oNext = ReflectionHelpers.callInstanceMethod(oInstrumentation, "getNextStartedActivityForResult");
			ReflectionHelpers.callInstanceMethod(oInstrumentation, "getNextStartedActivity");
			if (oNext != null)
			{
				Start(oNext.intent, Caller(), oNext.requestCode);
				continue;
			}
			Entry oFinishing = null;
			for (Entry oEntry : m_aStack)
				if (oEntry.controller != null && oEntry.controller.get().isFinishing())
					oFinishing = oEntry;
			if (oFinishing == null)
				return;
			ShadowActivity oShadow = shadowOf(oFinishing.controller.get());
			Return(oFinishing, oShadow.getResultCode(), oShadow.getResultIntent());
		}
		throw new IllegalStateException("The app keeps starting activities");
	}

	/** Pumps until the condition holds, for work the app does on its own threads. */
	public boolean await(BooleanSupplier oCondition, long lTimeoutMs)
	{
		long lEnd = System.currentTimeMillis() + lTimeoutMs;
		while (!oCondition.getAsBoolean())
		{
			if (System.currentTimeMillis() > lEnd)
				return false;
			pump();
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				return false;
			}
		}
		pump();
		return true;
	}

	/** Ends every activity and the print service, as when the process is killed. */
	public void shutdown()
	{
		for (int i = m_aStack.size() - 1; i >= 0; i--)
		{
			ActivityController<? extends Activity> oController = m_aStack.get(i).controller;
			if (oController != null)
			{
				if (i == m_aStack.size() - 1)
					oController.pause();
				oController.stop().destroy();
			}
		}
		m_aStack.clear();
		if (m_oPrintService != null)
		{
			m_oPrintService.destroy();
			// the process ends, and its upload thread with it
			((Thread)ReflectionHelpers.getField(m_oPrintService.get(), "m_oDropboxThread")).interrupt();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	private void Start(Intent oIntent, Activity oCaller, int iRequestCode)
	{
		Entry oEntry = new Entry();
		oEntry.caller = oCaller;
		oEntry.requestCode = iRequestCode;
		Activity oTop = top();
		if (oTop != null)
			ControllerOf(oTop).pause();
		if (oIntent.getComponent() == null)
		{
			// another app's screen
			m_aExternal.add(oIntent);
		}
		else
		{
			if (m_oApplication.getPackageManager().resolveActivity(oIntent, 0) == null)
				throw new ActivityNotFoundException("Not in the manifest: " + oIntent.getComponent());
			try
			{
				Class<? extends Activity> oClass = (Class<? extends Activity>)Class.forName(oIntent.getComponent().getClassName());
				oEntry.controller = Robolectric.buildActivity(oClass, oIntent).setup();
			}
			catch (ClassNotFoundException e)
			{
				throw new ActivityNotFoundException(e.toString());
			}
		}
		if (oTop != null)
			ControllerOf(oTop).stop();
		m_aStack.add(oEntry);
	}

	private void Return(Entry oEntry, int iResultCode, Intent oData)
	{
		boolean bWasTop = m_aStack.get(m_aStack.size() - 1) == oEntry;
		if (bWasTop && oEntry.controller != null)
			oEntry.controller.pause();
		m_aStack.remove(oEntry);
		if (oEntry.caller != null && oEntry.requestCode >= 0 && !oEntry.caller.isFinishing())
			shadowOf(oEntry.caller).callOnActivityResult(oEntry.requestCode, iResultCode, oData);
		Activity oTop = top();
		if (bWasTop && oTop != null && !oTop.isFinishing())
			ControllerOf(oTop).restart().resume();
		if (oEntry.controller != null)
			oEntry.controller.stop().destroy();
	}

	/** The app's own activity nearest the top: a start made from a thread of the app while another app is on top comes from there. */
	private Activity Caller()
	{
		for (int i = m_aStack.size() - 1; i >= 0; i--)
			if (m_aStack.get(i).controller != null)
				return m_aStack.get(i).controller.get();
		return null;
	}

	private ActivityController<? extends Activity> ControllerOf(Activity oActivity)
	{
		for (Entry oEntry : m_aStack)
			if (oEntry.controller != null && oEntry.controller.get() == oActivity)
				return oEntry.controller;
		throw new IllegalStateException("Not on the stack: " + oActivity);
	}
}
