package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.widget.Toast;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;

// this class is responsible for the handing of the incoming print intents from the app
public class PrintManager implements Runnable {
	// member variables
	private Context m_oContext;
	private Activity m_oCallingActivity;
	private Handler m_oUIHandler;
	private FileManager m_oFileManager;
	private SettingsManager m_oSettingsManager;
	private IntentParser m_oIntentParser;
	private EmailQueueManager m_oEmailQueueManager;
	private static final int MAX_AVAILABLE = 1;
	/**
	 * A single fair permit, so only one run() processes an intent at a time and waiting threads
	 * get it in arrival order.
	 */
	private final Semaphore m_oCriticalSection = new Semaphore(MAX_AVAILABLE, true);
	private PrintJob m_oTempPrintJob = null;
	/**
	 * Intents waiting for their thread, in the order they were sent; each run() takes one.
	 */
	private final Queue<Intent> m_oPrintIntents = new ConcurrentLinkedQueue<Intent>();

	PrintManager(Context oContext, SettingsManager oSettingsManager)
	{
		m_oEmailQueueManager = null;

		// init member variables
		m_oContext = oContext;
		m_oCallingActivity = null;

		// create the file manager and setting manager objects
		m_oFileManager = new FileManager(m_oContext);
		// A null settings manager means this object builds its own from the context.
		if (oSettingsManager != null)
		{
			m_oSettingsManager = oSettingsManager;
		}
		else
		{
			m_oSettingsManager = new SettingsManager(m_oContext);
		}

		// create the intent parser object
		m_oIntentParser = new IntentParser();

		// create the email queue manager
		m_oEmailQueueManager = new EmailQueueManager(m_oContext, m_oSettingsManager);
	}

	public EmailQueueManager GetEmailQueueManager()
	{
		return m_oEmailQueueManager;
	}

	public void SetCallingActivity(Activity oCallingActivity)
	{
		m_oCallingActivity = oCallingActivity;
		m_oEmailQueueManager.SetCallingActivity(oCallingActivity);
	}

	public void SetUIHandler(Handler oUIHandler)
	{
		m_oUIHandler = oUIHandler;
		m_oIntentParser.SetUIHandler(m_oUIHandler);
	}

	/**
	 * Each call starts a new thread running run(); the intent is handed over through
	 * m_oPrintIntents, not as a parameter.
	 */
	public void SendPrintJob(Intent oPrintIntent)
	{
		// queue the intent so we can run it on a new thread for performace reasons
		m_oPrintIntents.add(oPrintIntent);

		// create a new thread to process the print job
        Thread runThread = new Thread(this);
        runThread.start();
	}

	/**
	 * Submits the job that run() held back as too large to email. Returns false when no job is
	 * held.
	 */
	public Boolean EmailJob()
	{
		Boolean bJobAvailable = false;
		if (m_oTempPrintJob != null)
		{
			bJobAvailable = true;

			// submit the job to the queue
			m_oEmailQueueManager.SubmitPrintJob(m_oTempPrintJob);

			// clear the job
			ClearTempJob();
		}

		return bJobAvailable;
	}

	public void ClearTempJob()
	{
		m_oTempPrintJob = null;
	}

	@Override
	public void run()
	{
		// init member variables
		long lStartSubmitJob = System.currentTimeMillis();

		// make sure we obtain the signal mutex
		try
		{
			// acquire the semaphore to ensure ordered synchronous access to the print queue since it is accessed
			// from print thread and UI thread
			m_oCriticalSection.acquire();
		}
		catch (InterruptedException e)
		{
			// interrupted while waiting - drop this intent
			return;
		}

		// parse the intent from the system and place the object on the queue
		PrintJob oPrintJob = m_oIntentParser.ParseIntent(m_oPrintIntents.poll());
		if (oPrintJob != null)
		{
			// check if we have email set in the settings manager as the use of the print service
			if (m_oSettingsManager.GetPrintUsing() == PrintUsingEnum.UsingEmail)
			{
				// set the service provider on the local print job
				oPrintJob.SetServiceProvider(PrintUsingEnum.UsingEmail);

				// send the email to upload later
				if (m_oFileManager.IsLargeFileToEmail(oPrintJob.GetPrintFile()))
				{
					// Large files are not queued here. The job is held until EmailJob() or
					// ClearTempJob() is called, and the UI handler is told to show its dialog.
					m_oTempPrintJob = oPrintJob;

					if (m_oUIHandler != null)
					{
						m_oUIHandler.sendEmptyMessage(SettingsActivity.HANDLER_SHOW_LARGE_FILE_ERROR_DIALOG);
					}
				}
				else
				{
					// submit the email from this thread so we do not create a new thread (UNordered)
					m_oEmailQueueManager.SubmitPrintJob(oPrintJob);
				}
			}
			// try to contact the print service binder
			else
			{
				// start the print service
				XeroxPrintBack.GetPrintServiceInterface().StartPrintService();

				// upload via dropbox
				if (m_oSettingsManager.GetPrintUsing() == PrintUsingEnum.UsingDropbox)
				{
					// set the service provider on the local print job
					oPrintJob.SetServiceProvider(PrintUsingEnum.UsingDropbox);

					// send the print job to the printing service
					XeroxPrintBack.GetPrintServiceInterface().SubmitPrintJob(oPrintJob, PrintUsingEnum.UsingDropbox);
				}
				// upload via box net
				else if (m_oSettingsManager.GetPrintUsing() == PrintUsingEnum.UsingBoxNet)
				{
					// set the service provider on the local print job
					oPrintJob.SetServiceProvider(PrintUsingEnum.UsingBoxNet);

					// send the print job to the printing service
					XeroxPrintBack.GetPrintServiceInterface().SubmitPrintJob(oPrintJob, PrintUsingEnum.UsingBoxNet);
				}
			}
		}

		// try to stay in the function for a period of time for better user experience
		long lNow = System.currentTimeMillis();
		long lDelta = lNow - lStartSubmitJob;
		// Pads the run to at least 2000 ms, so processing in 300 ms sleeps 1700 ms. The permit is
		// held while sleeping, so queued intents wait too.
		if (lDelta < 2000)
		{
			try
			{
				Thread.sleep(2000 - lDelta);
			}
			catch (InterruptedException e) {}
		}

		// tell the UI that the intent has been processed
		if (m_oUIHandler != null)
		{
			// Sent whether or not a job was parsed or submitted.
			m_oUIHandler.sendEmptyMessage(SettingsActivity.HANDLER_SEND_PRINT_JOB_COMPLETED);
		}

		// release the lock we have over the print queue
		m_oCriticalSection.release();
	}

	protected void showToast(CharSequence cs, int duration)
	{
		Toast toast = Toast.makeText(m_oContext, cs, duration);
        toast.setGravity(Gravity.CENTER, 0, -50);
        toast.show();
	}
}
