/*
 * Callback that receives the whole column-index-to-FilterData map when a filter changes.
 */
package com.miremex.views.database.editor.filter;


import java.util.Map;

public interface IFilterChangedListener {
    void onFilterChanged(Map<Integer, FilterData> filterDataMap);
}
