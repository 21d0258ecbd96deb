// Part of the host's stand-in (stubs/, see README), registered in robolectric.properties.
// Robolectric's showDialog hands a managed dialog to onPrepareDialog before the dialog has built
// its views; Android builds them first (Activity.createDialog), so this creates the dialog the
// Android way and leaves the rest to Robolectric.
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
		if (!oDialogs.containsKey(iId))
		{
			try
			{
				Method oCreate = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
				oCreate.setAccessible(true);
				Dialog oDialog = (Dialog)oCreate.invoke(m_oActivity, iId, oArgs);
				if (oDialog == null)
					return false;
				oDialog.create();
				oDialogs.put(iId, oDialog);
			}
			catch (ReflectiveOperationException e)
			{
				throw new IllegalStateException(e);
			}
		}
		return super.showDialog(iId, oArgs);
	}
}
