/*
 * Manages a deployment server instance for the management agent. Install records the version and
 * looks up its config MBean. Uninstall detaches a server whose persisted "existingServer" property
 * is not "false". Start and stop only set state. Changing the tools release takes two calls:
 * InitializeComponent (directly or via the user-name and REST entry points) stores the new
 * component, user and options in inherited state and checks the machine. Then
 * changeComponentwithSteps reads that state back and runs the download, install and finalize
 * stages picked by a step string.
 */
package com.brivoza.mgmt.targets.depserver;

import com.brivoza.mgmt.SCFException;
import com.brivoza.mgmt.agent.Server;
import com.brivoza.mgmt.targets.ManagedTarget;
import com.brivoza.mgmt.targets.log.JdelogPropertiesManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.InstanceNotFoundException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import oracle.xml.parser.v2.XMLElement;
import org.apache.commons.modeler.Registry;

public class DeploymentServer extends ManagedTarget {
	
	private static Logger logger = Logger.getLogger(DeploymentServer.class.getName());

	// E1 Deployment Server specific installation parameters
	private String version;
	/**
	 * Set by setComponentName and captured as the old component name when a change starts;
	 * getComponentName ignores it and reads the persisted property instead.
	 */
	private String componentName;
	/**
	 * Replaced after a successful tools release change with a manager for the properties file
	 * under system/classes of the install path.
	 */
	protected JdelogPropertiesManager jdelogPropertiesManager = null;

	// Returns the value of the first line in c:\windows\jde.ini that starts with the given prefix
	private String getJDELogPath(String prefix) throws Exception {
		// Stays empty when no line matches or the file cannot be read, because errors are only
		// logged, never rethrown.
		String value = "";
		try {
			InputStreamReader isr = new InputStreamReader(new FileInputStream("c:\\windows\\jde.ini"));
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
		return  (ObjectName)Server.getServer().getMBeanServer().queryNames(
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
	    ObjectName mgmtOn = (ObjectName)this.getMetricObjectName("config", "depserver_install");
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
			ObjectName mbeans[] = (ObjectName[] )mBeanServer.queryNames( ObjectName.getInstance( "jde:instanceName=" + instanceName + ",metricName=depserver_mgmt,*" ), null ).toArray( new ObjectName[0] );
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
		String id = "";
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
		String result = "success";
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
		// means initialization passed; its returned string is then superseded by the step result.
		result = InitializeComponent(newComponent, userName);

		String currentstep = "0";
		// Step "0" runs download, install and finalize in a single call.
		return changeComponentwithSteps(currentstep);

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
		int proceed = 1; 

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
			directory.delete();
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
		int bitness32;
		int bitness64;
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
				// Whatever their names, bitness32 holds the bitness measured for the TRdownload
				// directory and bitness64 that of the current install, both taken before any
				// install stage.
				bitness32 = this.checkInstallBitness(this.getInstallPath()+ File.separatorChar + "TRdownload");
				bitness64 = this.checkInstallBitness(this.getInstallPath());
				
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
						if (bitness32 == 32 && bitness64 == 64){
							//current system is 64-bit, download is 32-bit
							if (isDownloadPre923(readDeploymentServerFile(this.getInstallPath()+ File.separatorChar + "TRdownload", 0)) == false){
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
						else if (bitness32 == 64 && bitness64 ==32){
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
							
							//The bitness of the installation changed, so redo the system settings
							if (bitness32 != bitness64){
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
								for ( ObjectName curMetric : (ObjectName[])mBeanServer.queryNames(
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
								theRegistry.unregisterRegistry( this );
								// The old registry is released first, then a fresh one is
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
		// Returns "success" or, after a reload failure, "failed"; every other failure leaves by an
		// exception.
		return result;
	}
	
}
