package com.galtebex.tlx10.server.oauth;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;

import org.springframework.security.jackson2.SecurityJackson2Modules;
import org.springframework.security.oauth2.server.authorization.jackson2.OAuth2AuthorizationServerJackson2Module;

/**
 * The JSON form that the authorization server's settings, attributes and token metadata are kept in.
 */
final class OAuth2Json {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    static {
        OBJECT_MAPPER.registerModules(SecurityJackson2Modules.getModules(OAuth2Json.class.getClassLoader()));
        OBJECT_MAPPER.registerModule(new OAuth2AuthorizationServerJackson2Module());
    }

    private OAuth2Json() {
    }

    /** The map of the JSON, or an empty map for none. */
    static Map<String, Object> parseMap(String data) {
        if (data == null) {
            return new HashMap<>();
        }
        try {
            return OBJECT_MAPPER.readValue(data, new TypeReference<Map<String, Object>>() {
            });
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static String writeMap(Map<String, Object> data) {
        try {
            return OBJECT_MAPPER.writeValueAsString(data);
        } catch (Exception e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }
}
