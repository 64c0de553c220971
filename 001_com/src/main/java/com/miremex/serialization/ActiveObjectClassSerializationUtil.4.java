package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.agents.SpaceTypeEnum;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.FileModeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.Insert;
import com.miremex.objectmodel.elements.graphical.connectivity.KeyValueTable;
import com.miremex.objectmodel.elements.graphical.connectivity.MappingTable;
import com.miremex.objectmodel.elements.graphical.connectivity.Query;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryMappingTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.QueryTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.TableStatementElement;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.Update;
import com.miremex.objectmodel.elements.graphical.controls.Control;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.ViewArea;
import com.miremex.objectmodel.elements.units.SpeedUnits;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.MultiListIterator;
import com.miremex.engine.Pair;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

@SuppressWarnings("deprecation")
public class ActiveObjectClassSerializationUtil {

	private static final Map<String, String> unitNames;

	@Deprecated
	private static ALPVersion alpVersion;

	@Deprecated
	@Nullable
	private static BiConsumer<AbstractModelElement, Element> elementPostProcessor;

	/**
	 * Walks Groups and Levels depth-first and collects only EmbeddedObjectPresentation instances
	 * that are also in empPresentations, in layer order. Groups and Levels are never added
	 * themselves. An element met twice is added twice.
	 */
	private static void collectEmbeddedPresentations(List<? extends AbstractAnimationLayerElement> aEmbeddedPresentationsRegion,
			Set<EmbeddedObjectPresentation> empPresentations, List<AbstractModelElement> storedEmbeddedPresentations) {
		for (AbstractAnimationLayerElement layerElement : aEmbeddedPresentationsRegion) {
			if (layerElement instanceof Group) {
				Group group = (Group) layerElement;
				collectEmbeddedPresentations(group.getAnimationLayerElements(), empPresentations,
						storedEmbeddedPresentations);
			} else if (layerElement instanceof Level) {
				Level level = (Level) layerElement;
				collectEmbeddedPresentations(level.getAnimationLayerElements(), empPresentations,
						storedEmbeddedPresentations);
			} else if (layerElement instanceof EmbeddedObjectPresentation && empPresentations.contains(layerElement)) {
				storedEmbeddedPresentations.add((AbstractModelElement) layerElement);
			}
		}
	}

	@SuppressWarnings("unused")
	public static void processConnectivityElements(@SuppressWarnings("unused") Model model,
			Element aElement,
			List<AbstractModelElement> aResult,
			AtomicBoolean aCanStore) {
		Element connectElement = aElement.getChild("Connectivity");
		if (connectElement == null)
			return;
		// On the Personal product, the first Database child stops this loop before anything is
		// added, so no databases load and aCanStore becomes false. With no Database children,
		// aCanStore is left untouched.
		boolean isPersonal = ObjectModelSerializerImpl.getProduct().equals(Product.Personal);
		// The casts are needed because JDOM's getChildren returns a raw List.
		for (Element dbElement : (List<Element>)connectElement.getChildren("Database")) {
			if (isPersonal) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processDatabaseElement(dbElement));
		}
		// Every product other than University and Professional counts as light, including
		// Personal.
		boolean isLight = ObjectModelSerializerImpl.getProduct().equals(Product.University) || ObjectModelSerializerImpl.getProduct().equals(Product.Professional) ? false : true;
		// On light products, queries, key-value tables, inserts and updates are never loaded. The
		// presence of any one of them clears aCanStore.
		for (Element qElement : (List<Element>)connectElement.getChildren("Query")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processQueryElement(qElement));
		}
		for (Element kvtElement : (List<Element>)connectElement.getChildren("KeyValueTable")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processKeyValueTableElement(kvtElement));
		}
		for (Element qElement : (List<Element>)connectElement.getChildren("Insert")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processInsertElement(qElement));
		}
		for (Element qElement : (List<Element>)connectElement.getChildren("Update")) {
			if (isLight) {
				aCanStore.set(false);
				break;
			}
			aResult.add(processUpdateElement(qElement));
		}
		// Text and Excel files are loaded whatever the product is, and they never touch aCanStore.
		for (Element qElement : (List<Element>)connectElement.getChildren("TextFile")) {
			aResult.add(processTextFileElement(qElement));
		}
		for (Element qElement : (List<Element>)connectElement.getChildren("ExcelFile")) {
			aResult.add(processExcelFileElement(model, qElement));
		}
	}

	private static AbstractModelElement processTextFileElement(Element aElement) {
		TextFile textFile = new TextFile();
		parseAGEAttributes(textFile, aElement);
		final String queryType = aElement.getChildText("FileType");
		if (queryType != null) {
			// valueOf needs the exact enum constant name and throws IllegalArgumentException on
			// any other text.
			textFile.setType(TextFileTypeEnum.valueOf(queryType));
		}
		final String fileMode = aElement.getChildText("FileMode");
		if (fileMode != null) {
			textFile.setMode(FileModeEnum.valueOf(fileMode));
		}
		final String charsetName = aElement.getChildText("CharsetName");
		// Only the literal text "null" is skipped. A missing CharsetName child still reaches the
		// setter, as a Java null.
		if (!"null".equals(charsetName))
			textFile.setCharsetName(charsetName);
		String separatorsText = aElement.getChildText("Separators");
		if (separatorsText != null) {
			// Each character becomes one separator. For example, ",;" gives the two separators ','
			// and ';', and empty text gives an empty array.
			char[] separators = separatorsText.toCharArray();
			textFile.setSeparators(separators);
		}
		// Url is set even when the child is missing, in which case it is set to null.
		textFile.setUrl(aElement.getChildText("Url"));
		Element resourceRefElement = aElement.getChild("ResourceReference");
		if (resourceRefElement != null) {
			textFile.setResourceReference(processResourceReference(resourceRefElement));
		}
		return textFile;
	}

	private static AbstractModelElement processExcelFileElement(@SuppressWarnings("unused") Model model, Element aElement) {
		ExcelFile excelFile = new ExcelFile();
		parseAGEAttributes(excelFile, aElement);
		Element resourceRefElement = aElement.getChild("ResourceReference");
		if (resourceRefElement != null) {
			excelFile.setResourceReference(processResourceReference(resourceRefElement));
		}
		// Each flag is set only when its child exists, so a missing child leaves the ExcelFile's
		// value as constructed.
		final String saveInSnapshot = aElement.getChildText("SaveInSnapshot");
		if (saveInSnapshot != null) {
			excelFile.setSaveInSnapshot(Boolean.parseBoolean(saveInSnapshot));
		}
		final String loadOnStartup = aElement.getChildText("LoadOnStartup");
		if (loadOnStartup != null) {
			excelFile.setLoadOnStartup(Boolean.parseBoolean(loadOnStartup));
		}
		final String saveOnDispose = aElement.getChildText("SaveOnDispose");
		if (saveOnDispose != null) {
			excelFile.setSaveOnDispose(Boolean.parseBoolean(saveOnDispose));
		}
		return excelFile;
	}

	private static AbstractModelElement processUpdateElement(Element aElement) {
		Update update = new Update();
		parseTableStatement(aElement, update);
		update.setKeyColumn(aElement.getChildText("KeyColumnName"));

		for (Element map : (List<Element>)aElement.getChildren("MappingTable")) {
			MappingTable mappingTable = new MappingTable();
			// Mapping tables and their pairs keep document order. A missing First or Second is
			// stored as null in the pair.
			update.addMappingTable(mappingTable);
			mappingTable.setKeyValue(map.getChildText("KeyValue"));
			for (Element mapPair : (List<Element>)map.getChildren("MapPair")) {
				String first = mapPair.getChildText("First");
				String second = mapPair.getChildText("Second");
				mappingTable.addMappingPair(new Pair<>(first, second));
			}
		}
		return update;
	}

	private static AbstractModelElement processInsertElement(Element aElement) {
		Insert insert = new Insert();
		parseTableStatement(aElement, insert);

		for (Element mapPair : (List<Element>)aElement.getChildren("MapPair")) {
			String first = mapPair.getChildText("First");
			String second = mapPair.getChildText("Second");
			insert.addMappingPair(new Pair<>(first, second));
		}
		return insert;
	}

	private static AbstractModelElement processKeyValueTableElement(Element aElement) {
		KeyValueTable keyValueTable = new KeyValueTable();
		parseTableStatement(aElement, keyValueTable);
		keyValueTable.setKeyColumnName(convertColumnText(aElement.getChildText("KeyColumnName")));
		keyValueTable.setValueColumnName(convertColumnText(aElement.getChildText("ValueColumnName")));
		keyValueTable.setKeyColumnType(convertColumnText(aElement.getChildText("KeyColumnType")));
		keyValueTable.setValueColumnType(convertColumnText(aElement.getChildText("ValueColumnType")));
		return keyValueTable;
	}

	private static AbstractModelElement processQueryElement(Element aElement) {
		Query query = new Query();
		parseTableStatement(aElement, query);
		final String queryType = aElement.getChildText("QueryType");
		// QueryType is required. A missing child makes valueOf throw NullPointerException.
		// MappingType below behaves the same way.
		query.setQueryType(QueryTypeEnum.valueOf(queryType));
		String sqlStatement = aElement.getChildText("SqlStatement");
		query.setSqlStatement(sqlStatement);
		// parseBoolean treats a missing child or any text other than "true" (ignoring case) as
		// false. The same applies to ExecuteOnStartup.
		query.setMapping(Boolean.parseBoolean(aElement.getChildText("IsMapping")));
		final String mappingType = aElement.getChildText("MappingType");
		query.setMappingType(QueryMappingTypeEnum.valueOf(mappingType));
		query.setEmbeddedObjectReference(processItemReference(aElement.getChild("EmbeddedObjectReference")));
		query.setCollectionReference(processItemReference(aElement.getChild("CollectionReference")));

		for (Element mapPair : (List<Element>)aElement.getChildren("MapPair")) {
			String first = mapPair.getChildText("First");
			String second = mapPair.getChildText("Second");
			query.addMappingPair(new Pair<>(first, second));
		}
		query.setExecuteOnStartup(Boolean.parseBoolean(aElement.getChildText("ExecuteOnStartup")));
		return query;
	}

	/**
	 * This is the shared part of Query, KeyValueTable, Insert and Update: common attributes plus
	 * the database code and table name.
	 */
	private static void parseTableStatement(Element aElement, TableStatementElement aTableStatementElement) {
		parseAGEAttributes(aTableStatementElement, aElement);
		aTableStatementElement.setDatabaseCode(aElement.getChildText("DatabaseCode"));
		aTableStatementElement.setTableName(aElement.getChildText("TableName"));
	}

	public static Database processDatabaseElement(Element aElement) {

		Database database = new Database();
		parseAGEAttributes(database, aElement);

		final String databaseType = aElement.getChildText("DatabaseType");
		// DatabaseType is required. A missing child throws NullPointerException and unknown text
		// throws IllegalArgumentException.
		database.setDatabaseType(DatabaseTypeEnum.valueOf(databaseType));

		final String connectionURL = aElement.getChildText("ConnectionURL");
		database.setConnectionURL(connectionURL);

		final String connectOnStartup = aElement.getChildText("ConnectOnStartup");
		database.setConnectOnStartup(Boolean.parseBoolean(connectOnStartup));

		String databaseName = aElement.getChildText("DatabaseName");
		database.setDatabaseName(databaseName);

		Element resourceRefElement = aElement.getChild("ResourceReference");
		if (resourceRefElement != null) {
			database.setResourceReference(processResourceReference(resourceRefElement));
		}

		database.setHost(aElement.getChildText("Host"));
		String jdbcDriverClassName = aElement.getChildText("JdbcDriverClassName");
		// The JDBC-ODBC bridge driver name is never stored, so the Database keeps the driver it
		// had after construction.
		if (jdbcDriverClassName != null && !jdbcDriverClassName.equals("sun.jdbc.odbc.JdbcOdbcDriver")) {
			database.setJdbcDriverClassName(jdbcDriverClassName);
		}

		database.setLogin(aElement.getChildText("Login"));
		database.setPassword(aElement.getChildText("Password"));

		String testDate = aElement.getChildText("TestDate");
		if (testDate != null) {
			// TestDate holds milliseconds since the epoch, and non-numeric text throws
			// NumberFormatException. TestStatus is read only when a TestDate exists.
			database.setTestDate(new Date(Long.parseLong(testDate)));
			database.setTestStatus(aElement.getChildText("TestStatus"));
		}

		return database;
	}

	/**
	 * Common properties for agents
	 */
	private static void parseAgentProperties(ActiveObjectClass.AgentProperties aAgentProperties, Element aElement,
			@SuppressWarnings("unused") AtomicBoolean aCanStore) {
		// Every property here is optional. A missing child leaves the existing value in
		// aAgentProperties.
		String spaceType = aElement.getChildText("SpaceType");
		if (spaceType != null) {
			aAgentProperties.setSpaceType(SpaceTypeEnum.valueOf(spaceType));
		}
		String rotateAnimationTowardsMovement = aElement.getChildText("RotateAnimationTowardsMovement");
		if (rotateAnimationTowardsMovement != null) {
			aAgentProperties.setRotateAnimationTowardsMovement(Boolean.parseBoolean(rotateAnimationTowardsMovement));
		}
		String rotateAnimationVertically = aElement.getChildText("RotateAnimationVertically");
		if (rotateAnimationVertically != null) {
			aAgentProperties.setRotateAnimationVertically(Boolean.parseBoolean(rotateAnimationVertically));
		}
		String latitudeCode = aElement.getChildText("LatitudeCode");
		if (latitudeCode != null) {
			aAgentProperties.setLatitudeCode(latitudeCode);
		}
		String environmentDefinesInitialLocation = aElement.getChildText("EnvironmentDefinesInitialLocation");
		if (environmentDefinesInitialLocation != null) {
			aAgentProperties.setEnvironmentDefinesInitialLocation(Boolean.parseBoolean(environmentDefinesInitialLocation));
		}
		String xCode = aElement.getChildText("XCode");
		if (xCode != null) {
			aAgentProperties.setXCode(xCode);
		}
		String yCode = aElement.getChildText("YCode");
		if (yCode != null) {
			aAgentProperties.setYCode(yCode);
		}
		String zCode = aElement.getChildText("ZCode");
		if (zCode != null) {
			aAgentProperties.setZCode(zCode);
		}
		String columnCode = aElement.getChildText("ColumnCode");
		if (columnCode != null) {
			aAgentProperties.setColumnCode(columnCode);
		}
		String rowCode = aElement.getChildText("RowCode");
		if (rowCode != null) {
			aAgentProperties.setRowCode(rowCode);
		}
		String latCode = aElement.getChildText("LatitudeCode");
		if (latCode != null) {
			aAgentProperties.setLatitudeCode(latCode);
		}
		String lonCode = aElement.getChildText("LongitudeCode");
		if (lonCode != null) {
			aAgentProperties.setLongitudeCode(lonCode);
		}

		// A null result, meaning no VelocityCode child, leaves the current velocity unchanged.
		ICodeUnitValue velocityCode = processVelocityCode(aElement.getChild("VelocityCode"));

		if (velocityCode != null) {
			aAgentProperties.setVelocityCode(velocityCode);
		}
		String onArrival = aElement.getChildText("OnArrival");
		if (onArrival != null) {
			aAgentProperties.setOnArrival(onArrival);
		}
		String onEnterFlowchartBlock = aElement.getChildText("OnEnterFlowchartBlock");
		if (onEnterFlowchartBlock != null) {
			aAgentProperties.setOnEnterFlowchartBlock(onEnterFlowchartBlock);
		}
		String onExitFlowchartBlock = aElement.getChildText("OnExitFlowchartBlock");
		if (onExitFlowchartBlock != null) {
			aAgentProperties.setOnExitFlowchartBlock(onExitFlowchartBlock);
		}
		String onSeizeResource = aElement.getChildText("OnSeizeResource");
		if (onSeizeResource != null) {
			aAgentProperties.setOnSeizeResource(onSeizeResource);
		}
		String onReleaseResource = aElement.getChildText("OnReleaseResource");
		if (onReleaseResource != null) {
			aAgentProperties.setOnReleaseResource(onReleaseResource);
		}

		// AfterStepCode is stored through setOnStepCode.
		String afterStepCode = aElement.getChildText("AfterStepCode");
		if (afterStepCode != null) {
			aAgentProperties.setOnStepCode(afterStepCode);
		}
		String beforeStepCode = aElement.getChildText("BeforeStepCode");
		if (beforeStepCode != null) {
			aAgentProperties.setBeforeStepCode(beforeStepCode);
		}
	}

	/**
	 * Returns null when the element is absent.
	 */
	private static ICodeUnitValue<?, SpeedUnits> processVelocityCode(Element aElement) {
		if (aElement == null) {
			return null;
		}
		// Files whose version is older than ALP_VERSION_713 hold velocity as plain code text,
		// which is wrapped here in meters per second. A null alpVersion is read in the current
		// format.
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_713) < 0) {
			String code = aElement.getText();
			// Files older than ALP_VERSION_700 with a GIS space type take the code from the
			// sibling VelocityGISCode child instead. Both children are read from the parent
			// element.
			if (alpVersion.compareTo(ALPVersion.ALP_VERSION_700) < 0 && "GIS".equals(aElement.getParentElement().getChildText("SpaceType"))) {
				code = aElement.getParentElement().getChildText("VelocityGISCode");
			}
			return new CodeUnitValue(code, SpeedUnits.MPS);
		}
		return (ICodeUnitValue) readCodeValue(aElement);
	}

	private static void parseActiveObjectClassSettings(Model model, ActiveObjectClass aoc, Element aPropertiesElement) {
		String autocreate = aPropertiesElement.getChildText("AutoCreate");
		if (autocreate != null) {
			aoc.setAutocreate(Boolean.parseBoolean(autocreate));
		}
		String samplesToKeep = aPropertiesElement.getChildText("SamplesToKeep");
		if (samplesToKeep != null) {
			// Non-numeric text throws NumberFormatException.
			aoc.setSamplesToKeep(Long.parseLong(samplesToKeep));
		}
		parseDatasetsUpdateTimeProperties(model, aoc.getDatasetsUpdateTimeProperties(), aPropertiesElement);
	}

	private static void processPresentables(Element element, List<AbstractModelElement> result,
			Map<Long, EmbeddedObjectPresentation> aEmbeddedObjectPresentations,
			Map<Window3D, String> aDynamicViewWindowMap, String aName, AtomicBoolean aCanStore, List<Pair<Element, AbstractModelElement>> aCleanupList) {
		// No import log and no root model are passed here.
		processPresentableElements(element, result, aEmbeddedObjectPresentations, aDynamicViewWindowMap, aName, aCanStore, aCleanupList, null, null);
	}

	public static void processPresentableElements(Element element, List<AbstractModelElement> result,
			Map<Long, EmbeddedObjectPresentation> aEmbeddedObjectPresentations,
			Map<Window3D, String> aDynamicViewWindowMap, String aName, AtomicBoolean aCanStore, List<Pair<Element, AbstractModelElement>> aCleanupList, List<ImportLogEntry> log, Model root) {

		// Presentation and Shapes are both optional. A missing section contributes nothing.
		List<Element> wrappers = Collections.emptyList();
		final Element presEl = element.getChild("Presentation");
		if (presEl != null) {
			wrappers = presEl.getChildren();
		}
		List<Element> markup = Collections.emptyList();
		final Element shapeEl = element.getChild("Shapes");
		if (shapeEl != null) {
			markup = shapeEl.getChildren();
		}
		// Shapes children are visited before Presentation children, so they reach result first.
		Iterator<Element> iter = new MultiListIterator(new Iterable[]{markup, wrappers});
		while (iter.hasNext()) {
			Element child = iter.next();

			// The order of attempts is createShape, then createControl (only for Control
			// children), then createChart. The first non-null result is kept.
			AbstractAnimationLayerElement shape = createShape(child, aEmbeddedObjectPresentations, aDynamicViewWindowMap, aName, aCanStore, log, root, aCleanupList);
			if (shape == null && child.getName().equals("Control")) {
				shape = createControl(child, aCanStore, aDynamicViewWindowMap, result);
			}

			if (shape == null) {
				shape = createChart(child, root);
			}

			if (shape != null) {
				result.add(shape);
				continue;
			}
			// A Level reaches here only if none of the factories above handled it.
			if (child.getName().equals(Level.class.getSimpleName())) {
				processLevelElement(child, result, aEmbeddedObjectPresentations, aDynamicViewWindowMap, aName, aCanStore, aCleanupList, log, root);
				continue;
			}
			// Whatever is still unhandled falls through to the generic graphical element reader.
			readGraphicalElement(child, result, aCleanupList, aCanStore, log);
		}
		// Controls are read after all presentation and shape children. Unsupported ones are logged
		// and skipped.
		Element analysisElements = element.getChild("Controls");
		if (analysisElements != null) {
			for (Element controlElement : (List<Element>)analysisElements.getChildren("Control")) {
				Control control = createControl(controlElement, aCanStore, aDynamicViewWindowMap, result);
				if (control == null) {
					ErrorHandlingUtils.log("ObjectModelSerializerImpl.processChartElements(): unsupported analysis element: " + controlElement.getName());
				} else {
					result.add(control);
				}
			}
		}
		// Markup elements are read after controls, followed by the remaining elements, so they
		// come last in result.
		processMarkupElements(element, result, aCleanupList, aCanStore);
		processRemainingElements(root, element, result);
	}

	@Deprecated
	private static void processMarkupElements(Element element, List<AbstractModelElement> result,
			List<Pair<Element, AbstractModelElement>> aCleanupList, AtomicBoolean aCanStore) {
		Element markupElement = element.getChild("MarkupElements");
		if (markupElement != null) {
			for (Element markup : (List<Element>)markupElement.getChildren()) {
				readGraphicalElement(markup, result, aCleanupList, aCanStore, null);
			}
		}
	}

	/**
	 * Loads view areas from the stored model into the given list
	 * @param element containing view areas info
	 * @param aResult destination for loaded view areas
	 */
	public static void processAreaElements(Element element, List<AbstractModelElement> aResult) {
		List<Element> elements = Collections.emptyList();
		Element areasElement = element.getChild("Areas");
		if (areasElement != null) {
			elements = areasElement.getChildren();
		}
		for (Element viewAreaElement : elements) {
			ViewArea viewArea = processViewArea(viewAreaElement);
			if (viewArea != null) {
				aResult.add(viewArea);
			}
		}
	}

	private static ViewArea processViewArea(Element element) {
		ViewArea result = new ViewArea();
		parseAGEAttributes(result, element);
		Element titleEl = element.getChild("Title");
		// parseAGEAttributes must run first so the name is available as the default title. A Title
		// child with empty text yields an empty title, not the name.
		if (titleEl == null) {
			result.setTitle(result.getName());
		} else {
			String title = titleEl.getText();
			if (title != null) {
				result.setTitle(title);
			}
		}
		String width = element.getChildText("Width");
		if (width != null) {
			// Width and Height are optional. Unparseable text throws NumberFormatException.
			result.setWidth(Double.parseDouble(width));
		}
		String height = element.getChildText("Height");
		if (height != null) {
			result.setHeight(Double.parseDouble(height));
		}
		return result;
	}

	private static final String centimeterInchUnit = "CENTIMETER_INCH";


	private static final Map<String, LabelFormatEnum> labelFormats;

}
