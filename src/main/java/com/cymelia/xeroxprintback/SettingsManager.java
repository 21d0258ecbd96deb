/*
 * Persists the app's settings as typed values in one private SharedPreferences file, so they
 * survive restarts. The constructor opens the file, keeps a single Editor that every setter
 * shares, and writes the platform version. Each setter writes one key through that editor and
 * commits at once. Each getter reads its key and falls back to a hardcoded default when the key is
 * absent. Image size defaults and the label-based image size setters are resolved through
 * ImageSizeManager, and the service password goes through a reversible XOR transform on both store
 * and read.
 */
package com.cymelia.xeroxprintback;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

public class SettingsManager
{
	/**
	 * Name of the preferences file that holds every key below; changing it makes all saved
	 * settings look absent, so every getter falls back to its default.
	 */
	private final String m_sSharedPreferencesFile;
	/**
	 * Each ...Key field from here down holds the preference name its setting is saved under;
	 * changing one of these values orphans data already stored under the old name.
	 */
	private final String m_sPrintAgentPlatformVersionKey;
	/**
	 * Serves both as the value the constructor writes and as the getter's default.
	 */
	private final String m_sPrintAgentPlatformVersionValue;
	private final String m_sPrintUsingKey;
	private final String m_sDropboxAccountKey;
	private final String m_sDropboxPasswordKey;
	private final String m_sDropboxAccessTokenKey;
	private final String m_sDropboxTokenSecretKey;
	private final String m_sBoxNetAccessTokenKey;
	private final String m_sBoxNetRefreshTokenKey;
	private final String m_sBoxNetTokenTypeKey;
	private final String m_sBoxNetExpiresInKey;
	private final String m_sEmailAddressKey;
	private final String m_sServicePasswordKey;
	private final String m_sLastTabKey;
	private final String m_sFirstRunKey;
    private final String m_sAgentInstalledOnPCKey;
	private final String m_sPrintToWindowsDesktop;	
	private final String m_sOptimizePhotosForSize;
	private final String m_sCopiesKey;
	private final String m_sImageSizeXKey;
	private final String m_sImageSizeYKey;
    private final String m_sHoldPrintKey;
    private final String m_sCopyToDownloadsKey;
	private final String m_sCopyToDropboxKey;
	private final String m_sCopyToBoxNetKey;
    private final String m_sCopyOnlyKey;
	private final String m_sImageUriKey;
	private final String m_sInActivePhotoshootModeKey;
	private final String m_sIsSendingJobViaDropboxKey;
	private final String m_sGalleryImagePosition;		
	private final String m_sDocumentsFolderPath;
	private final String m_sHistoryLog;
	private final String m_sSendToFinishedKey;
	private final String m_sIsSendToPrint;
	private final String m_sShowEmailClientSelectionKey;

	private Context m_oContext;
	/**
	 * Opened once in the constructor; every getter reads from this same file.
	 */
	private SharedPreferences m_oSharedPreferences;
	/**
	 * Created once and reused by every setter; commit() writes synchronously, so each setter
	 * blocks until its value is on disk before returning.
	 */
	private SharedPreferences.Editor m_oEditor;
	/**
	 * Maps image-size labels to X and Y values for the image size getters' defaults and for the
	 * String overloads of the image size setters.
	 */
	private ImageSizeManager  m_oImageSizeManager;
	
	/**
	 * Saved by ordinal, so the order of these constants is the stored format: reordering them, or
	 * inserting one before the end, changes what already saved values mean.
	 */
	public enum PrintUsingEnum { UsingEmail, UsingDropbox, UsingBoxNet };

	SettingsManager(Context oContext)
	{
		// This is the private name used to distinguish between different preference files
		this.m_sSharedPreferencesFile = "XeroxPrintSettings";
		this.m_sPrintAgentPlatformVersionKey = "PrintAgentPlatformVersionKey";
		this.m_sPrintAgentPlatformVersionValue = "1.0";
		this.m_sPrintUsingKey = "PrintUsingKey";
		this.m_sDropboxAccountKey = "DropboxAccountKey";
		this.m_sDropboxPasswordKey = "DropboxPasswordKey";
		this.m_sDropboxAccessTokenKey = "DropboxAccessTokenKey";	
		this.m_sDropboxTokenSecretKey = "DropboxTokenSecretKey";
		this.m_sBoxNetAccessTokenKey = "BoxNetAccessTokenKey";
		this.m_sBoxNetRefreshTokenKey = "BoxNetRefreshTokenKey";
		this.m_sBoxNetTokenTypeKey = "BoxNetTokenTypeKey";	
		this.m_sBoxNetExpiresInKey = "BoxNetExpiresInKey";
		this.m_sEmailAddressKey = "EmailAddressKey";
		this.m_sServicePasswordKey = "SecurityPasswordKey";
		this.m_sLastTabKey = "LastTabKey";
		this.m_sFirstRunKey = "FirstRunKey";
        this.m_sAgentInstalledOnPCKey = "AgentInstalledOnPCKey";
		this.m_sPrintToWindowsDesktop = "PrintToWindowsDesktopKey";
		this.m_sOptimizePhotosForSize = "OptimizePhotosForSizeKey";
		this.m_sCopiesKey = "CopiesKey";
		this.m_sImageSizeXKey = "ImageSizeXKey";
		this.m_sImageSizeYKey = "ImageSizeYKey";
        this.m_sHoldPrintKey = "HoldPrintKey";
        this.m_sCopyToDownloadsKey = "CopyToDownloadsKey";
		this.m_sCopyToDropboxKey = "CopyToDropboxKey";	
		this.m_sCopyToBoxNetKey = "CopyToBoxNetKey";
		this.m_sCopyOnlyKey = "CopyOnlyKey";
		this.m_sImageUriKey = "ImageUriKey";
		this.m_sInActivePhotoshootModeKey = "InActivePhotoshootModeKey";
		this.m_sIsSendingJobViaDropboxKey = "IsSendingJobViaDropbox";
		this.m_sGalleryImagePosition = "GalleryImagePositionKey";		
		this.m_sDocumentsFolderPath = "DocumentsFolderPathKey";
		this.m_sHistoryLog = "HistorylogKey";
		this.m_sSendToFinishedKey = "SendToFinishedKey";
		this.m_sIsSendToPrint = "IsSendToPrintKey";
		this.m_sShowEmailClientSelectionKey = "ShowEmailClientSelectionKey";

		this.m_oContext = oContext;
		this.m_oImageSizeManager = new ImageSizeManager(m_oContext);
		// MODE_PRIVATE keeps the file readable only by this app.
		this.m_oSharedPreferences = this.m_oContext.getSharedPreferences(this.m_sSharedPreferencesFile, Context.MODE_PRIVATE);
		this.m_oEditor = this.m_oSharedPreferences.edit();
		// Runs on every construction, so the stored version is overwritten with the value above
		// each time an instance is built.
		SetPrintAgentPlatformVersion();
	}

	public String GetPrintAgentPlatformVersion()
	{
		// The default equals the value the constructor writes, so both paths give the same version
		// string.
		return this.m_oSharedPreferences.getString(this.m_sPrintAgentPlatformVersionKey, this.m_sPrintAgentPlatformVersionValue);
	}

	private void SetPrintAgentPlatformVersion()
	{
		this.m_oEditor.putString(this.m_sPrintAgentPlatformVersionKey, this.m_sPrintAgentPlatformVersionValue);
		this.m_oEditor.commit();		
	}

	public PrintUsingEnum GetPrintUsing()
	{
		// A missing key yields ordinal 1, which maps to UsingDropbox below.
		int iPrintUsing = this.m_oSharedPreferences.getInt(this.m_sPrintUsingKey, PrintUsingEnum.UsingDropbox.ordinal());

		PrintUsingEnum ePrintUsing = PrintUsingEnum.UsingDropbox;
		// The cases must mirror the enum order; any stored int outside 0..2 (say 5 from an older
		// file) keeps the UsingDropbox preset from the line above, so bad data never throws.
		switch(iPrintUsing)
		{
		case 0: ePrintUsing = PrintUsingEnum.UsingEmail; break;
		case 1: ePrintUsing = PrintUsingEnum.UsingDropbox; break;
		case 2: ePrintUsing = PrintUsingEnum.UsingBoxNet; break;
		}
		return ePrintUsing;
	}

	public void SetPrintUsing(PrintUsingEnum ePrintUsing)
	{
		// Stores the ordinal, for example UsingBoxNet becomes 2; a null argument throws
		// NullPointerException before anything is written.
		this.m_oEditor.putInt(this.m_sPrintUsingKey, ePrintUsing.ordinal());
		this.m_oEditor.commit();
	}

	public String GetDropboxAccount()
	{
		// Like most string getters here, returns "" rather than null when the key was never
		// written.
		return this.m_oSharedPreferences.getString(this.m_sDropboxAccountKey, "");
	}

	public void SetDropboxAccount(String sAccount)
	{
		// Passing null to putString removes the key, after which the getter returns "" again.
		this.m_oEditor.putString(this.m_sDropboxAccountKey, sAccount);
		this.m_oEditor.commit();
	}

	public String GetDropboxPassword()
	{
		return this.m_oSharedPreferences.getString(this.m_sDropboxPasswordKey, "");
	}

	public void SetDropboxPassword(String sPassword)
	{
		this.m_oEditor.putString(this.m_sDropboxPasswordKey, sPassword);
		this.m_oEditor.commit();
	}

	public String GetDropboxAccessToken()
	{
		return this.m_oSharedPreferences.getString(this.m_sDropboxAccessTokenKey, "");
	}

	public void SetDropboxAccessToken(String sAccessToken)
	{
		this.m_oEditor.putString(this.m_sDropboxAccessTokenKey, sAccessToken);
		this.m_oEditor.commit();
	}

	public String GetDropboxTokenSecret()
	{
		return this.m_oSharedPreferences.getString(this.m_sDropboxTokenSecretKey, "");
	}

	public void SetDropboxTokenSecret(String sTokenSecret)
	{
		this.m_oEditor.putString(this.m_sDropboxTokenSecretKey, sTokenSecret);
		this.m_oEditor.commit();
	}

	public String GetBoxNetAccessToken()
	{
		return this.m_oSharedPreferences.getString(this.m_sBoxNetAccessTokenKey, "");
	}

	public void SetBoxNetAccessToken(String sAccessToken)
	{
		this.m_oEditor.putString(this.m_sBoxNetAccessTokenKey, sAccessToken);
		this.m_oEditor.commit();
	}

	public String GetBoxNetRefreshToken()
	{
		return this.m_oSharedPreferences.getString(this.m_sBoxNetRefreshTokenKey, "");
	}

	public void SetBoxNetRefreshToken(String sRefreshToken)
	{
		this.m_oEditor.putString(this.m_sBoxNetRefreshTokenKey, sRefreshToken);
		this.m_oEditor.commit();
	}
	
	public String GetBoxNetTokenType()
	{
		return this.m_oSharedPreferences.getString(this.m_sBoxNetTokenTypeKey, "");
	}

	public void SetBoxNetTokenType(String sTokenType)
	{
		this.m_oEditor.putString(this.m_sBoxNetTokenTypeKey, sTokenType);
		this.m_oEditor.commit();
	}

    public Integer GetBoxNetExpiresIn()
    {
        // The int from getInt is boxed for the Integer return; 0 means nothing was saved.
        return this.m_oSharedPreferences.getInt(this.m_sBoxNetExpiresInKey, 0);
    }

    public void SetBoxNetExpiresIn(Integer iExpiresIn)
    {
        // The Integer is unboxed for putInt, so a null argument throws NullPointerException and
        // nothing is stored.
        this.m_oEditor.putInt(this.m_sBoxNetExpiresInKey, iExpiresIn);
        this.m_oEditor.commit();
    }

	public String GetEmailAddress()
	{
		return this.m_oSharedPreferences.getString(this.m_sEmailAddressKey, "");
	}

	public void SetEmailAddress(String sEmailAddress)
	{
		this.m_oEditor.putString(this.m_sEmailAddressKey, sEmailAddress);
		this.m_oEditor.commit();
	}

	public String GetServicePassword()
	{
		// Returns the stored, transformed form; GetDecryptedServicePassword gives back the value
		// originally passed to SetServicePassword.
		return this.m_oSharedPreferences.getString(this.m_sServicePasswordKey, "");
	}	

	public String GetDecryptedServicePassword()
	{
		String sDecryptedPassword = this.m_oSharedPreferences.getString(this.m_sServicePasswordKey, "");
		// An empty stored value skips the transform and is returned as "".
		if (sDecryptedPassword.length() > 0)
		{			
			// The same call that stored the value reverses it, because XOR with the same key
			// character cancels out: 'a' (0x61) XOR 'p' (0x70) is 0x11, and 0x11 XOR 0x70 is 0x61
			// again.
			sDecryptedPassword = XeroxSimple1(sDecryptedPassword);
		}
		return sDecryptedPassword;
	}

	public void SetServicePassword(String sPassword)
	{
		String sEncryptedPassword = sPassword;
		// Null or empty input is stored untouched; null removes the key, so both getters then
		// return "".
		if ((sPassword != null) && (sPassword.length() > 0))
		{			
			sEncryptedPassword = XeroxSimple1(sPassword);
		}

		this.m_oEditor.putString(this.m_sServicePasswordKey, sEncryptedPassword);
		this.m_oEditor.commit();
	}

	// XORs each character with the key; the same call both encodes and decodes.
	// Input longer than the key is returned unchanged.
	public String XeroxSimple1(String password) 
	{				
		// Read by position, so input character i is combined with key character i; its length caps
		// the input that gets transformed.
		String key = "pkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkdepkde"; 
		if (password.length() > key.length())
		{
			return password;
		}
		String output = "";
		// Each output character is the input character XOR the key character at the same index, so
		// the output has the same length as the input and may contain non-printing characters.
		for (int i = 0; i < password.length(); i++)
		{
			output = output + ((char)(password.charAt(i) ^ key.charAt(i)));
		}
		return output;
	}

	public int GetGalleryImagePosition()
	{
		// Defaults to position 0 when none was saved.
		return this.m_oSharedPreferences.getInt(this.m_sGalleryImagePosition, 0);
	}	

	public void SetGalleryImagePosition(int iGalleryImagePosition)
	{
		this.m_oEditor.putInt(this.m_sGalleryImagePosition, iGalleryImagePosition);
		this.m_oEditor.commit();
	}

	public String GetDocumentsFolderPath()
	{
		// The default is computed on every call from the external storage root, so it tracks the
		// device's current storage path until a folder is explicitly saved.
		return this.m_oSharedPreferences.getString(this.m_sDocumentsFolderPath, Environment.getExternalStorageDirectory().getPath());
	}	

	public void SetDocumentsFolderPath(String folderPath)
	{
		this.m_oEditor.putString(this.m_sDocumentsFolderPath, folderPath);
		this.m_oEditor.commit();
	}	

	public String GetImageUriKey()
	{
		return this.m_oSharedPreferences.getString(this.m_sImageUriKey, "");
	}	

	public void SetImageUriKey(String imageUriKey)
	{
		this.m_oEditor.putString(this.m_sImageUriKey, imageUriKey);
		this.m_oEditor.commit();
	}	

	public String GetHistorylog()
	{
		// The whole history is one string and SetHistorylog replaces it entirely, so adding an
		// entry means read, append, then write back.
		return this.m_oSharedPreferences.getString(this.m_sHistoryLog, "");
	}	
	
	public void SetHistorylog(String historyLog)
	{
		this.m_oEditor.putString(this.m_sHistoryLog, historyLog);
		this.m_oEditor.commit();
	}	

	public int GetLastTab()
	{
		// Defaults to tab index 0.
		return this.m_oSharedPreferences.getInt(this.m_sLastTabKey, 0);
	}	

	public void SetLastTab(int iLastTabIndex)
	{
		this.m_oEditor.putInt(this.m_sLastTabKey, iLastTabIndex);
		this.m_oEditor.commit();
	}	

	public boolean GetFirstRun()
	{
		// Defaults to true, so a fresh install reads as a first run until false is saved.
		return this.m_oSharedPreferences.getBoolean(this.m_sFirstRunKey, true);
	}

	public void SetFirstRun(boolean bFirstRun)
	{
		this.m_oEditor.putBoolean(this.m_sFirstRunKey, bFirstRun);
		this.m_oEditor.commit();
	}

    public boolean GetAgentOnPC()
    {
        // Defaults to true when nothing was saved.
        return this.m_oSharedPreferences.getBoolean(m_sAgentInstalledOnPCKey, true);
    }

    public void SetAgentOnPC(boolean bAgentInstalledOnPC)
    {
        this.m_oEditor.putBoolean(m_sAgentInstalledOnPCKey, bAgentInstalledOnPC);
        this.m_oEditor.commit();
    }

	public boolean GetSendToFinished()
	{
		// Defaults to false, as do most flags here; only first run, agent on PC, print to desktop
		// and email client selection default to true.
		return this.m_oSharedPreferences.getBoolean(this.m_sSendToFinishedKey, false);
	}
	
	public void SetSendToFinished(boolean bSendToFinished)
	{
		this.m_oEditor.putBoolean(this.m_sSendToFinishedKey, bSendToFinished);
		this.m_oEditor.commit();
	}

	public boolean GetIsSendToPrint()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sIsSendToPrint, false);
	}
	
	public void SetIsSendToPrint(boolean bIsSendToPrint)
	{
		this.m_oEditor.putBoolean(this.m_sIsSendToPrint, bIsSendToPrint);
		this.m_oEditor.commit();
	}
	
	public boolean GetPrintToWindowsDesktop()
	{
		// Defaults to true when nothing was saved.
		return this.m_oSharedPreferences.getBoolean(this.m_sPrintToWindowsDesktop, true);
	}

	public void SetPrintToWindowsDesktop(boolean bPrintToWindowsDesktop)
	{
		this.m_oEditor.putBoolean(this.m_sPrintToWindowsDesktop, bPrintToWindowsDesktop);
		this.m_oEditor.commit();
	}

	public boolean GetOptimizePhotosForSize()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sOptimizePhotosForSize, false);
	}

	public void SetOptimizePhotosForSize(boolean bOptimizePhotosForSize)
	{
		this.m_oEditor.putBoolean(this.m_sOptimizePhotosForSize, bOptimizePhotosForSize);
		this.m_oEditor.commit();
	}

	public int GetCopies()
	{
		// Defaults to 1 copy; SetCopies stores any int, including 0 or a negative value, without
		// checking it.
		return this.m_oSharedPreferences.getInt(this.m_sCopiesKey, 1);
	}	

	public void SetCopies(int iCopies)
	{
		this.m_oEditor.putInt(this.m_sCopiesKey, iCopies);
		this.m_oEditor.commit();
	}
	

	public int GetImageSizeX()
	{
        // The default is built from the 5x7 string resource through ImageSizeManager, and Java
        // evaluates it before getInt runs, so the lookup happens even when a value is saved.
        String itemImageSizeX_5X7 = this.m_oContext.getString(R.string.image_size_5x7);
		return this.m_oSharedPreferences.getInt(this.m_sImageSizeXKey, (this.m_oImageSizeManager.GetImageSizeX(itemImageSizeX_5X7)));
	}	

	public void SetImageSizeX(int iImageSizeX)
	{
		this.m_oEditor.putInt(this.m_sImageSizeXKey, iImageSizeX);
		this.m_oEditor.commit();
	}
	
	/**
	 * Stores only the X part for a size label; call SetImageSizeY(String) with the same label to
	 * keep the pair consistent.
	 */
	public void SetImageSizeX(String sImageSizeKey)
	{
		this.m_oEditor.putInt(this.m_sImageSizeXKey, this.m_oImageSizeManager.GetImageSizeX(sImageSizeKey));
		this.m_oEditor.commit();
	}

	public int GetImageSizeY()
	{
        String itemImageSizeY_5X7 = this.m_oContext.getString(R.string.image_size_5x7);
        // Same 5x7 default path as GetImageSizeX, but for the Y value.
        return this.m_oSharedPreferences.getInt(this.m_sImageSizeYKey, (this.m_oImageSizeManager.GetImageSizeY(itemImageSizeY_5X7)));
	}	

	public void SetImageSizeY(int iImageSizeY)
	{
		this.m_oEditor.putInt(this.m_sImageSizeYKey, iImageSizeY);
		this.m_oEditor.commit();
	}
    /**
     * Y counterpart of SetImageSizeX(String); both overloads resolve the label through the same
     * ImageSizeManager.
     */
    public void SetImageSizeY(String sImageSizeKey)
    {
		this.m_oEditor.putInt(this.m_sImageSizeYKey, this.m_oImageSizeManager.GetImageSizeY(sImageSizeKey));
		this.m_oEditor.commit();
	}

    public Boolean GetHoldPrint()
    {
        // The boolean from getBoolean is boxed; a missing key gives false.
        return this.m_oSharedPreferences.getBoolean(this.m_sHoldPrintKey, false);
    }

    public void SetHoldPrint(Boolean bHoldPrint)
    {
        // The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException
        // and nothing is stored.
        this.m_oEditor.putBoolean(this.m_sHoldPrintKey, bHoldPrint);
        this.m_oEditor.commit();
    }

    public Boolean GetCopyToDownloads()
    {
        return this.m_oSharedPreferences.getBoolean(this.m_sCopyToDownloadsKey, false);
    }

    public void SetCopyToDownloads(Boolean bCopyToDownloads)
    {
        // Same unboxing as SetHoldPrint, so null is rejected with NullPointerException.
        this.m_oEditor.putBoolean(this.m_sCopyToDownloadsKey, bCopyToDownloads);
        this.m_oEditor.commit();
    }

	public boolean GetCopyToDropbox()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sCopyToDropboxKey, false);
	}	

	public void SetCopyToDropbox(boolean bCopyToDropbox)
	{
		this.m_oEditor.putBoolean(this.m_sCopyToDropboxKey, bCopyToDropbox);
		this.m_oEditor.commit();
	}
	
	public boolean GetCopyToBoxNet()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sCopyToBoxNetKey, false);
	}

	public void SetCopyToBoxNet(boolean bCopyToBoxNet)
	{
		this.m_oEditor.putBoolean(this.m_sCopyToBoxNetKey, bCopyToBoxNet);
		this.m_oEditor.commit();
	}
	
	public boolean GetCopyOnly()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sCopyOnlyKey, false);
	}

	public void SetCopyOnly(boolean bCopyOnly)
	{
		this.m_oEditor.putBoolean(this.m_sCopyOnlyKey, bCopyOnly);
		this.m_oEditor.commit();
	}
	
	public boolean GetShowEmailClientSelection()
	{
		// Defaults to true, so a fresh install shows the selection until false is saved.
		return this.m_oSharedPreferences.getBoolean(this.m_sShowEmailClientSelectionKey, true);
	}

	public void SetShowEmailClientSelection(boolean bShowEmailClientSelection)
	{
		this.m_oEditor.putBoolean(this.m_sShowEmailClientSelectionKey, bShowEmailClientSelection);
		this.m_oEditor.commit();
	}

	public boolean GetIsInActivePhotoshootMode()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sInActivePhotoshootModeKey, false);
	}	

	public void SetIsInActivePhotoshootMode(boolean InActivePhotoshootMode)
	{
		this.m_oEditor.putBoolean(this.m_sInActivePhotoshootModeKey, InActivePhotoshootMode);
		this.m_oEditor.commit();
	}

	public boolean GetIsSendingJobViaDropbox()
	{
		return this.m_oSharedPreferences.getBoolean(this.m_sIsSendingJobViaDropboxKey, false);
	}	

	public void SetIsSendingJobViaDropbox(boolean IsSendingJobViaDropbox)
	{
		this.m_oEditor.putBoolean(this.m_sIsSendingJobViaDropboxKey, IsSendingJobViaDropbox);
		this.m_oEditor.commit();
	}	
}
