/*
 * Stand-in for waffle-spring-security's NegotiateSecurityFilterEntryPoint: answers an
 * unauthenticated request with 401 and the challenges of the configured security filter providers.
 */
package waffle.spring;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.security.core.AuthenticationException;
import org.springframework.security.web.AuthenticationEntryPoint;

import waffle.servlet.spi.SecurityFilterProviderCollection;

public class NegotiateSecurityFilterEntryPoint implements AuthenticationEntryPoint
{
	private SecurityFilterProviderCollection provider;

	public void setProvider(SecurityFilterProviderCollection provider)
	{
		this.provider = provider;
	}

	@Override
	public void commence(HttpServletRequest request, HttpServletResponse response, AuthenticationException authException) throws IOException
	{
		response.setHeader("Connection", "keep-alive");
		// Unlike waffle, this stub neither checks for a missing provider nor flushes the response
		// after sendError.
		provider.sendUnauthorized(response);
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
