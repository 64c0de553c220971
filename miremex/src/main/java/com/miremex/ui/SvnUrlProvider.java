package com.miremex.ui;

import org.eclipse.ui.progress.IDeferredWorkbenchAdapter;
import org.tmatesoft.svn.core.SVNURL;

/**
 * An entry of the repository tree (a repository or a location in it), shown through the workbench's deferred
 * tree content and checked out by its URL.
 */
public interface SvnUrlProvider extends IDeferredWorkbenchAdapter {

	SVNURL getRepositoryUrl();
}
