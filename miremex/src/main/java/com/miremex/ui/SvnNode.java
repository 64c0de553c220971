/*
 * A tree node pairing a file with its Subversion node kind and optional working-copy status. Its
 * parent link and children array are set by callers after construction.
 */
package com.miremex.ui;

import java.io.File;

import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.wc.SVNStatusType;

public class SvnNode {
	private File file;
	private SvnNode parent;
	private SvnNode[] children;
	private SVNStatusType status;
	private SVNNodeKind kind;

	public SvnNode(File file, SVNNodeKind kind) {
		this.file = file;
		this.kind = kind;
	}

	public SvnNode(File file, SVNNodeKind kind, SVNStatusType status) {
		this(file, kind);
		this.status = status;
	}

	public File getFile() {
		return file;
	}

	public SvnNode getParent() {
		return parent;
	}

	public void setParent(SvnNode parent) {
		this.parent = parent;
	}

	/**
	 * A null array and an empty array both count as having no children.
	 */
	public boolean hasChildren() {
		return children != null && children.length > 0;
	}

	public SvnNode[] getChildren() {
		return children;
	}

	public void setChildren(SvnNode[] children) {
		this.children = children;
	}

	public SVNStatusType getStatus() {
		return status;
	}

	public void setStatus(SVNStatusType status) {
		this.status = status;
	}

	public SVNNodeKind getKind() {
		return kind;
	}

	public void setKind(SVNNodeKind kind) {
		this.kind = kind;
	}

	/**
	 * A node is a database root only when its kind is directory and a db.properties file exists
	 * directly inside that folder. The check reads the file system on every call.
	 */
	public boolean isDatabaseRoot() {
		if (!SVNNodeKind.DIR.equals(getKind())) {
			return false;
		}
		final File editFile = new File(file, "db.properties");
		return editFile.exists();
	}

	@Override
	public String toString() {
		// Prints the kind, then the status or the words "no changes" when the status is null, then
		// the file in brackets.
		return String.format("%s: %s [%s]",
			this.kind,
			this.status == null ? "no changes" : this.status,
			this.file);
	}
}
