/*
 * Repairs dimension hierarchies given a map pairing key dimensions with value dimensions, so that
 * value dimensions stop depending on key dimensions. restoreDimensionRelations runs three steps in
 * a fixed order. replaceItems copies inherited items into value dimensions whose super dimension
 * lies outside the map. updateSuperReference repoints or clears super references by name.
 * updateSuperItemReference then rebinds item references against the new super dimensions.
 */
package com.miremex.util;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.dimension.Dimension;
import com.miremex.objectmodel.elements.dimension.OMDimension;
import com.miremex.objectmodel.elements.dimension.OMDimensionItem;
import com.miremex.objectmodel.elements.references.DimensionItemReference;
import com.miremex.objectmodel.elements.references.DimensionReference;
import com.miremex.objectmodel.elements.references.OMDimensionItemReference;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DimensionUtils {

  /**
   * Searches the dimension's own items by name, then its chain of super dimensions; gives null for
   * a null dimension or when no level has the name.
   */
  private static OMDimensionItem findItem(OMDimension superDimension, String superItemName) {
    if (superDimension == null) {
      return null;
    }
    final Optional<OMDimensionItem> optional = superDimension.getItems().isEmpty() ? Optional.empty() : superDimension.getItems().stream().filter(it -> it.getName().equals(superItemName)).findFirst();
    if (optional.isPresent()) {
      return optional.get();
    }
    if (superDimension.getSuperDimensionReference() != null) {
      OMDimension superSuperDimension = superDimension.getSuperDimensionReference().getElement();
      return findItem(superSuperDimension, superItemName);
    }
    return null;
  }

  public static void updateSuperReference(List<Dimension> dimensions, Map<Dimension, Dimension> map) {
    for (Dimension dimension : dimensions) {
      if (dimension.getSuperDimensionReference() == null) {
        continue;
      }
      DimensionReference superDimensionReference = dimension.getSuperDimensionReference();
      // Matches by name, not identity: the first key whose name equals the referenced name
      // supplies its paired value. With no match the reference becomes null, cutting off a super
      // dimension outside the map.
      DimensionReference superReference = map.entrySet()
          .stream()
          .filter(it -> it.getKey().getName().equals(superDimensionReference.getElementName()))
          .map(Map.Entry::getValue)
          .findFirst()
          .map(DimensionReference::new)
          .orElse(null);
      dimension.setSuperDimensionReference(superReference);
    }
  }

  public static void updateSuperItemReference(List<Dimension> dimensions) {
    // Keyed by the old reference, so a reference met again is resolved once and its replacement
    // reused.
    Map<OMDimensionItemReference, OMDimensionItemReference> itemReferenceCache = new HashMap<>();
    for (Dimension dimension : dimensions) {
      if (dimension.getSuperDimensionReference() == null) {
        continue;
      }
      List<OMDimensionItemReference> newItems = new ArrayList<>();
      for (OMDimensionItemReference omRef : dimension.getSuperDimensionItemReferences()) {
        if (itemReferenceCache.containsKey(omRef)){
          newItems.add(itemReferenceCache.get(omRef));
          continue;
        }
        OMDimension superDimension = dimension.getSuperDimensionReference().getElement();
        OMDimensionItem found = findItem(superDimension, omRef.getElementName());
        // Names not found in the super chain are dropped; if none resolve, the dimension keeps its
        // old list.
        if (found == null) {
          continue;
        }
        OMDimensionItemReference replacement = new DimensionItemReference(found);
        newItems.add(replacement);
        itemReferenceCache.put(omRef, replacement);
      }
      if (!newItems.isEmpty()){
        dimension.setSuperDimensionItemReferences(newItems);
      }
    }
  }

  public static void replaceItems(Map<Dimension, Dimension> map) {
    // Super dimensions named among the keys are skipped below, since updateSuperReference repoints
    // those to their paired value instead of cutting them off.
    Set<String> replacedSuperDimensions = map.entrySet()
        .stream()
        .map(it -> it.getKey().getName())
        .collect(Collectors.toSet());
    for (Map.Entry<Dimension, Dimension> e : map.entrySet()) {
      Dimension subDimension = e.getValue();
      if (subDimension.getSuperDimensionReference() == null) {
        continue;
      }
      OMDimension superDimension = subDimension.getSuperDimensionReference().getElement();
      if (superDimension == null) {
        continue;
      }
      if (subDimension.getSuperDimensionItemReferences().isEmpty()) {
        continue;
      }
      if (replacedSuperDimensions.contains(superDimension.getName())) {
        continue;
      }
      for (OMDimensionItemReference itemReference : subDimension.getSuperDimensionItemReferences()) {
        // Each referenced item is looked up in the key dimension's chain and copied by name and
        // value as a new item owned by the value dimension; the references are then cleared so the
        // copies replace them.
        OMDimensionItem oldItem = findItem(e.getKey(), itemReference.getElementName());
        OMDimensionItem item = OM8.newAME(OMDimensionItem.class, subDimension);
        item.setName(oldItem.getName());
        item.setValue(oldItem.getValue());
        item.setParent(subDimension);
        subDimension.addItem(item);
      }
      subDimension.setSuperDimensionItemReferences(new ArrayList<>());
    }
  }

  public static void restoreDimensionRelations(Map<OMAbstractModelElement, OMAbstractModelElement> map) {
    Map<Dimension, Dimension> allDimensions = map.entrySet().stream().filter(it -> it.getKey() instanceof Dimension).collect(Collectors.toMap(it -> (Dimension) it.getKey(), it -> (Dimension) it.getValue()));
    if (allDimensions.isEmpty()){
      return;
    }
    ArrayList<Dimension> clonedDimensions = new ArrayList<>(allDimensions.values());
    // replaceItems must run first, while the old super references still resolve;
    // updateSuperReference then replaces them, and updateSuperItemReference needs the new super
    // dimensions to look up items.
    replaceItems(allDimensions);
    updateSuperReference(clonedDimensions, allDimensions);
    updateSuperItemReference(clonedDimensions);
  }
}
