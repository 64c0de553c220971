package com.miremex.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveInputStream;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.archivers.zip.ZipFile;

import lombok.SneakyThrows;

/**
 * This class encapsulates common operations with zip archives.
 */
public class ZipUtils {
	private ZipUtils() {}

	/**
	 * Set by every addFolderToZip overload before the walk and read by addFolder, so it always
	 * holds the value passed by the most recent call.
	 */
	private static boolean skipVcsFolders = false;
	private static final int LIMIT = 64;
	private static final List<String> IGNORED_NAMES = new ArrayList<>();
	static {
		IGNORED_NAMES.add("CVS");
		IGNORED_NAMES.add(".svn");
	}

	/**
	 * Creates zip archive and adds file contents of to it.
	 * 
	 * @param folderPath
	 *            path to folder which will become an archive
	 * @param zipFileName
	 *            name of file which will be created for export
	 * @return Temporary file which can be deleted at any time for export.
	 */
	public static File addFolderToZip(String folderPath, String zipFileName) {
		// Keeps VCS folders and places files outside the folder by their path relative to it.
		return addFolderToZip(folderPath, zipFileName, false, false);
	}

	/**
	 * Creates zip archive and adds file contents of to it.
	 * 
	 * @param folderPath
	 *            path to folder which will become an archive
	 * @param zipFileName
	 *            name of file which will be created for export
	 * @param skipVcsFolders
	 *            skip VCS folders
	 * @param withAbsolutePathResources
	 *            include resources with absolute path
	 * @return Temporary file which can be deleted at any time for export.
	 */
	@SneakyThrows
	public static synchronized File addFolderToZip(String folderPath, String zipFileName, boolean skipVcsFolders, boolean withAbsolutePathResources) {
		File folder = new File(folderPath);
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("Not a folder!");
		}
		ZipUtils.skipVcsFolders = skipVcsFolders;
		// Entries are written in the order listFiles returns, which the platform does not fix.
		File[] files = folder.listFiles();
		File tempDir = FileUtils.createTempDirectory();
		// The archive lands in a fresh temp directory under the given name, so the caller owns the
		// returned file.
		String zipPath = tempDir.getCanonicalPath() + File.separatorChar + zipFileName;
		File zipPathFile = new File(zipPath);
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new FileOutputStream(zipPathFile))) {
			addFiles(out, folder, files, withAbsolutePathResources);
			out.flush();
		}
		return zipPathFile;
	}
	
	/**
	 * Creates zip archive and adds file contents of to it.
	 * 
	 * @param folderPath
	 *            path to folder which will become an archive
	 * @param zipFileName
	 *            name of file which will be created for export
	 * @param files
	 *            files to be zip
	 * @param skipVcsFolders
	 *            skip VCS folders
	 * @param withAbsolutePathResources
	 *            include resources with absolute path
	 * @return Temporary zip file which can be deleted at any time for export.
	 */
	public static File addFolderToZip(String folderPath, String zipFileName, Path[] files, boolean skipVcsFolders, boolean withAbsolutePathResources) {
		// Only converts the paths; all work happens in the File[] overload.
		return addFolderToZip(folderPath, zipFileName, Arrays.stream(files).map(f -> f.toFile()).toArray(File[]::new), skipVcsFolders,
				withAbsolutePathResources);
	}

	/**
	 * Creates zip archive and adds file contents of to it.
	 * 
	 * @param folderPath
	 *            path to folder which will become an archive
	 * @param zipFileName
	 *            name of file which will be created for export
	 * @param files
	 *            files to be zip
	 * @param skipVcsFolders
	 *            skip VCS folders
	 * @param withAbsolutePathResources
	 *            include resources with absolute path
	 * @return Temporary file which can be deleted at any time for export.
	 */
	@SneakyThrows
	public static synchronized File addFolderToZip(String folderPath, String zipFileName, File[] files, boolean skipVcsFolders, boolean withAbsolutePathResources) { 
		File folder = new File(folderPath);
		if (!folder.isDirectory()) {
			throw new IllegalArgumentException("Not a folder!");
		}
		ZipUtils.skipVcsFolders = skipVcsFolders;
		File tempDir = FileUtils.createTempDirectory();
		// As in the folder overload, the archive is placed in its own new temp directory.
		File zipPathFile = new File(tempDir, zipFileName);
		try (ZipArchiveOutputStream out = new ZipArchiveOutputStream(new FileOutputStream(zipPathFile))) { 
			addFiles(out, folder, files, withAbsolutePathResources);
		}
		return zipPathFile;
	}

	/**
	 * Adds files set to zip
	 * 
	 * @param out            zip stream
	 * @param rootFolderFile base folder which turned into the archive
	 * @param files          array of files to add
	 */
	private static void addFiles(ZipArchiveOutputStream out, File rootFolderFile, File[] files, boolean withAbsolutePathResources) {
		// Anything that is not a regular file is handed to addFolder.
		for (File file : files) {
			if (file.isFile()) {
				addFile(out, rootFolderFile, file, withAbsolutePathResources);
			} else {
				addFolder(out, rootFolderFile, file);
			}
		}
	}

	/**
	 * Adds a folder with its contents in the correct order to the zip archive.
	 * 
	 * @param out            zip stream
	 * @param rootFolderFile base folder which turned into the archive
	 * @param folderFile     folder to be added
	 */
	private static void addFolder(ZipArchiveOutputStream out, File rootFolderFile, File folderFile) {
		// Only folder names are checked, so a regular file named CVS or .svn is still added.
		if (skipVcsFolders && IGNORED_NAMES.contains(folderFile.getName())) {
			return;
		}
		File[] files = folderFile.listFiles();
		// A path that is gone or a broken link is neither file nor folder and has nothing to add.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isFile()) {
				// Nested files always pass false, so the absolute-path naming applies only to
				// files given directly in the top-level array.
				addFile(out, rootFolderFile, file, false);
			} else {
				addFolder(out, rootFolderFile, file);
			}
		}
	}

	/**
	 * Adds the file to zip archive.
	 * 
	 * @param zipStream                archive stream
	 * @param rootFolderFile           project root
	 * @param fileToZip                file to add to archive
	 * @param withAbsolutePathResources include resources with absolute path
	 */
	@SneakyThrows
	private static void addFile(ZipArchiveOutputStream zipStream, File rootFolderFile, File fileToZip, boolean withAbsolutePathResources) {
		try (FileInputStream fileStream = new FileInputStream(fileToZip)) {
			String entryName;
			// A top-level file outside the root gets only its bare name, so two such files with
			// the same name produce two entries with that name.
			if (withAbsolutePathResources && !fileToZip.toPath().startsWith(rootFolderFile.toPath())) {
				entryName = fileToZip.toPath().getFileName().toString();
			} else {
				entryName = FileUtils.getRelativePath(rootFolderFile, fileToZip);
			}
			writeEntry(zipStream, entryName, fileStream);
		}
	}

	/**
	 * Puts stream to zip archive.
	 * 
	 * @param zipStream    archive stream
	 * @param entryName    path in archive
	 * @param inputStream  data bytes
	 */
	@SneakyThrows
	private static void writeEntry(ZipArchiveOutputStream zipStream, String entryName, InputStream inputStream) {
		// Copies the stream in 1 KB chunks until read returns -1.
		byte[] buf = new byte[1024];
		// The new entry carries only the name; time and mode from any source entry are not copied.
		zipStream.putArchiveEntry(new ZipArchiveEntry(entryName));
		int readCount;
		while ( (readCount = inputStream.read(buf)) > 0) {
			zipStream.write(buf, 0, readCount);
		}
		zipStream.closeArchiveEntry();
	}
	
	/**
	 * Retains only given entries in zip package
	 * 
	 * @param inputFile   input zip
	 * @param outputFile  output zip
	 * @param entries     entries to retain
	 */
	@SneakyThrows
	public static void retainFilesInZip(File inputFile, File outputFile, Set<String> entries) {
		try (ZipArchiveInputStream zipIS = new ZipArchiveInputStream(new FileInputStream(inputFile));
			 ZipArchiveOutputStream zipOS = new ZipArchiveOutputStream(new FileOutputStream(outputFile))) {
			
			ArchiveEntry entry; 
			// The input stream yields only the current entry's bytes, so writeEntry copies exactly
			// one entry per pass.
			while ((entry = zipIS.getNextEntry()) != null) {
				if (entries.contains(entry.getName())) {
					// Names must match exactly, including directory prefixes; directory entries
					// are copied too if listed.
					writeEntry(zipOS, entry.getName(), zipIS);
				}
			}
		}
	}

	/**
	 * Removes given entries from zip package
	 * 
	 * @param inputFile   input zip
	 * @param outputFile  output zip
	 * @param entries     entries to remove
	 */
	@SneakyThrows
	public static void removeFilesFromZip(File inputFile, File outputFile, Set<String> entries) {
		try (ZipArchiveInputStream zipIS = new ZipArchiveInputStream(new FileInputStream(inputFile));
				ZipArchiveOutputStream zipOS = new ZipArchiveOutputStream(new FileOutputStream(outputFile))) {
			
			ArchiveEntry entry; 
			while ((entry = zipIS.getNextEntry()) != null) {
				if (!entries.contains(entry.getName())) {
					writeEntry(zipOS, entry.getName(), zipIS);
				}
			}
		}
	}

	/**
	 * Extracts given zip file in the given folder. 
	 * 
	 * @param archiveFile zip
	 * @param folder      output folder to extract zip
	 * @param monitor     progress monitor, if null, progress is not reported
	 */
	@SneakyThrows
	public static void extractToFolder(File archiveFile, File folder, ProgressMonitor monitor) {
		try (ZipFile zip = new ZipFile(archiveFile)) {
			// Physical order lets a directory entry stored before its contents create the folder
			// first.
			Enumeration<ZipArchiveEntry> entries = zip.getEntriesInPhysicalOrder();
			while (entries.hasMoreElements()) {
				ZipArchiveEntry entry = entries.nextElement();
				if (monitor != null) {
					// Counts every entry, including ones skipped below, so the total matches the
					// entry count.
					monitor.worked(1);
				}
				String entryDestination = entry.getName();
				File entryFile = new File(folder, entryDestination);
				// Skip entries that would end up outside the output folder
				if (!entryFile.toPath().normalize().startsWith(folder.toPath().normalize())) {
					continue;
				}
				if (entry.isDirectory()) {
					entryFile.mkdirs();
				} else {
					// A file already in the folder is replaced by the archive version.
					if (entryFile.exists()) {
						entryFile.delete();
					}
					String parentPath = entryFile.getParent();
					if (parentPath != null) {
						// Parent folders are created even when the archive has no directory entry
						// for them.
						new File(parentPath).mkdirs();
					}
					try (OutputStream o = new FileOutputStream(entryFile);
							InputStream zipInputStream = zip.getInputStream(entry)) {
						zipInputStream.transferTo(o);
					} 
					// 0100 is the octal owner-execute bit, which is 64; an entry with no Unix
					// mode, such as mode 0, makes the file non-executable.
					entryFile.setExecutable((entry.getUnixMode() & 0100) == 0100); // Copy execution flag from zip
				}
			}
			ZipFile.closeQuietly(zip);
		}
	}

	/**
	 * Returns all entries's names in zip 
	 */
	@SneakyThrows
	public static List<String> getEntry(File zipFile) {
		List<String> res = new ArrayList<>();
		 try (ZipArchiveInputStream zipIS= new ZipArchiveInputStream(new FileInputStream(zipFile))) {
				ArchiveEntry entry; 
				while ((entry = zipIS.getNextEntry()) != null) {
					// Directory entries are left out, so the list holds file names only.
					if (entry.isDirectory()) {
						continue;
					}
					res.add(entry.getName());
				}
		 }
		 return res;
	}
	
	/**
	 * Check does given zip's entry name satisfy the condition
	 * 
	 * @param zipPath
	 *            zip path
	 * @param condition
	 *            applied entry name
	 * @param onlyOne 
	 *            any or exactly one occurrence of entry name
	 * @return boolean
	 */
	public static boolean containsFile(String zipPath, Predicate<String> condition, boolean onlyOne) {
		try {
			File zipFile = new File(zipPath);
			long count = getEntry(zipFile).stream().filter(name -> condition.test(name)).count();
			// With onlyOne, exactly one match is required; otherwise any match of at least one
			// passes.
			if (onlyOne && count != 1) {
				return false;
			}
			if (count == 0) {
				return false;
			}
			return true;
		} catch (Exception e) {
			// An unreadable or missing archive is logged and reported as not containing the file.
			Logger.log(e);
		}
		return false;
	}
	
}
