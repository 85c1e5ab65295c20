/*
 * Stand-in for the management agent's Server: hands out the MBeanServer the agent registers its
 * targets in, here the platform MBeanServer.
 */
package com.brivoza.mgmt.agent;

import java.lang.management.ManagementFactory;
import javax.management.MBeanServer;

public final class Server
{
	private static final Server SERVER = new Server();

	private Server()
	{
	}

	public static Server getServer()
	{
		return SERVER;
	}

	public MBeanServer getMBeanServer()
	{
		return ManagementFactory.getPlatformMBeanServer();
	}
}
