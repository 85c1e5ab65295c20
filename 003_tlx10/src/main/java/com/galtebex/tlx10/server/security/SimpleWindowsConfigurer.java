package com.galtebex.tlx10.server.security;

import org.springframework.security.config.annotation.web.HttpSecurityBuilder;
import org.springframework.security.config.annotation.web.configurers.AbstractAuthenticationFilterConfigurer;
import org.springframework.security.web.savedrequest.RequestCacheAwareFilter;
import org.springframework.security.web.util.matcher.AntPathRequestMatcher;
import org.springframework.security.web.util.matcher.RequestMatcher;

public class SimpleWindowsConfigurer<B extends HttpSecurityBuilder<B>>
	extends AbstractAuthenticationFilterConfigurer<B, SimpleWindowsConfigurer<B>, SimpleWindowsAuthenticationFilter> {
	
	public SimpleWindowsConfigurer() {
		super(new SimpleWindowsAuthenticationFilter(), "/**");
	}
	
    @Override
    public void init(B http) throws Exception {
        super.updateAuthenticationDefaults();
        super.updateAccessDefaults(http);
    }

	 @Override
	    public void configure(B http) throws Exception {
	        try {
	           super.configure(http);
	        } catch(IllegalArgumentException e) {
	            // custom filter class has no registered order, so place it explicitly
	            if(!e.getMessage().contains("does not have a registered order and cannot be added without a specified order")) throw e;
	            // Any other IllegalArgumentException is rethrown unchanged. In the fallback the
	            // filter is placed ahead of the saved-request handling.
	            http.addFilterBefore(getAuthenticationFilter(), RequestCacheAwareFilter.class);
	        }

	    }
	 
	/**
     * {@inheritDoc}
     */
    @Override
    protected RequestMatcher createLoginProcessingUrlMatcher(String loginProcessingUrl) {
        // A plain Ant-style matcher on the processing URL. The filter overrides
        // requiresAuthentication, so it decides by the security context rather than by this
        // matcher.
        return new AntPathRequestMatcher(loginProcessingUrl);
    }

}
