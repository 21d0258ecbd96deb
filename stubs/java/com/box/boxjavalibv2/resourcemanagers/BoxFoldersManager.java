// Stand-in for the Box SDK's folder calls (stubs/, see README), answered from the Box folder.
package com.box.boxjavalibv2.resourcemanagers;

import com.box.boxjavalibv2.dao.BoxCollection;
import com.box.boxjavalibv2.dao.BoxFile;
import com.box.boxjavalibv2.dao.BoxFolder;
import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthData;
import com.box.boxjavalibv2.requests.requestobjects.BoxFolderRequestObject;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Folder calls list and create entries in a local directory via BoxStore, unlike the Box SDK,
 * which calls the Box web service; ids are paths, listings name-sorted.
 */
public class BoxFoldersManager
{
	private final IAuthData m_oAuthData;

	public BoxFoldersManager(IAuthData oAuthData)
	{
		m_oAuthData = oAuthData;
	}

	public BoxCollection getFolderItems(String sFolderId, BoxFolderRequestObject oRequest) throws AuthFatalFailureException, IOException
	{
		File[] aItems = BoxStore.Resolve(m_oAuthData, sFolderId).listFiles();
		if (aItems == null)
			throw new IOException("Not a folder: " + sFolderId);
		Arrays.sort(aItems);
		BoxCollection oCollection = new BoxCollection();
		for (int i = oRequest.offset; i < aItems.length && i < oRequest.offset + oRequest.limit; i++)
		{
			String sId = BoxStore.IdOf(sFolderId, aItems[i].getName());
			oCollection.getEntries().add(aItems[i].isDirectory() ? new BoxFolder(sId, aItems[i].getName()) : new BoxFile(sId, aItems[i].getName()));
		}
		return oCollection;
	}

	public BoxFolder createFolder(BoxFolderRequestObject oRequest) throws AuthFatalFailureException, IOException
	{
		File oFolder = new File(BoxStore.Resolve(m_oAuthData, oRequest.parentId), oRequest.name);
		if (oFolder.exists() || !oFolder.mkdir())
			throw new IOException("Cannot create folder " + oRequest.name);
		return new BoxFolder(BoxStore.IdOf(oRequest.parentId, oRequest.name), oRequest.name);
	}
}
