/*
 * Adapts objects to IPropertySheetPage by keeping one PropertySheetPage for each PropertySheet.
 * Adapting a PropertySheet creates and records a new page. Adapting any other object returns the
 * page of the first record that has not yet seen that object, and marks it as seen there. A part
 * listener drops a sheet's record when the sheet closes. The listener is added to the active
 * window's part service at construction and to each sheet's page when that sheet's page is
 * created.
 */
package com.miremex.application;

import com.miremex.ui.PartAdapter2;
import com.miremex.views.properties.tabbed.PropertySheetPage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.PropertySheet;

public class PropertySheetAdapterFactory implements IAdapterFactory {

    /**
     * HashMap iteration order is unspecified, so which record serves a given object is not fixed.
     */
    private final Map<PropertySheet, AdapterRecord> sheetAdapters = new HashMap<>();

    private final PartAdapter2 sheetCloseListener = new PartAdapter2() {
        @Override
        public void partClosed(IWorkbenchPartReference partRef) {
            IWorkbenchPart part = partRef.getPart(false);
            if (part instanceof PropertySheet) {
                sheetAdapters.remove(part);
            }
        }
    };

    public PropertySheetAdapterFactory() {
        registerPartListener();
    }

    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adaptableObject instanceof PropertySheet) {
            return createPage((PropertySheet) adaptableObject);
        }
        // A record that already has the object is skipped, so repeated requests move on to the
        // next sheet. With two open sheets, the first request gets one page, the second gets the
        // other, and the third gets null.
        for (AdapterRecord adapterRecord : sheetAdapters.values()) {
            if (!adapterRecord.isAdapted(adaptableObject)) {
                adapterRecord.addObject(adaptableObject);
                return adapterRecord.getPage();
            }
        }
        return null;
    }

    @Override
    public Class[] getAdapterList() {
        return new Class[] { IPropertySheetPage.class };
    }

    private PropertySheetPage createPage(PropertySheet sheet) {
        PropertySheetPage page = new PropertySheetPage();
        sheetAdapters.put(sheet, new AdapterRecord(page));
        sheet.getSite().getPage().addPartListener(sheetCloseListener);
        return page;
    }

    private void registerPartListener() {
        // Needs an active workbench window when the factory is constructed.
        PlatformUI.getWorkbench().getActiveWorkbenchWindow().getPartService().addPartListener(sheetCloseListener);
    }

    private static class AdapterRecord {
        private final PropertySheetPage page;
        /**
         * The set holds its objects weakly, so an entry disappears once its object is garbage
         * collected and the record does not keep adapted objects alive.
         */
        private final Set<Object> objects = Collections.newSetFromMap(new WeakHashMap<>());

        private AdapterRecord(PropertySheetPage page) {
            this.page = page;
        }

        private boolean isAdapted(Object object) {
            return objects.contains(object);
        }

        private void addObject(Object object) {
            objects.add(object);
        }

        private PropertySheetPage getPage() {
            return page;
        }
    }
}
