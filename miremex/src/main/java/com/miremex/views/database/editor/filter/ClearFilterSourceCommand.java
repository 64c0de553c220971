package com.miremex.views.database.editor.filter;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;

/**
 * This command used to clear values source in filter row.
 */
public class ClearFilterSourceCommand extends AbstractContextFreeCommand {}
