/*
 * Builds a model with a parameter, an event and a Java class, and searches it for arrivalrate in
 * lower case. Each result and match is then flattened to element, property, offset, length and
 * absolute offset, and compared with the expected list.
 */
package com.miremex.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.miremex.DependencyInjector;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.CodeValue;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.event.OMEvent;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.support.OMPropertySourceFactory;
import com.miremex.objectmodel.support.propertysource.PropertySourceFactoryImpl;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.ui.ElementCreator;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A search walks the model's elements through their property sources: each property that holds
 * the text, case aside, is one result with a match a place; the text of a Java class is its file.
 */
class TextSearchVisitorTest {

	@Test
	void findsEachPlaceANameStandsInTheModelsNamesAndCode() {
		// The visitor reaches properties through property sources, so the factory is bound first.
		DependencyInjector.bind(OMPropertySourceFactory.class, PropertySourceFactoryImpl::new);
		OMModel model = OM8.newAME(OMModel.class);
		OMActiveObjectClass main = ElementCreator.create(OMActiveObjectClass.class, model);
		model.addModelElement(main);
		OMParameter rate = ElementCreator.create(OMParameter.class, main);
		rate.setName("arrivalRate");
		rate.setDefaultValue(new CodeValue("5"));
		main.addModelElement(rate);
		OMEvent event = ElementCreator.create(OMEvent.class, main);
		event.setAction("total += arrivalRate; log(ARRIVALRATE);");
		main.addModelElement(event);
		OMJavaClass util = ElementCreator.create(OMJavaClass.class, model);
		util.setText("double r = arrivalRate;");
		model.addModelElement(util);

		TextSearchVisitor visitor = new TextSearchVisitor("arrivalrate");
		((AbstractModelElement) model).accept(visitor, true);

		List<String> found = new ArrayList<>();
		for (SearchResultEntry entry : visitor.getResults())
			for (SearchIndicator match : entry.getMatchIndicators())
				found.add(entry.getElement().getName() + "." + entry.getPropertyName() + " " + match.getOffset() + " "
						+ match.getLength() + " " + match.getOffsetAbsolute());
		// The name matches at 0 with length 11. In the action, "total += " puts the first match at
		// 9 and "...; log(" puts ARRIVALRATE at 26. In the class text, "double r = " gives 11.
		// Only the Java class text has an absolute offset, 12; the others show -100. The default
		// value 5 yields no result.
		assertEquals(List.of("arrivalRate.Name 0 11 -100", "event.Action 9 11 -100", "event.Action 26 11 -100",
				"javaClass.Text 11 11 12"), found);
	}
}
