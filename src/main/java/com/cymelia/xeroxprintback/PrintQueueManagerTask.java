package com.cymelia.xeroxprintback;

import android.content.Context;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import java.io.File;
import java.util.ArrayList;

public class PrintQueueManagerTask implements Runnable {
	/**
	 * 7 days is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int before widening to long.
	 */
	private final long TIME_PERIOD_FOR_REMOVAL_IN_MS = 7 * 24 * 60 * 60 * 1000;
	private PrintQueueManager m_oDropboxPQManager = null;
	private PrintQueueManager m_oBoxNetPQManager = null;
	private Context m_oContext;
	private volatile boolean m_bStopThread = false;
	protected SettingsManager m_oSettingsManager;

	public PrintQueueManagerTask(Context oContext, PrintQueueManager oDropboxPQManager, PrintQueueManager oBoxNetPQManager)
	{
		// store the context and the queue managers
		m_oContext = oContext;
		m_oDropboxPQManager = oDropboxPQManager;
		m_oBoxNetPQManager = oBoxNetPQManager;

		m_oSettingsManager = new SettingsManager(m_oContext);
	}

	public void StopThreads()
	{
		m_bStopThread = true;
	}

	/**
	 * Deletes a job past the retention period: print file, ticket, PrintJob.obj, then the folder,
	 * which delete() removes only if it is empty. Returns true whenever the job is past the
	 * period, whatever the delete results.
	 */
	private boolean RemoveOldPrintJob(PrintJob oPrintJob)
	{
		if (oPrintJob != null)
		{
			// compare the creation date with the local time and delete the print job is it's too old
			long creationTimeInMS = oPrintJob.GetCreationTime();
			long currentTimeInMS = System.currentTimeMillis();

			// remove the job because it is too old
			if (creationTimeInMS + TIME_PERIOD_FOR_REMOVAL_IN_MS <= currentTimeInMS)
			{
				File fPrintFile = new File(oPrintJob.GetPrintFile());
				File fTicketFile = new File(oPrintJob.GetPrintTicket());

				if (fPrintFile != null && fTicketFile != null)
				{
					// The job folder is taken from the print file's location as set by
					// SubmitPrintJob.
					String sPrintJobDir = fPrintFile.getParent();
					fPrintFile.delete();
					fTicketFile.delete();

					File oPJFile = new File(sPrintJobDir + "/" + "PrintJob.obj");
					if (oPJFile != null)
					{
						oPJFile.delete();
					}

					File oDir = new File(sPrintJobDir);
					if (oDir != null)
					{
						oDir.delete();
					}

					return true;
				}
			}
		}

		return false;
	}

	@Override
	public void run()
	{
		PrintQueueManager oCurrentPQManager = null;
		ArrayList<PrintJob> oPrintJobList = new ArrayList<PrintJob>();
		int gcCount = 0;

		// go until asked to stop
		while (m_bStopThread == false)
		{
			try
			{
				// make sure we are initialized
				if (m_oDropboxPQManager != null && m_oBoxNetPQManager != null)
				{
					// Only the Dropbox manager's queue is listed, and each job is dispatched by
					// its own service provider.
					m_oDropboxPQManager.GetJobList(oPrintJobList);
					for (PrintJob oPrintJob: oPrintJobList)
					{
						// valid print job and it is not using email as this is handled by EmailQueueManager feature
						if (oPrintJob != null )
						{
							if (!(RemoveOldPrintJob(oPrintJob)))
							{
								if(oPrintJob.GetServiceProvider() != PrintUsingEnum.UsingEmail)
								{
									// determine which service to use to upload
									if (oPrintJob.GetServiceProvider() == PrintUsingEnum.UsingDropbox)
									{
										oCurrentPQManager = m_oDropboxPQManager;
									}
									else if (oPrintJob.GetServiceProvider() == PrintUsingEnum.UsingBoxNet)
									{
										oCurrentPQManager = m_oBoxNetPQManager;
									}

									// try 10 times to upload 1 minute apart (then give up)
									int retry;
									// Up to 10 attempts one minute apart, so a failing job holds
									// this thread for about 10 minutes. retry reaches 0 only if
									// every attempt failed.
									for (retry = 10; retry > 0; --retry)
									{
										if (oCurrentPQManager.UploadPrintJob(oPrintJob))
										{
											break;
										}

										// try creating a little room and try again at a later time
										System.gc();
										Thread.sleep(1000 * 60);
									}

									// after the retries do no allow user to try again and delete all outstanding print jobs
									if (retry == 0)
									{
										oCurrentPQManager.CancelAllPrintJobs();
									}
								} // end if
							} // end if
						} // end if
					} // end for
				} // end if
				// GetJobList appends, so the list is emptied after each pass.
				oPrintJobList.clear();

				// do some garbage collection
				if (++gcCount > 9)
				{
					System.gc();
					gcCount = 0;
				}

				Thread.sleep(1000 * 20);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
}
