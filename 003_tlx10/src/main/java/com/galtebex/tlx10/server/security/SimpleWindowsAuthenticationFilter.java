/*
 * Authentication filter that converts a WindowsAuthenticationToken already in the security context
 * into a SimpleWindowsAuthenticationToken. requiresAuthentication ignores the URL and triggers
 * processing only when such a token is present. attemptAuthentication then wraps that token, and
 * the base class handles the success path. A private copy of the context holder strategy keeps
 * both methods reading from the same strategy that the base class is given.
 */
package com.galtebex.tlx10.server.security;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextHolderStrategy;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.util.Assert;

import waffle.spring.WindowsAuthenticationToken;

public class SimpleWindowsAuthenticationFilter extends AbstractAuthenticationProcessingFilter {

	/**
	 * Starts as the global strategy and is replaced whenever setSecurityContextHolderStrategy is
	 * called.
	 */
	private SecurityContextHolderStrategy securityContextHolderStrategy = SecurityContextHolder.getContextHolderStrategy();
	
	@Override
	public void setSecurityContextHolderStrategy(SecurityContextHolderStrategy securityContextHolderStrategy) {
	    Assert.notNull(securityContextHolderStrategy, "securityContextHolderStrategy cannot be null");
	    this.securityContextHolderStrategy = securityContextHolderStrategy;
	    // Also handed to the superclass, so the context it writes on success is the one this class
	    // reads.
	    super.setSecurityContextHolderStrategy(securityContextHolderStrategy);
	}
	
	protected SimpleWindowsAuthenticationFilter() {
        super("/**");
    }
    @Override
    protected boolean requiresAuthentication(HttpServletRequest request, HttpServletResponse response) {
    		Authentication  authentication = securityContextHolderStrategy.getContext().getAuthentication();
    	    // instanceof is false for null, so a request with no authentication is not processed.
    	    return (authentication instanceof WindowsAuthenticationToken);
    }
    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException, ServletException {
    		Authentication  authentication = securityContextHolderStrategy.getContext().getAuthentication();
    		// The cast holds because the base class calls this only after requiresAuthentication
    		// has found a WindowsAuthenticationToken.
    		return new SimpleWindowsAuthenticationToken((WindowsAuthenticationToken)authentication);
    }
}
