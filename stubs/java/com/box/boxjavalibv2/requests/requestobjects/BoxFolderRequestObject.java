// Stand-in for the Box SDK's folder request (stubs/, see README).
package com.box.boxjavalibv2.requests.requestobjects;

public class BoxFolderRequestObject
{
	public final String name;
	public final String parentId;
	public final int limit;
	public final int offset;

	private BoxFolderRequestObject(String sName, String sParentId, int iLimit, int iOffset)
	{
		name = sName;
		parentId = sParentId;
		limit = iLimit;
		offset = iOffset;
	}

	public static BoxFolderRequestObject getFolderItemsRequestObject(int iLimit, int iOffset)
	{
		return new BoxFolderRequestObject(null, null, iLimit, iOffset);
	}

	public static BoxFolderRequestObject createFolderRequestObject(String sName, String sParentId)
	{
		return new BoxFolderRequestObject(sName, sParentId, 0, 0);
	}
}
