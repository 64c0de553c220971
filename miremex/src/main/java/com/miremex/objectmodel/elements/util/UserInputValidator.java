/*
 * Checks a text value that the user typed for one named property of a model element, and returns
 * an Eclipse IStatus that is either OK or one of a set of shared error statuses. The public entry
 * point first refuses a blank value for a required property, using isRequiredProperty. It then
 * reads the element's stored value to learn which numeric type the text must parse as, and checks
 * that with checkValueType. A long series of checks keyed on the property name and the element's
 * class follows: ranges, limits set by other fields, space inside a chart, and Java expression
 * syntax. The first check that fails returns its status, and any throwable raised along the way is
 * logged and reported as ERROR_UNKNOWN.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.engine.omniverse_connector.OmniverseHelper;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.Expression;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.experiment.IModelTimePropertiesProvider;
import com.miremex.objectmodel.elements.experiment.MultipleRunsExperiment;
import com.miremex.objectmodel.elements.experiment.OMExperiment;
import com.miremex.objectmodel.elements.experiment.StopOptionsEnum;
import com.miremex.objectmodel.elements.experiment.optimization.OMOptimizationExperiment;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;
import com.miremex.objectmodel.elements.graphical.OMOmniverseConnector;
import com.miremex.objectmodel.elements.graphical.OMStatisticsItem;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMAbstractTimeChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMBarChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMPlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMStackChart;
import com.miremex.objectmodel.elements.graphical.analysis.charts.OMTimePlot;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMHistogramExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.expression.OMPlotExpression;
import com.miremex.objectmodel.elements.graphical.analysis.charts.parts.PlaceEnum;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogram2DData;
import com.miremex.objectmodel.elements.graphical.analysis.data.OMHistogramData;
import com.miremex.objectmodel.elements.graphical.controls.OMFileChooser;
import com.miremex.objectmodel.elements.graphical.controls.OMSlider;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractAreaMarkup;
import com.miremex.objectmodel.elements.graphical.markup.OMWall;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.road.OMParkingLot;
import com.miremex.objectmodel.elements.graphical.shapes.OMAbstractLineStyledShape;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISMap;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3D;
import com.miremex.objectmodel.elements.graphical.statechart.OMTransition;
import com.miremex.objectmodel.elements.graphical.tablefunction.OMTableFunction;
import com.miremex.objectmodel.elements.graphical.variables.OMCustomExpression;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.support.indication.ElementNameValidation;
import com.miremex.objectmodel.support.indication.IndicatorManager;
import com.miremex.ui.bd;
import com.miremex.util.AngleUtils;
import com.miremex.util.CodeParsingUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.util.StatusConverter;
import com.miremex.util.ValueListUtils;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jdt.core.dom.ASTNode;
import org.eclipse.jdt.core.dom.CompilationUnit;

/**
 * Validates values entered by the user for properties of model elements.
 */
public class UserInputValidator
{	
	/**
	 * Shared error statuses, all with the plugin id com.miremex.core8 and code 0; each call that
	 * fails returns one of these same instances.
	 */
	private final static IStatus ERROR_UNACCEPTABLE_FIELD_CONTENT =		new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.cf, null);
	/**
	 * Same instance as ERROR_UNACCEPTABLE_FIELD_CONTENT, so an unexpected exception looks to the
	 * caller exactly like a refused value.
	 */
	private final static IStatus ERROR_UNKNOWN =						ERROR_UNACCEPTABLE_FIELD_CONTENT;
	private final static IStatus ERROR_EMPTY_MANDATORY_FIELD =			new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ff, null);
	private final static IStatus ERROR_OUT_OF_RANGE =					new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ll, null);
	/**
	 * Public, unlike the other statuses, and returned by checkValueType when the text does not
	 * parse as the numeric type of the stored value.
	 */
	public final static Status ERROR_NUMBER_PARSING =					new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.kb, null);   
	private final static IStatus ERROR_FILE_IN_SUBFOLDER =				new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ej, null);

	/**
	 * Property names that are required for every element class; isRequiredProperty answers true
	 * for them before it looks at the class at all.
	 */
	private final static Set<String> MANDATORY_PROPERTIES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList("Occurence Time Code", "Recurrence", "Param Variation Expression For Confidence Computation", "Custom Generator Code", "Columns Count Code", "Row Count Code", "Manual Queue Choice", "Queue Priority Choice", "Capacity")));
	
    /**
     * Decides whether an empty value is forbidden: a name in MANDATORY_PROPERTIES always is, and
     * otherwise each rule pairs some names with an element class. Because isAssignableFrom is
     * used, a rule also holds for subclasses. Rules are tried in order and the first match returns
     * true; a null class or name gives false.
     */
    private static boolean isRequiredProperty(Class<? extends OMAbstractModelElement> clazz, String propName)
	{
		if (clazz == null || propName == null)
			return false;

		if (MANDATORY_PROPERTIES.contains(propName))
			return true;
		
		// Bar and stack charts both need the upper scale bound, and only bar charts also need the
		// lower one.
		if ((OMBarChart.class.isAssignableFrom(clazz) || OMStackChart.class.isAssignableFrom(clazz)) && propName.equals("Chart Scale To Code"))
			return true;
		
		if (OMBarChart.class.isAssignableFrom(clazz) && propName.equals("Chart Scale From Code"))
			return true;
		
		if (OMPlot.class.isAssignableFrom(clazz) && (propName.equals("Chart Horizontal Scale From Code") || propName.equals("Chart Horizontal Scale To Code")))
			return true;
		
		// The vertical bounds apply to every OMAbstractPlot subclass, while the horizontal bounds
		// above apply only to OMPlot.
		if (OMAbstractPlot.class.isAssignableFrom(clazz) && (propName.equals("Chart Vertical Scale From Code") || propName.equals("Chart Vertical Scale To Code")))
			return true;
		
		if (OMSlider.class.isAssignableFrom(clazz) && (propName.equals("Default Value Code")))
			return true;
		
		// Events and transitions share these three required names; transitions also need the
		// equals and satisfies expressions below.
		if ((OMEvent.class.isAssignableFrom(clazz) || OMTransition.class.isAssignableFrom(clazz)) && (propName.equals("Timeout") || propName.equals("Rate") || propName.equals("Condition")))
			return true;
		
		if (OMTransition.class.isAssignableFrom(clazz) && (propName.equals("Equals Expression") || propName.equals("Satisfies Expression")))
			return true;
		
		if (OMHistogram2DData.class.isAssignableFrom(clazz) && (propName.equals("Histogram Data 2d Horizontal Range From Code") || propName.equals("Histogram Data 2d Horizontal Range To Code") || propName.equals("Histogram Data 2d Vertical Range From Code") || propName.equals("Histogram Data 2d Vertical Range To Code")))
			return true;
		
		if (OMHistogramData.class.isAssignableFrom(clazz) && (propName.equals("Histogram Data Range Minimum") || propName.equals("Histogram Data Range Maximum")))
			return true;
		
		if (OMOptimizationExperiment.class.isAssignableFrom(clazz) && (propName.equals("Objective Function Code")))
			return true;
		
		if ((OMAbstractTimeChart.class.isAssignableFrom(clazz) || OMTimePlot.class.isAssignableFrom(clazz)) && propName.equals("Time Window Expression Code"))
			return true;
		
		// Item expressions are required on Expression subclasses, except OMCustomExpression and
		// its subclasses.
		if (Expression.class.isAssignableFrom(clazz) && !OMCustomExpression.class.isAssignableFrom(clazz) && (propName.equals("Item Expression") || propName.equals("Item Value Expression")))
			return true;
		
	 	if (OMEmbeddedObject.class.isAssignableFrom(clazz) && ((propName.equals("ReplicationCode") || propName.equals("Row Code") || propName.equals("Column Code"))))
	 		return true;
	 	
	 	if (OMActiveObjectClass.class.isAssignableFrom(clazz) && (propName.equals("Width Code") || propName.equals("Height Code") || propName.equals("z Height Code")))
	 		return true;
	 	
	 	if (OMFileChooser.class.isAssignableFrom(clazz) && (propName.equals("File Name")))
	 		return true;
	 	
		return false;
	}
    
    /**
     * Tries to parse the text as the given boxed numeric type and returns ERROR_NUMBER_PARSING if
     * that fails. String and any other non-numeric type, such as Boolean, pass without parsing.
     * For example, type Integer with text 2.5 fails, while type Double with 2.5 passes.
     */
    private static IStatus checkValueType(Class<?> type, String value, String propName)
    {
    	// A Scale value may carry a trailing percent sign, which the OMObject3D check below
    	// strips, so the numeric parse is skipped here for every Scale value.
    	if(propName != null && "Scale".equals(propName))
    	{
    		return Status.OK_STATUS;    		
    	}
		if (!type.equals(String.class))
		{
			try {
				if (type.equals(Integer.class))	Integer.parseInt(value);
				else if (type.equals(Long.class)) Long.parseLong(value);
				else if (type.equals(Double.class)) Double.parseDouble(value);
				else if (type.equals(Float.class)) Float.parseFloat(value);
				else if (type.equals(Short.class)) Short.parseShort(value);
				else if (type.equals(Byte.class)) Byte.parseByte(value);
			} catch (NumberFormatException e) {
				return ERROR_NUMBER_PARSING;
			}				
		}
		return Status.OK_STATUS;    	
    }
        
	/**
	 * Validates a whole property value. Passing -100 for both indexes leaves the stored value
	 * unindexed, since only an index of zero or more selects an item.
	 */
	public static IStatus validatePropertyValue(OMAbstractModelElement el, String propName, String propValue)
	{
		return validatePropertyValue(el, propName, -100, -100, propValue);
	}
	
	/**
	 * Validates propValue for propName on el. arrayItemIndex picks an item of an array or list
	 * property, and valueListItemIndex picks an entry of a value list; each is ignored when
	 * negative. Returns OK when every check passes, or at once when el or propName is null.
	 */
	public static IStatus validatePropertyValue(OMAbstractModelElement el, String propName, int arrayItemIndex, int valueListItemIndex, String propValue)
	{	
		try {
			if (el == null || propName == null)
				return Status.OK_STATUS;
			
			// Only a required property refuses a null or whitespace-only value here. Other blank
			// values go on to the checks below, where any numeric parse that is not caught locally
			// ends in ERROR_UNKNOWN.
			if ((propValue == null || propValue.trim().length() == 0) && isRequiredProperty(el.getClass(), propName))
				return ERROR_EMPTY_MANDATORY_FIELD;
			
			// The stored value is read only to learn its runtime type, which decides how propValue
			// must parse in checkValueType.
			Object currentPropertyValue = ModelUtilities.getPropertyValue(el, propName);
			// An index selects one item from a List, an Object array or a double array. A double
			// item is boxed to Double, so the text must then parse as a double. Any other value
			// type is kept whole, and an index past the end throws and yields ERROR_UNKNOWN.
			if (arrayItemIndex >= 0)
			{
				if (currentPropertyValue instanceof List)
					currentPropertyValue = ((List<?>) currentPropertyValue).get(arrayItemIndex);
				else if (currentPropertyValue instanceof Object[])
					currentPropertyValue = ((Object[]) currentPropertyValue)[arrayItemIndex];
				else if (currentPropertyValue instanceof double[])
					currentPropertyValue = ((double[]) currentPropertyValue)[arrayItemIndex];
			}
			
			if (valueListItemIndex >= 0)
			{
				// The value-list index is applied after the array index, so it picks an entry
				// inside the item already selected.
				if (ValueListUtils.isValueList(currentPropertyValue))
					currentPropertyValue = ValueListUtils.getValue(currentPropertyValue, valueListItemIndex);
			}
			    			
			// Reference-valued properties skip the type check, so any text goes on to the
			// remaining checks.
			if (currentPropertyValue instanceof IReference)
			{
				@SuppressWarnings("unused")
				String currentPropertyValueName = ((IReference) currentPropertyValue).getElementName();
			}			
			else if (currentPropertyValue != null)
			{			
				// For these angle properties, the text is first looked up in
				// AngleUtils.radiansToDegrees. On a hit, propValue is replaced by the mapped text,
				// and that replacement is what the type check and the later angle range checks
				// see.
				if(propName.equals("Rotation") || propName.equals("CRANE_JIB_ANGLE") || propName.equals("CRANE_BLOCKED_ZONE_START_ANGLE"))
				{
					String degrees = AngleUtils.radiansToDegrees.get(propValue);
					if (degrees != null)
					{
						propValue = degrees;
					}
				}
		    	// Runs only for a stored value that is neither null nor a reference; a null stored
		    	// value skips the type check, since its type is unknown.
		    	IStatus valueResult = checkValueType(currentPropertyValue.getClass(), propValue, propName);
				if (!valueResult.isOK())
		    	{
		    		return valueResult;
		    	}			
			}
			
			if (propName.equals("Name"))
			{				
				// Names are checked against the element's container. A statistics item is checked
				// in its parent's parent, and any other element in its own parent. A null result
				// counts as passing.
				IStatus basicValidation = ElementNameValidation.elementNameValidation(propValue, el, (IContainer) (el instanceof OMStatisticsItem ? el.getParent() : el).getParent());
				if (basicValidation != null && !basicValidation.isOK())
					return basicValidation;
			}
						
		    // From here down to the histogram checks, the branches form one else-if chain, so only
		    // the first branch whose test matches runs. For example, an OMParameter never reaches
		    // the slider, model-time or line-width branches. The separate ifs after the chain run
		    // whatever happened here.
		    if ("Java Package Name".equals(propName))
		    {
		    	if (el instanceof OMModel)
				{
					// A model's package must differ from that of every other model in the
					// workspace, skipping the model itself, and from the package of every library.
					for(OMModel model : MireMexWorkspace.getGlobalContext().getModels())
						if (!el.equals(model) && model.getJavaPackageName().equals(propValue))
							return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					
					// Additional validation for collision with library
					for(OMLibrary libMdl:MireMexWorkspace.getGlobalContext().getLibraries()){
						if(libMdl.getLibrary().getJavaPackageName().equals(propValue)){
							return ERROR_UNACCEPTABLE_FIELD_CONTENT;
						}
					}			
				}
		    }
		    else if (propName.equals("Repeat time"))
		    {
		    	try
		    	{
			    	long repeatTime = Long.parseLong(propValue);
			    	// Values below 1, such as 0 or -5, are refused. Text that is not a whole
			    	// number passes this check silently.
			    	if (repeatTime < 1) 
			    	{
			    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
			    	}		    		
		    	} catch (NumberFormatException e)
		    	{}
		    }
		    else if (propName.equals("Dataset Samples To Keep"))
		    {
		    	try
		    	{
			    	long value = Long.parseLong(propValue);
			    	// The same rule as for repeat time: at least 1 when the text is a whole
			    	// number, and no verdict otherwise.
			    	if (value < 1) 
			    	{
			    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
			    	}	
		    	}
		    	catch (NumberFormatException e)
		    	{}
		    }
		    else if (propName.equals("Elements limit value"))
		    {
		    	try
		    	{
			    	int value = Integer.parseInt(propValue);
			    	// The same lower bound of 1, parsed as an int, so a number beyond the int
			    	// range is skipped rather than refused.
			    	if (value < 1) 
			    	{
			    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
			    	}	
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		// No action
		    	}
		    }
		    
		    else if (el instanceof OMParameter)
		    {
		    	if ("Parameter Editor Minimum Value".equals(propName) || "Parameter Editor Maximum Value".equals(propName))
		    	{
		    		// A new editor minimum must stay strictly below the editor's stored maximum,
		    		// and a new maximum strictly above the stored minimum. With stored bounds 0
		    		// and 10, a minimum of 10 or a maximum of 0 is refused. No local catch covers
		    		// these parses, so non-numeric text ends in ERROR_UNKNOWN.
		    		OMParameterEditor editor = ((OMParameter) el).getParamEditor();
		    		        
					String editorMinSrt = editor.getMinSliderValue();
					String editorMaxSrt = editor.getMaxSliderValue();
					double editorMin = Double.parseDouble(editorMinSrt);
					double editorMax = Double.parseDouble(editorMaxSrt);
					if ("Parameter Editor Minimum Value".equals(propName))
					{
						double min = Double.parseDouble(propValue);
						if (min >= editorMax)
							return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					}
					else if ("Parameter Editor Maximum Value".equals(propName))
					{
						double max = Double.parseDouble(propValue);
						if (max <= editorMin)
							return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					}
		    	}
		    }		    
		    else if (el instanceof OMSlider)
		    {
		    	if (propName.equals("Step"))
				{
					try
					{
				    	double step = Double.parseDouble(propValue.trim());
				    	// Written as a negated comparison so that NaN, which parseDouble accepts,
				    	// is refused along with negative steps.
				    	if (!(step >= 0)) 
				    	{
				    		return ERROR_OUT_OF_RANGE;
				    	}	
				    }
					catch (NumberFormatException e)
					{}
				}				
		    }		    
		    else if (el instanceof IModelTimePropertiesProvider)
			{
				// An initial time at or after the final time is refused only when the run stops at
				// a set time. For example, with final time 100 and STOP_AT_TIME, an initial time
				// of 100 is refused, but with another stop option it passes.
				if (propName.equals("Initial Time"))
				{
					try
					{
				    	double initialTime = Double.parseDouble(propValue);
						var proeprties = ((IModelTimePropertiesProvider)el).getModelTimeProperties();
				    	if (initialTime >= proeprties.getFinalTime())
				    	{
				    		if (proeprties.getStopOption() == StopOptionsEnum.STOP_AT_TIME)
				    			return ERROR_UNACCEPTABLE_FIELD_CONTENT;
				    	}	
				    }
					catch (NumberFormatException e)
					{}
				}
				else if (propName.equals("Final Time"))
				{
					try
					{
						// The final time must be strictly greater than the stored initial time
						// whatever the stop option; text that is not a number is not judged here.
						double finalTime = Double.parseDouble(propValue);
						var proeprties = ((IModelTimePropertiesProvider)el).getModelTimeProperties();
						if (proeprties.getInitialTime() >= finalTime)
				    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
				    }
					catch (NumberFormatException e)
					{}
				}
				
				// Reached only by experiments that are also IModelTimePropertiesProvider, since it
				// sits inside that branch. These parses have no local catch.
				if (el instanceof MultipleRunsExperiment)
				{
					if (propName.equals("Experiment Minimum Replications"))
					{
						int minReplicationsValue = Integer.parseInt(propValue); 
						int maxReplicationsValue = ((MultipleRunsExperiment)el).getReplicationProperties().getMaximumReplication();
						// Minimum replications must be at least 2 and no more than the stored
						// maximum. With a maximum of 10, values 1 and 11 are refused, while 2 to
						// 10 pass.
						if(minReplicationsValue < 2 || minReplicationsValue > maxReplicationsValue)
				    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					}
					else if (propName.equals("Experiment Maximum Replications"))
					{
						int minReplications = ((MultipleRunsExperiment)el).getReplicationProperties().getMinimumReplication();
						int maxReplicationsValue = Integer.parseInt(propValue);
						// The maximum may equal the stored minimum but may not fall below it.
						if(maxReplicationsValue < minReplications)
				    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					}
					else if (propName.equals("Experiment Confidence Error Percent"))
					{
						double confidenceErrorPercent = Double.parseDouble(propValue);
						// The confidence error must lie strictly between 0 and 1, such as 0.05;
						// the negated comparisons also refuse NaN.
						if(!(confidenceErrorPercent > 0) || !(confidenceErrorPercent < 1))
				    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					}
				}
			}
		    else if (el instanceof OMModel)
		    {
				if (propName.equals("Model Time Accuracy"))
				{
					try
					{
						// Time accuracy may not exceed the stored fixed time step; a step of 0.1
						// refuses an accuracy of 0.5. Text that cannot be parsed is logged and
						// then passes this branch.
						double modelTimeAccuracy = Double.parseDouble(propValue);
				    	double modelFixedTimeStep = ((OMModel)el).getFixedTimeStep();
				    	if(modelTimeAccuracy > modelFixedTimeStep){
				    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
				    	}
				    }
					catch (NumberFormatException e)
					{
						ErrorHandlingUtils.log(e);
					}
				}
				else if (propName.equals("Model Fixed Time Step"))
				{
					try
					{
				    	// The mirror rule: a new fixed time step may not be smaller than the
				    	// stored time accuracy.
				    	double modelFixedTimeStep = Double.parseDouble(propValue);
				    	double modelTimeAccuracy = ((OMModel)el).getTimeAccuracy();
				    	if(modelTimeAccuracy > modelFixedTimeStep){
				    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
				    	}				    	
				    }
					catch (NumberFormatException e)
					{
						ErrorHandlingUtils.log(e);
					}
				}
		    }
		    else if ((el instanceof OMAbstractLineStyledShape || el instanceof OMAbstractAreaMarkup || el instanceof OMWall) && propName.equals("Line Width"))
		    {
				// Line width of shapes, area markups and walls must lie between 0 and 72
				// inclusive. The general Line Width check further down only adds that the value
				// may not be negative.
				double width = Double.parseDouble(propValue);
				if (width < 0 || width > 72) {
			    	return ERROR_OUT_OF_RANGE;
				}
		    }
		    
		    else if (propName.equals("Approximation Order"))
		    {
		    	// Chosen by the property name alone, and the element is cast to OMTableFunction.
		    	// Unless the table loads from a database, the order must stay below the number of
		    	// points: with 5 points, orders 0 to 4 pass and 5 is refused.
		    	OMTableFunction omTableFunction = ((OMTableFunction) el);
		    	int pointsCount = omTableFunction.getValues().size();
		    	int approxOrder = Integer.parseInt(propValue);
		    	
		    	if(!omTableFunction.isLoadFromDatabase())
		    	{
			    	if(approxOrder < 0 || approxOrder >= pointsCount){
			    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
			    	}
		    	}
		    }
		    else if (el instanceof OMHistogram2DData)
		    {
		    	// Each bound is compared with the stored opposite bound, and From must be strictly
		    	// below To. If either text is not a plain number, such as an expression, the
		    	// comparison is skipped.
		    	OMHistogram2DData omHistogram2DData = (OMHistogram2DData) el;
		    	if (propName.equals("Histogram Data 2d Horizontal Range From Code"))
		    	{
		    		try
		    		{
		    			if (Double.parseDouble(propValue) >= Double.parseDouble(omHistogram2DData.getHorizontalRangeToExpression()))
		    				return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    		}
		    		catch (NumberFormatException e)
		    		{}
		    	}
		    	else if (propName.equals("Histogram Data 2d Horizontal Range To Code"))
		    	{
		    		try
		    		{
		    			double histDataHorizontalRangeTo = Double.parseDouble(propValue);
		    			if (Double.parseDouble(omHistogram2DData.getHorizontalRangeFromExpression()) >= histDataHorizontalRangeTo)
		    				return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    		}
		    		catch (NumberFormatException e)
		    		{}
		    	}
		    	else if (propName.equals("Histogram Data 2d Vertical Range From Code"))
		    	{
		    		try
		    		{
		    			if (Double.parseDouble(propValue) >= Double.parseDouble(omHistogram2DData.getVerticalRangeToExpression()))
		    				return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    		}
		    		catch (NumberFormatException e)
		    		{}
		    	}
		    	else if (propName.equals("Histogram Data 2d Vertical Range To Code"))
		    	{
		    		try
		    		{
		    			double histDataVerticalRangeTo = Double.parseDouble(propValue);
		    			if (Double.valueOf(omHistogram2DData.getVerticalRangeFromExpression()) >= histDataVerticalRangeTo)
		    				return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    		}
		    		catch (NumberFormatException e)
		    		{}
		    	}
		    }
		    
		    // The checks from here on are separate ifs, so several can apply to one property, and
		    // each runs whichever branch of the chain above matched.
		    if (el instanceof OMRackStorage)
		    {		    	
		    	OMRackStorage omRackStorage = (OMRackStorage) el;
		    	if (propName.equals("STORAGE_NUMBER_OF_BAYS")
		    			|| propName.equals("STORAGE_NUMBER_OF_CELLS_PER_SLOT")
		    			|| propName.equals("STORAGE_NUMBER_OF_UNITS")
		    			|| propName.equals("STORAGE_NUMBER_OF_SHELVES")
		    			|| propName.equals("Storage Cells between Legs"))
		    	{
		    		// The counts of bays, cells, units, shelves and cells between legs must each
		    		// be at least 1.
		    		if (Integer.parseInt(propValue) < 1)
					{
						return ERROR_UNACCEPTABLE_FIELD_CONTENT;
					}
		    	}
		    	else if (propName.equals("Angle"))
		    	{
		    		// The rack angle must be at least 0 and below 90; the general angle checks
		    		// further down also see this value.
		    		double angle = Double.parseDouble(propValue);
		    		if (angle < 0 || angle >= 90)
		    		{
		    			return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    		}
		    	}
		    }
		    
		    if (el instanceof OMParkingLot)
		    {
		    	if (propName.equals("Parking Space Angle"))
		    	{
		    		// A parking space angle is a whole number of degrees from 30 to 89 inclusive.
		    		int angle = Integer.parseInt(propValue);
		    		if (angle < 30 || angle > 89)
		    		{
		    			return ERROR_OUT_OF_RANGE;
		    		}
		    	}
		    }		    
		    
		    if (el instanceof OMOptimizationExperiment)
		    {
		    	if (propName.equals("Optimization Experiment Iteration Count"))
		    	{
		    		// An optimization needs at least 2 iterations.
		    		int iterationCount = Integer.parseInt(propValue);
		    		if (iterationCount < 2)
		    			return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    	}
		    }
		    
		    if (el instanceof OMGISMap)
		    {
		    	if (propName.equals("Scale"))
		    	{
		    		// The scale must lie within the inclusive bounds that GISUtils returns for
		    		// this map, reading index 0 as the lower bound and index 1 as the upper bound.
		    		float[] scaleMinMaxPercentInverse = GISUtils.getMinMaxProjectionScaleInv((OMGISMap)el);
		    		double scale = Double.valueOf(propValue);
		    		if (scale < scaleMinMaxPercentInverse[0] || scale > scaleMinMaxPercentInverse[1])
		    			return ERROR_OUT_OF_RANGE;
		    	}
		    	else if (propName.equals("Tile URL"))
		    	{
		    		String tileUrl = propValue;
		    		// The template must contain the substrings zoom, x and y somewhere. As these
		    		// are plain substring tests, any letter x or y in the text meets them.
		    		if (!tileUrl.contains("zoom") || !tileUrl.contains("x") || !tileUrl.contains("y"))
		    			return new Status(IStatus.ERROR, "com.miremex.core8", bd.hg);
		    	}
		    }
		    
		    if ((el instanceof OMHistogramExpression || el instanceof OMPlotExpression) && propName.equals("Item Line Width"))
		    {
		    	// An item line width is a whole number from 0 to 72 inclusive.
		    	int lineWidth = Integer.parseInt(propValue);
		    	if (lineWidth < 0 || lineWidth > 72){
			    	return ERROR_OUT_OF_RANGE;
		    	}
		    }
		    
		    if (el instanceof OMHistogramData && (propName.equals("Histogram Data Low Percent") || propName.equals("Histogram Data High Percent")))
		    {
		    	// A histogram percent is a whole number from 0 to 100 inclusive.
		    	int percent = Integer.parseInt(propValue);
		    	if(percent < 0 || percent > 100)
			    	return ERROR_OUT_OF_RANGE;
		    }

		    // Size-like values may not be negative on any element. For charts, the new value is
		    // then compared with the room the chart leaves for it.
		    if (propName.equals("Legend Size") ||
		    	propName.equals("Width") || propName.equals("Height") || propName.equals("Radius") || propName.equals("Radius X") || propName.equals("Radius Y")  || propName.equals("Far Clipping Distance") ||
		    	propName.equals("Line Width") ||
		    	
		    	propName.equals("Chart Area Width") || propName.equals("Chart Area Height") || propName.equals("Chart Area X Offset") || propName.equals("Chart Area Y Offset"))
		    	
		    {
		    	double v = Double.parseDouble(propValue);    //  If this is thrown ,then the CORE will catch and handle.
		    	if (v < 0) {
		    		return ERROR_OUT_OF_RANGE;
		    	}
		    	else 
		    	{
		    		if (el instanceof OMAbstractChart) {
		    			OMAbstractChart chart = (OMAbstractChart)el;
		    			if (propName.equals("Width")) 
			    		{
		    				// A new chart width must be at least the current margin around the
		    				// chart area. A width of 400 with an area of 300 leaves 100, so a new
		    				// width of 90 is refused.
		    				if (chart.getWidth() - chart.getChartArea().getWidth() > v) {
		    					return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.gf, null);
		    				}
			    		}
		    			else if (propName.equals("Height"))
			    		{
		    			 	// The same rule vertically: the new height must cover the height the
		    			 	// chart currently uses outside its area.
		    			 	if (chart.getHeight() - chart.getChartArea().getHeight() > v) {
		    			 		return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ia, null);
		    			 	}
			    		}
		    			else if (propName.equals("Chart Area Width"))
			    		{
		    			 	// The area may use the chart width minus its x offset, less the legend
		    			 	// size when a shown legend sits west or east. For example, width 400,
		    			 	// offset 50 and an east legend of 100 leave 250, so an area width of
		    			 	// 260 is refused.
		    			 	double space = chart.getWidth() - chart.getChartArea().getXOffset();
		    			 	if (chart.isShowLegend() && (chart.getLegend().getPlace() == PlaceEnum.WEST || chart.getLegend().getPlace() == PlaceEnum.EAST))
		        				space -= chart.getLegend().getSize();
		    			 	if (space < v) {
		    			 		return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.hf, null);
		    			 	}
			    		}
		    			else if (propName.equals("Chart Area Height"))
			    		{
		    			 	// The vertical counterpart, in which a shown legend reduces the room
		    			 	// only when it sits north or south.
		    			 	double space = chart.getHeight() - chart.getChartArea().getYOffset();
		    			 	if (chart.isShowLegend() && (chart.getLegend().getPlace() == PlaceEnum.SOUTH || chart.getLegend().getPlace() == PlaceEnum.NORTH))
		        				space -= chart.getLegend().getSize();
		    			 	if (space < v) {
		    			 		return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ck, null);
		    			 	}
			    		}
		    			else if (propName.equals("Chart Area X Offset"))
			    		{
		    			 	// The x offset may use the width the area does not take, again less a
		    			 	// west or east legend. Width 400, area 300 and a legend of 60 leave 40
		    			 	// for the offset.
		    			 	double space = chart.getWidth() - chart.getChartArea().getWidth();
		    			 	if (chart.isShowLegend() && (chart.getLegend().getPlace() == PlaceEnum.WEST || chart.getLegend().getPlace() == PlaceEnum.EAST))
		        				space -= chart.getLegend().getSize();
		    			 	if (space < v) {
		    			 		return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ai, null);
		    			 	}
			    		}
		    			else if (propName.equals("Chart Area Y Offset"))
			    		{
		    			 	// The y offset may use the height the area does not take, less a shown
		    			 	// north or south legend.
		    			 	double space	= chart.getHeight() - chart.getChartArea().getHeight();
		    			 	if (chart.isShowLegend() && (chart.getLegend().getPlace() == PlaceEnum.SOUTH || chart.getLegend().getPlace() == PlaceEnum.NORTH))
		        				space -= chart.getLegend().getSize();
		    			 	if (space < v) {
		    			 		return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.jg, null);
		    			 	}
			    		}
		    			else if (propName.equals("Legend Size") && (chart.isShowLegend())) 
		        		{
		        			// The legend must fit in the space left on its side of the area. For
		        			// north or south, that is the height minus the area height and y
		        			// offset; for west or east, the width minus the area width and x
		        			// offset. Any other place leaves space 0, so only a size of 0 passes
		        			// there.
		        			double space = 0;
		        			switch(chart.getLegend().getPlace()) {
		        			case NORTH:
		        			case SOUTH:
		        				space = chart.getHeight() - chart.getChartArea().getHeight() - chart.getChartArea().getYOffset();
		        				break;
		        			case WEST:
		        			case EAST:
		        				space = chart.getWidth() - chart.getChartArea().getWidth() - chart.getChartArea().getXOffset();
			        			break;
		        			default:
		        				break;
		        			}
		        			if (space < v) {
		        				return new Status(IStatus.ERROR, "com.miremex.core8", 0, bd.ml, null);
		        			}
		        		}
		    		}
		    	}
		    }
		    
			    if (propName.equals("Font Size") ||
			    	propName.equals("Maximum Memory")	||
			    	propName.equals("Histogram Data Number Of Intervals") || propName.equals("Experiment Replications Per Iteration") || propName.equals("Experiment Minimum Replications") || propName.equals("Experiment Maximum Replications")) {
			    	// These whole-number settings may not be negative; text that is not an int
			    	// ends in ERROR_UNKNOWN.
			    	int v = Integer.parseInt(propValue);    //  If this is thrown,then the CORE will catch and handle.
			    	if (v < 0) {
			    		return ERROR_OUT_OF_RANGE;
			    	}
			    }		    
		    
		    if (propName.equals("Rotation") || propName.equals("Start Angle") || propName.equals("Angle"))
		    {
		    	// Angles must lie between -360 and 360 inclusive, and this includes a Rotation
		    	// already mapped from radians above.
		    	float angle = Float.parseFloat(propValue);
		    	if (angle < -360 || angle > 360 )
					return ERROR_OUT_OF_RANGE;
		    }
		    
		    if (el instanceof OMObject3D && "Scale".equals(propName))
		    {
		    	try
		    	{
			    	// A 3D object's scale is a whole percentage with an optional trailing percent
			    	// sign. For example, 150% and 150 pass, 0% is out of range, and 1.5 is refused
			    	// as unacceptable.
			    	if (propValue.endsWith("%"))
			    	{
			    		propValue = propValue.substring(0, propValue.length() - 1);
			    	}
			    	int scale = Integer.parseInt(propValue);
			    	if (scale <= 0)
			    	{
			    		return ERROR_OUT_OF_RANGE;
			    	}
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    	}
		    }
		    
		    if ("Attenuation Constant Value".equals(propName) || "Attenuation Linear Value".equals(propName) || "Attenuation Quadratic Value".equals(propName) || "Drop Off Rate".equals(propName))
		    {
		    	try
		    	{
			    	// Attenuation values and drop-off rate may not be negative, and the negated
			    	// comparison also refuses NaN. Unlike many checks above, text that is not a
			    	// number is refused here rather than passed.
			    	float angle = Float.parseFloat(propValue);
			    	if (!(angle >= 0))
			    	{
			    		return ERROR_OUT_OF_RANGE;
			    	}
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    	}
		    }
		    if ("Cut Off Angle".equals(propName))
		    {
		    	try
		    	{
			    	// The cut-off angle is limited to 0 to 90 inclusive, with NaN refused by the
			    	// negated comparisons.
			    	float angle = Float.parseFloat(propValue);
			    	if (!(angle >= 0) || !(angle <= 90))
			    	{
			    		return ERROR_OUT_OF_RANGE;
			    	}
		    	}
		    	catch (NumberFormatException e)
		    	{
		    		return ERROR_UNACCEPTABLE_FIELD_CONTENT;
		    	}
		    }    
		    
		    if (propName.equals("Start Angle") || propName.equals("Angle"))
		    {
		    	double angle = Double.parseDouble(propValue);
		    	if (angle < -360 || angle > 360 )
					return ERROR_OUT_OF_RANGE;
		    }
		    
		    if (el instanceof OMFileChooser && propName.equals("File Name"))
		    {
		    	// Only a bare file name is allowed: a slash or backslash anywhere, as in
		    	// data/in.csv, gives ERROR_FILE_IN_SUBFOLDER.
		    	int unixPos = propValue.indexOf('/');
		    	int winPos = propValue.indexOf('\\');
		    	if (unixPos >= 0 || winPos >= 0)
		    	{
		    		return ERROR_FILE_IN_SUBFOLDER;
		    	}
		    }
		    
			if (el instanceof OMModel)
			{
				if (propName.equals("Model Absolute Accuracy") || propName.equals("Model Relative Accuracy") ||	propName.equals("Model Time Accuracy") ||propName.equals("Model Fixed Time Step"))
				{
					// All four model accuracy and step values must be non-negative, in addition to
					// the accuracy-versus-step rule above.
					double value = Double.parseDouble(propValue);
					if (value < 0)
						return ERROR_OUT_OF_RANGE;
				}
			}
			
			if (el instanceof OMExperiment && propName.equals("Optimization Experiment Iteration Count"))
			{
				// Applies to any OMExperiment, and adds a non-negative bound next to the
				// at-least-2 rule for optimization experiments above.
				double value = Double.parseDouble(propValue);
				if (value < 0)
					return ERROR_OUT_OF_RANGE;
			}
			
			if (el instanceof OMModel && (propName.equals("Java Package Name")))
			{
				// Package syntax is checked after the uniqueness check against models and
				// libraries. The result, a com.miremex.util.Status, is converted to an Eclipse
				// IStatus for the caller.
				com.miremex.util.Status validateJavaPackageName = CodeParsingUtils.validateJavaPackageName(propValue);
				if (!validateJavaPackageName.isOK())
					return StatusConverter.toEclipse(validateJavaPackageName);
			}
			// The agents' speed, their network's values and an agent's initial location are code that
			// the generated agent computes: text that is no Java expression ("5 m/s") is refused, a
			// blank location value is not given.
			if (el instanceof OMActiveObjectClass && List.of("Velocity Code", "Connections Per Agent Code", "Connections Range Code", "Neighbor Link Fraction Code", "M Code").contains(propName) || el instanceof OMEmbeddedObject && propValue != null && !propValue.isBlank()
					&& List.of("X Code", "Y Code", "Z Code", "Latitude Code", "Longitude Code", "Column Code", "Row Code").contains(propName))
			{
				// Because && binds tighter than ||, the blank-value exemption covers only the
				// embedded-object properties, so an agent class's speed or network code is parsed
				// even when blank. A result that is a whole compilation unit, or that carries the
				// MALFORMED flag, is refused.
				ASTNode expression = CodeParsingUtils.parseJavaExpression(propValue);
				if (expression instanceof CompilationUnit || (expression.getFlags() & ASTNode.MALFORMED) != 0)
					return ERROR_UNACCEPTABLE_FIELD_CONTENT;
			}
			// The syntax of a dimension range is judged entirely by
			// IndicatorManager.validateDimensionRange.
			if (el instanceof OMDimension && propName.equals("Dimension range"))
				if (!IndicatorManager.validateDimensionRange(propValue))
					return new Status(IStatus.ERROR, "com.miremex.core8", bd.ne);
			if (propName.equals("Usd Path") && propValue != null && !propValue.isBlank())
			{
				// A USD path is checked only when it is not blank, so an empty value is accepted.
				if (!OmniverseHelper.isValidUsdPath(propValue))
					return new Status(IStatus.ERROR, "com.miremex.core8", bd.ec);
			}
			if (propName.equals("Usd Model") || propName.equals("Usd Scene Path"))
			{
				// The model's connector is looked up first, because whether the path is checked as
				// a live-session path depends on it; blank values still pass.
				OMOmniverseConnector omniverseConnector = ModelUtilities.getModelOmniverseConnector(el.getModel());
				if (propValue != null && !propValue.isBlank())
				{
					if (!OmniverseHelper.isValidPath(propValue, ModelUtilities.isOmniverseLiveSessionConnection(omniverseConnector)))
						return new Status(IStatus.ERROR, "com.miremex.core8", bd.gk);
				}
			}

		// Reached only when every check that applied has passed.
		return Status.OK_STATUS;
		} catch (Throwable e) {
			// log exception
			ErrorHandlingUtils.log(e);
			// Any throwable, including the NumberFormatException from the many parses above
			// without a local catch, is logged and reported as the unacceptable-content status.
			return UserInputValidator.ERROR_UNKNOWN;
		}
	}

}
