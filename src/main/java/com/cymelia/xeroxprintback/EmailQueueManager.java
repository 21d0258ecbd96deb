/*
 * Sends print jobs by email. SubmitPrintJob moves a job's document and ticket into a new folder
 * under the queue path and saves the job object beside them. It then records the job as current
 * and has Print launch a multi-attachment email to the address held in settings. Print starts the
 * email from the calling activity if one was set, otherwise from the context. SendNotification
 * reports on the current job, and two further methods build welcome and feedback email intents for
 * the caller to launch.
 */
package com.cymelia.xeroxprintback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.UUID;

public class EmailQueueManager extends PrintQueueManager{

	/**
	 * Null until SubmitPrintJob runs; SendNotification reads it, so notifications before any
	 * submission do nothing.
	 */
	private PrintJob m_oCurrentPrintJob;
	/**
	 * Reloaded from settings on every GenerateEmail call, so address changes apply to the next
	 * job.
	 */
	private String m_sEmailAddress;

	/**
	 * Optional; when null, Print starts the email from the context in a new task instead of
	 * waiting for a result.
	 */
	private Activity m_oCallingActivity;
	private Context m_oContext;
	private SettingsManager m_oSettingsManager;

	EmailQueueManager(Context oAppContext, SettingsManager oSettingsManager)
	{
		super(oAppContext);
		m_oCurrentPrintJob = null;
		
		m_oContext = oAppContext;
		m_oCallingActivity = null;
		
		// With no SettingsManager given, one is built from the same context.
		if (oSettingsManager == null) m_oSettingsManager = new SettingsManager(m_oContext);
		else m_oSettingsManager = oSettingsManager;
		
	}

	public void SetCallingActivity(Activity oCallingActivity) {
		m_oCallingActivity = oCallingActivity;
	}

	/**
	 * Returns true once the email intent is started, whether or not the user actually sends it;
	 * request code 3 is passed with the result request.
	 */
	private Boolean Print(PrintJob oPrintJob)
	{
		// The job holds plain paths; these become Uris here, and GenerateEmail adds the file
		// scheme to them.
		Intent oEmailIntent = GenerateEmail(Uri.parse(oPrintJob.GetPrintFile()), Uri.parse(oPrintJob.GetPrintTicket()));
		// Outside an activity the email app needs a task of its own
		if (m_oCallingActivity == null) m_oContext.startActivity(oEmailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		else m_oCallingActivity.startActivityForResult(oEmailIntent, 3);
		
		return true;
	}

	private Intent GenerateEmail(Uri oDocumentToPrint, Uri oPrintTicket) 
	{
		Intent oEmailIntent;
		
		m_sEmailAddress = m_oSettingsManager.GetEmailAddress();
		
		ArrayList<Uri> oAttachments = new ArrayList<Uri>();
		
		//Attach the document and the print ticket
        Uri oFileAttachment = Uri.parse("file://" + oDocumentToPrint.toString());
        Uri oTicketAttachment = Uri.parse("file://" + oPrintTicket.toString());
		
		oAttachments.add(oFileAttachment);
		oAttachments.add(oTicketAttachment);
		
		
			//Setup Email
		String[] sRecipients = {m_sEmailAddress};
		// SEND_MULTIPLE is needed because EXTRA_STREAM carries a list of two Uris rather than one.
		oEmailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		oEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sRecipients);
		
			//Populate email
		oEmailIntent.putExtra(Intent.EXTRA_SUBJECT, m_oContext.getString(R.string.full_app_name));
		oEmailIntent.putExtra(Intent.EXTRA_TEXT, m_oContext.getString(R.string.email_message_body));
		oEmailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, oAttachments);
		// Lets the receiving mail app open the attachment Uris.
		oEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		oEmailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		oEmailIntent.setType("text/plain");
		
		return oEmailIntent;
		
	}
	
	/**
	 * Builds but does not start the intent; the caller launches it, since no activity is used
	 * here.
	 */
	public Intent GenerateWelcomeInstructionEmail(String sEmailAddress) 
	{
			Intent oEmailIntent;
			 		
				//Setup Email
			String[] sRecipients = {sEmailAddress};
			oEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
			oEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sRecipients);
			
				//Populate email
			
			String subject = m_oContext.getString(R.string.full_app_name) + "-" +  m_oContext.getString(R.string.welcome_installation_label);
					
			
			oEmailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
			
			// Body is the instruction text, a blank line, the learn-more text and a space, with
			// the support URL appended after it.
			String body = m_oContext.getString(R.string.welcome_instruction_label)+"\r\n\r\n" + m_oContext.getString(R.string.welcome_learn_more_label)+" ";
			
			String link = m_oContext.getString(R.string.support_website_url);
			
			String href = body + link;
			
			oEmailIntent.putExtra(Intent.EXTRA_TEXT, href);
			oEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			oEmailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			oEmailIntent.setType("text/html");
			
			return oEmailIntent;
		}
	
	/**
	 * Returns the app's versionName, or an empty string if the package lookup fails.
	 */
	private String getVersion() {
		String version = "";
		
		try {
		    PackageInfo pInfo = m_oContext.getPackageManager().getPackageInfo(
		    						m_oContext.getPackageName(),
		                            PackageManager.GET_META_DATA);
		    version = pInfo.versionName;

		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
	}
	
	/**
	 * Subject reads as feedback subject, app name, version label and version, then "; Android" and
	 * the OS release, each separated by spaces.
	 */
	public Intent GenerateFeedbackEmail()
	{
			Intent oEmailIntent;
			 		
				//Setup Email
			String[] sRecipients = { m_oContext.getString(R.string.email_feedback_address) };
			oEmailIntent = new Intent(android.content.Intent.ACTION_SEND);
			oEmailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, sRecipients);
			
				//Populate email
			String sSubject = m_oContext.getString(R.string.email_feedback_subject);
			sSubject += " " + m_oContext.getString(R.string.full_app_name);
			sSubject += " " + m_oContext.getString(R.string.version) + " " + this.getVersion();
			sSubject += "; Android " + Build.VERSION.RELEASE;
			oEmailIntent.putExtra(Intent.EXTRA_SUBJECT, sSubject );
			oEmailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			oEmailIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			oEmailIntent.setType("text/html");
			
			return oEmailIntent;
		}
	
	
	
	// Sends a notification named after the current print job's file
	public void SendNotification(String sEmailStatusMsg, boolean bSuccess){
		if (m_oCurrentPrintJob != null) {
			String tmpName = m_oCurrentPrintJob.GetPrintFile();
			// The name passed on drops the folders, so "q/abc/doc.pdf" becomes "doc.pdf".
			// Nothing is sent until SubmitPrintJob has set a current job.
			SendNotification(tmpName.substring(tmpName.lastIndexOf('/') + 1, tmpName.length()), sEmailStatusMsg, bSuccess);
		}
	}
	
	/**
	 * Steps run in order: authentication check, file moves, job save, recording the current job,
	 * then the email.
	 */
	@Override
	protected void SubmitPrintJob(PrintJob oPrintJob) 
	{
		if(!IsAuthenticated()){
			DoAuthentication(NO_ACTIVITY, 0, false);	
		}
		
		//Move files into submission directory
		String sNewFolderPath = m_sPrintQueuePath + UUID.randomUUID() + "/"; //Generate a new file path for this document (so we don't overwrite
		// Both files go into one folder named by a random UUID, so two jobs with the same file
		// name can't overwrite each other; the job is updated with each moved path so the email
		// attaches the moved files.
		Uri oNewFilePath = m_oFileManager.MoveFile(oPrintJob.GetPrintFile(), sNewFolderPath);
		oPrintJob.SetPrintFile(oNewFilePath);
		oNewFilePath = m_oFileManager.MoveFile(oPrintJob.GetPrintTicket(), sNewFolderPath);
		oPrintJob.SetPrintTicket(oNewFilePath);
		
		/* 
		 * Save the print job object next to its files.
		 * */
	    try {
	    	// The job is serialized next to its files; any failure is ignored, and the email is
	    	// still sent.
	    	String PrintJobPath = sNewFolderPath+"PrintJob.obj";
			File oFile = new File(PrintJobPath);
			
			FileOutputStream fos = new FileOutputStream(oFile);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(oPrintJob);
			os.close();
			fos.close();
			
		} 
	    catch (Exception e) {
			// ignored
		}
	    
		
		
		// Set before Print so a notification sent after the email names this job's file.
		m_oCurrentPrintJob = oPrintJob;
		
		Print(oPrintJob);
	}
	
	@Override
	protected boolean UploadPrintJob(PrintJob oPrintJob) {
		return false;
	}

	@Override
	protected void DoAuthentication(int iActivity, int iRequestCode, boolean bForceAuth) {
		
	}

	@Override
	protected boolean UploadFile(java.io.File fFileToPush, long FileToPushSize,
			String uploadPath, Handler oCallbackHandler) throws Exception {
		return false;
	}

	@Override
	protected java.io.File DownloadFile(String sSrcFilePath,
			String sLocalFilePath, Handler oCallbackHandler) throws Exception {
		return null;
	}

	@Override
	protected String CreateFolder(String FolderPath, String FolderID)
			throws Exception {
		return null;
	}

	/**
	 * Returns false, so SubmitPrintJob calls DoAuthentication, which is empty here, before every
	 * job.
	 */
	@Override
	public boolean IsAuthenticated() {
		return false;
	}
	
	@Override
	public void CancelCurrentPrintJob() {
		// intentionally blank
	}

	@Override
	public void CancelAllPrintJobs() {
		// intentionally blank
	}

}
