/*
 * Each test builds a fresh, randomly named in-memory H2 database from the setting schema and
 * writes rows into it directly over JDBC. It then runs the post processor on an environment
 * pointing at that database for instance A1, and reads the properties it added. The tests cover
 * row precedence, Windows sign-in, dialect-driven datasource settings, failures that stop the
 * start, and writing this host's TLS key store to disk.
 */
package com.galtebex.tlx10.server.config;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.UUID;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.core.env.StandardEnvironment;
import org.springframework.mock.env.MockPropertySource;

/** The settings the post processor reads from the setting database into the environment. */
class ReadDbPropertiesPostProcessorTest {

    String url;
    StandardEnvironment environment;

    @BeforeEach
    void settingDatabase() {
        // A random name gives each test its own rows. DB_CLOSE_DELAY=-1 keeps the database alive
        // between the connections that row opens and closes and the later run of the processor.
        url = "jdbc:h2:mem:" + UUID.randomUUID() + ";DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:db/setting-schema.sql'";
        environment = new StandardEnvironment();
        environment.getPropertySources().addLast(new MockPropertySource()
                .withProperty("tl.instance", "A1")
                .withProperty("spring.datasource.setting.url", url)
                .withProperty("spring.datasource.setting.username", "sa")
                .withProperty("spring.datasource.setting.password", "")
                .withProperty("spring.datasource.setting.driverClassName", "org.h2.Driver"));
    }

    /**
     * The table name is concatenated into the SQL, while the name, value and instance are bound as
     * parameters.
     */
    void row(String table, String instance, String name, String value) throws Exception {
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             PreparedStatement insert = connection.prepareStatement(
                     "INSERT INTO " + table + " (NAME, PROPVAL, APPLICATION_INSTANCE_ID) VALUES (?, ?, ?)")) {
            insert.setString(1, name);
            insert.setString(2, value);
            insert.setString(3, instance);
            insert.executeUpdate();
        }
    }

    void process() {
        new ReadDbPropertiesPostProcessor(Supplier::get).postProcessEnvironment(environment, new SpringApplication());
    }

    @Test
    void instanceRowsOverrideDefaultRowsAndLargeRowsOverrideTheirTable() throws Exception {
        row("CONFIGURATION_PROPERTIES", "DEFAULT", "X", "default");
        row("CONFIGURATION_PROPERTIES_LARGE", "DEFAULT", "X", "default large");
        row("CONFIGURATION_PROPERTIES", "A1", "X", "instance");
        row("CONFIGURATION_PROPERTIES", "A1", "Y", "instance");
        row("CONFIGURATION_PROPERTIES_LARGE", "A1", "Y", "instance large");
        row("CONFIGURATION_PROPERTIES", "DEFAULT", "Z", "default");
        row("CONFIGURATION_PROPERTIES", "B2", "Z", "other instance");
        process();
        assertThat(environment.getProperty("tl.X")).isEqualTo("instance");
        assertThat(environment.getProperty("tl.Y")).isEqualTo("instance large");
        assertThat(environment.getProperty("tl.Z")).isEqualTo("default");
        // without rows, the built-in default: the mapping database is H2
        assertThat(environment.getProperty("spring.datasource.mapping.driverClassName")).isEqualTo("org.h2.Driver");
        assertThat(environment.getProperty("waffle.sso.enabled")).isNull();
    }

    @Test
    void windowsModeTurnsOnWindowsSignIn() throws Exception {
        // The WINDOWS authentication type is the only row needed to switch on waffle.sso.enabled.
        row("CONFIGURATION_PROPERTIES", "A1", "AuthenticationType", "WINDOWS");
        process();
        assertThat(environment.getProperty("waffle.sso.enabled")).isEqualTo("true");
    }

    @Test
    void dialectChoosesTheDriverAndItsUrlRules() throws Exception {
        row("CONFIGURATION_PROPERTIES", "A1", "dialect", "SQL_SERVER");
        row("CONFIGURATION_PROPERTIES", "A1", "dbUrl", "jdbc:sqlserver://db:1433;databaseName=tl");
        row("CONFIGURATION_PROPERTIES", "A1", "dbUsername", "tluser");
        process();
        assertThat(environment.getProperty("spring.datasource.mapping.driverClassName")).isEqualTo("com.microsoft.sqlserver.jdbc.SQLServerDriver");
        // The SQL Server URL gets ;encrypt=true appended. dbUsername becomes both the Hikari
        // schema and the Hibernate default schema below.
        assertThat(environment.getProperty("spring.datasource.mapping.url")).isEqualTo("jdbc:sqlserver://db:1433;databaseName=tl;encrypt=true");
        assertThat(environment.getProperty("spring.datasource.mapping.hikari.schema")).isEqualTo("tluser");
        assertThat(environment.getProperty("spring.jpa.mapping.hibernate.default_schema")).isEqualTo("tluser");
    }

    @Test
    void otherDialectsNeedAUrlAndUnknownOnesStopTheStart() throws Exception {
        row("CONFIGURATION_PROPERTIES", "A1", "Dialect", "ORACLE");
        // The row key is capitalised here and still read: ORACLE without a dbUrl row fails for the
        // missing JDBC url.
        assertThatThrownBy(this::process).isInstanceOf(IllegalStateException.class).hasMessageContaining("JDBC url");
        // Builds a new database and environment, so the ORACLE row is gone before DB2 is tried.
        settingDatabase();
        row("CONFIGURATION_PROPERTIES", "A1", "Dialect", "DB2");
        // An unrecognised dialect fails with a different exception type, whose message names the
        // dialect.
        assertThatThrownBy(this::process).isInstanceOf(IllegalArgumentException.class).hasMessageContaining("DB2");
    }

    @Test
    void tlsKeyStoreOfThisHostIsWrittenAndConfigured(@TempDir Path dir) throws Exception {
        row("CONFIGURATION_PROPERTIES", "A1", "useSSL", "true");
        // as large as a key store, so that the database keeps it apart from the row
        byte[] keyStore = new byte[2500];
        // The seed makes the bytes repeatable; they are only copied, never parsed as a key store.
        new java.util.Random(1).nextBytes(keyStore);
        try (Connection connection = DriverManager.getConnection(url, "sa", "");
             PreparedStatement insert = connection.prepareStatement(
                     "INSERT INTO SSL_CONFIGURATION (SERVER, CERTIFICATE, PASSWORD, ALIAS, TYPE) VALUES (?, ?, 'changeit', 'tls', 'PKCS12')")) {
            // The row is keyed by this machine's host name in upper case, so the processor can
            // find its own certificate.
            insert.setString(1, InetAddress.getLocalHost().getHostName().toUpperCase());
            insert.setBytes(2, keyStore);
            insert.executeUpdate();
        }
        // addFirst places this source ahead of the others, so the temporary directory is the
        // location used.
        environment.getPropertySources().addFirst(new MockPropertySource("ssl").withProperty("tl.ssl.location", dir.toString()));
        process();
        // The file name joins the instance and the store type: cert.A1.PKCS12.
        Path keyStoreFile = dir.resolve("cert.A1.PKCS12");
        assertThat(Files.readAllBytes(keyStoreFile)).containsExactly(keyStore);
        assertThat(environment.getProperty("server.ssl.key-store")).isEqualTo(keyStoreFile.toAbsolutePath().toString());
        assertThat(environment.getProperty("server.ssl.key-alias")).isEqualTo("tls");
        assertThat(environment.getProperty("server.ssl.key-store-type")).isEqualTo("PKCS12");
    }
}
