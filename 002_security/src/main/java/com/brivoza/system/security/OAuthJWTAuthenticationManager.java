/*
 * Verifies RSA-signed JWTs against public keys read from two configured keystores, an internal one
 * and an external one, and returns the user id found in the verified payload. validateOAuthLocal
 * fills each key cache the first time it is needed through populiateCertificateCache. It then
 * calls verifyLoopCerts, which tries every cached key in one cache through getJWTPayload and
 * getPublicKey. The verified JSON is mapped onto LocalOAuthAssertion, a user is chosen from prn,
 * upn or sub, and expired tokens are rejected. State is shared in static fields: the two
 * alias-to-key maps and their loaded flags. Only exceptions whose message is VALIDATION_ERROR or
 * TIMEOUT_ERROR reach the caller; other failures are logged and produce null.
 */
package com.brivoza.system.security;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.brivoza.base.logging.E1Logger;
import com.brivoza.base.logging.JdeLog;
import com.brivoza.base.util.Statics;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.system.lib.JdeProperty;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.JWSVerifier;
import com.nimbusds.jose.crypto.RSASSAVerifier;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;

public class OAuthJWTAuthenticationManager
{
	private static E1Logger sE1Logger = JdeLog.getE1Logger(OAuthJWTAuthenticationManager.class);

	/**
	 * Keystore settings are read once, when the class is initialised, and are null when not
	 * configured; the password fields may be replaced by their decoded form in the static block
	 * below.
	 */
	private static String keystoreLoc = JdeProperty.getProperty("SECURITY", "KeystoreLocation", null);
	private static String keypass = JdeProperty.getProperty("SECURITY", "KeystorePassword", null);

	private static String keystoreLocExt = JdeProperty.getProperty("SECURITY", "KeystoreLocationExt", null);
	private static String keypassExt = JdeProperty.getProperty("SECURITY", "KeystorePasswordExt", null);

	/**
	 * Set from configuration in the static block. When true, the bundled demo certificate is added
	 * to the internal cache, and this also counts as an internal configuration in
	 * isOAuthJWTAuthorizationConfigured.
	 */
	private static boolean useDemoCert = false;

	/**
	 * Set once a load of the matching cache finishes without an exception. validateOAuthLocal
	 * checks these flags so that each keystore is normally read only once per class lifetime.
	 */
	private static boolean cacheLoadedInternal = false;
	private static boolean cacheLoadedExternal = false;

	/**
	 * Alias to public key maps, concurrent because validation can run on many threads at once.
	 * localKeyCache serves login type 2 and localKeyExtCache serves every other login type.
	 */
	private static Map <String, RSAPublicKey> localKeyCache = new ConcurrentHashMap<String, RSAPublicKey>();
	private static Map <String, RSAPublicKey> localKeyExtCache = new ConcurrentHashMap<String, RSAPublicKey>();

	/**
	 * Used as exception messages; getJWTPayload and validateOAuthLocal rethrow only exceptions
	 * carrying one of these two messages and swallow everything else.
	 */
	private static final String VALIDATION_ERROR = "52";
	private static final String TIMEOUT_ERROR = "53";

	private static final String DEMO_CERT_ALIAS = "democert";
	private static final String DEMO_CERT_PASS = "demopass";

	private static final String JKS_TYPE = "jks";
	private static final String PKCS12_TYPE = "PKCS12";
	
	public final static int MIN_ENC_LEN = 44;
	
	static
	{
		//decode the configured internal keystore password; keep the raw value if decoding yields nothing
		if (keypass != null)
		{
			try
			{
				// If decoding throws, the catch only logs, so keypass keeps its raw configured
				// value, just as it does when decoding returns an empty string.
				String localKeyPass = E1AgentUtils.DecodeBufferV1(keypass);
				if(localKeyPass.length() != 0)
				{
					keypass = localKeyPass;
				}
			}
			catch (Exception e)
			{
				sE1Logger.severe(31, "OAuthJWTAuthenticationManager: failed to decrypt internal keystore password", null, null, e); 
			}
		}
		//decode the configured external keystore password; keep the raw value if decoding yields nothing
		if (keypassExt != null)
		{
			try
			{
				String localKeyPass = E1AgentUtils.DecodeBufferV1(keypassExt);
				if(localKeyPass.length() != 0)
				{
					keypassExt = localKeyPass;
				}
			}
			catch (Exception e)
			{
				sE1Logger.severe(31, "OAuthJWTAuthenticationManager: failed to decrypt external keystore password", null, null, e); 
			}
		}

		// Boolean.parseBoolean yields true only for "true" in any letter case, so a missing or
		// misspelled setting leaves the demo certificate off.
		useDemoCert = Boolean.parseBoolean(JdeProperty.getProperty("SECURITY", "UseDemoCert", "false"));
		if (sE1Logger.isDebug())
		{
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: UseDemoCert: " + useDemoCert, null, null, null);
		}
	}

	/**
	 * Target for Jackson: property names match the payload claim names, and claims without a
	 * matching setter are ignored because validateOAuthLocal disables FAIL_ON_UNKNOWN_PROPERTIES.
	 * exp and iat are Long, so an absent claim stays null rather than 0.
	 */
	public static class LocalOAuthAssertion
	{
		private String prn;
		private String upn;
		private String sub;
		private Long exp;
		private Long iat;

		public void setPrn(String prn)
		{
			this.prn = prn;
		}
		public String getPrn()
		{
			return prn;
		}
		public void setExp(Long exp)
		{
			this.exp = exp;
		}
		public Long getExp()
		{
			return exp;
		}
		public void setIat(Long iat)
		{
			this.iat = iat;
		}
		public Long getIat()
		{
			return iat;
		}
		public void setUpn(String upn)
		{
			this.upn = upn;
		}
		public String getUpn()
		{
			return upn;
		}
		public void setSub(String sub)
		{
			this.sub = sub;
		}
		public String getSub()
		{
			return sub;
		}
	}

	/**
	 * Loads every certificate in one keystore into the internal or external cache, as chosen by
	 * internal. When internal is true and the demo flag is on, it first adds the bundled demo
	 * certificate. A missing file is only logged, and the cache then holds at most the demo key.
	 */
	public static void populiateCertificateCache(String keystoreLocation, String keystorePassword, boolean internal)
	{
		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() START - internal " + internal, null, null, null);

		// The early return needs both flags. A call for a side that is already loaded, while the
		// other side is not, reads that keystore again and overwrites its entries.
		// validateOAuthLocal avoids this by calling only for a side whose flag is false.
		if (cacheLoadedInternal && cacheLoadedExternal)
		{
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - both caches already loaded", null, null, null);
			return;
		}

		KeyStore keyStore;
		Enumeration<String> keyAliases;
		X509Certificate certificate = null;
		InputStream is = null;
		InputStream demoIs = null;

		try
		{
			try
			{
				if (!Statics.isNullOrBlank(keystoreLocation) )
				{
					try
					{
						is = new FileInputStream(keystoreLocation);
					}
					catch (FileNotFoundException e)
					{
						sE1Logger.warn(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - failed to load keystore " + keystoreLocation, null, null, e);
					}
				}

				//load the demo cert if it is enabled - only to the internal cache
				if(useDemoCert && internal)
				{
					if (sE1Logger.isDebug())
						sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() loading demo cert", null, null, null);

					demoIs = OAuthJWTAuthenticationManager.class.getClassLoader().getResourceAsStream("com/brivoza/system/security/jdedemostore.jks");
					if(demoIs != null)
					{
						keyStore = KeyStore.getInstance(JKS_TYPE);
						keyStore.load(demoIs, DEMO_CERT_PASS.toCharArray());
						certificate = (X509Certificate) keyStore.getCertificate(DEMO_CERT_ALIAS);
						RSAPublicKey keyDemo = (RSAPublicKey) certificate.getPublicKey();
						// The demo key is stored before the configured keystore is read, so a
						// keystore alias named the same as DEMO_CERT_ALIAS replaces it in the
						// cache.
						setLocalKey(DEMO_CERT_ALIAS, keyDemo, internal);
						if (sE1Logger.isDebug())
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() demo cert cached", null, null, null);

						try
						{
							demoIs.close();
						}
						catch (IOException e)
						{
							sE1Logger.warn(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore IO close failed", null, null, e);
						}
					}
					else
					{
						sE1Logger.warn(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - failed to load demo keystore, resource null", null, null, null);
					}
				}


				// The keystore type is taken from the file extension, so a ".p12" file is opened
				// as PKCS12 without any type setting.
				keyStore = KeyStore.getInstance(getKeystoreType(keystoreLocation));

				if(is != null)
				{
					if (sE1Logger.isDebug())
						sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore Location " + keystoreLocation, null, null, null);

					keyStore.load(is, keystorePassword.toCharArray());

					keyAliases = keyStore.aliases();
					for(String alias : Collections.list(keyAliases))
					{
						if (sE1Logger.isDebug())
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore Alias " + alias, null, null, null);

						certificate = (X509Certificate) keyStore.getCertificate(alias);
						// KeyStore.getCertificate returns null for an alias that holds no
						// certificate, so such aliases are skipped rather than cached.
						if(certificate != null)
						{
							setLocalKey(alias, (RSAPublicKey) certificate.getPublicKey(), internal);
							if (sE1Logger.isDebug())
								sE1Logger.debug(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore certificate fetched and cached: " + alias, null, null, null);				
						}
					}
				}

				// This point is reached even when no file stream was opened, so a missing keystore
				// is not retried. An exception thrown above skips it and leaves the flag false, so
				// the next validation tries the load again.
				if (internal)
				{
					cacheLoadedInternal = true;
				}
				else
				{
					cacheLoadedExternal = true;
				}
			}
			catch(KeyStoreException e)
			{
				sE1Logger.warn(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore creation failed", null, null, e);
			}
			catch(Exception e)
			{
				sE1Logger.warn(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore read/load failed", null, null, e);
			}
		}
		finally
		{
			// Only the file stream is closed here; the demo stream is closed inside its own
			// branch.
			if(is != null)
			{
				try
				{
					is.close();
				}
				catch (IOException e)
				{
					sE1Logger.warn(31, "OAuthJWTAuthenticationManager: populiateCertificateCache() - Keystore IO close failed", null, null, e);
				}
			}
		}
	}

	/**
	 * Picks the keystore type from the text after the last dot. For example, "/keys/store.P12"
	 * gives "P12", which maps to PKCS12 regardless of letter case. A name with no dot, or whose
	 * only dot is the first character such as ".jks", leaves pos at -1 or 0, so the JVM default
	 * type is used.
	 */
	private static String getKeystoreType(String keystoreFile)
	{
		// auto-detect the keystore type from the file extension; allows JKS and PKCS12
		String keystoreType = KeyStore.getDefaultType();

		//if it fails to find the file extension we will use the default type
		String keystoreExt = null;
		int pos = keystoreFile.lastIndexOf('.');
		if (pos > 0)
		{
			keystoreExt = keystoreFile.substring(pos+1);
		}

		if (keystoreExt != null)
		{
			if (keystoreExt.equalsIgnoreCase("p12"))
			{
				keystoreType = PKCS12_TYPE;
			}
			else if (keystoreExt.equalsIgnoreCase("jks"))
			{
				keystoreType = JKS_TYPE;
			}
			//else - use the default type set above
		}

		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: getKeystoreType() - Keystore Type " + keystoreType + " location " + keystoreLoc, null, null, null);

		return keystoreType;
	}

	/**
	 * Returns false only when both sides are unusable. The internal side is unusable when its
	 * location or password is blank and the demo certificate is off. The external side is unusable
	 * when its location or password is blank.
	 */
	public static boolean isOAuthJWTAuthorizationConfigured()
	{
		boolean configured = true;

		if (((Statics.isNullOrBlank(keystoreLoc) || Statics.isNullOrBlank(keypass)) &&
				!useDemoCert)
				&& (Statics.isNullOrBlank(keystoreLocExt) || Statics.isNullOrBlank(keypassExt)))
		{
			configured = false;
		}

		if (configured)
		{
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: isOAuthJWTAuthorizationConfigured=true", null, null, null);
		}
		else
		{
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: isOAuthJWTAuthorizationConfigured=false", null, null, null);
		}

		return configured;
	}

	/**
	 * Tries each key of one cache until one verifies the token and returns that payload, or null
	 * if none does or the cache is empty. ConcurrentHashMap gives no defined order, so when two
	 * keys would both verify, which one wins is not fixed.
	 */
	private static String verifyLoopCerts(String jwtToken, int loginType) throws Exception
	{
		String payload = null;

		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() loginType: " + loginType, null, null, null);
		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() localKeyExtCache: " + localKeyExtCache, null, null, null);
		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() localKeyCache: " + localKeyCache, null, null, null);

		//login type 2 uses the internal cache
		if (2 == loginType)
		{
			if (localKeyCache == null || localKeyCache.isEmpty())
			{
				sE1Logger.warn(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() - Internal Cache is Empty ", null, null, null);
			}
			
			// Try to validate the JWT using the cache of certificates
			for (String aliasName : localKeyCache.keySet())
			{
				if (sE1Logger.isDebug())
					sE1Logger.debug(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() - Attempt to Validate JWT Token with: " + aliasName, null, null, null);

				payload = getJWTPayload(jwtToken, aliasName, true);

				if (payload != null)
				{
					break;
				}
			}
		}
		//all other login types use the external cache
		else
		{
			if (localKeyExtCache == null || localKeyExtCache.isEmpty())
			{
				sE1Logger.warn(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() - External Cache is Empty ", null, null, null);
			}
			
			// Try to validate the JWT using the cache of certificates
			for (String aliasName : localKeyExtCache.keySet())
			{
				if (sE1Logger.isDebug())
					sE1Logger.debug(31, "OAuthJWTAuthenticationManager: verifyLoopCerts() - Attempt to Validate JWT Token with: " + aliasName, null, null, null);

				payload = getJWTPayload(jwtToken, aliasName, false);

				if (payload != null)
				{
					break;
				}
			}
		}

		return payload;
	}

	/**
	 * Parses the compact JWT, checks its signature with the cached key for aliasName, and returns
	 * the payload text only when the signature matches. A signature mismatch or a parse or
	 * verifier error returns null, which lets verifyLoopCerts move on to the next alias.
	 */
	private static String getJWTPayload(String jwtToken, String aliasName, boolean internal) throws Exception
	{
		JWSObject jwsObject;
		JWSVerifier verifier;

		String payload = null;

		try
		{
			jwsObject = JWSObject.parse(jwtToken);

			//get the public key corresponding to the private key used to sign the JWT
			verifier = new RSASSAVerifier(getPublicKey(aliasName, internal));

			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - Attempt to Validate JWT Token ", null, null, null);

			if(jwsObject.verify(verifier))
			{
				if (sE1Logger.isDebug())
					sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - JWT Token is valid", null, null, null);
				payload = jwsObject.getPayload().toString();
			}
		}
		catch(Exception e)
		{
			sE1Logger.warn(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - JWT token validation failed", null, null, e);
			// Only the two marked error messages are rethrown, so a bad token or an unusable key
			// never stops the loop over aliases.
			if(VALIDATION_ERROR.equals(e.getMessage()) || TIMEOUT_ERROR.equals(e.getMessage()))
			{
				throw e;
			}
		}

		return payload;
	}

	/**
	 * Returns the user id from a token that verifies and has not expired. A null token returns
	 * null without checking anything. Verification failure and expiry throw exceptions whose
	 * messages are VALIDATION_ERROR and TIMEOUT_ERROR. Other failures, such as JSON that cannot be
	 * mapped, are logged and return null because user is still unset at that point.
	 */
	public static String validateOAuthLocal(String jwtTokenSent, int loginType) throws Exception
	{
		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - START, loginType: " + loginType, null, null, null);


		// Both caches are loaded before any verification, on the first call or after an earlier
		// load threw.
		if (!cacheLoadedInternal)
		{
			populiateCertificateCache(keystoreLoc, keypass, true);
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - Load Internal Cache Called", null, null, null);
		}
		if (!cacheLoadedExternal)
		{
			populiateCertificateCache(keystoreLocExt, keypassExt, false);
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - Load External Cache Called", null, null, null);
		}


		String user = null;
		String payload;

		if (jwtTokenSent != null)
		{
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - JWT Token present in request", null, null, null);
			try
			{
				payload = verifyLoopCerts(jwtTokenSent, loginType);

				if (payload == null)
				{
					// Thrown inside the try block so that the catch below logs it once before
					// rethrowing it unchanged.
					throw new Exception(VALIDATION_ERROR);
				}
				else
				{
					//payload has the token assertion
					//we have the raw json text in the token now we can read it into the POJO
					ObjectMapper objectMapper = new ObjectMapper();

					// Disable exception thrown for unknown properties.  If there are fields
					// in the JSON that we don't map on our POJO, we don't want to fail
					// the deserialization.
					objectMapper.configure(
							DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

					LocalOAuthAssertion assertion = objectMapper.readValue(
							payload, LocalOAuthAssertion.class);

					// The user is chosen in order prn, then upn, then sub, and a blank value
					// counts as missing. For example, a payload with an empty prn and upn "jdoe"
					// yields "jdoe".
					user = assertion.getPrn();
					if (sE1Logger.isDebug())
						sE1Logger.debug(31, "InitialOAuthJWTLoginState: validateOAuthLocal() - JWT assertion prn: " + user, null, null, null);

					//fall back to upn when there is no prn
					if (Statics.isNullOrBlank(user))
					{
						user = assertion.getUpn();
						if (sE1Logger.isDebug())
							sE1Logger.debug(31, "InitialOAuthJWTLoginState: validateOAuthLocal() - JWT assertion upn: " + user, null, null, null);
					}

					if (Statics.isNullOrBlank(user))
					{
						//fall back to sub when there is no prn and no upn
						user = assertion.getSub();
						if (sE1Logger.isDebug())
							sE1Logger.debug(31, "InitialOAuthJWTLoginState: validateOAuthLocal() - JWT assertion sub: " + user, null, null, null);
					}
					if (sE1Logger.isDebug())
						sE1Logger.debug(31, "InitialOAuthJWTLoginState: validateOAuthLocal() - JWT assertion principal/E1 User Id: " + user, null, null, null);


					//check to see if the token has timed out or has no expiration. If so kick off a TIMEOUT_ERROR
					Calendar now = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

					// JWT exp is in whole seconds since the epoch, so milliseconds are divided by
					// 1000 before subtracting. For example, exp 1000 with a current time of 990
					// gives 10 and the token is accepted. exp 990 with a current time of 1000
					// gives -10 and the token is rejected. A missing exp gives 0, which is also
					// rejected.
					long unixTime = now.getTimeInMillis()/1000L;
					long calcdTimeout = assertion.getExp() == null ? 0 : assertion.getExp() - unixTime;

					if (calcdTimeout <= 0)
					{
						if (sE1Logger.isDebug())
						{
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - JWT Token assertion has timed out", null, null, null);
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - asertion expiration " + assertion.getExp(), null, null, null);
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - time now " + now.getTimeInMillis()/1000L, null, null, null);
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - difference (expired if negative) " + calcdTimeout, null, null, null);
							sE1Logger.debug(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - system " + System.currentTimeMillis(), null, null, null);

						}
						throw new Exception(TIMEOUT_ERROR);
					}
				}
			}
			catch(Exception e)
			{
				sE1Logger.warn(31, "OAuthJWTAuthenticationManager: validateOAuthLocal() - JWT token validation failed", null, null, e);
				// The same filter as in getJWTPayload: the two marked errors pass to the caller,
				// and anything else ends with a null user.
				if(VALIDATION_ERROR.equals(e.getMessage()) || TIMEOUT_ERROR.equals(e.getMessage()))
				{
					throw e;
				}
			}
		}
		return user;
	}

	private static RSAPublicKey getLocalKey(String aliasName, boolean internal)
	{

		if (internal)
		{
			return localKeyCache.get(aliasName);
		}
		else
		{
			return localKeyExtCache.get(aliasName);
		}
	}

	private static void setLocalKey(String aliasName, RSAPublicKey key, boolean internal)
	{
		if (internal)
		{
			localKeyCache.put(aliasName, key);
		}
		else
		{
			localKeyExtCache.put(aliasName, key);
		}
	}

	/**
	 * Returns the cached key for aliasName from the chosen cache, or null when the alias is
	 * absent. Aliases come from the cache's own key set in verifyLoopCerts, so a lookup misses
	 * only if the entry is removed in between.
	 */
	private static RSAPublicKey getPublicKey(String aliasName, boolean internal) throws Exception
	{

		if(getLocalKey(aliasName, internal) != null)
		{
			if (sE1Logger.isDebug())
				sE1Logger.debug(31, "OAuthJWTAuthenticationManager: getPublicKey() - Keystore certificate returned from cache: " + aliasName, null, null, null);

			return getLocalKey(aliasName, internal);
		}

		if (sE1Logger.isDebug())
			sE1Logger.debug(31, "OAuthJWTAuthenticationManager: getPublicKey() - Keystore failed to find in cache cache: " + aliasName, null, null, null);

		return null;
	}

}
