/*
 * Stand-in for the management agent: the management interface of JdelogPropertiesManager.
 */
package com.brivoza.mgmt.targets.log;

import javax.management.ObjectName;

public interface JdelogPropertiesManagerMBean
{
	ObjectName getLogObjectName(String logName) throws Exception;
}
