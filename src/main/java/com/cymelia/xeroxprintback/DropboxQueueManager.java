package com.cymelia.xeroxprintback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Print queue backed by Dropbox. Each job goes into its own remote folder under m_sUploadPath,
 * named by a random UUID.
 */
public class DropboxQueueManager extends PrintQueueManager
{
	/**
	 * Set by the most recent constructor call. It is null until an instance exists, which is why
	 * DropboxAuthActivity creates one on demand.
	 */
	private static DropboxQueueManager m_oDropboxQueueManager = null;
	
	private SafeUploadRequest m_oSafeUploadRequest;
	private SafeCancelPrintJob m_oManageCancelRequests;
	private DropboxAPIWrapper m_oDropboxAPI;
	private final String m_sUploadPath = "/Xerox PrintBack/Print Queue/";

	public class DropboxAPIWrapper
	{
		private final Session.AccessType ACCESS_TYPE = Session.AccessType.DROPBOX;
        private DropboxAPI<AndroidAuthSession> m_oDropboxSessionAPI;
        private SettingsManager m_oSettingsManager;

        private static final String APP_KEY = "YOUR_DROPBOX_APP_KEY";
        private static final String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";
        
        DropboxAPIWrapper(Context oContext)
        {
        	m_oSettingsManager = new SettingsManager(oContext);
            AndroidAuthSession oAndroidAuthSession = BuildSession();
            m_oDropboxSessionAPI = new DropboxAPI<AndroidAuthSession>(oAndroidAuthSession);
        }
        
        public DropboxAPI<AndroidAuthSession> GetDropboxSessionAPI()
        {
        	return m_oDropboxSessionAPI;
        }
        
		public void StoreKeys(String key, String secret)
		{
			 // Save the access key for later
			m_oSettingsManager.SetDropboxAccessToken(key);
			m_oSettingsManager.SetDropboxTokenSecret(secret);
		}
		
		/**
		 * Returns null unless both key and secret are non-null and non-empty, so a half-stored
		 * pair counts as no pair.
		 */
		private String[] GetKeys() 
		{
			String key = m_oSettingsManager.GetDropboxAccessToken();
			String secret = m_oSettingsManager.GetDropboxTokenSecret();
			String[] ret = null;
	
			if (key != null && key.length() > 0 && secret != null && secret.length() > 0) 
			{
				ret = new String[2];
				ret[0] = key;
				ret[1] = secret;
			}
			
			return ret;
		}
		
		/**
		 * With stored tokens the session starts already linked; without them it needs the sign-in
		 * flow.
		 */
		private AndroidAuthSession BuildSession() 
		{
			String[] stored = GetKeys();
			
        	AppKeyPair appKeyPair = new AppKeyPair(APP_KEY, APP_SECRET);
			AndroidAuthSession session;

			if (stored != null)
			{
				AccessTokenPair accessToken = new AccessTokenPair(stored[0], stored[1]);
				session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE, accessToken);
			}
			else
			{
				session = new AndroidAuthSession(appKeyPair, ACCESS_TYPE);
			}
			
			return session;
		}
	}

	/**
	 * Holds the upload in flight so another thread can abort it. Setting and cancelling are
	 * synchronized on this object.
	 */
	public class SafeUploadRequest
	{
		private DropboxAPI.UploadRequest m_oCurrentUploadRequest = null;

		SafeUploadRequest()
		{
		}
		
		public synchronized void CancelCurrentPrintJob()
		{
			if(m_oCurrentUploadRequest != null)
			{
				// Stop and cancel the file copy
				m_oCurrentUploadRequest.abort();
				m_oCurrentUploadRequest = null;
			}
		}

		public synchronized void SetCurrentUploadRequest(DropboxAPI.UploadRequest oUploadRequest)
		{
			m_oCurrentUploadRequest = oUploadRequest;
		}
		
        /**
         * Not synchronized, so CancelCurrentPrintJob can take the lock and abort while upload()
         * blocks. Does nothing when no request is set.
         */
        public void Upload() throws DropboxException
        {
        	if(m_oCurrentUploadRequest != null)
        		m_oCurrentUploadRequest.upload();
        }
	}
	
	/**
	 * A cancel is accepted only between UploadStarted and UploadCompleted.
	 */
	public class SafeCancelPrintJob 
	{
		private boolean m_bCancelRequested = false;
		private boolean m_bUploadStarted = false;

		SafeCancelPrintJob() {}
		
		public synchronized void UploadStarted()
		{
			m_bUploadStarted = true;
		}

		/**
		 * The cancel notification is sent only if a cancel arrived during this upload. Both flags
		 * are then cleared for the next job.
		 */
		public synchronized void UploadCompleted(String fileName)
		{
			if (m_bCancelRequested)
			{
				SendNotification(fileName, m_oContext.getString(R.string.printqueue_upload_canceled), false);
				m_bCancelRequested = false;
			}
			
			m_bUploadStarted = false;
		}
		
		public synchronized boolean IsUploadCanceled()
		{
			return m_bCancelRequested;
		}

		/**
		 * Returns false when no upload is running, so the caller aborts nothing.
		 */
		public synchronized boolean RequestUploadCancel()
		{
			if (m_bUploadStarted)
			{
				m_bCancelRequested = true;
				return true;
			}
			
			return false;
		}
	}
	
	public DropboxQueueManager(Context oContext)
	{
		super(oContext);
		m_oSafeUploadRequest = new SafeUploadRequest();
		m_oManageCancelRequests = new SafeCancelPrintJob();
		// Registers this instance as the one GetDropboxQueueManager returns.
		m_oDropboxQueueManager = this;
		m_oDropboxAPI = new DropboxAPIWrapper(oContext);
	}
	
	public static DropboxQueueManager GetDropboxQueueManager()
	{
		return m_oDropboxQueueManager;
	}
	
	/**
	 * iActivity selects the launcher. NO_ACTIVITY starts from the context in a new task,
	 * HISTORY_ACTIVITY from HistoryActivity for a result, CONFIGURATION_ACTIVITY from
	 * ConfigurationActivity for a result. Any other value starts nothing.
	 */
	@Override
	protected void DoAuthentication(int iActivity, int iRequestCode, boolean bForceAuth)
	{
		Intent oDropboxAuthIntent = new Intent();
		oDropboxAuthIntent.setClassName(m_oContext.getString(R.string.package_context), m_oContext.getString(R.string.class_name_dropbox_auth));
		oDropboxAuthIntent.putExtra(m_oContext.getString(R.string.dropbox_force_authentication_key), bForceAuth);

		if (bForceAuth && m_oDropboxAPI.GetDropboxSessionAPI().getSession().isLinked())
            m_oDropboxAPI.GetDropboxSessionAPI().getSession().unlink();

		if (iActivity == NO_ACTIVITY)
		{
			// Required when starting an activity from a context that is not an activity.
			oDropboxAuthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		m_oContext.startActivity(oDropboxAuthIntent);
		}
    	else if (iActivity == HISTORY_ACTIVITY)
    	{
    		HistoryActivity.m_oHistoryActivity.startActivityForResult(oDropboxAuthIntent, iRequestCode); 
    	}
    	else if (iActivity == CONFIGURATION_ACTIVITY)
    	{
    		ConfigurationActivity.m_oConfigurationActivity.startActivityForResult(oDropboxAuthIntent, iRequestCode); 
    	}
    }
	
	@Override
	public boolean IsAuthenticated()
	{
		return m_oDropboxAPI.GetDropboxSessionAPI().getSession().isLinked();
    }
	
	/**
	 * The in-flight request is aborted only if the cancel was accepted, i.e. an upload has
	 * started.
	 */
	@Override
	public void CancelCurrentPrintJob()
	{
		if(m_oManageCancelRequests.RequestUploadCancel())
			m_oSafeUploadRequest.CancelCurrentPrintJob();
	}
	
	/**
	 * Deletes every job folder in the local queue and sends one notification. A single job shows
	 * its name; several jobs show a count.
	 */
	@Override
	public void CancelAllPrintJobs()
	{
		// Iterate over the folders and cancel all of them.
		String sPrintJobPath;
		File oPrintJobDir;
		int iNumPrintJobs = 0;
		String sFirstJobName = null;
		
		//Construct a file object with the print queue path
		File oPrintQueueDir = new File(m_sPrintQueuePath);
		if(oPrintQueueDir != null)
			{
			//Obtain a list of files contained in the print queue
			File[] oDirectoryListing = oPrintQueueDir.listFiles();
			if(oDirectoryListing != null)
			{
				//For Each file which represents a Print Job
				for(File oItem : oDirectoryListing) 
				{
					if(oItem != null && oItem.isDirectory())
					{
						iNumPrintJobs++;
						
						// Get the print job directory.
						sPrintJobPath = m_sPrintQueuePath + oItem.getName();
						oPrintJobDir = new File(sPrintJobPath);
				
						if(oPrintJobDir != null)
						{
							// Get the files in the folder.
							File[] oFileListing = oPrintJobDir.listFiles();
									
							// Folders with fewer than three entries are counted but left on disk.
							if(oFileListing != null && 
								oFileListing.length >= 3) // Make sure there was enough elements downloaded and not cancelled or error out
							{
								for(File oJobItem : oFileListing)
								{
									// Skip the PrintJob.obj and Ticket files and grabs the name of the real print job
									if (!oJobItem.getName().contains("PrintJob.obj") &&
										!oJobItem.getName().contains(".ticket"))
									{
										sFirstJobName = oJobItem.getName();
									}
								
									oJobItem.delete();
								}
							
								oPrintJobDir.delete();
							}
						}
					}
				}
			}
		}
		
		if (iNumPrintJobs > 0)
		{
			if (iNumPrintJobs > 1)
			{
				// There were several files remaining to cancel, just display one notification
				String msg = "(" + String.valueOf(iNumPrintJobs) + ") " + 
							m_oContext.getString(R.string.printqueue_multiple_upload_canceled);
				SendNotification(msg, m_oContext.getString(R.string.printqueue_upload_canceled), false);
			}
			else
				SendNotification(sFirstJobName, m_oContext.getString(R.string.printqueue_upload_canceled), false);
		}
	}

	private File GetParsedFileName(String fileName)
	{
		String filePrefix = "file://";
		
		// Remove the file prefix if contained in the string
		if (fileName.contains(filePrefix))
			fileName = fileName.substring(filePrefix.length(), fileName.length());

		return new File(fileName);
	}

    @Override
    protected boolean UploadPrintJob(PrintJob printJob)
    {
    	File fPrintFile = null;
    	File fTicketFile = null;
    	boolean PrintJobUploadSucceeded = false;
    	
    	// An unlinked session skips everything and returns false without any notification. A
    	// session restored from stored tokens is linked without a sign-in in this run.
    	if(m_oDropboxAPI.GetDropboxSessionAPI().getSession().isLinked())
    	{
			// From here on a cancel request is accepted.
			m_oManageCancelRequests.UploadStarted();
    		
    		String fileName = printJob.GetPrintFile();
    		if(fileName != null)
    			fPrintFile = GetParsedFileName(fileName);
			    	        	
    		UUID uuid = UUID.randomUUID();
        	// A random folder name keeps jobs with the same file name apart.
        	String uploadPath = m_sUploadPath + uuid;

			// CreateFolder returns null after a cancel request. In that case nothing is uploaded
			// and no failure is reported.
			try
			{	        	        	

				// Create new target directory for upload
				if (CreateFolder(uploadPath, null) != null)
				{
					// Copy print job
					if(fPrintFile != null && 
							UploadFile(fPrintFile, printJob.GetPrintFileSize(), uploadPath + fileName.substring(fileName.lastIndexOf("/")), null))
					{
						// The ticket is uploaded only after the print file succeeded. fileName now
						// holds the ticket path.
						fileName = printJob.GetPrintTicket();
						if(fileName != null)
							fTicketFile = GetParsedFileName(fileName);
						
						// Copy print ticket
						if(fTicketFile != null && UploadFile(fTicketFile, printJob.GetPrintTicketSize(), uploadPath + fileName.substring(fileName.lastIndexOf("/")), null))
						{
							SendNotification(fPrintFile.getName(), m_oContext.getString(R.string.printqueue_upload_succeeded), true);
							
							// Get the directory before we delete the print file
							String sPrintJobDir = fPrintFile.getParent();
							// Remove the items for this Print Job 
							fPrintFile.delete();
							fTicketFile.delete();
							
							File oPJFile = new File (sPrintJobDir + "/" + "PrintJob.obj");
							if (oPJFile != null)
								oPJFile.delete();
	        	        	
							// The folder is removed last, since deleting a directory fails while
							// it still holds files.
							File oDir = new File(sPrintJobDir);
							if (oDir != null)
								oDir.delete();

							PrintJobUploadSucceeded = true;
						}		
						else
						{
							// Remove the uploaded folder if the ticket fails
							DeleteRemoteFolder(uploadPath);

							// Otherwise the upload failed, send a failure message
							SendNotification(fPrintFile.getName(), m_oContext.getString(R.string.printqueue_upload_failed), false);
						}
					}
					else
					{
						// Remove the uploaded folder if the print job upload fails
						DeleteRemoteFolder(uploadPath);
						
						// Something went wrong, send a failure message
						SendNotification(fPrintFile != null ? fPrintFile.getName() : m_oContext.getString(R.string.filename_unknown), m_oContext.getString(R.string.printqueue_upload_failed), false);
					}
				}
			}
    		catch(Exception e)
    		{
    			// Remove what reached the job folder before the upload broke off
    			DeleteRemoteFolder(uploadPath);

    			// Send error code; a canceled upload gets only the cancel notification below
    			if (!m_oManageCancelRequests.IsUploadCanceled())
    				SendNotification(fPrintFile != null ? fPrintFile.getName() : m_oContext.getString(R.string.filename_unknown), m_oContext.getString(R.string.printqueue_upload_failed), false);
    		}
			
			// Clears the cancel state. fileName is whichever path was read last.
			m_oManageCancelRequests.UploadCompleted(fileName);
    	}		
    	
    	// True only when both files were uploaded, regardless of whether the local deletes
    	// succeeded.
    	return PrintJobUploadSucceeded;
    }
	
	
	/**
	 * Removes the remote job folder so a failed job leaves no partial upload. A delete error is
	 * only logged.
	 */
	private void DeleteRemoteFolder(String sFolderPath)
	{
		try
		{
			m_oDropboxAPI.GetDropboxSessionAPI().delete(sFolderPath);
		}
		catch (DropboxException e)
		{
			e.printStackTrace();
		}
	}
	
	/**************************************************************************
	 * Connector specific pure virtual functions
	 **************************************************************************/
    @Override
    protected boolean UploadFile(File fFileToPush, long FileToPushSize, String uploadPath, Handler oCallbackHandler) throws Exception
    {
		// Returns false without uploading if a cancel was requested or an argument is null. A
		// failing upload throws instead.
		boolean retVal = false;
    	
		// Make sure the cancel operation has not been requested yet
		if (!m_oManageCancelRequests.IsUploadCanceled() && fFileToPush != null && uploadPath != null)
		{
			// The handler receives message 0 before the transfer and 1 after it.
			if (oCallbackHandler != null)
				oCallbackHandler.sendEmptyMessage(0);
			
			// Start the file copy
	    	InputStream oFileInputStream = new FileInputStream(fFileToPush);
			m_oSafeUploadRequest.SetCurrentUploadRequest(m_oDropboxAPI.GetDropboxSessionAPI().putFileRequest(uploadPath, oFileInputStream, FileToPushSize, null, null));
			m_oSafeUploadRequest.Upload();
			// Cleared so that a later cancel does not abort a finished request.
			m_oSafeUploadRequest.SetCurrentUploadRequest(null);
	    	oFileInputStream.close();
			
	    	if (oCallbackHandler != null)
				oCallbackHandler.sendEmptyMessage(1);
				        					    		
			retVal = true;
		}
		            		
    	return retVal;
    }
	
    @Override
    protected File DownloadFile(String DropboxFilePath, String sLocalFilePath, Handler oCallbackHandler) throws Exception
    {
		if (oCallbackHandler != null)
			oCallbackHandler.sendEmptyMessage(HistoryActivity.HISTORY_ACTIVITY_SHOW_PROGRESS_DLG);
			
		// Get the file name and create it
		String outputFileName = DropboxFilePath.substring(DropboxFilePath.lastIndexOf('/'));
		// The name keeps its leading slash: "/q/a.pdf" gives "/a.pdf".
		File outputFile = m_oFileManager.CreateFile(outputFileName, sLocalFilePath);
				
		// Now download the file to the local copy
		OutputStream destinationFile = new FileOutputStream(outputFile);
		try
		{
			m_oDropboxAPI.GetDropboxSessionAPI().getFile(DropboxFilePath, null, destinationFile, null);
		}
		finally
		{
			destinationFile.close();
		}
		
		if (oCallbackHandler != null)
			oCallbackHandler.sendEmptyMessage(HistoryActivity.HISTORY_ACTIVITY_STOP_PROGRESS_DLG);
		
    	return outputFile;
    }

	@Override
	protected String CreateFolder(String FolderPath, String FolderID) throws Exception
	{
		// Returns "" on success and null when a cancel was requested. FolderID is not used here.
		String successful = null;
		
		// Make sure the upload cancel operation has not been requested yet.
		if (!m_oManageCancelRequests.IsUploadCanceled())
		{
			m_oDropboxAPI.GetDropboxSessionAPI().createFolder(FolderPath);
			successful = "";
		}
		
		return successful;
	}

	public DropboxAPIWrapper GetDropboxAPI()
	{
		return m_oDropboxAPI;
	}
}
