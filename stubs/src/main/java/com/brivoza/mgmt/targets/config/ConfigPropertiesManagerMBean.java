/*
 * Stand-in for the management agent: the management interface of ConfigPropertiesManager.
 */
package com.brivoza.mgmt.targets.config;

public interface ConfigPropertiesManagerMBean
{
	String getProperty(String name);

	void setProperty(String name, String value) throws Exception;
}
