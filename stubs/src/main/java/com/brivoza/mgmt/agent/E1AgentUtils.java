/*
 * Stand-in for the management agent's E1AgentUtils helpers.
 */
package com.brivoza.mgmt.agent;

public final class E1AgentUtils
{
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
}
