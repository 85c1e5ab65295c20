/*
 * Mints a signed JWT for an authenticated principal and never supplies a password. getToken builds
 * an RS256 header and a claims set, then hands both to the injected JwtEncoder and returns the
 * compact token string. The claims hold a random id, with subject and prn both set to the
 * principal name. Each call produces a new token with a ten-minute life.
 */
package com.galtebex.tlx10.server.jde;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.UUID;

import org.springframework.security.core.Authentication;
import org.springframework.security.oauth2.jose.jws.JwsAlgorithm;
import org.springframework.security.oauth2.jose.jws.SignatureAlgorithm;
import org.springframework.security.oauth2.jwt.JwsHeader;
import org.springframework.security.oauth2.jwt.Jwt;
import org.springframework.security.oauth2.jwt.JwtClaimsSet;
import org.springframework.security.oauth2.jwt.JwtEncoder;
import org.springframework.security.oauth2.jwt.JwtEncoderParameters;

public class JwtAuthenticator implements Authenticator {

    /**
     * Whichever key the encoder selects must support RS256, or encoding fails at token time rather
     * than at construction.
     */
    private JwtEncoder jwtEncoder;

    public JwtAuthenticator(JwtEncoder jwtEncoder) {
        this.jwtEncoder = jwtEncoder;
    }

    @Override
    public String getPassword(Authentication credentialResult) {
        return null;
    }

    @Override
    public String getToken(Authentication credentialResult) {
        Jwt jwt = getJwt(credentialResult);
        return jwt.getTokenValue();
    }

    private Jwt getJwt(Authentication credentialResult) {
        JwsAlgorithm jwsAlgorithm = SignatureAlgorithm.RS256;
        JwtClaimsSet.Builder claimsBuilder = JwtClaimsSet.builder();
        JwsHeader.Builder jwsHeaderBuilder = JwsHeader.with(jwsAlgorithm);
        final Instant issuedAt = Instant.now();
        // For example, issued at 12:00:00, the token is valid from 11:58:00 and expires at
        // 12:10:00. A receiver whose clock runs up to two minutes behind still accepts it.
        final Instant expiresAt = issuedAt.plus(10, ChronoUnit.MINUTES);
        final Instant notBefore = issuedAt.minus(2, ChronoUnit.MINUTES);
        // The random UUID gives each token a distinct jti, even for the same principal in the same
        // second.
        claimsBuilder.id(UUID.randomUUID().toString())
                .subject(credentialResult.getName())
                .claim("prn", credentialResult.getName())
                .issuedAt(issuedAt)
                .expiresAt(expiresAt)
                .notBefore(notBefore);

        JwsHeader jwsHeader = jwsHeaderBuilder.build();
        JwtClaimsSet claims = claimsBuilder.build();
        return jwtEncoder.encode(JwtEncoderParameters.from(jwsHeader, claims));
    }
}
