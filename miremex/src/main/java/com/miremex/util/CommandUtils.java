/*
 * Holds two unrelated static helpers. copyObject3dWithResources copies the resource files listed
 * for a 3D model file next to a copied model: it filters and warns about unsupported textures,
 * turns URL paths into file paths, and copies absolute and relative paths in different ways, with
 * containment checks. Missing files are collected and reported in one dialog at the end.
 * createNetwork builds a ladder-shaped network of point nodes and bidirectional paths around a
 * rack storage, computing the node coordinates in the storage's unrotated frame and then rotating
 * them about the storage origin.
 */
package com.miremex.util;

import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.Utilities;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.geometry3d.GPrecisionPointList;
import com.miremex.objectmodel.elements.graphical.markup.OMNetwork;
import com.miremex.objectmodel.elements.graphical.markup.Path;
import com.miremex.objectmodel.elements.graphical.markup.PointNode;
import com.miremex.objectmodel.elements.graphical.markup.material.OMRackStorage;
import com.miremex.objectmodel.elements.graphical.markup.material.RackConfigurationTypeEnum;
import com.miremex.objectmodel.elements.util.MaterialUtilities;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.ScaleUtilities;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementLocator;
import com.miremex.ui.Messages;
import com.miremex.ui.NameTemplates;
import com.miremex.ui.RoadSegmentUtilities;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.InvalidPathException;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

@SuppressWarnings(value = { "restriction" })
public class CommandUtils {

  /**
   * Copies the resource files of an object3D file to some destination. Supports relative textures and texture paths defined as URL.
   *
   * @param targetBase - absolute path to base of destination directory.
   * @param filePath - absolute path for source model file.
   * @param newFilePath - absolute path (with name) for destination model file.
   */
  public static void copyObject3dWithResources(String targetBase, String filePath, String newFilePath) {
    // Relative resource paths are resolved against the source model's directory; the copied
    // model's directory is the default destination base.
    String model3dBase = new File(filePath).getParent(); // absolute path to object 3d base directory
    String newResourceBase = new File(newFilePath).getParent();

    // If reading the resources fails, an error dialog is shown and the method continues with the
    // empty list, so nothing is copied.
    Collection<Object> resources = Collections.emptyList();
    try {
      resources = FileUtils.getResourcesFor3DFile(filePath);
    } catch (IOException e1) {
      ErrorHandlingUtils.showErrorDialog(MireMexGraphicalEditorPlugin.getDefault(), Messages.READ_3D_IO_ERROR, e1);
    } catch (Exception e) {
      ErrorHandlingUtils.showErrorDialog(MireMexGraphicalEditorPlugin.getDefault(), Messages.READ_3D_ERROR, e);
    }
    // Only plain String entries are checked for unsupported textures; paths inside String[]
    // entries bypass this filter.
    List<String> warnings = resources.stream()
        .filter(val -> val instanceof String && Files3DUtils.UNSUPPORTED_TEXTURES_FILTER.test((String) val))
        .map(String.class::cast)
        .toList();
    showWarningDialog(
        Messages.UNSUPPORTED_TEXTURES_TITLE,
        Messages.UNSUPPORTED_TEXTURES_MESSAGE,
        warnings
    );
    // Warned textures are dropped from the copy loop, so they are reported but never copied.
    resources.removeAll(warnings);

    File file;
    List<String> missingFiles = new ArrayList<>();
    // Each entry is either one path or an array of paths; entries of any other type are ignored.
    for (Object obj : resources) {
      if (obj instanceof String) {

        // texture file full path
        String path = toFilePath((String) obj);
        file = new File(path);

        // absolute resource paths are copied relative to the model base directory
        if (file.isAbsolute()) {
          if (!file.exists()) {
            missingFiles.add(path);
          } else {
            try {
              // When the model file passes the supported-formats filter, an absolute resource is
              // copied under the new model's directory at its path relative to the source
              // directory. FileUtils.copyFile takes the destination first and the source second.
              if (Files3DUtils.SUPPORTED_FORMATS_FILTER.test(filePath)) {
                String resourceFileRelativePath = FileUtils.getRelativePath(new File(model3dBase), file);
                FileUtils.copyFile(new File(newResourceBase, resourceFileRelativePath), file);
              } else {
                // Other model formats copy an absolute resource only when its canonical path lies
                // under the source model directory; anything outside is silently skipped.
                String commonPart = new File(model3dBase).getCanonicalPath();
                // Containment is a path-prefix test on canonical paths.
                if (Paths.get(file.getCanonicalPath()).startsWith(Paths.get(commonPart))) {
                  String resourceFileRelativePath = FileUtils.getRelativePath(new File(model3dBase), new File(path));
                  // This branch writes under targetBase, not under the new model's directory.
                  FileUtils.copyFile(new File(targetBase, resourceFileRelativePath), new File(commonPart, resourceFileRelativePath));
                }
              }
            } catch (IOException e) {
              ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
            }
          }
        } else {
          copyResource(targetBase, model3dBase, newResourceBase, path);
        }
      } else if (obj instanceof String[]) {
        // Array entries always use the containment rule, whatever the model's format.
        for (String resourcePath : (String[]) obj) {

          // texture file full path
          String path = toFilePath(resourcePath);
          file = new File(path);

          // absolute resource paths are copied relative to the model base directory
          if (file.isAbsolute()) {
            if (!file.exists()) {
              missingFiles.add(path);
            } else {
              try {
                String commonPart = new File(model3dBase).getCanonicalPath();
                if (Paths.get(file.getCanonicalPath()).startsWith(Paths.get(commonPart))) {
                  String resourceFileRelativePath = FileUtils.getRelativePath(new File(model3dBase), new File(path));
                  FileUtils.copyFile(new File(targetBase, resourceFileRelativePath), new File(commonPart, resourceFileRelativePath));
                }
              } catch (IOException e) {
                ErrorHandlingUtils.log(MireMexGraphicalEditorPlugin.getDefault(), e);
              }
            }
          } else {
            copyResource(targetBase, model3dBase, newResourceBase, path);
          }
        }
      }
    }

    if (missingFiles.size() > 0) {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      String files = "\n\n";
      for (String s : missingFiles) {
        files += s + "\n";
      }
    }
    // Missing files are reported once, after every copy has been tried; no dialog opens when the
    // list is empty.
    showWarningDialog(
        Messages.MISSING_FILES_TITLE,
        Messages.MISSING_FILES_MESSAGE,
        missingFiles
    );
  }

  // message is a format string whose placeholder receives the items, each on its own line after a
  // blank line. Example: ["a.png", "b.jpg"] becomes "\n\na.png\nb.jpg\n".
  private static void showWarningDialog(String title, String message, List<String> items) {
    if (items.size() > 0) {
      Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
      String strItems = "\n\n";
      for (String s : items) {
        strItems += s + "\n";
      }
      MessageDialog.openWarning(shell, title, String.format(message, strItems));
    }
  }

  // Example: "file:/tmp/my%20tex.png" gives the decoded "/tmp/my tex.png". If the URL doesn't
  // convert to a URI, getFile keeps the undecoded form. A string with no protocol, such as
  // "textures/a.png", throws MalformedURLException and is returned unchanged. getFile is also the
  // fallback when getPath is null, as for opaque URIs.
  private static String toFilePath(String path) {
    try {
      URL url = new URL(path);
      try {
        String decoded = url.toURI().getPath();
        return decoded != null ? decoded : url.getFile();
      } catch (URISyntaxException e) {
        return url.getFile();
      }
    } catch (MalformedURLException e) {
      return path;
    }
  }

  // Copies a relative resource from sourceBase to the same relative location under the destination
  // base, creating missing directories. Returns false without copying when the path is absolute or
  // climbs out of its base.
  private static boolean copyResource(String targetBase, String sourceBase, String prefix, String source) {
    if (!isContainedRelativePath(source)) {
      return false;
    }
    File file = new File(sourceBase, source);

    // An absolute prefix is used as is, a relative one is resolved against targetBase, and a null
    // prefix means targetBase itself.
    String base = prefix != null
        ? (new File(prefix).isAbsolute() ? prefix : new File(targetBase, prefix).getAbsolutePath())
        : targetBase;
    File destFile = new File(base, source);
    File directory = new File(destFile.getParent());
    if (!directory.exists()) {
      directory.mkdirs();
    }

    FileUtils.copyResourceFile(destFile, file);
    return true;
  }

  // Example: "tex/./a.png" normalizes to "tex/a.png" and is accepted; "tex/../../x.png" normalizes
  // to "../x.png" and is rejected. startsWith compares whole name elements, so "..foo/x.png" is
  // still accepted. Strings that can't be parsed as paths count as not contained.
  private static boolean isContainedRelativePath(String relativePath) {
    try {
      java.nio.file.Path normalized = Paths.get(relativePath).normalize();
      return normalized.getRoot() == null && !normalized.startsWith("..");
    } catch (InvalidPathException e) {
      return false;
    }
  }


  // Node columns run along x. Each column has a left node below the storage and a right node
  // beyond its far edge in y. Side paths join consecutive nodes in each row, and rungs join a
  // column's left and right nodes. There are two more columns than aisles; the first and last
  // stand for the access zones.
  public static OMNetwork createNetwork(OMRackStorage storage) {
    // The network is created beside the storage's level, in that level's parent; that parent must
    // be an IContainer or the cast throws.
    IContainer container = (IContainer) storage.getLevel().getParent();

    OMNetwork network = (OMNetwork) ElementCreator.create(OMNetwork.class, container);
    network.setZ(storage.getZ());

    double x0 = storage.getX();
    double y0 = storage.getY();

    // Every length is converted to pixels so that it matches the storage's x and y coordinates.
    double aisleWidth = ScaleUtilities.toPixels(storage, storage.getAisleWidth());
    double standardAccessZone = ScaleUtilities.toPixels(storage, storage.getAccessZone());
    double bayDepth = ScaleUtilities.toPixels(storage, storage.getSlotDepth());
    double cellWidth = ScaleUtilities.toPixels(storage, storage.getCellWidth());
    double storageWidth = cellWidth * storage.getNumberOfBays();

    // number of point nodes in each direction
    int n = MaterialUtilities.getNumberOfAisles(storage) + 2;

    // coordinates of nodes
    double[] leftX = new double[n];
    double[] leftY = new double[n];
    double[] rightX = new double[n];
    double[] rightY = new double[n];

    // nodes
    PointNode[] leftNodes = new PointNode[n];
    PointNode[] rightNodes = new PointNode[n];

    // paths
    Path[] myPaths = new Path[n];
    Path[] leftPaths = new Path[n];
    Path[] rightPaths = new Path[n];

    // unique names
    List<String> namesOfPaths = ModelUtilities.makeUniqueNames(
        NameTemplates.PATH_NAME_PREFIX, n * 3, container.getChildren());
    // Reserves 3n path names and 2n node names. At most 2(n−1) side paths plus n rungs are
    // created, which is 3n−2, so the path names always suffice. Both lists are consumed with
    // remove(0) in creation order.
    List<String> namesOfNodes = ModelUtilities.makeUniqueNames(
        NameTemplates.NODE_NAME_PREFIX, n * 2, container.getChildren());

    // access zones are either taken from the storage or from the default constant
    double defaultAccessZone = 2.0 * Math.max(cellWidth, 10);
    // The default zone is twice the margin max(cellWidth, 10). Example: cellWidth 4 gives 20;
    // cellWidth 15 gives 30.
    double accessZone = defaultAccessZone;
    RackConfigurationTypeEnum rackType = storage.getRackConfigurationType();

    boolean startAccessZone = ElementLocator.isStartAccessZone(storage);
    double lastAccessZone = startAccessZone ? standardAccessZone : defaultAccessZone;

    // The first column is centred on the start zone, half of it before x0. The rows sit
    // max(cellWidth, 10) outside the storage on each side.
    leftX[0] = x0 - (lastAccessZone / 2);
    leftY[0] = y0 - Math.max(cellWidth, 10);

    // True when the unit count, minus one if a single unit comes first, is odd. Example: 5 units
    // with singleUnitFirst gives 4, so the flag is false.
    boolean isNotEvenNumber =
        ((storage.getNumberOfUnits() - (storage.isSingleUnitFirst() ? 1 : 0)) % 2 != 0);

    rightX[0] = leftX[0];
    rightY[0] = y0 + storageWidth + Math.max(cellWidth, 10);

    boolean endAccessZone = ElementLocator.isEndAccessZone(storage);
    // the last node is offset by the end access zone, or by the default one if the storage has none
    for (int i = 1; i < n; i++) {
      // The gap between columns i−1 and i is the mean of their two zone widths plus rack depth.
      // Example with one aisle (n = 3), no start or end zone, default 20, aisle 30, SINGLE_BAY,
      // bayDepth 5: gap 1 is (30+20)/2+5 = 30 and gap 2 is (20+30)/2+5 = 30.
      if (i == n - 1) {
        accessZone = endAccessZone ? standardAccessZone : defaultAccessZone;
      } else {
        accessZone = aisleWidth;
      }

      // x coordinate offset
      double flattenedAccessZone = (accessZone + lastAccessZone) / 2;
      // Carrying the current zone forward lets the next gap average with it.
      lastAccessZone = accessZone;

      // Single-bay racks add one depth per gap. Back-to-back racks add two depths, except that the
      // first gap adds one when a single unit comes first and the last gap adds one when the
      // isNotEvenNumber flag holds. Other rack types add none.
      switch (rackType) {
        case SINGLE_BAY:
          flattenedAccessZone += bayDepth;
          break;
        case BACK_TO_BACK:
          if (i == 1) {
            flattenedAccessZone += storage.isSingleUnitFirst() ? bayDepth : bayDepth * 2;
          } else {
            if (i == n - 1) {
              flattenedAccessZone += isNotEvenNumber ? bayDepth : bayDepth * 2;
            } else {
              flattenedAccessZone += bayDepth * 2;
            }
          }
          break;
        default:
          break;
      }

      leftX[i] = leftX[i - 1] + flattenedAccessZone;
      leftY[i] = leftY[i - 1];
      rightX[i] = leftX[i];
      rightY[i] = rightY[i - 1];
    }

    // Rotation happens only after all spacing is computed in the unrotated frame, and it turns
    // about the storage origin (x0, y0).
    Utilities.rotatePoints(leftX, leftY, storage.getRotation(), x0, y0);
    Utilities.rotatePoints(rightX, rightY, storage.getRotation(), x0, y0);

    for (int i = 0; i < leftX.length; i++) {
      double posX = leftX[i], posY = leftY[i], rPosX = rightX[i], rPosY = rightY[i];
      leftNodes[i] = createPointNode(posX, posY, namesOfNodes.remove(0), container);
      network.addModelElement(leftNodes[i]);

      rightNodes[i] = createPointNode(rPosX, rPosY, namesOfNodes.remove(0), container);
      network.addModelElement(rightNodes[i]);

      // Rungs cover the inner aisle columns always. Column 0 gets one only with a start access
      // zone, and column n−1 only with an end access zone.
      if (i < (endAccessZone ? n : n - 1) && i >= (startAccessZone ? 0 : 1)) {
        myPaths[i] = createPath(leftNodes[i], posX, posY, rightNodes[i], rPosX, rPosY,
            namesOfPaths.remove(0), container);
        network.addModelElement(myPaths[i]);
      }

      // Side paths link each column to the previous one in both rows, so column 0 contributes
      // nodes only.
      if (i > 0) {
        leftPaths[i] = createPath(leftNodes[i - 1], leftX[i - 1], leftY[i - 1], leftNodes[i],
            leftX[i], leftY[i], namesOfPaths.remove(0), container);
        rightPaths[i] = createPath(rightNodes[i - 1], rightX[i - 1], rightY[i - 1], rightNodes[i],
            rightX[i], rightY[i], namesOfPaths.remove(0), container);

        network.addModelElement(leftPaths[i]);
        network.addModelElement(rightPaths[i]);
      }
    }
    return network;
  }

  // Nodes get zero radius and are placed at absolute coordinates in the container.
  private static PointNode createPointNode(double x, double y, String name, IContainer parent) {
    PointNode node = (PointNode) ElementCreator.create(PointNode.class, parent);
    node.setX(x);
    node.setY(y);
    node.setName(name);
    node.setRadius(0.);
    return node;
  }

  // Creates a bidirectional path from source to target whose origin is at (x1, y1).
  private static Path createPath(PointNode source, double x1, double y1, PointNode target, double x2,
      double y2, String name, IContainer parent) {

    Path p = (Path) ElementCreator.create(Path.class, parent);
    p.setX(x1);
    p.setY(y1);
    // The points are relative to the path origin: the first group of six values starts at (0, 0)
    // and the second starts at the offset (x2−x1, y2−y1).
    double[] points = new double[] { 0., 0., 0., 0., 0., 0., x2 - x1, y2 - y1, 0., 0., 0., 0 };
    GPrecisionPointList pPoints = new GPrecisionPointList(points);

    RoadSegmentUtilities.setStartPoint(0, pPoints);

    p.setPointList(pPoints);
    p.setSource(source);
    p.setTarget(target);
    p.setBidirectional(true);

    p.setName(name);
    return p;
  }
}
