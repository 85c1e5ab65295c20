/*
 * Authentication token that wraps a WindowsAuthenticationToken. It keeps the wrapped token's
 * authorities and credentials and marks itself authenticated, but exposes the user name without
 * its domain prefix as both name and principal.
 */
package com.galtebex.tlx10.server.security;

import java.security.Principal;

import org.springframework.security.authentication.AbstractAuthenticationToken;

import waffle.spring.WindowsAuthenticationToken;

public class SimpleWindowsAuthenticationToken extends AbstractAuthenticationToken {

	private WindowsAuthenticationToken delegate;
	
	public SimpleWindowsAuthenticationToken(WindowsAuthenticationToken authentication) {
		super(authentication.getAuthorities());
		this.delegate = authentication;
		super.setAuthenticated(true);
	}
	@Override
	public Object getCredentials() {
		return delegate.getCredentials();
	}
	@Override
	public Object getPrincipal() {
		String name = getName();
		// The principal is a lambda Principal whose getName returns the stripped name captured
		// when getPrincipal was called.
		return (Principal) () -> name;
	}
	// strips the domain part of a DOMAIN\\user name
	@Override
	public String getName() {
		String fqn = delegate.getName();
		String[] parts = fqn.split("\\\\");
		// "DOMAIN\alice" gives "alice", and a name with no backslash is returned unchanged. With
		// several backslashes, only the second segment is kept.
		return parts.length > 1? parts[1]: parts[0];
	}
}
