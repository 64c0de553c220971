/*
 * Keeps source markers, each tying a model element and property name to a text range, in two
 * views: a map from the (element, property) pair to one marker, and a list of all markers sorted
 * by start offset. addAll fills both views, find looks a marker up either by key or by binary
 * search over offsets, and clear empties both. Every public method except isEmpty is synchronized
 * on the store.
 */
package com.miremex.codegen.markup;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.javatuples.Pair;

public class MarkerStore {
    public static int compareMarkers(ICodePlace left, ICodePlace right) {
        return Integer.compare(left.getOffset(), right.getOffset());
    }

    public static Pair<OMAbstractModelElement, String> getKey(ICodePlace marker) {
        return keyOf(marker.getElement(), marker.getPropertyName());
    }

    private static Pair<OMAbstractModelElement, String> keyOf(OMAbstractModelElement element, String propertyName) {
        return Pair.with(element, propertyName);
    }

    /**
     * Holds one marker per key; when several added markers share a key, addAll keeps the one with
     * the smallest offset.
     */
    private final Map<Pair<OMAbstractModelElement, String>, ICodePlace> byKey = new HashMap<>();
    /**
     * Re-sorted by offset after every addAll, which the binary search in find relies on.
     */
    private final List<ICodePlace> markers = new ArrayList<>();

    public synchronized void clear() {
        byKey.clear();
        markers.clear();
    }

    public synchronized ICodePlace find(OMAbstractModelElement element, String propertyName) {
        return byKey.get(keyOf(element, propertyName));
    }
    
    public synchronized ICodePlace find(int offset, int length) {
        return find(offset, length, false);
    }

    public synchronized ICodePlace find(int offset, int length, boolean caretModel) {
        // in caret mode the marker is looked up by the last character of the range
        int collabOffset = caretModel ? offset + length - 1 : offset;
        // A probe that carries only the offset to search for, since the comparator reads nothing
        // else.
        ICodePlace selection = new SourceMarker(null, null, collabOffset, length);
        int insertionPoint = Collections.binarySearch(markers, selection, MarkerStore::compareMarkers);
        if (insertionPoint < 0) {
            // On a miss the insertion point is the first marker starting after the probe, so
            // stepping back one gives the last marker starting before it; 0 means no marker starts
            // before it.
            insertionPoint = -insertionPoint - 1;
            if (insertionPoint == 0)
                return null;

            insertionPoint--;
        }
        ICodePlace result = markers.get(insertionPoint);
        if (caretModel) {
            return result.getOffset() + result.getLength() - 1 >= offset ? result : null;
        } else {
            // Example: a marker at offset 10 with length 5 spans 10..14, so find(12, 3) lands on
            // it and returns it since 15 <= 15, while find(12, 4) gives null since 16 > 15.
            return offset + length <= result.getOffset() + result.getLength() ? result : null;
        }
    }

    public synchronized List<ICodePlace> getAll() {
        return new ArrayList<ICodePlace>(markers);
    }

    public synchronized void addAll(List<ICodePlace> markers) {
        for (ICodePlace marker : markers) {
            ICodePlace previous = byKey.put(getKey(marker), marker);
            // Puts the earlier entry back when it starts before the new one, so on equal offsets
            // the marker added last wins.
            if (previous != null && compareMarkers(previous, marker) < 0) {
                byKey.put(getKey(marker), previous);
            }
        }

        this.markers.addAll(markers);

        Collections.sort(this.markers, MarkerStore::compareMarkers);
    }

    public boolean isEmpty() {
		return byKey.isEmpty();
	}
}
