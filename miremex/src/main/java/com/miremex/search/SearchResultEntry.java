/*
 * Holds one search hit: a model element, the name of one of its properties, and the match
 * positions found in that property's text. addIndicator builds each SearchIndicator from this
 * entry's element and property plus the offsets passed in, so every indicator in the list refers
 * to the same element and property. getMatchCount is the size of that list.
 */
package com.miremex.search;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.search.SearchIndicator;
import com.miremex.util.PropertyNameFormatter;

import java.util.ArrayList;
import java.util.List;

public final class SearchResultEntry
{

    private final OMAbstractModelElement element;
    private final String propertyName;
    private final List<SearchIndicator> indicators;

    public SearchResultEntry(OMAbstractModelElement element, String propertyName)
    {
        this.element = element;
        this.propertyName = propertyName;
        // Starts empty. An entry with no indicators reports a match count of zero.
        this.indicators = new ArrayList<>(1);
    }

    public OMAbstractModelElement getElement()
    {
        return element;
    }

    public void addIndicator(int start, int length, int line, int columnFrom)
    {
        indicators.add(new SearchIndicator(element, propertyName, start, length, line, columnFrom));
    }

    public List<SearchIndicator> getMatchIndicators()
    {
        // Returns the field itself, so changes made through it also change getMatchCount.
        return indicators;
    }

    public int getMatchCount()
    {
        return indicators.size();
    }

    public String getPropertyName()
    {
        return propertyName;
    }

    public String getPropertyNameMessage()
    {
        return PropertyNameFormatter.format(propertyName);
    }

    @Override
    public String toString()
    {
        return "(" + element.getName() + "," + propertyName + "," + indicators + ")";
    }
}
