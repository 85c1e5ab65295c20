/*
 * Stand-in for the management agent's SCFException: the agent's error; the message number
 * that callers give is not kept.
 */
package com.brivoza.mgmt;

public class SCFException extends Exception
{
	public SCFException(long messageNumber, String message)
	{
		super(message);
	}

	public SCFException(long messageNumber, String message, Throwable cause)
	{
		super(message, cause);
	}
}
