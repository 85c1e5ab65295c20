/*
 * Stand-in for the server runtime's JdeLog: the factory of E1Logger instances.
 */
package com.brivoza.base.logging;

public final class JdeLog
{
	private JdeLog()
	{
	}

	public static E1Logger getE1Logger(Class<?> owner)
	{
		return new E1Logger(owner);
	}
}
