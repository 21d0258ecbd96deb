package com.cymelia.xeroxprintback;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import java.util.ArrayList;

/**
 * Client side of PrintService. It starts the service, binds to its Messenger, registers as a client
 * and hands print jobs over. A job submitted before the binding is up waits and is sent once it is.
 */
public class PrintServiceInterface
{
	private Context m_oContext;
	private Messenger m_oService = null;
	private boolean m_bIsBound = false;
	private boolean m_bServiceStarted = false;
	private final ArrayList<Message> m_oPendingMessages = new ArrayList<Message>();
	/**
	 * Receives the service's responses. They only confirm cancel requests, so nothing is done with
	 * them.
	 */
	private final Messenger m_oMessenger = new Messenger(new Handler());

	private ServiceConnection m_oConnection = new ServiceConnection()
	{
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			synchronized (PrintServiceInterface.this)
			{
				m_oService = new Messenger(service);
				Message oMsg = Message.obtain(null, PrintService.MSG_REGISTER_CLIENT);
				oMsg.replyTo = m_oMessenger;
				Send(oMsg);

				// deliver the jobs submitted before the binding was up
				for (Message oPending : m_oPendingMessages)
				{
					Send(oPending);
				}
				m_oPendingMessages.clear();
			}
		}

		public void onServiceDisconnected(ComponentName className)
		{
			synchronized (PrintServiceInterface.this)
			{
				m_oService = null;
			}
		}
	};

	PrintServiceInterface()
	{
		m_oContext = XeroxPrintBack.GetAppContext();
		StartPrintService();
	}

	private Intent GetServiceIntent()
	{
		Intent oIntent = new Intent();
		oIntent.setClassName(m_oContext.getString(R.string.package_context), m_oContext.getString(R.string.class_name_print_service));
		return oIntent;
	}

	public boolean isServiceStarted()
	{
		return m_bServiceStarted;
	}

	public void StartPrintService()
	{
		m_bServiceStarted = (m_oContext != null) && (m_oContext.startService(GetServiceIntent()) != null);
	}

	public synchronized void doBindService()
	{
		if (!m_bIsBound && m_oContext != null)
		{
			m_bIsBound = m_oContext.bindService(GetServiceIntent(), m_oConnection, Context.BIND_AUTO_CREATE);
		}
	}

	public synchronized void doUnbindService()
	{
		if (m_bIsBound)
		{
			if (m_oService != null)
			{
				Message oMsg = Message.obtain(null, PrintService.MSG_UNREGISTER_CLIENT);
				oMsg.replyTo = m_oMessenger;
				Send(oMsg);
			}

			m_oContext.unbindService(m_oConnection);
			m_oService = null;
			m_bIsBound = false;
		}
	}

	public synchronized void SubmitPrintJob(PrintJob oPrintJob, PrintUsingEnum ePrintUsing)
	{
		Bundle oData = new Bundle();
		oData.putSerializable("printjob", oPrintJob);
		oData.putSerializable("printusing", ePrintUsing);
		Message oMsg = Message.obtain(null, PrintService.MSG_SUBMIT_PRINT_JOB);
		oMsg.setData(oData);

		if (m_oService != null)
		{
			Send(oMsg);
		}
		else
		{
			m_oPendingMessages.add(oMsg);
			doBindService();
		}
	}

	private void Send(Message oMsg)
	{
		try
		{
			m_oService.send(oMsg);
		}
		catch (RemoteException e)
		{
			// The service has crashed; it is connected again when the system restarts it.
			e.printStackTrace();
		}
	}
}
