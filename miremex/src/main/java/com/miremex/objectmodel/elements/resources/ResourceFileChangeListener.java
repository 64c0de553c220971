/*
 * Turns file events for one model into updates in that model's ResourceManager. Each callback
 * first filters the path through isRelevant, then does nothing if the model's work support is
 * unavailable. Creation finds or creates a resource and marks it existing. Deletion removes an
 * unused resource or flags a used one as missing with a warning indicator. Modification re-runs
 * creation if the path still exists, otherwise deletion or subtree listener removal.
 */
package com.miremex.objectmodel.elements.resources;

import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.objectmodel.support.indication.Indicator;
import com.miremex.objectmodel.support.indication.IndicatorReasonEnum;
import com.miremex.objectmodel.support.indication.IndicatorTypeEnum;
import com.miremex.ui.bd;

import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Optional;

public class ResourceFileChangeListener implements DirectoryChangeListener{
	
	private final OMModel model;// for this model the resources should be found/created
	private final Path pathToWatch;
	
	/**
	 * True only if the path was a regular file, not a link, when the listener was built.
	 */
	private final boolean isFile;
	
	public ResourceFileChangeListener(OMModel model, Path pathToWatch) {
		this.model = model;
		this.pathToWatch = pathToWatch;
		this.isFile = Files.isRegularFile(pathToWatch, LinkOption.NOFOLLOW_LINKS);
	}

	@Override
	public void onCreate(Path p) {
		if(!isRelevant(p)) {
			return;
		}
		if (p.toFile().isDirectory()) {
			return;// directories are not resources
		}
		ModelWorkSupport modelWorkSupport = MireMexWorkspace.getGlobalContext().tryGetModelWorkSupport(model);
		if (modelWorkSupport ==null) {// model is not available
			return;
		}else {
			ResourceManager resManager = modelWorkSupport.getResourceManager();
			OMResource res = resManager.findOrCreateResource(p);
			// Sets the flag that onDelete clears, so a resource found again counts as existing.
			PropertyChangeCommandFactory.createCommand(res, "RESOURCE_EXISTS", true).execute();
			resManager.relatedActionOnCreateResource(res);
		}
	}

	@Override
	public void onDelete(Path p) {
		if(!isRelevant(p)) {
			return;
		}
		ModelWorkSupport modelWorkSupport = MireMexWorkspace.getGlobalContext().tryGetModelWorkSupport(model);
		if (modelWorkSupport ==null) {// model is not available
			return;
		}else {
			ResourceManager resManager = modelWorkSupport.getResourceManager();
			Optional<OMResource> found = resManager.findByAbsolutePath(p);
			if(!found.isPresent()) {// no resource for this path
				// A path with no resource is taken as untracked, so only listeners for exactly
				// this path are removed.
				DirectoryWatcherService.removeListener(p, model, false);
				return;
			}
			OMResource res = found.get();
			ICommand deleteOrMarkNotExists;
			// Unused resources are deleted; used ones are kept but flagged missing, and model
			// elements also get a warning indicator.
			if(res.isUnused()) {
				deleteOrMarkNotExists = PropertyChangeCommandFactory.createDeleteCommand(res);
			}else {
				deleteOrMarkNotExists = PropertyChangeCommandFactory.createCommand(res, "RESOURCE_EXISTS", false);
				if(res instanceof AbstractModelElement) {
					AbstractModelElement modelElement = (AbstractModelElement)res;
					modelElement.addIndicator(new Indicator(modelElement, "RESOURCE", IndicatorTypeEnum.WARNING, IndicatorReasonEnum.UNRESOLVED_REFERENCE, bd.ic));
				}
			}
			deleteOrMarkNotExists.execute();
		}
	}

	@Override
	public void onModify(Path p) {
		if (!isRelevant(p)) {
			return;
		}
		// An existing path is handled like a create, so its resource is found or created and
		// marked existing again.
		if(Files.exists(p)) {// resource was changed, resolve it again
			onCreate(p);
		}else {
			ModelWorkSupport modelWorkSupport = MireMexWorkspace.getGlobalContext().tryGetModelWorkSupport(model);
			// Directories are not resources, so a missing path without a resource was a directory.
			if(modelWorkSupport != null && !modelWorkSupport.getResourceManager().findByAbsolutePath(p).isPresent()) {// update only the subtree
				DirectoryWatcherService.removeListener(p, model, true);
			}else {
				onDelete(p);
			}
		}
	}
	
	
	/**
	 * Rejects hidden files, skipped extensions, paths under skip directories or the model's _alp
	 * folder, and, for a file listener, any other path. Example: a listener for /m/x.csv ignores
	 * an event on /m/y.csv.
	 */
	private boolean isRelevant(Path p) {
		if(p.toFile().isHidden()) {
            return false;
		}
        boolean doSkipExtension = ResourceManager.EXTENSION_TO_SKIP
            .stream()
            .anyMatch(extToSkip -> StringUtilities.endsWithIgnoreCase(p.toString(), extToSkip));
        if (doSkipExtension) {
            return false;
        }
        // Skip directories are taken relative to the model folder, and everything beneath one
        // matches.
        boolean doSkipDir = ResourceManager.DIRS_TO_SKIP
                .stream()
                .map(dirToSkip -> Paths.get(model.getModelFolder(), dirToSkip))
                .anyMatch(dirToSkip -> p.startsWith(dirToSkip));
        if (doSkipDir) {
            return false;
        }
        if(this.isFile && !pathToWatch.equals(p)) {// watching of file and we found change for other file
            return false;
        }
        if(p.startsWith(Path.of(model.getModelFolder()).resolve("_alp"))) {// do not create resources for files in _alp folder
        	return false;
        }
        return true;
	}
	
	public Path getPath() {
		return pathToWatch;
	}
	
	/**
	 * For a file listener this is the directory actually registered with the watcher.
	 */
	public Path getWatchPath() {
		return isFile?pathToWatch.getParent():pathToWatch;
	}
	
	public OMModel getModel() {
		return model;
	}
	
	@Override
	public String toString() {
		return new StringBuilder().append("FRCL[").append(model).append(", ").append(pathToWatch).append(", isFile=").append(isFile).append("]").toString();
	}
}
