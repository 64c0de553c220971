/*
 * Lets the user pick one variable of an active object class from a list. The constructor gathers
 * flows, stock variables and auxiliary variables into one list sorted by name. open shows them in
 * a selection dialog with names and per-class icons. On OK it keeps the chosen element for
 * getSelectedVariable, which stays null until then.
 */
package com.miremex.graphicaleditor.tools;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;
import com.miremex.internal.util.EditorUtils;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.variables.OMVariable;
import com.miremex.ui.Messages;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;

public class VariableSelectDialog
{
    List<OMVariable> variables;
    private OMVariable selectedVariable = null;

    public VariableSelectDialog(OMActiveObjectClass omaoc)
    {
        variables = new ArrayList<OMVariable>();
        variables.addAll(omaoc.getFlows());
        variables.addAll(omaoc.getStockVariables());
        variables.addAll(omaoc.getAuxVariables());

        // Uses String ordering, which is case-sensitive, so a name "B" sorts before "a".
        Collections.sort(variables, Comparator.comparing(OMAbstractModelElement::getName));
    }

    public OMVariable getSelectedVariable()
    {
        return selectedVariable;
    }

    public int open()
    {
        LabelProvider renderer = new LabelProvider()
        {
            private ImageManager imageManager = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
            // Caches one image per element class simple name, so each type's image is created only
            // on first request and reused after.
            private ImageRegistry imageRegistry = new ImageRegistry();

            public String getText(Object element)
            {
                return ((OMAbstractModelElement)element).getName();
            }

            public Image getImage(Object element)
            {
                String type = element.getClass().getSimpleName();
                Image res = imageRegistry.get(type);
                if (res == null)
                {
                    res = imageManager.findObjectImage(element).createImage();
                    imageRegistry.put(type, res);
                }
                return res;
            }

            @Override
            public void dispose()
            {
                // Frees every cached image when the label provider is disposed.
                imageRegistry.dispose();
            }
        };

        ElementListSelectionDialog varsDialog = new ElementListSelectionDialog(EditorUtils.getDisplay().getActiveShell(), renderer);
        varsDialog.setTitle(Messages.VariableSelectDialog_Title);
        varsDialog.setMessage(Messages.VariableSelectDialog_Message);
        varsDialog.setElements(variables.toArray());

        int res = varsDialog.open();

        if (res == Window.OK)
        {
            // Only the first element of the result is kept.
            selectedVariable = (OMVariable)varsDialog.getResult()[0];
        }
        // Returns the dialog code, so callers compare it with Window.OK before reading the
        // selection.
        return res;
    }
}
