package com.galtebex.tlx10.server.security;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.authentication.InsufficientAuthenticationException;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.web.AuthenticationEntryPoint;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.security.web.savedrequest.SavedRequest;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Serves the login URL of WINDOWS mode, /login/redirect: a user who is not signed in yet gets the
 * entry point's challenge; a signed-in user goes back to the request saved before the login (such as
 * an authorization request of the authorization server), or to the home page.
 */
public class LoginRedirectFilter extends OncePerRequestFilter {

    public static final String LOGIN_REDIRECT_URI = "/login/redirect";

    private final RequestMatcher loginRedirectMatcher = new AntPathRequestMatcher(LOGIN_REDIRECT_URI);
    private final RequestCache requestCache = new HttpSessionRequestCache();
    private final AuthenticationEntryPoint entryPoint;

    public LoginRedirectFilter(AuthenticationEntryPoint entryPoint) {
        this.entryPoint = entryPoint;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        if (!loginRedirectMatcher.matches(request)) {
            chain.doFilter(request, response);
            return;
        }
        Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
        if (authentication == null || !authentication.isAuthenticated() || authentication instanceof AnonymousAuthenticationToken) {
            entryPoint.commence(request, response, new InsufficientAuthenticationException("Windows sign-in required"));
            return;
        }
        SavedRequest savedRequest = requestCache.getRequest(request, response);
        response.sendRedirect(savedRequest != null ? savedRequest.getRedirectUrl() : request.getContextPath() + "/");
    }
}
