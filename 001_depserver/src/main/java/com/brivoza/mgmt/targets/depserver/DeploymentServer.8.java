/*
 * Carries out a tools-release component change on a Deployment Server whose system sits both in a
 * local instance directory and on a mapped drive. changeComponentWindowsMappedDrive runs numbered
 * steps in a fixed order. It backs up the JRE and the current system into foundation_<version>
 * folders, can build a par file, and copies the new JRE and system from the TRdownload folder. It
 * then compresses systemcomp, installs the client files and tidies up. Version strings and the
 * keep-version-path flag are held as state inherited from ManagedTarget, so later steps read
 * values that earlier steps recorded. checkEnvironmentVariable32Bit separately checks where the
 * registered Oracle clients appear in PATH.
 */
package com.brivoza.mgmt.targets.depserver;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.ManagedTarget;
import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents <B>DeploymentServer</B>.<br>
 * 
 */
public class DeploymentServer extends ManagedTarget {

    /**
     * Shared by every instance. Step progress is logged at FINE, and each failure that stops a
     * copy is logged at WARNING before its exception is thrown.
     */
    private static Logger logger = Logger.getLogger(DeploymentServer.class.getName());

    /**
     * This method checks bit size on the Oracle client for the local workstation.
     * In this method, we assume the machine was previously set up for a 32-bit client in windows. If there is no 32-bit 
     * client to compare then we return false.
     */
     public boolean checkEnvironmentVariable32Bit() {
         // Returns true only when the registered 32-bit client folder appears in PATH and, if a
         // 64-bit client is also registered and present in PATH, the 32-bit entry comes first.
         // Every other outcome returns false.
         boolean verifyPathSetting = false;
         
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
                     // last one's position is kept because each match overwrites client32bit.
                     if ((!environmentoracle.isEmpty()) && (environmentoracle.contains(clientPath32bitCheck)) ) {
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
                 // count32, and again the last matching entry wins.
                 for(String expath64 : environmentVariablePath.split(";"))
                    {
                     count64++;           
                     if (expath64.contains(clientPath64bit)) {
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
    private boolean isDownloadPre923(String TrName) {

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
        int installVersion = checkInstallBitness(InstallPath);
        int DownloadVersion = checkInstallBitness(DownloadPath);
        
        if (installVersion == DownloadVersion) { 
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
        else if ((installVersion == 32) && (DownloadVersion == 64)) {
            // Installed 32-bit, downloaded 64-bit: the caller's jrePath is the source, not the
            // installed JRE.
            boolean failedJreCopy = copyJREDirectory(DownloadPath, jrePath); 
            if(!failedJreCopy)
              {
                String logmsg =
                             MessageFormat.format("Unable to copy jre directory from install path {0} to download directory {1}.", getJREPath(), DownloadPath);
                        logger.log(Level.WARNING, logmsg);
                        throw new Exception(logmsg);
              }
        }
        else if ((installVersion == 64) && (DownloadVersion == 32)) {
             // Installed 64-bit, downloaded 32-bit: a 32-bit JRE saved under
             // AgentName/32BitJREsaved/jre is preferred. Without a saved copy, jrePath is used as
             // in the previous branch.
             if  ((checkForSaved32BitJRE(AgentName)) ) {
                  String savedJREPath = (AgentName + File.separatorChar + "32BitJREsaved" + File.separatorChar + "jre"); 
                  boolean failedJreCopy = copyJREDirectory(DownloadPath, savedJREPath);
                   if(!failedJreCopy)
                      {
                         String logmsg =
                                      MessageFormat.format("Unable to copy jre directory from install path {0} to download directory {1}.", savedJREPath, DownloadPath);
                             logger.log(Level.WARNING, logmsg);
                             throw new Exception(logmsg);
                      }
             } else {
                  boolean failedJreCopy = copyJREDirectory(DownloadPath, jrePath);                   
                  if(!failedJreCopy)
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
     * @param ComComp0 
     * @param ComCompIndicator 
     * @throws Exception
     * @return String
     */
    private String changeComponentWindowsMappedDrive(String DeploymentServerName, String InstanceDir, String DeploymentDir,
                                            String jrePath, String ComComp0, String ComCompIndicator)
            throws Exception{
        
        // ComCompIndicator "0" runs steps 2 to 11 in order, "2" to "11" run that single step, and
        // any other value runs nothing and returns "success". ComComp0 "1" selects the systemcomp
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
           if (ComCompIndicator.equals("0") || ComCompIndicator.equals("2")) { //check the JREs and save if necessary
              logger.log(Level.FINE, "Step 2: Back up the JRE if necessary . ");

              //read toolsrelease file to get PTF version.
              setptfVersion(this.readDeploymentServerFile(InstanceDir, 1));
              setptfmappedDriveVersion(this.readDeploymentServerFile(DeploymentDir, 1));
              checkAndSaveJre(DestDownLoadDir, InstanceDir);
          } 

          if (ComCompIndicator.equals("0") || ComCompIndicator.equals("3")) {  // Back up the system to an updated version path.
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
          
          if (ComCompIndicator.equals("0") || ComCompIndicator.equals("4")) {  // Back up the existing systemcomp to an updated version path.
              String systemcompVersionPath= InstanceDir + File.separatorChar + "foundation_" + this.getptfVersion();
              String systemcompVersionPathMapDrive = DeploymentDir + File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
              logger.log(Level.FINE,"Step 4: Copy the existing systemcomp mapped drive under {0} to the Version path {1}, if no systemcomp then compress. ", new Object []{DeploymentDir, systemcompVersionPathMapDrive});
              try {
                 // An existing systemcomp on the mapped drive is copied as is. Otherwise one is
                 // produced by compression, but only when ComComp0 is "1". Any failure inside,
                 // including the compression message, is replaced by the generic exception in the
                 // catch.
                 if ((new File(DeploymentDir + File.separatorChar + "systemcomp")).exists()) {
                    copySystemToVersionPath(DeploymentDir,systemcompVersionPathMapDrive,"systemcomp",false);
                 } else {
                   if ( ComComp0.equals("1")) {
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
          
          if (ComCompIndicator.equals("0") || ComCompIndicator.equals("5")) {  //  copy the oneworld client install directory and sub-directories to the version path on the mapped drive. 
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

          if (ComCompIndicator.equals("0") || ComCompIndicator.equals("6")) {  // Create a par system for the release prior to the new tools release if is prior to 9.2.0
              logger.log(Level.FINE, "Step 6: Check if PTF version is prior to 9.2.0 and if so then create Par file."); 
              // A par file is built only when isPreScfDeploymentServer accepts the mapped drive's
              // version; otherwise this step just logs.
              if (isPreScfDeploymentServer(this.getptfmappedDriveVersion())) {
                 this.getptfmappedDriveVersion();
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

        if (ComCompIndicator.equals("0") || ComCompIndicator.equals("7")) {  // copy the JRE into the download directory, rolling back the system on failure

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

        if (ComCompIndicator.equals("0") || ComCompIndicator.equals("8")) {  // copy the system from the downloaded TR to the instance and mapped drive directories.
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
                // Both systems are restored from the mapped drive's version folder, so the local
                // instance gets the mapped drive's backup rather than its own foundation folder.
                E1AgentUtils.recursiveDelete(new File(InstanceDir, "system"));
                E1AgentUtils.recursiveDelete(new File(DeploymentDir, "system"));
                copySystemToVersionPath(systemVersionPathMapDrive, InstanceDir, "system",false);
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

        if (ComCompIndicator.equals("0") || ComCompIndicator.equals("9")) {  // Compress the downloaded system to systemcomp and copy it to the mapped drive.
          
             logger.log(Level.FINE, "Step 9: Compress the system in {0} to systemcomp and copy systemcomp to mapped drive {1} .", new Object []{DestDownLoadDir, DeploymentDir});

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
                        // system and the mapped drive's system and systemcomp, all from the mapped
                        // version folder.
                        E1AgentUtils.recursiveDelete(new File(InstanceDir, "system"));
                        E1AgentUtils.recursiveDelete(new File(DeploymentDir, "system"));
                        E1AgentUtils.recursiveDelete(new File(DeploymentDir, "systemcomp"));
                        copySystemToVersionPath(systemVersionPathMapDrive, InstanceDir, "system",false);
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
          
        if (ComCompIndicator.equals("0") || ComCompIndicator.equals("10")) {  //  client install, copy install files from the download directory to the installation location.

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
                  boolean noUpgradeOWFiles = copyDownLoadOWDir(DeploymentDir, systemVersionPathMapDrive, false);
                    if(!noUpgradeOWFiles)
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

          if (ComCompIndicator.equals("0") || ComCompIndicator.equals("11")) {  // copy oraparam.ini from the previous installation location, delete the pre-existing multifile, delete multifile.txt and finally update the InstallManager.htm file.
              logger.log(Level.FINE, "Step 11: Finish up: Update Oraparamini."); 
              String systempartialcompVersionPathMapDrive = DeploymentDir+ File.separatorChar + "foundation_" + this.getptfmappedDriveVersion();
              // processOraparamIni receives the mapped drive and its version folder as source.
              this.processOraparamIni(DeploymentDir, systempartialcompVersionPathMapDrive);
              String systemcompVersionPath = InstanceDir + File.separatorChar + "foundation_"
                  + this.getptfVersion();
          
              /** Update the InstallManager.htm file as needed.     */    
              if  ( ComComp0.equals("1") ) {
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
    
}
