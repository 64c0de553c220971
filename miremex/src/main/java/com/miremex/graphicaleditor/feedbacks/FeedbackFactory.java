/*
 * Static factory that picks a feedback figure for an editable. Variables are dispatched on their
 * integer variable type. Any other editable, including a variable whose type matches no branch, is
 * looked up by walking its class and then its superclasses in the inherited feedbacks map,
 * applying the first registered function found. If nothing matches, the result is null.
 */
package com.miremex.graphicaleditor.feedbacks;

import com.miremex.graphicaleditor.AbstractFactory;
import com.miremex.graphicaleditor.editable.AbstractGraphicalEditable;
import com.miremex.graphicaleditor.editable.IEditable;
import com.miremex.graphicaleditor.editable.model.EditableConnectableVariable;
import com.miremex.graphicaleditor.editable.model.EditableVariable;
import com.miremex.graphicaleditor.editable.sd.EditableFlow;
import com.miremex.graphicaleditor.editable.sd.EditableStock;
import com.miremex.graphicaleditor.feedbacks.model.AuxVariableFeedback;
import com.miremex.graphicaleditor.feedbacks.model.CollectionVariableFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ModelElementFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ParameterFeedback;
import com.miremex.graphicaleditor.feedbacks.model.ShadowFeedback;
import com.miremex.graphicaleditor.feedbacks.model.StockFeedback;

import java.util.function.Function;

public class FeedbackFactory extends AbstractFactory {

	/**
	 * Private constructor, so the class is only used through its static methods.
	 */
	private FeedbackFactory() {
	}

	public static IFeedback createFeedback(IEditable editable) {
		if (editable instanceof EditableVariable) {
			EditableVariable var = (EditableVariable) editable;
			int type = var.getVariableType();
			// Each recognized code selects one feedback class. The casts to
			// EditableConnectableVariable or EditableStock throw ClassCastException if the
			// variable is not of that subtype.
			if (type == 1)
				return new CollectionVariableFeedback((EditableVariable) editable);
			if (type == 4)
				return new AuxVariableFeedback((EditableVariable) editable);
			if (type == 2)
				return new ParameterFeedback((EditableVariable) editable);
			if (type == 3)
				return new ModelElementFeedback((EditableConnectableVariable) editable);
			if (type == 5)
				return new StockFeedback((EditableStock) editable);
			if (type == 6)
				return new ShadowFeedback((EditableConnectableVariable) editable);
		}
		// The nearest class wins, so a mapping for the concrete class overrides one for any
		// superclass; interfaces are not searched.
		for (Class<?> cl = editable.getClass(); cl != null; cl = cl.getSuperclass()) {
			Function helper = feedbacks.get(cl);
			if (helper != null) {
				return (IFeedback) helper.apply(editable);
			}
		}
		return null;
	}

	public static IFeedback createShadowFeedback(IEditable editable) {
		// Flows get an AuxVariableFeedback as their shadow, and every other editable gets its
		// normal feedback.
		if (editable instanceof EditableFlow) {
			return new AuxVariableFeedback((AbstractGraphicalEditable<?>) editable);
		} else {
			return createFeedback(editable);
		}
	}

}
