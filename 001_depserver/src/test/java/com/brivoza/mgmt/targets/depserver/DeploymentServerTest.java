/*
 * Tests the deployment-server target through the platform MBeanServer. Before every test, layOut
 * rebuilds an install under a temporary folder and rewrites jde.ini and a registry export under
 * WINDOWS. register constructs a target under a fresh instance name and registers it, invoke calls
 * operations by JMX, and deregister removes whatever a test left registered. WINDOWS is a fixed
 * relative folder and the MBeanServer serves the whole JVM, so both outlive a single test; each
 * test therefore relies on layOut rewriting the files and on the counter keeping names unique.
 * layOutChange and mappedDriveRegistry add the par file and mapped-drive registry for the
 * tools-release tests.
 */
package com.brivoza.mgmt.targets.depserver;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.brivoza.mgmt.SCFException;
import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The jobs of the target as the agent drives them: constructed on an install path, registered in the
 * platform MBeanServer, operations invoked, deregistered. The working directory is target/, where
 * c:/windows holds jde.ini and the registry of the reg.exe stand-in.
 */
class DeploymentServerTest
{
	static final MBeanServer SERVER = ManagementFactory.getPlatformMBeanServer();
	/**
	 * Relative to the working directory, so its files survive from one test to the next; layOut
	 * rewrites jde.ini and registry.reg each time, so no test sees another's registry.
	 */
	static final Path WINDOWS = Path.of("c:", "windows");
	/**
	 * Counts the tests run so far. layOut increments it before each test, giving DS1, DS2 and so
	 * on, so no two tests register under the same ObjectName in the shared server.
	 */
	static int instances;

	@TempDir
	Path dir;
	Path install;
	String instance;
	DeploymentServer target;
	ObjectName name;

	@BeforeEach
	void layOut() throws Exception
	{
		// The agent home sits under the temporary folder: history.xml, the par files and the
		// depserver_mgmt jdeHome all resolve under it, as the assertions on agent/ paths show.
		System.setProperty("e1agent.home", dir.resolve("agent").toString());
		install = dir.resolve("E920");
		write(install.resolve("system/bin32/ptf.log"), "PTF\n9.2.8.1\n");
		// Must exist for construction to succeed: the first test deletes it and expects the
		// constructor to throw.
		write(install.resolve("system/bin32/jdekrnl.dll"), "");
		write(install.resolve("system/bin32/activConsole.exe"), "");
		// LOG1 points at /jas.log in the root folder, and registration rewrites it to the
		// install's logs/jas.log.
		write(install.resolve("system/classes/jdelog.properties"), "[E1LOG]\nFILE=" + install.resolve("logs/e1root.log") + "\n[LOG1]\nFILE=/jas.log\n");
		write(install.resolve("logs/jde.log"), "");
		write(WINDOWS.resolve("jde.ini"), "[SVR]\nObjectPath=obj\nBinPath=bin32\n[INSTALL]\n");
		// InstallPath matches the install and SecurityPath is empty, the case for which
		// checkifDeploymentServer answers 0; WebInfDir names the folder where the web server's ini
		// files are looked for.
		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + install + "\"\n\"SecurityPath\"=\"\"\n"
				+ "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\HTMLWebServer]\n\"WebInfDir\"=\"" + dir.resolve("webdev") + "\"\n");
		instance = "DS" + (++instances);
	}

	@AfterEach
	void deregister() throws Exception
	{
		// name stays null in tests that never register, and some tests unregister the target
		// themselves, so both cases are checked before unregistering.
		if (name != null && SERVER.isRegistered(name))
		{
			SERVER.unregisterMBean(name);
		}
	}

	static Path write(Path file, String text) throws IOException
	{
		Files.createDirectories(file.getParent());
		// Returns the file so that a test can delete it, and its parent, afterwards.
		return Files.writeString(file, text);
	}

	static void registry(String keys) throws IOException
	{
		// The header line is always written, so registry("") leaves an export with no keys at all.
		write(WINDOWS.resolve("registry.reg"), "Windows Registry Editor Version 5.00\n\n" + keys);
	}

	DeploymentServer register() throws Exception
	{
		target = new DeploymentServer(instance, install.toString());
		name = SERVER.registerMBean(target, new ObjectName("jde:instanceName=" + instance + ",targetType=depserver")).getObjectName();
		// Set after registration and then created on disk, so each target gets a script folder
		// inside its own install.
		target.setScriptDir(install.resolve("scriptFiles").toString());
		new File(target.getScriptDir()).mkdirs();
		return target;
	}

	Object invoke(String operation, Object... args) throws Exception
	{
		String[] signature = new String[args.length];
		for (int i = 0; i < args.length; i++)
		{
			// Varargs box an int argument to Integer, whose class name would not match an int
			// parameter, so it is mapped to "int". invoke("changeComponentwithSteps", "0") sends
			// the signature ["java.lang.String"]. A null argument would fail at getClass.
			signature[i] = args[i] instanceof Integer ? "int" : args[i].getClass().getName();
		}
		return SERVER.invoke(name, operation, args, signature);
	}

	@Test
	void constructionTrimsThePathAndReadsTheBuildNumber() throws Exception
	{
		// The two trailing separators are dropped: the constructor reports the path without them.
		DeploymentServer server = new DeploymentServer(instance, install + File.separator + File.separator);
		assertEquals(install.toString(), server.getInstallPath());
		assertEquals("9.2.8.1", server.getVersion());
		assertEquals("Invalid install location.", assertThrows(Exception.class, () -> new DeploymentServer(instance, File.separator)).getMessage());
		Files.delete(install.resolve("system/bin32/jdekrnl.dll"));
		assertThrows(Exception.class, () -> new DeploymentServer(instance, install.toString()));
	}

	@Test
	void ptfLogGivesTheBitnessSuffixFromItsFolder() throws Exception
	{
		register();
		assertEquals("9.2.8.1_X86", target.readDeploymentServerFile(install.toString(), 1));
		Files.move(install.resolve("system/bin32"), install.resolve("system/bin64"));
		assertEquals("9.2.8.1_X64", target.readDeploymentServerFile(install.toString(), 1));
		assertEquals("9.2.8.1", target.readDeploymentServerFile(install.toString(), 0));
		assertEquals("", target.readDeploymentServerFile(dir.resolve("none").toString(), 1));
	}

	@Test
	void registrationCreatesThePropertiesManagersAndDeregistrationRemovesThem() throws Exception
	{
		register();
		// The manager's name adds metricName and metricType to the target's own key properties,
		// which is how the query after deregistration finds any MBean under this instance.
		ObjectName jdelog = new ObjectName("jde:instanceName=" + instance + ",targetType=depserver,metricName=jdelog.properties_manager,metricType=config");
		assertTrue(SERVER.isRegistered(jdelog));
		// the LOG1 file had a root folder: it is moved under the install's logs
		assertTrue(Files.readString(install.resolve("system/classes/jdelog.properties")).contains("FILE=" + install.resolve("logs/jas.log")));
		SERVER.unregisterMBean(name);
		assertFalse(SERVER.isRegistered(jdelog));
		// Deregistering the target must take every MBean with its instanceName along, not only the
		// properties manager.
		assertTrue(SERVER.queryNames(new ObjectName("jde:instanceName=" + instance + ",*"), null).isEmpty());
	}

	@Test
	void reloadLogFilesCountsLogsAndRotatedLogsButNoLocks() throws Exception
	{
		// The logs folder holds jde.log, jas.log.1, jas.log.lck and readme.txt. The expected count
		// of 2 covers jde.log and the rotated jas.log.1; the lock file and the text file are not
		// counted.
		write(install.resolve("logs/jas.log.1"), "");
		write(install.resolve("logs/jas.log.lck"), "");
		write(install.resolve("logs/readme.txt"), "");
		register();
		invoke("reloadLogFiles");
		assertEquals(2, target.getLogCount());
	}

	@Test
	void performDefaultConfigPointsTheManagementSectionAtTheAgent() throws Exception
	{
		register();
		invoke("performDefaultConfig", "servergroup");
		ObjectName mgmt = new ObjectName("jde:instanceName=" + instance + ",targetType=depserver,metricType=config,metricName=depserver_mgmt");
		// jdeHome of the management section is the e1agent.home set in layOut, and instanceName is
		// this test's instance.
		assertEquals(dir.resolve("agent").toString(), SERVER.getAttribute(mgmt, "jdeHome"));
		assertEquals(instance, SERVER.getAttribute(mgmt, "instanceName"));
		assertTrue(Files.isDirectory(install.resolve("logs")));
	}

	@Test
	void installStoresTheVersionAndUninstallDetachesWithHistory() throws Exception
	{
		register();
		assertEquals(true, invoke("install"));
		assertEquals("9.2.8.1", target.getVersion());
		// stop is called with an empty string and leaves the target in state 1 before uninstall.
		invoke("stop", "");
		assertEquals(1, target.getState());
		assertEquals(true, invoke("uninstall"));
		// Uninstall writes its history under the agent's targets folder for this instance and
		// empties jdeHome.
		String history = Files.readString(dir.resolve("agent/targets/" + instance + "/history.xml"));
		assertTrue(history.contains("type=\"uninstall\""), history);
		ObjectName mgmt = new ObjectName("jde:instanceName=" + instance + ",targetType=depserver,metricType=config,metricName=depserver_mgmt");
		assertEquals("", SERVER.getAttribute(mgmt, "jdeHome"));
	}

	@Test
	void checkifDeploymentServerReadsTheRegistryExport() throws Exception
	{
		register();
		// With the default export the key sits outside Wow6432Node, so the 64-bit view is
		// reported, and there is no DeploymentMap.
		assertEquals(0, invoke("checkifDeploymentServer"));
		assertFalse(target.getIsDeploymentMapDrive());
		assertTrue(target.get64BitReg());

		// the 32-bit view, a mapped drive with .reg escaping
		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + install.toString().toUpperCase()
				+ "\"\n\"DeploymentMap\"=\"\\\\\\\\DEP1\\\\E920\"\n");
		// The install path was written upper-cased and still matches. The .reg escaping of the
		// DeploymentMap value is undone, each doubled backslash in the export becoming one.
		assertEquals(0, invoke("checkifDeploymentServer"));
		assertFalse(target.get64BitReg());
		assertTrue(target.getIsDeploymentMapDrive());
		assertEquals("\\\\DEP1\\E920", target.getDeploymentMapDrive());

		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + dir.resolve("other") + "\"\n");
		// The return codes are 1 when InstallPath names another folder, 2 when SecurityPath is not
		// empty, and 0 again for an export with no keys.
		assertEquals(1, invoke("checkifDeploymentServer"));
		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + install + "\"\n\"SecurityPath\"=\"x\"\n");
		assertEquals(2, invoke("checkifDeploymentServer"));
		registry("");
		assertEquals(0, invoke("checkifDeploymentServer"));
	}

	@Test
	void oracleClientChecksWantTheirOwnClientFirstOnThePath() throws Exception
	{
		register();
		assertEquals(false, invoke("getOracleClient64Bit"));
		assertEquals(false, invoke("getOracleClient32Bit"));
		assertEquals(false, invoke("checkEnvironmentVariable64Bit"));
		assertEquals(false, invoke("checkEnvironmentVariable32Bit"));

		// The 64-bit client home is registered under SOFTWARE\ORACLE and the 32-bit one under
		// Wow6432Node; each case below appends a system Path value to this text.
		String clients = "[HKEY_LOCAL_MACHINE\\SOFTWARE\\ORACLE\\KEY_OraClient12Home1]\n\"ORACLE_HOME\"=\"C:\\\\app\\\\client64\"\n"
				+ "[HKEY_LOCAL_MACHINE\\SOFTWARE\\Wow6432Node\\Oracle\\KEY_OraClient12Home1_32bit]\n\"ORACLE_HOME\"=\"C:\\\\app\\\\client32\"\n"
				+ "[HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Control\\Session Manager\\Environment]\n\"Path\"=";
		registry(clients + "\"C:\\\\Windows;C:\\\\APP\\\\client64\\\\bin;C:\\\\app\\\\client32\\\\bin\"\n");
		// Both clients are found from their ORACLE_HOME values, and the 64-bit home is reported as
		// registered even though Path spells it in upper case.
		assertEquals(true, invoke("getOracleClient64Bit"));
		assertEquals(true, invoke("getOracleClient32Bit"));
		assertEquals("C:\\app\\client64", target.get64BitOracleClientPath());
		// With client64\bin listed before client32\bin only the 64-bit check passes; reversing the
		// order below flips both results.
		assertEquals(true, invoke("checkEnvironmentVariable64Bit"));
		assertEquals(false, invoke("checkEnvironmentVariable32Bit"));

		registry(clients + "\"C:\\\\app\\\\client32\\\\bin;C:\\\\app\\\\client64\\\\bin\"\n");
		assertEquals(false, invoke("checkEnvironmentVariable64Bit"));
		assertEquals(true, invoke("checkEnvironmentVariable32Bit"));
	}

	@Test
	void saveAndRestoreIniFilesRoundTrip() throws Exception
	{
		// These are the four files saveINIFiles backs up from the web server's WEB-INF/classes.
		// Each holds its own name, so a restored file can be recognised.
		Path classes = dir.resolve("webdev/WEB-INF/classes");
		for (String name : new String[] {"jdbj.ini", "jas.ini", "jdelog.properties", "tnsnames.ora"})
		{
			write(classes.resolve(name), name + " saved");
		}
		write(install.resolve("OneWorld Client Install/install/oraparam.ini"), "[Oracle]\n");
		write(install.resolve("OneWorld Client Install/InstallManager.htm"), "<html/>");
		register();
		// The registry is read first; as the next test shows, saveINIFiles fails when the export
		// has no HTMLWebServer key.
		invoke("checkifDeploymentServer");
		assertEquals(true, invoke("getwebDirINIpath"));
		assertEquals(true, invoke("saveINIFiles"));
		// oraparam.ini from the client install is saved under backupSpecialFiles/Install.
		assertTrue(Files.exists(install.resolve("backupSpecialFiles/Install/oraparam.ini")));
		Files.writeString(classes.resolve("jas.ini"), "changed");
		assertEquals(true, invoke("restoreINIFiles"));
		// restoreINIFiles copies the saved jas.ini back over the changed one.
		assertEquals("jas.ini saved", Files.readString(classes.resolve("jas.ini")));
	}

	@Test
	void saveIniFilesFailsWhenAFileCannotBeSavedOrTheWebServerIsUnknown() throws Exception
	{
		write(install.resolve("OneWorld Client Install/install/oraparam.ini"), "[Oracle]\n");
		write(dir.resolve("webdev/WEB-INF/classes/jdbj.ini"), "jdbj.ini");
		register();
		invoke("checkifDeploymentServer");
		// a folder left where a saved file goes cannot be replaced by it
		Path leftover = write(install.resolve("backupSpecialFiles/classes/jdbj.ini/left"), "");
		assertEquals(false, invoke("saveINIFiles"));
		Files.delete(leftover);
		Files.delete(leftover.getParent());
		// The oraparam.ini saved by the previous attempt is deleted, so that a blocking folder can
		// take its place.
		Files.delete(install.resolve("backupSpecialFiles/Install/oraparam.ini"));
		leftover = write(install.resolve("backupSpecialFiles/Install/oraparam.ini/left"), "");
		assertEquals(false, invoke("saveINIFiles"));
		Files.delete(leftover);
		Files.delete(leftover.getParent());
		// With both blocking folders gone, the save succeeds even though files from the earlier
		// attempts remain.
		assertEquals(true, invoke("saveINIFiles"));
		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + install + "\"\n");
		// An export without the HTMLWebServer key leaves the web server's folder unknown, so
		// saveINIFiles fails.
		assertEquals(false, invoke("saveINIFiles"));
	}

	@Test
	void oraparamAndJdeIniKeepWhatIsNotTheirsToChange() throws Exception
	{
		register();
		Path oraparam = write(install.resolve("OneWorld Client Install/install/oraparam.ini"), "[Oracle]\nDATABYPATHCODE=DV920\n");
		// without the saved oraparam.ini there is nothing to carry over
		invoke("processOraparamIni", install.toString(), dir.resolve("saved").toString());
		assertEquals("[Oracle]\nDATABYPATHCODE=DV920\n", Files.readString(oraparam));
		write(WINDOWS.resolve("jde.ini"), "[SVR]\nSourcePath=src\nSourceVPath=sourcev\n[INSTALL]\n");
		// SourcePath becomes source and SourceVPath stays as it was; checking both lines together
		// also shows that their order is kept.
		invoke("setJDEINIsettings", install.toString());
		assertTrue(Files.readString(WINDOWS.resolve("jde.ini")).contains("SourcePath=source\nSourceVPath=sourcev\n"));
	}

	@Test
	void checkExistFileTakesTheSetupFilesFromTheEsuAsuTemplates() throws Exception
	{
		register();
		// Without the templates the answer is false. Once setup.exe and setup.inf exist under CD
		// Templates/Esu & Asu, they are copied to the install root.
		assertEquals(false, invoke("checkExistFile"));
		write(install.resolve("CD Templates/Esu & Asu/setup.exe"), "exe");
		write(install.resolve("CD Templates/Esu & Asu/setup.inf"), "inf");
		assertEquals(true, invoke("checkExistFile"));
		assertEquals("inf", Files.readString(install.resolve("setup.inf")));
	}

	@Test
	void checkRunningProcessScansTheTaskList() throws Exception
	{
		register();
		assertEquals(true, invoke("checkRunningProcess"));
	}

	/** The install and the new component's par file, laid out for a tools-release change. */
	void layOutChange(boolean bin64) throws Exception
	{
		// Every file of the current client install holds old, so a test can tell which files the
		// change replaced.
		Path client = install.resolve("OneWorld Client Install");
		for (String file : new String[] {"install/oraparam.ini", "stage/s.txt", "misc/m.txt", "InstallManager.htm", "OracleLogo.gif",
				"InstallManager.exe", "InstallManager.ico", "Thirdparty/ORACLE/o.txt", "Thirdparty/SSE/s.txt", "Thirdparty/WebDevFeature/w.txt"})
		{
			write(client.resolve(file), "old");
		}
		write(install.resolve("setup.exe"), "");
		write(install.resolve("setup.inf"), "");
		write(install.resolve("system/jre/bin/java.exe"), "");
		write(install.resolve("systemcomp/system.zip"), "");
		Path par = dir.resolve("agent/components/DS_9.2.9.0.par");
		Files.createDirectories(par.getParent());
		// A jar: URI opens the zip as a file system, and create makes a new archive. Closing it in
		// try-with-resources writes the archive to disk before the test registers the target.
		try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + par.toUri()), Map.of("create", "true")))
		{
			// With bin32 here, the step-one test sees bitness 32 reported; bin64 is what forces
			// multi-foundation in the last test.
			String bin = bin64 ? "system/bin64/" : "system/bin32/";
			for (String file : new String[] {bin + "ptf.log", bin + "jdekrnl.dll", bin + "activConsole.exe", "system/classes/jdelog.properties",
					"Client/install/oraparam.ini", "Client/stage/s.txt", "Client/misc/m.txt", "Client/InstallManager.htm", "Client/OracleLogo.gif",
					"Client/InstallManager.exe", "Client/InstallManager.ico", "ThirdParty/ORACLE/o.txt", "ThirdParty/SSE/s.txt", "ThirdParty/WebDevFeature/w.txt"})
			{
				// the multi-foundation download reads the client install as client/
				for (String name : file.startsWith("Client/") ? new String[] {file, "c" + file.substring(1)} : new String[] {file})
				{
					Path entry = zip.getPath(name);
					Files.createDirectories(entry.getParent());
					Files.writeString(entry, file.endsWith("ptf.log") ? "PTF\n9.2.9.0\n" : "new");
				}
			}
			// the compression program of the new system: the stand-in of stubs/windows
			Files.copy(Path.of("..", "..", "stubs", "windows", "jde", "jdeZip.exe"), zip.getPath(bin + "jdeZip.exe"));
		}
	}

	@Test
	void toolsReleaseChangeRunsItsStepsAndRecordsTheChange() throws Exception
	{
		layOutChange(false);
		register();
		// 0 selects the single-foundation path. After the preparation call,
		// changeComponentwithSteps with 0 runs the whole change, while 1 only downloads, as
		// stepOneOnlyDownloadsTheComponent shows.
		target.setMultiFoundation("0");
		assertEquals("success", invoke("changeComponentWithUserName", "DS_9.2.9.0", "JDE"));
		assertEquals("success", invoke("changeComponentwithSteps", "0"));
		assertEquals("9.2.9.0", target.getVersion());
		assertEquals("DS_9.2.9.0", target.getComponentName());
		assertEquals("new", Files.readString(install.resolve("OneWorld Client Install/stage/s.txt")));
		// The old bin32 system is compressed into systemcomp, and the registry export gains an
		// Install.ini key for the new build.
		assertTrue(Files.exists(install.resolve("systemcomp/bin32.zip")));
		String history = Files.readString(dir.resolve("agent/targets/" + instance + "/history.xml"));
		assertTrue(history.contains("newComponent=\"DS_9.2.9.0\"") && history.contains("userName=\"JDE\""), history);
		assertTrue(Files.readString(WINDOWS.resolve("registry.reg")).contains("Install.ini\\9.2.9.0]"));
		// the metrics were reloaded for the new component
		assertNotNull(SERVER.getAttribute(new ObjectName("jde:instanceName=" + instance + ",targetType=depserver,metricType=config,metricName=depserver_mgmt"), "jdeHome"));
	}

	/** The registry of the install, whose deployment map drive is the folder map. */
	void mappedDriveRegistry(Path map) throws IOException
	{
		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + install + "\"\n\"DeploymentMap\"=\"" + map + "\"\n"
				+ "[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\HTMLWebServer]\n\"WebInfDir\"=\"" + dir.resolve("webdev") + "\"\n");
	}

	@Test
	void multiFoundationOnAMappedDrivePointsItsInstallManagerAtTheDrive() throws Exception
	{
		layOutChange(false);
		Path map = dir.resolve("map");
		// The mapped drive is a second system with its own ptf.log, JRE and client install, plus
		// the package_inf folder that receives MultiFile.txt.
		write(map.resolve("system/bin32/ptf.log"), "PTF\n9.2.8.1\n");
		write(map.resolve("system/jre/bin/java.exe"), "");
		write(map.resolve("OneWorld Client Install/install/oraparam.ini"), "CurrentReleaseMasterPath=\\\\DEP1\\E920\n");
		write(map.resolve("OneWorld Client Install/misc/m.txt"), "old");
		write(map.resolve("OneWorld Client Install/InstallManager.htm"), "<p link=\"setup.exe\">oee12setup</p>\n");
		Files.createDirectories(map.resolve("package_inf"));
		mappedDriveRegistry(map);
		register();
		target.setMultiFoundation("2");
		assertEquals("success", invoke("changeComponentWithUserName", "DS_9.2.9.0", "JDE"));
		assertEquals("success", invoke("changeComponentwithSteps", "0"));
		// The relative setup.exe link becomes an absolute path under the map's OneWorld Client
		// Install, and the line is rewritten with twelve spaces of indentation.
		assertEquals("            <p link=\"" + map + File.separator + "OneWorld Client Install" + File.separator + "setup.exe\">oee12setup</p>\n",
				Files.readString(map.resolve("foundation_9.2.9.0_X86/OneWorld Client Install/InstallManager.htm")));
		assertTrue(Files.readString(map.resolve("package_inf/MultiFile.txt")).startsWith("MF,E920,"));
	}

	@Test
	void failedChangeOnAMappedDriveRestoresEachSystemFromItsOwnBackup() throws Exception
	{
		layOutChange(false);
		// without its compression program the new system cannot be compressed
		try (FileSystem zip = FileSystems.newFileSystem(URI.create("jar:" + dir.resolve("agent/components/DS_9.2.9.0.par").toUri()), Map.of()))
		{
			Files.delete(zip.getPath("system/bin32/jdeZip.exe"));
		}
		Path map = dir.resolve("map");
		write(map.resolve("system/bin32/ptf.log"), "PTF\n9.2.7.0\n");
		write(map.resolve("system/jre/bin/java.exe"), "");
		write(map.resolve("systemcomp/system.zip"), "");
		// Copies the client install's layout onto the map, every file holding old.
		try (var files = Files.walk(install.resolve("OneWorld Client Install")))
		{
			for (Path file : files.filter(Files::isRegularFile).toList())
			{
				write(map.resolve(install.relativize(file)), "old");
			}
		}
		mappedDriveRegistry(map);
		register();
		target.setMultiFoundation("0");
		invoke("changeComponentWithUserName", "DS_9.2.9.0", "JDE");
		// e is the MBeanServer's wrapper and its cause is the operation's exception; that
		// exception's cause carries the restore message.
		Exception e = assertThrows(Exception.class, () -> invoke("changeComponentwithSteps", "0"));
		assertEquals("Change component failed. Restored the original tools release for instance " + instance, e.getCause().getCause().getMessage());
		// Each system is back at its own build, not at one shared copy.
		assertEquals("PTF\n9.2.8.1\n", Files.readString(install.resolve("system/bin32/ptf.log")));
		assertEquals("PTF\n9.2.7.0\n", Files.readString(map.resolve("system/bin32/ptf.log")));
	}

	@Test
	void stepOneOnlyDownloadsTheComponent() throws Exception
	{
		layOutChange(false);
		register();
		target.setMultiFoundation("0");
		invoke("changeComponentWithUserName", "DS_9.2.9.0", "JDE");
		assertEquals("success", invoke("changeComponentwithSteps", "1"));
		// Step 1 unpacks the par into TRdownload and leaves the installed build at 9.2.8.1.
		assertEquals("PTF\n9.2.9.0\n", Files.readString(install.resolve("TRdownload/system/bin32/ptf.log")));
		assertEquals("9.2.8.1", target.readDeploymentServerFile(install.toString(), 0));
		assertEquals("32", target.getNewComponentBitness());
	}

	@Test
	void initializeStopsWhenTheRegistryNamesAnotherInstall() throws Exception
	{
		layOutChange(false);
		// An InstallPath naming another folder stops the change before any step runs, with an
		// SCFException as the cause.
		registry("[HKEY_LOCAL_MACHINE\\SOFTWARE\\JDEdwards\\OneWorld\\install.ini\\E920]\n\"InstallPath\"=\"" + dir.resolve("other") + "\"\n");
		register();
		Exception e = assertThrows(Exception.class, () -> invoke("changeComponentWithUserName", "DS_9.2.9.0", "JDE"));
		assertTrue(e.getCause() instanceof SCFException);
	}

	@Test
	void sixtyFourBitComponentIsForcedToMultiFoundationAndNeedsA64BitJre() throws Exception
	{
		layOutChange(true);
		register();
		// The REST variant takes multi-foundation and a JRE path as extra arguments. For a 64-bit
		// component the 0 passed in is overridden to 2, and an empty JRE path is refused.
		Exception empty = assertThrows(Exception.class, () -> invoke("changeComponentWithUserName_RestApi", "DS_9.2.9.0", "JDE", "0", ""));
		assertTrue(empty.getCause().getMessage().startsWith("JRE Path is empty"));
		assertEquals("2", target.getMultiFoundation());
		write(dir.resolve("jre32/bin/java.exe"), "");
		// A release file declaring OS_ARCH x86 marks the folder as a 32-bit JRE, which the 64-bit
		// component rejects.
		write(dir.resolve("jre32/release"), "OS_ARCH=\"x86\"\n");
		Exception invalid = assertThrows(Exception.class, () -> invoke("changeComponentWithUserName_RestApi", "DS_9.2.9.0", "JDE", "1", dir.resolve("jre32").toString()));
		assertTrue(invalid.getCause().getMessage().contains("is not a valid 64-bit JRE path"));
	}
}
