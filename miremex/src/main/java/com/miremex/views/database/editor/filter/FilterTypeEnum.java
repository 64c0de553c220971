/*
 * The kinds of value filter: everything, nothing, only listed values, or all except them.
 */
package com.miremex.views.database.editor.filter;

public enum FilterTypeEnum {
  ALL,
  NONE,
  ONLY_SPECIFIED,
  ALL_EXCEPT_SPECIFIED
}
