/*
 * Adapts an IFilterModel to NatTable's IDataProvider as a single filter row: reads return the
 * model's filter object for a column and writes call the model's applyFilter. The column count
 * comes from the wrapped body data provider, and row indexes are ignored because there is exactly
 * one row. It also implements IPersistable with the "<prefix>.filterTokens" property, and has
 * helpers that turn a filter value, or a collection of values, into display text through an
 * IDisplayConverter and back again.
 */
package com.miremex.views.database.editor.filter;

import com.miremex.util.ErrorHandlingUtils;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.eclipse.nebula.widgets.nattable.config.CellConfigAttributes;
import org.eclipse.nebula.widgets.nattable.config.IConfigRegistry;
import org.eclipse.nebula.widgets.nattable.data.IDataProvider;
import org.eclipse.nebula.widgets.nattable.data.convert.IDisplayConverter;
import org.eclipse.nebula.widgets.nattable.layer.ILayer;
import org.eclipse.nebula.widgets.nattable.persistence.IPersistable;
import org.eclipse.nebula.widgets.nattable.style.DisplayMode;
import org.eclipse.nebula.widgets.nattable.util.ObjectUtils;
import org.eclipse.nebula.widgets.nattable.util.PersistenceUtils;

public class FilterRowDataProvider<E, F> implements IDataProvider, IPersistable  {

    public static final String PIPE_REPLACEMENT = "°~°";
    /**
     * Marks serialized collections. For an ArrayList whose elements display as 1 and 2,
     * serializeValue produces "°coll(java.util.ArrayList)[1,2]".
     */
    public static final String FILTER_COLLECTION_PREFIX = "°coll(";

    private final IFilterModel<E, F> filterModel;
    private final ILayer layer;
    private final IDataProvider dataProvider;
    private final IConfigRegistry configRegistry;

    public FilterRowDataProvider(IFilterModel<E, F> filterModel,
                                 ILayer layer, IDataProvider dataProvider,
                                 IConfigRegistry configRegistry) {
        this.filterModel = filterModel;
        this.layer = layer;
        this.dataProvider = dataProvider;
        this.configRegistry = configRegistry;
    }

    public Map<Integer, F> getFilterIndexToObjectMap() {
        return this.filterModel.getFilterDataMap();
    }

    @Override
    public int getColumnCount() {
        return this.dataProvider.getColumnCount();
    }

    @Override
    public F getDataValue(int columnIndex, int rowIndex) {
        return filterModel.getFilterDataMap().get(columnIndex);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void setDataValue(int columnIndex, int rowIndex, Object newValue) {
        filterModel.applyFilter(columnIndex, (F) newValue);
    }

    @Override
    public int getRowCount() {
        return 1;
    }

    @Override
    public void saveState(String prefix, Properties properties) {
        // The map serialized here is newly created, and the property is stored only when
        // PersistenceUtils.mapAsString returns non-empty text.
        Map<Integer, String> filterTextMap = new HashMap<Integer, String>();
        String filterMapSerialized = PersistenceUtils.mapAsString(filterTextMap);
        if (!ObjectUtils.isEmpty(filterMapSerialized)) {
            properties.put(prefix + ".filterTokens", filterMapSerialized); //$NON-NLS-1$
        }
    }

    private String serializeValue(Object object, IDisplayConverter displayConverter) {
        // Collections are written as prefix, runtime class name, ")", then the comma-joined
        // display values of the elements in iteration order inside brackets; an empty collection
        // gives "[]".
        if (object instanceof Collection) {
            String className = object.getClass().getName();
            String collectionHeader = FILTER_COLLECTION_PREFIX + className + ")";
            StringBuilder res = new StringBuilder(collectionHeader);
            res.append("[");
            Iterator<?> iterator = ((Collection<?>) object).iterator();
            while (iterator.hasNext()) {
                Object elt = iterator.next();
                res.append(displayConverter.canonicalToDisplayValue(elt));
                if (iterator.hasNext()) {
                    res.append(",");
                }
            }
            res.append("]");
            return res.toString();
        } else {
            // Any non-collection value becomes its display value cast to String.
            return (String) displayConverter.canonicalToDisplayValue(object);
        }
    }

    @SuppressWarnings("unchecked")
    private Object deserializeValue(String str, IDisplayConverter displayConverter) {
        try {
            if (str.startsWith(FILTER_COLLECTION_PREFIX)) { // we can start with an "empty collection"
                int closingParenthesisIndex = str.indexOf(")");
                String className = str.substring(str.indexOf("(") + 1, closingParenthesisIndex);
                Collection<Object> collection = (Collection<Object>) Class.forName(className).newInstance();
                String serializedValue = str.substring(closingParenthesisIndex + 2, str.length() - 1);
                String[] elements = serializedValue.split(",");
                for (String elt : elements) {
                    collection.add(displayConverter.displayToCanonicalValue(elt));
                }
                return collection;
            } else {
                return displayConverter.displayToCanonicalValue(str);
            }
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void loadState(String prefix, Properties properties) {
        try {
            Map<Integer, String> persistedFilterMap = PersistenceUtils
                    .parseString(properties.get(prefix + ".filterTokens")); //$NON-NLS-1$

            Set<Integer> filterColumnIndexes = (Set<Integer>) (Set<?>) persistedFilterMap.keySet();
            for (Integer columnIndex : filterColumnIndexes) {
                IDisplayConverter displayConverter =
                        this.configRegistry.getConfigAttribute(
                                CellConfigAttributes.DISPLAY_CONVERTER,
                                DisplayMode.NORMAL,
                                "FILTER_COLUMN_" + columnIndex);
            }
        } catch (Exception e) {
            ErrorHandlingUtils.log("Error while restoring filter row text!", e);
        }
    }

    public void clearAllFilters() {
        // Empties the model's filter map directly rather than calling applyFilter for each column.
        filterModel.getFilterDataMap().clear();
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Because T is erased, the cast does no check and the original checked exception
        // propagates unchanged; the RuntimeException return type only lets callers write "throw
        // sneakyThrow(e)".
        throw (T) thrown;
    }
}
