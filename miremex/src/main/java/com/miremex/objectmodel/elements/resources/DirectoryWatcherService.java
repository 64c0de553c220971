/*
 * Holds one shared DirectoryWatcher, started on a single-thread executor when the class loads, and
 * turns model elements into watch registrations. A model gets a tree listener on its folder, and a
 * resource outside the model folder gets a listener on its parent directory. Each registration
 * uses a ResourceFileChangeListener bound to the model and path, which removeListener later
 * matches by model name and path.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;
import java.util.function.Predicate;

public class DirectoryWatcherService {
	
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(1);
	/**
	 * Shared by all callers; its run loop occupies the executor's only thread.
	 */
	private static DirectoryWatcher directoryWatcher = new DirectoryWatcher();
	
	static {
		EXECUTOR.submit(directoryWatcher);
	}

	/**
	 * Other element types, and resources with neither a model nor an absolute path, are ignored.
	 */
	public static void addPath(OMAbstractModelElement e, OMModel model){	
		Path p;
		if( e instanceof OMModel) {
			p = Paths.get(((OMModel)e).getModelFolder());
		} else if (e instanceof OMResource)  {
			OMResource res = (OMResource)e;
			if (res.getModel() == null) {// model of the resource is not defined
				if (res.isAbsolute()) {
					p = res.getPath();
				}else {
					return;// resources with unknown path without model will not be processed
				}
			}else {
				p = res.getAbsolutePath();
			}
			if (p.startsWith(model.getModelFolder())) {// resources inside the model folder are monitored when we watch the model
				return;
			}
		}else {
			return;//unable to watch of other elements
		}
		
		ResourceFileChangeListener listener = new ResourceFileChangeListener(model, p);
		if (e instanceof OMModel) {
			// A watch cannot be registered on a missing directory, so the folder is made first.
			if (!p.toFile().exists()) {// there is no model folder, create it
				p.toFile().mkdirs();
			}
			directoryWatcher.addFolderTreeListener(p, listener);
		}else if (e instanceof OMResource) {
			if (Files.notExists(p.getParent(), LinkOption.NOFOLLOW_LINKS)) {
				return;// there is no directory to watch
			}
			// The parent directory is watched, and the listener's isFile check drops events for
			// other files there; isFile is fixed when the listener is built.
			directoryWatcher.addFileListener(p.getParent(), listener);
		}
	}

	
	/**
	 * shutdownNow interrupts the watcher thread, which ends its take loop and closes the watch
	 * service.
	 */
	public static void disposeWatchers() {
		EXECUTOR.shutdownNow();
	}
	
	public static void addEventHandler(Consumer<String> consumer) {
		directoryWatcher.addEventHandler(consumer);
	}
	
	/**
	 * With subTree the model's listeners for p or any path under it are removed, otherwise only
	 * exact matches; models are compared by name.
	 */
	public static void removeListener(Path p, OMModel model, boolean subTree) {
		Predicate<ResourceFileChangeListener> pathPredicate;
		if (subTree) {
			pathPredicate = l -> l.getPath().startsWith(p);
		}else {
			pathPredicate = l -> l.getPath().equals(p);
		}
		directoryWatcher.getListeners().stream()
											.filter(ResourceFileChangeListener.class::isInstance)
											.map(ResourceFileChangeListener.class::cast)
											.filter(l -> l.getModel().getName().equals(model.getName()))
											.filter(pathPredicate)
											.forEach(l -> directoryWatcher.removeListener(l));
	}
	
	public static void stopListen(Path p) {
		directoryWatcher.stopListen(p);
	}
}
