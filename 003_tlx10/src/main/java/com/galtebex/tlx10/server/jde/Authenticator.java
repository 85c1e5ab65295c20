/*
 * Derives a password or a token from an Authentication; JwtAuthenticator fills only the token.
 */
package com.galtebex.tlx10.server.jde;

import org.springframework.security.core.Authentication;

public interface Authenticator {

    String getPassword(Authentication credentialResult);

    String getToken(Authentication credentialResult);
}
