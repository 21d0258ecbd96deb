// Stand-in for the Box SDK's folder (stubs/, see README).
package com.box.boxjavalibv2.dao;

public class BoxFolder extends BoxTypedObject
{
	public BoxFolder(String sId, String sName)
	{
		super("folder", sId, sName);
	}
}
