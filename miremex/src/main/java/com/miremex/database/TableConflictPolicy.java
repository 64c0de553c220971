/*
 * Two choices for an imported table whose name matches a table already in the target: replace it
 * or keep it. Each constant stores the display text returned by getText.
 */
package com.miremex.database;

import com.miremex.ui.me;
import com.miremex.util.ui.IHumanReadable;

/**
 * Conflict policy
 */
public enum TableConflictPolicy implements IHumanReadable
{
    OVERWRITE_TABLE(me.hdg), KEEP_TABLE(me.kce);

    private String text;

    private TableConflictPolicy(String s)
    {
        this.text = s;
    }

    public String getText()
    {
        return this.text;
    }
}
