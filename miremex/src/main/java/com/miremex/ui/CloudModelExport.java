package com.miremex.ui;

/**
 * The packed form of a model exported for the cloud: the zip file it was written to, to be removed
 * once the upload is done. The cloud export of this program uploads the exported files themselves
 * and packs no such zip, so there is none to remove.
 */
public class CloudModelExport {

	private String zipFilePath;

	/**
	 * @return the path of the zip file, null when there is none
	 */
	public String getZipFilePath() {
		return zipFilePath;
	}
}
