/*
 * Stand-in for the vendor's licence validator: the licence key has expired.
 */
package com.galtebex.tlx10.common.license;

public class LicenseExpiredException extends Exception
{
	public LicenseExpiredException()
	{
		super("The license key has expired");
	}
}
