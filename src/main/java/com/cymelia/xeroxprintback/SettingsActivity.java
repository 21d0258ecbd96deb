/*
 * Settings screen shown before a print job is sent. It binds the print service, builds a copies
 * spinner, an image size spinner and option checkboxes whose listeners write each change straight
 * into SettingsManager, and passes the print intent to PrintManager when Print is pressed.
 * PrintManager reports back through UIHandler, whose messages show the large-file dialog, show a
 * link-type toast, or dismiss the progress dialog and possibly close the screen. onActivityResult
 * resumes work after the configuration, email client selection and send-email screens. The
 * copy-only box and the destination boxes adjust each other: unchecking the last counted
 * destination clears copy-only, and checking copy-only with none checked turns on downloads.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class SettingsActivity extends Activity {
	protected Context m_oContext;
	protected SettingsActivity m_oSettingsActivity;
	protected PrintManager m_oPrintManager;
	protected SettingsManager m_oSettingsManager;
	protected ImageSizeManager m_oImageSizeManager;
	protected NetworkConnectionManager m_oNetworkConnectionManager;
	protected ArrayAdapter<String> m_oCopiesArrayAdapter;
	protected ArrayAdapter<String> m_oImageSizeArrayAdapter;
	/**
	 * Intent whose content is printed. It starts as the launching intent and is replaced by
	 * XeroxPrintBack.GetAppIntent() when the launched-by-intent extra is true. While it is null,
	 * pressing Print does nothing.
	 */
	protected Intent m_oPrintIntent;
	/**
	 * Cached progress dialog that onCreateDialog hands back for DROPBOX_PROGRESS_DIALOG. It is not
	 * reset after removeDialog, so the same instance is reused for every print.
	 */
	protected Dialog m_oProgressDialog;
	/**
	 * Dialog id for showDialog, kept in a separate number space from the request codes below, so
	 * its value 0 can coexist with them.
	 */
	protected final int LARGE_FILE_WARNING_DIALOG = 0;
	/**
	 * Request codes that let onActivityResult tell apart the configuration, email client selection
	 * and send-email screens.
	 */
	protected final int REQUEST_CODE_CONFIGURATION = 1;
	protected final int REQUEST_CODE_SHOW_EMAIL_MSG = 2;
	protected final int REQUEST_CODE_SEND_EMAIL = 3;
	/**
	 * Values of msg.what that UIHandler acts on. They are public so code holding the handler can
	 * post them.
	 */
	public static final int HANDLER_SEND_PRINT_JOB_COMPLETED = 0;
	public static final int HANDLER_SHOW_LINK_ERROR_MSG = 1;
	public static final int HANDLER_SHOW_LARGE_FILE_ERROR_DIALOG = 2;
	/**
	 * Read from the launching intent, defaulting to false. It enables or disables both the image
	 * size label and its spinner.
	 */
	protected boolean m_bEnableImageSizeControl;
	
	// Views
	protected Spinner m_oCopiesSpinner;
	protected Button m_btnPrint;
	protected CheckBox m_cbHoldPrint;
	protected CheckBox m_cbCopyToDownloads;
	protected CheckBox m_cbCopyToDropbox;
	protected CheckBox m_cbCopyToBoxNet;
	protected CheckBox m_cbCopyOnly;
	protected Spinner m_oImageSizeSpinner;

	protected final int DROPBOX_PROGRESS_DIALOG = 4;
	/**
	 * Copy count choices. UpdateSettingsUI finds the stored count by its text, so a stored count
	 * outside this list, such as 11, makes getPosition return -1.
	 */
	protected final String[] aCopyUnits = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "15", "20", "25"};
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);    
        
        m_oContext = this;
        m_oSettingsActivity = this;
        m_oImageSizeManager = new ImageSizeManager(m_oContext);
		m_oSettingsManager = new SettingsManager(m_oContext);
		m_oNetworkConnectionManager = new NetworkConnectionManager(m_oContext);

		m_oPrintIntent = getIntent();
		
		// Reuses an existing print service interface or tries to create one. If creation fails, an
		// alert whose only button kills the app and finishes this screen is shown, but the rest of
		// onCreate still runs.
		if (XeroxPrintBack.GetPrintServiceInterface() != null) {
			XeroxPrintBack.GetPrintServiceInterface().doBindService();
		} else { 
			if (XeroxPrintBack.CreatePrintServiceInterface()) {
				XeroxPrintBack.GetPrintServiceInterface().doBindService();
	        } else { 
	           	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
	    	        @Override
	    	        public void onClick(DialogInterface dialog, int which) {
	    	            XeroxPrintBack.KillApp();
	    	            m_oSettingsActivity.finish();
	    	        }
	        	};
	        	
				AlertDialog.Builder builder = new AlertDialog.Builder(m_oContext);
				builder.setMessage(m_oContext.getString(R.string.settings_screen_restart_app_dialog))
						.setPositiveButton("OK", dialogClickListener)
				        .show();
	        }
		}
		
		// Read before the intent may be replaced below, because the replacement is not the one
		// that carried this extra.
		m_bEnableImageSizeControl = m_oPrintIntent.getBooleanExtra(m_oContext.getString(R.string.settings_enable_image_size_key), false);

        if (m_oPrintIntent.getBooleanExtra(m_oContext.getString(R.string.settings_launched_by_intent_key), false)) {
        	// Launched-by-intent mode prints the intent stored by XeroxPrintBack rather than the
        	// one that started this activity.
        	m_oPrintIntent = XeroxPrintBack.GetAppIntent();
        }
		
		// PrintManager gets the handler and this activity, so its completion and error reports
		// arrive in UIHandler on this screen.
		m_oPrintManager = new PrintManager(m_oContext, m_oSettingsManager);
		m_oPrintManager.SetUIHandler(UIHandler);
		m_oPrintManager.SetCallingActivity(m_oSettingsActivity);
		
		m_btnPrint = (Button)findViewById(R.id.settings_print_btn);
		m_btnPrint.setVisibility(View.VISIBLE);
		// Selecting the Print button and giving it focus makes it the default control when the
		// screen opens.
		m_btnPrint.setSelected(true);
		m_btnPrint.requestFocus();
		m_btnPrint.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				HandlePrintBtnClick(v);
				
			}
		});
		
    	InitializeCommonUI();
    	// Keeps the soft keyboard closed when the screen first appears.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
    
    /**
     * Checks in order for a storage card, a network connection and a print intent, with a toast
     * for each of the first two failures. In email mode with client selection on, the selection
     * screen opens first and the job is sent later from onActivityResult. Otherwise the progress
     * dialog is shown before SendPrintJob, and UIHandler stops it when the job completes.
     */
    private void HandlePrintBtnClick(View v) {
    	FileManager oFileManager = new FileManager(m_oContext);
    	if (oFileManager.HaveSDCard()) {
    		if (m_oNetworkConnectionManager.IsConnected()) {
    			if (m_oPrintIntent != null) {
    		    	if ((m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail) &&
						(m_oSettingsManager.GetShowEmailClientSelection())) {
    		    		Intent oEmailClientSelectionIntent = new Intent();
    					oEmailClientSelectionIntent.setClassName(m_oContext.getString(R.string.package_context), m_oContext.getString(R.string.class_name_email_client_selection));
    					m_oSettingsActivity.startActivityForResult(oEmailClientSelectionIntent, REQUEST_CODE_SHOW_EMAIL_MSG);
    		    	} else {
    		    		StartProgressDialog();
    		    		m_oPrintManager.SendPrintJob(m_oPrintIntent);
    		    	}
    		    }
    		} else {
    			Toast.makeText(m_oContext, m_oContext.getString(R.string.cannot_print_network_unavailable), Toast.LENGTH_LONG).show();
    		}
    	} else {
    		Toast.makeText(m_oContext, R.string.no_storage_card_dialog_message, Toast.LENGTH_SHORT).show();
    	}
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
    	// Takes the second item of R.menu.main as the history entry and hides and disables it in
    	// email mode. This runs each time the menu is about to be shown, so a change of print
    	// method made on the configuration screen is reflected.
    	MenuItem oMenuItemHistory = menu.getItem(1);
    	if (oMenuItemHistory != null) {
        	if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail) {
        		oMenuItemHistory.setVisible(false);
        		oMenuItemHistory.setEnabled(false);
        	} else {
        		oMenuItemHistory.setVisible(true);
        		oMenuItemHistory.setEnabled(true);
        	}
    	}
    	
    	return super.onPrepareOptionsMenu(menu);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean bHandledItem = true;
        Intent oIntent;

        switch(item.getItemId()) {
            case R.id.menu_configuration:
                oIntent = new Intent();
				oIntent.setClassName(getString(R.string.package_context), getString(R.string.class_name_configuration));
				// Opened for a result so that a RESULT_OK return refreshes the controls through
				// UpdateSettingsUI.
				startActivityForResult(oIntent, REQUEST_CODE_CONFIGURATION);
                break;
            case R.id.menu_contact:
                oIntent = new Intent();
				oIntent.setClassName(getString(R.string.package_context), getString(R.string.class_name_contact));
				startActivity(oIntent);
                break;
            case R.id.menu_exit:
            	// Exit only finishes this screen, with no result set here.
            	finish();
                break;
            default: bHandledItem = super.onOptionsItemSelected(item); break;
        }

        return bHandledItem;
    }
    
    /**
     * Managed dialog factory. The framework calls it through showDialog the first time each id is
     * shown and keeps the dialog until removeDialog is called.
     */
    @Override
	protected Dialog onCreateDialog(int id) {
    	Dialog oDialog = null;

		switch(id) {
			case LARGE_FILE_WARNING_DIALOG:
			{
				LayoutInflater factory = LayoutInflater.from(m_oContext);
				final View oProgressView = factory.inflate(R.layout.large_email_file_dialog_layout, null);
				
				AlertDialog.Builder oLargeFileWarningBuilder = new AlertDialog.Builder(m_oContext);
		        oLargeFileWarningBuilder.setTitle(R.string.large_email_file_title);
		        oLargeFileWarningBuilder.setView(oProgressView);
		        // The dialog cannot be cancelled, so the user must pick Continue, which emails the
		        // job, or Cancel, which clears the temporary job.
		        oLargeFileWarningBuilder.setCancelable(false);
		        oLargeFileWarningBuilder.setPositiveButton(R.string.continue_bold, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		m_oPrintManager.EmailJob();
		        	}
		        });
		        oLargeFileWarningBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		        	public void onClick(DialogInterface dialog, int id) {
		        		m_oPrintManager.ClearTempJob();
		        	}
		        });
		        oDialog = oLargeFileWarningBuilder.create();
			}
			break;
			case DROPBOX_PROGRESS_DIALOG:
			{
				// Builds the progress dialog only once and returns the cached instance after every
				// removeDialog.
				if (m_oProgressDialog == null) {
					LayoutInflater factory = LayoutInflater.from(m_oContext);
					final View oProgressView = factory.inflate(R.layout.progress_dialog_layout, null);
					
					AlertDialog.Builder oProgressBuilder = new AlertDialog.Builder(m_oContext); // Use activity context
					oProgressBuilder.setView(oProgressView);
					oProgressBuilder.setCancelable(false);
					oDialog = oProgressBuilder.create();
					m_oProgressDialog = oDialog;
				} else {
					oDialog = m_oProgressDialog;
				}
			}
			break;
		}
		
		return oDialog;
    }
    
    /**
     * Copies the stored settings into whichever views exist. For example, GetCopies() of 3 becomes
     * "3", which is position 2 in aCopyUnits. A setChecked call that changes a box fires its
     * listener, which writes the same value back and may adjust copy-only.
     */
    public void UpdateSettingsUI() {
    	if (m_oCopiesSpinner != null) {
    		String sCopiesUnit = String.valueOf(m_oSettingsManager.GetCopies());
    		m_oCopiesSpinner.setSelection(m_oCopiesArrayAdapter.getPosition(sCopiesUnit));
    	}
    	
    	if (m_oImageSizeSpinner != null) {
    		// The key built from the stored X and Y must match the spinner's display text, or
    		// getPosition returns -1.
    		String sKey = m_oImageSizeManager.GetImageSizeKey(m_oSettingsManager.GetImageSizeX(), m_oSettingsManager.GetImageSizeY());
    		m_oImageSizeSpinner.setSelection(m_oImageSizeArrayAdapter.getPosition(sKey));
    	}
    	
    	if (m_cbHoldPrint != null) {
    		m_cbHoldPrint.setChecked(m_oSettingsManager.GetHoldPrint());
    	}
    	
    	if (m_cbCopyToDownloads != null) {
    		m_cbCopyToDownloads.setChecked(m_oSettingsManager.GetCopyToDownloads());
    	}
    	
    	if (m_cbCopyToDropbox != null) {
    		m_cbCopyToDropbox.setChecked(m_oSettingsManager.GetCopyToDropbox());
    		// The Dropbox box is shown only when printing through neither email nor Box.net. The
    		// Box.net rule below mirrors it with Dropbox.
    		if ((m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail) ||
    			(m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet)) {
    			m_cbCopyToDropbox.setVisibility(View.GONE);
    		} else {
    			m_cbCopyToDropbox.setVisibility(View.VISIBLE);
    		}
    	}
    	if (m_cbCopyToBoxNet != null) {
    		m_cbCopyToBoxNet.setChecked(m_oSettingsManager.GetCopyToBoxNet());
    		if ((m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail) ||
        		(m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox)) {
        		m_cbCopyToBoxNet.setVisibility(View.GONE);
        	} else {
        		m_cbCopyToBoxNet.setVisibility(View.VISIBLE);
        	}
    	}
    	if (m_cbCopyOnly != null) {
    		m_cbCopyOnly.setChecked(m_oSettingsManager.GetCopyOnly());
    	}
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	
    	// A cancelled configuration screen leaves the controls unchanged.
    	if ((requestCode == REQUEST_CODE_CONFIGURATION) &&
    		(resultCode == RESULT_OK)) {
    		UpdateSettingsUI();
    	} else if (requestCode == REQUEST_CODE_SHOW_EMAIL_MSG) {
    		// Any result from the email client selection counts. The flag is turned off so later
    		// prints skip the selection, then the job is sent without starting a progress dialog.
    		m_oSettingsManager.SetShowEmailClientSelection(false);
    		m_oPrintManager.SendPrintJob(m_oPrintIntent);
    	} else if (requestCode == REQUEST_CODE_SEND_EMAIL) {
    		// Sends the success notification whatever resultCode is, then closes this screen with
    		// that same code.
    		m_oPrintManager.GetEmailQueueManager().SendNotification(m_oContext.getString(R.string.email_upload_succeeded), true);
    		
    		CloseUI(resultCode);
    	}
    }
    
    private void InitializeCommonUI() {
    	m_oCopiesSpinner = (Spinner)findViewById(R.id.settings_copies_s);
		m_oCopiesArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aCopyUnits);
		m_oCopiesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_oCopiesSpinner.setAdapter(m_oCopiesArrayAdapter);
		m_oCopiesSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (view != null) {
							try {
								String sCopyCount = ((TextView) view).getText().toString();
								// Every aCopyUnits entry is a plain integer, so the parse fails
								// only if the row text differs from those entries.
								int iCount = Integer.parseInt(sCopyCount);
								m_oSettingsManager.SetCopies(iCount);
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
						}
					}
		            public void onNothingSelected(AdapterView<?> parent) {
		            }
				}
		);
		
		TextView oImageSizeTextView = (TextView)findViewById(R.id.settings_image_size_tv);
		oImageSizeTextView.setEnabled(m_bEnableImageSizeControl);
		m_oImageSizeSpinner = (Spinner)findViewById(R.id.settings_image_size_s);
		m_oImageSizeSpinner.setEnabled(m_bEnableImageSizeControl);
		List<String> aSizes = m_oImageSizeManager.GetImageSizes();
		m_oImageSizeArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, aSizes);
		
		// Sorts "WxH" entries by width and then by height. Each entry needs an "x" with a number
		// on both sides. If a parse fails, the values not yet parsed stay at 0.
		m_oImageSizeArrayAdapter.sort(new Comparator<String>() {
			@Override 
		    public int compare(String object1, String object2) {
				int result = 1;
			
				String[] tokens1 = object1.split("x");
				String[] tokens2 = object2.split("x");
				
				// Parsing follows the default locale, so fractional sizes must use that locale's
				// number format to compare correctly.
				NumberFormat nf = NumberFormat.getInstance(Locale.getDefault());
				
				float x1 = 0;
				float y1 = 0;
				float x2 = 0;
				float y2 = 0;
				try {
					x1 = nf.parse(tokens1[0]).floatValue();
					y1 = nf.parse(tokens1[1]).floatValue();
					x2 = nf.parse(tokens2[0]).floatValue();
					y2 = nf.parse(tokens2[1]).floatValue();
				} catch (ParseException e) {
					e.printStackTrace();
				}
				
		        // Order by width, then by height
				if (x1 > x2) {
		        	result = 1;
		        } else if (x1 == x2) {
		        	if (y1 == y2) {
		        		result = 0;
		        	} else if (y1 > y2) {
		        		result = 1;
		        	} else {
		        		result = -1;
		        	}
		        } else {
		        	result = -1;
		        }
		        
		        return result;
		    }
		});
		
		m_oImageSizeArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		m_oImageSizeSpinner.setAdapter(m_oImageSizeArrayAdapter);
		m_oImageSizeSpinner.setOnItemSelectedListener(
				new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						if (view != null) {
							// The displayed text is the image size key, which is turned back into
							// X and Y through ImageSizeManager.
							String sKey = ((TextView) view).getText().toString();
							m_oSettingsManager.SetImageSizeX(m_oImageSizeManager.GetImageSizeX(sKey));
							m_oSettingsManager.SetImageSizeY(m_oImageSizeManager.GetImageSizeY(sKey));
						}
					}
		            public void onNothingSelected(AdapterView<?> parent) {
		            }
				}
		);
		
		m_cbHoldPrint = (CheckBox)findViewById(R.id.settings_hold_print_cb);
		m_cbHoldPrint.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ 
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	m_oSettingsManager.SetHoldPrint(isChecked);
            }  
        });
		
		m_cbCopyToDownloads = (CheckBox)findViewById(R.id.settings_copy_to_my_pc_cb);
		m_cbCopyToDownloads.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ 
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	m_oSettingsManager.SetCopyToDownloads(isChecked);
            	
            	// Looks up any sibling box whose field is still null, because the fields are
            	// assigned one by one further down and the listener can run before they all are.
            	if (m_cbCopyOnly == null) {
            		m_cbCopyOnly = (CheckBox)findViewById(R.id.settings_copy_only_cb);
            	}
            	if (m_cbCopyToDropbox == null) {
            		m_cbCopyToDropbox = (CheckBox)findViewById(R.id.settings_copy_to_dropbox_cb);
            	}
            	if (m_cbCopyToBoxNet == null) {
            		m_cbCopyToBoxNet = (CheckBox)findViewById(R.id.settings_copy_to_boxnet_cb);
            	}
            	
            	// Only the cloud destination of the current print method counts, so in email mode
            	// only downloads keeps copy-only on.
            	boolean cloudChecked = false;
            	if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox) {
            		cloudChecked = m_cbCopyToDropbox.isChecked();
            	} else if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet) {
            		cloudChecked = m_cbCopyToBoxNet.isChecked();
            	}
            	
            	// Example: in Dropbox mode with Dropbox unchecked and copy-only checked,
            	// unchecking downloads leaves no destination, so copy-only is cleared.
            	if ((isChecked == false) &&
            		(cloudChecked == false) &&
            		(m_cbCopyOnly.isChecked() == true)) {
            		m_cbCopyOnly.setChecked(false);
            	}
            }  
        });
		
		m_cbCopyToDropbox = (CheckBox)findViewById(R.id.settings_copy_to_dropbox_cb);
		m_cbCopyToDropbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ 
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	m_oSettingsManager.SetCopyToDropbox(isChecked);
            	
            	if (m_cbCopyOnly == null) {
            		m_cbCopyOnly = (CheckBox)findViewById(R.id.settings_copy_only_cb);
            	}
            	if (m_cbCopyToDownloads == null) {
            		m_cbCopyToDownloads = (CheckBox)findViewById(R.id.settings_copy_to_my_pc_cb);
            	}
            	
            	// This check counts downloads and Dropbox only and ignores the Box.net box. The
            	// Box.net listener below does the same with Dropbox.
            	if ((isChecked == false) &&
            		(m_cbCopyToDownloads.isChecked() == false) &&
            		(m_cbCopyOnly.isChecked() == true)) {
            		m_cbCopyOnly.setChecked(false);
            	}
            }  
        });
		
		m_cbCopyToBoxNet = (CheckBox)findViewById(R.id.settings_copy_to_boxnet_cb);
		m_cbCopyToBoxNet.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ 
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	m_oSettingsManager.SetCopyToBoxNet(isChecked);
            	
            	if (m_cbCopyOnly == null) {
            		m_cbCopyOnly = (CheckBox)findViewById(R.id.settings_copy_only_cb);
            	}
            	if (m_cbCopyToDownloads == null) {
            		m_cbCopyToDownloads = (CheckBox)findViewById(R.id.settings_copy_to_my_pc_cb);
            	}
            	
            	if ((isChecked == false) &&
            		(m_cbCopyToDownloads.isChecked() == false) &&
            		(m_cbCopyOnly.isChecked() == true)) {
            		m_cbCopyOnly.setChecked(false);
            	}
            }  
        });
		
		// Sets the starting visibility for each print method. Any other method leaves the layout's
		// own visibility for these boxes.
		if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail) {
			m_cbCopyToDropbox.setVisibility(View.GONE);
			m_cbCopyToBoxNet.setVisibility(View.GONE);
		} else if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox) {
			m_cbCopyToDropbox.setVisibility(View.VISIBLE);
			m_cbCopyToBoxNet.setVisibility(View.GONE);
		} else if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet) {
			m_cbCopyToDropbox.setVisibility(View.GONE);
			m_cbCopyToBoxNet.setVisibility(View.VISIBLE);
		}

		m_cbCopyOnly = (CheckBox)findViewById(R.id.settings_copy_only_cb);

		// Set before the listener is attached, so restoring the stored state neither writes it
		// back nor turns on downloads.
		m_cbCopyOnly.setChecked(m_oSettingsManager.GetCopyOnly());
		m_cbCopyOnly.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener(){ 
            @Override  
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	m_oSettingsManager.SetCopyOnly(isChecked);
            	
            	boolean cloudChecked = false;
            	if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox) {
            		cloudChecked = m_cbCopyToDropbox.isChecked();
            	} else if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet) {
            		cloudChecked = m_cbCopyToBoxNet.isChecked();
            	}

            	// Example: checking copy-only with downloads off and no counted cloud box checks
            	// downloads. Its listener then stores SetCopyToDownloads(true).
            	if ((isChecked == true) &&
            		(m_cbCopyToDownloads.isChecked() == false) &&
            		(cloudChecked == false)) {
            		m_cbCopyToDownloads.setChecked(true);
            	}
            }  
        });
		
    	// Runs after every listener is attached, so each box that changes state here passes
    	// through the consistency rules above.
    	UpdateSettingsUI();
    }
    
	/**
	 * A handler created with no Looper binds to the thread that builds the activity, here the main
	 * thread. Messages posted from elsewhere therefore touch views safely on the UI thread.
	 */
	protected Handler UIHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			if (msg != null) {
				switch(msg.what) {
					case HANDLER_SHOW_LARGE_FILE_ERROR_DIALOG:
					{
						// Goes through the managed dialog path, so onCreateDialog builds the
						// large-file dialog.
						m_oSettingsActivity.showDialog(LARGE_FILE_WARNING_DIALOG);
					}
					break;
					case HANDLER_SHOW_LINK_ERROR_MSG:
					{
						Toast.makeText(m_oContext, m_oContext.getString(R.string.cannot_print_link_data_type), Toast.LENGTH_LONG)
								.show();
					}
					break;
					case HANDLER_SEND_PRINT_JOB_COMPLETED:
					{
						m_oSettingsActivity.StopProgressDialog();
					}
					break;
				}
			}
		}
	};
	
	/**
	 * Dismisses the progress dialog and removes it from the managed set. For every method except
	 * email it then closes the screen with RESULT_CANCELED, while email mode keeps the screen
	 * open. Any exception is printed and swallowed.
	 */
	public void StopProgressDialog() {
    	try {
            if (m_oProgressDialog != null) {
                m_oProgressDialog.dismiss();
            }
            
            removeDialog(DROPBOX_PROGRESS_DIALOG);
            
            if (m_oSettingsManager.GetPrintUsing() != SettingsManager.PrintUsingEnum.UsingEmail) {
            	CloseUI(Activity.RESULT_CANCELED);
            }
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	protected void StartProgressDialog() {
		showDialog(DROPBOX_PROGRESS_DIALOG);
	}
	
	/**
	 * Sets the result for the caller before finishing, so the caller's onActivityResult receives
	 * iResultCode.
	 */
	protected void CloseUI(int iResultCode) {
		setResult(iResultCode);
		finish();
	}
}
