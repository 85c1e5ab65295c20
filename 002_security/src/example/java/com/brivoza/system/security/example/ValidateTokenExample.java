package com.brivoza.system.security.example;

import com.brivoza.system.lib.JdeProperty;
import com.brivoza.system.security.OAuthJWTAuthenticationManager;

/**
 * Validates a JWT against the keystores that an ini file names in its [SECURITY] section
 * (KeystoreLocation/KeystorePassword for login type 2, KeystoreLocationExt/KeystorePasswordExt for the others,
 * UseDemoCert) and prints the token's user, or the error code (52: no certificate verifies it, 53: expired or without expiration).
 *
 * Usage: ValidateTokenExample INI_FILE JWT [LOGIN_TYPE, default 2]
 */
public class ValidateTokenExample
{
	public static void main(String[] args)
	{
		if (args.length < 2)
		{
			System.err.println("usage: ValidateTokenExample INI_FILE JWT [LOGIN_TYPE]");
			System.exit(2);
		}
		System.setProperty(JdeProperty.INI_FILE_PROPERTY, args[0]);
		int loginType = args.length > 2 ? Integer.parseInt(args[2]) : 2;
		try
		{
			System.out.println("user: " + OAuthJWTAuthenticationManager.validateOAuthLocal(args[1].trim(), loginType));
		}
		catch (Exception e)
		{
			System.out.println("error: " + e.getMessage());
		}
	}
}
