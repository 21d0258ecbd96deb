/*
 * Shows and saves the print-route settings: email, Dropbox or Box.net, plus a service password and
 * a photo-size option. onCreate restores the saved route into the radio group and wires the
 * buttons. onCheckedChanged then swaps between the email-address field and the matching login
 * button whenever the route changes. OK checks the address on the email route, records the account
 * in the suggestion history, writes the route through SettingsManager and calls CloseUI. The
 * password and the photo checkbox are saved as soon as they change, so Cancel does not undo them.
 * The login progress dialog is kept in a field so StopProgressDialog and CloseUI can dismiss it
 * later.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfigurationActivity extends Activity implements RadioGroup.OnCheckedChangeListener
{	
	/**
	 * Public static reference set in onCreate to the instance most recently created; it is not
	 * cleared here when the activity finishes.
	 */
	public static ConfigurationActivity m_oConfigurationActivity = null;
	
	/**
	 * Result code 0 is the same value as Activity.RESULT_CANCELED, so a caller sees Cancel as a
	 * cancelled result; the other two constants are dialog ids for showDialog.
	 */
	private final int CONFIGURATION_RETURN					= 0;
	private final int SECURITY_PASSWORD_DIALOG				= 1;
	private final int LOGIN_PROGRESS_DIALOG					= 2;
	
	private Context m_oContext 								= null;
	private RadioGroup m_oRadioGroup 						= null;
	private RadioButton m_oEmailRadioBtn 					= null;
	private RadioButton m_oDropboxRadioBtn					= null;
	private RadioButton m_oBoxNetRadioBtn					= null;
	private TextView m_oAccountTextView 					= null;
	private AutoCompleteTextView m_oAccountAutoComplete		= null;
	private Button m_oDropboxLoginBtn						= null;
	private Button m_oBoxNetLoginBtn						= null;
	ArrayAdapter<String> m_oAutoCompleteAccountsAdapter		= null;
	private SettingsManager m_oSettingsManager 				= null;
	private DropboxQueueManager m_oDropboxQueueManager 		= null;
	private BoxNetQueueManager m_oBoxNetQueueManager		= null;
	/**
	 * The button ids are cached so onCheckedChanged can compare them with the checked id it
	 * receives.
	 */
	private int m_iEmailRadioBtnID 							= 0;
	private int m_iDropboxRadioBtnID 						= 0;
	private int m_iBoxNetRadioBtnID							= 0;
	private FileManager m_oFileManager						= null;
	/**
	 * Read only by the OK handler: 0 saves print-to-desktop as true, and any other value saves
	 * false.
	 */
	private int m_iPrintToDesktop							= 0;
	/**
	 * Filled when the progress dialog is first created, so it stays null until StartProgressDialog
	 * has run once.
	 */
	private Dialog m_oProgressDialog						= null;
	private CheckBox m_oOptimizePhotosForSize				= null;
	
    @Override
    public void onCreate(Bundle oSavedInstanceState)
    {
        super.onCreate(oSavedInstanceState);
        setContentView(R.layout.configuration_layout);
        
        m_oContext = this;
        m_oConfigurationActivity = this;
        
        m_oSettingsManager  = new SettingsManager(m_oContext);
        m_oFileManager 		= new FileManager(m_oContext);
        // The suggestion list for the email field is built from the account history that
        // FileManager keeps.
        m_oAutoCompleteAccountsAdapter = new ArrayAdapter<String>(m_oContext, R.layout.configuration_account_autocomplete_item_layout, R.id.configuration_autocomplete_item_tv, m_oFileManager.GetAutoCompleteAccounts());
        
        // Reuses the queue manager that the static getter returns, and creates a new one only when
        // the getter returns null; Box.net follows the same pattern below.
        m_oDropboxQueueManager = DropboxQueueManager.GetDropboxQueueManager();
        if (m_oDropboxQueueManager == null)
        {
        	m_oDropboxQueueManager = new DropboxQueueManager(m_oContext);
        }
        
        m_oBoxNetQueueManager = BoxNetQueueManager.GetBoxNetQueueManager();
        if (m_oBoxNetQueueManager == null)
        {
        	m_oBoxNetQueueManager = new BoxNetQueueManager(m_oContext);
        }
        
        m_oRadioGroup = (RadioGroup)findViewById(R.id.configuration_radiogroup);
        // The listener is registered before the saved route is checked below, so those setChecked
        // calls also run onCheckedChanged for the same button.
        m_oRadioGroup.setOnCheckedChangeListener(this);
        
        m_oEmailRadioBtn = (RadioButton)findViewById(R.id.configuration_email_radiobtn);
        m_oBoxNetRadioBtn = (RadioButton)findViewById(R.id.configuration_boxnet_radiobtn);
        m_oDropboxRadioBtn = (RadioButton)findViewById(R.id.configuration_dropbox_radiobtn);
        
        m_iEmailRadioBtnID = m_oEmailRadioBtn.getId();
        m_iDropboxRadioBtnID = m_oDropboxRadioBtn.getId();
        m_iBoxNetRadioBtnID = m_oBoxNetRadioBtn.getId();
        
        m_oAccountTextView = (TextView)findViewById(R.id.configuration_account_text);
        m_oAccountAutoComplete = (AutoCompleteTextView)findViewById(R.id.configuration_account_auto_complete);
        m_oDropboxLoginBtn = (Button)findViewById(R.id.dropbox_login_btn);
        m_oBoxNetLoginBtn = (Button)findViewById(R.id.boxnet_login_btn);
    
        // If the saved route matches none of the three values, no button is checked and the views
        // keep the visibility set in the layout.
        if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail)
        {
        	m_oEmailRadioBtn.setChecked(true);
        	m_oAccountTextView.setText(getString(R.string.configuration_email_account_label));
        	m_oDropboxLoginBtn.setVisibility(View.GONE);
        	m_oBoxNetLoginBtn.setVisibility(View.GONE);
        	// The adapter is detached while the saved address is written, so the text change does
        	// not filter suggestions and open the drop-down; dismissDropDown closes any list still
        	// showing.
        	m_oAccountAutoComplete.setAdapter((ArrayAdapter<String>)null);
        	m_oAccountAutoComplete.setText(m_oSettingsManager.GetEmailAddress());
        	m_oAccountAutoComplete.setAdapter(m_oAutoCompleteAccountsAdapter);
        	m_oAccountAutoComplete.dismissDropDown();
        }          
        else if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox)
        {
        	m_oDropboxRadioBtn.setChecked(true);
        	m_oDropboxLoginBtn.setVisibility(View.VISIBLE);
        	m_oAccountTextView.setVisibility(View.GONE);
        	m_oAccountAutoComplete.setVisibility(View.GONE);
        	m_oBoxNetLoginBtn.setVisibility(View.GONE);
        }
        else if (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet)
        {
        	m_oBoxNetRadioBtn.setChecked(true);
        	m_oBoxNetLoginBtn.setVisibility(View.VISIBLE);
        	m_oAccountTextView.setVisibility(View.GONE);
        	m_oAccountAutoComplete.setVisibility(View.GONE);
        	m_oDropboxLoginBtn.setVisibility(View.GONE);
        }
        
        m_oDropboxLoginBtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View arg0) 
			{
				m_oDropboxQueueManager.DoAuthentication(PrintQueueManager.CONFIGURATION_ACTIVITY, 0, true);
			}
		});
        
        m_oBoxNetLoginBtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View arg0) 
			{
				m_oBoxNetQueueManager.DoAuthentication(PrintQueueManager.CONFIGURATION_ACTIVITY, 0, true);
			}
		});
        
        final Button oSecurityKeyBtn = (Button)findViewById(R.id.configuration_security_psswd_btn);
        oSecurityKeyBtn.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				showDialog(SECURITY_PASSWORD_DIALOG);
			}
		});
        
        //Determine whether to hide security key.
        boolean bHideSecurityKey = getIntent().getBooleanExtra(m_oContext.getString(R.string.configuration_hide_security_key_key), false);	
        // One intent extra (default false) hides both the security-password button and the photo
        // checkbox below.
        if (bHideSecurityKey)
        {
        	oSecurityKeyBtn.setVisibility(View.GONE);
        }
        
        m_oOptimizePhotosForSize = (CheckBox)findViewById(R.id.configuration_optimize_photos_for_size_cb);
        // The box starts from the saved value, and each toggle is written to settings at once,
        // independent of OK or Cancel.
        m_oOptimizePhotosForSize.setChecked(m_oSettingsManager.GetOptimizePhotosForSize());
        m_oOptimizePhotosForSize.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
			public void onCheckedChanged(CompoundButton oButton, boolean bChecked) 
			{
				m_oSettingsManager.SetOptimizePhotosForSize(bChecked);
			}
        });
        
        if (bHideSecurityKey)
        {
        	m_oOptimizePhotosForSize.setVisibility(View.GONE);
        }
        
        final Button btnOK = (Button)findViewById(R.id.configuration_ok_btn);
        btnOK.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{			
				// On the email route an address that IsAccountValid refuses is only toasted: the
				// screen stays open and nothing is saved.
				String sAccount = m_oAccountAutoComplete.getText().toString();
				if (m_oEmailRadioBtn.isChecked() && !IsAccountValid(sAccount))
				{
					Toast.makeText(m_oContext, R.string.configuration_email_validation_failure_toast_label, Toast.LENGTH_SHORT).show();
					return;
				}
				
				// Otherwise the typed account is added to the suggestion history, for any route,
				// including empty text on the cloud routes. The contains check keeps it from being
				// added twice.
				if (m_oFileManager.GetAutoCompleteAccounts().contains(sAccount) == false)
				{
					m_oFileManager.AddToAutoCompleteAccounts(sAccount);
				}
				
				// The route comes from whichever radio button is checked; only the email route
				// also stores the address, and each route clears the first-run flag.
				if (m_oEmailRadioBtn.isChecked())
				{				
					m_oSettingsManager.SetPrintUsing(SettingsManager.PrintUsingEnum.UsingEmail);
					m_oSettingsManager.SetEmailAddress(sAccount);
					m_oSettingsManager.SetFirstRun(false);
				}
				else if (m_oDropboxRadioBtn.isChecked())
				{
					m_oSettingsManager.SetPrintUsing(SettingsManager.PrintUsingEnum.UsingDropbox);
					m_oSettingsManager.SetFirstRun(false);
				} 
				else if (m_oBoxNetRadioBtn.isChecked())
				{
					m_oSettingsManager.SetPrintUsing(SettingsManager.PrintUsingEnum.UsingBoxNet);
					m_oSettingsManager.SetFirstRun(false);
				}
				
				if (m_iPrintToDesktop == 0)
				{
					m_oSettingsManager.SetPrintToWindowsDesktop(true);
				}
				else
				{
					m_oSettingsManager.SetPrintToWindowsDesktop(false);
				}
				
				// The result is set and the activity finished only after every setting above has
				// been written.
				CloseUI();
			}
		});
        
        final Button btnCancel = (Button)findViewById(R.id.configuration_cancel_btn);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View oView) 
			{
				Intent retIntent = new Intent();
			    // Leaves the route and address as they were; the password and photo option may
			    // already have been saved by their own handlers.
			    setResult(CONFIGURATION_RETURN,retIntent);
			    finish();
			}
		});
        
        // Keeps the soft keyboard hidden when the screen opens, even if the address field takes
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    
	/**
	 * Reacts to route changes: only the widgets for the selected route are shown. The email field
	 * is shown again only on the email route, because the cloud routes hide it.
	 */
	public void onCheckedChanged(RadioGroup oGroup, int iCheckedID) 
	{
		if (m_iEmailRadioBtnID == iCheckedID)
		{
			m_oAccountTextView.setText(getString(R.string.configuration_email_account_label));
			m_oAccountTextView.setVisibility(View.VISIBLE);
	        m_oAccountAutoComplete.setVisibility(View.VISIBLE);
	        m_oDropboxLoginBtn.setVisibility(View.GONE);
	        m_oBoxNetLoginBtn.setVisibility(View.GONE);
	        // This is the same detach-and-refill step as in onCreate, so switching back to email
	        // replaces any typed text with the saved address.
	        m_oAccountAutoComplete.setAdapter((ArrayAdapter<String>)null);
        	m_oAccountAutoComplete.setText(m_oSettingsManager.GetEmailAddress());
        	m_oAccountAutoComplete.setAdapter(m_oAutoCompleteAccountsAdapter);
        	m_oAccountAutoComplete.dismissDropDown();
		}
		else if (m_iDropboxRadioBtnID == iCheckedID)
		{
			m_oDropboxLoginBtn.setVisibility(View.VISIBLE);
			m_oAccountTextView.setVisibility(View.GONE);
        	m_oAccountAutoComplete.setVisibility(View.GONE);
        	m_oBoxNetLoginBtn.setVisibility(View.GONE);
		}
		else if (m_iBoxNetRadioBtnID == iCheckedID)
		{
			m_oBoxNetLoginBtn.setVisibility(View.VISIBLE);
			m_oAccountTextView.setVisibility(View.GONE);
        	m_oAccountAutoComplete.setVisibility(View.GONE);
        	m_oDropboxLoginBtn.setVisibility(View.GONE);
		}
	}
	  
	/**
	 * Android calls this once per dialog id and then reuses the dialog it returned, so each dialog
	 * is built only the first time it is shown.
	 */
	@Override
    protected Dialog onCreateDialog(int iID)  
	{
        Dialog oDialog = null;

        switch(iID) 
        {
            case SECURITY_PASSWORD_DIALOG:
            	
               LayoutInflater factory = LayoutInflater.from(ConfigurationActivity.this);
               final View textEntryView = factory.inflate(R.layout.security_password_dialog_layout, null);	    
               AlertDialog.Builder oPsswdBuilder = new AlertDialog.Builder(ConfigurationActivity.this);
                               
        	   oPsswdBuilder.setTitle(R.string.security_password_dialog_title);
               oPsswdBuilder.setView(textEntryView);
               oPsswdBuilder.setPositiveButton(m_oContext.getString(R.string.ok), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int whichButton)
            	   {
            	       // The field is looked up through the dialog at click time, and whatever
            	       // text it holds, even empty, is saved as the service password.
            	       EditText oPsswdEditText = (EditText)(((AlertDialog)dialog).findViewById(R.id.security_password_et_id));
            	       String sSecurityPassword = oPsswdEditText.getText().toString();
            	       m_oSettingsManager.SetServicePassword(sSecurityPassword);
            	   }
               });
               
               oPsswdBuilder.setNegativeButton(m_oContext.getString(R.string.cancel), new DialogInterface.OnClickListener() 
               {
            	   public void onClick(DialogInterface dialog, int whichButton) 
            	   {
              
            	   }
               });
               
               oDialog = oPsswdBuilder.create();
               break;
               
           // There are no buttons; the dialog is stored in m_oProgressDialog so StopProgressDialog
           // can dismiss it.
           case LOGIN_PROGRESS_DIALOG:
        	   View oProgressView = LayoutInflater.from(m_oContext).inflate(R.layout.progress_dialog_layout, null);	    
        	   AlertDialog.Builder oProgressBuilder = new AlertDialog.Builder(m_oContext);
        	   
        	   oProgressBuilder.setTitle(R.string.login_progress_dialog_title);
        	   oProgressBuilder.setView(oProgressView);
        	   
        	   m_oProgressDialog = oProgressBuilder.create();
        	   oDialog = m_oProgressDialog;
        	   break;
            default:
                break;
        }
        return oDialog;
    }

	/**
	 * Runs before every show of a managed dialog, so the password field is refilled from the
	 * stored password each time, dropping any text left from the last opening.
	 */
	@Override
    protected void onPrepareDialog(int iID, Dialog oDialog) 
	{
        switch(iID) 
        {
            case SECURITY_PASSWORD_DIALOG:
            	EditText oPsswdEditText = (EditText)(((AlertDialog)oDialog).findViewById(R.id.security_password_et_id));
            	String sPsswd = m_oSettingsManager.GetDecryptedServicePassword();
                oPsswdEditText.setText(sPsswd);                
                break;
            default:
                break;
        }
    }
	
	public boolean IsAccountValid(String sAccount)
	{
		boolean bResult = false;
	    if (sAccount.length() == 0)
	    {
	    	bResult = false;
	    }
	    else
	    {	    
	    	Pattern oPattern = Pattern.compile("[a-zA-Z0-9+._%\\-+]{1,256}@[a-zA-Z0-9][a-zA-Z0-9-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9-]{0,25})+");
	    	Matcher oMatcher = oPattern.matcher(sAccount);
	    	bResult = oMatcher.matches();
	    }
	    
	    return(bResult);
	}
	
	/**
	 * Does nothing if the dialog was never created or is not showing; an exception from dismiss is
	 * printed and swallowed, so callers carry on.
	 */
	public void StopProgressDialog()
	{
		if (m_oProgressDialog != null)
		{
			if (m_oProgressDialog.isShowing())
			{
				try
				{
					m_oProgressDialog.dismiss();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	public void StartProgressDialog()
	{
		showDialog(LOGIN_PROGRESS_DIALOG);
	}
	
	/**
	 * Both branches return RESULT_OK and finish; on a cloud route the login progress dialog is
	 * dismissed first.
	 */
	public void CloseUI()
	{
		if (m_oEmailRadioBtn.isChecked() == true)
		{
			setResult(Activity.RESULT_OK);
			finish();
		}
		else
		{
			StopProgressDialog();
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
}
