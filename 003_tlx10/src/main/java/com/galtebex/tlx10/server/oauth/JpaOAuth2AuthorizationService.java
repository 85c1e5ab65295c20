package com.galtebex.tlx10.server.oauth;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.oauth.Authorization;
import com.galtebex.tlx10.common.persistence.repositories.mapping.oauth.AuthorizationRepository;

import java.security.Principal;
import java.time.Instant;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import org.springframework.dao.DataRetrievalFailureException;
import org.springframework.security.authentication.UsernamePasswordAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.OAuth2AccessToken;
import org.springframework.security.oauth2.core.OAuth2RefreshToken;
import org.springframework.security.oauth2.core.OAuth2Token;
import org.springframework.security.oauth2.core.endpoint.OAuth2ParameterNames;
import org.springframework.security.oauth2.core.oidc.OidcIdToken;
import org.springframework.security.oauth2.core.oidc.endpoint.OidcParameterNames;
import org.springframework.security.oauth2.server.authorization.OAuth2Authorization;
import org.springframework.security.oauth2.server.authorization.OAuth2AuthorizationCode;
import org.springframework.security.oauth2.server.authorization.OAuth2AuthorizationService;
import org.springframework.security.oauth2.server.authorization.OAuth2TokenType;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * The authorizations of the authorization server, kept in the mapping database: their attributes
 * and token metadata as JSON. The signed-in principal is kept by its name and authorities, whatever
 * kind of sign-in made it.
 */
@Transactional("mappingTransactionManager")
public class JpaOAuth2AuthorizationService implements OAuth2AuthorizationService {

    private final AuthorizationRepository authorizationRepository;
    private final RegisteredClientRepository registeredClientRepository;

    public JpaOAuth2AuthorizationService(AuthorizationRepository authorizationRepository,
                                         RegisteredClientRepository registeredClientRepository) {
        this.authorizationRepository = authorizationRepository;
        this.registeredClientRepository = registeredClientRepository;
    }

    @Override
    public void save(OAuth2Authorization authorization) {
        authorizationRepository.save(toEntity(authorization));
    }

    @Override
    public void remove(OAuth2Authorization authorization) {
        authorizationRepository.deleteById(authorization.getId());
    }

    @Override
    public OAuth2Authorization findById(String id) {
        return authorizationRepository.findById(id).map(this::toObject).orElse(null);
    }

    @Override
    public OAuth2Authorization findByToken(String token, OAuth2TokenType tokenType) {
        Optional<Authorization> result;
        if (tokenType == null) {
            result = authorizationRepository.findByAnyTokenValue(token);
        } else if (OAuth2ParameterNames.STATE.equals(tokenType.getValue())) {
            result = authorizationRepository.findByState(token);
        } else if (OAuth2ParameterNames.CODE.equals(tokenType.getValue())) {
            result = authorizationRepository.findByAuthorizationCodeValue(token);
        } else if (OAuth2TokenType.ACCESS_TOKEN.equals(tokenType)) {
            result = authorizationRepository.findByAccessTokenValue(token);
        } else if (OAuth2TokenType.REFRESH_TOKEN.equals(tokenType)) {
            result = authorizationRepository.findByRefreshTokenValue(token);
        } else if (OidcParameterNames.ID_TOKEN.equals(tokenType.getValue())) {
            result = authorizationRepository.findByOidcIdTokenValue(token);
        } else {
            result = Optional.empty();
        }
        return result.map(this::toObject).orElse(null);
    }

    private OAuth2Authorization toObject(Authorization entity) {
        RegisteredClient registeredClient = registeredClientRepository.findById(entity.getRegisteredClientId());
        if (registeredClient == null) {
            throw new DataRetrievalFailureException("The RegisteredClient with id '" + entity.getRegisteredClientId()
                    + "' was not found in the RegisteredClientRepository.");
        }
        OAuth2Authorization.Builder builder = OAuth2Authorization.withRegisteredClient(registeredClient)
                .id(entity.getId())
                .principalName(entity.getPrincipalName())
                .authorizationGrantType(new AuthorizationGrantType(entity.getAuthorizationGrantType()))
                .authorizedScopes(StringUtils.commaDelimitedListToSet(entity.getAuthorizedScopes()))
                .attributes(attributes -> attributes.putAll(OAuth2Json.parseMap(entity.getAttributes())));
        if (entity.getState() != null) {
            builder.attribute(OAuth2ParameterNames.STATE, entity.getState());
        }
        if (entity.getAuthorizationCodeValue() != null) {
            builder.token(new OAuth2AuthorizationCode(entity.getAuthorizationCodeValue(),
                            entity.getAuthorizationCodeIssuedAt(), entity.getAuthorizationCodeExpiresAt()),
                    metadata -> metadata.putAll(OAuth2Json.parseMap(entity.getAuthorizationCodeMetadata())));
        }
        if (entity.getAccessTokenValue() != null) {
            builder.token(new OAuth2AccessToken(OAuth2AccessToken.TokenType.BEARER, entity.getAccessTokenValue(),
                            entity.getAccessTokenIssuedAt(), entity.getAccessTokenExpiresAt(),
                            StringUtils.commaDelimitedListToSet(entity.getAccessTokenScopes())),
                    metadata -> metadata.putAll(OAuth2Json.parseMap(entity.getAccessTokenMetadata())));
        }
        if (entity.getRefreshTokenValue() != null) {
            builder.token(new OAuth2RefreshToken(entity.getRefreshTokenValue(),
                            entity.getRefreshTokenIssuedAt(), entity.getRefreshTokenExpiresAt()),
                    metadata -> metadata.putAll(OAuth2Json.parseMap(entity.getRefreshTokenMetadata())));
        }
        if (entity.getOidcIdTokenValue() != null) {
            builder.token(new OidcIdToken(entity.getOidcIdTokenValue(), entity.getOidcIdTokenIssuedAt(),
                            entity.getOidcIdTokenExpiresAt(), OAuth2Json.parseMap(entity.getOidcIdTokenClaims())),
                    metadata -> metadata.putAll(OAuth2Json.parseMap(entity.getOidcIdTokenMetadata())));
        }
        return builder.build();
    }

    private Authorization toEntity(OAuth2Authorization authorization) {
        Authorization entity = new Authorization();
        entity.setId(authorization.getId());
        entity.setRegisteredClientId(authorization.getRegisteredClientId());
        entity.setPrincipalName(authorization.getPrincipalName());
        entity.setAuthorizationGrantType(authorization.getAuthorizationGrantType().getValue());
        entity.setAuthorizedScopes(StringUtils.collectionToCommaDelimitedString(authorization.getAuthorizedScopes()));
        entity.setAttributes(OAuth2Json.writeMap(storableAttributes(authorization.getAttributes())));
        entity.setState(authorization.getAttribute(OAuth2ParameterNames.STATE));

        setToken(authorization.getToken(OAuth2AuthorizationCode.class), entity::setAuthorizationCodeValue,
                entity::setAuthorizationCodeIssuedAt, entity::setAuthorizationCodeExpiresAt, entity::setAuthorizationCodeMetadata);

        OAuth2Authorization.Token<OAuth2AccessToken> accessToken = authorization.getToken(OAuth2AccessToken.class);
        setToken(accessToken, entity::setAccessTokenValue, entity::setAccessTokenIssuedAt,
                entity::setAccessTokenExpiresAt, entity::setAccessTokenMetadata);
        if (accessToken != null) {
            entity.setAccessTokenType(accessToken.getToken().getTokenType().getValue());
            entity.setAccessTokenScopes(StringUtils.collectionToCommaDelimitedString(accessToken.getToken().getScopes()));
        }

        setToken(authorization.getToken(OAuth2RefreshToken.class), entity::setRefreshTokenValue,
                entity::setRefreshTokenIssuedAt, entity::setRefreshTokenExpiresAt, entity::setRefreshTokenMetadata);

        OAuth2Authorization.Token<OidcIdToken> oidcIdToken = authorization.getToken(OidcIdToken.class);
        setToken(oidcIdToken, entity::setOidcIdTokenValue, entity::setOidcIdTokenIssuedAt,
                entity::setOidcIdTokenExpiresAt, entity::setOidcIdTokenMetadata);
        if (oidcIdToken != null) {
            entity.setOidcIdTokenClaims(OAuth2Json.writeMap(oidcIdToken.getClaims()));
        }
        return entity;
    }

    /**
     * The attributes with the signed-in principal as a plain authenticated token of its name and
     * authorities, which the JSON mapping knows whatever kind of sign-in made the principal.
     */
    private static Map<String, Object> storableAttributes(Map<String, Object> attributes) {
        Map<String, Object> storable = new HashMap<>(attributes);
        if (storable.get(Principal.class.getName()) instanceof Authentication principal
                && !(principal instanceof UsernamePasswordAuthenticationToken)) {
            storable.put(Principal.class.getName(), UsernamePasswordAuthenticationToken.authenticated(principal.getName(), null,
                    principal.getAuthorities().stream().map(a -> new SimpleGrantedAuthority(a.getAuthority())).toList()));
        }
        return storable;
    }

    private void setToken(OAuth2Authorization.Token<? extends OAuth2Token> token, Consumer<String> value,
                          Consumer<Instant> issuedAt, Consumer<Instant> expiresAt, Consumer<String> metadata) {
        if (token != null) {
            value.accept(token.getToken().getTokenValue());
            issuedAt.accept(token.getToken().getIssuedAt());
            expiresAt.accept(token.getToken().getExpiresAt());
            metadata.accept(OAuth2Json.writeMap(token.getMetadata()));
        }
    }
}
