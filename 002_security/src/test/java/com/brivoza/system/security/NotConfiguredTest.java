package com.brivoza.system.security;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.brivoza.system.lib.JdeProperty;
import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Runs in a JVM of its own (surefire reuseForks=false): the manager reads its settings once. */
class NotConfiguredTest
{
	@Test
	void notConfiguredWithoutKeystoresOrDemoCertificate(@TempDir Path dir) throws Exception
	{
		Path ini = dir.resolve("jde.ini");
		Files.writeString(ini, "[SECURITY]\nKeystoreLocation=" + dir.resolve("internal.jks") + "\nUseDemoCert=false\n");
		System.setProperty(JdeProperty.INI_FILE_PROPERTY, ini.toString());
		assertFalse(OAuthJWTAuthenticationManager.isOAuthJWTAuthorizationConfigured());
	}
}
