// Stand-in for the Box SDK's list of folder entries (stubs/, see README).
package com.box.boxjavalibv2.dao;

import java.util.ArrayList;

public class BoxCollection
{
	private final ArrayList<BoxTypedObject> m_aEntries = new ArrayList<BoxTypedObject>();

	public ArrayList<BoxTypedObject> getEntries()
	{
		return m_aEntries;
	}
}
