/*
 * Stand-in for the Windows logon (a sign-in service that this machine does not have): the users
 * and passwords are those of a setting, "name:password" entries separated by commas, a name being
 * "user" or "DOMAIN\\user". Logging on checks the name as typed, case-insensitively, and the password;
 * it gives the identity of that name as configured, or refuses with BadCredentialsException.
 */
package waffle.spring.boot;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import org.springframework.security.authentication.BadCredentialsException;

import waffle.windows.auth.IWindowsAccount;
import waffle.windows.auth.IWindowsIdentity;
import waffle.windows.auth.IWindowsImpersonationContext;
import waffle.windows.auth.impl.WindowsAuthProviderImpl;

public class SettingsWindowsAuthProvider extends WindowsAuthProviderImpl
{
	/** Upper-cased name to [name, password]. */
	private final Map<String, String[]> users = new LinkedHashMap<>();

	public SettingsWindowsAuthProvider(String setting)
	{
		for (String entry : setting == null ? new String[0] : setting.split(","))
		{
			int colon = entry.indexOf(':');
			if (colon > 0)
			{
				String name = entry.substring(0, colon).trim();
				users.put(name.toUpperCase(), new String[] {name, entry.substring(colon + 1)});
			}
		}
	}

	@Override
	public IWindowsIdentity logonUser(String username, String password)
	{
		String[] user = users.get(username.toUpperCase());
		if (user == null || !user[1].equals(password))
		{
			throw new BadCredentialsException("Logon failure: unknown user name or bad password");
		}
		return new Identity(user[0]);
	}

	/** A signed-in user of the setting: no groups, a SID made from the name. */
	private static final class Identity implements IWindowsIdentity
	{
		private final String fqn;

		Identity(String fqn)
		{
			this.fqn = fqn;
		}

		@Override
		public String getSidString()
		{
			return "S-1-5-21-" + Integer.toUnsignedString(fqn.toUpperCase().hashCode());
		}

		@Override
		public byte[] getSid()
		{
			return getSidString().getBytes(StandardCharsets.US_ASCII);
		}

		@Override
		public String getFqn()
		{
			return fqn;
		}

		@Override
		public IWindowsAccount[] getGroups()
		{
			return new IWindowsAccount[0];
		}

		@Override
		public IWindowsImpersonationContext impersonate()
		{
			// this process cannot take the user's identity: reverting leaves it as it is
			return () -> { };
		}

		@Override
		public void dispose()
		{
			// nothing is held
		}

		@Override
		public boolean isGuest()
		{
			return false;
		}
	}
}
