/*
 * Registers the license-checking servlet filter in front of every request.
 */
package com.galtebex.tlx10.server.config;

import com.galtebex.tlx10.common.persistence.repositories.setting.audit.LogonHistoryRepository;
import com.galtebex.tlx10.server.web.LicenseFilter;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class LicenseConfig {
    /**
     * TLX license usage validator
     */
    @Bean
    public FilterRegistrationBean<LicenseFilter> licenseFilter(
            @Value("${tl.TLLicenseKey:#{null}}") String licenseKey,
            @Value("${tl.TLShowLicenseWarning:false}") boolean licenseWarning,
            LogonHistoryRepository logonHistoryRepository
    ) {
        FilterRegistrationBean<LicenseFilter> registrationBean = new FilterRegistrationBean<>();
        // The filter is built here with the license key (null when tl.TLLicenseKey is unset), the
        // warning flag (false by default) and the logon history repository.
        registrationBean.setFilter(new LicenseFilter(
                licenseKey,
                licenseWarning,
                logonHistoryRepository
        ));
        registrationBean.addUrlPatterns("/*");
        // Order 1 runs it before registered filters with higher order values.
        registrationBean.setOrder(1);
        return registrationBean;
    }
}
