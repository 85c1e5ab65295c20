/*
 * Stand-in for the management agent's metric MBeans: one metric of a target, described by its
 * commons-modeler ManagedBean, whose attribute values are kept in a properties file of the target.
 */
package com.brivoza.mgmt.targets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.ReflectionException;

import org.apache.commons.modeler.AttributeInfo;
import org.apache.commons.modeler.ManagedBean;

public class MetricMBean extends AttributesMBean
{
	private final ManagedBean bean;
	private final File file;
	private final Properties values = new Properties();

	public MetricMBean(ManagedBean bean, File file) throws IOException
	{
		this.bean = bean;
		this.file = file;
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				values.load(in);
			}
		}
	}

	private AttributeInfo find(String name) throws AttributeNotFoundException
	{
		for (AttributeInfo attribute : bean.getAttributes())
		{
			if (attribute.getName().equals(name))
			{
				return attribute;
			}
		}
		throw new AttributeNotFoundException(name);
	}

	@Override
	public Object getAttribute(String name) throws AttributeNotFoundException
	{
		AttributeInfo attribute = find(name);
		String value = values.getProperty(name);
		if (value == null)
		{
			return null;
		}
		switch (attribute.getType())
		{
			case "int":
			case "java.lang.Integer":
				return Integer.valueOf(value);
			case "boolean":
			case "java.lang.Boolean":
				return Boolean.valueOf(value);
			default:
				return value;
		}
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException
	{
		if (!find(attribute.getName()).isWriteable())
		{
			throw new AttributeNotFoundException(attribute.getName() + " is read-only");
		}
		if (attribute.getValue() == null)
		{
			values.remove(attribute.getName());
		}
		else
		{
			values.setProperty(attribute.getName(), attribute.getValue().toString());
		}
		file.getParentFile().mkdirs();
		try (OutputStream out = new FileOutputStream(file))
		{
			values.store(out, "metric " + bean.getName());
		}
		catch (IOException e)
		{
			throw new MBeanException(e);
		}
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws ReflectionException
	{
		throw new ReflectionException(new NoSuchMethodException(actionName), "a metric has no operations");
	}

	@Override
	public MBeanInfo getMBeanInfo()
	{
		return (MBeanInfo) bean.createMBeanInfo();
	}
}
