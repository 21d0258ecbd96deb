/*
 * Runs the first-run welcome screen: it shows the EULA, then offers two buttons. The PC-agent
 * button stores that the agent is on a PC and opens the configuration screen for a result, asking
 * it to hide the security key. The not-installed button opens the welcome instructions screen
 * without waiting for a result. Only an OK returned from configuration ends this screen, and that
 * OK is passed on to whoever started it.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class WelcomeActivity extends Activity 
{
	/**
	 * Tags the configuration launch so onActivityResult can recognise its return.
	 */
	private final int REQUEST_CODE_CONFIGURATION = 5;
	private SettingsManager m_oSettingsManager;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_layout);			
		
		// Display the EULA
		EulaActivity.show(this);
		
		// Create the settings manager
		m_oSettingsManager = new SettingsManager(this);
				
		// Set the click listener for the Agent on PC button
		Button btnPC = (Button)findViewById(R.id.welcome_installed_on_pc_btn);
		btnPC.setOnClickListener(new View.OnClickListener() 
		{		
			@Override
			public void onClick(View v) 
			{			
				// Saved before configuration opens, so the flag stays set even if the user then
				// cancels configuration.
				m_oSettingsManager.SetAgentOnPC(true);
				
				Intent oConfigurationIntent = new Intent();
				oConfigurationIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_configuration));
				// Passes true under the hide-security-key key, so the configuration screen is
				// asked to hide the security key.
				oConfigurationIntent.putExtra(getString(R.string.configuration_hide_security_key_key),true);
				startActivityForResult(oConfigurationIntent,REQUEST_CODE_CONFIGURATION);
			}
		});	
		
		// Set the click listener for the not installed button
		Button btnNotInstalled = (Button)findViewById(R.id.welcome_not_installed_btn);
		btnNotInstalled.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				Intent oWelcomeInstructionIntent = new Intent();
				oWelcomeInstructionIntent.setClassName(getString(R.string.package_context),getString(R.string.class_name_welcome_instructions));
				startActivity(oWelcomeInstructionIntent);				
			}
		});
	}
	
	protected void CloseUI()
    {
        finish();
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// A cancel or any other request leaves this screen open so the user can choose again. On
		// OK, the result is set before finishing so the caller receives RESULT_OK.
		if(requestCode == REQUEST_CODE_CONFIGURATION && resultCode == RESULT_OK)
		{
			setResult(resultCode);
			CloseUI();
		}
	}
}
