/*
 * Drops the xj segment from com.xj package names in a model whose AppVersion is below VERSION_71.
 * The rewrite covers the dependency list, the class references of embedded objects, the item
 * references at connector ends and, through RegexReplacer, the model's code. Every rewrite uses
 * xjMiremexPattern with miremexReplacement. A reference whose package does not change is kept as
 * the same object, and a changed one is replaced by a new reference that carries the new package.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.graphical.connections.OMConnector;
import com.miremex.objectmodel.elements.references.OMPackageReference;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.EmbeddedObject;
import com.miremex.objectmodel.elements.graphical.connections.Connector;
import com.miremex.objectmodel.elements.graphical.connections.EmbeddedConnectableReference;
import com.miremex.objectmodel.elements.graphical.connections.IConnectable;
import com.miremex.objectmodel.elements.references.ClassReference;
import com.miremex.objectmodel.elements.references.IClassReferencable;
import com.miremex.objectmodel.elements.references.IItemReferencable;
import com.miremex.objectmodel.elements.references.ItemReference;
import com.miremex.objectmodel.elements.references.PackageReference;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.ui.RegexReplacer;
import com.miremex.engine.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Renames the com.xj.miremex packages to com.miremex in dependencies, class and item
 * references and code of models saved before 7.1.
 */
public class PackageXJ71Converter implements IOldModelConverter {

  /**
   * Group 1 keeps "com" and group 2 keeps "miremex", with their spacing. The "xj." between them
   * is dropped, so "com.xj.miremex.engine" becomes "com.miremex.engine". The lookbehind skips
   * matches preceded by a word character or dot.
   */
  private final Pattern xjMiremexPattern = Pattern.compile("(?<=[^\\w\\.]|^)(com\\s*\\.\\s*)(?:xj\\s*\\.\\s*)(anylogic\\s*)(?=\\W|$)");
  /**
   * Joins the two captured groups and drops the non-capturing xj segment between them.
   */
  private final String miremexReplacement = "$1$2";

  String rewritePackageName(String packageName) {
    return RegexReplacer.apply(packageName, Collections.singletonList(new Pair<>(xjMiremexPattern, miremexReplacement)));
  }

  @Override
  public void process(Model model, ALPVersion version, AppVersion uiHelper, List<ImportLogEntry> messages) {
    // The range is checked on the application version, not on the ALP version passed in.
    if (uiHelper.compareTo(AppVersion.VERSION_71) >= 0) {
      return;
    }

    // The new list is filled while the old one is iterated and is swapped in afterwards, so the
    // dependency list is not modified during iteration. Order and version numbers are kept.
    List<PackageReference<?>> newDependencies = new ArrayList<>();
    for (OMPackageReference<?> pr : model.getDependencies()) {
      // Each dependency is recreated, even when its name does not change.
      newDependencies.add(new PackageReference<>(
          rewritePackageName(pr.getElementName()),
          pr.getVersionMajor(),
          pr.getVersionMinor(),
          pr.getVersionBuild()
      ));
    }
    model.getDependencies().clear();
    model.getDependencies().addAll(newDependencies);
    for (ActiveObjectClass aoc : model.getActiveObjectClasses()) {
      for (EmbeddedObject eo : aoc.getEmbeddedObjects()) {
        // Each embedded object's class reference is replaced with the rewritten one, which may be
        // the same instance.
        eo.setAocReference(rewriteClassReference(eo.getAocReference()));
      }
      for (OMConnector conn : aoc.getConnectors()) {
        // Both ends of each connector are rewritten, and ends that are not embedded connectable
        // references are left alone.
        rewriteConnectable(conn.getSource());
        rewriteConnectable(conn.getTarget());
      }
    }
    // Code text is rewritten last, with the same pattern and replacement.
    RegexReplacer.applyToModel(model, Collections.singletonList(new Pair<>(xjMiremexPattern, miremexReplacement)));
  }

  /**
   * Returns the input unchanged when getClassReference is null or the rewritten package equals the
   * old one. Otherwise it builds a new reference with the new package and the same element name.
   */
  private <T extends IClassReferencable> ClassReference<T> rewriteClassReference(ClassReference<T> classRef) {
    if (classRef.getClassReference() == null) {
      return classRef;
    }
    String oldPackageName = classRef.getPackageName();
    String newPackageName = rewritePackageName(oldPackageName);
    if (newPackageName.equals(oldPackageName)) {
      return classRef;
    }
    return new ClassReference<>(newPackageName, classRef.getElementName());
  }

  /**
   * Follows the same rule as rewriteClassReference and keeps the class name and element name in
   * the new reference.
   */
  private <T extends IItemReferencable> ItemReference<T> rewriteItemReference(ItemReference<T> itemRef) {
    if (itemRef.getClassReference() == null) {
      return itemRef;
    }
    String oldPackageName = itemRef.getPackageName();
    String newPackageName = rewritePackageName(oldPackageName);
    if (newPackageName.equals(oldPackageName)) {
      return itemRef;
    }
    return new ItemReference<T>(newPackageName, itemRef.getClassName(), itemRef.getElementName());
  }

  private void rewriteConnectable(IConnectable connectable) {
    if (!(connectable instanceof EmbeddedConnectableReference)) {
      return;
    }
    EmbeddedConnectableReference connectableReference = (EmbeddedConnectableReference) connectable;
    // The end's embedded object reference and its item reference are rewritten separately, each
    // through rewriteItemReference.
    connectableReference.setEmbeddedObjectReference(rewriteItemReference((ItemReference) connectableReference.getEmbeddedObjectReference()));
    connectableReference.setItemReference(rewriteItemReference((ItemReference) connectableReference.getItemReference()));
  }
}
