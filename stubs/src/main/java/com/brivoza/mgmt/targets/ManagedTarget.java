/*
 * Stand-in for the management agent's ManagedTarget, the base of every target the agent manages.
 * Each target keeps its files in <agent home>/targets/<instance name>: persisted properties in
 * target.properties, its history in history.xml, and the values of its metric MBeans under metrics/.
 * After registration the metrics that the target type's descriptors (mbeans-descriptors.xml beside
 * the target class, or the one extracted from the target's component) name for the target type are
 * registered through commons-modeler; they go again at deregistration. The target itself is a
 * DynamicMBean whose operations are its public methods.
 */
package com.brivoza.mgmt.targets;

import com.brivoza.mgmt.agent.E1Agent;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.log.JdelogPropertiesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import oracle.xml.parser.v2.DOMParser;
import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.apache.commons.modeler.ManagedBean;
import org.apache.commons.modeler.Registry;

public abstract class ManagedTarget extends AttributesMBean implements MBeanRegistration
{
	public static final String DESCRIPTOR_FILE_NAME = "mbeans-descriptors.xml";

	protected String installPath;
	protected String configDir;
	protected Registry theRegistry;
	protected String instanceName;
	protected String targetType;
	protected MBeanServer mBeanServer;
	protected File scfTargetDir;
	protected int state;
	protected int logCount;
	protected ObjectName objectName;

	static
	{
		// each target gets a descriptor registry of its own, keyed by the target
		Registry.setUseContextClassLoader(true);
	}

	private final Properties persisted = new Properties();
	private XMLDocument history;
	private String[] logDirs = new String[0];

	protected ManagedTarget(String targetType, String instanceName) throws IOException
	{
		this.targetType = targetType;
		this.instanceName = instanceName;
		scfTargetDir = new File(new File(E1Agent.getAgent().getJdeHome(), "targets"), instanceName);
		scfTargetDir.mkdirs();
		File properties = new File(scfTargetDir, "target.properties");
		if (properties.exists())
		{
			try (InputStream in = new FileInputStream(properties))
			{
				persisted.load(in);
			}
		}
	}

	// ---- the target's life cycle, as the agent drives it

	public abstract boolean install() throws Exception;

	public abstract boolean uninstall() throws Exception;

	public abstract void start(String startArgs) throws Exception;

	public abstract void stop(String stopArgs) throws Exception;

	public int getState()
	{
		return state;
	}

	public void setInstallPath(String installPath)
	{
		this.installPath = installPath;
	}

	public String getInstallPath()
	{
		return installPath;
	}

	public String getInstanceName()
	{
		return instanceName;
	}

	public String getTargetType()
	{
		return targetType;
	}

	public String retrieveInstanceVersion()
	{
		return retrievePersistedProperty("version");
	}

	/** Generic default configuration: every empty writable metric attribute takes its descriptor default. */
	public void performDefaultConfig(String serverGroup)
	{
		for (String name : theRegistry.findManagedBeans(targetType))
		{
			ManagedBean bean = theRegistry.findManagedBean(name);
			try
			{
				ObjectName metric = getMetricObjectName(metricType(bean), name);
				for (org.apache.commons.modeler.AttributeInfo attribute : bean.getAttributes())
				{
					Object value = mBeanServer.getAttribute(metric, attribute.getName());
					if (attribute.isWriteable() && attribute.getDefault() != null && (value == null || "".equals(value)))
					{
						mBeanServer.setAttribute(metric, new Attribute(attribute.getName(), attribute.getDefault()));
					}
				}
			}
			catch (Exception e)
			{
				// a metric that is not registered has nothing to configure
			}
		}
	}

	protected ObjectName getMetricObjectName(String metricType, String metricName) throws Exception
	{
		return mBeanServer.queryNames(new ObjectName("jde:instanceName=" + instanceName + ",targetType=" + targetType
				+ ",metricName=" + metricName + ",metricType=" + metricType + ",*"), null).iterator().next();
	}

	// ---- persisted properties and history

	public boolean persistedPropertyExists(String name)
	{
		return persisted.containsKey(name);
	}

	public void savePersistedProperty(String name, String value)
	{
		if (value == null)
		{
			persisted.remove(name);
		}
		else
		{
			persisted.setProperty(name, value);
		}
		storePersistedProperties();
	}

	public String retrievePersistedProperty(String name)
	{
		return persisted.getProperty(name);
	}

	public void removePersistedProperty(String name)
	{
		persisted.remove(name);
		storePersistedProperties();
	}

	private void storePersistedProperties()
	{
		try (OutputStream out = new FileOutputStream(new File(scfTargetDir, "target.properties")))
		{
			persisted.store(out, "persisted properties of " + targetType + " " + instanceName);
		}
		catch (IOException e)
		{
			throw new IllegalStateException("Unable to persist the properties of " + instanceName, e);
		}
	}

	/** Appends an event element (type and time) to the history document and returns it for more attributes. */
	public Object recordHistoricalEvent(String type) throws Exception
	{
		XMLDocument document = historyDocument();
		XMLElement event = (XMLElement) document.createElement("event");
		event.setAttribute("type", type);
		event.setAttribute("time", new Date().toString());
		document.getDocumentElement().appendChild(event);
		return event;
	}

	public void saveHistoryDocument() throws Exception
	{
		try (OutputStream out = new FileOutputStream(new File(scfTargetDir, "history.xml")))
		{
			historyDocument().print(out);
		}
	}

	private XMLDocument historyDocument() throws Exception
	{
		if (history == null)
		{
			File file = new File(scfTargetDir, "history.xml");
			if (file.exists())
			{
				DOMParser parser = new DOMParser();
				parser.parse(file.toURI().toURL());
				history = parser.getDocument();
			}
			else
			{
				history = new XMLDocument();
				history.appendChild(history.createElement("history"));
			}
		}
		return history;
	}

	// ---- descriptors, components and metrics

	public Registry getRegistry()
	{
		return theRegistry;
	}

	/** Loads the target type's descriptors: the component's extracted ones, else those beside the target class. */
	public void loadTargetMBeanDescriptors(Registry registry, String componentName) throws Exception
	{
		File extracted = new File(scfTargetDir, DESCRIPTOR_FILE_NAME);
		URL source = extracted.exists() ? extracted.toURI().toURL() : getClass().getResource(DESCRIPTOR_FILE_NAME);
		if (source != null)
		{
			registry.loadMetadata(source);
		}
	}

	/** The component's par file in the agent's components folder. */
	protected File getComponentFile(String component)
	{
		return new File(E1Agent.getAgent().getComponentsDir(), component + ".par");
	}

	/** Extracts the component's par file (a zip archive) into the directory; false when it can't. */
	public boolean extractComponent(String component, String directory, boolean overwrite)
	{
		File par = getComponentFile(component);
		File target = new File(directory);
		if (!par.isFile() || (target.exists() && !overwrite))
		{
			return false;
		}
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(par)))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				File file = new File(target, entry.getName());
				if (entry.isDirectory())
				{
					file.mkdirs();
				}
				else
				{
					file.getParentFile().mkdirs();
					try (OutputStream out = new FileOutputStream(file))
					{
						zip.transferTo(out);
					}
					// Windows runs a program by its ending: an extracted .exe is made executable here too
					file.setExecutable(file.getName().toLowerCase().endsWith(".exe"));
				}
			}
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}

	/** Takes the descriptors out of the component's par file into the target's folder, when it has them. */
	public void extractComponentMBeanDescriptor(String component) throws IOException
	{
		File par = getComponentFile(component);
		if (!par.isFile())
		{
			return;
		}
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(par)))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				if (entry.getName().endsWith(DESCRIPTOR_FILE_NAME))
				{
					try (OutputStream out = new FileOutputStream(new File(scfTargetDir, DESCRIPTOR_FILE_NAME)))
					{
						zip.transferTo(out);
					}
					return;
				}
			}
		}
	}

	/** Registers the configuration metrics of the target type that are not registered yet. */
	public void loadConfigurationMetricsFromRegistry() throws Exception
	{
		registerMetrics(true);
	}

	private void registerMetrics(boolean configOnly) throws Exception
	{
		for (String name : theRegistry.findManagedBeans(targetType))
		{
			ManagedBean bean = theRegistry.findManagedBean(name);
			if (configOnly && !"config".equals(metricType(bean)))
			{
				continue;
			}
			ObjectName metric = new ObjectName("jde:instanceName=" + instanceName + ",targetType=" + targetType
					+ ",metricType=" + metricType(bean) + ",metricName=" + name);
			if (!mBeanServer.isRegistered(metric))
			{
				mBeanServer.registerMBean(new MetricMBean(bean, new File(new File(scfTargetDir, "metrics"), name + ".properties")), metric);
			}
		}
	}

	private static String metricType(ManagedBean bean)
	{
		String type = E1AgentUtils.getField(bean.getFields(), "metricType");
		return type == null ? "runtime" : type;
	}

	// ---- logs

	public void setLogDirs(JdelogPropertiesManager manager)
	{
		logDirs = manager.getLogDirectories();
	}

	public String[] getLogDirs()
	{
		return logDirs;
	}

	/** How many logs the target's last log discovery found. */
	public int getLogCount()
	{
		return logCount;
	}

	// ---- registration

	@Override
	public ObjectName preRegister(MBeanServer server, ObjectName name) throws Exception
	{
		mBeanServer = server;
		objectName = name != null ? name : new ObjectName("jde:instanceName=" + instanceName + ",targetType=" + targetType);
		return objectName;
	}

	@Override
	public void postRegister(Boolean registered)
	{
		if (registered)
		{
			try
			{
				registerMetrics(false);
			}
			catch (Exception e)
			{
				throw new IllegalStateException("Unable to register the metrics of " + instanceName, e);
			}
		}
	}

	@Override
	public void preDeregister() throws Exception
	{
		for (ObjectName name : mBeanServer.queryNames(new ObjectName("jde:instanceName=" + instanceName + ",targetType=" + targetType + ",metricName=*,*"), null))
		{
			mBeanServer.unregisterMBean(name);
		}
	}

	@Override
	public void postDeregister()
	{
	}

	// ---- the target as an MBean: operations are its public methods, attributes its getters and setters

	@Override
	public Object getAttribute(String attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		for (String prefix : new String[] {"get", "is"})
		{
			Method getter = findMethod(prefix + attribute, 0);
			if (getter != null)
			{
				return call(getter, new Object[0]);
			}
		}
		throw new AttributeNotFoundException(attribute);
	}

	@Override
	public void setAttribute(Attribute attribute) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		Method setter = findMethod("set" + attribute.getName(), 1);
		if (setter == null)
		{
			throw new AttributeNotFoundException(attribute.getName());
		}
		call(setter, new Object[] {attribute.getValue()});
	}

	@Override
	public Object invoke(String actionName, Object[] params, String[] signature) throws MBeanException, ReflectionException
	{
		int count = params == null ? 0 : params.length;
		for (Method method : getClass().getMethods())
		{
			if (method.getName().equals(actionName) && method.getParameterCount() == count
					&& !Modifier.isStatic(method.getModifiers()) && matches(method, signature))
			{
				return call(method, params == null ? new Object[0] : params);
			}
		}
		throw new ReflectionException(new NoSuchMethodException(actionName));
	}

	private static boolean matches(Method method, String[] signature)
	{
		if (signature == null)
		{
			return true;
		}
		Class<?>[] types = method.getParameterTypes();
		for (int i = 0; i < types.length; i++)
		{
			if (!types[i].getName().equals(signature[i]))
			{
				return false;
			}
		}
		return true;
	}

	private Method findMethod(String name, int parameters)
	{
		for (Method method : getClass().getMethods())
		{
			if (method.getName().equals(name) && method.getParameterCount() == parameters && !Modifier.isStatic(method.getModifiers()))
			{
				return method;
			}
		}
		return null;
	}

	private Object call(Method method, Object[] args) throws MBeanException, ReflectionException
	{
		try
		{
			return method.invoke(this, args);
		}
		catch (InvocationTargetException e)
		{
			throw new MBeanException(e.getCause() instanceof Exception ? (Exception) e.getCause() : e, e.getCause().getMessage());
		}
		catch (IllegalAccessException | IllegalArgumentException e)
		{
			throw new ReflectionException(new Exception(e));
		}
	}

	@Override
	public MBeanInfo getMBeanInfo()
	{
		List<MBeanOperationInfo> operations = new ArrayList<>();
		for (Method method : getClass().getMethods())
		{
			if (method.getDeclaringClass() != Object.class && !Modifier.isStatic(method.getModifiers()))
			{
				operations.add(new MBeanOperationInfo(method.getName(), method));
			}
		}
		return new MBeanInfo(getClass().getName(), targetType + " target " + instanceName, null, null,
				operations.toArray(new MBeanOperationInfo[0]), null);
	}
}
