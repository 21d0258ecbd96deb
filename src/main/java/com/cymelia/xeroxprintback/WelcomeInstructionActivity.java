/*
 * Shows the welcome instructions and lets the user email them to themselves, send feedback by
 * email, or open the support website. Both email buttons check one setting. While it is on, they
 * first open the email client selection screen for a result, each under its own request code.
 * Otherwise they start the email intent built by EmailQueueManager straight away. When the
 * selection screen returns, onActivityResult turns the setting off and sends whichever email the
 * request code names, so the prompt stops showing after its first handled return.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class WelcomeInstructionActivity extends Activity 
{
	/**
	 * These two codes let onActivityResult tell which email to build after the shared selection
	 * screen returns.
	 */
	private final int REQUEST_CODE_CLIENT_SELECTION = 1;
	private final int REQUEST_CODE_CLIENT_SELECTION_FEEDBACK = 2;
	private Context m_oContext;
	/**
	 * Kept so the anonymous click listeners can start activities for a result on this activity,
	 * since `this` inside them is the listener.
	 */
	private WelcomeInstructionActivity m_oWelcomeInstructionActivity;
	private SettingsManager m_oSettingsManager;
	private EmailQueueManager m_oEmailManager;
	/**
	 * Reset before every GenerateWelcomeInstructionEmail call, so no address carries over from an
	 * earlier send.
	 */
	private String m_sEmailAddress;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_instruction_layout);
		
		m_oContext = this;
		m_oWelcomeInstructionActivity = this;
		m_oSettingsManager = new SettingsManager(m_oContext);
		m_oEmailManager = new EmailQueueManager(m_oContext,m_oSettingsManager);
		
		// Set the click listener for the send to email button
		Button btnSendEmailInstructions = (Button)findViewById(R.id.welcome_send_to_email_btn);
		btnSendEmailInstructions.setOnClickListener(new View.OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{															
				// This stays true until a return from the selection screen is handled in
				// onActivityResult, which clears it.
				if(m_oSettingsManager.GetShowEmailClientSelection())
				{
					// Open the screen that prompts the user for the email client selection
					Intent oEmailClientSelectionIntent = new Intent();
					oEmailClientSelectionIntent.setClassName(m_oContext.getString(R.string.package_context),m_oContext.getString(R.string.class_name_email_client_selection));
					// Passes false under the hide-do-not-show key to the selection screen.
					oEmailClientSelectionIntent.putExtra(m_oContext.getString(R.string.email_client_selection_hide_do_not_show_key),false);
					m_oWelcomeInstructionActivity.startActivityForResult(oEmailClientSelectionIntent,REQUEST_CODE_CLIENT_SELECTION);																				
				}
				else
				{	
					m_sEmailAddress = "";
					Intent oEmailIntent = m_oEmailManager.GenerateWelcomeInstructionEmail(m_sEmailAddress);
										
					startActivity(oEmailIntent);
				}
			}
		});
		
		
	    // Set the click listener for the ok button		
        Button btnReturn = (Button)findViewById(R.id.welcome_instructions_ok_btn);
        btnReturn.setOnClickListener(new View.OnClickListener() 
        {            
            @Override
            public void onClick(View v) 
            {               
                WelcomeInstructionActivity.this.finish();
            }
        });
        
        // Set the click listener for the feedback button   
        Button btnFeedback = (Button)findViewById(R.id.welcome_feedback_btn);
        btnFeedback.setOnClickListener(new View.OnClickListener() 
        {           
            @Override
            public void onClick(View v) 
            {   
                if(m_oSettingsManager.GetShowEmailClientSelection())
                {
                    Intent oEmailClientSelectionIntent = new Intent();
                    oEmailClientSelectionIntent.setClassName(m_oContext.getString(R.string.package_context),m_oContext.getString(R.string.class_name_email_client_selection));
                    oEmailClientSelectionIntent.putExtra(m_oContext.getString(R.string.email_client_selection_hide_do_not_show_key),false);
                    // The feedback code makes the return build the feedback email rather than the
                    // instructions email.
                    m_oWelcomeInstructionActivity.startActivityForResult(oEmailClientSelectionIntent,REQUEST_CODE_CLIENT_SELECTION_FEEDBACK);                                                                             
                }
                else
                {                   
                    WelcomeInstructionActivity.this.startActivity(m_oEmailManager.GenerateFeedbackEmail());               
                }

            }
        });
        
        // Set the click handler for the learn more link
        TextView tvLearnMore = (TextView)findViewById(R.id.welcome_instruction_learn_more_link_label);
        tvLearnMore.setOnClickListener(new View.OnClickListener() 
        {			
			@Override
			public void onClick(View v) 
			{
				// The support URL comes from a string resource and is opened with ACTION_VIEW by
				// whichever app handles it.
				Uri uri = Uri.parse(m_oContext.getString(R.string.support_website_url));
				startActivity(new Intent(Intent.ACTION_VIEW, uri));
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
		// resultCode is never checked, so any return from the selection screen, including a
		// cancel, still clears the prompt setting and sends the email.
		if(requestCode == REQUEST_CODE_CLIENT_SELECTION)
		{
		    m_oSettingsManager.SetShowEmailClientSelection(false);
		    
		    m_sEmailAddress = "";
            Intent oEmailIntent = m_oEmailManager.GenerateWelcomeInstructionEmail(m_sEmailAddress);
            startActivity(oEmailIntent);
            
        }
        else if(requestCode == REQUEST_CODE_CLIENT_SELECTION_FEEDBACK)
        {
            // Turns the prompt off before sending, as the instructions branch above does, so later
            // feedback goes straight to email.
            m_oSettingsManager.SetShowEmailClientSelection(false);                    
            startActivity(m_oEmailManager.GenerateFeedbackEmail());          
        }
	}
}
