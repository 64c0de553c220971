/*
 * Runs a collection of checkers as one and concatenates their problems in iteration order. Both
 * validate methods first return an empty array when the subject's parent is an
 * OMAbstractContainerElement excluded from build, so no inner checker runs for such elements.
 */
package com.miremex.objectmodel.support.indication.checking;

import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class CompoundChecker implements AMEChecker {

	private final Collection<AMEChecker> checkers;
	
	public CompoundChecker(Collection<AMEChecker> checkers) {
		// Stored as given, not copied; later changes to the caller's collection change what this
		// checker runs.
		this.checkers = checkers;
	}

	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject, String propertyName) {
		List<PropertyProblem> problems = new LinkedList<PropertyProblem>();
		OMAbstractModelElement parent = subject.getParent();
		// A null parent fails the instanceof test, so top-level elements are validated normally.
		if (parent instanceof OMAbstractContainerElement && parent != null && ((OMAbstractContainerElement) parent).isExcludeFromBuild()) {
			return problems.toArray(new PropertyProblem[problems.size()]);
		}
		
		for (AMEChecker checker : checkers) {
			problems.addAll(Arrays.asList(checker.validate(subject, propertyName)));
		}
		return problems.toArray(new PropertyProblem[problems.size()]);
	}
	
	@Override
	public PropertyProblem[] validate(OMAbstractModelElement subject) {
		// no validation if parent is excluded from build
		OMAbstractModelElement parent = subject.getParent();
		if (parent != null && parent instanceof OMAbstractContainerElement && ((OMAbstractContainerElement) parent).isExcludeFromBuild())
			return new PropertyProblem[0];

		List<PropertyProblem> result = new LinkedList<>();
		for (AMEChecker checker : checkers)
			Collections.addAll(result, checker.validate(subject));
		return result.toArray(new PropertyProblem[result.size()]);
	}

}
