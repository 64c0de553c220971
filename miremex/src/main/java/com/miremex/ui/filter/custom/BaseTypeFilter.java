/*
 * Accepts graphical model elements, reached by the traversal in BaseAbstractFilter, whose type
 * matches one of the names given at construction. isAccepted first drops non-graphical elements
 * and elements on a hidden level. It then asks each matcher in list order and accepts on the first
 * match.
 */
package com.miremex.ui.filter.custom;

import com.miremex.objectmodel.elements.IReadContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.ILevelElement;
import com.miremex.objectmodel.elements.graphical.markup.LevelVisibilityEnum;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.ui.filter.ITypeMatcher;
import com.miremex.ui.filter.matchers.AMEMatcher;
import com.miremex.ui.filter.matchers.AOCMatcher;
import com.miremex.ui.filter.matchers.StoredValueMatcher;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BaseTypeFilter extends BaseAbstractFilter {

	private final Set<String> typeNames = new HashSet<>();
	private List<ITypeMatcher> matchers;
		
	public BaseTypeFilter(IReadContainer node, boolean recursive, String... types) {
		this(node, true, recursive, null, types);
	}
	
	public BaseTypeFilter(
		IReadContainer node, 
		boolean compact, 
		boolean recursive, 
		List<ITypeMatcher> customMatchers, 
		String... types)
	{
		super(recursive);
		
		for(String type : types) {
			// The greedy pattern strips everything from the first '<' to the last '>', so
			// "List<Map<String,Integer>>" is stored as "List".
			type = type.replaceAll("<.*>", ""); // excluding generics parts of the type
			typeNames.add(type);
		}
		
		// Without custom matchers the defaults are tried in this order: AOCMatcher, AMEMatcher,
		// StoredValueMatcher.
		if (customMatchers == null) {
			matchers = new ArrayList<>();
			matchers.add(AOCMatcher.getInstance());
			matchers.add(AMEMatcher.getInstance());
			matchers.add(StoredValueMatcher.getInstance());
		} else {
			// The caller's list is kept as is, so later changes to it change this filter.
			matchers = customMatchers;
		}
	}

	@Override
	protected boolean isAccepted(OMAbstractModelElement candidate) {
		if (!(candidate instanceof OMAbstractGraphicalElement)) {
			// testing on graphical elements only
			return false;
		}
		
		if (candidate instanceof ILevelElement) {
			// we don't show elements of non-current levels
			ILevelElement levelElement = (ILevelElement)candidate;
			OMLevel level = levelElement.getLevel();
			OMActiveObjectClass parentAoc = ModelUtilities.getParentAoc(candidate);
			// Elements with no level or no parent agent class skip the level check. The rest are
			// rejected only when their level is not the parent's current level and is marked
			// HIDE_NON_CURRENT.
			if ((level != null) && (parentAoc != null)) {
				if ((level != parentAoc.getCurrentLevel())
					&& (level.getVisibility() == LevelVisibilityEnum.HIDE_NON_CURRENT))
				{
					return false;
				}
			}
		} 

		for (ITypeMatcher matcher : matchers) {
			if (matcher.isMatches(candidate, typeNames)) {
				return true;
			}
		}
		
		return false;
	}
}
