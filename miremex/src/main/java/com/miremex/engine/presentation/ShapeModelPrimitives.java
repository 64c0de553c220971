/*
 * Holds an array of model element descriptors plus a parallel cache of their last written values,
 * and renders them together as one SVG element. setDescriptors must run before initialize, because
 * initialize sizes the value cache from the descriptor array; once that cache exists,
 * setDescriptors reports an error through ExceptionFactory. Deserialization rebuilds the cache
 * through readObject. During SVG output each visible descriptor writes its update against its
 * cached value and stores the new value back through storeValue. User actions name a descriptor by
 * index: a double click opens the agent it points to, and any other click places an inspect window
 * near it.
 */
package com.miremex.engine.presentation;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.LinkToAgent;
import com.miremex.engine.LinkToAgentCollection;
import com.miremex.engine.Presentable;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * Represents a shape, which contains multiple inner model primitives.
 */
public class ShapeModelPrimitives extends Shape {

    private static final long serialVersionUID = -1141843174614761423L;

    /**
     * Not null once setDescriptors has run, because null is replaced by the shared empty array;
     * its length fixes the size of the value cache.
     */
    private ModelElementDescriptorUtils[] descriptors;

    private static final ModelElementDescriptorUtils[] EMPTY_DESCRIPTORS = new ModelElementDescriptorUtils[0];
    private static final Object[] EMPTY_VALUES = new Object[0];
    //dynamically updated
    //recreate on deserialize
    private transient Object[] values;

    private transient Presentable presentable;

    /**
     * The presentable is the context for reading descriptor values and reporting errors, and it
     * gives executeUserAction the experiment host and inspect container.
     */
    ShapeModelPrimitives(Presentable presentable) {
        this.presentable = presentable;
    }
    
    void setDescriptors(ModelElementDescriptorUtils[] descriptors) {
        if (initState()) ExceptionFactory.error(presentable, "Can't modify %s after it is already initialized", 
                this.getClass().getSimpleName());

        this.descriptors = descriptors != null ? descriptors : EMPTY_DESCRIPTORS;
    }

    /**
     * Hands out the live descriptor array itself, so a caller that changes it changes this shape.
     */
    ModelElementDescriptorUtils[] updateVisibility() {
        return descriptors;
    }
    
    /**
     * The value cache doubles as the initialized marker: it stays null until initialize runs.
     */
    boolean initState() {
        if (values != null) return true;
        return false;
    }

    /**
     * Repeated calls do nothing. New slots start as null, so each descriptor's first writeUpdate
     * receives null as its old value.
     */
    void initialize() {
        if (initState()) return;

        if (descriptors.length == 0) {
            values = EMPTY_VALUES;
        } else values = new Object[descriptors.length];
    }

    /**
     * The value cache is transient, so it is rebuilt right after the default fields, including
     * descriptors, are read; it starts empty and earlier cached values are not restored.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        initialize();
    }

    /**
     * Point hit tests never report this shape.
     */
    @Override
    public boolean contains(double sceneX, double sceneY) {
        return false;
    }

    /**
     * actionName is parsed as an integer index followed by an optional token, so "3 dblclick"
     * gives id 3 with a double click and "3" a plain click. A non-numeric first token makes
     * Integer.parseInt throw. Only the first descriptor with a matching index is handled before
     * returning, and a RuntimeException is thrown when no descriptor matches.
     */
    @Override
    @MireMexInternalAPI
    public void executeUserAction(String actionName) {
        //actionName is the index of the primitive, optionally followed by "dblclick"
        final String[] strings = actionName.split(" ");
        final int id = Integer.parseInt(strings[0]);
        final boolean dblClick = strings.length > 1 && strings[1].equals("dblclick");

        for (ModelElementDescriptorUtils descriptor : descriptors) {
            if (descriptor.index == id) {
                //simulate an open attempt
                if (dblClick) {
                    // Only icon and link types can be opened; a double click on any other type
                    // does nothing but still counts as found.
                    if (descriptor.type == ModelElementTypeUtils.EMBEDDED_AGENT_ICON ||
                            descriptor.type == ModelElementTypeUtils.EMBEDDED_POPULATION_ICON ||
                            descriptor.type == ModelElementTypeUtils.LINK_TO_CONTAINER ||
                            descriptor.type == ModelElementTypeUtils.LINK_TO_AGENTS) {
                        Agent a = null;
                        if (descriptor.type == ModelElementTypeUtils.EMBEDDED_AGENT_ICON ||
                                descriptor.type == ModelElementTypeUtils.LINK_TO_CONTAINER) {
                            a = (Agent) descriptor.getValue(presentable);
                        } else if (descriptor.type == ModelElementTypeUtils.EMBEDDED_POPULATION_ICON) {
                            // A population opens its first member, and an empty population opens
                            // nothing.
                            AgentList<?> collection = (AgentList<?>) descriptor.getValue(presentable);
                            if (collection.size() > 0) {
                                a = collection.get(0);
                            }
                        } else {
                            // A link value is either a single link or a collection of links; for a
                            // collection the first connected agent is used.
                            final Object value = descriptor.getValue(presentable);
                            if (value instanceof LinkToAgent) {
                                a = ((LinkToAgent) value).getConnectedAgent();
                            } else {
                                LinkToAgentCollection<?, ?> collection = (LinkToAgentCollection<?, ?>) value;
                                if (collection.size() > 0) {
                                    a = collection.getConnectedAgent(0);
                                }
                            }
                        }
                        // a stays null when the source holds no agent, and the current view is
                        // then kept.
                        if (a != null) {
                            presentable.getExperimentHost().setPresentable(a);
                        }
                    }
                } else {
                    //adjust the inspect position for some primitive types
                    double x = Double.parseDouble(descriptor.getStaticValue("x"));
                    double y = Double.parseDouble(descriptor.getStaticValue("y"));

                    switch (descriptor.type) {
                        case FLOW:
                            // valve-pos holds a "dx,dy" offset that is added to the position; for
                            // example x=100, y=40 and "5,-3" give 105, 37.
                            final String[] split = descriptor.getStaticValue("valve-pos").split(",");
                            x += Double.parseDouble(split[0]);
                            y += Double.parseDouble(split[1]);
                            break;
                        case TRAFFIC_LIGHT:
                            //traffic light inspect is shifted right and down
                            x += 20;
                            y += 10;
                            break;
                        default:
                            break;
                    }

                    // The inspect window sits 15 right of and 10 below the adjusted point, so the
                    // example above puts it at 120, 47, while the fake inspected shape keeps the
                    // adjusted point itself.
                    presentable.getModelElementsShape().addInspect(x + 15, y + 10, new ShapeInspect.FakeInspectedShape(x, y, descriptor), descriptor.name);
                }
                return;
            }
        }

        throw new RuntimeException("The model primitive with index " + id + " could not be found");
    }

    @Override
    protected String getSvgTagName() {
        return "ShapeModelPrimitives";
    }

    /**
     * Builds the static-info attribute with one line per descriptor, such as
     * "index:3|type:FLOW|name:tank|" followed by the descriptor's static data; show-label:false
     * appears only when the label is hidden. When overridden is true, non-public descriptors are
     * left out, and no descriptors give an empty value.
     */
    @Override
    @MireMexInternalAPI
    public void postSVGShapeSpecificAttributes(List<String> attributes, List<String> values, boolean overridden) {
        super.postSVGShapeSpecificAttributes(attributes, values, overridden);

        final StringBuilder b = new StringBuilder();
        for (ModelElementDescriptorUtils descriptor : descriptors) {
            if (overridden && !descriptor.isPublic) continue;

            b.append("index:").append(descriptor.index).append("|");
            b.append("type:").append(descriptor.type).append("|");
            b.append("name:").append(descriptor.name).append("|");
            if (!descriptor.showLabel) {
                b.append("show-label:false|");
            }
            b.append(descriptor.staticData);
            b.append("\n");
        }

        PresentationUtils.addAttribute(attributes, values, "static-info", b.toString());
    }

    @Override
    protected void collectSvgAttributes(List<String> attributes, List<String> values, boolean overridden) {

        // The changed flag is read before the superclass collects its attributes, so writeUpdate
        // is given the flag state as it was on entry.
        final boolean doubles = hasFlags(PresentationUtils.CHANGED_FLAG);

        super.collectSvgAttributes(attributes, values, overridden);

        for (int i = 0; i < descriptors.length; i++) {
            ModelElementDescriptorUtils descriptor = descriptors[i];
            if (overridden && !descriptor.isPublic) continue;
            // A descriptor hidden for the current frame flag writes nothing and keeps its cached
            // value.
            if (!descriptor.getFilter().isVisibleFor(getExperimentHost2().getFrameFlag())) continue;

            // The cache is read by array position i, while storeValue writes at descriptor.index,
            // so a descriptor finds its own previous value only when its index equals its position
            // in the array.
            Object oldValue = this.values[i];
            descriptor.writeUpdate(presentable, oldValue, attributes, values, this::storeValue, doubles);
        }
    }

    private void storeValue(ModelElementDescriptorUtils descriptor, Object value) {
        values[descriptor.index] = value;
    }

    private transient com.miremex.engine.internal.presentation.SVGComponent svgComponent;

    @MireMexInternalAPI
    @Override
    public com.miremex.engine.internal.presentation.SVGComponent getSVGComponent() {
        // Created on first use and kept until resetSVGComponent clears it; because the field is
        // transient, it is rebuilt on first use after deserialization.
        if (svgComponent == null) {
            svgComponent = new PrimitivesSvgComponent(this);
        }
        return svgComponent;
    }

    @Override
    public void resetSVGComponent() {
        svgComponent = null;
    }

    private static class PrimitivesSvgComponent extends com.miremex.engine.internal.presentation.ShapeSVGComponent<ShapeModelPrimitives> {

        public PrimitivesSvgComponent(ShapeModelPrimitives primitives) {
            super(primitives);
        }

        /**
         * The frame bounds are mapped into the shape's local space once. The shape counts as
         * inside when any descriptor's filter reports itself visible there, and with no
         * descriptors it is never inside. Every filter is evaluated, even after one has returned
         * true.
         */
        @Override
        protected boolean isInsideFrame(com.miremex.engine.internal.presentation.CanvasBounds DRAWER) {

            boolean result = false;

            //copy of the region, transformed by the shape's position, scale and rotation
            final com.miremex.engine.internal.presentation.CanvasBounds area = DRAWER.copy();
            com.miremex.engine.internal.presentation.BoundsUtils.transformToLocal(area, shape.getX(), shape.getY(), shape.getScaleX(), shape.getScaleY(),
                    shape.getRotation());

            for(ModelElementDescriptorUtils descr: shape.descriptors) {
                result |= descr.getFilter().isVisible(area, frameFlag);
            }

            return result;
        }
    }
}
