// Stand-in for the Box SDK's file (stubs/, see README).
package com.box.boxjavalibv2.dao;

public class BoxFile extends BoxTypedObject
{
	public BoxFile(String sId, String sName)
	{
		super("file", sId, sName);
	}
}
