package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.references.IModule;
import com.miremex.objectmodel.elements.references.OMResourceReference;
import com.miremex.objectmodel.metadata.annotation.Property;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A file or folder a model uses (an image, a 3D object, a GIS map, a data file). Its path is
 * relative to the model folder unless it is absolute; it is named by that path, written with '/'.
 */
public class Resource extends AbstractModelElement implements OMResource {

	@Property("RESOURCE_PATH")
	private Path path;

	@Property("RESOURCE_EXISTS")
	private boolean exists = true;

	@Property("RESOURCE_REFERENCED_FROM_USER_CODE")
	private boolean referencedFromUserCode;

	private List<OMResourceReference> references = new ArrayList<>();

	private Set<OMResourceReference> relations = new LinkedHashSet<>();

	public Resource() {
		super();
	}

	/**
	 * @param path the path of the file, or {@code null} if it is not known yet
	 */
	public Resource(String path) {
		super();
		if (path != null) {
			setPath(Paths.get(path));
		}
	}

	@Override
	public Path getPath() {
		return path;
	}

	@Override
	public void setPath(Path path) {
		Path old = this.path;
		this.path = path;
		setName(path == null ? null : path.toString().replace('\\', '/'));
		firePropertyChange("RESOURCE_PATH", old, path);
	}

	@Override
	public boolean isAbsolute() {
		return path != null && path.isAbsolute();
	}

	/**
	 * @return the folder relative paths start from: the folder of the model, or {@code null}
	 */
	protected Path getBaseFolder() {
		OMModel model = getModel();
		return model == null || model.getModelFolder() == null ? null : Paths.get(model.getModelFolder());
	}

	/**
	 * @return the path resolved against the model folder, or the path as it is when there is none
	 */
	@Override
	public Path getAbsolutePath() {
		if (path == null || path.isAbsolute()) {
			return path;
		}
		Path base = getBaseFolder();
		return base == null ? path : base.resolve(path).normalize();
	}

	/**
	 * @return the path relative to the model folder where it lies below it, else the path itself
	 */
	@Override
	public Path getRelativePath() {
		Path base = getBaseFolder();
		if (path == null || !path.isAbsolute() || base == null || !path.startsWith(base)) {
			return path;
		}
		return base.relativize(path);
	}

	@Override
	public String getFileName() {
		return path == null ? null : path.toString();
	}

	@Override
	public boolean isDirectory() {
		Path absolute = getAbsolutePath();
		return absolute != null && Files.isDirectory(absolute);
	}

	@Override
	public boolean isExists() {
		return exists;
	}

	@Override
	public void setExists(boolean exists) {
		boolean old = this.exists;
		this.exists = exists;
		firePropertyChange("RESOURCE_EXISTS", old, exists);
	}

	/**
	 * Reads from the file system whether the resource's file exists.
	 */
	public void checkExists() {
		Path absolute = getAbsolutePath();
		setExists(absolute != null && Files.exists(absolute));
	}

	@Override
	public boolean isReferencedFromUserCode() {
		return referencedFromUserCode;
	}

	@Override
	public void setReferencedFromUserCode(boolean referencedFromUserCode) {
		boolean old = this.referencedFromUserCode;
		this.referencedFromUserCode = referencedFromUserCode;
		firePropertyChange("RESOURCE_REFERENCED_FROM_USER_CODE", old, referencedFromUserCode);
	}

	@Override
	public List<OMResourceReference> getReferences() {
		return references;
	}

	@Override
	public void setReferences(List<OMResourceReference> references) {
		this.references = references;
	}

	/**
	 * Records an element's reference to this resource.
	 */
	public void addReference(OMResourceReference reference) {
		references.add(reference);
		firePropertyChange("RESOURCE_REFERENCES");
	}

	public void removeReference(OMResourceReference reference) {
		references.remove(reference);
		firePropertyChange("RESOURCE_REFERENCES");
	}

	/**
	 * Records that this resource belongs with another (a texture with its 3D file, a file with its
	 * folder, a shapefile part with its .shp).
	 */
	public void addRelation(OMResourceReference relation) {
		relations.add(relation);
		firePropertyChange("RESOURCE_RELATIONS");
	}

	@Override
	public Set<OMResourceReference> getRelations() {
		return relations;
	}

	@Override
	public void setRelations(Set<OMResourceReference> relations) {
		this.relations = relations;
	}

	/**
	 * A resource is unused when no element and no user code refers to it.
	 */
	@Override
	public boolean isUnused() {
		return references.isEmpty() && !referencedFromUserCode;
	}

	@Override
	public IModule getPackageReferencableParent() {
		return getModule();
	}
}
