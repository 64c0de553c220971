/*
 * Keeps a model's resource elements in step with the files in and around its folder, and links
 * resources that belong together. initialize scans the model folder, adds unknown files as
 * resources, links every resource, and only then registers resourceListener. From then on, adding
 * or removing a resource relinks it, refreshes existence flags and starts or stops directory
 * watching for paths outside the model folder. The class also copies resource files between the
 * model folder and another directory, and collects the files an element needs; dispose undoes the
 * listener and folder watch that initialize set up.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.resources.NewResourceCommand;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.OMRouteProvider;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.OMDatabase;
import com.miremex.objectmodel.elements.graphical.connectivity.OMExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.OMTextFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFileTypeEnum;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.OMCADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.objectmodel.elements.references.ResourceReference;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ExceptionUtil;
import com.miremex.util.FileUtils;
import com.miremex.util.Logger;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class ResourceManager {

	private final OMModel model;

	/**
	 * A scanned file whose relative path ends with any of these suffixes, ignoring case, is not
	 * turned into a resource.
	 */
	public static final Set<String> EXTENSION_TO_SKIP = Collections.unmodifiableSet(new HashSet<>(
			Arrays.asList(".alp.autosave", ".bak", ".alp", ".alpx")));

	/**
	 * Directory names, matched by the last name element only at any depth, whose whole subtree the
	 * scan skips; the model folder itself is exempt.
	 */
	public static final Set<String> DIRS_TO_SKIP = Set.of("al_internal", "al_uploads", "_alp_content", "cache",
			"database");

	/**
	 * Companion extensions of a .shp file; each is linked to the .shp of the same base name.
	 */
	private static final String[] SHAPE_ADDITIONAL_EXTENSIONS = new String[] { ".shx", ".ssx" };

	/**
	 * Reacts only to the "Child added" and "Child removed" property names; any other event, or a
	 * child that is not an OMResource, is ignored.
	 */
	private PropertyChangeListener resourceListener = new PropertyChangeListener() {

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			if ("Child added".equals(evt.getPropertyName())) {
				if (!(evt.getNewValue() instanceof OMResource))
					return;

				OMResource resource = (OMResource) evt.getNewValue();
				relatedActionOnCreateResource(resource);
				updateResourceExistsProperties();

				// Path.startsWith(String) compares whole name elements, so a sibling folder such
				// as "/m2" is not inside "/m". Resources inside the model folder are already
				// covered by the watch that initialize puts on the model, so only outside paths
				// get a watch of their own.
				if (resource.getAbsolutePath().startsWith(model.getModelFolder()))
					return;

				DirectoryWatcherService.addPath(resource,
						model);
			}

			if ("Child removed".equals(evt.getPropertyName())) {
				if (!(evt.getOldValue() instanceof OMResource))
					return;

				OMResource resource = (OMResource) evt.getOldValue();
				// Relations are dropped before existence flags are recomputed, so no resource
				// keeps pointing at the removed one.
				removeRelationsTo(resource);
				updateResourceExistsProperties();

				if (resource.getAbsolutePath().startsWith(model.getModelFolder()))
					return;

				DirectoryWatcherService.removeListener(resource.getAbsolutePath(),
						model, false);
			}
		}

	};

	/**
	 * Cap on new files collected in one scan; reaching it cancels the scan and none of its files
	 * are added.
	 */
	private static final int FILE_NUMBER_SCAN_THRESHOLD = 100;

	/**
	 * Performs no scanning; initialize must be called before the manager tracks file changes.
	 */
	public ResourceManager(OMModel model) {
		Objects.requireNonNull(model, "Model must be not null");
		this.model = model;
	}

	public void initialize() {
		DirectoryWatcherService.addPath(model,
				model);
		// Seeds the skip set with the normalized paths of existing resources, so checkFile, which
		// compares paths relative to the model folder, does not add them again.
		Set<Path> resourcePathsToSkip = model.getResources().stream().map(OMResource::getPath).map(Path::normalize)
				.collect(Collectors.toSet());
		// Iterates over a copy, because linking a 3D resource can add new resources to the model
		// while the loop runs.
		new ArrayList<>(model.getResources()).forEach(this::relatedActionOnCreateResource);
		Path modelDir = Paths.get(model.getModelFolder());
		// Returning here also means resourceListener is never registered for a model that has no
		// folder on disk.
		if (!Files.exists(modelDir)) { // a model is not located in file system
			return;
		}
		// Only the model file's name is added, so it is excluded only when the model file sits
		// directly in the model folder.
		resourcePathsToSkip.add(Paths.get(model.getFileName()).getFileName());
		try {
			/**
			 * a list with new resources that should be added to model after all
			 */
			List<Path> newResources = new ArrayList<>();

			Files.walkFileTree(modelDir, new SimpleFileVisitor<Path>() {

				/**
				 * Path - an absolute path
				 */
				private FileVisitResult checkDirectory(Path dir, BasicFileAttributes attrs) {
					// A hidden directory is skipped together with everything below it.
					if (dir.toFile().isHidden()) {
						return FileVisitResult.SKIP_SUBTREE;
					}

					if (dir.getFileName().toString().equals("_alp")) {
						return FileVisitResult.SKIP_SUBTREE;
					}

					// The root is accepted before the DIRS_TO_SKIP check, so a model folder whose
					// own name is in that set is still scanned.
					if (dir.equals(modelDir)) {
						return FileVisitResult.CONTINUE;
					}
					String dirName = dir.getFileName().toString();
					return ResourceManager.DIRS_TO_SKIP.contains(dirName) ? FileVisitResult.SKIP_SUBTREE
							: FileVisitResult.CONTINUE;
				}

				/**
				 * @param file - an absolute path
				 */
				private FileVisitResult checkFile(Path file, BasicFileAttributes attrs) {
					// For a file, SKIP_SUBTREE behaves like CONTINUE, so a hidden file is just
					// passed over.
					if (file.toFile().isHidden()) {
						return FileVisitResult.SKIP_SUBTREE;
					}

					Path relativePath = modelDir.relativize(file);
					// Set.add returns false for already known paths, so existing resources and
					// repeats fall straight through. The path is recorded even when it is later
					// skipped by extension.
					if (resourcePathsToSkip.add(relativePath)) { // adds only not existing

						// The check runs before the extension filter. Example: after 100 paths
						// have been collected, the next unknown file, even a .bak, terminates the
						// walk and clears the list.
						if (newResources.size() >= FILE_NUMBER_SCAN_THRESHOLD) {
							Logger.warning("Canceled adding model resources because of files number threshold: "
									+ FILE_NUMBER_SCAN_THRESHOLD);
							return cancelScan();
						}

						// The suffix test runs on the whole relative path, so "backup/Model.BAK"
						// is skipped.
						if (ResourceManager.EXTENSION_TO_SKIP.stream()
								.anyMatch(extension -> StringUtilities.endsWithIgnoreCase(relativePath.toString(),
										extension))) {
							return FileVisitResult.CONTINUE;
						}

						newResources.add(relativePath);
					}
					return FileVisitResult.CONTINUE;
				}

				// Clearing the list makes the steps after the walk add nothing.
				private FileVisitResult cancelScan() {
					newResources.clear();
					return FileVisitResult.TERMINATE;
				}

				@Override
				public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
					return checkDirectory(dir, attrs);
				}

				@Override
				public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
					return checkFile(file, attrs);
				}
			});
			// Textures and other files referenced by a 3D file are kept out, so only the 3D file
			// itself becomes a new resource.
			List<Path> newAddedResources = excludeResources3DDependencies(newResources);
			newAddedResources.stream().map(path -> {
				OMResource resource = OM8.newAME(OMResource.class);
				resource.setPath(path);
				return resource;
			}).forEach(resource -> {
				// Linking is called directly because the listener that would otherwise do it is
				// not registered yet.
				model.addModelElement(resource);
				relatedActionOnCreateResource(resource);
			});
			// Registered only after the scan's own additions, so those are not linked a second
			// time through the listener.
			ModelUtilities.addPropertyChangeListener(model,
					resourceListener);
			updateResourceExistsProperties();
		} catch (IOException e) {
			// A failed walk is only logged; the listener is not registered in that case.
			Logger.log(e, "Canceled adding model resources: %s", e.toString());
		}
	}

	/**
	 * Excludes 3D shapes dependencies (textures, etc.) from the given list.
	 */
	private List<Path> excludeResources3DDependencies(List<Path> resources) {
		List<Path> result = new ArrayList<>(resources);
		for (Path resource : resources) {
			// Only paths whose whole string matches the 3D pattern are parsed for dependencies.
			if (!ResourceGroupType.OBJECT_3D.getPattern().matcher(resource.toString()).matches()) {
				continue;
			}
			// Dependencies are resolved against the model folder and converted back to relative
			// paths, so they compare equal to the scanned entries. If a file cannot be parsed, its
			// dependencies stay in the list.
			try {
				Collection<String> linkedResources = FileUtils.getResourcesFor3DFile(
						Paths.get(model.getModelFolder(), resource.toString()).toString());
				for (String linkedResource : linkedResources) {
					result.remove(Paths.get(FileUtils.getRelativePath(model.getModelFolder(), linkedResource)));
				}
			} catch (Exception ignored) {
			}
		}
		return result;
	}

	/**
	 * Call once the model is closed; afterwards resource changes are no longer tracked.
	 */
	public void dispose() {
		ModelUtilities.removePropertyChangeListener(model, resourceListener);
		DirectoryWatcherService.removeListener(Paths.get(model.getModelFolder()),
				model, true);
	}

	public OMResource find(String absolutePath) {
		return find(Paths.get(absolutePath));
	}

	/**
	 * Looks for resource object in the model resources using file path.
	 */
	public OMResource find(Path absolutePath) {
		return ModelUtilities.findInModelResources(model, absolutePath);
	}

	/**
	 * Looks for resource object in the model using the specified absolute path
	 */
	public Optional<OMResource> findByAbsolutePath(Path absolutePath) {
		// Uses exact Path equality without normalization and returns the first match.
		return model.getResources().stream().filter(resource -> resource.getAbsolutePath().equals(absolutePath))
				.findFirst();
	}

	/**
	 * Finds all resources with the name which matches the specified pattern.
	 */
	public List<OMResource> findAll(Pattern nameMatches) {
		// The pattern must match the whole file name, not just a part of it.
		return model.getResources().stream().filter(resource -> nameMatches.matcher(resource.getFileName()).matches())
				.collect(Collectors.toList());
	}

	public boolean contains(String absolutePath) {
		return contains(Paths.get(absolutePath));
	}

	/**
	 * True whenever find returns a non-null resource.
	 */
	public boolean contains(Path absolutePath) {
		OMResource resource = find(absolutePath);
		if (resource != null)
			return true;
		else
			return false;
	}

	/**
	 * Updates isExists property for all resources
	 */
	private void updateResourceExistsProperties() {
		model.getResources().forEach(ModelUtilities::updateResourceExistsProperty);
	}

	/**
	 * Determines is there any links to the given resource, and update this link
	 * relation.
	 */
	public void relatedActionOnCreateResource(OMResource resource) {
		Path absolutePath = resource.getAbsolutePath();
		// Uses find(), so the pattern may match anywhere in the absolute path string.
		if (ResourceGroupType.OBJECT_3D.getPattern().matcher(absolutePath.toString()).find()) {
			linkObject3DResources(resource);
		} else if (ResourceGroupType.IMAGE.getPattern().matcher(absolutePath.toString()).find()) {
			// An image that already has relations is not rescanned, so a second call, for example
			// from initialize and then the listener, adds no duplicate references.
			if (!resource.getRelations().isEmpty()) {
				return;
			}
			// Only 3D resources whose file exists are parsed. A parse failure counts as no link,
			// and each 3D file that lists this image's exact absolute path becomes a reference on
			// the image.
			ModelUtilities.streamAllResources(model, ResourceGroupType.OBJECT_3D)
					.filter(res -> res.getAbsolutePath().toFile().exists()).filter(res -> {
						try {
							Collection<String> linkedResources = FileUtils
									.getResourcesFor3DFile(res.getAbsolutePath().toString());
							return linkedResources.stream().anyMatch(lr -> absolutePath.equals(Paths.get(lr)));
						} catch (Exception ignored) {
						}
						return false;
					}).map(ResourceReference::new).forEach(((Resource) resource)::addRelation);
		} else {
			// Every resource whose parent path equals this directory gets a reference to it. The
			// return skips the shapefile handling.
			if (absolutePath.toFile().isDirectory()) {
				ResourceReference resourceRef = new ResourceReference(resource);
				model.getResources().stream().filter(res -> absolutePath.equals(res.getAbsolutePath().getParent()))
						.forEach(res -> ((Resource) res).addRelation(resourceRef));
				return;
			}

			// A file inside a folder that is itself a resource is linked only to that folder;
			// shapefile and dbf linking are skipped for it.
			Optional<OMResource> parentRes = findByAbsolutePath(absolutePath.getParent());
			if (parentRes.isPresent()) {
				((Resource) resource).addRelation(new ResourceReference(parentRes.get()));
			} else {
				boolean isShapeFile = false;
				// if there is shp file then add reference from associated resource back to shp
				if (StringUtilities.endsWithIgnoreCase(absolutePath.toString(), ".shp")) {
					isShapeFile = true;
					ResourceReference shapeReference = new ResourceReference(resource);
					// Each companion found next to the .shp gets one shared reference back to the
					// .shp.
					for (String extension : SHAPE_ADDITIONAL_EXTENSIONS) {
						getResourceByExtension(absolutePath, extension)
								.ifPresent(res -> ((Resource) res).addRelation(shapeReference));
					}
				}

				// if there is shx or ssx then it is virtually related to shp so add reference
				if (Stream.of(SHAPE_ADDITIONAL_EXTENSIONS)
						.anyMatch(extension -> StringUtilities.endsWithIgnoreCase(absolutePath.toString(), extension))) {
					// Example: adding "/m/roads.shx" looks up "/m/roads.shp" and, if it is a
					// resource, links the new resource to it.
					isShapeFile = true;
					Optional<OMResource> shpResOpt = getResourceByExtension(absolutePath, ".shp");
					if (shpResOpt.isPresent()) {
						ResourceReference reference = new ResourceReference(shpResOpt.get());
						((Resource) resource).addRelation(reference);
					}
				}

				// if there is dbf then find shp (if dbf resides near shp) and add reference
				// from dbf to shp
				if (isShapeFile || StringUtilities.endsWithIgnoreCase(absolutePath.toString(), ".dbf")) {
					// Reached for .shp, .shx, .ssx and .dbf files; the dbf is derived from
					// whichever of these was added.
					linkDbfToShp(absolutePath);
				}
			}
		}
	}

	/**
	 * Saves model resources to the specified directory.
	 *
	 * @param pathToSave - a path to destination directory
	 */
	public void copyAllResourcesTo(String pathToSave) {
		// Directory resources, missing or unused files, and files outside the model folder are not
		// copied.
		Path modelPath = Paths.get(model.getModelFolder());
		model.getResources().stream() // directories are not necessary
				.filter(res -> !res.isDirectory())
				.filter(OMResource::isExists)
				.filter(res -> !res.isUnused())
				.filter(res -> res.getAbsolutePath().startsWith(modelPath)) // ignore resources outside the model folder
				.forEach(ExceptionUtil.rethrowConsumer(res -> copyResource(res, pathToSave)));
	}

	/**
	 * Copies all files associated with the specified AME between the given
	 * directory and the model folder.
	 *
	 * @param pathToSave - directory
	 * @param ame        - AME
	 */
	public void copyFilesFromAME(String pathToSave, OMAbstractModelElement ame) throws IOException {
		// Names come from getElementResources with pathToSave as the base, and each is copied into
		// the model folder.
		getElementResources(pathToSave, ame)
				.forEach(ExceptionUtil.rethrowConsumer(fileName -> copyResourceFile(fileName, pathToSave)));
	}

	/**
	 * Keeps the folder layout. With model folder "/m" and pathToSave "/out", "/m/img/a.png" goes
	 * to "/out/img/a.png". As both calls here show, copyFile takes the destination first.
	 */
	private void copyResource(OMResource res, String pathToSave) {
		String modelPath = model.getModelFolder();
		String relativePath = FileUtils.getRelativePath(modelPath, res.getAbsolutePath().toString());
		FileUtils.copyFile(new File(pathToSave, relativePath), res.getAbsolutePath().toFile());
	}

	/**
	 * An existing absolute name is made relative to pathToSave and placed under the model folder:
	 * "/out/img/a.png" with "/out" becomes "/m/img/a.png". Otherwise the name is treated as
	 * relative to pathToSave. Note that File.exists resolves a relative name against the working
	 * directory.
	 */
	private void copyResourceFile(String fileName, String pathToSave) {
		File modelFile = new File(fileName);
		File destFile;
		if (modelFile.exists()) {
			String relPath = FileUtils.getRelativePath(pathToSave, fileName);
			destFile = new File(model.getModelFolder(), relPath);
		} else {
			modelFile = new File(pathToSave, fileName);
			destFile = new File(model.getModelFolder(), fileName);
		}
		FileUtils.copyFile(destFile, modelFile);
	}

	/**
	 * Removes from all resources in model relations to a given resource.
	 */
	private void removeRelationsTo(OMResource resToRemove) {
		// References are matched by getFileName, not by identity, so any reference with the same
		// file name is removed from every resource.
		model.getResources()
				.stream()
				.filter(res -> !res.getRelations().isEmpty())
				.map(OMResource::getRelations)
				.forEach(r -> r.removeIf(ref -> ref.getFileName().equals(resToRemove.getFileName())));
	}

	/**
	 * Makes relation between DBF resource and a shapefile resource with the same
	 * name (if shapefile is present) If the DBF is located in the different folder,
	 * then does not make a relation.
	 */
	private void linkDbfToShp(Path resPath) {
		// add to DBF resource reference to SHP
		String dbfFileName = resPath.toString().substring(0, resPath.toString().length() - 4) + ".dbf";
		// Replaces the last four characters, assuming a three-letter extension: "/m/roads.shx"
		// becomes "/m/roads.dbf". Both the dbf and the shp must already be resources at exactly
		// these paths.
		Optional<OMResource> dbfFileOpt = findByAbsolutePath(Paths.get(dbfFileName));
		if (!dbfFileOpt.isPresent()) {
			return;
		}

		String shpFileName = dbfFileName.substring(0, dbfFileName.length() - 4) + ".shp";
		Optional<OMResource> shpFileOpt = findByAbsolutePath(Paths.get(shpFileName));
		if (!shpFileOpt.isPresent()) {
			return;
		}
		ResourceReference shpReference = new ResourceReference(shpFileOpt.get());
		((Resource) dbfFileOpt.get()).addRelation(shpReference);
	}

	/**
	 * Path.endsWith(String) compares whole name elements, so "/m/roads.shp" does not end with
	 * ".shp". The last four characters are therefore replaced unless the last name is exactly the
	 * extension. Example: "/m/roads.shp" with ".shx" gives "/m/roads.shx".
	 */
	private Optional<OMResource> getResourceByExtension(Path resourceAbsolutePath, String extensionWithDot) {
		Path result;
		if (!resourceAbsolutePath.endsWith(extensionWithDot)) {
			String fileName = resourceAbsolutePath.toString().substring(0,
					resourceAbsolutePath.toString().length() - 4) + extensionWithDot;
			result = Paths.get(fileName);
		} else {
			result = resourceAbsolutePath;
		}
		return findByAbsolutePath(result);
	}

	/**
	 * Finds existing {@link OMResource} by the given absolute path, or creates a
	 * new one if not exists
	 */
	public OMResource findOrCreateResource(Path absolutePath) {
		// An existing resource is reused. Otherwise NewResourceCommand creates one and its result
		// is returned.
		Optional<OMResource> findResult = findByAbsolutePath(absolutePath);
		OMResource resource;
		if (findResult.isPresent()) {
			resource = findResult.get();
		} else {
			NewResourceCommand newResourceCommand = new NewResourceCommand(model,
					absolutePath);
			newResourceCommand.execute();
			resource = newResourceCommand.getResult();
		}
		return resource;
	}

	/**
	 * Preliminarily parses 3D file to see if there are dependent resources. If so,
	 * links all dependencies to the specified resource.
	 */
	private void linkObject3DResources(OMResource resource) {
		try {
			Set<OMResource> additionalResources = new HashSet<>();
			Set<String> nonExistingPaths = new HashSet<>();
			if (!Files.exists(resource.getAbsolutePath()))
				return; // nothing to parse if the file does not exist
			FileUtils.getResourcesFor3DFile(resource.getAbsolutePath()
					.toString())
					.stream()
					.forEach(fileName -> {
						Optional<OMResource> related = findByAbsolutePath(Paths.get(fileName));
						if (related.isPresent()) {
							additionalResources.add(related.get());
						} else {
							nonExistingPaths.add(fileName);
						}
					});
			// The 3D file references nothing, so no reference is created.
			if (additionalResources.isEmpty() && nonExistingPaths.isEmpty()) {
				return;
			}
			nonExistingPaths.stream().map(path -> {
				OMResource newRes = NewResourceCommand.createNewResource(this,
						model, Paths.get(path));
				model.addModelElement(newRes);
				return newRes;
			}).forEach(additionalResources::add);
			ResourceReference resourceReference = new ResourceReference(resource);
			additionalResources.forEach(res -> ((Resource) res).addRelation(resourceReference));
		} catch (Exception e) {
			Logger.log(e);
		}
	}

	/**
	 * Retrieves names of all properties files in a given model
	 */
	public static Collection<? extends String> getPropertyFiles(OMModel model) {
		// Returns bare names, not paths, of entries directly in the model folder ending in
		// ".properties"; subfolders are not searched.
		File modelFolder = new File(model.getModelFolder());
		return Arrays.asList(modelFolder.list((dir, name) -> name.endsWith(".properties")));
	}

	public static void getRouteProviderFiles(Collection<String> result,
			OMRouteProviderProperties routeProviderProperties) {
		// Only file-based providers contribute, and only with a route graph resource that is set
		// and exists.
		if (routeProviderProperties.getRouteProviderType() != RouteProviderTypeEnum.FILE_BASED) {
			return;
		}
		OMResource routeGraphFile = routeProviderProperties.getRouteGraphResource();
		if (routeGraphFile != null && routeGraphFile.isExists()) {
			result.add(routeGraphFile.getAbsolutePath().toString());
		}
	}

	/**
	 * Returns all resources needed by an element.
	 */
	public Collection<String> getElementResources(String pathToSave, OMAbstractModelElement element) {
		// Entries are mixed. A 3D object gives names relative to pathToSave, CAD, text, Excel and
		// database elements give the file names of non-absolute resources only, and GIS maps give
		// absolute paths. Containers recurse into their children, and the set removes duplicates.
		Collection<String> result = new HashSet<>();
		if (element instanceof Object3D) {
			try {
				Object3D c = (Object3D) element;
				String fName = c.getResourceReference().getFileName();
				result.add(fName);
				File file = new File(pathToSave, fName);
				// Dependencies are read only when the 3D file already exists under pathToSave. An
				// exception leaves any names added before it in the result.
				if (file.exists()) {
					FileUtils.getResourcesFor3DFile(file.toString())
							.stream()
							.filter(r -> new File(r).exists())
							.forEach(r -> result.add(FileUtils.getRelativePath(new File(pathToSave), new File(r))));
				}
			} catch (Exception ignore) {
			}
		} else if (element instanceof Image) {
			result.addAll(ModelUtilities.getImageFileNames((Image) element));
		} else if (element instanceof OMCADDrawing) {
			OMResource res = ((OMCADDrawing) element).getResource();
			if (res != null && !res.isAbsolute()) {
				result.add(res.getFileName());
			}
		} else if (element instanceof OMTextFile) {
			OMTextFile omTextFile = (OMTextFile) element;
			if (omTextFile.getType() == TextFileTypeEnum.FILE) {
				OMResource res = omTextFile.getResource();
				if (res != null && !res.isAbsolute()) {
					result.add(res.getFileName());
				}
			} else {
				String url = omTextFile.getUrl();
				// A URL is kept only if it is non-blank and relative.
				if (url != null && !"".equals(url.trim()) && !new File(url).isAbsolute()) {
					result.add(url);
				}
			}
		} else if (element instanceof OMExcelFile) {
			OMExcelFile omExcelFile = (OMExcelFile) element;
			OMResource res = omExcelFile.getResource();
			if (res != null && !res.isAbsolute()) {
				result.add(res.getFileName());
			}
		} else if (element instanceof OMDatabase) {
			OMDatabase omDatabase = (OMDatabase) element;
			if (omDatabase.getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS) {
				OMResource res = omDatabase.getResource();
				if (res != null && !res.isAbsolute()) {
					result.add(res.getFileName());
				}
			}
		} else if (element instanceof GISMap) {
			GISMap gisMap = (GISMap) element;
			for (OMGISShapeFile sf : gisMap.getShapeFiles()) {
				String shapeFileName = sf.getShapeFileName();
				OMResource shapeResource = sf.getShapeResource();
				if (shapeResource == null) {
					continue;
				}
				// Also collects every model resource with a reference whose file name equals the
				// shape file name, such as .shx or .ssx companions, plus the dbf path.
				result.add(shapeResource.getAbsolutePath().toString());
				sf.getModel().getResources().stream()
						.filter(res -> res.getRelations().stream().anyMatch(ref -> ref.getFileName()
								.equals(shapeFileName)))
						.map(res -> res.getAbsolutePath().toString())
						.forEach(r -> result.add(r));
				result.add(sf.getDbfResource().getAbsolutePath().toString());
			}
			getRouteProviderFiles(result, gisMap.getRouteProviderProperties());
			return result;
		} else if (element instanceof OMRouteProvider) {
			getRouteProviderFiles(result, ((OMRouteProvider) element).getRouteProviderProperties());
		} else if (element instanceof IContainer) {
			if (element instanceof OMModel) {
				// A model additionally contributes the bare names of its .properties files.
				result.addAll(getPropertyFiles((OMModel) element));
			}
			for (Object child : ((IContainer) element).getChildren()) {
				Collection<String> childResources = getElementResources(pathToSave, (OMAbstractModelElement) child);
				for (String res : childResources) {
					if (!result.contains(res)) {
						result.add(res);
					}
				}
			}
			return result;
		}
		return result;
	}

	/**
	 * Whether or not an element has resources files.
	 */
	public static boolean hasResources(OMAbstractModelElement element) {
		// Decided by instanceof alone; element types not listed here return false.
		return (element instanceof Object3D || element instanceof Image || element instanceof OMCADDrawing
				|| element instanceof OMTextFile || element instanceof OMExcelFile || element instanceof OMDatabase
				|| element instanceof OMGISShapeFile || element instanceof IContainer);
	}

}
