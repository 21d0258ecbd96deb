// Stand-in for the Box SDK's item with a type, an id and named values (stubs/, see README).
package com.box.boxjavalibv2.dao;

import java.util.HashMap;
import java.util.Map;

public class BoxTypedObject
{
	private final Map<String, Object> m_oValues = new HashMap<String, Object>();

	public BoxTypedObject() {}

	public BoxTypedObject(String sType, String sId, String sName)
	{
		put("type", sType);
		put("id", sId);
		put("name", sName);
	}

	public void put(String sKey, Object oValue)
	{
		m_oValues.put(sKey, oValue);
	}

	public Object getValue(String sKey)
	{
		return m_oValues.get(sKey);
	}

	public String getType()
	{
		return (String)getValue("type");
	}

	public String getId()
	{
		return (String)getValue("id");
	}
}
