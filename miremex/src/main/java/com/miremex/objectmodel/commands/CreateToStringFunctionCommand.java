/*
 * Replaces or adds a toString function on an active object class, with a generated body that
 * concatenates the name and value of each variable and output. execute removes the old function if
 * one was given, creates the new function at x = -100 and the first free y position, builds the
 * body and adds the function. redo and undo swap the same two function instances back and forth
 * without rebuilding the body.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.AccessTypeEnum;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.Function;
import com.miremex.objectmodel.elements.graphical.OMFunction;
import com.miremex.objectmodel.elements.graphical.ReturnModificatorEnum;
import com.miremex.objectmodel.elements.util.JointCollection;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.gc;
import com.miremex.ui.ContainerElementFactory;

import java.util.Collection;
import java.util.List;
import java.util.Set;

public class CreateToStringFunctionCommand implements ICommand {

	OMActiveObjectClass activeObjectClass;

	/**
	 * function is set by execute and reused by redo and undo; oldFunction may be null, and then
	 * only the new function is added and removed.
	 */
	OMFunction function, oldFunction;

	public CreateToStringFunctionCommand(OMActiveObjectClass activeObjectClass, OMFunction oldFunction) {
		this.activeObjectClass = activeObjectClass;
		this.oldFunction = oldFunction;
	}

	@Override
	public void execute() {
		if (oldFunction != null) {
			activeObjectClass.removeModelElement(oldFunction);
		}
		function = (OMFunction) ContainerElementFactory.create(Function.class, activeObjectClass);
		double x = -100;
		// Asks for free vertical positions at x = -100; only the first value returned is used for
		// the function's y.
		List<Double> listPositionY = ModelUtilities.findAvailableY(activeObjectClass, x, 50, true, 1, 20);
		function.setName("toString");
		function.setReturnModificator(ReturnModificatorEnum.RETURNS_VALUE);
		function.setReturnType("String");
		function.setAccess(AccessTypeEnum.publicAccess);
		function.setX(x);
		function.setY(listPositionY.get(0));

		// Variables and outputs are joined into one collection, and the body lists them in the
		// order it is iterated.
		@SuppressWarnings("unchecked")
		Collection<OMAbstractModelElement> collection = new JointCollection(activeObjectClass.getVariables(),
				activeObjectClass.getOutputs());
		if (collection.size() > 0) {
			StringBuilder FooBuilder = new StringBuilder();
			FooBuilder.append("return").append(System.lineSeparator());
			boolean fErstesMal = true;
			// Up to three fields are joined with a comma and a space; with four or more, the
			// separator is the two characters backslash and n written into the generated string
			// literal, so the generated string puts each field on its own line.
			String separator = collection.size() <= 3 ? ", " : "\\n";
			for (OMAbstractModelElement element : collection) {
				// Example with fields a and b: the body becomes return, a line break, then \t"a =
				// " + a + ", " +, a line break, then \t"b = " + b;
				if (!fErstesMal) {
					FooBuilder.append(" + \"").append(separator).append("\" +").append(System.lineSeparator());
				}
				String varName = element.getName();
				FooBuilder.append("\t\"").append(varName).append(" = \" + ").append(varName);
				fErstesMal = false;
			}
			FooBuilder.append(";");
			function.setBody(FooBuilder.toString());
		} else {
			// With no variables or outputs the function falls back to the inherited toString.
			function.setBody("return super.toString();");
		}
		activeObjectClass.addModelElement(function);
	}

	@Override
	public String getCommandName() {
		return gc.mj;
	}

	@Override
	public void redo() {
		if (oldFunction != null) {
			activeObjectClass.removeModelElement(oldFunction);
		}
		activeObjectClass.addModelElement(function);
	}

	@Override
	public void undo() {
		// The order mirrors redo: the new function is removed before the old one comes back.
		activeObjectClass.removeModelElement(function);
		if (oldFunction != null) {
			activeObjectClass.addModelElement(oldFunction);
		}
	}

    @Override
    public final Set<OMModel> getModels() {
        return ModelUtilities.getAMEModels(activeObjectClass);
    }

}
