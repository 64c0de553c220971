package com.miremex.serialization;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.options.Option;
import com.miremex.objectmodel.elements.options.OptionsList;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.jdom.input.DOMBuilder;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.output.DOMOutputter;

/**
 * Reads single elements of the object model from their XML outside a model file, such as the
 * agent types of the picture palette.
 */
public class BasicOMSerializerImpl {

	/**
	 * @param name the name the agent type is read under
	 * @param optionsLists the option lists the element may refer to, by id
	 * @param options the options the element may refer to, by id
	 * @param referencedElements further elements the XML may refer to by id; this version's reader
	 *        resolves option lists and options only
	 * @param connectionsListName the package name statechart references of old files are given
	 */
	public LoadedElement processActiveObjectClassElement(Element element, String name, Map<Long, OptionsList> optionsLists,
			Map<Long, Option> options, Map<?, ?> referencedElements, String connectionsListName) {
		org.jdom.Element xml;
		try {
			// the model reader reads JDOM 1 elements
			xml = new DOMBuilder().build(new DOMOutputter().output(element));
		} catch (JDOMException e) {
			throw new SerializationException(e);
		}
		AtomicBoolean consistentWithEdition = new AtomicBoolean(true);
		ActiveObjectClass aoc = ActiveObjectClassSerializationUtil.processActiveObjectClassElement(xml, name,
				consistentWithEdition, optionsLists, options, new ArrayList<>(), null, null, connectionsListName);
		return new LoadedElement(aoc, consistentWithEdition.get());
	}
}
