package com.miremex.codegen.actionchart;

import com.miremex.objectmodel.elements.graphical.action.ActionChart;
import com.miremex.ui.ActionChartStatementGenerator;

public final class ActionChartGenerator {
    private final ActionChartStatementGenerator generator = new ActionChartStatementGenerator();

    /** Generates the code of an action chart, without the leading prefix that the underlying generator emits.
     */
    public final String generate(final ActionChart actionChart, final boolean loop) {
        final String s = this.generator.generate(actionChart, null, loop, 0);
        // The prefix is stripped only when the output starts with it; otherwise the output is
        // returned unchanged.
        return s.startsWith(this.generator.lineStart) ? s.substring(this.generator.lineStart.length()) : s;
    }
}
