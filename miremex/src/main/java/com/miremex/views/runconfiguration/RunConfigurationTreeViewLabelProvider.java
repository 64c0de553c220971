/*
 * Adds a check-mark overlay to the model tree icon of every element that a resolved input or
 * output of the run configuration points to. All other icons are left as the parent provider draws
 * them. Overlay images are created lazily and kept per element class until dispose releases them.
 */
package com.miremex.views.runconfiguration;

import com.miremex.components.ImageConstants;
import com.miremex.objectmodel.elements.cloud.OMRunConfiguration;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationInput;
import com.miremex.objectmodel.elements.cloud.OMRunConfigurationOutput;
import com.miremex.views.modeltree.ModelTreeViewLabelProvider;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;

public class RunConfigurationTreeViewLabelProvider extends ModelTreeViewLabelProvider {

  private final OMRunConfiguration configuration;
  private final Map<Class<?>, Image> imageCache = new HashMap<>();

  public RunConfigurationTreeViewLabelProvider(OMRunConfiguration configuration) {
    this.configuration = configuration;
  }

  @Override
  public Image getImage(Object element) {
    Image image = super.getImage(element);

    // Identity comparison against resolved references decides the overlay, the same test the
    // decorating provider uses to gray the text.
    for (OMRunConfigurationInput input : configuration.getInputsList()) {
      if (input.getInputReference().isResolved() && input.getInputReference().getElement() == element) {
        return getDecoratedImage(element, image);
      }
    }

    for (OMRunConfigurationOutput output : configuration.getOutputsList()) {
      if (output.getOutputReference().isResolved() && output.getOutputReference().getElement() == element) {
        return getDecoratedImage(element, image);
      }
    }

    return image;
  }

  @Override
  public void dispose() {
    // Only overlay images created by this provider are disposed; base images come from the parent
    // provider.
    imageCache.values().forEach(Image::dispose);
  }

  /**
   * The cache key is the element's class, so the overlay built from the first base image seen for
   * a class is reused for every element of that class.
   */
  private Image getDecoratedImage(Object element, Image baseImage) {
    Image image = imageCache.get(element.getClass());
    if (image == null) {
      image = createCheckMarkOverlay(baseImage);
      imageCache.put(element.getClass(), image);
    }
    return image;
  }

  private Image createCheckMarkOverlay(Image baseImage) {
    return new DecorationOverlayIcon(baseImage, ImageConstants.CHECK_MARK_DESCRIPTOR, IDecoration.TOP_LEFT).createImage();
  }
}
