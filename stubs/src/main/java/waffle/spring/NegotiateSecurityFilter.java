/*
 * Stand-in for waffle-spring-security's NegotiateSecurityFilter: signs in the Windows user
 * of a request whose Authorization header names a security package that a configured provider
 * supports, and puts a WindowsAuthenticationToken in the security context; a session already signed
 * in keeps its sign-in. Such a header is this filter's: the request goes on without it, so that no
 * later filter takes the Windows credentials for its own. A request with no such header goes on
 * unchanged; failed credentials get 401.
 */
package waffle.spring;

import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletRequestWrapper;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;

import org.springframework.security.authentication.AnonymousAuthenticationToken;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContext;
import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.filter.GenericFilterBean;

import waffle.servlet.WindowsPrincipal;
import waffle.servlet.spi.SecurityFilterProviderCollection;
import waffle.util.AuthorizationHeader;
import waffle.windows.auth.IWindowsIdentity;

public class NegotiateSecurityFilter extends GenericFilterBean
{
	private static final String AUTHORIZATION = "Authorization";

	private SecurityFilterProviderCollection provider;

	public void setProvider(SecurityFilterProviderCollection provider)
	{
		this.provider = provider;
	}

	@Override
	public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest request = (HttpServletRequest) servletRequest;
		HttpServletResponse response = (HttpServletResponse) servletResponse;
		AuthorizationHeader header = new AuthorizationHeader(request);
		Authentication current = SecurityContextHolder.getContext().getAuthentication();
		boolean signedIn = current != null && current.isAuthenticated() && !(current instanceof AnonymousAuthenticationToken);
		if (header.isNull() || !provider.isSecurityPackageSupported(header.getSecurityPackage()))
		{
			chain.doFilter(request, response);
			return;
		}
		if (signedIn)
		{
			chain.doFilter(withoutAuthorization(request), response);
			return;
		}
		IWindowsIdentity identity;
		try
		{
			identity = provider.doFilter(request, response);
		}
		catch (IOException | RuntimeException e)
		{
			logger.debug("Windows sign-in failed: " + e.getMessage());
			unauthorized(response);
			return;
		}
		if (identity == null)
		{
			// the provider answered the request itself (a handshake step)
			return;
		}
		try
		{
			if (identity.isGuest())
			{
				unauthorized(response);
				return;
			}
			SecurityContext context = SecurityContextHolder.createEmptyContext();
			context.setAuthentication(new WindowsAuthenticationToken(new WindowsPrincipal(identity)));
			SecurityContextHolder.setContext(context);
		}
		finally
		{
			identity.dispose();
		}
		chain.doFilter(withoutAuthorization(request), response);
	}

	private static HttpServletRequest withoutAuthorization(HttpServletRequest request)
	{
		return new HttpServletRequestWrapper(request)
		{
			@Override
			public String getHeader(String name)
			{
				return AUTHORIZATION.equalsIgnoreCase(name) ? null : super.getHeader(name);
			}

			@Override
			public Enumeration<String> getHeaders(String name)
			{
				return AUTHORIZATION.equalsIgnoreCase(name) ? Collections.emptyEnumeration() : super.getHeaders(name);
			}

			@Override
			public Enumeration<String> getHeaderNames()
			{
				return Collections.enumeration(Collections.list(super.getHeaderNames()).stream()
						.filter(name -> !AUTHORIZATION.equalsIgnoreCase(name)).toList());
			}
		};
	}

	private void unauthorized(HttpServletResponse response) throws IOException
	{
		provider.sendUnauthorized(response);
		response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
	}
}
