package com.miremex.serialization;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.CodeUnitValue;
import com.miremex.objectmodel.elements.ICodeUnitValue;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.AbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.IPolylineModel;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.graphical.action.AbstractActionElement;
import com.miremex.objectmodel.elements.graphical.action.AbstractLoop;
import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.objectmodel.elements.graphical.action.Break;
import com.miremex.objectmodel.elements.graphical.action.Code;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.objectmodel.elements.graphical.action.DoWhileLoop;
import com.miremex.objectmodel.elements.graphical.action.ForLoop;
import com.miremex.objectmodel.elements.graphical.action.LocalVariable;
import com.miremex.objectmodel.elements.graphical.action.Return;
import com.miremex.objectmodel.elements.graphical.action.WhileLoop;
import com.miremex.objectmodel.elements.graphical.analysis.charts.LabelFormatEnum;
import com.miremex.objectmodel.elements.graphical.connections.Flow;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.graphical.connections.IConnection;
import com.miremex.objectmodel.elements.graphical.statechart.AbstractStateChartElement;
import com.miremex.objectmodel.elements.graphical.statechart.Branch;
import com.miremex.objectmodel.elements.graphical.statechart.EntryPoint;
import com.miremex.objectmodel.elements.graphical.statechart.FinalState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryState;
import com.miremex.objectmodel.elements.graphical.statechart.HistoryStateTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.InitialStatePointer;
import com.miremex.objectmodel.elements.graphical.statechart.MessageFilterTypeEnum;
import com.miremex.objectmodel.elements.graphical.statechart.State;
import com.miremex.objectmodel.elements.graphical.statechart.Transition;
import com.miremex.objectmodel.elements.graphical.statechart.TriggerEnum;
import com.miremex.objectmodel.elements.graphical.variables.AuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.CollectionVariable;
import com.miremex.objectmodel.elements.graphical.variables.FlowAuxVariable;
import com.miremex.objectmodel.elements.graphical.variables.HideCondition;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.graphical.variables.PlainVariable;
import com.miremex.objectmodel.elements.graphical.variables.StockVariable;
import com.miremex.objectmodel.elements.graphical.variables.Variable;
import com.miremex.objectmodel.elements.units.RateUnits;
import com.miremex.objectmodel.elements.units.TimeUnits;
import com.miremex.ui.PolylineUtils;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.engine.Pair;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.PointList;
import org.eclipse.jdt.annotation.Nullable;
import org.jdom.Element;

/**
 * Static helpers that rebuild active object class content from JDOM elements. The element kind is
 * chosen by matching the "Class" attribute against a model class's simple name, so renaming one of
 * those classes changes which saved elements it can read.
 */
public class ActiveObjectClassSerializationUtil {

	private static final Map<String, String> unitNames;

	@Deprecated
	private static ALPVersion alpVersion;
	@Deprecated
	private static @Nullable
	BiConsumer<AbstractModelElement, org.jdom.Element> elementPostProcessor;

	/**
	 * Resolves the id references of an action element already created by parseActionElement. The
	 * referenced elements must already be registered in owner, or findActionElement cannot find
	 * them. Expects a "Properties" child. A non-numeric id prints a stack trace and leaves only
	 * that link unset; the remaining links are still processed.
	 */
	private static void linkActionElement(org.jdom.Element xmlElement, AbstractActionElement element,
											ActiveObjectClass owner) {

		org.jdom.Element properties = xmlElement.getChild("Properties");

		// link previous and next
		String prev = properties.getAttributeValue("Previous");
		if (prev != null) {
			try {
				long previousElementId = Long.parseLong(prev);
				AbstractActionElement previousElement = owner.findActionElement(previousElementId);
				element.setPrevious(previousElement);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String next = properties.getAttributeValue("Next");
		if (next != null) {
			try {
				long nextElementId = Long.parseLong(next);
				AbstractActionElement nextElement = owner.findActionElement(nextElementId);
				element.setNext(nextElement);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Decisions also carry "TrueAction" and "FalseAction" branch targets, and loops carry a
		// "BodyAction" entry. All are resolved by id in the same way as "Previous" and "Next".
		if (element instanceof Decision) {
			Decision decision = (Decision) element;
			// set true/false next
			String t = properties.getAttributeValue("TrueAction");
			if (t != null) {
				try {
					AbstractActionElement trueNext = owner.findActionElement(Long.parseLong(t));
					decision.setTrueAction(trueNext);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			String f = properties.getAttributeValue("FalseAction");
			if (f != null) {
				try {
					AbstractActionElement falseNext = owner.findActionElement(Long.parseLong(f));
					decision.setFalseAction(falseNext);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		} else if (element instanceof AbstractLoop) {
			AbstractLoop loop = (AbstractLoop) element;
			String body = properties.getAttributeValue("BodyAction");
			if (body != null) {
				try {
					AbstractActionElement bodyAction = owner.findActionElement(Long.parseLong(body));
					loop.setBodyAction(bodyAction);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Sets parent and connections for newly created state chart element.
	 */
	private static void linkStateChartElement(org.jdom.Element actionElementRoot, AbstractStateChartElement element,
											  ActiveObjectClass owner) {

		// set parent
		AbstractStateChartElement parent = null;
		// Unlike the connection ids below, a malformed "ParentStateId" is not caught, so
		// NumberFormatException leaves this method. An id of zero or below means the element has
		// no parent.
		String parentId = actionElementRoot.getAttributeValue("ParentStateId");
		if (parentId != null) {
			long id = Long.parseLong(parentId);
			if (id > 0) {
				parent = owner.findStateChartElement(id);
			}
		} else {
			// no id, look the parent up by name
			parent = owner.findStateChartElement(actionElementRoot.getAttributeValue("ParentState"));
		}
		// Only a State can take children. A parent lookup that finds any other kind of element
		// leaves this element without a parent.
		if (parent != null && parent instanceof State) {
			State state = (State) parent;
			state.addChildElement(element);
			element.setParentState(state);
		}

		// Each end is linked from both sides: the connection stores its target or source, and that
		// element records the connection as incoming or outgoing. An end that is missing, unknown
		// or not IConnectable stays unset.
		if (element instanceof IConnection) {
			IConnection connection = (IConnection) element;

			org.jdom.Element properties = actionElementRoot.getChild("Properties");
			String target = properties.getAttributeValue("Target");
			if (target != null) {
				try {
					AbstractStateChartElement targetElement =
							owner.findStateChartElement(Long.parseLong(target));
					if (targetElement instanceof IConnectable) {
						connection.setTarget((IConnectable) targetElement);
						((IConnectable) targetElement).addIncomingConnection(connection);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			String source = properties.getAttributeValue("Source");
			if (source != null) {
				try {
					AbstractStateChartElement sourceElement =
							owner.findStateChartElement(Long.parseLong(source));
					if (sourceElement instanceof IConnectable) {
						connection.setSource((IConnectable) sourceElement);
						((IConnectable) sourceElement).addOutgoingConnection(connection);
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Builds an unlinked action element from its XML; linkActionElement sets its references later.
	 * Every known kind needs numeric "Width" and "Height" attributes, or parsing throws. An
	 * unrecognised "Class" value yields null.
	 */
	private static AbstractActionElement parseActionElement(org.jdom.Element actionElementRoot) {

		String type = actionElementRoot.getAttributeValue("Class");
		org.jdom.Element element = actionElementRoot.getChild("Properties");
		final AbstractActionElement actionElement;
		if (ActionChart.class.getSimpleName().equals(type)) {
			ActionChart actionChart = new ActionChart();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			actionChart.setWidth(width);
			actionChart.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				actionChart.setFillColor(parseFillColor(fillColor));
			}

			String access = element.getAttributeValue("AccessType");
			if (access != null) {
				actionChart.setAccess(AccessTypeEnum.parseAccessTypeEnum(access));
			}

			String staticFunction = element.getAttributeValue("StaticFunction");
			if (staticFunction != null) {
				actionChart.setStaticFunction(Boolean.parseBoolean(staticFunction));
			}

			String type1 = element.getChildText("ReturnType");
			actionChart.setReturnType(type1);

			// With no stored modificator, it is derived from the return type: "void" gives VOID,
			// while any other type, including a missing one, gives RETURNS_VALUE.
			String returnModificator = element.getChildText("ReturnModificator");
			if (returnModificator != null) {
				actionChart.setReturnModificator(ReturnModificatorEnum.valueOf(returnModificator));
			} else {
				if ("void".equals(actionChart.getReturnType())) {
					actionChart.setReturnModificator(ReturnModificatorEnum.VOID);
				} else {
					actionChart.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
				}
			}

			// Arguments keep the order of the "Parameter" children in the document.
			List children = element.getChildren("Parameter");
			ArrayList arguments = new ArrayList<>(children.size());

			for (Iterator iterator = children.iterator(); iterator.hasNext(); ) {
				org.jdom.Element arg = (org.jdom.Element) iterator.next();
				arguments.add(parseMethodArgument(arg));
			}

			actionChart.setArguments(arguments);
			actionElement = actionChart;
		} else if (Code.class.getSimpleName().equals(type)) {
			Code code = new Code();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			code.setWidth(width);
			code.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				code.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Code");
			if (codeArg != null) {
				code.setActionCode(codeArg.getText());
			}
			actionElement = code;
		} else if (Break.class.getSimpleName().equals(type)) {
			Break breakElement = new Break();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));
			// Boolean.parseBoolean returns false when the attribute is absent or is anything other
			// than "true", ignoring case. The same applies to "Constant", "CollectionIterator" and
			// "StaticFunction".
			boolean continueArg = Boolean.parseBoolean(element.getAttributeValue("Continue"));

			breakElement.setWidth(width);
			breakElement.setHeight(height);
			breakElement.setContinue(continueArg);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				breakElement.setFillColor(parseFillColor(fillColor));
			}
			actionElement = breakElement;
		} else if (LocalVariable.class.getSimpleName().equals(type)) {
			LocalVariable v = new LocalVariable();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			v.setWidth(width);
			v.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				v.setFillColor(parseFillColor(fillColor));
			}

			boolean constant = Boolean.parseBoolean(element.getAttributeValue("Constant"));
			v.setConstant(constant);

			String type1 = parseTypeName(element.getChildText("Type"));
			v.setType(type1);

			org.jdom.Element ie = element.getChild("InitialValue");
			if (ie != null) {
				v.setInitialValue(ie.getText());
			}
			actionElement = v;
		} else if (Return.class.getSimpleName().equals(type)) {
			Return returnElement = new Return();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			returnElement.setWidth(width);
			returnElement.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				returnElement.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element returnArg = element.getChild("Return");
			if (returnArg != null) {
				returnElement.setReturnCode(returnArg.getText());
			}
			actionElement = returnElement;
		} else if (Decision.class.getSimpleName().equals(type)) {
			Decision decision = new Decision();

			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));
			// "Appearance" is required for decisions; Integer.parseInt throws
			// NumberFormatException when it is absent or not an integer.
			int appearance = Integer.parseInt(element.getAttributeValue("Appearance"));

			decision.setWidth(width);
			decision.setHeight(height);
			decision.setAppearance(appearance);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				decision.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				decision.setConditionCode(codeArg.getText());
			}
			actionElement = decision;
		} else if (WhileLoop.class.getSimpleName().equals(type)) {
			WhileLoop whileLoop = new WhileLoop();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			whileLoop.setWidth(width);
			whileLoop.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				whileLoop.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				whileLoop.setConditionCode(codeArg.getText());
			}
			actionElement = whileLoop;
		} else if (DoWhileLoop.class.getSimpleName().equals(type)) {
			DoWhileLoop doWhileLoop = new DoWhileLoop();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			doWhileLoop.setWidth(width);
			doWhileLoop.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				doWhileLoop.setFillColor(parseFillColor(fillColor));
			}

			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				doWhileLoop.setConditionCode(codeArg.getText());
			}
			actionElement = doWhileLoop;
		} else if (ForLoop.class.getSimpleName().equals(type)) {
			ForLoop forLoop = new ForLoop();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			forLoop.setWidth(width);
			forLoop.setHeight(height);

			org.jdom.Element fillColor = element.getChild("FillColor");
			if (fillColor != null) {
				forLoop.setFillColor(parseFillColor(fillColor));
			}

			// Both loop forms are read whatever the flag says: initializer, condition and counting
			// for the counted form, item and collection for the iterator form. The flag only
			// selects which form applies.
			boolean collectionIterator = Boolean.parseBoolean(element.getAttributeValue("CollectionIterator"));
			forLoop.setCollectionIterator(collectionIterator);

			org.jdom.Element codeArg = element.getChild("Initializer");
			if (codeArg != null) {
				forLoop.setInitializerCode(codeArg.getText());
			}
			codeArg = element.getChild("Condition");
			if (codeArg != null) {
				forLoop.setConditionCode(codeArg.getText());
			}
			// The saved "Counting" element becomes the loop's iteration code.
			codeArg = element.getChild("Counting");
			if (codeArg != null) {
				forLoop.setIterationCode(codeArg.getText());
			}
			codeArg = element.getChild("Item");
			if (codeArg != null) {
				forLoop.setItemCode(codeArg.getText());
			}
			codeArg = element.getChild("Collection");
			if (codeArg != null) {
				forLoop.setCollectionCode(codeArg.getText());
			}
			actionElement = forLoop;
		} else {
			actionElement = null;
		}

		parseAGEAttributes(actionElement, actionElementRoot);

		org.jdom.Element comment = actionElementRoot.getChild("Comment");

		// comment
		if (comment != null) {
			actionElement.setComment(comment.getText());
		}
		return actionElement;
	}

	/**
	 * Returns null for a missing element. When alpVersion is null, the file is read in the
	 * 7.1.2-or-later format.
	 */
	private static ICodeUnitValue<?, TimeUnits> parseTimeValue(Model model, org.jdom.Element e) {
		if (e == null) {
			return null;
		}

		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return parseCodeValue(e);
		} else {
			// pre-7.1.2 models: plain text in the model's time unit
			String timeoutText = e.getText();
			// TimeUnits.valueOf throws IllegalArgumentException if the model's unit name is not a
			// constant of that enum.
			return timeoutText == null ? null : new CodeUnitValue(timeoutText, TimeUnits.valueOf(timeUnitName(model)));
		}
	}

	private static ICodeUnitValue<?, RateUnits> parseRateValue(Model model, org.jdom.Element e) {
		if (e == null) {
			return null;
		}

		if (alpVersion == null || alpVersion.compareTo(ALPVersion.ALP_VERSION_712) >= 0) {
			return parseCodeValue(e);
		} else {
			// pre-7.1.2 models: plain text in the model's time unit
			String rateText = e.getText();
			// A rate reuses the model's time unit name, so RateUnits needs a constant with the
			// same name as that time unit, or valueOf throws IllegalArgumentException.
			return rateText == null ? null : new CodeUnitValue(rateText, RateUnits.valueOf(timeUnitName(model)));
		}
	}

	/**
	 * Builds an unlinked state chart element; linkStateChartElement sets its parent and ends
	 * later. An unrecognised "Class" value yields null.
	 */
	private static AbstractStateChartElement parseStateChartElement(Model fromModel,
																	org.jdom.Element xmlElement) {
		String type = xmlElement.getAttributeValue("Class");
		org.jdom.Element element = xmlElement.getChild("Properties");
		final AbstractStateChartElement stateChartElement;

		if (State.class.getSimpleName().equals(type)) {
			State state = new State();
			double width = Double.parseDouble(element.getAttributeValue("Width"));
			double height = Double.parseDouble(element.getAttributeValue("Height"));

			state.setWidth(width);
			state.setHeight(height);

			org.jdom.Element entry = element.getChild("EntryAction");
			if (entry != null) {
				state.setEntryAction(entry.getText());
			}

			org.jdom.Element exit = element.getChild("ExitAction");
			if (exit != null) {
				state.setExitAction(exit.getText());
			}

			org.jdom.Element fill = element.getChild("FillColor");
			if (fill != null) {
				state.setFillColor(parseFillColor(fill));
			}
			stateChartElement = state;
		} else if (Transition.class.getSimpleName().equals(type)) {
			Transition transition = new Transition();

			// Transitions, entry points and initial state pointers need a "Points" child, because
			// parsePointList reads it without a null check.
			parsePointList(xmlElement.getChild("Points"), transition);

			// A malformed offset is logged and leaves the offset unset; the fallback below applies
			// only when the element is absent.
			org.jdom.Element iconOffset = xmlElement.getChild("IconOffset");
			if (iconOffset != null) {
				try {
					transition.setIconOffset(Double.parseDouble(iconOffset.getText()));
				} catch (NumberFormatException e) {
					ErrorHandlingUtils.log(e);
				}
			} else {
				// Our best guess
				transition.setIconOffset(Math.abs((PolylineUtils.getLength(transition.getPointList()) - 12.0) / 2.0));
			}

			String trigger = element.getAttributeValue("Trigger");
			if (trigger != null) {
				// The stored text must be an exact TriggerEnum constant name, or valueOf throws
				// IllegalArgumentException. The same holds for FilterType and the history state
				// Type.
				transition.setTrigger(TriggerEnum.valueOf(trigger));
			}

			ICodeUnitValue<?, TimeUnits> v = parseTimeValue(fromModel, element.getChild("Timeout"));
			if (v != null) {
				transition.setTimeout(v);
			}
			org.jdom.Element codeArg = element.getChild("Condition");
			if (codeArg != null) {
				transition.setCondition(codeArg.getText());
			}

			ICodeUnitValue<?, RateUnits> rate = parseRateValue(fromModel, element.getChild("Rate"));
			if (rate != null) {
				transition.setRate(rate);
			}

			codeArg = element.getChild("Action");
			if (codeArg != null) {
				transition.setAction(codeArg.getText());
			}

			codeArg = element.getChild("Guard");
			if (codeArg != null) {
				transition.setGuard(codeArg.getText());
			}

			codeArg = element.getChild("MessageType");
			if (codeArg != null) {
				transition.setMessageType(codeArg.getText());
			}

			// A missing "DefaultTransition" child reads as false.
			transition.setDefaultTransition(Boolean.parseBoolean(element.getChildText("DefaultTransition")));

			codeArg = element.getChild("FilterType");
			if (codeArg != null) {
				transition.setFilterType(MessageFilterTypeEnum.valueOf(codeArg.getText()));
			}
			codeArg = element.getChild("EqualsExpression");
			if (codeArg != null) {
				transition.setEqualsExpression(codeArg.getText());
			}
			codeArg = element.getChild("SatisfiesExpression");
			if (codeArg != null) {
				transition.setSatisfiesExpression(codeArg.getText());
			}
			stateChartElement = transition;
		} else if (EntryPoint.class.getSimpleName().equals(type)) {
			EntryPoint pt = new EntryPoint();
			parsePointList(xmlElement.getChild("Points"), pt);
			parseBoolean(element, "Logging", pt::setLogging);
			org.jdom.Element codeArg = element.getChild("Action");
			if (codeArg != null) {
				pt.setAction(codeArg.getText());
			}
			stateChartElement = pt;
		} else if (InitialStatePointer.class.getSimpleName().equals(type)) {
			InitialStatePointer pt = new InitialStatePointer();
			parsePointList(xmlElement.getChild("Points"), pt);

			org.jdom.Element codeArg = element.getChild("Action");
			if (codeArg != null) {
				pt.setAction(codeArg.getText());
			}
			stateChartElement = pt;
		} else if (HistoryState.class.getSimpleName().equals(type)) {
			HistoryState h = new HistoryState();

			String ht = element.getAttributeValue("Type");
			if (ht != null) {
				h.setType(HistoryStateTypeEnum.valueOf(ht));
			}

			org.jdom.Element entry = element.getChild("Action");
			if (entry != null) {
				h.setAction(entry.getText());
			}
			stateChartElement = h;
		} else if (Branch.class.getSimpleName().equals(type)) {
			Branch b = new Branch();

			org.jdom.Element entry = element.getChild("Action");
			if (entry != null) {
				b.setAction(entry.getText());
			}
			stateChartElement = b;
		} else if (FinalState.class.getSimpleName().equals(type)) {
			FinalState finalState = new FinalState();

			org.jdom.Element entry = element.getChild("Action");
			if (entry != null) {
				finalState.setAction(entry.getText());
			}
			stateChartElement = finalState;
		} else {
			stateChartElement = null;
		}
		parseStateChartAttributes(xmlElement, stateChartElement);
		return stateChartElement;
	}

	/**
	 * Points keep document order, and points for which parsePoint returns null are dropped. The
	 * resulting list replaces the model's current point list.
	 */
	private static void parsePointList(org.jdom.Element pointsElement, IPolylineModel model) {
		List children = pointsElement.getChildren("Point");
		org.eclipse.draw2d.geometry.PointList pointList = new org.eclipse.draw2d.geometry.PointList();
		for (Iterator iterator1 = children.iterator(); iterator1.hasNext(); ) {
			org.jdom.Element p = (org.jdom.Element) iterator1.next();
			org.eclipse.draw2d.geometry.Point point = parsePoint(p);
			if (point != null)
				pointList.addPoint(point);
		}
		model.setPointList(pointList);
	}

	private static void parseStateChartAttributes(org.jdom.Element xmlElement,
												  AbstractStateChartElement stateChartElement) {
		// like AGE attrs
		parseAGEAttributes(stateChartElement, xmlElement);
	}

	private static final String centimeterInchUnit = "CENTIMETER_INCH";
	private static final String meterFootUnit = "METER_FOOT";
	private static final String kilometerMileUnit = "KILOMETER_MILE";

	private static final Map<String, LabelFormatEnum> labelFormats;

	/**
	 * Builds a variable from the simple class name in "Class" and applies the common graphical
	 * attributes. An unrecognised name returns null. hideRequests is handed only to the parameter
	 * reader, and toPostProcess only to the flow reader, which fill them for the caller.
	 */
	public static Variable processVariableElement(org.jdom.Element element,
												  List<Pair<HideCondition, Long>> hideRequests, List<AbstractModelElement> toPostProcess) {
		AbstractGraphicalElement ae = null;

		final String type = element.getAttributeValue("Class");
		final org.jdom.Element properties = element.getChild("Properties");

		if (PlainVariable.class.getSimpleName().equals(type)) {
			ae = readPlainVariable(properties);
		} else if (FlowAuxVariable.class.getSimpleName().equals(type)) {
			ae = readFlowAuxVariable(properties);
		} else if (AuxVariable.class.getSimpleName().equals(type)) {
			ae = readAuxVariable(properties);
		} else if (StockVariable.class.getSimpleName().equals(type)) {
			ae = readStockVariable(properties);
		} else if (Parameter.class.getSimpleName().equals(type)) {
			ae = readParameter(properties, hideRequests);
		} else if (CollectionVariable.class.getSimpleName().equals(type)) {
			ae = readCollectionVariable(properties);
		} else if (Flow.class.getSimpleName().equals(type)) {
			ae = readFlow(properties, toPostProcess);
		}
		if (ae != null) {
			parseAGEAttributes(ae, element);
		}
		// Each reader above must return a Variable, or this cast throws ClassCastException.
		return (Variable) ae;
	}

}
