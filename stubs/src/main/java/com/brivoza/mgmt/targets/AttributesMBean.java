/*
 * Stand-in for the management agent: the part that its DynamicMBeans share, getting and setting
 * several attributes through the single-attribute methods, as the JMX contract says.
 */
package com.brivoza.mgmt.targets;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.DynamicMBean;

public abstract class AttributesMBean implements DynamicMBean
{
	@Override
	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList list = new AttributeList();
		for (String name : attributes)
		{
			try
			{
				list.add(new Attribute(name, getAttribute(name)));
			}
			catch (Exception e)
			{
				// left out, as the JMX contract says
			}
		}
		return list;
	}

	@Override
	public AttributeList setAttributes(AttributeList attributes)
	{
		AttributeList set = new AttributeList();
		for (Attribute attribute : attributes.asList())
		{
			try
			{
				setAttribute(attribute);
				set.add(attribute);
			}
			catch (Exception e)
			{
				// left out, as the JMX contract says
			}
		}
		return set;
	}
}
