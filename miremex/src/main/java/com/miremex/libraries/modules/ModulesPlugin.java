package com.miremex.libraries.modules;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import java.net.URL;
import java.util.Collection;
import java.util.LinkedList;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * Root plugin class for MireMex "Modules" library plugin
 */
public class ModulesPlugin extends AbstractUIPlugin {

	/**
	 * Modules plugin id
	 */
	public static final String PLUGIN_ID = "com.miremex.libraries.modules";

	/**
	 * The shared root instance of this plugin
	 */
	private static ModulesPlugin plugin;
	
	private Collection<URL> libraryModulesURLs;
	
	
	public void start(BundleContext context) throws Exception {
		super.start(context);

		// Must be set before the createURL calls below, since createURL looks up the bundle
		// through getDefault().
		plugin = this;
		
		// init library modules URLs
		libraryModulesURLs = new LinkedList<>();
		
		libraryModulesURLs.add(createURL("lib/Core/Core.jar"));
		libraryModulesURLs.add(createURL("lib/LevelSystem/LevelSystem.jar"));
		libraryModulesURLs.add(createURL("lib/NavigationMesh/NavigationMesh.jar"));
		libraryModulesURLs.add(createURL("lib/MarkupDescriptors/MarkupDescriptors.jar"));
		libraryModulesURLs.add(createURL("lib/RackSystemModule/RackSystemModule.jar"));		
		
		// Every URL, null included, is registered with the workspace in the order added above.
		libraryModulesURLs.forEach(MireMexWorkspace.getWorkspace()::addModuleLibraryJar);
		
	}

	/**
	 * Resolves a bundle-relative path to a URL. Any Throwable is caught and printed, and null is
	 * returned, so a failed lookup still adds an entry to the list.
	 */
	private URL createURL(String path){
		URL libUrl = null;
		try {
			libUrl = FileLocator.resolve(FileLocator.find(getDefault().getBundle(), 
					new Path(path), null));
		} catch (Throwable ex) {
			ex.printStackTrace();
		}
		return libUrl;
	}
	
	public void stop(BundleContext context) throws Exception {
		plugin = null;
		super.stop(context);
	}

	/**
	 * Returns the shared instance of this plugin
	 * 
	 * @return the shared instance
	 */
	public static ModulesPlugin getDefault() {
		return plugin;
	}
	
	/**
	 * @return all library modules URLs
	 */
	public Collection<URL> getLibrariyModulesURLs(){
		// Returns the live list itself; null until start has run.
		return libraryModulesURLs;
	}

}
