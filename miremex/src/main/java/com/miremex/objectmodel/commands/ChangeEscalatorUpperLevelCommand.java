/*
 * Sets the upper level of every escalator group in a selection to one chosen level, or to each
 * group's own level when no level is given, and restores the previous upper levels on undo. The
 * constructor keeps only the escalator groups from the selection. execute first stores each
 * group's current upper level in a map and then assigns the new one. undo reads that map back, so
 * execute must run before undo, while redo reapplies the assignment without taking a new snapshot.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.OMLevel;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.EscalatorGroup;
import com.miremex.objectmodel.elements.util.ModelUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Command which sets upper level of the {@link EscalatorGroup}.
 *
 */
public class ChangeEscalatorUpperLevelCommand implements ICommand {

    private List<EscalatorGroup> groups;
    private OMLevel level;
    private Map<EscalatorGroup, OMLevel> upperLevels;

    /**
     * Creates command which sets upper level for the selected groups
     *
     * @param selection selection from which escalator objects should be extracted
     * @param level the new upper level of the groups
     */
    public ChangeEscalatorUpperLevelCommand(ISelection selection, Object level) {
        IStructuredSelection structuredSelection = (IStructuredSelection) selection;
        // The list is sized for the whole selection, but objects that are not escalator groups are
        // skipped, so a selection without groups makes every method a no-op.
        this.groups = new ArrayList<>(structuredSelection.size());
        for (Object object : structuredSelection) {
            if (object instanceof EscalatorGroup) {
                this.groups.add((EscalatorGroup) object);
            }
        }
        // A null level is allowed and means each group's upper level becomes its own level; a
        // non-null value of another type fails this cast.
        this.level = (OMLevel) level;
    }

    @Override
    public void redo() {
        groups.forEach(g -> g.setUpperLevel(this.level == null ? g.getLevel() : this.level));
    }

    @Override
    public void undo() {
        // Puts back the snapshot taken by the most recent execute; groups that had no upper level
        // get null again.
        groups.forEach(g -> g.setUpperLevel(upperLevels.get(g)));
    }

    @Override
    public void execute() {
        // A fresh map on each execute, so a repeated execute replaces the earlier snapshot instead
        // of merging with it.
        upperLevels = new HashMap<>();
        groups.forEach(g -> upperLevels.put(g, g.getUpperLevel()));
        groups.forEach(g -> g.setUpperLevel(this.level == null ? g.getLevel() : this.level));
    }

    @Override
    public String getCommandName() {
        return "";
    }

    @Override
    public Set<OMModel> getModels() {
        // With an explicit level the affected models come from that level alone; otherwise they
        // are the union over each group's own level, which is where the upper level was pointed.
        if (this.level != null) {
            return ModelUtilities.getAMEModels(this.level);
        }
        Set<OMModel> models = new HashSet<>();
        groups.forEach(g -> models.addAll(ModelUtilities.getAMEModels(g.getLevel())));
        return models;
    }

}
