/*
 * Builds the source text of a public class named after the model, with one enum per dimension that
 * lists the dimension's item names in order, between the inherited begin and end calls.
 */
package com.miremex.ui;

import com.miremex.codegen.IModelGenerationContext;
import com.miremex.codegen.markup.ICodePlace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;

import java.util.List;

/**
 * Generates the Java class of the model itself: its dimensions, each an enum of its items.
 */
public class ModelClassGenerator extends if_ {

	public String generate(OMModel model, List<ICodePlace> places, IModelGenerationContext context) {
		begin(model, places, null);
		line("public class " + model.getName() + " {");
		line("");
		for (OMDimension d : model.getDimensions()) {
			StringBuilder items = new StringBuilder();
			for (OMDimensionItem item : d.getItems()) {
				// A separator is added only after the first item, so A, B, C gives "A, B, C", and
				// a dimension with no items gives "{  }".
				items.append(items.length() > 0 ? ", " : "").append(item.getName());
			}
			line("\tpublic enum " + d.getName() + " { " + items + " }");
			line("");
		}
		return end();
	}
}
