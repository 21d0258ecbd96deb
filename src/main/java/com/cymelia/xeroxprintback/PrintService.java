/*
 * Android service that owns the Dropbox and Box.net queue managers and runs a
 * PrintQueueManagerTask on its own thread to retry the queued uploads. Bound clients talk to it
 * through a Messenger. A submit message carries the provider enum under "printusing" and the job
 * under "printjob"; it is handed to the matching manager's SubmitPrintJob, which writes the job
 * into the queue directory that the background thread scans. Cancel messages are echoed back to
 * every client that registered a replyTo messenger.
 */
package com.cymelia.xeroxprintback;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import java.util.ArrayList;

public class PrintService extends Service {
	private Context m_oContext;
	private Thread m_oDropboxThread;
	private PrintQueueManagerTask m_oBackgroundQueueTask = null;
	private DropboxQueueManager m_oDropboxQueueManager = null;
	private BoxNetQueueManager m_oBoxNetQueueManager = null;
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SUBMIT_PRINT_JOB = 3;
    static final int MSG_CANCEL_CURRENT_JOB = 4;
    static final int MSG_CANCEL_ALL_JOBS = 5;
    final Messenger mMessenger = new Messenger(new IncomingHandler());

	@Override
	public void onCreate()
	{
		// init member variables
		m_oContext = this;

		// Uses the instance returned by the static getter, and builds a new one only when that
		// returns null.
		m_oDropboxQueueManager = DropboxQueueManager.GetDropboxQueueManager();
		if (m_oDropboxQueueManager == null)
		{
			m_oDropboxQueueManager = new DropboxQueueManager(m_oContext);
		}

		m_oBoxNetQueueManager = BoxNetQueueManager.GetBoxNetQueueManager();
		if (m_oBoxNetQueueManager == null)
		{
			m_oBoxNetQueueManager = new BoxNetQueueManager(m_oContext);
		}

		// create the background task which must run to create the uploads
		m_oBackgroundQueueTask = new PrintQueueManagerTask(m_oContext, m_oDropboxQueueManager, m_oBoxNetQueueManager);
        // The task loops until StopThreads sets its volatile flag, so after onDestroy the thread
        // ends once its current sleep or upload retries finish.
        m_oDropboxThread = new Thread(m_oBackgroundQueueTask);
        m_oDropboxThread.start();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
        return mMessenger.getBinder();
	}

	@Override
	public boolean onUnbind(Intent intent)
	{
		// Returning true makes the system call onRebind when a client binds again after all
		// clients have unbound.
		return true;
	}

	@Override
	public void onRebind(Intent intent) {}

	@Override
	public void onDestroy()
	{
		// kill background task
		m_oBackgroundQueueTask.StopThreads();

		// do base class cleanup
		super.onDestroy();
	}

	@Override
	public void onStart(Intent intent, int startid)
	{
		// do base class processing
		super.onStart(intent, startid);
	}

	class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SUBMIT_PRINT_JOB:
                	// if the print service is Dropbox
                	if(msg.getData().getSerializable("printusing") == PrintUsingEnum.UsingDropbox)
                	{
                		m_oDropboxQueueManager.SubmitPrintJob((PrintJob)msg.getData().getSerializable("printjob"));
                	}
                	else if (msg.getData().getSerializable("printusing") == PrintUsingEnum.UsingBoxNet)
                	{
                		m_oBoxNetQueueManager.SubmitPrintJob((PrintJob)msg.getData().getSerializable("printjob"));
                	}
                    break;
                // Neither cancel case touches the queue managers; each only replies to the clients
                // with the same message code.
                case MSG_CANCEL_CURRENT_JOB:
                	// send back the response to indicate MSG_CANCEL_CURRENT_JOB
                	sendResponseToClient(MSG_CANCEL_CURRENT_JOB);
                    break;
                case MSG_CANCEL_ALL_JOBS:
                	sendResponseToClient(MSG_CANCEL_ALL_JOBS);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void sendResponseToClient(int response)
    {
    	for (int i=mClients.size()-1; i>=0; i--) {
            try {
                // Each reply is a new Message that carries only the code, with arg1 and arg2 set
                // to zero.
                mClients.get(i).send(Message.obtain(null, response, 0, 0));
            } catch (RemoteException e) {
                // The client is dead.  Remove it from the list;
                // we are going through the list from back to front
                // so this is safe to do inside the loop.
                mClients.remove(i);
            }
        }
    }
}
