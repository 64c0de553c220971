/*
 * Replaces file paths that older model XML stored as plain strings with ResourceReference objects
 * that point at Resource elements of the model. During loading, preprocessElement records the XML
 * element of each relevant element type in elementsByNode. process then stores the model and walks
 * the active object classes (their containers, animation layer elements and route providers),
 * Experiment instances, the model database, libraries with their AOC entries, and class path
 * entries. For each, it reads the old string from the recorded XML and sets the new reference.
 * toResourceReference reuses a model Resource whose path equals the string or adds a new one, so a
 * repeated path shares one Resource.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.AbstractContainerElement;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.ClassPathEntry;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.database.MireMexDatabase;
import com.miremex.objectmodel.elements.database.ImportSettings;
import com.miremex.objectmodel.elements.experiment.Experiment;
import com.miremex.objectmodel.elements.graphical.AbstractAnimationLayerElement;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.markup.Level;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.Group;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.library.AOCEntry;
import com.miremex.objectmodel.elements.library.Library;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.resources.Resource;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.AppVersion;
import com.miremex.util.FileUtils;

import java.nio.file.Paths;
import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

/**
 * Converts all resource records, which were saved as strings before ALP version 8.4,
 * in the next way:
 * <ul>
 *   <li>find resource by path in the model, if not exists create new one</li>
 *   <li>replace the old string location by the new resource reference</li>
 * </ul>
 * resources converted on the following elements:
 * - {@link ExcelFile} <br/>
 * - {@link Database} <br/>
 * - {@link TextFile} <br/>
 * - {@link Experiment} <br/>
 * - {@link CADDrawing} <br/>
 * - {@link Object3D} <br/>
 * - {@link MireMexDatabase} <br/>
 * - {@link GISMap} <br/>
 * - {@link GISShapeFile} <br/>
 * - {@link RouteProvider} <br/>
 * - {@link Library} <br/>
 * - {@link AOCEntry} <br/>
 * - {@link Image} <br/>
 * - {@link ClassPathEntry} <br/>
 */
public class ResourceConverter84 implements IOldModelConverter, IOldXMLModelConverter {
  /**
   * Written during preprocessing and read by every convert method, so its keys must include each
   * element that process visits.
   */
  private final Map<AbstractModelElement, Element> elementsByNode = new HashMap<>();
  /**
   * Set by process and read by findOrCreateResource, convertClassPathEntry and the route graph
   * checks; reset sets it back to null.
   */
  private Model model;

  @Override
  public boolean appliesTo(ALPVersion version, AppVersion afv) {
    // Only files older than ALP_VERSION_840 are converted; that version itself is excluded.
    return version.compareTo(ALPVersion.ALP_VERSION_840) < 0;
  }

  @Override
  public void preprocessElement(AbstractModelElement element, Element node) {
    // This list must cover every type whose convert method looks up elementsByNode. Only
    // convertMireMexDatabase tolerates a missing entry; the other methods dereference the lookup
    // directly.
    if (element instanceof ExcelFile
        || element instanceof Database
        || element instanceof TextFile
        || element instanceof Experiment
        || element instanceof CADDrawing
        || element instanceof Object3D
        || element instanceof MireMexDatabase
        || element instanceof GISMap
        || element instanceof RouteProvider
        || element instanceof Library
        || element instanceof AOCEntry
        || element instanceof GISShapeFile
        || element instanceof Image
        || element instanceof ClassPathEntry) {
      elementsByNode.put(element, node);
    }
  }

  @Override
  public void reset() {
    elementsByNode.clear();
    model = null;
  }

  @Override
  public void process(Model model, ALPVersion oldVersion, AppVersion afv, List<ImportLogEntry> logEntries) {
    if (!appliesTo(oldVersion, afv)) {
      return;
    }

    // Must be assigned before any convert method runs, because resource lookup and creation go
    // through this field.
    this.model = model;

    this.model.getActiveObjectClasses().forEach(this::convertActiveObjectClass);
    // The filter keeps only Experiment instances; each one is converted along with its own
    // container contents.
    this.model.getAllExperiments().stream()
        .filter((experiment -> experiment instanceof Experiment))
        .map(experiment -> (Experiment)experiment)
        .forEach(this::convertExperiment);
    // The model database may have no recorded XML node; convertMireMexDatabase returns early in
    // that case.
    convertMireMexDatabase((MireMexDatabase) this.model.getDatabase());
    this.model.getLibraries().forEach(library -> convertLibrary((Library) library));
    // afv is passed on because the folder handling for class path entries depends on the
    // application version that saved the file.
    this.model.getClassPathEntries().forEach(classPathEntry -> convertClassPathEntry((ClassPathEntry) classPathEntry, afv));
  }

  /**
   * Restores the imported flag and location reference of a class path entry from its Location,
   * Imported and Folder children. If either Imported or Folder is absent, the entry is left
   * unchanged.
   */
  private void convertClassPathEntry(ClassPathEntry entry, AppVersion afv) {
    Element xmlElement = elementsByNode.get(entry);
    String oldLocation = xmlElement.getChildText("Location");
    String oldImported = xmlElement.getChildText("Imported");
    String oldFolder = xmlElement.getChildText("Folder");

    if (oldImported == null || oldFolder == null) {
      return;
    }

    String rootDir = model.getModelFolder();

    // Boolean.parseBoolean gives true only for "true", ignoring case; any other text, including
    // empty, gives false.
    boolean isImported = Boolean.parseBoolean(oldImported);
    boolean isFolder = Boolean.parseBoolean(oldFolder);

    AppVersion version = AppVersion.parse("6.7.1");
    // For folder entries saved by an application version below the one parsed above, imported is
    // recomputed: it stays false unless the folder lies under the model folder. A null afv skips
    // this block and keeps the stored flags.
    if (isFolder && afv != null && afv.compareTo(version) < 0) {
      isImported = false;
      String folder = oldLocation;
      String relativeToModel = null;

      // Backslashes in the model folder become forward slashes so it can be matched against the
      // stored location.
      String modelRootNorm = rootDir.replace(File.separatorChar, '/');
      // Appending a trailing slash makes "C:/m/lib" and "C:/m/lib/" compare the same way.
      if (!folder.endsWith("/")) {
        folder = folder + "/";
      }

      // check if folder is in model dir
      boolean isInModelDir = folder.contains(modelRootNorm);

      // This is a plain substring test. For example, with model folder "C:/m" and location
      // "C:/m/lib/" it is true, and FileUtils.getRelativePath then computes the path relative to
      // the model.
      if (isInModelDir) {
        relativeToModel = FileUtils.getRelativePath(new File(modelRootNorm), new File(folder));
      }

      // When a relative path was found, the entry is marked imported and the relative path, with
      // forward slashes, replaces the location.
      if (relativeToModel != null) {
        isImported = true;

        // change location to relative to model directory
        oldLocation = relativeToModel.replace(File.separatorChar, '/');
      }
    }

    entry.setImported(isImported);
    // The location is passed on as read, or as rewritten above, without the trim and blank check
    // that the other converters apply.
    entry.setResourceRef(toResourceReference(oldLocation));
  }

  /**
   * Converts the library's icon path, then each of its AOC entries, whose XML must also have been
   * recorded.
   */
  private void convertLibrary(Library library) {
    Element xmlElement = elementsByNode.get(library);
    String oldFileName = xmlElement.getChildText("IconFile");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      library.setIconResourceRef(toResourceReference(oldFileName.trim()));
    }

    library.getAocEntries().forEach(entry -> convertAocEntry((AOCEntry) entry));
  }

  /**
   * The IconFile16 and IconFile32 children are handled independently; missing or blank text leaves
   * the matching reference unset.
   */
  private void convertAocEntry(AOCEntry entry) {
    Element xmlElement = elementsByNode.get(entry);
    String oldFileName16 = xmlElement.getChildText("IconFile16");
    if (oldFileName16 != null && !oldFileName16.trim().isEmpty()) {
      entry.setIcon16ResourceRef(toResourceReference(oldFileName16.trim()));
    }

    String oldFileName32 = xmlElement.getChildText("IconFile32");
    if (oldFileName32 != null && !oldFileName32.trim().isEmpty()) {
      entry.setIcon32ResourceRef(toResourceReference(oldFileName32.trim()));
    }
  }

  /**
   * Converts the class's container contents first, then its route providers.
   */
  private void convertActiveObjectClass(ActiveObjectClass object) {
    convertContainerElement(object);
    object.getRouteProviders().forEach(provider -> convertRouteProvider((RouteProvider) provider));
  }

  /**
   * Shared by active object classes and experiments; animation layer elements are dispatched by
   * type and may be walked recursively.
   */
  private void convertContainerElement(AbstractContainerElement container) {
    container.getExcelFiles().forEach(file -> convertExcelFile((ExcelFile) file));
    container.getDatabases().forEach(database -> convertDatabase((Database) database));
    container.getTextFiles().forEach(file -> convertTextFile((TextFile) file));
    container.getAnimationLayerElements().forEach(child -> convertAnimationLayerElement((AbstractAnimationLayerElement) child));
  }

  /**
   * A non-blank route source path always becomes a reference. A route graph path does so only when
   * a Resource built from it under the model reports that it exists.
   */
  private void convertRouteProvider(RouteProvider routerProvider) {
    Element xmlElement = elementsByNode.get(routerProvider);
    String oldRouteSourceLocation = xmlElement.getChildText("RouteSourceLocation");
    if (oldRouteSourceLocation != null && !oldRouteSourceLocation.trim().isEmpty()) {
      routerProvider.getRouteProviderProperties().setRouteSourceResourceRef(toResourceReference(oldRouteSourceLocation.trim()));
    }
    String oldRouteGraphLocation = xmlElement.getChildText("RouteGraphLocation");
    if (oldRouteGraphLocation != null && !oldRouteGraphLocation.trim().isEmpty()) {
      // This Resource serves only the isExists check; the stored reference is created separately
      // through toResourceReference.
      Resource resource = new Resource(oldRouteGraphLocation.trim());
      resource.setParent(model);
      if (resource.isExists()) {
        routerProvider.getRouteProviderProperties().setRouteGraphResourceRef(toResourceReference(oldRouteGraphLocation.trim()));
      }
    }
  }

  private void convertExcelFile(ExcelFile file) {
    Element xmlElement = elementsByNode.get(file);
    String oldFileName = xmlElement.getChildText("FileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      file.setResourceReference(toResourceReference(oldFileName.trim()));
    }
  }

  private void convertDatabase(Database db) {
    Element xmlElement = elementsByNode.get(db);
    String oldFileName = xmlElement.getChildText("DbFileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      db.setResourceReference(toResourceReference(oldFileName.trim()));
    }
  }

  private void convertTextFile(TextFile file) {
    Element xmlElement = elementsByNode.get(file);
    String oldFileName = xmlElement.getChildText("FileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      // Only FILE-type text files get a resource reference; for any other type the old string is
      // kept as a URL.
      if (file.getType() == TextFileTypeEnum.FILE) {
        file.setResourceReference(toResourceReference(oldFileName.trim()));
      } else {
        file.setUrl(oldFileName.trim());
      }
    }
  }

  /**
   * Converts the snapshot file path first, then the experiment's container contents, the same way
   * as for an active object class.
   */
  private void convertExperiment(Experiment experiment) {
    Element xmlElement = elementsByNode.get(experiment);
    String oldSnapshotFile = xmlElement.getChildText("SnapshotFile");
    if (oldSnapshotFile != null && !oldSnapshotFile.trim().isEmpty()) {
      experiment.setSnapshotFileReference(toResourceReference(oldSnapshotFile.trim()));
    }
    convertContainerElement(experiment);
  }

  /**
   * Groups and Levels are walked recursively through their animation layer elements, so nested
   * groups at any depth are reached. Types not listed here are ignored.
   */
  private void convertAnimationLayerElement(AbstractAnimationLayerElement element) {
    if (element instanceof CADDrawing) {
      convertCadDrawing((CADDrawing)element);
    } else if (element instanceof Object3D) {
      convertObject3D((Object3D)element);
    } else if (element instanceof GISMap) {
      convertGisMap((GISMap)element);
    } else if (element instanceof Image) {
      convertImage((Image) element);
    } else if (element instanceof Group) {
      ((Group) element).getAnimationLayerElements().forEach(child -> convertAnimationLayerElement((AbstractAnimationLayerElement) child));
    } else if (element instanceof Level) {
      ((Level) element).getAnimationLayerElements().forEach(child -> convertAnimationLayerElement((AbstractAnimationLayerElement) child));
    }
  }

  /**
   * Each ImageFile child under ImageFiles adds one reference, in document order; the texts are
   * neither trimmed nor checked for blanks.
   */
  private void convertImage(Image image) {
    Element xmlElement = elementsByNode.get(image);
    Element imageFilesNode = xmlElement.getChild("ImageFiles");
    if (imageFilesNode == null) {
      return;
    }

    // JDOM returns a raw list here, so each item is cast to Element inside the loop.
    List imageFilesList = imageFilesNode.getChildren("ImageFile");
    if (imageFilesList == null) {
      return;
    }

    for (Object imageFile : imageFilesList) {
      Element imageFileNode = (Element) imageFile;
      image.addImageResourceRef(toResourceReference(imageFileNode.getText()));
    }
  }

  /**
   * Handles route source and route graph the same way as convertRouteProvider, then converts each
   * shape file of the map.
   */
  private void convertGisMap(GISMap map) {
    Element xmlElement = elementsByNode.get(map);
    String oldRouteSourceLocation = xmlElement.getChildText("RouteSourceLocation");
    if (oldRouteSourceLocation != null && !oldRouteSourceLocation.trim().isEmpty()) {
      map.getRouteProviderProperties().setRouteSourceResourceRef(toResourceReference(oldRouteSourceLocation.trim()));
    }
    String oldRouteGraphLocation = xmlElement.getChildText("RouteGraphLocation");
    if (oldRouteGraphLocation != null && !oldRouteGraphLocation.trim().isEmpty()) {
      Resource resource = new Resource(oldRouteGraphLocation.trim());
      resource.setParent(model);
      if (resource.isExists()) {
        map.getRouteProviderProperties().setRouteGraphResourceRef(toResourceReference(oldRouteGraphLocation.trim()));
      }
    }
    map.getShapeFiles().forEach(shapeFile -> convertShapeFile((GISShapeFile) shapeFile));
  }

  /**
   * The shape and dbf paths are read from separate children and set independently, reusing one
   * local variable.
   */
  private void convertShapeFile(GISShapeFile shapeFile) {
    Element xmlElement = elementsByNode.get(shapeFile);
    String oldFileName = xmlElement.getChildText("ShapeFileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      shapeFile.setShapeResourceRef(toResourceReference(oldFileName.trim()));
    }
    oldFileName = xmlElement.getChildText("DbfFileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      shapeFile.setDbfResourceRef(toResourceReference(oldFileName.trim()));
    }
  }

  private void convertCadDrawing(CADDrawing drawing) {
    Element xmlElement = elementsByNode.get(drawing);
    String oldFileName = xmlElement.getChildText("FileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      drawing.setResourceReference(toResourceReference(oldFileName.trim()));
    }
  }

  private void convertObject3D(Object3D object3D) {
    Element xmlElement = elementsByNode.get(object3D);
    String oldFileName = xmlElement.getChildText("FileName");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      object3D.setResourceReference(toResourceReference(oldFileName.trim()));
    }
  }

  /**
   * Unlike the other convert methods, this one tolerates both a missing XML record and a missing
   * ExportSettings child, and simply returns without changes.
   */
  private void convertMireMexDatabase(MireMexDatabase db) {
    Element xmlElement = elementsByNode.get(db);
    if (xmlElement == null) {
      return;
    }

    Element exportSettings = xmlElement.getChild("ExportSettings");
    if (exportSettings == null) {
      return;
    }

    String oldFileName = exportSettings.getChildText("ExportExcelFilePath");
    if (oldFileName != null && !oldFileName.trim().isEmpty()) {
      db.setExportExcelResourceRef(toResourceReference(oldFileName.trim()));
    }

    // Each import settings' connection properties are converted as a Database, so their XML must
    // have been recorded under that object.
    db.getImportSettings().forEach(settings -> convertImportSettings((ImportSettings) settings));
  }

  private void convertImportSettings(ImportSettings settings) {
    convertDatabase((Database) settings.getConnectionProperties());
  }

  /**
   * Every call returns a new ResourceReference, but references to the same path share one
   * Resource.
   */
  private ResourceReference toResourceReference(String path) {
    Resource resource = findOrCreateResource(path);

    return new ResourceReference(resource);
  }

  private Resource findOrCreateResource(String path) {
    // Compares Paths.get(path) with each resource's path and keeps the first match; "data/a.xlsx"
    // matches a resource whose path is that same Path.
    Resource resource = (Resource) model.getResources().stream().filter(r -> Paths.get(path).equals(r.getPath())).findFirst().orElse(null);

    if (resource != null) {
      return resource;
    } else {
      // Adding the new Resource to the model lets later calls with the same path find it instead
      // of creating a duplicate.
      resource = new Resource(path);
      model.addModelElement(resource);

      return resource;
    }
  }
}
