/*
 * Models one deployment server installation as a managed target, holding many install-time
 * settings as plain string and flag properties with getters and setters. The constructor trims and
 * checks the install path, reads the build number from ptf.log and loads the MBean descriptors.
 * After registration, postRegister creates the jdelog.properties and config.properties managers,
 * and preDeregister unregisters them before the superclass tears down. reloadLogFiles relies on
 * the log directories that postRegister takes from jdelog.properties. performDefaultConfig fills
 * local metric MBeans, copying only unset writable attributes from the owning server group on the
 * management console.
 */
package com.brivoza.mgmt.targets.depserver;
import com.brivoza.mgmt.agent.E1Agent;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.ManagedTarget;
import com.brivoza.mgmt.targets.config.ConfigPropertiesManager;
import com.brivoza.mgmt.targets.log.JdelogPropertiesManager;
import com.brivoza.mgmt.targets.log.ServerLogFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;

import org.apache.commons.modeler.FieldInfo;
import org.apache.commons.modeler.ManagedBean;
import org.apache.commons.modeler.Registry;

/** <b>Description:  <i>DeploymentServer</i></b><p>
 *  This class encapsulates the details of a deployment server installation
 */
public class DeploymentServer extends ManagedTarget {
  /** Logging object for this class */
  static private Logger logger = Logger.getLogger(DeploymentServer.class.getName());
    
  //*
  //* Fields
  //* 
  
  /** The platform the deployment server runs on.*/
  private String platform = "windows";
  
  /** The deployment server version*/
  private String version;
  
  /** The log directory that the deployment server uses*/
  private String  jdeLogPath = "";
  
  /** The newInstall field indicates if this is a new installation.
   * It is initially set to true */
  private boolean newInstall = true;
  
  /** The name of the software component this instance represents.  This may be null.
   */
  private String componentName;

	/** Keep a copy of the first line from the registry */
  private String m_firstLineInReg = "";
  
  /** The WEB-INF directory path */
  private String m_webInfDirPath = "";
  
  /** The registry install path */
  private String m_regInstallPath = "";
  
  /** The field is used to capture the mapped drive */
  private String m_deploymentMapDrive = "";
  
  /** The field is used to captue if it was done using mapped drive */
  private boolean m_bDeploymentMapped = false;
  
  /** The field is used to store the packageinfrastructure.txt path */
  private String m_packageinf = "";
  
  /** The full path of the current release master */
  private String m_CurrentReleaseMasterPath = "";
  
  /** The Tools Config Resource path **/
  private String m_configTools = "";
  
  /** This is field will be used to get Installed Data by Path Code */
  private String m_databyPathcode = "";
  
  /** The source tnsname */
  private String m_sourceTnsname = "";

  /** This will be used to get the oracle client default Home Location */
  private String m_DefaultHomeLocation = "";

  /** This will be used to get the oracle client default Home Name */
  private String m_DefaultHomeName = "";

  /** This will be used to hold the 32 bit oracle client paths */
  private String m_oracleClient32Path = "";

  /** This will be used to hold the 64 bit oracle client paths */
  private String m_oracleClient64Path = "";
  
  /** This will be used to hold the Tools Release TR bitness */
  private String m_ComponentBitness = "";
  
  /** This will be used to hold the JRE path **/
  private String m_jrePath = "";
  
  /** Whether the 64 bit registry is used **/
  private boolean m_64BitReg = false;

  /** The multi-foundation indicator **/
  private String m_multiFound = "0";
  
  /**
   * Backs the overridden getInstallPath and setInstallPath, which postRegister and
   * performDefaultConfig read to build file paths. The inherited installPath field is kept
   * separately.
   */
  private String m_InstallPath = "";
  
  private String m_scriptDir = "";
  
  private String m_currentRelease = "";
  
  private String m_trMode = "";
  
  private String m_envVariablePath = "";
  
  /**
   * Package-private, unlike the other fields, so code in this package can read it directly as well
   * as through getkeepVersionPath.
   */
  boolean m_keepVersionPath = false;

  private String m_oldComponentName = "";
  
  private String m_newComponentName = "";
  
  private String m_userName = "";
    
  private String m_ptfVersion = "";
  
  /**
   * Like m_ptfVersion, it is only stored and returned here, through setptfmappedDriveVersion and
   * getptfmappedDriveVersion.
   */
  private String m_ptfVersionMapDrive = "";
  /**
   * This object manages the persisted properties for jdelog.properties
   */
  protected JdelogPropertiesManager jdelogPropertiesManager = null;

  /**
   * This object manages the persisted properties for config.properties
   */
  protected ConfigPropertiesManager configPropertiesManager = null;
    
//******************************************************************************
// Accessor methods 
//******************************************************************************
  
  /**
   * Description: This is used to set PTF Versions
   */  
  public void setptfVersion(String ptfVersionArg) {
    // Stored as given, with no check; null is accepted and later returned unchanged by
    // getptfVersion.
    this.m_ptfVersion = ptfVersionArg;
  }
  /**
   * Description: Returns the PTF
   */
  public String getptfVersion() {
    return this.m_ptfVersion;
  }

  /**
   * Description: Set the mapped drive to store the version
   */
  public void setptfmappedDriveVersion(String ptfVersionMapDriveArgg) {
    this.m_ptfVersionMapDrive = ptfVersionMapDriveArgg;
  }
  
  /**
   * Description: Returns the PTF
   */
  public String getptfmappedDriveVersion() {
    return this.m_ptfVersionMapDrive;
  } 
  
  /**
   * Description: Sets the old component name
   */  
  public void setOldComponentName(String OldComponentName) {
    this.m_oldComponentName = OldComponentName;
  }
  /**
   * Description: Returns the old component name
   */
  public String getOldComponentName() {
    return this.m_oldComponentName;
  } 
  
  /**
   * Description: Sets the new component name
   */  
  public void setNewComponentName(String NewComponentName) {
    this.m_newComponentName = NewComponentName;
  }
  /**
   * Description: Returns the new component name
   */
  public String getNewComponentName() {
    return this.m_newComponentName;
  } 
  
  /**
   * Description: Sets the user name
   */  
  public void setUserName(String UserName) {
    this.m_userName = UserName;
  }
  /**
   * Description: Returns the user name
   */
  public String getUserName() {
    return this.m_userName;
  }
  
  public void setEnvVariable( String envPath)
  {
	  // Stored without checks, like the other plain accessors in this class.
	  this.m_envVariablePath = envPath;
  }
  
  public String getEnvVariable()
  {
	  return this.m_envVariablePath;
  }
  
  public void setScriptDir( String scriptPath)
  {
	  this.m_scriptDir = scriptPath;
  }
  
  public String getScriptDir()
  {
	  return this.m_scriptDir;
  }
  
  @Override
  public void setInstallPath( String InstallPath)
  {
	  // Overrides the superclass setter so the value lives in m_InstallPath. The constructor also
	  // writes the inherited installPath field so both stay in step.
	  this.m_InstallPath = InstallPath;
  }
  @Override
  public String getInstallPath()
  {
	  // Returns the trimmed path the constructor stored, or an empty string when the constructor
	  // was given a null install path.
	  return this.m_InstallPath;
  }
    
  public void setFirstLineInReg (String firstLineInReg) {
    this.m_firstLineInReg = firstLineInReg;
  }
  
  /**
   * Description: Returns the first line from the registry
   */
  public String getFirstLineInReg() {
    return this.m_firstLineInReg;
  }
  
public void setIsDeploymentMapDrive (boolean isDeploymentMapDriveArg) {
  this.m_bDeploymentMapped = isDeploymentMapDriveArg;
}  
/**
  * Description: Returns the value for mapped drive
  */
public boolean getIsDeploymentMapDrive() {
  return this.m_bDeploymentMapped;
}

public void setRegInstallPath( String RegInstallPathArg) {
  this.m_regInstallPath = RegInstallPathArg;
}

/**
 * Description: Returns the registry install path
 */
public String getRegInstallPath() {
  return this.m_regInstallPath;
}	

public void setDeploymentMapDrive( String deploymentMapDrive) {
  this.m_deploymentMapDrive = deploymentMapDrive;
}

/**
 * Description: Returns the mapped drive
 */
public String getDeploymentMapDrive() {
  return this.m_deploymentMapDrive;
}	
  
public void setWebInfPath( String WebInfDirPathArg) {
	  this.m_webInfDirPath = WebInfDirPathArg;
}  
/**
  * Description: Returns the WEB-INF directory path
  */
public String getWebInfPath() {
  return this.m_webInfDirPath;
}	  
  
public void set64BitReg( boolean m_64BitRegArg) { 
	// Only records the flag. Nothing shown in this class reads it except get64BitReg.
	this.m_64BitReg = m_64BitRegArg;
}	

public boolean get64BitReg() { 
	return this.m_64BitReg;
}

public void setMultiFoundation( String multiFoundArg) {
	  // The field starts as "0", so callers that never set it get "0" rather than an empty string.
	  this.m_multiFound = multiFoundArg;
}

public String getMultiFoundation() {
    return this.m_multiFound;
}  
  
public void setNewComponentBitness( String ComponentBitnessArg) {
	  this.m_ComponentBitness = ComponentBitnessArg;
}

public String getNewComponentBitness() {
      return this.m_ComponentBitness;
}  
  
public void setPackageinfPath( String ArgPackageinfPath) {
  // Paired with getPackageinfPaths, whose name differs in its plural ending but which reads the
  // same m_packageinf field.
  this.m_packageinf = ArgPackageinfPath;
} 

public String getPackageinfPaths() {
	      return this.m_packageinf;
	  }

public void setCurrentReleaseMasterPath( String CurrentReleaseMasterPathArg) {
  this.m_CurrentReleaseMasterPath = CurrentReleaseMasterPathArg;
} 

public String getCurrentReleaseMasterPath() {
	      return this.m_CurrentReleaseMasterPath;
	  }

/** This is to hold the Tools Config Resource path path */
public void setConFigTools( String ToolsConfigResourceArg) {
  this.m_configTools = ToolsConfigResourceArg;
}  

/** This method will return the Tools Config Resource Directory Path */
public String getConFigTools() {
    return this.m_configTools;
}  
  
/** This will hold the PathCode to detemine what we need to install */
public void setdatabyPathcode( String ToolsPathcodeArg) {
  this.m_databyPathcode = ToolsPathcodeArg;
}  

/** This method will return the PathCode data */
public String getdatabyPathcode() {
    return this.m_databyPathcode;
}  
  
/** This will hold the source tnsname */
public void setSourceTnsname( String ToolsTnsname) {
  this.m_sourceTnsname = ToolsTnsname;
} 

/** This method will return the source tnsname */
public String getSourceTnsname() {
    return this.m_sourceTnsname;
}  
 
/** This will hold the default Oracle Client path location */
public void setDefaultHomeLocation( String OracleClientHomeLocation) {
  this.m_DefaultHomeLocation = OracleClientHomeLocation;
} 

/** This method will return the default Oracle Client path location */
public String getDefaultHomeLocation() {
    return this.m_DefaultHomeLocation;
}   
  
/** This will hold the default Oracle Client name */
public void setDefaultHomeName( String OracleClientHomeName) {
  this.m_DefaultHomeName = OracleClientHomeName;
} 

/** This method will return the default Oracle Client name */
public String getDefaultHomeName() {
    return this.m_DefaultHomeName;
}   
 
/** This will hold the 64 oracle client paths */
public void set64BitOracleClientPath( String AllOracleClientsPath64) {
  this.m_oracleClient64Path = AllOracleClientsPath64;
} 

/** This method will return the 64 oracle client paths  */
public String get64BitOracleClientPath() {
    return this.m_oracleClient64Path;
}  

/** This will hold the 32 bit oracle client paths */
public void set32BitOracleClientPath( String AllOracleClientsPath32) {
  this.m_oracleClient32Path = AllOracleClientsPath32;
} 

/** This method will return the 32 bit  oracle client paths  */
public String get32BitOracleClientPath() {
    return this.m_oracleClient32Path;
}  
  
/** This will hold the JRE path */
public void saveJREPath( String JDEBitnessArg) {
  // Stores the argument as the JRE path returned by getJREPath, whatever its parameter name.
  this.m_jrePath = JDEBitnessArg;
} 

/** This method will return the JRE path */
public String getJREPath() {
    return this.m_jrePath;
}
  
public void setCurrentRelease( String Current_Release) {
	this.m_currentRelease = Current_Release;
}

public String getCurrentRelease() {
    return this.m_currentRelease;
}

public void setMode( String Mode) {
	this.m_trMode = Mode;
}

public String getMode() {
    return this.m_trMode;
}
public void setkeepVersionPath( boolean VersionPath) {
	this.m_keepVersionPath = VersionPath;
}
public boolean getkeepVersionPath() {
    return this.m_keepVersionPath;
}

//******************************************************************************
// Constructors 
//******************************************************************************
  
  /** Construct a DeploymentServer bean representing an existing deployment server
   * @param name The name of the deployment server 
   * @param installPath (optional) The root installation directory of the deployment server.
   */
  public DeploymentServer(String name, String installPath) throws Exception {
    // Hands the type string "depserver" and the instance name to ManagedTarget before any local
    // state is set.
    super("depserver", name);
    logger.log(Level.FINE, "Constructing a new Deployment server bean for the managed instance {0} using installation path {1}", new Object[]{name, installPath});
      
    //* Note that this is not a new install
    newInstall = false;
    
    //* Get the component name this depserver is registered under.
    componentName = getComponentName();
    // getComponentName may return null; the name is then only left out of the log, and null is
    // still passed on to loadTargetMBeanDescriptors.
    if (componentName != null)
    logger.log(Level.FINE, "The deployment server {0} is using the software component registered with object name {1}", new Object[]{name, componentName});
      
    // With a null install path, the trimming, validation, version read and configDir setup are all
    // skipped, but the descriptor registry is still loaded below.
    if (installPath != null) {
      //*REM Removing terminating file separator chars.
      while (installPath.lastIndexOf(File.separatorChar) == (installPath.length() - 1)) {
           // The loop strips trailing separators one at a time, so "C:\jde\\" becomes "C:\jde". A
           // path made of one separator would strip to nothing, so it is rejected instead.
           if (installPath.length() == 1) {
                throw new Exception("Invalid install location.");
           }
           // Removes one trailing separator per pass until the last character is no longer a
           // separator.
           installPath = installPath.substring(0, installPath.length() - 1);
      }  
      
      setInstallPath(installPath);
      
      String installerJreLocation = null;
      String installerRegistryJreLocation = null;

      // Writes the inherited field too, because getInstallPath here reads only m_InstallPath and
      // superclass code may read installPath.
      this.installPath = installPath;
      // Built before validation because the same File is named in the warning below and then
      // becomes configDir.
      File targetDirectory = new File("c:" + java.io.File.separatorChar + "windows");
      // A failed check aborts construction with an exception, so no bean exists for an
      // installation that fails validation.
      if ( !validateDSWindows() )
      {
        logger.log(Level.WARNING, "The Deployment Server instance {0} is invalid. " +
            "Could not find an E1 system\\bin32 or system\\bin64 or jde.ini file {1}.",
              new Object[]{name, targetDirectory});
        throw new Exception("Failed to validate the windows deployment server installation : " + installPath);
      }

      // Bitness 0 asks for the bare build number with no _X86 or _X64 suffix. If ptf.log cannot be
      // read, version is an empty string.
      version = readDeploymentServerFile(installPath,0);

      // Configuration files for this instance are looked up under the fixed c:\windows directory
      // built above, not under the install path.
      configDir = targetDirectory.getAbsolutePath();
      logger.log(Level.FINE, "The deployment server instance {0} will retrieve configuration files from location {1}", new Object[]{name, configDir});
      
       // Written only once, so restarting the agent never overwrites an existing value.
       if (!persistedPropertyExists("existingdepServer"))
          savePersistedProperty("existingdepServer", "true");
    }  

      // Loads the metric descriptors for this target type even when no install path was given, so
      // the MBean can still be registered.
      theRegistry = Registry.getRegistry(this, null );
      loadTargetMBeanDescriptors(theRegistry, componentName);

  }

  /**
   * This method runs after this MBean has been registered.  If there are any
   * initialization steps that cannot be done in a constructor but need
   * to be performed after registration (such as populating the mBeanServer
   * and instanceName fields), perform them here.  If this MBean did not
   * get successfully registered, the <code>registered</code> parameter will be
   * <code>false</code>.
   *
   * @param registered <code>true</code> if the MBean was successfully registered.  If
   * that's the case, the <code>mBeanServer</code> and <code>instanceName</code>
   * fields will be valid.  If this value is <code>false</code>, this method will
   * do nothing beyond the default work.
   */
  @Override
  public void postRegister(Boolean registered) {
    logger.log(Level.FINEST, "Entering depServer.postRegister()");
    // The superclass work runs first; when registration succeeded it fills instanceName,
    // targetType and mBeanServer, which the managers below are built from.
    super.postRegister(registered);

    if (registered) {

      //* Create the jdelog properties manager
      try {
        // Declared outside the existence check so a missing file leaves jdelogPropertiesManager
        // null, which later calls test for.
        File  jdelogFile = null;

          // For example, an install path of C:\jde gives C:\jde\system\classes\ followed by the
          // jdelog properties file name.
          jdelogFile = new File(getInstallPath() + File.separatorChar + "system" + 
                       File.separatorChar + "classes" + File.separatorChar + JdelogPropertiesManager.JDELOG_PROP_FILE_NAME);

        // With no jdelog file, no manager is created and the log directories are not set here.
        if (jdelogFile.exists())
        {
          // configureJdeLogProperties must run after this assignment because it works through the
          // new manager.
          jdelogPropertiesManager = new JdelogPropertiesManager(instanceName, targetType, jdelogFile.getAbsolutePath());
          configureJdeLogProperties();
        }
      }
      catch (Throwable t) {
        // Any failure, including an Error, is only logged so registration still completes; the
        // manager may stay null.
        logger.log(Level.WARNING, "Unable to create a jdelog.properties object for instance '" + instanceName + "'.", t);
      }
      
      //* Make sure we know where to find the logs.
      if (null != jdelogPropertiesManager)
    	  setLogDirs(jdelogPropertiesManager);

      //* Create the config properties manager
      try {
        // scfTargetDir comes from the superclass. If it does not exist, configPropertiesManager
        // stays null and preDeregister skips it.
        if (scfTargetDir.exists()) {

          // The config directory sits directly under scfTargetDir and is created on first use.
          File dir = new File(scfTargetDir.getAbsolutePath() + File.separatorChar + "config");

          if (!dir.exists()) {
            dir.mkdir();
            logger.log(Level.FINE, "Created config directory at " + dir.getAbsolutePath());
          }

          // The manager receives this bean and the full properties file path inside the config
          // directory.
          configPropertiesManager = new ConfigPropertiesManager(this, dir.getAbsolutePath() + File.separatorChar + ConfigPropertiesManager.CONFIG_PROP_FILE_NAME);
        }
      }
      catch (Throwable t) {
        // As with jdelog, a failure is logged and registration is not undone.
        logger.log(Level.WARNING, "Unable to create a config.properties object for instance '" + instanceName + "'.", t);
      }
    }

    logger.log(Level.FINEST, "Leaving depServer.postRegister()");
  }

  /**
   * This method will run before this MBean is deregistered.  It
   * unregisters the jdelog.properties and config.properties MBeans
   * created to support this MBean.
   *
   * @throws Exception If any error occurs.
   */
  @Override
  public void preDeregister()
    throws Exception
  {
    // Both unregisters run before super.preDeregister so the helper MBeans are removed while
    // mBeanServer is still in use by this bean.
    logger.log(Level.FINEST, "Entering depServer.preDeregister()");

    //* De-register the jdelog.properties object in the JMX server
    if ((null != jdelogPropertiesManager) && (null != jdelogPropertiesManager.getObjectName())) {
      // Each unregister has its own try, so a failure on one manager still lets the other be
      // removed.
      try {
        mBeanServer.unregisterMBean(jdelogPropertiesManager.getObjectName());
      }
      catch (Throwable t) {
        logger.log(Level.WARNING, "Unable to unregister the jdelog.properties object for instance '" + instanceName + "'.", t);
      }
    }

    //* De-register the config.properties object in the JMX server
    if ((null != configPropertiesManager) && (null != configPropertiesManager.getObjectName())) {
      try {
        // Skipped when the manager was never created or never got an object name.
        mBeanServer.unregisterMBean(configPropertiesManager.getObjectName());
      }
      catch (Throwable t) {
        logger.log(Level.WARNING, "Unable to unregister the config.properties object for instance '" + instanceName + "'.", t);
      }
    }
    
    //* Do the default work
    super.preDeregister();

    logger.log(Level.FINEST, "Leaving depServer.preDeregister()");
  }

  /** Informs this bean that its logs need to be reloaded
   */
  public void reloadLogFiles() {
    //* Make sure we know where to find the logs.
    if ((null != jdelogPropertiesManager))
    	setLogDirs(jdelogPropertiesManager);

    //* Find all of the log files
    logCount = ServerLogFile.discoverLogs(instanceName, targetType, null, getLogDirs(), //* search all log directories
        new FilenameFilter() {
          // Because && binds tighter than ||, a name is kept if it ends in ".log", or if it
          // contains ".log." and does not end in ".lck". So "jde.log" and "jde.log.1" are kept,
          // while "jde.log.lck" is skipped.
          @Override
          public boolean accept(File dir, String name) {
            return name.toLowerCase().endsWith(".log") ||
                  (name.toLowerCase().indexOf(".log.") != -1) && !name.toLowerCase().endsWith(".lck");
          }
        }, false);
        // logCount keeps the count from discoverLogs for the next call to read; the method returns
        // nothing.
        logger.log(Level.FINEST, "Found " + logCount + " logs for instance '" + instanceName + "'");
    }
    
  /** Reads the second line of the ptf.log in system\bin32 (or system\bin64).
   * When bitness is non-zero, the value is suffixed with _X64 or _X86.
   */
  public String readDeploymentServerFile(String installPath, int bitness) {
	    // 0 means the bin32 copy of ptf.log was used, 1 the bin64 copy; the flag picks the _X86 or
	    // _X64 suffix.
	    int bitnessFlag = 0;

	    String lineIn1 = "";
	    String buildNumber = "";
	    String sysClassPath64 = "";

	    // bin32 is checked first, so if both directories hold a ptf.log the bin32 one wins and the
	    // suffix is _X86.
	    String sysClassPath32 = installPath  + File.separatorChar + "system" + File.separatorChar + "bin32" + File.separatorChar + "ptf.log";
	    String currentPtfLog="";
  	    File f = new File(sysClassPath32);
	    if ( f.exists() ) {
	      currentPtfLog = sysClassPath32;
	      bitnessFlag = 0;
	    }
	    else {
	      // Reuses the same variable for the bin64 path; if neither file exists, currentPtfLog
	      // stays empty and opening it throws.
	      sysClassPath32 = installPath + File.separatorChar + "system" + File.separatorChar + "bin64" + File.separatorChar + "ptf.log";
	      f = new File(sysClassPath32);
	      if ( f.exists() ) { 
	      currentPtfLog = sysClassPath32;
	      bitnessFlag = 1;
		  }
	    }
	    // Declared outside the try so the finally block can close it on every path.
	    BufferedReader fin2 = null;
	    String release = "";
		String time = "";
	    try {
	    // Failing to open the file, including the empty path when no ptf.log exists, lands in the
	    // catch and the method returns an empty string.
	    fin2 = new BufferedReader(new InputStreamReader(new FileInputStream(currentPtfLog)));
	    // The first line is read and dropped; only the second line is used as the build number.
	    fin2.readLine();
	    // If the file has only one line this is null; bitness 0 then returns null, otherwise the
	    // suffix is added to the text "null".
	    buildNumber = fin2.readLine();
	    fin2.close();

	    String DeploymentServerVersion = "";
	    if (bitnessFlag != 0) {
	       lineIn1 =  buildNumber + "_X64";
	     }
	    else {
	       lineIn1 = buildNumber + "_X86";
	     }
	      DeploymentServerVersion = lineIn1;

	      logger.log(Level.FINE, "Reading Deployment Server file '" + currentPtfLog + "' for instance '" + instanceName + "' returned the value '" + DeploymentServerVersion + "'.");
          logger.log(Level.FINE,"Version is: "+buildNumber+".");

	      // The caller's bitness argument only chooses between the suffixed and bare value; it
	      // never chooses which directory is read.
	      if (bitness != 0)
	        return DeploymentServerVersion;
	      else
	        return buildNumber; 
	      }
	      catch (Exception e) {
	        logger.log(Level.WARNING, "Could not read Deployment Server file '" + currentPtfLog + "' for instance '" + instanceName + "'.");
	      } finally {
	      if (fin2 != null) 
	        try { 
	          fin2.close(); }
	          catch (Throwable t) {}
	      }
        // Reached only after an exception, since both normal branches return inside the try.
        return "";
  }
  
  
/**
 * Returns the state of this target.  A deployment server always reports 1.
 * @return Returns the state of the target.
 */
  @Override
  public int getState () 
  {

    // The field is overwritten on every call, so a value stored by setState is replaced by 1 on
    // the next read.
    state = 1;
    logger.log(Level.FINEST, "The state for Deployment Server instance '" + instanceName + "': " + state);
    return state;
  }
  
  /** Sets the current state of this deployment server
   * @param state The state of this bean.
   */
  public void setState(int state) {
    // Only stores and logs the value; getState does not use it.
    this.state = state;
    logger.log(Level.FINEST, "Set state for Deployment Server  instance '" + instanceName + "' to " + this.state);
  }

  /**
   * This method performs the default configuration on this instance.
   * 
   * @param serverGroup The server group to pattern this instance upon.
   * 
   */
  @Override
  public void performDefaultConfig(String serverGroup)
  {
    // Pre-9.2 servers return before the generic configuration, so neither the superclass defaults
    // nor the console cloning below is applied to them.
    if (isPreScfDeploymentServer(""))
    {
      logger.info("The Deployment server '" + instanceName + "' has a Tools Release version prior to Deployment Server 9.2. It will not be default configured.");
      return;
    }

    //* Perform the generic configuration first
    super.performDefaultConfig(serverGroup);
    
    // Each lookup takes the first MBean matching the pattern; if none matches, next() throws and
    // the catch logs one warning for the whole block.
    try {
      ObjectName objectName = (ObjectName) mBeanServer.queryNames(ObjectName.getInstance("jde:instanceName=" + instanceName + ",metricName=depserver_mgmt,*"), null).iterator().next();

      // jdeHome comes from the running agent, so the management section of jde.ini points at that
      // agent's home.
      mBeanServer.setAttribute(objectName, new Attribute("jdeHome", E1Agent.getAgent().getJdeHome()));
      mBeanServer.setAttribute(objectName, new Attribute("instanceName", instanceName));

      // Reuses objectName for the jdenet metric after the management metric has been set.
      objectName = (ObjectName) mBeanServer.queryNames(ObjectName.getInstance("jde:instanceName=" + instanceName + ",metricName=depserver_jdenet,*"), null).iterator().next();
      mBeanServer.setAttribute(objectName, new Attribute("maxKernelRanges", "27"));
    }
    catch (Exception e) {
      logger.log(Level.WARNING, "Unable to configure the [MANAGEMENT] section of the JDE.INI;  the embedded management agent within this deployment server will be unavailable.", e);
    }
    
    // Cloning from the server group is skipped entirely when there is no console connection or the
    // server group argument is null or empty.
    MBeanServerConnection connection = E1Agent.getAgent().getManagementServerConnection();
    if ((null != connection) && (null != serverGroup) && (serverGroup.length() > 0)) {
      //* Get the name of the server group the instance belongs to.
      String owningServerGroup = "default";
      // If the lookup fails, the group name stays "default" and the default server group is used
      // as the template.
      try {
        owningServerGroup = (String) connection.invoke((ObjectName) connection.queryNames(ObjectName.getInstance("jde:instanceName=home,metricName=server_group_manager,*"), null).iterator().next(), 
            "getOwningServerGroup",
            new Object[] {getInstanceName()},
            new String[] {String.class.getName()});
      }
      catch (Throwable t) {
        logger.log(Level.WARNING, "Unable to determine the server group the instance '" + getInstanceName() + "' belongs to.  Using the default server group as the template.", t);
      }
      
      logger.log(Level.FINE, "Cloning the configuration of '" + instanceName + "' using the server group '" + owningServerGroup + "' as the configuration template.");
      ObjectName groupObjectName = null;
      
      //* Iterate over the metrics in this target type and configure them accordingly
      String[] metricNames = getRegistry().findManagedBeans(targetType);
      // Null entries in the metric name array are skipped, as are names with no ManagedBean
      // descriptor.
      for (int i = 0; i < metricNames.length; i++) {
        
        if (metricNames[i] != null) {
          groupObjectName = null;
           
          //* Get the managed bean with information about the metric
          ManagedBean managedBean = (ManagedBean) getRegistry().findManagedBean(metricNames[i]);
          if (null == managedBean)
            continue;
          
          // Builds the console-side object name for this metric from the serverGroup argument, the
          // config metric type, the metric name, an optional metricGroup and the quoted owning
          // group name.
          try {
            //* Get the object name of the metric
            Hashtable hashtable = new Hashtable();
            hashtable.put("instanceName", serverGroup);
            hashtable.put("targetType", objectName.getKeyProperty("targetType"));
            hashtable.put("metricType", "config");
            hashtable.put("metricName", metricNames[i]);
            
            //* Get the metric group, if any, for the metric
          if (null != managedBean) {  
              // Only the first metricGroup field with a non-empty value is added; a metric without
              // one is looked up without that key.
              for (Iterator fields = managedBean.getFields().iterator(); fields.hasNext();) {
                FieldInfo fieldInfo = (FieldInfo) fields.next();

                if (("metricGroup".equals(fieldInfo.getName())) && (fieldInfo.getValue().toString().length() > 0)) {
                  hashtable.put("metricGroup", fieldInfo.getValue());
                  break;
                }
              }
            }
              
            //* Find the MBean for the configuration metric 
          hashtable.put("groupName", ObjectName.quote(owningServerGroup));
          // If the console has no such MBean, getObjectInstance throws and the metric is skipped
          // at FINER level rather than warned about.
          groupObjectName = connection.getObjectInstance(new ObjectName("jde", hashtable)).getObjectName();
          }
          catch (Exception e) {
            logger.log(Level.FINER, "The management console does not have configuration metric '" + managedBean.getName() + "'., ignoring.");
            continue;
          }

          //* Now iterate over each of the metric attributes and configure accordingly.
          if ((null != managedBean) && (null != managedBean.getAttributes()) && (null != managedBean.getName()) &&
              !"true".equals(E1AgentUtils.getField(managedBean.getFields(), "serverGroupConfigIgnore"))) {
            logger.log(Level.FINE, "Configuring the metric '" + managedBean.getName() + "' for instance '" + instanceName + "' using the management console as a reference.");
        // A metric whose descriptor marks serverGroupConfigIgnore as "true" is skipped whole; the
        // same field on a single attribute skips only that attribute.
        for (int j = 0; j < managedBean.getAttributes().length; j++) {
              // modelerType and read-only attributes are never copied, since they cannot be set on
              // the local MBean.
              if ((null != managedBean.getAttributes()[j]) &&
            !"modelerType".equals(managedBean.getAttributes()[j].getName()) &&
            managedBean.getAttributes()[j].isWriteable() &&
                  !"true".equals(E1AgentUtils.getField(managedBean.getAttributes()[j].getFields(), "serverGroupConfigIgnore"))) {
                
                //* Get the value of this attribute from the server group
                Object value = null;
                try {
                  // Reads the template value from the console; a null value leaves the local
                  // attribute unchanged.
                  value = connection.getAttribute(groupObjectName, managedBean.getAttributes()[j].getName());
            
                  //* Set the value on this instance if it has not previously been set.
                  if (null != value) {
                    // Turns the console object name into the local one by keeping its other key
                    // properties, swapping in this instance, metric name and target type, and
                    // dropping groupName.
                    Hashtable keyPropertyList = groupObjectName.getKeyPropertyList();
                    keyPropertyList.put("instanceName", instanceName);
                    keyPropertyList.put("metricName", managedBean.getName());
                    keyPropertyList.put("targetType", targetType);
                    keyPropertyList.remove("groupName");
                    
                    Object extantValue = mBeanServer.getAttribute(new ObjectName("jde", keyPropertyList), managedBean.getAttributes()[j].getName());
                    // Copies the value only when the local attribute is null or an empty string,
                    // so settings already made on this instance are never overwritten by the
                    // template.
                    if ((null == extantValue) || ("".equals(extantValue))) {
                      logger.log(Level.FINER, "Configuring the metric '" + managedBean.getName() + "', attribute '" + managedBean.getAttributes()[j].getName() + "', for instance '" + instanceName + "' using the management console's value of '" + value.toString() + "'.");
                      mBeanServer.setAttribute(new ObjectName("jde", keyPropertyList), new Attribute(managedBean.getAttributes()[j].getName(), value));
                    }
                  }
                }
                catch (InstanceNotFoundException e) {
                  //* Ignored: there is no such MBean.
                }
                catch (AttributeNotFoundException e) {
                  //* Ignored: there is no such attribute.
                }
                catch (Exception e) {
                  // Any other failure is logged with both values and processing goes on with the
                  // next attribute.
                  logger.log(Level.WARNING, "Failed to configure the metric '" + managedBean.getName() + "', attribute '" + managedBean.getAttributes()[j].getName() + "', for instance '" + instanceName + "' using the management console's value of '" + ((null != value) ? value.toString() : "null") + "'.  The current value for the configuration metric will not be changed.", e);
                }
              }
            }
          }
        }
      }
    }

    // Runs whether or not the cloning above happened, so the logs directory under the install path
    // exists after default configuration; the result of mkdirs is not checked.
    File file = new File(getInstallPath(), "logs");
    if (!file.exists() || !file.isDirectory())
      file.mkdirs();      
  }  
}
