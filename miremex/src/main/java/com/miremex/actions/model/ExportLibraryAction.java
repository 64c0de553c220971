/*
 * Exports a model's library as a JAR and then reloads that JAR into the workspace. The action
 * enables itself from the selection, accepting one library or one model with exactly one library.
 * run resolves that library and hands it to export. export opens the wizard, which builds the
 * model and calls exportLibrary; if the wizard reports ready, the source model is closed and the
 * written library is loaded. exportLibrary fills one JarCreator in a fixed order: descriptor,
 * icons, filtered class files, module classpath copies, postprocessing, localization bundles and
 * resources. If any step throws, the partial JAR is deleted. exportClassesToJar and
 * exportResourcesToJar are public and take an export type, so the same class and resource packing
 * serves other export kinds.
 */
package com.miremex.actions.model;

import com.miremex.ImageManager;
import com.miremex.actions.ActionUtilities;
import com.miremex.actions.file.CloseAction;
import com.miremex.actions.file.OpenLibraryAction;
import com.miremex.actions.file.SaveAction;
import com.miremex.application.MireMexApplication;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.Activator;
import com.miremex.engine.MireMexRuntimePreferences;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.ResourceFileLocation;
import com.miremex.internal.util.LanguageUtils;
import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.experiment.IExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceGroupType;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ExportType;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.ActionsMessages;
import com.miremex.ui.ErrorMessages2;
import com.miremex.ui.ExportWizard;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.FileUtils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * <p>ExportLibraryAction class.</p>
 *
 */
public class ExportLibraryAction extends Action implements ISelectionChangedListener {

	private static final ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());

	/**
	 * Built from the RunConfiguration class name; exportClassesToJar uses it to leave those class
	 * files out of library JARs.
	 */
	protected static final Pattern RUN_CONFIGURATION_CLASS_PATTERN = StringUtilities.getClassFilePattern("RunConfiguration");

	/**
	 * Written only by selectionChanged; null when the last selection was not structured.
	 */
	private IStructuredSelection selection = null;

	/**
	 * Constructs an action for exporting library.
	 */
	public ExportLibraryAction() {
		setText(ActionsMessages.exportLibraryText);
		setId("com.miremex.views.modeltree.actions.ExportLibraryAction");		
		setImageDescriptor(imageManager.findImage("icons/etool16/ExportLibrary_co.gif"));
		// Starts disabled until selectionChanged sees an acceptable selection.
		setEnabled(false);
	}

	/* (non-Javadoc)
	* @see org.eclipse.jface.action.Action#run()
	*/	
	@Override
	public void run() {
		ActionUtilities.applyChanges();
		OMLibrary library = null;
		Object obj = selection.getFirstElement();
		if (obj instanceof OMLibrary) {
			library = (OMLibrary) obj;
		}	
		else if (obj instanceof OMModel) {
			library = ((OMModel)obj).getLibraries().iterator().next();
		}	
		export(library);
	}	
					
	/**
	 * <p>export.</p>
	 *
	 * @param library a {@link com.miremex.objectmodel.elements.library.OMLibrary} object
	 */
	public static void export(OMLibrary library) {
		String libPath = showExportWizard(library);
		// A null path means cancel, a declined error prompt, a failure or a wizard that is not
		// ready; the model is then neither closed nor reloaded. The same happens if saving the
		// dirty model returns false.
		if(libPath != null && SaveAction.saveDirtyModel(library.getModel())) {
			// close model which produced library and reloading library
			CloseAction.closeModels(Collections.singletonList(library.getModel()));
			// The library is loaded from the JAR just written; a null result leaves the workspace
			// without it.
			OMLibrary lib = OpenLibraryAction.loadLibrary(libPath, false);
			if(lib != null)
				MireMexWorkspace.getGlobalContext().addModelElement(lib);
		}
	}
			
	/**
	 * @param library
	 * @return path to generated library or null if library wasn't generated
	 */
	private static String showExportWizard(OMLibrary library) {
		ExportWizard wizard = new ExportWizard(library);
		Shell parentShell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(parentShell, wizard);
		// Nothing is built or written unless the wizard finishes with OK.
		if (dialog.open() == Window.OK) {
			try {
				OMModel model = library.getModel();
				ModelExporter.build(model, ExportType.LIBRARY);
				if (ModelUtilities.hasErrors(model, true)) {
					String title = ErrorMessages2.modelErrorsTitle;
					String msg = String.format(ErrorMessages2.modelErrorsQuestion, model.getName());
					// Build errors do not stop the export by themselves; the user decides, and
					// declining returns null before any file is written.
					if (!MessageDialog.openQuestion(parentShell, title, msg)) {
						return null;
					}
				}
				
				String libPath = wizard.getExportPath();
				// The two page flags are unboxed into includeJavadoc and externalizeLabels in that
				// order, so a missing value would fail here and land in the catch below.
				exportLibrary(
						library, 
					 	libPath,
					 	(Boolean)wizard.getPageValue(ExportWizard.MODE_EXISTING),
					 	(Boolean)wizard.getPageValue(ExportWizard.MODE_NEW));

				IStatusLineManager slManager = MireMexApplication.getStatusLineManager();
				slManager.setErrorMessage(null);
				slManager.setMessage(ErrorMessages2.libraryExportedStatus);
				
				String title = ErrorMessages2.libraryExportedTitle;
				String msg = String.format(ErrorMessages2.libraryExportedMessage, library.getName(), libPath);
				MessageDialog.openInformation(parentShell, title, msg);
				// The JAR has already been written at this point; returning null when the wizard
				// is not ready only skips the close-and-reload step in export.
				return wizard.isReady() ? libPath : null;
			} catch (Throwable e) {
				MireMexApplication.getStatusLineManager().setErrorMessage(
						JFaceResources.getResources().createImage(imageManager.findImage("icons/status16/Error_misc.gif")),
						ErrorMessages2.libraryExportFailedStatus);
				ErrorHandlingUtils.showErrorDialog(MireMexUIPlugin.getDefault(), ErrorMessages2.libraryExportFailedTitle, e);
			}
		}
		return null;
	}

	/**
	 * Writes library file (and performs necessary postprocessing).
	 * @param library
	 * @param libraryPath
	 * @param includeJavadoc
	 * @param externalizeLabels
	 */
	@SneakyThrows
	public static void exportLibrary(
			OMLibrary library, 
			String libraryPath, 
			boolean includeJavadoc, 
			boolean externalizeLabels
	) {
		File libFile = new File(libraryPath);
		File dir = libFile.getParentFile();	 
		// The parent directory is created only when the target file does not exist yet; an
		// existing file implies its directory exists.
		if (!libFile.exists() && dir != null) {
			dir.mkdirs();
		}

		// The creator is opened before the try block, so the finally block only closes a JAR that
		// was actually opened.
		JarCreator libCreator = new JarCreator(libraryPath);
		libCreator.open();
		// Set true only after the last step, so any exception leaves it false and the finally
		// block deletes the incomplete JAR.
		boolean exported = false;
		try {
		OMModel model = library.getModel();
		//Write library descriptor
		IFile libDescFile = writeLibraryDescriptor(library);
		// The descriptor goes in under its plain file name, library.xml, at the JAR root.
		libCreator.add(
				libDescFile.getLocation().toFile(), 
	 			libDescFile.getName());
		// Collecting custom images, used in model
		Set<File> libraryImages = new TreeSet<File>();
		String libIcon = library.getIconFileName();
		if (libIcon != null) {
			libIcon = ActionUtilities.makeAbsolutePath(libIcon, model);
			libraryImages.add(new File(libIcon));
		}
		
		List<OMAOCEntry> aocList = library.getAocEntries();
		for (OMAOCEntry aocEntry : aocList) {
			// checking for custom images
			if (aocEntry.getIcon16FileName() != null) {
				libIcon = ActionUtilities.makeAbsolutePath(aocEntry.getIcon16FileName(), model);
				libraryImages.add(new File(libIcon));
			}
			if (aocEntry.getIcon32FileName() != null) {
				libIcon = ActionUtilities.makeAbsolutePath(aocEntry.getIcon32FileName(), model);
				libraryImages.add(new File(libIcon));
			}
		}
		
		for (File f : libraryImages) {
			libCreator.add(f);
		}
		
		// No locale and no standalone experiment; the LIBRARY type drops RunConfiguration classes
		// and skips the engine model.properties, and resources are marked as located in the JAR.
		exportClassesToJar(libCreator, model, null, null, ExportType.LIBRARY, true);
		// If there are no libraries, temporary directory "lib" must be deleted
		File libDir = new File(dir, "lib");
		if (libDir.exists()) {
			CommonFileUtils.deleteDirectory(libDir);
		}
		libDir.mkdirs();
		ModelExporter.copyModuleClassPathEntries(model, libDir.getCanonicalPath(), false);

		String[] a = libDir.list();
		// If the copy put nothing in lib, the empty directory is removed; list returns null when
		// the path is not a readable directory.
		if (a == null || a.length == 0) {
			CommonFileUtils.deleteDirectory(libDir);
		}

		//Postprocessing 
		Collection<LibraryUtility> utilities = new ArrayList<>();
		// Utilities run in insertion order, so Javadoc processing comes before label
		// externalization when both are chosen.
		if (includeJavadoc) {
			utilities.add(new JavadocUtility());
		}
		if (externalizeLabels) {
			utilities.add(new ExternalizeLabelsUtility());
		}
		String tempDir = new File(libraryPath).getParent(); 
		runLibraryUtilities(library, utilities, tempDir);
		
		// Bundles are gathered only after postprocessing, so bundle files present in the model
		// directory by then are included.
		addLocalizationBundles(libCreator, library);
		exportResourcesToJar(libCreator, library.getModel());
		exported = true;
		} finally {
			libCreator.close();
			if (!exported) {
				libFile.delete();
			}
		}
	}

	/**
	 * Scans the model file's directory for localization bundles. A file matches when its name is
	 * the quoted bundle name, at least one more character, then .properties: with a bundle name of
	 * lib, lib_de.properties matches and lib.properties does not. An unreadable file is logged and
	 * skipped so the remaining bundles are still added.
	 */
	private static void addLocalizationBundles(final JarCreator libCreator, final OMLibrary library) {
		File libraryFile = new File(library.getModel().getFileName());
		File parentDirectory = libraryFile.getParentFile();
		for (final File file : parentDirectory.listFiles()) {
			final String fileName = file.getName();
			// Find localization bundles of library model
			if (fileName.matches(Pattern.quote(ExternalizeLabelsUtility.createBundleName(library)) + ".+\\.properties")) {
				try {
					libCreator.add(file);
				} catch (IOException e) {
					ErrorHandlingUtils.log(e);
				}
			}
		}
	}

	/**
	 * Adds only resources that are exported as files, using entry names under the model's package
	 * path with forward slashes. For .dxf and .dwg resources, matched case-insensitively, every
	 * preprocessed file in that resource's CAD folder is added with its path relative to the
	 * project directory. With package a.b that gives
	 * a/b/al_internal/al_preprocessed_resources/cad/... 3D objects and images are added under the
	 * package path plus the resource path. Other resource kinds are skipped, and a file that fails
	 * to add is logged without stopping the loop.
	 */
	public static void exportResourcesToJar(final JarCreator libCreator, final OMModel model) {
		final File projectDir = new File(model.getFileName()).getParentFile(); 
		final String packageName = model.getJavaPackageName().replace('.', '/');
		
		for (final OMResource res : model.getResources()) {
			if (!ModelExporter.isResourceExportedAsFile(res)) {
				continue;
			}
			if (StringUtilities.endsWithIgnoreCase(res.getName(), ".dxf") || StringUtilities.endsWithIgnoreCase(res.getName(), ".dwg")) {
				Path cadDirectory = Path.of(projectDir.getAbsolutePath(), "al_internal/al_preprocessed_resources", "cad", SharedUtils.getInternalCADFileName(res.getFileName()));
				for (Path path : FileUtils.getAllFilesInDirectory(cadDirectory.toFile().getPath())) {
					try {
						final String entryName = packageName + "/" + projectDir.toPath().relativize(path).toString().replace(File.separatorChar, '/');
						libCreator.add(path.toFile(), entryName);
					} catch (IOException e) {
						ErrorHandlingUtils.log(e);
					}
				}
			}
			else if (ResourceGroupType.OBJECT_3D.matches(res) || ResourceGroupType.IMAGE.matches(res)) {
				try {
					final String resourcePath = res.getPath().toString().replace(File.separatorChar, '/');
					libCreator.add(projectDir.toPath().resolve(res.getPath()).toFile(), packageName + "/" + resourcePath);
				}
				catch (IOException e) { ErrorHandlingUtils.log(e); }
			}
		}
	}

	/**
	 * A null working directory, as when the JAR path has no parent, skips every utility.
	 */
	private static void runLibraryUtilities(OMLibrary library, Collection<LibraryUtility> utilities, String workingDir) {
		if (workingDir == null) {
			return;
		}
		for (LibraryUtility utility : utilities) {
			utility.process(library, workingDir);
		}
	}
	
	/**
	 * Writes model classes to JAR archive. 
	 * @param creator - JAR creator instance.
	 * @param model - Model to be exported.
	 * @param locale - Use {@code Locale} if properties and UI resources must be compiled 
	 * 		with localized strings. 
	 * @param standaloneExperiment - Use for applications.
	 * @param resourcesInJar - if {@code true}, the file resources location is set to {@code ResourceFileLocation.JAR}.
	 */
	@SneakyThrows
	public static void exportClassesToJar(
			final JarCreator creator, 
			final OMModel model,
			final Locale locale, 
			final String standaloneExperiment, 
			final ExportType exportType,
			final boolean resourcesInJar) {
		// Class files come from the build project's classes folder, narrowed to the model's
		// package directory.
		final IFolder classesFolder = ModelWorkSupport.getBuildEclipseProject(model).getFolder("classes");
		final IFolder packageFolder = 
			classesFolder.getFolder(
				model.getJavaPackageName().replace('.', File.separatorChar));
		final File classesDir = packageFolder.getLocation().toFile();
		final String packageName = model.getJavaPackageName().replace('.', '/');
		
		// write default manifest file
		creator.add("META-INF/");
		URL url = FileLocator.find(Activator.getDefault().getBundle(), new org.eclipse.core.runtime.Path("templates/model_export/MANIFEST.MF"), null);
		creator.add(new File(FileLocator.resolve(url).getFile()), "META-INF/MANIFEST.MF");
		
		Pattern pattern;
		// The pattern selects class files to skip. With experiments Sim and Train, where Train is
		// an RL experiment, the joined names give "Sim", so the pattern covers Sim and
		// RunConfiguration. If every experiment is an RL one, the joined string is empty and only
		// RunConfiguration is skipped. Other export types skip nothing.
		switch (exportType) {
			case LIBRARY:
				// skip RunConfiguration while making library jar
				pattern = RUN_CONFIGURATION_CLASS_PATTERN;
				break;
			case REINFORCEMENT_LEARNING: {
				// classes of all experiments except RL ones are excluded
				String alrunPattern = model.getAllExperiments()
						.stream()
						.filter(experiment -> !(experiment instanceof OMRLExperiment))
						.map(IExperiment::getName)
						.collect(Collectors.joining("|"));
				// RunConfiguration is excluded too
				pattern = (alrunPattern.isEmpty() )
					? RUN_CONFIGURATION_CLASS_PATTERN
					:  StringUtilities.getClassFilePattern("(?:" + alrunPattern + "|" + "RunConfiguration" + ")");
				break;
			}
			default:
				pattern = null;
		}
		
		// Returning true keeps the traversal going into subfolders. An IOException is logged and
		// rethrown as a CoreException, which ends the whole traversal and leaves
		// exportClassesToJar undeclared through SneakyThrows.
		packageFolder.accept(new IResourceVisitor() {
			public boolean visit(IResource resource) throws CoreException {
				try {
					if (resource instanceof IFile) {
						IFile file = (IFile)resource;
						File f = file.getLocation().toFile();
						InputStream stream = null;
						String fileName = FileUtils.getRelativePath(classesDir, f);
						// model.properties is tested before the skip pattern, so it is never
						// filtered out. Its contents are loaded, adjusted for application and
						// in-JAR exports, and added from memory instead of copying the file.
						if (file.getName().equals("model.properties")) {
							Properties properties = new Properties();
							try (InputStream fileStream = file.getContents(true) )	{
								properties.load(fileStream);
							}
							if (exportType.isApplication()) {
								properties.setProperty(ModelPropertyName.DATABASE_CONNECTION_MODE.toString(), "file");
							}
							if (resourcesInJar) {
								properties.setProperty(ModelPropertyName.FILE_RESOURCES_LOCATION.toString(), ResourceFileLocation.JAR.toString());
							}
							// Special handling for model properties file.
							stream = FileUtils.getInputStream(propertiesFileStream -> storeProperties(properties, propertiesFileStream));
						}
						else if (pattern != null && pattern.matcher(file.getName()).matches()) {
							// A matching class file is left out, but returning true lets the visit
							// continue with the remaining files.
							return true;
						}
						// The name is relative to the package folder, so prefixing the slash form
						// of the package rebuilds the class path inside the JAR.
						String entryName = packageName + "/" + fileName.replace("\\", "/");
						if (stream != null) {
							// An in-memory entry has no file date, so the current time is used.
							creator.add(stream, System.currentTimeMillis(), entryName);
						}
						else {
							creator.add(f, entryName);
						}
					}
					return true;
				}
				catch (IOException e) {
					ErrorHandlingUtils.log(e);
					throw new CoreException(new Status(IStatus.ERROR, "com.miremex.ui", -1, e.getLocalizedMessage(), e));
				}
			}
		});
		// Only non-library exports get runtime settings in com/miremex/engine/model.properties.
		if (exportType != ExportType.LIBRARY) {
			// Unlike the model.properties copied from the classes folder, this one carries the
			// locale, the standalone experiment and the animation preferences.
			Properties properties = createModelProperties(model, locale, standaloneExperiment);
			try (ByteArrayOutputStream fileStream = new ByteArrayOutputStream(300))	{
				properties.store(fileStream, null);
				creator.add(
						new ByteArrayInputStream(fileStream.toByteArray()), 
						System.currentTimeMillis(),
						"com/miremex/engine/model.properties" );
			}
		}
	}

	@SneakyThrows
	private static void storeProperties(Properties properties, OutputStream stream) {
		// A non-null comment makes store write a header comment line, in addition to the timestamp
		// line it always writes.
		properties.store(stream, "");
	}
	
	/**
	 * Creates model.properties for exported model.
	 * @param model - model been exported.
	 * @param locale - Use {@code Locale} if properties and UI resources must be compiled 
	 * 		with localized strings. 
	 * @param standaloneExperiment - Use for applications.
	 * @return  {@code Properties} object. 
	 * 		If {@code standaloneExperiment} is not {@code null} the standalone experiment
	 * 		property is added with name of the experiment.
	 */
	protected static Properties createModelProperties(	
			final OMModel model, 
			final Locale locale, 
			final String standaloneExperiment) {
		final Properties properties = new Properties();
		// languageId is written only for localized exports; without a locale the key is absent.
		if (locale != null) {
			properties.setProperty("languageId", LanguageUtils.getLanguageId(locale));
		}
		
		final IPreferenceStore  store = MireMexPreferences.getPreferenceStore();
		// The four flags read the user's current preference values at export time, so exported
		// models keep the settings in force when they were exported.
		properties.setProperty(
			"flowchartCountersVisible", 
			String.valueOf(store.getBoolean("MireMex.FlowchartCountersVisible")));
		properties.setProperty(
			"flowchartPortStateAnimated", 
			String.valueOf(store.getBoolean("MireMex.FlowchartPortStateAnimated")));
		properties.setProperty(
			"enableObject3DLod", 
			String.valueOf(store.getBoolean("MireMex.EnableObject3DLod")));
		properties.setProperty(
			"enable2DVisibilityCheck", 
			String.valueOf(store.getBoolean("MireMex.Enable2DVisibilityCheck")));
		// Warnings are disabled in every exported model regardless of preferences.
		properties.setProperty(
			"enableWarnings", 
			String.valueOf(false));
		// The standalone experiment key is added only when a name is given.
		if (standaloneExperiment != null) {
			properties.setProperty(
					MireMexRuntimePreferences.STANDALONE_EXPERIMENT, 
					standaloneExperiment);
		}
		return properties;
	}

	@SneakyThrows
	private static IFile writeLibraryDescriptor(OMLibrary library) {
		// The descriptor is written into the build project as library.xml, overwriting any earlier
		// copy.
		IFile libFile = ModelWorkSupport.getBuildEclipseProject(library.getModel()).getFile("library.xml");
		String libFilePath = libFile.getLocation().toOSString();
		ErrorHandlingUtils.log("Writing descriptor to: " + libFilePath);
		// write to file
		try (OutputStream os = new BufferedOutputStream(new FileOutputStream(libFilePath, false))) {
			SerializerFactory.createLibraryDescriptorSerializer().write((Library) library, os);
			// The refresh lets the workspace see the new file contents. A CoreException from it is
			// only logged, while an IOException escapes through SneakyThrows and aborts
			// exportLibrary.
			libFile.refreshLocal(IFolder.DEPTH_ONE, null);
		}
		catch (CoreException e) {
			ErrorHandlingUtils.log(e);
		}
		return libFile;
	}

	/* (non-Javadoc)
	* @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
	*/
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		selectionChanged(event.getSelection());
	}

	public void selectionChanged(ISelection selection) {
		// A non-structured selection clears the stored one and disables the action.
		this.selection = selection instanceof IStructuredSelection ? (IStructuredSelection) selection: null;
		// Enabled for exactly one selected element that is a library, or a model with exactly one
		// library; a model with two libraries leaves the action disabled.
		setEnabled(this.selection != null && this.selection.size() == 1
				&& (this.selection.getFirstElement() instanceof OMLibrary ||
					this.selection.getFirstElement() instanceof OMModel && ((OMModel)this.selection.getFirstElement()).getLibraries().size() == 1));
	}
	
}
