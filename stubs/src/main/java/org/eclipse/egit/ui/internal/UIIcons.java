package org.eclipse.egit.ui.internal;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Stand-in for EGit's UI icons (EGit is not served by a registry). EGit's image files are not
 * part of the stand-in, so the repository actions show the workbench's image for a missing icon.
 */
public final class UIIcons {

	public static final ImageDescriptor CLONEGIT = ImageDescriptor.getMissingImageDescriptor();
	public static final ImageDescriptor NEW_REPOSITORY = ImageDescriptor.getMissingImageDescriptor();
	public static final ImageDescriptor CREATE_REPOSITORY = ImageDescriptor.getMissingImageDescriptor();

	private UIIcons() {
	}
}
