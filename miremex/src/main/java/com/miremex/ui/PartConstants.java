/*
 * Gathers the string IDs of views, editors and editor input factories under constant names, so
 * code that opens or looks up parts refers to them by name. Most values are in the com.miremex
 * namespace. A few are Eclipse platform IDs: the property sheet, the console and the progress
 * view.
 */
package com.miremex.ui;

public class PartConstants {
  public static final String FLAMEGRAPH_VIEW_ID                = "com.miremex.debug.view.FlameGraphView";
  public static final String PREVIEW_3D_VIEW                   = "com.miremex.views.preview3d.Preview3DView";
  /**
   * PREVIEW_3D_VIEW and PROGRESS_VIEW also hold part IDs, even though their names lack the _ID
   * suffix.
   */
  public static final String CODE_EDITOR_ID                    = "com.miremex.codeeditor.CodeEditor";
  public static final String PROPERTY_VIEW_ID                  = "org.eclipse.ui.views.PropertySheet";
  public static final String PROBLEM_VIEW_ID                   = "com.miremex.views.problem.ProblemView";
  public static final String MODEL_TREE_VIEW_ID                = "com.miremex.views.modeltree.ModelTreeView";
  public static final String PALETTE_VIEW_ID                   = "com.miremex.views.palette.GEPaletteView";
  public static final String GRAPHICAL_EDITOR_ID               = "com.miremex.graphicaleditor.ActiveObjectClassEditor";
  public static final String EXPERIMENT_EDITOR_ID              = "com.miremex.graphicaleditor.ExperimentEditor";
  public static final String LIBRARY_EDITOR_ID                 = "com.miremex.views.libraryeditor.LibraryEditor";
  /**
   * The two factory constants name input factory classes. The editor constants beside them name
   * editors.
   */
  public static final String LIBRARY_EDITOR_FACTORY_ID         = "com.miremex.views.libraryeditor.LibraryEditorInputFactory";
  public static final String FULL_JAVA_EDITOR_ID               = "com.miremex.views.fulljava.JavaEditor";
  /**
   * Holds exactly the same string as FULL_JAVA_EDITOR_ID, so a comparison by part ID cannot tell
   * these two constants apart.
   */
  public static final String JAVA_CLASS_EDITOR_ID              = "com.miremex.views.fulljava.JavaEditor";
  public static final String JAVA_CLASS_EDITOR_FACTORY_ID      = "com.miremex.views.fulljava.JavaEditorInputFactory";
  public static final String SEARCH_VIEW_ID                    = "com.miremex.search.view.SearchView";
  public static final String EXPRESSIONS_VIEW_ID               = "com.miremex.debug.view.ExpressionsView";
  public static final String CONSOLE_VIEW_ID                   = "org.eclipse.ui.console.ConsoleView";
  public static final String CONVERSION_LOG_VIEW_ID            = "com.miremex.views.conversionlog.ConversionLogView";
  public static final String TEMPORARY_MODEL_ELEMENT_VIEW_ID   = "com.miremex.views.temporary.TemporaryModelElementView";
  public static final String DATABASE_TABLE_EDITOR_ID          = "com.miremex.views.database.editor.DatabaseTableEditor";
  public static final String DATABASE_VIEW_EDITOR_ID           = "com.miremex.views.database.editor.DatabaseViewEditor";
  public static final String PROGRESS_VIEW                     = "org.eclipse.ui.views.ProgressView";
  public static final String RUN_CONFIGURATION_EDITOR_ID       = "com.miremex.views.runconfiguration.RunConfigurationEditor";

}
