package com.miremex.graphicaleditor.editable.markup.rail;

import com.miremex.graphicaleditor.editable.ConnectionConnectable;

/**
 * Adds no members; the rail track and switch editables implement it.
 */
public interface RailConnectable extends ConnectionConnectable {}
