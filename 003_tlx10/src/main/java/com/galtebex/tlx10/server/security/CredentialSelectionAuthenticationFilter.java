/*
 * Runs after a user is authenticated: it looks up the credentials mapped to that user's name and
 * replaces the current authentication with one bound to a single credential. The lookup is by
 * owner, ignoring case, and it retries with the part after a backslash. When there is one match,
 * or the user has chosen through the "User" parameter, the choice goes through the parent's
 * authentication flow in request attributes that attemptAuthentication reads back. When there are
 * several matches, their names are passed down the chain for a selection page. The constructor
 * turns the selector on only for the default URI.
 */
package com.galtebex.tlx10.server.security;

import com.galtebex.tlx10.common.persistence.entities.domain.mapping.Credential;
import com.galtebex.tlx10.common.persistence.repositories.mapping.CredentialRepository;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.annotation.Order;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.AuthenticationException;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.security.core.context.SecurityContextHolderStrategy;
import org.springframework.security.web.authentication.AbstractAuthenticationProcessingFilter;
import org.springframework.security.web.context.RequestAttributeSecurityContextRepository;
import org.springframework.security.web.context.SecurityContextRepository;
import org.springframework.util.Assert;

@Order(1000)
public class CredentialSelectionAuthenticationFilter extends AbstractAuthenticationProcessingFilter {
    /**
     * These request attributes carry the chosen credential and the user-selected flag from
     * doFilterHttp to attemptAuthentication. They exist only while authenticateCredential runs.
     */
    private static final String CREDENTIAL = "credential";
    private static final String CREDENTIAL_USER_SELECTED = "credential_user_selected";

    public static final String DEFAULT_FILTER_PROCESSES_URI = "/tl/credential-selection";

    Logger log = LoggerFactory.getLogger(CredentialSelectionAuthenticationFilter.class);
    /**
     * The strategy and the repository are held here as well as in the parent, so this filter reads
     * and saves the same context the parent uses; the setters below keep both copies in step.
     */
    private SecurityContextHolderStrategy securityContextHolderStrategy = SecurityContextHolder
            .getContextHolderStrategy();
    private SecurityContextRepository securityContextRepository = new RequestAttributeSecurityContextRepository();
    private CredentialRepository credentialRepository;
    /**
     * This flag decides three things: whether several matches may be chosen between, whether an
     * owner with no mapping is refused, and whether the chain continues after success.
     */
    private boolean credentialSelectorEnabled;

    @Override
    public void setSecurityContextHolderStrategy(SecurityContextHolderStrategy securityContextHolderStrategy) {
        Assert.notNull(securityContextHolderStrategy, "securityContextHolderStrategy cannot be null");
        this.securityContextHolderStrategy = securityContextHolderStrategy;
        super.setSecurityContextHolderStrategy(securityContextHolderStrategy);
    }

    @Override
    public void setSecurityContextRepository(SecurityContextRepository securityContextRepository) {
        Assert.notNull(securityContextRepository, "securityContextRepository cannot be null");
        this.securityContextRepository = securityContextRepository;
        super.setSecurityContextRepository(securityContextRepository);
    }

    public CredentialSelectionAuthenticationFilter(CredentialRepository credentialRepository, String defaultFilterProcessesUrl) {
        super(defaultFilterProcessesUrl);
        this.credentialRepository = credentialRepository;
        // For example, "/tl/credential-selection" turns the selector on, and any other processing
        // URL leaves it off.
        credentialSelectorEnabled = DEFAULT_FILTER_PROCESSES_URI.equals(defaultFilterProcessesUrl);
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        doFilterHttp((HttpServletRequest) request, (HttpServletResponse) response, chain);
    }

    private void doFilterHttp(HttpServletRequest request, HttpServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        if (!requiresAuthentication(request, response)) {
            log.debug("Does not require authentication");
            chain.doFilter(request, response);
            return;
        }

        SecurityContext context = securityContextHolderStrategy.getContext();
        Authentication authentication = context.getAuthentication();
        log.debug("Authentication {} {} {}", request.getRequestURI(), authentication,
                authentication != null ? authentication.getName() : null);

        // With no authentication there is no owner to look up. An authentication already marked as
        // having no mapping has been through this filter. Both cases pass straight on without a
        // lookup.
        if (authentication == null || authentication instanceof NoCredentialMappedAuthentication) {
            chain.doFilter(request, response);

            return;
        }


        // A CredentialSelectionAuthentication comes from an earlier choice. Its owner, not its
        // current name, is the lookup key, and it allows choosing again even with the selector
        // off.
        boolean promptSelectAccount = authentication instanceof CredentialSelectionAuthentication;

        String authenticationName = promptSelectAccount ? ((CredentialSelectionAuthentication) authentication).getOwner().toUpperCase() : authentication.getName().toUpperCase();
        List<Credential> credentials = credentialRepository.findAllByOwnerIgnoreCase(authenticationName);
        if (credentials.isEmpty()) {
            // The regex matches one literal backslash, so "CORP\JSMITH" retries with "JSMITH". A
            // name without a backslash gives a single part and no retry.
            String[] parts = authenticationName.split("\\\\");
            if (parts.length > 1) {
                credentials = credentialRepository.findAllByOwnerIgnoreCase(parts[1]);
            }
        }
        log.debug("Checking cross reference for {} and found {} credentials", authenticationName, credentials.size());
        boolean userSelected = false;
        if (credentials.size() > 1) {
            if (credentialSelectorEnabled || promptSelectAccount) {
                String credentialId = request.getParameter("User");
                if (credentialId != null) {
                    // The list is narrowed to the credentials whose system user name equals the
                    // parameter exactly. This can leave one, none, or several if names repeat.
                    credentials = credentials.stream().filter(credential -> {
                        return credential.getSystemUserName().equals(credentialId);
                    }).toList();
                     // The flag turns true whenever the parameter is present, even if no
                     // credential matched it.
                     userSelected = true;
                }
            } else {
                // Without the selection page, the first mapped credential is used
                credentials = credentials.subList(0, 1);
            }
        }

        // An empty list means there is no mapping, or the chosen name matched nothing. With the
        // selector on, a Credential with a null system user name stands for the unmapped owner and
        // leads to NoCredentialMappedAuthentication.
        if (credentials.isEmpty()) {
            if (!credentialSelectorEnabled) {
                // Without the selection page, an owner with no mapping is refused as forbidden.
                response.sendError(HttpServletResponse.SC_FORBIDDEN, "No credentials found");
                return;
            } else {
                authenticateCredential(request, response, chain, userSelected, new Credential(authenticationName, null, null));
            }
        } else if (credentials.size() == 1) {
            authenticateCredential(request, response, chain, userSelected, credentials.get(0));
        } else {
            // With several candidates and no choice yet, the context is saved and the request goes
            // on down the chain. The candidate names and the URI for posting the choice are left
            // as request attributes.
            this.securityContextRepository.saveContext(context, request, response);
            request.setAttribute("credentials", credentials.stream().map(c -> c.getSystemUserName()).toList());
            request.setAttribute("requestUrl", DEFAULT_FILTER_PROCESSES_URI);
            chain.doFilter(request, response);
        }
    }

    private void authenticateCredential(HttpServletRequest request, HttpServletResponse response, FilterChain chain, boolean userSelected, Credential credential) throws IOException, ServletException {
        try {
            request.setAttribute(CREDENTIAL,credential);
            request.setAttribute(CREDENTIAL_USER_SELECTED,userSelected);
            super.doFilter(request,response,chain);
        }finally {
            // The finally block removes both attributes even when authentication throws, so they
            // do not leak into later handling of the same request.
            request.removeAttribute(CREDENTIAL);
            request.removeAttribute(CREDENTIAL_USER_SELECTED);
        }
    }

    @Override
    public Authentication attemptAuthentication(HttpServletRequest request, HttpServletResponse response) throws AuthenticationException, IOException, ServletException {
        Authentication authentication = securityContextHolderStrategy.getContext().getAuthentication();

        Credential credential = (Credential) request.getAttribute(CREDENTIAL);
        // The unboxing needs the attribute to be set, so this method has to be reached through
        // authenticateCredential.
        boolean userSelected = (boolean) request.getAttribute(CREDENTIAL_USER_SELECTED);
        boolean hasMapping = credential.getSystemUserName() != null;
        if (hasMapping) {
            log.debug("attemptAuthentication credential {} {}", credential.getOwner(), credential.getSystemUserName());
            // The new authentication wraps the previous one and records the system user name,
            // owner, owner email, and whether the user made the choice.
            return new CredentialSelectionAuthentication(authentication, credential.getSystemUserName(),credential.getOwner(),credential.getOwnerEmail(), userSelected);
        } else {
            log.debug("attemptAuthentication with no credential {}", credential.getOwner());
            return new NoCredentialMappedAuthentication(authentication,credential.getOwner());
        }

    }

    @Override
    protected void successfulAuthentication(HttpServletRequest request, HttpServletResponse response, FilterChain chain, Authentication authResult) throws IOException, ServletException {
        // The parent stores the result in the security context and runs its success handling
        // before the check below.
        super.successfulAuthentication(request, response, chain, authResult);
        if (!credentialSelectorEnabled) {
            //Continue the chain when the selection page is not in use
            chain.doFilter(request, response);
        }
    }
}
