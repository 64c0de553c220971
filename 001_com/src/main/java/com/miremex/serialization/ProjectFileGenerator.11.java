package com.miremex.serialization;

/**
 * Writes a project file as XML. The fields below are the text fragments for the
 * experiment, variable, function, table function and custom distribution sections.
 */
public class ProjectFileGenerator extends GeneratorBase {
	/**
	 * Every fragment below reads NL, and Java runs instance field initializers in textual order,
	 * so this must stay the first field. A fragment declared above it would be built before NL is
	 * set. When nl is null, the JVM's line.separator property is used instead.
	 */
	public final String NL = nl == null ? System.getProperties().getProperty(
			"line.separator") : nl; //$NON-NLS-1$

	/**
	 * A fragment named AToB closes element A, breaks the line and opens element B, and the caller
	 * writes B's value straight after it. For example, writing 5, this fragment, then 100 yields
	 * "5</StopAfterIterationCount>", a line break, four tabs, "<IterationCount>100".
	 */
	protected final String stopAfterIterationCountToIterationCount = (new StringBuilder(
			"</StopAfterIterationCount>").append(NL).append(
			"\t\t\t\t<IterationCount>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String iterationCountToAutomaticStop = (new StringBuilder(
			"</IterationCount>").append(NL)
			.append("\t\t\t\t<AutomaticStop>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String automaticStopEnd = "</AutomaticStop>"; //$NON-NLS-1$
	/**
	 * A fragment that begins with NL starts its element on a new line and leaves no break after
	 * it, so each line break comes from the next fragment. The leading tabs give the depth: two
	 * for an experiment, three for its children and the section lists, four for a Variable or
	 * Function, five for Properties, six and seven below.
	 */
	protected final String additionalStopConditionToEnabled = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t<AdditionalStopCondition>")
			.append(NL)
			.append("\t\t\t\t\t<Enabled>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String enabledToExpression = (new StringBuilder(
			"</Enabled>")
			.append(NL)
			.append("\t\t\t\t\t<Expression>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	protected final String expressionToAdditionalStopConditionEnd = (new StringBuilder(
			"</Expression>").append(NL).append(
			"\t\t\t\t</AdditionalStopCondition>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	/**
	 * This closes two levels at once, so ModelTimeProperties is the last child written before the
	 * experiment ends.
	 */
	protected final String modelTimePropertiesEndToOptimizationExperimentEnd = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t</ModelTimeProperties>")
			.append(NL)
			.append("\t\t</OptimizationExperiment>")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	/**
	 * The start tag is left open with no ">". Writing activeObjectClassIdAttribute, an id of 42,
	 * quoteEnd and tagClose after it gives <ParamVariationExperiment ActiveObjectClassId="42">.
	 */
	protected final String parameterVariationExperimentStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t<!--   =========  Parameter Variation Experiment   ========  -->")
			.append(NL).append("\t\t<ParamVariationExperiment")).toString(); //$NON-NLS-1$  //$NON-NLS-2$
	/**
	 * The attribute value goes between this fragment and quoteEnd. No fragment here escapes text,
	 * so a value holding a double quote, & or < has to be escaped before it is written, or the
	 * file is no longer well-formed XML.
	 */
	protected final String activeObjectClassIdAttribute = " ActiveObjectClassId=\""; //$NON-NLS-1$
	protected final String quoteEnd = "\""; //$NON-NLS-1$
	protected final String tagClose = ">"; //$NON-NLS-1$
	protected final String importStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<Import>")).toString(); //$NON-NLS-1$
	protected final String importEnd = "</Import>"; //$NON-NLS-1$
	protected final String commandLineArgumentsStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t<CommandLineArguments>")).toString(); //$NON-NLS-1$
	protected final String commandLineArgumentsEnd = "</CommandLineArguments>"; //$NON-NLS-1$

	protected final String initialSetupCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<InitialSetupCode>")).toString(); //$NON-NLS-1$
	protected final String initialSetupCodeEnd = "</InitialSetupCode>"; //$NON-NLS-1$
	protected final String maximumMemoryStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<MaximumMemory>")).toString(); //$NON-NLS-1$
	protected final String maximumMemoryToRandomGeneratorStart = (new StringBuilder(
			"</MaximumMemory>").append(NL).append(
			"\t\t\t<RandomNumberGenerationType>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String randomGeneratorTypeToCustomGeneratorCodeStart = (new StringBuilder(
			"</RandomNumberGenerationType>").append(NL).append(
			"\t\t\t<CustomGeneratorCode>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String customGeneratorCodeEnd = "</CustomGeneratorCode>"; //$NON-NLS-1$
	protected final String beforeEachExperimentRunCodeStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t<BeforeEachExperimentRunCode>")).toString(); //$NON-NLS-1$
	protected final String beforeEachExperimentRunCodeEnd = "</BeforeEachExperimentRunCode>"; //$NON-NLS-1$
	protected final String beforeSimulationRunCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<BeforeSimulationRunCode>")).toString(); //$NON-NLS-1$
	protected final String beforeSimulationRunCodeEnd = "</BeforeSimulationRunCode>"; //$NON-NLS-1$
	protected final String afterSimulationRunCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<AfterSimulationRunCode>")).toString(); //$NON-NLS-1$
	protected final String afterSimulationRunCodeEnd = "</AfterSimulationRunCode>"; //$NON-NLS-1$
	protected final String seedValueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<SeedValue>")).toString(); //$NON-NLS-1$
	protected final String seedValueEndToSimultaneousEventsModeStart = (new StringBuilder(
			"</SeedValue>")
			.append(NL)
			.append("\t\t\t<SelectionModeForSimultaneousEvents>")).toString(); //$NON-NLS-1$
	protected final String simultaneousEventsModeEnd = "</SelectionModeForSimultaneousEvents>"; //$NON-NLS-1$
	protected final String vmArgsStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<VmArgs>")).toString();
	protected final String vmArgsEnd = "</VmArgs>"; //$NON-NLS-1$
	
	protected final String loadRootFromSnapshotStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<LoadRootFromSnapshot>")).toString(); //$NON-NLS-1$
	protected final String loadRootFromSnapshotEnd = "</LoadRootFromSnapshot>"; //$NON-NLS-1$
	
	protected final String snapshotFileReferenceStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t<SnapshotFileReference>"))
			.toString(); //$NON-NLS-1$
	/**
	 * Unlike most end fragments, this one puts the closing tag on its own line, indented like the
	 * opening tag, so the content written in between should end without a line break of its own.
	 */
	protected final String snapshotFileReferenceEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</SnapshotFileReference>"))
			.toString();
	
	protected final String variablesStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<Variables>")).toString(); //$NON-NLS-1$
	/**
	 * The start tag stops inside the Class attribute value. variableClassClose closes both the
	 * quote and the tag.
	 */
	protected final String variableStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t<Variable Class=\"")).toString(); //$NON-NLS-1$
	protected final String variableClassClose = "\">"; //$NON-NLS-1$
	/**
	 * Each separator that follows closes the previous attribute's quote and opens the next one. So
	 * exactly one value goes between two consecutive separators: leaving one out gives an empty
	 * attribute, and writing two runs them together in one attribute. propertiesAttributesClose
	 * ends the last value and the start tag.
	 */
	protected final String variablePropertiesSaveInSnapshotStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties SaveInSnapshot=\"")).toString(); //$NON-NLS-1$
	protected final String constantAttributeSeparator = "\" Constant=\""; //$NON-NLS-1$
	protected final String accessTypeAttributeSeparator = "\" AccessType=\""; //$NON-NLS-1$
	protected final String staticVariableAttributeSeparator = "\" StaticVariable=\""; //$NON-NLS-1$
	protected final String propertiesAttributesClose = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * The eight trailing spaces are written as they stand and end up as whitespace between
	 * elements. Removing them changes the bytes of the file but no element's text.
	 */
	protected final String typeEnd = "</Type>        "; //$NON-NLS-1$
	protected final String propertiesEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	protected final String externalPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties External=\""))
			.toString(); //$NON-NLS-1$
	/**
	 * This has the same text as constantAttributeSeparator but is a separate field, so editing one
	 * leaves the other as it was. The same holds for each field ending in 2 and for the other
	 * repeated separators.
	 */
	protected final String externalConstantAttributeSeparator = "\" Constant=\""; //$NON-NLS-1$
	protected final String arrayAttributeSeparator = "\" Array=\""; //$NON-NLS-1$
	protected final String flowAttributeSeparator = "\" Flow=\""; //$NON-NLS-1$
	protected final String attributesClose = "\">"; //$NON-NLS-1$
	protected final String formulaStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<Formula>")).toString(); //$NON-NLS-1$
	protected final String formulaEnd = "</Formula>"; //$NON-NLS-1$
	protected final String valueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String valueEnd = "</Value>"; //$NON-NLS-1$
	protected final String propertiesEndAfterValue = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	protected final String arrayPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties Array=\"")).toString(); //$NON-NLS-1$
	protected final String arrayAttributesCloseToEquationStyleStart = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t<EquationStyle>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String equationStyleEndToWidthStart = (new StringBuilder(
			"</EquationStyle>").append(NL).append("\t\t\t\t\t<Width>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String widthEndToHeightStart = (new StringBuilder("</Width>")
			.append(NL).append("\t\t\t\t\t<Height>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String heightEnd = "</Height>"; //$NON-NLS-1$
	protected final String expressionStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<Expression>")).toString(); //$NON-NLS-1$
	protected final String expressionEnd = "</Expression>"; //$NON-NLS-1$
	protected final String initialValueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<InitialValue>")).toString(); //$NON-NLS-1$
	protected final String initialValueEnd = "</InitialValue>"; //$NON-NLS-1$
	protected final String arrayPropertiesEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	protected final String collectionPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties SaveInSnapshot=\"")).toString(); //$NON-NLS-1$
	protected final String accessTypeAttributeSeparator2 = "\" AccessType=\""; //$NON-NLS-1$
	protected final String staticVariableAttributeSeparator2 = "\" StaticVariable=\""; //$NON-NLS-1$
	protected final String collectionAttributesCloseToCollectionClassStart = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t\t<CollectionClass>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String collectionClassEnd = "</CollectionClass>"; //$NON-NLS-1$
	protected final String elementClassStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<ElementClass>")).toString(); //$NON-NLS-1$
	protected final String elementClassEnd = "</ElementClass>"; //$NON-NLS-1$
	protected final String valueElementClassStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t<ValueElementClass>")).toString(); //$NON-NLS-1$
	protected final String valueElementClassEnd = "</ValueElementClass>"; //$NON-NLS-1$
	/**
	 * This ends with NL, unlike most fragments. Followed by a fragment that starts with NL, such
	 * as variableEnd, it leaves an empty line before </Variable>.
	 */
	protected final String collectionPropertiesEndWithNewline = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</Properties>").append(NL)).toString(); //$NON-NLS-1$
	/**
	 * The trailing space after "<Properties" lets sourceIdAttributeStart follow directly. Each "\"
	 * " separator closes one value and supplies the space before the next attribute name.
	 */
	protected final String connectionPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties ")).toString(); //$NON-NLS-1$
	protected final String sourceIdAttributeStart = "SourceId=\""; //$NON-NLS-1$
	protected final String attributeSeparatorAfterSourceId = "\" "; //$NON-NLS-1$
	protected final String targetIdAttributeStart = "TargetId=\""; //$NON-NLS-1$
	protected final String attributeSeparatorAfterTargetId = "\" "; //$NON-NLS-1$
	protected final String externalAttributeStart = "External=\""; //$NON-NLS-1$
	protected final String connectionConstantAttributeSeparator = "\" Constant=\""; //$NON-NLS-1$
	protected final String connectionArrayAttributeSeparator = "\" Array=\""; //$NON-NLS-1$
	protected final String connectionAttributesClose = "\">"; //$NON-NLS-1$
	protected final String connectionFormulaStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Formula>")).toString(); //$NON-NLS-1$
	protected final String connectionFormulaEnd = "</Formula>"; //$NON-NLS-1$
	protected final String connectionValueStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String connectionValueEnd = "</Value>"; //$NON-NLS-1$
	protected final String valveIndexStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<ValveIndex>")).toString(); //$NON-NLS-1$
	protected final String valveIndexEndToPointsStart = (new StringBuilder(
			"</ValveIndex>")
			.append(NL)
			.append("\t\t\t\t\t\t<Points>")).toString(); //$NON-NLS-1$
	/**
	 * Writing pointStart, 10, pointXToYSeparator, 20 and pointEnd gives one line, seven tabs deep:
	 * <Point><X>10</X><Y>20</Y></Point>.
	 */
	protected final String pointStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t<Point><X>")).toString(); //$NON-NLS-1$
	protected final String pointXToYSeparator = "</X><Y>"; //$NON-NLS-1$
	protected final String pointEnd = "</Y></Point>"; //$NON-NLS-1$
	/**
	 * Points and Properties are closed together, so the points are the last content of a
	 * connection's Properties.
	 */
	protected final String pointsEndAndPropertiesEnd = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t</Points>")
			.append(NL)
			.append("\t\t\t\t\t</Properties>")).toString(); //$NON-NLS-1$
	protected final String externalPropertiesStart2 = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties External=\""))
			.toString(); //$NON-NLS-1$
	protected final String externalConstantAttributeSeparator2 = "\" Constant=\""; //$NON-NLS-1$
	protected final String externalArrayAttributeSeparator = "\" Array=\""; //$NON-NLS-1$
	protected final String externalAttributesClose = "\">"; //$NON-NLS-1$
	protected final String externalFormulaStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Formula>")).toString(); //$NON-NLS-1$
	protected final String externalFormulaEnd = "</Formula>"; //$NON-NLS-1$
	protected final String externalValueStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String externalValueEnd = "</Value>"; //$NON-NLS-1$
	protected final String externalPropertiesEndWithNewline = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</Properties>").append(NL)).toString(); //$NON-NLS-1$
	protected final String modificatorPropertiesStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<Properties SaveInSnapshot=\"")).toString(); //$NON-NLS-1$
	protected final String modificatorTypeAttributeSeparator = "\" ModificatorType=\""; //$NON-NLS-1$
	protected final String modificatorAttributesCloseToTypeStart = (new StringBuilder(
			"\">").append(NL).append("\t\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String modificatorTypeEnd = "</Type>"; //$NON-NLS-1$
	protected final String unitTypeStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<UnitType>")).toString(); //$NON-NLS-1$
	protected final String unitTypeEnd = "</UnitType>"; //$NON-NLS-1$
	protected final String unitOfValueStart = (new StringBuilder(String
			.valueOf(NL))
			.append("\t\t\t\t\t\t<UnitOfValue Class=\"")).toString(); //$NON-NLS-1$
	protected final String unitOfValueClassClose = "\">"; //$NON-NLS-1$
	protected final String unitOfValueEnd = "</UnitOfValue>"; //$NON-NLS-1$
	protected final String sdArrayStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t<SdArray>")).toString(); //$NON-NLS-1$
	protected final String sdArrayEnd = "</SdArray>"; //$NON-NLS-1$
	protected final String onChangeCodeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<OnChangeCode>")).toString(); //$NON-NLS-1$
	protected final String onChangeCodeEnd = "</OnChangeCode>"; //$NON-NLS-1$
	/**
	 * This opens MethodArgument and its Name in one step, so the name is written next. Then come
	 * methodArgumentNameEndToTypeStart, the type and methodArgumentTypeEndAndClose, which leaves
	 * nothing open.
	 */
	protected final String methodArgumentStartToNameStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t<MethodArgument>").append(NL).append(
					"\t\t\t\t\t\t\t<Name>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String methodArgumentNameEndToTypeStart = (new StringBuilder(
			"</Name>").append(NL).append("\t\t\t\t\t\t\t<Type>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String methodArgumentTypeEndAndClose = (new StringBuilder(
			"</Type>")
			.append(NL)
			.append("\t\t\t\t\t\t</MethodArgument>")).toString(); //$NON-NLS-1$
	protected final String parameterEditorStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t<ParameterEditor>"))
			.toString(); //$NON-NLS-1$
	protected final String parameterEditorLabelStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<Label>"))
			.toString(); //$NON-NLS-1$
	protected final String parameterEditorLabelEnd = "</Label>"; //$NON-NLS-1$
	/**
	 * The element name is emitted exactly as spelled here, as is DelimeterType below. Changing the
	 * spelling renames the element in every file written.
	 */
	protected final String editorControlTypeStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<EditorContolType>"))
			.toString(); //$NON-NLS-1$
	protected final String editorControlTypeEnd = "</EditorContolType>"; //$NON-NLS-1$
	protected final String predefParamValueStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<PredefParamValue>"))
			.toString(); //$NON-NLS-1$
	/**
	 * The closing tag goes on its own line at seven tabs, the same depth as the opening tag, so
	 * content between the two should end without a line break of its own.
	 */
	protected final String predefParamValueEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t</PredefParamValue>"))
			.toString(); //$NON-NLS-1$
	protected final String minSliderValueStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t\t<MinSliderValue>")).toString(); //$NON-NLS-1$
	protected final String minSliderValueEndToMaxStart = (new StringBuilder(
			"</MinSliderValue>").append(NL).append(
			"\t\t\t\t\t\t\t<MaxSliderValue>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String maxSliderValueEnd = "</MaxSliderValue>"; //$NON-NLS-1$
	protected final String customFilterStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t<CustomFilter>"))
			.toString(); //$NON-NLS-1$
	protected final String customFilterEnd = "</CustomFilter>"; //$NON-NLS-1$
	protected final String delimiterTypeStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t\t<DelimeterType>")).toString(); //$NON-NLS-1$
	protected final String delimiterTypeEnd = "</DelimeterType>"; //$NON-NLS-1$
	protected final String startSectionStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t\t\t\t<StartSection>"))
			.toString(); //$NON-NLS-1$
	protected final String startSectionEnd = "</StartSection>"; //$NON-NLS-1$
	protected final String angleUnitsStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t\t\t<AngleUnits>"))
			.toString(); //$NON-NLS-1$
	protected final String angleUnitsEnd = "</AngleUnits>"; //$NON-NLS-1$
	/**
	 * ParameterEditor and Properties close together. The trailing spaces stay as whitespace after
	 * </Properties>.
	 */
	protected final String parameterEditorEndAndPropertiesEnd = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t\t</ParameterEditor>")
			.append(NL)
			.append("\t\t\t\t\t</Properties>                 ")).toString(); //$NON-NLS-1$
	protected final String variableEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t</Variable>")).toString(); //$NON-NLS-1$
	protected final String variablesEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</Variables>")).toString(); //$NON-NLS-1$
	protected final String functionsStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t<Functions>")).toString(); //$NON-NLS-1$
	protected final String functionStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t<Function AccessType=\"")).toString(); //$NON-NLS-1$
	protected final String staticFunctionAttributeSeparator = "\" StaticFunction=\""; //$NON-NLS-1$
	protected final String functionAttributesCloseToReturnModificatorStart = (new StringBuilder(
			"\">")
			.append(NL)
			.append("\t\t\t\t\t<ReturnModificator>")).toString(); //$NON-NLS-1$
	protected final String returnModificatorEndToReturnTypeStart = (new StringBuilder(
			"</ReturnModificator>").append(NL).append(
			"\t\t\t\t\t<ReturnType>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String returnTypeEnd = "</ReturnType>"; //$NON-NLS-1$
	/**
	 * This opens Parameter and its Name in one step. parameterNameEndToTypeStart and
	 * parameterTypeEndAndClose finish it, one level shallower than a MethodArgument.
	 */
	protected final String parameterStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Parameter>").append(NL)
			.append("\t\t\t\t\t\t<Name>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String parameterNameEndToTypeStart = (new StringBuilder(
			"</Name>").append(NL).append("\t\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String parameterTypeEndAndClose = (new StringBuilder(
			"</Type>").append(NL).append("\t\t\t\t\t</Parameter>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String bodyStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Body>")).toString(); //$NON-NLS-1$
	protected final String bodyEnd = "</Body>"; //$NON-NLS-1$
	protected final String functionEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t</Function>")).toString(); //$NON-NLS-1$
	protected final String functionsEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</Functions>")).toString(); //$NON-NLS-1$
	protected final String tableFunctionsStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<TableFunctions>")).toString(); //$NON-NLS-1$
	protected final String tableFunctionStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t<TableFunction AccessType=\""))
			.toString(); //$NON-NLS-1$
	protected final String tableStaticFunctionAttributeSeparator = "\" StaticFunction=\""; //$NON-NLS-1$
	protected final String tableFunctionAttributesClose = "\">"; //$NON-NLS-1$
	protected final String interpolationMethodStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<InterpolationMethod>")).toString(); //$NON-NLS-1$
	protected final String interpolationMethodEndToOutOfRangeStart = (new StringBuilder(
			"</InterpolationMethod>").append(NL).append(
			"\t\t\t\t\t<OutOfRangeBehaviour>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String outOfRangeBehaviourEnd = "</OutOfRangeBehaviour>"; //$NON-NLS-1$
	protected final String outOfRangeCustomValueStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<OutOfRangeCustomValue>")).toString(); //$NON-NLS-1$
	protected final String outOfRangeCustomValueEnd = "</OutOfRangeCustomValue>"; //$NON-NLS-1$
	protected final String approximationOrderStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<ApproximationOrder>")).toString(); //$NON-NLS-1$
	/**
	 * ApproximationOrder is followed directly by LoadFromDatabase, and
	 * loadFromDatabaseEndToValuesQueryStart then opens ValuesQuery. So these three are written in
	 * this order with one value each.
	 */
	protected final String approximationOrderEndToLoadFromDatabaseStart = (new StringBuilder(
			"</ApproximationOrder>").append(NL).append(
			"\t\t\t\t\t<LoadFromDatabase>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String loadFromDatabaseEndToValuesQueryStart = (new StringBuilder(
			"</LoadFromDatabase>").append(NL).append(
			"\t\t\t\t\t<ValuesQuery>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String valuesQueryEnd = (new StringBuilder(String
			.valueOf(NL))
			.append("\t\t\t\t\t</ValuesQuery>").append(NL).append(
					"// arguments and values")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String argumentStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Argument>")).toString(); //$NON-NLS-1$
	protected final String argumentEnd = "</Argument>"; //$NON-NLS-1$
	protected final String valueStart2 = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String valueEnd2 = "</Value>"; //$NON-NLS-1$
	protected final String tableFunctionEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t</TableFunction>")).toString(); //$NON-NLS-1$
	protected final String tableFunctionsEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t</TableFunctions>")).toString(); //$NON-NLS-1$
	protected final String customDistributionsStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t<CustomDistributions>"))
			.toString(); //$NON-NLS-1$
	protected final String customDistributionStart = (new StringBuilder(
			String.valueOf(NL)).append("\t\t\t\t<CustomDistribution>"))
			.toString(); //$NON-NLS-1$
	protected final String customDistInterpolationMethodStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t<InterpolationMethod>")).toString(); //$NON-NLS-1$
	protected final String interpolationMethodEndToTypeStart = (new StringBuilder(
			"</InterpolationMethod>").append(NL).append(
			"\t\t\t\t\t<Type>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String typeEndToDefinitionTypeStart = (new StringBuilder(
			"</Type>")
			.append(NL).append("\t\t\t\t\t<DefinitionType>"))
			.toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String definitionTypeEndToStaticStart = (new StringBuilder(
			"</DefinitionType>").append(NL).append(
			"\t\t\t\t\t<Static>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String staticEndToLoadFromDatabaseStart = (new StringBuilder(
			"</Static>").append(NL).append(
			"\t\t\t\t\t<LoadFromDatabase>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	protected final String loadFromDatabaseEndToRangesQueryStart = (new StringBuilder(
			"</LoadFromDatabase>").append(NL).append(
			"\t\t\t\t\t<RangesQuery>")).toString(); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Each query closes on its own line at five tabs and opens the next one straight away. This
	 * fixes the order RangesQuery, FrequencyQuery, SampleQuery, OptionQuery, with only each
	 * query's content in between.
	 */
	protected final String rangesQueryEndToFrequencyQueryStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</RangesQuery>").append(NL).append(
					"\t\t\t\t\t<FrequencyQuery>")).toString(); //$NON-NLS-1$
	protected final String frequencyQueryEndToSampleQueryStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</FrequencyQuery>").append(NL).append(
					"\t\t\t\t\t<SampleQuery>")).toString(); //$NON-NLS-1$
	protected final String sampleQueryEndToOptionQueryStart = (new StringBuilder(
			String.valueOf(NL))
			.append("\t\t\t\t\t</SampleQuery>").append(NL).append(
					"\t\t\t\t\t<OptionQuery>")).toString(); //$NON-NLS-1$
	/**
	 * The five tabs after </OptionQuery> remain at the end of that line, because the next fragment
	 * begins a new line.
	 */
	protected final String optionQueryEnd = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t</OptionQuery>\t\t\t\t\t"))
			.toString(); //$NON-NLS-1$
	protected final String distArgumentStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Argument>")).toString(); //$NON-NLS-1$
	protected final String distArgumentEnd = "</Argument>"; //$NON-NLS-1$
 
	protected final String distValueStart = (new StringBuilder(String
			.valueOf(NL)).append("\t\t\t\t\t<Value>")).toString(); //$NON-NLS-1$
	protected final String distValueEnd = "</Value>"; //$NON-NLS-1$
	/**
	 * Unlike the other start fragments, this begins with five tabs before its line break, so the
	 * line above <OptionListID> ends in tabs, after any left by optionQueryEnd.
	 */
	protected final String optionListIdStart = (new StringBuilder()
			.append("\t\t\t\t\t").append(NL).append("\t\t\t\t\t<OptionListID>"))
			.toString();
}
