package com.galtebex.tlx10.server.security;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs the given filter once per request: not again for the forwards and includes of a request it
 * already ran for.
 */
public class OncePerRequestDelegateFilter extends OncePerRequestFilter {

    private final Filter delegate;

    public OncePerRequestDelegateFilter(Filter delegate) {
        this.delegate = delegate;
    }

    @Override
    protected String getAlreadyFilteredAttributeName() {
        return delegate.getClass().getName() + ALREADY_FILTERED_SUFFIX;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws ServletException, IOException {
        delegate.doFilter(request, response, chain);
    }
}
