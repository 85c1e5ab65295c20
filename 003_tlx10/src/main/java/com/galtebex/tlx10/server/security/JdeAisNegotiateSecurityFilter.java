/*
 * Sends each request either to the Waffle negotiate filter or straight down the chain, depending
 * on how it carries credentials, and records in a request attribute whether Windows authentication
 * was taken. A non-Bearer Authorization header goes to negotiation, and a jde-AIS-Auth header
 * skips it. Otherwise the JSON body is read through JdeAisRequestWrapper: a body token skips
 * negotiation, while a username with a password, or anything else, is negotiated.
 */
package com.galtebex.tlx10.server.security;

import com.nimbusds.jose.shaded.gson.JsonSyntaxException;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.GenericFilterBean;

import waffle.spring.NegotiateSecurityFilter;
import waffle.util.AuthorizationHeader;

public class JdeAisNegotiateSecurityFilter extends GenericFilterBean {


    private NegotiateSecurityFilter negotiateSecurityFilter;
    private static final String WINDOWS_AUTHENTICATION_ATTR = "WINDOWS_AUTHENTICATION";

    public JdeAisNegotiateSecurityFilter(NegotiateSecurityFilter negotiateSecurityFilter) {
        this.negotiateSecurityFilter = negotiateSecurityFilter;
    }

    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain chain) throws IOException, ServletException {
        final HttpServletRequest request = (HttpServletRequest) servletRequest;
        final HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Every request starts at false so later code reads a defined value; only the header
        // branch and the username-and-password branch set it to true.
        request.setAttribute(WINDOWS_AUTHENTICATION_ATTR, Boolean.FALSE);

        final AuthorizationHeader authorizationHeader = new AuthorizationHeader(request);

        if (!authorizationHeader.isNull() && !authorizationHeader.isBearerAuthorizationHeader()) {
            logger.debug("[galtebex.WaffleNegotiateSecurityFilter] Authorization present");
            request.setAttribute(WINDOWS_AUTHENTICATION_ATTR, Boolean.TRUE);
            // Wrapping buffers any JSON body, so it can still be read downstream after the wrapper
            // has parsed it.
            negotiateSecurityFilter.doFilter(new JdeAisRequestWrapper(request), response, chain);
        } else if (request.getHeader("jde-AIS-Auth") != null) {
            logger.debug("[galtebex.WaffleNegotiateSecurityFilter] jde-AIS-Auth present");
            chain.doFilter(servletRequest, servletResponse);
        } else {
            JdeAisRequestWrapper preserveBodyRequest = new JdeAisRequestWrapper(request);
            try {
                if (preserveBodyRequest.getToken() != null) {
                    // A token in the body is passed on without negotiation
                    chain.doFilter(preserveBodyRequest, response);
                } else if (preserveBodyRequest.getPassword() != null && preserveBodyRequest.getUsername() != null) {
                    // The attribute is set on the wrapper, which forwards it to the wrapped
                    // request. The wrapper also presents these body credentials to the negotiate
                    // filter as a Basic Authorization header.
                    preserveBodyRequest.setAttribute(WINDOWS_AUTHENTICATION_ATTR, Boolean.TRUE);
                    negotiateSecurityFilter.doFilter(preserveBodyRequest, response, chain);
                } else {
                    negotiateSecurityFilter.doFilter(preserveBodyRequest,response,chain);
                }
            } catch (JsonSyntaxException e) {
                logger.debug("[galtebex.WaffleNegotiateSecurityFilter] json error: " + e.getMessage());
                negotiateSecurityFilter.doFilter(preserveBodyRequest, response, chain);
            }
        }

    }
}
