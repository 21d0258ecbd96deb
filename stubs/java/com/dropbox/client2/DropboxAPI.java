// Stand-in for the Dropbox SDK's API (stubs/, see README). The account is a folder on this
// machine: the system property "dropbox.stub.dir" names it (default target/cloud/dropbox), and a
// Dropbox path such as "/a/b.pdf" is that path under it.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

public class DropboxAPI<SESS_T extends Session>
{
	private final SESS_T m_oSession;

	public DropboxAPI(SESS_T oSession)
	{
		m_oSession = oSession;
	}

	public SESS_T getSession()
	{
		return m_oSession;
	}

	public static File getRoot()
	{
		return new File(System.getProperty("dropbox.stub.dir", "target/cloud/dropbox"));
	}

	/**
	 * An unlinked session gives a plain DropboxException here, where the real SDK throws its
	 * DropboxUnlinkedException subclass.
	 */
	private File Resolve(String sPath) throws DropboxException
	{
		if (!m_oSession.isLinked())
			throw new DropboxException("Session is not linked");
		return new File(getRoot(), sPath);
	}

	public void createFolder(String sPath) throws DropboxException
	{
		File oFolder = Resolve(sPath);
		if (oFolder.exists() || !oFolder.mkdirs())
			throw new DropboxException("Cannot create folder " + sPath);
	}

	public void delete(String sPath) throws DropboxException
	{
		File oFile = Resolve(sPath);
		if (!oFile.exists())
			throw new DropboxException("Not found: " + sPath);
		DeleteTree(oFile);
	}

	private static void DeleteTree(File oFile)
	{
		File[] aChildren = oFile.listFiles();
		if (aChildren != null)
			for (File oChild : aChildren)
				DeleteTree(oChild);
		oFile.delete();
	}

	/**
	 * sRev and oListener are ignored, so the current file is always copied with no progress
	 * reports, where the real SDK can fetch a given revision and report progress.
	 */
	public void getFile(String sPath, String sRev, OutputStream oOutput, ProgressListener oListener) throws DropboxException
	{
		File oFile = Resolve(sPath);
		if (!oFile.isFile())
			throw new DropboxException("Not found: " + sPath);
		try
		{
			Files.copy(oFile.toPath(), oOutput);
			oOutput.flush();
		}
		catch (IOException e)
		{
			throw new DropboxException(e.toString());
		}
	}

	/**
	 * sParentRev and oListener are ignored here, and upload() returns nothing rather than the real
	 * SDK's metadata entry.
	 */
	public UploadRequest putFileRequest(String sPath, InputStream oInput, long lLength, String sParentRev, ProgressListener oListener) throws DropboxException
	{
		return new UploadRequest(Resolve(sPath), oInput, lLength);
	}

	/** One upload; abort() from another thread stops it and removes what was written. */
	public static class UploadRequest
	{
		private final File m_oTarget;
		private final InputStream m_oInput;
		private final long m_lLength;
		private volatile boolean m_bAborted = false;

		UploadRequest(File oTarget, InputStream oInput, long lLength)
		{
			m_oTarget = oTarget;
			m_oInput = oInput;
			m_lLength = lLength;
		}

		public void abort()
		{
			m_bAborted = true;
		}

		public void upload() throws DropboxException
		{
			m_oTarget.getParentFile().mkdirs();
			try (OutputStream oOut = new FileOutputStream(m_oTarget))
			{
				byte[] aBuffer = new byte[8192];
				long lLeft = m_lLength;
				int iRead;
				while (!m_bAborted && lLeft > 0 && (iRead = m_oInput.read(aBuffer, 0, (int)Math.min(aBuffer.length, lLeft))) != -1)
				{
					oOut.write(aBuffer, 0, iRead);
					lLeft -= iRead;
				}
			}
			catch (IOException e)
			{
				m_oTarget.delete();
				throw new DropboxException(e.toString());
			}
			if (m_bAborted)
			{
				m_oTarget.delete();
				throw new DropboxException("Upload aborted");
			}
		}
	}
}
