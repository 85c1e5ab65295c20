/*
 * Stand-in for the management agent itself. Its home directory is the system property
 * "e1agent.home" (default: the folder "agent" under the working directory); the software components
 * (par files) lie in its "components" folder. There is no management console here, so
 * getManagementServerConnection returns null.
 */
package com.brivoza.mgmt.agent;

import java.io.File;
import javax.management.MBeanServerConnection;

public final class E1Agent
{
	private static final E1Agent AGENT = new E1Agent();

	private E1Agent()
	{
	}

	public static E1Agent getAgent()
	{
		return AGENT;
	}

	public String getJdeHome()
	{
		return new File(System.getProperty("e1agent.home", "agent")).getAbsolutePath();
	}

	public File getComponentsDir()
	{
		File dir = new File(getJdeHome(), "components");
		dir.mkdirs();
		return dir;
	}

	public MBeanServerConnection getManagementServerConnection()
	{
		return null;
	}
}
