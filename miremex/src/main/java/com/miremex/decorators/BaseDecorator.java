package com.miremex.decorators;

import com.miremex.ImageManager;
import com.miremex.application.MireMexUIPlugin;

import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;

/**
 * Base of the model element decorators: a lightweight label decorator that adds overlay icons from
 * the UI plug-in's decoration images ({@link #im}). Subclasses implement decorate.
 */
public abstract class BaseDecorator extends LabelProvider implements ILightweightLabelDecorator
{
	protected final ImageManager im = ImageManager.getInstance(MireMexUIPlugin.getDefault().getBundle());
}
