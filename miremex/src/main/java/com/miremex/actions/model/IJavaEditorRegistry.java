/*
 * Declares how Java editors are registered against a workspace path and later unregistered.
 */
package com.miremex.actions.model;

import com.miremex.views.fulljava.JavaEditor;

import org.eclipse.core.runtime.IPath;

public interface IJavaEditorRegistry
{

	void registerJavaEditor(JavaEditor javaEditor, IPath path);

	void unregisterJavaEditor(JavaEditor javaEditor);

}
