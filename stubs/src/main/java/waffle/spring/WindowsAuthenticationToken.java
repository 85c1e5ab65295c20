/*
 * Stand-in for waffle-spring-security's WindowsAuthenticationToken: the Spring Security
 * authentication of a signed-in Windows user, named DOMAIN\\user, with ROLE_USER and a role for each
 * of the user's groups.
 */
package waffle.spring;

import java.util.ArrayList;
import java.util.List;

import org.springframework.security.authentication.AbstractAuthenticationToken;
import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;

import waffle.servlet.WindowsPrincipal;

public class WindowsAuthenticationToken extends AbstractAuthenticationToken
{
	private final WindowsPrincipal principal;

	public WindowsAuthenticationToken(WindowsPrincipal principal)
	{
		super(authorities(principal));
		this.principal = principal;
		setAuthenticated(true);
	}

	private static List<GrantedAuthority> authorities(WindowsPrincipal principal)
	{
		List<GrantedAuthority> authorities = new ArrayList<>();
		authorities.add(new SimpleGrantedAuthority("ROLE_USER"));
		for (String group : principal.getGroups().keySet())
		{
			authorities.add(new SimpleGrantedAuthority("ROLE_" + group.toUpperCase()));
		}
		return authorities;
	}

	@Override
	public Object getCredentials()
	{
		return null;
	}

	@Override
	public Object getPrincipal()
	{
		return principal;
	}

	@Override
	public String getName()
	{
		return principal.getName();
	}
}
