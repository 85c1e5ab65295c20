/*
 * Logs every successful authentication event with the user name and a client address taken from
 * the current request. The token class picks the message. The OAuth2 authorization-server, OAuth2
 * client login, Windows and SAML2 kinds are logged at debug level. Any other class is logged at
 * error level with its class name appended. Authentications that are not marked authenticated are
 * logged separately as attempts, and only the authorization-code request and access-token kinds
 * among them stay at debug level.
 */
package com.galtebex.tlx10.server.security;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationSuccessEvent;
import org.springframework.security.oauth2.client.authentication.OAuth2LoginAuthenticationToken;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AccessTokenAuthenticationToken;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2AuthorizationCodeRequestAuthenticationToken;
import org.springframework.security.oauth2.server.authorization.authentication.OAuth2ClientAuthenticationToken;
import org.springframework.security.saml2.provider.service.authentication.Saml2Authentication;
import org.springframework.stereotype.Component;

import waffle.spring.WindowsAuthenticationToken;

@Component
public class AuthenticationSuccessListener implements ApplicationListener<AuthenticationSuccessEvent> {
    Logger log = LoggerFactory.getLogger(AuthenticationSuccessListener.class);

    @Autowired
    private HttpServletRequest request;

    @Override
    public void onApplicationEvent(AuthenticationSuccessEvent event) {
        String xfHeader = request.getHeader("X-Forwarded-For");
        // The first comma-separated X-Forwarded-For entry is used as it stands, untrimmed, and the
        // remote address is used only when the header is absent.
        String clientIpAddress = xfHeader == null ? request.getRemoteAddr() : xfHeader.split(",")[0];
        String loggedUserName = event.getAuthentication().getName();
        // The first matching instanceof branch wins and later branches are skipped, so the order
        // of the checks decides the message whenever a token would match more than one type.
        if (event.getAuthentication().isAuthenticated()) {
            if (event.getAuthentication() instanceof OAuth2AuthorizationCodeRequestAuthenticationToken) {
                // Only the address is logged for this kind; the user name is left out of the
                // message.
                log.debug("OAuth2 Client Authorization Code Request from {}",clientIpAddress);
            } else if (event.getAuthentication() instanceof OAuth2AccessTokenAuthenticationToken) {
                log.debug("OAuth2 Client Access Token for {} from {}",loggedUserName, clientIpAddress);
            } else if (event.getAuthentication() instanceof OAuth2ClientAuthenticationToken) {
                log.debug("OAuth2 Client Login for {} from {}",loggedUserName, clientIpAddress);
            } else if (event.getAuthentication() instanceof OAuth2LoginAuthenticationToken) {
                log.debug("OAuth2 Provider Login for {} from {}", loggedUserName, clientIpAddress);
            } else if (event.getAuthentication() instanceof WindowsAuthenticationToken) {
                log.debug("Waffle Windows Login for {} from {}", loggedUserName, clientIpAddress);
            } else if (event.getAuthentication() instanceof Saml2Authentication) {
                log.debug("SAML2 Login for {} from {}", loggedUserName, clientIpAddress);
            } else {
                // An authenticated token of any type not matched above lands here. The error level
                // and the class name keep it visible even when debug output is off.
                log.error("Successful login for {} from {} {}", loggedUserName, clientIpAddress, event.getAuthentication().getClass().getName());
            }
        } else {
            // Events whose authentication is not marked authenticated are logged as attempts. Only
            // the two OAuth2 kinds below are kept at debug level.
            if (event.getAuthentication() instanceof OAuth2AuthorizationCodeRequestAuthenticationToken) {
                log.debug("OAuth2 Client Authorization Code Request attempt from {}",clientIpAddress);
            } else if (event.getAuthentication() instanceof OAuth2AccessTokenAuthenticationToken) {
                log.debug("OAuth2 Client Access Token attempt for {} from {}",loggedUserName, clientIpAddress);
            } else {
                log.error("Successful login attempt for {} from {} {}", loggedUserName, clientIpAddress, event.getAuthentication().getClass().getName());
            }
        }
    }
}
