/*
 * Stops every request, except ones for error or static resource paths, unless the license check
 * passes. isLicenseExpiring either returns whether to show an expiry warning or throws. A warning
 * result is stored as the licenseWarning request attribute before the chain continues. A thrown
 * license exception forwards the request with a message to /tl/license-missing instead.
 */
package com.galtebex.tlx10.server.web;

import com.galtebex.tlx10.common.license.LicenseExpiredException;
import com.galtebex.tlx10.common.license.LicenseMissingOrInvalidException;
import com.galtebex.tlx10.common.license.LicenseValidator;
import com.galtebex.tlx10.common.persistence.repositories.setting.audit.LogonHistoryRepository;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.AntPathMatcher;

public class LicenseFilter implements Filter {

    Logger logger = LoggerFactory.getLogger(LicenseFilter.class);

    /**
     * When null, no key is configured and the check counts distinct logins instead.
     */
    private String license;
    private boolean showLicenseWarning;
    private LogonHistoryRepository logonHistoryRepository;

    // Paths that are served without a license check
    private String[] patterns = new String[] { "/error", "/css/**", "/images/**", "/js/**", "/logos/**" };
    private AntPathMatcher antPathMatcher = new AntPathMatcher();

    public LicenseFilter(String license, boolean showLicenseWarning, LogonHistoryRepository logonHistoryRepository) {
        this.license = license;
        this.showLicenseWarning = showLicenseWarning;
        this.logonHistoryRepository = logonHistoryRepository;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpServletRequest req = (HttpServletRequest) request;


        for (String pattern : patterns) {
            // The servlet path leaves out the context path, so patterns are relative to the
            // application root.
            String pathInfo = req.getServletPath();
            logger.debug("Pattern {} Path: {}", pattern, pathInfo);
            if (antPathMatcher.match(pattern, pathInfo)) {
                chain.doFilter(request, response);
                return;
            }
        }

        try {
            // The check runs before the chain, so a failed check keeps the request from reaching
            // later filters and controllers.
            request.setAttribute("licenseWarning", isLicenseExpiring() );
            chain.doFilter(request, response);
        } catch (LicenseMissingOrInvalidException e) {
            redirectLicenseIssue(request, response, "You have more than 10 users configured and the license key cannot be verified.");
        } catch (LicenseExpiredException e) {
            redirectLicenseIssue(request, response, "You have more than 10 users configured and your Transparent Logon license key has expired.");
        }

    }

    private void redirectLicenseIssue(ServletRequest request, ServletResponse response, String message) throws ServletException, IOException {
        request.setAttribute("message", message);

        // A forward rather than a redirect keeps the message attribute on the same request.
        request.getRequestDispatcher("/tl/license-missing").forward(request, response);

    }

    /**
     * Returns true only for a key that validates with warnings on and under 14 days left: 13 days
     * gives true, 14 gives false. With no key, more than 10 distinct logins throws, and 10 or
     * fewer returns false.
     */
    public boolean isLicenseExpiring() throws LicenseMissingOrInvalidException, LicenseExpiredException {
        if (license != null) {
            long daysToExpire = LicenseValidator.validateLicense(license);
            if (showLicenseWarning) {
                return daysToExpire < 14;
            }
        } else if (logonHistoryRepository.getDistinctLogins() > 10) {
            throw new LicenseMissingOrInvalidException();
        }
        return false;
    }
}
