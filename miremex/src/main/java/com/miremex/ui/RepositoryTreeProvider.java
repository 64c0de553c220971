/*
 * Supplies deferred tree content for one repository URL. fetchDeferredChildren lists
 * RepositoryLocation entries under url through the shared SvnClient and passes them to the
 * collector. getLabel and getImageDescriptor tell repository nodes apart from folder nodes. It
 * reports no parent, no children and no scheduling rule, and it is not a container.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.progress.IElementCollector;
import org.tmatesoft.svn.core.SVNAuthenticationException;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class RepositoryTreeProvider implements SvnUrlProvider {

	protected SVNURL url;

	public RepositoryTreeProvider(SVNURL url) {
		this.url = url;
	}

	public void fetchDeferredChildren(Object object,
			IElementCollector collector, IProgressMonitor monitor) {
		// Objects that are not providers get an empty result, so the collector still receives a
		// call.
		if (!(object instanceof SvnUrlProvider)) {
			collector.add(new Object[] {}, monitor);
			return;
		}
		boolean hasCredentials = object instanceof SvnUrlWithCredentials;
		// Credentials are placed on the shared client before listing, so they also apply to later
		// client calls.
		if (hasCredentials) {
			SvnUrlWithCredentials provider = (SvnUrlWithCredentials) object;
			SvnClient.getInstance().setCredentials(provider.getUser(), provider.getPassword());
		}
		boolean retry;
		// On an authentication failure for a credentialed provider, the user is asked for new
		// credentials. Exactly two values are stored on both the client and the provider, and the
		// listing is retried. Cancelling, or a provider without credentials, just shows the error.
		// Other Subversion errors are logged and shown once, with no retry.
		do {
			retry = false;
			try {
				List<RepositoryLocation> locations = SvnClient.getInstance()
						.getLocations(url);
				collector.add(locations.toArray(new RepositoryLocation[locations
						.size()]), monitor);
			} catch (SVNAuthenticationException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				if (hasCredentials) {
					SvnUrlWithCredentials provider = (SvnUrlWithCredentials) object;
					String[] credentials = SvnLocationDialog.openDialogSynced(
							provider.getRepositoryUrl(), provider.getUser(), provider.getPassword());
					if (credentials != null && credentials.length == 2) {
						retry = true;
						SvnClient.getInstance().setCredentials(credentials[0], credentials[1]);
						provider.setUser(credentials[0]);
						provider.setPassword(credentials[1]);
					} else {
						SvnLocationDialog.showErrorSynced(e);
					}
				} else {
					SvnLocationDialog.showErrorSynced(e);
				}
			} catch (SVNException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
				SvnLocationDialog.showErrorSynced(e);
			}
		} while (retry);

	}

	public boolean isContainer() {
		return false;
	}

	public ISchedulingRule getRule(Object object) {

		return null;
	}

	public Object[] getChildren(Object o) {
		return null;
	}

	public ImageDescriptor getImageDescriptor(Object object) {

		return (object instanceof SvnUrlWithCredentials) ? NewLocationWizard.repositoryImage
				: NewLocationWizard.folderImage;
	}

	public String getLabel(Object o) {
		String label = null;
		// Credentialed nodes show the full repository URL, and every other object must be a
		// RepositoryLocation, shown by the last element of its label.
		if (o instanceof SvnUrlWithCredentials) {
			label = ((SvnUrlWithCredentials) o).getRepositoryUrl().toString();
		} else {
			label = new File(((RepositoryLocation) o).getLabel()).getName();
		}
		return label;
	}

	public Object getParent(Object element) {
		return null;
	}

	@Override
	public SVNURL getRepositoryUrl() {
		
		return this.url;
	}
}
