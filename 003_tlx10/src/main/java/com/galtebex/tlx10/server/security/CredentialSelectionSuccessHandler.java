package com.galtebex.tlx10.server.security;

import jakarta.servlet.ServletException;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.Authentication;
import org.springframework.security.web.authentication.SavedRequestAwareAuthenticationSuccessHandler;
import org.springframework.security.web.savedrequest.HttpSessionRequestCache;
import org.springframework.security.web.savedrequest.RequestCache;
import org.springframework.web.util.UriComponentsBuilder;

/**
 * Success handler of the sign-ins in cross reference mode: goes back to the request that was saved
 * before the sign-in or the credential selection. A credential the user chose goes on with the
 * "continue" parameter, so that RequireCredentialSelectionFilter lets it through instead of asking
 * again, also when no request was saved.
 */
public class CredentialSelectionSuccessHandler extends SavedRequestAwareAuthenticationSuccessHandler {

    private final RequestCache requestCache = new HttpSessionRequestCache();

    public CredentialSelectionSuccessHandler() {
        setRequestCache(requestCache);
    }

    @Override
    public void onAuthenticationSuccess(HttpServletRequest request, HttpServletResponse response,
                                        Authentication authentication) throws ServletException, IOException {
        if (authentication instanceof CredentialSelectionAuthentication selection && selection.isUserSelected()
                && requestCache.getRequest(request, response) == null) {
            clearAuthenticationAttributes(request);
            getRedirectStrategy().sendRedirect(request, response, UriComponentsBuilder
                    .fromUriString(getDefaultTargetUrl()).queryParam("continue").build().toUriString());
            return;
        }
        super.onAuthenticationSuccess(request, response, authentication);
    }
}
