/*
 * Describes a value filter as a kind plus an optional set of values that the kind applies to.
 */
package com.miremex.views.database.editor.filter;

import java.util.Set;

public class FilterData {

  /**
   * ALL and NONE are shared instances whose value set is null.
   */
  public static final FilterData ALL = new FilterData(FilterTypeEnum.ALL, null);
  public static final FilterData NONE = new FilterData(FilterTypeEnum.NONE, null);

  private final FilterTypeEnum type;
  private final Set<String> values;

  private FilterData(FilterTypeEnum type, Set<String> values) {
    this.type = type;
    this.values = values;
  }

  /**
   * Package-private, so outside code obtains instances through FilterDataFactory. The set is kept
   * as given, without copying.
   */
  FilterData(boolean onlySpecified, Set<String> values) {
    this.type = (onlySpecified ? FilterTypeEnum.ONLY_SPECIFIED : FilterTypeEnum.ALL_EXCEPT_SPECIFIED);
    this.values = values;
  }

  public FilterTypeEnum getType() {
    return type;
  }

  public Set<String> getValues() {
    return values;
  }
}
