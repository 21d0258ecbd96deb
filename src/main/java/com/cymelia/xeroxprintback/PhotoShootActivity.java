package com.cymelia.xeroxprintback;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class PhotoShootActivity extends SettingsActivity
{
    private final int REQUEST_CODE_LAUNCH_CAMERA = 0;
    protected Button m_btnCamera			= null;
    
    //UIHandler - when created on main UI thread, handlers are associated with that thread's message loop and can be used to queue messages and messages incoming via handlers are handled on the 
    //handler's associated thread
    @SuppressLint("HandlerLeak")
	protected Handler UIHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg != null)
			{
				switch (msg.what)
				{
					case HANDLER_SHOW_LINK_ERROR_MSG:
						Toast.makeText(m_oContext, m_oContext.getString(R.string.cannot_print_link_data_type), Toast.LENGTH_LONG)
							 .show();
					break;
				}
			}
		};
	};    
    
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		m_oPrintManager.SetUIHandler(UIHandler);
		m_oPrintManager.SetCallingActivity(this);
		
		m_btnPrint.setVisibility(View.GONE);
		m_btnCamera = (Button)findViewById(R.id.settings_camera_btn);
		m_btnCamera.setVisibility(View.VISIBLE);
		
		//		Give the camera button selection and focus
		m_btnCamera.setSelected(true);
		m_btnCamera.requestFocus();
		
	    //	Setup the photo shoot button action
	    m_btnCamera.setOnClickListener(new View.OnClickListener()
	    {			
			public void onClick(View v)
			{
				LaunchCamera();
			}
		});	
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(requestCode == REQUEST_CODE_LAUNCH_CAMERA)
	    {
	        if(resultCode == RESULT_OK)
	        {
	            // Only a result that brings the picture; most cameras return an empty one and
	            // leave it at the stored output location
	            if(data != null && (data.getData() != null || data.hasExtra("data")))
	            {
	            	m_oPrintManager.SendPrintJob(data);
	            }
	            else
	            {
	                String sImageUri = m_oSettingsManager.GetImageUriKey();
	                
	                //	No returned data: process the image saved at the stored image URI, if any
	                if(sImageUri != null && sImageUri.length() > 0)
	                {
	                    Uri uri = Uri.parse(sImageUri);
	                    if(uri != null)
	                    {
	                        //	Build an intent wrapper so we can delegate to the same file processing code as we
	                        //	use for file import
	                        Intent oIntent = new Intent();
	                        oIntent.setData(uri);
	
	                        m_oPrintManager.SendPrintJob(oIntent);
	                    }
	                }
	            }
	            
	            //		Launch the camera again
	            LaunchCamera();
	        }
	        else
	        {
	            try
	            {
	                String sImageUri = m_oSettingsManager.GetImageUriKey();
	
	                if(sImageUri != null)
	                {
	                    Uri oImageUri = Uri.parse(sImageUri);
	
	                    if(oImageUri != null)
	                    {
	                        getContentResolver().delete(oImageUri, null, null);
	                        m_oSettingsManager.SetImageUriKey(null);
	                    }
	                }
	            }
	            catch(Exception ex)
	            {
	
	            }
	        }
	    }
	    else if(requestCode == REQUEST_CODE_SEND_EMAIL)
	    {
	        //	Returning from the email activity: send the upload notification
	        m_oPrintManager.GetEmailQueueManager().SendNotification(m_oContext.getString(R.string.email_upload_succeeded), true);
	    }
	}
	
	private void LaunchCamera()
	{
    	m_oSettingsManager.SetIsInActivePhotoshootMode(true);
    	
    	if(Build.MANUFACTURER.toLowerCase().contains("htc"))
		{
	    	 Intent oCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	         startActivityForResult(oCameraIntent, REQUEST_CODE_LAUNCH_CAMERA);
		}
		else
		{
        	ContentValues values = new ContentValues();  
        	
            // Add metadata, which sets the image's title 
   			long 		lTimeStamp		= System.currentTimeMillis();
			String		sImageTitle 	= String.format("%d.png", lTimeStamp);
        	
            values.put(MediaStore.Images.Media.TITLE, sImageTitle);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            
            Uri imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            
            //	Store this Uri so the image can be processed or deleted when the camera returns
            m_oSettingsManager.SetImageUriKey(imageUri.toString());
            
            Intent oCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            //	Specify the output location
            oCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); 
            startActivityForResult(oCameraIntent, REQUEST_CODE_LAUNCH_CAMERA);
        }	
	}

}
