/*
 * Resets a user's password on the enterprise server with an XML callmethod request.
 * doResetPassword reads connection and policy values from JdeAdminProperties and generates a
 * random password. It then fills the getResetTemplate placeholders by plain string replacement and
 * sends the document through the static xmlRequestFactory. The new password reaches the caller
 * only after execute returns without throwing. All state is static, so reassigning
 * xmlRequestFactory changes how every later reset is sent.
 */
package com.galtebex.tlx10.server.jde;

import com.brivoza.system.xml.XMLRequest;
import com.galtebex.tlx10.server.config.properties.JdeAdminProperties;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class JdePasswordResetUtility {
    /**
     * Shared by all calls. Assigning another factory redirects every subsequent request.
     */
    public static XMLRequestFactory xmlRequestFactory = new XMLRequestFactory();

    /**
     * The replacements run one after another over the whole string. A substituted value that
     * itself contains a token still pending replacement would be rewritten as well.
     */
    private static final String ADMIN_USER_PLACEHOLDER = "{adminUserPlaceholder}";
    private static final String ADMIN_PASSWORD_PLACEHOLDER = "{adminPasswordPlaceholder}";

    private static final String ENVIRONMENT_PLACEHOLDER = "{environmentPlaceholder}";

    private static final String USER_PLACEHOLDER = "{userPlaceholder}";

    private static final String PASSWORD_PLACEHOLDER = "{passwordPlaceholder}";

    private static final String LAST_CHANGE_DATE_PLACEHOLDER = "{lastChangeDatePlaceholder}";

    private static final String PASSWORD_CHANGE_FREQUENCY = "{mnFrequencyPlaceholder}";
    private static final String PASSWORD_CHANGE_MAXIMUM_ALLOWED_ATTEMPTS = "{mnAllowedAttemptPlaceholder}";

    private static Logger logger = LoggerFactory.getLogger(JdePasswordResetUtility.class);

    /**
     * jde administrative password reset endpoint requires a significant number of properties to be set,
     * it is best to use a direct xml string and premade template for the purpose
     *
     * @param forceImmediateChange - require immediate password change
     * @return - the template for the password reset
     */
    public static String getResetTemplate(boolean forceImmediateChange) {
        // String.replace fills every occurrence of a token. The admin user is filled both in the
        // user attribute and in szUser, and the target user both in szGroup and in szToUser. The
        // szForceImmediatePasswordCh parameter appears, set to 1, only when forceImmediateChange
        // is true; otherwise it is left out. mnRetryCount is fixed at 1.
        return  "<?xml version='1.0' ?> " +
                "<jdeRequest type='callmethod' user='" + ADMIN_USER_PLACEHOLDER + "' " +
                "    pwd='" + ADMIN_PASSWORD_PLACEHOLDER + "' " +
                "    environment='" + ENVIRONMENT_PLACEHOLDER + "' session=''> " +
                "<callMethod name='F98OWSECUpdateRecords'> " +

                "<params> " +
                "<param name='szGroup'>" + USER_PLACEHOLDER + "</param> " +
                "<param name='szOWPassword'>" + PASSWORD_PLACEHOLDER + "</param> " +
                "<param name='szSystemUser'> </param> " +
                "<param name='szSystemPassword'> </param> " +
                "<param name='jdLastChangeDate'>" + LAST_CHANGE_DATE_PLACEHOLDER + "</param> " +
                "<param name='mnFrequency'>" + PASSWORD_CHANGE_FREQUENCY + "</param> " +
                "<param name='cAllUsers'> </param> " +
                "<param name='szDataSource'> </param> " +
                "<param name='mnAllowedAttempts'>" + PASSWORD_CHANGE_MAXIMUM_ALLOWED_ATTEMPTS + "</param> " +
                "<param name='mnRetryCount'>1</param> " +
                "<param name='szUser'>" + ADMIN_USER_PLACEHOLDER + "</param> " +
                "<param name='szToUser'>" + USER_PLACEHOLDER + "</param> " +
                (forceImmediateChange ? "<param name='szForceImmediatePasswordCh'>1</param> " : "" ) +
                "<param name='szEnabledUser'> </param> " +
                "<param name='cOverrideFlag'> </param> " +
                "<param name='cReturnCode'> </param> " +
                "</params> " +
                "</callMethod>" +
                "</jdeRequest>";
    }

    /**
     * Expects a non-null user. The returned password is the one generated here; when the request
     * fails, IllegalStateException is thrown instead.
     */
    public static String doResetPassword(
            String user,
            boolean forceImmediateChange,
            boolean isEmail,
            JdeAdminProperties adminProperties) {
        // A null user throws NullPointerException here, before anything is logged or checked.
        var targetUserName = user.toUpperCase();
        logger.info("JDE Password reset util: resetting password for user: {}", targetUserName);
        String jdeAdminServer = adminProperties.getJdeAdminServer();
        Integer jdeAdminPort = adminProperties.getJdeAdminPort();
        String environment = adminProperties.getEnvironment();
        String jdeAdminUser = adminProperties.getJdeAdminUser();
        String jdeAdminPassword = adminProperties.getJdeAdminPassword();
        String maxFrequency = adminProperties.getMaxFrequency();
        String maxAllowedAttempts = adminProperties.getMaxAllowedAttempts();

        // Throws IllegalArgumentException before any password is generated when the server, port,
        // environment, admin credentials, max frequency or max allowed attempts are blank.
        Assert.hasText(jdeAdminServer, "Enterprise admin server not configured");
        // The port is only null-checked, so any integer, including zero or a negative one, passes.
        Assert.notNull(jdeAdminPort, "Enterprise admin server port not configured");
        Assert.hasText(environment, "Enterprise admin environment not configured");
        Assert.hasText(jdeAdminUser, "Enterprise admin user not configured");
        Assert.hasText(jdeAdminPassword, "Enterprise admin password not configured");
        Assert.hasText(maxFrequency, "Password max frequency not configured");
        Assert.hasText(maxAllowedAttempts, "Password max allowed attempts not configured");

        // This runs after every assertion, so a configuration error fails before a password is
        // created.
        String password = PasswordGenerator.generateRandomPassword();

        // isEmail true gives 2000/01/01 and false gives 2020/01/01.
        String lastChangeDate = determineLastChangeDate(isEmail);

        String requestString = getResetTemplate(forceImmediateChange);
        requestString = requestString.replace(ADMIN_USER_PLACEHOLDER, jdeAdminUser);
        requestString = requestString.replace(ENVIRONMENT_PLACEHOLDER, environment);
        // The name is escaped after upper-casing. For example, o'neil becomes O'NEIL and then
        // O&apos;NEIL, which cannot end a single-quoted value.
        requestString = requestString.replace(USER_PLACEHOLDER, StringEscapeUtils.escapeXml(targetUserName));
        requestString = requestString.replace(LAST_CHANGE_DATE_PLACEHOLDER, lastChangeDate);
        requestString = requestString.replace(PASSWORD_PLACEHOLDER, password);

        // escaped so that the admin password may contain xml unsafe characters
        requestString = requestString.replace(ADMIN_PASSWORD_PLACEHOLDER, StringEscapeUtils.escapeXml(jdeAdminPassword));

        // Both policy values go in verbatim, so whatever text is configured is exactly what the
        // server receives.
        requestString = requestString.replace(PASSWORD_CHANGE_FREQUENCY, maxFrequency);
        requestString = requestString.replace(PASSWORD_CHANGE_MAXIMUM_ALLOWED_ATTEMPTS, maxAllowedAttempts);

        // Both passwords are left out of this log entry.
        logger.info("JDE Password reset util: reset details: \n" +
                        "Environment: {}\n" +
                        "JDE admin User: {}\n" +
                        "Max frequency: {}\n" +
                        "Max allowed attempts: {}\n" +
                        "Target username: {}\n",
                environment, jdeAdminUser, maxFrequency, maxAllowedAttempts, targetUserName);

        try {
            // The port is unboxed to int here, which is why the notNull check above is needed.
            XMLRequest xmlRequest = xmlRequestFactory.createXMLRequest(
                    requestString,
                    jdeAdminServer,
                    jdeAdminPort);
            // The result is only logged, never inspected. Any response that execute returns
            // without throwing counts as success.
            String result = xmlRequest.execute();
            logger.debug("JDE Password reset util: user: ({}) reset result : {}", targetUserName, result);
        } catch (Exception t) {
            logger.error("JDE Password reset util: user: (" + targetUserName + ") error on password reset: ", t);
            // no password is handed out that was never set
            throw new IllegalStateException("Password reset failed for user " + targetUserName, t);
        }
        return password;
    }

    /**
     * Picks one of two fixed last-change dates for the jdLastChangeDate parameter, depending on
     * isEmail.
     */
    private static String determineLastChangeDate(boolean isEmail) {
        if (isEmail) {
            return "2000/01/01";
        }
        return "2020/01/01";
    }

}
