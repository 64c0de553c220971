/*
 * Collects the names of the files a model element depends on and copies those files into another
 * folder or into another model's folder. getFiles picks the files by the element's runtime type
 * and recurses through containers. The names are resolved against the model folder that
 * resolveModel yields. copyTo(File) looks up each name under that folder or as an absolute path,
 * then copies plain files or whole folders, asking the ICopyHandler before overwriting. A static
 * exclusion list set through setExclusions filters elements for every instance and is cleared once
 * copyTo(File) finishes without an IOException.
 */
package com.miremex.views.modeltree.commands;

import com.miremex.graphics3d.RendererRegistry;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.graphical.RouteProvider;
import com.miremex.objectmodel.elements.graphical.OMRouteProviderProperties;
import com.miremex.objectmodel.elements.graphical.connectivity.Database;
import com.miremex.objectmodel.elements.graphical.connectivity.DatabaseTypeEnum;
import com.miremex.objectmodel.elements.graphical.connectivity.ExcelFile;
import com.miremex.objectmodel.elements.graphical.connectivity.TextFile;
import com.miremex.objectmodel.elements.graphical.shapes.CADDrawing;
import com.miremex.objectmodel.elements.graphical.shapes.GISMap;
import com.miremex.objectmodel.elements.graphical.shapes.GISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.OMGISShapeFile;
import com.miremex.objectmodel.elements.graphical.shapes.Image;
import com.miremex.objectmodel.elements.graphical.shapes.Object3D;
import com.miremex.objectmodel.elements.graphical.shapes.RouteProviderTypeEnum;
import com.miremex.util.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

public class Attachment {

	private AbstractModelElement element;
	/**
	 * Optional model whose folder replaces the element's own model folder; null means
	 * element.getModel() is used. Child attachments get the same value, so a whole tree resolves
	 * against one folder.
	 */
	private Model model;

	public Attachment(AbstractModelElement element) {
		// The element must already belong to a model even when a model is passed to the
		// two-argument constructor; otherwise a NullPointerException is thrown.
		if( element.getModel() == null )
			throw new NullPointerException("Model should be not null.");
		this.element = element;
	}

	public Attachment(AbstractModelElement element, Model newModel) {
		this(element);
		this.model = newModel;
	}

	public Collection<String> getFiles() {
		Collection<String> files = new ArrayList<>();
		// Excluded elements, and types matched by no branch, yield an empty collection.
		if( isExcluded( element ) ) {
		} else if( element instanceof Object3D ) {
			try {
				// If resource lookup fails, the 3D object contributes only its own file.
				files.addAll(getResourceFiles((Object3D) element, getModelFolder() ));
			} catch( IOException e ) {
				String name = ((Object3D) element).getFileName();
				if( !"".equals(name) ) {
					files.add(name);
				}
			}
		} else if( element instanceof Image ) {
			files.addAll(((Image) element).getImages());
		} else if( element instanceof CADDrawing ) {
			String name = ((CADDrawing) element).getFileName();
			// Blank and absolute names are left out, so only names relative to the model folder
			// are listed.
			if( name != null && !"".equals(name.trim()) && !new File(name).isAbsolute()) {
				files.add(name);
			}
		} else if( element instanceof TextFile ) {
			String name = ((TextFile) element).getFileName();
			if( name != null && !"".equals(name.trim()) && !new File(name).isAbsolute() ) {
				files.add(name);
			}
		} else if( element instanceof ExcelFile ) {
			String name = ((ExcelFile) element).getFileName();
			if( name != null && !"".equals(name.trim()) && !new File(name).isAbsolute() ) {
				files.add(name);
			}
		} else if( element instanceof Database ) {
			Database db = (Database) element;
			// Only EXCEL_ACCESS databases carry a file; other database types add nothing.
			if( db.getDatabaseType() == DatabaseTypeEnum.EXCEL_ACCESS ) {
				String name = db.getDbFileName();
				if( name != null && !"".equals(name.trim()) && !new File(name).isAbsolute() )
					files.add(name);
			}
		} else if( element instanceof GISMap ) {
			GISMap map = (GISMap) element;
			for( OMGISShapeFile file : map.getShapeFiles() ) {
				String name = file.getDbfFileName();
				if( !"".equals(name) ) {
					files.add(name);
				}
				name = file.getShapeFileName();
				if( !"".equals(name) ) {
					files.add(name);
				}
				// The spatial index name is derived from the shape file name, e.g. roads.shp
				// becomes roads.ssx; a name not ending in .shp is left unchanged.
				name = name.replaceFirst("\\.shp$", ".ssx");
				if( !"".equals(name) ) {
					files.add(name);
				}
			}
			addRouteGraphFile(files, map.getRouteProviderProperties());
		} else if( element instanceof RouteProvider ) {
			addRouteGraphFile(files, (( RouteProvider ) element).getRouteProviderProperties());
		} else if( element instanceof IContainer ) {
			if( element instanceof Model ) {
				// A model also carries every .properties file found directly in its folder.
				files.addAll(listPropertyFiles( (( Model ) element) ) );
			}
			// Children reuse this attachment's model override, and names already in the list are
			// skipped, so a file shared by several children appears once.
			for( OMAbstractModelElement child : (( IContainer ) element).getChildren() ) {
				for( String name : new Attachment((AbstractModelElement) child, model).getFiles() ) {
					if( !files.contains(name) ) {
						files.add(name);
					}
				}
			}
		}

		return files;
	}

	private String getModelFolder() {
		return resolveModel().getModelFolder();
	}

	private Model resolveModel() {
		return model != null ? model : element.getModel();
	}

	/**
	 * Adds the route graph name only for FILE_BASED providers and only when the name is not null.
	 */
	private void addRouteGraphFile(final Collection<String> files, final OMRouteProviderProperties mapProperties) {
		if( mapProperties.getRouteProviderType() != RouteProviderTypeEnum.FILE_BASED ) {
			return;
		}
		String filename = mapProperties.getRouteGraphFileName();
		// The route graph is listed only if it exists as given or relative to the model folder
		// that the files are copied from.
		if( filename != null && (new File(filename).exists() || new File(getModelFolder(), filename).exists()) ) {
			files.add(filename);
		}
	}

	/**
	 * Returns bare names relative to the model folder, matched by the .properties suffix.
	 */
	private static Collection<? extends String> listPropertyFiles(final Model model) {
		File dir = new File(model.getModelFolder());
		return Arrays.asList(dir.list((d, n) -> n.endsWith(".properties")));
	}

	/**
	 * Each name is looked up first under the model folder and then as an absolute path. An
	 * absolute file is copied to the target root under its bare name, e.g. /data/a.csv becomes
	 * target/a.csv. Names found neither way are skipped.
	 */
	public void copyTo(final File targetFolder, final ICopyHandler handler) {
		try {
			File dir = new File(getModelFolder());
			for( String entry : getFiles() ) {
				File sourceFile = new File(dir, entry);
				if( !sourceFile.exists() ) {
					sourceFile = new File(entry);
					if( sourceFile.isAbsolute() && sourceFile.exists() ) {
						entry = sourceFile.getName();
					} else {
						continue;
					}
				}
				File file = new File(targetFolder, entry);
				// Skips the entry when source and target are the same file after canonicalising,
				// or when the target exists and the handler declines to overwrite it.
				if( !sourceFile.getCanonicalFile().equals(file.getCanonicalFile()) && (!file.exists() || handler.overwrite(sourceFile, file)) ) {
					if( sourceFile.isDirectory() ) {
						// Passing the folder the entry is relative to keeps the folder's relative
						// path under the target folder.
						copyEntry(false, targetFolder, new File(dir, entry).equals(sourceFile) ? dir : sourceFile.getParentFile(), entry, handler);
					} else {
						// Arguments go target first, then source, matching the call in copyEntry.
						FileUtils.copyFile(file, sourceFile);
					}
				}
			}
			// Clears the shared static exclusion list, so exclusions apply to one copy run only;
			// the IOException path skips this step.
			exclusions = null;
		} catch( IOException e ) {
			// Rethrows the IOException unchecked, so callers receive it without a throws clause.
			throw sneakyThrow(e);
		}
	}

	/**
	 * Copies entry from sourceFolder to targetFolder; the first flag is true for a plain file. For
	 * a folder, it creates the target folder and recurses over the folder's members. Each call
	 * passes the current folders as the new base, so the entry becomes the member's name relative
	 * to them.
	 */
	private void copyEntry(boolean sourceFileIsNotFolder, File targetFolder, File sourceFolder, String entry, ICopyHandler handler) {
		File sourceFile = new File(sourceFolder, entry);
		File targetFile = new File(targetFolder, entry);
		if( !sourceFileIsNotFolder ) { // it is a folder
			targetFile.mkdirs();
			for( File file : sourceFile.listFiles() ) {
				entry = FileUtils.getRelativePath(sourceFile, file);
				System.out.println("Copy: "+ entry);
				System.out.println("From: "+ sourceFile);
				System.out.println("To:   "+ targetFile);
				System.out.println("--------------------------------------------------");
				copyEntry(file.isFile(), targetFile, sourceFile, entry, handler);
			}
		} else if( !targetFile.exists() || handler.overwrite( sourceFile, targetFile) ) {
			FileUtils.copyFile(targetFile, sourceFile);
		}
	}

	public void copyTo(final Model targetModel, ICopyHandler handler) {
		// Null when the target is the model this attachment already resolves to, so copying a
		// model onto itself does nothing.
		File targetFolder = getModelDirectory(targetModel);
		if( targetFolder != null ) {
			copyTo(targetFolder, handler);

			// After copying, renderers registered for the 3D files are dropped from the registry
			// by absolute file name. This covers the element itself or any Object3D anywhere below
			// a container.
			if( element instanceof Object3D ) {
				RendererRegistry.dropRendererForFile(((Object3D) element).getAbsoluteFileName());
			} else if( element instanceof IContainer ) {
				List<Object3D> objects = collectObject3Ds( (( IContainer ) element) );
				for( Object3D x3d : objects ) {
					RendererRegistry.dropRendererForFile(x3d.getAbsoluteFileName());
				}
			}
		}
	}

	/**
	 * Walks containers depth first, so nested containers contribute their Object3D children too.
	 */
	private static List<Object3D> collectObject3Ds(IContainer container) {
		List<Object3D> x3dList = new ArrayList<>();
		for( OMAbstractModelElement child : container.getChildren() ) {
			if( child instanceof Object3D ) {
				x3dList.add((Object3D) child);
			} else if( child instanceof IContainer ) {
				x3dList.addAll(collectObject3Ds( (( IContainer ) child) ));
			}
		}
		return x3dList;
	}

	private File getModelDirectory(Model model) {
		Objects.requireNonNull(model, "Model cannot be null.");
		// Compared by identity, not by equals.
		if( model == resolveModel() ) {
			return null;
		}
		return new File(model.getModelFolder());
	}

	/**
	 * Tests only the runtime type; it does not check whether getFiles would return anything.
	 */
	public static boolean hasAttachments(AbstractModelElement element) {
		return element instanceof Object3D ||
				element instanceof Image ||
				element instanceof CADDrawing ||
				element instanceof TextFile ||
				element instanceof ExcelFile ||
				element instanceof Database ||
				element instanceof GISShapeFile ||
				element instanceof IContainer;
	}

	/**
	 * Returns the 3D file name followed by each resource the registry reports for its absolute
	 * path, each converted back to a path relative to the model folder. An empty file name yields
	 * an empty list. An IOException propagates to getFiles, which then falls back to the file name
	 * alone.
	 */
	private static List<String> getResourceFiles(Object3D x3d, String modelFolder) throws IOException {
		List<String> files = new ArrayList<>();
		String fileName = x3d.getFileName();
		if( !"".equals(fileName) ) {
			files.add(fileName);
			for( String resource : RendererRegistry.getResourcesNameForX3DFile(new File(modelFolder, fileName).getAbsolutePath()) ) {
				files.add(FileUtils.getRelativePath(
					new File(modelFolder),
					new File(resource)));
			}
		}
		return files;
	}

	/**
	 * True when any listed class is the element's class or one of its supertypes; a null list
	 * excludes nothing.
	 */
	private static boolean isExcluded(AbstractModelElement element) {
		boolean result = false;
		if( exclusions != null ) {
			for( Class<?> clazz : exclusions ) {
				if( clazz.isAssignableFrom(element.getClass()) ) {
					result = true;
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Shared by all Attachment instances, including the child attachments that getFiles creates;
	 * the list is stored as given.
	 */
	public static void setExclusions(final List<Class<?>> exclusions) {
		Attachment.exclusions = exclusions;
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Read by isExcluded; null when never set or after a completed copy run.
	 */
	private static List<Class<?>> exclusions;
}
