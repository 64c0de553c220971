package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.SVGCommand;

import java.util.List;
import java.util.function.Consumer;

/**
 * An object with SVG representation.
 */
@MireMexInternalAPI
public interface SVGElement {

    /**
     * Gets the SVG ID.
     * 
     */
    @MireMexInternalAPI
    long getSVGId();

    /**
     * Updates SVG properties of this element, appending the resulting commands to the given list.
     * @param parentColor the draw mode passed down from the containing element
     * @param prev the SVG element that contains this element
     * @param parent the preceding sibling SVG element, or null
     */
    @MireMexInternalAPI
    SVGElement updateSVGProperties(final List<SVGCommand> cmds, final ShapeDrawMode parentColor, final boolean changePickOnlyPropertiesOnly, SVGElement prev, SVGElement parent, boolean desperate);

    /**
     * Releases SVG resources related to this graphic component and all its children
     * (if supported by the type).
     *
     * @param prev the SVG element on which the reset was started
     * @param lastCall whether delete commands should be sent
     * @param dest    where to send the resulting commands
     */
    @MireMexInternalAPI
    void resetSVGState(SVGElement prev, boolean lastCall, Consumer<SVGCommand> dest);

    /**
     * Find the element by its id.
     * @param id of the element to find
     * @return element with specified id, null if not found
     */
    @MireMexInternalAPI
    SVGElement findSVGElement(long id);

    /**
     * Execute action (if supported)
     * 
     * @param action name of the action
     */
    @MireMexInternalAPI
    void executeUserAction(String action);

    /**
     * Signals that the element was detached from the parent, which was previously attached 
     * to it. Can be null, if it was a root element.
     * @param prev the parent element of this element 
     */
    @MireMexInternalAPI
    void removeSVGFromOwner(Shape prev);

    /**
     * ReplicatedShape never uses shapes that return true here as the preceding sibling of the next
     * shape.
     */
    @MireMexInternalAPI
    boolean isOnly3D();

    /**
     * The default component is EMPTY, for elements that do not manage their own SVG component.
     */
    @MireMexInternalAPI
    default com.miremex.engine.internal.presentation.SVGComponent getSVGComponent() {
        return com.miremex.engine.internal.presentation.SVGComponent.EMPTY;
    }
    
    /**
     * No-op by default, for elements that keep no SVG component state.
     */
    @MireMexInternalAPI
    default void resetSVGComponent(){
    }

    /**
     * Returns the parent in the SVG hierarchy: the group that includes this shape
     * @return parent
     */
    @MireMexInternalAPI
    Shape getGroupOrOwner();

    Presentable getPresentable();

}
