/*
 * Opens example models packaged inside plug-in bundles, either from an intro page link or by
 * direct call. The bundle-relative path is located and resolved to a file on disk, the intro view
 * is hidden, and the file is opened by an OpenProjectsJob under a busy cursor. Any failure along
 * the way is only logged.
 */
package com.miremex.actions;

import com.miremex.actions.file.OpenProjectsJob;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.net.URL;
import java.util.Properties;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.Action;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.intro.IIntroSite;
import org.eclipse.ui.intro.config.IIntroAction;
import org.osgi.framework.Bundle;

public class OpenExampleAction extends Action implements IIntroAction {

    /**
     * Intro links supply the bundle ID and example name as parameters; the model is looked up
     * under the models folder.
     */
    public void run(IIntroSite site, Properties params) {
		String example = params.getProperty("example");
		openExample(params.getProperty("bundle"), "models", example);
    }

	/**
	 * Builds prefix/example/example.alp with the platform separator; e.g. prefix models and
	 * example Foo give models/Foo/Foo.alp.
	 */
	public static void openExample(String bundleId, String prefix, String example) {
		openBundleFile(bundleId, prefix + File.separatorChar + example + File.separatorChar + example + ".alp");
	}
	
	/**
	 * file is a path inside the examples bundle.
	 */
	public static void openExample(String file) {
		openBundleFile("com.miremex.examples", file);
	}
	
	private static void openBundleFile(String bundleId, String file) {
		Bundle bundle = Platform.getBundle(bundleId);
		try {
			URL url = FileLocator.find(bundle, new Path(file), null);
			// resolve converts the bundle-internal URL into one whose file part names a local
			// path.
			url = FileLocator.resolve(url);
			IPath path = new Path(url.getFile()).makeAbsolute();
			String fileName = path.toOSString();
			
			IWorkbench wb = PlatformUI.getWorkbench();
			// The intro view, found by its ID, is hidden before the model loads.
			IViewPart introView = wb.getActiveWorkbenchWindow().getActivePage().findView("org.eclipse.ui.internal.introview");
			wb.getActiveWorkbenchWindow().getActivePage().hideView(introView);

			OpenProjectsJob job = new OpenProjectsJob(new String[] {fileName}, false, true);
			wb.getProgressService().busyCursorWhile(job);
		} catch (Exception ex) {
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), ex);
		}
	}

}
