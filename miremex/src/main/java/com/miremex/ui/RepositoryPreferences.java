/*
 * Singleton store for SVN repository URLs with their usernames and passwords, plus a history of
 * commit comments, all kept in the instance-scope preference node. A repository's URL, username
 * and password share one index, and the list runs from index 0 up to the first empty URL. Entries
 * must therefore stay contiguous, and removal shifts later entries down to keep them so. Passwords
 * pass through the cipher when saved and when loaded. Comments are kept newest first under their
 * own indexed keys, and the history is capped at maxCommentsHistory.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNURL;

public class RepositoryPreferences {

	/**
	 * Caps how many comment slots shiftComments keeps when new comments are added.
	 */
	public static int maxCommentsHistory= 10;
	public static final String EMPTY_VALUE = "";

	private static final String URL_PREFIX = "Repository url "; //$NON-NLS-1$
	private static final String USERNAME_PREFIX = "Repository url username "; //$NON-NLS-1$
	private static final String PASSWORD_PREFIX = "Repository url password "; //$NON-NLS-1$

	private static final String AUTOSAVE_KEY = "Autosave password"; //$NON-NLS-1$
	private static final String COMMENT_PREFIX = "Comments history "; //$NON-NLS-1$
	private IEclipsePreferences preferences = InstanceScope.INSTANCE.getNode("com.miremex.ui");

	private DesStringCipher cipher = new DesStringCipher();
	private static RepositoryPreferences instance;

	private RepositoryPreferences() {
		super();
	}

	/**
	 * Creates the instance lazily while holding the class lock, so concurrent first calls get the
	 * same instance.
	 */
	public static synchronized RepositoryPreferences getInstance() {
		if(instance == null){
			instance = new RepositoryPreferences();
		}
		return instance;
	}

	/**
	 * URLs that SVNURL cannot parse are logged and skipped. The result can then be shorter than
	 * the stored list, and its positions no longer match the stored indices.
	 */
	public synchronized SvnUrlWithCredentials[] getRepositories() {
		List<SvnUrlWithCredentials> list = new ArrayList<SvnUrlWithCredentials>();
		String[] urls = loadUrls();
		for (int i = 0; i < urls.length; i++) {
			String userName = loadUsername(i);
			String password = loadPassword(i);
			try {
				SvnUrlWithCredentials url = new SvnUrlWithCredentials(SVNURL.parseURIEncoded(urls[i]), userName, password);
				list.add(url);
			} catch (SVNException e) {
				ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
			}
		}
		return list.toArray(new SvnUrlWithCredentials[list.size()]);
	}

	/**
	 * @return <code>false</code> if element was not removed
	 */
	public synchronized boolean removeRepository(String url) {
		// Example: with URLs at 0, 1 and 2, removing index 0 copies 1 to 0 and 2 to 1, then
		// deletes the three keys at index 2.
		int index = indexOfUrl(url);
		if (index != -1) {
			int counter = countRepositories();
			for (int i = index; i < counter - 1; i++) {
				String repositoryUrl = preferences.get(URL_PREFIX + (i + 1), EMPTY_VALUE);
				preferences.put(URL_PREFIX + i, repositoryUrl);
				String username = loadUsername(i+1);
				saveUsername(i, username);
				String password = loadPassword(i+1);
				savePassword(i, password);
			}
			preferences.remove(URL_PREFIX + (counter - 1));
			preferences.remove(USERNAME_PREFIX + (counter - 1));
			preferences.remove(PASSWORD_PREFIX + (counter - 1));
		}
		return index != -1;
	}

	/**
	 * Stops at the first empty URL, so entries after a gap are never returned.
	 */
	private String[] loadUrls() {
		int i = 0;
		List<String> list = new ArrayList<String>();
		while (true) {
			String url = preferences.get(URL_PREFIX + i, EMPTY_VALUE);
			if(EMPTY_VALUE.equals(url)){
				break;
			}
			list.add(preferences.get(URL_PREFIX + i, EMPTY_VALUE));
			i++;
		}
		return list.toArray(new String[list.size()]);
	}

	private String loadPassword(int index) {
		String password = preferences.get(PASSWORD_PREFIX + index, EMPTY_VALUE);
		if (cipher != null) {
			password = cipher.decrypt(password);
		}
		return password;
	}

	private void savePassword(int index, String password) {
		preferences.put(PASSWORD_PREFIX + index, cipher != null ?
			cipher.encrypt(password) :
			password);
	}

	private String loadUsername(int index) {
		String username = preferences.get(USERNAME_PREFIX + index, EMPTY_VALUE);
		return username;
	}

	private void saveUsername(int index, String username) {
		preferences.put(USERNAME_PREFIX + index, username);
	}

	private boolean isUrlStored(String url) {
		return indexOfUrl(url) != -1;
	}

	/**
	 * @return <code>false</code> if URL already exists
	 */
	public synchronized boolean addRepository(String url, String username, String password) {
		// Duplicates are detected by exact string equality, so two spellings of the same location
		// count as different.
		boolean isUrlStored = isUrlStored(url);
		if (!isUrlStored) {
			storeRepository(url, username, password);
		}
		return !isUrlStored;
	}

	/**
	 * @return <code>false</code> if URL does not exist
	 */
	public boolean updateUsername(String url, String username) {
		int index = indexOfUrl(url);
		boolean isUrlStored = (index != -1);
		if(isUrlStored) {
			saveUsername(index, username);
		}

		return isUrlStored;
	}

	/**
	 * @return <code>false</code> if URL does not exist
	 */
	public boolean updatePassword(String url, String password) {
		int index = indexOfUrl(url);

		boolean isUrlStored = (index != -1);
		if(isUrlStored) {
			savePassword(index, password);
		}

		return isUrlStored;
	}

	/**
	 * Appends at the next free index, which equals the count of contiguous stored URLs.
	 */
	private void storeRepository(String url, String username, String password) {
		int index = countRepositories();
		preferences.put(URL_PREFIX + index, url);
		saveUsername(index, username);
		savePassword(index, password);
	}

	public boolean hasRepository(String url) {
		int index = indexOfUrl(url);
		return index != -1;
	}

	/**
	 * Scans linearly from index 0 and stops at the first empty URL, returning -1 when the URL is
	 * not found before that point.
	 */
	private int indexOfUrl(String requestedUrl) {
		boolean found = false;
		int i = 0;
		while (true) {
			if (EMPTY_VALUE.equals(preferences.get(URL_PREFIX + i, EMPTY_VALUE))) {
				break;
			}
			String repositoryUrl = preferences.get(URL_PREFIX + i, EMPTY_VALUE);
			if (repositoryUrl.equals(requestedUrl)) {
				found = true;
				break;
			}
			i++;
		}
		return found ? i : -1;
	}

	private int countRepositories() {
		int i = 0;
		while (true) {
			if (EMPTY_VALUE.equals(preferences.get(URL_PREFIX + i, EMPTY_VALUE))) {
				break;
			}
			i++;
		}
		return i;
	}

	public void setAutosavePassword(boolean selection) {
		preferences.putBoolean(AUTOSAVE_KEY, selection);
	}

	public boolean isAutosavePassword() {
		return  preferences.getBoolean(AUTOSAVE_KEY, false);
	}

	/**
	 * A comment equal to one already in the history is ignored; any other comment is inserted at
	 * the front.
	 */
	public void addComment(String newComment) {
		String[] comments = getComments();
		int counter = comments.length;
		List<String> commentsList = new ArrayList<String>();
		Collections.addAll(commentsList, comments);
		if(!commentsList.contains(newComment)){
			shiftComments(newComment, counter);
		}
	}

	/**
	 * Example: with maxCommentsHistory 10 and ten comments stored, slots 0 to 8 move to 1 to 9 and
	 * the old slot 9 is dropped. With three stored, slots 2, 1 and 0 move to 3, 2 and 1. Copying
	 * from the top down keeps each value from being overwritten before it is copied.
	 */
	private void shiftComments(String newComment, int counter) {
		if(counter>=maxCommentsHistory) {
			for(int i=maxCommentsHistory-2;i>=0;i--) { //counting from 0
				String oldComment = preferences.get(COMMENT_PREFIX + i, "");
				preferences.put(COMMENT_PREFIX + (i+1), oldComment);
			}
		} else {
			for(int i=counter-1;i>=0;i--) { //counting from 0, counter-1 - last index
				String oldComment = preferences.get(COMMENT_PREFIX + i, "");
				preferences.put(COMMENT_PREFIX + (i+1), oldComment);
			}
		}
		preferences.put(COMMENT_PREFIX + 0, newComment);
	}

    /**
     * Reads slots from 0 up to the first empty comment, so the result is ordered newest first.
     */
    public String[] getComments() {
    	int i = 0;
    	List<String> list = new ArrayList<String>();
    	while (true) {
    		String comment = preferences.get(COMMENT_PREFIX + i, "");
    		if(EMPTY_VALUE.equals(comment)){
    	   		break;
        	}
        	list.add(preferences.get(COMMENT_PREFIX + i, ""));
        	i++;
    	}
    	return list.toArray(new String[list.size()]);
    }
    
    /**
     * Reads the url, user and password properties. It adds a new entry, or replaces the
     * credentials of an existing one, then returns a descriptor built from the same values.
     */
    public synchronized SvnUrlWithCredentials importRepository(Properties properties) throws SVNException {
    	SvnUrlWithCredentials repository = null;
    	String url = properties.getProperty("url"); //$NON-NLS-1$
		String username = properties.getProperty("user"); //$NON-NLS-1$
		String password = properties.getProperty("password"); //$NON-NLS-1$
    	int index = indexOfUrl(url);
		if(index == -1){
			addRepository(url,username, password);
		} else {
			updateUsername(url,username);
			updatePassword(url, password);
		}
        repository = new SvnUrlWithCredentials(SVNURL.parseURIEncoded(url), username, password);
    	return repository;
    }
}
