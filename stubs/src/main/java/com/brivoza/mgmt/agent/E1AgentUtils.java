/*
 * Stand-in for the management agent's E1AgentUtils helpers: file copies and deletes, jar building,
 * descriptor field look-up and running command lines, all done for real on this machine.
 */
package com.brivoza.mgmt.agent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.modeler.FieldInfo;

public final class E1AgentUtils
{
	private static final Logger logger = Logger.getLogger(E1AgentUtils.class.getName());

	private E1AgentUtils()
	{
	}

	/**
	 * The agent's own password encoding is not known here: nothing is decoded and "" is returned,
	 * so that callers keep the value as configured.
	 */
	public static String DecodeBufferV1(String encoded)
	{
		return "";
	}

	/** Deletes a file or a directory tree; true when nothing is left (also when nothing was there). */
	public static boolean recursiveDelete(File file)
	{
		File[] children = file.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				recursiveDelete(child);
			}
		}
		return (!file.exists() || file.delete()) && !file.exists();
	}

	/** Copies a file to a file, or into a directory that exists; false when there is no such file. */
	public static boolean copyFile(File source, File destination) throws IOException
	{
		if (!source.isFile())
		{
			return false;
		}
		File target = destination.isDirectory() ? new File(destination, source.getName()) : destination;
		if (target.getParentFile() != null)
		{
			target.getParentFile().mkdirs();
		}
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return true;
	}

	/** Copies a directory tree into another directory (as destination/source name); false when it could not. */
	public static boolean copyDirectory(File source, File destination)
	{
		return copyTree(source, new File(destination, source.getName()));
	}

	private static boolean copyTree(File source, File target)
	{
		File[] children = source.listFiles();
		if (children == null)
		{
			return false;
		}
		target.mkdirs();
		boolean copied = target.isDirectory();
		for (File child : children)
		{
			try
			{
				copied &= child.isDirectory() ? copyTree(child, new File(target, child.getName())) : copyFile(child, new File(target, child.getName()));
			}
			catch (IOException e)
			{
				logger.log(Level.FINE, "Unable to copy " + child, e);
				copied = false;
			}
		}
		return copied;
	}

	/** The value of the descriptor field of that name in a list of FieldInfo, or null. */
	public static String getField(List fields, String name)
	{
		if (fields != null)
		{
			for (Object field : fields)
			{
				FieldInfo info = (FieldInfo) field;
				if (name.equals(info.getName()) && info.getValue() != null)
				{
					return info.getValue().toString();
				}
			}
		}
		return null;
	}

	/** Builds a jar at jarPath from the files under directory (and its subdirectories when recurse). */
	public static void createJarFile(String jarPath, String directory, boolean recurse) throws IOException
	{
		File root = new File(directory);
		File jar = new File(jarPath);
		jar.getParentFile().mkdirs();
		try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar)))
		{
			addToJar(out, root, "", recurse, jar);
		}
	}

	private static void addToJar(JarOutputStream out, File dir, String prefix, boolean recurse, File jar) throws IOException
	{
		File[] children = dir.listFiles();
		if (children == null)
		{
			return;
		}
		for (File child : children)
		{
			if (child.isDirectory())
			{
				if (recurse)
				{
					out.putNextEntry(new JarEntry(prefix + child.getName() + "/"));
					out.closeEntry();
					addToJar(out, child, prefix + child.getName() + "/", true, jar);
				}
			}
			else if (!child.equals(jar))
			{
				out.putNextEntry(new JarEntry(prefix + child.getName()));
				Files.copy(child.toPath(), out);
				out.closeEntry();
			}
		}
	}

	/** Runs a command line to its end, keeping its exit code and its error output. */
	public static class CommandLineReader
	{
		private final int exitCode;
		private final String stderr;

		private CommandLineReader(int exitCode, String stderr)
		{
			this.exitCode = exitCode;
			this.stderr = stderr;
		}

		/** Runs the command; one that cannot be started gives exit code -1 with the reason as its error output. */
		public static CommandLineReader getInstance(String[] command)
		{
			try
			{
				Process process = new ProcessBuilder(command).start();
				process.getOutputStream().close();
				CompletableFuture<String> err = CompletableFuture.supplyAsync(() -> read(process.getErrorStream()));
				read(process.getInputStream()); // read to its end, so that the program never waits on a full pipe
				int code = process.waitFor();
				return new CommandLineReader(code, err.join());
			}
			catch (IOException e)
			{
				return new CommandLineReader(-1, e.getMessage());
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return new CommandLineReader(-1, e.getMessage());
			}
		}

		private static String read(InputStream in)
		{
			try
			{
				return new String(in.readAllBytes(), Charset.defaultCharset());
			}
			catch (IOException e)
			{
				return "";
			}
		}

		public int getExitCode()
		{
			return exitCode;
		}

		public String getStderr()
		{
			return stderr;
		}
	}
}
