// Part of the Box stand-in (stubs/, see README). The account is a folder on this machine: the
// system property "box.stub.dir" names it (default target/cloud/box). Folder "0" is that folder;
// every other item's id is its path below it.
package com.box.boxjavalibv2.resourcemanagers;

import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.interfaces.IAuthData;

import java.io.File;
import java.io.FileNotFoundException;

class BoxStore
{
	static File getRoot()
	{
		return new File(System.getProperty("box.stub.dir", "target/cloud/box"));
	}

	static File Resolve(IAuthData oAuthData, String sId) throws AuthFatalFailureException, FileNotFoundException
	{
		if (oAuthData == null || oAuthData.getAccessToken() == null || oAuthData.getAccessToken().length() == 0)
			throw new AuthFatalFailureException("Not authenticated");
		if ("0".equals(sId))
			getRoot().mkdirs();
		File oFile = (sId == null || sId.length() == 0) ? null : "0".equals(sId) ? getRoot() : new File(getRoot(), sId);
		if (oFile == null || !oFile.exists())
			throw new FileNotFoundException("No item " + sId);
		return oFile;
	}

	static String IdOf(String sParentId, String sName)
	{
		return "0".equals(sParentId) ? sName : sParentId + "/" + sName;
	}
}
