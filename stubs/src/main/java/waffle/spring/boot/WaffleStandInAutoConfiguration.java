/*
 * Stand-in for the beans of waffle-spring-boot-starter, made when waffle.sso.enabled is
 * set: the Windows logon (the stand-in SettingsWindowsAuthProvider, users from the setting
 * tl.WindowsLogonUsers), the collection of the security filter providers that the application
 * defines, the negotiate filter and its entry point, and the filter's registration, disabled so that
 * it runs only inside the security filter chains.
 */
package waffle.spring.boot;

import java.util.List;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;

import waffle.servlet.spi.SecurityFilterProvider;
import waffle.servlet.spi.SecurityFilterProviderCollection;
import waffle.spring.NegotiateSecurityFilter;
import waffle.spring.NegotiateSecurityFilterEntryPoint;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

@AutoConfiguration
@ConditionalOnProperty(name = "waffle.sso.enabled")
public class WaffleStandInAutoConfiguration
{
	@Bean
	@ConditionalOnMissingBean
	public WindowsAuthProviderImpl waffleWindowsAuthProvider(@Value("${tl.WindowsLogonUsers:}") String users)
	{
		return new SettingsWindowsAuthProvider(users);
	}

	@Bean
	public SecurityFilterProviderCollection waffleSecurityFilterProviderCollection(List<SecurityFilterProvider> providers)
	{
		return new SecurityFilterProviderCollection(providers.toArray(new SecurityFilterProvider[0]));
	}

	@Bean
	public NegotiateSecurityFilterEntryPoint negotiateSecurityFilterEntryPoint(SecurityFilterProviderCollection providers)
	{
		NegotiateSecurityFilterEntryPoint entryPoint = new NegotiateSecurityFilterEntryPoint();
		entryPoint.setProvider(providers);
		return entryPoint;
	}

	@Bean
	public NegotiateSecurityFilter waffleNegotiateSecurityFilter(SecurityFilterProviderCollection providers)
	{
		NegotiateSecurityFilter filter = new NegotiateSecurityFilter();
		filter.setProvider(providers);
		return filter;
	}

	@Bean
	public FilterRegistrationBean<NegotiateSecurityFilter> waffleNegotiateSecurityFilterRegistration(NegotiateSecurityFilter filter)
	{
		FilterRegistrationBean<NegotiateSecurityFilter> registration = new FilterRegistrationBean<>(filter);
		registration.setEnabled(false);
		return registration;
	}
}
