package com.miremex.codegen;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ALListenerList;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

import org.apache.commons.io.FileUtils;

abstract public class AbstractSourceManager implements ISourceManager {

	private Path genSourcesFolder;
	private Path outputFolder;
	private Path modelPackageFolder;

	protected final OMModel model;
	protected final ModelWorkSupport workSupport;

	private final ALListenerList<IGenerationListener> generationListeners = new ALListenerList<>();
	private long mode;

	/**
	 * Creates a SourceManager instance that will generate Java source files for the <code>model</code>
	 *
	 * @param model model, for which the SourceManager is created
	 */
	public AbstractSourceManager(OMModel model, ModelWorkSupport modelWorkSupport, long mode) {
		this.model = model;
		this.workSupport = modelWorkSupport;
		this.mode = mode;
	}

	/**
	 * The folder getters return null until this runs. Each folder that already exists is deleted
	 * unless PRESERVE_ALREADY_EXISTING_FILES is set. The model package is handled last because it
	 * lies inside the gen sources folder, so deleting that folder also removes the package folder.
	 */
	@Override
	public void organizeFolders(Path projectDirectory, String outputFolderRelativePath, String genSourcesFolderRelativePath, String modelRelativePackagePath) {
		try {
			// first the output folder, then gen sources
			outputFolder = projectDirectory.resolve(outputFolderRelativePath);
			if (!Files.exists(outputFolder)) {
				Files.createDirectories(outputFolder);
			} else {
				if (!ModelWorkSupport.PRESERVE_ALREADY_EXISTING_FILES) {
					deleteFolder(outputFolder);
				}
			}
			genSourcesFolder = projectDirectory.resolve(genSourcesFolderRelativePath);
			if (!Files.exists(genSourcesFolder)) {
				Files.createDirectories(genSourcesFolder);
			} else {
				if (!ModelWorkSupport.PRESERVE_ALREADY_EXISTING_FILES) {
					deleteFolder(genSourcesFolder);
				}
			}

			// then model's package from the java name
			String modelPackagePath = model.getJavaPackageName().replace('.', '/');

			// normalize() collapses "." and ".." segments that come from the relative package path
			// before the existence check.
			modelPackageFolder = 
				genSourcesFolder
					.resolve(Paths.get(modelRelativePackagePath, modelPackagePath))
					.normalize();

			if (!Files.exists(modelPackageFolder)) {
				Files.createDirectories(modelPackageFolder);
			} else {
				if (!ModelWorkSupport.PRESERVE_ALREADY_EXISTING_FILES) {
					deleteFolder(modelPackageFolder);
				}
			}

		} catch (Throwable ex) {
			// Checked exceptions such as IOException reach the caller unwrapped, with their
			// original type.
			throw rethrow(ex);
		}

	}

	public Path getGenSourcesFolder() {
		return genSourcesFolder;
	}

	public Path getOutputFolder() {
		return outputFolder;
	}

	static private void deleteFolder(Path outputFolder) throws IOException {
		org.apache.commons.io.FileUtils.deleteDirectory(outputFolder.toFile());
	}

	public Path getModelPackageFolder() {
		return modelPackageFolder;
	}

	/**
	 * Gets a Java file corresponding to <code>object</code> to the help of the saved work support
	 * @param object Model element, for the java file of which to return
	 * @return Java file corresponding to <code>object</code>
	 */
	private JavaResource getJavaResource(OMAbstractModelElement object) {
		// A non-model element's resource is reset when its current file name no longer matches
		// "<name>.java". For example, element "Truck" with a resource still named "Agent.java" is
		// reset. A null file name and the model itself are never reset.
		JavaResource javaResource = workSupport.getJavaResource(object, getGenerationMode());
		if (!(object instanceof OMModel)) {
			String javaResourceCurrentName = javaResource.getCurrentFileName();
			String objectName = object.getName();
			if (  javaResourceCurrentName != null
					&& !javaResourceCurrentName.equals(objectName + ".java")
					) {
				javaResource.reInit();
			}
		}

		return javaResource;
	}

	/**
	 * Saves <code>documentContent</code> into a .java file designated to contain
	 * the code for a model <code>object</code> (or, possibly, <code>model</code> itself).
	 *
	 * @param object model object to which the <code>codePlaces</code> correspond
	 * @param objectContent the object content string that is referenced by the passed code places
	 * @param objectCodePlaces relevant code places of the object
	 */
	protected void saveJavaResource(OMAbstractModelElement object, String objectContent, List<ICodePlace> objectCodePlaces) {
		// beforeGenerate fires before the contents are set, and afterGenerate fires after save. If
		// save throws, afterGenerate is not fired.
		JavaResource javaResource = getJavaResource(object);
		assert javaResource != null;
		fireBeforeGenerate(javaResource);
		javaResource.setDocumentContents(objectContent, objectCodePlaces);
		javaResource.save();
		fireAfterGenerate(javaResource);

	}

	@Override
	public OMModel getModel() {
		return model;
	}

	@Override
	public void setRenderParams(OMActiveObjectClass objectClass, boolean immediately) {
		//nop
	}

	@Override
	public void setMode(long mode) {
		this.mode = mode;
	}

	@Override
	public long getMode() {
		return mode;
	}

	protected void fireBeforeGenerate(JavaResource generatedFile) {
		GenerationMode mode = this.getGenerationMode();
		// The mode is read once, so every listener sees the same value for one file.
		generationListeners.stream().forEach(l -> {
			l.beforeGenerate(generatedFile, mode);
		});
	}

	protected void fireAfterGenerate(JavaResource generatedFile) {
		GenerationMode mode = this.getGenerationMode();
		generationListeners.stream().forEach(l -> {
			l.afterGenerate(generatedFile, mode);
		});
	}

	@Override
	public void addGenerationListener(IGenerationListener listener) {
		generationListeners.addImpl(listener);
	}

	@Override
	public void removeGenerationListener(IGenerationListener listener) {
		generationListeners.removeImpl(listener);
	}

	// rethrows any throwable (checked ones included) without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast is erased at runtime, so any throwable escapes undeclared. The return
		// type lets callers write "throw rethrow(ex)", which ends the branch for the compiler.
		throw (T) thrown;
	}
}
