/*
 * Installs the credential-selection filter into a Spring Security HTTP configuration. The
 * constructor builds that filter for a processing URL, which is the selection URI by default. With
 * that default, configure also puts a RequireCredentialSelectionFilter before the authorization
 * filter and gives it one OR matcher made of the selection URI and the paths collected through
 * ignoringMatchers. The selection filter is then added by the parent configurer, or before the
 * request-cache filter when the parent reports that the class has no registered order.
 */
package com.galtebex.tlx10.server.security;

import com.galtebex.tlx10.common.persistence.repositories.mapping.CredentialRepository;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;
import org.springframework.security.config.annotation.web.AbstractRequestMatcherRegistry;
import org.springframework.security.config.annotation.web.HttpSecurityBuilder;
import org.springframework.security.config.annotation.web.configurers.AbstractAuthenticationFilterConfigurer;
import org.springframework.security.web.access.intercept.AuthorizationFilter;
import org.springframework.security.web.savedrequest.RequestCacheAwareFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.OrRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class CredentialSelectionConfigurer<B extends HttpSecurityBuilder<B>> extends AbstractAuthenticationFilterConfigurer<B, CredentialSelectionConfigurer<B>, CredentialSelectionAuthenticationFilter> {
    /**
     * This list is filled by ignoringMatchers, and configure adds the selection URI to it; all the
     * entries are joined into a single OR matcher.
     */
    private List<RequestMatcher> ignoredRequestMatchers = new ArrayList<>();
    private ApplicationContext context;
    public CredentialSelectionConfigurer(ApplicationContext context, CredentialRepository credentialRepository) {
        this(context,credentialRepository, CredentialSelectionAuthenticationFilter.DEFAULT_FILTER_PROCESSES_URI);
    }

    public CredentialSelectionConfigurer(ApplicationContext context, CredentialRepository credentialRepository, String defaultFilterProcessesUrl) {
        super(new CredentialSelectionAuthenticationFilter(credentialRepository, defaultFilterProcessesUrl),
                defaultFilterProcessesUrl);
        this.context = context;
    }

    @Override
    protected RequestMatcher createLoginProcessingUrlMatcher(String loginProcessingUrl) {
        // Processing URLs are matched as Ant-style patterns. With no method given,
        // "/tl/credential-selection" matches that path for any HTTP method.
        return new AntPathRequestMatcher(loginProcessingUrl);
    }

    public CredentialSelectionConfigurer<B> ignoringMatchers(String... requestMatchers) {
        // The registry turns each string into request matchers, appends them to the ignored list,
        // and returns this configurer for further chaining.
        return new IgnoreRequestRegistry(this.context).requestMatchers(requestMatchers).and();
    }

    @Override
    public void init(B http) throws Exception {
        super.updateAuthenticationDefaults();
        super.updateAccessDefaults(http);

    }
    @Override
    public void configure(B http) throws Exception
    {
        // The required-selection filter is added only for the default selection URI, which is the
        // same rule the authentication filter uses to turn its selector on.
        if (CredentialSelectionAuthenticationFilter.DEFAULT_FILTER_PROCESSES_URI.equals(this.getLoginProcessingUrl())) {
            ignoredRequestMatchers.add(new AntPathRequestMatcher(CredentialSelectionAuthenticationFilter.DEFAULT_FILTER_PROCESSES_URI));
            http.addFilterBefore(new RequireCredentialSelectionFilter(CredentialSelectionAuthenticationFilter.DEFAULT_FILTER_PROCESSES_URI,new OrRequestMatcher(ignoredRequestMatchers)), AuthorizationFilter.class);
        }
        try {
            super.configure(http);
        } catch (IllegalArgumentException e) {
            // The parent fails with this message when the filter class has no known position in
            // the chain. Placing the filter before RequestCacheAwareFilter gives it one, and any
            // other IllegalArgumentException is rethrown.
            if (e.getMessage().contains("does not have a registered order and cannot be added without a specified order")) {
                http.addFilterBefore(this.getAuthenticationFilter(), RequestCacheAwareFilter.class);
            } else {
                throw e;
            }
        }
    }

    private class IgnoreRequestRegistry extends AbstractRequestMatcherRegistry<IgnoreRequestRegistry> {
        IgnoreRequestRegistry(ApplicationContext context) {
            this.setApplicationContext(context);
        }
        CredentialSelectionConfigurer<B> and() {
            return CredentialSelectionConfigurer.this;
        }
        @Override
        protected IgnoreRequestRegistry chainRequestMatchers(List<RequestMatcher> requestMatchers) {
            // The registry calls this with the matchers it has built; they are added to the outer
            // configurer's list rather than kept in the registry.
            CredentialSelectionConfigurer.this.ignoredRequestMatchers.addAll(requestMatchers);
            return this;
        }
    }
}
