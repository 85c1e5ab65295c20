/*
 * Supports the deployment-server side of a managed target. Its helpers back up install directories
 * by copying or renaming them, write and import a Windows registry file that records the installed
 * tools release, build a component jar with its scf-manifest.xml, and register configuration
 * MBeans. The copy and rename helpers log a message and throw an Exception carrying the same text
 * on failure, so a caller running a sequence of them stops at the first failed step. The registry
 * and MBean helpers log problems and carry on instead. Shared state is the inherited instanceName,
 * targetType, mBeanServer and scfTargetDir, plus the two property manager fields below.
 */
package com.brivoza.mgmt.targets.depserver;
import com.brivoza.mgmt.agent.E1Agent;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.ManagedTarget;
import com.brivoza.mgmt.targets.config.ConfigPropertiesManager;
import com.brivoza.mgmt.targets.log.JdelogPropertiesManager;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.management.Attribute;
import javax.management.ObjectName;

import oracle.xml.parser.v2.XMLDocument;
import oracle.xml.parser.v2.XMLElement;

/**
 * This is the ManagedTarget implementation for the deployment server component.
 * 
 */
public class DeploymentServer extends ManagedTarget {

	/**
	 * Static, so one logger serves every deployment server instance.
	 */
	private static Logger logger = Logger.getLogger(DeploymentServer.class.getName());
	/**
	 * Assigned only by configureJdeLogProperties, and only when no MBean with the
	 * jdelog.properties_manager name is registered yet; otherwise it stays null.
	 */
	protected JdelogPropertiesManager jdelogPropertiesManager = null;
	/**
	 * Assigned only by registerConfigProperties, when the config MBean name is unregistered and
	 * scfTargetDir exists; otherwise it stays null.
	 */
	protected ConfigPropertiesManager configPropertiesManager = null;
	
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
				InputStream input = new FileInputStream(src);
				OutputStream output = new FileOutputStream(dest);
				// Copies in 1 KB chunks. The loop ends when read returns -1 at end of file.
				byte[] buf = new byte[1024];
				int len;
				while ((len = input.read(buf)) > 0) {
					output.write(buf, 0, len);
				}
				input.close();
				output.close();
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

				String reg9;

				if (get64BitReg()) {
					reg9 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini]";
				} else {
					reg9 = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\OneWorldWindowsInstaller\\Install.ini]";
				}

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

		int month = cal.get(Calendar.MONTH);
	
		int day = cal.get(Calendar.DATE);
		
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		
		int minutes = cal.get(Calendar.MINUTE);
		
		int seconds = cal.get(Calendar.SECOND);
		
		// Fields are not zero-padded, and Calendar.MONTH counts from 0. The second month, 7th day
		// at 9:05:03 therefore prints as "1-7-<year> 9:5:3".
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

		int month = cal.get(Calendar.MONTH);
	
		int day = cal.get(Calendar.DATE);
		
		int hours = cal.get(Calendar.HOUR_OF_DAY);
		
		int minutes = cal.get(Calendar.MINUTE);
		
		int seconds = cal.get(Calendar.SECOND);
		
		// Only month, day and year are used, with a fixed "_01_00" suffix. Every call on the same
		// day returns the same string, month counted from 0 as above.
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
		// Builds a name such as "9.2.Release.DS.Win32_1-7-<year>_01_00.jar" in the agent's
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
									String version)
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
		// Write errors are swallowed, so createParWindows goes on to build the jar without any
		// sign that the manifest is missing or partial.
		try 
		{
			String fileName = outputDir + File.separatorChar + "scf-manifest.xml";
			xmlStream = new FileOutputStream(fileName);
			xdoc.print(xmlStream);
		} 
		catch (Throwable t) 
		{
			// Failures writing the manifest are ignored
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
			depServerMetric = (ObjectName) mBeanServer.queryNames(depServerMetric, null).iterator().next();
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
							// installPath/log/name.
							if (debugFileParent != null) {
								mBeanServer.setAttribute(jdeLogger, new Attribute("logFile", debugFileParent + File.separatorChar + logFileName));
							} else {
								mBeanServer.setAttribute(jdeLogger, new Attribute("logFile", getInstallPath() 
									         + File.separatorChar + "log" 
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

}
