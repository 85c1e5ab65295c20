/*
 * Builds one Spring property source from defaults and database rows before the application context
 * starts, then adds it to the environment just after the system environment variables. It starts
 * from ConfigurationProperties.DEFAULTS, then overlays rows for the DEFAULT scope and then this
 * instance from two tables over one short-lived JDBC connection, so later reads win. It also reads
 * the SSL row for this host and closes the pool before using it. From the merged values it derives
 * the Windows SSO flag, the server SSL settings and the mapping datasource properties. Failures
 * while reading a single table are logged and skipped, while other SQL or I/O failures abort
 * startup as a RuntimeException.
 */
package com.galtebex.tlx10.server.config;

import com.galtebex.tlx10.common.configuration.ConfigurationProperties;
import com.galtebex.tlx10.common.persistence.DatabaseDialect;
import com.galtebex.tlx10.common.persistence.entities.domain.setting.configuration.SSLConfiguration;

import java.io.Closeable;
import java.io.IOException;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;
import javax.sql.rowset.serial.SerialBlob;

import org.apache.commons.logging.Log;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.env.EnvironmentPostProcessor;
import org.springframework.boot.jdbc.DataSourceBuilder;
import org.springframework.boot.logging.DeferredLogFactory;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.util.LinkedCaseInsensitiveMap;

public class ReadDbPropertiesPostProcessor implements EnvironmentPostProcessor {

    /**
     * Every key from defaults and database rows gets this prefix, and getPropertyValue adds it
     * again on lookup, so "Dialect" reads "tl.Dialect".
     */
    private static final String PROPS_PREFIX = "tl.";

    private static final String PROPERTY_SOURCE_NAME = "databaseProperties";

    private final Log log;

    public ReadDbPropertiesPostProcessor(DeferredLogFactory logFactory) {
        this.log = logFactory.getLog(ReadDbPropertiesPostProcessor.class);
    }

    @Override
    public void postProcessEnvironment(ConfigurableEnvironment environment, SpringApplication application) {

        String instanceId = environment.getProperty(PROPS_PREFIX + "instance");
        String certFileDir = environment.getProperty(PROPS_PREFIX + "ssl.location");

        // Case-insensitive keys let a row named "dialect" replace the default "Dialect", and
        // lookups match either spelling.
        Map<String, Object> propertySource = new LinkedCaseInsensitiveMap<>();
        for (Map.Entry<String, String> entry : ConfigurationProperties.DEFAULTS.entrySet()) {
            propertySource.put(PROPS_PREFIX + entry.getKey(), entry.getValue());
        }

        try {
            // Built only from the spring.datasource.setting.* properties, which must already be in
            // the environment from earlier sources.
            DataSource ds = DataSourceBuilder.create()
                    .username(environment.getProperty("spring.datasource.setting.username"))
                    .password(environment.getProperty("spring.datasource.setting.password"))
                    .url(environment.getProperty("spring.datasource.setting.url"))
                    .driverClassName(environment.getProperty("spring.datasource.setting.driverClassName"))
                    .build();
            SSLConfiguration sslConfiguration = null;
            try (Connection connection = ds.getConnection()) {
                // Order matters because put overwrites. Instance rows beat DEFAULT rows, and the
                // LARGE table beats the regular table within a scope. For example, a dbUrl in both
                // DEFAULT and the instance scope keeps the instance value.
                readConfigProperties("DEFAULT", propertySource, connection, "CONFIGURATION_PROPERTIES");
                readConfigProperties("DEFAULT", propertySource, connection, "CONFIGURATION_PROPERTIES_LARGE");
                readConfigProperties(instanceId, propertySource, connection, "CONFIGURATION_PROPERTIES");
                readConfigProperties(instanceId, propertySource, connection, "CONFIGURATION_PROPERTIES_LARGE");
                sslConfiguration = readSSLConfiguration(connection);
            } finally {
                // the pool is only needed here
                if (ds instanceof Closeable closeable) {
                    closeable.close();
                }
            }
            // The value is compared case-sensitively, so only exactly "WINDOWS" turns on the
            // unprefixed waffle flag.
            if ("WINDOWS".equals(getPropertyValue(propertySource, "AuthenticationType"))) {
                propertySource.put("waffle.sso.enabled", "true");
            }
            // Runs after the connection is closed, so it relies on the copied certificate blob.
            setupSsl(propertySource, sslConfiguration, instanceId, certFileDir);
            loadMappingProperties(propertySource);
            if (log.isDebugEnabled()) {
                for (Map.Entry<String, Object> property : propertySource.entrySet()) {
                    String key = property.getKey();
                    // password values are masked in the log
                    Object value = key.toLowerCase().contains("password") ? "******" : property.getValue();
                    log.debug(key + " = " + value);
                }
            }
            // Placed after systemEnvironment, these values rank below environment variables and
            // above any source that comes after it.
            environment.getPropertySources().addAfter("systemEnvironment", new MapPropertySource(PROPERTY_SOURCE_NAME, propertySource));
        } catch (SQLException | IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void setupSsl(Map<String, Object> propertySource, SSLConfiguration sslConfiguration,
                          String instanceId, String certFileDir) {
        Object useSSL = getPropertyValue(propertySource, "useSSL");
        // parseBoolean only accepts "true" in any case, so "yes" or "1" leaves SSL off. A null
        // sslConfiguration also leaves it off.
        if (useSSL != null && Boolean.parseBoolean(useSSL.toString()) && sslConfiguration != null) {
            try {
                Path certFile = writeCertificate(sslConfiguration, instanceId, certFileDir);
                // The server.ssl keys are added only after the certificate file is written, so a
                // failed write adds none of them.
                propertySource.put("server.ssl.enabled", true);
                propertySource.put("server.ssl.key-store", certFile.toAbsolutePath().toString());
                propertySource.put("server.ssl.key-alias", sslConfiguration.getAlias());
                propertySource.put("server.ssl.key-password", sslConfiguration.getPassword());
                propertySource.put("server.ssl.key-store-password", sslConfiguration.getPassword());
                propertySource.put("server.ssl.key-store-type", sslConfiguration.getType());
                propertySource.put("server.ssl.protocol", "TLSv1.2");
            } catch (Exception e) {
               log.error("Failed to init SSL certificate, will continue in http", e);
            }
        }
    }

    private Path writeCertificate(SSLConfiguration sslConfiguration, String instanceId, String certFileDir)
            throws SQLException, IOException {
        Path certFileDirPath = Path.of(certFileDir);
        Files.createDirectories(certFileDirPath);
        // With instance "node1" and type "PKCS12", this gives certFileDir/cert.node1.PKCS12, so
        // each instance on one host gets its own file.
        Path certFile = certFileDirPath.resolve("cert." + instanceId + "." + sslConfiguration.getType().toString());
        if (Files.exists(certFile)) {
            log.warn("Existing SSL certificate detected, will be overridden");
        }
        Blob certBlob = sslConfiguration.getCertificate();
        // Blob positions are 1-based, so this reads the whole blob. The int cast assumes the
        // certificate is under 2 GB.
        int blobLength = (int) certBlob.length();
        byte[] blobAsBytes = certBlob.getBytes(1, blobLength);
        // Files.write with no options creates or truncates the file, which is how an existing
        // certificate gets replaced.
        Files.write(certFile, blobAsBytes);
        log.info("SSL certificate written to " + certFile.toAbsolutePath().toString());
        return certFile;
    }

    private void readConfigProperties(String instanceId, Map<String, Object> propertySource,
                                      Connection connection, String tableName) {
        // The table name is joined into the SQL text; only the instance id is bound as a
        // parameter.
        try (PreparedStatement preparedStatement = connection.prepareStatement(
                "SELECT NAME, PROPVAL FROM " + tableName + " WHERE APPLICATION_INSTANCE_ID = ?")) {
            preparedStatement.setString(1, instanceId);
            try (ResultSet rs = preparedStatement.executeQuery()) {
                while (rs.next()) {
                    String name = rs.getString("NAME");
                    Object value = rs.getString("PROPVAL");
                    // Values are kept as strings, and each name gets the "tl." prefix before it
                    // goes into the shared map.
                    propertySource.put(PROPS_PREFIX + name, value);
                }
            }
        } catch (SQLException e) {
            log.error("Failed to load configuration properties from table " + tableName + " for instance {}" + instanceId +
                    " with error: " + e.getMessage());
        }
    }

    private SSLConfiguration readSSLConfiguration(Connection connection) throws IOException {
        // Matches the lowercased local host name against the lowercased SERVER column and skips
        // RAW_TEXT rows. Only the first matching row is used.
        String serverName = InetAddress.getLocalHost().getHostName();
        try (PreparedStatement preparedStatement = connection.prepareStatement(
                "select SERVER, CERTIFICATE, PASSWORD, ALIAS, TYPE from SSL_CONFIGURATION where lower (server) = ? " +
                        "and (type) != 'RAW_TEXT'")) {
            preparedStatement.setString(1, serverName.toLowerCase());
            try (ResultSet rs = preparedStatement.executeQuery()) {
                if (rs.next()) {
                    String server = rs.getString("SERVER");
                    // copied, as the blob is read after the connection is closed
                    Blob certificate = new SerialBlob(rs.getBlob("CERTIFICATE"));
                    String password = rs.getNString("PASSWORD");
                    String alias = rs.getNString("ALIAS");
                    String type = rs.getNString("TYPE");
                    return new SSLConfiguration(server, certificate, password, alias, type);
                }
            }
        } catch (SQLException e) {
            log.error("Failed to load ssl configuration for server " + serverName + " with error: " + e.getMessage());
        }
        // Null means no matching row or a failed query, and setupSsl then leaves SSL off.
        return null;
    }

    private void loadMappingProperties(Map<String, Object> propertySource) {
        // configure mapping db
        String dialect = getPropertyValue(propertySource, "Dialect");
        if (dialect == null) {
            log.warn("Dialect is not configured for mapping db, will use H2");
            dialect = DatabaseDialect.H2.getValue();
        }
        // Only with H2 may dbUrl be missing; the mapping url is then left unset for other sources
        // to supply.
        boolean useEnvironmentDefault = DatabaseDialect.H2.getValue().equals(dialect);

        String driver;
        if (DatabaseDialect.H2.getValue().equals(dialect)) {
            driver = "org.h2.Driver";
        } else if (DatabaseDialect.ORACLE.getValue().equals(dialect)) {
            driver = "oracle.jdbc.OracleDriver";
        } else if (DatabaseDialect.SQL_SERVER.getValue().equals(dialect)) {
            driver = "com.microsoft.sqlserver.jdbc.SQLServerDriver";
        } else {
            // Any dialect other than the three listed stops startup here, before any mapping
            // property is set.
            throw new IllegalArgumentException("Unsupported dialect \"" + dialect + "\" no idea which driver to load.");
        }
        propertySource.put("spring.datasource.mapping.driverClassName", driver);

        String url = getPropertyValue(propertySource, "dbUrl");
        if (url != null && !"".equals(url.trim())) {
            // ";encrypt=true" is appended unless the url contains both "trustServerCertificate"
            // and "encrypt=false". A url with only "encrypt=false" still gets the suffix.
            if (DatabaseDialect.SQL_SERVER.getValue().equals(dialect) &&
                    (!url.contains("trustServerCertificate") || !url.contains("encrypt=false"))) {
                url = url.concat(";encrypt=true");
            }
            propertySource.put("spring.datasource.mapping.url", url);
        } else {
            // For Oracle or SQL Server, a blank or missing dbUrl stops startup.
            if (!useEnvironmentDefault) {
                throw new IllegalStateException("JDBC url for mapping db is not configured");
            }
        }

        String username = getPropertyValue(propertySource, "dbUsername");
        if (username != null && !"".equals(username.trim())) {
            propertySource.put("spring.datasource.mapping.username", username);
            // For Oracle and SQL Server, the username also becomes the Hikari schema and the
            // Hibernate default schema.
            if (dialectNeedsSchema(dialect)) {
                propertySource.put("spring.datasource.mapping.hikari.schema", username);
                propertySource.put("spring.jpa.mapping.hibernate.default_schema", username);
            }
        }

        String password = getPropertyValue(propertySource, "dbPassword");
        // A blank password is skipped, the same as a missing one.
        if (password != null && !"".equals(password.trim())) {
            propertySource.put("spring.datasource.mapping.password", password);
        }
    }

    private static boolean dialectNeedsSchema(String dialect) {
        // For these dialects the username is explicitly set as hikari schema and hibernate default schema.
        if (DatabaseDialect.ORACLE.getValue().equals(dialect)) {
            return true;
        }
        return DatabaseDialect.SQL_SERVER.getValue().equals(dialect);
    }

    private static String getPropertyValue(Map<String, Object> propertySource, String configName) {
        Object propertyValue = propertySource.get(PROPS_PREFIX + configName);
        // Non-string values, such as defaults, are turned into strings, and a missing key gives
        // null.
        return propertyValue != null ? String.valueOf(propertyValue) : null;
    }
}
