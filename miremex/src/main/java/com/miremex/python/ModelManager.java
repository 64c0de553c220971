package com.miremex.python;

import com.miremex.graphicaleditor.tools.ScaleProcessor;
import com.miremex.objectmodel.OM8;
import com.miremex.objectmodel.commands.PropertyChangeCommandFactory;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMActiveObjectClass;
import com.miremex.objectmodel.elements.OMModel;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

import lombok.SneakyThrows;
import org.eclipse.ui.PlatformUI;

/**
 * "Provide an interface for managing models and active objects", i.e. methods that perform special manipulations,
 * that are not covered by any other interfaces
 */
class ModelManager {

    /**
     * Wrapper used to get/produce wrapped elements
     */
    private final Wrapper wrapper;

    /**
     * Workspace the current plugin instance is using
     */
    private final MireMexWorkspace workspace;

    /**
     * Constructor to create the model manager.
     *
     * @param wrapper   Wrapper used to get/produce wrapped elements
     * @param workspace Workspace the current plugin instance is using
     */
    public ModelManager(Wrapper wrapper, MireMexWorkspace workspace) {
        this.wrapper = wrapper;
        this.workspace = workspace;
    }

    /**
     * Returns model in the workspace
     *
     * @param modelFullName Full name of the model to return
     * @return Found model
     */
    public PythonOMElementWrapper getModel(String modelFullName) {
        // The full name is looked up only among the models of this workspace's context.
        return wrapper.wrap(wrapper.getElement(modelFullName, workspace.getContext().getModels()));
    }

    /**
     * Gets all models in the workspace
     *
     * @return Collection of models in the workspace
     */
    public Collection<PythonOMElementWrapper> getModels() {
        return workspace.getContext()
                .getModels()
                .stream()
                .map(wrapper::wrap).toList();
    }


    /**
     * Gets agent by name inside model
     *
     * @param model     Model to look for agents in
     * @param agentName Name of the agent to return
     * @return Found agent
     */
    public PythonOMElementWrapper getAgent(PythonOMElementWrapper model, String agentName) {
        var om = wrapper.unwrapModel(model);
        return wrapper.wrap(wrapper.getElement(agentName, om.getActiveObjectClasses()));
    }

    /**
     * Creates agent inside model
     *
     * @param model     Model to create agent in
     * @param agentName Name of the agent
     * @return Created agent
     */
    @SneakyThrows
    public PythonOMElementWrapper createAgent(PythonOMElementWrapper model, String agentName) {
        var om = wrapper.unwrapModel(model);
        // The name is set before the create command runs, so the command receives an already named
        // element.
        var nae = OM8.newAME(OMActiveObjectClass.class, om);
        nae.setName(agentName);
        var displayThread = PlatformUI.getWorkbench().getDisplay();
        AtomicReference<Exception> exception = new AtomicReference<>();
        // The command stack runs on the UI display thread. syncExec blocks until the runnable
        // finishes, and a checked exception cannot leave the lambda. So the exception is captured
        // here and rethrown on the calling thread.
        displayThread.syncExec(() -> {
            try {
                MireMexWorkspace.getCommandStack().execute(PropertyChangeCommandFactory.createCreateCommand(om, nae));
            } catch (Exception e) {
                exception.set(e);
            }
        });
        // SneakyThrows lets the captured checked exception propagate without a throws clause.
        if (exception.get() != null)
            throw exception.get();
        return wrapper.wrap(nae);
    }

    /**
     * Returns list of agents inside model
     *
     * @param model Model to look for agents in
     * @return All agents inside model
     */
    public Collection<PythonOMElementWrapper> getAgents(PythonOMElementWrapper model) {
        // The wrapped model is resolved against the workspace models. The cast assumes the match
        // is an OMModel.
        var om = wrapper.getElement(model, workspace.getContext().getModels());
        return om.getActiveObjectClasses()
                .stream()
                .map(wrapper::wrap)
                .toList();
    }

    /**
     * Change the scale of the agent
     *
     * @param agent agent object to change scale
     * @param scale Scale value of the agent
     */
    @SneakyThrows
    public void setScale(PythonOMElementWrapper agent, double scale) {
        // The cast assumes the wrapped element is an agent class; any other element type fails
        // here with ClassCastException.
        var aoc = (OMActiveObjectClass) wrapper.unwrapTypedElement(agent);
        var displayThread = PlatformUI.getWorkbench().getDisplay();
        AtomicReference<Exception> exception = new AtomicReference<>();
        displayThread.syncExec(() -> {
            try {
                // The command is built from the agent's current scale and the requested one, read
                // when the runnable executes.
                MireMexWorkspace.getCommandStack().execute(ScaleProcessor.getChangeScaleCommand(aoc.getScale(), scale));
            } catch (Exception e) {
                exception.set(e);
            }
        });
        if (exception.get() != null) {
            throw exception.get();
        }
    }
}
