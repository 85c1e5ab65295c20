/*
 * Registers Waffle-based Windows authentication beans, each created only when the
 * waffle.sso.enabled property is present and not false. The beans are a Basic-auth filter provider
 * with realm TLX10, a JdeAisNegotiateSecurityFilter that wraps the Waffle negotiate filter, and a
 * servlet registration for that wrapper. With proxyBeanMethods off, the beans are linked through
 * method parameters only.
 */
package com.galtebex.tlx10.server.config;

import com.galtebex.tlx10.server.security.JdeAisNegotiateSecurityFilter;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import waffle.servlet.spi.BasicSecurityFilterProvider;
import waffle.spring.NegotiateSecurityFilter;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

@Configuration(proxyBeanMethods = false)
public class WindowsSecurityConfig {

    @Bean
    @ConditionalOnProperty(name = "waffle.sso.enabled")
    public BasicSecurityFilterProvider basicSecurityFilterProvider(final WindowsAuthProviderImpl windowsAuthProvider) {
        final BasicSecurityFilterProvider basicSecurityFilterProvider = new BasicSecurityFilterProvider(windowsAuthProvider);
        basicSecurityFilterProvider.setRealm("TLX10");
        return basicSecurityFilterProvider;
    }

    @Bean
    @ConditionalOnProperty(name = "waffle.sso.enabled")
    @ConditionalOnMissingBean
    public JdeAisNegotiateSecurityFilter jdeAisWaffleNegotiateSecurityFilter(final NegotiateSecurityFilter negotiateSecurityFilter) {
        return new JdeAisNegotiateSecurityFilter(negotiateSecurityFilter);
    }

    @Bean
    @ConditionalOnProperty(name = "waffle.sso.enabled")
    public FilterRegistrationBean<JdeAisNegotiateSecurityFilter> jdeAisWaffleNegotiateSecurityFilterRegistrationBean(
            final JdeAisNegotiateSecurityFilter filter) {
        FilterRegistrationBean<JdeAisNegotiateSecurityFilter> bean = new FilterRegistrationBean<>(filter);
        // A disabled registration keeps the servlet container from also installing this Filter
        // bean on every request by itself. The filter still exists as a bean for whatever chain
        // uses it.
        bean.setEnabled(false);
        return bean;
    }
}
