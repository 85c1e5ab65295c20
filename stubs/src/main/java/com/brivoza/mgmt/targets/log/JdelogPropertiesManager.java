/*
 * Stand-in for the management agent's jdelog.properties manager. The file holds one [LOGNAME]
 * section per log with FILE=<path> among its keys. The manager is registered as the target's
 * jdelog.properties_manager config metric; getLogObjectName registers an MBean for one log whose
 * logFile attribute reads and rewrites that log's FILE key.
 */
package com.brivoza.mgmt.targets.log;

import com.brivoza.mgmt.agent.Server;
import com.brivoza.mgmt.targets.ManagedTarget;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.management.MBeanServer;
import javax.management.ObjectName;

public class JdelogPropertiesManager implements JdelogPropertiesManagerMBean
{
	public static final String JDELOG_PROP_FILE_NAME = "jdelog.properties";

	private final File file;
	private final ObjectName objectName;

	public JdelogPropertiesManager(String instanceName, String targetType, String path) throws Exception
	{
		file = new File(path);
		objectName = ObjectName.getInstance("jde:instanceName=" + instanceName + ",targetType=" + targetType
				+ ",metricName=jdelog.properties_manager,metricType=config");
		MBeanServer server = Server.getServer().getMBeanServer();
		if (server.isRegistered(objectName))
		{
			server.unregisterMBean(objectName);
		}
		server.registerMBean(this, objectName);
	}

	public JdelogPropertiesManager(ManagedTarget target, String path) throws Exception
	{
		this(target.getInstanceName(), target.getTargetType(), path);
	}

	public ObjectName getObjectName()
	{
		return objectName;
	}

	/** The object name of the MBean for the log's section, registered on first use; null when there is no such log. */
	@Override
	public ObjectName getLogObjectName(String logName) throws Exception
	{
		if (readFile(logName) == null)
		{
			return null;
		}
		ObjectName name = ObjectName.getInstance(objectName.getCanonicalName() + ",logName=" + logName);
		MBeanServer server = Server.getServer().getMBeanServer();
		if (!server.isRegistered(name))
		{
			server.registerMBean(new JdeLogFile(this, logName), name);
		}
		return name;
	}

	/** The folders of every log's FILE. */
	public String[] getLogDirectories()
	{
		Set<String> dirs = new LinkedHashSet<>();
		try
		{
			for (String line : lines())
			{
				String value = value(line);
				if (value != null && new File(value).getParentFile() != null)
				{
					dirs.add(new File(value).getParentFile().getAbsolutePath());
				}
			}
		}
		catch (IOException e)
		{
			// no file, no log folders
		}
		return dirs.toArray(new String[0]);
	}

	private List<String> lines() throws IOException
	{
		return file.exists() ? Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1) : new ArrayList<>();
	}

	/** FILE's value when the line is a FILE line, else null. */
	private static String value(String line)
	{
		String text = line.trim();
		int equals = text.indexOf('=');
		return equals > 0 && text.substring(0, equals).trim().equalsIgnoreCase("FILE") ? text.substring(equals + 1).trim() : null;
	}

	/** The FILE of the log's section: "" when the section has none, null when there is no such section. */
	String readFile(String logName) throws IOException
	{
		String section = null;
		String found = null;
		for (String line : lines())
		{
			String text = line.trim();
			if (text.startsWith("[") && text.endsWith("]"))
			{
				section = text.substring(1, text.length() - 1).trim();
				if (section.equalsIgnoreCase(logName) && found == null)
				{
					found = "";
				}
			}
			else if (logName.equalsIgnoreCase(section) && value(line) != null)
			{
				return value(line);
			}
		}
		return found;
	}

	void writeFile(String logName, String path) throws IOException
	{
		List<String> lines = lines();
		String section = null;
		int insertAt = -1;
		for (int i = 0; i < lines.size(); i++)
		{
			String text = lines.get(i).trim();
			if (text.startsWith("[") && text.endsWith("]"))
			{
				section = text.substring(1, text.length() - 1).trim();
				if (section.equalsIgnoreCase(logName))
				{
					insertAt = i + 1;
				}
			}
			else if (logName.equalsIgnoreCase(section) && value(lines.get(i)) != null)
			{
				lines.set(i, "FILE=" + path);
				Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
				return;
			}
		}
		if (insertAt < 0)
		{
			lines.add("[" + logName + "]");
			insertAt = lines.size();
		}
		lines.add(insertAt, "FILE=" + path);
		Files.write(file.toPath(), lines, StandardCharsets.ISO_8859_1);
	}
}
