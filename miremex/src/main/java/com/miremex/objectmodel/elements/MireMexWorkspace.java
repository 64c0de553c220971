/*
 * Holds installation-wide state in one lazily created shared instance: a WorkspaceContext named
 * Workspace, two ordered sets of library jar paths, a CAD renderer registry and an SWT clipboard.
 * Static accessors reach that instance, its context and the context's command stack, and tree
 * children and property listeners are delegated to the context. A deprecated transaction flag
 * notifies listeners on begin and end, and the two calls must alternate or they throw
 * IllegalStateException.
 */
package com.miremex.objectmodel.elements;

import com.miremex.dxf.CADRendererRegistry;
import com.miremex.objectmodel.commands.CommandStack;
import com.miremex.objectmodel.elements.treegroups.ITreeNode;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.ui.PlatformUI;

/**
 * Workspace instance (single instance expected within MireMex) to hold resources specific to MireMex installation
 *
 */
public class MireMexWorkspace implements ITreeNode {

	/**
	 * Holder class: the shared workspace is built on the first getWorkspace call, and JVM class
	 * initialization makes that happen once, even across threads.
	 */
	private static class LazyInitWorkspace {
		private static final MireMexWorkspace workspace = new MireMexWorkspace();
	}

	/**
	 * Built on the first getClipboard call, apart from the workspace, since it needs the workbench
	 * display, so that call must come after the workbench exists.
	 */
	private static class LazyInitClipboard {
		private static final Clipboard clipboard = new Clipboard(PlatformUI.getWorkbench().getDisplay());
	}

	private final WorkspaceContext context;

	/**
	 * LinkedHashSet keeps jars in the order added and drops repeats; the getters return read-only
	 * views that also show later additions.
	 */
	private final Set<String> standardLibrariesJars = new LinkedHashSet<String>();
	private final Set<String> moduleLibrariesJars = new LinkedHashSet<String>();
	private final CADRendererRegistry cadRendererRegistry = new CADRendererRegistry();

	public MireMexWorkspace() {
		this.context = WorkspaceContext.build().create();
		this.context.setName("Workspace");
	}

	public WorkspaceContext getContext() {
		return context;
	}

	public static Clipboard getClipboard() {
		return LazyInitClipboard.clipboard;
	}

	public CADRendererRegistry getCadRendererRegistry() {
		return cadRendererRegistry;
	}

	public Set<String> getStandardLibrariesJars() {
		return Collections.unmodifiableSet(standardLibrariesJars);
	}

	public Set<String> getModuleLibrariesJars() {
		return Collections.unmodifiableSet(moduleLibrariesJars);
	}

	public void addStandardLibraryJar(URL jarURL) {
		addJar(standardLibrariesJars, jarURL);
	}

	public void addModuleLibraryJar(URL jarURL) {
		addJar(moduleLibrariesJars, jarURL);
	}

	/**
	 * A repeated path is not added again, only logged wrapped in an Exception, and loading goes
	 * on.
	 */
	private void addJar(Collection<String> collection, URL jarURL) {
		String urlPath = FileUtils.toPortablePath(jarURL.getFile());
		if (!collection.add(urlPath)) {
			Logger.log(new Exception(String.format("Trying to load library twice: %s", urlPath)));
		}
	}

	public static MireMexWorkspace getWorkspace() {
		return LazyInitWorkspace.workspace;
	}

	public static WorkspaceContext getGlobalContext() {
		return getWorkspace().getContext();
	}

	public static CommandStack getCommandStack() {
		return getGlobalContext().getCommandStack();
	}

	@Deprecated
	private boolean transactionActive = false;
	@Deprecated
	private final List<IModelChangeTransactionListener> transactionListeners = new ArrayList<IModelChangeTransactionListener>();

	@Deprecated
	public void addTransactionListener(IModelChangeTransactionListener listener) {
		// Locks the list rather than the workspace, and a listener already present is not added
		// twice.
		synchronized (this.transactionListeners) {
			if (!this.transactionListeners.contains(listener)) {
				this.transactionListeners.add(listener);
			}
		}
	}

	@Deprecated
	public void removeTransactionListener(IModelChangeTransactionListener listener) {
		synchronized (this.transactionListeners) {
			this.transactionListeners.remove(listener);
		}
	}

	@Deprecated
	public synchronized boolean acquireTransaction() {
		if (!isTransactionActive()) {
			beginTransaction();
			return true;
		}
		return false;
	}

	@Deprecated
	public synchronized void beginTransaction() {
		if (this.transactionActive) {
			throw new IllegalStateException("Transaction already active");
		}
		// Set before listeners run, so isTransactionActive already returns true inside begin.
		this.transactionActive = true;
		IModelChangeTransactionListener[] array;
		synchronized (this.transactionListeners) {
			// Listeners are copied under the list lock and notified from the copy, so a listener
			// may add or remove listeners while being notified.
			array = this.transactionListeners.toArray(new IModelChangeTransactionListener[this.transactionListeners.size()]);
		}
		for (IModelChangeTransactionListener listener : array) {
			listener.begin();
		}
	}

	@Deprecated
	public synchronized void endTransaction() {
		if (!this.transactionActive) {
			throw new IllegalStateException("Transaction must be active to end");
		}
		// Cleared before end listeners run, so they already see no active transaction.
		this.transactionActive = false;
		IModelChangeTransactionListener[] array;
		synchronized (this.transactionListeners) {
			array = this.transactionListeners.toArray(new IModelChangeTransactionListener[this.transactionListeners.size()]);
		}
		for (IModelChangeTransactionListener listener : array) {
			listener.end();
		}
	}

	public boolean isTransactionActive() {
		return transactionActive;
	}


	/**
	 * The listener hears the property changes of every element of the workspace, which reach its
	 * context.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		context.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		context.removePropertyChangeListener(listener);
	}

	/**
	 * The workspace is the root of the projects tree, which shows the elements of its context.
	 */
	@Override
	public ITreeNode getTreeParent() {
		return null;
	}

	@Override
	public ITreeNode[] getTreeChildren() {
		return context.getTreeChildren();
	}
}
