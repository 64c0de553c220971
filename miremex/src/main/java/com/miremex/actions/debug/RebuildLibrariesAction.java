/*
 * Debug action that rebuilds five bundled libraries from their model sources. run finds the
 * directory that holds the plugin bundles and calls rebuildLibrary once per library, with flags
 * for progress display, synchronous export and reloading. Each rebuild works on the global
 * workspace context: it drops any loaded library backed by the target jar, opens the library's
 * .alp model, builds and exports it into that jar, closes the model and optionally loads the new
 * jar.
 */
package com.miremex.actions.debug;

import com.miremex.actions.AbstractSimpleAction;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.OpenModelAction;
import com.miremex.actions.model.ExportLibraryAction;
import com.miremex.actions.model.ModelExporter;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.support.ExportType;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class RebuildLibrariesAction extends AbstractSimpleAction {
	public static boolean SHOW_IN_FILE_MENU = false;
	
	public RebuildLibrariesAction () {
		super();
		setId("com.miremex.actions.RebuildLibrariesAction");
		setText("Rebuild libraries action");
	}
	
	@Override
	public void run() {
		try {
			// The parent of the bundle's own file or folder is the directory of sibling plugins
			// where the library folders are looked up by name.
			File pluginsDir = FileLocator.getBundleFile(MireMexUIPlugin.getDefault().getBundle());
			File directory = new File(pluginsDir.getParent());
			if (!directory.isDirectory()) {
				System.out.println("Can't get plugin's path");
				return;
			}
			//PML
			rebuildLibrary(directory, "com.miremex.process_modeling_library", 
					"Process Modeling Library.alp", 
					"ProcessModelingLibrary.jar", 
					true, true, true);
			//Pedestrian
			rebuildLibrary(directory, "com.miremex.pedestrian_library", 
					"Pedestrian Library.alp", 
					"PedestrianLibrary.jar", 
					true, true, false);
			//Rail
			rebuildLibrary(directory, "com.miremex.rail_library", 
					"Rail Library.alp", 
					"RailLibrary.jar", 
					true, false, false);
			//RTL
			rebuildLibrary(directory, "com.miremex.road_traffic_library", 
					"Road Traffic Library.alp", 
					"RoadTrafficLibrary.jar", 
					true, false, false);
			//MHL
			rebuildLibrary(directory, "com.miremex.material_handling_library", 
					"Material Handling Library.alp", 
					"MaterialHandlingLibrary.jar", 
					true, false, false);			
		} catch (IOException e) {
			System.out.println("Can't get plugin's path");
			e.printStackTrace();
			return;
		}
	}
	
	/**
	 * Expects pluginDir/libFolder/models/alpFile and pluginDir/libFolder/lib/jarFile to exist.
	 * Each failing step prints a message and returns, leaving any earlier changes to the context
	 * in place.
	 */
	private void rebuildLibrary(File pluginDir, String libFolder, String alpFile, String jarFile, boolean showProgress, boolean sync, boolean reload) {
		String pathPrefix = pluginDir.getPath() + File.separator + libFolder + File.separator;
		String alpPath = pathPrefix + "models" + File.separator + alpFile;
		File alp = new File(alpPath);
		if (!alp.isFile()) {
			System.out.println("Can't get library's alp file (" + alpPath + ")");
			return;
		}
		String jarPath = pathPrefix + "lib" + File.separator + jarFile;
		File jar = new File(jarPath);
		if (!jar.isFile()) {
			System.out.println("Can't get library's jar file (" + jarPath + ")");
			return;
		}
		
		WorkspaceContext ctx = MireMexWorkspace.getGlobalContext();		
		List<OMLibrary> libs = new ArrayList<>(ctx.getLibraries());
		for (OMLibrary lib : libs) {
			if (lib.getLibraryFileName().equals(jar.getPath())) {
				ctx.removeModelElement(lib);
			}
		}
		
		Set<String> paths = new HashSet<>();
		paths.add(alp.getPath());
		IStatus statusOpen = OpenModelAction.openProjects(paths, true, true, false);		
		// The status is compared by identity with the OK_STATUS constant, so any other status
		// object counts as failure.
		if (statusOpen != Status.OK_STATUS) {
			System.out.println("Can't open " + alp);
			return;
		}
		
		OMModel alpModel = null;
		boolean success = true;
		// Iterates a copy of the model list; only the model whose file name equals the .alp path
		// is built, and only its first library is exported.
		List<OMModel> models = new ArrayList<>(ctx.getModels());
		for (OMModel m : models) {
			if (m.getFileName().equals(alp.getPath())) {
				alpModel = m;
				OMLibrary lib = m.getLibraries().iterator().next();
				try {
					ModelExporter.build(m, ExportType.LIBRARY);
					ExportLibraryAction.exportLibrary(lib, jar.getPath(), sync, showProgress);
				} catch (Exception e) {
					success = false;
					e.printStackTrace();
				}				
			}
		}
		// An export failure returns before the opened model is removed from the context.
		if (!success) {
			System.out.println("Can't export " + jarPath);
			return;
		}
		
		// With sync set, which applies to the process modeling and pedestrian libraries, the
		// thread waits a fixed 60 seconds before the model is closed.
		if (sync) {
			try {
				Thread.sleep(60000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ctx.removeModelElement(alpModel);
		// Only the process modeling library is reloaded; the others stop here with their model
		// closed and nothing loaded from the new jar.
		if (!reload) {
			return;
		}
		
		OMLibrary lib = OpenLibraryAction.loadLibrary(jar.getPath(), false);
		// A null result from loading leaves the context without this library.
		if (lib != null) {
			ctx.addModelElement(lib);			
		}		
	}
}
