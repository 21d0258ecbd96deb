// Part of the host's stand-in (stubs/, see README), registered in robolectric.properties.
// Robolectric's showDialog hands a managed dialog to onPrepareDialog before the dialog has built
// its views, and only the first time; Android builds them first (Activity.createDialog) and
// prepares the dialog on every show, so this creates and prepares it the Android way and leaves
// the showing to Robolectric.
package devicehost;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.Map;

@Implements(Activity.class)
public class ManagedDialogShadow extends ShadowActivity
{
	@RealObject
	private Activity m_oActivity;

	@Override
	@Implementation
	protected boolean showDialog(int iId, Bundle oArgs)
	{
		Map<Integer, Dialog> oDialogs = ReflectionHelpers.getField(this, "dialogForId");
		try
		{
			if (!oDialogs.containsKey(iId))
			{
				Method oCreate = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
				oCreate.setAccessible(true);
				Dialog oDialog = (Dialog)oCreate.invoke(m_oActivity, iId, oArgs);
				if (oDialog == null)
					return false;
				oDialog.create();
				oDialogs.put(iId, oDialog);
			}
			// Android prepares the dialog each time it is shown
			Method oPrepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
			oPrepare.setAccessible(true);
			oPrepare.invoke(m_oActivity, iId, oDialogs.get(iId), oArgs);
		}
		catch (ReflectiveOperationException e)
		{
			throw new IllegalStateException(e);
		}
		return super.showDialog(iId, oArgs);
	}
}
