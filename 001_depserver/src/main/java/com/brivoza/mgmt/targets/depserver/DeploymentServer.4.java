/*
 * Moves a Windows deployment server to a new tools release by shifting files between three places.
 * The first is the installed directory downloadDir. The second is its TRdownload subfolder, which
 * holds the new files. The third is a foundation_<version> folder that keeps the old system,
 * systemcomp and client install so each step can roll back. changeComponentWindows runs steps 2 to
 * 11 in order when sStep is "0", or only the one step whose number sStep names, so an interrupted
 * run can be resumed step by step. Steps pass the PTF version and the keep-version-path flag
 * through the getters and setters inherited from ManagedTarget. The private helpers build these
 * paths, copy trees and single files, pick and launch the compression utility, and report copy
 * failures by logging a WARNING and throwing.
 */
package com.brivoza.mgmt.targets.depserver;
import com.brivoza.mgmt.agent.E1AgentUtils;
import com.brivoza.mgmt.targets.ManagedTarget;
import java.io.File;
import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Every helper here works on plain path strings joined with File.separatorChar; instanceName,
 * getInstanceName and the version and keep-path accessors come from ManagedTarget.
 */
public class DeploymentServer extends ManagedTarget {

	/**
	 * Progress is logged at FINE or FINER, and failures are logged at WARNING just before the
	 * matching exception is thrown.
	 */
	private static Logger logger = Logger.getLogger(DeploymentServer.class
			.getName());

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
			String m_version = "foundation_" + sVersion;
			String m_versionPath = downloadDir + File.separatorChar + m_version;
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
			String m_versionPath = downloadDir + File.separatorChar + m_version;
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
		String fileListStatus = "";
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
	
		// all the parts of ORACLE live out side of the OneWorld Client Install
		String srDir = versionDir + File.separatorChar + "Thirdparty";
		// The Thirdparty source is versionDir\Thirdparty whichever flag is given, and the target
		// is the Thirdparty folder inside the client install.
		targetDir = downLoadDir + File.separatorChar
		+ "OneWorld Client Install" + File.separatorChar + "Thirdparty";
		srcDir = new File(srDir,"ORACLE");
		E1AgentUtils.copyDirectory(srcDir,new File(targetDir));
		// copy the SSE and WebDevFeature directories under Thirdparty
		srDir = versionDir + File.separatorChar + "Thirdparty";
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
			compressionUtility = "jdeCompress.exe";
			//Version prior to 9.2
			compressionUtility = baseDir + File.separatorChar  + "system" 
			+ File.separatorChar + "bin32" + File.separatorChar
			+ "jdeCompress.exe"; 
		}else {
			compressionUtility = "jdeZip.exe";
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
		String fileListStatus = "";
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
		String fileListStatus = "";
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


}
