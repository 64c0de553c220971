/*
 * Pairs an SVN repository URL with a user name and password, and toString masks the password as
 * asterisks when one is set.
 */
package com.miremex.ui;

import org.tmatesoft.svn.core.SVNURL;

public class SvnUrlWithCredentials extends RepositoryTreeProvider
{
	private String user;
	private String password;

	public SvnUrlWithCredentials(SVNURL svnUrl, String user, String password)
	{
		super(svnUrl);

		this.user = user;
		this.password = password;
	}

	/**
	 * Returns the user name.
	 *
	 * @return the user name
	 */
	public String getUser()
	{
		return user;
	}

	public void setUser(String user)
	{
		this.user = user;
	}

	public String getPassword()
	{
		return password;
	}

	public void setPassword(String password)
	{
		this.password = password;
	}

	@Override
	public String toString()
	{
		// A null password prints as null, while a non-null one prints as asterisks.
		return String.format("url: %s, user: %s, password: %s", url.toString(), user, password != null ? "********" : null);
	}
}
