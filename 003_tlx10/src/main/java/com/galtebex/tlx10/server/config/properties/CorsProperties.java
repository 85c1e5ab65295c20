/*
 * Reads six tl.CORS_* settings into mutable fields once, when Spring creates the bean; a field
 * stays null when its key is absent, so callers can tell an unset key from an empty one. Spring
 * converts a comma-separated value to a List, for example GET,POST to [GET, POST]. The setters let
 * code replace a value later without changing the settings.
 */
package com.galtebex.tlx10.server.config.properties;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

/**
 * Cross-origin settings of every path, from the tl.CORS_* settings (lists are comma-separated); unset keys allow nothing.
 */
@Configuration
public class CorsProperties {

    @Value("${tl.CORS_allowedOrigins:#{null}}")
    private List<String> allowedOrigins;

    @Value("${tl.CORS_allowedOriginPatterns:#{null}}")
    private List<String> allowedOriginPatterns;

    @Value("${tl.CORS_allowedMethods:#{null}}")
    private List<String> allowedMethods;

    /**
     * Boolean rather than boolean, so an unset key stays null instead of becoming false.
     */
    @Value("${tl.CORS_allowCredentials:#{null}}")
    private Boolean allowCredentials;

    @Value("${tl.CORS_allowedHeaders:#{null}}")
    private List<String> allowedHeaders;

    /**
     * Long rather than long, so an unset key stays null; a non-numeric value fails bean creation
     * at startup.
     */
    @Value("${tl.CORS_maxAge:#{null}}")
    private Long maxAge;

    public List<String> getAllowedOrigins() {
        return allowedOrigins;
    }

    public void setAllowedOrigins(List<String> allowedOrigins) {
        this.allowedOrigins = allowedOrigins;
    }

    public List<String> getAllowedOriginPatterns() {
        return allowedOriginPatterns;
    }

    public void setAllowedOriginPatterns(List<String> allowedOriginPatterns) {
        this.allowedOriginPatterns = allowedOriginPatterns;
    }

    public List<String> getAllowedMethods() {
        return allowedMethods;
    }

    public void setAllowedMethods(List<String> allowedMethods) {
        this.allowedMethods = allowedMethods;
    }

    public Boolean getAllowCredentials() {
        return allowCredentials;
    }

    public void setAllowCredentials(Boolean allowCredentials) {
        this.allowCredentials = allowCredentials;
    }

    public List<String> getAllowedHeaders() {
        return allowedHeaders;
    }

    public void setAllowedHeaders(List<String> allowedHeaders) {
        this.allowedHeaders = allowedHeaders;
    }

    public Long getMaxAge() {
        return maxAge;
    }

    public void setMaxAge(Long maxAge) {
        this.maxAge = maxAge;
    }
}
