/*
 * Logs every bad-credentials login failure at error level, with the attempted user name and a
 * client address taken from the current request.
 */
package com.galtebex.tlx10.server.security;

import jakarta.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.AuthenticationFailureBadCredentialsEvent;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationFailureListener implements ApplicationListener<AuthenticationFailureBadCredentialsEvent> {
    Logger log = LoggerFactory.getLogger(AuthenticationFailureListener.class);

    @Autowired
    private HttpServletRequest request;

    @Override
    public void onApplicationEvent(AuthenticationFailureBadCredentialsEvent event) {
        String xfHeader = request.getHeader("X-Forwarded-For");
        String clientIpAddress = xfHeader == null ? request.getRemoteAddr() : xfHeader.split(",")[0];
        log.error("Failed login attempt for {} from {}", event.getAuthentication().getName(), clientIpAddress);
    }
}
