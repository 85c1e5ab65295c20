package com.galtebex.tlx10.server.security;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * A signed-in owner that no credential is mapped to: it keeps its sign-in, named by the owner, but
 * gets no JDE credentials.
 */
public class NoCredentialMappedAuthentication extends AbstractAuthenticationToken {

    private final String owner;

    public NoCredentialMappedAuthentication(Authentication original, String owner) {
        super(original.getAuthorities());
        this.owner = owner;
        setDetails(original.getDetails());
        setAuthenticated(true);
    }

    public String getOwner() {
        return owner;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return owner;
    }

    @Override
    public String getName() {
        return owner;
    }
}
