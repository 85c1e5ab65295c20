/*
 * Stand-in for the server runtime's Statics string helpers.
 */
package com.brivoza.base.util;

public final class Statics
{
	private Statics()
	{
	}

	public static boolean isNullOrBlank(String value)
	{
		return value == null || value.trim().isEmpty();
	}
}
