package com.miremex.material_handling_library;

import com.miremex.objectmodel.elements.MireMexWorkspace;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The Material Handling Library's bundle, laid out as the other libraries' bundles are (its jar
 * lib/MaterialHandlingLibrary.jar, as RebuildLibrariesAction names them): its start adds the jar to
 * the workspace's standard libraries, as the Process Modeling Library's StandardLibPlugin does.
 */
public class MaterialHandlingLibraryPlugin extends Plugin {

	public static final String PLUGIN_ID = "com.miremex.material_handling_library"; //$NON-NLS-1$

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// any failure to find, resolve or register the jar is only printed, so the start completes
		try {
			MireMexWorkspace.getWorkspace().addStandardLibraryJar(
					FileLocator.resolve(FileLocator.find(getBundle(), new Path("lib/MaterialHandlingLibrary.jar"), null))); //$NON-NLS-1$
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
