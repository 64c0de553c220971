/*
 * Reads a model folder's CVS metadata. It checks for the CVS/Entries, CVS/Repository and CVS/Root
 * files, returns the first line of Root or Repository, finds a file's revision in an
 * Entries-format file, and pulls the user name out of a root string. Each path is built from the
 * folder, a "CVS" subfolder and the platform file separator, so callers pass the model folder
 * itself, not its CVS subfolder.
 */
package com.miremex.actions.cvs;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.util.ErrorHandlingUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import org.netbeans.lib.cvsclient.admin.Entry;

public class CVSHelper
{
	/**
	 * Returns true only when all three metadata files exist, so a folder holding just one or two
	 * of them counts as not shared. Only existence is checked, not content.
	 */
	public static boolean isAlreadyShared(String modelFolder)
	{
		String entriesFileName = modelFolder + System.getProperty("file.separator") + "CVS" + System.getProperty("file.separator") + "Entries"; //$NON-NLS-1$ //$NON-NLS-2$
		String repositoryFileName = modelFolder + System.getProperty("file.separator") + "CVS" + System.getProperty("file.separator") + "Repository"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		String rootFileName = modelFolder + System.getProperty("file.separator") + "CVS" + System.getProperty("file.separator") + "Root"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		File f1 = new File(entriesFileName);
		File f2 = new File(repositoryFileName);
		File f3 = new File(rootFileName);
		if (f1.exists() && f2.exists() && f3.exists())
		{
			return true;
		}
		return false;
	}

	/**
	 * Parses each line of fileName as a CVS entry and returns the revision of the first entry
	 * whose name equals shortFileName. It returns null when the file is missing or no entry
	 * matches.
	 */
	public static String getFileRevision(String shortFileName, String fileName)
	{
		// I/O errors are passed on unchecked, the method declares no exceptions
		try
		{
			String result = null;
			BufferedReader in = null;
			File f = new File(fileName);
			if (!f.exists())
			{
				return result;
			}
			try
			{
				in = new BufferedReader(new FileReader(fileName));
				String entryLine;
				Entry entry;
				while ((entryLine = in.readLine()) != null)
				{
					entry = new Entry(entryLine);
					String entryFileName = entry.getName();
					if (entryFileName != null && entryFileName.equals(shortFileName))
					{
						result = entry.getRevision();
						break;
					}
				}
			}
			finally
			{
				if (in != null)
				{
					in.close();
				}
			}
			return result;
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	/**
	 * Returns the first line of CVS/Root, or null when the file is missing or empty. An
	 * IOException is logged and also yields null.
	 */
	public static String getRoot(String modelFolder)
	{
		String result = null;
		try
		{
			String fileName = modelFolder + System.getProperty("file.separator") + "CVS" + System.getProperty("file.separator") + "Root"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			File f = new File(fileName);
			BufferedReader in = null;
			if (f.exists())
			{
				try
				{
					in = new BufferedReader(new FileReader(f));
					String line;
					if ((line = in.readLine()) != null)
					{
						result = line;
					}
				}
				finally
				{
					if (in != null)
					{
						in.close();
					}
				}
			}
		}
		catch (IOException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return result;
	}

	/**
	 * Works as getRoot does but reads CVS/Repository: it returns the first line, or null when the
	 * file is missing, empty or unreadable.
	 */
	public static String getRepository(String modelFolder)
	{
		String result = null;
		try
		{
			String fileName = modelFolder + System.getProperty("file.separator") + "CVS" + System.getProperty("file.separator") + "Repository"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			File f = new File(fileName);
			BufferedReader in = null;
			if (f.exists())
			{
				try
				{
					in = new BufferedReader(new FileReader(fileName));
					String line;
					if ((line = in.readLine()) != null)
					{
						result = line;
					}
				}
				finally
				{
					if (in != null)
					{
						in.close();
					}
				}
			}
		}
		catch (IOException e)
		{
			ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), e);
		}
		return result;
	}

	/**
	 * The first loop skips leading colons plus one more character, since i is incremented even
	 * when the test fails. The second loop runs to just past the next colon, and the third runs h
	 * to just past the '@'. Example: for ":pserver:user@host:/repo", i ends at 9 and h at 14,
	 * giving substring(9, 13) = "user". Without any '@' the result is empty. Root must be
	 * non-empty, because charAt(0) is read first.
	 */
	public static String getUserName(String root)
	{
		int i = 0;
		int l = root.length();
		while ((root.charAt(i++) == ':') && i < l)
		{
			;
		}
		while ((root.charAt(i++) != ':') && i < l)
		{
			;
		}
		int h = i;
		while ((root.charAt(h++) != '@') && h < l)
		{
			;
		}
		return root.contains("@") ? root.substring(i, h - 1) : ""; //$NON-NLS-1$
	}

	/**
	 * Rethrows any Throwable without wrapping it. T is inferred as RuntimeException at the call
	 * site, so the unchecked cast lets a checked exception leave a method that declares none. The
	 * RuntimeException return type only lets callers write throw sneakyThrow(t).
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}
}
