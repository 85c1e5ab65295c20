package com.galtebex.tlx10.server.oauth;

import com.galtebex.tlx10.common.persistence.entities.domain.setting.oauth.Client;
import com.galtebex.tlx10.common.persistence.repositories.setting.oauth.ClientRepository;

import java.util.Set;

import org.springframework.security.oauth2.core.AuthorizationGrantType;
import org.springframework.security.oauth2.core.ClientAuthenticationMethod;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClient;
import org.springframework.security.oauth2.server.authorization.client.RegisteredClientRepository;
import org.springframework.security.oauth2.server.authorization.settings.ClientSettings;
import org.springframework.security.oauth2.server.authorization.settings.TokenSettings;
import org.springframework.util.StringUtils;

/**
 * The OAuth2 clients of one application instance, kept in the CLIENT table of the setting database.
 * A client's id is its client id.
 */
public class JpaRegisteredClientRepository implements RegisteredClientRepository {

    private final ClientRepository clientRepository;
    private final String applicationInstanceId;

    public JpaRegisteredClientRepository(ClientRepository clientRepository, String applicationInstanceId) {
        this.clientRepository = clientRepository;
        this.applicationInstanceId = applicationInstanceId;
    }

    @Override
    public void save(RegisteredClient registeredClient) {
        clientRepository.save(toEntity(registeredClient));
    }

    @Override
    public RegisteredClient findById(String id) {
        return findByClientId(id);
    }

    @Override
    public RegisteredClient findByClientId(String clientId) {
        return clientRepository.findByClientIdAndApplicationInstanceId(clientId, applicationInstanceId)
                .map(this::toObject).orElse(null);
    }

    private RegisteredClient toObject(Client client) {
        RegisteredClient.Builder builder = RegisteredClient.withId(client.getClientId())
                .clientId(client.getClientId())
                .clientIdIssuedAt(client.getClientIdIssuedAt())
                .clientSecret(client.getClientSecret())
                .clientSecretExpiresAt(client.getClientSecretExpiresAt())
                .clientName(client.getClientName() != null ? client.getClientName() : client.getClientId())
                .clientAuthenticationMethods(methods -> split(client.getClientAuthenticationMethods())
                        .forEach(method -> methods.add(new ClientAuthenticationMethod(method))))
                .authorizationGrantTypes(types -> split(client.getAuthorizationGrantTypes())
                        .forEach(type -> types.add(new AuthorizationGrantType(type))))
                .redirectUris(uris -> uris.addAll(split(client.getRedirectUris())))
                .postLogoutRedirectUris(uris -> uris.addAll(split(client.getPostLogoutRedirectUris())))
                .scopes(scopes -> scopes.addAll(split(client.getScopes())));
        // The row's settings are put over the defaults, so that a row may name only some of them.
        if (StringUtils.hasText(client.getClientSettings())) {
            builder.clientSettings(ClientSettings.builder().settings(settings -> settings.putAll(OAuth2Json.parseMap(client.getClientSettings()))).build());
        }
        if (StringUtils.hasText(client.getTokenSettings())) {
            builder.tokenSettings(TokenSettings.builder().settings(settings -> settings.putAll(OAuth2Json.parseMap(client.getTokenSettings()))).build());
        }
        return builder.build();
    }

    private Client toEntity(RegisteredClient registeredClient) {
        Client client = new Client();
        client.setClientId(registeredClient.getClientId());
        client.setApplicationInstanceId(applicationInstanceId);
        client.setClientIdIssuedAt(registeredClient.getClientIdIssuedAt());
        client.setClientSecret(registeredClient.getClientSecret());
        client.setClientSecretExpiresAt(registeredClient.getClientSecretExpiresAt());
        client.setClientName(registeredClient.getClientName());
        client.setClientAuthenticationMethods(StringUtils.collectionToCommaDelimitedString(
                registeredClient.getClientAuthenticationMethods().stream().map(ClientAuthenticationMethod::getValue).toList()));
        client.setAuthorizationGrantTypes(StringUtils.collectionToCommaDelimitedString(
                registeredClient.getAuthorizationGrantTypes().stream().map(AuthorizationGrantType::getValue).toList()));
        client.setRedirectUris(StringUtils.collectionToCommaDelimitedString(registeredClient.getRedirectUris()));
        client.setPostLogoutRedirectUris(StringUtils.collectionToCommaDelimitedString(registeredClient.getPostLogoutRedirectUris()));
        client.setScopes(StringUtils.collectionToCommaDelimitedString(registeredClient.getScopes()));
        client.setClientSettings(OAuth2Json.writeMap(registeredClient.getClientSettings().getSettings()));
        client.setTokenSettings(OAuth2Json.writeMap(registeredClient.getTokenSettings().getSettings()));
        return client;
    }

    private static Set<String> split(String values) {
        return StringUtils.commaDelimitedListToSet(values == null ? "" : values.replace(" ", ""));
    }
}
