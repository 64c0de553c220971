/*
 * Keeps named property templates for model elements, each a list of property names plus a copy of
 * the element saved to a file in a folder per element-type key under the templates location. An
 * in-memory index maps each type key to its templates; it is loaded lazily from a JSON "index"
 * file and written back after every template file write or removal. Applying a template reads the
 * saved element back and builds one undoable compound command that copies each listed property
 * onto the target. For overhead cranes and escalator groups, it also creates any missing children
 * and copies their properties. Registered listeners hear about templates that are added or
 * removed.
 */
package com.miremex.templates;

import static com.miremex.util.ErrorHandlingUtils.log;
import static java.lang.Integer.parseInt;
import static java.lang.String.format;
import static org.apache.commons.io.FileSystem.getCurrent;

import com.miremex.internal.util.SerializerFactory;
import com.miremex.objectmodel.commands.CompoundCommand;
import com.miremex.objectmodel.commands.PropertyChangeCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.markup.Attractor;
import com.miremex.objectmodel.elements.graphical.markup.ILibraryControlledElement;
import com.miremex.objectmodel.elements.graphical.markup.LevelGate;
import com.miremex.objectmodel.elements.graphical.markup.NetworkPort;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithArea;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.railroad.RailStopline;
import com.miremex.objectmodel.elements.graphical.markup.road.RoadJunction;
import com.miremex.objectmodel.elements.graphical.shapes.Camera3D;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.support.OMBasicWorkPreferences;
import com.miremex.preferences.MireMexPreferences;
import com.miremex.serialization.ObjectModelSerializer;
import com.miremex.ui.ErrorMessages;
import com.miremex.util.CloneSupport;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import org.eclipse.jface.viewers.StructuredSelection;

/**
 * Manages {@link ElementTemplate} 
 */
public class ElementTemplateManger {

	/**
	 * Immutable List.of of element classes treated as excluded; a lookup in it would match by
	 * exact class object, so subclasses are not covered.
	 */
	public static List<Class<? extends OMAbstractModelElement>> excludedElements = List.of(
			Attractor.class, 
			EmbeddedObjectPresentation.class,
			RailStopline.class,
			RoadJunction.class,
			ServiceWithArea.class,
			ServiceWithLine.class,
			OverheadCraneBridge.class,
			NetworkPort.class,
			LevelGate.class,
			Escalator.class,
			EmbeddedObjectPresentation.class,
			Camera3D.class,
			Group.class
	);
	/**
	 * Copy-on-write lets listeners be added or removed while createTemplate or removeTemplate is
	 * iterating over them, without a ConcurrentModificationException.
	 */
	private static List<ITemplatesChangesListener> listeners = new CopyOnWriteArrayList<>();
	public static void addListener(ITemplatesChangesListener listener) {
		listeners.add(listener);
	}
	public static void removeListener(ITemplatesChangesListener listener) {
		listeners.remove(listener);
	}
	/**
	 * Cache for templates structure and persistence 
	 * <code>Map<{@link ElementTemplate#getElementType()}, List<{@link ElementTemplate}>></code> 
	 */
	private static Map<String, ArrayList<ElementTemplate>> templateCache;
	/**
	 * One shared Jackson mapper writes and reads the index JSON.
	 */
	private static final ObjectMapper objectMapper = new ObjectMapper();

	/**
	 * Calculates class name used as key in template registry.<br>
	 * Returns fully qualified class name for built in blocks. 
	 * For embedded agent includes package name and AOC name:<br>
	 * <code>[model library java package name]/[AOC in Model tree name]</code><br>
	 * For agent from other model library includes package name and agent type name<br>
	 * <code>[package name]/[agent type name]</code><br>
	 */
	public static String getClassNameForTemplate(OMAbstractModelElement element) {
		// Example: an agent type named Truck in a library whose Java package is a.b yields the key
		// "a.b/Truck".
		if (element instanceof OMActiveObjectClass omaoc) {
			return format("%s/%s", omaoc.getLibrary().getJavaPackageName(), omaoc.getName());
		} else if (element instanceof OMEmbeddedObject o) {
			// Embedded objects are keyed by the package and element name taken from their agent
			// type reference.
			return format("%s/%s", o.getAocReference().getPackageName(), o.getAocReference().getElementName());
		}
		// Every other element is keyed by its runtime class's fully qualified name.
		return element.getClass().getName();
	}
	/**
	 * Returns list of templates created based for given elements' class
	 */
	public static List<ElementTemplate> getTemplates(String elementsClassName) {
		var templates = getTemplateCache().get(elementsClassName);
		if (templates == null) {
			// The empty list is new and not stored, so adding to it registers nothing, whereas a
			// non-null result is the cached list itself.
			return new ArrayList<>();
		}
		return templates;
	}

	/**
	 * Returns list of templates created based for given element's class
	 */
	public static List<ElementTemplate> getTemplates(OMAbstractModelElement element) {
		return getTemplates(getClassNameForTemplate(element));
	}
	
	/**
	 * Returns first matching template by name for given element. Returns null in case of no matching template found. 
	 */
	public static ElementTemplate getTemplate(OMAbstractModelElement element, String templateName) {
		// templateName must be non-null whenever templates exist, because it is the receiver of
		// equals.
		var templates = getTemplateCache().get(getClassNameForTemplate(element));
		return templates != null ? templates.stream()
				.filter(t -> templateName.equals(t.getName())).findFirst().orElse(null) : null;
	}

	/**
	 * Builds, without executing, a command that copies the template's properties onto the element;
	 * on any failure it logs, removes children created during building, and returns null.
	 */
	public static CompoundCommand createApplyTemplateCommand(ElementTemplate template, OMAbstractModelElement element) {

		// Copied snapshot; addChildCommands adds new children straight to the model while
		// building, so the catch block compares against this to undo those additions.
		List<OMAbstractModelElement> childrenBefore = childrenOf(element);
		try {
			
			// child elements support is limited: only escalator groups and overhead cranes
			CompoundCommand compoundCommand = new CompoundCommand(ErrorMessages.applyTemplateLabel);
			
			// The template file is read and parsed again on every call.
			OMAbstractModelElement templateElement = getTemplateElement(template);
			List<String> delayed = new ArrayList<>();
			for (String property : template.getProperties()) {
				if ("INSPECTION_WINDOW_COLOR_THEME".equals(property)) {
					continue;
				}
				// Delayed properties are held back and appended after every other command, so they
				// are applied last.
				if (ElementTemplatePropertySource.delayedProps.contains(property)) {
					delayed.add(property);
				} else if (property.startsWith("child__")) {
					if (element instanceof OMOverheadCrane targetCrane && templateElement instanceof OMOverheadCrane srcCrane) {
					
						addChildCommands(targetCrane, OMOverheadCraneBridge.class, targetCrane::getBridges, srcCrane::getBridges, property, "OVERHEAD_CRANE_NUMBER_OF_BRIDGES", compoundCommand);
					} else if (element instanceof OMEscalatorGroup targetGroup && templateElement instanceof OMEscalatorGroup srcGroup) {
						addChildCommands(targetGroup, OMEscalator.class, targetGroup::getEscalators, srcGroup::getEscalators, property, "Number of Escalators", compoundCommand);
					}
				} else {
					// Ordinary properties get a command that sets the element's value from the
					// template element.
					compoundCommand.addCommand(ElementTemplatePropertySource.createPropertyChangeCommand(property, element, templateElement));
				}
			}
			for (String property : delayed) {
				compoundCommand.addCommand(ElementTemplatePropertySource.createPropertyChangeCommand(property, element, templateElement));
			}
			
			return compoundCommand;
		} catch (Exception e) {
			log(e);
			// Rollback only detaches added children; commands already built are discarded with the
			// null result.
			if (element instanceof IContainer container) {
				List<OMAbstractModelElement> added = childrenOf(element);
				added.removeAll(childrenBefore);
				added.forEach(container::removeModelElement);
			}
		}
		return null;
	}

	/**
	 * Returns copies so later additions do not change the snapshot.
	 */
	private static List<OMAbstractModelElement> childrenOf(OMAbstractModelElement element) {
		if (element instanceof OMOverheadCrane crane) {
			return new ArrayList<>(crane.getBridges());
		} else if (element instanceof OMEscalatorGroup group) {
			return new ArrayList<>(group.getEscalators());
		}
		return new ArrayList<>();
	}

	/**
	 * Updates amount and properties of children such that amount and properties of target element children become the same as in the source element.
	 */
	private static void addChildCommands(
			IContainer targetParent, Class<? extends OMAbstractModelElement> elementClass, Supplier<List<? extends OMAbstractModelElement>> elementsSupplier, 
			Supplier<List<? extends OMAbstractModelElement>> srcElementsSupplier, String property, String firstProperty, CompoundCommand compoundCommand) {
		
		// Example "child__2/Speed": the slash is at index 8, substring(7, 8) is "2", childId
		// becomes 1 and childProp becomes "Speed".
		int separatorIndex = property.indexOf("/");
		int childId = parseInt(property.substring("child__".length(), separatorIndex)) - 1;
		// The source must have at least childId + 1 children; otherwise the index error reaches
		// the catch in createApplyTemplateCommand.
		OMAbstractModelElement srcChild = srcElementsSupplier.get().get(childId);
		String childProp = property.substring(separatorIndex + 1);
		int childrenCount = elementsSupplier.get().size();
		if (childrenCount <= childId) {
			List<OMAbstractModelElement> added = new ArrayList<>();
			// Children are created immediately, while building, and recorded in added; e.g. a
			// target with 1 child and childId 2 gets two new children.
			while (elementsSupplier.get().size() <= childId) {
				OMAbstractModelElement element = com.miremex.objectmodel.OM8.newAME(elementClass);
				targetParent.addModelElement(element);
				added.add(element);
			}
			// executePropertyChange is empty, so executing this command changes nothing; undo
			// removes the recorded children and redo adds them back.
			compoundCommand.addCommand(new PropertyChangeCommand(new StructuredSelection(targetParent), firstProperty, childrenCount + 1) {
				@Override
				protected void executePropertyChange() {
				}
				@Override
				public void redo() {
					added.forEach(targetParent::addModelElement);
				}
				@Override
				public void undo() {
					added.forEach(targetParent::removeModelElement);
				}
			});			
		}
		// The child command is built against the target child at the same position, which now
		// exists.
		compoundCommand.addCommand(ElementTemplatePropertySource.createPropertyChangeCommand(childProp, elementsSupplier.get().get(childId), srcChild));
	}

	public static void applyTemplate(ElementTemplate template, OMAbstractModelElement element) {
		CompoundCommand compoundCommand = createApplyTemplateCommand(template, element);
		if (compoundCommand != null) {
			// Runs through the workspace command stack so the whole template application can be
			// undone as one step.
			MireMexWorkspace.getCommandStack().execute(compoundCommand);
		}
	}

	/**
	 * Resolves the agent type reference, its base type and the parameters of the embedded object
	 */
	public static void resolve(EmbeddedObject source) {
		OMPackageReference packageReference = (OMPackageReference) OMBasicWorkPreferences.getReferenceSupport().doResolve(source.getAocReference().getPackageReference(), MireMexWorkspace.getGlobalContext());
		// Resolves the agent type reference in the global context and takes its element as the
		// agent type.
		OMActiveObjectClass sourceAoc = (OMActiveObjectClass) ((OMClassReference) OMBasicWorkPreferences.getReferenceSupport().doResolve(source.getAocReference(), MireMexWorkspace.getGlobalContext())).getElement();
		if (sourceAoc.getExtendsReference() != null) {
			// The base type reference is replaced by its resolved form and cleared when it cannot
			// be resolved.
			sourceAoc.setExtendsReference((OMClassReference) OMBasicWorkPreferences.getReferenceSupport().doResolve(sourceAoc.getExtendsReference(), MireMexWorkspace.getGlobalContext()));	
			if (!sourceAoc.getExtendsReference().isResolved()) {
				sourceAoc.setExtendsReference(null);
			}
		}
		// Parameters are resolved last, against the resolved agent type.
		source.getParamsResolver().resolveParameters(sourceAoc);
	}

	/**
	 * Returns the first element, in any agent type of the stored model, whose key equals the
	 * template's element type; null if none matches.
	 */
	public static OMAbstractModelElement getTemplateElement(ElementTemplate template) {
		try {
			ObjectModelSerializer serializer = SerializerFactory.createObjectModelSerializer();
			Path file = templateFileForClass(template.getName(), template.getElementType());
			try (FileInputStream inputStream = new FileInputStream(file.toFile())) {
				OMModel sourceModel = serializer.read(inputStream, template.getName(), file.toString()).getRAWUnconvertedModel();
				for (OMActiveObjectClass aoc : sourceModel.getActiveObjectClasses()) {
					for (OMAbstractModelElement element: aoc.getChildren()) {
						if (getClassNameForTemplate(element).equals(template.getElementType())) {
							// Embedded objects, and elements controlled by one, get their
							// references resolved before the element is returned.
							if (element instanceof EmbeddedObject source) {
								resolve(source);
							}
							if (element instanceof ILibraryControlledElement libraryControlledElement
									&& libraryControlledElement.getLibraryController() instanceof EmbeddedObject source) {
								resolve(source);
							}
							return element;
						}
					}
				}
			} catch (Exception e) {
				// Any failure while reading becomes unchecked and is rethrown unchanged by the
				// outer catch.
				throw new RuntimeException(e);
			}
		} catch (Throwable $ex) {
			throw sneakyThrow($ex);
		}
		return null;
	}

	private static Path templateFile(String fileName, OMAbstractModelElement element) {
		return templateFileForClass(fileName, getClassNameForTemplate(element));
	}

	private static Path templateFileForClass(String fileName, String elementClassName) {
		try {
			// The folder name is the type key made legal for the current file system, with illegal
			// characters such as the slash in agent keys replaced by '_'. The folder is created
			// even when only reading.
			Path elementTemplatesFolder = getTemplatesLocation().resolve(getCurrent().toLegalFileName(elementClassName, '_'));
			Files.createDirectories(elementTemplatesFolder);
			return elementTemplatesFolder.resolve(fileName);
		} catch (Throwable $ex) {
			throw sneakyThrow($ex);
		}
	}
	public static Path getTemplatesLocation() {
		// Templates live in a MireMexTemplates folder under the default model location preference.
		return Path.of(MireMexPreferences.getPreferenceStore().getString("MireMex.DefaultModelLocation"), "MireMexTemplates");
	}

	/**
	 * Create a template from existing element, file is stored in templates folder
	 */
	public static ElementTemplate addNewTemplate(String templateName, OMAbstractModelElement element, List<String> properties) {
		try {
			// Failures are logged and turned into a null result.
			return createTemplate(templateName, element, properties);
		} catch (Exception e) {
			log(e);
		}
		return null;
	}

	private static ElementTemplate createTemplate(String templateName, OMAbstractModelElement element, List<String> properties) {
		String elementType = getClassNameForTemplate(element);
		// Makes sure the cache has a list for this type, which saveIndex then includes.
		ArrayList<ElementTemplate> allElementTemplates = getTemplateCache().computeIfAbsent(elementType, s -> new ArrayList<>());
		// A template with the same name for this type is replaced, and the new one goes at the end
		// of the list.
		ElementTemplate prevTemplate = getTemplate(element, templateName);
		if (prevTemplate != null) {
			allElementTemplates.remove(prevTemplate);
		}
		ElementTemplate template = new ElementTemplate(elementType, templateName, properties);
		allElementTemplates.add(template);
		// Written after the cache update so the index saved during the write already contains the
		// new template.
		writeTemplateFile(template.getName(), element);
		listeners.forEach(l -> l.templateAdded(template));
		return template;
	}
	
	private static void writeTemplateFile(String templateName, OMAbstractModelElement element) {
		try {
			// The element is stored as a clone inside a fresh model holding one new agent type.
			OMModel model = com.miremex.objectmodel.OM8.newAME(OMModel.class);
			OMActiveObjectClass aoc = com.miremex.objectmodel.OM8.newAME(OMActiveObjectClass.class);
			model.addModelElement(aoc);
			OMAbstractModelElement clone = CloneSupport.clone(element);
			// The clone is detached from its source's parent before being placed in the wrapper
			// agent type.
			clone.setParent(null);
			aoc.addModelElement(clone);
			if (element instanceof EmbeddedObject source) {
				// The library package becomes a model dependency so the saved agent reference can
				// be found on load.
				model.setDependencies(List.of(source.getAocReference().getPackageReference()));
			} else if (element instanceof ILibraryControlledElement libraryControlledElement 
					&& libraryControlledElement.getLibraryController() instanceof EmbeddedObject source) {
				model.setDependencies(List.of(source.getAocReference().getPackageReference()));
			}
			
			ObjectModelSerializer serializer = SerializerFactory.createObjectModelSerializer();
			try (FileOutputStream outputStream = new FileOutputStream(templateFile(templateName, element).toString())) {
				serializer.write((Model) model, outputStream);
			}
			
			// The index is rewritten after every template file write.
			saveIndex();
		} catch (Throwable $ex) {
			throw sneakyThrow($ex);
		}
	}

	private static void saveIndex() throws JsonProcessingException {
		// Serialises the whole cache as it is, so it should already be loaded through
		// getTemplateCache.
		String templatesIndexJson = objectMapper.writeValueAsString(templateCache);
		Path templatesLocation = getTemplatesLocation();
		// Nothing is written when the templates folder is absent; writing a template file creates
		// it first.
		if (templatesLocation.toFile().exists()) {
			try {
				Files.writeString(templatesLocation.resolve("index"), templatesIndexJson);
			} catch (IOException e) {
				com.miremex.util.Logger.log(e);
			}
		}
	}

	private static Map<String, ArrayList<ElementTemplate>> getTemplateCache() {
		// Loaded once per run; an index that fails to parse leaves an empty map, which the next
		// save writes over the file.
		if (templateCache == null) {
			try {
				templateCache = loadIndex();
			} catch (JsonProcessingException e) {
				log(e);
				templateCache = new HashMap<>();
			}
		}
		return templateCache;
	}

	private static HashMap<String, ArrayList<ElementTemplate>> loadIndex() throws JsonProcessingException {
		Path templatesLocation = getTemplatesLocation();
		String templatesIndexJson;
		// A missing folder, an unreadable index file or a blank index each give an empty map.
		if (!templatesLocation.toFile().exists()) {
			return new HashMap<>();
		} else {
			try {
				templatesIndexJson = Files.readString(templatesLocation.resolve("index"));
			} catch (IOException e) {
				com.miremex.util.Logger.log(e);
				return new HashMap<>();
			}
		}
		if (templatesIndexJson == null || templatesIndexJson.isBlank()) {
			return new HashMap<>();
		}
		// The anonymous TypeReference subclass keeps the generic map type so Jackson builds
		// ElementTemplate lists.
		TypeReference<HashMap<String, ArrayList<ElementTemplate>>> typeRef = new TypeReference<>() {};
		return objectMapper.<HashMap<String, ArrayList<ElementTemplate>>>readValue(templatesIndexJson, typeRef);
	}

	/**
	 * Deletes the old file, then renames and updates the same cached template object in place,
	 * then saves the element under the new name and rewrites the index.
	 */
	public static void editTemplate(ElementTemplate template, String templateName, List<String> properties,
			OMAbstractModelElement element) {
		try {
			Files.deleteIfExists(templateFileForClass(template.getName(), template.getElementType()));
			template.setName(templateName);
			template.setProperties(properties);
			writeTemplateFile(templateName, element);
		} catch (JsonProcessingException e) {
			log(e);
		} catch (IOException e) {
			log(e);
		}
	}

	/**
	 * Drops the template from the cache, saves the index, deletes its file and then notifies
	 * listeners; failures are logged.
	 */
	public static void removeTemplate(ElementTemplate template) {
		try {
			var templates = getTemplateCache().get(template.getElementType());
			if (templates != null) {
				templates.remove(template);
			}
			saveIndex();
			Files.deleteIfExists(templateFileForClass(template.getName(), template.getElementType()));
			listeners.forEach(l -> l.templateRemoved(template));
		} catch (JsonProcessingException e) {
			log(e);
		} catch (IOException e) {
			log(e);
		}
	}

	/**
	 * Rethrows any throwable without declaring it
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is inferred unchecked and the cast is erased, so checked throwables escape undeclared;
		// the return type lets callers write throw sneakyThrow(e).
		throw (T) thrown;
	}

	/**
	 * Receives a callback after a template is created or replaced, and after one is removed.
	 */
	public interface ITemplatesChangesListener {
		void templateAdded(ElementTemplate template);
		void templateRemoved(ElementTemplate template);
	}
}
