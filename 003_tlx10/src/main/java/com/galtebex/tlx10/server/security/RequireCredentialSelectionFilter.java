/*
 * Servlet filter that may forward a request to a configured URI instead of continuing the chain.
 * Requests accepted by the supplied matcher always pass through unchanged. For the other requests
 * it reads the current Authentication from SecurityContextHolder and, when the conditions below
 * hold, forwards to the URI. Before forwarding, it saves the original request in a session-based
 * RequestCache if none is stored yet, so the request can be restored later.
 */
package com.galtebex.tlx10.server.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.GenericFilterBean;

public class RequireCredentialSelectionFilter extends GenericFilterBean {

    Logger log = LoggerFactory.getLogger(RequireCredentialSelectionFilter.class);

    /**
     * Target of a server-side forward through the request dispatcher, so the client still sees the
     * original URL.
     */
    private String clientSelectionProcessesUri;
    private RequestMatcher requestMatcher;
    /**
     * Created here and not configurable; it holds the original request in the HTTP session.
     */
    private RequestCache requestCache = new HttpSessionRequestCache();

    public RequireCredentialSelectionFilter(String clientSelectionProcessesUri, RequestMatcher requestMatcher) {
        this.clientSelectionProcessesUri = clientSelectionProcessesUri;
        this.requestMatcher = requestMatcher;
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {

        if(!requestMatcher.matches((HttpServletRequest)request)) {
            Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
            log.debug("Authentication {}", authentication);
            // if continue parameter then allow to continue too
            boolean isContinue = request.getParameter("continue") != null;

            // Forwarding requires an authenticated, non-anonymous authentication that is not
            // NoCredentialMappedAuthentication. It must also be either another type, or a
            // CredentialSelectionAuthentication whose isUserSelected is true with no "continue"
            // parameter. For example, a CredentialSelectionAuthentication request carrying
            // ?continue=1 continues down the chain untouched.
            if(authentication != null && authentication.isAuthenticated()
                    && !(authentication instanceof AnonymousAuthenticationToken)
                    && !(authentication instanceof NoCredentialMappedAuthentication)
                    && (!(authentication instanceof CredentialSelectionAuthentication)
                        || (!isContinue
                            && CredentialSelectionAuthentication.class.cast(authentication).isUserSelected())
            )) {
                log.debug("forward {}", ((HttpServletRequest) request).getRequestURI());
                SavedRequest savedRequest = requestCache.getRequest((HttpServletRequest)request, (HttpServletResponse)response);
                // Only saves when nothing is cached yet, so later forwarded requests do not
                // overwrite the first stored target.
                if (savedRequest == null) {
                    requestCache.saveRequest((HttpServletRequest) request, (HttpServletResponse) response);
                }

                request.getRequestDispatcher(clientSelectionProcessesUri).forward(request, response);
                // Returning here keeps the rest of the chain from running on a response the
                // forward has already produced.
                return;
            }
        }
        log.debug("untouched {}", ((HttpServletRequest)request).getRequestURI());
        chain.doFilter(request, response);
    }

}
