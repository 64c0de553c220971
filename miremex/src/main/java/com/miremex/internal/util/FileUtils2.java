package com.miremex.internal.util;

import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.engine.internal.presentation.SharedUtils.MacProcessor;
import com.miremex.engine.internal.presentation.SharedUtils.OperatingSystem;
import com.miremex.util.Logger;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.Objects;

import org.eclipse.swt.program.Program;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * The platform the IDE runs on, and the desktop's file browser: opening folders and files and
 * showing a file in its folder.
 */
public final class FileUtils2 {
	public static final OperatingSystem WINDOWS = OperatingSystem.WINDOWS;
	public static final OperatingSystem MAC_OS = OperatingSystem.MACOSX;

	/**
	 * The parts of the IDE that can be switched off, each by the system property
	 * "miremex.feature.NAME" set to false; all are on by default. The Java editor's model input,
	 * outline and navigation; the palette's favorites page; the model tree's split-file menu and the
	 * split file format; opening a type of the Java editor in the graphical editor; the cloud's nodes
	 * in the model tree; test experiments; run configurations' sources; the export's lib folder,
	 * remembered folder and model folder browsing.
	 */
	public enum Features {
		FULL_JAVA_EDITOR, OUTLINE, JAVA_NAVIGATION, FAVORITE_PALETTE, SPLIT_MENU, ALP_SPLIT,
		OPEN_TYPES_IN_GRAPHICAL_EDITOR, CLOUD, TEST_EXPERIMENTS, RUN_CONFIGURATION_SOURCE, LIB_FOLDER,
		REMEMBER_FOLDER, MODEL_FOLDER_BROWSING;

		public boolean isEnabled() {
			return !"false".equalsIgnoreCase(System.getProperty("miremex.feature." + name()));
		}
	}

	/**
	 * The features as the palette, the Java editor and the model tree read them.
	 */
	public static final class FeatureSettings {
		public final Features openTypesInGraphicalEditor = Features.OPEN_TYPES_IN_GRAPHICAL_EDITOR;

		public boolean isFavoritesEnabled() {
			return Features.FAVORITE_PALETTE.isEnabled();
		}

		public boolean isCloudEnabled() {
			return Features.CLOUD.isEnabled();
		}
	}

	public static final class CloudFeatures {
		public final FeatureSettings featureSettings = preferences;
	}

	public static final FeatureSettings preferences = new FeatureSettings();
	public static final CloudFeatures cloudFeatures = new CloudFeatures();
	public static final FileUtils2 instance = new FileUtils2();

	public final FeatureSettings features = preferences;

	private FileUtils2() {
	}

	public static boolean isTestingEnabled() {
		return Features.TEST_EXPERIMENTS.isEnabled();
	}

	public static boolean isTestExperimentsEnabled() {
		return Features.TEST_EXPERIMENTS.isEnabled();
	}

	public static boolean isRunConfigurationSourceAvailable() {
		return Features.RUN_CONFIGURATION_SOURCE.isEnabled();
	}

	public static boolean useLibFolder() {
		return Features.LIB_FOLDER.isEnabled();
	}

	public static boolean isRememberFolderAvailable() {
		return Features.REMEMBER_FOLDER.isEnabled();
	}

	public static boolean isModelFolderBrowsingSupported() {
		return Features.MODEL_FOLDER_BROWSING.isEnabled();
	}

	/**
	 * @return whether the workbench has the Java type hierarchy view that the editor's hierarchy
	 *         commands open
	 */
	public static boolean isHierarchyEnabled() {
		return PlatformUI.isWorkbenchRunning()
				&& PlatformUI.getWorkbench().getViewRegistry().find("org.eclipse.jdt.ui.TypeHierarchy") != null;
	}

	public static OperatingSystem getOperatingSystem() {
		return SharedUtils.getOS();
	}

	public static boolean isMac() {
		return getOperatingSystem() == MAC_OS;
	}

	public static boolean isMacAarch64() {
		return isMac() && SharedUtils.getMacProcessor() == MacProcessor.ARM;
	}

	/**
	 * @return whether no Chromium is made for this platform (jcefmaven names none for its system
	 *         and processor)
	 */
	public static boolean isChromiumUnsupported() {
		try {
			me.friwi.jcefmaven.EnumPlatform.getCurrentPlatform();
			return false;
		} catch (me.friwi.jcefmaven.UnsupportedPlatformException e) {
			return true;
		}
	}

	/**
	 * @return whether the system's browser is to show the 3D preview rather than Chromium: on
	 *         macOS, where the AWT frame that holds Chromium cannot be embedded in an SWT window
	 */
	public static boolean isSystemBrowserPreferred() {
		return isMac();
	}

	/**
	 * @return whether SWT can embed the Edge browser: on Windows, where the WebView2 runtime ships
	 *         with the system
	 */
	public static boolean isEdgeBrowserAvailable() {
		return getOperatingSystem() == WINDOWS;
	}

	/**
	 * @return whether the 3D preview can be shown only in the external browser: on Linux with no
	 *         Chromium, where the SWT browser would need a WebKitGTK that the IDE does not ship
	 */
	public static boolean isExternalPreviewOnly() {
		return getOperatingSystem() == OperatingSystem.LINUX && isChromiumUnsupported();
	}

	/**
	 * @return whether models can be rendered only locally: without the Omniverse connector
	 */
	public static boolean isLocalRenderOnly() {
		return !OmniverseHelper.isOmniverseConnectorInstalled();
	}

	/**
	 * @return whether a program on this machine opens the USDZ scenes that local rendering writes
	 */
	public static boolean isLocalViewerAvailable() {
		return Program.findProgram("usdz") != null;
	}

	/**
	 * @return whether the IDE runs from compiled class folders rather than from its packaged jars
	 */
	public static boolean isRunningFromSources() {
		CodeSource source = FileUtils2.class.getProtectionDomain().getCodeSource();
		if (source == null)
			return false;
		try {
			return new File(source.getLocation().toURI()).isDirectory();
		} catch (URISyntaxException | IllegalArgumentException e) {
			return false;
		}
	}

	/**
	 * @return the javadoc tool of the Java runtime the IDE runs on
	 */
	public static String getJavadocPath() {
		String tool = getOperatingSystem() == WINDOWS ? "javadoc.exe" : "javadoc";
		return new File(new File(System.getProperty("java.home"), "bin"), tool).getPath();
	}

	/**
	 * @return whether two property values are the same; arrays are compared by their items
	 */
	public static boolean areEqual(Object first, Object second) {
		return Objects.deepEquals(first, second);
	}

	/**
	 * Opens the folder in the desktop's file browser.
	 */
	public static void openFolder(String path) {
		openFile(path);
	}

	/**
	 * Opens the file (or folder) with the program the desktop associates with it.
	 */
	public static void openFile(String path) {
		if (!Program.launch(path))
			Logger.warning("No program opens %s", path);
	}

	/**
	 * Shows the file selected in its folder: Explorer and Finder select it; elsewhere the folder is
	 * opened.
	 */
	public static void revealFile(String path) {
		File file = new File(path);
		try {
			if (getOperatingSystem() == WINDOWS)
				new ProcessBuilder("explorer.exe", "/select," + file.getAbsolutePath()).start();
			else if (getOperatingSystem() == MAC_OS)
				new ProcessBuilder("open", "-R", file.getAbsolutePath()).start();
			else
				openFolder(file.getAbsoluteFile().getParent());
		} catch (IOException e) {
			Logger.log(e, "Cannot show %s", path);
		}
	}

	/**
	 * Hides the view in the active workbench page, if it is open there.
	 */
	public static void hideView(String viewId) {
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null)
			return;
		IViewPart view = page.findView(viewId);
		if (view != null)
			page.hideView(view);
	}

	// members used by app

	/**
	 * The install type whose Java runtime ships inside the installation; that runtime is made
	 * known to the Java tools.
	 */
	public static final int OS_TYPE_JRE_SETUP = 1;

	/**
	 * The platform whose popups are placed 8 px off: GTK on Linux.
	 */
	public static final OperatingSystem PLATFORM_WITH_POPUP_OFFSET = OperatingSystem.LINUX;

	/**
	 * @return {@link #OS_TYPE_JRE_SETUP} when the running Java lies inside the installation, else 0
	 */
	public static int getOsType() {
		org.eclipse.osgi.service.datalocation.Location install = org.eclipse.core.runtime.Platform.getInstallLocation();
		if (install == null)
			return 0;
		java.nio.file.Path javaHome = new File(System.getProperty("java.home")).getAbsoluteFile().toPath();
		return javaHome.startsWith(new File(install.getURL().getFile()).getAbsoluteFile().toPath()) ? OS_TYPE_JRE_SETUP : 0;
	}
}
