package com.cymelia.xeroxprintback;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntentParser
{
	private Handler 					m_oUIHandler 					= null;
	private Context 					m_oContext 						= XeroxPrintBack.GetAppContext();
	private FileManager 				m_oFileManager 					= new FileManager(m_oContext);
	private SettingsManager 			m_oSettingsManager 				= new SettingsManager(m_oContext);
	private PrintTicketGenerator 		m_oPrintTicketGenerator 		= new PrintTicketGenerator(m_oContext, m_oSettingsManager);
	private PrintJobGenerator			m_oPrintJobGenerator			= new PrintJobGenerator(m_oContext, m_oSettingsManager);
	
	public void SetUIHandler(Handler UIHandler)
	{
		m_oUIHandler = UIHandler;
	}
	
	public PrintJob ParseIntent(Intent oIntent)
	{
		if(IsIntentDataText(oIntent))
		{
			GenerateTextFileStream(ParseIntentDataText(oIntent));
		}
		else
		{
			Uri		oPrintFileUri	= oIntent.getData();
			if(oPrintFileUri == null)
				oPrintFileUri = oIntent.getParcelableExtra(Intent.EXTRA_STREAM);
			
			if(oPrintFileUri != null)
			{
				if(IsImageUri(oPrintFileUri))
					m_oPrintJobGenerator.SetIsImage(true);
				
				if(oPrintFileUri.toString().contains("content://"))
					ParseContentIntent(oIntent, oPrintFileUri);
				else if(oPrintFileUri.toString().contains("file://"))
					ParseFileIntent(oIntent, oPrintFileUri);
				else
				{
					SetDatabaseFileStream(oPrintFileUri);
				}
			}
			else
			{
				//	No URI present: process bundled extras and put to a print file.
				ParseBundledExtras(oIntent);
			}
		}
		
		return m_oPrintJobGenerator.GeneratePrintJob();
	}
	
	private void GenerateTextFileStream(String sTextData)
	{
		//	If we received a file server URL, notify the UI and send nothing (no filename, no stream)
		if(sTextData.contains(m_oContext.getString(R.string.dropbox_file_server_url)))
		{
			if(m_oUIHandler != null)
			{
				m_oUIHandler.sendEmptyMessage(SettingsActivity.HANDLER_SHOW_LINK_ERROR_MSG);
			}
			
			m_oPrintJobGenerator.SetDestFilePathAndName(null);
			m_oPrintJobGenerator.SetInputStream(null);
		}
		else
		{
	        InputStream 	oInputStream 	= new ByteArrayInputStream(sTextData.getBytes());
	        String sFileName								= m_oContext.getString(R.string.rich_text_file_name) + m_oFileManager.GetSystemTime() + m_oContext.getString(R.string.plain_text_file_extension);
	
	        m_oPrintJobGenerator.SetDestFilePathAndName(m_oFileManager.GetXeroxPrintDirectory() + "/" + sFileName);
			m_oPrintJobGenerator.SetInputStream(oInputStream);
		}
	}
	
	private boolean IsIntentDataText(Intent oDataIntent)
	{
		return	(oDataIntent != null && oDataIntent.getType() != null)	? oDataIntent.getType().contains("text") && oDataIntent.getStringExtra(Intent.EXTRA_TEXT) != null :
																			oDataIntent.getStringExtra(m_oContext.getString(R.string.settings_print_intent_string_key)) != null;
	}
	
	private String ParseIntentDataText(Intent oDataIntent)
	{
		if(oDataIntent != null && oDataIntent.getType() != null)
		{
			if(oDataIntent.getType().contains("text"))
			{
				return oDataIntent.getStringExtra(Intent.EXTRA_TEXT);
			}
		}
		else if(oDataIntent.getStringExtra(m_oContext.getString(R.string.settings_print_intent_string_key)) != null)
		{
			return  oDataIntent.getStringExtra(m_oContext.getString(R.string.settings_print_intent_string_key));
		}
		
		return null;
	}
	private void ParseBundledExtras(Intent oIntent)
	{
		Bundle	oBundle = oIntent.getExtras();
		
		if(oBundle != null)
		{
			if(oBundle.containsKey("data"))
			{
				Bitmap	oBitmap	= (Bitmap) oBundle.get("data");
	
				if(oBitmap != null)
				{
					//		Use current time to name the file
					long 		lTimeStamp		= System.currentTimeMillis();
					String		sImageTitle 	= String.format("%d.png", lTimeStamp);
					String 		sDescription	= "";
		            ContentResolver oContentResolver	= m_oContext.getContentResolver();	
		
					String		sPath			=  MediaStore.Images.Media.insertImage(oContentResolver, oBitmap, sImageTitle, sDescription);
					
					ImageSizeManager.CleanBitmap(oBitmap);
					// insertImage gives null when the media store can't take the picture
					if(sPath != null)
						SetDatabaseFileStream(Uri.parse(sPath));
				}
			}
		}
	}

	private void SetFileStream(String sFilePath)
	{
		
		if(sFilePath != null)
		{
			String filePrefix = "file://";
			if(sFilePath.contains(filePrefix))
			{
				sFilePath = sFilePath.substring(filePrefix.length(), sFilePath.length());
			}
			
			sFilePath = sFilePath.replace("%20", " ");
			
	        File	oSrcFile	= new File(sFilePath);

	        if(oSrcFile != null && oSrcFile.exists() && oSrcFile.canRead())
	        {
	        	try
	        	{
	        		// The app's own private files are never printed
	        		if(!oSrcFile.getCanonicalPath().startsWith(new File(m_oContext.getApplicationInfo().dataDir).getCanonicalPath() + File.separator))
	        		{
	        			InputStream oInputStream = new FileInputStream(oSrcFile);
		        		m_oPrintJobGenerator.SetInputStream(oInputStream);
	        		}
				} 
	        	catch (IOException e)
	        	{
					e.printStackTrace();
				}
	        }
		}
	}
	
	private void ParseFileIntent(Intent oIntent, Uri oUri)
	{
        String 		sPrintFileUri	= oUri.toString();
        String 		sFileName		= sPrintFileUri.substring(sPrintFileUri.lastIndexOf('/'));
        
        m_oPrintJobGenerator.SetDestFilePathAndName(m_oFileManager.GetXeroxPrintDirectory() + sFileName);	
        
        if(sPrintFileUri != null)
        {	
            SetFileStream(sPrintFileUri);
        }
	}
	
	private void SetDatabaseFileStream(Uri oUri)
	{
		try
		{
	        //	The URI is destined for the media database OR some app implementing it's own content provider, we need 
			//	to map this to the correct file
	        String[] 	aColumnNames		= {"_data"};
	        Cursor 		oCursor				= m_oContext.getContentResolver().query(oUri, aColumnNames, null, null, null);
	        
	        if(oCursor != null && oCursor.moveToFirst())
	        {
	            int 	iColumnId 	= oCursor.getColumnIndex(aColumnNames[0]);
	            String	sFilePath 	= iColumnId >= 0 ? oCursor.getString(iColumnId) : null;
	
	            if(sFilePath != null)
	            {	        
	                //	Grab the filename and parse from the file path. Certain cases cause a file path to not be available, so default to
	                //	the block below
	                String	sFileName		= sFilePath.substring(sFilePath.lastIndexOf('/'));
	
	                m_oPrintJobGenerator.SetDestFilePathAndName(m_oFileManager.GetXeroxPrintDirectory() + "/" + sFileName);
	                SetFileStream(sFilePath);
	            }
	            else
	            {
	            	try
	            	{
	                    //	No file path available: use the display name and open the content as a stream
	                    m_oPrintJobGenerator.SetDestFilePathAndName(m_oFileManager.GetXeroxPrintDirectory() + "/" + GetFileNameFromDatabase(oUri));
	
	                    InputStream oInputStream = m_oContext.getContentResolver().openInputStream(oUri);
	                    m_oPrintJobGenerator.SetInputStream(oInputStream);
	            	}
	            	catch(FileNotFoundException ex)
	            	{
	            		ex.printStackTrace();
	            	}
	            	
	            	
	                
	            }
	
	        }
	
	        if(oCursor != null)
	        {
	            oCursor.close();
	        }
		}
		//	If an error occurred OR illegal argument, clear both the destination file and the stream so that
		//	no print job is generated
		catch(Exception ex)
		{
			ex.printStackTrace();
            m_oPrintJobGenerator.SetDestFilePathAndName(null);
            m_oPrintJobGenerator.SetInputStream(null);
		}
	}
	
	private String GetGoogleDocsFileName(Intent oIntent, Uri oUri)
	{
		//	Google Docs URIs are an actual hash that has no file ending, must append MIME type to have create a usable format
		String sExtension = "";
		if(oIntent.getType().toLowerCase().contains(m_oContext.getString(R.string.mime_type_pdf)))
		{
			sExtension = ".pdf";
		}// else default to nothing
		
		return oUri.toString().substring(oUri.toString().lastIndexOf('/') + 1) + sExtension;
	}

	private String GetFileNameFromDatabase(Uri oUri)
	{
	    Cursor 	oCursor				= m_oContext.getContentResolver().query(oUri, null, null, null, null);
	    String sFileName = null;
	    if(oCursor != null && oCursor.moveToFirst())
	    {
	        int 	    iColumnId 	= oCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
	        sFileName = iColumnId >= 0 ? oCursor.getString(iColumnId) : null;
	        if(sFileName != null)
	        {
	            //	Keep only the last path segment of the display name
	            sFileName = new File(sFileName).getName();
	        }
	    }
	    if(oCursor != null)
			oCursor.close();

	    return sFileName;
	}
	
	private void ParseContentIntent(Intent oIntent, Uri oUri)
	{
		SetDatabaseFileStream(oUri);

        if(oUri.toString().contains("content://com.google.android.apps.docs"))
        {
            m_oPrintJobGenerator.SetDestFilePathAndName(GetGoogleDocsFileName(oIntent, oUri));
        }
	}
	
	private boolean IsImageUri(Uri oPrintFileUri)
	{
		boolean		bIsImageFile 	= false;
		
		try
		{
			String	sFileName;
			if(oPrintFileUri.toString().contains("content://"))
			{
				sFileName = GetFileNameFromDatabase(oPrintFileUri);
			}
			else
			{
				String[]	aUriTokens	= oPrintFileUri.toString().split("/");
				sFileName				= aUriTokens[aUriTokens.length - 1];
			}
			
			//	We must protect this from file names that are of the convention of abc.longname-xyz.pdf or similar.
			//	To workaround this, modify the filename and insert a "/." before each period. We'll never encounter
			//	hidden Unix files so this won't hurt us. This will keep all of the period separated tokens in one
			//	contiguous positional location
			String[] aTokens = sFileName.replace(".", "/.").split("/");
			
			String sExtension = aTokens[aTokens.length - 1];

			String[] aImageExtensions = m_oContext.getResources().getStringArray(R.array.fileEndingImage);
			for (String sExt: aImageExtensions)
			{
				if(sExtension.equalsIgnoreCase(sExt))
				{
					bIsImageFile	= true;
					break;
				}
		    }
		}
		catch(Exception oEx)
		{
			bIsImageFile = false;
		}
		
		return bIsImageFile;
	}
	
	private class PrintJobGenerator
	{
		private Context 	m_oContext 				= null;
		private ImageSizeManager m_oImageSizeManager = null;
		private SettingsManager 		m_oSettingsManager = null;
		
		private String		m_sDestFilePathAndName			= null;
		private String		m_sDestTicketPathAndName		= null;
		
		private InputStream m_oFileInputStream 	= null;

		private boolean		m_bIsImage						= false;
		
	    private long 		m_PrintFileSize 		 	= 0;		
	    private long		m_PrintTicketSize 			= 0;		

		public PrintJobGenerator(Context oContext, SettingsManager oSettingsManager)
		{
			m_oContext = oContext;
			m_oSettingsManager = oSettingsManager;
			m_oImageSizeManager = new ImageSizeManager(m_oContext);
		}
		
		public void SetDestFilePathAndName(String sDestFilePathAndName)
		{
			//	The file name may come in as a string with URL-encoded spaces, so decode those ourselves
			m_sDestFilePathAndName = sDestFilePathAndName;
			
			if(m_sDestFilePathAndName != null)
				m_sDestFilePathAndName = m_sDestFilePathAndName.replace("%20", " ");
			
			if(sDestFilePathAndName != null)
				m_sDestTicketPathAndName = m_sDestFilePathAndName + ".ticket";
			else
				m_sDestTicketPathAndName = null;
		}
		
		public void SetInputStream(InputStream oInputStream)
		{
			m_oFileInputStream = oInputStream;
		}
		
		public void SetIsImage(boolean bIsImage)
		{
			m_bIsImage = bIsImage;
		}
		
		public PrintJob GeneratePrintJob()
		{
			PrintJob	oPrintJob 		= null;
			boolean 	bWriteSuccess 	= false;
			
			//	Inability to generate print file OR print ticket indicates a critical error, generate nothing
		    if(m_sDestFilePathAndName != null && m_sDestTicketPathAndName != null && m_oFileInputStream != null)
		    {
				FileOutputStream oFileOutputStream 		= GetOutputStream(m_sDestFilePathAndName);
				FileOutputStream oTicketOutputStream 	= GetOutputStream(m_sDestTicketPathAndName);
				
				//	If print file OR ticket are not available, can't continue with the operation
				if(oFileOutputStream != null && oTicketOutputStream != null)
				{
				    //	If this is an image and we need to scale it for data/cell savings
				    if(m_bIsImage)
				    {
	            		bWriteSuccess = ProcessImageScaling(oFileOutputStream);
	            	}
	            	else
		            {	            	
		            	//	Otherwise, just output the file, no processing necessary
		            	OutputStreamCounter oFileOutputStreamWithCounter = new OutputStreamCounter(oFileOutputStream);
		            	bWriteSuccess = WriteToFile(m_oFileInputStream, oFileOutputStreamWithCounter);
		            	m_PrintFileSize = oFileOutputStreamWithCounter.GetByteCount();
		            }
		
		            //		If the file write succeeded, output the print ticket
		            if(bWriteSuccess)
		            {
		    			String		sTicketData			= m_oPrintTicketGenerator.GeneratePrintTicket(m_bIsImage);
		    			InputStream oInputStream 		= new ByteArrayInputStream(sTicketData.getBytes());
		                OutputStreamCounter oFileOutputStreamWithCounter = new OutputStreamCounter(oTicketOutputStream);
	                    bWriteSuccess = WriteToFile(oInputStream, oFileOutputStreamWithCounter);
		                m_PrintTicketSize = oFileOutputStreamWithCounter.GetByteCount();
		            }		
				
		        	if(bWriteSuccess)
		        	{
		            	oPrintJob = new PrintJob(Uri.parse(m_sDestFilePathAndName), Uri.parse(m_sDestTicketPathAndName), null, m_PrintFileSize, m_PrintTicketSize);
		        	}

					//Reset all class entity variables so we don't leak data between next iterations
					m_sDestFilePathAndName				= null;
					m_sDestTicketPathAndName 			= null;
					m_oFileInputStream 					= null;
					m_bIsImage							= false;
					m_PrintFileSize 		 			= 0;
					m_PrintTicketSize					= 0;
				}
		    }
		    
		    return oPrintJob;
		}
		
		private boolean WriteToFile(InputStream oInputStream, OutputStreamCounter oFileOutputStreamWithCounter)
		{
		    boolean bFailed = false;
		    byte[] buf = new byte[1024];
		    int len;
		    try
		    {
		        while((len = oInputStream.read(buf)) > 0)
		        {
		            oFileOutputStreamWithCounter.write(buf, 0, len);
		        }
		        oInputStream.close();
		        oFileOutputStreamWithCounter.flush();
		        oFileOutputStreamWithCounter.close();
		    }
		    catch(IOException oException)
		    {
		        bFailed = true;
		    }
		    return !bFailed;
		}
		
		private boolean ProcessImageScaling(FileOutputStream oFileOutputStream)
		{
		    boolean bProcessingOk = false;

			if(NeedToScaleImage())
			{
				Bitmap 	oResizedBitmap	= m_oImageSizeManager.ScaleImage(m_oFileInputStream, m_oSettingsManager);

				if(oResizedBitmap != null)
				{
		            OutputStreamCounter oFileOutputStreamWithCounter = new OutputStreamCounter(oFileOutputStream);
	                oResizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oFileOutputStreamWithCounter);
	                m_PrintFileSize = oFileOutputStreamWithCounter.GetByteCount();
	                ImageSizeManager.CleanBitmap(oResizedBitmap);
	                try
	                {
	                    oFileOutputStreamWithCounter.flush();
	                    oFileOutputStreamWithCounter.close();
	                    bProcessingOk = true;
	                }catch (IOException e)
	                {

	                }
		        }
		    }
		    else
		    {
            	OutputStreamCounter oFileOutputStreamWithCounter = new OutputStreamCounter(oFileOutputStream);
            	bProcessingOk = WriteToFile(m_oFileInputStream, oFileOutputStreamWithCounter);
            	m_PrintFileSize = oFileOutputStreamWithCounter.GetByteCount();
		    }
		    
		    return bProcessingOk;
		}
		
		private boolean NeedToScaleImage()
		{
			boolean	bNeedToResize = true;
			
			//	If not optimizing photos we can exit immediately but still output the file. Also, if 
			//	outputting to a local file system object we do not want to perform scaling. Also if we are on a Wi-Fi connection
			if(m_oSettingsManager.GetOptimizePhotosForSize() 	&&
				!m_oSettingsManager.GetCopyToDownloads() &&	
				!m_oSettingsManager.GetCopyToDropbox())
			{
				ConnectivityManager oConnectivityManager = (ConnectivityManager)m_oContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			    NetworkInfo oActiveNetworkInfo = oConnectivityManager.getActiveNetworkInfo();
			    
			    if(oActiveNetworkInfo != null && oActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)
				{
			    	bNeedToResize = false;
				}//	else, is not running on Wi-Fi- by default we've already initialized this to true
			}
			else
			{
				bNeedToResize =  false;
			}
			
			return bNeedToResize;
		}
		
		private FileOutputStream GetOutputStream(String sDestFileName)
		{
		    File oOutputFile = new File(sDestFileName);
			FileOutputStream fOS = null;

		    try
			{
				if(!oOutputFile.exists())
				{
					oOutputFile.createNewFile();
				}	
				fOS = new FileOutputStream(oOutputFile);
			}
		    catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
			return fOS;
		}
		private class OutputStreamCounter extends OutputStream
		{	
			OutputStream	m_oOutputStream	= null;
			long			m_ByteCount		= 0;
						
			public OutputStreamCounter(OutputStream oOutputStream)
			{
				m_oOutputStream = oOutputStream;
			}
			
			public long GetByteCount()
			{
				return m_ByteCount;
			}
			
			@Override
			public void write(byte[] buffer, int byteOffset, int byteCount)
					throws IOException
			{
				m_ByteCount += byteCount;
				m_oOutputStream.write(buffer, byteOffset, byteCount);
			}
			@Override
			public void write(int oneByte) throws IOException
			{
				m_ByteCount += 1;
				m_oOutputStream.write(oneByte);
				
			}
		}	
	}
}
