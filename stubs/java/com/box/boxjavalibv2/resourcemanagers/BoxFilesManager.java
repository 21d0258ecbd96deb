// Stand-in for the Box SDK's file calls (stubs/, see README), answered from the Box folder.
package com.box.boxjavalibv2.resourcemanagers;

import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.box.boxjavalibv2.interfaces.IFileTransferListener;
import com.box.boxjavalibv2.requests.requestobjects.BoxFileUploadRequestObject;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class BoxFilesManager
{
	private final IAuthData m_oAuthData;

	public BoxFilesManager(IAuthData oAuthData)
	{
		m_oAuthData = oAuthData;
	}

	public BoxFile uploadFile(BoxFileUploadRequestObject oRequest) throws AuthFatalFailureException, IOException
	{
		File oFolder = BoxStore.Resolve(m_oAuthData, oRequest.parentId);
		File oTarget = new File(oFolder, oRequest.name);
		if (oTarget.exists())
			throw new IOException("Item exists: " + oRequest.name);
		Files.copy(oRequest.file.toPath(), oTarget.toPath());
		return new BoxFile(BoxStore.IdOf(oRequest.parentId, oRequest.name), oRequest.name);
	}

	/**
	 * oRequest is ignored, and the listener only ever gets onComplete after the copy, while the
	 * real SDK also reports progress as bytes arrive.
	 */
	public void downloadFile(String sFileId, File oDestination, IFileTransferListener oListener, Object oRequest) throws AuthFatalFailureException, IOException
	{
		File oSource = BoxStore.Resolve(m_oAuthData, sFileId);
		Files.copy(oSource.toPath(), oDestination.toPath(), StandardCopyOption.REPLACE_EXISTING);
		if (oListener != null)
			oListener.onComplete("ok");
	}
}
