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
import com.brivoza.mgmt.SCFException;
import com.brivoza.mgmt.agent.E1Agent;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.agent.Server;
import com.brivoza.mgmt.targets.ManagedTarget;
import com.brivoza.mgmt.targets.config.ConfigPropertiesManager;
import com.brivoza.mgmt.targets.log.JdelogPropertiesManager;
import com.brivoza.mgmt.targets.log.ServerLogFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

import org.apache.commons.modeler.FieldInfo;
import org.apache.commons.modeler.ManagedBean;
import org.apache.commons.modeler.Registry;

/** <b>Description:  <i>DeploymentServer</i></b><p>
 *  This class encapsulates the details of a deployment server installation
 */
public class DeploymentServer extends ManagedTarget {
  /** Logging object for this class. One logger is shared by all instances; progress goes out at
   * FINE, FINER or FINEST, and problems at WARNING or SEVERE, a failure that stops a copy being
   * logged at WARNING just before its exception is thrown. */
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
   * Set by setComponentName and captured as the old component name when a change starts;
   * getComponentName ignores it and reads the persisted property instead.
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
   * This object manages the persisted properties for jdelog.properties.
   * Assigned by postRegister when the file exists, or by configureJdeLogProperties when no MBean
   * with the jdelog.properties_manager name is registered yet; replaced after a successful tools
   * release change with a manager for the properties file under system/classes of the install path.
   */
  protected JdelogPropertiesManager jdelogPropertiesManager = null;

  /**
   * This object manages the persisted properties for config.properties.
   * Assigned by postRegister or registerConfigProperties, when the config MBean name is unregistered
   * and scfTargetDir exists; otherwise it stays null.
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
public void saveJREPath( String jrePathArg) {
  this.m_jrePath = jrePathArg;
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
      ObjectName objectName = mBeanServer.queryNames(ObjectName.getInstance("jde:instanceName=" + instanceName + ",metricName=depserver_mgmt,*"), null).iterator().next();

      // jdeHome comes from the running agent, so the management section of jde.ini points at that
      // agent's home.
      mBeanServer.setAttribute(objectName, new Attribute("jdeHome", E1Agent.getAgent().getJdeHome()));
      mBeanServer.setAttribute(objectName, new Attribute("instanceName", instanceName));

      // Reuses objectName for the jdenet metric after the management metric has been set.
      objectName = mBeanServer.queryNames(ObjectName.getInstance("jde:instanceName=" + instanceName + ",metricName=depserver_jdenet,*"), null).iterator().next();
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
        owningServerGroup = (String) connection.invoke(connection.queryNames(ObjectName.getInstance("jde:instanceName=home,metricName=server_group_manager,*"), null).iterator().next(), 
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
          ManagedBean managedBean = getRegistry().findManagedBean(metricNames[i]);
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

  /*
   * Manages a deployment server instance for the management agent. Install records the version and
   * looks up its config MBean. Uninstall detaches a server whose persisted "existingServer" property
   * is not "false". Start and stop only set state. Changing the tools release takes two calls:
   * InitializeComponent (directly or via the user-name and REST entry points) stores the new
   * component, user and options in this object's fields and checks the machine. Then
   * changeComponentwithSteps reads that state back and runs the download, install and finalize
   * stages picked by a step string.
   */
	


	// Returns the value of the first line in c:\windows\jde.ini that starts with the given prefix
	private String getJDELogPath(String prefix) throws Exception {
		// Stays empty when no line matches or the file cannot be read, because errors are only
		// logged, never rethrown.
		String value = "";
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream("c:" + File.separatorChar + "windows" + File.separatorChar + "jde.ini"));
			BufferedReader in = new BufferedReader(isr);
			boolean found = false;
			String line;
			// The found flag ends the loop after the first matching line, so later lines with the
			// same prefix are ignored.
			while ((line = in.readLine()) != null && !found) {
				if (line.startsWith(prefix)) {
					// Only the text between the first and second "=" is kept: "LogPath=C:\a=b"
					// yields "C:\a". A matching line with no "=" makes index 1 throw, and the
					// catch returns the empty string.
					value = line.split("=")[1];
					found = true;
				}
			}
			in.close();
		} catch (Exception e) {
			logger.log(Level.WARNING, "Error while opening up the jde.ini.", e);
		}
		return value;
	}
	
	@Override
	protected ObjectName getMetricObjectName( String metricType, String metricName ) throws MalformedObjectNameException, InstanceNotFoundException {
		// The trailing wildcard lets MBeans carrying extra key properties match, and only the
		// first match is returned. When nothing matches, iterator().next() throws
		// NoSuchElementException.
		return  Server.getServer().getMBeanServer().queryNames(
                new ObjectName("jde:instanceName=" + instanceName + ",targetType=" + targetType + ",metricName=" + metricName + ",metricType=" + metricType + ",*"),
                null).iterator().next();
	}
	
	@Override
	public boolean install() throws Exception {
		logger.log(Level.FINEST, "INSTALL - Beginning of Install. ");
		setState( 1 );
	    
		//Store the version of the deployment server
		version = readDeploymentServerFile(getInstallPath(), 0);
	    
	    Server.getServer().getMBeanServer();
	    // If no depserver_install config metric is registered, this lookup throws, so install
	    // fails instead of returning true.
	    ObjectName mgmtOn = this.getMetricObjectName("config", "depserver_install");
	    logger.log(Level.FINEST, "ObjectName for depserver_install is: " + mgmtOn.getCanonicalName());
	   
	    return true;
	}
	
	@Override
	public boolean uninstall() throws Exception {
		// A persisted value of exactly "false" returns at once with nothing changed; null or any
		// other value falls through to detaching the server.
		if ( "false".equals( retrievePersistedProperty( "existingServer" ) ) ){
			return true;
		}
		
		//The existingServer alias is not "false" so unconfigure the existing server manager installation and don't actually uninstall the server's files.
		logger.info( "The Deployment server '" + instanceName + "' was not installed using server manager. It will be unregistered but not uninstalled." );
		// Reset to the target directory's absolute path before the MBean attributes are cleared.
		installPath = scfTargetDir.getAbsolutePath();
		
		//Unregister the existing E1 installation from the server manager agent by wiping out the server manager attributes
		try{
			// An empty query result makes mbeans[0] throw; the Throwable handler only logs it, so
			// the persisted property is still removed and the history still saved.
			ObjectName mbeans[] = mBeanServer.queryNames( ObjectName.getInstance( "jde:instanceName=" + instanceName + ",metricName=depserver_mgmt,*" ), null ).toArray( new ObjectName[0] );
			mBeanServer.setAttribute( mbeans[0], new Attribute( "jdeHome", "" ) );
			mBeanServer.setAttribute( mbeans[0], new Attribute( "instanceName", "" ) );
			logger.log( Level.FINE, "Sucessfully unconfigured the server manager INI settings during the uninstallation of managed instance " + instanceName + ".  It will no longer report to the management console.");
		} catch( Throwable e ){
			logger.log( Level.WARNING, "Unable to unconfigure the server manager INI settings during the uninstallation of managed instance " + instanceName, e );
		}
		
		//Remove the persisted properties from the instance document
		removePersistedProperty( "existingServer" );
		
		//Add the uninstallation history element
		recordHistoricalEvent( "uninstall" );
		
		//Update the instance XML document with the new values
		saveHistoryDocument();
		
		return true;
	}
	
	/**
	 * Updates both the in-memory field and the persisted property, so getComponentName sees the
	 * new value too.
	 */
	public void setComponentName(String name){
		componentName = name;
		savePersistedProperty("componentName", name);
	}
	
	public String getComponentName(){
		return retrievePersistedProperty("componentName");
	}
	
	/**
	 * Returns only the in-memory field, which install and a completed change refresh from the
	 * install path; setVersion also persists it.
	 */
	public String getVersion(){
		return version;
	}
	public void setVersion(String vers){
		version = vers;
		savePersistedProperty("version", vers);
	}
	
	
	//Private methods
	
	private boolean validateDSWindows(){
		logger.log(Level.FINEST, "Beginning validation of Windows Deployment Server to path " + getInstallPath());
		// Combined with &= so every file check runs and any single missing file makes the result
		// false.
		boolean success = true;
		String bitness;
		
		//Determine whether the system binaries are 32-bit or 64-bit
		if ( new File( getInstallPath() + File.separatorChar + "system" + File.separatorChar + "bin32" ).exists() ){
			bitness = "bin32";
		}
		else{
			bitness = "bin64";
		}
		
		// Check that the expected files exist.
		try{
			success &= new File(getInstallPath() + File.separatorChar + "system" + File.separatorChar + bitness + File.separatorChar + "jdekrnl.dll").exists();
			success &= new File(getInstallPath() + File.separatorChar + "system" + File.separatorChar + bitness + File.separatorChar + "activConsole.exe").exists();
			// The jde.ini location is fixed at c:\windows, the same file getJDELogPath reads.
			success &= new File("c:" + File.separatorChar + "windows" + File.separatorChar + "jde.ini").exists();
		}catch(Exception e){
			logger.log(Level.WARNING, "Error occured while validating the Deployment Server." + e.getMessage());
			return false;
		}
		
		return success;
	}
	
	@Override
	public void start( String startArgs ){
		setState(1);
		//Empty start block because this isn't supposed to have operational status
		logger.log(Level.INFO, "Deployment Server Does not use the Start Method.");
	}
	
	@Override
	public void stop( String stopArgs ) {
		setState(3);
		//Empty stop block because this isn't supposed to have operational status	
		logger.log(Level.INFO, "Deployment Server Does not use the stop Method.");
	}
	
	public String changeComponentWithUserName_RestApi(String newComponent, String userName, String pmf, String jrePath)
			throws Exception {

		// Captures the in-memory name before anything changes; the finalize stage records it in
		// the history as oldComponent.
		setOldComponentName(componentName);
		logger.log(Level.FINE,
				"Called by REST API: Changing the Tools Release of the Deployment Server instance {0} to the new component {1} as invoked by the user {2}",
				new Object[] { this.getInstanceName(), newComponent, userName });
		logger.log(Level.FINE, " REST API parameters: Mulitfoundation Option: {0}, JRE Path: {1}",
				new Object[] { pmf, jrePath });
		// set multi-foundation option
		this.setMultiFoundation(pmf);
		// check to see if the new component is 32-bit or 64-bit
		boolean Bitness64 = checkBitnessofComponent(newComponent);
		// check JRE path, if 64-bit component then ensure 64-bit JRE selected.
		if ((pmf.equals("0") || pmf.equals("1")) && Bitness64) {
			// a 64-bit component has to be downloaded as a multi-foundation system
			this.setMultiFoundation("2");
			// For example, pmf "0" with a 64-bit component forces the option to "2" and rereads
			// it, so the JRE validation below is not skipped.
			logger.log(Level.FINE,
					"Called by REST API: Reset the multi-foundation option to 2. The 64-bit Component {0} has to be downloaded as a multi-foundation system.",
					new Object[] { newComponent });
			pmf = this.getMultiFoundation();
		}
		
		
		// With pmf "2" and a 32-bit component, no JRE check runs, but the given path is still
		// saved below.
		if (pmf.equals("2") && Bitness64) {
			logger.log(Level.FINE, "Intialize: Component is 64-bit, valid the JRE Path {0} ", jrePath);
			this.setNewComponentBitness("64");
			// 64-bit component ensure 64-bit JRE has been chosen.
			// If path is empty then return with error.

			if (jrePath.isEmpty()) {
				logger.log(Level.WARNING,
						"JRE Path is empty. New Component is 64-bit. A JRE Path is required to download a new 64-bit component .The install will not continue.");
				throw new Exception(
						"JRE Path is empty. New Component is 64-bit. A JRE Path is required to download a new 64-bit component .The install will not continue.");
			}
			// A result of "0" means the JRE path is not a valid 64-bit JRE path
			String javaResult = checkForJREPath(jrePath);
			if (javaResult == "0") {
				String msg = MessageFormat.format(
						"JRE Path {0} is not a valid 64-bit JRE path. The install will not continue. ", jrePath);
				logger.log(Level.WARNING, msg);
				throw new Exception(msg);
			}
		}
		// Save the JRE Path
		this.saveJREPath(jrePath);
		// InitializeComponent sets the same script directory again after recreating the folder.
		this.setScriptDir(this.getInstallPath() + File.separatorChar + "scriptFiles");
		// InitializeComponent throws SCFException on any failed check, so reaching the next line
		// means initialization passed; the step result is returned instead of its string.
		InitializeComponent(newComponent, userName);

		// Step "0" runs download, install and finalize in a single call.
		return changeComponentwithSteps("0");

	}

	public String changeComponentWithUserName(String newComponent, String userName)
			throws Exception {
		setOldComponentName(componentName);
		String result = "success";
		logger.log(Level.FINE,
				"Changing the Tools Release of the Deployment Server instance {0} to the new component {1} as invoked by the user {2}",
			new Object[] { this.getInstanceName(), newComponent, userName });
		
		// No download or install happens on this path; those stages run only through
		// changeComponentwithSteps, which reads the names and user stored here.
		result = this.InitializeComponent(newComponent, userName);
		
		return result;

	}

	/**
	 * Stores the new component and user for the step method, then logs the plan for
	 * multi-foundation option "1", "2" or anything else (regular). Recreates the scriptFiles
	 * folder and sets the E920 release flag. checkifDeploymentServer decides the outcome: 0
	 * proceeds, 1 means the registry install path differs, and any other value means this is not a
	 * deployment server. The method also requires no running processes, plus setup.exe and
	 * setup.inf for options "0" and "1". Every failure throws SCFException 90004, so only
	 * "success" is ever returned.
	 */
	public String InitializeComponent(String newComponent, String userName) throws Exception {

		String result = "success";
		
		setNewComponentName(newComponent);
		setUserName(userName);
				
		// check the multi-foundation option
		String pmf = this.getMultiFoundation();
		if (pmf.equals("1")) {
			// we're doing a multi-foundation.
			logger.log(Level.FINE, "Multi-foundation was checked for instance{0} to the new component {1} ",
					new Object[]{this.getInstanceName(), newComponent});
			String m = MessageFormat.format(
					"Process will backup current system and OneWorld client Install into a multi-foundation directory and download system and OneWorld Client Install in a current install directory . Deployment Server software component {0} ", newComponent);
			logger.log(Level.FINE, m);

		}
		else if (pmf.equals("2")) {
			logger.log(Level.FINE, "MulitFoundation Only  for instance{0} to the new component {1} ",
					new Object[] { this.getInstanceName(), newComponent });
			String m = MessageFormat.format(
					"Process will download system and OneWorld Client Install in a version directory for multi-foundation.  Deployment Server software component {0} ",
					newComponent);
			logger.log(Level.FINE, m);
		} else {
			logger.log(Level.FINE, "Regular Foundation  for instance{0} to the new component {1} ",
					new Object[] { this.getInstanceName(), newComponent });
			String m = MessageFormat.format(
					"Process will download system and OneWorld Client Install into current install location but not back up existing system and OneWorld Client Install.  Deployment Server software component {0} ",
					newComponent);
			logger.log(Level.FINE, m);
		}

		// Change component method..
		logger.log(Level.FINE, "Initialize Deployment server component. ");

		// Create a new script files directory for the step by step.
		File directory = new File(this.getInstallPath() + File.separatorChar + "scriptFiles");

		// create or delete the folder.
		if (!directory.exists()) {
			directory.mkdirs();
		} else {
			E1AgentUtils.recursiveDelete(directory);
			if (!directory.exists()) {
				directory.mkdirs();
			}
		}

		this.setScriptDir(this.getInstallPath() + File.separatorChar + "scriptFiles");
		
		//Check if the version is E920 or E1
		checkSetifReleaseE920();

		// checkifDeploymentServer should return 0 if everything is ok.
		int checkDepServer = checkifDeploymentServer();
		if (checkDepServer == 0) {
			// check for the existence of running processes
			if (checkRunningProcess()) {
				logger.log(Level.FINE, "There are no processes running, continue with the change component.");
				if (pmf.equals("0") || pmf.equals("1")) {
					// check to see if the setup.exe and the setup.inf exist

					if (!checkExistFile()) {

						result = "failed";
						String msg = MessageFormat.format(
								"Missing the setup.exe and setup.inf under the install path and if not there missing it under the CD Templates Esu & Asu path. Unable to change the Tools Release of the Deployment Server software component {0}; ", newComponent);
						logger.log(Level.WARNING, msg);
						throw new SCFException(90004L , msg);
					}
					else{
					logger.log(Level.FINE, "The check of the setup.exe and setup.inf was successful.");
					}

				}

			} else {
				result = "failed";
				String msg = MessageFormat.format(
						"There are E1 processes running. Unable to change the Tools Release of the Deployment Server software component {0}; ", newComponent);
				logger.log(Level.WARNING, msg);
				throw new SCFException(90004L , msg);

			}
			
		} else if (checkDepServer == 1) {
			result = "failed";
			String msg = MessageFormat.format(
					"The InstallPath in the registry does not match the Instance install path. Unable to change the Tools Release of the Deployment Server software component {0}; ",
					newComponent);
			logger.log(Level.WARNING, msg);
			throw new SCFException(90004L , msg);

		}
		else{
			result = "failed";
			String msg = MessageFormat.format(
					"This machine is not a deployment server, there should not be a SecurityPath value in the registery. Unable to change the Tools Release of the Deployment Server software component {0}; ",
					newComponent);
			logger.log(Level.WARNING, msg);
			throw new SCFException(90004L , msg);
		}

		return result;

	}


	// Runs the change component process for the given step.
	public String changeComponentwithSteps(String step)
			throws Exception {
		
		// Step "0" runs everything. "1" only downloads and measures bitness. Any other step skips
		// the download; "2" additionally saves the INI files, and "11" additionally finalizes.
		logger.log(Level.FINE, " Call to changeComponentwithSteps with step {0}. ", step);
		
		String result = "success";
		int downloadBitness;
		int installBitness;
		int proceed; 
		
		
		String msg = "";
		// Both values come from the state InitializeComponent stored, so that method must have run
		// on this instance first.
		String newComponentName = this.getNewComponentName();
		String userName = this.getUserName();
		
		// check the multi-foundation option
		String pmf = this.getMultiFoundation();
		//If step is 0 or 1 then download deployment server to the TRDownload directory.
				if (step.equals("0") || step.equals("1")){
		
					logger.log(Level.FINE, "Multi-foundation Step: 1.");
		
					//Now, download the par file to the TRDownload directory
					logger.log(Level.FINE, "Step 1: Download the Par file {0} to the Deployment Server path {1} in the TRDownload directory. ", new Object[]{newComponentName, this.getInstallPath()});
		
					try {
						// Any Throwable from the download is wrapped in SCFException 90004 with
						// its cause, stopping the remaining stages.
						this.downloadParFile(newComponentName, this.getInstallPath());
					} catch ( Throwable e) {
						result = "failed";
						msg = MessageFormat.format("Unable to change the tools release of the deployment server instance {0} to software component {1}; an exception was thrown during the download process", this.getInstanceName(), newComponentName );
						logger.log(Level.WARNING, msg, e);
						throw new SCFException(90004L , msg, e );
					}
				}

				// Compare the bitness of the newly downloaded component with that of the current deployment server.
				proceed = 1;
				// Both are measured before any install stage.
				downloadBitness = this.checkInstallBitness(this.getInstallPath()+ File.separatorChar + "TRdownload");
				installBitness = this.checkInstallBitness(this.getInstallPath());
				
				// The condition is true for every step except "1", so download-only calls stop
				// here.
				if (step.equals("0") || !(step.equals("1"))){
					
					// Option "2" sets proceed to 0, so the finalize stage later only logs that the
					// download succeeded.
					if (pmf.equals("2")){
						//install to a version directory
						proceed = 0;
						logger.log(Level.FINE, "Install component as multi-foundation only in a version directory.");

						//Install as Multi-foundation only in a version directory.
						result = this.installMultiFoundation(this.getInstallPath(), this.getDeploymentMapDrive(), this.getIsDeploymentMapDrive(), this.getJREPath(),step );
									
					}
					else{
						// Download 32 and install 64 is the only mixed case that may divert to a
						// version directory; matching bitness, for example 64 and 64, keeps
						// proceed at 1.
						if (downloadBitness == 32 && installBitness == 64){
							//current system is 64-bit, download is 32-bit
							if (isDownload923OrLater(readDeploymentServerFile(this.getInstallPath()+ File.separatorChar + "TRdownload", 0)) == false){
								proceed = 1;
								logger.log(Level.FINE, "Current system is 64-bit, download is 32-bit, pre 9.2.3. Rolling back to 32-bit system ");

							}
							else{
								proceed = 0;
								logger.log(Level.FINE, "Current system is 64-bit, download is 32-bit, 9.2.3. or greater than, installing as multi-foundation.");

								//Install as Multi-foundation only in a version directory.
								result = this.installMultiFoundation(this.getInstallPath(), this.getDeploymentMapDrive(), this.getIsDeploymentMapDrive(), this.getJREPath(), step	);
								
							}
						}
						else if (downloadBitness == 64 && installBitness ==32){
							//current system is 32-bit.
							proceed = 1;
						}
						
					
						
						if (proceed == 1){
					
							// The INI files are saved only on steps "0" and "2", before the
							// component is replaced, so the finalize stage has something to
							// restore.
							if (step.equals("0") || step.equals("2")){
								logger.log(Level.FINE, "Save the ini files. ");
								if ( this.saveINIFiles() == false ) {
									//not successful
									result = "failed";
									msg = MessageFormat.format("Issues saving the necessary files before the deploy. Unable to change the Tools Release of the Deployment Server software component {0}; ", newComponentName);
									logger.log(Level.WARNING, msg);
									throw new SCFException(90004L , msg);
								}else{
									logger.log(Level.FINE, "Finished saving oraparam.ini, installmanager.htm and other .ini and .properties files.");
								}
								
							}
					
							// The mapped-drive flag alone selects between the local and the
							// mapped-drive change routine; both get the step so they can run their
							// own part.
							if (! this.getIsDeploymentMapDrive()){
								try{
							//call the change component method.
									msg = MessageFormat.format("Change component for the  : {0}; ", this.getInstallPath());
									logger.log(Level.FINE, msg);
									// Any Throwable is wrapped in SCFException 90004 with its
									// cause, as in the download stage.
									result = this.changeComponentWindows(this.getOldComponentName(), this.getInstallPath(), this.getJREPath(), pmf, step);
								}catch ( Throwable e) {
									result = "failed";
									msg = MessageFormat.format("Unable to change the tools release of the deployment server instance {0} to software component {1}; an exception was thrown during the process", this.getInstanceName(), newComponentName );
									logger.log(Level.WARNING, msg, e);
									throw new SCFException(90004L , msg, e );
								}
							}
					
							else{
								// the deployment server is on a mapped drive.
							
									try {
										msg = MessageFormat.format("Change component for the deployed mapped drive: {0}; ", this.getDeploymentMapDrive());
										logger.log(Level.FINE, msg);
										result = this.changeComponentWindowsMappedDrive(this.getOldComponentName(), this.getInstallPath(), this.getDeploymentMapDrive(), this.getJREPath(), pmf, step);
									
									} catch (Throwable e) {
										result = "failed";
										msg = MessageFormat.format("Unable to change the tools release of the mapped drive of the Deployment server instance {0} to software component {1}; an exception was thrown during the process", this.getInstanceName(), newComponentName);
										logger.log(Level.WARNING, msg, e);
										throw new SCFException(90004L , msg, e );
									}
								}
							}
						}
					}
				
		
	
		// Finalizing happens only on steps "0" and "11" and only when every earlier stage left
		// result as "success".
		if (step.equals("0") || step.equals("11")){
			
				if (result.equals("success")){
					
					if (proceed == 1){
						
							logger.log(Level.FINE, "Update Webdev, restore the ini files, update registry and set new component.");
							
							// A failed webInfDir update is only logged; finalizing continues.
							boolean updateDeploymentRegistry = this.updateWebDevSettings(this.getInstallPath());
							if (updateDeploymentRegistry == true){
								logger.log(Level.FINE, "Success in checking the 'webInfDir' setting in the registry." );							
							}
							else{
								logger.log(Level.WARNING, "Failure when checking & setting the 'webInfDir' setting in the registry. Check the 'webInfdir' path under BrivoZa-HTMLServer entry." + "The install will continue to completion.");										
							}
							
							
							//restore all the necessary files.
							boolean iniRestore = this.restoreINIFiles();
							if ( iniRestore ){
								logger.log(Level.FINE, "Finished restoring oraparam.ini, installmanager.htm and other .ini and .properties files.");	
							}
						
							logger.log(Level.FINE, "Update the registry with the correct tools release." );
							boolean success = this.updateRegistrySettings(newComponentName);
							// As a reload failure below, a failed registry update only marks the result.
							if (!success) {
								logger.log(Level.WARNING, "Failed to update the registry with the tools release {0}.", newComponentName);
								result = "failed";
							}
							
							//The bitness of the installation changed, so redo the system settings
							if (downloadBitness != installBitness){
								this.setJDEINIsettings(this.getInstallPath());
								this.updateEnvSettings(this.getInstallPath());
								this.deletePlannerSpecFile(this.getInstallPath());
								this.registerDLL(this.getInstallPath());
								this.createShortcuts(this.getInstallPath(), "AllUsersDesktop", true, "");
								this.findStartMenuJDE();
							}
							
							this.deleteBackup(this.getInstallPath());
							
							componentName = getOldComponentName();
							// Reread from the install path after the change, so it reflects the
							// newly installed release.
							version = readDeploymentServerFile(getInstallPath(), 0);
							
							//Clean out and recreate the config mbeans for the new component
							try{
								logger.log(Level.FINER, "Unloading the existing configuration metrics so they may be updated with that of the new tools release");
								// Every config metric of this instance is unregistered. A failure
								// on one metric is logged and the loop moves on to the rest.
								for ( ObjectName curMetric : mBeanServer.queryNames(
										ObjectName.getInstance( "jde:instanceName=" + instanceName + ",metricType=config,*" ),
										null
								).toArray( new ObjectName[0] ) ){
									//errors here are only logged; the metric may already have been unloaded
									try{
										mBeanServer.unregisterMBean( curMetric );
									} catch ( Throwable e ){
										logger.log( Level.WARNING, MessageFormat.format( "Unable to unload the configuration metric registered as {0} for Deployment server instance {1}; " +
												" the metric may have already been unloaded.  It is advisable to restart the management agent.", curMetric.toString(), getInstanceName()
										), e );
									}
								}	
								//Reload the MBean descriptors and configuration metrics for the new component
								theRegistry.resetMetadata();
								// The old descriptors of this registry are dropped first, then it is
								// obtained. Descriptors for the new component are extracted before
								// they are loaded, and metrics are loaded only after that.
								theRegistry = Registry.getRegistry( this, null );
								extractComponentMBeanDescriptor( newComponentName );
								loadTargetMBeanDescriptors ( theRegistry, newComponentName );
								loadConfigurationMetricsFromRegistry();
								
								//Register the properties manager and its properties
								jdelogPropertiesManager = new JdelogPropertiesManager( this, getInstallPath() + File.separatorChar + "system" + File.separatorChar+ "classes" + File.separatorChar + JdelogPropertiesManager.JDELOG_PROP_FILE_NAME );
								registerConfigProperties();
									
								logger.log( Level.FINER, "Successfully reloaded the existing configuration metrics so they may be updated with that of the new tools release" );
							} catch( Throwable e ){
								logger.log( Level.WARNING, MessageFormat.format( "Caught an unexpected exception while reloading the configuration metrics for the Deployment server instance {0}; " +
												" it is advisable to restart the management agent.", getInstanceName()
								), e );
								// A reload failure only marks the result; the default
								// configuration, component name, version and history below are
								// still applied.
								result = "failed";
							}
							
							
							this.performDefaultConfig(null);
							
							//Set the componentName and version of the instance.
							this.setComponentName(newComponentName);
							this.setVersion(version);
							
							//Reconfigure the jdelog properties
							this.configureJdeLogProperties();
							
							//Record the change component event in the history
							XMLElement history = (XMLElement)this.recordHistoricalEvent("changeComponent");
					      	// The history element gets the instance, target type, old and new
					      	// component, versions, and the user when one is known.
					      	history.setAttribute("instanceName", instanceName);
					      	history.setAttribute("targetType", targetType);
					      	history.setAttribute("oldComponent", getOldComponentName());
					      	if ( userName != null ){
					      		history.setAttribute( "userName", userName );
					      	}

					      	try{
					      		// The old component name is parsed as an ObjectName to read its
					      		// version attribute; a malformed name or a missing MBean records
					      		// "UNKNOWN".
					      		history.setAttribute("oldVersion",mBeanServer.getAttribute(ObjectName.getInstance(this.getOldComponentName()), "version").toString());
					      	}catch( Throwable e ){
					      		history.setAttribute("oldVersion","UNKNOWN");
					      	}

					      	try{
					      		// componentName now holds the new component name, so this reads
					      		// the new release's version, falling back to "UNKNOWN".
					      		history.setAttribute("newVersion",mBeanServer.getAttribute(ObjectName.getInstance(componentName), "version").toString());
					      	}catch( Throwable e ){
					      		history.setAttribute("newVersion","UNKNOWN");
					      	}
					      	
					      	history.setAttribute("newComponent", newComponentName);

					      	// The history document is written only once, after all attributes are
					      	// set.
					      	saveHistoryDocument();
					      	
					      	logger.log(Level.FINE, "Successfully changed the tools release of the deployment server instance {0} to the new component {1} as invoked by the user {2}", new Object[]{this.getInstanceName(), newComponentName, userName});
					}else{
						//download only has been successful
						logger.log(Level.FINE, "Successfully downloaded the tools release for multi-foundation of the deployment server instance {0} component {1} as invoked by the user {2}", new Object[]{this.getInstanceName(), newComponentName, userName});
					}
					
		}
		
}
		// Returns "success" or, after a failed registry update or reload, "failed"; every other
		// failure leaves by an exception.
		return result;
	}
	

  /*
   * Manages a deployment server target on Windows by exporting registry keys with reg.exe to .reg
   * files in the script directory and parsing their UTF-16 text. checkifDeploymentServer runs first:
   * it records the install path, the deployment map drive and whether the 64-bit or 32-bit registry
   * view held the key. getwebDirINIpath then exports the web server key from that same view to set
   * the WEB-INF classes path. saveINIFiles and restoreINIFiles are a pair that copy the web
   * configuration files and the client install files to and from a backupSpecialFiles directory,
   * under the install path or, for client install files, under the mapped drive when one is set.
   * checkRunningProcess and checkExistFile check preconditions by scanning tasklist output and
   * making sure setup.exe and setup.inf sit in the install path.
   */
// Managed target for a deployment server: reads registry exports, backs up and restores
// the OneWorld and web server ini files, and checks the setup files.

	  
	  /*
	   *  Check if the instance specified is the same as
	   *  the install directory specified in the registry.
	   *  If the securityPath is empty this is a deployment server,
	   *  and the deploymentMap tells whether it has a mapped drive.
	   *  Returns 0 when the registry key is missing or all is well,
	   *  1 when the install paths differ, 2 when this is not a deployment server.
	   */
	  public int checkifDeploymentServer( ) throws Exception{
		  logger.log(Level.FINE,"Initialize component, check settings in register for valid settings.");
		  
		  // The export file lives in the script directory and is overwritten on every call, so it
		  // only ever holds the last key exported.
		  String scriptDir =getScriptDir();
		  String exportRegFileName = scriptDir+File.separatorChar+"BrivoZaRegistry.reg";
		  String regKey = "HKLM\\SOFTWARE";
		  String regKey6432 = regKey + "\\Wow6432Node\\JDEdwards\\OneWorld\\install.ini\\";
		  String regKey64 = regKey + "\\JDEdwards\\OneWorld\\install.ini\\";
		  String firstLineInReg;
		  String thisLine = "";
		  String currentRelease = "";
		  
		  String regInstallPath ="";
		  String deploymentMapDrive ="";
		  String securityPath ="";
		  // -y lets reg.exe overwrite without prompting, and -reg:64 selects the 64-bit registry
		  // view; the fallback below switches to -reg:32 with the Wow6432Node path.
		  String unicodeFlag = "-y";
		  boolean b64bit = true;
		  String regVer = "-reg:64";
		  int iOK = 0;
		  
		 
		  // A leftover file from an earlier run would make key.exists() report a successful
		  // export, so it is removed before reg.exe runs.
		  File key = new File(exportRegFileName);
		  //Delete the file if it exists
		  if (key.exists()) key.delete();
		  
		  // The 64-bit view is assumed until the fallback proves otherwise; getwebDirINIpath later
		  // reads this flag to choose which web server key to export.
		  set64BitReg(b64bit);
		  //Export the 64 bit registry key
		  String[] cmdArgs = {"reg.exe", "export", regKey64, exportRegFileName, unicodeFlag, regVer};
		  // Success is judged only by whether the file appears afterwards, not by anything this
		  // call returns.
		  E1AgentUtils.CommandLineReader.getInstance(cmdArgs);
		  
		  //If the key does not exist then try exporting the 32 bit registry
		  if (! key.exists()) {
			regVer = "-reg:32";
			String[] cmdArgs2 = {"reg.exe", "export", regKey6432, exportRegFileName, unicodeFlag, regVer};
			E1AgentUtils.CommandLineReader.getInstance(cmdArgs2);
			
			//Only check one registry
			if (! key.exists()) {
				iOK=0;
				return iOK;
			} else
			   // We found the installer, but it is not the 64 bit registration.
              set64BitReg(false);
		    }
		  
		  
		  
		  InputStream fis = null;
		  InputStreamReader isr = null;
		  BufferedReader br = null;

		  //Now open the registry file created
		  fis = new FileInputStream(exportRegFileName);
		  // reg.exe writes its export as UTF-16 text with a byte order mark, and the UTF-16
		  // decoder uses that mark to pick the byte order.
		  isr = new InputStreamReader(fis, "UTF-16");
		  //The buffered reader of the file
		  br = new BufferedReader(isr);
		  boolean first = true;

		  //Now step through the file and search for the correct values
		  while ((thisLine = br.readLine()) != null) {        
			  
		        // The first line of the file
		        if (first){
		            firstLineInReg=thisLine;
		            // The first line is stored as read, before any value parsing and whatever its
		            // content.
		            setFirstLineInReg(firstLineInReg);
		            first = false;
		      }
		      
		        //Grab the CurrentRelease and InstallPath JDE variables from the registry
		      if (thisLine.startsWith("\"CurrentRelease")) {
		          // A .reg value line has the form "Name"="Value"; splitting on '=' puts the value
		          // at index 1, and the quotes are then stripped.
		          String[] temp = thisLine.split("=");
		          currentRelease = temp[1].replaceAll("\"","");
		      } //Set Current Release

		      else if (thisLine.startsWith("\"SecurityPath")) {
			          String[] temp = thisLine.split("=");
			          securityPath = temp[1].replaceAll("\"","");
			      } 
		      else if (thisLine.startsWith("\"InstallPath")) {
		          String[] temp = thisLine.split("=");
		          
		          // The raw value is passed to setRegInstallPath with its quotes and doubled
		          // backslashes still in place; only the local copy is cleaned before the
		          // comparison below.
		          regInstallPath = temp[1];
		          setRegInstallPath(regInstallPath);
		      } 
		      else if (thisLine.startsWith("\"DeploymentMap")) {
		          String[] temp = thisLine.split("=");
		          deploymentMapDrive = temp[1].replaceAll("\"","");
		          // The .reg format writes each backslash as two, and this regex collapses every
		          // pair to one, so D:\\Share in the file becomes D:\Share.
		          deploymentMapDrive = deploymentMapDrive.replaceAll("\\\\\\\\","\\\\");
		          setDeploymentMapDrive(deploymentMapDrive);
		      } 
		    
	       }
		  
		  //Close the readers
		  br.close();
		  //verify the Install Path
		  regInstallPath = regInstallPath.replaceAll("\"","");
		  // This is the same unescaping as for DeploymentMap. The comparison then ignores case, so
		  // C:\Dep and c:\dep count as the same path.
		  regInstallPath = regInstallPath.replaceAll("\\\\\\\\","\\\\");
		  // the registry and instance is not on the same directory that means the instance is not a deployment server
		  if (!regInstallPath.equalsIgnoreCase(getInstallPath())){
			  logger.log(Level.WARNING,"The InstallPath in the registry "+regInstallPath+" does not match the Instance install path: "+getInstallPath()+".");
			  iOK=1;
		  }
		  // The securityPath has a value that means not a deployment server
		  else if (securityPath.isEmpty()){
			  logger.log(Level.FINE, "The 'SecurityPath' from  registry is empty so this is a deployment server.");
		  // The map drive flag is set only on this branch; when the result is 1 or 2 it keeps
		  // whatever value it had before.
		  if (deploymentMapDrive.isEmpty()){
			  setIsDeploymentMapDrive(false);
			  logger.log(Level.FINE, "The 'DeploymentMapDrive' from  registry is empty so there are no mapped drive.");
		  }else{
			  logger.log(Level.FINE, "The 'DeploymentMapDrive' from  registry is not empty, the mapped drive is {0}.",new Object[] {deploymentMapDrive});
			  setIsDeploymentMapDrive(true);
		  }
		 }else{
			  logger.log(Level.WARNING,"This machine is not a deployment server. In the registry, for SecurityPath, there is a value "+securityPath+", there cannot be a value." );
			  iOK=2; //Not able to continue
		  }
		  return iOK;
	 }  
	  /*
	   * Check the server for any process related to E1
	   * activConsole, setup, UTBrowse, Busbuild and Install Manager.
	   * Out put of the process if any
	   */
	  public boolean checkRunningProcess() throws Exception{
		   boolean noProcessRunning=true;
		   logger.log(Level.FINE, "Check the deployment server instance {0} if E1 process are currently running.",new Object[] {getInstanceName()});
		    try {
		        // tasklist.exe is started from the system32 folder under windir, and each output
		        // line describes one running image. The whole output is read so that every match
		        // gets logged.
		        Process p = Runtime.getRuntime().exec
		                (System.getenv("windir") + File.separatorChar + "system32" + File.separatorChar + "tasklist.exe");
		        BufferedReader in =new BufferedReader(new InputStreamReader(p.getInputStream()));
		        String line;
		        while ((line = in.readLine()) != null) {
		        	 // Matching is a case-sensitive substring test on the whole line, so any image
		        	 // whose name contains setup, for example, also counts.
		        	 if(line.contains("activConsole")||line.contains("setup")||line.contains("UTBrowse")||
		        			 line.contains("Busbuild")||line.contains("InstallManager")){
		        		 noProcessRunning=false;
		        		 logger.log(Level.WARNING,"Process running on the deployment server: {0}.",new Object[] {line});
		        	 }
		        }
		        in.close();
		    } catch (Exception e) {
		    	// A failure to start or read tasklist gives the same false result as a found
		    	// process, so callers stop in either case.
		    	noProcessRunning=false;
		    	logger.log(Level.WARNING,"Error: E1 process running on the deployment server please shut down E1 processes. ERROR:", e);
		    }
		    return noProcessRunning;

	  }
	  
/*****************************************************************
 * Find the WebInfPath for the OneWorld web server.
 * This call will set the WebInfPath.
 *****************************************************************/

	 public boolean getwebDirINIpath(){
		  String exportRegFileName = null;
		  String regKey = null;
		  String regKey6432, regKey64;
		  String thisLine = "";
		  String WebInfDirPath="";
		  
		  String unicodeFlag = "-y";
		  String regVer = "-reg:64";

		  boolean bRC = true;
		  //**************************************************************************
		  // Read registry for WebInfPath
		  //**************************************************************************
		  exportRegFileName = getScriptDir()+File.separatorChar+"HTMLServerReg.reg";
		  regKey = "HKLM\\SOFTWARE";
		  regKey6432 = regKey + "\\Wow6432Node\\JDEdwards\\HTMLWebServer\\";
		  regKey64 = regKey + "\\JDEdwards\\HTMLWebServer\\"; 
		  
		  File key = new File(exportRegFileName);
		  //Delete the file if it exists
		  if (key.exists()) key.delete();
		  
		  // The registry view comes from the flag set in checkifDeploymentServer, and no fallback
		  // to the other view is tried here, so the result depends on that method having run
		  // first.
		  if (get64BitReg()) {
			regVer = "-reg:64";
			//Print out the 64 bit
			String[] cmdArgs = {"reg.exe", "export", regKey64, exportRegFileName, unicodeFlag, regVer};
			E1AgentUtils.CommandLineReader.getInstance(cmdArgs);
		    
		   } else {
			 regVer = "-reg:32";
			 //Print out the 32 bit
			 String[] cmdArgs2 = {"reg.exe", "export", regKey6432, exportRegFileName, unicodeFlag, regVer};
			 E1AgentUtils.CommandLineReader.getInstance(cmdArgs2);
		     
		   }
		  
		  // Check to be sure that the export worked and produced the file.
		  if (! key.exists()) {
			  String err = "Could not read the file "+exportRegFileName+"to get the information needed. ";
			  logger.log(Level.WARNING, err);
		      bRC = false; 
		  } else {
			  
			  InputStream fis = null;
			  InputStreamReader isr = null;
			  BufferedReader br = null;

			  //Now open the registry file created
			  try {
				
				  fis = new FileInputStream(exportRegFileName);
				  isr = new InputStreamReader(fis, "UTF-16");
				  //The buffered reader of the file
	
				  br = new BufferedReader(isr);

				  //Now step through the file and search for the WebInfDir value
				  while ((thisLine = br.readLine()) != null) {        
				    // If several WebInfDir lines occur the last one wins; if none occurs the path
				    // stays empty.
				    if (thisLine.startsWith("\"WebInfDir")) {
					    String[] temp = thisLine.split("=");
					    WebInfDirPath = temp[1].replaceAll("\"","");
				    }
				  }        
					  //Close the readers
				if (br != null) br.close();
				if (bRC) {
				    String webInfPath = WebInfDirPath.replaceAll("\\\\\\\\","\\\\");
				    // Example: WebInfDir D:\\web in the file becomes D:\web\WEB-INF\classes, the
				    // directory the web ini files are saved from and restored to.
				    setWebInfPath(webInfPath+File.separatorChar+"WEB-INF"+File.separatorChar+"classes");
				    logger.log(Level.FINE, "Path to WebInfDirectory files to back up: {0}.",new Object[] {getWebInfPath()});
				}
				
			} catch (Exception e1) {
				// An I/O error while reading the export leaves the WebInfPath setter uncalled and
				// returns false.
				logger.log(Level.WARNING, "Could not read the WebInfDir In the registry. ");
				bRC = false;
			}  
		  }
	 
		  return bRC;
	 }
	 
	 /*********************************************************************
	  * Save the ini files before the install.
	  * 
	  * To make the back-up of the INI files easier to work with and stay out of
	  * the way,  the directory "backupSpecialFiles" is created below the InstallPath
	  * and the files saved in this directory. The oraparam.ini and
	  * InstallManager.htm files are saved below "backupSpecialFiles" of the
	  * install path, or of the deployment map drive if one is set.
	  **********************************************************************/

	 public boolean saveINIFiles(){
		  // backupSpecialFiles under the install path always receives the web files in its classes
		  // subfolder. It also receives the client install files when there is no mapped drive.
		  String backupDir = getInstallPath()+File.separatorChar+"backupSpecialFiles";
		  String backupDirPath=backupDir;
		  boolean bRC = true;
		  
	 	  String deploymentMapDrive="";
	 	  
		  // Without the web server's path nothing can be saved; getwebDirINIpath logs why.
		  if (!getwebDirINIpath()) {
			  return false;
		  }
		  // Check if the directory exists before backing up. If it does not exist, create it.
		  // mkdirs on backupSpecialFiles\classes also creates backupSpecialFiles itself, so one
		  // call prepares both levels.
		  File file = new File(backupDirPath,"classes");
		  if (!file.exists()){
			  if( !file.mkdirs()){
			      			      
				  String err = MessageFormat.format("Failed to create directory {0}.", backupDirPath);
				  logger.log(Level.WARNING,err);
				  bRC = false;
			      
				  return bRC;
			  }
			  String err = MessageFormat.format("The directory {0} was created.", backupDirPath);
		      logger.log(Level.FINE,err);
			}

		  // The map drive flag set by checkifDeploymentServer decides where the client install
		  // files come from: here from the install path, or in the block further down from the
		  // mapped drive.
		  if (! getIsDeploymentMapDrive()) {
		  // Create the directory for the special files for install manager
		  // No mapped drive. This is easier

			 String clientInstallDir = getInstallPath()+File.separatorChar+"OneWorld Client Install";
			 // oraparam.ini sits one level deeper, in the install subfolder, and is saved to
			 // backupSpecialFiles\Install, while InstallManager.htm goes to
			 // backupSpecialFiles\OneWorld Client Install.
			 String clientInstallSubDir = getInstallPath()+File.separatorChar+"OneWorld Client Install"+File.separatorChar+"install";
		  
		  // Add the directories to receive the info_files
			 String InstallFiles = backupDir + File.separatorChar + "Install";
			 String ClientInstallFiles = backupDir + File.separatorChar + "OneWorld Client Install";  
			 File testExist = new File(InstallFiles);
			 File testExistClient = new File(ClientInstallFiles);
		
			  	
			  // A failed mkdirs ends the method with false before any file is copied.
			  if (!testExist.exists()) {
				  if (!testExist.mkdirs()) {
		              			      
			          String err = MessageFormat.format("Failed to create directory {0}.", InstallFiles);
			          logger.log(Level.WARNING,err);
			          bRC = false;
			          return bRC;
			  	  }  
				  String err = MessageFormat.format("The directory {0} was created.", InstallFiles);
			      logger.log(Level.FINE,err);
			  
			  }
			  
			  if (! testExistClient.exists()) {
				  if (! testExistClient.mkdirs()) {
		              
			          String err = MessageFormat.format("Failed to create directory {0}.", ClientInstallFiles);
			          logger.log(Level.WARNING,err);
			  
			          bRC = false;
			          return bRC;
			  	  }  
				  String err = MessageFormat.format("The directory {0} was created.", ClientInstallFiles);
			      logger.log(Level.FINE,err);
			      
			  }
		  
			  try {
				  String err = MessageFormat.format("Save the oraparam.ini file from {0} to {1} .", clientInstallSubDir, testExist.getAbsolutePath());
			      
				  logger.log(Level.FINE,err);
			      // Both copies share one try block, so if this one throws, the InstallManager.htm
			      // copy is skipped; the error is logged, the method goes on to the web files and
			      // returns false.
			      E1AgentUtils.copyFile(new File(clientInstallSubDir, "oraparam.ini"), testExist);
			    	  
	    			
	    		  String err2 = MessageFormat.format("Save the InstallManager.htm file from {0} to {1} .", clientInstallDir, testExistClient.getAbsolutePath());
			    	  
	    		  logger.log(Level.FINE,err2);
			      E1AgentUtils.copyFile(new File(clientInstallDir, "InstallManager.htm"), testExistClient);
			  } catch (IOException e) {
			      logger.log(Level.WARNING,"Failed to back up the oraparam.ini and/or InstallManager.htm files for Tools release install. The Tools Release Install will not continue." ,e);
			      bRC = false;
			  }
		    
		  } // if not mapped drive

		  // Save the instance files.
		  try {
		      // The four web files are copied in order into backupSpecialFiles\classes, and a
		      // failure on one skips the rest of this block and makes the method return false.
		      String err3 = MessageFormat.format("Save the jdbj.ini file from {0} to {1} .", getWebInfPath(),file.getAbsolutePath());
		      logger.log(Level.FINE,err3);
		      E1AgentUtils.copyFile(new File(getWebInfPath(), "jdbj.ini"), file);
		      String err4 = MessageFormat.format("Save the jas.ini file from {0} to {1} .", getWebInfPath(),file.getAbsolutePath());
		      logger.log(Level.FINE,err4);
		      
		      E1AgentUtils.copyFile(new File(getWebInfPath(), "jas.ini"), file);
		      String err5 = MessageFormat.format("Save the jdelog.properties file from {0} to {1} .", getWebInfPath(),file.getAbsolutePath());
		      logger.log(Level.FINE,err5);
		      
		      E1AgentUtils.copyFile(new File(getWebInfPath(), "jdelog.properties"), file);
		      String err6 = MessageFormat.format("Save the tnsnames.ora file from {0} to {1} .", getWebInfPath(),file.getAbsolutePath());
		      logger.log(Level.FINE,err6);
		      E1AgentUtils.copyFile(new File(getWebInfPath(), "tnsnames.ora"), file);
		   
		      //system dir may have a jdelog not in the web-inf dir if so save it
		      File testfile = new File(getInstallPath()+File.separatorChar+"system"+File.separatorChar+"classes"+File.separatorChar+"jdelog.properties");
		      if (testfile.exists()) {
		    	  E1AgentUtils.copyFile(testfile, new File(backupDirPath));
		      }
			  } catch (IOException e) {
			      logger.log(Level.WARNING,"Failed to back up jdbj.ini or jas.ini or jdelog.properties files or tnsnames.ora for Tools release install. The Tools Release Install will not continue." ,e);
			      bRC = false;

			  }
	 
	   	 	  // With a mapped drive, the client install files are read from the drive and backed
	   	 	  // up into a backupSpecialFiles folder on that same drive, not under the install
	   	 	  // path.
	   	 	  if (getIsDeploymentMapDrive()) {
		  // Then on a mapped drive, save the install manager files to the mapped directory
			  logger.log(Level.FINE,"On Deployment Map Drive, save the installManager.htm and oraparam.ini files.");
			  
			  // The mapped drive.
			  deploymentMapDrive = getDeploymentMapDrive();
			  String mappedClientInstallDir = deploymentMapDrive+File.separatorChar+"OneWorld Client Install";
			  String mappedClientInstallSubDir = deploymentMapDrive + File.separatorChar + "OneWorld Client Install" + File.separatorChar + "install";
			  
			  // The subfolder names match the local backup layout, so restoreINIFiles can build
			  // the mapped paths the same way.
			  String backupClientInstall = deploymentMapDrive+File.separatorChar+"backupSpecialFiles" + File.separatorChar + "OneWorld Client Install";
			  String backupInstall = deploymentMapDrive+File.separatorChar+"backupSpecialFiles" + File.separatorChar + "Install";
		 
			  File testExist  = new File(backupClientInstall);
			  File testExist2 = new File(backupInstall);
			  if (! testExist.exists()) {
				  if (! testExist.mkdirs()) {
				
					  String err = MessageFormat.format("Failed to create directory {0}.", backupInstall);
					  logger.log(Level.WARNING,err);
				 
					  bRC = false;
					  return bRC;
				  }
				  
				  String err = MessageFormat.format("The directory {0} was created.", backupInstall);
				  logger.log(Level.FINE,err);
			  }
		 
		  	  if ( ! testExist2.exists()) {
				  if (! testExist2.mkdirs()) {
					
					  String err = MessageFormat.format("Failed to create directory {0}.", backupInstall);
					  logger.log(Level.WARNING,err);
				  
					  bRC = false;
					  return bRC;
				  }    
				  String err = MessageFormat.format("The directory {0} was created.", backupInstall);
				  logger.log(Level.FINE,err);
				  
			  }
			  try {
				  String err2 = MessageFormat.format("Save the InstallManager.htm  file from {0} to {1}.", mappedClientInstallDir, testExist.getAbsolutePath());
				  logger.log(Level.FINE,err2);
				  E1AgentUtils.copyFile(new File(mappedClientInstallDir, "InstallManager.htm"), testExist);
			   
				  String err3 = MessageFormat.format("Save the oraparam.ini file from {0} to {1}.", mappedClientInstallSubDir, testExist2.getAbsolutePath());
				  logger.log(Level.FINE,err3);
				  E1AgentUtils.copyFile(new File(mappedClientInstallSubDir, "oraparam.ini"), testExist2);
			   
			  } catch (IOException e) {
				  logger.log(Level.WARNING,"Failed to back up InstallManager.htm and/or oraparam.ini ini files for Tools release install. The Tools Release Install will not continue." ,e);
				  bRC = false;
			  }
		  }
		  
		  return bRC;


	 }
	 
	 /**
	  * Makes sure setup.exe and setup.inf are in the install path, copying them from CD
	  * Templates\Esu & Asu when needed. Returns false when that folder or a source file is missing
	  * or a copy fails.
	  */
	 public boolean checkExistFile(){
		  boolean bRC = true;
		  
		  String setupFiles = getInstallPath()+ File.separatorChar + "CD Templates" + File.separatorChar + "Esu & Asu";
		  String setupExe = getInstallPath()+File.separatorChar+"setup.exe";
		  String setupInf = getInstallPath()+File.separatorChar+"setup.inf";
		  
		  File setupExeFile = new File(setupExe);
		  File setupInfFile = new File(setupInf);
		  File folder = new File(setupFiles);
		  File testExe = new File(setupFiles + File.separatorChar + "setup.exe");
		  File testInf = new File(setupFiles + File.separatorChar +  "setup.inf");
		  
		  // if setup.exe and setup.inf exists then there is not more to be done
		  if (setupExeFile.exists() && setupInfFile.exists()){
			  return bRC;
		  };
		  if (folder.exists()) {
			  if (testExe.exists()) {
				  try {
					E1AgentUtils.copyFile(testExe, new File(getInstallPath()));
				} catch (IOException e) {
					String err = MessageFormat.format("Failed to copy setup.exe from {0} to {1}. This is needed to continue.", testExe,getInstallPath());
			        logger.log(Level.SEVERE,err);	
			        return  false;
				}
			  } else {
				  		  
				  // A missing source file sets the result to false but lets the check go on, so
				  // both missing files get logged; a failed copy returns false at once.
				  String err = MessageFormat.format("The setup.exe is missing from {0}. This is needed to continue.", setupFiles);
			      logger.log(Level.SEVERE,err);
			      bRC = false;
			  
			  } if (testInf.exists()) {
				  try {
					E1AgentUtils.copyFile(testInf, new File(getInstallPath()));
				} catch (IOException e) {
					String err = MessageFormat.format("Failed to copy setup.inf from {0} to {1}. This is needed to continue.", testInf,getInstallPath());
			        logger.log(Level.SEVERE,err);	
					return false;	
				}
			  } else {
				  String err = MessageFormat.format("The setup.inf is missing from {0}. This is needed to continue.", setupFiles);
			      logger.log(Level.SEVERE,err);
			      bRC = false;  
			  }
			  
		  } else {
				  String err = MessageFormat.format("The directory {0} is missing. The directory is needed to copy the setup.exe and setup.inf to {1}.", setupFiles,getInstallPath());
			      logger.log(Level.SEVERE,err);
			      bRC = false;
	 
		  }
		 return bRC ;
	 }

	 /********************************************************************
	  * Restore the backed up ini files, jdbj.ini and etc, to the WEB-INF
	  * classes directory of the web server, and the InstallManager.htm to
	  * the OneWorld Client Install directory, on the deployment map drive
	  * if one is set.
	  ********************************************************************/

	 public boolean restoreINIFiles(){
		  boolean bRC=true;
		  // iniDirName is the target for InstallManager.htm, and the source paths mirror the
		  // layout that saveINIFiles builds under backupSpecialFiles.
		  String iniDirName = getInstallPath()+ File.separatorChar + "OneWorld Client Install";
		  String srcDir = getInstallPath()+File.separatorChar+"backupSpecialFiles";
		  String srcDirToClasses = srcDir+File.separatorChar + "classes";
		  String srcClientToInstall = srcDir+File.separatorChar + "OneWorld Client Install";
		  
		  String deploymentMapDrive = "";
		  // Get the webinf directory path from the registry
		  if (! getwebDirINIpath()){
			  logger.log(Level.WARNING, "Could not read the WebInfDir In the registry. "
					  + "Unable to update the ini files of the Tools Release of the Deployment Server.");
			  return false;
		  }
		  try {
		      
		      logger.log(Level.FINE, "Restore the jdbj.ini file from {0} to {1} .", new Object[] {srcDirToClasses,getWebInfPath()});
		      // Copies run in the same order as the backup, and the first IOException skips the
		      // rest of this block, including InstallManager.htm and the system jdelog.properties.
		      E1AgentUtils.copyFile(new File(srcDirToClasses,"jdbj.ini"), new File(getWebInfPath()));
		      logger.log(Level.FINE, "Restore the jas.ini file from {0} to {1} .", new Object[] {srcDirToClasses,getWebInfPath()});
		       E1AgentUtils.copyFile(new File(srcDirToClasses,"jas.ini"), new File(getWebInfPath()));
		      logger.log(Level.FINE, "Restore the jdelog.properties file from {0} to {1} .", new Object[] {srcDirToClasses,getWebInfPath()});
		      E1AgentUtils.copyFile(new File(srcDirToClasses, "jdelog.properties"), new File(getWebInfPath()));
		      logger.log(Level.FINE, "Restore the tnsnames.ora file from {0} to {1} .", new Object[] {srcDirToClasses,getWebInfPath()});
		      E1AgentUtils.copyFile(new File(srcDirToClasses, "tnsnames.ora"), new File(getWebInfPath()));
		      
		      // Check if also have to update the InstallManager.htm files
			  if (! getIsDeploymentMapDrive()) {
				  E1AgentUtils.copyFile(new File(srcClientToInstall,"InstallManager.htm"), new File(iniDirName));
			      	  
			  }
			  // This is the copy that saveINIFiles took from system\classes, and it is restored
			  // only if the backup root holds it.
			  File filejdelog = new File(srcDir+File.separatorChar+"jdelog.properties");
		      File fileSystemClasses = new File(getInstallPath()+File.separatorChar+"system"+File.separatorChar+"classes");
		      
			  if (filejdelog.exists()){	  
				  E1AgentUtils.copyFile(filejdelog, fileSystemClasses);
		    	  
		      }
			  
		  } catch (IOException e) {
		      logger.log(Level.WARNING,"Failed to restore the system directory jas.ini and jdbj.ini files and OnewWorld Client install files for Tools release install. Please restore manually.",e);  
		  }
		  // If deployment server has a mapped drive 
		  if (getIsDeploymentMapDrive()) {
			  // Then on a mapped drive, restore the install manager files to the mapped directory
			  deploymentMapDrive = getDeploymentMapDrive();
			  // With a mapped drive only InstallManager.htm is restored, from backupSpecialFiles
			  // on the drive, and a failure is logged without changing the result.
			  String iniDirMapDeploy = deploymentMapDrive + File.separatorChar + "OneWorld Client Install";
			  String srcDirMapDeploy = deploymentMapDrive + File.separatorChar + "backupSpecialFiles";
			  String srcDirFromInstallMapDeploy = srcDirMapDeploy + File.separatorChar + "OneWorld Client Install";
		       
			  try {
		          E1AgentUtils.copyFile(new File(srcDirFromInstallMapDeploy,"InstallManager.htm"), new File(iniDirMapDeploy));
		          
			  } catch (IOException e) {
				  logger.log(Level.WARNING,"Failed to restore the  InstallManager.htm on the shared deployment server directory  for Tools release install.  Please restore manually.",e);
		    	  
			  }
		  }
		  
		  return bRC;
	 }


  /*
   * Moves a Windows deployment server to a new tools release by shifting files between three places.
   * The first is the installed directory downloadDir. The second is its TRdownload subfolder, which
   * holds the new files. The third is a foundation_<version> folder that keeps the old system,
   * systemcomp and client install so each step can roll back. changeComponentWindows runs steps 2 to
   * 11 in order when sStep is "0", or only the one step whose number sStep names, so an interrupted
   * run can be resumed step by step. Steps pass the PTF version and the keep-version-path flag
   * through the getters and setters of this class. The private helpers build these
   * paths, copy trees and single files, pick and launch the compression utility, and report copy
   * failures by logging a WARNING and throwing.
   */
/**
 * Every helper here works on plain path strings joined with File.separatorChar; instanceName
 * and getInstanceName come from ManagedTarget.
 */


	/**
	 * baseDir is used only for the par file in step 6, and pathToJre32Bit only for the JRE copy in
	 * step 7. compressCode "1" lets step 4 compress a missing systemcomp and makes step 11 rebuild
	 * the multifile and keep the version folder; any other value skips both. Nearly every failure
	 * ends in a thrown Exception whose message names instanceName, and the caught cause is not
	 * attached to it.
	 */
	private String changeComponentWindows(String baseDir, String downloadDir,
			String pathToJre32Bit, String compressCode, String sStep)
			throws Exception {
		// This is returned as "failed" only when the step 11 ESUASU copy fails, since that catch
		// is the one that does not rethrow; every other "failed" assignment is followed by a
		// throw.
		String m_changeStatus = "success";
		// For example, downloadDir "D:\E920" gives sDownloadDir "D:\E920\TRdownload", the staging
		// area for the new system and client files.
		String sDownloadDir = downloadDir + File.separatorChar + "TRdownload";
		logger
				.log(Level.FINE,
						"Install the new component to the Deployment server.");
		// ping which version and bitness before we start the step
		if (sStep.equals("0") || sStep.equals("2")) {
			// The string read with index 1 from downloadDir becomes the PTF version that names the
			// foundation_<version> folder for every later step.
			String sVersion = readDeploymentServerFile(downloadDir, 1);
			setptfVersion(sVersion);
			logger
					.log(Level.FINE,
							"Step 2: Back up the JRE if necessary. ");
			checkAndSaveJre(sDownloadDir, downloadDir);
			
		}
		// These checks run for every sStep value, including single-step resumes, against both the
		// staging and the installed directory.
		checkInstallBitness(sDownloadDir);
		checkInstallBitness(downloadDir);
		if (sStep.equals("0") || sStep.equals("3")) {
			// With getptfVersion "9.2.4" and downloadDir "D:\E920" this gives
			// "D:\E920\foundation_9.2.4", the backup that the rollbacks in steps 4 and 7 to 10
			// restore from.
			String m_version = "foundation_" + getptfVersion();
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			logger
					.log(
							Level.FINE,
							"Step 3:  Copy the existing system under {0} to the Version path {1}. ",
							new Object[] {
									downloadDir,
									downloadDir + File.separatorChar
											+ m_version });
			// if the user stopped on the 3 step for some reason, but then
			// hit the install again and the version directory exists
			File directory = new File(m_versionPath);
			// A folder left by an earlier interrupted run is marked to be kept, so step 11 will
			// not delete it at the end.
			if (directory.exists()) {
				setkeepVersionPath(true);
			}
			try {
				// Copies downloadDir\system into the version folder; this is the only call that
				// passes true, and the rollbacks swap the first two arguments to copy in the other
				// direction.
				copySystemToVersionPath(downloadDir, m_versionPath, "system", true);
			} catch (Exception e) {
				// The caught exception's message is dropped, and the thrown message only names the
				// instance.
				m_changeStatus = "failed";
				throw new Exception(
						"Change component failed. " +
								"Attempted to rename the system folder on " +
						"local drive failed for instance " + instanceName);
			}
		}
		if (sStep.equals("0") || sStep.equals("4")) {
			String m_version = "foundation_" + getptfVersion();
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			logger
					.log(Level.FINE,
							"Step 4: Copy the existing systemcomp under {0} to the Version path {1}, if no systemcomp then compress. ",
							new Object[] { downloadDir,
									downloadDir + File.separatorChar + m_version });
			try {
				//copy the systemcomp to the system version directory
				if ((new File(downloadDir + File.separatorChar + "systemcomp")).exists()) {
					try {
						copySystemToVersionPath(downloadDir, m_versionPath, "systemcomp", false);
					} catch (Exception e) {
						m_changeStatus = "failed";
						throw new Exception(" Attempted to copy systemcomp to version directory failed "
										+ instanceName);
					}
				} else {
					//Deployment Server did not use systemcomp compression
					boolean compressStatus = false;
					if (compressCode.equals("1")) {
						// Source and target are both the version folder, so versionPath\system is
						// compressed into versionPath\systemcomp using the utility found under
						// versionPath\system\bin32 or bin64.
						compressStatus =compressSystem(m_versionPath,m_versionPath);
						if (!compressStatus) {
							m_changeStatus = "failed";
							String compressFailure = MessageFormat.format(
									"Unable to compress the system directory {0} to create the systemcomp folder, roll back system",
									sDownloadDir);
							logger.log(Level.WARNING, compressFailure);
							//restore the previous system
							copySystemToVersionPath(m_versionPath,downloadDir,"system",false);
							throw new Exception(compressFailure);
						}
					}
				}
			} catch (Exception e) {
				// This outer catch also catches the exceptions thrown inside the try, so callers
				// always get this generic message instead of the compression or copy message.
				m_changeStatus = "failed";
				throw new Exception(
						"Change component failed. " +
								"Attempted to copy systemcomp to version directory failed "
						+ instanceName);
			}
		}
		////////////////// step 5: copy the oneworld Client Install folder to the version directory ////////////////
		if (sStep.equals("0") || sStep.equals("5"))
		{	
			String m_version = "foundation_" + getptfVersion();
			logger
					.log(
							Level.FINE,
							"Step 5: Copy the existing OneWorld Client Install from "
									+ " {0} to the Version directory "
									+ " {1}.",
									new Object[] { downloadDir, m_version });
			try {
				// need to copy some of the component directories subdirectories
				copyOWcomponentOWDirectory(downloadDir, downloadDir,
						m_version, "install");
				copyOWcomponentOWDirectory(downloadDir, downloadDir,
						m_version, "stage");
				copyOWcomponentOWDirectory(downloadDir, downloadDir,
						m_version, "misc");
				// ORACLE goes through copyFilesFromDirectory rather than a whole-directory copy.
				copyOWcomponentORACLE(downloadDir, downloadDir,
						m_version, "ORACLE");
				copyOWcomponentThirdPartyFiles(downloadDir, downloadDir,
						m_version, "SSE");
				copyOWcomponentThirdPartyFiles(downloadDir, downloadDir,
						m_version, "WebDevFeature");
				copyOWcomponentFiles(downloadDir, downloadDir,
						m_version, "InstallManager.htm");
				copyOWcomponentFiles(downloadDir, downloadDir,
						m_version, "OracleLogo.gif");
				copyOWcomponentFiles(downloadDir, downloadDir,
						m_version, "InstallManager.exe");
				copyOWcomponentFiles(downloadDir, downloadDir,
						m_version, "InstallManager.ico");
				//copy ESUASU if it exists
				copyASUESUDirectory(downloadDir, downloadDir,
						m_version, false);
				
			} catch (Exception e) {
				m_changeStatus = "failed";
				throw new Exception(
						"Change component failed in an attempted to copy the OneWorld Client Install folder for instance "
								+ instanceName);
			} 
		}
		/////////////////////////////////////////////////////////////////////////////////////////////
		//create par file for server prior to 9.2
		if (sStep.equals("0") || sStep.equals("6")) {
			logger.log(Level.FINE,
					"Step 6: Check if PTF version is prior to 9.2.0, if so then create Par file.");
	
			String m_fullStringPtfVersion = getptfVersion();
			String m_version = "foundation_" + m_fullStringPtfVersion;
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			// Only releases that isPreScfDeploymentServer accepts get a par file; for the rest,
			// step 6 only logs the version.
			boolean isPriorToSCF = isPreScfDeploymentServer(m_fullStringPtfVersion);
			if (isPriorToSCF) {
				logger.log(Level.FINE, "Tools Release is prior to 9.2.0: "
						+ m_fullStringPtfVersion + ".");
				logger.log(Level.FINE, "Create a par file component for this version.");
				// backupTRFiles is a scratch tree built from the version folder, handed to
				// createParWindows, and then deleted.
				String m_verPathBackupTRfiles = downloadDir+ File.separatorChar + "backupTRFiles";
				try {
					logger.log(Level.FINE, "Copy the system which is prior to 9.2. Prepare for par file.");
					//   system file
					copySyscomponent(m_versionPath,downloadDir,"system");
				} catch (Exception e) {
					m_changeStatus = "failed";
					throw new Exception(
							"Change component failed in an attempted to copy the system to create a par file for "
									+ instanceName);
				}
				//  need to copy Client directory then the Install to a permanent path
				try {
					//always copying from the version directory to backupTRFiles
					copyOWcomponentOWDirectory(m_versionPath, downloadDir, "backupTRFiles",	"install");
					copyOWcomponentOWDirectory(m_versionPath, downloadDir, "backupTRFiles",	"stage");
					copyOWcomponentORACLE(m_versionPath, downloadDir, "backupTRFiles", "ORACLE");
					copyOWcomponentThirdPartyFiles(m_versionPath,
							downloadDir, "backupTRFiles", "SSE");
					copyOWcomponentThirdPartyFiles(m_versionPath,
							downloadDir, "backupTRFiles", "WebDevFeature");
					copyOWcomponentFiles(m_versionPath,	downloadDir, "backupTRFiles", "InstallManager.htm");
					copyOWcomponentFiles(m_versionPath,	downloadDir, "backupTRFiles", "OracleLogo.gif");
					copyOWcomponentFiles(m_versionPath,	downloadDir, "backupTRFiles", "InstallManager.exe");
					// copy ESUASU if exists
					copyASUESUDirectory(m_versionPath,	downloadDir, "backupTRFiles", false);
	
				} catch (Exception e) {
					m_changeStatus = "failed";
					throw new Exception(
							"Change component failed in an attempted to create a par file when "
									+ " copying the OneWorld Client Install folder for instance "
									+ instanceName);
				}
				try {
					File directory = new File(m_verPathBackupTRfiles);
					// This reads with index 0 from the assembled backupTRFiles folder, so it has
					// to run after the copies that fill that folder; the result is the base name
					// for the par file.
					String sParBaseFileName= readDeploymentServerFile(m_verPathBackupTRfiles, 0);
					logger.log(Level.FINE, "CreatePar file for system prior to 9.2.0.");
					createParWindows(directory, baseDir, sParBaseFileName);
				} catch (Exception e) {
					m_changeStatus = "failed";
					throw new Exception(
							"Creating a par file for the system that is prior to 9.2.0 failed. Please check logs.");
				}
				// delete backupTRfiles
				E1AgentUtils.recursiveDelete(new File(downloadDir + File.separatorChar + "backupTRFiles"));
			} else {
				logger.log(Level.FINE, "Tools Release is: "
						+ m_fullStringPtfVersion + ".");
			}
		}
		/////////////////////////////////////////////////////////////////////////////////////////////
		// Copy JRE to the new system version
		if (sStep.equals("0") || sStep.equals("7"))
			{
				String m_version = "foundation_" + getptfVersion();
				String m_versionPath = downloadDir + File.separatorChar + m_version;
				logger.log(Level.FINE,
						"Step 7: Copy the JRE from {0} to "
								+ " the new system version {1} .",
								new Object[] { pathToJre32Bit, m_versionPath });
				try {
					// Any failure here leads to a full restore of system and systemcomp from the
					// version folder, followed by a throw.
					copyJREtoLocation(downloadDir, m_versionPath, sDownloadDir, pathToJre32Bit);
				} catch (Exception e3) {
					// restore the original system
					try {
						m_changeStatus = "failed";
						logger.log(Level.FINER,
								"Exception error, need to roll back system directory from "
										+ " backup system.");
						// Deleting first keeps partly written new files from mixing with the
						// restored trees.
						E1AgentUtils.recursiveDelete(new File(downloadDir,
								"system"));
						E1AgentUtils.recursiveDelete(new File(downloadDir,
						"systemcomp"));
						// The restore depends on steps 3 and 4 having filled the version folder;
						// if systemcomp was never saved there, this copy can fail and land in the
						// rollback-failed branch.
						copySystemToVersionPath(
								m_versionPath,
								downloadDir,
								"system", false);
						copySystemToVersionPath(
								m_versionPath,
								downloadDir,
								"systemcomp", false);
					} catch (Exception e2) {
						m_changeStatus = "failed";
						String rollBackFailed = MessageFormat.format(
								"Failed to roll back system and systemcomp directory from "
								+ "{0} to {1} during the rollback of the failure of the JRE. The tools release will not proceed.",
								new Object[] { m_versionPath, downloadDir });
						logger.log(Level.WARNING, rollBackFailed);
						throw new Exception(rollBackFailed);
					}
					// Even after a successful restore, the step still throws so the caller stops
					// the release.
					m_changeStatus = "failed";
					throw new Exception(
							"Change component failed to copy JRE. Restored the original tools release for instance "
									+ instanceName);
				}
			}
		/////////////////////////////////////////////////////////////////////////////////////////
		// Copy the  new system from download directory to current deployment directory
		if (sStep.equals("0") || sStep.equals("8"))	{	
			logger.log(Level.FINE,
					"Step 8: Copy the system  from "
							+ " {0} to   {1} .", new Object[] {
									sDownloadDir, downloadDir });
			String m_version = "foundation_" + getptfVersion();
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			try {
				logger.log(Level.FINE,
						"Copy the system from the download directory.");
				// Puts TRdownload\system into downloadDir as downloadDir\system; the backup from
				// step 3 is what makes this overwrite recoverable.
				E1AgentUtils.copyDirectory(new File(sDownloadDir, "system"),
						new File(downloadDir));
			} catch (Exception e3) {
				// must restore the original system
				try {
					logger
							.log(Level.FINER,
									"Exception error, need to roll back system directory from the Version directory.");
					// Only system is restored here, because step 8 touches only the system tree.
					E1AgentUtils.recursiveDelete(new File(downloadDir,
							"system"));
					copySystemToVersionPath(
							m_versionPath,
							downloadDir,
							"system", false);
				} catch (Exception e2) {
					m_changeStatus = "failed";
					String rollBackFailed = MessageFormat.format(
							"Failed to roll back system directory from "
							+ "{0}  to  {1}. The tools release will not proceed.",
							new Object[] { m_versionPath, downloadDir });
					logger.log(Level.WARNING, rollBackFailed);
					throw new Exception(rollBackFailed);
				}
	
				m_changeStatus = "failed";
				throw new Exception(
						"Change component failed. Restored the original tools release for instance "
								+ instanceName);
			}
		}
		///////////////////////////////////////////////////////////////////////////////
		// compress the download system and copy the systemcomp to the install directory
		// If the user stopped on the install after step 7 or 8, when they 
		//	go back and finish the install they must compress the system
		if (sStep.equals("0") || sStep.equals("9"))
		{
			String m_newFullVersion = getptfVersion();
			logger.log(Level.FINE, "Step 9: Compress the system in {0} to systemcomp and copy systemcomp to current install directory {1} .", 
					new Object[] {sDownloadDir, downloadDir });
			String m_version = "foundation_" + m_newFullVersion;
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			boolean compressStatus = false;
			try {
				// Compresses TRdownload\system into TRdownload\systemcomp. The utility is chosen
				// from downloadDir's version file and bin folders, which after step 8 hold the new
				// system.
				compressStatus = compressSystem(sDownloadDir,downloadDir);
				// A missing utility or a failed launch gives false, and that throws into the catch
				// below, which restores the old system and systemcomp.
				if (!compressStatus) {
					m_changeStatus = "failed";
					String compressFailure = MessageFormat.format(
							"Unable to compress the system directory {0} to create the systemcomp folder.",
							sDownloadDir);
					logger.log(Level.WARNING, compressFailure);
					throw new Exception(compressFailure);
				}
				//copy the new systemcomp directory to the deployment server
				logger.log(Level.FINE, "Download the systemcomp from the download directory.");
				// Only after a successful compression is the new systemcomp copied into
				// downloadDir.
				E1AgentUtils.copyDirectory(new File(sDownloadDir, "systemcomp"),
						new File(downloadDir));
			} catch (Exception e3) {
				// must restore the original system
				try {
					logger
					.log(Level.FINER,
							"Exception error, need to roll back system directory from "
									+ " backup system.");
					E1AgentUtils.recursiveDelete(new File(downloadDir,
							"system"));
					E1AgentUtils.recursiveDelete(new File(downloadDir,
					"systemcomp"));
					copySystemToVersionPath(
							m_versionPath,
							downloadDir,
							"system", false);
					copySystemToVersionPath(
							m_versionPath,
							downloadDir,
							"systemcomp", false);
				} catch (Exception e2)
				{
					m_changeStatus = "failed";
					String rollBackFailed = MessageFormat.format(
							"Failed to roll back system and systemcomp directory from "
							+ "{0}  to  {1}. The tools release will not proceed.",
							new Object[] { m_versionPath, downloadDir });
					logger.log(Level.WARNING, rollBackFailed);
					throw new Exception(rollBackFailed);
				}
	
				m_changeStatus = "failed";
				throw new Exception(
						"Change component failed. Restored the original tools release for instance "
								+ instanceName);
			}
		}
		//////////////////////////////////////////////////////////////////////
		// Copy the new OneWorld Client Install from the download directory to 
		//	the deployment server
		
		if (sStep.equals("0") || sStep.equals("10"))
		{
			logger.log(Level.FINE, "Step 10: OneWorld Client Install from download "
							+" {0} to  current install directory  {1} .", 
					new Object[] {sDownloadDir, downloadDir });
			String m_version = "foundation_" + getptfVersion();
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			try {
				// true makes the helper read from TRdownload\Client and copy install, stage, the
				// installer files and the Thirdparty trees into downloadDir\OneWorld Client
				// Install.
				copyDownLoadOWDir(downloadDir,sDownloadDir,true);
			} catch (Exception e1) {
				// must restore the original system and OneWorld Client Install
				try {
					logger.log(Level.FINER, "Exception error, need to roll back system directory from  backup system.");
					E1AgentUtils.recursiveDelete(new File(downloadDir, "system"));
					E1AgentUtils.recursiveDelete(new File(downloadDir, "systemcomp"));
					copySystemToVersionPath(
							m_versionPath,
							downloadDir,
							"system", false);
					copySystemToVersionPath(	
							m_versionPath,
							downloadDir,
							"systemcomp", false);
					// false makes the helper read from versionPath\OneWorld Client Install, the
					// copy saved in step 5, to put the old client install back.
					boolean copySuccess = copyDownLoadOWDir(downloadDir,m_versionPath,false);	
					if (!copySuccess) {
						m_changeStatus = "failed";
						String rollBackFailed = MessageFormat.format(
								"Failed to roll back OneWorld Client Install directory from "
								+ "{0}  to  {1}.  The tools release will not proceed.",
								new Object[] { m_versionPath, downloadDir });
						logger.log(Level.WARNING, rollBackFailed);
						throw new Exception(rollBackFailed);
					}
					logger.log(Level.FINE, "Successfully rolled back OneWorld Client Install directory from {0} to {1}.", 
								new Object[] {m_versionPath, downloadDir });
				} catch (Exception e2) {
					// Any failure during this rollback, including the rollback-failed exception
					// thrown just above, is rethrown with this single message.
					m_changeStatus = "failed";
					throw new Exception(
							"Change component failed and the OneWorld Client Install could not be rolled back for instance : "
									+ instanceName);
				}
	
				m_changeStatus = "failed";
				throw new Exception(
						"Change component failed for OneWorld Client Install directory instance: "
								+ instanceName);
			}  
	
		}
		///////////////////////////////////////////////////////////////////////////////////////
		// final step is to create the multfile.txt, copy ESUASU and update the oraparam.ini
		if (sStep.equals("0") || sStep.equals("11")) {
			logger.log(Level.FINE, "Step 11: Finish up: Copy ESU ASU directory and update oraparam.ini.");
			String m_fullStringPtfVersion = getptfVersion();
			String m_version = "foundation_" + m_fullStringPtfVersion;
			String m_versionPath = downloadDir + File.separatorChar + m_version;
			try {
				//copy the ESUASU directory
				if (!isPre9230DeploymentServer(m_fullStringPtfVersion)) {
					copyIntoESUASUDir(sDownloadDir,downloadDir,false);
				}
			} catch (Exception e) {
				// A failed ESUASU copy is only logged and marked in the returned status, so the
				// rest of step 11 still runs.
				m_changeStatus = "failed";
				String updateWarning = MessageFormat.format(
						"Failed to copy the 'CD Template' from {0} to {1} directory.",
						sDownloadDir, downloadDir);
				logger.log(Level.WARNING, updateWarning);
			}
			// oraparam.ini is processed for every compressCode value.
			processOraparamIni(downloadDir, m_versionPath);
			// In the compressing branch the version folder is always kept, since updateHTMFile is
			// given m_versionPath.
			if (compressCode.equals("1"))
			{
				logger.log(Level.FINE, "Finish up: Delete and create multifile.txt and update the InstallManager.html file.");
				deleteMFFile(downloadDir);
	
				changePackageInf(downloadDir,
						m_fullStringPtfVersion, false);
				checkMultfileCreate(downloadDir,m_fullStringPtfVersion, false);
				updateHTMFile(m_versionPath, "", false);
			// delete the version path unless it is to be kept
			} else if (!getkeepVersionPath())
			{
				logger.log(Level.FINE, "Finishing: Delete version directory {0}.",
								new Object[] {m_versionPath});
				E1AgentUtils.recursiveDelete(new File(m_versionPath));
	
				// Clears the flag so a later run on the same object starts with the folder marked
				// for deletion.
				setkeepVersionPath(false);
			}
		}
	
		// Reached only when no step threw, so the value is "success" unless the ESUASU copy
		// failed.
		return m_changeStatus;
	}

	//copy the OneWorld Client Install components from the given directory into the install directory
	private boolean copyDownLoadOWDir(String downLoadDir, String versionDir, boolean copyDownLoadDirectory)
	throws Exception {
		// With copyDownLoadDirectory true the sources are versionDir\Client\<item>, and with false
		// they are versionDir\OneWorld Client Install\<item>. Either way the target is
		// downLoadDir\OneWorld Client Install; for example, step 10 copies
		// TRdownload\Client\install into downloadDir\OneWorld Client Install.
		String targetDir = downLoadDir + File.separatorChar + "OneWorld Client Install";
		File srcDir;
		if(copyDownLoadDirectory){
			srcDir = new File(versionDir + File.separatorChar + "Client","install");
		} else {
			srcDir = new File(versionDir + File.separatorChar + "OneWorld Client Install","install");
		}
		E1AgentUtils.copyDirectory(srcDir,new File(targetDir));
		if(copyDownLoadDirectory){
			srcDir = new File(versionDir + File.separatorChar + "Client","stage");
		} else {
			srcDir = new File(versionDir + File.separatorChar + "OneWorld Client Install","stage");
		}
		E1AgentUtils.copyDirectory(srcDir,new File(targetDir));
		if(copyDownLoadDirectory){
			srcDir = new File(versionDir + File.separatorChar + "Client","InstallManager.htm");
		} else {
		srcDir = new File(versionDir + File.separatorChar + "OneWorld Client Install","InstallManager.htm");
		}
	
		E1AgentUtils.copyFile(srcDir,new File(targetDir));
		if(copyDownLoadDirectory){
			srcDir = new File(versionDir + File.separatorChar + "Client","OracleLogo.gif");
		} else {
			srcDir = new File(versionDir + File.separatorChar + "OneWorld Client Install","OracleLogo.gif");
		}
	
		E1AgentUtils.copyFile(srcDir,new File(targetDir));
		//copy .exe
		if(copyDownLoadDirectory){
			srcDir = new File(versionDir + File.separatorChar + "Client","InstallManager.exe");
		} else {
			srcDir = new File(versionDir + File.separatorChar + "OneWorld Client Install","InstallManager.exe");
		}
	
		E1AgentUtils.copyFile(srcDir,new File(targetDir));
	
		// in the download all the parts of ORACLE live out side of the OneWorld Client Install
		String thirdpartyDir = copyDownLoadDirectory ? versionDir
				: versionDir + File.separatorChar + "OneWorld Client Install";
		String srDir = thirdpartyDir + File.separatorChar + "Thirdparty";
		// The Thirdparty source is versionDir\Thirdparty with true and versionDir\OneWorld Client
		// Install\Thirdparty, where step 5 saved it, with false. The target is the Thirdparty
		// folder inside the client install.
		targetDir = downLoadDir + File.separatorChar
		+ "OneWorld Client Install" + File.separatorChar + "Thirdparty";
		srcDir = new File(srDir,"ORACLE");
		E1AgentUtils.copyDirectory(srcDir,new File(targetDir));
		// copy the SSE and WebDevFeature directories under Thirdparty
		srDir = thirdpartyDir + File.separatorChar + "Thirdparty";
		targetDir = downLoadDir + File.separatorChar
		+ "OneWorld Client Install" + File.separatorChar + "Thirdparty";
		//SSE
		srcDir = new File(srDir,"SSE");
		E1AgentUtils.copyDirectory(srcDir,new File(targetDir));
		//WebDevFeature
		srcDir = new File(srDir,"WebDevFeature");
		E1AgentUtils.copyDirectory(srcDir,new File(targetDir));
	
		// Every path that reaches this line returns true, so failures reach callers only as
		// exceptions thrown by the copy calls.
		return true;
	}

	// copy the JRE directory into the system directory, renaming it to "jre"
	private boolean copyJREDirectory(String destinationSystemDir, String sPathToJre32Bit) throws Exception {
		// The JRE lands inside destinationSystemDir\system, which is the tree that is compressed
		// afterwards.
		String templateSystemDir = destinationSystemDir + File.separatorChar + "system";
		logger.log(Level.FINE, "Copy the JRE from " + sPathToJre32Bit + " to " + templateSystemDir);
		if (E1AgentUtils.copyDirectory(new File(sPathToJre32Bit),new File(templateSystemDir))) {
			logger.log(Level.FINE,
					"Successfully copied the system from JRE directory {0} to" +
							" the download system directory {1} before compression" +
							" of system.", new Object[] {sPathToJre32Bit, templateSystemDir});
			//if the JRE directory did not copy to the "JRE" directory name
			// then rename the folder
			String sLastDirectoryName = sPathToJre32Bit.substring(sPathToJre32Bit.lastIndexOf("\\") + 1).toLowerCase();
			String sJREDirectoryCurrentName;
			String sJreFinalDirectoryName;
			logger.log(Level.FINE, "Rename thelastDirName "+ sLastDirectoryName );
			if(!sLastDirectoryName.equals("jre")){
				sJreFinalDirectoryName = templateSystemDir + File.separatorChar + "jre";
				sJREDirectoryCurrentName = templateSystemDir + File.separatorChar + sLastDirectoryName;
				logger.log(Level.FINE, "Rename the JRE from " + sJREDirectoryCurrentName + " to " + sJreFinalDirectoryName);
				File jreSrcDir = new File(sJreFinalDirectoryName);
				File jreSrcRenamed = new File(sJREDirectoryCurrentName);
				jreSrcRenamed.renameTo( jreSrcDir );
			}
		} else {
			// log error and throw
			String failJREcopy = MessageFormat
			.format(
					"Failed to copy the system from JRE directory {0} to"
					+ " the download system directory {1} before compression of system.",
					new Object[] {
							sPathToJre32Bit,
							templateSystemDir });
			logger.log(Level.WARNING, failJREcopy);
			// A failed copy is logged and thrown, so the caller never gets false from this method.
			throw new Exception(failJREcopy);
		}
		return true;
	}
	

	// Compress the system directory into systemcomp with jdeZip or jdeCompress
	private boolean compressSystem(String destinationSystemDir,	String baseDir) throws Exception {
		String sourceSystemDir = "";
		String compressedChecksumSystemDir = "";
	
		//select the compression utility to use
		String sBaseDeploymentServerVersion = readDeploymentServerFile(baseDir, 1); 
		String compressionUtility = "";
		if (sBaseDeploymentServerVersion.indexOf("SP1") > -1 ||
				sBaseDeploymentServerVersion.indexOf("SP2") > -1 ||
				sBaseDeploymentServerVersion.indexOf("8.9") > -1 ||
				sBaseDeploymentServerVersion.indexOf("9.1") > -1){
			//Version prior to 9.2
			compressionUtility = baseDir + File.separatorChar  + "system" 
			+ File.separatorChar + "bin32" + File.separatorChar
			+ "jdeCompress.exe"; 
		}else {
			compressionUtility = baseDir + File.separatorChar + "system" 
			+ File.separatorChar + "bin32" + File.separatorChar
			+ "jdeZip.exe";
			File compressionFile  = new File(compressionUtility);
			// jdeZip is looked for in bin32 first, then in bin64.
			if(!(compressionFile.exists())) {
				compressionUtility = baseDir + File.separatorChar  + "system" 
				+ File.separatorChar + "bin64" + File.separatorChar
				+ "jdeZip.exe";
				File test = new File(compressionUtility);
				if(!(test.exists())) {
					String fileNotFound = MessageFormat.format("Cannot find compresses file: {0} .", 
							compressionUtility);
					logger.log(Level.FINE, fileNotFound);
					// When neither jdeZip exists, false is returned without launching anything,
					// and callers treat that as a failed compression.
					return false;
				}
			}
		}
	
		// For destinationSystemDir "D:\E920\TRdownload" the source is "D:\E920\TRdownload\system"
		// and the target is "D:\E920\TRdownload\systemcomp".
		sourceSystemDir = destinationSystemDir + File.separatorChar + "system";
		compressedChecksumSystemDir = destinationSystemDir + File.separatorChar
		+ "systemcomp";
		String sCompressMsg = MessageFormat
		.format(
				"Compress using: {0}. Compress from: {1} to: {2} .",
				new Object[] {
						compressionUtility,
						sourceSystemDir,
						compressedChecksumSystemDir });
		logger.log(Level.FINE, sCompressMsg);
	
		try {
			// Launches the utility with -j, -s <source> and -d <target>. Success here means only
			// that getInstance did not throw.
			E1AgentUtils.CommandLineReader.getInstance(new String[] {
					compressionUtility,
					"-j",
					"-s",
					sourceSystemDir,
					"-d",
					compressedChecksumSystemDir });
		} catch (Exception e) {
			String listFailureMsg = MessageFormat.format(
					"Unable to start the {0}.", compressionUtility);
			logger.log(Level.WARNING, listFailureMsg);
			// A launch failure returns false rather than throwing, leaving the rollback to the
			// caller.
			return false;
		}
		String m_CompressionSuccessful = MessageFormat.format(
				"The directory {0} was compressed successfully.", new Object[] {
						sourceSystemDir
						
				});
		logger.log(Level.FINE, m_CompressionSuccessful);
		return true;
	}
	
	/**
	 * Copies m_versionPath\<sSystemDir> into destinationSystemDir\backupTRFiles. The target name
	 * is fixed, so the par-file tree in step 6 always starts from this folder.
	 */
	private boolean copySyscomponent(String m_versionPath, String destinationSystemDir,
			String sSystemDir) throws Exception {
		String targetDirName = "backupTRFiles";
		File srcDir = new File(m_versionPath, sSystemDir);
		File destDir = new File(destinationSystemDir , targetDirName);
		// A false result from copyDirectory is turned into a logged WARNING and a thrown exception
		// naming the instance.
		if (E1AgentUtils.copyDirectory(srcDir, destDir)) {
			logger.log(Level.FINE, "Successfully copied directory "
					+ "{0} for deployment server instance {1} to "
					+ " {2}", new Object[] { srcDir.getAbsolutePath(),
							getInstanceName(), destDir.getAbsolutePath() });
		} else {
			String failureCopyDirMsg = MessageFormat
			.format(
					"Failed to copy directory "
					+ "{0} for deployment server instance {1} to "
					+ " {2}; "
					+ " the tools release will not proceed.",
					new Object[] { srcDir.getAbsolutePath(),
							getInstanceName(),
							destDir.getAbsolutePath() });
			logger.log(Level.WARNING, failureCopyDirMsg);
			throw new Exception(failureCopyDirMsg);
		}
		return true;
	}

	
	/**
	 * Copies downLoadDir\OneWorld Client Install\<sOWcomp> into a target that depends on
	 * sSystemDir.
	 */
	private boolean copyOWcomponentOWDirectory(String downLoadDir, String destinationSystemDir,
			String sSystemDir, String sOWcomp) throws Exception {
		String srDir = downLoadDir + File.separatorChar
		+ "OneWorld Client Install";
		String targetDir;
		// "backupTRFiles" selects the flat par-file layout
		// destinationSystemDir\backupTRFiles\client. Any other value, such as
		// foundation_<version>, gives destinationSystemDir\<sSystemDir>\OneWorld Client Install.
		if (sSystemDir.equals("backupTRFiles")) {
			targetDir = destinationSystemDir + File.separatorChar + sSystemDir
			+ File.separatorChar + "client";
		} else {
			targetDir = destinationSystemDir + File.separatorChar + sSystemDir
			+ File.separatorChar + "OneWorld Client Install";
		}
	
		File srcDir = new File(srDir, sOWcomp);
		File destDir = new File(targetDir);
		//create the directory if it does not exist
		if (!destDir.exists()) {
		    // The target directory is created first, including its parents, so copyDirectory
		    // always has an existing destination.
		    destDir.mkdirs();
		} 
		if (E1AgentUtils.copyDirectory(srcDir, destDir)) {
			logger.log(Level.FINE, "Successfully copied directory "
					+ "{0} for deployment server instance {1} to "
					+ " {2}", new Object[] { srcDir.getAbsolutePath(),
							getInstanceName(), destDir.getAbsolutePath() });
		} else {
			String failureCopyDirMsg = MessageFormat
			.format(
					"Failed to copy directory "
					+ "{0} for deployment server instance {1} to "
					+ " {2}; "
					+ " the tools release will not proceed.",
					new Object[] { srcDir.getAbsolutePath(),
							getInstanceName(),
							destDir.getAbsolutePath() });
			logger.log(Level.WARNING, failureCopyDirMsg);
			throw new Exception(failureCopyDirMsg);
		}
		return true;
	}

	/**
	 * Takes the source from downLoadDir\OneWorld Client Install\Thirdparty\<sOracleDir> and
	 * mirrors the same two target layouts as copyOWcomponentOWDirectory.
	 */
	private boolean copyOWcomponentORACLE(String downLoadDir, String destinationSystemDir,
			String sSystemDir, String sOracleDir) throws Exception {
		String fromDir = downLoadDir + File.separatorChar
		+ "OneWorld Client Install" + File.separatorChar
		+ "Thirdparty" + File.separatorChar
		+ sOracleDir;
		String toDir;
		if (sSystemDir.equals("backupTRFiles")) {
			toDir = destinationSystemDir + File.separatorChar + sSystemDir
			+ File.separatorChar + "Thirdparty" + File.separatorChar
			+ sOracleDir;
		} else {
			toDir = destinationSystemDir + File.separatorChar + sSystemDir
			+ File.separatorChar + "OneWorld Client Install"
			+ File.separatorChar + "Thirdparty" + File.separatorChar
			+ sOracleDir;
		}
	
		File srcDir = new File(fromDir);
	
		// Delegates to copyFilesFromDirectory with "CAB" as given, and returns true whenever that
		// call does not throw.
		copyFilesFromDirectory(srcDir, new File(toDir), "CAB");
		return true;
	}



  /*
   * Supports the deployment-server side of a managed target. Its helpers back up install directories
   * by copying or renaming them, write and import a Windows registry file that records the installed
   * tools release, build a component jar with its scf-manifest.xml, and register configuration
   * MBeans. The copy and rename helpers log a message and throw an Exception carrying the same text
   * on failure, so a caller running a sequence of them stops at the first failed step. The registry
   * and MBean helpers log problems and carry on instead. Shared state is the inherited instanceName,
   * targetType, mBeanServer and scfTargetDir, plus the two property manager fields below.
   */
/**
 * This is the ManagedTarget implementation for the deployment server component.
 * 
 */

	
	/**
	 * Recursively copies the contents of a directory, skipping files of the
	 * given type.
	 * @param src
	 *            - the source directory containing the files to copy
	 * @param dest
	 *            - the target directory, where the source directory contents
	 *            will be copied
	 * @param type              
	 *            - the type of file to exclude from copy             
	 */
	private void copyFilesFromDirectory(File src, File dest, String type)
			throws IOException {
		// Directories recurse entry by entry, building the matching destination path for each
		// child. Anything else is treated as a file and copied unless its name ends in "." plus
		// type. With type "log", a.log is skipped but a.logx and catalog are copied. A src that
		// does not exist also lands in the file branch, where FileInputStream throws
		// FileNotFoundException.
		if (src.isDirectory()) {
			if (!dest.exists()) {
				// mkdirs also creates missing parents. Its result is not checked, so a failure
				// only surfaces when a file under it is opened.
				dest.mkdirs();
			}
			String list[] = src.list();
			for (int i = 0; i < list.length; i++) {
				File file = new File(src, list[i]);
				File recDest = new File(dest, list[i]);
				copyFilesFromDirectory(file, recDest, type);
			}
		} else {
			if(!src.getName().endsWith("."+type)) {
				try (InputStream input = new FileInputStream(src);
						OutputStream output = new FileOutputStream(dest)) {
					// Copies in 1 KB chunks. The loop ends when read returns -1 at end of file.
					byte[] buf = new byte[1024];
					int len;
					while ((len = input.read(buf)) > 0) {
						output.write(buf, 0, len);
					}
				}
			}
		}
	}

	/**
	 * Copies the files to backup.
	 * @param sourceDir     Parent source directory.
	 * @param destDir       Parent backup directory.
	 * @param backupDir     Backup sub-directory name.
	 * @param componentDirectory Name of the sub-directory to backup.
	 * @return  <code>true</code> Files successfully backed up.
	 * @throws Exception Files not successfully backed up.
	 */
	private boolean copyOWcomponentThirdPartyFiles(String sourceDir,
			String destDir, String backupDir, String componentDirectory) throws Exception {
		// Component Directory
		String componentSourceDir = sourceDir
		+ File.separatorChar + "OneWorld Client Install"
		+ File.separatorChar + "Thirdparty";
		
		String componentDestDir = "";
		
		// "backupTRFiles" flattens the layout. For example, sourceDir S, destDir D and component X
		// copy S/OneWorld Client Install/Thirdparty/X into D/backupTRFiles/Thirdparty. Any other
		// backupDir B mirrors the source as D/B/OneWorld Client Install/Thirdparty.
		if (backupDir.equals("backupTRFiles")){
			componentDestDir = destDir	
			+ File.separatorChar + backupDir
			+ File.separatorChar + "Thirdparty";	
		}
		else{
			componentDestDir = destDir	
			+ File.separatorChar + backupDir
			+ File.separatorChar + "OneWorld Client Install"
			+ File.separatorChar + "Thirdparty";	
		}
		
		File folderToCopy = new File(componentSourceDir, componentDirectory);
		File targetDirectory = new File(componentDestDir);
		
		// The empty body is intentional. The condition just makes mkdirs run when the target is
		// missing, and its outcome is not acted on.
		if (!targetDirectory.exists() && targetDirectory.mkdirs()) {
			// do nothing, checking so we do a no-op if needed 
		}

		// Success returns true. Failure never returns false; it always throws, so callers can
		// treat the boolean as always true.
		if (E1AgentUtils.copyDirectory(folderToCopy,targetDirectory)) {
			logger.log(
					Level.FINE,
					"Successfully copied directory {0} for deployment server instance {1} to  {2}",
					new Object[] { folderToCopy.getAbsolutePath(),
							getInstanceName(),
							targetDirectory.getAbsolutePath() } );
			return true;
		}else {
			// The message is built once so the warning log and the exception text are identical.
			String errorMsg = MessageFormat
			.format(
					"Failed to copy directory {0} for deployment server instance {1} to  {2};  the tools release will not proceed.",
					folderToCopy.getAbsolutePath(), getInstanceName(),
					targetDirectory.getAbsolutePath());
			logger.log(Level.WARNING, errorMsg);
			throw new Exception(errorMsg);
		}	
	}

	/**
	 * Copies the files to backup.
	 * @param sourceDir     Parent source directory.
	 * @param destDir       Parent backup directory.
	 * @param backupDir     Backup sub-directory name.
	 * @param componentDirectory Name of the file to backup.
	 * @return  <code>true</code> Files successfully backed up.
	 * @throws Exception Files not successfully backed up.
	 */
	private boolean copyOWcomponentFiles(String sourceDir, String destDir,
			String backupDir, String componentDirectory) throws Exception {
		// Component Directory
		String componentSourceDir = sourceDir
				+ File.separatorChar + "OneWorld Client Install";

		String componentDestDir = "";

		// With "backupTRFiles" the single file goes to destDir/backupTRFiles/Client. Any other
		// backupDir keeps the source's "OneWorld Client Install" folder name.
		if (backupDir.equals("backupTRFiles")){
			componentDestDir = destDir	
			+ File.separatorChar + backupDir
			+ File.separatorChar + "Client";	
		}
		else{
			componentDestDir = destDir	
			+ File.separatorChar + backupDir
			+ File.separatorChar + "OneWorld Client Install";	
		}

		// Here componentDirectory names one file inside the client install folder, not a
		// directory.
		File fileToCopy = new File(componentSourceDir, componentDirectory);
		File targetDirectory = new File(componentDestDir);

		if (E1AgentUtils.copyFile(fileToCopy, targetDirectory)) {
			logger
					.log(
							Level.FINE,
							"Successfully copied file {0} for deployment server instance {1}"
									+ " from {2} to  {3}",
							new Object[] { componentDirectory,
									getInstanceName(), componentSourceDir,
									componentDestDir });
			return true;
		} else {
			String errorMsg = MessageFormat
					.format(
							"Failed to copy file {0} for deployment server instance {1} to  {2};  the tools release will not proceed.",
							componentDirectory, getInstanceName(),
							componentDestDir);
			logger.log(Level.WARNING, errorMsg);
			throw new Exception(errorMsg);
		}
	}

	/**
	 * Creates registry files and imports them to Windows Registry.
	 * @param sourceDir Source directory.
	 * @return <code>false</code> if the registry file could not be found,
	 *         otherwise <code>true</code>.
	 */
	private boolean updateRegistrySettings(String sourceDir) {
		// The .reg file lives in the script directory and is rebuilt from scratch on every call.
		String regFilePath = getScriptDir() + File.separatorChar
				+ "VersionRegistry.reg";
		// The version string read here becomes both a key name and a value name in the file below,
		// so every entry refers to the same release.
		String version = readDeploymentServerFile(getInstallPath(), 0);
		String logMessage = "Create the file and update the  Registry setting for Tools Release "
				+ version;
		logger.log(Level.FINE, logMessage);

		try {
			File regFile = new File(regFilePath);

			// The old file is removed because createNewFile returns false when the file already
			// exists, which would skip writing.
			if (regFile.exists()) {
				// The file exists, delete it first.
				regFile.delete();
			}

			// Create file
			if (regFile.createNewFile()) {
				// FileWriter uses the platform default encoding.
				FileWriter outputWriter = new FileWriter(regFile);

				String reg1 = getFirstLineInReg();

				outputWriter.write(reg1 + "\n");

				outputWriter.write("\n");

				String reg2;

				// When get64BitReg() is false, keys go under Wow6432Node, the branch Windows uses
				// for the 32-bit registry view on 64-bit systems. The same test picks the reg.exe
				// view during the import.
				if (get64BitReg()) {
					reg2 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorldWindowsInstaller]";
				} else {
					reg2 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\OneWorldWindowsInstaller]";
				}

				// The bare key headers written before the version key make sure each parent key
				// exists when imported.
				outputWriter.write(reg2 + "\n");

				outputWriter.write("\n");

				String reg3;

				if (get64BitReg()) {
					reg3 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini]";
				} else {
					reg3 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini]";
				}

				outputWriter.write(reg3 + "\n");

				outputWriter.write("\n");

				outputWriter.write("\n");

				String reg4;

				if (get64BitReg()) {
					reg4 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini\\"
							+ version + "]";
				} else {
					reg4 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini\\"
							+ version + "]";
				}

				outputWriter.write(reg4 + "\n");

				String reg5 = "\"ApplicationName\"=\"Tools Release\"";
				outputWriter.write(reg5 + "\n");

				// No quotes are added here, unlike the other values, so the text from
				// getRegInstallPath is written into the file as is.
				String reg6 = "\"InstallPath\"=" + getRegInstallPath();
				outputWriter.write(reg6 + "\n");

				// reg7 carries its own newline, and write adds another, leaving a blank line
				// before ExecutionDate.
				String reg7 = "\"Type\"=\"06\"\n";
				outputWriter.write(reg7 + "\n");

				String reg8 = "\"ExecutionDate\"=\"" + getFormattedDate() + "\"";
				outputWriter.write(reg8 + "\n");

				outputWriter.write("\n");

				String reg10;

				if (get64BitReg()) {
					reg10 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini\\ProductID]";
				} else {
					reg10 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini\\ProductID]";
				}

				// Under ProductID the version is written as a value name with empty data. For
				// example, version "9.2" yields the line "9.2"="".
				outputWriter.write(reg10 + "\n");

				outputWriter.write("\n");

				String reg11 = "\"" + version + "\"=\"\"";

				outputWriter.write(reg11 + "\n");

				outputWriter.write("\n");

				outputWriter.flush();
				outputWriter.close();

			} // if
			else {
				String warnMessage = "Could not create " + regFilePath;
				logger.log(Level.WARNING, warnMessage);
			}

			// Import.
			if (regFile.exists()) {
				logger
						.log(
								Level.FINE,
								"Update the registry setting from the file:  "
										+ regFilePath);
				E1AgentUtils.CommandLineReader clr = null;
				// "-reg:64" or "-reg:32" tells reg.exe which registry view to write, matching the
				// key paths chosen above.
				if (get64BitReg()) {
					// Do it for the 64-bit registry
					String[] regCmd = { "reg.exe", "import", regFilePath,
							"-reg:64" };
					clr = E1AgentUtils.CommandLineReader.getInstance(regCmd);
				} else {
					// Do it for the 32-bit registry
					String[] regCmd = { "reg.exe", "import", regFilePath,
							"-reg:32" };
					clr = E1AgentUtils.CommandLineReader.getInstance(regCmd);
				}
				// A nonzero exit code is only logged, and the method still returns true. False
				// comes only from a missing .reg file.
				if (clr.getExitCode() != 0) {
					logger.log(Level.WARNING,
							"The update to the Registry failed: {0}",
							new Object[] { clr.getStderr() });
				}
				return true;

			} else {
				String errorMessage = MessageFormat
						.format(
								"Could not find the registry file {0} to update the registry.",
								regFilePath);
				logger.log(Level.WARNING, errorMessage);
				return false;
			}

		} catch (Throwable e) {
			// Any Throwable, including an I/O error while writing, is logged and reported as true.
			logger
					.log(Level.WARNING,
							"Failed to update the Version in the registry. ");
			return true;
		}
		
	}
	
	/**
	 * Removes the Tools Release files downloaded to the
	 * TRdownload directory under the given path.
	 * @param installPath The path containing the TRdownload directory.
	 */
	private void deleteBackup(String installPath) {
		// Deletes installPath/TRdownload and everything in it. The result of recursiveDelete is
		// ignored.
		String deletePath = installPath + File.separatorChar + "TRdownload";
		String logMessage = "Finish component change. Delete the extracted download files: " +   
		deletePath;
		logger.log(Level.FINE, logMessage);   
		File delFolder = new File(deletePath);
		E1AgentUtils.recursiveDelete(delFolder);   		
	}
	
	/**
	 * 
	 * @return A formatted date used for the registry updates.
	 */
	private String getFormattedDate() {

		// Uses the current local time in the default time zone.
		Calendar cal = new GregorianCalendar();

		int year = cal.get(Calendar.YEAR);

		int month = cal.get(Calendar.MONTH) + 1;
	
		int day = cal.get(Calendar.DATE);
		
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		
		int minutes = cal.get(Calendar.MINUTE);
		
		int seconds = cal.get(Calendar.SECOND);
		
		// Fields are not zero-padded: the second month, 7th day at 9:05:03 prints as
		// "2-7-<year> 9:5:3".
		return month + "-" + day + "-" + year + " " + hours + ":" + minutes + ":" + seconds;
	}
	/**
	 * 
	 * @return A formatted date used for the Windows manifest file
	 * and component archive name.
	 */
	private String getFormattedDateforManifest() {

		Calendar cal = new GregorianCalendar();

		int year = cal.get(Calendar.YEAR);

		int month = cal.get(Calendar.MONTH) + 1;
	
		int day = cal.get(Calendar.DATE);
		
		// Only month, day and year are used, with a fixed "_01_00" suffix. Every call on the same
		// day returns the same string.
		return month + "-" + day + "-" + year + "_01_00";
	}

	/**
	 * Substring test: returns true if version contains any listed token. "E812 SP1" gives true and
	 * "9.2.1" gives false. Because the match is by substring, "9.10" also matches "9.1".
	 */
	private boolean isPreScfDeploymentServer(String version) {
		if (version.indexOf("SP1") == -1 && 
			version.indexOf("SP2") == -1 && 
			version.indexOf("8.93") == -1 &&
			version.indexOf("8.94") == -1 &&
			version.indexOf("8.95") == -1 &&
			version.indexOf("8.96") == -1 &&
			version.indexOf("9.1") == -1 &&
			version.indexOf("9.0") == -1) {
			return false;
		} else 
			return true;
	}
	
	/**
	 * Same tokens as isPreScfDeploymentServer plus "9.2". "9.2.1" gives true here but false there,
	 * while "9.3.0" gives false in both.
	 */
	private boolean isPre9230DeploymentServer(String version) {
		if (version.indexOf("SP1") == -1 && 
			version.indexOf("SP2") == -1 && 
			version.indexOf("8.93") == -1 &&
			version.indexOf("8.94") == -1 &&
			version.indexOf("8.95") == -1 &&
			version.indexOf("8.96") == -1 &&
			version.indexOf("9.1") == -1 &&
			version.indexOf("9.0") == -1 &&
			version.indexOf("9.2") == -1) {
			return false;
		} else 
			return true;
	}
	
	/**
	 * Create the jar file for Windows in the components directory. This is used to import the component into the local component list
	 * 
	 * @param outputDir
	 * @param componentType
	 * @param version
	 * @throws Exception
	 */
	private void createParWindows(File outputDir, String componentType, String version) throws Exception 
	{
		// Builds a name such as "9.2.Release.DS.Win32_2-7-<year>_01_00.jar" in the agent's
		// components directory. Because the date part has no time, builds on the same day produce
		// the same path.
		String parPath = E1Agent.getAgent().getComponentsDir().getAbsolutePath()
								+ File.separatorChar + version + ".Release.DS.Win32_" + getFormattedDateforManifest() + ".jar";
		File parFile = new File(parPath);

		// A same-day jar is deleted and replaced. The manifest is then written into outputDir
		// before the jar is built, so the jar picks it up.
		if (parFile.exists()) 
		{
			// The file exists, delete it first.
			parFile.delete();
		}
		
		// Create the manifest for the DS 
		createScfManifest(outputDir.getPath(), componentType, version);
			
		// Now create a jar file defined by parPath and using contents of outputDir 
		E1AgentUtils.createJarFile(parPath, outputDir.getPath(), true);	
		logger.log(Level.FINE, "createParWindows finished.");
	}
	
	/**
	 * Writes the deployment server's scf-manifest.xml file into the output directory.
	 * 
 	 */
	private void createScfManifest (String outputDir, String componentType, 
									String version) throws IOException
	{
		if (componentType == null || componentType.equals("")) 
		{
			componentType = "Pre 9.2.0 Component";
		}
		File manifestFile = new File(outputDir, "scf-manifest.xml");
		if (manifestFile.exists()) 
		{
			manifestFile.delete();
		}
		XMLDocument xdoc = new XMLDocument();
		// The root scf-manifest element carries all metadata as attributes. targetType comes from
		// the inherited field, and the description repeats the version plus the day-level date
		// string.
		XMLElement rootElement = (XMLElement) xdoc.appendChild(xdoc.createElement("scf-manifest"));
		rootElement.setAttribute("targetType", targetType);
		rootElement.setAttribute("platform", "windows");
		rootElement.setAttribute("version", version);
		rootElement.setAttribute("componentName", "EnterpriseOne Deployment Server");
		rootElement.setAttribute("description", "EnterpriseOne Deployment Server " + version + " " + getFormattedDateforManifest());
		rootElement.setAttribute("minimumAgentLevel", "131");
		rootElement.setAttribute("mode","Release");

		FileOutputStream xmlStream = null;
		// Write errors stop createParWindows before it builds the jar without a valid manifest.
		try 
		{
			String fileName = outputDir + File.separatorChar + "scf-manifest.xml";
			xmlStream = new FileOutputStream(fileName);
			xdoc.print(xmlStream);
		} 
		catch (Throwable t) 
		{
			throw new IOException("Failed to write the manifest into " + outputDir, t);
		}
		finally 
		{
			// Closes the stream in finally so it is released even after a print failure. Close
			// errors are ignored.
			if (xmlStream != null) 
			{
				try 
				{
					xmlStream.close();
				}
				catch (Throwable t) 
				{
					;
				}
			}
		}
	}
	/**
	 * Package-private accessor exposing the inherited scfTargetDir to other classes in this
	 * package.
	 */
	File getScfTargetDirectory() 
	{
		return scfTargetDir;
	}
		
	/**
	 * Works in two phases. First it finds the directory of the depserver_debug metric's debug
	 * file. Then it makes sure the jdelog properties MBean exists and repairs the logFile
	 * attribute of three loggers whose configured location is unusable.
	 */
	private void configureJdeLogProperties() {
		// Determine the log file location based on the debug file location
		// Get the directory for the debug file
		String debugFileParent = null;
		try {
			// The pattern ends in a wildcard, and iterator().next() takes the first match. With no
			// match, NoSuchElementException is caught and debugFileParent stays null, as it also
			// does for a bare file name whose getParentFile() is null.
			ObjectName depServerMetric = ObjectName.getInstance("jde:targetType=depserver,instanceName=" + instanceName + ",metricName=depserver_debug,*");
			depServerMetric = mBeanServer.queryNames(depServerMetric, null).iterator().next();
			String debugFile = (String)mBeanServer.getAttribute(depServerMetric, "debugfile"); 
			if (debugFile != null && debugFile.length() > 0) {
				File tmpFile = new File(debugFile);
				debugFileParent = tmpFile.getParentFile().getAbsolutePath();
			}
		} catch (Exception e1) {
			// Do nothing if an exception occurs getting the debug file location
		}
		
		//Create the 'jdelog.properties' manager MBean
		try {
			ObjectName jdelogPropertiesMBean = ObjectName
					.getInstance("jde:instanceName=" + instanceName
							+ ",targetType=" + targetType
							+ ",metricName=jdelog.properties_manager"
							+ ",metricType=config");
			// Make sure that jdelogPropertiesManager MBean has not already been
			// registered with the MBeanServer
			if (!mBeanServer.isRegistered(jdelogPropertiesMBean)) {
				try {
					File jdelogPropFile = null;
					// Place the jdelog.properties file with the properties files		
					jdelogPropFile = new File(getInstallPath()
							+ File.separatorChar + "system" + File.separatorChar + "classes" + File.separatorChar
							+ JdelogPropertiesManager.JDELOG_PROP_FILE_NAME);
					jdelogPropertiesManager = new JdelogPropertiesManager(
							instanceName, targetType, jdelogPropFile
									.getAbsolutePath());

				} catch (Exception e2) {
					logger
							.log(
									Level.WARNING,
									"Unable to create the jdelog.properties manager object for '"
											+ instanceName
											+ "'. Can't configure the properties file now.",
									e2);
					// Rethrowing lands in the outer catch, which logs at INFO, so the logger
					// repair below is skipped entirely.
					throw e2;
				}
			}
			// Now check to see if the attributes need to be reset.
			if (mBeanServer.isRegistered(jdelogPropertiesMBean)) {
				// Each logger maps to a fixed file name below: E1LOG to e1root.log, LOG1 to
				// jas.log, LOG2 to jasdebug.log.
				String[] loggerNames = { "E1LOG",
										 "LOG1",
					                     "LOG2"
										};
				for (int i = 0; i < loggerNames.length; i++) {
					ObjectName jdeLogger = (ObjectName)mBeanServer.invoke(jdelogPropertiesMBean, 
 						                 "getLogObjectName",
 						                 new Object[] {loggerNames[i]},
 						                 new String[] {"java.lang.String"});
					if (jdeLogger != null) // will be null if the log could not
											// be found
					{
						String logFile = (String)mBeanServer.getAttribute(jdeLogger, "logFile");
						String logFileName = null;
						try {
							// Make sure that the parent of the logFile exists
							// and that it's not just '/' or '\'.
							if (loggerNames[i].equals("E1LOG"))
								logFileName = new String("e1root.log");
							else if (loggerNames[i].equals("LOG1"))
								logFileName = new String("jas.log");
							else if (loggerNames[i].equals("LOG2"))
								logFileName = new String("jasdebug.log");
							// A location is reset when its parent directory does not exist or is a
							// filesystem root. For example, "/jas.log" has parent "/" and is
							// reset. A valid "/u01/logs/jas.log" whose directory exists is left
							// alone.
							File tmpLogFile = new File(logFile);
							if (!tmpLogFile.getParentFile().isDirectory()
									|| ((tmpLogFile.getParent().equals("/") || tmpLogFile.getParent().equals("\\")))) {
								// The values for the attribute must be reset with the correct value.
								logger.fine("The parent of the above file is invalid. This location needs to be re-configured.");
								// The new path is the debug file's directory plus the file name,
								// falling back to installPath/logs/name when the debug location
								// was not found.
								if (debugFileParent != null) {
									mBeanServer.setAttribute(jdeLogger, new Attribute("logFile", debugFileParent + File.separatorChar + logFileName));
								} else {
									mBeanServer.setAttribute(jdeLogger, new Attribute("logFile", getInstallPath() 
									          + File.separatorChar + "logs"
									          + File.separatorChar + logFileName));
								}
							}
						} catch (Exception e3) {
							// An exception occurred so need to reset attribute
							logger.fine("The parent of the above file is invalid. This location needs to be re-configured.");
							// Reached when checking the path throws. For example, a null logFile,
							// or a bare "jas.log" whose getParent() is null, causes a
							// NullPointerException. The fallback in this branch is
							// installPath/logs/name, as above.
							if (debugFileParent != null) {
								mBeanServer.setAttribute(jdeLogger, new Attribute("logFile", debugFileParent + File.separatorChar + logFileName));
							} else {
								mBeanServer.setAttribute(jdeLogger, new Attribute("logFile", getInstallPath() 
									         + File.separatorChar + "logs" 
									         + File.separatorChar + logFileName));
							}
						}
					}
				}

			}
		} catch (Throwable t) {
			// Any failure, including a missing MBean or an invoke error, is logged at INFO and not
			// propagated.
			logger.info("Caught exception" + t);
		}
	}
		
	private void registerConfigProperties() {
		//create and register the config properties manager
		logger.fine("Registering the config.properties ");
		try {
			// Same naming scheme as the jdelog manager but with config.properties_manager. Nothing
			// is created when that name is already registered or scfTargetDir does not yet exist.
			ObjectName configPropertiesMBean = ObjectName.getInstance("jde:instanceName="
					+ instanceName + ",targetType=" + targetType + ",metricName=config.properties_manager"
					+ ",metricType=config");
			if (!mBeanServer.isRegistered(configPropertiesMBean)) {
				//must check that the scf target directory has been created. 
				if (scfTargetDir.exists()) {
					File configDir = new File(scfTargetDir.getAbsolutePath() + File.separatorChar +"config");
					if (!configDir.exists()) {
						// mkdir creates a single level, which is enough because scfTargetDir was
						// just confirmed to exist.
						configDir.mkdir();
						logger.log(Level.FINE, "Created config dir at "+configDir.getAbsolutePath());
					}
					configPropertiesManager = new ConfigPropertiesManager(this,
							configDir.getAbsolutePath() + File.separatorChar + ConfigPropertiesManager.CONFIG_PROP_FILE_NAME);
				}
			}
		} catch (Throwable t) {
			// Failures here are logged at INFO only, leaving configPropertiesManager null.
			logger.info("Caught exception" + t);
		}
	}
	
	/**
	 * Renames the {sourceDir} directory to a separate {backupDir} directory,
	 * deleting an existing {backupDir} first.
	 * 
	 * @param sourceDir
	 *            - the source directory containing files to backup
	 * @param backupDir
	 *            - the backup directory
	 * @param desc
	 *            - description of the directory used in log messages
	 * @return <code>true</code> - if the source directory has been
	 *         successfully renamed
	 * @throws Exception if the backup directory could not be deleted or the
	 *         rename failed
	 */
	private boolean genericRename(String sourceDir,String backupDir,String desc) throws Exception {
		// Rename rather than copy: the source directory disappears and reappears as backupDir.
		// File.renameTo is platform dependent and can fail, for example across file systems or
		// when the source is missing; any such failure throws below.
		File sourceDirectory = new File(sourceDir);
		File backupDirectory =  new File(backupDir);
		
		if (backupDirectory.exists()) { 
			logger.log(Level.FINER, "Generic: Delete backup directory " + backupDirectory.getAbsolutePath());
			// An existing backup must be removed first, because renaming onto an existing
			// directory fails on common platforms.
			if(!E1AgentUtils.recursiveDelete(backupDirectory)) {
				throw new Exception ("The backup directory could not be deleted. Cannot change the tools release");
			}
		}
		//	Rename the sourceDir folder to the backupDir folder (different than copying)
		if (sourceDirectory.renameTo(backupDirectory)) {
			// desc only labels log and exception messages, for example "system", and does not
			// affect the paths.
			logger.log(Level.FINE, "Successfully renamed the {0} directory from  {1} to  {2}.", new Object[]{desc,
							sourceDirectory.getAbsolutePath(), backupDirectory.getAbsolutePath()});
			return true;
		}else {
			String errorMsg = MessageFormat
				.format(
						"Failed to rename {0} directory from {1} to {2}. The tools release will not proceed.",
						desc, sourceDirectory.getAbsolutePath(),
						backupDirectory.getAbsolutePath());
			logger.log(Level.WARNING, errorMsg);
			throw new Exception(errorMsg);
		}
	} 


  /*
   * Prepares a deployment server for a new tools release. It stages a downloaded foundation in a
   * temporary TRdownload folder, reshapes it into a client-install layout and renames it to a
   * foundation_<version> folder. It then records the change as MD lines from package inf files and
   * an MF line in the save file. installMultiFoundation drives the staged work through a step
   * string, so the steps can run together or one per call. AddMultFoundationRec and
   * processPackageInf both derive the host and release folder from getCurrentReleaseMasterPath in
   * the same way. updateWebDevSettings separately rewrites the WebInfDir registry value by writing a
   * .reg file and importing it with reg.exe.
   */
/**
 * A managed target whose helpers below are private and build on accessors such as
 * getInstallPath, getCurrentRelease, getMode and get64BitReg.
 */


    /** Updates the fields related specific to the DeploymentServer in the registry */
    private boolean updateWebDevSettings(String strVersion) {
        // Make sure there is a current setting in the registry
        if (!getwebDirINIpath()) {
            logger.log(Level.WARNING,
                    "Could not read the WebInfDir In the registry. Unable to change the Tools Release of the Deployment Server ");
            return false;
        }
        // This is a problem the webdev registry paths need different settings for the
        // various versions of Server Manager
        // Mode 0 of readDeploymentServerFile on the install path; the text is only searched for
        // substrings, so anything containing "SP1", "SP2", "8.9" or "9.1" takes the first branch.
        String strXMLVersionInfoFile = readDeploymentServerFile(this.getInstallPath(), 0);

        String strNewVal = "";
        String strRegistryKey = getWebInfPath();
        String strRegPath = "";
        // Each branch returns true early when the current key already names its target folder; the
        // checks match only the all-upper and all-lower spellings, so a mixed-case key is
        // rewritten.
        if (strXMLVersionInfoFile.indexOf("SP1") > -1 || strXMLVersionInfoFile.indexOf("SP2") > -1
                || strXMLVersionInfoFile.indexOf("8.9") > -1
                || strXMLVersionInfoFile.indexOf("9.1") > -1) {
            if ((strRegistryKey.indexOf("OC4J") > -1 || strRegistryKey.indexOf("oc4j") > -1)) {
                // No change needed
                return true;
            }
            // Quotes are stripped because the whole value is wrapped in quotes again below; each
            // Java "\\\\" writes two backslashes, the escaped form a .reg file uses for one path
            // separator.
            strRegPath = this.getRegInstallPath().replaceAll("\"", "");

            strNewVal = "\"" + strRegPath + "\\\\system\\\\oc4j\\\\j2ee\\\\home\\\\applications\\\\"
                    + "webclient.ear\\\\webclient" + "\"";
        } else {
            if ((strRegistryKey.indexOf("JAS") > -1 || strRegistryKey.indexOf("jas") > -1)) {
                return true;
            }
            strRegPath = this.getRegInstallPath().replaceAll("\"", "");
            strNewVal = "\"" + strRegPath + "\\\\system\\\\JAS\\\\webclient.ear\\\\webclient"
                    + "\"";
        }
        logger.log(Level.FINE,
                "Create the file and update the " + " Registry setting for webInfDev path:  "
                        + strNewVal);

        FileWriter fstream;

        try {
            // Create the registry file to update the webdev path
            strRegPath = getScriptDir() + File.separatorChar + "WebDevRegistry.reg";
            File fileReg = new File(strRegPath);

            if (fileReg.exists()) {
                fileReg.delete();
            }

            if (fileReg.createNewFile()) {
                fstream = new FileWriter(fileReg);
                // The file is written as a header line from getFirstLineInReg, a blank line, the
                // bracketed key, a blank line, and then the single "WebInfDir"=value entry.
                String strLocaleRegKey = getFirstLineInReg();
                fstream.write(strLocaleRegKey + "\n");
                fstream.write("" + "\n");

                strLocaleRegKey = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\HTMLWebServer\\]";
                // When get64BitReg is false the key goes under Wow6432Node, the 32-bit view of the
                // software hive on 64-bit Windows.
                if (!get64BitReg()) {
                    strLocaleRegKey = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\HTMLWebServer\\]";
                }

                fstream.write(strLocaleRegKey + "\n");
                fstream.write("" + "\n");

                strLocaleRegKey = "\"WebInfDir\"=" + strNewVal;
                fstream.write(strLocaleRegKey + "\n");

                fstream.flush();
                fstream.close();
            } else {
                String strError = "Could not create the file " + strRegPath;
                logger.log(Level.WARNING,

                strError);
            }

            // Covers the case where createNewFile returned false: with no file there is nothing to
            // import, so the method returns false here.
            if (!fileReg.exists()) {
                String strError = MessageFormat.format(
                        "Could not find the registry file {0} to update the registry.", strRegPath);
                logger.log(Level.WARNING,

                strError);
                return false;
            }

            logger.log(Level.FINE, "Update the registry setting from the file:  " + strRegPath);

            E1AgentUtils.CommandLineReader commandLineReader = null;
            // The /reg:64 or /reg:32 switch makes reg.exe import into the same registry view
            // chosen for the key header above, so the two get64BitReg checks must agree.
            if (get64BitReg()) {
                commandLineReader = E1AgentUtils.CommandLineReader.getInstance(new String[] { "reg.exe",
                        "import", strRegPath, "/reg:64" });
            } else {
                commandLineReader = E1AgentUtils.CommandLineReader.getInstance(new String[] { "reg.exe",
                        "import", strRegPath, "/reg:32" });

            }

            // A non-zero exit code means nothing was imported.
            if (commandLineReader.getExitCode() != 0) {
                logger.log(Level.WARNING,

                "The update to the webdev setting failed: {0}", new Object[] { commandLineReader.getStderr() });
                return false;
            }
        } catch (Throwable t) {
            // Any exception in the file or import steps is logged with its details, and nothing
            // was updated.
            logger.log(Level.WARNING, "Failed to update the Version in the registry. ", t);
            return false;
        }

        // Re-reads WebInfDir so the return value shows whether the setting can still be read after
        // the import.
        if (!getwebDirINIpath()) {
            logger.log(Level.WARNING,
                    "Could not read the WebInfDir In the registry. Unable to change the Tools Release of the Deployment Server ");
            return false;
        }

        return true;
    }

    /** Returns the version of this deployment server. */
    @Override
    public String retrieveInstanceVersion() {
        // Delegates to getVersion; nothing is read from disk here.
        return this.getVersion();

    }

    /**
     * Moves strSourcePath/dir to strTargetPath by copying and then deleting the source. It returns
     * true or throws: a failed target delete, copy or source delete each throw. If the source
     * cannot be deleted, the copy has already happened.
     */
    private boolean copySystemToVersionPath(String strSourcePath, String strTargetPath, String dir,
            boolean addNewFoundation) throws Exception {
        File fSourceDeploy, fTargetDeploy;

        fSourceDeploy = new File(strSourcePath + File.separatorChar + dir);

        fTargetDeploy = new File(strTargetPath);
        // Clearing the target first keeps copyDirectory from mixing old and new files when a new
        // foundation is added; without addNewFoundation the copy lands on whatever is already
        // there.
        if (addNewFoundation) {
            if (fTargetDeploy.exists()) {
                logger.log(Level.FINER, "Delete backup directory " + fTargetDeploy.getAbsolutePath());
                if (!E1AgentUtils.recursiveDelete(fTargetDeploy)) {
                    throw new Exception(
                            "The backup directory could not be deleted. Cannot change the tools release");
                }
            }
        }
        if (E1AgentUtils.copyDirectory(fSourceDeploy, fTargetDeploy)) {
            logger.log(Level.FINE,
                    "Successfully copied directory {0} to Version directory  {1} for directory {2}",
                    new Object[] { fSourceDeploy.getAbsolutePath(), fTargetDeploy.getAbsolutePath(),
                            dir });
            if (!E1AgentUtils.recursiveDelete(fSourceDeploy)) {
                String strError = MessageFormat.format(
                        "The {0} could not be deleted, will continue with the install, will delete it later.",
                        fSourceDeploy.getAbsolutePath());
                throw new Exception(strError);
            }
        } else {
            String strError = MessageFormat
                    .format("Failed to copy directory {0} for version backup to {1} for directory {2};  the tools release will not proceed.",
                            fSourceDeploy.getAbsolutePath(), fTargetDeploy.getAbsolutePath(), dir);
            logger.log(Level.WARNING, strError);
            throw new Exception(strError);
        }
        return true;
    }

    /**
     * Runs steps 2 to 5 of a multi-foundation download in TRdownload under strOrigionalPath. A
     * strMFStep of "0" runs them all in order, "2" to "5" run one step, and any other value does
     * nothing and returns "success". Every failure throws, so a normal return is always "success".
     * In file mode strVersion is a directory path, used as the JRE source root, the step path
     * prefix and the final copy target.
     */
    private String installMultiFoundation(String strOrigionalPath, String strVersion,
            boolean bModeIsFile, String strDownloadPath, String strMFStep) throws Exception {
        // Implementing multifoundation -added the following steps:
        String strStepPath = "";
        String strFile = "";
        String strDownloadCode = "";

        // Every step works on this fixed folder, so steps run in separate calls still find the
        // previous step's output.
        String strTempPath = strOrigionalPath + File.separatorChar + "TRdownload";
        String strCurrentStatus = "success";

        logger.log(Level.FINE, "Multi-foundation Step: {0}.", new Object[] { strMFStep });

        // Step 2: Copy the JRE
        if (strMFStep.equals("0") || strMFStep.equals("2")) {
            logger.log(Level.FINE,
                    "Step 2: Copy the JRE from {0} to the temporary download path {1}  ",
                    new Object[] { strDownloadPath, strTempPath });

            // In file mode the JRE source root is strVersion; otherwise strOrigionalPath is passed
            // in both of the first two positions.
            if (bModeIsFile) {
                copyJREtoLocation(strOrigionalPath, strVersion, strTempPath, strDownloadPath);

            } else {
                copyJREtoLocation(strOrigionalPath, strOrigionalPath, strTempPath, strDownloadPath);
            }

            // Step 3: Compress the Systems Folder
        }

        if (strMFStep.equals("0") || strMFStep.equals("3")) {
            logger.log(Level.FINE, "Step 3: Compress system in the temp download path {0}.",
                    new Object[] { strTempPath });

            // Source and target are the same temp folder, so the compressed output is produced
            // next to the downloaded files.
            if (!compressSystem(strTempPath, strTempPath)) {
                strCurrentStatus = "failed";
                String strLocaleError = MessageFormat.format(
                        "Unable to compress the system directory {0} to create the systemcomp folder",
                        strTempPath);

                logger.log(Level.WARNING, strLocaleError);

                throw new Exception(strLocaleError);
            }

            // Step 4: Setup OneWorld Client Installation Directories
        }

        if (strMFStep.equals("0") || strMFStep.equals("4")) {
            logger.log(Level.FINE,
                    "Step 4: Setup the OneWorld Client Install Directories in the temp Download directory {0}.",
                    new Object[] { strTempPath });

            // Rename the Client directory to OneWorld Client Install
            String strTarget = strTempPath + File.separatorChar + "client";
            // The renamed folder receives ThirdParty, InstallManager.htm, misc and the JDBC
            // drivers below, so the rename must succeed first; a failure is rethrown with both
            // paths.
            String strNewName = strTempPath + File.separatorChar + "OneWorld Client Install";

            try {
                genericRename(strTarget, strNewName, "OneWorld Client Install");

            } catch (Exception ex1) {
                strCurrentStatus = "failed";

                String strLocalRenameError = MessageFormat.format(
                        "Failed to rename {0} to {1}", strTarget, strNewName);

                logger.log(Level.WARNING, strLocalRenameError);

                throw new Exception(strLocalRenameError);
            }

            // Copy the Third Party directory to the OneWorld Client Install

            File fileThirdPartyDownLoadDir = new File(strTempPath + File.separatorChar
                    + "ThirdParty");
            File fileOWInstallDir = new File(strNewName);

            // ThirdParty is copied into the renamed client folder and then removed from the temp
            // root; the delete result is ignored, so a leftover ThirdParty folder does not stop
            // the step.
            if (E1AgentUtils.copyDirectory(fileThirdPartyDownLoadDir, fileOWInstallDir)) {
                logger.log(Level.FINE,
                        "Successfully copied directory {0} to directory  {1} ",
                        new Object[] { fileThirdPartyDownLoadDir.getAbsolutePath(),
                        fileOWInstallDir.getAbsolutePath() });

                logger.log(Level.FINE, "Delete download Third Party Path: "
                        + fileThirdPartyDownLoadDir.getAbsolutePath());

                E1AgentUtils.recursiveDelete(fileThirdPartyDownLoadDir);
            } else {

                strCurrentStatus = "failed";

                String strLocaleError = MessageFormat
                        .format("Failed to copy directory {0} to {1} ;  the tools release will not proceed.",
                                fileThirdPartyDownLoadDir.getAbsolutePath(),
                                fileOWInstallDir.getAbsolutePath());

                logger.log(Level.WARNING,

                strLocaleError);

                throw new Exception(strLocaleError);
            }

            // Copy the InstallManager.htm to the OneWorld Client Install
            strStepPath = "";
            // strStepPath is the source for InstallManager.htm, misc and the JDBC folders: it is
            // under strVersion in file mode and under the install path otherwise.
            // processOraparamIni gets the matching root.
            if (bModeIsFile) {
                strStepPath = strVersion + File.separatorChar + "OneWorld Client Install";

                processOraparamIni(strTempPath, strVersion);
            } else {
                strStepPath = getInstallPath() + File.separatorChar + "OneWorld Client Install";

                processOraparamIni(strTempPath, getInstallPath());
            }

            logger.log(Level.FINE, MessageFormat.format(
                    "Copy the InstallManager.htm file from {0} to {1} .", getInstallPath(),
                    strTempPath));

            strFile = "InstallManager.htm";

            // The result of this single-file copy is not checked, unlike the directory copies that
            // follow, which throw on failure.
            E1AgentUtils.copyFile(new File(strStepPath, strFile), fileOWInstallDir);

            // Copy the misc directory from Deployment Server to the Temp Download Directory

            File fileSource = new File(strStepPath + File.separatorChar + "misc");

            if (E1AgentUtils.copyDirectory(fileSource, fileOWInstallDir)) {
                logger.log(Level.FINE,
                        "Successfully copied directory {0} to directory  {1} ",
                        new Object[] { fileSource.getAbsolutePath(),

                        fileOWInstallDir.getAbsolutePath() });

            } else {
                strCurrentStatus = "failed";

                String strLocaleError = MessageFormat
                        .format("Failed to copy directory {0} to {1} ;  the tools release will not proceed.",
                                fileSource.getAbsolutePath(),

                                fileOWInstallDir.getAbsolutePath());

                logger.log(Level.WARNING,

                strLocaleError);

                throw new Exception(strLocaleError);
            }

            // Copy the ESU and ASU packages unless the deployment server is older than 9.2.3.0
            String strDeployServerVersionInfo = readDeploymentServerFile(strTempPath, 1);
            if (!isPre9230DeploymentServer(strDeployServerVersionInfo)) {
                copyIntoESUASUDir(strTempPath, strTempPath, true);
            }

            // Get the appropriate JDBC drivers from the Deployment Server or from the Install
            // Manager location (if copy)

            File fileJDBC = new File(strStepPath + File.separatorChar + "ThirdParty"
                    + File.separatorChar + "WebDevFeature" + File.separatorChar + "WLSH4A"
                    + File.separatorChar + "jdbc");

            File fileNewJDBC = new File(strNewName + File.separatorChar + "ThirdParty"
                    + File.separatorChar + "WebDevFeature" + File.separatorChar + "WLSH4A");

            // Each JDBC folder is optional: a missing source is skipped silently, while one that
            // exists but fails to copy aborts the step. The WASH4A block below repeats this
            // pattern.
            if (fileJDBC.exists()) {

                if (E1AgentUtils.copyDirectory(fileJDBC, fileNewJDBC)) {
                    logger.log(Level.FINE,
                            "Successfully copied directory {0} to directory  {1} ",
                            new Object[] { fileJDBC.getAbsolutePath(),

                            fileNewJDBC.getAbsolutePath() });

                } else {
                    strCurrentStatus = "failed";

                    String strLocaleError = MessageFormat
                            .format("Failed to copy directory {0} to {1} ;  the tools release will not proceed.",
                                    fileJDBC.getAbsolutePath(),

                                    fileNewJDBC.getAbsolutePath());

                    logger.log(Level.WARNING,

                    strLocaleError);

                    throw new Exception(strLocaleError);
                }
            }

            fileJDBC = new File(strStepPath + File.separatorChar + "ThirdParty" + File.separatorChar
                    + "WebDevFeature" + File.separatorChar + "WASH4A" + File.separatorChar + "jdbc");

            fileNewJDBC = new File(strNewName + File.separatorChar + "ThirdParty"
                    + File.separatorChar + "WebDevFeature" + File.separatorChar + "WASH4A");

            // Copy the new directory to the temp directory
            if (fileJDBC.exists()) {

                if (E1AgentUtils.copyDirectory(fileJDBC, fileNewJDBC)) {
                    logger.log(Level.FINE,
                            "Successfully copied directory {0} to directory  {1} ",
                            new Object[] { fileJDBC.getAbsolutePath(),

                            fileNewJDBC.getAbsolutePath() });

                } else {
                    strCurrentStatus = "failed";

                    String strLocaleError = MessageFormat
                            .format("Failed to copy directory {0} to {1} ;  the tools release will not proceed.",
                                    fileJDBC.getAbsolutePath(),

                                    fileNewJDBC.getAbsolutePath());

                    logger.log(Level.WARNING,

                    strLocaleError);

                    throw new Exception(strLocaleError);
                }
            }

            // Update the InstallManager.htm file in the temp download directory

            String strLocaleMessage = MessageFormat.format(
                    "Modified the InstallManager.htm file in  {0} .", strTempPath);

            logger.log(Level.FINE, strLocaleMessage);

            // File mode passes strVersion and true to updateHTMFile; release mode passes an empty
            // string and false.
            if (bModeIsFile) {

                // Update the version in the file
                updateHTMFile(strTempPath, strVersion, true);

            } else {

                updateHTMFile(strTempPath, "", false);

            }
            // Set mode values to add path from mult download
            strDeployServerVersionInfo = readDeploymentServerFile(strTempPath, 1);
            strDownloadCode = "F" + strDeployServerVersionInfo.replace(".", "");
            // The MF record is added under strVersion in file mode and under the install path
            // otherwise; AddMultFoundationRec receives that path as strPackageInf.
            if (bModeIsFile) {
                AddMultFoundationRec(strVersion, strDeployServerVersionInfo, strDownloadCode,
                        bModeIsFile);
            } else {
                AddMultFoundationRec(getInstallPath(), strDeployServerVersionInfo,
                        strDownloadCode, bModeIsFile);

            }

            // remove the META_INF and Mbean files from the temp download folder.
            File fileDir = new File(strTempPath, "META-INF");
            // These leftovers are removed so they are not carried into the foundation folder that
            // step 5 creates; failed deletes are not reported.
            E1AgentUtils.recursiveDelete(fileDir);

            fileDir = new File(strTempPath, "mbeans-descriptors.xml");
            logger.log(Level.FINE, "Delete: " + fileDir.getAbsolutePath());
            if (fileDir.exists()) {
                fileDir.delete();
            }

            fileDir = new File(strTempPath, "scf-manifest.xml");
            logger.log(Level.FINE, "Delete: " + fileDir.getAbsolutePath());
            if (fileDir.exists()) {
                fileDir.delete();
            }
        }

        // Rename the Temp download directory to only the new version
        if (strMFStep.equals("0") || strMFStep.equals("5")) {

            // Get the version information
            String strDeployServerVersionInfo = readDeploymentServerFile(strTempPath, 1);
            strStepPath = strOrigionalPath + File.separatorChar + "foundation_"
                    + strDeployServerVersionInfo;
            logger.log(Level.FINE,
                    "Step 5: Rename Temp Download directory {0} to version directory {1}.",
                    new Object[] { strDeployServerVersionInfo, strStepPath });

            try {
                genericRename(strTempPath, strStepPath, "");
                String strLocaleMessage = MessageFormat.format(
                        "Download of multi-foundation is complete. New directory is: {0} .",
                        strStepPath);

                logger.log(Level.FINE, strLocaleMessage);

            } catch (Exception ex1) {
                strCurrentStatus = "failed";

                String strLocaleError = MessageFormat.format("Failed to rename {0} to  {1}",
                        strTempPath, strStepPath);

                logger.log(Level.WARNING,

                strLocaleError);

                throw new Exception(strLocaleError);
            }
            // Copy this directory to the release master
            if (bModeIsFile) {

                File fileSource = new File(strStepPath);
                File fileTarget = new File(strVersion);

                // In file mode the renamed folder is copied into strVersion and then removed
                // locally, leaving the foundation only at the target; a failed copy keeps the
                // local folder and throws.
                if (E1AgentUtils.copyDirectory(fileSource, fileTarget)) {
                    logger.log(Level.FINE,
                            "Successfully copied directory {0} to directory  {1} ",
                            new Object[] { strStepPath, strVersion });

                    // Delete the source directory
                    E1AgentUtils.recursiveDelete(fileSource);

                } else {
                    strCurrentStatus = "failed";

                    String strLocaleError = MessageFormat
                            .format("Failed to copy directory {0} to {1}, the tools release will not proceed.",
                                    strStepPath, strVersion);

                    logger.log(Level.WARNING,

                    strLocaleError);

                    throw new Exception(strLocaleError);
                }
            }
        }

        return strCurrentStatus;
    }

    /**
     * Scans strPackageInf\package_inf and hands each file to processPackageInf; strPackageInf is
     * also the root passed on for the MD records.
     */
    private void changePackageInf(String strPackageInf, String strVersion, boolean bModeIsFile) throws Exception{
        // Change the package inf files
        File fileDir = new File(strPackageInf + File.separatorChar + "package_inf");
        logger.log(Level.FINE, "Process package inf files: " + fileDir.getPath());

        listFilesForFolder(fileDir, strVersion, strPackageInf, bModeIsFile);

    }

    private void listFilesForFolder(final File folder, String strVersion, String strPackageInf,
            boolean bModeIsFile) {
        // listFiles returns null when package_inf is missing or is not a directory, and the loop
        // then throws NullPointerException to the caller. Files are visited in the order listFiles
        // returns them, with no sorting.
        for (final File fileEntry : folder.listFiles()) {
            // Directories in the package_inf folder are ignored
            if (!fileEntry.isDirectory()) {
                logger.log(Level.FINEST, "listFilesForFolder " + fileEntry.getPath() + "  "
                        + strVersion);

                // processPackageInf catches its own exceptions, so one unreadable file does not
                // stop the rest.
                processPackageInf(strPackageInf, fileEntry.getPath(), strVersion, bModeIsFile);
            }
        }

    }

    /**
     * Rewrites the first SSYS line of one package inf file when it points at the current release's
     * systemcomp folder, sending it to the foundation_<ver2add> systemcomp folder instead. It then
     * adds an MD record for that package. A file whose SSYS does not match is left untouched and
     * gets no record.
     */
    private void processPackageInf(String strPackageInf, String strFileName, String ver2add,
            boolean bModeIsFile) {
        logger.log(Level.FINEST, "Process package inf file: " + strFileName);
        String strCurrentPath = "";
        int nFoundPath = 0;

        String strNewCode = "foundation_" + ver2add;

        String strVersion = "";

        String strCurrentRelease = getCurrentReleaseMasterPath();

        logger.log(Level.FINEST, "Current Release : " + strCurrentRelease);

        // The master path is read as a UNC path, and the search for a backslash starts at index 3,
        // past the two leading backslashes. For example, \\dep1\rel gives host DEP1 (upper-cased)
        // and, in file mode, strVersion rel. A path with no later backslash makes substring throw
        // here, before the try.
        int nPathIndex = strCurrentRelease.indexOf('\\', 3);

        String strHost = strCurrentRelease.substring(2, nPathIndex).toUpperCase();

        // File mode rebuilds the release path from the rest of the master path; release mode
        // places getCurrentRelease under the host.
        if (bModeIsFile) {
            strVersion = strCurrentRelease.substring(nPathIndex + 1);
            strCurrentRelease = "\\\\" + strHost + File.separatorChar + strVersion;

        } else {
            strCurrentRelease = "\\\\" + strHost + File.separatorChar + getCurrentRelease();
        }

        strCurrentRelease.trim();

        // This is the SSYS value to look for, for example \\DEP1\rel\systemcomp; the comparison
        // below lower-cases both sides.
        strCurrentPath = strCurrentRelease + File.separatorChar + "systemcomp";

        logger.log(Level.FINEST, "Current pkgInfPath : " + strCurrentPath);

        try {
            String strPackage = "";
            String strPathCode = "";

            FileInputStream fis = new FileInputStream(strFileName);

            // creating a BufferedReader object using an InputStreamReader
            BufferedReader buffReader = new BufferedReader(new InputStreamReader(fis));

            String line = "";
            // creating an object of type StringBuffer to buffer the data in the file
            StringBuffer strBuff = new StringBuffer();

            boolean bFoundPackage = false;
            boolean bFoundPathCode = false;
            boolean bUpdatePath = false;

            // Only the first packagename, pathcode and SSYS lines are acted on, and later ones
            // pass through unchanged. Every line is buffered with a \n ending so the file can be
            // rewritten whole.
            while ((line = buffReader.readLine()) != null) {
                if (!bFoundPackage && line.toLowerCase().startsWith("packagename")) {
                    line = line.trim();

                    // The prefix match ignores case, and offset 12 drops the 11-letter key plus
                    // one separator, so packagename=ABC gives ABC. Offsets 9 and 5 below do the
                    // same for pathcode and SSYS.
                    strPackage = line.substring(12);
                    bFoundPackage = true;
                } else if (!bFoundPathCode && line.toLowerCase().startsWith("pathcode")) {
                    line = line.trim();
                    strPathCode = line.substring(9);
                    bFoundPathCode = true;
                } else if (nFoundPath == 0 && line.startsWith("SSYS")) {

                    line = line.trim();
                    strCurrentPath = strCurrentPath.trim();

                    String strTempCurrentPath = line.substring(5).toLowerCase();

                    String strComparePath2 = strCurrentPath.toLowerCase();

                    logger.log(Level.FINEST,
                            "Compare 2 paths for SSYS : " + strComparePath2
                            + " and " + strTempCurrentPath);

                    if (strTempCurrentPath.equals(strComparePath2)) {

                        line = "SSYS=" + strCurrentRelease + File.separatorChar
                                + strNewCode + File.separatorChar + "systemcomp";

                        bUpdatePath = true;
                        String strLocaleMessage = MessageFormat
                                .format("Update package inf {0} default path for SSYS to  {1}. ",
                                        strFileName, line);
                        logger.log(Level.FINE, strLocaleMessage);
                    }
                    nFoundPath = 1;

                }
                strBuff.append(line + "\n");
            }
            buffReader.close();

            // The file is rewritten only when the SSYS line changed, so unmatched files keep their
            // original content and line endings.
            if (bUpdatePath == true) {
                logger.log(Level.FINE, "Process package inf file: " + strFileName);

                File fileDir = new File(strFileName);
                BufferedWriter writerBuffer = new BufferedWriter(
                        new FileWriter(fileDir));
                writerBuffer.write(strBuff.toString());
                writerBuffer.close();

                fis.close();
                // Write the MD entry into the save file

                // ','== separator
                String strNewLine = "";
                // Remove the periods from the version
                String strCode = "F" + ver2add.replace(".", "");
                strNewLine = "MD" + ",";
                strNewLine += strPackage + ",";
                strNewLine += strPathCode + ",";
                strNewLine += getCurrentRelease() + ",";
                strNewLine += "20" + ",";
                // substring(0, 3) needs at least three characters once periods are removed; a
                // shorter ver2add throws, and the catch below logs it as a read error.
                strNewLine += (ver2add.replace(".", "")).substring(0, 3) + ",";
                strNewLine += strCode + ",";
                strNewLine += strNewCode + ",";
                strNewLine += strHost + ",";
                if (bModeIsFile) {
                    strNewLine += File.separatorChar + strVersion + File.separatorChar + strNewCode
                            + File.separatorChar + "system" + ":";
                } else {
                    strNewLine += File.separatorChar + getCurrentRelease() + File.separatorChar
                            + strNewCode + File.separatorChar + "system" + ":";
                }
                // The record is handed to addToPackageInfFile with the same root that
                // changePackageInf received.
                addToPackageInfFile(strPackageInf, strNewLine);
            }

        } catch (Exception e) {

            // Any failure, including in the rewrite, is logged and swallowed; one after the
            // rewrite leaves the inf file changed with no MD record added.
            String strError = "Error while reading the package inf file: " + strFileName
                    + "ERROR" + e;
            logger.log(Level.WARNING,

            strError);
        }
    }

    // Define the MF record in the multifile save file for the new Tools Release
    private void AddMultFoundationRec(String strPackageInf, String ver2add, String strDownloadCode,
            boolean bModeIsFile) {
        // After adding the new foundation files add an MF record to the multifile save file
        logger.log(Level.FINE, "Add string to the multifile.txt to update the package tables.");

        // Builds one MF record for ver2add and hands it to addToPackageInfFile under
        // strPackageInf. The host and release folder come from getCurrentReleaseMasterPath exactly
        // as in processPackageInf, so \\dep1\rel gives host DEP1 and, in file mode, folder rel.
        String strNewCode = "foundation_" + ver2add;
        String strCurrentRelease = getCurrentReleaseMasterPath();

        logger.log(Level.FINEST, "Current Release : " + strCurrentRelease);

        int nPathIndex = strCurrentRelease.indexOf('\\', 3);

        String strHost = strCurrentRelease.substring(2, nPathIndex).toUpperCase();
        String strVersion = "";

        if (bModeIsFile) {
            strVersion = strCurrentRelease.substring(nPathIndex + 1);
            strCurrentRelease = "\\\\" + strHost + File.separatorChar + strVersion;

            strCurrentRelease.trim();

            logger.log(Level.FINEST, "Current jdeDirectory for Mapped drive : "
                    + strCurrentRelease);

        } else {
            strCurrentRelease = "\\\\" + strHost + File.separatorChar + getCurrentRelease();

            strCurrentRelease.trim();

            logger.log(Level.FINEST, "Current jdeDirectory : " + strCurrentRelease);

        }

        // ','== separator
        String strNewLine = "";
        // Field order is MF, current release, mode code, first three version digits, download
        // code, foundation folder, host, and a system path ending in a colon. Unlike the MD
        // record, it has no package name or path code.
        strNewLine = "MF" + ",";
        strNewLine += getCurrentRelease() + ",";

        // Set the code based on the mode File or Release
        String strCode = "20";
        // The mode code is 20 when getMode contains "Release" (case-sensitive) and 10 otherwise;
        // bModeIsFile plays no part in it.
        if (!getMode().contains("Release")) {
            strCode = "10";
        }
        strNewLine += strCode + ",";
        // Remove the period from version
        strCode = (ver2add.replace(".", "")).substring(0, 3);
        strNewLine += strCode + ",";
        strNewLine += strDownloadCode + ",";
        strNewLine += strNewCode + ",";
        strNewLine += strHost + ",";

        if (bModeIsFile) {
            strNewLine += File.separatorChar + strVersion + File.separatorChar + strNewCode
                    + File.separatorChar + "system" + ":";
        } else {
            strNewLine += File.separatorChar + getCurrentRelease() + File.separatorChar + strNewCode
                    + File.separatorChar + "system" + ":";
        }

        try {
            addToPackageInfFile(strPackageInf, strNewLine);

        } catch (Exception e) {

            // A write failure is only logged, so installMultiFoundation goes on without the MF
            // record.
            String strError = "Error while writing to the MultiFile.txt save file: "
                    + strNewLine + "Error: " + e;
            logger.log(Level.WARNING,

            strError);
        }
    }


  /*
   * Adjusts the files of an install on a Windows host during an upgrade. It carries selected keys
   * from a saved oraparam.ini into the new one, rewrites path keys in the [SVR] part of
   * c:\windows\jde.ini to match the detected bitness, points a link in InstallManager.htm at a
   * client-install directory, appends to MultiFile.txt and saves a 32-bit JRE. Bitness is always
   * inferred from whether system/bin64 exists under a directory. Values pass between methods through
   * this class's setters and getters: getPararmsFromPrevious stores what processOraparamIni writes
   * back, and the registry readers store the client paths that checkEnvironmentVariable64Bit later
   * compares against PATH. Each text editor reads the whole file into memory, replaces matching
   * lines, then rewrites it, and most failures are logged rather than thrown.
   */

  /**
   * Update the oraparam.ini of the install. The values are first read from the
   * oraparam.ini of the saved system and then written into the matching
   * lines of the new oraparam.ini.
   * 
   * @param installName The location of the actual Install
   * @param saveDir  Location of the saved previous system
   */

  public void processOraparamIni(String installName,  String saveDir)
  {
    /// update the oraparam.ini for the environment

    int aDone = 0;
    // There is one flag per key, a through g, and a flag set to 1 is never cleared. So only the
    // first line starting with each key is rewritten, and later duplicates pass through unchanged.
    int bDone = 0;
    int cDone = 0;
    int dDone = 0;
    int eDone = 0;
    int fDone = 0;
    int gDone = 0;

    // Both files sit at the same relative path, <root>/OneWorld Client
    // Install/install/oraparam.ini, under the new install and under the saved copy.
    String oraparamIniFile = new StringBuilder(installName).append(File.separatorChar).append("OneWorld Client Install").append(File.separatorChar).append("install").append(File.separatorChar).append("oraparam.ini").toString();
    String oraparamOLDFile = new StringBuilder(saveDir).append(File.separatorChar).append("OneWorld Client Install").append(File.separatorChar).append("install").append(File.separatorChar).append("oraparam.ini").toString();

    // Get the values from the previous oraparam.ini file
    // DEFAULT_HOME_LOCATION, DEFAULT_HOME_NAME, PackageInfs, CurrentReleaseMasterPath,
    // DataByPathCode, ConfigToolTimeoutMins

    logger.log(Level.FINE, "getPararmsFromPrevious " + oraparamOLDFile);

    // Without a readable saved oraparam.ini there are no values to carry over, and the new file
    // is left as it is.
    if (!new File(oraparamOLDFile).canRead())
    {
      logger.log(Level.WARNING, "Cannot read the saved oraparam.ini {0}; the new oraparam.ini is not updated.", oraparamOLDFile);
      return;
    }
    // This call must come before the loop, because it stores the saved values through the setters
    // that the getters below read back.
    getPararmsFromPrevious(oraparamOLDFile);

    try
    {
      // Now get the change the new oraparam.ini

      FileInputStream fstream = new FileInputStream(oraparamIniFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
      String strLine;
      // Read File Line By Line
      StringBuffer buff = new StringBuffer();
      // Keys are matched by lowercase prefix, so "PackageInfs=" and "packageinfs=" both match. The
      // else-if chain lets one line match at most one key, and the rewritten line always uses the
      // key spelling given here.
      while ((strLine = br.readLine()) != null)
      {
        if (aDone == 0 && strLine.toLowerCase().startsWith("default_home_location"))
        {
          strLine = new StringBuilder("DEFAULT_HOME_LOCATION=").append(getDefaultHomeLocation()).toString();
          aDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting DEFAULT_HOME_LOCATION to {0}.", new Object[]
                  {
                    strLine
                  });
        }
        else if (bDone == 0 && strLine.toLowerCase().startsWith("default_home_name"))
        {
          strLine = new StringBuilder("DEFAULT_HOME_NAME=").append(getDefaultHomeName()).toString();
          bDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting DEFAULT_HOME_NAME to {0}.", new Object[]
                  {
                    strLine
                  });
        }
        else if (cDone == 0 && strLine.toLowerCase().startsWith("packageinfs"))
        {
          strLine = "PackageInfs=" + getPackageinfPaths();
          cDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting PackageInfs to {0}.", new Object[]
                  {
                    strLine
                  });
        }
        else if (dDone == 0 && strLine.toLowerCase().startsWith("currentreleasemasterpath"))
        {
          strLine = "CurrentReleaseMasterPath=" + getCurrentReleaseMasterPath();
          dDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting CurrentReleaseMasterPath to {0}.", new Object[]
                  {
                    strLine
                  });
        }

        else if (eDone == 0 && strLine.toLowerCase().startsWith("sourcetnsnamespath"))
        {
          // getPararmsFromPrevious reads no SourceTnsnamesPath line, so this value is whatever
          // getSourceTnsname returns when the method runs.
          strLine = "SourceTnsnamesPath=" + getSourceTnsname();
          eDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting SourceTnsnamesPath to {0}.", new Object[]
                  {
                    strLine
                  });

        }
        else if (fDone == 0 && strLine.toLowerCase().startsWith("databypathcode"))
        {
          strLine = "DataByPathCode=" + getdatabyPathcode();
          fDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting DataByPathCode to {0}.", new Object[]
                  {
                    strLine
                  });


        }
        else if (gDone == 0 && strLine.toLowerCase().startsWith("configtooltimeoutmins"))
        {
          strLine = "ConfigToolTimeoutMins=" + getConFigTools();
          gDone = 1;
          logger.log(Level.FINE, "Update oraparam.ini setting ConfigToolTimeoutMins to {0}.", new Object[]
                  {
                    strLine
                  });
          
        }

        // Every line, changed or not, is kept. readLine drops the original line terminators, so
        // the rewritten file uses "\n" endings throughout.
        buff.append(new StringBuilder(strLine).append("\n").toString());
      }
      br.close();
      // The writer is opened only after the whole file has been read and the reader closed,
      // because FileWriter truncates the file. A failure while reading therefore leaves the file
      // untouched.
      BufferedWriter out = new BufferedWriter(new FileWriter(oraparamIniFile));
      out.write(buff.toString());
      out.close();
      fstream.close();
    }
    catch (Exception e)
    {

      // Any failure, including a missing new oraparam.ini, is logged and swallowed, so the caller
      // gets no signal.
      logger.log(Level.WARNING, "Error while reading the oraparam.ini files..", e);

    }



  }

    /**
     * Stores the value part of the first line found for each of six keys. Each substring offset is
     * the key length plus one for the "=", so "DEFAULT_HOME_LOCATION=C:\x" (a 21-character key)
     * yields "C:\x" from index 22. This assumes no space before the "=", and everything after it
     * is kept as is.
     */
    public void getPararmsFromPrevious(String oraparamOLDFile)
  {

    int fDone = 0;
    int cDone = 0;
    int dDone = 0;
    int aDone = 0;
    int bDone = 0;
    int gDone = 0;

    try
    {
      String strLine;

      FileInputStream fstream = new FileInputStream(oraparamOLDFile);
      BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
      // Read File Line By Line

      while ((strLine = br.readLine()) != null)
      {

        if (aDone == 0 && strLine.toLowerCase().startsWith("default_home_location"))
        {
          setDefaultHomeLocation(strLine.substring(22));
          aDone = 1;
        }
        else if (bDone == 0 && strLine.toLowerCase().startsWith("default_home_name"))
        {
          setDefaultHomeName(strLine.substring(18));
          bDone = 1;
        }
        else if (cDone == 0 && strLine.toLowerCase().startsWith("packageinfs"))
        {
          setPackageinfPath(strLine.substring(12));
          cDone = 1;
        }
        else if (dDone == 0 && strLine.toLowerCase().startsWith("currentreleasemasterpath"))
        {
          // "currentreleasemasterpath" has 24 characters, so the value starts at index 25.
          // Likewise "packageinfs" has 11 characters and uses 12, and "databypathcode" has 14 and
          // uses 15.
          setCurrentReleaseMasterPath(strLine.substring(25));
          dDone = 1;
        }
        else if (fDone == 0 && strLine.toLowerCase().startsWith("databypathcode"))
        {
          setdatabyPathcode(strLine.substring(15));
          fDone = 1;
        }
        else if (gDone == 0 && strLine.toLowerCase().startsWith("configtooltimeoutmins"))
        {
          // "configtooltimeoutmins" has 21 characters plus "=", so the value starts at index 22.
          setConFigTools(strLine.substring(22));
          gDone = 1;
        }




      }
      br.close();
    }
    catch (Exception e)
    {

      // Setters for keys on lines after the failure are not called, so those values keep whatever
      // they held before.
      logger.log(Level.WARNING, "Error while reading the oraparam.ini files.", e);

    }


  }

    /**
 * In update the settings in the jde.ini based on different settings.
 * For making sure the ObjectPath,BinPath etc are changed for 64-bit.
 * @param installName Location of the Deployment Server
 */
public void setJDEINIsettings(String installName)
  {
    // doSVR is true from an exact "[SVR]" line until an exact "[INSTALL]" line, and only lines
    // inside that span are edited. Header lines are compared case-sensitively and with no
    // surrounding spaces.
    boolean doSVR = false;
    // If neither system/bin64 nor system/bin32 exists under installName, is64 stays false and the
    // 32-bit values are written.
    boolean is64 = false;

    // C:\Windows
    String jdeini = new StringBuilder("c:").append(File.separatorChar).append("windows").append(File.separatorChar).append("jde.ini").toString();

    // The jde.ini path is fixed at c:\windows\jde.ini whatever installName is, and installName is
    // used only for the bitness check.
    logger.log(Level.FINE, "Update the jde.ini setting for the bitness installed.");

    // bin64 is checked first, so an install that has both directories counts as 64-bit.
    if (new File(new StringBuilder(installName).append(File.separatorChar).append("system").append(File.separatorChar).append("bin64").toString()).exists())
    {
      is64 = true;
    }
    else if (new File(new StringBuilder(installName).append(File.separatorChar).append("system").append(File.separatorChar).append("bin32").toString()).exists())
    {
      is64 = false;
    }


    try
    {
      FileInputStream fstream = new FileInputStream(jdeini);
      BufferedReader br = new BufferedReader(new InputStreamReader(fstream));
      String strLine;
      StringBuffer buff = new StringBuffer();
      // Read File Line By Line

      while ((strLine = br.readLine()) != null)
      {
        // The header line itself also passes through the edit block below, but it starts with none
        // of the keys and is kept unchanged.
        if (strLine.equals("[SVR]"))
        {
          doSVR = true;
        }
        else if (strLine.equals("[INSTALL]") && doSVR == true)
        {
          doSVR = false;
        }

        // Each key is matched by lowercase prefix and replaced whole with a fixed value, so in a
        // 64-bit install "BinPath=bin32" becomes "BinPath=bin64". Unlike in oraparam.ini, every
        // matching line in the span is replaced, not only the first.
        if (doSVR == true)
        {
          if (strLine.toLowerCase().startsWith("objectpath"))
          {
            if (is64 == true)
            {
              strLine = "ObjectPath=obj64";
            }
            else
            {
              strLine = "ObjectPath=obj";
            }
          }
          else if (strLine.toLowerCase().startsWith("binpath"))
          {
            if (is64 == true)
            {
              strLine = "BinPath=bin64";
            }
            else
            {
              strLine = "BinPath=bin32";
            }
          }

          else if (strLine.toLowerCase().startsWith("libpath"))
          {
            // The branches do not overlap, because "libvpath" does not begin with "libpath" and
            // "headervpath" does not begin with "headerpath".
            if (is64 == true)
            {
              strLine = "LibPath=lib64";
            }
            else
            {
              strLine = "LibPath=lib32";
            }
          }

          else if (strLine.toLowerCase().startsWith("libvpath"))
          {
            if (is64 == true)
            {
              strLine = "LibVPath=libv64";
            }
            else
            {
              strLine = "LibVPath=libv32";
            }
          }
          
          else if (strLine.toLowerCase().startsWith("sourcepath"))
          {
           strLine = "SourcePath=source";         
          }

          else if (strLine.toLowerCase().startsWith("headerpath"))
          {
           strLine = "HeaderPath=include";         
          }

          else if (strLine.toLowerCase().startsWith("headervpath"))
          {
           strLine = "HeaderVPath=includev";         
          }


        }

        buff.append(new StringBuilder(strLine).append("\n").toString());

      }
      br.close();
      // The whole file is rewritten only after it has been read completely. Lines outside the
      // [SVR] span are copied unchanged, with "\n" endings.
      BufferedWriter out = new BufferedWriter(new FileWriter(jdeini));
      out.write(buff.toString());
      out.close();
      fstream.close();
    }
    catch (Exception e)
    {//Catch exception if any

      logger.log(Level.WARNING, "Error while reading the jde.ini files. ", e);
    }
  }

    /**
     * Returns 64 when system/bin64 exists under installName and 32 in every other case, including
     * a missing install directory; bin32 is not consulted.
     */
    public int checkInstallBitness(String installName)
      {
        int bitness=32;
        
        if (new File(installName + File.separatorChar + "system" + File.separatorChar + "bin64").exists())
        {
          bitness=64;
        }
        return bitness;
      }
    
    
    /**
     * Extract the par file of the component to the TRdownload directory and
     * record the bitness of the extracted component.
     * @param component path to where the par file is located
     * @param tempDir Top level Temp directory
     * @throws Exception if the component could not be extracted
   */
  public void downloadParFile(String component, String tempDir) throws Exception
  {

    // Extraction always targets <tempDir>/TRdownload itself.
    String baseDir = new StringBuilder(tempDir).append(File.separatorChar).append("TRdownload").toString();
    logger.log(Level.FINE, "Download the new par file to the Deployment server under the TRdowload directory.");

    // Remove any earlier download.
    logger.log(Level.FINE, "Delete download file: " + baseDir);
    // Earlier extracted files are removed first, so the bin64 check below sees only the files of
    // this component.
    E1AgentUtils.recursiveDelete(new File(baseDir));

    logger.log(Level.FINE, "Extracting par file to " + baseDir);

    // A false return is logged and turned into a thrown Exception, so callers must handle the
    // failure. On success the component's bitness is recorded as the string "64" or "32".
    if (extractComponent(component, baseDir, true) == true)
    {
      // Bitness comes from the extracted component's own system/bin64, not from the installed
      // system.
      if (new File(new StringBuilder(baseDir).append(File.separatorChar).append("system").append(File.separatorChar).append("bin64").toString()).exists())
      {
        logger.log(Level.FINE, "Deployment server Install is 64-Bit.  Installing component  64-bit.");
        setNewComponentBitness("64");
      }
      else
      {
        logger.log(Level.FINE, "Deployment server Install is 32-Bit.  Installing component 32-bit.");
        setNewComponentBitness("32");

      }

    }
    else
    {
      String errmsg = MessageFormat.format("Unable to extract the software component identified by {0} to the temporary location {1}", component, baseDir);
      logger.log(Level.WARNING, errmsg);
      throw new Exception(errmsg);
    }

  }

    /**
   * Save the 32-bit JRE of jreSave when newSystem is 64-bit and jreSave is 32-bit.
   * @param newSystem the install whose bitness is checked for 64-bit
   * @param jreSave the install whose 32-bit JRE is saved
   * @throws Exception 
   */
  public void checkAndSaveJre(String newSystem, String jreSave) throws Exception
  {
    // The copy runs only when newSystem is 64-bit and jreSave is 32-bit, since
    // checkInstallBitness returns only those two values.
    int newSystemBitness = checkInstallBitness(newSystem);
    int jreSaveBitness = checkInstallBitness(jreSave);
    // If the bitness is different check for the jre
    // then copy the jre

    if (newSystemBitness == 64 && jreSaveBitness == 32)
    {
      // The new install is coming from a 32-bit Save the old jre
      String jreUpgradePath = jreSave + File.separatorChar +"32BitJREsaved";
      // With jreSave C:\Dep, the JRE in C:\Dep\system\jre is copied into C:\Dep\32BitJREsaved.
      String jrePath = jreSave + File.separatorChar + "system" + File.separatorChar + "jre";

      File f = new File(jreUpgradePath);
      if (!f.exists())
      {
        f.mkdirs();
      }
      // A failed copy is logged as a warning only, and the method still returns normally.
      if (E1AgentUtils.copyDirectory(new File(jrePath), new File(jreUpgradePath)))
      {
        String msg = MessageFormat.format("Sucessfully Copied JRE directory from install path {0} to 32 bit saved JRE directory {1}.", jrePath, jreUpgradePath);
        logger.log(Level.FINE, msg);
      }
      else
      {
        String msg = MessageFormat.format("Unable to copy jre directory from install path {0} to 32 bit saved JRE directory {1}.", jrePath, jreUpgradePath);
        logger.log(Level.WARNING, msg);

      }

    }
  }
    
    
    /**
     * This function is used to add to the MultiFile.txt file in the package_inf directory.
     * @param release directory that holds the package_inf directory
     * @param text text appended to MultiFile.txt
     * @throws Exception
     */
    public void addToPackageInfFile(String release, String text) throws Exception {

        // The package_inf directory is not created here. If it is absent, FileWriter fails and the
        // error is logged and thrown.
        String path = release + File.separatorChar + "package_inf" ;
        File file = new File(path,"MultiFile.txt");

        logger.log(Level.FINE, "addToPackageInfFile: Write to the MultiFile.txt: "+text);
        try {
            if (file.exists()){
             // Append to the file
                BufferedWriter out1 = new BufferedWriter(new FileWriter(file,true));
                 // Text is written exactly as given, with no newline added, so callers must supply
                 // any separators between entries.
                 out1.write(text.toString());
                 out1.close();
            }
            else {
                // Create file
                BufferedWriter out = new BufferedWriter(new FileWriter(file));
                out.write(text.toString());
                out.close();
           }
        } catch(Exception e){
            // Write errors are logged here and reach the caller through the declared throws clause.
            String errmsg = "Error while writing to the MultiFile.txt save file: "+ file.getAbsolutePath() + "Error: " +e;
            logger.log(Level.WARNING, errmsg );
            throw new Exception(errmsg, e);
        }
    }

    /**
     * Rewrites the first InstallManager.htm line that mentions oee12setup so that its link points
     * into a client-install directory. That directory is on the server named in the release master
     * path or under the given version directory. The file is rewritten only when that line
     * changed.
     */
    private void updateHTMFile(String directory, String currentVersionDirectory, boolean versionchange) {

        String strLine = "";
        String serverName="";
        boolean haschanged=false;
        String clientdir = directory + File.separatorChar + "OneWorld Client Install";

        logger.log(Level.FINEST, "Process InstallManager.htm file in  " + clientdir);


        if (!versionchange) {
            String relaseMaster = getCurrentReleaseMasterPath();
            // Expects a UNC path: the server name runs from index 2 to the next backslash after
            // index 3, so "\\dep1\share\x" gives "DEP1". A path with no such backslash makes
            // indexOf return -1, and substring then throws before the try block.
            serverName = relaseMaster.substring(2, relaseMaster.indexOf('\\', 3)).toUpperCase();

            // The result looks like "\\DEP1\<current release>\OneWorld Client Install\", with a
            // trailing separator.
            String serverPath = "\\\\" + serverName + File.separatorChar + getCurrentRelease();
      
            
            serverPath.trim();
            currentVersionDirectory = serverPath + File.separatorChar + "OneWorld Client Install" + File.separatorChar;
        }
        else {
            // For a version change, the given directory is used with "OneWorld Client Install" and
            // a trailing separator appended.
            currentVersionDirectory = currentVersionDirectory + File.separatorChar+"OneWorld Client Install" + File.separatorChar ;
        }

        try {
            File aFile = new File(clientdir, "InstallManager.htm");
            FileInputStream fstream = new FileInputStream(aFile);
            BufferedReader br = new BufferedReader(new InputStreamReader(fstream));

            StringBuffer buff = new StringBuffer();

            boolean foundOee=false;
                  
            while ((strLine = br.readLine()) != null)
            {
              // Only the first line containing oee12setup, in any case, is examined, and all other
              // lines are copied as read.
              if (!foundOee && strLine.toLowerCase().contains("oee12setup"))
                {
                    foundOee = true;
                   

                    strLine = strLine.trim();   
                   
                    // A line that already contains the server name (for a version change, the
                    // version directory), compared case-insensitively, is left alone and the file
                    // is not rewritten.
                    if (strLine.toUpperCase().contains(versionchange ? currentVersionDirectory.toUpperCase() : serverName))
                    {
                     haschanged = false;
                    }
                    else
                    {
                       // Get the path of the link section in the oee path in installanager.htm
                        int bound = strLine.indexOf("link=");
                        // The split falls six characters past the start of "link=", that is after
                        // "link=" and one more character such as an opening quote, and the
                        // directory is inserted there. So link="setup.exe" becomes
                        // link="\\DEP1\rel\OneWorld Client Install\setup.exe". The trimmed line is
                        // then re-indented with twelve spaces.
                        String firstpart = strLine.substring(0, bound + 6);
                        String secondpart = strLine.substring(bound + 6);
                        strLine = "            " + firstpart + currentVersionDirectory + secondpart;
                        haschanged = true;

                        String msg  =  MessageFormat.format ("OEE path in InstallManager.htm of version directory:  {0}. ",strLine);                                    
                        logger.log(Level.FINE, msg);

                    }

                }


            buff.append(strLine + "\n");
        }
            br.close();
            // Now write over the file
          
            if (haschanged)
            {
                // The file is written only when the link line was changed; otherwise it stays
                // exactly as it was.
                BufferedWriter out = new BufferedWriter(new FileWriter(aFile));
                out.write(buff.toString());
                out.close();
                fstream.close();
            }

        }
        catch (Exception e)
        {

            logger.log(Level.WARNING, "Error while reading the InstallManager.htm from the version path: ERROR" + e);

        }

    }
    
    
 
     /**
      * Check the 64-Bit oracle client in the registry to be used for checking the
      * Env variable.
      * @return  Is there a 64-Bit Oracle Client
      */
    public boolean getOracleClient64Bit() {
        // The export file lives in the script directory and is deleted first, so a stale export
        // from an earlier run cannot be parsed if reg.exe fails.
        String filePath = getScriptDir() + File.separatorChar + "OracleClient64.reg";
        String keyFind = "HKLM\\SOFTWARE\\ORACLE";
        boolean foundGoodVer = false;
        boolean found = false;
        String strLine, strValue;
     // find the KEY_OraClient12Home section and its ORACLE_HOME value
        
    
        File file = new File(filePath);
        if (file.exists()) {
          file.delete();
        }
        
        E1AgentUtils.CommandLineReader reader;
        // reg.exe export writes the key tree to filePath. The -y option overwrites without
        // prompting, and -reg:64 reads the 64-bit registry view.
        reader = E1AgentUtils.CommandLineReader.getInstance(new String[]
          {
            "reg.exe",
            "export", 
            keyFind,
            filePath,
            "-y",
            "-reg:64",
          });
        
       // A nonzero exit code is only logged; the outcome depends on whether the export file exists
       // below.
       if( reader.getExitCode() != 0) 
       {
        logger.log(Level.WARNING,"The export of the registry to get the 64-bit client failed: {0}",new Object[] {reader.getStderr()});
       }
       
        if (file.exists()) {
            try {
                // reg.exe export writes UTF-16 text, so the file is decoded that way.
                InputStreamReader fstream = new InputStreamReader(new FileInputStream(filePath),"UTF-16");       
                BufferedReader br = new BufferedReader(fstream);
                strLine = "";
                strValue = "";
                  // The loop stops once a value has been taken. foundGoodVer is never reset, so
                  // the value used is the first "ORACLE_HOME" line anywhere after the first line
                  // containing key_oraclient12home.
                  while ((strValue = br.readLine()) != null && found == false) {
                  if (strValue.toLowerCase().contains("key_oraclient12home")) {
                        foundGoodVer = true; //Version 12 of the Client is found
                        continue;
                      }
              
                      if (foundGoodVer == true && strValue.startsWith("\"ORACLE_HOME\"")) {
                        strLine = strValue;
                        // "ORACLE_HOME"="C:\\app\\client_1" splits at "=". The second part loses
                        // its quotes, and each doubled backslash becomes one, giving
                        // C:\app\client_1. A value that itself contains "=" is cut off at that
                        // character.
                        String envPathList[] = strLine.split("=");
                        String envPathString = envPathList[1];
                        envPathString = envPathString.replaceAll("\"", "");
                        envPathString = envPathString.replaceAll("\\\\\\\\", "\\\\");
                        found = true;
                        set64BitOracleClientPath(envPathString);

                  }
                }
                
              if (br!= null){
                  br.close();
              }
            } catch (Exception e) {
              logger.log(Level.WARNING, "Could not read the 64-bit  Oracle client in the registry. ");
            }
          } else {
            String er = "Could not read the file " + filePath + "to get the information needed which is okay if installing a 32-bit system. ";
            logger.log(Level.WARNING, er);
          }
          // found is set only after foundGoodVer, so true always means a path was stored through
          // set64BitOracleClientPath.
          if (found  && foundGoodVer) {
            logger.log(Level.FINE, "Found 64-bit Oracle client in Registry.");
            return true;
          } else {

            return false;
          }
    }
    
     /**
      * Check the 32-Bit oracle client in the registry to be used for checking the
      * Env variable.
      * @return  Is there a 32-Bit Oracle Client
      */
    public boolean getOracleClient32Bit() {
        // Mirrors getOracleClient64Bit, but exports the Wow6432Node key through the 32-bit
        // registry view and stores the result with set32BitOracleClientPath.
        String filePath = getScriptDir() + File.separatorChar + "OracleClient32.reg";
        String keyFind = "HKLM\\SOFTWARE\\Wow6432Node\\Oracle";
        boolean foundGoodVer = false;
        boolean found = false;
        String strLine, strValue;
     // find the KEY_OraClient12Home section and its ORACLE_HOME value
        
    
        File file = new File(filePath);
        if (file.exists()) {
          file.delete();
        }
        
        E1AgentUtils.CommandLineReader reader;
        reader = E1AgentUtils.CommandLineReader.getInstance(new String[]
          {
            "reg.exe",
            "export", 
            keyFind,
            filePath,
            "-y",
            "-reg:32",
          });
        
       if( reader.getExitCode() != 0) 
       {
        logger.log(Level.WARNING,"The export of the registry to get the 32-bit client failed: {0}",new Object[] {reader.getStderr()});
       }
       
        if (file.exists()) {
            try {
                InputStreamReader fstream = new InputStreamReader(new FileInputStream(filePath),"UTF-16");       
                BufferedReader br = new BufferedReader(fstream);
                strLine = "";
                strValue = "";
                  while ((strValue = br.readLine()) != null && found == false) {
                  if (strValue.toLowerCase().contains("key_oraclient12home")) {
                        foundGoodVer = true; //Version 12 of the Client is found
                        continue;
                      }
              
                      if (foundGoodVer == true && strValue.startsWith("\"ORACLE_HOME\"")) {
                        strLine = strValue;
                        String envPathList[] = strLine.split("=");
                        String envPathString = envPathList[1];
                        envPathString = envPathString.replaceAll("\"", "");
                        envPathString = envPathString.replaceAll("\\\\\\\\", "\\\\");
                        found = true;
                        set32BitOracleClientPath(envPathString);

                  }
                }
                
              if (br!= null){
                  br.close();
              }
            } catch (Exception e) {
              logger.log(Level.WARNING, "Could not read the 32-bit Oracle client in the registry. ");
            }
          } else {
            String er = "Could not read the file " + filePath + "to get the information needed which is okay if installing a 64-bit system. ";
            logger.log(Level.WARNING, er);
          }
          if (found  && foundGoodVer) {
            logger.log(Level.FINE, "Found 32-bit Oracle client in Registry.");
            return true;
          } else {

            return false;
          }
    }


    /**
     * Compare value that is generated by E1 and the value in the Evironment Varriable
     * This will check that the "C:\oracle\product\12.1.0\client_1\oci\bin" appears before C:\oracle32\product\12.1.0\client_1\oci\bin
     * if there is a 32-bit client installed.
     * 
     * @return Result of the comparison
     */
    public boolean checkEnvironmentVariable64Bit() {
        // Relies on getOracleClient64Bit having stored the path earlier. An empty path returns
        // false at once, without reading PATH.
        String oracleClient64 = get64BitOracleClientPath();
        if (oracleClient64.isEmpty()) {
           logger.log(Level.FINE, "There is no 64 bit Oracle client path in the registry.");
          return false;
        }
         logger.log(Level.FINE, "There is a 64 bit Oracle client path in the registry to compare.");
        // Refresh the environment PATH from the registry.
        this.setEnvironmentPathfromReg();
        
        // The comparison is case-insensitive, because PATH and both client paths are lowercased
        // before matching.
        String envString = getEnvVariable().toLowerCase();
        

        String split64 = "";
        String oracleclient32 = "";
        int location32=0;
        int location64=0;
        
        logger.log(Level.FINE, "Existing Enviroment Path 64: "+envString);
        
        oracleClient64 = oracleClient64.toLowerCase();
        
        // Positions are counted from 1, and location64 is the first entry that contains the client
        // path. Containment rather than equality lets the entry "c:\o64\bin" match the client
        // path "c:\o64".
        String splitString64[] = envString.split(";");
        
        // Positions in PATH are counted from 1; 0 means not found.
        for (int x =0; x<splitString64.length;x++) {
            split64 = splitString64[x];
            if (!split64.isEmpty()) {
                if (location64 == 0 && split64.contains(oracleClient64)) {
                   location64=x + 1;
                }
                    
                
            }
        }
        
        // A 64-bit client that the registry knows of but PATH does not contain gives false,
        // whatever the 32-bit state.
        if (location64==0) {
            logger.log(Level.WARNING,"Did not find matching registry path for 64-bit Oracle client: {0},  in Environment Variable PATH.", new Object[]{oracleClient64});
            return false;
        }
        
        
        // Check to see if there is a 32-bit oracle Client

         oracleclient32 = get32BitOracleClientPath();

          // Returns true when no 32-bit path is stored, when the 32-bit path appears nowhere in
          // PATH, or when the 64-bit entry comes first. PATH "a;c:\o64\bin;c:\o32\bin" gives
          // location64 2 and location32 3, so true, while the reverse order gives false.
          if (!oracleclient32.isEmpty()) {
              logger.log(Level.FINE,"There is a  32 client path in the registry.");
              oracleclient32 = oracleclient32.toLowerCase();
                // Find the position of the 32-bit client in PATH.
                String path[] = envString.split(";");
                for (int i = 0; i < path.length; i++) {
                  String entry32 = path[i];
                  // As for the 64-bit search, the first matching entry sets location32.
                  if (location32 == 0 && entry32.contains(oracleclient32)) {
                      location32=i + 1;
                      
                  }
                } 
                logger.log(Level.FINE, "Compare location of PATH in Env Variable for 64-bit comparison, Location 64: "+location64+" Location 32 "+location32);
                
                // If THe position of the fullPath is less than Location 32 than it is good
                
                if (location32==0){
                    return true;
                }
                else if (location64<location32){
                    return true;
                }
                else {
                    return false;
                }  
            }

            else {
                logger.log(Level.FINE,"There is no 32  bit Oracle client path, no need to compare.");
                return true;
            }
 
    }

   

  /*
   * Carries out a tools-release component change on a Deployment Server whose system sits both in a
   * local instance directory and on a mapped drive. changeComponentWindowsMappedDrive runs numbered
   * steps in a fixed order. It backs up the JRE and the current system into foundation_<version>
   * folders, can build a par file, and copies the new JRE and system from the TRdownload folder. It
   * then compresses systemcomp, installs the client files and tidies up. Version strings and the
   * keep-version-path flag are held in fields of this class, so later steps read
   * values that earlier steps recorded. checkEnvironmentVariable32Bit separately checks where the
   * registered Oracle clients appear in PATH.
   */
/**
 * Represents <B>DeploymentServer</B>.<br>
 * 
 */


    /**
     * This method checks bit size on the Oracle client for the local workstation.
     * In this method, we assume the machine was previously set up for a 32-bit client in windows. If there is no 32-bit 
     * client to compare then we return false.
     */
     public boolean checkEnvironmentVariable32Bit() {
         // Returns true only when the registered 32-bit client folder appears in PATH and, if a
         // 64-bit client is also registered and present in PATH, the 32-bit entry comes first.
         // Every other outcome returns false.
         //check that a 32-bit client path is registered.
             String clientPath32bitCheck = this.get32BitOracleClientPath();
             // An empty registry value ends the check at once with false, since there is nothing
             // to look for in PATH.
             if (clientPath32bitCheck.isEmpty()) {         
                 logger.log(Level.FINE, "There is no 32 bit Oracle client path in the registry.");
                 return false;                 
             } else {
                 logger.log(Level.FINE, "There is a 32 bit Oracle client path in the registry to compare.");
             }      
             
             // setEnvironmentPathfromReg runs before getEnvVariable is read, so the PATH compared
             // below is whatever getEnvVariable holds after that call.
             setEnvironmentPathfromReg();
             String environmentVariablePath = this.getEnvVariable().toLowerCase();
             // Both sides are lower-cased so the match ignores case: "C:\Ora32" from the registry
             // still matches "c:\ora32\bin" in PATH.
             clientPath32bitCheck = clientPath32bitCheck.toLowerCase();
             // Positions count from 1 so that 0 can mean "not found". Empty tokens, such as the
             // one between ";;", still advance the count even though they never match.
             int count32 = 0;       
             int client32bit = 0;
             logger.log(Level.FINE, "Existing Enviroment Path 32: " + environmentVariablePath);
             for (String environmentoracle : environmentVariablePath.split(";")) {
                     count32++;           
                     // This is a substring test, so a PATH entry that only contains the client
                     // folder, such as its bin subfolder, counts. When several entries match, the
                     // first one's position is kept.
                     if (client32bit == 0 && (!environmentoracle.isEmpty()) && (environmentoracle.contains(clientPath32bitCheck)) ) {
                         client32bit = count32;
                      } 
             }
             if (client32bit == 0) {
                 logger.log( Level.WARNING, "Did not find matching registry path for 32-bit Oracle client: {0},  in Env Variable PATH.", new Object[]{clientPath32bitCheck});
                 return false;
             }
             String clientPath64bit;
             //If no 64-bit client is registered there is nothing to compare against.
             clientPath64bit = this.get64BitOracleClientPath();                    
             if (!clientPath64bit.isEmpty()) {
                logger.log(Level.FINE, "There is a  64-bit Oracle client path in the registry");
                 clientPath64bit = clientPath64bit.toLowerCase();
                 //visit each token in the PATH environmental variable
                 int count64 = 0;
                 int client64bit = 0;
                 // Walks the same PATH tokens with its own counter, so its positions line up with
                 // count32, and again the first matching entry wins.
                 for(String expath64 : environmentVariablePath.split(";"))
                    {
                     count64++;           
                     if (client64bit == 0 && expath64.contains(clientPath64bit)) {
                         client64bit = count64;
                     } 
                 }
                 logger.log(Level.FINE, "Compare location of PATH in Env Variable for 32-bit comparison, Location 32: " + client32bit + " Location 64: " + client64bit);
                 // A 64-bit client that is registered but absent from PATH cannot come ahead of
                 // the 32-bit one, so the check passes.
                 if (client64bit == 0) {
                     return true;
                 }
                //we check to make sure the 32-bit path is before the 64-bit path
                 if ((client32bit) < (client64bit)) {
                     return true;
                 } else {
                     return false;
                 }  
             } else {
                 logger.log(Level.FINE, "There is no 64-bit Oracle client path, no need to compare."); 
                 return true;
             }    
    }

    /**
     * Checks a tools release name against the markers of older releases.
     * @param TrName, the tools release name to check
     * @return true if the name contains none of the older release markers.
     */
    private boolean isDownload923OrLater(String TrName) {

        if ((TrName.indexOf("SP1") == -1 ) && (TrName.indexOf("SP2") == -1 ) && (TrName.indexOf("8.93") == -1 ) && (TrName.indexOf("8.94") == -1)&& (TrName.indexOf("8.95") == -1) && (TrName.indexOf("8.96") == -1) && (TrName.indexOf("9.1") == -1) && (TrName.indexOf("9.0") == -1) && (TrName.indexOf("9.2.2") == -1) && (TrName.indexOf("9.2.0") == -1) && (TrName.indexOf("9.2.1") == -1)) {
            return true;
        } 
        return false;
   }

    /**
     * This method copies the jre directory into the download directory, choosing the source
     * depending on the relative bitness of the installed and the downloaded systems.
     * @param AgentName 
     * @param InstallPath 
     * @param DownloadPath 
     * @param jrePath
     * @throws Exception
     */
    public void copyJREtoLocation(String AgentName, String InstallPath, String DownloadPath, String jrePath)
            throws Exception{
        
        // Both paths are classified by checkInstallBitness, and the results are compared against
        // 32 and 64 below. If the two values differ in any way other than 32-to-64 or 64-to-32, no
        // branch matches and the method returns without copying or throwing.
        int installBitness = checkInstallBitness(InstallPath);
        int downloadBitness = checkInstallBitness(DownloadPath);
        
        if (installBitness == downloadBitness) { 
            // Same bitness: the JRE under InstallPath/system/jre is copied into DownloadPath.
            // Going by the log wording, the download directory is copyJREDirectory's first
            // argument and the JRE source its second. A false result is turned into a logged
            // exception.
            boolean cpjreSucceeded = copyJREDirectory(DownloadPath, InstallPath + File.separatorChar + "system" + File.separatorChar + "jre"); 
              if(!cpjreSucceeded)
               {
                 String logmsg =
                     MessageFormat.format("Unable to copy jre directory from install path {0} to download directory {1}.", InstallPath, DownloadPath);
                 logger.log(Level.WARNING, logmsg);
                 throw new Exception(logmsg);
               }
            }
        else if ((installBitness == 32) && (downloadBitness == 64)) {
            // Installed 32-bit, downloaded 64-bit: the caller's jrePath is the source, not the
            // installed JRE.
            boolean jreCopySucceeded = copyJREDirectory(DownloadPath, jrePath); 
            if(!jreCopySucceeded)
              {
                String logmsg =
                             MessageFormat.format("Unable to copy jre directory from install path {0} to download directory {1}.", getJREPath(), DownloadPath);
                        logger.log(Level.WARNING, logmsg);
                        throw new Exception(logmsg);
              }
        }
        else if ((installBitness == 64) && (downloadBitness == 32)) {
             // Installed 64-bit, downloaded 32-bit: a 32-bit JRE saved under
             // AgentName/32BitJREsaved/jre is preferred. Without a saved copy, jrePath is used as
             // in the previous branch.
             if  ((checkForSaved32BitJRE(AgentName)) ) {
                  String savedJREPath = (AgentName + File.separatorChar + "32BitJREsaved" + File.separatorChar + "jre"); 
                  boolean jreCopySucceeded = copyJREDirectory(DownloadPath, savedJREPath);
                   if(!jreCopySucceeded)
                      {
                         String logmsg =
                                      MessageFormat.format("Unable to copy jre directory from install path {0} to download directory {1}.", savedJREPath, DownloadPath);
                             logger.log(Level.WARNING, logmsg);
                             throw new Exception(logmsg);
                      }
             } else {
                  boolean jreCopySucceeded = copyJREDirectory(DownloadPath, jrePath);                   
                  if(!jreCopySucceeded)
                      {
                         String logmsg =
                                      MessageFormat.format("Unable to copy jre directory from install path {0} to download directory {1}.", jrePath, DownloadPath);
                             logger.log(Level.WARNING, logmsg);
                             throw new Exception(logmsg);
                      }
             } 
        }        
            
    }

    /**
     * 
     * @param DeploymentServerName 
     * @param InstanceDir 
     * @param DeploymentDir 
     * @param jrePath 
     * @param compressCode 
     * @param sStep 
     * @throws Exception
     * @return String
     */
    private String changeComponentWindowsMappedDrive(String DeploymentServerName, String InstanceDir, String DeploymentDir,
                                            String jrePath, String compressCode, String sStep)
            throws Exception{
        
        // sStep "0" runs steps 2 to 11 in order, "2" to "11" run that single step, and
        // any other value runs nothing and returns "success". compressCode "1" selects the systemcomp
        // handling in steps 4 and 11. Every step failure throws, except the ESU/ASU copy in step
        // 10, which only logs and makes the method return "failed".
        String TRupgradesuccessful = "success";
         // New tools release files are read from the TRdownload folder under the instance
         // directory, and steps 7 to 10 take their sources from here.
         String DestDownLoadDir = InstanceDir + File.separatorChar + "TRdownload";
        logger.log(Level.FINE, "Install the new component to the mapped drive on the Deployment server.");
        
           // Step 2 records the tools release version of the local instance and of the mapped
           // drive. Steps 3 to 11 build their foundation_<version> paths from these, so running a
           // later step on its own relies on versions already recorded on this object.
           if (sStep.equals("0") || sStep.equals("2")) { //check the JREs and save if necessary
              logger.log(Level.FINE, "Step 2: Back up the JRE if necessary . ");

              //read toolsrelease file to get PTF version.
              setptfVersion(this.readDeploymentServerFile(InstanceDir, 1));
              setptfmappedDriveVersion(this.readDeploymentServerFile(DeploymentDir, 1));
              checkAndSaveJre(DestDownLoadDir, InstanceDir);
          } 

          if (sStep.equals("0") || sStep.equals("3")) {  // Back up the system to an updated version path.
            // Backups go beside each system: instance "C:\E1" with version "V1" gives
            // "C:\E1\foundation_V1". These folders are the sources every later rollback restores
            // from.
            String systemVersionPath =InstanceDir + File.separatorChar + "foundation_" + this.getptfVersion();
            String systemVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
            logger.log(Level.FINE, "Step 3: Copy the existing system under {0} to the Version path {1} . ", new Object []{InstanceDir, systemVersionPath});
              // If the version path already exists, then we set the flag to keep it around
              File versionPath = new File(systemVersionPath);
              // A version folder that already exists means a backup is present. The flag makes
              // step 11 keep both version folders in the non-systemcomp case, so that backup
              // survives.
              if(versionPath.exists()){
                 this.setkeepVersionPath(true);
              }  
             try {
                 // The local system is backed up first, then the mapped drive's JRE is checked and
                 // saved, then the mapped drive's system is backed up. The original exception is
                 // dropped, and only the instance name reaches the caller.
                 copySystemToVersionPath(InstanceDir, systemVersionPath, "system",true);
              } catch (Exception EX) {
                  TRupgradesuccessful = "failed";
                  throw new Exception("Change component failed. Attempted to rename the system folder on local drive failed for instance " + this.instanceName);
              } 
              logger.log(Level.FINE, "Back up the JRE if necessary on mapped drive . ");
              checkAndSaveJre(DestDownLoadDir, DeploymentDir);
              logger.log(Level.FINE, "Copy the existing system under {0} to the Version path {1} . ", new Object []{DeploymentDir, systemVersionPathMapDrive});
              try {
                 copySystemToVersionPath(DeploymentDir, systemVersionPathMapDrive, "system",true);
              } catch (Exception EX) {
                  TRupgradesuccessful = "failed";
                  throw new Exception("Change component failed. Attempted to rename the system folder on local drive failed for instance " + this.instanceName);
              } 
          }
          
          if (sStep.equals("0") || sStep.equals("4")) {  // Back up the existing systemcomp to an updated version path.
              String systemcompVersionPath= InstanceDir + File.separatorChar + "foundation_" + this.getptfVersion();
              String systemcompVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
              logger.log(Level.FINE,"Step 4: Copy the existing systemcomp mapped drive under {0} to the Version path {1}, if no systemcomp then compress. ", new Object []{DeploymentDir, systemcompVersionPathMapDrive});
              try {
                 // An existing systemcomp on the mapped drive is copied as is. Otherwise one is
                 // produced by compression, but only when compressCode is "1". Any failure inside,
                 // including the compression message, is replaced by the generic exception in the
                 // catch.
                 if ((new File(DeploymentDir + File.separatorChar + "systemcomp")).exists()) {
                    copySystemToVersionPath(DeploymentDir,systemcompVersionPathMapDrive,"systemcomp",false);
                 } else {
                   if ( compressCode.equals("1")) {
                     if ( !compressSystem( systemcompVersionPathMapDrive, systemcompVersionPath) ) {
                        TRupgradesuccessful = "failed";
                        String logmsg = MessageFormat.format("Unable to compress the system directory {0} to create the systemcomp folder", systemcompVersionPathMapDrive);
                        logger.log(Level.WARNING, logmsg);
                        throw new Exception(logmsg);
                     }  
                   }  
                 }  
              } catch (Exception EX) {
                  TRupgradesuccessful = "failed";
                  throw new Exception("Change component failed. Attempted to rename the system folder on local drive failed for instance " + this.instanceName);
              } 
          }
          
          if (sStep.equals("0") || sStep.equals("5")) {  //  copy the oneworld client install directory and sub-directories to the version path on the mapped drive. 
              // Only the folder name foundation_<mapped version> is passed here, unlike steps 3
              // and 4, which pass full paths. Both directory arguments are the mapped drive.
              String systempartialcompVersionPathMapDrive = "foundation_" + this.getptfmappedDriveVersion();
              logger.log(Level.FINE, "Step 5: Copy the existing OneWorld Client Install from  {0} to the Version directory  {1}.", new Object []{DeploymentDir, systempartialcompVersionPathMapDrive});

                try {
                  copyOWcomponentOWDirectory(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "install");
                  copyOWcomponentOWDirectory(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "stage");
                  copyOWcomponentOWDirectory(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "misc");
                  copyOWcomponentORACLE(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "ORACLE");
                  copyOWcomponentThirdPartyFiles(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "SSE");
                  copyOWcomponentThirdPartyFiles(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "WebDevFeature");
                  copyOWcomponentFiles(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "InstallManager.htm");
                  copyOWcomponentFiles(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "OracleLogo.gif");
                  copyOWcomponentFiles(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "InstallManager.exe");
                  copyOWcomponentFiles(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive, "InstallManager.ico");
                  //copy updated esu and asu into version path
                  copyASUESUDirectory(DeploymentDir, DeploymentDir, systempartialcompVersionPathMapDrive,false);

              } catch (Exception EX) {
                 TRupgradesuccessful = "failed";
                 throw new Exception("Change component failed. Attempted to copy the OneWorld Client Install folder for instance " +  this.instanceName);
              }      
          }  

          if (sStep.equals("0") || sStep.equals("6")) {  // Create a par system for the release prior to the new tools release if is prior to 9.2.0
              logger.log(Level.FINE, "Step 6: Check if PTF version is prior to 9.2.0 and if so then create Par file."); 
              // A par file is built only when isPreScfDeploymentServer accepts the mapped drive's
              // version; otherwise this step just logs.
              if (isPreScfDeploymentServer(this.getptfmappedDriveVersion())) {
                 logger.log(Level.FINE, "Tools Release is prior to 9.2.0: " + this.getptfmappedDriveVersion() + ".");
                 logger.log(Level.FINE, "Create a component par file for this version."); 
                 try {
                   logger.log(Level.FINE, "Copy the system because system is prior to 9.2. Prepare for par file.");
                   // The mapped drive's system and client files are first gathered under
                   // InstanceDir/backupTRFiles. The previous release name is then read from there
                   // and the par file created from it.
                   copySyscomponent(DeploymentDir, InstanceDir, "system");
                 }  catch (Exception EX) {
                     TRupgradesuccessful = "failed";
                     throw new Exception("Change component failed. Attempted to copy the backupsystem folder for instance " +  this.instanceName);
                 }  
                 
                 try {
                   copyOWcomponentOWDirectory(DeploymentDir, InstanceDir, "backupTRFiles", "install");
                   copyOWcomponentOWDirectory(DeploymentDir, InstanceDir, "backupTRFiles", "stage");
                   copyOWcomponentORACLE(DeploymentDir, InstanceDir, "backupTRFiles", "ORACLE");
                   copyOWcomponentThirdPartyFiles(DeploymentDir, InstanceDir, "backupTRFiles", "SSE");
                   copyOWcomponentThirdPartyFiles(DeploymentDir, InstanceDir, "backupTRFiles", "WebDevFeature");
                   copyOWcomponentFiles(DeploymentDir, InstanceDir, "backupTRFiles", "InstallManager.htm");
                   copyOWcomponentFiles(DeploymentDir, InstanceDir, "backupTRFiles", "OracleLogo.gif");
                   copyOWcomponentFiles(DeploymentDir, InstanceDir, "backupTRFiles", "InstallManager.exe");
                   //Copy the previous Release esu and asu.
                   copyASUESUDirectory(DeploymentDir, InstanceDir, "backupTRFiles", false);

                 } catch (Exception EX) {
                    TRupgradesuccessful = "failed";
                    throw new Exception("Change component failed. Attempted to copy the OneWorld Client Install folder for instance " +  this.instanceName);
                 }    
                 
                  try {
                      String tempDir = InstanceDir + File.separatorChar + "backupTRFiles";
                      File previousVersionTRDir = new File(tempDir);
                      // We need to create a par system file for the previous TR
                      String prevTR = this.readDeploymentServerFile(tempDir, 0);
                      logger.log(Level.FINE, "CreatePar file for prior system.");
                      this.createParWindows(previousVersionTRDir, DeploymentServerName, prevTR);
                    } catch (Exception EX) {
                        TRupgradesuccessful = "failed";
                         throw new Exception("Create par file failed." );
                    }
                  
                  // The scratch folder is removed only after the par file succeeds. If
                  // createParWindows throws, the method exits first and backupTRFiles stays in
                  // place.
                  E1AgentUtils.recursiveDelete(new File(InstanceDir + File.separatorChar + "backupTRFiles"));
              } else {
                 logger.log(Level.FINE, "Tools Release is: " + this.getptfmappedDriveVersion() + ", no need to create Par file.");
              }              
          } 

        if (sStep.equals("0") || sStep.equals("7")) {  // copy the JRE into the download directory, rolling back the system on failure

           String systemVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
           logger.log(Level.FINE, "Step 7: Copy the JRE from {0} to  the new system version {1} .", new Object []{jrePath, systemVersionPathMapDrive});

          try {
            // The mapped drive is passed as copyJREtoLocation's AgentName and its version folder
            // as the install path. Bitness is therefore judged from the backed-up system, and a
            // saved 32-bit JRE is looked for under the mapped drive's 32BitJREsaved folder.
            copyJREtoLocation(DeploymentDir,systemVersionPathMapDrive, DestDownLoadDir, jrePath);
          } catch (Exception EX) { 
              try {
                logger.log(Level.FINER, "Exception error, need to roll back system directory from backup system.");
                // Rollback deletes the mapped drive's system and systemcomp and copies both back
                // from the version folder made in steps 3 and 4. Even when the restore works, the
                // step still throws, so the caller never proceeds past a failed JRE copy.
                E1AgentUtils.recursiveDelete(new File(DeploymentDir, "system"));
                E1AgentUtils.recursiveDelete(new File(DeploymentDir, "systemcomp"));
                copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "system",false);
                copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "systemcomp",false);
            } catch (Exception EX2) {
                TRupgradesuccessful = "failed";
                String logmsg =
                   MessageFormat.format("Failed to roll back system and systemcomp directory from {0}  to  {1}. The tools release will not proceed.", systemVersionPathMapDrive,DeploymentDir);
                logger.log(Level.WARNING, logmsg);
                throw new Exception(logmsg);
             }
            TRupgradesuccessful = "failed";
          throw new Exception(
           "Change component failed to copy JRE. Restored the original tools release for instance " + this.instanceName);
           }          
        }  

        if (sStep.equals("0") || sStep.equals("8")) {  // copy the system from the downloaded TR to the instance and mapped drive directories.
            String systemVersionPath = InstanceDir + File.separatorChar + "foundation_" + this.getptfVersion();
            String systemVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
          logger.log(Level.FINE, "Step 8: Copy the system  from  {0} to {1} and to mapped drive {2} .", new Object []{DestDownLoadDir, InstanceDir, DeploymentDir});  
          try {
            logger.log(Level.FINE, "Copy the system from the download directory.");
            // The downloaded system is copied first over the instance directory, then over the
            // mapped drive.
            E1AgentUtils.copyDirectory(new File(DestDownLoadDir, "system"), new File(InstanceDir));
            E1AgentUtils.copyDirectory(new File(DestDownLoadDir, "system"), new File(DeploymentDir));
          } catch (Exception EX) {
            TRupgradesuccessful = "failed";
            try {
                logger.log(Level.FINER, "Exception error, need to roll back system directory from  backup system.");
                // Each system is restored from its own version folder made in step 3.
                E1AgentUtils.recursiveDelete(new File(InstanceDir, "system"));
                E1AgentUtils.recursiveDelete(new File(DeploymentDir, "system"));
                copySystemToVersionPath(systemVersionPath, InstanceDir, "system",false);
                copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "system",false);
            } catch (Exception EX2) {
                TRupgradesuccessful = "failed";
                String logmsg =
                   MessageFormat.format("Failed to roll back system  directory from {0}  to  {1}. The tools release will not proceed.", systemVersionPathMapDrive,DeploymentDir);
                logger.log(Level.WARNING, logmsg);
                throw new Exception(logmsg);
             }
            TRupgradesuccessful = "failed";
          throw new Exception(
           "Change component failed. Restored the original tools release for instance " + this.instanceName);
         }
        }  

        if (sStep.equals("0") || sStep.equals("9")) {  // Compress the downloaded system to systemcomp and copy it to the mapped drive.
          
             logger.log(Level.FINE, "Step 9: Compress the system in {0} to systemcomp and copy systemcomp to mapped drive {1} .", new Object []{DestDownLoadDir, DeploymentDir});

             String systemVersionPath = InstanceDir + File.separatorChar + "foundation_" + this.getptfVersion();
             String systemVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
                  try {
                    // systemcomp does not exist yet so we need to compress system
                    if ( !compressSystem( DestDownLoadDir, DeploymentDir) ) {
                        TRupgradesuccessful = "failed";
                        String logmsg = MessageFormat.format("Unable to compress the system directory {0} to create the systemcomp folder", DestDownLoadDir);
                        logger.log(Level.WARNING, logmsg);
                        throw new Exception(logmsg);
                    }  
                    logger.log(Level.FINE, "Download the systemcomp from the download directory.");
                    E1AgentUtils.copyDirectory(new File(DestDownLoadDir, "systemcomp"), new File(DeploymentDir));
                    
                  } catch (Exception EX) {
                     try {
                        TRupgradesuccessful = "failed";
                        logger.log(Level.FINER, "Exception error, need to roll back system directory from  backup system.");
                        // Steps 8 and 9 may both have run, so the rollback restores the instance
                        // system from its own version folder, and the mapped drive's system and
                        // systemcomp from the mapped version folder.
                        E1AgentUtils.recursiveDelete(new File(InstanceDir, "system"));
                        E1AgentUtils.recursiveDelete(new File(DeploymentDir, "system"));
                        E1AgentUtils.recursiveDelete(new File(DeploymentDir, "systemcomp"));
                        copySystemToVersionPath(systemVersionPath, InstanceDir, "system",false);
                        copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "system",false);
                        copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "systemcomp",false);
                     } catch (Exception EX2) {
                         TRupgradesuccessful = "failed";
                        String logmsg =
                          MessageFormat.format("Failed to roll back system and systemcomp directory from {0}  to  {1}. The tools release will not proceed.", systemVersionPathMapDrive,DeploymentDir);
                       logger.log(Level.WARNING, logmsg);
                       throw new Exception(logmsg);
                    }
                    TRupgradesuccessful = "failed";
                    throw new Exception(
                      "Change component failed. Restored the original tools release for instance " + this.instanceName);
                  }
         }  
          
        if (sStep.equals("0") || sStep.equals("10")) {  //  client install, copy install files from the download directory to the installation location.

            String systemVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
            logger.log(Level.FINE, "Step 10: OneWorld Client install from download {0} to  current install directory {1} .", new Object []{DestDownLoadDir, DeploymentDir});

            try {
              // Called here with the download directory and true. The rollback reuses the same
              // method with the version folder as source and false.
              this.copyDownLoadOWDir(DeploymentDir, DestDownLoadDir, true);  
            } catch (Exception EX4) {
                try {
                    TRupgradesuccessful = "failed";
                    logger.log(Level.FINER, "Exception error, need to roll back system directory from  backup system.");
                    E1AgentUtils.recursiveDelete(new File(InstanceDir, "system"));
                    E1AgentUtils.recursiveDelete(new File(DeploymentDir, "system"));
                    E1AgentUtils.recursiveDelete(new File(DeploymentDir, "systemcomp"));
                    copySystemToVersionPath(systemVersionPathMapDrive, InstanceDir, "system",false);
                    copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "system",false);
                    copySystemToVersionPath(systemVersionPathMapDrive, DeploymentDir, "systemcomp",false);
                 
                  // Client files are restored only after system and systemcomp, and a false result
                  // counts as a failed rollback. Whether or not the restore works, an exception
                  // reaches the caller.
                  boolean copySuccess = copyDownLoadOWDir(DeploymentDir, systemVersionPathMapDrive, false);
                    if(!copySuccess)
                      {
                          TRupgradesuccessful = "failed";
                          String logmsg =
                        MessageFormat.format("Failed to roll back OneWorld Client Install directory from {0}  to  {1}.  The tools release will not proceed.", systemVersionPathMapDrive,DeploymentDir);
                   logger.log(Level.WARNING, logmsg);
                   throw new Exception(logmsg);
                  } else {
                    logger.log(Level.FINE, "Successfully rolled back OneWorld Client Install directory from {0} to {1}.", new Object []{systemVersionPathMapDrive,DeploymentDir});
                  }
                } catch (Exception EX2) {
                     TRupgradesuccessful = "failed";
                      throw new Exception(
                       "Change component failed and the OneWorld Client Install could not be rolled back for instance : " + this.instanceName);
                    }
                    TRupgradesuccessful = "failed";
                    throw new Exception(
                      "Change component failed for OneWorld Client Install directory instance: " + this.instanceName);
                }
            //install signed esu and asu files if it is ge 923.
            try {  
              // Signed ESU and ASU files are installed only when isPre9230DeploymentServer rejects
              // the local instance's version, not the mapped drive's. A failure here is logged and
              // sets the result to "failed", but step 11 still runs.
              if (!this.isPre9230DeploymentServer(this.getptfVersion())) {
                    copyIntoESUASUDir(DestDownLoadDir, DeploymentDir, false);
              }
            } catch (Exception EX) {
                TRupgradesuccessful = "failed";
                String logmsg =
                   MessageFormat.format("Failed to copy in the CD Templete directory {0}  to  {1}.  ", DestDownLoadDir,DeploymentDir);
                logger.log(Level.WARNING, logmsg);                
             }
         }  

          if (sStep.equals("0") || sStep.equals("11")) {  // copy oraparam.ini from the previous installation location, delete the pre-existing multifile, delete multifile.txt and finally update the InstallManager.htm file.
              logger.log(Level.FINE, "Step 11: Finish up: Update Oraparamini."); 
              String systempartialcompVersionPathMapDrive = DeploymentDir+ File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
              // processOraparamIni receives the mapped drive and its version folder as source.
              this.processOraparamIni(DeploymentDir, systempartialcompVersionPathMapDrive);
              String systemcompVersionPath = InstanceDir + File.separatorChar + "foundation_"
                  + this.getptfVersion();
          
              /** Update the InstallManager.htm file as needed.     */    
              if  ( compressCode.equals("1") ) {
                  logger.log(Level.FINE, "Finish up: Delete and create multifile.txt and update the InstallManager.html file.");
                  String tempVersion = this.getptfmappedDriveVersion();  //save the version before we delete  
                  //delete any multifile before creating a new one.
                  deleteMFFile(DeploymentDir);
                  // The multifile, package info and InstallManager.htm are rebuilt for the mapped
                  // drive's version. Afterwards only the local version folder is deleted; the
                  // mapped drive's version folder is kept.
                  changePackageInf(DeploymentDir, tempVersion, true);
                  checkMultfileCreate(DeploymentDir, tempVersion, true);         
                  updateHTMFile(systempartialcompVersionPathMapDrive,DeploymentDir, true);               
                  E1AgentUtils.recursiveDelete(new File(systemcompVersionPath));
              } else { 
                // Without systemcomp, both version folders are deleted unless step 3 found one
                // already present.
                if (!this.getkeepVersionPath()) {
                   logger.log(Level.FINE, "Finish up: Delete system version  {0} and {1}.", new Object []{systemcompVersionPath, systempartialcompVersionPathMapDrive});
                   E1AgentUtils.recursiveDelete(new File(systemcompVersionPath));
                   E1AgentUtils.recursiveDelete(new File(systempartialcompVersionPathMapDrive));
                   this.setkeepVersionPath(false);
                 }
             }

          }  

        
       // Returns "failed" only when the step 10 ESU/ASU copy failed; every other failure path
       // throws before this line.
       return TRupgradesuccessful;
    }

  //******************************************************************************
  // Checks and settings of the tools release change that the methods above call
  //******************************************************************************

  /** The folder that holds the signed ESU and ASU setup files, as checkExistFile looks for it. */
  private static final String ESU_ASU_DIR = "CD Templates" + File.separatorChar + "Esu & Asu";

  /** The registry key of the machine's environment, whose Path value the Oracle client checks compare. */
  private static final String ENVIRONMENT_KEY = "HKLM\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment";

  /**
   * Whether the software component is 64-bit: it is extracted to a temporary folder and, as for an
   * install, holds system\bin64 when it is.
   */
  private boolean checkBitnessofComponent(String component) throws Exception {
    File temp = Files.createTempDirectory("component").toFile();
    try {
      if (!extractComponent(component, temp.getAbsolutePath(), true)) {
        throw new Exception(MessageFormat.format("Unable to extract the software component {0} to check its bitness.", component));
      }
      return checkInstallBitness(temp.getAbsolutePath()) == 64;
    } finally {
      E1AgentUtils.recursiveDelete(temp);
    }
  }

  /**
   * "1" when the path holds a 64-bit JRE (bin\java.exe or bin/java, and a release file whose OS_ARCH
   * is a 64-bit one), else "0".
   */
  private String checkForJREPath(String jrePath) {
    File bin = new File(jrePath, "bin");
    if (!new File(bin, "java.exe").exists() && !new File(bin, "java").exists()) {
      return "0";
    }
    try {
      for (String line : Files.readAllLines(new File(jrePath, "release").toPath())) {
        if (line.startsWith("OS_ARCH=")) {
          String arch = line.substring(8).replace("\"", "").trim().toLowerCase();
          return (arch.equals("amd64") || arch.equals("x86_64") || arch.equals("aarch64")) ? "1" : "0";
        }
      }
    } catch (IOException e) {
      logger.log(Level.WARNING, "Could not read the release file of the JRE " + jrePath, e);
    }
    return "0";
  }

  /** Sets the current release to E920 when the install is an E920 release folder (or holds one), else to E1. */
  private void checkSetifReleaseE920() {
    File install = new File(getInstallPath());
    boolean e920 = install.getName().equalsIgnoreCase("E920") || new File(install, "E920").isDirectory();
    setCurrentRelease(e920 ? "E920" : "E1");
    logger.log(Level.FINE, "The current release of the Deployment Server is {0}.", getCurrentRelease());
  }

  /**
   * Backs up the ESU and ASU folder of sourceDir (of its OneWorld Client Install when
   * fromClientInstall) into destDir\backupDir, if there is one.
   */
  private boolean copyASUESUDirectory(String sourceDir, String destDir, String backupDir, boolean fromClientInstall) throws Exception {
    File source = new File(fromClientInstall ? sourceDir + File.separatorChar + "OneWorld Client Install" : sourceDir, "CD Templates");
    if (!new File(source, "Esu & Asu").isDirectory()) {
      logger.log(Level.FINE, "There is no ESU and ASU directory under {0} to back up.", source);
      return true;
    }
    File target = new File(destDir + File.separatorChar + backupDir);
    if (!E1AgentUtils.copyDirectory(source, target)) {
      String msg = MessageFormat.format("Failed to copy the ESU and ASU directory {0} for deployment server instance {1} to {2}.", source, getInstanceName(), target);
      logger.log(Level.WARNING, msg);
      throw new Exception(msg);
    }
    return true;
  }

  /**
   * Copies the ESU and ASU folder of the new release, from sourceDir (from its OneWorld Client Install
   * when fromClientInstall), into destDir, where checkExistFile looks for the setup files.
   */
  private void copyIntoESUASUDir(String sourceDir, String destDir, boolean fromClientInstall) throws Exception {
    File source = new File(fromClientInstall ? sourceDir + File.separatorChar + "OneWorld Client Install" : sourceDir, ESU_ASU_DIR);
    if (!source.isDirectory()) {
      logger.log(Level.FINE, "The new release has no ESU and ASU directory {0}.", source);
      return;
    }
    File target = new File(destDir, "CD Templates");
    if (!E1AgentUtils.copyDirectory(source, target)) {
      throw new Exception(MessageFormat.format("Failed to copy the ESU and ASU directory {0} to {1}.", source, target));
    }
  }

  /** Deletes the MultiFile.txt of the release's package_inf directory, so that it can be made anew. */
  private void deleteMFFile(String release) {
    File file = new File(release + File.separatorChar + "package_inf", "MultiFile.txt");
    if (file.exists() && !file.delete()) {
      logger.log(Level.WARNING, "Unable to delete the multifile save file " + file.getAbsolutePath());
    }
  }

  /** Adds the MF record of the foundation of this version to MultiFile.txt unless it holds one already. */
  private void checkMultfileCreate(String release, String version, boolean bModeIsFile) throws Exception {
    File file = new File(release + File.separatorChar + "package_inf", "MultiFile.txt");
    String foundation = ",foundation_" + version + ",";
    if (file.exists()) {
      for (String line : Files.readAllLines(file.toPath())) {
        if (line.startsWith("MF,") && line.contains(foundation)) {
          return;
        }
      }
    }
    AddMultFoundationRec(release, version, "F" + version.replace(".", ""), bModeIsFile);
  }

  /** Reads the machine's Path from the registry into the environment variable field. */
  private void setEnvironmentPathfromReg() {
    String filePath = getScriptDir() + File.separatorChar + "Environment.reg";
    File file = new File(filePath);
    file.delete();
    try {
      E1AgentUtils.CommandLineReader reader = E1AgentUtils.CommandLineReader.getInstance(new String[] { "reg.exe", "export", ENVIRONMENT_KEY, filePath, "-y", "-reg:64" });
      if (reader.getExitCode() != 0 || !file.exists()) {
        logger.log(Level.WARNING, "The export of the environment from the registry failed: {0}", new Object[] { reader.getStderr() });
        return;
      }
      String path = "";
      for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_16)) {
        if (line.toLowerCase().startsWith("\"path\"=")) {
          String value = line.substring(7).trim();
          if (value.startsWith("hex(2):")) {
            // REG_EXPAND_SZ is exported as the UTF-16LE bytes of the value, ending with a zero character.
            String[] bytes = value.substring(7).split(",");
            byte[] data = new byte[bytes.length];
            for (int i = 0; i < bytes.length; i++) {
              data[i] = (byte) Integer.parseInt(bytes[i].trim(), 16);
            }
            path = new String(data, StandardCharsets.UTF_16LE).replace("\u0000", "");
          } else {
            path = value.replace("\"", "").replace("\\\\", "\\");
          }
        }
      }
      setEnvVariable(path);
    } catch (Exception e) {
      logger.log(Level.WARNING, "Could not read the environment Path from the registry.", e);
    }
  }

  /**
   * After a change of bitness, points the system\bin32 or system\bin64 entries of the machine's Path
   * at the bitness now installed, through a .reg file imported with reg.exe.
   */
  private void updateEnvSettings(String installName) {
    setEnvironmentPathfromReg();
    boolean is64 = checkInstallBitness(installName) == 64;
    String from = is64 ? "bin32" : "bin64";
    String to = is64 ? "bin64" : "bin32";
    String path = getEnvVariable().replaceAll("(?i)([\\\\/]system[\\\\/])" + from + "(?=[\\\\/;]|$)", "$1" + to);
    String regPath = getScriptDir() + File.separatorChar + "EnvironmentUpdate.reg";
    try {
      Files.write(new File(regPath).toPath(), ("Windows Registry Editor Version 5.00\r\n\r\n[" + ENVIRONMENT_KEY.replace("HKLM", "HKEY_LOCAL_MACHINE")
          + "]\r\n\"Path\"=\"" + path.replace("\\", "\\\\") + "\"\r\n").getBytes(StandardCharsets.UTF_16));
      E1AgentUtils.CommandLineReader reader = E1AgentUtils.CommandLineReader.getInstance(new String[] { "reg.exe", "import", regPath, "-reg:64" });
      if (reader.getExitCode() != 0) {
        logger.log(Level.WARNING, "The update of the environment Path failed: {0}", new Object[] { reader.getStderr() });
        return;
      }
      setEnvVariable(path);
    } catch (Exception e) {
      logger.log(Level.WARNING, "Unable to update the environment Path for the " + to + " system.", e);
    }
  }

  /** Deletes the planner's spec files, which were built for the bitness that was installed before. */
  private void deletePlannerSpecFile(String installName) {
    File[] specs = new File(installName + File.separatorChar + "planner" + File.separatorChar + "spec").listFiles();
    if (specs != null) {
      for (File spec : specs) {
        if (spec.isFile() && !spec.delete()) {
          logger.log(Level.WARNING, "Unable to delete the planner spec file " + spec.getAbsolutePath());
        }
      }
    }
  }

  /** Registers the ActiveX controls (.ocx) of the installed system's binaries with regsvr32. */
  private void registerDLL(String installName) {
    String bin = installName + File.separatorChar + "system" + File.separatorChar + (checkInstallBitness(installName) == 64 ? "bin64" : "bin32");
    File[] controls = new File(bin).listFiles((dir, name) -> name.toLowerCase().endsWith(".ocx"));
    for (File control : controls == null ? new File[0] : controls) {
      try {
        E1AgentUtils.CommandLineReader reader = E1AgentUtils.CommandLineReader.getInstance(new String[] { "regsvr32.exe", "/s", control.getAbsolutePath() });
        if (reader.getExitCode() != 0) {
          logger.log(Level.WARNING, "Unable to register {0}: {1}", new Object[] { control, reader.getStderr() });
        }
      } catch (Exception e) {
        logger.log(Level.WARNING, "Unable to register " + control, e);
      }
    }
  }

  /**
   * Writes a shortcut to the installed activConsole.exe (as an internet shortcut file) into the
   * location: "AllUsersDesktop" for the public desktop, or a folder. An existing one is replaced only
   * when overwrite is set; the suffix is added to its name.
   */
  private void createShortcuts(String installName, String location, boolean overwrite, String suffix) {
    File dir;
    if ("AllUsersDesktop".equals(location)) {
      String publicDir = System.getenv("PUBLIC");
      if (publicDir == null) {
        logger.log(Level.WARNING, "There is no public desktop; no shortcut was created.");
        return;
      }
      dir = new File(publicDir, "Desktop");
    } else {
      dir = new File(location);
    }
    File shortcut = new File(dir, "activConsole" + suffix + ".url");
    if (shortcut.exists() && !overwrite) {
      return;
    }
    String target = installName + File.separatorChar + "system" + File.separatorChar + (checkInstallBitness(installName) == 64 ? "bin64" : "bin32") + File.separatorChar + "activConsole.exe";
    try {
      dir.mkdirs();
      Files.write(shortcut.toPath(), ("[InternetShortcut]\r\nURL=" + new File(target).toURI() + "\r\n").getBytes());
    } catch (IOException e) {
      logger.log(Level.WARNING, "Unable to create the shortcut " + shortcut.getAbsolutePath(), e);
    }
  }

  /**
   * Finds the JDE folder of the all-users start menu and points its shortcut at the installed system;
   * returns that folder, or "" when there is none.
   */
  private String findStartMenuJDE() {
    String programData = System.getenv("ProgramData");
    File[] folders = programData == null ? null : new File(programData + File.separatorChar + "Microsoft" + File.separatorChar + "Windows"
        + File.separatorChar + "Start Menu" + File.separatorChar + "Programs").listFiles(File::isDirectory);
    for (File folder : folders == null ? new File[0] : folders) {
      if (folder.getName().toUpperCase().contains("JDE")) {
        createShortcuts(getInstallPath(), folder.getAbsolutePath(), true, "");
        return folder.getAbsolutePath();
      }
    }
    logger.log(Level.FINE, "There is no JDE folder in the start menu.");
    return "";
  }

  /** Whether a 32-bit JRE was saved under the path, in 32BitJREsaved\jre. */
  private boolean checkForSaved32BitJRE(String path) {
    return new File(path + File.separatorChar + "32BitJREsaved" + File.separatorChar + "jre").isDirectory();
  }
}
