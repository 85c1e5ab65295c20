/*
 * Runs a command line of operations against one DeploymentServer. main cuts the arguments after
 * the install path into calls at each "+". invoke turns each call into a JMX operation: it finds a
 * public method with that name and argument count, converts the text arguments to its parameter
 * types, and calls it through the MBeanServer rather than on the object. A failing call is printed
 * and the next one still runs, and the target is deregistered in finally.
 */
package com.brivoza.mgmt.targets.depserver.example;

import com.brivoza.mgmt.agent.Server;
import com.brivoza.mgmt.targets.depserver.DeploymentServer;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.management.MBeanServer;
import javax.management.ObjectName;

/**
 * Does the management agent's part: constructs the DeploymentServer target on an install path,
 * registers it in the platform MBeanServer (so that postRegister runs), invokes the operations with
 * their arguments, one after the other on the same target, prints what each gave back, and
 * deregisters the target.
 *
 * Usage: AgentExample INSTANCE_NAME INSTALL_PATH OPERATION [ARGUMENT...] [+ OPERATION [ARGUMENT...]]...
 */
public class AgentExample
{
	public static void main(String[] args) throws Exception
	{
		if (args.length < 3)
		{
			System.err.println("usage: AgentExample INSTANCE_NAME INSTALL_PATH OPERATION [ARGUMENT...] [+ OPERATION [ARGUMENT...]]...");
			System.exit(2);
		}
		DeploymentServer target = new DeploymentServer(args[0], args[1]);
		System.out.println("constructed " + args[0] + " on " + target.getInstallPath() + ", build " + target.getVersion());
		MBeanServer server = Server.getServer().getMBeanServer();
		ObjectName name = server.registerMBean(target, new ObjectName("jde:instanceName=" + args[0] + ",targetType=depserver")).getObjectName();
		try
		{
			List<String> call = new ArrayList<>();
			for (String arg : Arrays.copyOfRange(args, 2, args.length))
			{
				if (!arg.equals("+"))
				{
					call.add(arg);
					continue;
				}
				invoke(server, name, call);
				call.clear();
			}
			// The words after the last "+" form the final call, or all of the words when there is
			// no "+".
			invoke(server, name, call);
			System.out.println("logs " + target.getLogCount() + ", version " + target.getVersion() + ", component " + target.getComponentName());
		}
		finally
		{
			server.unregisterMBean(name);
		}
	}

	private static void invoke(MBeanServer server, ObjectName name, List<String> call)
	{
		String operationName = call.get(0);
		List<String> values = call.subList(1, call.size());
		try
		{
			// When overloads share a name and an argument count, the one getMethods lists first is
			// used, and that order is not specified.
			Method operation = Arrays.stream(DeploymentServer.class.getMethods())
					.filter(m -> m.getName().equals(operationName) && m.getParameterCount() == values.size()).findFirst()
					.orElseThrow(() -> new IllegalArgumentException("no operation " + operationName + " with " + values.size() + " arguments"));
			Object[] params = new Object[values.size()];
			String[] signature = new String[values.size()];
			for (int i = 0; i < params.length; i++)
			{
				Class<?> type = operation.getParameterTypes()[i];
				// Text becomes int or boolean only for those primitive parameters. For a (String,
				// int) method, the arguments E920 and 1 give params ["E920", 1] and signature
				// ["java.lang.String", "int"].
				params[i] = type == int.class ? Integer.valueOf(values.get(i)) : type == boolean.class ? Boolean.valueOf(values.get(i)) : values.get(i);
				signature[i] = type.getName();
			}
			Object result = server.invoke(name, operationName, params, signature);
			System.out.println(operationName + " returned: " + (result instanceof Object[] items ? Arrays.toString(items) : result));
		}
		catch (Exception e)
		{
			// An exception thrown by the operation arrives wrapped by the MBeanServer, so the
			// cause is printed to show the target's own error.
			System.out.println(operationName + " failed: " + (e.getCause() != null ? e.getCause() : e));
		}
	}
}
