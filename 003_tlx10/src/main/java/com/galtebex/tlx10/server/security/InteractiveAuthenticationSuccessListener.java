/*
 * Logs each interactive login success at info level. When the tl.EnableXREF property is true, only
 * credential-selection results are logged: a chosen credential with its owner, or an owner with no
 * mapping as a failed cross-reference login. Other authentication types are not logged in that
 * mode. Without the property, every authenticated login is logged by name, and unauthenticated
 * results are logged with their class name.
 */
package com.galtebex.tlx10.server.security;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationListener;
import org.springframework.security.authentication.event.InteractiveAuthenticationSuccessEvent;
import org.springframework.stereotype.Component;

@Component
public class InteractiveAuthenticationSuccessListener implements ApplicationListener<InteractiveAuthenticationSuccessEvent> {
    Logger log = LoggerFactory.getLogger(InteractiveAuthenticationSuccessListener.class);
    /**
     * The value is false when the property is not set.
     */
    @Value("${tl.EnableXREF:false}")
    private boolean crossReferenceEnabled;

    @Override
    public void onApplicationEvent(InteractiveAuthenticationSuccessEvent event) {
        if (event.getAuthentication().isAuthenticated()) {
            if (crossReferenceEnabled) {
                if (event.getAuthentication() instanceof CredentialSelectionAuthentication) {
                    CredentialSelectionAuthentication csa = (CredentialSelectionAuthentication) event.getAuthentication();
                    log.info("Successful XREF login for {} ({})", csa.getName(),  csa.getOwner());
                }
                if (event.getAuthentication() instanceof NoCredentialMappedAuthentication) {
                    log.info("Failed XREF login for {}", event.getAuthentication().getName());
                }
            } else {
                log.info("Successful login for {}", event.getAuthentication().getName());
            }
        } else {
            log.info("login attempt for {} {}", event.getAuthentication().getName(), event.getAuthentication().getClass().getName());
        }
    }
}
