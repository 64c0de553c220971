/*
 * Wraps another ElementFactory. Creation goes to the delegate, and the template fixed at
 * construction is applied to the new element before it is returned. Type names come straight from
 * the delegate.
 */
package com.miremex.views.palette;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplate;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.ElementFactory;

public class TemplatedElementFactory
  implements ElementFactory
{
  private final ElementTemplate template;
  private final ElementFactory delegate;
  
  public ElementTemplate getTemplate()
  {
    return this.template;
  }
  
  public TemplatedElementFactory(ElementTemplate template, ElementFactory delegate) {
    this.template = template;
    this.delegate = delegate;
  }
  
  public <T extends OMAbstractModelElement> T create(Class<T> elementType, IContainer parent)
  {
    // The delegate builds and parents the element; the template is applied only afterwards, so it
    // works on an element that already exists in its container.
    OMAbstractModelElement newElement = this.delegate.create(elementType, parent);
    ElementTemplateManger.applyTemplate(this.template, newElement);
    // Unchecked cast; the delegate's result is returned as T without a runtime check.
    return (T) newElement;
  }
  
  public String elementTypeNameByClass(Class<? extends AbstractModelElement> elementType)
  {
    return this.delegate.elementTypeNameByClass(elementType);
  }
}
