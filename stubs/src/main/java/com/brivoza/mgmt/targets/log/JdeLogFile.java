/*
 * Stand-in for the management agent: the MBean of one log of a jdelog.properties file, whose
 * logFile attribute is that log's FILE key.
 */
package com.brivoza.mgmt.targets.log;

import com.brivoza.mgmt.targets.AttributesMBean;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

public class JdeLogFile extends AttributesMBean
{
	private static final String LOG_FILE = "logFile";

	private final JdelogPropertiesManager manager;
	private final String logName;

	JdeLogFile(JdelogPropertiesManager manager, String logName)
	{
		this.manager = manager;
		this.logName = logName;
	}

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException
	{
		if (!LOG_FILE.equals(attribute))
		{
			throw new AttributeNotFoundException(attribute);
		}
		try
		{
			return manager.readFile(logName);
		}
		catch (Exception e)
		{
			throw new MBeanException(e);
		}
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException
	{
		if (!LOG_FILE.equals(attribute.getName()))
		{
			throw new AttributeNotFoundException(attribute.getName());
		}
		try
		{
			manager.writeFile(logName, String.valueOf(attribute.getValue()));
		}
		catch (Exception e)
		{
			throw new MBeanException(e);
		}
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException
	{
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	@Override
	public MBeanInfo getMBeanInfo()
	{
		return new MBeanInfo(getClass().getName(), "log " + logName, new MBeanAttributeInfo[] {
				new MBeanAttributeInfo(LOG_FILE, String.class.getName(), "the log's file", true, true, false)}, null, null, null);
	}
}
