package com.miremex.ui;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.Model;

/**
 * A message about a model, or about one of its elements, with its severity.
 */
public class ModelLogEntry
{
	protected final Model model;
	protected final LogSeverity severity;
	/** The element the message is about, or null for the model as a whole. */
	protected final AbstractModelElement element;
	protected final String message;

	public ModelLogEntry(Model model, LogSeverity severity, AbstractModelElement element, String message)
	{
		this.model = model;
		this.severity = severity;
		this.element = element;
		this.message = message;
	}

	public Model getModel()
	{
		return model;
	}

	public LogSeverity getSeverity()
	{
		return severity;
	}

	public AbstractModelElement getElement()
	{
		return element;
	}

	public String getMessage()
	{
		return message;
	}
}
