/*
 * Edits scene settings shown for a 3D window that are stored on its nearest OMActiveObjectClass
 * ancestor rather than on the window, reached by walking parent links. Both accessors repeat the
 * same walk for "Scene Grid Color" and "Scene Background Color". The background is either a skybox
 * or a colour, and writing one clears the other. Other names go to the model-element base class.
 */
package com.miremex.objectmodel.support.propertysource.shape;

import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.graphical.controls.Window3D;
import com.miremex.objectmodel.elements.graphical.shapes.SkyboxEnum;
import com.miremex.objectmodel.support.propertysource.AbstractModelElementPropertySource;

public class Window3DPropertySource extends AbstractModelElementPropertySource<Window3D> {
    
    public Window3DPropertySource(Window3D element) {
        super(element);
    }
    
    @Override
    protected Object getCustomPropertyValue(String name) {
        if ("Scene Grid Color".equals(name)) {
            //reach root
            Object temp = element.getParent();
            if (temp != null) {
                // Each ancestor below that root is cast to OMAbstractModelElement to reach its own
                // parent.
                while (!(temp instanceof OMActiveObjectClass)) {
                    temp = ((OMAbstractModelElement) temp).getParent();
                }

                OMActiveObjectClass root = (OMActiveObjectClass) temp;
                return root.getSceneGridColor();
            }
        } else if ("Scene Background Color".equals(name)) {
            //reach root
            Object temp = element.getParent();
            if (temp != null) {
                while (!(temp instanceof OMActiveObjectClass)) {
                    temp = ((OMAbstractModelElement) temp).getParent();
                }

                OMActiveObjectClass root = (OMActiveObjectClass) temp;
                // A set skybox takes precedence, and the colour is returned only when no skybox is
                // set.
                return root.getSceneSkybox() != null ? root.getSceneSkybox() : root.getSceneBackgroundColor();
            }
        } else {
            return super.getCustomPropertyValue(name);
        }
        // Reached only for the two scene properties when the window has no parent.
        return null;
    }

    @Override
    protected boolean setCustomPropertyValue(String name, Object value) {
        // With no parent, the scene branches change nothing but still report the property as
        // handled.
        boolean wasMet = true;
        if ("Scene Grid Color".equals(name)) {
            //reach root
            Object temp = element.getParent();
            if (temp != null) {
                while (!(temp instanceof OMActiveObjectClass)) {
                    temp = ((OMAbstractModelElement) temp).getParent();
                }

                OMActiveObjectClass root = (OMActiveObjectClass) temp;
                root.setSceneGridColor((Integer) value);
            }
        } else if ("Scene Background Color".equals(name)) {
            //reach root
            Object temp = element.getParent();
            if (temp != null) {
                while (!(temp instanceof OMActiveObjectClass)) {
                    temp = ((OMAbstractModelElement) temp).getParent();
                }

                OMActiveObjectClass root = (OMActiveObjectClass) temp;
                // An Integer is a colour and clears the skybox; anything else must be a SkyboxEnum
                // and clears the colour, so the getter sees only the latest choice.
                if (value instanceof Integer) {
                    root.setSceneBackgroundColor((Integer) value);
                    root.setSceneSkybox(null);
                } else {
                    root.setSceneSkybox((SkyboxEnum) value);
                    root.setSceneBackgroundColor(null);
                }
            }
        } else {
            wasMet = false;
        }
        if (!wasMet) {
            wasMet = super.setCustomPropertyValue(name, value);
        }
        return wasMet;
    }
}
