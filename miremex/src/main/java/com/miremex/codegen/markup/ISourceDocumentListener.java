package com.miremex.codegen.markup;

import org.eclipse.jface.text.IDocument;

/**
 * Told before and after the generated source document of a Java resource is replaced.
 */
public interface ISourceDocumentListener
{

	public void documentAboutToBeChanged(IDocument document, IDocument slaveDocument);

	public void documentChanged(IDocument document, IDocument slaveDocument);

}
