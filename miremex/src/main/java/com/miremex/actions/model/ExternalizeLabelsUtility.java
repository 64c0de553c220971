/*
 * Externalizes localizable labels of a library into properties files and loads translated labels
 * back into it. process collects keys and labels for the library name, each non-excluded
 * parameter, its predefined values and section name, each generic parameter of generic active
 * object classes, and each palette category. It writes them to <bundle>.properties, only when the
 * content changed, and to a .properties.descriptions file that says where each key comes from.
 * loadParameterLabels reads the bundle for the default locale from a library jar and writes the
 * strings it finds back onto the elements. Keys are a per-class prefix from labelIdentifiers plus
 * the element id, or the element name when existing translated bundles already use name keys.
 */
package com.miremex.actions.model;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMGenericParameter;
import com.miremex.objectmodel.elements.graphical.variables.DelimeterType;
import com.miremex.objectmodel.elements.graphical.variables.OMParameter;
import com.miremex.objectmodel.elements.graphical.variables.OMParameterEditor;
import com.miremex.objectmodel.elements.graphical.variables.OMPredefParamValue;
import com.miremex.objectmodel.elements.graphical.variables.Parameter;
import com.miremex.objectmodel.elements.library.OMAOCEntry;
import com.miremex.objectmodel.elements.library.OMLibrary;
import com.miremex.objectmodel.elements.library.OMLibraryPaletteDescriptor;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import org.javatuples.Pair;

/**
 * An utility process of parameter labels and generic parameters in library to make them localizable.
 *
 * Produces <library_name>.properties and <library_name>.properties.descriptions from an existing library,
 * and loads localized labels back into the library from the resource bundle.
 *
 * Format of the resource bundle is:
 *
 *    parameter_<parameter id>=<parameter label>
 * or, when existing localized bundles use name-based keys:
 *    parameter_<parameter name>=<parameter label>
 * or
 *    library_<library id>=<library name>
 *
 *  Discovers all the parameters and generic parameters of all library elements.
 */
public class ExternalizeLabelsUtility implements LibraryUtility {
  /**
   * Pairs the output being filled with the keys already used by translated bundles, so chooseKey
   * can pick id- or name-based keys while each visitor builds its output.
   */
  private static class KeyedValue<T> {
    final Set<String> keys;
    final T value;

    KeyedValue(Set<String> keys, T value) {
      this.keys = keys;
      this.value = value;
    }
  }

  @Override
  public void process(OMLibrary library, String rootModelFolderPath) {
    String bundleName = createBundleName(library);
    OMModel model = library.getModel();
    File libraryPath = new File(model.getFileName()).getParentFile();
    // The properties and the descriptions share one key set, so both produce the same key for each
    // element.
    Set<String> keyAlternatives =  readBundleKeys(libraryPath, bundleName);
    KeyedValue<Properties> properties =  new KeyedValue<>(keyAlternatives, new Properties());
    KeyedValue<List<Pair<String, String>>> descriptions = new KeyedValue<>(keyAlternatives, new ArrayList<>());
    // The library name goes in first, under a key such as library_<id>.
    addEntry(properties, descriptions, chooseKey(properties, library, null ), library.getName(), "<Library name>" );
    // Properties and descriptions are built in two separate passes over the same elements, in the
    // same order.
    visitLibrary(library, properties, propertiesVisitor);
    visitLibrary(library, descriptions, descriptionVisitor);
    OMLibraryPaletteDescriptor<Object> lpd = library.getPaletteDescriptor();

    if (lpd != null)
    {
      for (String categoryId : lpd.getCategories().keySet())
      {
        String name = ModelUtilities.getPaletteCategoryName(lpd, categoryId);
        String key = paletteCategoryKey(categoryId);
        addEntry(properties, descriptions, key, name, "<Palette category>");
      }
    }

    File bundleFile = new File(libraryPath, bundleName + ".properties");
    boolean needToGenerateBundle = true;

    // An existing bundle is rewritten only if its contents differ from the freshly built
    // properties; Properties.equals compares entries as a map, so the order of keys in the file
    // does not matter.
    if (bundleFile.exists()) {
      Properties p = new Properties();
      try (InputStream in = new BufferedInputStream(new FileInputStream(bundleFile)))
      {
        p.load(in);
      }
      catch (IOException e)
      {
        Logger.log(e, "Bundle is incomplete");
      }
      needToGenerateBundle = !p.equals(properties.value);
    }

    try
    {
      if (needToGenerateBundle) {
        try (OutputStream out = new FileOutputStream(bundleFile)) {
          properties.value.store(out, null);
        }
      }

      // The descriptions file is rewritten on every run, one key=description line per entry, in
      // insertion order.
      try (PrintWriter out = new PrintWriter(new File(libraryPath, bundleName + ".properties" + ".descriptions")))
      {
        for (Pair<String, String> entry : descriptions.value)
        {
          // Spaces in keys are escaped by hand because this file is written as plain text; keys
          // that carry an extra part, such as genericParameter_Generic Parameter Label_<id>,
          // contain spaces.
          out.println(entry.getValue0().replace(" ", "\\ ") + "=" + entry.getValue1());
        }
      }
    }
    catch (IOException e)
    {
      Logger.log(e, "Bundle is incomplete");
    }
  }

  /**
   * Collects each key with a non-empty value from the translated bundles <bundle>_*.properties in
   * the library folder, matching the file names case-insensitively; files that cannot be read are
   * logged and skipped.
   */
  private static Set<String> readBundleKeys(File libraryPath,String bundleName) {
    Set<String> keyAlternatives = new HashSet<>();
    String fileNamePrefix = bundleName + "_";
    // The trailing underscore in the prefix leaves out the base <bundle>.properties itself, so
    // only locale variants contribute keys.
    File[] propertyBundles = libraryPath.listFiles((dir, name) -> StringUtilities.startsWithIgnoreCase(name, fileNamePrefix) && StringUtilities.endsWithIgnoreCase(name, ".properties"));
    File[] bundles = propertyBundles;
    int count = propertyBundles.length;

    for(int index = 0; index < count; ++index) {
      File bundle = bundles[index];

      try (FileInputStream is = new FileInputStream(bundle)) {
        Properties properties = new Properties();
        properties.load(is);
        for (Map.Entry p : properties.entrySet()) {
          Object key = p.getKey();
          Object value = p.getValue();
          if (key instanceof String && value != null && !"".equals(value))
            keyAlternatives.add((String) key);
        }
      } catch (Exception e) {
        Logger.log(e, "Error reading %s", bundle.getAbsolutePath());
      }
    }

    return keyAlternatives;
  }

  /**
   * Keeps the two outputs in step: each key gets a label in the properties and a matching
   * description line.
   */
  private static void addEntry(KeyedValue<Properties> properties, KeyedValue<List<Pair<String, String>>> descriptions,
                               String key, String name, String info) {
    properties.value.put(key, name);
    descriptions.value.add(new Pair<String, String>(key, info));
  }

  /**
   * Resolves the prefix for the element's runtime class, falling back to the first mapped class in
   * its hierarchy and caching that result for the subclass in the shared static map; a class with
   * no mapping raises a RuntimeException.
   */
  private static String buildKeyPrefix(OMAbstractModelElement element, String extraPart) {
    Class<? extends OMAbstractModelElement> aClass = element.getClass();
    String prefix = labelIdentifiers.get(aClass);
    if (prefix == null) {
      prefix = ModelUtilities.findFirstMappingFromHierarchy(aClass, labelIdentifiers::get);
      if (prefix == null)
        throw new RuntimeException(String.format("ExternalizeLabelsUtility: Unsupported label identifier mapping for: %s, %s", aClass, extraPart));
      labelIdentifiers.put(aClass, prefix);
    }
    String extra = extraPart != null ? extraPart + "_" : "";
    // For example, prefix parameter with no extra part gives parameter_, while genericParameter
    // with Generic Parameter Label gives genericParameter_Generic Parameter Label_.
    return prefix + "_" + extra;
  }

  private static String buildKey(Function<OMAbstractModelElement, ?> getProperty, OMAbstractModelElement element, String extraPart) {
    String prefix = buildKeyPrefix(element, extraPart);
    return prefix + getProperty.apply(element);
  }

  /**
   * Defaults to the id-based key; the name-based key wins only when it differs, appears in a
   * translated bundle, and the id-based key does not. Example: id 42 and name speed give
   * parameter_42 and parameter_speed; if only parameter_speed appears in a bundle, that key is
   * returned.
   */
  private static String chooseKey(KeyedValue<?> properties, OMAbstractModelElement element, String extraPart) {
    String kid = buildKey(OMAbstractModelElement::getId, element, extraPart);
    String kname = buildKey(OMAbstractModelElement::getName, element, extraPart);

    if (!kid.equals(kname) && properties.keys.contains(kname)) {
      // existing localized bundles use the name-based key
      if (properties.keys.contains(kid))
        // Duplicated, warning
        Logger.warning("Duplicated keys found: %s and %s. Choosing the first one.", kid, kname);
      else
        return kname;
    }
    return kid;
  }

  private static String paletteCategoryKey(String categoryId) {
    return "category_" + categoryId;
  }

  /**
   * Maps element classes to key prefixes; seeded in the static block and extended at runtime by
   * buildKeyPrefix.
   */
  static private final Map<Class<? extends OMAbstractModelElement>,String> labelIdentifiers = new HashMap<>();

  private interface LabelVisitor<T> {
    void visitParameter(OMParameter p, T value);
    void visitActiveObjectClass(OMActiveObjectClass param, T value);
  }

  /**
   * A mutable holder whose methods can be passed as method references to the lookup callbacks.
   */
  static private class FoundFlag {
    boolean found = false;

    void markFound() {
      found = true;
    }

    boolean isMissing() {
      return !found;
    }
  }

  // Visitor building properties
  private static final LabelVisitor<KeyedValue<Properties>> propertiesVisitor = new LabelVisitor<KeyedValue<Properties>>()
  {
    @Override
    public void visitParameter(OMParameter p, KeyedValue<Properties> props)
    {
      if (p.isExcludeFromBuild())
        return;

      Properties properties = props.value;
      // The parameter's key maps to the label taken from its parameter editor.
      properties.setProperty(chooseKey(props, p, null), Parameter.getParameterEditorLabel(p));
      OMParameterEditor paramEditor = p.getParamEditor();

      for (OMPredefParamValue pv : paramEditor.getPredefParamValues())
      {
        properties.setProperty(chooseKey(props, pv, null), pv.getName());
      }

      // A section name is exported only for separate-section delimiters with a non-empty name; the
      // other two visitors use the same check, so keys line up across all three.
      if (paramEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION)
        if (!"".equals(paramEditor.getStartSectionWithName()))
          properties.setProperty(chooseKey(props, paramEditor, null), paramEditor.getStartSectionWithName());
    }

    @Override
    public void visitActiveObjectClass(OMActiveObjectClass param, KeyedValue<Properties> props) {
      if (param.isExcludeFromBuild())
        return;
      // Only generic classes contribute, one entry per generic parameter; the class itself gets no
      // key here.
      if (!param.isGeneric())
        return;

      String extraPart = "Generic Parameter Label";
      Properties properties = props.value;
      for (OMGenericParameter gp : param.getGenericParameters()) {
        properties.setProperty(chooseKey(props, gp, extraPart), gp.getLabel());
      }
    }
  };

  // Visitor building descriptions for properties
  private static final LabelVisitor<KeyedValue<List<Pair<String, String>>>> descriptionVisitor = new LabelVisitor<KeyedValue<List<Pair<String, String>>>>()
  {
    @Override
    public void visitParameter(OMParameter p, KeyedValue<List<Pair<String, String>>> props)
    {
      if (p.isExcludeFromBuild())
        return;

      List<Pair<String, String>> descriptions = props.value;
      String key = chooseKey(props, p, null);
      // Descriptions name the owning element and the parameter so translators can locate the
      // label, e.g. Agent : speed.
      descriptions.add(new Pair<String, String>(key, p.getParent().getName() + " : " + p.getName()));

      int i = 0;
      OMParameterEditor paramEditor = p.getParamEditor();

      for (OMPredefParamValue pv : paramEditor.getPredefParamValues())
      {
        String valueKey = chooseKey(props, pv, null);
        // Predefined values are numbered by their position and show their formatted value in
        // brackets, e.g. Agent : speed.0 [...].
        descriptions.add(new Pair<String, String>(valueKey, p.getParent().getName() + " : " + p.getName() + "." + i + " [" + ModelUtilities.formatAsText(pv.getValue()) + "]"));
        i++;
      }

      if (paramEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION)
        if (!"".equals(paramEditor.getStartSectionWithName())) {
          String sectionKey = chooseKey(props, paramEditor, null);
          descriptions.add(new Pair<String, String>(sectionKey, p.getParent().getName() + " : " + p.getName() + " : <Section>"));
        }
    }

    @Override
    public void visitActiveObjectClass(OMActiveObjectClass param, KeyedValue<List<Pair<String, String>>> props) {
      if (param.isExcludeFromBuild())
        return;
      if (!param.isGeneric())
        return;

      String extraPart = "Generic Parameter Label";
      List<Pair<String, String>> descriptions = props.value;
      int i = 0;
      for (OMGenericParameter gp : param.getGenericParameters()) {
         String key = chooseKey(props, gp, extraPart);
         String genericTypeName = ModelUtilities.getGenericTypeName(gp);
        // Generic parameters are listed with their index and generic type name.
        descriptions.add(new Pair<String, String>(key, param.getName() + " : <Generics[" + i + "]: " + genericTypeName + ">"));
        i++;
      }
    }
  };

  /**
   * Tries the id-based key first, then the name-based key, and passes the first string found to
   * setterFn; if neither key exists, notFoundFn runs, and a null notFoundFn becomes a no-op.
   */
  public static void tryLocalizeProperty(ResourceBundle resources, OMAbstractModelElement element, String
          extraPart, Consumer<String> setterFn, Runnable notFoundFn) {
    if (notFoundFn == null)
      notFoundFn = () -> {};

    getLocalizedString(OMAbstractModelElement::getId, resources, element, extraPart)
            .or(() -> getLocalizedString(OMAbstractModelElement::getName, resources, element, extraPart))
            .ifPresentOrElse(setterFn, notFoundFn);
  }

  /**
   * Turns the bundle's MissingResourceException into an empty Optional so the two lookups can be
   * chained.
   */
  private static Optional<String> getLocalizedString(
          Function<OMAbstractModelElement, ?> getProperty, ResourceBundle resources, OMAbstractModelElement element, String extraPart) {
    String k1 = buildKey(getProperty, element, extraPart);
    try {
      return Optional.of(resources.getString(k1));
    } catch (MissingResourceException e) {
      return Optional.empty();
    }
  }


  // Visitor finding parameter labels in resource bundle and setting them properly
  private static final LabelVisitor<ResourceBundle> localizeVisitor = new LabelVisitor<ResourceBundle>()
  {
    @Override
    public void visitParameter(OMParameter parameter, ResourceBundle resources)
    {
      // markFound is passed as the not-found callback, so the flag records whether any lookup
      // failed, and the error below is logged in that case.
      FoundFlag keyUsed = new FoundFlag();
      if (!parameter.isExcludeFromBuild())
      {
        OMParameterEditor paramEditor = parameter.getParamEditor();
        tryLocalizeProperty(resources, parameter, null, paramEditor::setLabel, keyUsed::markFound);
        for (OMPredefParamValue value : paramEditor.getPredefParamValues()) {
          tryLocalizeProperty(resources, value, null, value::setName, keyUsed::markFound);
        }
        if (paramEditor.getDelimeterType() == DelimeterType.SEPARATE_SECTION)
          if (!"".equals(paramEditor.getStartSectionWithName()))
            tryLocalizeProperty(resources, paramEditor, null, paramEditor::setStartSectionWithName, keyUsed::markFound);
      }

      if (!keyUsed.isMissing()) {
        Logger.error("No resource string for parameter: %s", parameter.getName());
      }
    }

    @Override
    public void visitActiveObjectClass(OMActiveObjectClass param, ResourceBundle resources) {
      // Same flag pattern as for parameters: any generic parameter without a translation leads to
      // the logged error.
      FoundFlag keyUsed = new FoundFlag();
      if (!param.isExcludeFromBuild()) {
        if (param.isGeneric()) {
          String extraPart = "Generic Parameter Label";
          for (OMGenericParameter gp : param.getGenericParameters()) {
            tryLocalizeProperty(resources, gp, extraPart, gp::setLabel, keyUsed::markFound);
          }
        }
      }
      if (!keyUsed.isMissing()) {
        Logger.error("No resource string for: %s", param.getName());
      }
    }
  };

  static {
    labelIdentifiers.put(OMParameter.class, "parameter");
    labelIdentifiers.put(OMPredefParamValue.class, "predef_value");
    labelIdentifiers.put(OMLibrary.class, "library");
    labelIdentifiers.put(OMActiveObjectClass.class, "aoc");
    labelIdentifiers.put(OMParameterEditor.class, "startSectionWithName");
    labelIdentifiers.put(OMGenericParameter.class, "genericParameter");
  }

  /**
   * The bundle base name is the library name, so process and loadParameterLabels use the same file
   * names.
   */
  public static String createBundleName(OMLibrary library) {
    return library.getName();
  }

  public static void loadParameterLabels(OMLibrary library, JarFile jarFile)
  {
    // Nothing is loaded when the default locale's language is English; the labels stored in the
    // library stay as they are.
    Locale locale = Locale.getDefault();
    if (Locale.ENGLISH.getLanguage().equals(locale.getLanguage()))
      return;

    // This class loader resolves bundle resources straight from the given jar, so
    // ResourceBundle.getBundle finds the library's properties files inside it.
    ClassLoader loader = new ClassLoader()
    {
      @Override
      public URL getResource(String resourceName)
      {
        URI jarUri = new File(jarFile.getName()).toURI();
        URL url = null;
        try
        {
          // Builds a jar: URL to the entry, of the form jar:<jar file URI>!/<resource name>.
          url = new URL("jar:" + jarUri + "!/" + resourceName);
        } catch (MalformedURLException e1)
        {
          Logger.log(e1);
          return super.getResource(resourceName);
        }

        return url;
      }

      @Override
      public InputStream getResourceAsStream(String resourceName)
      {
        ZipEntry entry = jarFile.getEntry(resourceName);
        InputStream is = null;
        try
        {
          // A missing entry yields null, which ResourceBundle treats as an absent candidate; read
          // errors are logged and also yield null.
          if (entry == null)
            return null;
          is = jarFile.getInputStream(entry);
        } catch (IOException e)
        {
          Logger.log(e);
        } catch (Throwable t)
        {
          Logger.log(t);
        }
        return is;
      }
    };

    try {
      // Throws MissingResourceException when no bundle with this name is found in the jar, and the
      // library then keeps its default labels.
      ResourceBundle resources = ResourceBundle.getBundle(createBundleName(library), locale, loader);
      // The library name is localized first; a failed lookup is ignored because no callback is
      // given.
      tryLocalizeProperty(resources, library,null, library::setName,null);
      visitLibrary(library, resources, localizeVisitor);

      OMLibraryPaletteDescriptor<Object> lpd = library.getPaletteDescriptor();
      if(lpd != null)
      {
        // Names are changed on a copy that is set back as a whole; categories without a
        // translation keep their current name.
        Map<String, String> idToName = new HashMap<>(lpd.getIdToName());
        for(String categoryId : lpd.getCategories().keySet())
        {
          // The _General category is never translated here.
          if (!"_General".equals(categoryId))
          {
            try
            {
              String key = paletteCategoryKey(categoryId);
              idToName.put(categoryId, resources.getString(key));
            } catch (MissingResourceException e)
            {
              Logger.error("No resource string for category: %s - %s", library.getName(), categoryId);
            }
          }
        }
        lpd.setIdToName(idToName);
      }
    }
    catch (MissingResourceException e)
    {
      Logger.log(e, "%s: Resource bundles are not found. Default values are used.", library.getName());
    }
  }

  /**
   * For each active object class entry, visits the class first and then each of its parameters, so
   * both building passes produce their entries in the same order.
   */
  private static <T> void visitLibrary(OMLibrary library, T visitorArgument, LabelVisitor<T> visitor) {
    for (OMAOCEntry e : library.getAocEntries()) {
      OMActiveObjectClass param = e.getActiveObjectClass();
      visitor.visitActiveObjectClass(param, visitorArgument);
      for (OMParameter p : param.getParameters()) {
        visitor.visitParameter(p, visitorArgument);
      }
    }
  }

}
