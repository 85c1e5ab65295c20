package com.galtebex.tlx10.server.security;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.Authentication;

/**
 * The signed-in owner mapped to one of its credentials: named by the credential's system user name,
 * with the owner's authorities and e-mail address, and whether the owner chose the credential.
 */
public class CredentialSelectionAuthentication extends AbstractAuthenticationToken {

    private final String systemUserName;
    private final String owner;
    private final String ownerEmail;
    private final boolean userSelected;

    public CredentialSelectionAuthentication(Authentication original, String systemUserName, String owner,
                                             String ownerEmail, boolean userSelected) {
        super(original.getAuthorities());
        this.systemUserName = systemUserName;
        this.owner = owner;
        this.ownerEmail = ownerEmail;
        this.userSelected = userSelected;
        setDetails(original.getDetails());
        setAuthenticated(true);
    }

    public String getSystemUserName() {
        return systemUserName;
    }

    public String getOwner() {
        return owner;
    }

    public String getOwnerEmail() {
        return ownerEmail;
    }

    public boolean isUserSelected() {
        return userSelected;
    }

    @Override
    public Object getCredentials() {
        return null;
    }

    @Override
    public Object getPrincipal() {
        return systemUserName;
    }

    @Override
    public String getName() {
        return systemUserName;
    }
}
