/*
 * Stand-in for the vendor's licence key validator. The vendor's key and its check are not here, so
 * every key is refused as missing or invalid; no key passes it.
 */
package com.galtebex.tlx10.common.license;

public final class LicenseValidator
{
	private LicenseValidator()
	{
	}

	/** The days until the licence expires; here every key is refused. */
	public static long validateLicense(String license) throws LicenseMissingOrInvalidException, LicenseExpiredException
	{
		throw new LicenseMissingOrInvalidException();
	}
}
