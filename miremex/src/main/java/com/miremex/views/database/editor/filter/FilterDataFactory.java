/*
 * Maps a filter kind and value set to a FilterData, reusing the shared instances for the two kinds
 * that take no values.
 */
package com.miremex.views.database.editor.filter;

import java.util.Set;

public class FilterDataFactory {

  @SuppressWarnings("incomplete-switch")
  public static final FilterData createFilterData(FilterTypeEnum fte, Set<String> set) {
    // A null kind makes the enum switch throw NullPointerException.
    switch (fte) {
    case ALL:
      return FilterData.ALL;
    case NONE:
      return FilterData.NONE;
    case ONLY_SPECIFIED:
      return new FilterData(true, set);
    case ALL_EXCEPT_SPECIFIED:
      return new FilterData(false, set);
    }

    // Reached only by a constant with no case above; all four current constants return earlier.
    throw new IllegalArgumentException();
  }
}
