/*
 * Binds the tl.* keys for the enterprise admin connection and the password policy into one mutable
 * bean. The #{null} defaults let the context start with any key absent.
 */
package com.galtebex.tlx10.server.config.properties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Enterprise server connection and admin credentials for password resets. Every value is null when
 * its key is unset. doResetPassword asserts every value before use.
 */
@Configuration
public class JdeAdminProperties {

    @Value("${tl.jdeEntServer:#{null}}")
    private String jdeAdminServer;

    /**
     * A value that does not convert to an integer fails bean creation at startup. It does not
     * become null.
     */
    @Value("${tl.jdeEntPort:#{null}}")
    private Integer jdeAdminPort;

    @Value("${tl.jdeEntEnvironment:#{null}}")
    private String environment;

    @Value("${tl.jdeEntUser:#{null}}")
    private String jdeAdminUser;

    @Value("${tl.jdeEntPassword:#{null}}")
    private String jdeAdminPassword;

    /**
     * Kept as a string and substituted verbatim into the reset request. For example, a value of 90
     * becomes the mnFrequency parameter text 90.
     */
    @Value("${tl.TLMaxFrequency:#{null}}")
    private String maxFrequency;

    /**
     * Also a raw string, placed unchanged into the mnAllowedAttempts parameter of the reset
     * request.
     */
    @Value("${tl.TLMaxAllowedAttempts:#{null}}")
    private String maxAllowedAttempts;

    public String getJdeAdminServer() {
        return jdeAdminServer;
    }

    /**
     * Setters replace the bound values without checks, so a blank value set here is not rejected
     * until a reset runs.
     */
    public void setJdeAdminServer(String jdeAdminServer) {
        this.jdeAdminServer = jdeAdminServer;
    }

    public Integer getJdeAdminPort() {
        return jdeAdminPort;
    }

    public void setJdeAdminPort(Integer jdeAdminPort) {
        this.jdeAdminPort = jdeAdminPort;
    }

    public String getEnvironment() {
        return environment;
    }

    public void setEnvironment(String environment) {
        this.environment = environment;
    }

    public String getJdeAdminUser() {
        return jdeAdminUser;
    }

    public void setJdeAdminUser(String jdeAdminUser) {
        this.jdeAdminUser = jdeAdminUser;
    }

    public String getJdeAdminPassword() {
        return jdeAdminPassword;
    }

    public void setJdeAdminPassword(String jdeAdminPassword) {
        this.jdeAdminPassword = jdeAdminPassword;
    }

    public String getMaxFrequency() {
        return maxFrequency;
    }

    public void setMaxFrequency(String maxFrequency) {
        this.maxFrequency = maxFrequency;
    }

    public String getMaxAllowedAttempts() {
        return maxAllowedAttempts;
    }

    public void setMaxAllowedAttempts(String maxAllowedAttempts) {
        this.maxAllowedAttempts = maxAllowedAttempts;
    }
}
