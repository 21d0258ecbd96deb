// Stand-in for the Box SDK's upload request (stubs/, see README).
package com.box.boxjavalibv2.requests.requestobjects;

import java.io.File;

public class BoxFileUploadRequestObject
{
	public final String parentId;
	public final String name;
	public final File file;

	private BoxFileUploadRequestObject(String sParentId, String sName, File oFile)
	{
		parentId = sParentId;
		name = sName;
		file = oFile;
	}

	public static BoxFileUploadRequestObject uploadFileRequestObject(String sParentId, String sName, File oFile)
	{
		return new BoxFileUploadRequestObject(sParentId, sName, oFile);
	}
}
