/*
 * Builds an XML print ticket from the current SettingsManager values, either as a file named after
 * a document URI or as a string. Both entry points create a new XmlSerializer in a shared field
 * and open the same fixed nest of print-agent-attributes, print-settings, xpif and
 * job-template-attributes elements. They then call private helpers, each of which reads settings
 * and appends its own element to whichever element is open. The order of the helper calls sets the
 * order of child elements, and each helper must run between the matching start and end tags.
 */
package com.cymelia.xeroxprintback;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Xml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

public class PrintTicketGenerator
{
	/**
	 * Suffix added to the derived document name to form the ticket file name, so "report.pdf"
	 * becomes "report.pdf.ticket".
	 */
	private final String m_sTicketExtension = ".ticket";
	/**
	 * Element names written into the ticket. Each start tag and its matching end tag use the same
	 * constant, so renaming one keeps the pair consistent.
	 */
	private final String m_sPrintAgentAttributes = "print-agent-attributes";
	private final String m_sPrintAgentPlatformVersion = "print-agent-platform-version";
	private final String m_sPrintSettings = "print-settings";
	private final String m_sXPIF = "xpif";
	private final String m_sJobTemplateAttributes = "job-template-attributes";
	private final String m_sCopies = "copies";
	private final String m_sJobHoldUntil = "job-hold-until";
	private final String m_sJobSaveDisposition = "job-save-disposition";
	private final String m_sSaveDisposition = "save-disposition";
	private final String m_sSaveInfo = "save-info";
	private final String m_sValue = "value";
	private final String m_sSaveLocation = "save-location";
	private final String m_sMediaCol = "media-col";
	private final String m_sMediaSize = "media-size";
	private final String m_sMediaSizeX = "x-dimension";
	private final String m_sMediaSizeY = "y-dimension";
	private final String m_sMediaMismatchSizePolicy = "media-mismatch-size-policy";
	private final String m_sXpifOperationAttributes = "xpif-operation-attributes";
	private final String m_sJobOriginatingUserPassword = "job-originating-user-password";
	private final String m_sJobOriginatingUserPasswordEncryption = "job-originating-user-password-encryption";

	/**
	 * Fixed text values written as element content, as opposed to element names.
	 */
	private final String m_sJobHoldUntilIndefinite = "indefinite";
	private final String m_sSaveDispositionNone = "none";
	private final String m_sSaveDispositionSave = "save-only";
	private final String m_sSaveDispositionSavePrint = "print-save";
	private final String m_sSaveToDownloads = "file://Downloads";
	private final String m_sSaveToDropbox = "dropbox://";
	private final String m_sSaveToBox = "box://";
	private final String m_sMediaMismatchPolicyIgnore = "mismatch-ignore";
	private final String m_sJobOriginatingUserPasswordEncryptionXeroxSimple1 = "xerox-simple-1";
	/**
	 * Name of the attribute that tags most elements with a value type; the constants after it are
	 * the allowed type words.
	 */
	private final String m_sSyntax = "syntax";
	private final String m_sSyntaxTypeCollection = "collection";
	private final String m_sSyntaxType1SetOf = "1setOf";
	private final String m_sSyntaxTypeUri = "uri";
	private final String m_sSyntaxTypeKeyword = "keyword";
	private final String m_sSyntaxTypeInteger = "integer";
	private final String m_sSyntaxTypeOctetstring = "octetString";

	/**
	 * Replaced with a fresh serializer by each public generation call. The helpers write to
	 * whatever output it currently targets, so two generation calls must not overlap.
	 */
	private XmlSerializer m_oXmlSerializer;
	private Context m_oContext;
	private SettingsManager m_oSettingsManager;
	private FileManager m_oFileManager;

	/**
	 * Only references are stored. Each helper queries oSettingsManager when it emits its element,
	 * so the ticket reflects the settings at generation time, not at construction.
	 */
	PrintTicketGenerator(Context oContext, SettingsManager oSettingsManager)
	{
		m_oContext = oContext;
		m_oSettingsManager = oSettingsManager;
		m_oFileManager = new FileManager(m_oContext);
	}

	/**
	 * Derives a document name from the URI's last path segment and writes a ticket file for it.
	 * Returns null when the URI is null, does not match, or the file cannot be written.
	 */
	public Uri GeneratePrintTicket(Uri oDataUri)
	{
		if(oDataUri != null && (oDataUri.toString().contains("image") || oDataUri.toString().contains("content://") || oDataUri.toString().contains("file://") ))
		{
			String[] sTokens = oDataUri.toString().split("/");
			String sFile = sTokens[sTokens.length - 1];
			//need to handle weird file names better...
			if(sFile.contains("%2F"))
			{
				// An encoded path inside the last segment is cut at its final "%2F", so
				// "primary%3ADocs%2Freport.pdf" becomes "primary%3Areport.pdf" → actually
				// "report.pdf".
				sTokens = sFile.split("%2F");
				sFile = sTokens[sTokens.length - 1];
			}
			sFile = sFile.replace("%20", " "); //single space, weird case
			sFile = sFile.replace("%2C", ","); //single comma, weird case
			// With the replacements above, "my%20file%2C1.pdf" becomes "my file,1.pdf" and the
			// ticket is named "my file,1.pdf.ticket".
			String sTicketName = sFile + m_sTicketExtension;
			return GeneratePrintTicket(sTicketName, sFile);
		}
		return null;
	}

	/**
	 * Writes the ticket XML into a file from FileManager and returns its file URI. sFile is passed
	 * through only to decide whether the image or documents subfolder is used.
	 */
	private Uri GeneratePrintTicket(String sPrintTicketFileName, String sFile)
	{
			// A null result means no file could be created, and the method returns null without
			// writing anything.
			File oPrintTicket = m_oFileManager.CreateFile(sPrintTicketFileName);

			if(oPrintTicket != null)
			{
				FileOutputStream fosCache;
				try {
					 fosCache = new FileOutputStream(oPrintTicket);
						m_oXmlSerializer = Xml.newSerializer();
						m_oXmlSerializer.setOutput(fosCache, "UTF-8");

						// Starts the document with no encoding argument and standalone set to
						// true. Output encoding comes from setOutput above, which must be called
						// before startDocument.
						m_oXmlSerializer.startDocument(null, Boolean.valueOf(true));
					    m_oXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);

					    	m_oXmlSerializer.startTag(null, m_sPrintAgentAttributes);

					    	SetPrintAgentPlatformVersion();

							m_oXmlSerializer.startTag(null, m_sPrintSettings);
								m_oXmlSerializer.startTag(null, m_sXPIF);
								m_oXmlSerializer.attribute(null, "version", "1.0");
								m_oXmlSerializer.attribute(null, "cpss-version", "2.07");
								m_oXmlSerializer.attribute(null, "xml:lang", "en-US");
									m_oXmlSerializer.startTag(null, m_sJobTemplateAttributes);

										 // These calls write the children of
										 // job-template-attributes in this order: copies, hold,
										 // save disposition, media size, then mismatch policy.
										 SetCopies();
										 SetHoldPrint();
										 SetCopyDocumentOrImage(sFile);
										 SetMediaSize();
										 SetMediaMismatchPolicy();

									m_oXmlSerializer.endTag(null, m_sJobTemplateAttributes);

									m_oXmlSerializer.startTag(null, m_sXpifOperationAttributes);

										// The password elements go under
										// xpif-operation-attributes, a sibling of
										// job-template-attributes, not inside it.
										SetServicePassword();

									m_oXmlSerializer.endTag(null, m_sXpifOperationAttributes);
								m_oXmlSerializer.endTag(null, m_sXPIF);
							m_oXmlSerializer.endTag(null, m_sPrintSettings);
					    m_oXmlSerializer.endTag(null, m_sPrintAgentAttributes);

					    m_oXmlSerializer.endDocument();

					    // Flushing before close makes sure any output the serializer has buffered
					    // reaches the file.
					    m_oXmlSerializer.flush();
					    fosCache.close();

				} catch (FileNotFoundException e) {
					e.printStackTrace();
					return null;
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}

				// Reached only after the whole document has been written and the stream closed.
				// Either caught exception returns null instead.
				return Uri.fromFile(oPrintTicket);
			}
		return null;
	}

	/**
	 * Builds the same element tree as the file writer but returns it as a string. The caller
	 * supplies the image flag in place of deriving it from a file name. Returns null if
	 * serialization throws an IOException.
	 */
	public String GeneratePrintTicket(boolean bIsImage)
	{
		String sPrintTicket = null;
		try
		{
			m_oXmlSerializer = Xml.newSerializer();
			// Collects output in memory, so no file or storage access is involved.
			StringWriter tw = new StringWriter();
			m_oXmlSerializer.setOutput(tw);

			// Here "UTF-8" is passed explicitly, so the XML declaration names that encoding even
			// though the text goes to a StringWriter.
			m_oXmlSerializer.startDocument("UTF-8", Boolean.valueOf(true));
		    m_oXmlSerializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
		    	m_oXmlSerializer.startTag(null, m_sPrintAgentAttributes);
		    	SetPrintAgentPlatformVersion();
		    		m_oXmlSerializer.startTag(null, m_sPrintSettings);
						m_oXmlSerializer.startTag(null, m_sXPIF);
						m_oXmlSerializer.attribute(null, "version", "1.0");
						m_oXmlSerializer.attribute(null, "cpss-version", "2.07");
						m_oXmlSerializer.attribute(null, "xml:lang", "en-US");
							m_oXmlSerializer.startTag(null,m_sJobTemplateAttributes);
								 SetCopies();
								 SetHoldPrint();
								 SetCopyDocumentOrImage(bIsImage);
								 SetMediaSize();
								 SetMediaMismatchPolicy();
							m_oXmlSerializer.endTag(null, m_sJobTemplateAttributes);
							m_oXmlSerializer.startTag(null,m_sXpifOperationAttributes);
								SetServicePassword();
							m_oXmlSerializer.endTag(null, m_sXpifOperationAttributes);
					    m_oXmlSerializer.endTag(null, m_sXPIF);
				    m_oXmlSerializer.endTag(null, m_sPrintSettings);
		    	m_oXmlSerializer.endTag(null, m_sPrintAgentAttributes);

	    		m_oXmlSerializer.endDocument();

		    	// endDocument closes any open tags and flushes the serializer, so the writer holds
		    	// the complete document by this point.
		    	sPrintTicket = tw.toString();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sPrintTicket;
	}

	/**
	 * Writes the service password as hex text together with a fixed encryption keyword, but only
	 * when the password is non-empty.
	 */
	private void SetServicePassword() throws IllegalArgumentException, IllegalStateException, IOException
	{
		String sServicePassword = m_oSettingsManager.GetServicePassword();

		try{
			// Each US-ASCII byte becomes two lowercase hex digits, so "ab" gives "6162". A
			// non-ASCII character is encoded as '?' by getBytes and appears as "3f".
			byte[] passwordBytes = sServicePassword.getBytes("US-ASCII");
			String passHex = "";
			for(int i = 0; i < passwordBytes.length; i++)
				passHex += String.format("%02x", passwordBytes[i]);
			sServicePassword = passHex;
		}
		catch(Exception e){
			// failed to convert to hex, so send as-is
		}

		// An empty password stays empty after hex conversion, so neither password element is
		// written.
		if(m_oXmlSerializer != null && m_oSettingsManager != null && sServicePassword.length() > 0)
		{
			m_oXmlSerializer.startTag(null, m_sJobOriginatingUserPassword);
			m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeOctetstring);
			m_oXmlSerializer.text(sServicePassword);
			m_oXmlSerializer.endTag(null, m_sJobOriginatingUserPassword);

			// The encryption element is written only together with the password element, always
			// with the same fixed value.
			m_oXmlSerializer.startTag(null, m_sJobOriginatingUserPasswordEncryption);
			m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeOctetstring);
			m_oXmlSerializer.text(m_sJobOriginatingUserPasswordEncryptionXeroxSimple1);
			m_oXmlSerializer.endTag(null, m_sJobOriginatingUserPasswordEncryption);
		}
	}

	/**
	 * Always adds the mismatch-ignore keyword whenever the serializer and settings exist. No
	 * setting controls it.
	 */
	private void SetMediaMismatchPolicy() throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			m_oXmlSerializer.startTag(null, m_sMediaMismatchSizePolicy);
			m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeKeyword);
			m_oXmlSerializer.text(m_sMediaMismatchPolicyIgnore);
			m_oXmlSerializer.endTag(null, m_sMediaMismatchSizePolicy);
		}
	}

	/**
	 * Nests media-size inside media-col, each tagged as a collection, with integer x and y values
	 * taken from the settings as decimal text.
	 */
	private void SetMediaSize() throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			m_oXmlSerializer.startTag(null, m_sMediaCol);
	    	m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
				m_oXmlSerializer.startTag(null, m_sMediaSize);
		    	m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
		    		m_oXmlSerializer.startTag(null, m_sMediaSizeX);
		    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeInteger);
		    		m_oXmlSerializer.text(String.valueOf(m_oSettingsManager.GetImageSizeX()));
		    		m_oXmlSerializer.endTag(null, m_sMediaSizeX);

		    		m_oXmlSerializer.startTag(null, m_sMediaSizeY);
		    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeInteger);
		    		m_oXmlSerializer.text(String.valueOf(m_oSettingsManager.GetImageSizeY()));
		    		m_oXmlSerializer.endTag(null, m_sMediaSizeY);
				m_oXmlSerializer.endTag(null, m_sMediaSize);
			m_oXmlSerializer.endTag(null, m_sMediaCol);
		}
	}

	/**
	 * Writes the job-save-disposition collection. The image flag comes from the file name, and the
	 * rest of the logic matches the boolean overload.
	 */
	private void SetCopyDocumentOrImage(String sFile) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			String sSaveAction = null;

			// The disposition is "save-only" when copy-only is set and at least one destination is
			// chosen, and "print-save" when a destination is chosen without copy-only. Otherwise
			// it is "none", which includes copy-only with no destination.
			if(m_oSettingsManager.GetCopyOnly() && (m_oSettingsManager.GetCopyToDownloads() || m_oSettingsManager.GetCopyToDropbox() || m_oSettingsManager.GetCopyToBoxNet()))
				sSaveAction = m_sSaveDispositionSave;
			else if(m_oSettingsManager.GetCopyToDownloads() || m_oSettingsManager.GetCopyToDropbox() || m_oSettingsManager.GetCopyToBoxNet())
				sSaveAction = m_sSaveDispositionSavePrint;
			else
				sSaveAction = m_sSaveDispositionNone;


			boolean bIsImage = false;
			// The check is case-sensitive, so "photo.JPG" is treated as a document and gets the
			// documents subfolder.
			if(sFile.contains(".jpg") || sFile.contains(".png"))
				bIsImage = true;


			m_oXmlSerializer.startTag(null, m_sJobSaveDisposition);
		    	m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
		    	
				m_oXmlSerializer.startTag(null, m_sSaveDisposition);
					m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeKeyword);
					m_oXmlSerializer.text(sSaveAction);
				m_oXmlSerializer.endTag(null, m_sSaveDisposition);

			// save-info is written only when at least one destination flag is set. It can still
			// end up empty if only a cloud flag is set and GetPrintUsing does not match it.
			if(m_oSettingsManager.GetCopyToDownloads() || m_oSettingsManager.GetCopyToDropbox() || m_oSettingsManager.GetCopyToBoxNet())
			{
				m_oXmlSerializer.startTag(null, m_sSaveInfo);
			    	m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxType1SetOf);

			    	// The Downloads entry depends only on its own flag and can appear alongside
			    	// one cloud entry.
			    	if(m_oSettingsManager.GetCopyToDownloads())
			    	{
			    		m_oXmlSerializer.startTag(null, m_sValue);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
			    			m_oXmlSerializer.startTag(null, m_sSaveLocation);
			    			m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeUri);
			    			m_oXmlSerializer.text(m_sSaveToDownloads);
			    			m_oXmlSerializer.endTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.endTag(null, m_sValue);
			    	}
			    	// A cloud entry also requires GetPrintUsing to name that service. Because the
			    	// Box branch is an else-if, at most one cloud entry is written, and Dropbox
			    	// wins when both qualify.
			    	if(m_oSettingsManager.GetCopyToDropbox() && m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox)
			    	{
			    		m_oXmlSerializer.startTag(null, m_sValue);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
			    		m_oXmlSerializer.startTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeUri);
			    		if(bIsImage)
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_photos_folder_name);
				    		sSaveLocation = m_sSaveToDropbox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		else
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_documents_folder_name);
				    		sSaveLocation = m_sSaveToDropbox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		m_oXmlSerializer.endTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.endTag(null, m_sValue);
			    	}
			    	else if(m_oSettingsManager.GetCopyToBoxNet() && m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet)
			    	{
			    		m_oXmlSerializer.startTag(null, m_sValue);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
			    		m_oXmlSerializer.startTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeUri);
			    		if(bIsImage)
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_photos_folder_name);
				    		sSaveLocation = m_sSaveToBox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		else
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_documents_folder_name);
				    		sSaveLocation = m_sSaveToBox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		m_oXmlSerializer.endTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.endTag(null, m_sValue);
			    	}

				// Closes save-info only inside the branch that opened it, which keeps the start
				// and end tags paired.
				m_oXmlSerializer.endTag(null, m_sSaveInfo);
			}
			m_oXmlSerializer.endTag(null, m_sJobSaveDisposition);
		}
	}

	/**
	 * Same disposition, save-info and location rules as the String overload, but the caller
	 * decides between the photos and documents subfolder.
	 */
	private void SetCopyDocumentOrImage(boolean bIsImage) throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			String sSaveAction = null;

			// Truth table as in the String overload: copy-only plus a destination gives save-only,
			// a destination alone gives print-save, and anything else gives none.
			if(m_oSettingsManager.GetCopyOnly() && (m_oSettingsManager.GetCopyToDownloads() || m_oSettingsManager.GetCopyToDropbox() || m_oSettingsManager.GetCopyToBoxNet()))
				sSaveAction = m_sSaveDispositionSave;
			else if(m_oSettingsManager.GetCopyToDownloads() || m_oSettingsManager.GetCopyToDropbox() || m_oSettingsManager.GetCopyToBoxNet())
				sSaveAction = m_sSaveDispositionSavePrint;
			else
				sSaveAction = m_sSaveDispositionNone;

			m_oXmlSerializer.startTag(null, m_sJobSaveDisposition);
		    	m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);

		    	
				m_oXmlSerializer.startTag(null, m_sSaveDisposition);
				m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeKeyword);
				m_oXmlSerializer.text(sSaveAction);
				m_oXmlSerializer.endTag(null, m_sSaveDisposition);
				 
			// Opens save-info only when some destination flag is set. Its matching endTag is
			// inside this same block.
			if(m_oSettingsManager.GetCopyToDownloads() || m_oSettingsManager.GetCopyToDropbox() || m_oSettingsManager.GetCopyToBoxNet())
			{
				m_oXmlSerializer.startTag(null, m_sSaveInfo);
				m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxType1SetOf);

			    	if(m_oSettingsManager.GetCopyToDownloads())
			    	{
			    		m_oXmlSerializer.startTag(null, m_sValue);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
			    		m_oXmlSerializer.startTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeUri);
			    		m_oXmlSerializer.text(m_sSaveToDownloads);
			    		m_oXmlSerializer.endTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.endTag(null, m_sValue);
			    	}
			    	// The cloud entry requires both the service flag and a matching GetPrintUsing
			    	// value. The else-if means Dropbox takes precedence over Box.
			    	if(m_oSettingsManager.GetCopyToDropbox() && m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingDropbox)
			    	{
			    		m_oXmlSerializer.startTag(null, m_sValue);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
			    		m_oXmlSerializer.startTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeUri);
			    		if(bIsImage)
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_photos_folder_name);
				    		sSaveLocation = m_sSaveToDropbox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		else
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_documents_folder_name);
				    		sSaveLocation = m_sSaveToDropbox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		m_oXmlSerializer.endTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.endTag(null, m_sValue);
			    	}
			    	else if(m_oSettingsManager.GetCopyToBoxNet() && m_oSettingsManager.GetPrintUsing() == SettingsManager.PrintUsingEnum.UsingBoxNet)
			    	{
			    		m_oXmlSerializer.startTag(null, m_sValue);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeCollection);
			    		m_oXmlSerializer.startTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeUri);
			    		if(bIsImage)
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_photos_folder_name);
				    		sSaveLocation = m_sSaveToBox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		else
			    		{
			    			String sSaveLocation = m_oContext.getString(R.string.xerox_print_folder_name);
			    			String sSubFolder = m_oContext.getString(R.string.xerox_print_documents_folder_name);
				    		sSaveLocation = m_sSaveToBox + sSaveLocation + "/" + sSubFolder;
				    		m_oXmlSerializer.text(sSaveLocation);
			    		}
			    		m_oXmlSerializer.endTag(null, m_sSaveLocation);
			    		m_oXmlSerializer.endTag(null, m_sValue);
			    	}

				m_oXmlSerializer.endTag(null, m_sSaveInfo);
			}
			m_oXmlSerializer.endTag(null, m_sJobSaveDisposition);
		}
	}

	/**
	 * Adds job-hold-until with "indefinite" only when hold-print is enabled. Otherwise no element
	 * is written.
	 */
	private void SetHoldPrint() throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			if(m_oSettingsManager.GetHoldPrint())
			{
				m_oXmlSerializer.startTag(null, m_sJobHoldUntil);
				m_oXmlSerializer.text(m_sJobHoldUntilIndefinite);
				m_oXmlSerializer.endTag(null, m_sJobHoldUntil);
			}
		}
	}

	/**
	 * The copy count from settings is written as decimal text with integer syntax.
	 */
	private void SetCopies() throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			m_oXmlSerializer.startTag(null, m_sCopies);
			m_oXmlSerializer.attribute(null, m_sSyntax, m_sSyntaxTypeInteger);
			m_oXmlSerializer.text(String.valueOf(m_oSettingsManager.GetCopies()));
			m_oXmlSerializer.endTag(null, m_sCopies);
		}
	}

	/**
	 * Writes the platform version string from settings as plain element text, with no syntax
	 * attribute.
	 */
	private void SetPrintAgentPlatformVersion() throws IllegalArgumentException, IllegalStateException, IOException
	{
		if(m_oXmlSerializer != null && m_oSettingsManager != null)
		{
			m_oXmlSerializer.startTag(null, m_sPrintAgentPlatformVersion);

			m_oXmlSerializer.text(m_oSettingsManager.GetPrintAgentPlatformVersion());
			m_oXmlSerializer.endTag(null, m_sPrintAgentPlatformVersion);
		}
	}

	/**
	 * Reports whether external storage is both mounted and writable. A read-only mount, or any
	 * other state, returns false.
	 */
	public boolean HaveSDCard()
	{
	    String state = Environment.getExternalStorageState();

	    boolean mExternalStorageAvailable = false;
	    boolean mExternalStorageWriteable = false;
	    if (Environment.MEDIA_MOUNTED.equals(state))
	    {
	        mExternalStorageAvailable = mExternalStorageWriteable = true;
	    }
	    else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
	    {
	        mExternalStorageAvailable = true;
	        mExternalStorageWriteable = false;
	    }
	    else
	    {
	        mExternalStorageAvailable = mExternalStorageWriteable = false;
	    }

	    // Both flags are true only in the MEDIA_MOUNTED branch, so this is equivalent to checking
	    // that state alone.
	    if (mExternalStorageAvailable && mExternalStorageWriteable) 
	    {
			return true;
		}
		
	    return false;
	}
}
