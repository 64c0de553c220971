/*
 * Turns an ALP XML document into an in-memory Model and writes a Model back out as ALP text. read
 * parses the stream with a shared SAX builder and rejects documents whose AlpVersion is unknown or
 * newer than ALP_VERSION. It then picks the XML-level converters that apply to the document and
 * creator versions and hands them to ActiveObjectClassSerializationUtil through static setters
 * while readModel walks the tree. readModel reads elements in a fixed order because later steps
 * look up by id or name what earlier ones created: option lists before agent types, agent types
 * before links, experiments and libraries, Java classes before libraries, and package renames
 * before embedded parameter fixes. The returned LoadedModel carries a callback that runs every
 * model converter once the caller asks for the current version. The flags modelTimeUnitSet and
 * experimentsConverted and the product edition are static, so all instances share them.
 */
package com.miremex.serialization;

import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.database.OMAbstractDatabaseTable;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.engine.UtilitiesArray;
import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.JavaClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.EnvironmentProperties;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMParamNameValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.agents.Environment;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.cloud.RunConfiguration;
import com.miremex.objectmodel.elements.cloud.RunConfigurationAnimationProperties;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.RunConfigurationOutput;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.database.OMImportSettings;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.DimensionItem;
import com.miremex.objectmodel.elements.dimension.DimensionTypeEnum;
import com.miremex.objectmodel.elements.experiment.AlgebraicEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.ConditionBase;
import com.miremex.objectmodel.elements.experiment.CustomExperiment;
import com.miremex.objectmodel.elements.experiment.DiffEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.experiment.ExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.ExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperimentModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.OMAbstractAnimationProperties;
import com.miremex.objectmodel.elements.experiment.OMExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.OMRangeVariationParamValue;
import com.miremex.objectmodel.elements.experiment.IExperimentWithRandomness;
import com.miremex.objectmodel.elements.experiment.MixedEquationsNumericalMethodEnum;
import com.miremex.objectmodel.elements.experiment.ModelTimeUnitEnum;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.experiment.RandomNumberGenerationType;
import com.miremex.objectmodel.elements.experiment.ReplicationConfidenceLevelEnum;
import com.miremex.objectmodel.elements.experiment.ReplicationProperties;
import com.miremex.objectmodel.elements.experiment.SelectionModeForSimultaneousEventsEnum;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.compareruns.CompareRunsExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.Constraint;
import com.miremex.objectmodel.elements.experiment.optimization.ConstraintTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.ObjectiveEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperiment;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationExperimentParamValue;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationModelTimeProperties;
import com.miremex.objectmodel.elements.experiment.optimization.OptimizationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.optimization.Requirement;
import com.miremex.objectmodel.elements.experiment.optimization.RequirementTypeEnum;
import com.miremex.objectmodel.elements.experiment.paramvariation.FreeformParamValue;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationExperiment;
import com.miremex.objectmodel.elements.experiment.paramvariation.ParamVariationReplicationProperties;
import com.miremex.objectmodel.elements.experiment.paramvariation.RangeVariationParamTypeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.ExecutionModeEnum;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperiment;
import com.miremex.objectmodel.elements.experiment.simulation.SimulationExperimentPresentationProperties;
import com.miremex.objectmodel.elements.experiment.simulation.TimeScaleEnum;
import com.miremex.objectmodel.elements.graphical.AgentLink;
import com.miremex.objectmodel.elements.graphical.OMAgentLink;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.EoPresentationDrawingModeEnum;
import com.miremex.objectmodel.elements.graphical.Label;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.shapes.Frame;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.library.LibraryPolicy;
import com.miremex.objectmodel.elements.options.OMOption;
import com.miremex.objectmodel.elements.options.OMOptionsList;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.serialization.converters.AreaNode853Converter;
import com.miremex.serialization.converters.BidirectionalConveyor87Converter;
import com.miremex.serialization.converters.ChartsAndStates802Converter;
import com.miremex.serialization.converters.CodeFields71Converter;
import com.miremex.serialization.converters.CompactDatabaseConverter853;
import com.miremex.serialization.converters.ConveyorPath848Converter;
import com.miremex.serialization.converters.ConveyorSimpleStationCapacityConverter;
import com.miremex.serialization.converters.CustomStationAgentLocationConverter84;
import com.miremex.serialization.converters.EntityCodeValue723Converter;
import com.miremex.serialization.converters.FileChooserAndEOSpeed83Converter;
import com.miremex.serialization.converters.FixZeroIdForSourceMarkerStorageConverter;
import com.miremex.serialization.converters.GISModel71Converter;
import com.miremex.serialization.converters.GenericParameterSubstitute71Converter;
import com.miremex.serialization.converters.GetPresentationCode802Converter;
import com.miremex.serialization.converters.GroundToLevelConverter84;
import com.miremex.serialization.converter.registry.LargeDxfRenderWarningConverter898;
import com.miremex.serialization.converters.IOldModelConverter;
import com.miremex.serialization.converters.IOldXMLModelConverter;
import com.miremex.serialization.converters.InsertLevel86Converter;
import com.miremex.serialization.converters.JibCrane844Converter;
import com.miremex.serialization.converters.JibCrane847Converter;
import com.miremex.serialization.converters.JibCrane850Converter;
import com.miremex.serialization.converters.Lift845Converter;
import com.miremex.serialization.converters.MHL840Converter;
import com.miremex.serialization.converters.MarkupDescriptorConverter;
import com.miremex.serialization.converters.MaterialHandling84Converter;
import com.miremex.serialization.converters.MoveByCraneCallbackWasRemovedNotifier;
import com.miremex.serialization.converters.NewLibraryIconOffsets71Converter;
import com.miremex.serialization.converters.OverheadCrane862Converter;
import com.miremex.serialization.converters.PackageMysemaConverter846;
import com.miremex.serialization.converters.PackageXJ71Converter;
import com.miremex.serialization.converters.Path73Converter;
import com.miremex.serialization.converters.PathInNetwork84Converter;
import com.miremex.serialization.converters.PedestrianAreaToNodeParameterRenamingConverter;
import com.miremex.serialization.converters.PedestrianModel71Converter;
import com.miremex.serialization.converters.PedestrianModel721Converter;
import com.miremex.serialization.converters.PedestrianScale71Converter;
import com.miremex.serialization.converters.ProcessModel71Converter;
import com.miremex.serialization.converters.ProcessModelAgentEntity71Converter;
import com.miremex.serialization.converters.QueueAreaGeneric870Converter;
import com.miremex.serialization.converters.RailModel711Converter;
import com.miremex.serialization.converters.RailModel71Converter;
import com.miremex.serialization.converters.RailModelAgentEntity71Converter;
import com.miremex.serialization.converters.RailScale71Converter;
import com.miremex.serialization.converters.RailStoplineCallbackConverter;
import com.miremex.serialization.converters.RailStoplineWildcardConverter;
import com.miremex.serialization.converters.RailTrackWidthConverter;
import com.miremex.serialization.converters.RectangleAndPolygonNodes852Converter;
import com.miremex.serialization.converters.RemoveSimultaneousEventsSelectionModeConverter;
import com.miremex.serialization.converters.ResourceConverter84;
import com.miremex.serialization.converters.ResourceTask852Converter;
import com.miremex.serialization.converters.RoadEndType83Converter;
import com.miremex.serialization.converters.RoadStoplineCallbackConverter;
import com.miremex.serialization.converters.RoadStoplineWildcardConverter;
import com.miremex.serialization.converters.RoutingGraphResourceConverter85;
import com.miremex.serialization.converters.SimulationBypassInitializationScreenConverter;
import com.miremex.serialization.converters.TransporterControl84Converter;
import com.miremex.serialization.converters.TransporterFleetResumeTimeConverter;
import com.miremex.serialization.converters.TransporterHomeLocation853Converter;
import com.miremex.serialization.converters.Units71Converter;
import com.miremex.serialization.converters.ViewAreaFrameAndZoomConverter802;
import com.miremex.serialization.converters.X3dColladaAndSwing83Converter;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.DefaultNames;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.LegacyCodeRules;
import com.miremex.ui.RegexReplacer;
import com.miremex.util.ALObservableList;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.IdGenerator;
import com.miremex.util.MultiListIterator;
import com.miremex.engine.Pair;
import com.xj.jdom.patch.PatchedJDOMFactory;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.jdt.annotation.NonNull;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Deserializes data from ALP files creating corresponding model objects in memory.
 */
public class ObjectModelSerializerImpl implements ObjectModelSerializer {

	/** The highest version which ALP elements set can be processed by the current version of the application. */
	public static final ALPVersion ALP_VERSION = ALPVersion.ALP_VERSION_875;
	/**
	 * Set by read from the root's AlpVersion attribute and kept after the call returns.
	 * readCodeValue checks it to choose between plain text and structured code values, and
	 * getALPVersion returns it.
	 */
	private ALPVersion documentAlpVersion;	// version of the ALP file being parsed
	/**
	 * One builder for every instance, configured once in the static block below; because it is
	 * static, every serializer parses through this same object.
	 */
	private static SAXBuilder x3dBuilder = new SAXBuilder();
	/**
	 * Passed unchanged to ProjectFileGenerator in write; the constructor assigns it only when the
	 * converter order check passes.
	 */
	private String sourceFolder = null;
	/**
	 * Parsed from the root element's version attribute. It is handed to the converters' appliesTo
	 * and process calls and to processClassPathEntry.
	 */
	private AppVersion creatorVersion = null; // version of the application that created the model.
	/**
	 * Reset to true at the start of each read and passed down as an out-parameter. Any reader that
	 * drops or alters content for the current edition sets it to false, and both the LoadedModel
	 * and isLastReadConsistentWithEdition report the final value.
	 */
	private final AtomicBoolean consistentWithEdition = new AtomicBoolean(true); // means nothing omitted for Edition

	/**
	 * The same list is passed to the agent type readers, the experiment readers, the LoadedModel
	 * and every model converter, so all of them log into the one list that getLog returns.
	 */
	private List<ImportLogEntry> importLog = new ArrayList<>();

	/**
	 * Returns the creator version parsed by the most recent read; it stays null until a read has
	 * reached the root element.
	 */
	public AppVersion getAlpMireMexVersion() {
	    return creatorVersion;
	}

	/**
	 * Converters for models of older versions, applied both while the XML is parsed and after the model is read.
	 * ResourceConverter84 must precede X3dColladaAndSwing83Converter.
	 */
	private final IOldModelConverter[] oldModelConverters = {
			new PackageXJ71Converter(),
			new NewLibraryIconOffsets71Converter(),
			new CodeFields71Converter(),
			new Units71Converter(),
			new RailModel71Converter(),
			new RailScale71Converter(),
			new RailModelAgentEntity71Converter(),
			new PedestrianModel71Converter(),
			new PedestrianScale71Converter(),
			new ProcessModel71Converter(),
			new ProcessModelAgentEntity71Converter(),
			new GISModel71Converter(),
			new GenericParameterSubstitute71Converter(),
			new RailModel711Converter(),
			new PedestrianModel721Converter(),
			new EntityCodeValue723Converter(),
			new Path73Converter(),
			new RailTrackWidthConverter(),

			new ChartsAndStates802Converter(),
			new GetPresentationCode802Converter(),
			new ViewAreaFrameAndZoomConverter802(),
			new RoadEndType83Converter(),
			new ResourceConverter84(),
			new X3dColladaAndSwing83Converter(),
			new FileChooserAndEOSpeed83Converter(),
			new MHL840Converter(),
			new PathInNetwork84Converter(),
			new TransporterControl84Converter(),
			new MaterialHandling84Converter(),
			new JibCrane844Converter(),
			new Lift845Converter(),
			new CustomStationAgentLocationConverter84(),
			new PackageMysemaConverter846(),
			new JibCrane847Converter(),
			new ConveyorPath848Converter(),
			new GroundToLevelConverter84(),
			new RoutingGraphResourceConverter85(),
			new JibCrane850Converter(),
			new ResourceTask852Converter(),
			new MarkupDescriptorConverter(),
			new CompactDatabaseConverter853(),
			new RectangleAndPolygonNodes852Converter(),
			new TransporterHomeLocation853Converter(),
			new AreaNode853Converter(),
			new SimulationBypassInitializationScreenConverter(),
			new TransporterFleetResumeTimeConverter(),
			new ConveyorSimpleStationCapacityConverter(),
			new InsertLevel86Converter(),
			new RemoveSimultaneousEventsSelectionModeConverter(),
			new RailStoplineWildcardConverter(),
			new RailStoplineCallbackConverter(),
			new MoveByCraneCallbackWasRemovedNotifier(),
			new OverheadCrane862Converter(),
			new QueueAreaGeneric870Converter(),
			new RoadStoplineWildcardConverter(),
			new RoadStoplineCallbackConverter(),
			new FixZeroIdForSourceMarkerStorageConverter(),
			new PedestrianAreaToNodeParameterRenamingConverter(),
			new BidirectionalConveyor87Converter(),
			new LargeDxfRenderWarningConverter898(),
	};


	static {
		// JDOM nodes come from PatchedJDOMFactory, and DTD validation is off.
		x3dBuilder.setFactory(new PatchedJDOMFactory());
		x3dBuilder.setValidation(false);
		// External general and parameter entities are not expanded and external DTDs are not
		// fetched, so the parser reads only the bytes of the stream it is given.
		x3dBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		x3dBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		x3dBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

		// Ignorable whitespace between elements is not kept in the built tree.
		x3dBuilder.setIgnoringElementContentWhitespace(true);
	}
	/**
	 * Becomes true once a model time unit has been taken from the model element or from the first
	 * ModelTimeProperties that carries one. readModelTimeProperties checks it, so later
	 * experiments cannot overwrite the unit. readModel clears it for each document.
	 */
	private static boolean modelTimeUnitSet = false;

	/**
	 * Edition used while reading. Compare-runs and custom experiments are kept only for
	 * Professional or University, and LoadRootFromSnapshot stays true only for Professional. The
	 * field is static, so setProduct changes it for every instance.
	 */
	private static Product product = Product.Advanced;
	//the flag is set to "false" each time a model is being loaded and is set to "true" once the settings of an
	// experiment were converted to the model
	private static boolean experimentsConverted = false;
	/**
	 * Matches a whole value that is a dotted name, with optional surrounding whitespace. The first
	 * segment and every middle segment must start with an uppercase letter, and there must be at
	 * least one dot; group 1 is the first segment. For " PedArea.ORIENTATION_3D_SLOPE " group 1 is
	 * "PedArea". "Math" alone and "x.y" do not match.
	 */
	private static final Pattern classReferencePattern = Pattern.compile("\\s*(\\p{javaUpperCase}\\w*)(?:\\.\\p{javaUpperCase}\\w*)*\\.\\w+\\s*");


	/**
	 * Creates a new serializer for ALP elements.
	 * @param sourceFolder - the folder passed to the project file generator when writing models
	 */
	public ObjectModelSerializerImpl (String sourceFolder, long eclipseVersion) {
	    // The constructor checks the converter array order before accepting the serializer.
	    // ResourceConverter84 must be found and must come before X3dColladaAndSwing83Converter;
	    // otherwise the constructor throws and no instance is built.
	    int indexOfR84 = UtilitiesArray.indexOf(oldModelConverters, ResourceConverter84.class::isInstance);
	    int indexOfX3D83 = UtilitiesArray.indexOf(oldModelConverters, X3dColladaAndSwing83Converter.class::isInstance);
		// The test needs a non-negative index for ResourceConverter84 and a larger index for the
		// X3D converter. With the array as listed they sit at 22 and 23, so it passes; swapping
		// them would throw.
		if (indexOfX3D83 > indexOfR84 && indexOfR84 >= 0) {
	        this.sourceFolder = sourceFolder;
		} else {
		    throw new RuntimeException("Internal error: incorrect order of converters");
		}
	}

	/**
	 * Always returns an empty string.
	 * @param is the input stream
	 * @return empty string
	 */
	public String extractModelName(InputStream is) {
	    return "";
	}

	/**
	 * Reads ALP XML from the given input stream and creates the model; the converters of older versions run on it
	 * when the caller asks for the current version ({@link LoadedModel#convertToCurrentVersion}).
	 * @throws SerializationException - if format of input is illegal or it can't be processed by the current version
	 */
	@Override
	public LoadedModel read(InputStream is, String modelName, String modelFile) {
		// The inner try-with-resources closes the stream whether or not parsing succeeds. Any
		// parse or I/O failure is logged and rethrown wrapped in SerializationException, so
		// callers see a single exception type.
		Document doc;
		try {
			try (InputStream localIs = is) {
				doc = x3dBuilder.build(localIs);
			}
		} catch (Exception e) {
			ErrorHandlingUtils.log(e);
			throw new SerializationException(e);
		}

		Element currentRoot = doc.getRootElement();
		// A null version, which the message reports as unknown, or a version above ALP_VERSION
		// stops the read before any model object is built.
		this.documentAlpVersion = ALPVersion.get(currentRoot.getAttributeValue("AlpVersion"));
		if (documentAlpVersion == null || documentAlpVersion.compareTo(ALP_VERSION) > 0) {
			ErrorHandlingUtils.log(String.format("ERROR! alp version ( %s) unknown or not supported (currently supported versions are not greater than  %s)!", documentAlpVersion, ALP_VERSION));
			throw new SerializationException(documentAlpVersion, ALP_VERSION);
		}

        String engineVersion = currentRoot.getAttributeValue("MireMexVersion"); // engine version
        // The creator version and the document version together decide which converters apply.
        // Both are copied into locals further down, so the LoadedModel callback keeps the values
        // from this read.
        this.creatorVersion = AppVersion.parse(engineVersion);

        Element rootElement = currentRoot;

		// Only converters that also implement IOldXMLModelConverter, and whose appliesTo accepts
		// this document and creator version, take part while the XML is parsed. Every converter,
		// filtered or not, is still passed to process later.
		IOldXMLModelConverter[] activeXmlConverters = Stream.of(oldModelConverters)
		        .filter(IOldXMLModelConverter.class::isInstance)
		        .map(IOldXMLModelConverter.class::cast)
		        .filter(c -> c.appliesTo(documentAlpVersion, creatorVersion))
		        .toArray(IOldXMLModelConverter[]::new);

		BiConsumer<AbstractModelElement, Element> xmlElementsConsumer;

		// With no applicable XML converter the consumer stays null, so the utility gets no
		// per-element callback. Otherwise each parent and child element pair goes to every active
		// converter in array order.
		if (activeXmlConverters.length != 0) {
		    xmlElementsConsumer = (parentElement, childElement) -> {
	            for (IOldXMLModelConverter converter : activeXmlConverters) {
	                converter.preprocessElement(parentElement, childElement);
	            }
		    };
		} else {
		    xmlElementsConsumer = null;
		}
		// These static setters give ActiveObjectClassSerializationUtil the version context and the
		// consumer, which its static parsing methods read while readModel runs. They must be set
		// before readModel is called.
		ActiveObjectClassSerializationUtil.setAlpVersion(documentAlpVersion);
		ActiveObjectClassSerializationUtil.setAlpMireMexVersion(creatorVersion);
		ActiveObjectClassSerializationUtil.setXmlElementsConsumer(xmlElementsConsumer);
		try {
		    // The flag is an instance field shared by successive reads, so it is reset here.
		    // Readers lower it during readModel, and its final value is copied into the
		    // LoadedModel.
		    consistentWithEdition.set(true);
		    // The parent folder of modelFile becomes the model folder and the base for restoring
		    // relative resource paths; a modelFile with no parent gives null.
		    Model model = readModel(rootElement.getChild("Model"), modelName, new File(modelFile).getParent(), consistentWithEdition, documentAlpVersion);

            // Convert model and elements, if needed, when the caller asks for the current version:
            ALPVersion alpVersion = documentAlpVersion;
            // Copied into locals so the deferred callback uses this read's versions, even if the
            // same serializer reads another document before convertToCurrentVersion is called.
            AppVersion creator = creatorVersion;
            return new LoadedModel(model, importLog, consistentWithEdition.get(), loaded -> {
                // Runs every converter in array order, which is the order the constructor checks.
                // Each receives the loaded model, the document and creator versions, and the
                // shared import log.
                for (IOldModelConverter converter : this.oldModelConverters) {
                    converter.process(loaded, alpVersion, creator, importLog);
                }
            });
		} finally {
		    // Cleared in finally, so the utility does not keep the consumer or the creator version
		    // after this read, whether readModel returned or threw.
		    ActiveObjectClassSerializationUtil.setAlpMireMexVersion(null);
		    ActiveObjectClassSerializationUtil.setXmlElementsConsumer(null);
		}
	}

	/**
	 * Reads the model element.
	 * @param rootElement the model element
	 * @param modelName name of the model
	 * @param parentFolder parent folder of model file, used to restore relative imported paths of resources etc.
	 * @param outConsistentWithEdition set to false if something was omitted for the current edition
	 * @param alpVersion version of the ALP file
	 * @return the model
	 */
	private Model readModel(Element rootElement, String modelName, String parentFolder, AtomicBoolean outConsistentWithEdition, ALPVersion alpVersion) {
		// Model resources are read first, and each element returned by processModelResources is
		// added to the model.
		Model model = new Model();

		Element resources = rootElement.getChild("ModelResources");
		if (resources != null) {
			ActiveObjectClassSerializationUtil.processModelResources(resources).forEach(r -> model.addModelElement(r));
		}

		// Attributes are parsed from the file, but the modelName argument replaces the name right
		// after, so the caller's name is the one kept.
		ActiveObjectClassSerializationUtil.parseAMEAttributes(model, rootElement);
		model.setName(modelName);

		// Only the exact text "6" is accepted. Any other value, including a missing EngineVersion
		// tag, leads to the SerializationException at the bottom, which prints "null" for a
		// missing tag.
		String engineVersion = rootElement.getChildText("EngineVersion");

		if ("6".equals(engineVersion)) {				// only engine version 6 is supported
			model.setEngineVersion(engineVersion);
			// Without JavaPackageName, the package is derived from the model name just set, so the
			// caller's name also decides the derived package.
			String javaPackageName = rootElement.getChildText("JavaPackageName");
			if (javaPackageName != null) {
				model.setJavaPackageName(javaPackageName);
			} else {
				String createdPackageName = StringUtilities.createPackageName(model.getName());
				model.setJavaPackageName(createdPackageName);
			}

			// The flag is static and shared, so it is cleared before this document's ModelTimeUnit
			// is read. If the model element has none, the first ModelTimeProperties read
			// afterwards that carries a unit sets it.
			modelTimeUnitSet = false;
			String tunit = rootElement.getChildText("ModelTimeUnit");
			if (tunit != null) {
				modelTimeUnitSet = true;
				model.setModelTimeUnit(ModelTimeUnitEnum.valueOf(tunit));
			}

			String systemOfMeasurement = null;

			// Obtain system of measurement (AL 7.0 - 7.1 version)
			if (alpVersion.compareTo(ALPVersion.get(7, 0, 0)) >= 0 && (alpVersion.compareTo(ALPVersion.get(7, 1, 0)) < 0)) {
				// SystemOfMeasurement is read only for documents at or above 7.0.0 and below
				// 7.1.0; for every other version, null is passed to the agent type reader.
				systemOfMeasurement = rootElement.getChildText("SystemOfMeasurement");
			}

			// processing frame
			Element frame = rootElement.getChild("Frame");
			if(frame != null) {
				// processFrame builds a new Frame from the Width and Height children only.
				model.setFrame(processFrame(frame));
			}

			// getting enums
			Element enums = rootElement.getChild("Enumerations");
			// Both lists default to empty, so the combined iteration below works when either
			// container is missing.
			List<Element> enumsList = Collections.emptyList();
			if (enums != null) {
				enumsList = enums.getChildren("Enumeration");
			}

			// getting dimensions
			Element dims = rootElement.getChild("Dimensions");
			List<Element> dimsList = Collections.emptyList();
			if (dims != null) {
				dimsList = dims.getChildren("Dimension");
			}

			// processing enums and dimensions
			Iterator<?> elIterator = new MultiListIterator(new Iterable[]{enumsList, dimsList});
			// Enumerations and Dimensions go through the same readDimension: enumerations first,
			// then dimensions, each in document order. Null results are skipped.
			while (elIterator.hasNext()) {
				Dimension dim = readDimension((Element) elIterator.next());
				if (dim != null) {
					model.addModelElement(dim);
				}
			}

			// getting option lists
			Element optionListsElement = rootElement.getChild("OptionLists");
			List<Element> optionLists = Collections.emptyList();
			if (optionListsElement != null) {
				optionLists = optionListsElement.getChildren("OptionList");
			}

			// processing option list
			for (Element el : optionLists) {
				OptionsList ol = readOptionsList(el);
				if (ol != null) {
					model.addModelElement(ol);
				}
			}

			// Maps from id to options list and from id to option, built from every options list
			// now in the model. They are passed to the agent type and experiment readers, so
			// option lists must be read before those.
			Map<Long, OptionsList> optionsListsById = new HashMap<>();
			Map<Long, Option> optionsById = new HashMap<>();
			for (OMOptionsList ol : model.getOptionsLists()) {
				optionsListsById.put(ol.getId(), (OptionsList) ol);
				for (OMOption o : ol.getOptions()) {
					optionsById.put(o.getId(), (Option) o);
				}
			}

			// Model-level numerical settings, each applied only when its tag is present; a
			// non-numeric value makes Double.parseDouble throw out of readModel. If the first
			// legacy experiment holds its own values, convertExperimentToModel runs later and
			// overwrites these.
			String diffMethod = rootElement.getChildText("DifferentialEquationsMethod");
			if (diffMethod != null) {
				model.setDiffEquationsNumericalMethod(DiffEquationsNumericalMethodEnum.valueOf(diffMethod));
			}

			String mixedMethod = rootElement.getChildText("MixedEquationsMethod");
			if (mixedMethod != null) {
				model.setMixedEquationsNumericalMethod(MixedEquationsNumericalMethodEnum.valueOf(mixedMethod));
			}

			String algebraicMethod = rootElement.getChildText("AlgebraicEquationsMethod");
			if (algebraicMethod != null) {
				model.setAlgebraicEquationsNumericalMethod(AlgebraicEquationsNumericalMethodEnum.valueOf(algebraicMethod));
			}

			String absoluteAccuracy = rootElement.getChildText("AbsoluteAccuracy");
			if (absoluteAccuracy != null) {
				model.setAbsoluteAccuracy(Double.parseDouble(absoluteAccuracy));
			}

			String fixedTimeStep = rootElement.getChildText("FixedTimeStep");
			if (fixedTimeStep != null) {
				model.setFixedTimeStep(Double.parseDouble(fixedTimeStep));
			}

			String relativeAccuracy = rootElement.getChildText("RelativeAccuracy");
			if (relativeAccuracy != null) {
				model.setRelativeAccuracy(Double.parseDouble(relativeAccuracy));
			}

			String timeAccuracy = rootElement.getChildText("TimeAccuracy");
			if (timeAccuracy != null) {
				model.setTimeAccuracy(Double.parseDouble(timeAccuracy));
			}

			// processing agent classes
			Map<String, Element> agentPropertiesElements = new HashMap<>();
			// agentPropertiesElements is keyed by agent type name and used only by the version 6
			// branch below. aocElements keeps each agent type's XML so readAgentLinks can read its
			// links again once all types exist.
			Map<ActiveObjectClass, Element> aocElements = new HashMap<>();
			Element aoclasses = rootElement.getChild("ActiveObjectClasses");
			if (aoclasses != null) {
				for (Element aoc : (List<Element>) aoclasses.getChildren("ActiveObjectClass")) {
					// Each agent type is parsed with the option maps, the import log, the model
					// and its package name. A null result is dropped, and its XML is not
					// remembered.
					ActiveObjectClass activeObject = ActiveObjectClassSerializationUtil.processActiveObjectClassElement(aoc, parentFolder, outConsistentWithEdition, optionsListsById, optionsById, importLog, model, systemOfMeasurement, model.getJavaPackageName());
					if (activeObject != null) {
						model.addModelElement(activeObject);
						// The AgentProperties child may be missing, so the name map can hold null
						// values; applyEmbeddedObjectCodes skips those.
						Element agentProperties = aoc.getChild("AgentProperties");
						aocElements.put(activeObject, aoc);
						agentPropertiesElements.put(activeObject.getName(), agentProperties);
					}
				}

				// Extra conversion runs only for documents with major version 6, and its steps
				// depend on each other. buildEnvironmentMap fills the map the rewrite rules are
				// built from, and it copies each type's space type, which applyGisDrawingMode then
				// tests.
				if (alpVersion.getMajorNumber() == 6) {
					resolveExtendsReferences(model);
					Map<String, String> environmentMap = buildEnvironmentMap(model);
					applyCodeRewrites(model, environmentMap);
					applyEmbeddedObjectCodes(model, agentPropertiesElements);
					applyGisDrawingMode(model);
				}
			}

			// Runs after all agent types are added, because a link's agent type and its peer can
			// belong to any type in the model.
			readAgentLinks(model, aocElements);

			// processing experiments
			Element experiments = rootElement.getChild("Experiments");
			if (experiments != null) {
				// Cleared before the experiment loops, so readExperimentCommon copies numerical
				// settings from exactly one experiment. That is the first one whose reader calls
				// readExperimentCommon, following the loop order below: Experiment,
				// SimulationExperiment, OptimizationExperiment, ParamVariationExperiment, then
				// CompareRunsExperiment.
				experimentsConverted = false;
				// The legacy Experiment tag and SimulationExperiment are read by the same method,
				// and both become SimulationExperiment objects.
				for (Element el : (List<Element>) experiments.getChildren("Experiment")) {
					SimulationExperiment simExperiment = readSimulationExperiment(el, model, outConsistentWithEdition, optionsListsById, optionsById);
					if (simExperiment != null) {
						model.addModelElement(simExperiment);
					}
				}
				for (Element el : (List<Element>) experiments.getChildren("SimulationExperiment")) {
					SimulationExperiment simExperiment = readSimulationExperiment(el, model, outConsistentWithEdition, optionsListsById, optionsById);
					if (simExperiment != null) {
						model.addModelElement(simExperiment);
					}
				}
				for (Element el : (List<Element>) experiments.getChildren("OptimizationExperiment")) {
					OptimizationExperiment opExperiment = readOptimizationExperiment(el, model, outConsistentWithEdition, optionsListsById, optionsById);
					if (opExperiment != null) {
						model.addModelElement(opExperiment);
					}
				}
				for (Element el : (List<Element>) experiments.getChildren("ParamVariationExperiment")) {
					ParamVariationExperiment paramVarExperiment = readParamVariationExperiment(el, model, outConsistentWithEdition, optionsListsById, optionsById);
					if (paramVarExperiment != null) {
						model.addModelElement(paramVarExperiment);
					}
				}
				for (Element el : (List<Element>) experiments.getChildren("CompareRunsExperiment")) {
					// Compare-runs experiments are read only for Professional and University. For
					// any other edition the element is dropped and the edition flag is lowered.
					if (product.equals(Product.Professional) || product.equals(Product.University)) {
						CompareRunsExperiment compareRunsExperiment = readCompareRunsExperiment(el, model, outConsistentWithEdition, optionsListsById, optionsById);
						if (compareRunsExperiment != null) {
							model.addModelElement(compareRunsExperiment);
						}
					} else {
						outConsistentWithEdition.set(false);
					}
				}
				// RL experiments are read for every edition. They do not go through
				// readExperimentCommon, so they never trigger the copy of numerical settings.
				for (Element el : (List<Element>) experiments.getChildren("ReinforcementLearningExperiment")) {
					RLExperiment rlExperiment = readRLExperiment(el, model);
					if (rlExperiment != null) {
						model.addModelElement(rlExperiment);
					}
				}
				// Custom experiments follow the same edition rule as compare-runs experiments.
				for (Element el : (List<Element>) experiments.getChildren("CustomExperiment")) {
					if (product.equals(Product.Professional) || product.equals(Product.University)) {
						CustomExperiment customExperiment = readCustomExperiment(el, model, outConsistentWithEdition);
						if (customExperiment != null) {
							model.addModelElement(customExperiment);
						}
					} else {
						outConsistentWithEdition.set(false);
					}
				}
			}

			//the conversion code is not needed anymore so this flag is reset
			experimentsConverted = false;
			// processing java classes
			Element jClasses = rootElement.getChild("JavaClasses");
			// Java classes are read after experiments but before libraries, since readLibrary
			// resolves JavaClassId values through model.findJavaClass.
			if (jClasses != null) {
				for (Element el : (List<Element>) jClasses.getChildren("JavaClass")) {
					JavaClass jClass = JavaClassSerializationUtil.processJavaClassElement(el);
					if (jClass != null) {
						model.addModelElement(jClass);
					}
				}
			}

			// processing libraries
			Element libs = rootElement.getChild("Libraries");
			// Each library resolves its agent type entries and its Java classes by id, so both
			// must already be in the model.
			if (libs != null) {
				for (Element el : (List<Element>) libs.getChildren("Library")) {
					Library library = readLibrary(model, el);
					if (library != null) {
						model.addModelElement(library);
					}
				}
			}

			// Library names pass through mapLibraryName, which applies to names the same renames
			// applyLibraryRenames applies to texts. Entries whose name or version cannot be read
			// are logged and skipped.
			List<?> elements = rootElement.getChildren("RequiredLibraryReference");
			if (elements != null) {
				for (Element el : (List<Element>) elements) {
					PackageReference<?> libRef = processModuleReference(el, alpVersion);
					if (libRef != null) {
						model.getDependencies().add(libRef);
					}
				}
			}

			// read class path entries
			List<?> classPathEntriesElements = rootElement.getChildren("ClassPathEntry");
			// Entries lacking an Imported or a Folder child come back as null and are skipped.
			if (classPathEntriesElements != null) {
				for (Element el : (List<Element>) classPathEntriesElements) {
					ClassPathEntry cpe = processClassPathEntry(parentFolder, el, creatorVersion);
					if (cpe != null) {
						model.getClassPathEntries().add(cpe);
					}
				}
			}

			// Runs after agent types, Java classes and experiments exist, since the renames
			// rewrite their import texts, class texts and embedded object references.
			applyLibraryRenames(model, alpVersion);

			// Must follow the renames. For documents older than 6.9.0, conveverParamNameValue
			// looks for the pedestrian6 package, which a version 6 document only has after
			// applyLibraryRenames.
			fixEmbeddedParams(model, alpVersion);

			// processing database
			Element db = rootElement.getChild("Database");
			// The model already owns a database object; readDatabase fills it in place rather than
			// replacing it.
			if (db != null) {
				readDatabase((MireMexDatabase) model.getDatabase(), db);
			}

			// read run configuration
			final RunConfiguration runConfiguration;
			Element runConfigurationElement = rootElement.getChild("RunConfiguration");
			// Without a RunConfiguration element, a fresh one is prepared by
			// ModelUtilities.setupNewRC, so every loaded model gets a run configuration.
			if (runConfigurationElement != null) {
				runConfiguration = readRunConfiguration(model, runConfigurationElement);
			} else {
				runConfiguration = ElementCreator.create(RunConfiguration.class);
				ModelUtilities.setupNewRC(model, runConfiguration);
			}
			model.addModelElement(runConfiguration);

			final String cloudModelUuid = rootElement.getChildText("CloudModelUuid");
			if (cloudModelUuid != null) {
				model.setCloudModelUuid(cloudModelUuid);
			}
		} else {
			// Reached for any EngineVersion other than "6"; nothing read so far is returned.
			throw new SerializationException(new StringBuilder().append("Illegal engine version:").append(engineVersion == null ? "null" : engineVersion).toString());
		}

		// The model folder is assigned only after all other parts have been read.
		model.setModelFolder(parentFolder);
		return model;
	}

	/**
	 * Builds a new run configuration parented to the model. It is bound to the agent type named by
	 * the element's ActiveObjectClassId attribute, or to null when that id is absent, unparsable
	 * or unknown.
	 */
	private RunConfiguration readRunConfiguration(@NonNull Model model, Element rcElement) {
		RunConfiguration rc = ElementCreator.create(RunConfiguration.class);

		ActiveObjectClassSerializationUtil.parseAMEAttributes(rc, rcElement);
		rc.setParent(model);

		final ActiveObjectClass aoc = findActiveObjectClass(model, rcElement);
		rc.setActiveObjectClass(aoc);

		String maximumMemory = rcElement.getChildText("MaximumMemory");
		if (maximumMemory != null) {
			// An unparsable MaximumMemory is logged and leaves the default untouched; the rest of
			// the configuration is still read.
			try {
				int mm = Integer.parseInt(maximumMemory);
				rc.setMaximumMemory(mm);
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing Maximum Available Memory in Run Configuration", e);
			}
		}

		// processing model time properties
		Element mda = rcElement.getChild("ModelTimeProperties");
		if (mda != null) {
			// Reads into the configuration's own model-time object, so the shared time-unit flag
			// may take the model's unit from here if nothing earlier set it.
			readModelTimeProperties(model, rc.getModelTimeProperties(), mda);
		}

		// processing animation properties
		Element a = rcElement.getChild("AnimationProperties");
		if (a != null) {
			// The cast is needed because StopNever, execution mode, real-time scale and the
			// developer panel flags are set on RunConfigurationAnimationProperties.
			// readAnimationProperties handles the shared EnableZoomAndPanning.
			RunConfigurationAnimationProperties ap = (RunConfigurationAnimationProperties) rc.getAnimationProperties();
			readAnimationProperties(ap, a);

			ActiveObjectClassSerializationUtil.parseBoolean(a, "StopNever", ap::setStopNever);
			ActiveObjectClassSerializationUtil.parseObject(a, "ExecutionMode", ExecutionModeEnum::valueOf, ap::setExecutionMode);
			ActiveObjectClassSerializationUtil.parseDouble(a, "RealTimeScale", ap::setRealTimeScale);
			ActiveObjectClassSerializationUtil.parseBoolean(a, "EnableDeveloperPanel", ap::setEnableDeveloperPanel);
			ActiveObjectClassSerializationUtil.parseBoolean(a, "ShowDeveloperPanelOnStart", ap::setShowDeveloperPanelOnStart);
		}

		Element inputs = rcElement.getChild("Inputs");
		// Inputs are collected into a fresh observable list owned by rc, which replaces the
		// configuration's list in one call. Each input takes its reference from InputReference and
		// has rc as its parent.
		ALObservableList<OMRunConfigurationInput> inputsList = new ALObservableList<>(rc, "INPUTS_REFERENCES");
		((List<Element>) inputs.getChildren("RunConfigurationInput")).forEach(inputElement -> {
			RunConfigurationInput rci = new RunConfigurationInput();
			ActiveObjectClassSerializationUtil.parseAMEAttributes(rci, inputElement);
			rci.setInputReference(ActiveObjectClassSerializationUtil.processIReference(inputElement.getChild("InputReference")));
			rci.setParent(rc);
			inputsList.add(rci);
		});
		rc.setInputsList(inputsList);

		Element outputs = rcElement.getChild("Outputs");
		// Outputs follow the same pattern, taking their references from OutputReference.
		ALObservableList<OMRunConfigurationOutput> outputsList = new ALObservableList<>(rc, "OUTPUT_REFERENCES");
		((List<Element>) outputs.getChildren("RunConfigurationOutput")).forEach(outputElement -> {
			RunConfigurationOutput rco = new RunConfigurationOutput();
			ActiveObjectClassSerializationUtil.parseAMEAttributes(rco, outputElement);
			rco.setOutputReference(ActiveObjectClassSerializationUtil.processIReference(outputElement.getChild("OutputReference")));
			rco.setParent(rc);
			outputsList.add(rco);
		});
		rc.setOutputsList(outputsList);

		return rc;
	}

    /**
     * Copies the database flags and its import and export settings into the existing database. A
     * missing Logging, AutoExport or ShutdownCompact tag leaves that flag as it was; present text
     * other than "true" (case ignored) turns the flag off.
     */
    private static void readDatabase(MireMexDatabase database, Element db) {
        ActiveObjectClassSerializationUtil.parseAMEAttributes(database, db);

        String logging = db.getChildText("Logging");
        if (logging != null) {
            database.setLogging(Boolean.valueOf(logging));
        }

        String autoExport = db.getChildText("AutoExport");
        if (autoExport != null) {
            database.setAutoExport(Boolean.valueOf(autoExport));
        }

        String shutdownCompact = db.getChildText("ShutdownCompact");
        if (shutdownCompact != null) {
            database.setShutdownCompact(Boolean.parseBoolean(shutdownCompact));
        }

        Element importSettings = db.getChild("ImportSettings");
        if (importSettings != null) {
            readImportSettings(database, importSettings);
        }

        Element exportSettings = db.getChild("ExportSettings");
        if (exportSettings != null) {
            readExportSettings(database, exportSettings);
        }
    }

    /**
     * Export settings hold an optional Excel resource reference and the list of exported tables.
     * The list is always replaced, so a section with no TableReference children leaves the
     * database with an empty list.
     */
    private static void readExportSettings(MireMexDatabase database, Element exportSettings) {
        Element excelRef = exportSettings.getChild("ExportExcelResourceReference");
        if (excelRef != null) {
            database.setExportExcelResourceRef(ActiveObjectClassSerializationUtil.processResourceReference(excelRef));
        }

        List<Element> tableRefElements = exportSettings.getChildren("TableReference");
        List<IReference<OMAbstractDatabaseTable<?>>> tableReferences = new ArrayList<>();
        tableRefElements.forEach(tableRefElement -> {
            ClassReference tableReference = ActiveObjectClassSerializationUtil.processClassReference(tableRefElement);
            tableReferences.add(tableReference);
        });
        database.setExportedTablesReferences(tableReferences);
    }

    /**
     * External connections are read in document order, and each TableImportSettings entry refers
     * to one by position: with two ExternalConnection elements, a ConnectionIndex of 1 selects the
     * second. Settings whose connection is null are dropped.
     */
    private static void readImportSettings(MireMexDatabase database, Element importSettings) {
        List<Database> externalDatabases = ((List<Element>) importSettings.getChildren("ExternalConnection")).stream()
                .map(ActiveObjectClassSerializationUtil::processDatabaseElement)
                .collect(Collectors.toList());

        List<OMImportSettings> importSettingsList = ((List<Element>) importSettings.getChildren("TableImportSettings")).stream()
                .map(tiSettings -> {
                    ClassReference importTableReference = ActiveObjectClassSerializationUtil.processClassReference(tiSettings.getChild("TableReference"));
                    String externalTableName = tiSettings.getChildText("ExternalTableName");
                    // A missing AutoImport, or any text other than "true", disables automatic
                    // import for that table.
                    boolean isImportEnabled = Boolean.valueOf(tiSettings.getChildText("AutoImport"));
                    String connectionIndexText = tiSettings.getChildText("ConnectionIndex");
                    // Integer.valueOf throws NumberFormatException for a missing or non-numeric
                    // ConnectionIndex, and get throws IndexOutOfBoundsException for a position
                    // outside the connection list. Either one ends the whole read.
                    int connectionIndex = Integer.valueOf(connectionIndexText);
                    Database externalDatabase = externalDatabases.get(connectionIndex);
                    if (externalDatabase != null) {
                        return new ImportSettings(importTableReference, externalDatabase, externalTableName, isImportEnabled);
                    }
                    return null;
                })
                .filter(importSettingsInstance -> importSettingsInstance != null)
                .collect(Collectors.toList());

        database.setImportSettings(importSettingsList);
    }

    /**
     * Starts from a copy of defaultSet and applies each Element child in turn: Contained="true"
     * adds the named constant, anything else removes it, and unknown names are logged and skipped.
     * With default {A, B} and children A/false and C/true, the result is {B, C}. EnumSet.copyOf
     * needs defaultSet to be an EnumSet or non-empty.
     */
    private static <T extends Enum<T>> Set<T> readEnumSet(Element element, Class<T> enumClass, Set<T> defaultSet) {
        EnumSet<T> set = EnumSet.copyOf(defaultSet);
        for (Element entry : (List<Element>) element.getChildren("Element")) {
            try {
                T value = Enum.valueOf(enumClass, entry.getText());
                boolean contained = Boolean.parseBoolean(entry.getAttributeValue("Contained"));
                if (contained) {
                    set.add(value);
                } else {
                    set.remove(value);
                }
            } catch (Exception e) {
                ErrorHandlingUtils.log(new StringBuilder().append("Invalid logging type: ").append(entry.getText()).toString(), e);
            }
        }
        return set;
    }

	/**
	 * Analyzes each agent type and if in a GIS-space, changes drawing mode of its embedded objects
	 *
	 * @param model to work with
	 */
	private void applyGisDrawingMode(Model model) {
		// Reads the space type written by copyEnvironmentProperties, so this step must run after
		// buildEnvironmentMap. Embedded objects that are not in the environment, or have no
		// presentation, keep their drawing mode.
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			if (aoc.getEnvironmentProperties().getSpaceType() == SpaceTypeEnum.GIS) {
				for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
					EmbeddedObjectPresentation pr = eo.getPresentation();
					// agents placed in the environment are drawn at their current position
					if (eo.isInEnvironment() && pr != null) {
						pr.setDrawingMode(EoPresentationDrawingModeEnum.AGENT_CURRENT_POSITION);
					}
				}
			}
		}
	}

	/**
	 * Applies code rewrite rules to every agent type of the model.
	 *
	 * @param model
	 * @param environmentMap
	 */
	private void applyCodeRewrites(Model model, Map<String, String> environmentMap) {
		// The rules depend only on the environment map, so they are built once and reused for
		// every agent type.
		List<Pair<Pattern, String>> rules = buildRewriteRules(environmentMap);
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			RegexReplacer.apply(aoc, rules);
		}
	}

	/**
	 * Defines rewrite rules to process the legacy models' (v.6 and below) code. Uses environment from
	 * a given map and other patterns.
	 * @param environmentMap
	 * @return
	 */
	private List<Pair<Pattern, String>> buildRewriteRules(Map<String, String> environmentMap) {
		// An empty result means there are no environment names, and the name-qualified method
		// rules are skipped. With an empty alternation those patterns would match a method call on
		// any qualifier.
		String matchEnvironmentExprs = joinKeys(environmentMap);
		List<Pair<Pattern, String>> rules = new ArrayList<>();

		// predefined rules
		for (Pair<Pattern, String> rule : LegacyCodeRules.patternRules) {
			// The predefined rules come first in the list, copied into new pairs.
			rules.add(new Pair<>(rule.getFirst(), rule.getSecond()));
		}

		// The list order is the order in which the rules are handed to RegexReplacer.
		if (!"".equals(matchEnvironmentExprs)) {
			// members accessed through the environment names
			for (Pair<String, String> rule : LegacyCodeRules.environmentMethodRules) {
				// Example: with keys env and world and a method rule (foo, bar), the pattern
				// (\b(env|world)\s*\.\s*)(foo) turns "env . foo" into "env . bar". Group 1 keeps
				// the qualifier and its spacing.
				rules.add(new Pair<>(Pattern.compile("(\\b("+matchEnvironmentExprs+")" + "\\s*\\.\\s*)" + "("+rule.getFirst()+")"), "$1"+rule.getSecond()));
			}
		}

		// matching everything else: getEnvironment().
		for (Pair<String, String> rule : LegacyCodeRules.environmentMethodRules) {
			// Calls through getEnvironment(). receive the same method renames, whatever the
			// environment was called. No whitespace is allowed between getEnvironment() and the
			// dot in this pattern.
			rules.add(new Pair<>(Pattern.compile("\\bgetEnvironment\\(\\)\\."+rule.getFirst()), "getEnvironment()."+rule.getSecond()));
		}

		for (Map.Entry<String, String> entry : environmentMap.entrySet()) {
			// replacing qualified occurrences of the environment, e.g. env.member -> member
			String rep = entry.getValue();
			// An environment mapped to "this" (the first one of a type) loses its qualifier
			// entirely, so "env.size" becomes "size". An environment moved to an embedded object
			// gets that object's name and a dot in place of the qualifier.
			if ("this".equals(rep)) {
				rep = "";
			} else {
			    rep += ".";
			}
			// A second rule per entry replaces a bare environment name that is followed by
			// whitespace or the end of the text, keeping the leading whitespace: " env" at the end
			// of a line becomes " this". A name followed by punctuation, as in "env)", is left
			// alone.
			rules.add(new Pair<>(Pattern.compile("\\b"+entry.getKey()+"\\s*\\.\\s*"), rep));

			// replace singular occurrences of the environment, not followed by a non-space character
			rules.add(new Pair<>(Pattern.compile("(\\s*)("+entry.getKey()+")" + "(?!\\S)"), "$1"+entry.getValue()));
		}
		return rules;
	}

    public static void main(String[] args) {
        Pattern p = Pattern.compile("\\btest\\b");
        System.out.println(p.matcher("aaatest").find());
	}

	/**
	 * Joins the keys from the map to a regular expression part to incorporate into other pattern parts
	 * @param environmentMap
	 * @return joined keys separated by |
	 */
	private String joinKeys(Map<String, String> environmentMap) {
		// An empty map gives "", so callers can skip the alternation. Otherwise the keys are
		// joined with "|" in the map's iteration order and the trailing bar is cut: keys env and
		// world give "env|world" or "world|env".
		if (environmentMap.isEmpty()) {
			return "";
		}
		StringBuilder b = new StringBuilder();
		for (String key : environmentMap.keySet()) {
			b.append(key).append("|");
		}
		return b.substring(0, b.lastIndexOf("|"));
	}

	/**
	 * Fixes paramnamevalue elements with for embedded objects in case of, e.g., Pedestrians library
	 * @param model
	 * @param alpVersion
	 */
	private void fixEmbeddedParams(Model model, ALPVersion alpVersion) {
		// for each agent type in model
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			// for each embedded object
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				// for each named parameter
				for (ParamNameValue pnv : eo.getParamNameValues().toArray(new ParamNameValue[eo.getParamNameValues().size()])) {
					// The loop walks an array copy of the parameters, because
					// conveverParamNameValue may insert an orientation3D parameter into the live
					// list. The inserted entries are therefore not visited, and the loop is not
					// disturbed by the list changing.
					conveverParamNameValue(eo, pnv, alpVersion);
				}
			}
		}
	}

	/**
	 * Converts a parameter value of an embedded object from legacy library formats.
	 *
	 * @param eo
	 * @param pnv
	 * @param alpVersion
	 */
	private void conveverParamNameValue(EmbeddedObject eo, ParamNameValue pnv, ALPVersion alpVersion) {
		// preparing variables to modify
		ClassReference aocRef = eo.getAocReference();
		// Works on local copies of the name and the code value and writes both back to pnv at the
		// end. A parameter with no value is treated as the empty string, but it keeps its null
		// value unless a rule below builds a new one.
		String packageName = aocRef.getPackageName();
		String name = pnv.getName();
		ICodeValue cv = pnv.getValue();
		String value = cv == null ? "" : cv.getCode(); // the value may be absent
		// Applies at every version. For ResourcePool in the enterprise library package,
		// capacityDefinedByTable becomes capacityDefinitionType, with "true" mapped to
		// ResourcePool.CAPACITY_TABLE and any other value mapped to an empty code.
		if ("com.xj.miremex.libraries.enterprise".equals(packageName) && "ResourcePool".equals(aocRef.getElementName())) {
			if ("capacityDefinedByTable".equals(name)) {
				name = "capacityDefinitionType";
				value = "true".equals(value) ? "ResourcePool.CAPACITY_TABLE" : "";
				cv = new CodeValue(value);
			}
		}
		// The pedestrian rules apply only to documents older than 6.9.0, and only to embedded
		// objects from the pedestrian6 package.
		if (alpVersion.compareTo(ALPVersion.get(6, 9, 0)) < 0) {
			if ("com.xj.miremex.libraries.pedestrian6".equals(packageName)) {
				if ("PedArea".equals(aocRef.getElementName())) {
					// A numeric z such as "2.5" becomes zLevel, plus orientation3D set to the
					// custom-level constant. A non-numeric expression such as "floor.z" becomes
					// zLine, plus the slope constant. An empty or "null" value keeps the name z
					// and adds nothing.
					if ("z".equals(name)) {
						// check if value is a number, from that will depend renamed parameter to create
						boolean isNumber = false;
						try {
							Double.parseDouble(value);
							isNumber = true;
						} catch (NumberFormatException e) {
							isNumber = false;
						}
						if (isNumber) {
							name = "zLevel";
							List<OMParamNameValue> pnvList = eo.getParamNameValues();
							// creating and adding new parameter next to modified one
							int index = pnvList.indexOf(pnv);
							// The new parameter goes right after the one it was split from, at
							// index+1; setParamNameValues then stores the changed list back on the
							// embedded object.
							pnvList.add(index+1, new ParamNameValue("orientation3D", new CodeValue("PedArea.ORIENTATION_3D_CUSTOM_LEVEL"), null));
							eo.setParamNameValues(pnvList);
						} else {
							if (value.trim().length() != 0 && !"null".equals(value)) {
								name = "zLine";
								List<OMParamNameValue> pnvList = eo.getParamNameValues();
								// creating and adding new parameter next to modified one
								int index = pnvList.indexOf(pnv);
								pnvList.add(index+1, new ParamNameValue("orientation3D", new CodeValue("PedArea.ORIENTATION_3D_SLOPE"), null));
								eo.setParamNameValues(pnvList);
							}
						}
					} else if ("groundDirection".equals(name)) {
						// Replacing values to the equivalent numeric ones
						if (value.trim().equals("Math.PI * 0.5")) {
							// Only the exact trimmed texts "Math.PI * 0.5", "Math.PI * 1.5" and
							// "Math.PI" are replaced, each by Double.toString of the computed
							// value; the first becomes "1.5707963267948966". Other spacing or
							// other expressions stay as they are.
							value = Double.toString(Math.PI * 0.5);
							cv = new CodeValue(value);
						} else if (value.trim().equals("Math.PI * 1.5")) {
							value = Double.toString(Math.PI * 1.5);
							cv = new CodeValue(value);
						} else if (value.trim().equals("Math.PI")) {
							value = Double.toString(Math.PI);
							cv = new CodeValue(value);
						}
					}
				} else if ("PedSource".equals(aocRef.getElementName()) || "PedEnter".equals(aocRef.getElementName())) {
					// The same replacement applies to initialDirection of PedSource and PedEnter,
					// but the expected texts have no spaces around the asterisk: "Math.PI*1.5"
					// becomes "4.71238898038469".
					if ("initialDirection".equals(name)) {
						// Replacing values to the equivalent numeric ones
						if (value.trim().equals("Math.PI*0.5")) {
							value = Double.toString(Math.PI * 0.5);
							cv = new CodeValue(value);
						} else if (value.trim().equals("Math.PI*1.5")) {
							value = Double.toString(Math.PI * 1.5);
							cv = new CodeValue(value);
						} else if (value.trim().equals("Math.PI")) {
							value = Double.toString(Math.PI);
							cv = new CodeValue(value);
						}
					}
				}
			}
		}
		// For packages listed by LibraryClassesForAL7Conversion, a value that is a static
		// reference is qualified using the map entry for its first segment. A mapped text Q for
		// PedArea turns "PedArea.ORIENTATION_3D_SLOPE" into "Q.PedArea.ORIENTATION_3D_SLOPE". This
		// runs after the rules above, so their converted values can be qualified too.
		Map<String, String> classNamesMap = LibraryClassesForAL7Conversion.getClassNames(packageName);
		if (classNamesMap != null) {
			Matcher m = classReferencePattern.matcher(value);
			if (m.matches()) {
				String qualifiedClassName = classNamesMap.get(m.group(1)); // qualify the class reference with its package
				if (qualifiedClassName != null) {
					value = new StringBuilder().append(qualifiedClassName).append(".").append(value.trim()).toString();
					cv = new CodeValue(value);
				}
			}
		}

		// modifying value
		pnv.setName(name);
		pnv.setValue(cv);
	}

	/**
	 * Resolves agent types and bidirectional peers of the agent links from the agent type elements.
	 *
	 * @param model
	 * @param aocElements
	 */
	private void readAgentLinks(Model model, Map<ActiveObjectClass, Element> aocElements) {
		// The links of all agent types go into one map by id first, so a bidirectional peer can be
		// found even when it belongs to another type or to a type read later.
		Map<Long, AgentLink> links = new HashMap<>();
		// collecting agent links
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			for (OMAgentLink lnk : aoc.getAgentLinks()) {
				links.put(lnk.getId(), (AgentLink) lnk);
			}
		}

		// for each aoc element read its agent links
		for (ActiveObjectClass aoc : aocElements.keySet()) {
			Element aocEl = aocElements.get(aoc);
			// processing agent links
			Element alinks = aocEl.getChild("AgentLinks");
			if (alinks != null) {
				// reading agent link elements
				for (Element el : (List<Element>) alinks.getChildren("AgentLink")) {
					// An AgentLink element whose id matches no collected link is ignored. An
					// unknown BidirectionalPeerId sets a null peer. Long.parseLong throws for a
					// missing or non-numeric Id.
					AgentLink lnk = links.get(Long.parseLong(el.getChildText("Id")));
					if (lnk != null) {
						String aType = el.getChildText("AgentReferenceId");
						if (aType != null) {
							lnk.setAgentType(model.findActiveObject(Long.parseLong(aType)));
						}
						String lPeer = el.getChildText("BidirectionalPeerId");
						if (lPeer != null) {
							lnk.setBidirectionalPeer(links.get(Long.parseLong(lPeer)));
						}
					}
				}
			}
		}
	}

	/**
	 * Renames legacy library packages in the model.
	 *
	 * @param model
	 * @param alpVersion
	 */
	private void applyLibraryRenames(Model model, ALPVersion alpVersion) {
		// converting rail
		renameLibraryPackage(model, "com.miremex.libraries.railyard", "com.miremex.libraries.rail6");
		// The railyard renames apply to documents of every version. mapLibraryName applies the
		// same mapping to RequiredLibraryReference names.
		renameLibraryPackage(model, "com.xj.miremex.libraries.railyard", "com.xj.miremex.libraries.rail6");

		// only for models saved by version 6
		if (alpVersion.getMajorNumber() == 6) {
			// For major version 6 only, pedestrian becomes pedestrian6 and rail becomes rail6. In
			// other versions rail keeps its name, while railyard still maps to rail6.
			renameLibraryPackage(model, "com.xj.miremex.libraries.pedestrian", "com.xj.miremex.libraries.pedestrian6");
			renameLibraryPackage(model, "com.xj.miremex.libraries.rail", "com.xj.miremex.libraries.rail6");
		}
	}

	/**
	 * Renames library package in import texts, embedded object references and java class texts of the model.
	 * @param model
	 * @param packageToRename original name of package
	 * @param renameTo what to rename to
	 */
	private void renameLibraryPackage(Model model, String packageToRename, String renameTo) {

		// Each text is checked with contains first, so replacePackage runs only when the package
		// text appears at all.
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			// Import and Java class texts change wherever packageToRename occurs and is not
			// followed by an identifier character. Embedded object references change only when their package
			// equals it exactly.
			if (aoc.getImportText().contains(packageToRename)) {
				aoc.setImportText(replacePackage(aoc.getImportText(), packageToRename, renameTo));
			}
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				ClassReference cref = eo.getAocReference();
				// A matching reference is replaced by a new ClassReference with the new package
				// and the same element name, rather than being changed in place.
				if (cref.getPackageName().equals(packageToRename)) {
					eo.setAocReference(new ClassReference(renameTo, cref.getElementName()));
				}
			}
		}

		// Java class texts and experiment import texts get the same boundary-checked replacement
		// as agent type imports.
		for (OMJavaClass jc : model.getJavaClasses()) {
			if (jc.getText().contains(packageToRename)) {
				jc.setText(replacePackage(jc.getText(), packageToRename, renameTo));
			}
		}

		for (OMExperiment exp : model.getExperiments()) {
			if (exp.getImportText().contains(packageToRename)) {
				exp.setImportText(replacePackage(exp.getImportText(), packageToRename, renameTo));
			}
		}
	}

	/**
	 * The package is matched literally and must not be followed by a letter, digit, underscore or
	 * dollar sign. Renaming a.rail to a.rail6 changes "import a.rail.*" but leaves "a.railway"
	 * alone, and it does not touch text that already reads "a.rail6". The replacement is quoted,
	 * so a dollar sign in renameTo is inserted as plain text.
	 */
	private static String replacePackage(String text, String packageToRename, String renameTo) {
		return text.replaceAll(Pattern.quote(packageToRename) + "(?![\\w$])", Matcher.quoteReplacement(renameTo));
	}

	/**
	 * Reads a model and creates an environment map, where each original (old) environment gets an
	 * environment name as a key, and it's corresponding embedded object name as value.
	 * Other than that, during this process the model gets the environment class added when needed
	 * @param model
	 * @return
	 */
	private Map<String, String> buildEnvironmentMap(Model model) {
		// Iterates a copy because new environment agent types are added to the model inside the
		// loop; the added types are not visited.
		List<ActiveObjectClass> aocs = new ArrayList<>(model.getActiveObjectClasses());
		Map<String, String> envMap = new HashMap<>();
		for (ActiveObjectClass aoc : aocs) {
			Collection<Environment> envs = aoc.getEnvironments();
			if (envs.isEmpty()) {
				continue;
			}

			List<Environment> envsList = new ArrayList<>(envs);
			// the first environment becomes the agent type itself
			Environment firstEnv = envsList.get(0);
			copyEnvironmentProperties(firstEnv, aoc);
			// The first environment of each type becomes the type's own environment settings and
			// maps to "this". Environment names are map keys across all types, so a name reused in
			// a later type replaces the earlier entry.
			envMap.put(firstEnv.getName(), "this");

			// moving second and next environments to other aocs
			for (int i = 1; i < envsList.size(); ++i) {
				// replace environment with a new embedded object
				Environment obj = envsList.get(i);

				// creating aoc and properties
				ActiveObjectClass newAoc = ElementCreator.create(ActiveObjectClass.class);
				// Each further environment becomes a new agent type named
				// DefaultNames.ENVIRONMENT_CLASS_PREFIX, "_" and the environment name, and takes
				// over that environment's settings.
				newAoc.setName(new StringBuilder(String.valueOf(DefaultNames.ENVIRONMENT_CLASS_PREFIX)).append("_").append(obj.getName()).toString());
				copyEnvironmentProperties(obj, newAoc);
				model.addModelElement(newAoc);

				// creating embedded objects, renaming
				EmbeddedObject eo = new EmbeddedObject(obj.getName(), newAoc);
				// An embedded object of the new type takes the environment's place in the same
				// parent at the same x and y, with a fresh id and its own label. Its name becomes
				// the map value, so rewritten code refers to the embedded object.
				eo.setId(IdGenerator.getId());
				eo.setLabel(new Label(eo));
				eo.setX(obj.getX());
				eo.setY(obj.getY());
				eo.setParent(obj.getParent());
				((AbstractContainerElement) obj.getParent()).addModelElement(eo);
				envMap.put(obj.getName(), eo.getName());
			}

			// removing all the environments from the agent type
			for (Environment env : envsList) {
				// The environments are removed only after their settings have been copied and
				// their replacements added.
				aoc.removeModelElement(env);
			}
		}
		return envMap;
	}

	/**
	 * Copies environment related codes from the legacy agent properties to the embedded objects of the model's
	 * own agent types, stripping the get_ClassName(). prefix from them.
	 * @param model here we read Names and environments
	 * @param agentPropertiesElements agent properties elements by agent type name
	 */
	private void applyEmbeddedObjectCodes(Model model, Map<String, Element> agentPropertiesElements) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			// Example: for an agent type named Main the prefix is "get_Main().", so an XCode of
			// "get_Main().x0" is stored as "x0".
			String prefix = new StringBuilder().append("get_").append(aoc.getName()).append("().").toString();
			for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
				ClassReference ref = eo.getAocReference();
				// skipping if other package, then default
				if (ref != null && ref.getPackageName().equals(model.getJavaPackageName())) {
					// Only embedded objects whose class is in the model's own package are handled,
					// and their codes come from the AgentProperties of that class, looked up by
					// name. A class without AgentProperties leaves the object unchanged.
					Element aocElement = agentPropertiesElements.get(ref.getElementName());
					if (aocElement != null) {
						String envCodeRead = null;

						if ((envCodeRead = aocElement.getChildText("EnvironmentCode")) != null) {
						    eo.setEnvironmentCode(envCodeRead);
						}
						if ((envCodeRead = aocElement.getChildText("InEnvironment")) != null) {
						    eo.setInEnvironment(Boolean.parseBoolean(envCodeRead));
						}
						if ((envCodeRead = aocElement.getChildText("XCode")) != null) {
						    eo.setXCode(stripPrefixCode(envCodeRead, prefix));
						}
						if ((envCodeRead = aocElement.getChildText("YCode")) != null) {
						    eo.setYCode(stripPrefixCode(envCodeRead, prefix));
						}
						if ((envCodeRead = aocElement.getChildText("ZCode")) != null) {
						    eo.setZCode(stripPrefixCode(envCodeRead, prefix));
						}
						// The initial location type is updated after the X, Y and Z codes are set
						// and before the column, row, latitude and longitude codes.
						ActiveObjectClassSerializationUtil.updateInitialLocationType(eo);
						if ((envCodeRead = aocElement.getChildText("ColumnCode")) != null) {
						    eo.setColumnCode(stripPrefixCode(envCodeRead, prefix));
						}
						if ((envCodeRead = aocElement.getChildText("RowCode")) != null) {
						    eo.setRowCode(stripPrefixCode(envCodeRead, prefix));
						}
						if ((envCodeRead = aocElement.getChildText("LatitudeCode")) != null) {
						    eo.setLatitudeCode(stripPrefixCode(envCodeRead, prefix));
						}
						if ((envCodeRead = aocElement.getChildText("LongitudeCode")) != null) {
						    eo.setLongitudeCode(stripPrefixCode(envCodeRead, prefix));
						}
					}
				}
			}
		}
	}

	/**
	 * Strips the 'get_ClassName().' prefix from a code.
	 *
	 * @param code that may start with 'get_ClassName().'
	 * @param prefix grounded prefix
	 * @return
	 */
	private CodeValue stripPrefixCode(String code, String prefix) {
	    // Removes the prefix only at the very start: "get_Main().a + get_Main().b" becomes "a +
	    // get_Main().b". A new CodeValue is returned in every case.
	    return new CodeValue(code.startsWith(prefix) ? code.substring(prefix.length()) : code);
	}



	/**
	 * Copies environment properties from old format environment object to an agent.
	 * @param environment object to copy from, e.g. environment from agent
	 * @param aoc class to copy to, e.g. his environment properties
	 */
	private void copyEnvironmentProperties(Environment environment, ActiveObjectClass aoc) {
		// The cast expects the agent type's environment properties to be an EnvironmentProperties.
		// Each listed setting is copied as it is, overwriting the agent type's value.
		EnvironmentProperties ep = (EnvironmentProperties) aoc.getEnvironmentProperties();
		ep.setAfterStepCode(environment.getAfterStepCode());
		ep.setBeforeStepCode(environment.getBeforeStepCode());
		ep.setColumnsCountCode(environment.getColumnsCountCode());
		ep.setConnectionsPerAgentCode(environment.getConnectionsPerAgentCode());
		ep.setConnectionsRangeCode(environment.getConnectionsRangeCode());
		ep.setEnableSteps(environment.isEnableSteps());
		ep.setGisMapCode(environment.getGisMapCode());
		ep.setHeightCode(environment.getHeightCode());
		ep.setLayoutType(environment.getLayoutType());
		ep.setLayoutTypeApplyOnStartup(environment.isLayoutTypeApplyOnStartup());
		ep.setMCode(environment.getMCode());
		ep.setNeigborhoodType(environment.getNeigborhoodType());
		ep.setNeighborLinkFractionCode(environment.getNeighborLinkFractionCode());
		ep.setNetworkType(environment.getNetworkType());
		ep.setNetworkTypeApplyOnStartup(environment.isNetworkTypeApplyOnStartup());
		ep.setRowsCountCode(environment.getRowsCountCode());
		ep.setStepDurationCode(environment.getStepDurationCode());
		ep.setWidthCode(environment.getWidthCode());
		ep.setZHeightCode(environment.getZHeightCode());
		// CONTINUOUS_3D is stored as CONTINUOUS; every other space type is copied unchanged.
		if (environment.getSpaceType() == SpaceTypeEnum.CONTINUOUS_3D) {
		    ep.setSpaceType(SpaceTypeEnum.CONTINUOUS);
		} else {
		    ep.setSpaceType(environment.getSpaceType());
		}
	}


	/**
	 * Resolves text extends clauses of agent types into class references where possible.
	 * @param model fully loaded model, e.g. after loading from file
	 */
	private void resolveExtendsReferences(Model model) {
		for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
			// Only types that have a text extends and no reference yet are handled. The trimmed
			// text is split at its last dot into a package and a name.
			if (aoc.getExtendsReference() == null && aoc.getExtendsText() != null) { // only those with a simple text extends
				String extendsText = aoc.getExtendsText().trim();
				int indOf = extendsText.lastIndexOf('.');
				String pkg = indOf >= 0 ? extendsText.substring(0, indOf) : null;
				String name = indOf >= 0 ? extendsText.substring(indOf+1) : extendsText;
				ClassReference ref = null;
				// Example: "com.lib.Base", whose package differs from the model's, becomes a
				// reference only if com.lib is in ModelUtilities.LIBRARY_PACKAGES. "Base", or the
				// model's own package followed by ".Base", needs an agent type or Java class named
				// Base in the model. Otherwise the text stays and no reference is set.
				if (pkg != null && !pkg.equals(model.getJavaPackageName())) {
					// if legal external reference
					if (ModelUtilities.LIBRARY_PACKAGES.contains(pkg)) {
						ref = new ClassReference(pkg, name);
					}
				} else {
					if (model.findActiveObject(name) != null || model.findJavaClass(name) != null) {
						ref = new ClassReference(model.getJavaPackageName(), name);
					}
				}
				// point to legal ref above only
				if (ref != null) {
					// The text is cleared once the reference is set, so each extends is held in
					// only one form.
					aoc.setExtendsReference(ref);
					aoc.setExtendsText(null);
				}
			}
		}
	}

	/**
	 * Reads the Class path entry for specified xml element.
	 *
	 * @param modelFolderPath
	 * @param classPathElement
	 * @param creatorVersion version of the application that saved the model
	 * @return resolved classPathEntry object or null
	 */
	protected static ClassPathEntry processClassPathEntry(String modelFolderPath, Element classPathElement, AppVersion creatorVersion) {
		// Both Imported and Folder must be present, or null comes back and the caller skips the
		// entry; values other than "true" count as false. The entry starts without a path, takes
		// its attributes through consumeXmlElement, and takes its location from an optional
		// ResourceReference.
		ClassPathEntry cpEntry = null;
		// parsing class path entries tag
		String srcSet = classPathElement.getChildText("Imported");
		String folder = classPathElement.getChildText("Folder");
		if (srcSet != null && folder != null) {
			boolean srcSetBool = Boolean.parseBoolean(srcSet);
			boolean folderBool = Boolean.parseBoolean(folder);
			cpEntry = new ClassPathEntry(null, folderBool, srcSetBool);
			ActiveObjectClassSerializationUtil.consumeXmlElement(cpEntry, classPathElement);
			Element resourceReferenceElement = classPathElement.getChild("ResourceReference");
			if (resourceReferenceElement != null) {
				cpEntry.setResourceRef(ActiveObjectClassSerializationUtil.processResourceReference(resourceReferenceElement));
			}
		}
		return cpEntry;
	}

	/**
	 * Returns a reference only when LibraryName is present and all three version parts parse as
	 * integers. A missing or bad part is caught, so that case and a missing name both end in the
	 * log message and a null result.
	 */
	protected static PackageReference<?> processModuleReference(Element element, ALPVersion alpVersion) {
		String libraryName = element.getChildText("LibraryName");
		if (libraryName != null) {
			libraryName = mapLibraryName(libraryName, alpVersion);

			try {
				int vMajor = Integer.parseInt(element.getChildText("VersionMajor"));
				int vMinor = Integer.parseInt(element.getChildText("VersionMinor"));
				int vBuild = Integer.parseInt(element.getChildText("VersionBuild"));
				return new PackageReference<>(libraryName, vMajor, vMinor, vBuild);
			} catch (NumberFormatException | NullPointerException e) {
			}
		}

		ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing LibraryReference");
		return null;
	}

	/**
	 * Applies to whole library names the same renames applyLibraryRenames applies to texts. The
	 * railyard names map to rail6 for every version; rail and pedestrian map to their "6" forms
	 * only when the document's major version is 6. Names are compared exactly.
	 */
	private static String mapLibraryName(String libraryName, ALPVersion alpVersion) {
		// renaming legacy library packages
		if ("com.miremex.libraries.railyard".equals(libraryName)) {
			return "com.miremex.libraries.rail6";
		}
		if ("com.xj.miremex.libraries.railyard".equals(libraryName)) {
			return "com.xj.miremex.libraries.rail6";
		}
		if (alpVersion.getMajorNumber() == 6) {
			if ("com.xj.miremex.libraries.rail".equals(libraryName)) {
				return "com.xj.miremex.libraries.rail6";
			}
		}
		if (alpVersion.getMajorNumber() == 6) {
			if (libraryName.equals("com.xj.miremex.libraries.pedestrian")) {
			    return "com.xj.miremex.libraries.pedestrian6";
			}
		}
		return libraryName;

	}


	/**
	 * Processes the created Library object from loaded element.
	 *
	 * @param lib
	 * @return resolved Library object or null
	 */
   private Library readLibrary(Model model, Element lib) {
		// A library is built from its attributes, its agent type entries and Java classes resolved
		// by id, an icon, version numbers, a provider, policies and a palette. Entries or classes
		// whose id is missing, unparsable or unknown are left out.
		Library library = new Library();

		ActiveObjectClassSerializationUtil.parseAMEAttributes(library, lib);

		// reading aoc entries
		List<?> entries = lib.getChildren("AOCEntry");
		for (Element aocEntry : (List<Element>) entries) {
			AOCEntry entry = readAocEntry(model, aocEntry);
			if (entry != null) {
				library.addAocEntry(entry);
			}
		}

		entries = lib.getChildren("JavaClassId");
		for (Element el : (List<Element>) entries) {
			JavaClass jClassRef = null;
			String jClassRefId = el.getText();
			if (jClassRefId != null) {
				try {
					jClassRef = model.findJavaClass(Long.parseLong(jClassRefId));
				} catch (NumberFormatException e) {
					ErrorHandlingUtils.log(e);
				}
			}
			if (jClassRef != null) {
				library.addJavaClass(jClassRef);
			}
		}

		Element iconRR = lib.getChild("IconResourceReference");
		if (iconRR != null) {
			library.setIconResourceRef(ActiveObjectClassSerializationUtil.processResourceReference(iconRR));
		}

		String versionMajor = lib.getChildText("VersionMajor");
		if (versionMajor != null) {
			// Each version part is parsed on its own, so a bad minor number is logged and skipped
			// while the major and build numbers are still set.
			try {
				library.setVersionMajor(Integer.parseInt(versionMajor));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing VersionMajor property of Library", e);
			}
		}

		String versionMinor = lib.getChildText("VersionMinor");
		if (versionMinor != null) {
			try {
				library.setVersionMinor(Integer.parseInt(versionMinor));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing VersionMinor property of Library", e);
			}
		}

		String versionBuild = lib.getChildText("VersionBuild");
		if (versionBuild != null) {
			try {
				library.setVersionBuild(Integer.parseInt(versionBuild));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing VersionBuild property of Library", e);
			}
		}

		String provider = lib.getChildText("Provider");
		if (provider != null) {
			library.setProvider(provider);
		}


		 // library policies
    	List<?> libPoliciesList = lib.getChildren("LibraryPolicy");
    	for (Element el : (List<Element>) libPoliciesList) {
    		// Policies that parse to null are skipped.
    		LibraryPolicy lp = SerializationUtils.parseLibraryPolicyElement(el);
    		
    		if (lp != null) {
    			library.addLibraryPolicy(lp);
    		}
    	}
		
		// reading palette descriptor of the library
		Element palette = lib.getChild("Palette");
		// The palette is parsed even when the Palette child is absent, in which case null is
		// passed.
		library.setPaletteDescriptor(SerializationUtils.parseLibraryPaletteDescriptor(library, palette));

		return library;
	}

	/**
	 * Returns null when ActiveObjectClassId is missing, unparsable or not found in the model;
	 * icons are read only for an entry that was built.
	 */
	private AOCEntry readAocEntry(Model model, Element aocEntry) {
	    AOCEntry aoce = null;

        ActiveObjectClass activeObject = null;
        String aocId = aocEntry.getChildText("ActiveObjectClassId");
        if (aocId != null) {
            try {
                activeObject = model.findActiveObject(Long.parseLong(aocId));
            } catch (NumberFormatException e) {
                ErrorHandlingUtils.log(e);
            }
        }
        if (activeObject != null) {
            aoce = new AOCEntry(activeObject);
            ActiveObjectClassSerializationUtil.consumeXmlElement(aoce, aocEntry);
        }

        if (aoce != null) {
            // Icon16ResourceReference is preferred, and the older IconResourceReference is used
            // only when it is absent; Icon32ResourceReference has no fallback.
            Element icon16RR = aocEntry.getChild("Icon16ResourceReference");
            if (icon16RR != null) {
                aoce.setIcon16ResourceRef(ActiveObjectClassSerializationUtil.processResourceReference(icon16RR));
            } else {
                Element iconRR = aocEntry.getChild("IconResourceReference"); // old
                if (iconRR != null) {
                    aoce.setIcon16ResourceRef(ActiveObjectClassSerializationUtil.processResourceReference(iconRR));
                }
            }
            Element icon32RR = aocEntry.getChild("Icon32ResourceReference");
            if (icon32RR != null) {
                aoce.setIcon32ResourceRef(ActiveObjectClassSerializationUtil.processResourceReference(icon32RR));
            }
        }
        return aoce;
	}

	/**
	 * Reads the common experiment parts, then the multiple-run codes. Replication code is merged
	 * with the defaults already on the object: before-replication text goes in front of the
	 * existing before-run code, joined by CRLF. With before-replication "a()" and default "b()",
	 * the result is "a()\r\nb()".
	 */
	private void readMultipleRunsExperiment(Element expElement, Model model, MultipleRunsExperiment mrExp, AtomicBoolean outConsistentWithEdition, Map<Long, OptionsList> optionsListsById, Map<Long, Option> optionsById) {
		readExperimentCommon(expElement, model, mrExp, outConsistentWithEdition, optionsListsById, optionsById);

		String beforeReplication = expElement.getChildText("BeforeReplicationCode");
		if (beforeReplication != null) {
			String defaults = mrExp.getBeforeSimulationRunCode();
			mrExp.setBeforeSimulationRunCode(new StringBuilder().append(beforeReplication).append((defaults != null && defaults.length() > 0 ? "\r\n" + defaults : "")).toString());
		}
		String afterReplication = expElement.getChildText("AfterReplicationCode");
		if (afterReplication != null) {
			String defaults = mrExp.getAfterSimulationRunCode();
			// After-replication text goes after the existing after-run code: default "c()" and
			// after-replication "d()" give "c()\r\nd()". An empty or null default adds no
			// separator.
			mrExp.setAfterSimulationRunCode(new StringBuilder().append((defaults != null && defaults.length() > 0 ? defaults + "\r\n" : "")).append(afterReplication).toString());
		}
		String afterIteration = expElement.getChildText("AfterIterationCode");
		if (afterIteration != null) {
			mrExp.setAfterIterationCode(afterIteration);
		}
		String afterExperiment = expElement.getChildText("AfterExperimentCode");
		if (afterExperiment != null) {
			mrExp.setAfterExperimentCode(afterExperiment);
		}

		String allowParallelEvaluations = expElement.getChildText("AllowParallelEvaluations");
		if (allowParallelEvaluations != null) {
			mrExp.setAllowParallelEvaluations(Boolean.parseBoolean(allowParallelEvaluations));
		}
	}

	/**
	 * Reads the given xml element into the corresponding {@link ICodeValue} object, according to
	 * the documentAlpVersion parsed in the current serializer.
	 * @param f - xml element to parse
	 * @return a {@link ICodeValue} object containing the data from the xml element, or null if the element is null
	 */
	ICodeValue readCodeValue(org.jdom.Element f) {
		if (f == null) {
			return null;
		}

		// Documents older than ALP_VERSION_711 stored code as plain element text; newer ones go
		// through parseCodeValue. A null documentAlpVersion, as before any read, also takes the
		// newer path.
		if (this.documentAlpVersion != null && this.documentAlpVersion.compareTo(ALPVersion.ALP_VERSION_711) < 0) {
			return new CodeValue(f.getText());
		}

		return ActiveObjectClassSerializationUtil.parseCodeValue(f);
	}


	/**
	 * Null arguments throw IllegalArgumentException. Parameters are matched by Id against the
	 * result's parameter value store, and ids that are missing, non-numeric or not in the store
	 * are skipped. Type, value, min, max, step and suggested value are each set only when present.
	 */
	private OptimizationExperiment readOptimizationExperiment(Element optimizeExpElem, Model model, AtomicBoolean outConsistentWithEdition, Map<Long, OptionsList> optionsListsById, Map<Long, Option> optionsById) {
		if (optimizeExpElem == null || model == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		OptimizationExperiment result = null;

        	result = new OptimizationExperiment();
        	readMultipleRunsExperiment(optimizeExpElem, model, result, outConsistentWithEdition, optionsListsById, optionsById);

        		for (Element el : (List<Element>) optimizeExpElem.getChildren("Parameter")) {
        			String id = el.getChildText("Id");
        			if (id == null) {
        				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): error! paramId is null");
        				continue;
        			}
        			long parameterId;
        			try {
        				parameterId = Long.parseLong(id);
        			} catch (NumberFormatException e) {
        				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): error! paramId is not a number: [" + id + "]");
        				continue;
        			}

        			OptimizationExperimentParamValue paramValue = (OptimizationExperimentParamValue) result.getParameterValuesStore().getParameterValueById(parameterId);
        			if (paramValue == null) {
        				continue;
        			}

        			String type = el.getChildText("Type");
        			if (type != null) {
        				// An unknown Type name makes valueOf throw IllegalArgumentException out of
        				// the whole read.
        				paramValue.setType(OptimizationParamTypeEnum.valueOf(type));
        			}
        			ICodeValue vl = readCodeValue(el.getChild("Value"));
        			if (vl != null) {
        				paramValue.setValue(vl);
        			}
        			vl = readCodeValue(el.getChild("Min"));
        			if (vl != null) {
        				paramValue.setMin(vl);
        			}
        			vl = readCodeValue(el.getChild("Max"));
        			if (vl != null) {
        				paramValue.setMax(vl);
        			}
        			vl = readCodeValue(el.getChild("Step"));
        			if (vl != null) {
        				paramValue.setStep(vl);
        			}
        			vl = readCodeValue(el.getChild("Suggested"));
        			if (vl != null) {
        				paramValue.setSuggestedValue(vl);
        			}
        		}
        		String objectiveFunctionCode = optimizeExpElem.getChildText("ObjectiveFunctionCode");
        		if (objectiveFunctionCode != null) {
        			result.setObjectiveFunctionCode(objectiveFunctionCode);
        		}
        		String objective = optimizeExpElem.getChildText("Objective");
        		if (objective != null) {
        			result.setObjective(ObjectiveEnum.valueOf(objective));
        		}
        		Element replProperties = optimizeExpElem.getChild("ReplicationsProperties");
        		if (replProperties != null) {
        			readReplicationProperties(replProperties, result.getReplicationProperties());
        		}
        		ExperimentPresentationProperties prProp = result.getPresentationProperties();
        		Element presentationElem = optimizeExpElem.getChild("PresentationProperties");
        		if (presentationElem != null) {
        			readPresentationProperties(prProp, presentationElem);
        		}
        		Element modelTimeElem = optimizeExpElem.getChild("ModelTimeProperties");
        		if (modelTimeElem != null) {
        			OptimizationModelTimeProperties mtProp = result.getModelTimeProperties();
        			readModelTimeProperties(model, mtProp, modelTimeElem);

        			// A missing StopAfterIterationCount or AutomaticStop reads as false. A missing
        			// or bad IterationCount is reported on standard output and leaves the count
        			// unchanged.
        			mtProp.setStopAfterIterationCount(Boolean.valueOf(modelTimeElem.getChildText("StopAfterIterationCount")));
        			try {
        				mtProp.setIterationCount(Integer.parseInt(modelTimeElem.getChildText("IterationCount")));
        			} catch (NumberFormatException e) {
        				System.out.println("ObjectModelSerializerImpl.processOptimizationExperimentElement(): incorrect modelTimeProperties.IterationCount");
        			}

        			mtProp.setAutomaticStop(Boolean.valueOf(modelTimeElem.getChildText("AutomaticStop")));
        			List<?> conditions = modelTimeElem.getChildren("AdditionalStopCondition");
        			for (Element cond : (List<Element>) conditions) {
        				// Each AdditionalStopCondition becomes a condition owned by the
        				// experiment, enabled only when Enabled is "true".
        				mtProp.addStopCondition(new ConditionBase(result, Boolean.valueOf(cond.getChildText("Enabled")), cond.getChildText("Expression")));
        			}
        		}
        		List<?> constraints = optimizeExpElem.getChildren("Constraint");
        		for (Element constraint : (List<Element>) constraints) {
        			try {
        				// A constraint with an unknown Type or a non-numeric Bound is logged and
        				// skipped; the others are added in document order. Requirements below
        				// follow the same rule through their single IllegalArgumentException
        				// catch, which also covers NumberFormatException.
        				result.addConstraint(new Constraint(result, Boolean.valueOf(constraint.getChildText("Enabled")), constraint.getChildText("Expression"), ConstraintTypeEnum.valueOf(constraint.getChildText("Type")), Double.parseDouble(constraint.getChildText("Bound"))));
        			} catch (NumberFormatException e) {
        				ErrorHandlingUtils.log(e);
        			} catch (IllegalArgumentException e) {
        				ErrorHandlingUtils.log(e);
        			}
        		}
        		List<?> requirements = optimizeExpElem.getChildren("Requirement");
        		for (Element requirement : (List<Element>) requirements) {
        			try {
        				result.addRequirement(new Requirement(result, Boolean.valueOf(requirement.getChildText("Enabled")), requirement.getChildText("Expression"), RequirementTypeEnum.valueOf(requirement.getChildText("Type")), Double.parseDouble(requirement.getChildText("Bound"))));
        			} catch (IllegalArgumentException e) {
        				ErrorHandlingUtils.log(e);
        			}
        		}

            return result;

	}

	/**
	 * Same skeleton as optimization. Null arguments throw; then come the common and multiple-run
	 * parts, freeform and range values matched by Id in their stores, then replication,
	 * presentation and model time properties.
	 */
	private ParamVariationExperiment readParamVariationExperiment(Element paramVarExpElem, Model model, AtomicBoolean outConsistentWithEdition, Map<Long, OptionsList> optionsListsById, Map<Long, Option> optionsById) {
		if (paramVarExpElem == null || model == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		ParamVariationExperiment result = new ParamVariationExperiment();
		readMultipleRunsExperiment(paramVarExpElem, model, result, outConsistentWithEdition, optionsListsById, optionsById);

		String useFreeformParameters = paramVarExpElem.getChildText("UseFreeformParameters");
		if (useFreeformParameters != null) {
			result.setUseFreeformParameters(Boolean.parseBoolean(useFreeformParameters));
		}
		// A bad NumberOfRuns is reported on standard error, and the default is kept.
		String n = paramVarExpElem.getChildText("NumberOfRuns");
		if (n != null) {
			try {
				result.setNumberOfRuns(Integer.parseInt(n));
			} catch (NumberFormatException e) {
				System.err.println("ObjectModelSerializerImpl: error when parsing NumberOfRuns property of ParamVariationExperiment");
			}
		}

		for (Element el : (List<Element>) paramVarExpElem.getChildren("FreeformParamValue")) {
			String id = el.getChildText("Id");
			if (id == null) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): error! paramId is null");
				continue;
			}
			long parameterId;
			try {
				parameterId = Long.parseLong(id);
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): error! paramId is not a number: [" + id + "]", e);
				continue;
			}

			// Freeform values take only an Expression. Range values below also take Type, From, To
			// and Step, each only when present.
			FreeformParamValue value = (FreeformParamValue) result.getFreeformParamValues().getParameterValueById(parameterId);
			if (value == null) {
				continue;
			}

			ICodeValue vl = readCodeValue(el.getChild("Expression"));
			if (vl != null) {
				value.setExpression(vl);
			}
		}
		for (Element el : (List<Element>) paramVarExpElem.getChildren("RangeVariationParamValue")) {
			String id = el.getChildText("Id");
			if (id == null) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): error! paramId is null");
				continue;
			}
			long parameterId;
			try {
				parameterId = Long.parseLong(id);
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): error! paramId is not a number: [" + id + "]", e);
				continue;
			}

			OMRangeVariationParamValue paramValue = result.getRangeVariationParamValues().getParameterValueById(parameterId);

			if (paramValue == null) {
				continue;
			}

			String type = el.getChildText("Type");
			if (type != null) {
				paramValue.setType(RangeVariationParamTypeEnum.valueOf(type));
			}
			ICodeValue vl = readCodeValue(el.getChild("Expression"));
			if (vl != null) {
				paramValue.setExpression(vl);
			}
			vl = readCodeValue(el.getChild("From"));
			if (vl != null) {
				paramValue.setFrom(vl);
			}
			vl = readCodeValue(el.getChild("To"));
			if (vl != null) {
				paramValue.setTo(vl);
			}
			vl = readCodeValue(el.getChild("Step"));
			if (vl != null) {
				paramValue.setStep(vl);
			}
		}
		Element replProperties = paramVarExpElem.getChild("ReplicationsProperties");
		if (replProperties != null) {
			ParamVariationReplicationProperties replProp = result.getReplicationProperties();
			readReplicationProperties(replProperties, replProp);
			// ExpressionForConfidenceComputation is set only on
			// ParamVariationReplicationProperties, after the shared replication fields are read.
			String expressionForConfidenceComputation = replProperties.getChildText("ExpressionForConfidenceComputation");
			if (expressionForConfidenceComputation != null) {
				replProp.setExpressionForConfidenceComputation(expressionForConfidenceComputation);
			}
		}
		ExperimentPresentationProperties prProp = result.getPresentationProperties();
		Element presentationElem = paramVarExpElem.getChild("PresentationProperties");
		if (presentationElem != null) {
			readPresentationProperties(prProp, presentationElem);
		}

		Element modelTimeElem = paramVarExpElem.getChild("ModelTimeProperties");
		if (modelTimeElem != null) {
			MultipleRunsExperimentModelTimeProperties mtProp = result.getModelTimeProperties();
			readModelTimeProperties(model, mtProp, modelTimeElem);

			// Additional stop conditions are read here, but, unlike optimization, no iteration
			// count or automatic stop.
			for (Element el : ((List<Element>)modelTimeElem.getChildren("AdditionalStopCondition"))) {
				mtProp.addStopCondition(new ConditionBase(result, Boolean.valueOf(el.getChildText("Enabled")), el.getChildText("Expression")));
			}
		}
		return result;
	}

	/**
	 * Builds a dimension from its attributes, Type and Range. With a SuperDimension child, each
	 * Element child becomes a reference to an item of that dimension; otherwise each Element child
	 * becomes a new item. Enumerations and dimensions share this method.
	 */
	private Dimension readDimension(Element e) {
		Dimension dim = new Dimension();

		ActiveObjectClassSerializationUtil.parseAMEAttributes(dim, e);

		dim.setType(DimensionTypeEnum.valueOf(e.getChildText("Type")));
		dim.setRange(e.getChildText("Range"));

		List<?> items = e.getChildren("Element");

		Element superDimension = e.getChild("SuperDimension");
		if (superDimension != null) { // referenced enum
			dim.setSuperDimensionReference(ActiveObjectClassSerializationUtil.processDimensionReference(superDimension));

			List itemRefs = new ArrayList(items.size());
			for (Element el : (List<Element>) items) {
				itemRefs.add(ActiveObjectClassSerializationUtil.processDimensionItemReference(el));
			}
			dim.setSuperDimensionItemReferences(itemRefs);
		} else { // regular enum
			for (Element el : (List<Element>) items) {
				DimensionItem di = readDimensionItem(el);
				if (di != null) {
					dim.addItem(di);
				}
			}
		}

		return dim;
	}

	/**
	 * An item keeps its attributes even when Value is missing or not an integer; a bad value is
	 * logged.
	 */
	private DimensionItem readDimensionItem(Element e) {
		DimensionItem item = new DimensionItem();
		ActiveObjectClassSerializationUtil.parseAMEAttributes(item, e);

		String v = e.getChildText("Value");
		try {
			if (v != null) {
				item.setValue(Integer.parseInt(v));
			}
		} catch (NumberFormatException e1) {
			ErrorHandlingUtils.log(e1);
		}

		return item;
	}

	/**
	 * Options are added in document order, and readOption never returns null, so each Option child
	 * gives one option.
	 */
	private OptionsList readOptionsList(Element elem) {
		OptionsList optlist = new OptionsList();

		ActiveObjectClassSerializationUtil.parseAMEAttributes(optlist, elem);

		List<?> options = elem.getChildren("Option");
		for (Element el : (List<Element>) options) {
			Option opt = readOption(el);
			if (opt != null) {
				optlist.addModelElement(opt);
			}
		}

		return optlist;
	}

	/**
	 * An option carries only its attributes; readModel indexes options by the id they carry after
	 * this call.
	 */
	private Option readOption(Element e) {
		Option opt = new Option();
		ActiveObjectClassSerializationUtil.parseAMEAttributes(opt, e);

		return opt;
	}


	/**
	 * Generates the whole document text in memory for ALP_VERSION, using the source folder given
	 * to the constructor, then writes it as UTF-8. Closing the writer also closes os. Any
	 * Throwable, errors included, is logged and rethrown as SerializationException.
	 */
	@Override
	public void write(Model model, OutputStream os) {
		ProjectFileGenerator gen = new ProjectFileGenerator();
    	try (Writer writer = new OutputStreamWriter(os, "UTF-8")) {
    		writer.write(gen.generate(model, ALP_VERSION, this.sourceFolder));
        } catch (Throwable e) {
            ErrorHandlingUtils.log(e);
            throw new SerializationException(e);
        }
	}

	/**
	 * Null arguments throw IllegalArgumentException. Each Parameter under Parameters becomes one
	 * name and value pair, in document order, read according to the document version.
	 */
	private SimulationExperiment readSimulationExperiment(Element experimentElem, Model model, AtomicBoolean outConsistentWithEdition, Map<Long, OptionsList> optionsListsById, Map<Long, Option> optionsById) {
		if (experimentElem == null || model == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		SimulationExperiment result = new SimulationExperiment();
		readExperimentCommon(experimentElem, model, result, outConsistentWithEdition, optionsListsById, optionsById);
		ArrayList<OMParamNameValue> params = new ArrayList<>();
		for (Element param : (List<Element>)experimentElem.getChild("Parameters").getChildren("Parameter")) {
			params.add(processExperementParamNameValueElement(param));
		}
		result.setParamNameValues(params);

		SimulationExperimentPresentationProperties presProp = result.getPresentationProperties();
		Element presentationElem = experimentElem.getChild("PresentationProperties");
		if (presentationElem != null) {
			readPresentationProperties(presProp, presentationElem);

			// process the rest specific simulation properties
			String execMode = presentationElem.getChildText("ExecutionMode");
			if (execMode != null) {
				// legacy value
				if (execMode.equals("realTime")) {
					// The legacy "realTime" becomes realTimeScaled at scale 1.0. Other modes read
					// RealTimeScale first as a TimeScaleEnum name and, when the name is unknown,
					// as a plain number: a named scale gives that constant's double, and "2.5"
					// gives 2.5.
					presProp.setExecutionMode(ExecutionModeEnum.realTimeScaled);
					presProp.setRealTimeScale(1.0);
				} else {
					presProp.setExecutionMode(ExecutionModeEnum.valueOf(execMode));

					String scale = presentationElem.getChildText("RealTimeScale");
					double d;
					try {
						d = TimeScaleEnum.valueOf(scale).getDouble();
					} catch (IllegalArgumentException e) {
						d = Double.valueOf(scale);
					}
					presProp.setRealTimeScale(d);
				}
			}
		}

		Element modelTimeElem = experimentElem.getChild("ModelTimeProperties");
		if (modelTimeElem != null) {
			OMExperimentModelTimeProperties mtProp = result.getModelTimeProperties();

			readModelTimeProperties(model, mtProp, modelTimeElem);
		}

		// BypassInitialScreen is read from the experiment element itself, not from its
		// presentation properties.
		ActiveObjectClassSerializationUtil.parseBoolean(experimentElem, "BypassInitialScreen", result::setBypassInitialScreen);

		return result;
	}
	/**
	 * Reads element in {@code CompareRunsExperiment} element
	 * @param experimentElem
	 * @param model
	 * @param outConsistentWithEdition
	 * @param optionsListsById
	 * @param optionsById
	 * @return
	 */
	private CompareRunsExperiment readCompareRunsExperiment(
			Element experimentElem,
			Model model,
			AtomicBoolean outConsistentWithEdition,
			Map<Long, OptionsList> optionsListsById,
			Map<Long, Option> optionsById) {
		// Reads like a simulation experiment, but without execution mode, real-time scale or
		// BypassInitialScreen.
		if (experimentElem == null || model == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		CompareRunsExperiment result = new CompareRunsExperiment();
		readExperimentCommon(experimentElem, model, result, outConsistentWithEdition, optionsListsById, optionsById);

		ArrayList<OMParamNameValue> params = new ArrayList<>();
		for (Element param : (List<Element>) experimentElem.getChild("Parameters").getChildren("Parameter")) {
			params.add(processExperementParamNameValueElement(param));
		}
		result.setParamNameValues(params);

		ExperimentPresentationProperties presProp = result.getPresentationProperties();
		Element presentationElem = experimentElem.getChild("PresentationProperties");
		if (presentationElem != null) {
			readPresentationProperties(presProp, presentationElem);
		}

		Element modelTimeElem = experimentElem.getChild("ModelTimeProperties");
		if (modelTimeElem != null) {
			OMExperimentModelTimeProperties mtProp = result.getModelTimeProperties();

			readModelTimeProperties(model, mtProp, modelTimeElem);
		}

		return result;
	}
	/**
	 * Reads all the data from the input RL experiment XML element to a corresponding object of type RLExperiment
	 * @param experimentElem
	 * @param model
	 * @return
	 */
	private RLExperiment readRLExperiment(Element experimentElem, Model model) {
		// Does not use readExperimentCommon. Only attributes, the agent class, model time,
		// randomness, the three field groups, codes, memory, imports and additional code are read,
		// so it never triggers the copy of numerical settings into the model.
		if (experimentElem == null || model == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		RLExperiment experiment = new RLExperiment();
		ActiveObjectClassSerializationUtil.parseAMEAttributes(experiment, experimentElem);

		// Handling Agent Class
		experiment.setActiveObjectClass(findActiveObjectClass(model, experimentElem));
		// Handling model time properties
		readModelTimeProperties(model, experiment.getModelTimeProperties(), experimentElem.getChild("ModelTimeProperties"));
		// Handling Experiment Randomness Properties
		parseExperimentRandomnessProperties(experiment, experimentElem);
		// Handling I/O Fields classes
		ActiveObjectClassSerializationUtil.applyMethodArguments(experimentElem, "ObservationField", experiment::setObservationData);
		ActiveObjectClassSerializationUtil.applyMethodArguments(experimentElem, "ActionField", experiment::setActionData);
		ActiveObjectClassSerializationUtil.applyMethodArguments(experimentElem, "ConfigurationField", experiment::setConfigurationData);

		// Other fields
		ActiveObjectClassSerializationUtil.parseString(experimentElem, "ObservationCode", experiment::setObservationCode);
		ActiveObjectClassSerializationUtil.parseString(experimentElem, "StopCondition", experiment::setStopCondition);
		ActiveObjectClassSerializationUtil.parseString(experimentElem, "ActionCode", experiment::setActionCode);
		ActiveObjectClassSerializationUtil.parseString(experimentElem, "ConfigurationCode", experiment::setConfigurationCode);

		// handling various values flags
		String val = experimentElem.getChildText("MaximumMemory");
		// A bad MaximumMemory is logged and ignored.
		if (val != null) {
			try {
				experiment.setMaximumMemory(Integer.parseInt(val));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing Maximum Available Memory in Custom Experiment", e);
			}
		}
		val = experimentElem.getChildText("Import");
		if (val != null) {
			experiment.setImportText(val);
		}
		val = experimentElem.getChildText("AdditionalClassCode");
		if (val != null) {
			experiment.setAdditionalCode(val);
		}

		return experiment;
	}

	/**
	 * Reads all the data from the input custom experiment XML element to a corresponding object of type CustomExperiment
	 * @param experimentElem
	 * @param model
	 * @param outConsistentWithEdition
	 * @return
	 */
	private CustomExperiment readCustomExperiment(
			Element experimentElem,
			Model model,
			AtomicBoolean outConsistentWithEdition) {
		// Reads only attributes, memory, VM and command-line arguments, imports, code and
		// additional code. The edition check for custom experiments happens in readModel before
		// this is called.
		if (experimentElem == null || model == null) {
			throw new IllegalArgumentException("Arguments must be not null");
		}

		CustomExperiment result = new CustomExperiment();

		ActiveObjectClassSerializationUtil.parseAMEAttributes(result, experimentElem);

		// processing maximum memory
		String ms = experimentElem.getChildText("MaximumMemory");
		if (ms != null) {
			try {
				int mm = Integer.parseInt(ms);
				result.setMaximumMemory(mm);
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing Maximum Available Memory in Custom Experiment", e);
			}
		}

		// processing VM args
		String vmArgs = experimentElem.getChildText("VmArgs");
		if (vmArgs != null) {
			result.setVmArgs(vmArgs);
		}

		// processing command line arguments
		String commandLineArgs = experimentElem.getChildText("CommandLineArguments");
		if (commandLineArgs != null) {
			result.setCommandLineArguments(commandLineArgs);
		}

		// processing java import elements
		String code = experimentElem.getChildText("Import");
		if (code != null) {
			result.setImportText(code);
		}

		// processing code
		code = experimentElem.getChildText("Code");
		if (code != null) {
			result.setCode(code);
		}

		// processing additional java code
		code = experimentElem.getChildText("AdditionalClassCode");
		if (code != null) {
			result.setAdditionalCode(code);
		}

		return result;
	}

	/**
	 * Reads the Model Time Properties from the xml element in modelTimeElem into the ExperimentModelTimeProperties
	 * object modelTimeProperties
	 * @param model - the model to which the ExperimentModelTimeProperties belong
	 * @param modelTimeProperties - the ExperimentModelTimeProperties to save data to
	 * @param modelTimeElem - the xml element to read data from
	 */
	private void readModelTimeProperties(Model model, OMExperimentModelTimeProperties modelTimeProperties, Element modelTimeElem) {
		// The legacy attributes are read first. StopModelAtTime true gives STOP_AT_DATE when
		// UseCalendar is true and STOP_AT_TIME otherwise, and false gives STOP_NEVER. A StopOption
		// child, when present, overrides that choice through getValueByString.
		String stopModelAtTime = modelTimeElem.getAttributeValue("StopModelAtTime");
		if (stopModelAtTime != null) {
			boolean useCalendar = Boolean.parseBoolean(modelTimeElem.getAttributeValue("UseCalendar"));
			StopOptionsEnum option;
			if (Boolean.parseBoolean(stopModelAtTime)) {
				if (useCalendar) {
					option = StopOptionsEnum.STOP_AT_DATE;
				} else {
					option = StopOptionsEnum.STOP_AT_TIME;
				}
			} else {
				option = StopOptionsEnum.STOP_NEVER;
			}
			modelTimeProperties.setStopOption(option);
		}

		String s = modelTimeElem.getChildText("StopOption");
		if (s != null) {
			modelTimeProperties.setStopOption(StopOptionsEnum.getValueByString(s));
		}

		// InitialDate and FinalDate are milliseconds since the epoch, as java.util.Date takes
		// them, so "0" is the epoch itself. Non-numeric values are logged and leave the date
		// unchanged.
		s = modelTimeElem.getChildText("InitialDate");
		if (s != null) {
			try {
				modelTimeProperties.setInitialDate(new Date(Long.parseLong(s)));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		}
		s = modelTimeElem.getChildText("FinalDate");
		if (s != null) {
			try {
				modelTimeProperties.setFinalDate(new Date(Long.parseLong(s)));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		}
		s = modelTimeElem.getChildText("InitialTime");
		if (s != null) {
			try {
				modelTimeProperties.setInitialTime(Double.parseDouble(s));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		}
		s = modelTimeElem.getChildText("FinalTime");
		if (s != null) {
			try {
				modelTimeProperties.setFinalTime(Double.parseDouble(s));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		}

		// if not yet set
		if (!modelTimeUnitSet) {
			// Only the first ModelTimeUnit found in a document is applied to the model, whether it
			// comes from the model element, an experiment or the run configuration; later ones are
			// ignored.
			s = modelTimeElem.getChildText("ModelTimeUnit");
			if (s != null) {
				modelTimeUnitSet = true;
				model.setModelTimeUnit(ModelTimeUnitEnum.valueOf(s));
			}
		}
	}

	/**
	 * Reads animation properties from the xml element in propertiesElem into the properties object
	 * @param properties - the {@code OMAbstractAnimationProperties} object to store the properties in
	 * @param propertiesElem - the xml element to load data from
	 */
	private void readAnimationProperties(OMAbstractAnimationProperties properties, Element propertiesElem) {
		// Only EnableZoomAndPanning is shared by all animation properties; callers read their own
		// extra fields.
		ActiveObjectClassSerializationUtil.parseBoolean(propertiesElem, "EnableZoomAndPanning", properties::setEnableZoomAndPanning);
	}

	/**
	 * Reads presentation properties from the xml element in propertiesElem into the properties object
	 * @param presProp - the {@code ExperimentPresentationProperties} object to store the properties in
	 * @param propertiesElem - the xml element to load data from
	 */
	private void readPresentationProperties(OMExperimentPresentationProperties presProp, Element propertiesElem) {
		// Title is set even when absent, which sets null. Each UIProperty sets its named flag,
		// which is true only for a Value of "true", case ignored.
		readAnimationProperties(presProp, propertiesElem);
		String title = propertiesElem.getChildText("Title");
		presProp.setTitle(title);

		ActiveObjectClassSerializationUtil.parseBoolean(propertiesElem, "EnableDeveloperPanel",
		        presProp::setEnableDeveloperPanel);
		ActiveObjectClassSerializationUtil.parseBoolean(propertiesElem, "ShowDeveloperPanelOnStart",
		        presProp::setShowDeveloperPanelOnStart);

		List<?> uiProperties = propertiesElem.getChildren("UIProperty");
		if (uiProperties == null) {
			return;
		}
		for (Element el : (List<Element>) uiProperties) {
			presProp.setUIPropertyValue(el.getAttributeValue("Name"),
					Boolean.parseBoolean(el.getAttributeValue("Value")));
		}
	}

	/**
	 * Reads replication properties from the xml element in propertiesElem into the properties object
	 * @param propertiesElem - the xml element to load data from
	 * @param prop - the ReplicationProperties object to store the properties in
	 */
	private void readReplicationProperties(Element propertiesElem, ReplicationProperties prop) {
		// UseReplication and FixedReplicationsNumber are always set, so a missing tag turns them
		// off. The numeric and enum fields change only when present and valid; bad values are
		// logged and skipped.
		String s = propertiesElem.getChildText("UseReplication");
		prop.setUseReplication(Boolean.valueOf(s));
		s = propertiesElem.getChildText("FixedReplicationsNumber");
		prop.setFixedReplicationsNumber(Boolean.valueOf(s));
		s = propertiesElem.getChildText("ReplicationPerIteration");
		if (s != null) {
			try {
				prop.setReplicationPerIteration(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): incorrect ReplicationPerIteration", e);
			}
		}
		s = propertiesElem.getChildText("MinimumReplication");
		if (s != null) {
			try {
				prop.setMinimumReplication(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): incorrect MinimumReplication", e);
			}
		}
		s = propertiesElem.getChildText("MaximumReplication");
		if (s != null) {
			try {
				prop.setMaximumReplication(Integer.valueOf(s));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): incorrect MaximumReplication", e);
			}
		}
		s = propertiesElem.getChildText("ConfidenceLevel");
		if (s != null) {
			try {
				prop.setConfidenceLevel(ReplicationConfidenceLevelEnum.valueOf(s));
			} catch (IllegalArgumentException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): incorrect ConfidenceLevel", e);
			}
		}
		s = propertiesElem.getChildText("ErrorPercent");
		if (s != null) {
			try {
				prop.setErrorPercent(Double.valueOf(s));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl.processOptimizationExperimentElement(): incorrect ErrorPercent", e);
			}
		}
	}

    /**
     * Reflects the most recent read on this instance, since read resets the flag to true before
     * reading.
     */
    public boolean isLastReadConsistentWithEdition() {
        return consistentWithEdition.get();
    }

    /**
	 * Do read elements and properties, which are common for all the experiment types. Forwards part of the job
	 *  to static utility methods of ActiveObjectClassSerializationUtil.
	 * @param expElement
	 * @param model
	 * @param exp
	 * @param outConsistentWithEdition
	 * @param optionsListsById
	 * @param optionsById
	 */
	private void readExperimentCommon(Element expElement, Model model, Experiment exp, AtomicBoolean outConsistentWithEdition, Map<Long, OptionsList> optionsListsById, Map<Long, Option> optionsById) {
		// Every experiment gets a new empty frame.
		Frame frame = new Frame();

		expElement.getChild("PresentationProperties");

		exp.setFrame(frame);

		// parsing properties
		ActiveObjectClassSerializationUtil.parseACEAttributes(exp, expElement);
		exp.setActiveObjectClass(findActiveObjectClass(model, expElement));


		// CommandLineArguments is always set, to null when the tag is absent.
		String cmdLineArgs = expElement.getChildText("CommandLineArguments");
		exp.setCommandLineArguments(cmdLineArgs);
		String initialSetup = expElement.getChildText("InitialSetupCode");
		if (initialSetup != null) {
			exp.setInitialSetupCode(initialSetup);
		}
		String s = expElement.getChildText("MaximumMemory");
		if (s != null) {
			try {
				int mm = Integer.parseInt(s);
				exp.setMaximumMemory(mm);
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log("ObjectModelSerializerImpl: error when parsing Maximum Available Memory in Experiment", e);
			}
		}
		s = expElement.getChildText("RandomSeed");
		// Legacy randomness: RandomSeed "true" means randomSeed and anything else means fixedSeed,
		// with SeedValue applied when it parses. Without RandomSeed, the current tags are read
		// instead.
		if (s != null) {	// legacy randomness format
			RandomNumberGenerationType type = Boolean.parseBoolean(s)?RandomNumberGenerationType.randomSeed:RandomNumberGenerationType.fixedSeed;
			exp.setRandomNumberGenerationType(type);
			String seedValue = expElement.getChildText("SeedValue");
			if (seedValue != null) {
				try {
					exp.setSeedValue(Long.parseLong(seedValue));
				} catch (NumberFormatException e) {
					ErrorHandlingUtils.log(e);
				}
			}
		} else {
			parseExperimentRandomnessProperties(exp, expElement);
		}
		s = expElement.getChildText("RandomSelectionModeForSimultaneousEvents");
		// The legacy RandomSelectionModeForSimultaneousEvents switches to random only when true;
		// false keeps the experiment's default. The newer tag is read only when the legacy one is
		// absent.
		if (s != null) { // legacy format
			if (Boolean.valueOf(Boolean.parseBoolean(s))) {
				exp.setSelectionModeForSimultaneousEvents(SelectionModeForSimultaneousEventsEnum.random);
			}
		} else {
			s = expElement.getChildText("SelectionModeForSimultaneousEvents");
			if (s != null) {
				SelectionModeForSimultaneousEventsEnum selMode = SelectionModeForSimultaneousEventsEnum.valueOf(s);
				exp.setSelectionModeForSimultaneousEvents(selMode);
			}
		}
		// For each run code the current tag wins, and the legacy names ResetBeforeNewRunCode,
		// RunSetupCode and RunWrapUpCode are used only as fallbacks.
		s = expElement.getChildText("BeforeEachExperimentRunCode");
		if (s != null) {
			exp.setBeforeEachExperimentRunCode(s);
		} else {
			s = expElement.getChildText("ResetBeforeNewRunCode");
			if (s != null) {
				exp.setBeforeEachExperimentRunCode(s);
			}
		}
		s = expElement.getChildText("BeforeSimulationRunCode");
		if (s != null) {
			exp.setBeforeSimulationRunCode(s);
		} else {
			s = expElement.getChildText("RunSetupCode");
			if (s != null) {
				exp.setBeforeSimulationRunCode(s);
			}
		}

		s = expElement.getChildText("AfterSimulationRunCode");
		if (s != null) {
			exp.setAfterSimulationRunCode(s);
		} else {
			s = expElement.getChildText("RunWrapUpCode");
			if (s != null) {
				exp.setAfterSimulationRunCode(s);
			}
		}

		String vmArgs = expElement.getChildText("VmArgs");
		if (vmArgs != null) {
			exp.setVmArgs(vmArgs);
		}

		String loadSnapshot = expElement.getChildText("LoadRootFromSnapshot");
		if (loadSnapshot != null) {
			boolean val = Boolean.parseBoolean(loadSnapshot);
			// Snapshot loading stays on only for Professional; University is not enough here,
			// unlike the experiment kinds in readModel. A true value in any other edition is
			// stored as false and lowers the edition flag.
			if (!product.equals(Product.Professional) && val) {
				val = false; // loading from snapshot is available in Professional only
				outConsistentWithEdition.set(false);
			}
			exp.setLoadRootFromSnapshot(val);
		}

		Element snapFile = expElement.getChild("SnapshotFileReference");
		if (snapFile != null) {
			exp.setSnapshotFileReference(ActiveObjectClassSerializationUtil.processResourceReference(snapFile));
		}

		// Runs for the first experiment of a document that reaches this point and copies its
		// numerical settings into the model. The flag then blocks later experiments until
		// readModel clears it.
		if (!experimentsConverted) {
			convertExperimentToModel(expElement, model);
			experimentsConverted = true;
		}

		List<AbstractModelElement> pel = new ArrayList<>();

		Element variables = expElement.getChild("Variables");
		if (variables != null) {
			for (Element var : (List<Element>) variables.getChildren("Variable")) {
				// Variables that are neither plain nor collection variables are logged and left
				// out; pel itself is also passed to the variable reader.
				Variable v = ActiveObjectClassSerializationUtil.processVariableElement(var, null, pel);
				if (v instanceof PlainVariable || v instanceof CollectionVariable) {
					pel.add(v);
				} else {
					ErrorHandlingUtils.log("Incorrect experiment variable loaded: " + v);
				}
			}
		}

		Element functions = expElement.getChild("Functions");
		if (functions != null) {
			for (Element func : (List<Element>) functions.getChildren("Function")) {
				pel.add(ActiveObjectClassSerializationUtil.processFunctionElement(func));
			}
		}

		Element tables = expElement.getChild("TableFunctions");
		if (tables != null) {
			for (Element table : (List<Element>) tables.getChildren("TableFunction")) {
				pel.add(ActiveObjectClassSerializationUtil.processTableFunctionElement(table));
			}
		}

		Element distributions = expElement.getChild("CustomDistributions");
		if (distributions != null) {
			for (Element distr : (List<Element>) distributions.getChildren("CustomDistribution")) {
				pel.add(ActiveObjectClassSerializationUtil.processCustomDistributionElement(distr, optionsListsById, optionsById));
			}
		}

		Element schedules = expElement.getChild("Schedules");
		if (schedules != null) {
			for (Element schedule : (List<Element>) schedules.getChildren("Schedule")) {
				pel.add(ActiveObjectClassSerializationUtil.processScheduleElement(schedule));
			}
		}

		// The presentation, area, connectivity and analysis readers add into the same pel list,
		// and everything collected is added to the experiment in one pass afterwards.
		ActiveObjectClassSerializationUtil.processPresentableElements(expElement, pel, null, null, model.getModelFolder(), outConsistentWithEdition, null, importLog, model);
		ActiveObjectClassSerializationUtil.processAreaElements(expElement, pel);
		ActiveObjectClassSerializationUtil.processConnectivityElements(model, expElement, pel, outConsistentWithEdition);
		ActiveObjectClassSerializationUtil.processAnalysisDataElements(model, expElement, pel);
		if (!pel.isEmpty()) {
			for (AbstractModelElement elem : pel) {
				exp.addModelElement(elem);
			}
		}

		// Legacy group draw modes are applied only after all elements are in the experiment.
		ActiveObjectClassSerializationUtil.applyLegacyGroupDrawModes(exp);
	}

	/**
	 * Read corresponding properties from an experiment element to a provided experiment class parameter
	 * @param exp
	 * @param expElement
	 */
	protected void parseExperimentRandomnessProperties(IExperimentWithRandomness exp, Element expElement) {
        // Each value is applied only when its tag is present. Both the RL reader and the
        // non-legacy branch of readExperimentCommon use this method.
        ActiveObjectClassSerializationUtil.parseObject(expElement, "RandomNumberGenerationType",
                RandomNumberGenerationType::valueOf, exp::setRandomNumberGenerationType);
        ActiveObjectClassSerializationUtil.parseString(expElement, "CustomGeneratorCode", exp::setCustomGeneratorCode);
        ActiveObjectClassSerializationUtil.parseObject(expElement, "SeedValue", Long::valueOf, exp::setSeedValue);
	}

	/**
	 * Only Width and Height are read into the new Frame.
	 */
	public static Frame processFrame(Element frame) {
		Frame res = new Frame();

		ActiveObjectClassSerializationUtil.parseDouble(frame, "Width", res::setWidth);
		ActiveObjectClassSerializationUtil.parseDouble(frame, "Height", res::setHeight);

		return res;
	}

	/**
	 * Looks up the agent type from the ActiveObjectClassId attribute, not from a child element.
	 * Returns null when the attribute is missing, or unparsable (which is logged), or when the
	 * lookup finds nothing.
	 */
	private ActiveObjectClass findActiveObjectClass(Model model, Element expElement) {
		ActiveObjectClass activeObject = null;
		String elem = expElement.getAttributeValue("ActiveObjectClassId");
		if (elem != null) {
			try {
				activeObject = model.findActiveObject(Long.parseLong(elem));
			} catch (NumberFormatException e) {
				ErrorHandlingUtils.log(e);
			}
		}
		return activeObject;
	}

	/**
	 * Copies numerical settings stored in an experiment element of a legacy model to the model.
	 * @param expElem
	 * @param model
	 */
	public static void convertExperimentToModel(Element expElem, Model model) {
		// Legacy experiments kept numerical settings under their own tag names, such as
		// DiffEquationsNumericalMethod where the model element uses DifferentialEquationsMethod.
		// Values present here overwrite those read from the model element. Non-numeric numbers
		// throw NumberFormatException.
		String absoluteAccuracy = expElem.getChildText("AbsoluteAccuracy");
		if (absoluteAccuracy != null) {
			model.setAbsoluteAccuracy(Double.parseDouble(absoluteAccuracy));
		}
		String relativeAccuracy = expElem.getChildText("RelativeAccuracy");
		if (relativeAccuracy != null) {
			model.setRelativeAccuracy(Double.parseDouble(relativeAccuracy));
		}
		String timeAccuracy = expElem.getChildText("TimeAccuracy");
		if (timeAccuracy != null) {
			model.setTimeAccuracy(Double.parseDouble(timeAccuracy));
		}
		String fixedTimeStep = expElem.getChildText("FixedTimeStep");
		if (fixedTimeStep != null) {
			model.setFixedTimeStep(Double.parseDouble(fixedTimeStep));
		}
		String deMethod = expElem.getChildText("DiffEquationsNumericalMethod");
		if (deMethod != null) {
			model.setDiffEquationsNumericalMethod(DiffEquationsNumericalMethodEnum.valueOf(deMethod));
		}
		String meMethod = expElem.getChildText("MixedEquationsNumericalMethod");
		if (meMethod != null) {
			model.setMixedEquationsNumericalMethod(MixedEquationsNumericalMethodEnum.valueOf(meMethod));
		}
		String aeMethod = expElem.getChildText("AlgebraicEquationsNumericalMethod");
		if (aeMethod != null) {
			model.setAlgebraicEquationsNumericalMethod(AlgebraicEquationsNumericalMethodEnum.valueOf(aeMethod));
		}
	}

	/**
	 * Returns the shared edition, which starts as Advanced.
	 */
	public static Product getProduct() {
		return product;
	}

	/**
	 * Applies to every instance; it must be set before read for the edition to affect that read.
	 */
	public static void setProduct(Product product) {
		ObjectModelSerializerImpl.product = product;
	}

    /**
	 * Get ALP version that was used in a file being processed
	 * @return - ALP version of the most recently parsed document
	 */
	public ALPVersion getALPVersion() {
		return documentAlpVersion;
	}

	/**
	 * Returns the live list rather than a copy, so entries added by later reads on this instance
	 * appear in it.
	 */
	public List<ImportLogEntry> getLog() {
		return importLog;
	}

	/**
	 * Builds one parameter value from ParameterName and from ParameterValue, read according to the
	 * document version. Properties stay null when there is no Properties child, and a repeated Key
	 * keeps its last Value.
	 */
	public ParamNameValue processExperementParamNameValueElement(Element param) {
		String name = param.getChildText("ParameterName");
		ICodeValue value = readCodeValue(param.getChild("ParameterValue"));
		Map<String, Object> properties = null;
		Element propertiesElem = param.getChild("Properties");
		if (propertiesElem != null) {
			properties = new HashMap<>();
			for (Element e : (List<Element>)propertiesElem.getChildren("Property")) {
				properties.put(e.getChildText("Key"), e.getChildText("Value"));
			}
		}
		return new ParamNameValue(name, value, properties);
	}
}
