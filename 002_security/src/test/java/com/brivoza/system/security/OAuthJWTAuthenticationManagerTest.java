/*
 * Checks validateOAuthLocal against real RSA keys. configure creates three keystores with keytool
 * and loads the demo key from the classpath. It then writes an ini whose [SECURITY] section names
 * the internal JKS and external PKCS12 stores and enables the demo certificate, leaving the third
 * store unconfigured. Each test signs a token with one of these keys and checks either the user
 * returned or the error code carried in the exception message.
 */
package com.brivoza.system.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivoza.system.lib.JdeProperty;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.crypto.RSASSASigner;
import com.nimbusds.jwt.JWTClaimsSet;
import com.nimbusds.jwt.SignedJWT;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Date;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Internal JKS keystore, external PKCS12 keystore and the demo certificate, as an ini file configures them. */
class OAuthJWTAuthenticationManagerTest
{
	@TempDir
	static Path dir;

	static PrivateKey internalKey;
	static PrivateKey externalKey;
	static PrivateKey otherKey;
	static PrivateKey demoKey;

	@BeforeAll
	static void configure() throws Exception
	{
		internalKey = makeKeyPair(dir.resolve("internal.jks"), "internal", "secret1", "JKS");
		externalKey = makeKeyPair(dir.resolve("external.p12"), "external", "secret2", "PKCS12");
		otherKey = makeKeyPair(dir.resolve("other.jks"), "other", "secret3", "JKS");
		KeyStore demo = KeyStore.getInstance("JKS");
		try (InputStream in = OAuthJWTAuthenticationManager.class.getClassLoader()
				.getResourceAsStream("com/brivoza/system/security/jdedemostore.jks"))
		{
			demo.load(in, "demopass".toCharArray());
		}
		demoKey = (PrivateKey) demo.getKey("democert", "demopass".toCharArray());

		Path ini = dir.resolve("jde.ini");
		Files.writeString(ini, "[SECURITY]\n"
				+ "KeystoreLocation=" + dir.resolve("internal.jks") + "\nKeystorePassword=secret1\n"
				+ "KeystoreLocationExt=" + dir.resolve("external.p12") + "\nKeystorePasswordExt=secret2\n"
				+ "UseDemoCert=true\n");
		System.setProperty(JdeProperty.INI_FILE_PROPERTY, ini.toString());
	}

	static PrivateKey makeKeyPair(Path keystore, String alias, String password, String type) throws Exception
	{
		// The running JDK's keytool creates a 2048-bit RSA pair in a new keystore of the given
		// type. The pair is valid for two days and uses the same password for the store and the
		// key.
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
				"-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias,
				"-validity", "2", "-storetype", type, "-keystore", keystore.toString(),
				"-storepass", password, "-keypass", password).redirectErrorStream(true).start();
		// The output is drained before waitFor so that keytool cannot block on a full pipe.
		keytool.getInputStream().readAllBytes();
		// A non-zero exit fails the setup before any key is loaded.
		assertEquals(0, keytool.waitFor());
		KeyStore store = KeyStore.getInstance(type);
		try (InputStream in = Files.newInputStream(keystore))
		{
			store.load(in, password.toCharArray());
		}
		return (PrivateKey) store.getKey(alias, password.toCharArray());
	}

	static String token(PrivateKey key, JWTClaimsSet.Builder claims) throws Exception
	{
		SignedJWT jwt = new SignedJWT(new JWSHeader(JWSAlgorithm.RS256), claims.build());
		jwt.sign(new RSASSASigner(key));
		return jwt.serialize();
	}

	static JWTClaimsSet.Builder valid()
	{
		// Expires ten minutes ahead: 600_000 ms.
		return new JWTClaimsSet.Builder().expirationTime(new Date(System.currentTimeMillis() + 600_000));
	}

	@Test
	void userIsPrnElseUpnElseSub() throws Exception
	{
		// The user is prn when present, else upn, else sub.
		assertEquals("JDE", OAuthJWTAuthenticationManager.validateOAuthLocal(
				token(internalKey, valid().claim("prn", "JDE").claim("upn", "upnuser").subject("subuser")), 2));
		assertEquals("upnuser", OAuthJWTAuthenticationManager.validateOAuthLocal(
				token(internalKey, valid().claim("upn", "upnuser").subject("subuser")), 2));
		assertEquals("subuser", OAuthJWTAuthenticationManager.validateOAuthLocal(
				token(internalKey, valid().subject("subuser")), 2));
	}

	@Test
	void tokenThatNoCertificateVerifiesIs52()
	{
		// otherKey is in no keystore that the ini names, so no certificate verifies the signature
		// and the message is 52.
		Exception e = assertThrows(Exception.class, () -> OAuthJWTAuthenticationManager.validateOAuthLocal(
				token(otherKey, valid().subject("intruder")), 2));
		assertEquals("52", e.getMessage());
	}

	@Test
	void expiredTokenOrOneWithoutExpirationIs53()
	{
		// A token one minute past its expiry gives 53, and so does a token with no exp claim.
		Exception e = assertThrows(Exception.class, () -> OAuthJWTAuthenticationManager.validateOAuthLocal(
				token(internalKey, new JWTClaimsSet.Builder().subject("late")
						.expirationTime(new Date(System.currentTimeMillis() - 60_000))), 2));
		assertEquals("53", e.getMessage());
		assertEquals("53", assertThrows(Exception.class, () -> OAuthJWTAuthenticationManager.validateOAuthLocal(
				token(internalKey, new JWTClaimsSet.Builder().subject("forever")), 2)).getMessage());
	}

	@Test
	void demoCertificateServesLoginType2Only() throws Exception
	{
		String demo = token(demoKey, valid().subject("demouser"));
		// The demo certificate verifies login type 2 only; type 1 gives 52.
		assertEquals("demouser", OAuthJWTAuthenticationManager.validateOAuthLocal(demo, 2));
		assertEquals("52", assertThrows(Exception.class,
				() -> OAuthJWTAuthenticationManager.validateOAuthLocal(demo, 1)).getMessage());
	}

	@Test
	void externalPkcs12KeystoreServesTheOtherLoginTypes() throws Exception
	{
		String external = token(externalKey, valid().subject("extuser"));
		// The external store verifies type 1 but not type 2, which is served by the internal store
		// and the demo certificate.
		assertEquals("extuser", OAuthJWTAuthenticationManager.validateOAuthLocal(external, 1));
		assertEquals("52", assertThrows(Exception.class,
				() -> OAuthJWTAuthenticationManager.validateOAuthLocal(external, 2)).getMessage());
	}

	@Test
	void configuredWithKeystores()
	{
		assertTrue(OAuthJWTAuthenticationManager.isOAuthJWTAuthorizationConfigured());
	}
}
