/*
 * Keeps static lists of registered viewers and standalone figures so figures for embedded objects
 * and presentations can be found from their model element. Lookups search each viewer's figure
 * manager first; for objects only, they then search the standalone figures by identity. Both lists
 * are plain ArrayLists shared by every caller. Registering twice stores a duplicate, and each
 * unregister removes one occurrence.
 */
package com.miremex.graphicaleditor.helpers;

import com.miremex.graphicaleditor.Disposable;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.FigureManager;
import com.miremex.graphicaleditor.figures.AbstractFigure;
import com.miremex.graphicaleditor.figures.model.EmbeddedObjectFigure;
import com.miremex.graphicaleditor.figures.presentation.EmbeddedObjectPresentationFigure;
import com.miremex.objectmodel.elements.graphical.EmbeddedObjectPresentation;
import com.miremex.objectmodel.elements.graphical.OMEmbeddedObject;

/**
 *  Maintains a list of viewers and figures.
 */
public class EmbeddedHelper {
    private static java.util.ArrayList<FigureCanvasViewer> viewers = new java.util.ArrayList<>();
    private static java.util.ArrayList<AbstractFigure> figures = new java.util.ArrayList<>();

    /**
     * Viewers without a figure manager are skipped; the first match in registration order wins.
     * Standalone figures match only when their embedded object is the same instance, and null
     * returns when nothing matches.
     */
    public static EmbeddedObjectFigure findObjectFigure(OMEmbeddedObject object) {
        for (FigureCanvasViewer viewer : viewers) {
            FigureManager fm = viewer.getFigureManager();
            if (fm != null) {
                AbstractFigure af = fm.getFigureByModelElement(object);
                if (af != null && af instanceof EmbeddedObjectFigure) {
                    return (EmbeddedObjectFigure) af;
                }
            }
        }
        for (AbstractFigure af : figures) {
            if (af != null && af instanceof EmbeddedObjectFigure && ((EmbeddedObjectFigure) af).getEmbeddedObject() == object) {
                return (EmbeddedObjectFigure) af;
            }
        }
        return null;
    }

    /**
     * Unlike the object lookup, only registered viewers are searched; standalone figures are never
     * consulted.
     */
    public static EmbeddedObjectPresentationFigure findPresentationFigure(EmbeddedObjectPresentation presentation) {
        for(FigureCanvasViewer viewer : viewers) {
            AbstractFigure af = viewer.getFigureManager().getFigureByModelElement(presentation);
            if(af != null && af instanceof EmbeddedObjectPresentationFigure) {
                return (EmbeddedObjectPresentationFigure) af;
            }
        }
        return null;
    }

    public static void registerViewer(FigureCanvasViewer viewer) {
        viewers.add(viewer);
    }

    public static void unregisterViewer(FigureCanvasViewer viewer) {
        viewers.remove(viewer);
    }

    public static void registerFigure(AbstractFigure figure) {
        figures.add(figure);
    }

    public static void unregisterFigure(AbstractFigure figure) {
        figures.remove(figure);
    }

    /**
     * Disposable figures are disposed before the list is emptied; registered viewers are left
     * alone.
     */
    public static void clearFigures() {
        for (AbstractFigure af : figures) {
            if (af instanceof Disposable) {
                ((Disposable)af).dispose();
            }
        }
        figures.clear();
    }
}
