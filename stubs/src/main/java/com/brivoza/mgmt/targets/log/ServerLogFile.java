/*
 * Stand-in for the management agent's ServerLogFile: finds the log files of a target.
 */
package com.brivoza.mgmt.targets.log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ServerLogFile
{
	private ServerLogFile()
	{
	}

	/**
	 * Counts the files that the filter accepts in the given log folder, or in every one of logDirs
	 * when it is null, and in their subfolders when recurse is set.
	 */
	public static int discoverLogs(String instanceName, String targetType, String logDir, String[] logDirs,
			FilenameFilter filter, boolean recurse)
	{
		Set<File> found = new LinkedHashSet<>();
		for (String dir : logDir != null ? new String[] {logDir} : logDirs)
		{
			collect(new File(dir), filter, recurse, found);
		}
		return found.size();
	}

	private static void collect(File dir, FilenameFilter filter, boolean recurse, Set<File> found)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				if (recurse)
				{
					collect(file, filter, true, found);
				}
			}
			else if (filter.accept(dir, file.getName()))
			{
				found.add(file.getAbsoluteFile());
			}
		}
	}
}
