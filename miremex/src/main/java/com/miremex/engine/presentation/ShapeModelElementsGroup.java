/*
 * Maintains the model-element layer of an agent's animation panel. It holds two fixed children: an
 * inner shape group that receives every shape-list call made on this object, and a primitives
 * holder built from element descriptors. While the primitives are not yet initialized, each
 * dynamic-property update first turns embedded-agent and population descriptors into icon shapes.
 * Inspect windows are kept by name in a list: asking for an existing name shows that window again,
 * and removing one only hides it. Descriptor changes are reported as an error once the primitives
 * report that they are initialized.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SVGComponentType;
import com.miremex.engine.markup.AbstractMarkup;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Group specifying the collection of model elements which will be displayed on model's animation panel.
 */
public final class ShapeModelElementsGroup extends ShapeGroup {

    /**
     * Default size for inspect windows created through the six-argument addInspect overload.
     */
    private static final double DEFAULT_INSPECT_WIDTH  = 200.0d;
    private static final double DEFAULT_INSPECT_HEIGHT = 150.0d;

    private static final long serialVersionUID = -7838640904250664392L;
    /**
     * Guard against re-entrant structural updates. It is transient, so readObject must recreate it
     * after deserialization.
     */
    private transient AtomicBoolean updateInProgress = new AtomicBoolean(false);
    /**
     * Inner group that every overridden list method below (size, get, add, insert, remove, clear)
     * forwards to, so callers never touch the fixed children directly.
     */
    private final ShapeGroup shapesGroup;
    private final ShapeModelPrimitives modelPrimitives;
    /**
     * Inspects stay in this list after removeInspect. They are looked up by exact name in
     * findInspect.
     */
    private List<ShapeInspect> inspects = new ArrayList<>();
    private ShapeEmbeddedObjectIcon owner;
    private double iconOffsetX;
    private double iconOffsetY;

    /**
     * Constructor
     *
     * @param owner the parent presentable on which the shapes will be displayed
     */
    public ShapeModelElementsGroup(final Presentable owner, ModelElementDescriptorUtils[] icons, Object... args) {
        // The two fixed children are added with super.add, because this class's own add forwards
        // to shapesGroup and would nest them inside it.
        super(owner, true, 0, 0, 0);
        shapesGroup = new ShapeGroup(owner);
        super.add(shapesGroup);
        modelPrimitives = new ShapeModelPrimitives(owner);
        super.add(modelPrimitives);
        // Snap and many-inner-shapes support are both turned off for this group.
        initialize_xjal(icons, false, false, args);
    }

    @MireMexInternalCodegenAPI
    public void initialize_xjal(ModelElementDescriptorUtils[] descriptors, boolean usesSnap, boolean usesManyInnerShapes, Object... args) {
        // Descriptors may only be replaced before the primitives report that they are initialized.
        if(isInitialized())
            ExceptionFactory.error(presentable, "Can't modify %s after it is already initialized", getClass().getSimpleName());
        modelPrimitives.setDescriptors(descriptors);
        super.initialize_xjal(usesSnap, usesManyInnerShapes, args);
    }

    private boolean isInitialized() {
        return modelPrimitives.initState();
    }

    /**
     * Called on every updateDynamicProperties. It does its work only while the primitives are
     * uninitialized, and initialize() is called first.
     */
    private void createEmbeddedIcons() {
        if(isInitialized())
            return;

        modelPrimitives.initialize();
        // The same descriptor array from updateVisibility is also what findDescriptor searches.
        final ModelElementDescriptorUtils[] icons = modelPrimitives.updateVisibility();
        for(int i = 0; i < icons.length; ++i) {
            ModelElementDescriptorUtils mecd = icons[i];
            ShapeEmbeddedObjectIcon shp = null;
            switch (mecd.type) {
                case EMBEDDED_AGENT_ICON:
                    Agent embedded = (Agent) mecd.getValue(presentable);
                    // An embedded agent rejected by the default filter leaves shp null, so no icon
                    // is inserted for it.
                    if (!EmbeddedIconFilter.DEFAULT.accepts(embedded))
                        break;
                    shp = new ShapeEmbeddedObjectIcon((Agent) presentable, mecd.isPublic, 0.0, 0.0, embedded);
                    break;
                case EMBEDDED_POPULATION_ICON:
                    AgentList population = (AgentList) mecd.getValue(presentable);
                    shp = new ShapeEmbeddedObjectIcon((Agent) presentable, mecd.isPublic, 0.0, 0.0, population);
                    break;
                default:
                    break;
            }
            if(shp != null) {
                // Static "x" and "y" strings are parsed as doubles, e.g. "40" and "15.5" place the
                // icon at (40.0, 15.5). A non-numeric value makes Double.parseDouble throw.
                shp.setPos(Double.parseDouble(mecd.getStaticValue("x")), Double.parseDouble(mecd.getStaticValue("y")));
                // Icons go into the outer group at index 1, behind the first fixed child, rather
                // than into shapesGroup through the overridden insert.
                super.insert(1, shp);
            }
        }

    }

    @Override
    void setGroup(ShapeGroup group) {
        // Always throws, so this group can never be placed inside another group.
        throw new UnsupportedOperationException(SharedUtils.formatSafe(
                MessageKeys.CANNOT_ADD_TO_GROUP, ShapeEmbeddedObjectPresentation.class.getSimpleName()));
    }

    public ShapeEmbeddedObjectIcon getOwner() {
        return owner;
    }

    @MireMexInternalAPI
    public void setOwner_xjal(ShapeEmbeddedObjectIcon iconShape) {
        // Setting the same owner again returns early, so onOwnerChanged is not triggered for a
        // no-op.
        if (this.owner == iconShape) {
            return;
        }
        // Only an agent presentable can have an owner icon. Otherwise a RuntimeException is thrown
        // and the owner stays unchanged.
        if (presentable instanceof Agent) {
            // Called before the field changes, so onOwnerChanged still sees the old owner in
            // this.owner.
            onOwnerChanged(this.owner, iconShape);
            this.owner = iconShape;
        } else {
            throw new RuntimeException(MessageKeys.OWNER_REQUIRES_AGENT);
        }
    }

    @MireMexInternalCodegenAPI
    public void setIconOffsets(double offsetX, double offsetY) {
        this.iconOffsetX = offsetX;
        this.iconOffsetY = offsetY;
        // The owner icon is marked dirty so it picks up the new offsets. Without an owner, the
        // values are only stored.
        if(getOwner() != null) {
            getOwner().markDirty(PresentationUtils.ICON_OFFSETS);
        }
    }

    @MireMexInternalAPI
    public double getIconOffsetX() {return iconOffsetX;}

    @MireMexInternalAPI
    public double getIconOffsetY() {return iconOffsetY;}

    /**
     * All shape-list operations from here to clear forward to shapesGroup, so indices and sizes
     * ignore the two fixed children and the embedded icons.
     */
    @Override
    public List<Object> getShapes() {
        return shapesGroup.getShapes();
    }

    @Override
    public int size() {
        return shapesGroup.size();
    }

    @Override
    public Object get(int index) {
        return shapesGroup.get(index);
    }

    @Override
    public int indexOf(Object shape) {
        return shapesGroup.indexOf(shape);
    }

    @Override
    public void add(Shape shape) {
        shapesGroup.add(shape);
    }

    @Override
    public void add(ReplicatedShape<?> shape) {
        shapesGroup.add(shape);
    }

    @Override
    public void insert(int index, Shape shape) {
        shapesGroup.insert(index, shape);
    }

    @Override
    public void insert(int index, ReplicatedShape<?> shape) {
        shapesGroup.insert(index, shape);
    }

    @Override
    public boolean remove(Shape shape) {
      return shapesGroup.remove(shape);
    }

    @Override
    public boolean remove(ReplicatedShape<?> shape) {
        return shapesGroup.remove(shape);
    }

    @Override
    public void clear() {
      shapesGroup.clear();
    }

    /**
     * 3D cameras and lights are not supported here: adding or removing either always throws.
     */
    @MireMexInternalAPI
    @Override
    public void add(Camera3D camera) {
        throw new UnsupportedOperationException();
    }

    @MireMexInternalAPI
    @Override
    public void add(Light3D light) {
        throw new UnsupportedOperationException();
    }

    @MireMexInternalAPI
    @Override
    public boolean remove(Camera3D camera) {
        throw new UnsupportedOperationException();
    }

    @MireMexInternalAPI
    @Override
    public boolean remove(Light3D light) {
        throw new UnsupportedOperationException();
    }

    public void addInspect(final double x, final double y,
                           final Object shapes, final String insName) {
        // Uses this group's own presentable as the reference and creates a non-public inspect.
        addInspect(x, y, presentable, shapes, insName, false);
    }

    public void addInspect(final double x, final double y, final Presentable refPres,
                           final Object shapes, final String insName, final boolean isPublic) {
        addInspect(true,
                   x,
                   y,
                   DEFAULT_INSPECT_WIDTH,
                   DEFAULT_INSPECT_HEIGHT,
                   refPres,
                   shapes,
                   insName,
                   isPublic);

    }

    private Object getInspectedShape(String origName, Object proposed) {
        // When a descriptor with this name exists, the proposed object is wrapped at the
        // descriptor's static position. For example, x "100" and y "50" give a FakeInspectedShape
        // at (100.0, 50.0). Otherwise it is returned as is.
        final ModelElementDescriptorUtils nested = findDescriptor(origName);
        if(nested == null)
            return proposed;
        final double x = Double.parseDouble(nested.getStaticValue("x"));
        final double y = Double.parseDouble(nested.getStaticValue("y"));

        return new ShapeInspect.FakeInspectedShape(x, y, proposed);
    }

    @MireMexInternalAPI
    public void addInspect(final boolean visible,
                            final double x, final double y,
                            final double width, final double height,
                            final Presentable refPres,
                            Object proposedShapes,
                            final String insName, final boolean isPublic) {
        // An existing inspect is reused: it is made visible, and it can only be switched to
        // public, never back. Its SVG state is reset only if it was hidden. The new position, size
        // and shapes are ignored.
        ShapeInspect insp = findInspect(insName);
        if (insp != null) {
            final boolean wasVisible = insp.isVisible();
            insp.setVisible(true);
            if(isPublic) {
                insp.setPublic_xjal(true);
            }
            if(!wasVisible) {
                insp.resetSVGState(this, false, d->{});
            }
            return;
        }

        // no inspect with requested name
        // create new one and add to list

        if(refPres instanceof Agent) {
            // For an agent reference, an embedded agent or population is looked up by the name the
            // agent gives it, so the inspect can attach to that element's descriptor position.
            Agent inspectable = (Agent)refPres;
            if(proposedShapes instanceof Agent) {
                Agent aProp = (Agent) proposedShapes;
                String propName = inspectable.getNameOf(aProp);
                proposedShapes = getInspectedShape(propName, proposedShapes);
            } else if(proposedShapes instanceof AgentList) {
                AgentList lProp = (AgentList) proposedShapes;
                String propName = inspectable.getNameOf(lProp);
                proposedShapes = getInspectedShape(propName, proposedShapes);
            }
        }

        insp = new ShapeInspect(refPres, insName, proposedShapes, getPresentable().getEngine().getInspectionWindowColorTheme());
        insp.setPos(x, y);
        insp.setSize(width, height);
        insp.setVisible(visible);
        insp.setPublic_xjal(isPublic);
        inspects.add(insp);
        // Shapes and markup hold the inspect themselves. Any other object gets the inspect added
        // to this group, which through the overridden add lands in shapesGroup.
        if(proposedShapes instanceof Shape) {
            ((Shape)proposedShapes).setInspect(insp);
        } else if(proposedShapes instanceof AbstractMarkup) {
            ((AbstractMarkup) proposedShapes).setInspect(insp);
        } else {
            add(insp);
        }
        // The SVG state is reset once the inspect is fully configured and registered.
        insp.resetSVGState(this, false, d -> {});
    }

    /**
     * Places the inspect 25 right of and 20 below the icon, e.g. an icon at (100, 60) gives (125,
     * 80). A population icon uses the name its owner gives the list, otherwise the embedded
     * object's name is used. The inspect is public when the agent differs from the group's own
     * presentable.
     */
    public static void addInspect(ShapeEmbeddedObjectIcon presentation, Presentable agent) {
        ShapeModelElementsGroup group = presentation.getPresentable().getModelElementsShape();
        String presentationName;

        final AgentList embeddedAgentsList = presentation.getPopulation();
        if(embeddedAgentsList == null) {
            presentationName = presentation.getEmbeddedObject().getName();
        } else {
            presentationName = embeddedAgentsList.getOwner().getNameOf(embeddedAgentsList);
        }

        group.addInspect(presentation.getX() + 25.0, presentation.getY() + 20.0, agent,
                presentation, presentationName, agent != group.getPresentable());
    }

    public ShapeInspect findInspect(String inspectName) {
        // Returns the first inspect whose name matches exactly, or null when none matches.
        for(ShapeInspect inspect : inspects) {
            if(inspect.getInspectName().equals(inspectName))
                return inspect;
        }
        return null;
    }

    public void removeInspect(String insName) {
        ShapeInspect inspect = findInspect(insName);
        if (inspect != null) {
            // The inspect is only hidden and stays in the list, so a later addInspect with the
            // same name shows it again.
            inspect.setVisible(false);
        }
    }

    ShapeModelPrimitives getModelPrimitives() {
        return modelPrimitives;
    }

    ModelElementDescriptorUtils findDescriptor(String name) {
        // Returns the first visible descriptor whose name matches exactly, or null when none does.
        return Arrays.stream(modelPrimitives.updateVisibility())
                .filter(desc -> desc.name.equals(name))
                .findFirst()
                .orElse(null);
    }

    @Override
    public void updateDynamicProperties() {
        // Icons are created before the superclass update so that they are included in the same
        // pass.
        createEmbeddedIcons();
        super.updateDynamicProperties();
    }

    @Override
    public boolean updateDynamicPropertiesStructural(boolean _autoGenerated) {
        // getAndSet sets the flag and reads its old value in one atomic step. A nested or
        // concurrent call returns false without updating, and the finally block clears the flag
        // even if the update throws.
        if(updateInProgress.getAndSet(true)) {
            return false; // update is already in progress, skip
        }
        try {
            return super.updateDynamicPropertiesStructural(_autoGenerated);
        } finally {
            updateInProgress.set(false);
        }

    }

    @Override
    public SVGComponentType getSVGComponent() {
        return SVGComponentType.MODEL_ELEMENTS;
    }

    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // Transient fields come back null from default deserialization, so the guard is rebuilt
        // here.
        this.updateInProgress = new AtomicBoolean(false);
    }
}
