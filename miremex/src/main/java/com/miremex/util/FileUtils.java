/*
 * Gathers the file helpers the model tooling uses: copying files and folder trees, walking trees
 * into relative-path entries, writing text, computing relative paths and picking free PNG names.
 * Most of the code handles 3D model files. readObject3DColorMappings picks a reader by extension
 * (COLLADA, OBJ, glTF, FBX, VRML, X3D), and each reader appends named colors to one shared list.
 * getResourcesFor3DFile dispatches by extension in the same way to collect the textures, material
 * libraries and buffers a model references; get3DObjectResourceFiles runs this for many models on
 * a thread pool. I/O failures are either logged and turned into empty or null results, or rethrown
 * unchecked through sneakyThrow.
 */
package com.miremex.util;

import com.miremex.MireMexCorePlugin;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.internal.util.ColorText;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.shapes.OMObject3DColorMapping;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.Object3DColorMapping;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.ui.bd;
import com.miremex.xml.XMLParserFactory;

import de.javagl.jgltf.model.BufferModel;
import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.MaterialModel;
import de.javagl.jgltf.model.TextureModel;
import de.javagl.jgltf.model.io.GltfModelReader;
import de.javagl.jgltf.model.v1.MaterialModelV1;
import de.javagl.jgltf.model.v2.MaterialModelV2;
import de.javagl.obj.FloatTuple;
import de.javagl.obj.Mtl;
import de.javagl.obj.MtlReader;
import de.javagl.obj.ObjReader;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.OptionalInt;
import java.util.Set;
import java.util.StringJoiner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.BiPredicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.PlatformUI;
import org.jdom2.Content;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.ElementFilter;
import org.jdom2.input.SAXBuilder;
import org.jdom2.util.IteratorIterable;
import org.osgi.framework.Bundle;

public class FileUtils {

	/**
	 * Each entry is a wildcard pattern that keeps the leading asterisk, not a bare extension.
	 */
	public static final String[] IMAGE_EXTENSIONS = {"*.jpg", "*.jpeg", "*.png", "*.gif", "*.bmp"};

	/**
	 * Copies src onto target; note the argument order is target first. It creates missing parent
	 * folders and replaces an existing target. An IOException leaves unchecked through
	 * sneakyThrow, so a caller that must react to it catches Exception, as copyResourceFile does.
	 */
	public static void copyFile(final File target, final File src) {
        try {
			File targetFolder = target.getParentFile();
			if (!targetFolder.exists()) {
				targetFolder.mkdirs();
			}
			Files.copy(src.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (final IOException e) {
			throw sneakyThrow(e);
		}
    }
	
	public static void copyFileToFolder(File targetFolder, File originFolder, String fileName) {
		FileUtils.copyFile(new File(targetFolder, fileName), new File(originFolder, fileName));
	}
	
	/**
	 * Mirrors originFolder into targetFolder recursively, overwriting existing target files. Each
	 * file goes through copyFileToFolder; each subfolder goes through the three-argument overload,
	 * which calls back here with both folders one level deeper.
	 */
	public static void copyFolderToFolder(File targetFolder, File originFolder) {
		if (!targetFolder.exists()) {
			targetFolder.mkdirs();
        }
		
		for (File file: originFolder.listFiles()) {
			if (file.isFile()) {
				FileUtils.copyFileToFolder(targetFolder, originFolder, file.getName());
			} else {
				FileUtils.copyFolderToFolder(targetFolder, originFolder, file.getName());
			}
		}
	}
	
	public static void copyFolderToFolder(File targetFolder, File originFolder, String folderName) {
		FileUtils.copyFolderToFolder(new File(targetFolder, folderName), new File(originFolder, folderName));
	}

	/**
	 * Each name is looked up under originFolder first. If it is not found there but is an absolute
	 * existing path, that file is used and only its bare name is kept for the target; names found
	 * neither way are skipped silently. Example: "tex/a.png" goes from originFolder/tex/a.png to
	 * targetFolder/tex/a.png, while "/abs/b.png" goes to targetFolder/b.png.
	 */
	public static void copyFiles(Collection<String> models3D, File originFolder, File targetFolder, BiPredicate<File, File> needCopy) throws IOException {
		for (String modelFile : models3D) {
			File origin = new File(originFolder, modelFile);
			if (!origin.exists())
			{
				origin = new File(modelFile);
				if (!origin.isAbsolute() || !origin.exists()) {
					continue;
				}
				modelFile = origin.getName();
			}
			File newFile = new File(targetFolder, modelFile);
			// The canonical comparison skips origin and target that are one file reached by
			// different spellings. An existing target is kept unless needCopy(origin, target)
			// returns true.
			if (origin.getCanonicalFile().equals(newFile.getCanonicalFile()) || (newFile.exists() && !needCopy.test(origin, newFile))) {
				continue;
			}
			
			// A directory is copied entry by entry through copyEntry, so needCopy is also applied
			// to each file inside it. Passing the two parent folders together with the folder's
			// name lets copyEntry rebuild the folder under the target's parent.
			if (origin.isDirectory()) {
				copyEntry(false, newFile.getParentFile(), origin.getParentFile(), origin.getName(), needCopy);
			} else {
				FileUtils.copyFile(newFile, origin);
            }
		}
	}
	
	/**
	 * Copies the entry named by path under originFolder to the same path under targetFolder. A
	 * file is copied when the target is missing or needCopy agrees. A folder is created, and then
	 * each of its children is handled recursively.
	 */
	private static void copyEntry(boolean isFile, File targetFolder, File originFolder, String path, BiPredicate<File, File> needCopy) {
		File origin = new File(originFolder, path);
		File target = new File(targetFolder, path);
		
		if (isFile) {
			if (!target.exists() || needCopy.test(origin, target)) {
				copyFile(target, origin);
			}
		} else {
			target.mkdirs();
			File[] children = origin.listFiles();
			for (File c : children) {
				// The relative path from a folder to its direct child is just the child's name,
				// for example "x.png", so the recursive call resolves it against both the new
				// target and the origin folder.
				copyEntry(c.isFile(), target, origin, getRelativePath(origin, c), needCopy);
			}
		}
	}

	/**
	 * Copies a model resource file to the given target file.
	 * <p>
	 * If the target file already exists, confirm overwrite with the user.
	 * Shows an error dialog if the resource file does not exist or an error occurs during copying.
	 *
	 * @param targetFile file to copy to
	 * @param resourcePath path to a model resource file
	 * @return true if the target is the resource file itself or overwriting an existing target file is confirmed
	 */
	public static boolean copyResourceFile(File targetFile, File resourcePath) {

		// equals compares abstract paths, not files, so two different spellings of the same file
		// do not count as the target being the resource itself.
		if (resourcePath.exists()) {
			if (targetFile.equals(resourcePath)) {
				return true;
			}
			// overwrite starts true, so a missing target is copied without asking. confirmed stays
			// false in that case, so a plain copy to a new file returns false; only a confirmed
			// overwrite returns true.
			boolean overwrite = true;
			boolean confirmed = false;
			if (targetFile.exists()) {
				// The question dialog uses the active workbench window's shell, so this method
				// must be called on the UI thread while a workbench window is active.
				overwrite = MessageDialog.openQuestion(
					PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getShell(),
					bd.bh,
					String.format(
						bd.fj,
						targetFile.getName()));
				confirmed = overwrite;
			}
			if (overwrite) {
				try {
					copyFile(targetFile, resourcePath);
				} catch (RuntimeException e) {
					throw e;
				} catch (Exception e) {
					// copyFile passes on IOException without declaring it
					ErrorHandlingUtils.showErrorDialog(
						MireMexCorePlugin.getDefault(),
						bd.lb,
						e);
				}
			}
			return confirmed;
		} else {
			MessageDialog.openError(
				PlatformUI.getWorkbench()
						.getActiveWorkbenchWindow()
						.getShell(),
				bd.bh,
				bd.jk + resourcePath.getAbsolutePath());
			return false;
			}
	}

	/**
	 * Pairs a regular file found by traverseFileTree with its path relative to the walk's base,
	 * written with the chosen separator.
	 */
	public static class TraverseEntry {
		public File file;
		public String path;

		public static TraverseEntry of(File file, String path) {
			TraverseEntry entry = new TraverseEntry();
			entry.path = path;
			entry.file = file;
			return entry;
		}
	}
	
	/**
	 * Uses the platform separator and no filter, and starts every path with the folder's own name.
	 */
	public static List<TraverseEntry> traverseFileTree(File folder) {
		return traverseFileTree(folder, File.separator, null, true);
	}
	
	public static List<TraverseEntry> traverseFileTree(File folder, String pathSeparator) {
		return traverseFileTree(folder, pathSeparator, null, true);
	}
	
	public static List<TraverseEntry> traverseFileTree(File folder, String pathSeparator, FileFilter fileFilter) {
		return traverseFileTree(folder, pathSeparator, fileFilter, true);
	}

	/**
	 *
	 * @param folder traverse folder
	 * @param pathSeparator which path separator to use
	 * @param fileFilter filter for files
	 * @param useFolderName if true root of paths will be folder name,
	 *                      else folder name will be excluded from paths
	 * @return list of entries
	 */
	public static List<TraverseEntry> traverseFileTree(File folder, String pathSeparator, FileFilter fileFilter, boolean useFolderName) {
		try {
			List<TraverseEntry> result;
			Path folderPath = folder.toPath();
			try (Stream<Path> walk = Files.walk(folderPath)) {
				// With useFolderName the base is the folder's parent, so relativize keeps the
				// folder name as the first segment. Example: walking /m/assets with "/" turns
				// /m/assets/img/a.png into "assets/img/a.png", or into "img/a.png" without the
				// folder name. Only regular files become entries, and the filter sees nothing
				// else.
				Path basePath = (useFolderName ? folder.getParentFile() : folder).toPath();
				result = walk.filter(Files::isRegularFile)
					.filter(path -> fileFilter == null || fileFilter.accept(path.toFile()))
					.map(path -> TraverseEntry.of(path.toFile(), basePath.relativize(path).toString().replace(File.separator, pathSeparator)))
					.collect(Collectors.toList());
			}

			return result;
		} catch (IOException e) {
			Logger.log(e);
		}

		// An I/O error during the walk is logged and gives null rather than an empty list.
		return null;
	}
	
	/**
	 * A null name is passed on as a null File, so the failure comes from FileWriter in the other
	 * overload, wrapped in a RuntimeException.
	 */
	public static void writeTextFile(String fileName, String content) {
		writeTextFile(fileName != null ? new File(fileName) : null, content);
	}

	/**
	 * Writes with FileWriter's default charset, replacing any existing content. Every failure is
	 * rethrown wrapped in a RuntimeException.
	 */
	public static void writeTextFile(File targetFile, String content) {
		try (FileWriter fileWriter = new FileWriter(targetFile);
				BufferedWriter writer = new BufferedWriter(fileWriter)) {
			writer.write(content);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Copies the file behind resourcePath into the folder at absolutePath, keeping its own name.
	 */
	public static void copyFileToFolder(IPath resourcePath,
			String absolutePath) {
		File resourceFile = resourcePath.toFile();
		copyFile(new File(absolutePath, resourceFile.getName()), resourceFile);
	}

	/**
	 * Creates a new empty folder in the system temporary directory, with the given prefix on its
	 * name. Deleting it is up to the caller.
	 */
	public static File createTempDirectory() {
		try {
			return Files.createTempDirectory("xjal").toFile();
		} catch (final IOException e) {
			throw sneakyThrow(e);
		}
	}

	/**
	 * Returns empty only for a missing or unresolved reference. Otherwise it returns a list that
	 * may be empty, because each reader logs its own parse errors and an unknown extension adds
	 * nothing. Extensions are compared case-insensitively.
	 */
	public static Optional<List<OMObject3DColorMapping>> readObject3DColorMappings(OMResourceReference reference) {
		if (reference == null || !reference.isResolved()) {
			return Optional.empty();
		}
		File file = reference.getElement().getAbsolutePath().toFile();
		String fileName = file.getName();
		List<OMObject3DColorMapping> mappings = new ArrayList<>();
		if (StringUtilities.endsWithIgnoreCase(fileName, ".dae")) {
			readColladaColorMappings(file, mappings);
		} else if (StringUtilities.endsWithIgnoreCase(fileName, ".obj")) {
			readObjColorMappings(file, mappings);
		} else if (StringUtilities.endsWithIgnoreCase(fileName, ".gltf") || StringUtilities.endsWithIgnoreCase(fileName, ".glb")) {
			readGltfColorMappings(file, mappings);
		} else if (StringUtilities.endsWithIgnoreCase(fileName, ".fbx")) {
			readFbxColorMappings(file, mappings);
		} else {
			// VRML and X3D are searched with regular expressions over the whole text, so the file
			// is read into a string first. Any other unmatched extension is also read but yields
			// no mappings.
			String content = readFile(file);
			if (StringUtilities.endsWithIgnoreCase(fileName, ".wrl")) {
				readVrmlColorMappings(content, mappings);
			} else if (StringUtilities.endsWithIgnoreCase(fileName, ".x3d") || StringUtilities.endsWithIgnoreCase(fileName, ".x3dv")) {
				readX3dColorMappings(content, mappings);
			}
		}
		return Optional.of(mappings);
	}

	/** Reads diffuse colors of all materials found in the resource files of an OBJ model. */
	private static void readObjColorMappings(File file, List<OMObject3DColorMapping> mappings) {
		try {
			List<String> mtlFileNames;
			try (InputStream objFile = new FileInputStream(file)) {
				mtlFileNames = ObjReader.read(objFile).getMtlFileNames();
			}
			// Each material library the OBJ names is resolved against the OBJ's folder. Every
			// material in that library becomes a mapping named after the material, carrying its Kd
			// diffuse color.
			for (String mtlPath : mtlFileNames) {
				String resourcePath = resolveRelativePath(mtlPath, file.getAbsolutePath());
				try (InputStream in = new FileInputStream(resourcePath)) {
					for (Mtl mtl : MtlReader.read(in)) {
						FloatTuple kd = mtl.getKd();
						// At most four Kd components are copied; any missing component, such as
						// alpha for a three-value Kd, stays 0.
						float[] rgba = new float[4];
						for (int index = 0; index < Math.min(4, kd.getDimensions()); index++) {
							rgba[index] = kd.get(index);
						}
						Integer color = ColorTools.convertRGBColor(rgba);
						mappings.add(new Object3DColorMapping(mtl.getName(), color, null));
					}
				}
			}
		} catch (Exception e) {
			// An error in any one library stops the whole read, but the mappings already added
			// stay in the list.
			Logger.log(e, "Error parsing obj %s 3d file. Message: %s", file.getName(), e.getMessage());
		}
	}

	@Deprecated(forRemoval = true)
	private static String readFile(File file) {
		StringBuilder content = new StringBuilder();
		try (FileReader fileReader = new FileReader(file);
				BufferedReader reader = new BufferedReader(fileReader)) {
			String line;
			while ((line = reader.readLine()) != null) {
				content.append(line).append("\n");
			}
		} catch (Exception e) {
			Logger.log(e);
		}
		return content.toString();
	}

	/**
	 * Each appearance block found by the shared VRML pattern yields a mapping if it has a diffuse
	 * color. Blocks containing USE reuse an earlier definition and are skipped, so no material is
	 * listed twice.
	 */
	private static List<OMObject3DColorMapping> readVrmlColorMappings(String content, List<OMObject3DColorMapping> mappings) {
		List<String> appearances = new ArrayList<>();
		Matcher matcher = SharedUtils.VRML_APPEARANCE.matcher(content);
		int colorIndex = 0;
		while (matcher.find()) {
			String appearance = matcher.group(1);
			if (appearance.contains("USE")) {
				continue;
			}
			appearances.add(appearance);
			RGB rgb = parseRGB(appearance, SharedUtils.VRML_DIFFUSE_COLOR_FINDER);
			if (rgb == null) {
				continue;
			}
			colorIndex++;
			// Group 2 of either pattern is the identifier after DEF. The first pattern wants a DEF
			// within the material part, and the fallback takes any DEF in the block; for example,
			// "material DEF Red Material" gives "Red".
			String name = findName(appearance, "(material[^}{]*DEF[\\s]*)([\\w_]*)(\\s)", "([^}{]DEF[\\s]*)([\\w_]*)(\\s)");
			// Without a DEF the name becomes a placeholder numbered over colored blocks only, for
			// example <Color2> for the second block that had a color.
			mappings.add(new Object3DColorMapping(name.equals("") ? "<Color" + colorIndex + ">" : name,
					Integer.valueOf(ColorTools.convertRGBColor(rgb, 255)), null));
		}
		return mappings;
	}

	/**
	 * Uses the same scheme for X3D, working on the raw text with regular expressions rather than
	 * an XML parser. An Appearance counts only when a Material tag is the next tag after it;
	 * diffuseColor gives the color and a DEF attribute gives the name.
	 */
	private static void readX3dColorMappings(String content, List<OMObject3DColorMapping> mappings) {
		List<String> materials = new ArrayList<>();
		Matcher matcher = Pattern.compile("(<Appearance)([^<]*<Material[^>]*>)", Pattern.MULTILINE).matcher(content);
		int colorIndex = 0;
		while (matcher.find()) {
			materials.add(matcher.group(2));
			RGB rgb = parseRGB(matcher.group(2), Pattern.compile("(diffuseColor[\\s]*=[\\s]*['\"])([^'\"><]*)"));
			if (rgb == null) {
				continue;
			}
			colorIndex++;
			String name = findName(matcher.group(2), "(<Material[^>]*DEF[\\s]*=[\\s]*['\"][\\s]*)([^'\"]*)",
					"([^<>]*DEF[\\s]*=[\\s]*['\"])([^'\"]*)");
			mappings.add(new Object3DColorMapping(name.equals("") ? "<Color" + colorIndex + ">" : name,
					Integer.valueOf(ColorTools.convertRGBColor(rgb, 255)), null));
		}
	}

	/**
	 * Takes the Material nodes under Objects in the parsed FBX tree and reads each node's
	 * DiffuseColor value list, whose items must be Double. A node that fails is logged and skipped
	 * without stopping the others. A failure to load the file or to reach the Material map ends
	 * the read.
	 */
	private static void readFbxColorMappings(File file, List<OMObject3DColorMapping> mappings) {
		try {
			Map<?, ?> materialNodes = (Map<?, ?>) ((FBXLoader.FBXNode) new FBXLoader()
					.parse(Files.readAllBytes(file.toPath()))
					.get("Objects")).children.get("Material");

			for (Object value : materialNodes.values()) {
				try {
					FBXLoader.FBXNode node = (FBXLoader.FBXNode) value;
					List<?> diffuseColor = (List<?>) ((Map<?, ?>) node.children.get("DiffuseColor")).get("value");
					double[] rgba = new double[4];
					for (int index = 0; index < Math.min(4, diffuseColor.size()); index++) {
						rgba[index] = (Double) diffuseColor.get(index);
					}
					Integer color = ColorTools.convertRGBColor(rgba);
					mappings.add(new Object3DColorMapping(node.attrName, color, null));
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Reads only glTF 2 materials; version 1 materials are skipped. A version 2 material without a
	 * base color factor adds nothing, and the factor array is handed to ColorTools unchanged.
	 */
	private static void readGltfColorMappings(File file, List<OMObject3DColorMapping> mappings) {
		try {
			for (MaterialModel materialModel : new GltfModelReader().read(file.toPath()).getMaterialModels()) {
				if (materialModel instanceof MaterialModelV1) {
					continue;
				}
				if (materialModel instanceof MaterialModelV2 materialModelV2) {
					float[] baseColorFactor = materialModelV2.getBaseColorFactor();
					if (baseColorFactor == null) {
						continue;
					}
					Integer color = ColorTools.convertRGBColor(baseColorFactor);
					mappings.add(new Object3DColorMapping(materialModel.getName(), color, null));
				}
			}
		} catch (Exception e) {
			Logger.log(e, "Error parsing gltf %s 3d file. Message: %s", file.getName(), e.getMessage());
		}
	}

	/** Matches COLLADA materials with their effects and reads the diffuse color of each. */
	private static void readColladaColorMappings(File file, List<OMObject3DColorMapping> mappings) {
		SAXBuilder builder = XMLParserFactory.newParser();
		Document document;
		try (FileInputStream in = new FileInputStream(file)) {
			document = builder.build(in);
		} catch (JDOMException | IOException e) {
			Logger.log(e, "Error parse file %s 3d file. Message: %s", file.getName(), e.getMessage());
			return;
		}

		// Each entry holds "name", "url" (the instance_effect target without its leading #) and,
		// once the effects are read, "color". A material without instance_effect is not kept.
		List<Map<String, String>> materials = new ArrayList<>();
		IteratorIterable<Element> materialElements = document.getDescendants(new ElementFilter("material"));
		IteratorIterable<Element> effectElements = document.getDescendants(new ElementFilter("effect"));

		while (materialElements.hasNext()) {
			Map<String, String> material = new HashMap<>();
			Element materialElement = materialElements.next();
			material.put("name", materialElement.getAttributeValue("name"));
			Optional<Element> instanceEffect = materialElement.getChildren().stream()
					.filter(child -> child.getName().equals("instance_effect"))
					.findFirst();
			if (!instanceEffect.isPresent()) {
				continue;
			}
			String url = instanceEffect.get().getAttributeValue("url");
			// A missing url becomes empty, so the equals check against effect ids never meets
			// null.
			if (url == null) {
				url = "";
			}
			if (StringUtilities.startsWithIgnoreCase(url, "#")) {
				url = url.substring(1);
			}
			material.put("url", url);
			materials.add(material);
		}

		// Each effect goes to the first material whose url equals its id. That material stores the
		// normalized text of the first child of the effect's first diffuse element, for example
		// "0.8 0.2 0.2 1". Other materials sharing the same effect get no color.
		while (effectElements.hasNext()) {
			Element effectElement = effectElements.next();
			String id = effectElement.getAttributeValue("id");
			Optional<Map<String, String>> material = materials.stream()
					.filter(candidate -> candidate.get("url").equals(id))
					.findFirst();
			if (!material.isPresent()) {
				continue;
			}
			IteratorIterable<Element> diffuseElements = effectElement.getDescendants(new ElementFilter("diffuse"));
			if (!diffuseElements.hasNext()) {
				continue;
			}
			material.get().put("color", diffuseElements.next().getChildren().get(0).getTextNormalize());
		}

		for (Map<String, String> material : materials) {
			String name;
			String[] components;
			// A material that never got a color makes split throw on null, and the catch skips
			// that material.
			try {
				name = material.get("name");
				components = material.get("color").split(" ");
			} catch (Exception e) {
				continue;
			}
			// drop the alpha component
			int length = components.length;
			if (components.length == 4) {
				length--;
			}
			// The components are joined back with spaces, so "0.8 0.2 0.2 1" becomes "0.8 0.2 0.2
			// ". ColorText decides whether that text parses, and only parsed colors are added.
			StringBuilder rgb = new StringBuilder();
			for (int index = 0; index < length; index++) {
				rgb.append(components[index]).append(" ");
			}
			OptionalInt color = ColorText.parseRgb(rgb.toString());
			if (color.isPresent()) {
				mappings.add(new Object3DColorMapping(name, Integer.valueOf(color.getAsInt()), null));
			}
		}
	}

	/** Parses the first three numbers of the color found by the pattern (group 2) as RGB components in 0..1 range. */
	private static RGB parseRGB(String text, Pattern colorPattern) {
		Matcher matcher = colorPattern.matcher(text);
		if (!matcher.find()) {
			return null;
		}
		// Each find moves to the next run of digits and dots in group 2. The first three runs
		// become red, green and blue, each scaled by 255 and truncated; for example, "0.8 0.2 0.2"
		// gives RGB(204, 51, 51). Fewer than three runs gives null.
		Matcher numbers = Pattern.compile("([\\s^]*)([\\.\\d+]*)").matcher(matcher.group(2));
		if (!numbers.find()) {
			return null;
		}
		float red = Float.parseFloat((numbers.group(2).substring(0, 0).equals(".") ? "0" : "") + numbers.group(2));
		if (!numbers.find()) {
			return null;
		}
		float green = Float.parseFloat((numbers.group(2).substring(0, 0).equals(".") ? "0" : "") + numbers.group(2));
		if (!numbers.find()) {
			return null;
		}
		float blue = Float.parseFloat((numbers.group(2).substring(0, 0).equals(".") ? "0" : "") + numbers.group(2));
		return new RGB((int) (red * 255.0F), (int) (green * 255.0F), (int) (blue * 255.0F));
	}

	/**
	 * Returns group 2 of the first match of regex, or of fallbackRegex if regex does not match, or
	 * an empty string, which callers replace with a numbered placeholder.
	 */
	private static String findName(String text, String regex, String fallbackRegex) {
		Matcher matcher = Pattern.compile(regex).matcher(text);
		if (matcher.find()) {
			return matcher.group(2);
		}
		Matcher fallbackMatcher = Pattern.compile(fallbackRegex).matcher(text);
		if (fallbackMatcher.find()) {
			return fallbackMatcher.group(2);
		}
		return "";
	}
	
	public static String getCanonicalPath(String path) throws IOException {
		File file = new File(path);
		return file.getCanonicalPath();
	}
	
	public static boolean isFolderInFolder(String folder, String parentFolder) throws IOException {
		// Appending the separator to both canonical paths stops a sibling with a longer name from
		// counting: /a/bc is not inside /a/b. A folder does count as inside itself.
		return (getCanonicalPath(folder) + File.separator).startsWith(getCanonicalPath(parentFolder) + File.separator);
	}
	
	public static String getFileName(String filePath) {
		return new File(filePath).getName();
	}

	/**
	 * Lets the callback write into a memory buffer and returns a stream over the bytes written, so
	 * the whole content is held in memory.
	 */
	public static InputStream getInputStream(IOConsumer<OutputStream> writeToStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		writeToStream.accept(buffer);
		return new ByteArrayInputStream(buffer.toByteArray());
	}

	/**
	 * Resolves path against the model folder only when the resulting file exists. Otherwise, and
	 * for a null model or a null or empty path, the path comes back unchanged.
	 */
	public static String makeAbsoluteFileName(String path, final OMModel model) {
		if (model == null || path == null || path.length() == 0) {
			return path;
		}
		File to = new File(model.getModelFolder(), path);
		if (to.exists()) {
			return to.getAbsolutePath();
		}

		return path;
	}
	
	/**
	 * Asks the first ImageIO reader that accepts the file for the width and height of image 0. Any
	 * failure, including a format with no reader, is logged and gives null.
	 */
	public static Point getOriginalImageBounds(final String externalImage) {
		if(externalImage != null) {
			try (ImageInputStream input = new FileImageInputStream(new File(externalImage))) {
				ImageReader reader = ImageIO.getImageReaders(input).next();
				reader.setInput(input); // set ImageInputStream as source
				int width = reader.getWidth(0);
				int height = reader.getHeight(0);
				return new Point(width, height);
			} catch (Throwable ignored) {
				Logger.log(ignored);
			}
		}
		return null;
	}

	/**
	 * Walks the tree under folderPath without following symbolic links and lists every
	 * non-directory entry it visits. An I/O error aborts the walk, is logged, and the files found
	 * so far are returned.
	 */
	public static List<Path> getAllFilesInDirectory(String folderPath) {
		List<Path> files = new ArrayList<>();
		Path startPath = Paths.get(folderPath);

		SimpleFileVisitor<Path> fileVisitor = new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult preVisitDirectory(final Path dir, final BasicFileAttributes attrs) {
				return enterDirectory(dir, attrs);
			}
			@Override
			public FileVisitResult visitFile(final Path file, final BasicFileAttributes attrs) {
				return addFile(file, attrs);
			}

			private FileVisitResult enterDirectory(final Path dir, final BasicFileAttributes attrs) {
				return FileVisitResult.CONTINUE;
			}

			private FileVisitResult addFile(Path path, BasicFileAttributes attr) {
					files.add(path);
					return FileVisitResult.CONTINUE;
			}
		};

		try {
			Files.walkFileTree(startPath, fileVisitor);
		} catch (IOException e) {
			Logger.log(e);
		}

		return files;
	}

	/** Returns a PNG file name based on the given name that does not exist yet in the folder. */
	public static String getFileName(String folder, String baseName) {
		// Example: with a.png and a1.png already present, base "a" steps to a1 and then a2, and
		// "a2.png" is returned.
		File pf = new File(folder, baseName + ".png");
		while (pf.exists()) {
			baseName = nextFileName(baseName);
			pf = new File(folder, baseName + ".png");
		}
		
		return baseName + ".png";
	}
	
	/**
	 * Increments the number at the end of the name, or appends 1 if there is none: "img9" becomes
	 * "img10" and "img" becomes "img1". Leading zeros are lost ("f007" becomes "f8"), and a run of
	 * digits too long for an int makes parseInt throw.
	 */
	private static String nextFileName(String originName) {
		int index = originName.length();
		while(index > 0 && Character.isDigit(originName.charAt(index - 1))) {
			index--;
		}
		
		String indexStr = originName.substring(index);
		indexStr = "".equals(indexStr) ? "1" : String.valueOf(Integer.parseInt(indexStr) + 1);

		return originName.substring(0,  index) + indexStr;
	}

	/**
	 * Builds the path that leads from the folder "from" to "to", using pathComponents to split
	 * both into names leaf first. Symbolic links are kept as given, while other paths are
	 * canonicalized first.
	 */
	public static String getRelativePath(File from, File to) {
		List<String> fromComponents = pathComponents(from);
		List<String> toComponents = pathComponents(to);
		return buildRelativePath(fromComponents, toComponents);
	}

	public static String getRelativePath(String from, String to) {
		return getRelativePath(new File(from), new File(to));
	}


	/**
	 * Components arrive leaf first, so the shared root part sits at the end of both lists and is
	 * stripped from the back. Each remaining "from" name adds "..", then the remaining "to" names
	 * follow from outermost inward. Example: /a/b is [b, a, ""] and /a/c/x.png is [x.png, c, a,
	 * ""]; after stripping, [b] and [x.png, c] remain, giving ../c/x.png with the platform
	 * separator.
	 */
	static String buildRelativePath(List<String> fromComponents, List<String> toComponents) {

		if (fromComponents.equals(toComponents)) {
			return ".";
		}

		String relativePath = "";
		int iFromComp = fromComponents.size() - 1;
		int iToComp = toComponents.size() - 1;

		// skip common parts
		while (iFromComp >= 0 && iToComp >= 0 && fromComponents.get(iFromComp).equals(toComponents.get(iToComp))) {
			iFromComp--;
			iToComp--;
		}
		// step up
		for (int i = iFromComp; i >= 0; i--) {
			relativePath = relativePath.concat("..").concat(File.separator);
		}
		// When "to" is an ancestor of "from", only the ".." steps remain and the final separator
		// is cut; for example, /a/b/c to /a gives "../..".
		if (iToComp < 0) {
			return relativePath.substring(0, relativePath.length() - File.separator.length());
		}
		// step in
		for (; iToComp >= 1; iToComp--) {
			relativePath = relativePath.concat(toComponents.get(iToComp)).concat(File.separator);
		}

		relativePath = relativePath.concat(toComponents.get(iToComp));
		return relativePath;
	}

	/**
	 * Lists names from the file up to the root, leaf first; /a/b gives [b, a, ""], with the root
	 * contributing an empty name. A symbolic link is only made absolute, so the link itself is
	 * described rather than its target. An I/O error is logged and gives null.
	 */
	static List<String> pathComponents(File file) {
		List<String> comp = new ArrayList<>();

		try {
			if (Files.isSymbolicLink(file.toPath())) {
				file = file.getAbsoluteFile();
			} else {
				file = file.getCanonicalFile();
			}

			while (file != null) {
				comp.add(file.getName());
				file = file.getParentFile();
			}

			return comp;
		} catch (IOException e) {
			Logger.log(e);
			return null;
		}
	}

	/**
	 * Finds the resource in the OSGi bundle and resolves the bundle URL to a native Java URL. A
	 * missing resource, or any failure, gives null.
	 */
	public static URL findFile(Bundle bundle, String resource) {
		try {
			URL url = FileLocator.find(bundle, new org.eclipse.core.runtime.Path(resource), null);
			if (url == null) {
				return null;
			}
			return FileLocator.resolve(url);
		} catch (Exception e) {
			return null;
		}
	}

	public static String removeTrailingFileSeparator(String path) {
		// Removes exactly one trailing character, the separator, when it is present.
		return path.endsWith(File.separator) ? path.substring(0, path.length() - 1) : path;
	}

	public static String addTrailingFileSeparator(String path) {
		return path.endsWith(File.separator) ? path : path + File.separator;
	}

	/**
	 * Picks the resource collector by model extension, case-insensitively; .x3dv files and unknown
	 * extensions give an empty collection. The collection returned cannot be modified.
	 */
	private static Collection<Object> collectResourceNames(String modelPath) {
		Set<String> resourcesUnion = new HashSet<>();
		if (StringUtilities.endsWithIgnoreCase(modelPath, ".dae")) {
			resourcesUnion = colladaResourceFiles(modelPath);
		} else if (StringUtilities.endsWithIgnoreCase(modelPath, ".x3d")) {
			resourcesUnion = x3dTextureFiles(modelPath);
		} else if (StringUtilities.endsWithIgnoreCase(modelPath, ".wrl")) {
			resourcesUnion = vrmlTextureFiles(modelPath);
		} else if (StringUtilities.endsWithIgnoreCase(modelPath, ".gltf") || StringUtilities.endsWithIgnoreCase(modelPath, ".glb")) {
			resourcesUnion = gltfResourceFiles(modelPath);
		} else if (StringUtilities.endsWithIgnoreCase(modelPath, ".obj")) {
			resourcesUnion = objResourceFiles(modelPath);
		} else if (StringUtilities.endsWithIgnoreCase(modelPath, ".fbx")) {
			resourcesUnion = fbxTextureFiles(modelPath);
		}
		return Collections.unmodifiableCollection(resourcesUnion);
	}

	/**
	 * Returns path unchanged when it is absolute, and otherwise resolves it against the folder
	 * holding objPath; for example, "mat.mtl" next to /m/car.obj becomes /m/mat.mtl.
	 */
	private static String resolveRelativePath(String path, String objPath){
		if(Path.of(path).isAbsolute()) {
			return path;
		} else {
			return Path.of(objPath).getParent().resolve(path).toString();
		}
	}

	private static void addResource(String mapD, String objPath, Set<String> resources) {
		// Null and blank entries are ignored, so a material that lacks a given map adds nothing.
		if (mapD == null || mapD.isBlank()) {
			return;
		}

		resources.add(resolveRelativePath(mapD, objPath));
	}

	/**
	 * Reads the FileName child of each Texture node under Objects and resolves it against the FBX
	 * file's folder. A bad node is logged and skipped. A failure to load the file or to reach the
	 * Texture map gives an empty set.
	 */
	private static Set<String> fbxTextureFiles(String fbxPath){
		Set<String> resources = new HashSet<>();
		try {
			Map<?, ?> textureNodes = (Map<?, ?>) ((FBXLoader.FBXNode) new FBXLoader()
					.parse(Files.readAllBytes(Path.of(fbxPath)))
					.get("Objects")).children.get("Texture");

			for(Object value : textureNodes.values()) {
				try {
					String fileName = (String) ((FBXLoader.FBXNode) value).children.get("FileName");
					resources.add(resolveRelativePath(fileName, fbxPath));
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		} catch (Exception e) {
			Logger.log(e, "Error parsing fbx %s 3d file. Message: %s", fbxPath, e.getMessage());
			return Collections.emptySet();
		}
		return resources;
	}

	/**
	 * Library paths are resolved against the OBJ's folder, and map paths against their library's
	 * folder. Any error discards everything collected so far and gives an empty set.
	 */
	private static Set<String> objResourceFiles(String objPath) {
		try {
			Set<String> resources = new HashSet<>();
			try (InputStream objFile = new FileInputStream(objPath)) {
				for (String mtlPath : ObjReader.read(objFile).getMtlFileNames()) {
					String fullMtlPathFile = resolveRelativePath(mtlPath, objPath);
					try (InputStream mtlFile = new FileInputStream(fullMtlPathFile)) {
						List<Mtl> mtls = MtlReader.read(mtlFile);
						for (Mtl mtl : mtls) {
							addResource(mtl.getMapD(), fullMtlPathFile, resources);
							addResource(mtl.getMapKa(), fullMtlPathFile, resources);
							addResource(mtl.getMapKd(), fullMtlPathFile, resources);
							addResource(mtl.getMapKe(), fullMtlPathFile, resources);
							addResource(mtl.getMapKs(), fullMtlPathFile, resources);
							addResource(mtl.getMapNs(), fullMtlPathFile, resources);
							addResource(mtl.getMapPm(), fullMtlPathFile, resources);
							addResource(mtl.getMapPr(), fullMtlPathFile, resources);
							addResource(mtl.getMapPs(), fullMtlPathFile, resources);
							addResource(mtl.getMapNs(), fullMtlPathFile, resources);
							addResource(mtl.getBump(), fullMtlPathFile, resources);
							addResource(mtl.getDecal(), fullMtlPathFile, resources);
							addResource(mtl.getNorm(), fullMtlPathFile, resources);
							addResource(mtl.getDisp(), fullMtlPathFile, resources);
						}
					}
					// The material library itself counts as a resource; it is added once its maps
					// have been read.
					resources.add(fullMtlPathFile);
				}
			}

			return resources;
		} catch (Exception e) {
			Logger.log(e, "Error parsing obj %s 3d file. Message: %s", objPath, e.getMessage());
		}

		return Collections.emptySet();
	}
	
	/**
	 * Parses the X3D file as XML and takes the url attribute of each ImageTexture element.
	 * parseX3dTextureNames picks one name when the attribute lists several. Relative names are
	 * joined to the model's folder, and absolute ones are kept.
	 */
	private static Set<String> x3dTextureFiles(String modelPath) {
		File originFile = new File(modelPath);
		String attributeName = "url";
		String tagName = "ImageTexture";
		SAXBuilder builder = XMLParserFactory.newParser();
		
		Document document = null;
		try(FileInputStream in = new FileInputStream(originFile)) {
			document = builder.build(in);
		} catch (JDOMException | IOException e) {
			Logger.log(e,
					"Error parsing ImageTexture tag at %s 3d file. Message: %s",
					originFile.getName(),
					e.getMessage());
			return Collections.emptySet();
		}
		// The filter returns an element only when it is an ImageTexture carrying a url attribute,
		// so every element iterated below has one.
		Iterator<Element> elIterator = document.getDescendants(new ElementFilter() {
			private static final long serialVersionUID = 1948087138825284344L;

			@Override
			public Element filter(final Object arg0) {
				if (!(arg0 instanceof Element)) {
					return null;
				}
				Element element = (Element) arg0;
				if (element.getName().equals(tagName) && element.getAttributeValue(attributeName) != null) {
					return element;
				}
				return null;
			}
		});
		
		Set<String> resources = new HashSet<>();
		
		while (elIterator.hasNext()) {
			Element e = elIterator.next();
			String resourceName = e.getAttributeValue(attributeName);
			resourceName = parseX3dTextureNames(originFile.getParent(), resourceName);
			resourceName = resourceName.replace('"', '\0').trim();
			resources.add(new File(resourceName).isAbsolute() ? resourceName : originFile.getParent() + File.separator + resourceName);
		}
		
		return resources;
	}

	/** VRML is plain text, not XML: the url field of each ImageTexture node, one string or a list, names its texture. */
	private static Set<String> vrmlTextureFiles(String modelPath) {
		File originFile = new File(modelPath);
		Set<String> resources = new HashSet<>();
		// Matches the url field of an ImageTexture node before its closing brace, either a
		// bracketed list or one quoted string, such as url [ "a.png" "b.png" ] or url "a.png".
		// Group 1 goes to parseX3dTextureNames to choose one name.
		Matcher matcher = Pattern.compile("ImageTexture\\s*\\{[^}]*?\\burl\\s*(\\[[^\\]]*\\]|\"[^\"]*\")").matcher(readFile(originFile));
		while (matcher.find()) {
			String resourceName = parseX3dTextureNames(originFile.getParent(), matcher.group(1)).trim();
			resources.add(new File(resourceName).isAbsolute() ? resourceName : originFile.getParent() + File.separator + resourceName);
		}
		return resources;
	}

	/**
	 * @param modelPath path to gltf/glb file
	 * @return Set of resource files
	 */
	private static Set<String> gltfResourceFiles(final String modelPath) {
		Set<String> resources = new HashSet<>();

		// A parse error is logged, but any URIs gathered before it are still used. Null, blank and
		// data: URIs name no separate file and are dropped below; the rest are resolved against
		// the model's folder unless already absolute.
		try {
			final GltfModel gltfModel = new GltfModelReader().read(Path.of(modelPath));
			for (BufferModel bufferModel : gltfModel.getBufferModels()) {
				resources.add(bufferModel.getUri());
			}
			for (TextureModel textureModel : gltfModel.getTextureModels()) {
				resources.add(textureModel.getImageModel().getUri());
			}
		} catch (Exception e) {
			Logger.log(e, "Error parsing gltf %s 3d file. Message: %s", modelPath, e.getMessage());
		}

		// resolve relative URIs against the folder of the model file
		return resources.stream()
			.filter(value -> value != null && !value.isBlank())
			.filter(value -> !StringUtilities.startsWithIgnoreCase(value, "data:"))
			.map(value -> Path.of(value).isAbsolute() ? value : Path.of(modelPath).getParent().resolve(value).toString())
			.collect(Collectors.toSet());
	}

	/**
	 * Takes the normalized text of each grandchild element of every library_images element (the
	 * child elements of each image) and strips quotes from it. The result is always joined to the
	 * model's folder.
	 */
	private static Set<String> colladaResourceFiles(String modelPath) {
		Set<String> resources = new HashSet<>();
		File originFile = new File(modelPath);
		SAXBuilder builder = XMLParserFactory.newParser();

		Document document = null;
		try(FileInputStream in =  new FileInputStream(modelPath)) {
			document = builder.build(in);
		} catch (JDOMException | IOException e) {
			Logger.log(e,"Error parse file %s 3d file. Message: %s", modelPath, e.getMessage());
			return Collections.emptySet();
		}
		
		// The filter passes only library_images elements, at any depth.
		Iterator<Element> collectionElementIterator = document.getDescendants(new ElementFilter() {
			private static final long serialVersionUID = 3951448443140289479L;

			@Override
			public Element filter(final Object arg0) {
				if (!(arg0 instanceof Element)) {
					return null;
				}
				Element element = (Element) arg0;
				if (element.getName().equals("library_images")) {
					return element;
				}
				return null;
			}
		});
		

		while (collectionElementIterator.hasNext()) {
			Element element = collectionElementIterator.next();
			for (Content e : element.getContent()) {
				if (e instanceof Element) {
					Element imgElement = (Element) e;
					for (Content textureElement : imgElement.getContent()) {
						if (textureElement instanceof Element) {
							Element el = (Element) textureElement;
							String resourceName = el.getTextNormalize();
							resourceName = resourceName.replaceAll("['\"]", "");
							resources.add(originFile.getParent() + File.separator + resourceName);
						}
					}
				}
			}
		}
		return resources;
	}
	
	/**
	 * Extracts the quoted names from a url value. With no quotes the value comes back unchanged,
	 * and with one quoted name that name is returned. With several, it returns the first that
	 * exists relative to originFilePath, else the first absolute one that exists as a file, else
	 * an empty string; for example, "missing.png" "tex/a.png" gives tex/a.png when that file
	 * exists under originFilePath.
	 */
	public static String parseX3dTextureNames(final String originFilePath, final String url) {
		Pattern p = Pattern.compile("(?:\")([^\"]+)(?:\")");

		final List<String> parsedNames = new ArrayList<>();
		Matcher m = p.matcher(url);
		
		while (m.find()) {
			parsedNames.add(m.group(1));
		}
		
		if (parsedNames.size() == 0) {
			return url;
		} else if (parsedNames.size() == 1) {
			return parsedNames.get(0);
		} else {
			List<String> absolutePaths = new ArrayList<>();
			for (final String fileName : parsedNames) {
				File file = new File(originFilePath, fileName);
				
				if (file.exists()) {
					return fileName;
				} else {
					if (new File(fileName).isAbsolute()) {
						absolutePaths.add(fileName);
					}
				}
			}

			for (final String absolutePath : absolutePaths) {
				final File file = new File(absolutePath);
				if (file.exists() && file.isFile()) {
					return absolutePath;
				}
			}
			
			return "";
		}
	}

	public static String urlToAbsPath(String url) {
		try {
			// A valid URL is cut down to its file part, which keeps any query and leaves percent
			// escapes as they are, so file:/m/a.png gives /m/a.png. A plain path makes the
			// constructor throw and is kept as it is; either way the result is made absolute
			// against the working directory.
			url = new java.net.URL(url).getFile();
        } catch (MalformedURLException e) {
			// If the url is not a url, it is supposably already a path.
        }
		return new File(url).getAbsolutePath();
	}
	
	/**
	 * Collects a model's resources through collectResourceNames and turns each into an absolute
	 * path with urlToAbsPath. String arrays are flattened the same way.
	 */
	public static Collection<String> getResourcesFor3DFile(String modelPath) {
		Collection<Object> collectedResourceNames = collectResourceNames(modelPath);

		Collection<String> resourceNames = new ArrayList<>();

		for (Object res : collectedResourceNames) {
			if (res instanceof String) {
				resourceNames.add(urlToAbsPath((String) res));
			} else if (res instanceof String[]) {
				for (String path : (String[]) res) {
					resourceNames.add(urlToAbsPath(path));
				}
			}
		}

		return resourceNames;
	}

	/**
	 * Collects the file names of the model's 3D objects and adds the resources they reference,
	 * relative to the model folder, into one set in which duplicates collapse.
	 */
	public static Set<String> get3DObjectFiles(final OMModel model, boolean original) {
		Set<String> result = ModelUtilities.get3DObjects(model, original)
				.stream()
				.map(Object3D::getFileName)
				.collect(Collectors.toSet());
		
		Set<String> resourceFiles = get3DObjectResourceFiles(result, new File(model.getModelFolder()));

		result.addAll(resourceFiles);
		return result;
	}

	public static Set<String> get3DObjectResourceFiles(Set<String> models3D, File modelFolder) {
		// filled from several worker threads
		Set<String> result = Collections.synchronizedSet(new HashSet<>());

		ExecutorService executorService;
		// Uses one thread when there are fewer models than processors, and otherwise one thread
		// fewer than the processor count, with a minimum of one. On 8 processors, 3 models run on
		// 1 thread and 20 models on 7.
		if(models3D.size() < Runtime.getRuntime().availableProcessors()) {
			executorService = Executors.newFixedThreadPool(1);
		} else {
			executorService = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors() - 1));
		}

		List<Future<Void>> threads = new ArrayList<>();
		for(String model : models3D){
			// Each task adds its resources relative to modelFolder into the synchronized set; a
			// resource outside the folder gives a path starting with "..".
			Future<Void> future = executorService.submit(() -> {
				for (String resource : getResourcesFor3DFile(new File(modelFolder, model).getAbsolutePath())) {
					result.add(FileUtils.getRelativePath(modelFolder, new File(resource)));
				}

				return null;

			});
			threads.add(future);
		}

		// shutdown stops new submissions but lets queued tasks finish, and the loop then polls
		// every 200 ms. If the waiting thread is interrupted, it restores the interrupt flag and
		// stops waiting, and the method returns what has been collected while tasks may still be
		// running.
		executorService.shutdown();

		boolean terminated = false;
		while(!terminated) {
			try {
				terminated = executorService.awaitTermination(200, TimeUnit.MILLISECONDS);
			} catch (InterruptedException e) {
				Logger.log(e,
					"Error in executor which convert x3d to collada");
				Thread.currentThread().interrupt();
				break;
			}
		}
		// get on a finished future rethrows the task's failure wrapped in ExecutionException. It
		// is logged so that one broken model does not lose the other results; unfinished futures
		// are skipped.
		for (Future<Void> thread : threads) {
			if (thread.isDone()) {
				try {
					thread.get();
				} catch (Exception e) {
					Logger.log(e);
				}
			}
		}
		return result;
	}

	/**
	 * Builds {"name":"color",...} from the mappings that have a color, writing each color in its
	 * string form. Null input, or no mapping with a color, gives an empty string rather than {}.
	 */
	public static String getColorMappingString(List<OMObject3DColorMapping> paintObject) {
        String mappingStr = "";
		if (paintObject != null) {
			StringJoiner sj = new StringJoiner(",", "{", "}");

			for (OMObject3DColorMapping colorMapping : paintObject) {
				if (colorMapping.getColor() != null) {
					sj.add(String.format("\"%s\":\"%s\"", colorMapping.getName(), colorMapping.getColor()));
                }
            }
			mappingStr = sj.toString();
			if("{}".equals(mappingStr)) {
				mappingStr = "";
			}
		}
		return mappingStr;
	}

	public static String toPlatformIndependentString(Path path) {
		return ModelUtilities.toPlatformIndependentString(path);
	}

	/** Converts a string path that might be relative to an absolute
	 * path in portable form. */
	public static String toPortablePath(String relativePath) {
		// A relative path gains a leading slash and is written with forward slashes, so
		// images/a.png gives /images/a.png.
		return new org.eclipse.core.runtime.Path(relativePath)
				.makeAbsolute()
				.toPortableString();
	}

	/**
	 * Sums the lengths of all regular files under a folder, or returns the length of a single
	 * file. Null gives 0, as does File.length for a file that does not exist, and a walk error
	 * leaves unchecked through sneakyThrow.
	 */
	public static long getFileSize(File source) {
		if (source == null) {
			return 0;
		}
		if (source.isDirectory()) {
			try (Stream<Path> walk = Files.walk(source.toPath())) {
				return walk.filter(Files::isRegularFile)
						.mapToLong(p -> p.toFile().length())
						.sum();
			} catch (IOException e) {
				throw sneakyThrow(e);
			}
		}
		return source.length();
	}

	/**
	 * Receives the buffer to write into, for getInputStream.
	 */
	public interface IOConsumer<T> {
        void accept(T value);
	}

	/** Throws the given exception without declaring it. */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so this cast is never checked and the exception leaves unchanged. Callers
		// write "throw sneakyThrow(e)" so the compiler treats the branch as ending there.
		throw (T) thrown;
	}
}
