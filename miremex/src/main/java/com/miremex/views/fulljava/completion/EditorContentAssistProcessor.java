/*
 * Answers content-assist requests in the Java editor for one model element. Each request looks up
 * the element's Java resource in development generation mode and runs JDT code completion on its
 * compilation unit at the caret offset. EditorCompletionRequestor collects and ranks the results,
 * which are returned as an array.
 */
package com.miremex.views.fulljava.completion;

import com.miremex.application.MireMexUIPlugin;
import com.miremex.codegen.GenerationMode;
import com.miremex.codegen.markup.JavaResource;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.support.ModelWorkSupport;
import com.miremex.util.ErrorHandlingUtils;
import com.miremex.views.fulljava.AbstractContentAssistProcessor;
import com.miremex.views.fulljava.completion.common.AbstractCompletionRequestor;

import java.util.List;

import org.eclipse.jdt.core.ICompilationUnit;
import org.eclipse.jdt.core.JavaModelException;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Java editor code and context assist processor.
 */
public class EditorContentAssistProcessor extends AbstractContentAssistProcessor
{
  /**
   * Model element which is being edited
   */
  private final OMAbstractModelElement element;
  
  /**
   * Constructor
   * @param element
   */
  public EditorContentAssistProcessor(OMAbstractModelElement element)
  {
    this.element = element;
  }
  
  @Override
  public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset)
  {
    // The resource is looked up on each request, so completion works on the compilation unit
    // returned at that moment.
    JavaResource resource = ModelWorkSupport.tryGetJavaResource(element, GenerationMode.MODE_DEVELOPMENT);
    ICompilationUnit cu   = resource.getCompilationUnit();
    
    AbstractCompletionRequestor requestor = new EditorCompletionRequestor(resource.getCompilationUnit(), element);
    try
    {
      cu.codeComplete(offset, requestor);
      List proposals = requestor.getProposals();
      return (ICompletionProposal[]) proposals.toArray(new ICompletionProposal[proposals.size()]);
    }
    catch (JavaModelException e)
    {
      // A JDT failure is logged, and the method then falls through to return null instead of an
      // array.
      ErrorHandlingUtils.log(MireMexUIPlugin.getDefault(), "Code completion in Java editor: error in completion procedure", e);
    }
	return null;
  }
}
