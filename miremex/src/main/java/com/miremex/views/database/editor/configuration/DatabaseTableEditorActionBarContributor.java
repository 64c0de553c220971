/*
 * Action bar contributor for the table editor that adds nothing to the inherited behaviour.
 */
package com.miremex.views.database.editor.configuration;

import org.eclipse.ui.part.EditorActionBarContributor;

public class DatabaseTableEditorActionBarContributor extends EditorActionBarContributor {

}
