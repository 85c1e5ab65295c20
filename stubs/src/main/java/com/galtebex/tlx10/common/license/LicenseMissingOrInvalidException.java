/*
 * Stand-in for the vendor's licence validator: the licence key is missing or cannot be verified.
 */
package com.galtebex.tlx10.common.license;

public class LicenseMissingOrInvalidException extends Exception
{
	public LicenseMissingOrInvalidException()
	{
		super("The license key is missing or cannot be verified");
	}
}
