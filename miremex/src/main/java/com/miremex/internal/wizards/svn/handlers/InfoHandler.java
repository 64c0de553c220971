/*
 * Collects the results of an SVNKit info call. Each reported entry is printed to standard output,
 * and every entry after the first is either added to a directory list or checked for a file name
 * ending in ".alp". Callers run the info operation with this handler and then read getLocations
 * and hasAlp. A reused instance does not skip the first entry of a later run, because skip is
 * never set back to true.
 */
package com.miremex.internal.wizards.svn.handlers;

import com.miremex.ui.RepositoryLocation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.SVNURL;
import org.tmatesoft.svn.core.wc.ISVNInfoHandler;
import org.tmatesoft.svn.core.wc.SVNInfo;

public class InfoHandler implements ISVNInfoHandler {

	//the first reported info is skipped
	private boolean skip = true;
	/**
	 * Directory entries in report order until getLocations sorts them; each holds the entry's URL
	 * and local path.
	 */
	private List<RepositoryLocation> locations = new ArrayList<RepositoryLocation>();
	/**
	 * Becomes true at the first matching file and is never reset.
	 */
	private boolean hasAlp;
	private static final String ALP = ".alp";

	/**
	 * Every entry is printed, including the skipped first one; only the collecting step at the end
	 * depends on skip.
	 */
	public void handleInfo(SVNInfo info) {
			/*
			 * Prints the info on the reported path.
			 */
			System.out.println("-----------------INFO-----------------");
			String path = info.getPath();
			System.out.println("Local Path: " + path);
			SVNURL url = info.getURL();
			System.out.println("URL: " + url);
			if (info.isRemote() && info.getRepositoryRootURL() != null) {
				System.out.println("Repository Root URL: " + info.getRepositoryRootURL());
			}
			if (info.getRepositoryUUID() != null) {
				System.out.println("Repository UUID: " + info.getRepositoryUUID());
			}
			System.out.println("Revision: " + info.getRevision().getNumber());
			SVNNodeKind kind = info.getKind();
			System.out.println("Node Kind: " + kind);
			if (!info.isRemote()) {
				System.out.println("Schedule: " + (info.getSchedule() != null ? info.getSchedule() : "normal"));
			}
			System.out.println("Last Changed Author: " + info.getAuthor());
			System.out.println("Last Changed Revision: " + info.getCommittedRevision().getNumber());
			System.out.println("Last Changed Date: " + info.getCommittedDate());
			if (info.getPropTime() != null) {
				System.out.println("Properties Last Updated: " + info.getPropTime());
			}
			if (SVNNodeKind.FILE == kind && info.getChecksum() != null) {
				if (info.getTextTime() != null) {
					System.out.println("Text Last Updated: " + info.getTextTime());
				}
				System.out.println("Checksum: " + info.getChecksum());
			}
			if (info.getLock() != null) {
				if (info.getLock().getID() != null) {
					System.out.println("Lock Token: " + info.getLock().getID());
				}
				System.out.println("Lock Owner: " + info.getLock().getOwner());
				System.out.println("Lock Created: " + info.getLock().getCreationDate());
				if (info.getLock().getExpirationDate() != null) {
					System.out.println("Lock Expires: " + info.getLock().getExpirationDate());
				}
				if (info.getLock().getComment() != null) {
					System.out.println("Lock Comment: " + info.getLock().getComment());
				}
			}
			if(!skip){
				if(SVNNodeKind.DIR.equals(kind)){
					RepositoryLocation repositoryLocation = new RepositoryLocation(url, path);
					locations.add(repositoryLocation);
				} else if(SVNNodeKind.FILE.equals(kind) && !hasAlp) {
					// The match ignores case, so "model.ALP" sets the flag while "model.alp.bak"
					// does not.
					if (path.toLowerCase().endsWith(ALP)) {
						hasAlp = true;
					}
				}
			} else {
				// Clearing the flag here means the first entry is printed but neither listed nor
				// checked, even if it is a directory or an ".alp" file.
				skip = false;
			}
	}

	/**
	 * Each call sorts the list in place, ascending by getLabel, and returns the internal list
	 * itself. Callers' changes affect this handler.
	 */
	public List<RepositoryLocation> getLocations() {
		if (locations != null) {
			Collections.sort(locations, new Comparator<RepositoryLocation>() {
				@Override
				public int compare(RepositoryLocation o1, RepositoryLocation o2) {
					return o1.getLabel().compareTo(o2.getLabel());
				}
			});
		}
		return locations;
	}

	public boolean hasAlp() {
		return hasAlp;
	}
}
