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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Screen that shows the print history log. A log cached in settings is shown directly; otherwise
 * the log is downloaded on a worker thread (run) and handed back through HistoryHandler.
 */
public class HistoryActivity extends Activity implements Runnable
{
    //=========================================================================
    // class variables
    //=========================================================================

    public static final int HISTORY_ACTIVITY_SHOW_PROGRESS_DLG = 0;
    public static final int HISTORY_ACTIVITY_STOP_PROGRESS_DLG = 1;
    public static final int HISTORY_ACTIVITY_SHOW_LOG          = 3;
    
    /**
     * Set in onCreate to the most recently created instance; the handler uses it to show and stop
     * the progress dialog.
     */
    public static HistoryActivity m_oHistoryActivity = null;

    //=========================================================================
    // member variables
    //=========================================================================

    private final int    REQUEST_CODE_CONFIGURATION     = 0;
    private final int    DROPBOX_PROGRESS_DIALOG        = 1;
    final private String HISTORY_LOG_FILE_NAME          = "Xerox PrintBack.log";
    final private String DROPBOX_HISTORY_LOG_PATH       = "/Xerox PrintBack/Print Queue/Xerox PrintBack.log";

    private String           m_sLocalHistoryLogFilePath = null;      // local history log directory
    private Context          m_oContext    = null;                   // application context
    private Button           m_oBackButton = null;                   // back button
    private TextView         m_oHistoryTextView = null;              // log text view
    private DropboxQueueManager m_oDropboxQueueManager = null;       // access to dropbox
    private Thread           m_oHistoryLogThread = null;             // thread to get history log
    private Dialog           m_oProgressDialog = null;               // progress dialog when loading history log
    private ScrollView       m_oScrollView  = null;                  // scroll view when history log larger than display
    private SettingsManager  m_oSettingsManager = null;              // application settings manager
    private FileManager      m_oFileManager = null;                  // file manager
    private BoxNetQueueManager m_oBoxNetQueueManager = null;         // access to box.net

    String                   sHistoryLog = null;
    
    /**
     * Created during field initialisation on the thread that builds the activity, so its messages
     * run there and may touch views; the worker thread only posts messages.
     */
    private Handler HistoryHandler = new Handler()
    {
        @Override
        public void handleMessage( Message msg )
        {
            if( msg == null )
            {
                return;
            }

            if( msg.what == HISTORY_ACTIVITY_SHOW_PROGRESS_DLG )
            {
                m_oHistoryActivity.StartProgressDialog();
            }
            else if( msg.what == HISTORY_ACTIVITY_STOP_PROGRESS_DLG )
            {
                m_oHistoryActivity.StopProgressDialog();
            }
            else if( msg.what == HISTORY_ACTIVITY_SHOW_LOG )
            {
                // sHistoryLog is fully written by run() before SHOW_LOG is sent, so it is complete
                // when read here.
                DisplayLog( sHistoryLog );
            }
        }
    };
    
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.history_layout );

        // save application context for later use
        m_oContext    = this;
        m_oHistoryActivity = this;
        m_oSettingsManager = new SettingsManager( m_oContext );
        m_oFileManager = new FileManager( m_oContext );

        // initialize the dropbox service
        m_oDropboxQueueManager = DropboxQueueManager.GetDropboxQueueManager();
        if( m_oDropboxQueueManager == null  )
        {
            m_oDropboxQueueManager = new DropboxQueueManager( m_oContext );
        }

        // initialize the box.net service
        m_oBoxNetQueueManager = BoxNetQueueManager.GetBoxNetQueueManager();
        if( m_oBoxNetQueueManager == null )
        {
            m_oBoxNetQueueManager = new BoxNetQueueManager( m_oContext );
        }

        // directories to store the log file
        m_sLocalHistoryLogFilePath = m_oFileManager.GetXeroxPrintDirectory();

        // get pointers to views
        m_oHistoryTextView = ( TextView )findViewById( R.id.history_text_et );
        m_oBackButton      = ( Button )findViewById(   R.id.history_back_btn );
        m_oScrollView      = ( ScrollView )findViewById( R.id.history_scroll_view );

        // An empty cached log means download. The cache is cleared by CloseUI, by the back key and
        // by cancelling the progress dialog.
        String sCachedLog = m_oSettingsManager.GetHistorylog();
        if( sCachedLog.length() == 0 )
        {
        	// retrieve the log from the cloud service
            GetHistoryLogFromCloudService();
        }
        else
        {
        	// show the cached history log
        	m_oHistoryTextView.setText(sCachedLog);
        	// Scrolling is posted so it runs after the new text has been laid out; scrolling
        	// straight away would not reach the real end.
        	m_oScrollView.post( new Runnable() 
            {
                public void run() 
                {
                   m_oScrollView.fullScroll( ScrollView.FOCUS_DOWN );
                }
            } );
        }
        
        m_oBackButton.setOnClickListener( new View.OnClickListener()
        {
            public void onClick( View oView )
            {
            	// close this UI
                CloseUI();
            }
        } );

        // hide the keyboard
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    //=========================================================================
    // Get the history log from the cloud service (Dropbox or Box.net)
    //=========================================================================

    private void GetHistoryLogFromCloudService()
    {
        // check if the print service is configured to use Dropbox
        if( m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox )
        {
            // When not authenticated, no download starts here; onActivityResult starts it once a
            // REQUEST_CODE_CONFIGURATION result comes back. If neither service is selected,
            // nothing is loaded.
            if( m_oDropboxQueueManager.IsAuthenticated() == false )
            {
                // authenticate with dropbox
                m_oDropboxQueueManager.DoAuthentication(PrintQueueManager.HISTORY_ACTIVITY, REQUEST_CODE_CONFIGURATION, false);
            }
            else
            {
                // get the history log
                m_oHistoryLogThread = new Thread( this );
                m_oHistoryLogThread.start();
            }
        }
        // check if the print service is configured to use Box.net
        else if( m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet )
        {
            if( m_oBoxNetQueueManager.IsAuthenticated() == false )
            {
                // authenticate with box.net
                m_oBoxNetQueueManager.DoAuthentication(PrintQueueManager.HISTORY_ACTIVITY, REQUEST_CODE_CONFIGURATION, false);
            }
            else
            {
                // get the history log
                m_oHistoryLogThread = new Thread( this );
                m_oHistoryLogThread.start();
            }
        }
    }

    /**
     * Starts the download for any result code under REQUEST_CODE_CONFIGURATION, whether or not
     * authentication succeeded.
     */
    protected void onActivityResult( int nRequestCode, int nResultCode, Intent oIntent ) 
    {
        super.onActivityResult( nRequestCode, nResultCode, oIntent );

        // check if we are back from the configuration request
        if( nRequestCode == REQUEST_CODE_CONFIGURATION )
        {
	        // get the history log
            m_oHistoryLogThread = new Thread( this );
            m_oHistoryLogThread.start();
        }
	}

    //=========================================================================
    // Progress while retrieving the Dropbox log.
    //=========================================================================

    @Override
    protected Dialog onCreateDialog( int nID ) 
    {
        Dialog oDialog = null;

        switch( nID ) 
        {
            case DROPBOX_PROGRESS_DIALOG:
                // A new dialog is built only when none is showing; otherwise null is returned.
                if( m_oProgressDialog == null ||        // if dialog is null OR
                    !m_oProgressDialog.isShowing() )    // if dialog not showing
                {
                    // inflate the view of the progress dialog
                    View oProgressView = LayoutInflater.from( m_oContext ).inflate( R.layout.progress_dialog_layout, null );

                    // create the progress dialog builder
                    AlertDialog.Builder oProgressBuilder = new AlertDialog.Builder( m_oContext );
                    oProgressBuilder.setTitle( R.string.dropbox_get_print_log_title );
                    oProgressBuilder.setView( oProgressView );
                    oProgressBuilder.setNegativeButton( R.string.cancel, new DialogInterface.OnClickListener() 
                    {
                        public void onClick( DialogInterface dialog, int id ) 
                        {
                            dialog.cancel();
                        }
                    } );
    
                    // Cancel, from the button or the back key while the dialog shows, clears the
                    // cache and finishes the activity. The worker thread is not stopped.
                    oProgressBuilder.setOnCancelListener( new DialogInterface.OnCancelListener() 
                    {
                        public void onCancel( DialogInterface oDialog ) 
                        {
                        	// clear the cached history log
                        	if( m_oSettingsManager != null )
                        	{
                        		m_oSettingsManager.SetHistorylog( "" );
                        	}

                        	// stop the progress dialog
                        	StopProgressDialog();

                        	// close this UI
                            CloseUI();
                        }
                    } );
    
                    // create the progress dialog
                    m_oProgressDialog = oProgressBuilder.create();

                    // save dialog for later use
                    oDialog = m_oProgressDialog;
                }

                break;

            default:
                break;
        }

        return oDialog;
    }

    //=========================================================================
    // Start the progress dialog
    //=========================================================================

    public void StartProgressDialog()
    {
        showDialog( DROPBOX_PROGRESS_DIALOG );
    }

    //=========================================================================
    // Stop the progress dialog
    //=========================================================================

    public void StopProgressDialog()
    {
        // Called from the cancel listener and from onDestroy. A dismiss that throws is only
        // logged, so teardown continues.
        if( m_oProgressDialog != null &&
            m_oProgressDialog.isShowing() )
        {
            try
            {
            	m_oProgressDialog.dismiss();
            }
            catch( Exception e )
            {
            	e.printStackTrace();
            }
        }
    }

    //=========================================================================
    // Display the history log
    //=========================================================================

    public void DisplayLog( String sLog )
    {
        // Both fields are nulled in onDestroy, so a SHOW_LOG message that arrives after
        // destruction is dropped here.
        if( m_oHistoryTextView != null &&
            m_oSettingsManager != null )
        {
            m_oHistoryTextView.setText( sLog );
        	// Caches whatever is displayed, including the "not available" text, so a recreated
        	// activity shows it without downloading again.
        	m_oSettingsManager.SetHistorylog( sLog );

        	m_oScrollView.post( new Runnable() 
            {
                public void run() 
                {
                   m_oScrollView.fullScroll( ScrollView.FOCUS_DOWN );
                }
            } );
        }
    }

    @Override
    protected void onDestroy()
    {
        // After this, a late DisplayLog does nothing and the cancel listener skips clearing the
        // cache.
        m_oHistoryTextView = null;
        m_oSettingsManager = null;
        
    	// stop the progress dialog
    	StopProgressDialog();

    	super.onDestroy();
    }
    
    public boolean onKeyDown( int keyCode, KeyEvent event ) 
    {
    	if( keyCode == KeyEvent.KEYCODE_BACK )
    	{
    		// Leaving with the back key clears the cache so the next visit downloads a fresh log.
    		m_oSettingsManager.SetHistorylog( "" );
    	}

    	return super.onKeyDown( keyCode, event );	
    }
    
    //=========================================================================
    // the user clicked the back button on history screen
    //=========================================================================

    private void CloseUI()
    {
    	if( m_oSettingsManager != null )
    	{
    		m_oSettingsManager.SetHistorylog( "" );
    	}
    	
    	setResult( RESULT_OK );
		finish();
    }

    //=========================================================================
    // Get log from cloud server
    //=========================================================================

    public void run()
    {
    	// Reset on every run so a second download does not append to the previous log.
    	sHistoryLog = "";
    	String sHistoryLogFile = "";
    	
        try 
        {
            // download the log file into the local directory
        	if( m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox )
        	{
	            // Both services leave the download at directory + "/" + HISTORY_LOG_FILE_NAME, the
	            // path read and deleted below. HistoryHandler is passed in so the download can
	            // show and stop the progress dialog.
	            sHistoryLogFile = m_sLocalHistoryLogFilePath + "/" + HISTORY_LOG_FILE_NAME;
	            m_oDropboxQueueManager.DownloadFile( DROPBOX_HISTORY_LOG_PATH, m_sLocalHistoryLogFilePath, HistoryHandler );
        	}
        	else if( m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet )
        	{
	            sHistoryLogFile = m_sLocalHistoryLogFilePath + "/" + HISTORY_LOG_FILE_NAME;
	            m_oBoxNetQueueManager.DownloadFile( HISTORY_LOG_FILE_NAME, m_sLocalHistoryLogFilePath + "/", HistoryHandler );
        	}
    	
	        File oLogFile = new File( sHistoryLogFile );

	        // open the file
            FileInputStream fis = null;
	        if( oLogFile != null )
            {
                fis = new FileInputStream( oLogFile );
                
                if( fis != null )
                {
                    // read each line into the string
    	            BufferedReader br = new BufferedReader( new InputStreamReader( fis ) );
    	            if( br != null )
    	            {
    	        	    // read each line into a buffer
    	                String buffer;
    	                while( ( buffer = br.readLine() ) != null )
    		            {
    	            	    // readLine strips line terminators, so every line is re-terminated
    	            	    // with CRLF whatever the file used.
    	            	    sHistoryLog += buffer + "\r\n";
    		            }

    	                br.close();
    	            }
    	        
    	            fis.close();
                }
            }
            
	        // An empty downloaded file shows the localized "not available" text instead of a blank
	        // screen.
	        if( sHistoryLog.length() == 0 )
	        {
	        	sHistoryLog = m_oContext.getString( R.string.history_log_not_available );
	        }
	        
	        // display the history log
	        HistoryHandler.sendEmptyMessage( HistoryActivity.HISTORY_ACTIVITY_SHOW_LOG );
        }
        catch( Exception e )
        {
        	e.printStackTrace();

        	// no log could be fetched: close the progress dialog and say so
        	sHistoryLog = m_oContext.getString( R.string.history_log_not_available );
        	HistoryHandler.sendEmptyMessage( HistoryActivity.HISTORY_ACTIVITY_STOP_PROGRESS_DLG );
        	HistoryHandler.sendEmptyMessage( HistoryActivity.HISTORY_ACTIVITY_SHOW_LOG );
        }
        finally
        {
        	// delete the log file that was transferred from the cloud service
            File oHistoryLogFile = new File( sHistoryLogFile );
            // Runs on success and on failure, so the downloaded file never outlives the run. Only
            // the text cached in settings remains.
            if( oHistoryLogFile.exists() )
            {
            	oHistoryLogFile.delete();
            }
        }
    }
}
