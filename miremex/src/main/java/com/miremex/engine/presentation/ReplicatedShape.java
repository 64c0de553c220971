package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.internal.presentation.SharedUtils;
import com.miremex.engine.markup.Level;
import com.miremex.engine.markup.LevelElement;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * A Replicated Shape defines the shape which is multiplied by the replication factor.
 *
 * At runtime the whole list of shapes is created. The number of shapes
 * totally depends on the replication factor.
 *
 */
public abstract class ReplicatedShape<T extends Shape>
        implements com.miremex.engine.internal.OwnerRestorable, LevelElement, SVGElement, UsdElement, Serializable, Cloneable,
                   Iterable<T>{


    private static final long serialVersionUID = -647106139538557935L;

    /**
     * Transient ids are 0 after deserialization, and 0 means no element has been created yet.
     */
    protected transient long svgId;
    protected transient long usdId;

    ArrayList<T> shapes;

    private transient ShapeGroup group;
    private transient Level level;

    private transient com.miremex.engine.internal.presentation.SVGComponent svgComponent;

    public ReplicatedShape(){
        resetSVGId();
        shapes = new ArrayList<>();
    }

    /**
     * Returns amount of shapes in the list.
     * Returned value is identical to the value of the replication argument.
     * @return Amount of shapes in the list.
     */
    public int size() {
        return shapes.size();
    }

    public int indexOf(T shape) {
        return shapes.indexOf(shape);
    }

    /**
     * Returns element at the specified position in the list.
     * @param index Index of the element to return.
     * @return the element at the specified position in the list.
     */
    public T get(int index) {
        return shapes.get(index);
    }

    /**
     * Returns an iterator over the shapes that can be used to access shapes of this Replicated Shape in a loop.
     */
    @Override
    public Iterator<T> iterator() {
        return shapes.iterator();
    }

    /**
     * Returns a sequential Stream with this collection as its source.
     *
     * @return a sequential Stream over the shapes in this replicated shape.
     */
    public Stream<T> stream() {
        return shapes.stream();
    }

    /**
     * Returns replication factor of the replicated shape
     */
    public abstract int getReplication();

    /**
     * Method to return the Class of the shape inside the replicated shape.
     * This method is not intended for external use.
     * Internal use only.
     * @return the class of the shape which is contained inside the replicated shape.
     */
    public abstract Class<T> getShapeClass();

    @MireMexInternalCodegenAPI
    public abstract T createShapeWithStaticProperties_xjal(int index);

    @MireMexInternalCodegenAPI
    public void setShapeDynamicProperties_xjal(T inList, int index) {
    }

    /**
     * Assign this replicated shape to the shape group.
     */
    void setGroup(ShapeGroup group) {
        // Assigning the same group again is a no-op, so the existing SVG is not torn down.
        if(group != this.group) {

            // Existing SVG commands still reference the old group, so they are reset before it is
            // replaced.
            removeSVGFromOwner(this.group);

            this.group = group;

            for(Shape s : shapes) {
                s.setGroup(group);
            }
        }
    }

    @MireMexInternalAPI
    public void removeSVGFromOwner(Shape prev) {
        // Nothing to remove unless both this element and the old owner already have SVG ids.
        if(prev!=null && svgId!=0 && prev.svgId!=0) {

            IExperimentHost owner = prev.getPresentable().getExperimentHost();
            // Delete commands are sent only when a frame producer exists, that is, while
            // animating.
            boolean animate = owner.getFrameProducer()!=null;
            if(animate) {
                //this is when shape is already detached from parent (this) but SVG commands for it still points to its old parent (prev)
                resetSVGState(this, true, owner.getFrameProducer()::addCommand);
            }
        }
    }

    public ShapeGroup getGroup() {
        return group;
    }

    public boolean contains(double x, double y) {
        //search from the end
        for (int i = shapes.size() - 1; i >= 0; i--) {
            if (shapes.get(i).contains(x, y)) {
                return true;
            }
        }
        return false;
    }

    @MireMexInternalAPI
    public final void updateDynamicPropertiesStructural(boolean userShape){
        //method 'createShapes' returns new number of shapes
        int newShapes = createShapes();
        // Returning early here keeps shapes.get(0) below from failing on an empty list.
        if(newShapes == 0) {
            return;
        }
        for(int i = 0; i < newShapes; i++){
            setShapeDynamicProperties_xjal(shapes.get(i), i);
        }

        // The first shape decides the structural pass. For a group only index 0 is updated, for
        // embedded object presentations all shapes are, and for other types none are.
        Shape shape = shapes.get(0);
        int subShapesCount = newShapes;
        if(shape instanceof ShapeGroup){
            subShapesCount = 1;
        }else if(!(shape instanceof ShapeEmbeddedObjectPresentation)){
            subShapesCount = 0;
        }

        for (int i = 0; i < subShapesCount; i++) {
            shapes.get(i).updateDynamicPropertiesStructural(userShape);
        }
    }

    /**
     * Trims or grows the list to getReplication and returns that count. For example, going from 5
     * to 3 removes indices 4 and 3 and detaches them.
     */
    public int createShapes() {
        final int cnt = getReplication();
        while (shapes.size() > cnt) {
            Shape remove = shapes.remove(shapes.size() - 1);
            remove.setGroup(null); //detach it
        }
        shapes.ensureCapacity(cnt);
        ShapeGroup commonRoot = null;
        // Every replicated group is linked to one common root: the existing first group, or else
        // the first group created below.
        if(!shapes.isEmpty() && shapes.get(0) instanceof ShapeGroup){
            commonRoot = (ShapeGroup)shapes.get(0);
        }
        while (shapes.size() < cnt) {
            T toAdd = createShapeWithStaticProperties_xjal(shapes.size());
            if(toAdd instanceof ShapeGroup){
                ShapeGroup newCommonRoot = (ShapeGroup)toAdd;
                if(commonRoot == null){
                    commonRoot = newCommonRoot;
                }
                newCommonRoot.setReplicated(commonRoot);
            }
            shapes.add(toAdd);

            // Requires group to be assigned already. Copies go into the group itself only when it
            // is top-level, and otherwise into its parent.
            if (group instanceof ShapeTopLevelPresentationGroup) {//top level group, no parent
                toAdd.setGroup(group);

            } else {
                toAdd.setGroup(group.getGroup());
            }

            toAdd.setLevel(level);
        }

        return cnt;
    }

    @Deprecated
    @MireMexInternalCodegenAPI
    @Override
    public void restoreOwner(Object owner) {
        if(owner instanceof ShapeGroup){
            group = (ShapeGroup)owner;
            for (Shape shape : shapes) {
                shape.setGroup(group);
            }
        }
    }

    /**
     * Create a copy to serve as a replication for those inside a group
     */
    final ReplicatedShape<T> copy(ShapeGroup group){
        ReplicatedShape<T> copy;
        try {
            // The clone is shallow, so group, level and shapes are replaced below. This way the
            // copy shares no shape list with the original.
            copy = (ReplicatedShape<T>) super.clone();
        } catch (CloneNotSupportedException e) {
            //this should never happen
            throw new RuntimeException(
                    SharedUtils.formatSafe(ErrorMessages.CLONE_FAILED, this.getClass().getName()), e);
        }
        copy.group = group;
        copy.level = level;
        copy.svgComponent = null;
        copy.svgId = 0;
        copy.usdId = 0;
        copy.shapes = new ArrayList<>(this.shapes.size());
        for (Shape s : this.shapes) {
            Shape copied = s.cloneForGroup(copy.group);
            // Each copied shape takes the SVG mode of this replicated shape's component.
            copied.getSVGComponent().setMode(true, this.getSVGComponent().getMode());
            copy.shapes.add((T) copied);
        }
        return copy;
    }

    @Override
    public final ReplicatedShape<T> clone() {
        return copy(null);
    }

    @Override
    public Level getLevel() {
        // The own level applies only when standalone or directly in a top-level group. Otherwise
        // the containing group's level is used.
        return (group == null || group instanceof ShapeTopLevelPresentationGroup) ?
                    level
                    : group.getLevel();
    }

    @MireMexInternalAPI
    @Override
    public void setLevel(Level level) {

        if (this.level == level) {
            return;
        }

        if ((group == null) || (group instanceof ShapeTopLevelPresentationGroup)) {
            this.level = level;
        } else {
            // Inside a nested group, setting the group's own level is accepted silently, while any
            // other level throws.
            if (group.getLevel() == level) {
                return;
            }
            throw new UnsupportedOperationException("Can't set level for the shape " +
                    "inside a group: such shapes use level of the containing group.");
        }
    }

    @Override
    public void onAggregatorVisibilityChanged() {
        shapes.forEach(Shape::onAggregatorVisibilityChanged);
    }

    @MireMexInternalAPI
    @Override
    public long getSVGId() {
        return svgId;
    }

    @MireMexInternalAPI
    @Override
    public long getOrGenerateUSDId() {
        // Generated lazily on first request, which requires group to be set.
        if (usdId == 0) {
            ExperimentHost experimentHost = (ExperimentHost) group.getPresentable().getExperimentHost();
            usdId = experimentHost.generateNewUsdId();
        }
        return usdId;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties(List<SVGCommand> cmds, ShapeDrawMode color,
                                          boolean changePickOnlyPropertiesOnly, SVGElement prev,
                                          SVGElement parent, boolean desperate) {
        // On the first call a "g" element is created with a fresh id.
        if(svgId == 0) {
            List<String> propNames = new ArrayList<>();
            List<String> propValues = new ArrayList<>();
            PresentationUtils.fillProperties(propNames, propValues, "g", prev, parent, color, false);

            IExperimentHost eh = group.getPresentable().getExperimentHost();
            svgId = eh.getFrameProducer().generateNewId();
            final int size = propNames.size();
            cmds.add(new SVGCommand("C", String.valueOf(svgId),
                    propNames.toArray(new String[size]),
                    propValues.toArray(new String[size]), isOnly3D()));
        }

        SVGElement lastSibling = null;
        for (Shape shape : shapes) {
            SVGElement contained = shape.updateSVGProperties(cmds, color, changePickOnlyPropertiesOnly, this,
                            lastSibling, true);

            // lastSibling tells each following shape which shape it is placed after. 3D-only
            // shapes are skipped.
            if (contained == this && !shape.isOnly3D()) { //some are only3D, some not. only non-only3D shapes can be used as siblings
                lastSibling = shape;
            }
        }
        return prev;
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement prev, boolean now, Consumer<SVGCommand> dest) {
        // Children are reset first. The delete for this group is sent only when the reset started
        // here and the group was created, and the id is cleared in all cases.
        for(Shape shape : shapes) {
            shape.resetSVGState(prev, now, dest);
        }

        if(now && prev == this && svgId!=0) {
            dest.accept(new SVGCommand("D", String.valueOf(svgId), null, null, isOnly3D()));
        }

        svgId = 0;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long id) {
        // The own id is matched first, then the first match among the shapes in list order.
        if(id == svgId) {
            return this;
        }

        SVGElement res = null;
        for(Shape shape : shapes) {
            res = shape.findSVGElement(id);
            if(res != null) {
                break;
            }
        }

        return res;
    }

    @MireMexInternalAPI
    @Override
    public void executeUserAction(String action) {
    }

    private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        // svgId is transient and must read as "not created" after deserialization.
        resetSVGId();
    }

    private void resetSVGId() {
        svgId = 0;
    }

    @Override
    public boolean isOnly3D() {
        return false;
    }

    @MireMexInternalAPI
    @Override
    public Shape getGroupOrOwner() {
        return getGroup();
    }

    @Override
    public Presentable getPresentable() {
        return getGroupOrOwner().getPresentable();
    }

    @MireMexInternalAPI
    @Override
    public com.miremex.engine.internal.presentation.SVGComponent getSVGComponent() {
        // Created lazily. The field is transient, so it is rebuilt on first use after
        // deserialization.
        if(svgComponent == null) {
            svgComponent = new ReplicatedShapeComponent(this);
        }

        return svgComponent;
    }

    private static class ReplicatedShapeComponent extends com.miremex.engine.internal.presentation.BaseSVGComponent<ReplicatedShape<?>> {

        public ReplicatedShapeComponent(ReplicatedShape<?> element) {
            super(element);
        }

        @Override
        protected boolean updateChildren(com.miremex.engine.internal.presentation.SVGContext context) {
            boolean anyChange = false;
            for(Shape shape : shape.shapes) {
                // update is called before the || so that every child is updated even after a
                // change has been found.
                anyChange = shape.getSVGComponent().update(context, mode) || anyChange;
            }

            return anyChange;
        }

        @Override
        public boolean isComposite() {
            return true;
        }

        @Override
        public boolean hasChildren() {
            return true;
        }

        @Override
        protected boolean delegatesToChildren() {
            return true;
        }
    }
}
