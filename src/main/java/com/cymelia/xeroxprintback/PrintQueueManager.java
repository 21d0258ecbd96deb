package com.cymelia.xeroxprintback;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

// base class for the other services to derive from to implement the base functionality
abstract public class PrintQueueManager {
	// member variables
	protected String m_sPrintQueuePath;
	protected Context m_oContext;
	protected FileManager m_oFileManager;
	protected SettingsManager m_oSettingsManager;
	private NotificationManager m_oNotificationManager;
	private static final int PQM_ID = 1;
	public static final int CONFIGURATION_ACTIVITY = 0;
	public static final int HISTORY_ACTIVITY = 1;
	public static final int NO_ACTIVITY = -1;
	protected Integer m_iNotificationTextColor;
	protected float m_fNotificationTextSize;
	/**
	 * Marker title for a throwaway notification, so recurseGroup can find the system's title
	 * TextView and copy its color and size.
	 */
	protected final String COLOR_SEARCH_RECURSE_TIP = "SOME_SAMPLE_TEXT";

	protected PrintQueueManager(Context oContext)
	{
		// init member variables
		m_sPrintQueuePath = null;
		m_iNotificationTextColor = null;
		// Fallback size in sp, kept when the marker text is not found.
		m_fNotificationTextSize = 11;

		// set the members
		m_oContext = oContext;
		m_oFileManager = new FileManager(m_oContext);
		m_oSettingsManager = new SettingsManager(m_oContext);
        m_oNotificationManager = (NotificationManager) m_oContext.getSystemService(Context.NOTIFICATION_SERVICE);

		// build the print queue path
		m_sPrintQueuePath = m_oFileManager.GetXeroxPrintDirectory()+"/";
        // Runs before any notification is sent. The color stays null if the marker is not found
        // and no exception occurs.
        ExtractNotificationTextColors();

		// create the print queue directory - if it does not exist
		File oDir = new File(m_sPrintQueuePath);
		if (oDir.exists() == false)
		{
			// mkdir creates only the last path component.
			oDir.mkdir();
		}
	}
	
	abstract protected File DownloadFile(String sSrcFilePath, String sLocalFilePath, Handler oCallbackHandler) throws Exception;
	abstract protected boolean UploadFile(File fFileToPush, long lFileToPushSize, String sUploadPath, Handler oCallbackHandler) throws Exception;
	abstract protected String CreateFolder(String sFolderPath, String sParentFolderID) throws Exception;
	abstract protected void DoAuthentication(int iActivity, int iRequestCode, boolean bForceAuth);
	abstract protected boolean UploadPrintJob(PrintJob printJob);
	abstract public boolean IsAuthenticated();
	abstract public void CancelCurrentPrintJob();
	abstract public void CancelAllPrintJobs();

	// function to send the notification to the user of the cloud printing system
    protected void SendNotification(String text, String ticker, boolean bSuccess)
    {
    	// create the notification
        Notification notification = new Notification(R.drawable.icon, text+" "+ticker, System.currentTimeMillis());

        // create the intent to fire - the next class after this class worked
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName(m_oContext.getString(R.string.package_context), m_oContext.getString(R.string.class_name_main));
        notificationIntent.putExtra(m_oContext.getString(R.string.notification_upload_success_key), true);
        final PendingIntent contentIntent = PendingIntent.getActivity(m_oContext, 0, notificationIntent, 0);

        // notify the user
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		RemoteViews contentView = new RemoteViews(m_oContext.getPackageName(), R.layout.notification_status_layout);
		if (contentView != null)
		{
			// set the text color of the notification manager for the application
			if (m_iNotificationTextColor != null)
			{
				// Applied only when a color was found or defaulted to black; otherwise the
				// layout's own colors apply.
				contentView.setTextColor(R.id.status_notification_title, m_iNotificationTextColor);
				contentView.setTextColor(R.id.status_notification_text, m_iNotificationTextColor);
			}

			notification.contentView = contentView;
			if (bSuccess)
			{
				notification.contentView.setImageViewResource(R.id.status_notification_image, R.drawable.misc_notification_ok);
			}
			else
			{
				notification.contentView.setImageViewResource(R.id.status_notification_image, R.drawable.misc_notification_fault);
			}
			notification.contentView.setTextViewText(R.id.status_notification_title, m_oContext.getString(R.string.full_app_name)+" - "+ticker);
			notification.contentView.setTextViewText(R.id.status_notification_text, text);
			notification.contentIntent = contentIntent;

			// notify the user of the upload
			m_oNotificationManager.notify(PQM_ID, notification);
		}
    }

    // look through the hierarchy to find the slot for the notification
    protected boolean recurseGroup(ViewGroup gp)
    {
    	// cycle through the children
    	final int count = gp.getChildCount();
    	// The first child ViewGroup ends the loop with its own result; siblings after it are not
    	// visited.
    	for (int i=0; i<count; ++i)
    	{
    		// make sure it is a view
    		if (gp.getChildAt(i) instanceof TextView)
    		{
    			// extract the value from the text field
    			TextView text = (TextView)gp.getChildAt(i);
    			String szText = text.getText().toString();
    			if (COLOR_SEARCH_RECURSE_TIP.equals(szText))
    			{
    				m_iNotificationTextColor = text.getTextColors().getDefaultColor();
    				m_fNotificationTextSize = text.getTextSize();
            		DisplayMetrics metrics = new DisplayMetrics();
        			WindowManager systemWM = (WindowManager) m_oContext.getSystemService(Context.WINDOW_SERVICE);
        			systemWM.getDefaultDisplay().getMetrics(metrics);
        			// getTextSize() is in pixels, and dividing by scaledDensity gives sp. For
        			// example, 21 px at scaledDensity 1.5 is 14 sp.
        			m_fNotificationTextSize /= metrics.scaledDensity;
    				return true;
    			}
    		}
    		// make sure it is a child view group
    		else if (gp.getChildAt(i) instanceof ViewGroup)
    		{
    			// a group without the text leaves the later children to search
    			if (recurseGroup((ViewGroup)gp.getChildAt(i)))
    				return true;
    		}
    	}

    	// indicate we could not find the text color
    	return false;
    }

	/**
	 * Does nothing once a color is set. Otherwise it inflates a notification whose title is the
	 * marker text and searches the resulting views.
	 */
	protected void ExtractNotificationTextColors()
	{
		if (m_iNotificationTextColor == null)
		{
			// try to extract the text of the notification
			try
			{
				// programatically create the notification manager view
				Notification ntf = new Notification();
				ntf.setLatestEventInfo(m_oContext, COLOR_SEARCH_RECURSE_TIP, "Utest", null);
				LinearLayout group = new LinearLayout(m_oContext);

				// apply the notification properties and scan for the resource 
				ViewGroup event = (ViewGroup)ntf.contentView.apply(m_oContext, group);

				// scan the notification group to find the text color - recurse through the tree
				recurseGroup(event);

				// free up the resources
				group.removeAllViews();
			}
			// on exception use default color
			catch (Exception e)
			{
				// Any failure while building or searching the view falls back to black.
				m_iNotificationTextColor = Color.BLACK;
			}
		}
	}

	// get the list within the print queue of all jobs that have not been successfully uploaded to the server
	protected void GetJobList(ArrayList<PrintJob> oPrintJobList)
	{
    	// for all entries in this directory, place the printjob objects on the temp queue
		File oPrintQueueDir = new File(m_sPrintQueuePath);
		if (oPrintQueueDir == null)
		{
			return;
		}

		// list the entries of the print queue directory
		File[] oDirectoryListing = oPrintQueueDir.listFiles();
		// listFiles() returns null when the path is not a readable directory. The list is then
		// left unchanged. Jobs are only appended, so the caller clears the list between calls.
		if (oDirectoryListing == null)
		{
			return;
		}

		// extract the directories present and skip a directory in which there have been problems with it's access
		for (File oItem: oDirectoryListing)
		{
			if (oItem == null || oItem.isDirectory() == false)
			{
				continue;
			}

			String sPrintJobPath = m_sPrintQueuePath + oItem.getName();
			File oPrintJobDir = new File(sPrintJobPath);
			if (oPrintJobDir == null)
			{
				continue;
			}

			// skip the directory if it does not hold at least three files
			File[] oFileListing = oPrintJobDir.listFiles();
			// SubmitPrintJob writes three files into a job folder: the print file, the ticket and
			// PrintJob.obj. Folders with fewer files are skipped.
			if (oFileListing == null || oFileListing.length < 3)
			{
				continue;
			}

			// look for the serialized print job among the files
			for (File oJobItem: oFileListing)
			{
				// make sure we have a print job to operate on
				if (oJobItem.getName().contains("PrintJob.obj") == false)
				{
					continue;
				}

				// each file in each directory - read the object in from the disk
				try
				{
					// open the file for that item for reading
					File oFile = new File(oJobItem.getPath());
					// A file that fails to open, read or cast to PrintJob is skipped silently.
					FileInputStream fis = new FileInputStream(oFile);

					// wrap the PrintJob file in a ObjectInputStream stream so it can be read
					ObjectInputStream ois = new ObjectInputStream(fis);

					// read the print job in from the file
					PrintJob oPrintJob = (PrintJob)ois.readObject();

					// close the file
					ois.close();
					fis.close();

					// add this item to the temporary print queue for later job processing
					if (oPrintJob != null)
					{
						// add the print job to the list in memory for later processing
						oPrintJobList.add(oPrintJob);
					}
				}
				catch (Exception e)
				{
					// do nothing
				}
			}
		}
	}

	// function to submit the print job to a file for later use
	protected void SubmitPrintJob(PrintJob oPrintJob)
	{
		// The job is stored whether or not IsAuthenticated() returned true.
		Uri oNewFilePath;

		// make sure we are authenticated
		if (IsAuthenticated() == false)
		{
			// we do not display main thread don't display message or finish the activity
			DoAuthentication(NO_ACTIVITY, 0, false);
		}

		// place the print file in a new job directory
		String sNewFolderPath = m_sPrintQueuePath + UUID.randomUUID() + "/";
		oNewFilePath = m_oFileManager.MoveFile(oPrintJob.GetPrintFile(), sNewFolderPath);
		// Paths are updated before serialization so the stored object points at the moved files.
		oPrintJob.SetPrintFile(oNewFilePath);

		// move the print ticket into the directory to store the last single print job in there
		oNewFilePath = m_oFileManager.MoveFile(oPrintJob.GetPrintTicket(), sNewFolderPath);
		oPrintJob.SetPrintTicket(oNewFilePath);

		// serialize the print job to the new directory as well so we have only one modification point to change
		try
		{
			// create the file for the PrintJob object to be written to
			String PrintJobPath = sNewFolderPath + "PrintJob.obj";
			File oFile = new File(PrintJobPath);

			// wrap the PrintJob file in a FileOutputStream stream so it can be written
			FileOutputStream fos = new FileOutputStream(oFile);

			// wrap the PrintJob file in a ObjectOutputStream stream so it can be written
			ObjectOutputStream os = new ObjectOutputStream(fos);

			// write the print job to disk
			os.writeObject(oPrintJob);

			// close the file
			os.close();
			// A failed write leaves the folder with two files, which GetJobList skips.
			fos.close();
		}
		catch (Exception e)
		{
			// do nothing
		}
	}
}
