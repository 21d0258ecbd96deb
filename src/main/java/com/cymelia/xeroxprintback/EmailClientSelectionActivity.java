/*
 * Shows the email client selection message as a dialog over a blurred, dimmed screen, and its
 * single OK button closes it with RESULT_OK.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

public class EmailClientSelectionActivity extends Activity
{
	@Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.email_client_selection_layout);
        
        //Blur and dim the entire screen behind this dialog
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // With FLAG_DIM_BEHIND set below, 0.5 darkens the content behind the dialog by half.
        getWindow().getAttributes().dimAmount= .5f;
        getWindow().getAttributes().alpha= 41.0f;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);


        Button btnOK = (Button)findViewById(R.id.email_client_selection_message_ok_btn);
        
        btnOK.setOnClickListener(new View.OnClickListener()
        {
			@Override
			public void onClick(View v)
			{
				// Close the UI
				CloseUI(RESULT_OK);
			}	
        });

	}
    
	public void CloseUI(int iResultStatus)
	{
		// Finish the activity and close the UI
		setResult(iResultStatus);
		// finish hands the result code set just above back to whichever activity started this one
		// for a result.
		finish();
	}

}
