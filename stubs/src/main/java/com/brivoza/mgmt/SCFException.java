/*
 * Stand-in for the management agent's SCFException: an error carrying the agent's message number.
 */
package com.brivoza.mgmt;

public class SCFException extends Exception
{
	private final long messageNumber;

	public SCFException(long messageNumber, String message)
	{
		super(message);
		this.messageNumber = messageNumber;
	}

	public SCFException(long messageNumber, String message, Throwable cause)
	{
		super(message, cause);
		this.messageNumber = messageNumber;
	}

	public long getMessageNumber()
	{
		return messageNumber;
	}
}
