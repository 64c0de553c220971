/*
 * Pairs an ISourceManager with an Eclipse project so that each generation or folder-organizing
 * step is followed by a workspace refresh of the model package folder. The wrapped manager writes
 * the files. This class then refreshes the folder to full depth so Eclipse sees them, and marks
 * the files directly inside its tables_al subfolder as UTF-8. Render parameters pass straight
 * through without a refresh.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.support.ModelWorkSupport;

import java.nio.file.Path;
import java.util.Collection;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

public class AL8SourceManager {
	
	public static final String OUTPUT_FOLDER_NAME = "classes";
	
	public static final String GENERATED_SRC_FOLDER = "src.generated";
	
	private final ISourceManager sourceManager;
	private final IProject project;
	
	public AL8SourceManager(ISourceManager sourceManager, IProject project) {
		this.sourceManager = sourceManager;
		this.project = project;
	}
	
	public ISourceManager getManager() {
		return sourceManager;
	}
	
	public IProject getEclipseProject() {
		return project;
	}
	
	public void generateAllSources() {
		sourceManager.generateAllSources();

		refreshModelPackageFolder();
	}
	
	public void organizeFolders() {
		IPath path = project.getLocation();
		// The project's location on disk serves as the model folder, and the model package
		// argument is an empty string.
		sourceManager.organizeFolders(path.toFile().toPath(), OUTPUT_FOLDER_NAME, GENERATED_SRC_FOLDER, "");

		refreshModelPackageFolder();
	}
	
	public void generate(final Collection<? extends IGeneratable> elements) {
		sourceManager.generate(elements);

		refreshModelPackageFolder();
	}
	
	public void generateJavaClassSource(OMJavaClass javaClass) {
		sourceManager.generateJavaClassSource(javaClass);

		refreshModelPackageFolder();
	}

	@SneakyThrows
	private void refreshModelPackageFolder() {
		IFolder modelPackageEclipseFolder = ModelWorkSupport.getModelPackageEclipseFolder(sourceManager);
		// The refresh must come before the tables_al lookup, or exists and members would not see
		// folders and files written to disk outside the workspace API.
		modelPackageEclipseFolder.refreshLocal(IResource.DEPTH_INFINITE, null);
		IFolder f = modelPackageEclipseFolder.getFolder("tables_al");
		if(!f.exists())
			return;
		for(IResource r : f.members()) {
			if(r instanceof IFile) {
				IFile file = (IFile) r;
				file.setCharset("UTF-8", null);
			}
		}
	}
	
	public void setRenderParams(OMActiveObjectClass activeObjectClass, boolean noRenderExceptions) {
		sourceManager.setRenderParams(activeObjectClass, noRenderExceptions);
	}
}
