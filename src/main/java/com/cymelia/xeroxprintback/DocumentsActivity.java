package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DocumentsActivity extends Activity {
	private Context m_oContext = null; 					// This context.
	private SettingsManager m_oSettingsManager = null; 	// Settings manager.
	private FileManager m_oFileManager = null;			// File manager.
	private NetworkConnectionManager m_oNetworkConnectionManager = null; // Network connection manager.

	private TextView m_oCurrentPathTextView = null;		// Displays current path.	
	private ListView m_oFileListView = null;            // The list of files.
	private Button m_btnUp = null;						// Button to browse up in the file hierarchy.
	private Button m_oFileViewPrintBtn = null; 			// Print button.
	private TextView m_oFileToPrintTextView = null; 	// Displays file to print.
	private String m_sFileToPrint = null;   			// Stores the file that will be printed, when the print button is pressed.
	private final int REQUEST_CODE_PRINT = 0; 			// 0 for this print request.
	
	private TextAndImageAdapter m_oTextImageAdapter = null;
	 
	// The list of all entries in the current directory.
	private List<TextWithImage> m_oDirectoryEntries = new ArrayList<TextWithImage>();
	
	// The current directory and all of its files.
	private File oCurrentDirectory = new File( "/" );
	private File[] m_oCurrentDirFilesList = null;
	private Drawable m_oDefaultImageIcon = null;
	private Drawable m_oDefaultIcon = null;
	
	private int m_iStartPos = 0;
	private int m_iEndPos = 0;
	private boolean m_bNewDir;
	
	// Should we display the path to the entries relative to the current directory or as an absolute path?
	private enum DISPLAYMODE{ ABSOLUTE, RELATIVE; };
	/**
	 * Fixed at RELATIVE, so every entry's text is its path with the current directory's absolute
	 * path cut off, and the ABSOLUTE branches below never run.
	 */
	private final DISPLAYMODE m_oDisplayMode = DISPLAYMODE.RELATIVE; 

    @Override
    public void onCreate(Bundle savedInstanceState) {
   	 	super.onCreate(savedInstanceState);
   	 	setContentView(R.layout.documents_layout);
   	 	m_oContext = this;

		m_oSettingsManager = new SettingsManager(m_oContext);
		m_oFileManager = new FileManager(m_oContext);
		m_oNetworkConnectionManager = new NetworkConnectionManager(m_oContext);
   	 
   	 	m_oCurrentPathTextView = (TextView)findViewById(R.id.fileview_textview); // The text that will display the current path.
        m_oFileListView = (ListView)findViewById(R.id.fileview_listview); // The list view that will display the selectable files.
        m_btnUp = (Button)findViewById(R.id.fileview_upview); // Button used to move up one step in the file hierarchy.
		
		// Button used to print file selected by user.
		m_oFileViewPrintBtn = (Button)findViewById(R.id.fileview_print_btn); 
		
		// Stores the file that will print if print button is pressed.
		m_oFileToPrintTextView = (TextView)findViewById(R.id.fileview_printfile_textview);
        
        // Setup the list view adapter that displays text and icons.
        SetupFileListViewAdapter();
		
		m_oDefaultImageIcon = getResources().getDrawable(R.drawable.photo_placeholder);
		m_oDefaultIcon = getResources().getDrawable(R.drawable.webtext);
		
		Display display = ((WindowManager) m_oContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		int iWidth = display.getWidth();
		int iHeight = display.getHeight();
		
		LinearLayout.LayoutParams ImageLayoutParams;
		
		// Pixel thresholds are swapped between portrait and landscape. For example, 480x800 in
		// portrait gives 90x90 for the Up button, and 800x1280 gives 110x110.
		if ((display.getOrientation()==Surface.ROTATION_0)||(display.getOrientation()==Surface.ROTATION_180))
		{
			if ((iWidth < 600)&&(iHeight < 1024))
			{
				ImageLayoutParams = new LinearLayout.LayoutParams(90, 90);
			}
			else
			{
				ImageLayoutParams = new LinearLayout.LayoutParams(110, 110);
			}
		}
		else
		{
			if ((iWidth < 1024)&&(iHeight < 600))
			{
				ImageLayoutParams = new LinearLayout.LayoutParams(90, 90);
			}
			else
			{
				ImageLayoutParams = new LinearLayout.LayoutParams(110, 110);
			}
		}
		
		// Set size of the "Move Up" button.
		m_btnUp.setLayoutParams(ImageLayoutParams);
		
        // Moves up one level in the file hierarchy.
		m_btnUp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	upOneLevel();
            }
        });
		
        // Triggers when the contents of the list is scrolled.
		m_oFileListView.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int VisibleItemCount, int TotalItemCount) {
				// onScroll fires repeatedly. Thumbnails are filled here only once after each
				// browseTo, and later refills come from onScrollStateChanged.
				if (m_bNewDir == true)
				{
					// Displays icons of the visible files, and creates an empty icon for all nonvisible files.
					FillVisibleEntries(firstVisibleItem, VisibleItemCount);
					// Activate the changes by updating the list view entries in the UI thread.
					UpdateFileListView();
					m_bNewDir = false;
				}
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				final int first = view.getFirstVisiblePosition();
		        final int count = view.getChildCount();
		                
		        switch (scrollState)
		        {
		            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
		            	// Displays icons of the visible files, and creates an empty icon for all nonvisible files.
		            	FillVisibleEntries(first, count);
		            	// Activate the changes by updating the list view entries in the UI thread.
		            	UpdateFileListView();
		            	break;
		            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
		            	// If we have 1) the top entry, or 2) the last entry then update the visible entries.
		            	final int iEntryCount = m_oDirectoryEntries.size();
		            	// During a fling, entries are refilled only when the list touches its top
		            	// (first == 0) or its bottom (the last visible index equals the entry
		            	// count).
		            	if( (first == 0) || (first + count == iEntryCount) )
		            	{
		            		// Displays icons of the visible files, and creates an empty icon for all nonvisible files.
			            	FillVisibleEntries(first, count);
			            	// Activate the changes by updating the list view entries in the UI thread.
			            	UpdateFileListView();
		            	}
		            	break;
		        }
			}
		});
		
		// Browses to the entry that the user selected.
		m_oFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
			{				
				// The selected file.
				String selectedFileString = m_oDirectoryEntries.get(position).getText();
				
				File clickedFile = null;
				
				switch (m_oDisplayMode)
				{
	            	case ABSOLUTE:
	            		clickedFile = new File( selectedFileString );
	            		break;
	            	case RELATIVE:
	            		// The relative text keeps its leading separator. For example, current
	            		// "/sdcard" plus text "/a.pdf" rebuilds "/sdcard/a.pdf". At the root "/",
	            		// the text is "a.pdf" and "/" + "a.pdf" still works.
	            		clickedFile = new File( oCurrentDirectory.getAbsolutePath() + selectedFileString);
	            		break;
				}
				
				if (clickedFile != null)
				{
					// A directory is opened, while any other entry becomes the file to print; a
					// picture is also shown in the image viewer.
					browseTo(clickedFile);
					
					if (clickedFile.isFile() && m_oFileManager.IsFileAnImage(clickedFile.getName()))
					{
						Intent oImageIntent = new Intent().setClass(m_oContext, DocumentsImageActivity.class);
						oImageIntent.putExtra("FileName", clickedFile.getName());
						oImageIntent.putExtra("FilePath", clickedFile.getPath());
						startActivity(oImageIntent);
					}
				}
			}
		});
		
		m_oFileViewPrintBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Checks run in this order: a file is selected, its type is supported, external
            	// storage is available, and the network is connected. The first failure shows its
            	// message and stops.
            	if (m_sFileToPrint != null)
            	{
            		// First we have to check if we support this file type for printing.
            		if (m_oFileManager.IsSupportedFileType(m_sFileToPrint) == true)
            		{
            			FileManager oFileManager = new FileManager(m_oContext);
            			
					    // Can we use the SD Card?
					    if (oFileManager.HaveSDCard() == true)
					    {
					    	// Are we connected to the network and able to print?
							if (m_oNetworkConnectionManager.IsConnected() == true)
							{
								// If so, go to the print settings screen.
		            			Intent oSettingsIntent = new Intent();
		    					oSettingsIntent.setClassName(getString(R.string.package_context), getString(R.string.class_name_settings));
		    					
		    					// The flag is true when the path contains ".jpg" or ".png"
		    					// anywhere, in any case.
		    					if(m_sFileToPrint.toLowerCase().contains(".jpg") || m_sFileToPrint.toLowerCase().contains(".png"))
		    					{
		    						oSettingsIntent.putExtra(getString(R.string.settings_enable_image_size_key), true);
		    					}
		    					else
		    					{
		    						oSettingsIntent.putExtra(getString(R.string.settings_enable_image_size_key), false );
		    					}
		    					
		    					oSettingsIntent.setData(Uri.parse("file://" + m_sFileToPrint));
		    					// Reset before each launch of the settings screen.
		    					m_oSettingsManager.SetIsSendToPrint( false );
		    					startActivityForResult(oSettingsIntent, REQUEST_CODE_PRINT);
							}
							else
							{
								// Print error message.
								Toast.makeText(m_oContext, m_oContext.getString(R.string.cannot_print_network_unavailable), Toast.LENGTH_LONG).show();
							}
					    }
						else
						{
							// Print error message.
							Toast.makeText(m_oContext, R.string.no_storage_card_dialog_message, Toast.LENGTH_SHORT).show();
						}
            		}
					else
					{
						// Display the message that the user cannot print the selected data type.
						DialogInterface.OnClickListener okButtonListener = new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) {} // Do nothing.
						};

						AlertDialog oUnsupportedFileTypeDlg = new AlertDialog.Builder(DocumentsActivity.this).create();
				        oUnsupportedFileTypeDlg.setTitle( R.string.cannot_print_unsupported_data_type_title );
				        oUnsupportedFileTypeDlg.setMessage( getString(R.string.cannot_print_unsupported_data_type) );
				        oUnsupportedFileTypeDlg.setButton( m_oContext.getString(R.string.ok), okButtonListener );
				        oUnsupportedFileTypeDlg.show();
					}
            	}
				else
				{
					// Print error message.
					Toast.makeText(m_oContext, R.string.cannot_print_no_file_selected, Toast.LENGTH_SHORT).show();
				}
            }
        });
        
        // Start by trying to restore the last browsed directory.
        File oLastLocation = new File( m_oSettingsManager.GetDocumentsFolderPath() );  // Get the saved folder location.
        // A saved path that exists but is not a directory is treated by browseTo as a file
        // selection, so the list stays empty.
        if(oLastLocation.exists() == true)
        {
        	browseTo(oLastLocation);
        }
        else // Can't find last location, start by browsing from the root.
        {
            // Browse to the root of the SD Card.
        	browseTo( Environment.getExternalStorageDirectory() );
    	}
    }
    
    public void UpdateFileListView()
    {
    	// The handler was created with the activity, so notifyDataSetChanged runs on that thread's
    	// looper and not inside the caller.
    	FileListUpdateHandler.sendEmptyMessage(0);
    }
    
    private void upOneLevel()
    {
        if( oCurrentDirectory.getParent() != null )
        {
        	File oParent = oCurrentDirectory.getParentFile();
        	// Browsing never goes above the external storage root. If storage is "/mnt/sdcard",
        	// this is "/mnt", so "/mnt/sdcard" stays put while "/mnt/sdcard/Docs" goes up.
        	File oSDParent = new File(Environment.getExternalStorageDirectory().getParent());
        	
        	// Only browse up if the current directory is not the SD Card root.
        	if( oParent.equals(oSDParent) == false )
        	{
        		browseTo( oParent );
        	}
        }
    }// end upOneLevel
    
	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
        // Back key pressed and we are not at the SD Card root directory?
		if((keyCode == KeyEvent.KEYCODE_BACK))
		{
			// This repeats the upOneLevel check so the key is consumed only when a move up
			// actually happens. At the storage root, the default handling runs instead.
			if (oCurrentDirectory.getParent() != null)
	        {
	        	File oParent = oCurrentDirectory.getParentFile();
	        	File oSDParent = new File(Environment.getExternalStorageDirectory().getParent());
	        	
	        	if (oParent.equals(oSDParent) == false)
	        	{
             		// Go back up one step in the document hierarchy.
             		upOneLevel();
	            	return true;
	        	}
	        }
		}
		
    	return super.onKeyUp(keyCode, event);
	}
	
    private void browseTo( File oDirectory )
    {
		if (oDirectory != null)
		{
			// Adjust the text of the window title to match the browsed directory, if in "relative" mode.
	    	if(m_oDisplayMode == DISPLAYMODE.RELATIVE)
	    	{
	    		// This runs before the directory check, so selecting a file also puts the file's
	    		// path in the title.
	    		setTitle(oDirectory.getAbsolutePath() + " :: " + getString( R.string.app_name ));
	    	}
			
			// Are we at a directory?
			if(oDirectory.isDirectory() == true)
			{
		    	// Set the new directory.
				oCurrentDirectory = oDirectory;
				
				// Store the new location for the directory.
				m_oSettingsManager.SetDocumentsFolderPath(oDirectory.getPath());
				
				// If we are browsing to another directory then clear the file to be printed text view.
				m_oFileToPrintTextView.setText("");
				// Clear the name of the file to be printed.
				m_sFileToPrint = null;
				
				// Display the new directory as text.
				String path = oDirectory.getAbsolutePath();
	        	m_oCurrentPathTextView.setText(path);
	        	
				// Get the files of the directory.
				m_oCurrentDirFilesList = oDirectory.listFiles(); 
				
				// Stays 0 when listFiles returns null, leaving an empty list.
				int iEntryCount = 0;
				
				// Fill out the directory entries with text only and generic icons (files, folders, etc.).
				if(m_oCurrentDirFilesList != null)
				{
					iEntryCount = m_oCurrentDirFilesList.length;
				}
				
				// Fill in the entries of the list view in the immediate thread, in order to avoid unexpected behavior of the scroll bar.
				FillDirectoryEntries(0, iEntryCount);
				// The list must learn of the new entries before its next layout
				m_oTextImageAdapter.notifyDataSetChanged();
				
				// Set the positions of the visible entries.
				m_iStartPos = 0;
				// With both positions at 0, the first FillVisibleEntries call in the new directory
				// resets no icons.
				m_iEndPos = 0;
				
				// The next onScroll callback fills thumbnails for the visible rows and refreshes
				// the list.
				m_bNewDir = true;
			}
			else // No, we are at a file. So populate the text view with the selected file name.
			{                	
				// Update the file to be printed member.
				m_sFileToPrint = oDirectory.getPath();
				
				// Get the file name string.
				String printFile = m_sFileToPrint.substring(m_sFileToPrint.lastIndexOf('/')+1);
				
				// Show the file to print in the correct text view.
				m_oFileToPrintTextView.setText(printFile);
			} // end if
		} // end if     	
    } // end browseTo
    
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
	}
    
    /**
     * Fill the directory entries with icons of only the visible files, and create an empty icon for all nonvisible files. (i = [startPos, endPos])
     * @param startPos The first visible entry.
     * @param count The number of visible entries.
     */
    private void FillVisibleEntries(int startPos, int count)
    {
    	// endPos is exclusive. For example, startPos 5 and count 8 cover entries 5 through 12, and
    	// endPos is 13.
    	int endPos = startPos + count;

    	// Are we scrolling down?
    	if(m_iStartPos < startPos)
    	{
    		// Create an empty icon for all the files that pass out of the screen by scrolling down.
    		for(int i = m_iStartPos; i < startPos; i++)
    		{
    			TextWithImage textWithImageItem = m_oDirectoryEntries.get(i);
    			
    			// The entry text starts with a separator (RELATIVE mode), so it is appended
    			// directly to the directory path.
    			File currentFile = new File(oCurrentDirectory.getAbsolutePath() + textWithImageItem.getText());
    			textWithImageItem.setIcon(GetIcon(currentFile, false));
    		}
    	}  	
    	else if(startPos < m_iStartPos) // Else, are we scrolling up?
    	{
    		// Create an empty icon for all the files that pass out of the screen by scrolling up.
    		for(int i = endPos; i < m_iEndPos; i++)
    		{
    			TextWithImage textWithImageItem = m_oDirectoryEntries.get(i);
    			
    			File currentFile = new File(oCurrentDirectory.getAbsolutePath() + textWithImageItem.getText());
    			textWithImageItem.setIcon(GetIcon(currentFile, false));
    		}
    	}
    	
       	// Fill in icons for the visible files.
    	for(int i = startPos; i < endPos; i++)
    	{
    		TextWithImage textWithImageItem = m_oDirectoryEntries.get(i);
    		
			File currentFile = new File(oCurrentDirectory.getAbsolutePath() + textWithImageItem.getText());
			Drawable currentIcon = GetIcon(currentFile, true);
			textWithImageItem.setIcon(currentIcon);
    	}
    	
		// Remembered so the next call knows which rows have scrolled off.
		m_iStartPos = startPos;
		m_iEndPos = endPos;
    }
    
    private Drawable GetIcon(File currentFile, boolean getImageThumbnails)
    {
		Drawable currentIcon = null;
    	// Categories are tested in order and the first matching ending array wins. The name is
    	// lower-cased before matching.
    	String fileName = currentFile.getName();
    	
    	// Set the current icon, if it is a directory.
		if( currentFile.isDirectory() == true)
		{
			currentIcon = getResources().getDrawable(R.drawable.folder);
		}				
		// If the file is an image.
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingImage)))
		{
			// Set the image file icon.
			if(getImageThumbnails)
			{
				currentIcon = GetThumbnailImage(currentFile);
			}
			
			// If we did not get a thumbnail, then use a default image icon.
			if(currentIcon == null)
			{
				currentIcon = m_oDefaultImageIcon;
			}
		}
		// Else, is it a web and text type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingWebText)))
		{
			currentIcon = getResources().getDrawable(R.drawable.webtext);
		}
		// Else, is it a package type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingPackage)))
		{
			currentIcon = getResources().getDrawable(R.drawable.packed);
		}
		// Else, is it an audio type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingAudio)))
		{
			currentIcon = getResources().getDrawable(R.drawable.audio);
		}
		// Else, is it a word type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingWord)))
		{
			currentIcon = getResources().getDrawable(R.drawable.word);
		}
		// Else, is it an excel type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingExcel)))
		{
			currentIcon = getResources().getDrawable(R.drawable.excel);
		}
		// Else, is it a powerpoint type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingPowerPoint)))
		{
			currentIcon = getResources().getDrawable(R.drawable.powerpoint);
		}
		// Else, is it a pdf type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingPDF)))
		{
			currentIcon = getResources().getDrawable(R.drawable.pdf);
		}
		// Else, is it a text type?
		else if (m_oFileManager.checkEndsWithInStringArray(fileName.toLowerCase(), getResources().getStringArray(R.array.fileEndingText)))
		{
			currentIcon = getResources().getDrawable(R.drawable.webtext);
		}
		else // Unknown file extension, use the default icon.
		{
			currentIcon = m_oDefaultIcon;
		}
		
		return currentIcon;
    }
	
    /**
     * Fill the directory entries with text and icons (files, directory, etc.).
     * @param startPos The first position.
     * @param count The number of entries.
     * @return always true.
     */
    private boolean FillDirectoryEntries(int startPos, int count)
    {
		// Clear the previous contents in the text and image array, since it will be updated with the current folder content.
		m_oDirectoryEntries.clear();
		
		// If listFiles returned null, the list stays cleared. Both branches return true.
		if(m_oCurrentDirFilesList != null)
		{
            // Add an entry for each file.
			for (int i = startPos; i < startPos+count; i++) 
			{
				File currentFile = m_oCurrentDirFilesList[i];
				
				// Use a generic icon without thumbnail.
				Drawable currentIcon = GetIcon(currentFile, false);
				
				switch (m_oDisplayMode)
				{
	            	case ABSOLUTE:
	            		m_oDirectoryEntries.add( new TextWithImage(currentFile.getPath(), currentIcon) );
	            		break;
	            	case RELATIVE:
	            		// Example: current "/sdcard" (length 7) and file "/sdcard/Docs/a.pdf" give
	            		// the text "/Docs/a.pdf".
	            		int currentPathStringLength = oCurrentDirectory.getAbsolutePath().length();
	            		m_oDirectoryEntries.add( new TextWithImage(currentFile.getAbsolutePath().substring(currentPathStringLength), currentIcon) );
	            		break;
				}
			}
			
			// Sort the list, alphabetically and case insensitive.
			Collections.sort( m_oDirectoryEntries, new Comparator<TextWithImage>()
			{
				public int compare(TextWithImage twi1, TextWithImage twi2)
				{
					// Folders and files are sorted together by name, ignoring case.
					return twi1.getText().compareToIgnoreCase(twi2.getText());
				}
			});
			
			return true;
		}
		else
		{
			return true;
		}
    }
    
    public void SetupFileListViewAdapter()
    {
		if(m_oTextImageAdapter == null)
		{
	    	m_oTextImageAdapter = new TextAndImageAdapter( m_oContext, m_oFileListView );
		}
		
		// This is the only place the list is handed to the adapter. Later refreshes clear and
		// refill this same list instance instead of reassigning the field.
		m_oTextImageAdapter.setListItems(m_oDirectoryEntries);
		m_oFileListView.setAdapter( m_oTextImageAdapter );
    }
    
    /**
     * Get thumbnail image for the current file
     * @param oCurrentFile The current image file of interest.
     * @return the file's thumbnail, otherwise null if a thumbnail does not exist.
     */
    private Drawable GetThumbnailImage(File oCurrentFile)
    {
    	Cursor oCursor = null;
    	
   		// Queries every image the media store knows and scans them in order, so the cost grows
   		// with the total image count, once per visible image row.
   		try { 
   			// What columns of data we want the cursor to return.
   			String[] imageViewProjection =  { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
   			
   			// Get the cursor to the SD Card images.
   			oCursor = m_oContext.getContentResolver().query (
   					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageViewProjection, null, null, MediaStore.Images.Media.DATA);
   			
	    	// A null cursor means no thumbnail, so the method returns null.
	    	if(oCursor != null)
	    	{
				// Get the column index of the data.
	    		int iDataColumn = oCursor.getColumnIndex(MediaStore.Images.Media.DATA);
	     
				// Iterate through the cursor.
				while ( oCursor.moveToNext() )
				{
					// Get the path string of this entry.
					String sData = oCursor.getString(iDataColumn);
					
					// Is this the file path of this file?
					if(sData.compareToIgnoreCase(oCurrentFile.getPath()) == 0)
					{
						// Let's found the column index of our interesting data so that we can access it.
						int iIDColumn = oCursor.getColumnIndex(MediaStore.Images.Media._ID);
						long lImageID = oCursor.getLong(iIDColumn);
						 
						// Get the thumbnail image as a bitmap.
						Bitmap bitThumbnail = null;
						try{
						// A failure here is ignored and the scan moves on to the remaining rows.
						bitThumbnail = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
								lImageID, MediaStore.Images.Thumbnails.MINI_KIND, null);}catch (Exception e)
								{
									
								}
						
						if(bitThumbnail != null)
						{
							// Release the cursor.
							Drawable thumbImage = new BitmapDrawable(bitThumbnail);
							// The cursor is closed on every exit: a match, the end of the scan, or
							// an exception.
							if(oCursor != null)
							{
								oCursor.close();
							}
							return thumbImage;
						}
					} // end if
				} // end while
				
				// Release the cursor.
				if(oCursor != null)
				{
					oCursor.close();
				}
	    	}
   		} catch ( Exception e ) {
   			e.printStackTrace();
   			// Release the cursor.
   			if(oCursor != null)
   			{
   				oCursor.close ();
   			}
		}
		return null;
    }
    
    Handler FileListUpdateHandler = new Handler() 
    {
    	@Override
    	public void handleMessage(Message msg)
    	{
    		// Guards against a message arriving before the adapter exists.
    		if(m_oTextImageAdapter != null)
    		{
    			// Update the onscreen list.
    	    	m_oTextImageAdapter.notifyDataSetChanged();
    		}
    	}
    };
    
    @Override
    protected void onDestroy()
    {
    	if(m_oDirectoryEntries != null)
    	{
    		// Drops the references to the entry icons, including any thumbnail bitmaps.
    		m_oDirectoryEntries.clear();
    	}
    	
    	System.gc();    	
    	super.onDestroy();
    }   
}
