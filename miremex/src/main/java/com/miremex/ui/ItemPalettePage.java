/*
 * Builds a list-laid-out palette page of picture-based items from one directory. The constructor
 * stores the directory and loads every descriptor found there at once. Each descriptor becomes an
 * ActiveObjectPaletteItem, filed under the descriptor's category name.
 */
package com.miremex.ui;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.components.palletecomposites.GraphicsItemDescriptor;
import com.miremex.components.palletecomposites.GraphicsPage;
import com.miremex.components.palletecomposites.IGraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsView;
import com.miremex.components.palletecomposites.ParsePicturesUtils;
import com.miremex.components.palletecomposites.layout.GraphicsLayout;
import com.miremex.components.palletecomposites.layout.ListLayout;
import com.miremex.serialization.BasicOMSerializerImpl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.swt.graphics.Image;

public class ItemPalettePage extends GraphicsPage {

    public static final String ANIMATION_CONTAINER_NAME = "animation_container";
    Collection<IGraphicsItem> items = new ArrayList<>();

    private ListLayout layout = new ListLayout();
    private String directory;

    public ItemPalettePage(String path, IGraphicsView view) {
        super(view);
        this.directory = path;

        // The directory must be assigned before this call because loadItems reads it, so the page
        // is already populated when construction ends.
        loadItems();
    }

    @Override
    public GraphicsLayout getLayout() {
        return layout;
    }

    private void loadItems() {
        MireMexUIPlugin plugin = MireMexUIPlugin.getDefault();
        List<GraphicsItemDescriptor> descriptors = ParsePicturesUtils.getItemDescriptors(this.directory, plugin);

        // One serializer is created and reused to read the object class of every descriptor in the
        // loop.
        BasicOMSerializerImpl serializer = new BasicOMSerializerImpl();
        for (GraphicsItemDescriptor descriptor : descriptors) {
            String name = descriptor.getPictureName();
            Image image = descriptor.getPictureImage();
            String category = descriptor.getCategoryName();

            ActiveObjectPaletteItem itemObj = new ActiveObjectPaletteItem(name, image, UIUtils.readPictureAOC(serializer, descriptor), directory);
            // Makes the descriptor's model the parent of the object class read from the picture,
            // before the item is added to the page.
            itemObj.getObjectClass().setParent(descriptor.getModel());
            this.addItem(itemObj, category);
        }

    }

}
