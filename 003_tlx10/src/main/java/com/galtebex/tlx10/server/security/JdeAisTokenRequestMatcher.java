/*
 * Decides whether a request carries a token, either in the "jde-AIS-Auth" header or in a body
 * already read by a request wrapper. matches checks the header first, then uses findWrapper to
 * look for a JdeAisRequestWrapper with a non-null token. The body is never read here, so that
 * wrapper must be installed earlier in the filter chain.
 */
package com.galtebex.tlx10.server.security;

import jakarta.servlet.ServletRequest;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class JdeAisTokenRequestMatcher implements RequestMatcher {

    private static Logger logger = LoggerFactory.getLogger(JdeAisTokenRequestMatcher.class);

    @Override
    public boolean matches(HttpServletRequest request) {
        if (request.getHeader("jde-AIS-Auth") != null) {
            logger.debug("Request checked for toke amd found in header 'jde-AIS-Auth'");
            return true;
        }
        JdeAisRequestWrapper aisRequest = findWrapper(request, JdeAisRequestWrapper.class);
        boolean hasTokenInBody = aisRequest != null && aisRequest.getToken() != null;
        logger.debug("Request checked for token in body: {}", hasTokenInBody);
        return hasTokenInBody;
    }

    /**
     * Unwraps one layer at a time, starting with the given request itself. It returns the
     * outermost layer that is assignable to type, or null once it reaches a request that is not a
     * wrapper.
     */
    public <T extends HttpServletRequestWrapper> T findWrapper(HttpServletRequest request, Class<T> type) {
        ServletRequest servletRequest = request;
        while (servletRequest instanceof HttpServletRequestWrapper) {
            if (type.isAssignableFrom(servletRequest.getClass())) {
                return (T) servletRequest;
            }
            servletRequest = ((HttpServletRequestWrapper)servletRequest).getRequest();
        }
        return null;
    }
}
