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

/**
 * A managed target whose helpers below are private and build on inherited accessors such as
 * getInstallPath, getCurrentRelease, getMode and get64BitReg.
 */
public class DeploymentServer extends ManagedTarget {

    /**
     * Shared by all instances; FINE and FINEST entries trace each step, and WARNING entries
     * accompany every failure path.
     */
    private static Logger logger = Logger.getLogger(DeploymentServer.class.getName());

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
        String strDeploymentServerfilePath = "";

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

            // A non-zero exit code is only logged; the method's result is decided by re-reading
            // the setting afterwards.
            if (commandLineReader.getExitCode() != 0) {
                logger.log(Level.WARNING,

                "The update to the webdev setting failed: {0}", new Object[] { commandLineReader.getStderr() });
            }
        } catch (Throwable t) {
            // Any exception in the file or import steps is logged without its details, and control
            // falls through to the final registry check.
            logger.log(Level.WARNING, "Failed to update the Version in the registry. ");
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
        // Delegates to the inherited getVersion; nothing is read from disk here.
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
        String strNewPath = "";
        String strCommondPath = "";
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

            String line1 = "";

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
                    line1 = line.substring(12);
                    strPackage = line1;
                    bFoundPackage = true;
                } else if (!bFoundPathCode && line.toLowerCase().startsWith("pathcode")) {
                    line = line.trim();
                    line1 = line.substring(9);
                    strPathCode = line1;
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
        String strPackageToAdd = "";
        String strNewCode = "foundation_" + ver2add;
        String strVerPath = "";
        String strCurrentRelease = getCurrentReleaseMasterPath();

        logger.log(Level.FINEST, "Current Release : " + strCurrentRelease);

        int nPathIndex = strCurrentRelease.indexOf('\\', 3);

        String strHost = strCurrentRelease.substring(2, nPathIndex).toUpperCase();
        String strCurrentPath = "";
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

}
