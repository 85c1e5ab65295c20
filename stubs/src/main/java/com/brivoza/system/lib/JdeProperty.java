/*
 * Stand-in for the server runtime's JdeProperty: reads settings from the server's ini file
 * ([SECTION] lines followed by key=value lines, like jde.ini). The file is the one named by the
 * system property "jde.ini"; without it, or without the key, the default is returned.
 */
package com.brivoza.system.lib;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public final class JdeProperty
{
	public static final String INI_FILE_PROPERTY = "jde.ini";

	private JdeProperty()
	{
	}

	public static String getProperty(String section, String key, String defaultValue)
	{
		String file = System.getProperty(INI_FILE_PROPERTY);
		if (file == null)
		{
			return defaultValue;
		}
		try
		{
			String current = null;
			for (String line : Files.readAllLines(Path.of(file), StandardCharsets.ISO_8859_1))
			{
				String text = line.trim();
				if (text.startsWith("[") && text.endsWith("]"))
				{
					current = text.substring(1, text.length() - 1).trim();
				}
				else if (section.equalsIgnoreCase(current) && text.indexOf('=') > 0)
				{
					int equals = text.indexOf('=');
					if (text.substring(0, equals).trim().equalsIgnoreCase(key))
					{
						return text.substring(equals + 1).trim();
					}
				}
			}
		}
		catch (IOException e)
		{
			return defaultValue;
		}
		return defaultValue;
	}
}
