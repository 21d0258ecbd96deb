package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class DocumentsImageActivity extends Activity {
	private TextView m_oTextView = null;		// Contains the name of this image.
	private ImageView m_oImageView = null;		// Contains the image data.
	private Button m_oButton = null;			// Back button.
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.documents_image_layout);
		
		m_oTextView = (TextView)findViewById(R.id.fileimage_textview);
		m_oImageView = (ImageView)findViewById(R.id.fileimage_imageview);
		m_oButton = (Button)findViewById(R.id.fileimage_backbtn);
		
		// Get the extras from the intent that started this activity.
        Bundle extras = getIntent().getExtras();
        String fileName = extras.getString("FileName");
        String filePath = extras.getString("FilePath");
        
        // Set the text view to contain the file name.
    	m_oTextView.setText(fileName);
    	
    	// Set the image view to contain the file.
    	m_oImageView.setImageURI(Uri.parse(filePath));
    	
    	// Finish button pressed?
    	m_oButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	finish();
            }
    	});
	}
}
