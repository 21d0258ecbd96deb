package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Shows the system clipboard text in an editable box and writes edits back to the clipboard. Print
 * passes the text to the settings screen.
 */
public class ClipboardActivity extends Activity 
{
    private final int REQUEST_CODE_PRINT = 0;

	// Managers.
    private	NetworkConnectionManager		m_oNetworkConnectionManager = null;
	private	SettingsManager					m_oSettingsManager			= null;

	// UI elements.
	private	EditText						m_oClipboard	= null;
	private	Button							m_btnPrint		= null;
	
	// Misc member variables.
	private ClipboardManager				m_oClipboardManager;
	private	Context							m_oContext; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clipboard_layout);

        // Save the context that we were passed.
        m_oContext = this;

        // Allocate Manager objects;
        m_oSettingsManager  		= new SettingsManager(this);
        m_oNetworkConnectionManager = new NetworkConnectionManager(m_oContext);

        // Get the Clipboard service in order to get clipboard data.
        m_oClipboardManager  = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);

        //  Set up the clipboard text box.
        m_oClipboard = (EditText)findViewById(R.id.clipboard_text_et);
        m_oClipboard.clearFocus();
        //-----------------------------------------------------------------------------------
		//  Command: Setup event handler to update clipboard when value in clipboard text box changes.
		//-----------------------------------------------------------------------------------
		m_oClipboard.addTextChangedListener(new TextWatcher() 
        {
            public void afterTextChanged(Editable s) {}
            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {}
            public void onTextChanged(CharSequence s, int start,
                    int before, int count)
            {
                // Every change overwrites the clipboard. setText calls in this class also fire
                // this watcher; they show only the clipboard's text or nothing, as the
                // instructions are a hint.
                m_oClipboardManager.setText(m_oClipboard.getText().toString());
            }
        });

        m_btnPrint = (Button)findViewById(R.id.clipboard_print_btn);
        m_btnPrint.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) {
				FileManager	oFileManager = new FileManager(m_oContext);

	            // Printing needs both a storage card and a network connection. Each missing one
	            // gets its own message.
	            if( oFileManager.HaveSDCard() == true )
	            {
                    if( true == m_oNetworkConnectionManager.IsConnected() )
                    {
    					Intent oSettingsIntent    = new Intent();
    					// The target activity is resolved by package and class name from string
    					// resources.
    					oSettingsIntent.setClassName( getString(R.string.package_context), getString(R.string.class_name_settings) );
    	                // Pass the clipboard text that we want to print to the Print Settings Activity.
                        oSettingsIntent.putExtra(getString(R.string.settings_print_intent_string_key), m_oClipboard.getText().toString());
    					// Cleared before the settings screen starts, for this clipboard print.
    					m_oSettingsManager.SetIsSendToPrint(false);
    					// The result is not used.
    					startActivityForResult(oSettingsIntent, REQUEST_CODE_PRINT);
                    }
                    else   
                    {
                    	Toast.makeText(m_oContext, m_oContext.getString(R.string.cannot_print_network_unavailable), Toast.LENGTH_LONG).show();
                    }
	            }
	            else
	            {
	                Toast.makeText(m_oContext, R.string.no_storage_card_dialog_message, Toast.LENGTH_SHORT).show();
	            }
			}
		});
        //---------------------------------------------------------------------------
        //  Display Clipboard text if we have any.  If not, show some instructions.
        //---------------------------------------------------------------------------
        DisplayClipboardContents();
		//---------------------------------------------------------------------------
		//  Command: Set soft input mode to hide soft keyboard on activity load.
		//---------------------------------------------------------------------------
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);		
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Results from the settings screen are ignored.
		return;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)   
	{
		//---------------------------------------------------------------------------
		//  Command:  Hide the third menu option if printing using email.
		//---------------------------------------------------------------------------
		MenuItem  oMenuItem = menu.getItem(2);

		if ( (m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingEmail)) 
		{
			oMenuItem.setVisible(false);
			oMenuItem.setEnabled(false);
		}
		else
		{
			oMenuItem.setVisible(true);
			oMenuItem.setEnabled(true);
		}
		
		return true;  
	}	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.clipboard, menu);
		return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
    {
    	boolean	bRetVal = true;
        // Handle item selection
        switch (item.getItemId()) {
        case R.id.menu_clear_clipboard:
            // Emptying the box clears the clipboard through the text watcher before the display
            // refresh.
            m_oClipboard.setText("");
            DisplayClipboardContents();
        	break;
        default:
            bRetVal = super.onOptionsItemSelected(item);
            break;
        }
        return bRetVal;
    }

    /**
     * Called on create, on resume and after clearing. Either shows the clipboard text or the
     * instructions.
     */
    public void DisplayClipboardContents()
    {
        //---------------------------------------------------------------------------
        //  Get anything that currently exists in the Android clipboard and place 
        //  it in the clipboard editbox.
        //---------------------------------------------------------------------------
        if (m_oClipboardManager.hasText()) 
        {
            m_oClipboard.setText(m_oClipboardManager.getText().toString());
        } 
        else 
        {
            m_oClipboard.setText("");
            m_oClipboard.setHint( m_oContext.getString(R.string.clipboard_screen_instructions_label_bold) );
        }
    }

    @Override
    protected void onResume() 
    {
    	super.onResume();
        //---------------------------------------------------------------------------
        //  Get anything that currently exists in the Android clipboard and place 
        //  it in the clipboard editbox.
        //---------------------------------------------------------------------------
        DisplayClipboardContents();
    }    
}
