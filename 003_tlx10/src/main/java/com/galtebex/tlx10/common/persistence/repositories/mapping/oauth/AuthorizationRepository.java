/*
 * Spring Data repository for Authorization, keyed by its String id. Each derived finder matches
 * one column exactly, and findByAnyTokenValue checks all five in one query. Each finder returns
 * Optional: it is empty when nothing matches and throws when more than one row matches.
 */
package com.galtebex.tlx10.common.persistence.repositories.mapping.oauth;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.oauth.Authorization;

import java.util.Optional;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Repository;

@Repository
public interface AuthorizationRepository extends JpaRepository<Authorization, String> {

    /**
     * Derived query: Spring Data builds the state comparison from the method name, so renaming the
     * method or the entity field makes repository creation fail at startup.
     */
    Optional<Authorization> findByState(String state);

    Optional<Authorization> findByAuthorizationCodeValue(String authorizationCode);

    Optional<Authorization> findByAccessTokenValue(String accessToken);

    Optional<Authorization> findByRefreshTokenValue(String refreshToken);

    Optional<Authorization> findByOidcIdTokenValue(String idToken);

    /**
     * The authorization that holds the token as any of its values.
     */
    @Query("select a from Authorization a where a.state = :token" +
            " or a.authorizationCodeValue = :token" +
            " or a.accessTokenValue = :token" +
            " or a.refreshTokenValue = :token" +
            " or a.oidcIdTokenValue = :token")
    Optional<Authorization> findByAnyTokenValue(@Param("token") String token);
}
