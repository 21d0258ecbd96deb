package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TabHost;

/**
 * Main tab activity. It keeps itself, the application context, the launch intent and the print
 * service interface in static fields so other classes can reach them through the static getters.
 */
public class XeroxPrintBack extends TabActivity 
{
	/**
	 * Holds the most recently created instance. It is set in onCreate and used by GetAppContext,
	 * KillApp and SetAppTitle.
	 */
	private static XeroxPrintBack m_oXeroxPrint;
	private static Context m_oAppContext = null;
	private static PrintServiceInterface m_oPrintServiceInterface = null;
	private TabHost m_oTabHost;
	private SettingsManager m_oSettingsManager;
	private FileManager m_oFileManager;
	private Context m_oContext;
	private static Intent m_oAppIntent = null;
	private final int REQUEST_CODE_PRINT_INTENT = 0;
	private final int NO_SD_CARD_DIALOG = 1;
	private final int REQUEST_CODE_CONFIGURATION = 2;
	private final int REQUEST_CODE_WELCOME = 3;
	
	/**
	 * A method to get the application context
	 * @return The application context, or null if it is not available
	 */
	public static Context GetAppContext()
	{
		// Fills the cached context lazily from the last created instance. Returns null until an
		// instance exists.
		if((m_oAppContext == null) && (m_oXeroxPrint != null))
		{
			Application app = m_oXeroxPrint.getApplication();
			
			if(app != null)
			{
				m_oAppContext = app.getApplicationContext();
			}
		}
			
		return m_oAppContext;
	}

	/**
	 * A function that will return a object used to interface (bind to) the print service.
	 * @return The print interface to interface with the print service (bind)
	 */
	public static PrintServiceInterface GetPrintServiceInterface()
	{
		return m_oPrintServiceInterface;
	}
	
	/**
	 * A function to create the print service interface used to bind to the print service
	 * @return True if the print service is started, or false if not
	 */
	public static boolean CreatePrintServiceInterface()
	{
		// Create the print service interface
		m_oPrintServiceInterface = new PrintServiceInterface();
		// Every call replaces the shared interface. The result only reports whether the new one
		// says its service is started.
		return (m_oPrintServiceInterface != null) ? m_oPrintServiceInterface.isServiceStarted() : false;
	}
	
	static Intent GetAppIntent()
	{
		return m_oAppIntent;
	}
	
	/**
	 * Finishes the most recently created instance. It must not be called before onCreate has run.
	 */
	public static void KillApp()
	{
		m_oXeroxPrint.finish();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		// The application context is cached once, so static callers get a context that is not tied
		// to one activity instance.
		if(m_oAppContext == null)
		{
			Application app = this.getApplication();
			
			if(app != null)
			{
				m_oAppContext = app.getApplicationContext();
			}
		}
		
		// Runs on every onCreate, so a recreated activity gets a new interface. onDestroy unbinds
		// whichever interface the static field holds at that time.
		CreatePrintServiceInterface();
				
		m_oXeroxPrint = this;					
		m_oContext = this;
		m_oSettingsManager = new SettingsManager(m_oContext);
		
		// Set the application intent
		m_oAppIntent = this.getIntent();
		
		m_oFileManager = new FileManager(m_oContext);
							
		// See if we have an SD card
		if(m_oFileManager.HaveSDCard()) 
		{
            // See if this is the first run, if so open the welcome screen
            if(m_oSettingsManager.GetFirstRun())
            {
            	// Create the welcome intent 
            	Intent oWelcomeIntent = new Intent();
            	oWelcomeIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_welcome)); 
            	startActivityForResult(oWelcomeIntent,REQUEST_CODE_WELCOME);
            }
            else
            {
	            String sAction = m_oAppIntent.getAction();
	            		
				// See if this is a print intent
				if((sAction != null) && ((sAction.contains(Intent.ACTION_SEND)) || (sAction.contains(Intent.ACTION_VIEW))))
				{
					Intent oIntent = new Intent();
					SetPrintIntentScreen(oIntent);
					// Whatever the preview or settings screen returns, this activity finishes when
					// it closes (see REQUEST_CODE_PRINT_INTENT).
					oIntent.putExtra(getString(R.string.settings_launched_by_intent_key), true);
					startActivityForResult(oIntent,REQUEST_CODE_PRINT_INTENT);
				}
				else
				{
					// Initialize and display the UI
					InitializeUI();
				}
            }
		}
		else
		{
			// Display that there is no SD card installed
			showDialog(NO_SD_CARD_DIALOG);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) 
	{
		// Index 1 is the second item in the order of R.menu.main. Reordering the menu changes
		// which item is hidden when printing by email.
		MenuItem item = menu.getItem(1);
		
		if(m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail)
		{
			item.setVisible(false);
			item.setEnabled(false);
		}
		else
		{
			item.setVisible(true);
			item.setEnabled(true);
		}
		
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
			// Switch on the menu items
			switch(item.getItemId())
			{
					case R.id.menu_configuration:
					{	
						Intent oConfigurationIntent = new Intent();
						oConfigurationIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_configuration));
						startActivityForResult(oConfigurationIntent,REQUEST_CODE_CONFIGURATION);
						
						break;
					}		
					case R.id.menu_history:
					{	
						Intent oHistoryIntent = new Intent();
						oHistoryIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_history));
						startActivity(oHistoryIntent);
						
						break;
					}
					case R.id.menu_contact:
					{
						Intent oContactIntent = new Intent();
						oContactIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_contact));
						startActivity(oContactIntent);
						
						break;
					}
					case R.id.menu_exit:
					{
						// Delete any old xerox print files
						m_oFileManager.DeleteOldXeroxPrintFiles();	
						
						// Exit the app
						finish();
												
						break;	
					}
					
					default:				
							// Unhandled items go to the base class. Every handled item returns
							// true.
							return super.onOptionsItemSelected(item);						
			}			
		
		return true;
	}
	
	/**
	 * Points the print intent at the preview when the app intent carries a file (its data, else its
	 * stream), with that file's URI, and at the settings screen when it carries text alone.
	 */
	private void SetPrintIntentScreen(Intent oIntent)
	{
		Uri oPrintFileUri = m_oAppIntent.getData();
		if(oPrintFileUri == null)
			oPrintFileUri = m_oAppIntent.getParcelableExtra(Intent.EXTRA_STREAM);
		
		if(oPrintFileUri != null)
		{
			oIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_preview));
			oIntent.putExtra(getString(R.string.settings_print_intent_uri_key), oPrintFileUri.toString());
		}
		else
		{
			oIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_settings));
		}
	}
	
	/**
	 * A function to initialize the user interface
	 */
	private void InitializeUI()
	{
		// Set the content view
        setContentView(R.layout.main);        
        InitializeTabs();
	}
	
	 /**
     * A function to initialize the tabs for the app
     */
    private void InitializeTabs()
    {
    	// Get the tab host object
    	m_oTabHost = (TabHost)findViewById(android.R.id.tabhost);
    	
        // Get the resources
        Resources oResources = getResources();
        
        // Photos tab
        Intent oIntent = new Intent().setClass(this,PhotosGalleryActivity.class);
        View oPhotoView = LayoutInflater.from(m_oContext).inflate(R.layout.tab_indicator_layout, null);
        ImageView oPhotoTabIcon = (ImageView)oPhotoView.findViewById(R.id.tab_icon_iv);
        oPhotoTabIcon.setImageDrawable(oResources.getDrawable(R.drawable.photos_state_drawable));
        TabHost.TabSpec oTabSpec = m_oTabHost.newTabSpec(oResources.getString(R.string.tab_title_photos));
        oTabSpec = oTabSpec.setIndicator(oPhotoView).setContent(oIntent);
        m_oTabHost.addTab(oTabSpec);
        
        // PhotoShoot tab
        // Make sure the device supports a camera
		PackageManager oPackageManager = m_oContext.getPackageManager();
		boolean bHasCamera = oPackageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
		
		// The photo shoot tab is only added when the device has a camera. Without it, the
		// clipboard and documents tabs move down one index.
		if(bHasCamera)
		{
			View oPhotoShootView = LayoutInflater.from(m_oContext).inflate(R.layout.tab_indicator_layout, null);
	        ImageView oPhotoShootTabIcon = (ImageView)oPhotoShootView.findViewById(R.id.tab_icon_iv);
	        oPhotoShootTabIcon.setImageDrawable(oResources.getDrawable(R.drawable.photoshoot_state_drawable));
	        oIntent = new Intent().setClass(this,PhotoShootActivity.class);
	        // Only the photo shoot tab gets the enable-image-size extra.
	        oIntent.putExtra(getString(R.string.settings_enable_image_size_key),true);
	        oTabSpec = m_oTabHost.newTabSpec(oResources.getString(R.string.tab_title_photo_shoot)).setIndicator(oPhotoShootView).setContent(oIntent);
	        m_oTabHost.addTab(oTabSpec);
		}
         
        // Clipboard tab
        View oClipboardView = LayoutInflater.from(m_oContext).inflate(R.layout.tab_indicator_layout, null);
        ImageView oClipboardTabIcon = (ImageView)oClipboardView.findViewById(R.id.tab_icon_iv);
        oClipboardTabIcon.setImageDrawable(oResources.getDrawable(R.drawable.clipboard_state_drawable));
        oIntent = new Intent().setClass(this,ClipboardActivity.class);
        oTabSpec = m_oTabHost.newTabSpec(oResources.getString(R.string.tab_title_clipboard)).setIndicator(oClipboardView).setContent(oIntent);
        m_oTabHost.addTab(oTabSpec);
        
        // Documents tab
        View oDocumentsView = LayoutInflater.from(m_oContext).inflate(R.layout.tab_indicator_layout, null);
        ImageView oDocumentsTabIcon = (ImageView)oDocumentsView.findViewById(R.id.tab_icon_iv);
        oDocumentsTabIcon.setImageDrawable(oResources.getDrawable(R.drawable.documents_state_drawable));
        oIntent = new Intent().setClass(this,DocumentsActivity.class);
        oTabSpec = m_oTabHost.newTabSpec(oResources.getString(R.string.tab_title_documents)).setIndicator(oDocumentsView).setContent(oIntent);
        m_oTabHost.addTab(oTabSpec);   
        
        // Set the initially open tab
        int iLastTabOpen = m_oSettingsManager.GetLastTab();
        m_oTabHost.setCurrentTab(iLastTabOpen);
        // Without the photo shoot tab, the tabs after photos sit one place lower than their title numbers
        SetAppTitle(bHasCamera || iLastTabOpen == 0 ? iLastTabOpen : iLastTabOpen + 1);
        
        // Set the on tab changed listener to update the app title
        m_oTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() 
        {
			
			@Override
			public void onTabChanged(String tabId) 
			{
				// Hide the key board if it is shown when we switch to a new tab
				InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		        // Hides a keyboard left open by a text field on the previous tab.
		        imm.hideSoftInputFromWindow(m_oTabHost.getApplicationWindowToken(), 0);
				
				// Get the current tab
				int iCurrentTab = m_oTabHost.getCurrentTab();			
								
				// Save the tab in the settings				
				m_oSettingsManager.SetLastTab(iCurrentTab);
								
				// Tabs are matched by tag, which is the title string, ignoring case. The indices
				// passed to SetAppTitle are fixed per tab and do not depend on tab position.
				if(tabId.compareToIgnoreCase(m_oContext.getString(R.string.tab_title_photo_shoot)) == 0)
				{
					// Get the Local Activity Manager to get the current activity
					LocalActivityManager oLocalActivityManager = getLocalActivityManager();
					// Content activities are registered under their tab tag. The result is null if
					// that tab's activity has not been created, and then only the title changes.
					Activity oPhotoShootActivity = oLocalActivityManager.getActivity(tabId);
					
					if(oPhotoShootActivity != null)
					{
						((PhotoShootActivity)oPhotoShootActivity).UpdateSettingsUI();
					}	
					
					SetAppTitle(1);
				}
				else if(tabId.compareToIgnoreCase(m_oContext.getString(R.string.tab_title_photos)) == 0)
				{
					// Get the Local Activity Manager to get the current activity
					LocalActivityManager oLocalActivityManager = getLocalActivityManager();
					Activity oPhotosActivity = oLocalActivityManager.getActivity(tabId);
					
					if(oPhotosActivity != null)
					{
						((PhotosGalleryActivity)oPhotosActivity).UpdateUI();
					}		
					
					SetAppTitle(0);
				}
				else if(tabId.compareToIgnoreCase(m_oContext.getString(R.string.tab_title_clipboard)) == 0)
				{
					SetAppTitle(2);
				}
				else if(tabId.compareToIgnoreCase(m_oContext.getString(R.string.tab_title_documents)) == 0)
				{
					SetAppTitle(3);
				}
			}
		});
    }
    
    /**
     * A function to set the application title based on the current tab
     * @param tabNum -> The tab number the app is in, 0 is photos, 1 is photo shoot, 2 is clipboard, 3 is documents
     */
    private void SetAppTitle(int tabNum)
    {
    	// Set the app title based on the the tab we are in
		switch(tabNum)
		{
			case 0:
				
				m_oXeroxPrint.setTitle(m_oContext.getText(R.string.app_name) + " - " + m_oContext.getText(R.string.tab_title_photos));	
				break;
					
			case 1:
				
				m_oXeroxPrint.setTitle(m_oContext.getText(R.string.app_name) + " - " + m_oContext.getText(R.string.tab_title_photo_shoot));	
				break;
				
			case 2:
					
				
				m_oXeroxPrint.setTitle(m_oContext.getText(R.string.app_name) + " - " + m_oContext.getText(R.string.tab_title_clipboard));		
				break;
				
			case 3:

				m_oXeroxPrint.setTitle(m_oContext.getText(R.string.app_name) + " - " + m_oContext.getText(R.string.tab_title_documents));	
				break;
					
		}
    }
    
    @Override
    protected Dialog onCreateDialog(int id) 
    {
    	// Only NO_SD_CARD_DIALOG is built. Any other id returns null.
    	AlertDialog oDialog = null;

    	switch (id) 
    	{
	    	case NO_SD_CARD_DIALOG:
	    	
	    		// Inflate and create the no storage card view
				View oNoStorageCardView = LayoutInflater.from(m_oContext).inflate(R.layout.no_storage_card_dialog_layout,null);
				
				// Set up the dialog box
				AlertDialog.Builder oNoStorageCardDialogBuilder = new AlertDialog.Builder(m_oContext);
				oNoStorageCardDialogBuilder.setTitle(R.string.no_storage_card_dialog_title);
				oNoStorageCardDialogBuilder.setView(oNoStorageCardView);
				
				// Set the close button click listener
				oNoStorageCardDialogBuilder.setNeutralButton(m_oContext.getString(R.string.close),new DialogInterface.OnClickListener() 
				{					
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						dialog.dismiss();
						// Closing the dialog also closes the activity, since onCreate built no UI
						// without an SD card.
						CloseUI();
					}
				});
				
				oDialog = oNoStorageCardDialogBuilder.create();
				
				break;
    	}
    	    	
    	return oDialog;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
    	// Any result from the preview or print settings screen, including a cancel, ends the
    	// activity.
    	if(requestCode == REQUEST_CODE_PRINT_INTENT)
    	{
    		finish();
    	}
    	else if(requestCode == REQUEST_CODE_CONFIGURATION)
    	{
    		// If we received back an OK from the configuration activity we need to update the Photo Shoot UI
    		if(resultCode == RESULT_OK)
    		{
	    		// Get the Local Activity Manager to get the current activity
				LocalActivityManager oLocalActivityManager = getLocalActivityManager();
				// The photo shoot activity is looked up by tag. It is null when the tab was never
				// added (no camera) or its activity was not created yet.
				Activity oPhotoShootActivity = oLocalActivityManager.getActivity(m_oContext.getString(R.string.tab_title_photo_shoot));
				
				if(oPhotoShootActivity != null)
				{
					((PhotoShootActivity)oPhotoShootActivity).UpdateSettingsUI();
				}	
    		}
    	}
    	else if(requestCode == REQUEST_CODE_WELCOME)
    	{
    		// A cancelled welcome closes the app. RESULT_OK repeats the same intent check onCreate
    		// makes after the first-run test.
    		if(resultCode == RESULT_OK)
    		{
    			// Now we can continue with the normal application flow
				String sAction = m_oAppIntent.getAction();
				
    			// See if this is a print intent
				if((sAction != null) && ((sAction.contains(Intent.ACTION_SEND)) || (sAction.contains(Intent.ACTION_VIEW))))
				{
					Intent oIntent = new Intent();
					SetPrintIntentScreen(oIntent);
					oIntent.putExtra(getString(R.string.settings_launched_by_intent_key), true);
					startActivityForResult(oIntent,REQUEST_CODE_PRINT_INTENT);
				}
				else
				{
					// Initialize and display the UI
					InitializeUI();
				}
    		}
    		else
    		{
    			CloseUI();
    		}
    	}
    	
    	// The base class is called after every branch, including the ones that have already called
    	// finish().
    	super.onActivityResult(requestCode, resultCode, data);
	}
    
    /**
     * Closes this activity
     */
	public void CloseUI()
	{
		// Close this activity
		finish();
	}
    
    @Override
    protected void onDestroy() 
    {
    	// If the print interface is not null, unbind from the service
    	if(m_oPrintServiceInterface != null)
    	{
	    	 // Unbind from the service
	        m_oPrintServiceInterface.doUnbindService();
    	}

        super.onDestroy();
    }
}
