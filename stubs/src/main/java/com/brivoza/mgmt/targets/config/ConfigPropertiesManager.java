/*
 * Stand-in for the management agent's config.properties manager: the target's config.properties
 * file, registered as its config.properties_manager config metric, read and written by key.
 */
package com.brivoza.mgmt.targets.config;

import com.brivoza.mgmt.agent.Server;
import com.brivoza.mgmt.targets.ManagedTarget;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class ConfigPropertiesManager implements ConfigPropertiesManagerMBean
{
	public static final String CONFIG_PROP_FILE_NAME = "config.properties";

	private final File file;
	private final Properties properties = new Properties();
	private final ObjectName objectName;

	public ConfigPropertiesManager(ManagedTarget target, String path) throws Exception
	{
		file = new File(path);
		if (file.exists())
		{
			try (InputStream in = new FileInputStream(file))
			{
				properties.load(in);
			}
		}
		objectName = ObjectName.getInstance("jde:instanceName=" + target.getInstanceName() + ",targetType="
				+ target.getTargetType() + ",metricName=config.properties_manager,metricType=config");
		MBeanServer server = Server.getServer().getMBeanServer();
		if (server.isRegistered(objectName))
		{
			server.unregisterMBean(objectName);
		}
		server.registerMBean(this, objectName);
	}

	public ObjectName getObjectName()
	{
		return objectName;
	}

	@Override
	public String getProperty(String name)
	{
		return properties.getProperty(name);
	}

	@Override
	public void setProperty(String name, String value) throws Exception
	{
		properties.setProperty(name, value);
		try (OutputStream out = new FileOutputStream(file))
		{
			properties.store(out, null);
		}
	}
}
