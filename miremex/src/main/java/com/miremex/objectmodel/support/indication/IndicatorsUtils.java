package com.miremex.objectmodel.support.indication;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Finds, removes and renews the indicators of an element by their reason or property.
 */
public class IndicatorsUtils {

	private IndicatorsUtils() {
	}

	/**
	 * @return whether any indicator of that reason was removed
	 */
	public static boolean removeIndicators(OMAbstractModelElement element, IndicatorReasonEnum reason) {
		return removeIf(element, i -> i.getReason() == reason);
	}

	public static boolean removeIndicators(OMAbstractModelElement element, IndicatorReasonEnum reason, String propertyName) {
		return removeIf(element, i -> i.getReason() == reason && Objects.equals(i.getPropertyName(), propertyName));
	}

	public static boolean removeIndicators(OMAbstractModelElement element, String propertyName) {
		return removeIf(element, i -> Objects.equals(i.getPropertyName(), propertyName));
	}

	private static boolean removeIf(OMAbstractModelElement element, Predicate<Indicator> filter) {
		List<Indicator> removed = new ArrayList<>();
		for (Indicator indicator : ModelUtilities.getIndicators(element, false)) {
			if (filter.test(indicator)) {
				removed.add(indicator);
			}
		}
		ModelUtilities.removeAllIndicators(element, removed);
		return !removed.isEmpty();
	}

	/**
	 * Makes the element's indicators of those reasons the given ones: the others of those reasons
	 * go, the missing ones are added and those already there stay.
	 */
	public static void synchronizeIndicators(OMAbstractModelElement element, Collection<Indicator> indicators, IndicatorReasonEnum... reasons) {
		List<IndicatorReasonEnum> reasonList = Arrays.asList(reasons);
		removeIf(element, i -> reasonList.contains(i.getReason()) && !indicators.contains(i));
		List<Indicator> present = ModelUtilities.getIndicators(element, false);
		for (Indicator indicator : indicators) {
			if (!present.contains(indicator)) {
				ModelUtilities.addIndicator(element, indicator);
			}
		}
	}

	/**
	 * @param deep whether to look at the element's children too
	 */
	public static Collection<Indicator> findIndicators(OMAbstractModelElement element, IndicatorReasonEnum reason, boolean deep) {
		List<Indicator> found = new ArrayList<>();
		for (Indicator indicator : ModelUtilities.getIndicators(element, deep)) {
			if (indicator.getReason() == reason) {
				found.add(indicator);
			}
		}
		return found;
	}

	/**
	 * @param deep whether to look at the element's children too
	 * @return the indicators of any of those reasons
	 */
	public static Collection<Indicator> findIndicators(OMAbstractModelElement element, IndicatorReasonEnum[] reasons, boolean deep) {
		List<IndicatorReasonEnum> reasonList = Arrays.asList(reasons);
		List<Indicator> found = new ArrayList<>();
		for (Indicator indicator : ModelUtilities.getIndicators(element, deep)) {
			if (reasonList.contains(indicator.getReason())) {
				found.add(indicator);
			}
		}
		return found;
	}

	/**
	 * @return the element's own indicators on that property
	 */
	public static Collection<Indicator> findIndicators(OMAbstractModelElement element, String propertyName) {
		List<Indicator> found = new ArrayList<>();
		for (Indicator indicator : ModelUtilities.getIndicators(element, false)) {
			if (Objects.equals(indicator.getPropertyName(), propertyName)) {
				found.add(indicator);
			}
		}
		return found;
	}
}
