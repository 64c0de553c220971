/*
 * Prunes the workspace settings' export and render histories of ids that belong to no open model
 * or library, once more than 20 such closed ids exist. It builds the set of closed ids from the
 * export history, keeps up to 20 of the most recent candidates in each history and removes the
 * rest.
 */
package com.miremex.objectmodel.elements.util;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.WorkspaceContext;
import com.miremex.objectmodel.elements.WorkspaceSettings;
import com.miremex.objectmodel.elements.library.OMLibrary;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;

public final class WorkspaceSettingsCleaner {
    private static final int MAX_CLOSED_EXPORTED_ELEMENT_IDS_COUNT = 20;

    private WorkspaceSettingsCleaner() {
    }

    public static void clean(WorkspaceContext workspaceContext) {
        WorkspaceSettings settings = workspaceContext.getSettings();
        // Starts from every id in the export history. Ids of open models and their libraries are
        // removed next, which leaves only closed ones. Copying into a HashSet also drops
        // duplicates.
        Set<Long> notExportedElementIds = new HashSet(settings.getExportedElementIds());
        Collection models = workspaceContext.getModels();
        Iterator iterator = models.iterator();

        while(iterator.hasNext()) {
            OMModel model = (OMModel)iterator.next();
            Long idx = model.getId();
            notExportedElementIds.remove(idx);
            Collection libs = model.getLibraries();
            Iterator libIterator = libs.iterator();

            while(libIterator.hasNext()) {
                OMLibrary lib = (OMLibrary)libIterator.next();
                idx = lib.getId();
                notExportedElementIds.remove(idx);
            }
        }

        // Keep the most recent ids of elements that are not open, drop the older ones from history
        if (notExportedElementIds.size() > 20) {
            int count = 0;
            List<Long> elementIds = settings.getExportedElementIds();
            ListIterator reverseIterator = elementIds.listIterator(elementIds.size());

            // Walks the export history backwards from its end. Ids kept here are taken out of the
            // set, so they survive the removal loop below.
            while(count < 20 && reverseIterator.hasPrevious()) {
                Long id = (Long)reverseIterator.previous();
                if (notExportedElementIds.remove(id)) {
                    ++count;
                }
            }

            iterator = notExportedElementIds.iterator();

            while(iterator.hasNext()) {
                Long elementId = (Long)iterator.next();
                settings.removeFromExportHistory(elementId);
            }

            count = 0;
            // This pass reuses the set left by the export pass, so only ids already dropped from
            // the export history are candidates. Example: with 25 closed ids, 5 leave the export
            // history. Any of those 5 found here fall within the 20 kept, so the render history
            // loses nothing. Render ids that are absent from the export history are never
            // candidates.
            elementIds = settings.getRenderElementIds();
            reverseIterator = elementIds.listIterator(elementIds.size());

            while(count < 20 && reverseIterator.hasPrevious()) {
                Long id = (Long)reverseIterator.previous();
                if (notExportedElementIds.remove(id)) {
                    ++count;
                }
            }

            iterator = notExportedElementIds.iterator();

            while(iterator.hasNext()) {
                Long elementId = (Long)iterator.next();
                settings.removeFromRenderHistory(elementId);
            }

        }
    }
}
