/*
 * Presents the file system as a lazily loaded tree for a workbench deferred-content viewer. Each
 * node wraps one File. Constructing a node eagerly builds adapters for all of its ancestors, while
 * children are listed, filtered and sorted only on first request and then cached in the node. The
 * viewer calls getChildren or fetchDeferredChildren, which cast the element back to this class and
 * delegate to loadChildren, and labels and icons come from the wrapped file's name and type.
 * Equality and hashing depend only on the wrapped file, so separate instances for the same path
 * compare equal.
 */
package com.miremex.ui;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.externalalp.ExternalAlpUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.eclipse.ui.progress.IElementCollector;

public class FileTreeAdapter implements IDeferredWorkbenchAdapter {
	
	private File file;
	private Object parentNode;
	private Object[] children;
	private boolean container;
	
	public FileTreeAdapter(File file) {
		this.file = file;
		
		// The parent chain recurses until getParentFile returns null, so a node for /a/b/c also
		// creates nodes for /a/b, /a and /, and a root node keeps parentNode null.
		if(file.getParentFile() != null) {
			parentNode = new FileTreeAdapter(file.getParentFile());
		}
		// Directory status is sampled once here, so later changes on disk are not reflected by
		// isContainer.
		container = (file != null) && file.isDirectory();
	}
	
	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
	//Images for every node in TreeViewer
	private static final ImageDescriptor fileImage = 
		imageManager.findImage("File", ImageManager.ImageType.OBJECT);
	private static final ImageDescriptor folderImage = 
		imageManager.findImage("Folder", ImageManager.ImageType.OBJECT);		
	//Model file icon
	private static final ImageDescriptor alpImage = 
		imageManager.findImage("icons/icon16.gif");

	/**
	 * Comparator orders files by their type only: folders before files
	 */
	private static Comparator<File> fileComparator =
		new Comparator() {
		
		public int compareFiles(File file1, File files2) {
			if(file1.isFile()) {
				return (files2.isFile() ? 0 : +1);
			} else {
				return (files2.isDirectory() ? 0 : -1);
			}
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareFiles((File)o1, (File)o2);
		}
	};
	
	/**
	 * Filter for files and folders.
	 * E.g. used to filter out autosave files, svn/cvs infrastructure folders etc.
	 */
	public static FilenameFilter visibleFileFilter = new FilenameFilter() {
		@Override
		public boolean accept(File dir, String name) {
			File f = new File(dir, name);
			if(f.isDirectory()){
				if(name.equals(".svn") || name.equals("CVS"))
					return false;
			}
			else{
				// This check applies only to non-directories, so a folder whose name ends with
				// that suffix is still shown.
				if(name.endsWith(".alp.autosave")){
					return false;
				}
			}
			return true;
		}
	};
	
	public Object[] loadChildren() {

		// The first listing is cached, so files added or removed later do not appear until a new
		// adapter is created for this folder.
		if (children == null) {
			if (this.isContainer()) {
				File[] realChildren = file.listFiles(visibleFileFilter);
				// listFiles returns null on an I/O error or when the path cannot be listed; that
				// case yields an empty child list instead of failing.
				if(realChildren != null) {
					Arrays.sort(realChildren, fileComparator);
					children = new FileTreeAdapter[realChildren.length];
					for (int i = 0; i < realChildren.length; i++) {
						FileTreeAdapter child = new FileTreeAdapter(realChildren[i]);
						children[i] = child;
					}
				} else {
					children = new Object[0];
				}
			} else {
				children = new Object[0];
			}
		}
		return children;
	}

	public Object[] getChildren(Object arg0) {
		FileTreeAdapter fileAdapter = (FileTreeAdapter) arg0;
		
		return fileAdapter.loadChildren();
	}
	
	public ImageDescriptor getImageDescriptor(Object arg0) {
		File file = ((FileTreeAdapter)arg0).getFile();
		
		if(file.isDirectory()) {
			return folderImage;
		} else {
			if(ExternalAlpUtils.isModelAlpFile(file.getName())) {
				return alpImage;
			}
			return fileImage;				
		}
	}

	public String getLabel(Object arg0) {
		File file = ((FileTreeAdapter)arg0).getFile();
		return file.getName();
	}

	public Object getParentObject() {
		return parentNode;
	}
	
	public Object getParent(Object arg0) {
		FileTreeAdapter element = (FileTreeAdapter) arg0;
		return element.getParentObject();
	}

	public void fetchDeferredChildren(Object element,
			IElementCollector collector, IProgressMonitor monitor) {
		// This runs the same cached synchronous listing, and all children reach the collector in
		// one batch.
		Object[] children = getChildren(element);
		
		if (children != null) {
			collector.add(children, monitor);
		}
	}

	public boolean isContainer() {
		return container;
	}
	
	/**
	 * A null rule puts no scheduling constraint on the fetch job.
	 */
	public ISchedulingRule getRule(Object element) {
		return null;
	}
	
	//-----Utils methods------//
	
	public File getFile() {
		return file;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((file == null) ? 0 : file.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		FileTreeAdapter other = (FileTreeAdapter) obj;
		if (file == null) {
			if (other.file != null)
				return false;
		} else if (!file.equals(other.file))
			return false;
		return true;
	}
	
	@Override
	public String toString() {
		return (file == null ? "null" : file.toString());
	}
}
