/*
 * Holds the FigureCanvasViewer that a viewer action works on, plus one ImageManager from the
 * graphical editor plugin's bundle that all subclasses share.
 */
package com.miremex.actions;

import com.miremex.ImageManager;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;

import org.eclipse.jface.action.Action;

public class AbstractViewerAction extends Action {
  private FigureCanvasViewer viewer;
  protected static ImageManager imageManager =
      ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());


  protected AbstractViewerAction(FigureCanvasViewer viewer) {
    this.viewer = viewer;
  }

  /**
   * The no-argument and style constructors leave the viewer null until setViewer is called.
   */
  public AbstractViewerAction() {
  }

  public AbstractViewerAction(int style) {
    super("", style);
  }

  protected FigureCanvasViewer getViewer() {
    return viewer;
  }

  protected void setViewer(FigureCanvasViewer viewer) {
    this.viewer = viewer;
  }

  public ImageManager getImageManager() {
    return imageManager;
  }
}
