package com.miremex.objectmodel.support.indication;

/**
 * The severity of an indicator; SEARCH marks a place found by a search.
 */
public enum IndicatorTypeEnum {
	ERROR, WARNING, SEARCH
}
