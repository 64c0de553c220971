package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.ICodeValue;
import com.miremex.objectmodel.elements.ParamNameValue;
import com.miremex.objectmodel.elements.TableFunctionValue;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionFrequencyQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionOptionsQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionRangesQuery;
import com.miremex.objectmodel.elements.database.DatabaseCustomDistributionSampleQuery;
import com.miremex.objectmodel.elements.database.DatabaseTableQuery;
import com.miremex.objectmodel.elements.graphical.AgentInitialLocationEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistribution;
import com.miremex.objectmodel.elements.graphical.CustomDistributionDefinitionTypeEnum;
import com.miremex.objectmodel.elements.graphical.CustomDistributionOptionValue;
import com.miremex.objectmodel.elements.graphical.CustomDistributionTypeEnum;
import com.miremex.objectmodel.elements.graphical.DimensionProperties;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectCollectionType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectInitializationType;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.GenericParameterSubstitute;
import com.miremex.objectmodel.elements.graphical.InitializationDatabaseType;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.schedule.DatabaseScheduleIntervalQuery;
import com.miremex.objectmodel.elements.graphical.schedule.FirstDayOfWeekEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Interval;
import com.miremex.objectmodel.elements.graphical.schedule.RepeatTimeIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationModeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.RepresentationTypeEnum;
import com.miremex.objectmodel.elements.graphical.schedule.Schedule;
import com.miremex.objectmodel.elements.graphical.schedule.TimeUnitsIntervalEnum;
import com.miremex.objectmodel.elements.graphical.schedule.ValueTypeEnum;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.units.IUnitEnum;
import com.miremex.objectmodel.elements.units.UnitType;
import com.miremex.ui.UiHelper;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;
import com.miremex.util.generic.GenericParamUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

public class ActiveObjectClassSerializationUtil {
	private static final Map<String, String> unitNames;
    
    /**
     * These are static, so they are shared by every caller of this class.
     */
    @Deprecated private static ALPVersion alpVersion;
    @Deprecated private static UiHelper uiHelper;
    @Deprecated private static @Nullable BiConsumer<AbstractModelElement, Element> elementPostProcessor;
    
    private static final String centimeterInchUnit = "CENTIMETER_INCH";
	private static final String meterFootUnit = "METER_FOOT";
	private static final String kilometerMileUnit = "KILOMETER_MILE";
    private static final Map<String, LabelFormatEnum> labelFormats;
    
    /**
     * Each optional child that is absent leaves the distribution's own default. An unknown enum
     * name makes valueOf throw IllegalArgumentException.
     */
    public static AbstractModelElement processCustomDistributionElement(Element element, Map<Long, OptionsList> optionsListsById,
            Map<Long, Option> optionsById) {
        CustomDistribution customDistribution = new CustomDistribution();
        parseAGEAttributes(customDistribution, element);

        String type = element.getChildText("Type");
        if (type != null) {
            customDistribution.setType(CustomDistributionTypeEnum.valueOf(type));
        }
        String definitionType = element.getChildText("DefinitionType");
        if (definitionType != null) {
            customDistribution.setDefinitionType(CustomDistributionDefinitionTypeEnum.valueOf(definitionType));
        }
        String staticString = element.getChildText("Static");
        if (staticString != null) {
            customDistribution.setStaticModificator(Boolean.parseBoolean(staticString));
        }
        String loadFromDatabase = element.getChildText("LoadFromDatabase");
        if (loadFromDatabase != null) {
            customDistribution.setLoadFromDatabase(Boolean.parseBoolean(loadFromDatabase));
        }

        Element rangesQueryElement = element.getChild("RangesQuery");
        if (rangesQueryElement != null) {
            DatabaseCustomDistributionRangesQuery databaseTableQuery = new DatabaseCustomDistributionRangesQuery();
            parseDatabaseQuery(rangesQueryElement, databaseTableQuery);
            customDistribution.setRangesQuery(databaseTableQuery);
        }

        Element frequencyQueryElement = element.getChild("FrequencyQuery");
        if (frequencyQueryElement != null) {
            DatabaseCustomDistributionFrequencyQuery databaseTableQuery = new DatabaseCustomDistributionFrequencyQuery();
            parseDatabaseQuery(frequencyQueryElement, databaseTableQuery);
            customDistribution.setFrequencyQuery(databaseTableQuery);
        }

        Element sampleQueryElement = element.getChild("SampleQuery");
        if (sampleQueryElement != null) {
            DatabaseCustomDistributionSampleQuery databaseTableQuery = new DatabaseCustomDistributionSampleQuery();
            parseDatabaseQuery(sampleQueryElement, databaseTableQuery);
            customDistribution.setSampleQuery(databaseTableQuery);
        }

        Element optionQueryElement = element.getChild("OptionQuery");
        if (optionQueryElement != null) {
            DatabaseCustomDistributionOptionsQuery databaseTableQuery = new DatabaseCustomDistributionOptionsQuery();
            parseDatabaseQuery(optionQueryElement, databaseTableQuery);
            customDistribution.setOptionQuery(databaseTableQuery);
        }

        String interpolationMethod = element.getChildText("InterpolationMethod");
        if (interpolationMethod != null) {
            customDistribution.setInterpolationMethod(com.miremex.objectmodel.elements.graphical.InterpolationMethodEnum.valueOf(interpolationMethod));
        }
        List<TableFunctionValue> values = parseTableFunctionValues(element);
        if (values != null) {
        	customDistribution.setValues(values);
        }
        
        List<Element> sampleEntries = element.getChildren("SampleEntry");
        if (sampleEntries != null) {
        	List<Double> values2 = new ArrayList<>();
        	for (int i = 0; i < sampleEntries.size(); i++) {
        		// Unlike table function values, one malformed sample entry throws and aborts the
        		// whole element.
        		values2.add(Double.parseDouble(sampleEntries.get(i).getText()));
        	}
        	customDistribution.setSample(values2);
        }
        
        customDistribution.setOptionsList(findOptionsList(element, optionsListsById));
        customDistribution.setOptionValues(parseOptionValues(element, optionsById));
        return customDistribution;

    }

	private static OptionsList findOptionsList(Element optionElement, Map<Long, OptionsList> optionsListsById) {
		String optionListIdString = optionElement.getChildText("OptionListID");
		Long optionListId = parseId(optionListIdString);
		return optionsListsById.get(optionListId);
	}
	
	/**
	 * Returns an empty list, never null, when there are no OptionValues. Entries keep the XML
	 * order, and an unmatched OptionID still produces an entry.
	 */
	private static List<CustomDistributionOptionValue> parseOptionValues(Element element, Map<Long, Option> optionsById) {
		List<CustomDistributionOptionValue> result = new ArrayList<>();
		Element optionValuesElement = element.getChild("OptionValues");
		if (optionValuesElement != null) {
			List<Element> children = optionValuesElement.getChildren("OptionValue");
			for (Element child : children) {
				Option option = optionsById.get(parseId(child.getChildText("OptionID")));
				double value = parseDoubleOrZero(child.getChildText("Value"));
				result.add(new CustomDistributionOptionValue(option, value));
			}
		}
		return result;
	}
    
    /**
     * This returns null only when a children list is null. Otherwise it returns a list, possibly
     * empty.
     */
    private static List<TableFunctionValue> parseTableFunctionValues(Element element) {
    	List<TableFunctionValue> result = null;
    	List<Element> arguments = element.getChildren("Argument");
    	List<Element> values = element.getChildren("Value");

    	if (arguments != null && values != null) {
    		int size = arguments.size();
    		// When the counts differ, the error is reported and the extra trailing entries are
    		// dropped. For example, 5 arguments and 3 values give 3 pairs.
    		if (size != values.size()) {
    			ErrorHandlingUtils.error("Error loading Table Function Values\"\": sizes of argument and value lists differ (" 
    					+ size + " and " + values.size() + ")");
    			size = Math.min(size, values.size());
    		}
    		result = new ArrayList<>();
    		for (int i = 0; i < size; i++) {
    			try {
    				result.add(new TableFunctionValue(Double.parseDouble(arguments.get(i).getText()), Double.parseDouble(values.get(i).getText())));
    			} catch (NumberFormatException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return result;
    }
    
    public static AbstractModelElement processScheduleElement(Element element) {
    	Schedule schedule = new Schedule();

    	parseAGEAttributes(schedule, element);

    	String valueType = element.getChildText("ValueType");
    	if (valueType != null) {
    		schedule.setValueType(ValueTypeEnum.valueOf(valueType));
    	}
    	String unitType = element.getChildText("UnitType");
    	if (unitType != null) {
    		schedule.setUnitType(UnitType.valueOf(unitType));
    	}
    	IUnitEnum unitOfValue = parseUnit(element.getChild("UnitOfValue"));
    	if (unitOfValue != null) {
    		schedule.setUnitOfValue(unitOfValue);
    	}
    	String defaultValue = element.getChildText("DefaultValue");
    	if (defaultValue != null) {
    		schedule.setDefaultValue(parseValue(defaultValue));
    	}
    	String representationMode = element.getChildText("RepresentationMode");
    	if (representationMode != null) {
    		schedule.setRepresentationMode(RepresentationModeEnum.valueOf(representationMode));
    	}
    	String representationType = element.getChildText("RepresentationType");
    	if (representationType != null) {
    		schedule.setRepresentationType(RepresentationTypeEnum.valueOf(representationType));
    	}
    	String intervalsDefinition = element.getChildText("IntervalsDefinition");
    	// This must run after both RepresentationMode and RepresentationType are read. A
    	// "listOfStartTimes" definition overrides any stored mode with exactTimes, except for week
    	// schedules, which keep the stored mode.
    	if ("listOfStartTimes".equals(intervalsDefinition) && schedule.getRepresentationType() != RepresentationTypeEnum.week) {
    		schedule.setRepresentationMode(RepresentationModeEnum.exactTimes);
    	}
    	
    	String firstDayOfWeek = element.getChildText("FirstDayOfWeek");
    	if (firstDayOfWeek != null) {
    		schedule.setFirstDayOfWeek(FirstDayOfWeekEnum.valueOf(firstDayOfWeek));
    	}
    	
    	String timeUnitsInterval = element.getChildText("TimeUnitsInterval");
    	if (timeUnitsInterval != null) {
    		schedule.setTimeUnitsInterval(TimeUnitsIntervalEnum.valueOf(timeUnitsInterval));
    	}
    	String repeatTime = element.getChildText("RepeatTime");
    	if (repeatTime != null) {
    		schedule.setRepeatTime(Long.parseLong(repeatTime));
    	}
    	String repeatTimeInterval = element.getChildText("RepeatTimeInterval");
    	if (repeatTimeInterval != null) {
    		schedule.setRepeatTimeInterval(RepeatTimeIntervalEnum.valueOf(repeatTimeInterval));
    	}
    	String isSnapToString = element.getChildText("IsSnapTo");
    	if (isSnapToString != null) {
    		schedule.setSnapTo(Boolean.parseBoolean(isSnapToString));
    	}
    	String snapToString = element.getChildText("SnapTo");
    	if (snapToString != null) {
    		schedule.setSnapToValue(Long.parseLong(snapToString));
    	}
    	String snapToTimeUnitsString = element.getChildText("SnapToTimeUnits");
    	if (snapToTimeUnitsString != null) {
    		schedule.setSnapToTimeUnits(TimeUnitsIntervalEnum.valueOf(snapToTimeUnitsString));
    	}
    	String allDayExceptionMode = element.getChildText("AllDayExceptionMode");
    	if (allDayExceptionMode != null) {
    		schedule.setAllDayExceptionMode(Boolean.parseBoolean(allDayExceptionMode));
    	}
        String action = element.getChildText("Action");
        if (action != null) {
            schedule.setAction(action);
        }
        String loadFromDatabase = element.getChildText("LoadFromDatabase");
        if (loadFromDatabase != null) {
        	schedule.setLoadFromDatabase(Boolean.parseBoolean(loadFromDatabase));
        }
    	Element intervalsQueryInitialDataElement = element.getChild("IntervalsQuery");
        if (intervalsQueryInitialDataElement != null) {
            DatabaseScheduleIntervalQuery databaseTableQuery = new DatabaseScheduleIntervalQuery();
            parseDatabaseQuery(intervalsQueryInitialDataElement, databaseTableQuery);
            schedule.setIntervalsQuery(databaseTableQuery);
        }
        Element intervalsElement = element.getChild("Intervals");
        if (intervalsElement != null) {
        	List<Element> children = intervalsElement.getChildren("Interval");
        	for (Element child : children) {
        		// Start and End are mandatory. A missing or non-numeric one makes Long.parseLong
        		// throw and aborts the whole schedule.
        		long start = Long.parseLong(child.getChildText("Start"));
        		long end = Long.parseLong(child.getChildText("End"));
        		Object value = parseValue(child.getChildText("Value"));
        		schedule.addInterval(new Interval(start, end, value));
        	}
        }
        Element exceptionsElement = element.getChild("Exceptions");
        if (exceptionsElement != null) {
        	List<Element> exceptionElements = exceptionsElement.getChildren("Exception");
        	for (Element elem : exceptionElements) {
        		boolean annually = Boolean.parseBoolean(elem.getChildText("Annually"));
        		long start = Long.parseLong(elem.getChildText("Start"));
        		long end = Long.parseLong(elem.getChildText("End"));
        		Object value = parseValue(elem.getChildText("Value"));
        		// The fully qualified name avoids a clash with java.lang.Exception.
        		schedule.addException(new com.miremex.objectmodel.elements.graphical.schedule.Exception(annually, start, end, value));
        	}
        }
        return schedule;
    }
    
    /**
     * Any text that parses as a double becomes a number; everything else becomes a Boolean.
     * Examples: "5" gives Integer 5, "5.0" and "1e3" give Double 5.0 and 1000.0, "3000000000"
     * gives Double 3.0E9 because it overflows int, "TRUE" gives true, and "abc" gives false. A
     * null string makes Double.parseDouble throw NullPointerException, which the
     * NumberFormatException handler does not catch.
     */
    private static Object parseValue(String s) {
    	Object result;
    	try {
    		// The result is discarded; this parse only decides whether the text is numeric at all.
    		Double.valueOf(Double.parseDouble(s));
    		try {
    			result = Integer.parseInt(s);
    		} catch (NumberFormatException e) {
    			result = Double.parseDouble(s);
    		}
    	} catch (NumberFormatException e) {
    		result = Boolean.parseBoolean(s);
    	}
		return result;
	}

	/**
	 * Fills the given object in place from the XML. Presentations it uses are removed from
	 * idToPresentation. creatingInternalEmbeddedObject makes the class reference mandatory.
	 */
	private static void fillEmbeddedObject(Element element, EmbeddedObject eo, Map<Long, EmbeddedObjectPresentation> idToPresentation, boolean creatingInternalEmbeddedObject) {
		try {
	    	Element aocReferenceElement = element.getChild("ActiveObjectClass");
	    	// Only internal objects require the reference. Otherwise a missing element is passed
	    	// on to processClassReference as null.
	    	if (creatingInternalEmbeddedObject && aocReferenceElement == null) {
	    	    throw new SerializationException("AOC Reference element must be not null in EmbeddedObject");
	    	}
	    	eo.setAocReference(processClassReference(aocReferenceElement));
	    	// Synthetic objects do not get the common element attributes from the XML.
	    	if (!eo.isSynthetic()) {
	    		parseAGEAttributes(eo, element);
	    	}
	    	// generic params values
	    	parseGenericSubstitutes(element, eo);
	    	
	    	Element parameterList = element.getChild("Parameters");
	        if (parameterList != null) {
	            List<Element> parameterChildren = parameterList.getChildren("Parameter");
	            List<ParamNameValue> pnVals = new ArrayList<ParamNameValue>(parameterChildren.size());
	            for (Element pnvElement : parameterChildren) {
	                String nameText = pnvElement.getChildText("Name");
	                ICodeValue value = parseParameterValue(pnvElement.getChild("Value"));
	                Map<String, Object> properties = null;
	                Element propsElement = pnvElement.getChild("Properties");
	                if (propsElement != null) {
	                    properties = new HashMap<String, Object>();
	                    List<Element> propsChildren = propsElement.getChildren("Property");
	                    for (Element propElement : propsChildren) {
	                        properties.put(propElement.getChildText("Key"), propElement.getChildText("Value"));
	                    }
	                }
	                addParamNameValue(pnVals, eo.getAocReference(), nameText, value, properties);
	            }
	            eo.setParamNameValues(pnVals);
	        }
	    	Element replicationElement = element.getChild("Replication");
	    	if (replicationElement != null) {
	    		eo.setReplicationCode(parseCodeValue(replicationElement));
	    	}
	    	
	    	// Without an explicit flag, the presence of a Replication element means replicated.
	    	// This has to be settled before the initialization type below, which reads the flag.
	    	String replicationFlagString = element.getChildText("ReplicationFlag");
	    	if (replicationFlagString != null) {
	    		eo.setReplicatedFlag(Boolean.parseBoolean(replicationFlagString));
	    	} else {
	        	eo.setReplicatedFlag((replicationElement != null)); // old style
	    	}
	    	// init type
	    	String initializationTypeString = element.getChildText("InitializationType");
	    	if (initializationTypeString != null) {
	    		eo.setInitializationType(EmbeddedObjectInitializationType.valueOf(initializationTypeString));
	    	} else if (eo.isReplicatedFlag()) { // old style
	    		// In the old format, a count of "0" meant an empty population. The type becomes
	    		// EMPTY and the count is replaced by "100". Any other count means
	    		// SPECIFIED_NUMBER.
	    		if ("0".equals(eo.getReplicationCode().getCode())) {
	    			eo.setInitializationType(EmbeddedObjectInitializationType.EMPTY);
	    			eo.setReplicationCode(new CodeValue("100"));
	    		}
	    		else {
	    			eo.setInitializationType(EmbeddedObjectInitializationType.SPECIFIED_NUMBER);
	    		}
	    	}
	    	
	        parseBoolean(element, "Logging", eo::setLogging);
	    	
	    	String collectionTypeString = element.getChildText("CollectionType");
	    	if (collectionTypeString != null) {
	    		EmbeddedObjectCollectionType collectionType = EmbeddedObjectCollectionType.valueOf(collectionTypeString);
	    		if (collectionType != null) {
	    			eo.setCollectionType(collectionType);
	    		}
	    	}
	    	
	    	List<Element> statItemElements = element.getChildren("StatisticsItem");
	    	if (statItemElements != null) {
	    		for (Element statItemElement : statItemElements) {
		    		eo.addStatisticsItem(parseStatisticsItem(statItemElement));
	    		}
	    	}
	    	// presentation info
	    	String presentationIdString = element.getChildText("PresentationId");
	    	if (presentationIdString != null) {
	    		// remove() lets each presentation be claimed by at most one object. A second
	    		// object with the same id gets a null presentation and a warning. A non-numeric id
	    		// makes Long.valueOf throw.
	    		EmbeddedObjectPresentation eoPresentation = idToPresentation.remove(Long.valueOf(presentationIdString));
	    		if (eoPresentation == null) {
	    			System.err.println("EO Presentaion id specified, but EO presentation not found. id=" + presentationIdString);
	    		}
	    		eo.setPresentation(eoPresentation);
	    	}
	    	String environmentCode = element.getChildText("EnvironmentCode");
	    	if (environmentCode != null) {
	    		eo.setEnvironmentCode(environmentCode);
	    		eo.setInEnvironment(true);
	    	}
	    	// This is read after EnvironmentCode, so an explicit InEnvironment value overrides the
	    	// true set by the presence of that code.
	    	String inEnvironmentString = element.getChildText("InEnvironment");
	    	if (inEnvironmentString != null) {
	    		eo.setInEnvironment(Boolean.parseBoolean(inEnvironmentString));
	    	}
	        
	        // initial speed
	        ICodeUnitValue initialSpeedCode = (ICodeUnitValue) parseTypedCodeValue(element.getChild("InitialSpeedCode"));
	        if (initialSpeedCode != null)
	            eo.setInitialSpeedCode(initialSpeedCode);

	        // initial location properties
	    	ICodeValue xCode = parseCodeValue(element.getChild("XCode"));
	    	if (xCode != null)
	    		eo.setXCode(xCode);
	    	ICodeValue yCode = parseCodeValue(element.getChild("YCode"));
	    	if (yCode != null)
	    		eo.setYCode(yCode);
	    	ICodeValue zCode = parseCodeValue(element.getChild("ZCode"));
	    	if (zCode != null)
	    		eo.setZCode(zCode);
	    	// This must come after X, Y and Z are read, because the fallback derives the type from
	    	// those codes.
	    	String initialLocationTypeString = element.getChildText("InitialLocationType");
	    	if (initialLocationTypeString != null) {
	    		eo.setInitialLocationType(AgentInitialLocationEnum.valueOf(initialLocationTypeString));
	    	} else {
	    		updateInitialLocationType(eo);
	    	}
	    	ICodeValue columnCode = parseCodeValue(element.getChild("ColumnCode"));
	    	if (columnCode != null)
	    		eo.setColumnCode(columnCode);
	    	ICodeValue rowCode = parseCodeValue(element.getChild("RowCode"));
	    	if (rowCode != null)
	    		eo.setRowCode(rowCode);
	    	ICodeValue latCode = parseCodeValue(element.getChild("LatitudeCode"));
	    	if (latCode != null)
	    		eo.setLatitudeCode(latCode);
	    	ICodeValue longCode = parseCodeValue(element.getChild("LongitudeCode"));
	    	if (longCode != null)
	    		eo.setLongitudeCode(longCode);
	    	String nodeCode = element.getChildText("NodeCode");
	    	if (nodeCode != null)
	    		eo.setNodeCode(nodeCode);
	    	ICodeValue locationNameCode = parseTypedCodeValue(element.getChild("LocationNameCode"));
	    	if (locationNameCode != null)
	    		eo.setLocationNameCode(locationNameCode);
	    	String routeProviderCode = element.getChildText("RouteProviderCode");
	    	if (routeProviderCode != null) {
	    		eo.setRouteProviderCode(routeProviderCode);
	    	}
	    	String additionalClassCode = element.getChildText("AdditionalClassCode");
	    	if (additionalClassCode != null) {
	    		eo.setAdditionalCode(additionalClassCode);
	    	}
			// init query
			Element initDataQuery = element.getChild("InitializationDatabaseTableQuery");
			if (initDataQuery != null) {
				DatabaseTableQuery databaseTableQuery = new DatabaseTableQuery();
				parseDatabaseQuery(initDataQuery, databaseTableQuery);
				eo.setInitializationDatabaseTableQuery(databaseTableQuery);
			}
			// init database type
			String initializationDataTypeString = element.getChildText("InitializationDatabaseType");
			if (initializationDataTypeString != null) {
				InitializationDatabaseType initializationDatabaseType = InitializationDatabaseType.valueOf(initializationDataTypeString);
				if (initializationDatabaseType != null) {
					eo.setInitializationDatabaseType(initializationDatabaseType);
				}
			}
			eo.setQuantityColumn(processItemReference(element.getChild("QuantityColumn")));
			Element mappingElement = element.getChild("ParameterToDatabaseColumnMapping");
			if (mappingElement != null) {
				List<Element> mappingElements = mappingElement.getChildren("Item");
				List mapping = new ArrayList<>(mappingElements.size());
				mappingElements.forEach((Consumer<Element>) e -> {
					Element keyElement = e.getChild("Key");
					// The key text is trimmed before it is matched against the fake names.
					String pNameStr = keyElement.getText().trim();
					// fake parameter names refer to predefined parameters
					IReference pNameRef;
					// Fake names resolve to the predefined parameter objects rather than to a
					// reference read from the XML.
					if (Parameter.FAKE_NAME_2_PARAMETER.containsKey(pNameStr)) {
						pNameRef = ReferenceUtil.createReference((Parameter) Parameter.FAKE_NAME_2_PARAMETER.get(pNameStr));
					} else {
						pNameRef = processItemReference(keyElement);
					}
					mapping.add(new Pair(pNameRef, processItemReference(e.getChild("Value"))));
				});
				// An empty mapping is not stored, so the object keeps the mapping it already had.
				if (!mapping.isEmpty()) {
					eo.setMappingParameterToDatabaseColumn(mapping);
				}
			}
			DimensionProperties dimensionProperties = eo.getDimensionProperties();
			parseDimensionProperties(dimensionProperties, element);
		} catch (Throwable throwable) {
			// Every failure in the body, including the checked SerializationException thrown
			// above, leaves through sneakyRethrow.
			throw sneakyRethrow(throwable);
		}
    }


	/**
	 * Mutates the object's existing DimensionProperties. Each absent dimension keeps its current
	 * value. A typed value that is not an ICodeUnitValue fails the cast with ClassCastException.
	 */
	private static void parseDimensionProperties(DimensionProperties dimensionProperties, Element element) {
		ICodeUnitValue physicalLengthCV = (ICodeUnitValue) parseTypedCodeValue(element.getChild("PhysicalLength"));
		if (physicalLengthCV != null)
			dimensionProperties.setLength(physicalLengthCV);
		ICodeUnitValue physicalWidthCV = (ICodeUnitValue) parseTypedCodeValue(element.getChild("PhysicalWidth"));
		if (physicalWidthCV != null)
			dimensionProperties.setWidth(physicalWidthCV);
		ICodeUnitValue physicalHeightCV = (ICodeUnitValue) parseTypedCodeValue(element.getChild("PhysicalHeight"));
		if (physicalHeightCV != null)
			dimensionProperties.setHeight(physicalHeightCV);
	}


	/**
	 * A null alpVersion selects the list format. Because alpVersion is static, it applies to every
	 * object parsed until it is changed.
	 */
	private static void parseGenericSubstitutes(Element element, EmbeddedObject eo) {
		// files older than 7.1.7 keep the substitutes in a single string
		if (alpVersion != null && alpVersion.compareTo(ALPVersion.ALP_VERSION_717) < 0) {
			parseLegacyGenericSubstitutes(element, eo);	
		} else {
			parseGenericSubstitutesList(element, eo);
		}
	}


	private static void parseLegacyGenericSubstitutes(Element element, EmbeddedObject eo) {
		// generic params values
		String genericParametersSubstituteString = element.getChildText("GenericParametersSubstitute");
		// With a missing or blank string, the object's existing substitutes stay untouched. The
		// list format instead always replaces them, possibly with an empty list.
		if (genericParametersSubstituteString != null && !genericParametersSubstituteString.trim().isEmpty()) {
			List<GenericParameterSubstitute> substitutes = new ArrayList<>();
			for (String val : (List<String>) (List) GenericParamUtils.processGenericParamsString(null, genericParametersSubstituteString).getTypeSubstitutions()) {
				GenericParameterSubstitute substitute = new GenericParameterSubstitute();
				CodeValue value = new CodeValue(val, substitute);
				substitute.setValue(value);
				substitutes.add(substitute);
			}
			eo.setGenericParameterSubstitutes(substitutes);
		}
	}


	private static void parseGenericSubstitutesList(Element element, EmbeddedObject eo) {
		List<Element> substituteElements = element.getChildren("GenericParameterSubstitute");
		List<GenericParameterSubstitute> substitutes = new ArrayList<>();
		for (Element substituteElement : substituteElements) {
			GenericParameterSubstitute substitute = new GenericParameterSubstitute();
			CodeValue value = (CodeValue) parseTypedCodeValue(substituteElement.getChild("GenericParameterSubstituteValue"));
			// A substitute with no value element keeps its default value but still gets its
			// reference and is still added.
			if (value != null) {
				substitute.setValue(value);
			}
			substitute.setGenericParameterReference(processItemReference(substituteElement.getChild("GenericParameterSubstituteReference")));
			substitutes.add(substitute);
		}
		eo.setGenericParameterSubstitutes(substitutes);
	}
    
    static void updateInitialLocationType(EmbeddedObject eo) {
    	// Codes are compared as text. Any code other than the literal "0" switches the type to
    	// XYZ, so X "0", Y "5", Z "0" gives XYZ, and so does "0.0". When all three are "0", the
    	// type is left as it was.
    	if (!("0".equals(eo.getXCode().getCode()) && "0".equals(eo.getYCode().getCode()) && "0".equals(eo.getZCode().getCode())))
    		eo.setInitialLocationType(AgentInitialLocationEnum.XYZ);
	}
    
    
    private static void addParamNameValue(List<ParamNameValue> pnVals, ClassReference<ActiveObjectClass> aoc, String name, ICodeValue cValue, Map<String, Object> properties) {
    	pnVals.add(new ParamNameValue(name, cValue, properties));
    }
}
