/*
 * Turns one model's elements into generated Java sources and build resources. generateAllSources
 * walks every element kind in a fixed order, while generate(...) regenerates only the elements it
 * is given. Most elements pass through generateElement, which takes a generator cached per element
 * class, saves the produced Java resource and, in build mode, writes element descriptors.
 * Generators call back into this manager through the shared GenerationContext, which exposes
 * render parameters, the SD variables of the class being generated and on-demand 3D object images.
 * Build mode also writes model.properties, copies image and 3D resources, renders CAD drawings to
 * SVG and PNG files and generates the run configuration. Per-instance caches keep unchanged images
 * and CAD layers from being redrawn.
 */
package com.miremex.codegen;

import com.miremex.codegen.markup.ICodePlace;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.database.MireMexDatabaseServer;
import com.miremex.database.IDatabaseManager;
import com.miremex.dxf.CADRenderer;
import com.miremex.dxf.SVGGenerator;
import com.miremex.engine.ModelProperties;
import com.miremex.engine.ModelPropertyName;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.presentation.Object3DAxisOrder;
import com.miremex.engine.presentation.SVGUtils;
import com.miremex.graphics3d.Graphics2DRenderer;
import com.miremex.graphics3d.Renderer;
import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.database.OMMireMexDatabase;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.OMCustomExperiment;
import com.miremex.objectmodel.elements.experiment.OMRLExperiment;
import com.miremex.objectmodel.elements.experiment.OMTestExperiment;
import com.miremex.objectmodel.elements.experiment.compareruns.OMCompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.OMSimulationExperiment;
import com.miremex.objectmodel.elements.geometry.OMRectangle;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.shapes.AxisOrderEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMGroup;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.resources.OMResource;
import com.miremex.objectmodel.elements.resources.ResourceGroupType;
import com.miremex.objectmodel.elements.util.GISUtils;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.ui.DatabaseTableClassWriter;
import com.miremex.ui.AgentTypeGenerator;
import com.miremex.ui.DatabaseTableNames;
import com.miremex.ui.RLExperimentGenerator;
import com.miremex.ui.OptionsListGenerator;
import com.miremex.ui.ModelClassGenerator;
import com.miremex.ui.PreprocessedObject3D;
import com.miremex.ui.JavaClassGenerator;
import com.miremex.ui.EngineSettingValues;
import com.miremex.ui.DatabaseDescriptorGenerator;
import com.miremex.ui.CompareRunsExperimentGenerator;
import com.miremex.ui.if_;
import com.miremex.ui.ModelImports;
import com.miremex.ui.CustomExperimentGenerator;
import com.miremex.ui.OptimizationExperimentGenerator;
import com.miremex.ui.TestExperimentGenerator;
import com.miremex.ui.RunConfigurationGenerator;
import com.miremex.ui.PreprocessedSDVariables;
import com.miremex.ui.SDVariablesPreprocessor;
import com.miremex.ui.SimulationExperimentGenerator;
import com.miremex.ui.nc;
import com.miremex.util.ALListenerList;
import com.miremex.util.CommonFileUtils;
import com.miremex.util.EnumMapper;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;

/**
 * Performs Java code generation for a model in a given generation mode.
 */ 
public class SourceManager extends AbstractSourceManager {

	/**
	 * Shared by every SourceManager instance. It is set through setLogBufferLength and read only
	 * when an optimization experiment is generated, so it must be set before that generation to
	 * take effect.
	 */
	private static int logBufferLength = 0;
	/**
	 * Static, so listeners added here are notified by every instance around each generated Java
	 * resource, after the base class's own notifications.
	 */
	private static final ALListenerList<IGenerationListener> generationListeners = new ALListenerList<>();

	/** mode of operation */
	private final GenerationMode generationMode;
	/**
	 * One context object is passed to every generator call. It holds the render parameters and the
	 * SD variables of the class being generated, and it routes 3D object requests back to
	 * generateObject3D.
	 */
	private final GenerationContext generationContext = new GenerationContext();

	/**
	 * Creates a new source manager for model and workspace.
	 *
	 * @param model             model for which this manager generates sources
	 * @param workspace         model work support
	 * @param generationMode    generation mode used by this manager
	 * @param mode              mode value passed to the base source manager
	 */
	public SourceManager(OMModel model, ModelWorkSupport workspace, GenerationMode generationMode, long mode) {
		super(model, workspace, mode);
		this.generationMode = generationMode;
	}

	@Override
	public GenerationMode getGenerationMode() {
		return generationMode;
	}

	@Override
	public void setRenderParams(OMActiveObjectClass aoc, boolean visibleAll) {
		// The values stay until the next call. Generators read them through isVisible3DObject and
		// getTopLevelActiveObjectClass of the context.
		generationContext.setRenderParams(aoc, visibleAll);
	}

	/**
	 * Translates the model's axis order into the engine value used in the name of a 3D object's
	 * cached image file.
	 */
	private static final EnumMapper<Object3DAxisOrder> AXIS_ORDER_MAPPER = new EnumMapper<>(new Object[][] {
		{AxisOrderEnum.YZX_AXIS_ORDER, Object3DAxisOrder.OBJECT_3D_YZX_AXIS_ORDER},
		{AxisOrderEnum.XYZ_AXIS_ORDER, Object3DAxisOrder.OBJECT_3D_XYZ_AXIS_ORDER},
		{AxisOrderEnum.ZXY_AXIS_ORDER, Object3DAxisOrder.OBJECT_3D_ZXY_AXIS_ORDER},
	});

	/**
	 * Generators cached by the concrete element class. The map is filled lazily in generateSource,
	 * so each class is served by one generator instance for as long as this manager lives.
	 */
	private final Map<Class<? extends OMAbstractModelElement>, Object> generators = new HashMap<>();

	private void generateActiveObjectClass(OMActiveObjectClass omaoc, SDVariablesPreprocessor preprocessor) {
		// Only engine version "6" is accepted. Any other value, for example "5", stops generation
		// of this class before the context is changed.
		String aocEngineVersion = omaoc.getEngineVersion();
		if (!aocEngineVersion.equals("6")) {
			throw new UnsupportedOperationException(
					String.format("unsupported engine version (\"%s\"). generation cannot be performed",
							aocEngineVersion));
		}
		// The preprocessed SD variables are visible through the context only while this class is
		// generated. The finally block removes them even on failure. Without a preprocessor
		// (non-build modes) PreprocessedSDVariables.none() is stored instead.
		generationContext.preprocessedSDVariables.put(omaoc, preprocessor != null ? preprocessor.preprocess(omaoc) : PreprocessedSDVariables.none());
		try {
			GISMap gisMap = ModelUtilities.getGISMap(omaoc);
			// Shape files of the class's GIS map, if it has one, are turned into SVG before the
			// agent type generator runs.
			if(gisMap != null) {
				GISUtils.createGISMapShapeFilesSVG(gisMap);
			}
			// The lambda ignores its ctx argument and passes the generationContext field, which is
			// the same object generateSource supplies.
			generateElement(omaoc, AgentTypeGenerator::new, (g, e, r, ctx) -> g.generate(e, r, generationContext));
		} finally {
			generationContext.preprocessedSDVariables.remove(omaoc);
		}
	}
	
	private void writeElementDescriptors(OMAbstractContainerElement element){
		Map<?, ?> descs = ElementDescriptorsGenerator.generateElementDescriptors(element);
		// A container without descriptors gets no .data file.
		if(descs.isEmpty()){
			return;
		}
		// The file name is the element name plus ".data", so an element named Main gives Main.data
		// in the model package folder. The map is written with Java serialization, so its contents
		// must be Serializable.
		Path target = getModelPackageFolder().resolve(element.getName() + ".data");
		try(FileOutputStream fos = new FileOutputStream(target.toFile());
				ObjectOutputStream oos = new ObjectOutputStream(fos);) {
			oos.writeObject(descs);
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	private static Renderer getRenderer(OMObject3D obj) {
		// The object's file name is made absolute against the model before the registry lookup, so
		// a relative name resolves under the model.
		String filename = FileUtils.makeAbsoluteFileName(obj.getAbsoluteFileName(), obj.getModel());
		return RendererRegistry.getRendererForFile(filename);
	}

	private final Map<Long, String> object3DImageNames = new HashMap<>();
	private final Map<String, Set<Long>> imageFileUsers = new HashMap<>();
	private final Map<Long, String> object3DColorMappings = new HashMap<>();

	/**
	 * Returns the bounds of a 3D object's image and renders the PNG into the model package folder
	 * when needed. Three per-instance maps keyed by object id record the colour mapping last used,
	 * the image file assigned to each object and the set of objects using each image file. A file
	 * is deleted only when its last user moves to another file.
	 */
	public PreprocessedObject3D generateObject3D(OMObject3D obj) {
		try {
			// In development mode nothing is loaded or rendered; fixed bounds 0, 0, 1, 1 are
			// returned.
			if (generationMode == GenerationMode.MODE_DEVELOPMENT) {
				return new PreprocessedObject3D(obj, 0, 0, 1, 1);
			}
			OMResource resource = obj.getResource();
			// A missing file or an invalid renderer raises an Exception, which the catch below
			// rethrows unchecked.
			if (!resource.isExists()) {
				throw new Exception(String.format("3d file not found: %s", resource.getFileName()));
			}
			Renderer renderer = getRenderer(obj);
			if (!renderer.isValid()) {
				throw new Exception(String.format("Couldn't load 3d file: %s", resource.getFileName()));
			}
			float scale = EngineSettingValues.object3DScale(obj);
			// The enum ordinal is what the renderer receives, so reordering the AxisOrderEnum
			// constants changes the axis order used for rendering.
			int axisOrder = obj.getAxisOrder().ordinal();
			String colorMapping = FileUtils.getColorMappingString(obj.getColorTable());
			OMRectangle scaledBounds = renderer.getScaledBounds(axisOrder, scale);
			String imgFileName = getImageFileName(obj, scaledBounds);
			long obj3DId = obj.getId();
			boolean changed = false;
			String prevMapping = object3DColorMappings.get(obj3DId);
			// The first call for an id counts as a change, and so does any mapping string that
			// differs from the stored one.
			if (prevMapping == null || !prevMapping.equals(colorMapping)) {
				changed = true;
				this.object3DColorMappings.put(obj3DId, colorMapping);
			}
			String prevImg = this.object3DImageNames.get(obj3DId);
			// When an object moves to a new image name, it is removed from the users of its old
			// file, and that file is deleted once no user is left. Example: objects 1 and 2 share
			// a.png. If 1 moves to b.png, a.png stays for 2. When 2 also moves, a.png is deleted.
			if (prevImg == null || !prevImg.equals(imgFileName)) {
				if (prevImg != null) {
					Set<Long> imgUsers = this.imageFileUsers.get(prevImg);
					if (imgUsers != null) {
						imgUsers.remove(obj3DId);
						if (imgUsers.isEmpty()) {
							Files.delete(getModelPackageFolder().resolve(prevImg));
							this.imageFileUsers.remove(prevImg);
						}
					}
				}
				Set<Long> imgUsers = this.imageFileUsers.get(imgFileName);
				if (imgUsers == null) {
					imgUsers = new HashSet<>();
					this.imageFileUsers.put(imgFileName, imgUsers);
				}
				imgUsers.add(obj3DId);
				this.object3DImageNames.put(obj3DId, imgFileName);
			}
			Path imgPath = getModelPackageFolder().resolve(imgFileName);
			// The image is rendered when the colour mapping changed or when the file is absent,
			// for example after a new name was assigned. Otherwise the existing PNG is reused.
			if (changed || !Files.exists(imgPath)) {
				org.eclipse.swt.graphics.Image image = renderer.getImage(axisOrder, scale, colorMapping);
				ImageData data = image.getImageData();
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] { data };
				// Saved as a single-frame PNG through SWT's ImageLoader.
				loader.save(imgPath.toAbsolutePath().toString(), SWT.IMAGE_PNG);
			}
			return new PreprocessedObject3D(obj, scaledBounds.getX(), scaledBounds.getY(),
					scaledBounds.getWidth(), scaledBounds.getHeight());
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	/**
	 * The object id becomes part of the name only when the object uses user-defined colours.
	 * Objects with the same file, axis order and bounds and default colours therefore share one
	 * image, which is why imageFileUsers holds a set of ids.
	 */
	private static String getImageFileName(OMObject3D obj, OMRectangle scaledBounds) {
		return SharedUtils.get3DObjectImageFileName(obj.getFileName(), //
				AXIS_ORDER_MAPPER.get(obj.getAxisOrder()),
				scaledBounds.getX(), scaledBounds.getY(), scaledBounds.getWidth(), scaledBounds.getHeight(),
				ModelUtilities.isUserDefinedColors(obj) ? obj.getId() : null);
	}

	/** Generates Java-code lines of (current version of) a simulation experiment. */
	private void generateSimulationExperiment(OMSimulationExperiment experiment) {
		generateElement(experiment, SimulationExperimentGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, ctx));

	}
	
	/** Generates Java-code lines of (current version of) a compare runs experiment. */
	private void generateCompareRunsExperiment(OMCompareRunsExperiment experiment) {
		generateElement(experiment, CompareRunsExperimentGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	/** Generates Java-code lines of (current version of) a custom experiment. */
	private void generateCustomExperiment(OMCustomExperiment experiment) {
		generateElement(experiment, CustomExperimentGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	/** Generates Java-code lines of (current version of) a test experiment. */
	private void generateTestExperiment(OMTestExperiment experiment) {
		generateElement(experiment, TestExperimentGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	/** Generates Java-code lines of (current version of) a reinforcement learning experiment. */
	private void generateRLExperiment(OMRLExperiment experiment) {
		generateElement(experiment, RLExperimentGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	/** Generates Java-code lines of (current version of) a optimization experiment. */
	private void generateOptimizationExperiment(OMOptimizationExperiment experiment) {
		// Unlike the other experiments, the optimization generator also receives the static
		// logBufferLength.
		generateElement(experiment, OptimizationExperimentGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, logBufferLength, ctx));
	}
	
	/** Generates Java-code lines of (current version of) a param variation experiment. */
	private void generateParamVariationExperiment(OMParamVariationExperiment experiment) {
		// Follows the same pattern as the other experiments, using generator nc and its method j.
		generateElement(experiment, nc::new,
				(g, e, r, ctx) -> g.j(e, r, ctx));
	}

	private void generateRunConfiguration(OMRunConfiguration conf) {
		// Called from generateAllSources only in build mode when a run configuration exists, or
		// from generate when one is passed in.
		generateElement(conf, RunConfigurationGenerator::new,
				(g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	/**
	 * Common path for one element. It generates the code and collects its code places, saves them
	 * as a Java resource, and in build mode writes descriptors when the element is a container.
	 */
	private <E extends OMAbstractModelElement, G extends if_>
	void generateElement(E element, Supplier<G> generatorSupplier, ElementSourceGenerator<E, G> sourceGenerator) {
		// The generator fills this list with code places during generateSource, and
		// saveJavaResource then receives it together with the code.
		List<ICodePlace> resource = new LinkedList<>();
		String code = generateSource(element, generatorSupplier, sourceGenerator, resource);
		saveJavaResource(element, code, resource);
		if (getGenerationMode() == GenerationMode.MODE_BUILD) {
			if (element instanceof OMAbstractContainerElement) {
				writeElementDescriptors((OMAbstractContainerElement) element);
			}
		}
	}

	/**
	 * Generates code for given model element, collecting code places into the given list.
	 * Generators are created once per element class and reused.
	 *
	 * @param element         modelElement to be translated, must be from model related to this source manager
	 * @param resource        list to be filled with code places
	 */
    @SuppressWarnings("unchecked")
	private <G extends if_, E extends OMAbstractModelElement>
    String generateSource(E element, Supplier<G> generatorSupplier, ElementSourceGenerator<E, G> sourceGenerator, List<ICodePlace> resource) {
		if (element == null) {
			throw new IllegalArgumentException("Argument must be not null");
		}
		// Identity check: the element must belong to the very model instance this manager was
		// created for.
		if (element.getModel() != model) {
			throw new IllegalArgumentException("element from other model");
		}
		// The cache key is the element's runtime class, not the generator type. The unchecked cast
		// therefore holds only while each element class is always generated with the same
		// supplier. The generation mode is set once, when the generator is created.
		G generator = (G) generators.computeIfAbsent(element.getClass(), c -> {
			G g = generatorSupplier.get();
			g.setGenerationMode(generationMode);
			return g;
		});
		return sourceGenerator.generate(generator, element, resource, generationContext);
	}

	/**
	 * Copies external file into the given folder.
	 * A relative name is resolved against the model folder.
	 *
	 * @param targetFolder folder to copy the file into
	 * @return Path to copied file or null if the file was not found
	 */
	private Path copyExternalFile(String externalFileName, Path targetFolder) {
		if (externalFileName == null) {
			throw new IllegalArgumentException("External file name must be not null");
		}
		// The name is tried as given first. Only if nothing exists there is it resolved against
		// the model folder.
		Path externalFile = Paths.get(externalFileName);
		Path filePath = null;
		boolean isRelative = false;

		// Example: "textures/a.png" is not found as given but exists under the model folder, so it
		// is copied to target/textures/a.png. An existing absolute "/data/a.png" is copied to
		// target/a.png, keeping only its file name.
		if (!Files.exists(externalFile)) {
			Path absolute = externalFile;
			externalFile = Paths.get(model.getModelFolder(), externalFileName);
			if (Files.exists(externalFile)) {
				isRelative = true;
			} else {
				// Neither location exists, so the original path is restored and the existence
				// check below fails.
				externalFile = absolute;
			}
		}

		if (Files.exists(externalFile)) {
			filePath = targetFolder.resolve(isRelative ? externalFileName : externalFile.getFileName().toString());
			String filePathAbsoluteName = filePath.toString();
			try {
				// Any file already at the target is deleted before copying.
				if (Files.exists(filePath)) {
					Files.delete(filePath);
				}
				FileUtils.copyFile(new File(filePathAbsoluteName), externalFile.toFile());
			} catch (IOException e) {
				throw rethrow(e);
			}
		} else {
			// A missing file is only logged and null is returned. The only caller in this class
			// ignores the result.
			Logger.error("File not found: %s", externalFileName);
		}
		return filePath;
	}

	/** Generates Java-code lines of (current version of) a Java class. */
	public void generateJavaClassSource(OMJavaClass cl) {
		generateElement(cl, JavaClassGenerator::new, (g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	/** Generates Java-code lines of (current version of) an options list. */
	public void generateOptionsListSource(OMOptionsList list) {
		generateElement(list, OptionsListGenerator::new, (g, e, r, ctx) -> g.generate(e, r, ctx));
	}

	private void generateDatabase(OMMireMexDatabase db) {
		try {
			Path tableGenFolder = getModelPackageFolder().resolve("tables_al");
			// clean-up tables from previous run
			if (Files.exists(tableGenFolder)) {
				CommonFileUtils.deleteDirectory(tableGenFolder.toFile());
			}
			OMModel model = db.getModel();
			IDatabaseManager databaseManager = WorkspaceContext.getFor(model).getDatabaseManager();
			if (!databaseManager.isDatabaseUsed(model)) {
				return;
			}
			// The folder is recreated only when the database is used.
			Files.createDirectories(tableGenFolder);
			try {
				// Table classes go into the package "<model package>.tables_al" under the
				// generated sources folder, one class per table name listed for the model's
				// database.
				DatabaseTableClassWriter.writeTableClasses(databaseManager.getConnection(model),
						model.getJavaPackageName() + "." + "tables_al",
						getGenSourcesFolder().toAbsolutePath().toString(), DatabaseTableNames.getTableNames(getModel().getDatabase()));
				// The database descriptor element is generated only after the table classes were
				// written successfully.
				generateElement(db, DatabaseDescriptorGenerator::new, (g, e, r, ctx) -> g.generate(e, r, ctx));
			} finally {
				// The database connection is shut down after table and element generation,
				// whether or not they succeed.
				databaseManager.shutdownIfExists(model);
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	private void generateModelProperties() {
		// Only build mode writes the file. Other modes return without touching an existing one.
		if (generationMode != GenerationMode.MODE_BUILD) {
			return;
		}

		ModelProperties properties = new ModelProperties();
		properties.setStringProperty(ModelPropertyName.MODEL_NAME, model.getName());
		// Model-wide imports are always stored. Each container adds its own property only when its
		// import text contains code.
		properties.setStringProperty(ModelPropertyName.IMPORTS_MODEL, ModelImports.INSTANCE.importLines(model, null));

		for (OMAbstractContainerElement c : model.getContainers()) {
			String imports = c.getImportText();
			if (!StringUtilities.containsCode(imports)) {
				continue;
			}
			properties.setStringProperty(ModelPropertyName.IMPORTS_AGENT_ + c.getName(), imports);
		}

		// The connection settings are fixed: server mode on localhost, the port that
		// MireMexDatabaseServer.loadPort() returns, and an alias equal to the model name.
		properties.setStringProperty(ModelPropertyName.DATABASE_CONNECTION_MODE, "server");
		properties.setStringProperty(ModelPropertyName.DATABASE_SERVER_HOST, "localhost");
		properties.setStringProperty(ModelPropertyName.DATABASE_SERVER_PORT,
				String.valueOf(MireMexDatabaseServer.loadPort()));
		properties.setStringProperty(ModelPropertyName.DATABASE_ALIAS, model.getName());
		properties.setStringProperty(ModelPropertyName.DB_DESCRIPTOR_CLASS,
				model.getJavaPackageName() + "." + "DBDescriptor");
		properties.setBooleanProperty(ModelPropertyName.LOGGING, model.getDatabase().isLogging());

		// Only resolved dependencies that are models are listed, each written as package:::folder
		// and joined with "::::". Two dependencies give "p1:::f1::::p2:::f2", and none give an
		// empty string.
		String dependencyFolders = model.getDependencies().stream() //
				.filter(r -> r.isResolved() && r.getElement() instanceof OMModel) //
				.map(r -> (OMModel) r.getElement()) //
				.map(m -> m.getJavaPackageName() + ":::" + m.getModelFolder()) //
				.collect(Collectors.joining("::::"));
		properties.setStringProperty(ModelPropertyName.DEPENDENCY_FOLDERS, dependencyFolders);

		// Only the first RL experiment that is not ignored is recorded. With none, the property is
		// left unset.
		model.getRLExperiments().stream().filter(ModelUtilities::notIgnored).findFirst().ifPresent(rle -> {
			properties.setStringProperty(ModelPropertyName.RL_EXPERIMENT, model.getJavaPackageName() + "." + rle.getName());
		});

		Path propertyFile = getModelPackageFolder().resolve("model.properties");
		// Files.newOutputStream creates the file or truncates an existing one.
		try (OutputStream stream = Files.newOutputStream(propertyFile)) {
			properties.store(stream);
		} catch (IOException e) {
			throw rethrow(e);
		}
	}

	/** Generates Java-code for the model. */
	private void generateModel() {
		generateElement(model, ModelClassGenerator::new, (g, e, r, ctx) -> g.generate(e, r, ctx));
	}

    /*******************************/
	/*                             */
	/* Generic API of code-writing */
	/*                             */
	/*******************************/

	/**
	 * Generates Java-code for all elements of the model.
	 * In build mode also generates CAD resources, copies image resources
	 * and generates the run configuration.
	 */
	public void generateAllSources() {
		// The element kinds are generated in this fixed order. An exception from any step stops
		// the remaining steps, and the model is then not marked as generated.
		generateActiveObjectClasses();
		generateModel();
		generateExperiments();
		generateJavaClasses();
		generateOptionsLists();
		// The database step runs in every mode. It always clears the old table folder and rewrites
		// it only when the database is used.
		generateDatabase(model.getDatabase());
		generateModelProperties();

		if (generationMode == GenerationMode.MODE_BUILD) {
			generateCADs();
			// Only image and 3D object resources that exist, are used and have no relations are
			// copied into the package folder.
			Stream.of(ResourceGroupType.IMAGE, ResourceGroupType.OBJECT_3D).flatMap(t -> ModelUtilities.streamAllResources(model, t)) //
					.filter(r -> r.isExists() && !r.isUnused()) //
					.filter(r -> r.getRelations().isEmpty()) //
					.forEach(r -> {
						String path = r.getAbsolutePath().toString();
						copyExternalFile(path, getModelPackageFolder());
					});

			if (model.getRunConfiguration() != null) {
				generateRunConfiguration(model.getRunConfiguration());
			}
		}

		// Reached only when every step above completed.
		model.setGenerated(true);
	}

	/**
	 * Development mode keeps ignored elements. Other modes drop every element that
	 * ModelUtilities.isIgnored reports. The result is a new list.
	 */
	private <T extends OMAbstractModelElement> List<T> filterGenerated(Collection<T> elements) {
		return elements.stream()
				.filter(m -> generationMode == GenerationMode.MODE_DEVELOPMENT || !ModelUtilities.isIgnored(m))
				.collect(Collectors.toList());
	}

	private void generateJavaClasses() {
		filterGenerated(model.getJavaClasses())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateJavaClassSource(m)));
	}

	private void generateOptionsLists() {
		filterGenerated(model.getOptionsLists())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateOptionsListSource(m)));
	}

	private void generateExperiments() {
		// Experiments are generated grouped by kind in this order. Unlike generate(...), this
		// method does not check for a missing active object class.
		filterGenerated(model.getSimulationExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateSimulationExperiment(m)));
		filterGenerated(model.getCompareRunsExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateCompareRunsExperiment(m)));
		filterGenerated(model.getOptimizationExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateOptimizationExperiment(m)));
		filterGenerated(model.getParamVariationExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateParamVariationExperiment(m)));
		filterGenerated(model.getRLExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateRLExperiment(m)));
		filterGenerated(model.getCustomExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateCustomExperiment(m)));
		filterGenerated(model.getTestExperiments())
				.forEach(ExceptionUtil.rethrowConsumer(m -> generateTestExperiment(m)));
	}

	private void generateActiveObjectClasses() {
		// In build mode one preprocessor is shared by all classes in this pass. In other modes it
		// is null, and each class gets PreprocessedSDVariables.none().
		SDVariablesPreprocessor preprocessor = generationMode == GenerationMode.MODE_BUILD ? new SDVariablesPreprocessor() : null;
		filterGenerated(model.getActiveObjectClasses()).forEach(ExceptionUtil
				.rethrowConsumer(element -> generateActiveObjectClass(element, preprocessor)));
	}

	/**
	 * Used in generateCADPng to bound the PNG size; see the example there.
	 */
	private static final int CAD_MAX_SIZE_FACTOR = 10;
	private static final int CAD_MIN_SIZE = 20000;

	protected void generateCADs() {
		// Built fresh on each call, keyed by the CAD source file name, from all drawings found in
		// this pass.
		Map<String, CADInfo> cadInfo = new HashMap<>();
		// The predicate limits the visit to non-ignored containers, levels, groups and CAD
		// drawings.
		ModelUtilities.visitChildrenDeep(model.getContainers(),
				m -> !m.isIgnored() && ((m instanceof OMAbstractContainerElement) || (m instanceof OMLevel)
						|| (m instanceof OMGroup) || (m instanceof OMCADDrawing)),
				(m) -> {
					if (m instanceof OMCADDrawing && !m.isIgnored()) {
						OMCADDrawing drawing = (OMCADDrawing) m;
						OMResourceReference resRef = drawing.getResourceReference();
						// Drawings whose resource reference is missing or unresolved are skipped.
						if (resRef == null || !resRef.isResolved()) {
							return;
						}
						// Drawings that share one source file share one CADInfo. Their visible
						// layers are merged, width and height come from the last drawing visited,
						// and colorInversion votes +1 for each inverted drawing and -1 otherwise.
						// Example: three drawings, two inverted, give a vote of 1, so the layers
						// are rendered inverted.
						CADInfo info = cadInfo.computeIfAbsent(resRef.getElement().getFileName(),
								k -> new CADInfo());
						info.colorInversion += drawing.isInvertDefaultColors() ? 1 : -1;
						info.width = (int) drawing.getWidth();
						info.height = (int) drawing.getHeight();
						drawing.getLayers().forEach(l -> {
							// Hidden layers are not added, so they get no SVG file.
							if (l.isVisible()) {
								info.add(new CADInfo.CADLayerInfo(l.getName(), l.getColor()));
							}
						});
					}
				});
		File cadSVGFolder = Path.of(model.getModelFolder(), "al_internal/al_preprocessed_resources", "cad").toFile();
		// Clean up old folders
		if (cadSVGFolder.exists()) {
			// Folders are kept only for CAD file names recorded in cadInfos by earlier calls on
			// this manager. On the first call that map is empty, so every existing folder is
			// removed.
			Set<String> existingFolders = this.cadInfos.keySet().stream().map(SharedUtils::getInternalCADFileName)
					.collect(Collectors.toSet());
			for (File folder : cadSVGFolder.listFiles()) {
				if (!existingFolders.contains(folder.getName())) {
					CommonFileUtils.deleteDirectoryIfExists(folder.toPath());
				}
			}
		}
		// Clean up files in existing folders
		if (cadSVGFolder.exists()) {
			// Inside kept folders, any file not named after a recorded layer, "descriptor" or the
			// PNG is deleted. A failed delete is logged, not thrown.
			for (String cadKey : this.cadInfos.keySet()) {
				File folder = new File(cadSVGFolder, SharedUtils.getInternalCADFileName(cadKey));
				if (folder.exists()) {
					Set<String> layerFiles = this.cadInfos.get(cadKey).stream().map(l -> l.layerName)
							.map(SVGUtils::dxfLayerNameToFileName).collect(Collectors.toSet());
					layerFiles.add("descriptor");
					layerFiles.add(SharedUtils.getInternalCADPngFileName(cadKey));
					for (File file : folder.listFiles()) {
						if (!layerFiles.contains(file.getName())) {
							if (!file.delete()) {
								Logger.error("Couldn't delete layer SVG file %s", file.getAbsoluteFile());
							}
						}
					}
				}
			}
		}
		// Generate layers now
		for (Map.Entry<String, CADInfo> entry : cadInfo.entrySet()) {
			String fileName = entry.getKey();
			CADInfo newInfo = entry.getValue();
			CADInfo oldInfo = this.cadInfos.get(fileName);
			Path cadSVGPath = Path.of(model.getModelFolder(), "al_internal/al_preprocessed_resources", "cad",
					SharedUtils.getInternalCADFileName(fileName));
			boolean upToDate = false;
			// Regeneration is skipped only when the folder exists, an earlier CADInfo is known,
			// layer count and inversion match, and every old layer has a new layer with an equal
			// name and colour. Renaming a layer, recolouring it or flipping the inversion vote
			// therefore triggers regeneration.
			if (cadSVGPath.toFile().exists() && oldInfo != null) {
				upToDate = oldInfo.size() == newInfo.size()
						&& oldInfo.isInverted() == newInfo.isInverted();
				if (upToDate) {
					for (CADInfo.CADLayerInfo oldLayerInfo : oldInfo) {
						if (newInfo.stream().noneMatch(l -> oldLayerInfo.layerName.equals(l.layerName)
								&& Objects.equals(oldLayerInfo.color, l.color))) {
							upToDate = false;
							break;
						}
					}
				}
			}
			if (upToDate) {
				continue;
			}
			// The new info is recorded before generation, so it drives the up-to-date check and
			// clean-up on the next call.
			this.cadInfos.put(fileName, newInfo);
			generateCAD(fileName, cadSVGPath, newInfo);
		}
		// The generated code draws each CAD drawing from its files under the same path beside the
		// model's classes.
		for (String fileName : cadInfo.keySet()) {
			// The same relative path is used under the model folder, where the files are
			// generated, and under the package folder.
			String folder = "al_internal/al_preprocessed_resources/cad/" + SharedUtils.getInternalCADFileName(fileName);
			File generated = Path.of(model.getModelFolder(), folder).toFile();
			// A drawing whose folder was never generated is not copied.
			if (generated.isDirectory()) {
				FileUtils.copyFolderToFolder(getModelPackageFolder().resolve(folder).toFile(), generated);
			}
		}
	}
	
	protected void generateCADPng(String fileName, CADInfo newInfo, Path cadSVGPath) {
		try {
			// The threshold comes from a preference. It decides below whether a PNG is produced at
			// all.
			long maximumElementCount = MireMexPreferences.getPreferenceStore()
					.getLong("MireMex.CadToSvgMaximumElementsCount");
			final String absoluteFileName = FileUtils.makeAbsoluteFileName(fileName, model);
			final CADRenderer cadRenderer = MireMexWorkspace.getWorkspace()
					.getCadRendererRegistry()
					.getRendererForFile(absoluteFileName);

			// Without a valid renderer, no PNG is written and any existing one is left in place.
			if (cadRenderer == null || !cadRenderer.isValid()) {
				return;
			}

			// Each dimension is raised to at least CAD_MIN_SIZE but never beyond ten times the
			// drawing size. Width 500 gives min(20000, 5000) = 5000, width 3000 gives min(20000,
			// 30000) = 20000, and width 30000 stays 30000.
			int width = Math.min(Math.max(CAD_MIN_SIZE, newInfo.width), newInfo.width * CAD_MAX_SIZE_FACTOR);
			int height = Math.min(Math.max(CAD_MIN_SIZE, newInfo.height), newInfo.height * CAD_MAX_SIZE_FACTOR);

			long elementNumber = cadRenderer.getElementNumber(newInfo.stream().map(l -> l.layerName).toList());
			
			Path pngFile = cadSVGPath.resolve(SharedUtils.getInternalCADPngFileName(fileName));

			// A PNG is produced only for drawings whose layers hold at least the preference limit
			// of elements. A limit of 0, or a smaller count, deletes any earlier PNG and returns.
			// With a limit of 1000, 999 elements delete the PNG and 1000 elements render it.
			if (maximumElementCount == 0 || elementNumber < maximumElementCount) {
				pngFile.toFile().delete();
				return;
			}

			Graphics2DRenderer graphicsRenderer = new Graphics2DRenderer();
			
			try{
				graphicsRenderer.prepareRendering(width, height);
				// Layer names and colours come from two passes over the same unchanged set, so
				// their positions line up.
				cadRenderer.render(graphicsRenderer.getGraphics2D(), width, height,
						newInfo.stream().map(l -> l.layerName).toList(), newInfo.isInverted(),
						newInfo.stream().map(l -> l.color).toList());
				byte[] byteArray = graphicsRenderer.getPngImage();
				Files.write(pngFile, byteArray);
			} finally {
				// Dispose runs even when rendering or writing fails.
				graphicsRenderer.dispose();
			}
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	protected void generateCAD(String fileName, Path cadSVGPath, final CADInfo newInfo) {
		final String absoluteFileName = FileUtils.makeAbsoluteFileName(fileName, model);
		// A missing source file is only logged at info level. The SVG generator is still called
		// with whatever renderer the registry returns.
		if (!new File(absoluteFileName).exists()) {
			Logger.info("File not found: %s", absoluteFileName);
		}
		// Each layer name maps to one SVG file in the drawing's folder, named by
		// SharedUtils.dxfLayerNameToFileName.
		Function<String, Path> factory = (String n) -> cadSVGPath.resolve(SharedUtils.dxfLayerNameToFileName(n));
		SVGGenerator generator = new SVGGenerator();
		var desc = generator.generate(MireMexWorkspace.getWorkspace()
				.getCadRendererRegistry()
				.getRendererForFile(absoluteFileName),
				newInfo.stream().map(l -> l.layerName).toArray(String[]::new),
				newInfo.isInverted(), factory);
		// The descriptor is written next to the layer files. Its name "descriptor" is one of the
		// names the clean-up in generateCADs keeps.
		desc.serialize(cadSVGPath.resolve("descriptor").toFile());

		// The PNG step runs after the SVG files and descriptor are written.
		generateCADPng(fileName, newInfo, cadSVGPath);
	}

	/**
	 * Layer sets per CAD file name from the last generation of each file. They persist for the
	 * lifetime of this manager and decide what the next generateCADs call regenerates and which
	 * folders and files survive clean-up.
	 */
	private Map<String, CADInfo> cadInfos = new HashMap<>();

	/**
	 * CADLayerInfo does not override equals or hashCode, so this set holds one entry per add, even
	 * when name and colour are equal.
	 */
	private static class CADInfo extends HashSet<CADInfo.CADLayerInfo> {

		private static final long serialVersionUID = 5378218712713912767L;

		public static class CADLayerInfo {
			private String layerName;
			private Integer color;

			public CADLayerInfo(String layerName, Integer color) {
				this.layerName = layerName;
				this.color = color;
			}
		}

		/**
		 * Net vote of the drawings sharing the file: +1 for each drawing with inverted default
		 * colours, -1 for each drawing without.
		 */
		private int colorInversion = 0;

		private int width = 0;

		private int height = 0;

		/**
		 * A tie, including a vote of zero, counts as inverted.
		 */
		private boolean isInverted() {
			return colorInversion >= 0;
		}
	}

	/**
	 * Generates Java-code for given model elements.
	 * @param elements   model elements for which to generate Java-code
	 * @throws IllegalArgumentException     if model element from a foreign model is specified
	 */
	public void generate(Collection<? extends IGeneratable> elements) {
		// The model class and model.properties are regenerated at most once, after all elements
		// have been handled.
		boolean regenerateModel = false, regeneratePropertyFile = false;
		// In build mode one preprocessor is shared by every active object class in this batch.
		SDVariablesPreprocessor preprocessor = generationMode == GenerationMode.MODE_BUILD ? new SDVariablesPreprocessor() : null;
		for (IGeneratable g : elements) {
			// A dimension generates nothing by itself. It only schedules one regeneration of the
			// model class after the loop, however many dimensions are passed.
			if (g instanceof OMDimension) {
				regenerateModel = true;
			} else if (g instanceof OMActiveObjectClass) {
				generateActiveObjectClass((OMActiveObjectClass) g, preprocessor);
			} else if (g instanceof OMSimulationExperiment) {
				OMSimulationExperiment simulationExperiment = (OMSimulationExperiment) g;
				// Simulation, compare runs, optimization and parameter variation experiments
				// without an active object class are skipped silently. RL, custom and test
				// experiments are generated without that check.
				if (simulationExperiment.getActiveObjectClass() != null) {
					generateSimulationExperiment(simulationExperiment);
				}
			} else if (g instanceof OMCompareRunsExperiment) {
				OMCompareRunsExperiment compareRunsExperiment = (OMCompareRunsExperiment) g;
				if (compareRunsExperiment.getActiveObjectClass() != null) {
					generateCompareRunsExperiment(compareRunsExperiment);
				}
			} else if (g instanceof OMRLExperiment) {
				OMRLExperiment rlExperiment = (OMRLExperiment) g;
				generateRLExperiment(rlExperiment);
			} else if (g instanceof OMCustomExperiment) {
				OMCustomExperiment customExperiment = (OMCustomExperiment) g;
				generateCustomExperiment(customExperiment);
			} else if (g instanceof OMTestExperiment) {
				OMTestExperiment testExperiment = (OMTestExperiment) g;
				generateTestExperiment(testExperiment);
			} else if (g instanceof OMOptimizationExperiment) {
				OMOptimizationExperiment optimizationExperiment = (OMOptimizationExperiment) g;
				if (optimizationExperiment.getActiveObjectClass() != null) {
					generateOptimizationExperiment(optimizationExperiment);
				}
			} else if (g instanceof OMParamVariationExperiment) {
				OMParamVariationExperiment paramVariationExperiment = (OMParamVariationExperiment) g;
				if (paramVariationExperiment.getActiveObjectClass() != null) {
					generateParamVariationExperiment(paramVariationExperiment);
				}
			} else if (g instanceof OMJavaClass) {
				generateJavaClassSource((OMJavaClass) g);
			} else if (g instanceof OMOptionsList) {
				generateOptionsListSource((OMOptionsList) g);
			} else if (g instanceof OMMireMexDatabase) {
				generateDatabase((OMMireMexDatabase) g);
			} else if (g instanceof OMRunConfiguration) {
				// Elements of any other type are passed over without effect.
				generateRunConfiguration((OMRunConfiguration) g);
			}
			// Active object classes and databases mark model.properties for rewriting, which
			// generateModelProperties performs only in build mode.
			regeneratePropertyFile |= (g instanceof OMActiveObjectClass) || (g instanceof OMMireMexDatabase);
		}
		if (regenerateModel) {
			generateModel();
		}
		if (regeneratePropertyFile) {
			generateModelProperties();
		}
	}

	/**
	 * Static: the value applies to optimization experiments generated later by any instance.
	 */
	public static void setLogBufferLength(int length) {
		logBufferLength = length;
	}

	/**
	 * Generators see this manager only through this context. State set here stays until it is
	 * overwritten or, for SD variables, until the class's generation ends.
	 */
	private class GenerationContext implements IModelGenerationContext {

		private boolean allVisible;
		private OMActiveObjectClass topLevelAoc;

		@Override
		public PreprocessedObject3D getPreprocessedObject3D(OMObject3D obj) {
			// Delegates to generateObject3D, so in development mode generators receive the fixed
			// bounds 0, 0, 1, 1.
			return ExceptionUtil.uncheck(() -> generateObject3D(obj));
		}

		@Override
		public boolean isVisible3DObject(OMObject3D obj) {
			// An object is visible when all objects are shown, or when its parent active object
			// class is the same instance as the top-level one set through setRenderParams.
			if (allVisible) {
				return true;
			}
			if (topLevelAoc == ModelUtilities.getParentAoc(obj)) {
				return true;
			}
			return false;
		}

		/**
		 * Holds an entry only while generateActiveObjectClass runs for that class. Lookups for any
		 * other class return null.
		 */
		final Map<OMActiveObjectClass, PreprocessedSDVariables> preprocessedSDVariables = new HashMap<>();

		@Override
		public PreprocessedSDVariables getPreprocessedSDVariables(OMActiveObjectClass aoc) {
			return preprocessedSDVariables.get(aoc);
		}

		@Override
		public long getMode() {
			return SourceManager.this.getMode();
		}

		public void setRenderParams(OMActiveObjectClass aoc, boolean visibleAll) {
			topLevelAoc = aoc;
			allVisible = visibleAll;
		}

		@Override
		public OMActiveObjectClass getTopLevelActiveObjectClass() {
			return topLevelAoc;
		}
	};

	@Override
	protected void fireBeforeGenerate(JavaResource javaResource) {
		super.fireBeforeGenerate(javaResource);
		// The static listeners run after the base class's notification and receive this manager's
		// generation mode.
		generationListeners.stream().forEach(l -> l.beforeGenerate(javaResource, getGenerationMode()));
	}

	@Override
	protected void fireAfterGenerate(JavaResource javaResource) {
		super.fireAfterGenerate(javaResource);
		generationListeners.stream().forEach(l -> l.afterGenerate(javaResource, getGenerationMode()));
	}

	/**
	 * The listener list is static, so a listener added here hears generation from every
	 * SourceManager.
	 */
	public static void addStaticGenerationListener(IGenerationListener l) {
		generationListeners.addImpl(l);
	}

	public static void removeStaticGenerationListener(IGenerationListener l) {
		generationListeners.removeImpl(l);
	}

	@Deprecated
	public IModelGenerationContext getContext() {
		return generationContext;
	};

	/** Rethrows the given throwable without declaring checked exceptions. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast lets the original throwable be thrown unchanged, checked or not. The
		// method never returns; its RuntimeException return type only lets callers write "throw
		// rethrow(e)", which the compiler accepts as the end of that path.
		throw (T) thrown;
	}

}
