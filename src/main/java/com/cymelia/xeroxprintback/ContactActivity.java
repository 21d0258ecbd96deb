/*
 * Contact and information screen: tapping a label starts a feedback email or opens the Twitter,
 * support or privacy page, and a button shows an About dialog. While SettingsManager says to show
 * email-client selection, the email label opens that screen for a result. onActivityResult then
 * turns the flag off and sends the feedback email, so later taps go straight to the email. The
 * About dialog builds its version line from the package info, read by getVersion and getBuild.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ContactActivity extends Activity
{
	private Context m_oContext = null;
	private ContactActivity m_oContactActivity = null;
	private SettingsManager m_oSettingsManager = null;
	private final int ABOUT_BOX_DIALOG	    	                        = 1;
	/**
	 * Request codes and dialog ids are separate number spaces, so sharing the value 1 with
	 * ABOUT_BOX_DIALOG causes no clash.
	 */
	private final int REQUEST_CODE_CLIENT_SELECTION 		                = 1;
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);
        
        m_oContext = this;
        m_oContactActivity = this;
        m_oSettingsManager  = new SettingsManager(m_oContext);

        TextView tvEmailURL = (TextView)findViewById(R.id.contact_email_label_tv);
        tvEmailURL.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				if (m_oSettingsManager.GetShowEmailClientSelection() == true)
				{
					Intent oEmailClientSelectionIntent = new Intent();
					oEmailClientSelectionIntent.setClassName(m_oContext.getString(R.string.package_context), m_oContext.getString(R.string.class_name_email_client_selection));
					// The false extra is passed to the selection screen under the hide-do-not-show
					// key.
					oEmailClientSelectionIntent.putExtra(m_oContext.getString(R.string.email_client_selection_hide_do_not_show_key), false);
					m_oContactActivity.startActivityForResult(oEmailClientSelectionIntent, REQUEST_CODE_CLIENT_SELECTION);
				}
				else
				{
					// Either path ends with the intent that GenerateFeedbackEmail builds, started
					// from this activity's context.
					EmailQueueManager oEmailManager = new EmailQueueManager(m_oContext, m_oSettingsManager);
					m_oContext.startActivity(oEmailManager.GenerateFeedbackEmail());
				}
			}
		});

        TextView tvTwitter = (TextView)findViewById(R.id.contact_twitter_label_tv);
        tvTwitter.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				Uri oTwitterUri = Uri.parse(m_oContext.getString(R.string.contact_twitter_url));
		
				startActivity(new Intent(Intent.ACTION_VIEW, oTwitterUri));
			}
		});
        
        TextView tvSupport = (TextView)findViewById(R.id.contact_support_label_tv);
        tvSupport.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				Uri oSupportWebsiteUri = Uri.parse(m_oContext.getString(R.string.support_website_url));
		
				startActivity(new Intent(Intent.ACTION_VIEW, oSupportWebsiteUri));
			}
		});
        
        TextView tvPrivacy = (TextView)findViewById(R.id.contact_privacy_label_tv);
        tvPrivacy.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				Uri oPrivacyWebsiteUri = Uri.parse(m_oContext.getString(R.string.privacy_website_url));
		
				startActivity(new Intent(Intent.ACTION_VIEW, oPrivacyWebsiteUri));
			}
		});
        

        Button btnAbout = (Button)findViewById(R.id.contact_about_btn);
        btnAbout.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				showDialog(ABOUT_BOX_DIALOG);
			}
		});
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Any result code counts, so even backing out of the selection screen clears the flag and
    	// starts the feedback email.
    	if (requestCode == REQUEST_CODE_CLIENT_SELECTION)
    	{
    		m_oSettingsManager.SetShowEmailClientSelection(false);
    		
    		EmailQueueManager oEmailManager = new EmailQueueManager(m_oContext, m_oSettingsManager);
			m_oContext.startActivity(oEmailManager.GenerateFeedbackEmail());
    	}
    }
    
    /**
     * Returns the manifest version name, or the empty string if the package lookup fails.
     */
    private String getVersion()
    {
    	String version = "";
    	
    	try
    	{
		    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		    version = pInfo.versionName;
    	}
    	catch (PackageManager.NameNotFoundException e)
        {

        }
    	
    	return(version);
    }
    
    /**
     * Returns the manifest version code as text, for example 5 becomes "5", or the empty string if
     * the lookup fails.
     */
    private String getBuild()
    {
    	String build = "";
    	
    	try
    	{
		    PackageInfo pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		    build = String.valueOf(pInfo.versionCode);
    	}
    	catch (PackageManager.NameNotFoundException e)
        {

        }
    	
    	return(build);
    }

    
    /**
     * Built once as a managed dialog, so the version text is fixed the first time About is shown.
     */
    @Override
	protected Dialog onCreateDialog(int id)
	{
        AlertDialog dialog = null;

        switch(id) 
        {
           case ABOUT_BOX_DIALOG:
        	   
        	   View oAboutView = LayoutInflater.from(m_oContext).inflate(R.layout.about_dialog_layout, null);
        	   String version = getVersion();
        	   String build = getBuild();

        	   TextView tv = (TextView) oAboutView.findViewById(R.id.about_version);
        	   if (tv != null)
        	   {
        		   // Version name and code are joined as "<app name> <version label> 1.0 (5)" for
        		   // versionName 1.0 and versionCode 5; an empty string from the lookup leaves a
        		   // gap, as in "()".
        		   tv.setText(m_oContext.getText(R.string.full_app_name) + " " + m_oContext.getText(R.string.version) + " " + version + " (" + build + ")");
        	   }
        	   
        	   
        	   TextView copyrightTV = (TextView) oAboutView.findViewById(R.id.about_copyright);
        	   if (copyrightTV != null)
        	   {
        		   String copyright = String.format((String) m_oContext.getText(R.string.about_dialog_copyright_label), "2011");
        		   copyrightTV.setText(copyright);
        	   }
        	      	   
        	   AlertDialog.Builder oAboutBuilder = new AlertDialog.Builder(m_oContext);
        	   
        	   oAboutBuilder.setTitle(R.string.about_dialog_title);
        	   oAboutBuilder.setView(oAboutView);
        	   oAboutBuilder.setPositiveButton(m_oContext.getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int whichButton)
            	   {
            	       dialog.dismiss();
            	   }
               });
        	   
        	   dialog = oAboutBuilder.create();
        	   break;
            default:
                break;
        }
        return dialog;
	}
}
