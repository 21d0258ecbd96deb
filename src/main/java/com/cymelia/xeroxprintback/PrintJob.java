/*
 * Holds one print job as a Serializable value: the print file and ticket as strings, their sizes,
 * a submit date, the service used and a creation time. Both constructors stamp the creation time
 * with System.currentTimeMillis. The constructor and the setters that take a Uri store it as text
 * with every %20 turned back into a space.
 */
package com.cymelia.xeroxprintback;

import android.net.Uri;

import com.cymelia.xeroxprintback.SettingsManager.PrintUsingEnum;

import java.io.Serializable;

public class PrintJob implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	private String			m_oPrintFile			= null;
	private String			m_oPrintTicket			= null;
	private String			m_sSubmitDate			= null;
	private long			m_PrintFileSize			= 0;
	private long			m_PrintTicketSize		= 0;
	private long			m_CreationTime			= 0;
	/**
	 * Defaults to email; neither constructor sets it, so only SetServiceProvider changes it.
	 */
	private PrintUsingEnum	m_eServiceProvider		= PrintUsingEnum.UsingEmail;

	public PrintJob()
	{
		m_oPrintFile = null;
		m_oPrintTicket = null;
		m_sSubmitDate = null;
	
		// Milliseconds since the epoch at construction; no setter changes it later.
		m_CreationTime = System.currentTimeMillis();
	}
	
	public PrintJob(Uri oPrintFile, Uri oPrintTicket, String sSubmitDate, long lPrintFileSize, long lPrintTicketSize)
	{
		String tmpPrintFile = null;
		String tmpTicketFile = null;
		if (oPrintFile != null)
		{
			tmpPrintFile = oPrintFile.toString().replace("%20", " ");
		}
		
		if (oPrintTicket != null)
		{
			tmpTicketFile = oPrintTicket.toString().replace("%20", " ");
		}
		
		m_oPrintFile = tmpPrintFile;
		m_oPrintTicket = tmpTicketFile;
		m_sSubmitDate = sSubmitDate;
		m_PrintFileSize = lPrintFileSize;
		m_PrintTicketSize = lPrintTicketSize;
	
		m_CreationTime = System.currentTimeMillis();
	}

	/**
	 * Returns the decoded string, not a Uri.
	 */
	public String GetPrintFile()
	{
		return m_oPrintFile;
	}

	public String GetPrintTicket()
	{
		return m_oPrintTicket;
	}

	public String GetSubmitDate()
	{
		return m_sSubmitDate;
	}

	public long GetPrintFileSize()
	{
		return m_PrintFileSize;
	}
	
	public long GetPrintTicketSize()
	{
		return m_PrintTicketSize;
	}
	
	public long GetCreationTime()
	{
		return m_CreationTime;
	}
	
	public PrintUsingEnum GetServiceProvider()
	{
		return m_eServiceProvider;
	}
	
	public void SetPrintFile(Uri oPrintFile)
	{
		String tmpPrintFile = null;
		if (oPrintFile != null)
		{
			tmpPrintFile = oPrintFile.toString().replace("%20", " ");
		}
		
		m_oPrintFile = tmpPrintFile;
	}

	public void SetPrintTicket(Uri oPrintTicket)
	{
		String tmpTicketFile = null;
		if (oPrintTicket != null)
		{
			tmpTicketFile = oPrintTicket.toString().replace("%20", " ");
		}
		
		m_oPrintTicket = tmpTicketFile;
	}

	public void SetSubmitDate(String sSubmitDate)
	{
		m_sSubmitDate = sSubmitDate;
	}

	public void SetPrintFileSize(long size)
	{
		m_PrintFileSize = size;
	}
	
	public void SetPrintTicketSize(long size)
	{
		m_PrintTicketSize = size;
	}
	
	public void SetServiceProvider(PrintUsingEnum eServiceProvider)
	{
		m_eServiceProvider = eServiceProvider;
	}
}
