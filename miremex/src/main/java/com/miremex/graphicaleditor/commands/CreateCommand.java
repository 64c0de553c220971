/*
 * Creates a single model element, or takes one supplied to the constructor, and lets an optional
 * element command set it up. It then adds the element to the container and runs the follow-up
 * commands. Constructors chain so that each one adds one option on top of the class-only form.
 * redo re-adds the same instance and replays the extra commands, and undo reverses the extra
 * commands before removing the instance. All three use a workspace transaction that is ended only
 * by the call that acquired it.
 */
package com.miremex.graphicaleditor.commands;

import com.miremex.graphicaleditor.ActiveObjectClassEditor;
import com.miremex.graphicaleditor.helpers.CreateHelper;
import com.miremex.internal.util.ObjModelUtils;
import com.miremex.objectmodel.commands.ICommand;
import com.miremex.objectmodel.commands.IHasExtraCommand;
import com.miremex.objectmodel.elements.MireMexWorkspace;
import com.miremex.objectmodel.elements.OMAbstractContainerElement;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.templates.ElementTemplateManger;
import com.miremex.ui.ElementCreator;
import com.miremex.ui.ElementFactory;
import com.miremex.views.palette.TemplatedElementFactory;

import java.util.ArrayList;
import java.util.List;

public class CreateCommand extends AbstractCommand implements IHasExtraCommand
{

    public CreateCommand(OMAbstractContainerElement parent, Class<? extends OMAbstractModelElement> clazz)
    {
        super(parent);
        elementClass = clazz;
    }

    /**
     * des is applied to the new element before the element is added to the container.
     */
    public CreateCommand(OMAbstractContainerElement parent, Class<? extends OMAbstractModelElement> clazz, ElementCommand des)
    {
        this(parent, clazz);
        elementCommand = des;
    }

    public CreateCommand(OMAbstractContainerElement parent, Class<? extends OMAbstractModelElement> clazz, ElementFactory factory, ElementCommand des)
    {
        this(parent, clazz, des);
        elementFactory = factory;
    }

    /**
     * The supplied element is kept as createdInstance, so execute skips creation. The element
     * class is taken from the element itself.
     */
    public CreateCommand(OMAbstractContainerElement parent, OMAbstractModelElement el, ElementCommand des)
    {
        this(parent, el.getClass(), des);
        createdInstance = el;
    }

    @Override
    public void addExtraCommand(ICommand command)
    {
        extraCommands.add(command);
    }

    @Override
    public void execute()
    {
        boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
        try
        {
            // A factory, when set, takes precedence over ElementCreator. If either returns null,
            // the rest of execute does nothing.
            if (createdInstance == null)
            {
                if(this.elementFactory != null){
                    createdInstance = elementFactory.create(elementClass, getContainer());
                } else {
                    createdInstance = ElementCreator.create(elementClass, getContainer());
                }
            }
            if (createdInstance != null)
            {
                // The element command sets up the element before it joins the container.
                if (elementCommand != null)
                {
                    elementCommand.setElement(createdInstance);
                    elementCommand.execute();
                }
                ObjModelUtils.addToTargetContainer(getContainer(), createdInstance);
                // Commands from CreateHelper are appended after any added through addExtraCommand,
                // and all of them then run in list order.
                extraCommands.addAll(CreateHelper.createAdditionalCommands(createdInstance));
                for (ICommand com : extraCommands)
                {
                    com.execute();
                }
                // The template is applied only for a TemplatedElementFactory with a non-null apply
                // command. That command is not stored in extraCommands, so redo and undo do not
                // replay it.
                if (elementFactory instanceof TemplatedElementFactory){
                    TemplatedElementFactory factory = (TemplatedElementFactory)elementFactory;
                    ICommand apllyCommand = ElementTemplateManger.createApplyTemplateCommand(factory.getTemplate(), createdInstance);
                    if (apllyCommand != null) {
                        apllyCommand.execute();
                    }
                }
            }
        }
        finally {
            if (hasTranzaction) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }

    }

    /**
     * Re-adds the same instance and redoes the extra commands in forward order. The element
     * command is not redone.
     */
    @Override
    public void redo()
    {
        boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
        try
        {
            if (createdInstance != null)
            {
                ObjModelUtils.addToTargetContainer(getContainer(), createdInstance);

                for (ICommand com : extraCommands)
                {
                    com.redo();
                }
            }
        }
        finally
        {
            if (hasTranzaction) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }
        super.redo();

    }

    @Override
    public void undo()
    {
        boolean hasTranzaction = MireMexWorkspace.getWorkspace().acquireTransaction();
        try
        {
            if (createdInstance != null)
            {
                // Extra commands are undone in reverse order before the element is removed,
                // mirroring execute.
                for (int i = extraCommands.size() - 1; i > -1; i--) {
                    extraCommands.get(i).undo();
                }
                ObjModelUtils.removeFromContainer(createdInstance);
            }
        }
        finally
        {
            if (hasTranzaction) {
                MireMexWorkspace.getWorkspace().endTransaction();
            }
        }
        super.undo();
    }

    public OMAbstractModelElement getCreatedInstance()
    {
        return createdInstance;
    }

    @Override
    protected void redoEpilogue()
    {
        ActiveObjectClassEditor editor = getOpenedEditor();
        if (editor != null) {
            // Selects the created element in an opened editor after redo.
            editor.getViewer().setSelectionToElement(createdInstance, true);
        }
    }

    /**
     * Takes effect only if called before execute and when no element was supplied to the
     * constructor.
     */
    public void setElementFactory(ElementFactory factory) {
        this.elementFactory = factory;
    }

    private Class<? extends OMAbstractModelElement> elementClass;
    private OMAbstractModelElement createdInstance;
    private ElementFactory elementFactory;
    private ElementCommand elementCommand;
    private List<ICommand> extraCommands = new ArrayList<ICommand>();
}
