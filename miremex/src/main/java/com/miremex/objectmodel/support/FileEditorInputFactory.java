/*
 * Saves a FileEditorInput as the file's full workspace path under the key "path", and rebuilds it
 * from that path against the workspace root.
 */
package com.miremex.objectmodel.support;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;

public class FileEditorInputFactory implements IElementFactory
{

	private static final String FACTORY_ID = "com.miremex.codeeditor.editorinput.FileEditorInputFactory";
	private static final String PATH_KEY = "path";

	@Override
	public IAdaptable createElement(IMemento memento)
	{
		String path = memento.getString(PATH_KEY);
		// A memento without a path restores nothing.
		if (path == null)
		{
			return null;
		}
		// The workspace root hands back a file handle for the path; the file need not exist, in
		// which case FileEditorInput.exists() reports false.
		IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
		if (file != null)
		{
			return new FileEditorInput(file);
		}
		return null;
	}

	/**
	 * Return factory id
	 * 
	 * @return the factory id
	 */
	public static String getFactoryId()
	{
		return FACTORY_ID;
	}

	/**
	 * Save <code>FileEditorInput</code>
	 * 
	 * @param memento
	 * @param input
	 */
	public static void saveState(IMemento memento, FileEditorInput input)
	{
		memento.putString(PATH_KEY, input.getFile().getFullPath().toString());
	}
}
