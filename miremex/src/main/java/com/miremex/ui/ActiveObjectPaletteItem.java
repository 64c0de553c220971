/*
 * Wraps an active object class as a fixed palette entry built from a name, an image and a group
 * id. It is always visible, has no associated tool, offers no drag operations or drag data, and
 * has no template. Its id joins the group id and the name with a slash, and it can report the
 * class's first child other than the agent link.
 */
package com.miremex.ui;

import com.miremex.components.palletecomposites.GraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.templates.ElementTemplate;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ActiveObjectPaletteItem extends GraphicsItem {

    private OMActiveObjectClass objectClass;
    private String name;
    
    private final String groupId;
    
    private String category;
    
    public ActiveObjectPaletteItem(final String name, final Image image, final OMActiveObjectClass objectClass, final String groupId) {
        super(name);
        this.name = name;
        this.groupId = groupId;
        
        // Image slots 0 and 1 both get the same image, so the item shows one picture whichever
        // slot GraphicsItem reads.
        setImage(image, 0);
        setImage(image, 1);
        
        this.objectClass = objectClass;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Visibility cannot be changed: the argument is ignored and isVisible keeps returning true.
     */
    @Override
    public void setVisible(boolean visible) {
    }

    @Override
    public boolean isToolAccosiated() {
        return false;
    }

    @Override
    public int getDragOperations() {
        return 0;
    }
    
    @Override
    public Object createDragData(IGraphicsPage page) {
        return null;
    }
   
    public OMActiveObjectClass getObjectClass() {
        return objectClass;
    }

    @Override
    public String getCategory() {
        return category;
    }

    @Override
    public void setCategory(String category) {
        this.category = category;
    }
    
    /**
     * Works on a copy of the children, so removing the agent link leaves the class's own list
     * untouched. Returns null when nothing else remains. Example: children [link, A, B] give A,
     * and [link] gives null.
     */
    public OMAbstractModelElement getFirstChildElement() {
        List<OMAbstractModelElement> actualList = new ArrayList<OMAbstractModelElement>(objectClass.getChildren());
        actualList.remove(objectClass.getAgentLink());
        return actualList.isEmpty() ? null : actualList.get(0);
    }

    @Override
    public String getId() {
        // Example: group "g" and name "Truck" give "g/Truck"; a null group gives "null/Truck".
        return groupId + "/" + name;
    }

    @Override
    public ElementTemplate getTemplate() {
        return null;
    }
}
