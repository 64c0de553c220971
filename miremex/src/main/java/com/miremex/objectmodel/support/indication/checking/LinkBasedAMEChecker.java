/*
 * Validates an element against a fixed list of Link rules. For each link it reads the condition
 * property's value, and only when the condition holds reads the value property, reporting an ERROR
 * problem on it if its checker rejects it. Validating one property restricts the run to links that
 * name it on either side.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class LinkBasedAMEChecker implements AMEChecker {
	private final List<Link> links;

	public LinkBasedAMEChecker(Link[] links) {
		// List.of makes an unmodifiable copy and rejects null entries with NullPointerException.
		this.links = List.of(links);
	}

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject, String propertyName) {
		return check(subject, linksFor(propertyName));
	}

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject) {
		return check(subject, links);
	}

	private PropertyProblem[] check(OMAbstractModelElement subject, Collection<Link> links) {
		OMAbstractModelElement parent = subject.getParent();
		if (parent instanceof OMAbstractContainerElement && parent != null && ((OMAbstractContainerElement) parent).isExcludeFromBuild()) {
			return new PropertyProblem[0];
		}
		
		List<PropertyProblem> problems = new ArrayList<>();
		for (Link link : links) {
			Condition c = link.getCondition();
			Object propertyValue = ModelUtilities.getPropertyValue(subject, link.getConditionProperty());
			if (c.isTrue(propertyValue)) {
				ValueChecker valueChecker = link.getValueChecker();
				String srcPropertyName = link.getValueProperty();
				Object propValue = ModelUtilities.getPropertyValue(subject, srcPropertyName);
				if (!valueChecker.isValid(propValue)) {
					PropertyProblem problem = new PropertyProblem(subject, srcPropertyName, link.getError());
					problems.add(problem);
				}
			}
		}
		return problems.toArray(PropertyProblem[]::new);
	}

	/**
	 * Example: for OMParameter and property Type both links match, one because Type is checked
	 * when Unit Type is NONE, the other because Type gates Dimension References.
	 */
	private Collection<Link> linksFor(String propertyName) {
		Collection<Link> ls = new LinkedList<>();
		for (Link link : links) {
			if (link.getConditionProperty().equals(propertyName) || link.getValueProperty().equals(propertyName))
				ls.add(link);
		}
		return ls;
	}
}
