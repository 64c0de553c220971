/*
 * Turns the action charts of an active object class into functions through a shared
 * ActionChartConverter. The chart elements in the class are replaced with the new functions, and
 * one warning log entry is added for each converted function.
 */
package com.miremex.serialization.converters;

import com.miremex.objectmodel.elements.ActiveObjectClass;
import com.miremex.objectmodel.elements.Model;
import com.miremex.serialization.ALPVersion;
import com.miremex.serialization.imports.ImportLogEntry;
import com.miremex.ui.ActionChartConverter;
import com.miremex.ui.AppVersion;
import com.miremex.ui.LogSeverity;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Converts Action Charts to Functions
 */
public class ActionChartsRemoval84Converter implements IOldModelConverter {
    private final ActionChartConverter converter;

    public ActionChartsRemoval84Converter() {
        converter = new ActionChartConverter();
    }

    @Override
    public void process(Model model, ALPVersion oldVersion, AppVersion settings,
                        List<ImportLogEntry> log) {
        throw new UnsupportedOperationException("TODO decide which versions should be handled");
    }

    /**
     * All functions are built from the charts before any chart element is removed, so each
     * conversion still sees its chart inside the class.
     */
    private void convertActionCharts(ActiveObjectClass aoc, List<ImportLogEntry> log) {
        var functions = aoc.getActionCharts().stream().map(chart -> converter.convert(aoc, chart)).collect(
            Collectors.toList()
        );

        // A copy of the element list is iterated, so removeModelElement can change the class while
        // the loop runs over a separate list.
        new ArrayList<>(aoc.getActionChartElements()).forEach(aoc::removeModelElement);
        functions.forEach(aoc::addModelElement);

        // Each warning is attached to the new function and quotes the function's name.
        functions.stream().map(function -> new ImportLogEntry(aoc.getModel(),
                                                              LogSeverity.WARNING,
                                                              function,
                                                              String.format("Actionchart '%s' is obsolete now and "
                                                                                + "has been converted to a function.",
                                                                            function.getName())))
            .forEach(log::add);
    }

}
