/*
 * Previews a file whose path comes in the launching intent and hands it to the settings screen for
 * printing. onCreate reads the path from an intent extra, and InitializeUI uses FileManager to
 * pick a branch. Images are shown in an ImageView and text in a TextView, each with a print button
 * that builds the settings intent. Any other file goes straight to the settings screen, and this
 * activity closes at once. When the settings screen returns RESULT_OK, onActivityResult passes
 * RESULT_OK back to the caller and finishes.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class PreviewActivity extends Activity
{
	private final int	REQUEST_CODE_PRINT_INTENT = 0;
	
	private Context m_oContext = null;
	private String m_sPrintFileUri = null;
	private FileManager m_oFileManager = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_layout);
		
		m_oContext = this;
		m_oFileManager = new FileManager(m_oContext);
		
		Intent oPreviewIntent = getIntent();
		
		// The path is read under the same extra key that the settings intent later carries, so it
		// is passed on unchanged; it is null when the extra is missing.
		m_sPrintFileUri = oPreviewIntent.getStringExtra(m_oContext.getString(R.string.settings_print_intent_uri_key));
		
		InitializeUI();
	}
	
	private void InitializeUI()
	{			
		if (m_oFileManager.IsFileAnImage(m_sPrintFileUri))
		{
			ImageView ivImage = (ImageView)findViewById(R.id.preview_image_iv);
			
			ivImage.setVisibility(View.VISIBLE);
			ivImage.setImageURI(Uri.parse(m_sPrintFileUri));
						
			Button btnPrint = (Button) findViewById(R.id.preview_print_btn);
			btnPrint.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// We can bring up the settings activity				
					Intent oSettingsIntent = new Intent();
					oSettingsIntent
							.setClassName(
									getString(R.string.package_context),
									getString(R.string.class_name_settings));
				
					// Every settings intent built here marks itself as launched by an intent,
					// carries the path in the print URI extra, and adds the read and write URI
					// grant flags.
					oSettingsIntent.putExtra(
							getString(R.string.settings_launched_by_intent_key),
							true);
					
					if (m_oFileManager.IsFileAnImage(m_sPrintFileUri))
					{
						oSettingsIntent
								.putExtra(
										getString(R.string.settings_enable_image_size_key),
										true);
					}
					
					oSettingsIntent.putExtra(
							getString(R.string.settings_print_intent_uri_key),
							m_sPrintFileUri);
					
					oSettingsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					oSettingsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					// Started for a result so onActivityResult can close the preview when the
					// settings screen returns RESULT_OK.
					startActivityForResult(oSettingsIntent, REQUEST_CODE_PRINT_INTENT);
				}
			});
		}
		else if (m_oFileManager.IsFileTextFile(m_sPrintFileUri))
		{
			StringBuilder oTextData = m_oFileManager
					.GetTextFromTextFile(Uri.parse(m_sPrintFileUri));
			// If the text cannot be read, the text view is left as the layout set it, but the
			// print button is still wired.
			if (oTextData != null)
			{
				TextView tvText = (TextView) findViewById(R.id.preview_text_tv);
				
				tvText.setVisibility(View.VISIBLE);
				tvText.setText(oTextData);
			}
			
			Button btnPrint = (Button) findViewById(R.id.preview_print_btn);
			btnPrint.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// We can bring up the settings activity				
					Intent oSettingsIntent = new Intent();
					oSettingsIntent
							.setClassName(
									getString(R.string.package_context),
									getString(R.string.class_name_settings));
					
					oSettingsIntent.putExtra(
							getString(R.string.settings_launched_by_intent_key),
							true);
					
					if (m_oFileManager.IsFileAnImage(m_sPrintFileUri))
					{
						oSettingsIntent
								.putExtra(
										getString(R.string.settings_enable_image_size_key),
										true);
					}
					
					oSettingsIntent.putExtra(
							getString(R.string.settings_print_intent_uri_key),
							m_sPrintFileUri);
					
					oSettingsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					oSettingsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
					startActivityForResult(oSettingsIntent, REQUEST_CODE_PRINT_INTENT);
				}
			});
		}
		else
		{
			// We can bring up the settings activity				
			Intent oSettingsIntent = new Intent();
			oSettingsIntent
					.setClassName(
							getString(R.string.package_context),
							getString(R.string.class_name_settings));
			
			oSettingsIntent.putExtra(
					getString(R.string.settings_launched_by_intent_key),
					true);
			
			if (m_oFileManager.IsFileAnImage(m_sPrintFileUri))
			{
				oSettingsIntent.putExtra(
								getString(R.string.settings_enable_image_size_key),
								true);
			}
			
			oSettingsIntent.putExtra(
					getString(R.string.settings_print_intent_uri_key),
					m_sPrintFileUri);
			
			oSettingsIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			oSettingsIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			
			startActivityForResult(oSettingsIntent, REQUEST_CODE_PRINT_INTENT);
			
			// The preview finishes with RESULT_OK right after starting the settings screen, so it
			// does not wait for that screen's result.
			CloseUI(RESULT_OK);
		}		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
			case REQUEST_CODE_PRINT_INTENT:
			{
				// Any other result code leaves the preview open.
				if (resultCode == RESULT_OK)
				{
					setResult(RESULT_OK);
					finish();
				}
				
				break;
			}
			
			default:
				break;
		}
	}
	
	/**
	 * Sets the result and closes the activity; only the fallback branch calls it.
	 */
	private void CloseUI(int iResultCode)
	{
		setResult(iResultCode);		
		finish();
	}
}
