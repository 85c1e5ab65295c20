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
package com.brivoza.mgmt.targets.depserver;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.ManagedTarget;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

// Managed target for a deployment server: reads registry exports, backs up and restores
// the OneWorld and web server ini files, and checks the setup files.
public class DeploymentServer extends ManagedTarget
{

	/**
	 * One logger is shared by all instances; progress goes out at FINE and problems at WARNING or
	 * SEVERE.
	 */
	private static Logger logger = Logger.getLogger(DeploymentServer.class.getName());
	  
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
		                (System.getenv("windir") +"\\system32\\"+"tasklist.exe");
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
	 	  
		  // Check if the directory exists before backing up. If it does not exist, create it.
		  getwebDirINIpath();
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
			      // copy is skipped; the error is logged and the method goes on to the web files.
			      E1AgentUtils.copyFile(new File(clientInstallSubDir, "oraparam.ini"), testExist);
			    	  
	    			
	    		  String err2 = MessageFormat.format("Save the InstallManager.htm file from {0} to {1} .", clientInstallDir, testExistClient.getAbsolutePath());
			    	  
	    		  logger.log(Level.FINE,err2);
			      E1AgentUtils.copyFile(new File(clientInstallDir, "InstallManager.htm"), testExistClient);
			  } catch (IOException e) {
			      logger.log(Level.WARNING,"Failed to back up the oraparam.ini and/or InstallManager.htm files for Tools release install. The Tools Release Install will not continue." ,e);
			  }
		    
		  } // if not mapped drive

		  // Save the instance files.
		  try {
		      // The four web files are copied in order into backupSpecialFiles\classes, and a
		      // failure on one skips the rest of this block.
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
		  String iniSubDirName = getInstallPath()+ File.separatorChar + "OneWorld Client Install" + File.separatorChar + "install";
		  String srcDir = getInstallPath()+File.separatorChar+"backupSpecialFiles";
		  String srcDirToClasses = srcDir+File.separatorChar + "classes";
		  String srcDirToSourceInstall = srcDir+File.separatorChar + "Install";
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
			  String iniSubDirMapDeploy = deploymentMapDrive + File.separatorChar + "OneWorld Client Install" + File.separatorChar + "install";
			  String srcDirMapDeploy = deploymentMapDrive + File.separatorChar + "backupSpecialFiles";
			  String srcDirFromInstallMapDeploy = srcDirMapDeploy + File.separatorChar + "OneWorld Client Install";
			  String srcDirToInstallMapDeploy = srcDirMapDeploy + File.separatorChar + "Install";
		       
			  try {
		          E1AgentUtils.copyFile(new File(srcDirFromInstallMapDeploy,"InstallManager.htm"), new File(iniDirMapDeploy));
		          
			  } catch (IOException e) {
				  logger.log(Level.WARNING,"Failed to restore the  InstallManager.htm on the shared deployment server directory  for Tools release install.  Please restore manually.",e);
		    	  
			  }
		  }
		  
		  return bRC;
	 }

}
