/*
 * Gates an activity behind a one-time license acceptance that is kept in a private preferences
 * file. The agreement text is read line by line from the app's assets into a modal dialog. show
 * returns true at once if the acceptance flag is already set. Otherwise it shows the dialog and
 * returns false, and the user's answer arrives later through the buttons: accepting writes the
 * flag, and refusing finishes the activity that was passed in.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Shows the end user license agreement, shipped as the asset eula.txt, until the user accepts it
 * once. Refusing finishes the calling activity.
 */
public class EulaActivity
{
	private static final String ASSET_EULA = "eula.txt";
	private static final String PREFERENCE_EULA_ACCEPTED = "EulaAcceptedKey";
	private static final String PREFERENCES_EULA = "XeroxPrintSettings";

	/**
	 * @return True if the EULA was accepted before, false if the dialog is shown
	 */
	public static boolean show(final Activity oActivity)
	{
		final SharedPreferences oPreferences = oActivity.getSharedPreferences(PREFERENCES_EULA, Activity.MODE_PRIVATE);
		// The default of false makes a first run, with no file or key yet, show the dialog.
		if (oPreferences.getBoolean(PREFERENCE_EULA_ACCEPTED, false))
		{
			return true;
		}

		AlertDialog.Builder oBuilder = new AlertDialog.Builder(oActivity);
		oBuilder.setTitle(R.string.eula_title);
		// Back and outside touches can't dismiss the dialog, so the user must accept or refuse.
		oBuilder.setCancelable(false);
		oBuilder.setMessage(ReadEula(oActivity));
		oBuilder.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				oPreferences.edit().putBoolean(PREFERENCE_EULA_ACCEPTED, true).commit();
			}
		});
		oBuilder.setNegativeButton(R.string.eula_refuse, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				oActivity.finish();
			}
		});
		oBuilder.create().show();

		// False means only that the dialog is on screen; the caller goes on before the user
		// answers.
		return false;
	}

	private static CharSequence ReadEula(Activity oActivity)
	{
		StringBuilder oBuffer = new StringBuilder();
		try
		{
			BufferedReader oReader = new BufferedReader(new InputStreamReader(oActivity.getAssets().open(ASSET_EULA)));
			String sLine;
			while ((sLine = oReader.readLine()) != null)
			{
				// readLine strips line terminators, so each line gets '\n' added back.
				oBuffer.append(sLine).append('\n');
			}
			oReader.close();
		}
		catch (IOException e)
		{
			// On a read error the text read so far is returned, which may be empty.
			e.printStackTrace();
		}
		return oBuffer;
	}
}
