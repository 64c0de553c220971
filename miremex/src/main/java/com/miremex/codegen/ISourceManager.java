/*
 * Contract for generating Java sources from an object model, either for the whole model, for
 * chosen elements or for one Java class. It also covers setting up the folder layout and looking
 * up the resulting source, output and package folders. The mode is held as a long of flags, and
 * generation listeners can be added or removed.
 */
package com.miremex.codegen;

import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;

import java.nio.file.Path;
import java.util.Collection;

public interface ISourceManager {
	
	public OMModel getModel();
	
	public void setMode(long flags);

	public void setRenderParams(OMActiveObjectClass activeObjectClass, boolean noRenderExceptions);
	
	public long getMode();
	
	public void generateAllSources();

	public void generate(final Collection<? extends IGeneratable> elements);

	public void organizeFolders(Path modelFolder, String outputFolderName, String genSourcesFolderName , final String modelPackage);
	
	public Path getGenSourcesFolder();
	
	public Path getOutputFolder();
	
	public Path getModelPackageFolder();
	
	public GenerationMode getGenerationMode();
	
	public void addGenerationListener(IGenerationListener listener);
	
	public void removeGenerationListener(IGenerationListener listener);

	
	public void generateJavaClassSource(OMJavaClass jc);

}
