package com.cymelia.xeroxprintback;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.dao.BoxTypedObject;
import com.box.boxjavalibv2.interfaces.IFileTransferListener;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;
import com.box.boxjavalibv2.resourcemanagers.BoxFilesManager;
import com.box.boxjavalibv2.resourcemanagers.BoxFoldersManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

/**
 * Print queue kept on a Box account under "Xerox PrintBack/Print Queue", with one UUID-named
 * subfolder per job. The Box client is static and shared by every instance. Each new instance
 * becomes the one GetBoxNetQueueManager returns.
 */
public class BoxNetQueueManager extends PrintQueueManager 
{
	public static final String CLIENT_ID 			= "YOUR_BOX_CLIENT_ID";
	public static final String CLIENT_SECRET 		= "YOUR_BOX_CLIENT_SECRET";

	private static BoxAndroidClient		m_oBoxClient			= null;
	private static BoxNetQueueManager	m_oBoxNetQueueManager 	= null;
	
	private Context 					m_oContext  			= null;
	
	private String						m_sPrintQueueFolderID  	= "";
	private String 						m_sJobFolderID      	= "";

	private String 						m_fileName          	= "";

	private String						m_sPrintQueueLogFileID	= "";	
	
	private final Handler mHandler;
	
    public static void setClient(BoxAndroidClient client) 
    {
    	m_oBoxClient = client;
        // The client must not be null. The refresh listener is attached again each time a client
        // is set.
        m_oBoxClient.addOAuthRefreshListener(new BoxNetOAuthRefreshListener());
    }
    
    public static BoxAndroidClient getClient() 
    {
        return m_oBoxClient;
    }

	protected BoxNetQueueManager(Context oContext) 
	{
		super(oContext);
		
		// Save reference to the context that is passed to us.
		m_oContext = oContext;
		
		// This is a singleton, so save a reference back the provides access to it.
		m_oBoxNetQueueManager = this;

        // new Handler() binds to the calling thread's Looper, so construct this on a thread that
        // has one, such as the UI thread.
        mHandler = new Handler();

        // If static reference not set up, create one.  Use it for authentication of our client.
        if (m_oBoxClient == null)
        {
        	// A client is rebuilt from saved tokens only when none exists yet and an access token
        	// was saved. With an empty saved token the client stays null, and every Box call in
        	// this class is skipped.
        	if (m_oSettingsManager.GetBoxNetAccessToken().length() > 0)
        	{
        		// Standard OAuth 2.0 token field names, filled from the values StoreAuthData
        		// persisted.
        		BoxOAuthToken authData = new BoxOAuthToken();    
        		authData.put( "access_token", 	m_oSettingsManager.GetBoxNetAccessToken() );
				authData.put( "refresh_token", 	m_oSettingsManager.GetBoxNetRefreshToken() );
				authData.put( "token_type", 	m_oSettingsManager.GetBoxNetTokenType() );
				authData.put( "expires_in", 	m_oSettingsManager.GetBoxNetExpiresIn() );
				
				m_oBoxClient = new BoxAndroidClient(CLIENT_ID, CLIENT_SECRET);
				m_oBoxClient.authenticate( authData );
				m_oBoxClient.addOAuthRefreshListener(new BoxNetOAuthRefreshListener());
        	}
        }
	}
	
	public static BoxNetQueueManager GetBoxNetQueueManager()
	{
		return m_oBoxNetQueueManager;
	}

	/**
	 * Persists exactly the four fields the constructor reads back to rebuild the client on a later
	 * start.
	 */
	protected void StoreAuthData( String accessToken, String refreshToken, String tokenType, Integer expiresIn )
	{
		m_oSettingsManager.SetBoxNetAccessToken( accessToken );
		m_oSettingsManager.SetBoxNetRefreshToken( refreshToken );
		m_oSettingsManager.SetBoxNetTokenType( tokenType );
		m_oSettingsManager.SetBoxNetExpiresIn( expiresIn );
	}
	
	/**
	 * iActivity selects the launcher. NO_ACTIVITY starts the login screen from the stored context
	 * with no result. HISTORY_ACTIVITY and CONFIGURATION_ACTIVITY use those activities, which get
	 * iRequestCode back in onActivityResult and need their static references set. Any other value
	 * launches nothing.
	 */
	protected void DoAuthentication(int iActivity, int iRequestCode, boolean bForceAuth) 
	{
		Intent	oBoxNetAuthIntent = new Intent();

		oBoxNetAuthIntent.setClass(XeroxPrintBack.GetAppContext(), BoxNetAuthActivity.class);
		
		if (iActivity == NO_ACTIVITY)
		{
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            oBoxNetAuthIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			m_oContext.startActivity(oBoxNetAuthIntent);
		}
		else if (iActivity == HISTORY_ACTIVITY)
		{
			HistoryActivity.m_oHistoryActivity.startActivityForResult(oBoxNetAuthIntent, iRequestCode);
		}
		else if (iActivity == CONFIGURATION_ACTIVITY)
		{
			ConfigurationActivity.m_oConfigurationActivity.startActivityForResult(oBoxNetAuthIntent, iRequestCode);
		}
	}
						
	/**
	 * All transfer callbacks are ignored.
	 */
	private class FileDownloadListener implements IFileTransferListener 
	{
		public void onIOException(IOException e) 
		{
		}
		public void onProgress(long bytesTransferred) 
		{
		}

		public void onCanceled() 
		{
		}

		public void onComplete(String status) 
		{
		}
	}
	
	// Get ID of a file from it's name in a folder.  Returns "" if file not found.
	private String GetFileID(String sParentFolderID, String sFileName)
	{
	    int   i;
	    // Returns "" when no file matches or the request fails, and null when there is no
	    // authenticated client. Only the first 100 entries are checked. If several files share the
	    // name, the last one listed wins.
	    String sFileFolderID = "";
	    
	    // Locate the Box.Net BoxFoldersManager to manage the folders for the Box.Net account.
		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
			try 
			{
				BoxFoldersManager manager = m_oBoxClient.getFoldersManager();
	
				// Get up to 100 items of the parent folder.
				BoxFolderRequestObject requestObject = BoxFolderRequestObject.getFolderItemsRequestObject(100, 0);

				BoxCollection items = manager.getFolderItems(sParentFolderID, requestObject);
				
				ArrayList<BoxTypedObject> entryList = items.getEntries();
				for (i = 0; i < entryList.size(); i++)
				{
					BoxTypedObject obj = entryList.get(i);
					if(obj.getType().contains("file") ) 
					{
						String name = (String) obj.getValue("name");
						//  If the name is correct, we have found the file that we are looking for.
						if( name.equals(sFileName) )
						{
							sFileFolderID = obj.getId();
						}
					}
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		else
		{
			sFileFolderID = null;
		}
	    
	    return sFileFolderID;	
	}

	/** ----------------------------------------------------------------
	 * GetSubFolderID
	 * 
	 * Find the Folder in the root folder id passed in and return it's ID.  If folder not found, 
	 * return the empty string ("")
	 * 
	 * @param	sParentFolderID		Root folder ID.  
	 * @param	sFolderName			Folder name to look for.
	 * 
	 * @return String		The ID of the folder, or "" if the folder was not found.
	 -------------------------------------------------------------------*/
	private String GetSubFolderID( String sParentFolderID, String sFolderName )
	{
		int    i;
		// Returns null when there is no authenticated client. Only the first 100 entries are
		// checked, and the last matching folder wins.
		String sFolderID = "";

	    // Locate the Box.Net BoxFoldersManager to manage the folders for the Box.Net account.
		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
			try 
			{
				BoxFoldersManager manager = m_oBoxClient.getFoldersManager();
	
				BoxFolderRequestObject requestObject = BoxFolderRequestObject.getFolderItemsRequestObject(100, 0);

				BoxCollection items = manager.getFolderItems(sParentFolderID, requestObject);
				
				ArrayList<BoxTypedObject> entryList = items.getEntries();
				for (i = 0; i < entryList.size(); i++)
				{
					BoxTypedObject obj = entryList.get(i);
					if(obj.getType().contains("folder") ) 
					{
						String name = (String) obj.getValue("name");
						//  If the name is correct, we have found the folder that we are looking for.
						if( name.equals(sFolderName) )
						{
							sFolderID = obj.getId();
						}
					}
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}
		else
		{
			sFolderID = null;
		}
		
	    return sFolderID;
	}
	
	//  Figure out where the Print Queue folder is stored on this user's Box.Net account.  Save 
	//  it in this Instance for later reference.
	public void SetupPrintQueueFolder()
	{
	    String sXeroxPBFolderID;
	    String sPrintQueueFolderID;

		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
		    // 1) Get the Folder ID of the Xerox PrintBack directory if it exists.

		    sXeroxPBFolderID = GetSubFolderID("0", "Xerox PrintBack");

		    // Empty means either "not found" or "listing failed". Both lead to creating the
		    // folder.
		    if ( sXeroxPBFolderID.length() > 0 )
			{
		        // The Xerox Print Back directory exists, so look for the Print Queue
		        // Print Queue sub-folder

                sPrintQueueFolderID = GetSubFolderID(sXeroxPBFolderID, "Print Queue");

                if (sPrintQueueFolderID.length() > 0)
				{
		            // Found the Print Queue folder, save id in instance for reference 
		            m_sPrintQueueFolderID = sPrintQueueFolderID;
		        }
				else
				{
		            // Create the Print Queue folder under the Xerox Print Back folder
		            try 
		            {
		            	// A failed creation returns "", leaving m_sPrintQueueFolderID empty so the
		            	// next upload or download runs setup again.
		            	m_sPrintQueueFolderID = CreateFolder("Print Queue", sXeroxPBFolderID);
		            }
		            catch (Exception e)
		            {
		            	e.printStackTrace();
		            }
					
		        }
		    }
			else
			{
		        // Create the Xerox Print Back folder in the root of the file system.

		        try 
		        {
		           	sXeroxPBFolderID = CreateFolder("Xerox PrintBack", "0");
		        	if (sXeroxPBFolderID.length() > 0)
		        	{
		        		m_sPrintQueueFolderID = CreateFolder("Print Queue", sXeroxPBFolderID);
		        	}
		        }
		        catch (Exception e)
		        {
		        	e.printStackTrace();
		        }
		    }
		}
	}
	
	private File GetParsedFileName(String fileName)
	{
		String fileURL = "file://";
		String filePath = fileName;

		if(fileName.contains(fileURL))
		{
		
			filePath = fileName.substring(fileURL.length(), fileName.length());
		}
		
		File file = new File(filePath);
		
		return file;
	}
	
	/**
	 * Uploads the print file, then the ticket, into a fresh job folder. Only when both succeed
	 * does it notify success, delete the local files and job directory, and return true. On any
	 * failure the local files stay in place.
	 */
	protected boolean UploadPrintJob( PrintJob printJob )
	{
		boolean    bResult 			= false;
		File 	   fPrintFile      	= null;
		File 	   fTicketFile     	= null;

		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
			try
			{
				// Make sure print queue folder exists.
				if( m_sPrintQueueFolderID.length() == 0 )
				{
					SetupPrintQueueFolder();
				}
				
                // Create the Job subfolder under the Print Queue folder.  Unique ID based on a random UUID
                UUID uuid = UUID.randomUUID();
                // A random UUID name keeps each job in its own folder. An empty ID means creation
                // failed, and the job is left local.
                m_sJobFolderID = CreateFolder(uuid.toString(), m_sPrintQueueFolderID);

                if( m_sJobFolderID.length() > 0 )
                {
					// m_fileName must be set before each UploadFile call, because UploadFile takes
					// the Box file name from it, not from the File argument.
					m_fileName = printJob.GetPrintFile();
					if( m_fileName != null )
						fPrintFile      = GetParsedFileName(m_fileName);

                    // Upload the print file.
                    if( fPrintFile != null && UploadFile( fPrintFile, 0, null, null ) )
                    {
						// Replaces m_fileName so the ticket is uploaded under its own name.
						m_fileName = printJob.GetPrintTicket();
						if( m_fileName != null )
							fTicketFile      = GetParsedFileName(m_fileName);

						// Upload the PrintTicket file.
						if( fTicketFile != null && UploadFile( fTicketFile, 0, null, null ) )
						{
		                    SendNotification(fPrintFile.getName(), m_oContext.getString(R.string.printqueue_upload_succeeded), true);

		                    String sPrintJobDir = fPrintFile.getParent();

		                    // Cleanup runs only after both uploads succeed.
		                    fPrintFile.delete();
		                    fTicketFile.delete();

		                    File oPJFile = new File(sPrintJobDir + "/" + "PrintJob.obj");
		                    if( oPJFile != null )
		                    	oPJFile.delete();
		                    
		                    // File.delete removes a directory only if it is empty, so anything
		                    // else left in it keeps the directory.
		                    File oDir = new File(sPrintJobDir);
		                    if( oDir != null )
		                    	oDir.delete();

							bResult = true;
						}
                    }
                }
			}
			catch (Exception e)
			{
				// Uses the print file's name in the failure notice when it is known, otherwise a
				// generic label.
				if( fPrintFile != null )
					SendNotification(fPrintFile.getName(), m_oContext.getString(R.string.printqueue_upload_failed), false);
				else
                	SendNotification(m_oContext.getString(R.string.filename_unknown), m_oContext.getString(R.string.printqueue_upload_failed), false);
				e.printStackTrace();
			}
		}

		return bResult;
	}
	
	protected boolean UploadFile( File fFileToPush, long FileToPushSize, String uploadPath, Handler oCallbackHandler ) throws Exception
	{
		boolean    bResult			= false;
	    
	    // Locate the Box.Net BoxFilesManager to manage the files for the Box.Net account.
		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
			try 
			{
			    String fileName 	= m_fileName.substring(m_fileName.lastIndexOf("/") + 1);
				BoxFilesManager manager = m_oBoxClient.getFilesManager();
				BoxFileUploadRequestObject requestObject = BoxFileUploadRequestObject.uploadFileRequestObject(m_sJobFolderID, fileName, fFileToPush);
				BoxFile boxFile = manager.uploadFile(requestObject);
				if (boxFile != null)
				{
					if( boxFile.getId().length() > 0 )
					{
						bResult = true;
					}
				}
			} 
			catch (Exception ex) 
			{
				ex.printStackTrace();
			}
		}

		return bResult;
	}
	
	//  Download the file named sSrcFileName from the Print Queue folder to sLocalFilePath + sSrcFileName.
    protected File DownloadFile( String sSrcFileName, String sLocalFilePath, Handler oCallbackHandler ) throws Exception
	{
	    // Returns the destination File whenever a client is authenticated, whether or not the
	    // download succeeded, and null otherwise.
	    String   sFileID;
	    File     destFile 	= null;
	    
	    //  Download Box.Net file (sSrcFileName) to local path (sLocalFilePath)
		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
			try
		    {
		    	// sLocalFilePath must end with a separator. For example, "/sdcard/q/" + "a.pdf".
		    	String destFilePath = sLocalFilePath + sSrcFileName;

		    	destFile = new File(destFilePath);
				
				// Make sure print queue folder exists.
				if( m_sPrintQueueFolderID.length() <= 0 )
				{
					SetupPrintQueueFolder();
				}
				
				sFileID = GetFileID(m_sPrintQueueFolderID, sSrcFileName);

				BoxFilesManager manager = m_oBoxClient.getFilesManager();
				
				manager.downloadFile(sFileID, destFile, new FileDownloadListener(), null);
		    }
		    catch (Exception e)
		    {
				e.printStackTrace();
		    }
		}

		return destFile;
	}
    
    /**
     * Returns the new folder's ID, "" if the request fails, and null if there is no authenticated
     * client. Request errors are caught here.
     */
    protected String CreateFolder(String sFolderName, String parentId) throws Exception
    {
        String folderId = "";

	    //  Locate the Box.Net BoxFoldersManager to manage the folders for the Box.Net account.
		if (m_oBoxClient != null && m_oBoxClient.isAuthenticated())
		{
			try 
			{
				BoxFoldersManager manager = m_oBoxClient.getFoldersManager();
				BoxFolderRequestObject requestObject = BoxFolderRequestObject.createFolderRequestObject(sFolderName, parentId);
				BoxFolder folder = manager.createFolder(requestObject);
				folderId = folder.getId();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		else
		{
			folderId = null;
		}	
		
		return folderId;
    }
    
    
	public void CancelCurrentPrintJob()
	{
		return;
	}
	
	public void CancelAllPrintJobs()
	{
		return;
	}
	
	public boolean IsAuthenticated()
	{
		if(m_oBoxClient == null || !m_oBoxClient.isAuthenticated())
		{
			return false;			
		}
		else
		{	
			return true;
		}
	}

}
