package com.miremex.engine.omniverse_connector;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.SystemPropertyReader;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.awt.Desktop;
import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

/**
 * Read access helper class for Omniverse context
 */
@MireMexInternalAPI
public class OmniverseHelper
{
	/**
	 * Root prim of the stage; PRIM_PREFIX below is built under it.
	 */
	public static final String ROOT_PRIM_NAME = "/World";
	public static final String USD_CONTEXT_COLLECTION_KEY = "UsdCollections";
	
	public static final String OMNIVERSE_PROTOCOL = "omniverse://";
	
	public static final String USDZ_EXTENSION = ".usdz";
	public static final String USD_EXTENSION = ".usd";
	public static final String USDC_EXTENSION = ".usdc";
	public static final String USDA_EXTENSION = ".usda";
	
	public static final int OMNIVERSE_CONNECTOR_DEFAULT_PORT = 4566;
	
	public static final String RELATIVE_SCENE_PREFIX = "omniverse_relative://path/";
	
	/**
	 * Finds path to Omniverse connector executable via AL_OMNIVERSE_CONNECTOR_PATH environment variable,
	 * otherwise relative to the location of the engine code
	 * @return path to Omniverse connector executable or null if it could not be determined
	 */
	public static String getConnectorPath()
	{
		String pathFromEnv = System.getenv("AL_OMNIVERSE_CONNECTOR_PATH");
		// The variable wins even when empty. One leading and one trailing quote are stripped,
		// along with surrounding whitespace.
		if (pathFromEnv != null)
			return pathFromEnv.trim().replaceFirst("^[\"']", "").trim().replaceFirst("[\"']$", "").trim();
		
		try
		{
			// The code source is a directory for unpacked classes or a jar file. For a jar, step
			// to its folder so both cases start from the same level.
			File dir = new File(OmniverseHelper.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			if (!dir.isDirectory())
				dir = dir.getParentFile();
			// Goes two levels above that folder. For a jar at X/a/b/engine.jar this gives
			// X/omniverse-connector/MireMexOmniverseConnector.
			Path result = Path.of(dir.getParentFile().getParentFile().toString(), "omniverse-connector", "MireMexOmniverseConnector");
			String string = result.toString();
			if (SharedUtils.getOS() == SharedUtils.OperatingSystem.WINDOWS)
				string += ".exe";
			return string;
		}
		catch (Exception e)
		{
			// Any failure here, such as a missing code source or a malformed URI, is printed and
			// turned into null.
			e.printStackTrace();
			return null;
		}
	}
	
	private static final String PRIM_PREFIX = "/World/AL_Session/AL_Prim_";
	
	/**
	 * Block for file extension removing and substitution '/' and '\' to '_' in filename for resource placed in {@link UsdContext#getResourceDirectory() resources directory}
	 * @param directory resources directory
	 * @param name resource name (like 'Pallet/entity.dae')
	 * @param absolutePath true if the directory itself should be used, false if its parent should be used
	 * @return path to the resulting .usd file
	 */
	public static String getResourceUsdPath(String directory, String name, boolean absolutePath)
	{
		// The last dot anywhere in name is taken; a dot at position 0 keeps the whole name.
		int fileExtensionBegin = name.lastIndexOf('.');
		name = fileExtensionBegin > 0 ? name.substring(0, fileExtensionBegin) : name;
		name = name.replace('/', '_').replace('\\', '_');
		name += ".usd";
		// Example: directory "C:\res\models", name "Pallet/entity.dae", absolutePath false gives
		// "C:/res/Pallet_entity.usd".
		directory = directory.replace('\\', '/');
		// With absolutePath false the directory must contain a separator, otherwise substring(0,
		// -1) throws.
		String result = absolutePath ? directory : directory.substring(0, directory.lastIndexOf('/'));
		return result + "/" + name;
	}
	
	/**
	 * Detects whether Omniverse connector is installed, i.e. whether the connector executable exists
	 */
	public static boolean isOmniverseConnectorInstalled()
	{
		// Checked before the path lookup, so on macOS this returns false and prints the message on
		// every call.
		if (SharedUtils.getOS() == SharedUtils.OperatingSystem.MACOSX)
		{
			System.err.println(ErrorMessages.omniverseUnsupportedOnMac);
			return false;
		}
		String connectorPath = getConnectorPath();
		if (connectorPath == null || "".equals(connectorPath))
			return false;
		
		// Strips one leading and one trailing quote, e.g. "\"C:\x\conn.exe\"" becomes
		// C:\x\conn.exe.
		connectorPath = connectorPath.trim();
		if (connectorPath.startsWith("\"") || connectorPath.startsWith("'"))
		{
			connectorPath = connectorPath.substring(1).trim();
		}
		if (connectorPath.endsWith("\"") || connectorPath.endsWith("'"))
		{
			connectorPath = connectorPath.substring(0, connectorPath.length() - 1).trim();
		}
		return Files.exists(Path.of(connectorPath));
	}
	
	
	/**
	 * Exports currently loaded model to specified path
	 * @param stagePath path to currently loaded stage file
	 * @param destPath path to resulting file
	 * @param flat true if the result file should have no references to other files
	 * @throws Exception if something gone wrong
	 */
	public static void exportStage(String stagePath, String destPath, boolean flat) throws Exception
	{
		// No installation check is done here; callers are expected to have checked
		// isOmniverseConnectorInstalled first.
		String connectorPathString = getConnectorPath();
		List<String> args = new ArrayList<>();
		args.add(connectorPathString);

		args.add("-e");
		args.add(stagePath);
		args.add("-o");
		args.add(destPath);
		if (flat)
			args.add("-f");
		
		// Runs in the connector's own folder, with its output mixed into this process's console.
		Process process = new ProcessBuilder(args)
				.directory(Path.of(connectorPathString).getParent().toFile())
				.redirectError(ProcessBuilder.Redirect.INHERIT)
				.redirectOutput(ProcessBuilder.Redirect.INHERIT)
				.start();
		// Kills the export if the JVM exits while it runs. The hook is removed once the wait ends.
		Thread hook = new Thread(process::destroy);
		Runtime.getRuntime().addShutdownHook(hook);
		// After the 5-minute timeout the process is destroyed and the exception is thrown.
		try
		{
			if (!process.waitFor(5, TimeUnit.MINUTES))
			{
				process.destroy();
				throw new Exception(ErrorMessages.exportStageFailed);
			}
		}
		finally
		{
			Runtime.getRuntime().removeShutdownHook(hook);
		}
		if (process.exitValue() != 0)
			throw new Exception(ErrorMessages.exportStageFailed);
	}
	
	
	/**
	 * Checks whether {@link #openScene(String)} can be called
	 */
	public static boolean isOpenStageSupported()
	{
		if (SharedUtils.getOS() == SharedUtils.OperatingSystem.MACOSX)
			return false;
		else
		{
			// isDesktopSupported is false in headless environments, so there is no Desktop to ask.
			Desktop desktop = java.awt.Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
			return desktop != null && desktop.isSupported(Desktop.Action.BROWSE);
		}
	}
	
	
	/**
	 * Tries to open given scenePath externally
	 * @param scenePath
	 * @return true if the open action was successful
	 */
	public static boolean openScene(String scenePath)
	{
		if (scenePath == null || scenePath.isBlank())
			return false;
		
		Desktop desktop = java.awt.Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
		if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE))
		{
			try
			{
				if (scenePath.startsWith(OMNIVERSE_PROTOCOL))
					desktop.browse(URI.create(scenePath));
				else
					desktop.open(new File(scenePath).getParentFile());
				// True only means the request was handed to the desktop, not that a viewer
				// started.
				return true;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return false;
			}
		}
		else
			return false;
	}
	
	public static void openSceneIfNeeded(OmniverseSyncParameters params)
	{
		if (params == null)
			return;
		openSceneIfNeeded(params.getScenePath(), params.isOpenScene());
	}
	
	
	public static void openSceneIfNeeded(String mainScenePath, boolean checkGridParam)
	{
		// Checks run from cheapest to the user's choice; any one of them stops the open.
		if (isRenderModelRun())
			return;
		
		if (!isOpenStageSupported())
			return;
		
		// if user selected automating opening scene
		if (!checkGridParam)
			return;
		
		// if omniverse presentation is used
		if (Boolean.parseBoolean(SystemPropertyReader.getProperty("useOmniversePresentation", "false")))
			return;
		
		openScene(mainScenePath);
	}
	
	public static void startLocalConnectorIfNeeded(String password, boolean startLocalConnectorParam)
	{
		if (isRenderModelRun())
			return;
			
		// if the user has selected no auto connector start
		if (!startLocalConnectorParam)
			return;
			
		// do nothing if connector not installed
		if (!isOmniverseConnectorInstalled())
			return;
			
		String connectorPathString = getConnectorPath();
		List<String> args = new ArrayList<>();
		args.add(connectorPathString);
			
		args.add("-H");
		args.add("localhost");
			
		args.add("-P");
		// The property value is passed through unchecked. Its default equals
		// OMNIVERSE_CONNECTOR_DEFAULT_PORT.
		args.add(SystemPropertyReader.getProperty("standaloneOmniConnectorPort", Integer.toString(4566)));
			
		// An empty password omits the --password option entirely.
		if (!"".equals(password))
		{
			args.add("--password");
			args.add(password);
		}
			
		try
		{
			// The connector is not waited for; it runs alongside the model.
			Process process = new ProcessBuilder(args)
			.directory(Path.of(connectorPathString).getParent().toFile())
			.redirectOutput(ProcessBuilder.Redirect.INHERIT)
			.redirectError(ProcessBuilder.Redirect.INHERIT)
			.start();
			// The connector is destroyed when the JVM shuts down.
			Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
		}
		catch (Exception e)
		{
			// Start failures are only printed; the model continues without a local connector.
			e.printStackTrace();
		}
	}
	
	public static void startLocalConnectorIfNeeded(OmniverseSyncParameters params)
	{
		if (params == null)
			return;
		startLocalConnectorIfNeeded(params.omniPassword(), params.isStartLocalConnector());
	}
	
	public static boolean isRenderModelRun()
	{
		// the model runs neither with a browser nor with omniverse presentation
		return !Boolean.parseBoolean(SystemPropertyReader.getProperty("startBrowser", "true")) && !Boolean.parseBoolean(SystemPropertyReader.getProperty("useOmniversePresentation", "false"));
	}
	
	/**
	 * check if path has valid format or not
	 * @param value Path string to validate
	 * @param checkFile - true if need to check omnivese file or false if need to check view file
	 * @return true if path is valid
	 */
	public static boolean isValidPath(String value, boolean checkFile)
	{
		if(checkFile)
			return isValidOmniversePath(value);
		else
			return isValidOmniversePath(value) || isValidFilePath(value);
	}
	
	private static boolean isValidFilePath(String s)
	{
		try 
		{
			// Only syntax is checked; the file need not exist.
			Path.of(s);
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Checks if passed path is valid omniverse file path
	 * @param value path to check
	 * @return true if path is valid omniverse file path
	 */
	public static boolean isValidOmniversePath(String value)
	{
		try
		{
			//noinspection ResultOfMethodCallIgnored
			URI.create(value.trim());
		}
		catch (IllegalArgumentException e)
		{
			return false;
		}

		value = value.trim().toLowerCase();
		if (value.startsWith(OmniverseHelper.OMNIVERSE_PROTOCOL) && 
			(value.endsWith(OmniverseHelper.USD_EXTENSION)
			|| value.endsWith(OmniverseHelper.USDA_EXTENSION)
			|| value.endsWith(OmniverseHelper.USDC_EXTENSION)
			|| value.endsWith(OmniverseHelper.USDZ_EXTENSION)))
			return true;
		return false;
	}

	public static boolean isValidUsdPath(String path)
	{
		// matches() must cover the whole string. A digit cannot be the first character.
		return path.matches("[A-Za-z_/]([A-Za-z0-9/_])*");
	}

	public static String formatPrimName(String sceneName, String primName)
	{
		String rootPath = PRIM_PREFIX;

		// Examples with primName "Box": no scene gives /World/AL_Session/AL_Prim_Box, and scene
		// "S1" gives /World/AL_Session/AL_Prim_Box_S1.
		boolean fallbackProviderName = sceneName == null || sceneName.length() == 0;
		if (isValidUsdPath(primName))
		{
			if (fallbackProviderName)
				rootPath += primName;
			else if (isValidUsdPath(sceneName))
				rootPath += primName + "_" + sceneName;
			else
				rootPath += primName + "_" + UUID.randomUUID().toString().replace("-", "");
		}
		else
			rootPath += UUID.randomUUID().toString().replace("-", "");

		return rootPath;
	}

	/**
	 * format locally corrected URI for asset the result list consists of 0 or 1 elements
	 * @param assetUri
	 * @return list of all transformable URIs from original
	 */
	public static List<String> formatAssetPath(String assetUri, String scenePath)
	{
		if (assetUri != null && assetUri.startsWith(RELATIVE_SCENE_PREFIX))
		{
			// computes absolute path to asset relative to the scene file location
			String clearFileName = scenePath.replace('\\', '/');
			clearFileName = clearFileName.substring(0, clearFileName.lastIndexOf('/'));
			// replace substitutes every occurrence of the prefix, not only the leading one.
			assetUri = assetUri.replace("omniverse_relative://path/", clearFileName + "/");
		}

		if (assetUri == null || assetUri.length() == 0)
			return new ArrayList<>();

		// The returned list is fixed-size.
		return Arrays.asList(assetUri);
	}

	/**
	 * Add path2 suffix to path1.<br>
	 * If path1 is not defined then only path2 returned
	 * @param path1 common part of path
	 * @param path2 prim specific hierarchy
	 * @return final prim path
	 */
	@MireMexInternalAPI
	public static String combineUsdPaths(String path1, String path2)
	{
		// With path1 null, path2 is returned untouched, even if it is null. Otherwise path2 must
		// not be null.
		if (path1 == null)
			return path2;
		// Only one slash is trimmed on each side: "/World/" + "/Crane" gives "/World/Crane".
		if (path1.endsWith("/"))
			path1 = path1.substring(0, path1.length() - 1);
		if (path2.startsWith("/"))
			path2 = path2.substring(1, path2.length());
		return path1 + "/" + path2;
	}
}
