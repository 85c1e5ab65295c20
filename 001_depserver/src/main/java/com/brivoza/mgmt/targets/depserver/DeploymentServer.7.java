/*
 * Adjusts the files of an install on a Windows host during an upgrade. It carries selected keys
 * from a saved oraparam.ini into the new one, rewrites path keys in the [SVR] part of
 * c:\windows\jde.ini to match the detected bitness, points a link in InstallManager.htm at a
 * client-install directory, appends to MultiFile.txt and saves a 32-bit JRE. Bitness is always
 * inferred from whether system/bin64 exists under a directory. Values pass between methods through
 * inherited setters and getters: getPararmsFromPrevious stores what processOraparamIni writes
 * back, and the registry readers store the client paths that checkEnvironmentVariable64Bit later
 * compares against PATH. Each text editor reads the whole file into memory, replaces matching
 * lines, then rewrites it, and most failures are logged rather than thrown.
 */
package com.brivoza.mgmt.targets.depserver;

import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.ManagedTarget;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeploymentServer extends ManagedTarget
{
  private static Logger logger = Logger.getLogger(DeploymentServer.class.getName());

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

    // This call must come before the loop, because it stores the saved values through the setters
    // that the getters below read back. A missing or unreadable old file is only logged, so the
    // loop then writes whatever the getters return at that point.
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

    int eDone = 0;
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
          
          else if (strLine.toLowerCase().startsWith("source"))
          {
           // Any key in the span that starts with "source" is rewritten to SourcePath=source, not
           // only SourcePath itself.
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

    // Extraction always targets <tempDir>/TRdownload itself, and componentDir holds the same path.
    String baseDir = new StringBuilder(tempDir).append(File.separatorChar).append("TRdownload").toString();
    String componentDir = baseDir;
    logger.log(Level.FINE, "Download the new par file to the Deployment server under the TRdowload directory.");

    // Remove any earlier download.
    logger.log(Level.FINE, "Delete download file: " + baseDir);
    // Earlier extracted files are removed first, so the bin64 check below sees only the files of
    // this component.
    E1AgentUtils.recursiveDelete(new File(baseDir));

    logger.log(Level.FINE, "Extracting par file to " + componentDir);

    // A false return is logged and turned into a thrown Exception, so callers must handle the
    // failure. On success the component's bitness is recorded as the string "64" or "32".
    if (extractComponent(component, componentDir, true) == true)
    {
      // Bitness comes from the extracted component's own system/bin64, not from the installed
      // system.
      if (new File(new StringBuilder(componentDir).append(File.separatorChar).append("system").append(File.separatorChar).append("bin64").toString()).exists())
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
      String errmsg = MessageFormat.format("Unable to extract the software component identified by {0} to the temporary location {1}", component, componentDir);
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
    // oldbitness belongs to newSystem and newbitnessbitness to jreSave. The copy runs only when
    // newSystem is 64-bit and jreSave is 32-bit, since checkInstallBitness returns only those two
    // values.
    int oldbitness = checkInstallBitness(newSystem);
    int newbitnessbitness = checkInstallBitness(jreSave);
    // If the bitness is different check for the jre
    // then copy the jre

    if (oldbitness == 64 && newbitnessbitness == 32)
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
        // error is only logged.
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
            // Write errors are caught and logged here, so they never reach the caller through the
            // declared throws clause.
            String errmsg = "Error while writing to the MultiFile.txt save file: "+ file.getAbsolutePath() + "Error: " +e;
            logger.log(Level.WARNING, errmsg );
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
                   
                    // A line that already contains the server name, compared case-insensitively,
                    // is left alone and the file is not rewritten.
                    if (strLine.toUpperCase().contains(serverName))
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
        boolean found64 = true;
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
              found64 = false;
            }
          } else {
            String er = "Could not read the file " + filePath + "to get the information needed which is okay if installing a 32-bit system. ";
            logger.log(Level.WARNING, er);
            found64 = false;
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
        boolean found32 = true;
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
              found32 = false;
            }
          } else {
            String er = "Could not read the file " + filePath + "to get the information needed which is okay if installing a 64-bit system. ";
            logger.log(Level.WARNING, er);
            found32 = false;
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
        
        // Positions are counted from 1, and the loop does not stop at a match, so location64 is
        // the last entry that contains the client path. Containment rather than equality lets the
        // entry "c:\o64\bin" match the client path "c:\o64".
        String splitString64[] = envString.split(";");
        
        // Positions in PATH are counted from 1; 0 means not found.
        for (int x =0; x<splitString64.length;x++) {
            split64 = splitString64[x];
            if (!split64.isEmpty()) {
                if (split64.contains(oracleClient64)) {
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
                  // As for the 64-bit search, the last matching entry sets location32.
                  if (entry32.contains(oracleclient32)) {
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

   
}
