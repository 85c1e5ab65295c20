/*
 * Stand-in for the server runtime's E1Logger: the logger its libraries write through.
 * Hands every message on to java.util.logging.
 */
package com.brivoza.base.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class E1Logger
{
	private final Logger logger;

	E1Logger(Class<?> owner)
	{
		logger = Logger.getLogger(owner.getName());
	}

	public boolean isDebug()
	{
		return logger.isLoggable(Level.FINE);
	}

	public void debug(int component, String message, Object user, Object context, Throwable error)
	{
		log(Level.FINE, component, message, error);
	}

	public void warn(int component, String message, Object user, Object context, Throwable error)
	{
		log(Level.WARNING, component, message, error);
	}

	public void severe(int component, String message, Object user, Object context, Throwable error)
	{
		log(Level.SEVERE, component, message, error);
	}

	private void log(Level level, int component, String message, Throwable error)
	{
		logger.log(level, "[" + component + "] " + message, error);
	}
}
