/*
 * Offers a single "Text" descriptor for a Java class element, and has the search visitor walk that
 * same property after the superclass visit.
 */
package com.miremex.objectmodel.support.propertysource;

import com.miremex.objectmodel.elements.OMJavaClass;
import com.miremex.objectmodel.support.search.ISearchVisitor;
import com.miremex.ui.gc;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.views.properties.IPropertyDescriptor;

public class JavaClassPropertySource extends AbstractModelElementPropertySource<OMJavaClass>
{

  public JavaClassPropertySource(OMJavaClass omjc)
  {
    super(omjc);
  }

  @Override
  public IPropertyDescriptor[] getPropertyDescriptors()
  {
    List<IPropertyDescriptor> descriptors = new ArrayList<IPropertyDescriptor>();
    // This is the only descriptor, so the sheet shows just "Text" and no superclass properties.
    descriptors.add(formPropertyDescriptor("Text", gc.llc));
    return descriptors.toArray(new IPropertyDescriptor[descriptors.size()]);
  }

  @Override
  public void accept(ISearchVisitor visitor, boolean visitChildren)
  {
    super.accept(visitor, visitChildren);
    accept(visitor, "Text");
  }
}
