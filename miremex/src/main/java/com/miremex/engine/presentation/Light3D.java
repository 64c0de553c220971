package com.miremex.engine.presentation;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Presentable;
import com.miremex.engine.gui.ExperimentHost;
import com.miremex.engine.gui.IExperimentHost;
import com.miremex.engine.gui.SVGCommand;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.PresentationUtils;
import com.miremex.engine.markup.Level;

import java.awt.Color;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

/**
 * The base class for miremex native 3D light - {@link Light3DAmbient} as ambient light,
 * {@link Light3DDirect} as directional light, {@link Light3DPoint} as point light or {@link Light3DSpot} as spot light.
 */
public abstract class Light3D extends Item3D implements SVGElement, UsdElement
{
    private static final long serialVersionUID = -5059165224372700431L;

    /**
     * Transient ids and flags are reset on deserialization by readObject.
     */
    protected transient long svgId;

    protected transient long usdId;

    /**
     * -1 sets every bit, so the first update sends all properties.
     */
    private transient int svgDirtyFlags;

    Color diffuseColor, specularColor, ambientColor;
    boolean global, enabled;

    /**
     * <p>Constructor for Light3D objects.</p>
     *
     * @param diffuseColor a {@link Color} object.
     * @param specularColor a {@link Color} object.
     * @param ambientColor a {@link Color} object.
     * @param global a boolean.
     * @param interactive a boolean.
     */
    Light3D(boolean interactive, Color diffuseColor, Color specularColor, Color ambientColor, boolean global)
    {
        super(interactive);
        clearSvgState();
        this.enabled = true;
        this.diffuseColor = diffuseColor;
        this.specularColor = specularColor;
        this.ambientColor = ambientColor;
        this.global = global;
    }

    /**
     * <p>Get the diffuse {@link Color} of the light.</p>
     *
     * @return a {@link Color} object.
     */
    public Color getDiffuseColor()
    {
        return this.diffuseColor;
    }

    /**
     * <p>Set the diffuse {@link Color} of the light</p>
     *
     * @param c a {@link Color} object.
     */
    public void setDiffuseColor(Color c)
    {
        // Objects.equals allows null colors. An unchanged value does not mark the light dirty.
        if (Objects.equals(c, this.diffuseColor))
            return;
        this.diffuseColor = c;
        addFlags(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * <p>Get the specular {@link Color} of the light.</p>
     *
     * @return a {@link Color} object.
     */
    public Color getSpecularColor()
    {
        return this.specularColor;
    }

    /**
     * <p>Set the specular {@link Color} of the light</p>
     *
     * @param specularColor a {@link Color} object.
     */
    public void setSpecularColor(Color specularColor)
    {
        if (Objects.equals(specularColor, this.specularColor))
            return;
        this.specularColor = specularColor;
        addFlags(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * <p>Get the ambient {@link Color} of the light.</p>
     *
     * @return a {@link Color} object.
     */
    public Color getAmbientColor()
    {
        return this.ambientColor;
    }

    /**
     * <p>Set the ambient {@link Color} of the light</p>
     *
     * @param ambientColor a {@link Color} object.
     */
    public void setAmbientColor(Color ambientColor)
    {
        if (Objects.equals(ambientColor, this.ambientColor))
            return;
        this.ambientColor = ambientColor;
        addFlags(PresentationUtils.FLAG_APPEARANCE);
    }

    /**
     * <p>Check if the light is global.</p>
     *
     * @return a boolean.
     */
    public boolean isGlobal()
    {
        return this.global;
    }

    /**
     * <p>Set if the light is global.</p>
     *
     * @param global a boolean.
     */
    public void setGlobal(boolean global)
    {
        if (global == this.global)
            return;
        this.global = global;
        addFlags(PresentationUtils.FLAG_APPEARANCE);
    }

    @Override
    public void onAggregatorVisibilityChanged()
    {
        // A disabled light reports itself as disabled regardless of level visibility, so there is
        // nothing to resend.
        if (enabled)
            addFlags(PresentationUtils.FLAG_VISIBILITY);
    }

    /**
     * Returns whether the light is enabled and its level, if any, is visible.
     *
     * @return a boolean.
     */
    protected boolean isEffectivelyEnabled() {
        // Effective enablement also depends on the level: a light on a hidden level reports itself
        // as disabled.
        if (!enabled)
            return false;

        Level level = getLevel();
        if (level != null && !level.isVisible())
            return false;

        return true;
    }

    /**
     * <p>Sets if the light is enabled.</p>
     *
     * @param enabled a boolean.
     */
    public void setEnabled(boolean enabled)
    {
        if (enabled == this.enabled)
            return;

        this.enabled = enabled;
        addFlags(PresentationUtils.FLAG_VISIBILITY);
    }

    /**
     * <p>Check if the light is enabled.</p>
     *
     * @return a boolean.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    /**
     * <p>Get the {@link ShapeGroup} which Light3D is owned or null if the Light3D is not in a {@link ShapeGroup}.</p>
     *
     * @return a {@link ShapeGroup} object.
     */
    public ShapeGroup getGroup()
    {
        return group;
    }

    /** {@inheritDoc} */
    @Override
    public Presentable getPresentable()
    {
        return super.getPresentable();
    }

    /**
     * <p>Get the name of the shape.</p>
     *
     * @return a {@link String} object.
     */
    public String getName()
    {
        return ExceptionFactory.getShapeName(this, getPresentable());
    }

    @Override
    public void update()
    {
    }

    @Override
    public Light3D clone()
    {
        return (Light3D) copy(null);
    }

    @MireMexInternalAPI
    @Override
    public long getSVGId()
    {
        return svgId;
    }

    @MireMexInternalAPI
    @Override
    public long getOrGenerateUSDId() {
        // Zero means the id has not been assigned yet. The id is generated once through the owning
        // group's experiment host.
        if (usdId == 0) {
            usdId = ((ExperimentHost)group.getPresentable().getExperimentHost()).generateNewUsdId();
        }
        return usdId;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement updateSVGProperties(List<SVGCommand> commands, ShapeDrawMode drawMode, boolean dynamicOnly,
                                          SVGElement nearestLocatedSVGElement,
                                          SVGElement nearestLocatingSVGElement,
                                          boolean parentUpdated)
    {
        // When only dynamic properties are requested and the light has no changed one, no command is
        // produced.
        if (dynamicOnly && svgDirtyFlags == 0)
            return null;

        List<String> properties = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        collectProperties(properties, values, dynamicOnly);

        // Not yet sent: "C" creates the element with every property collected. Otherwise "U" sends
        // only the changed properties, and nothing is sent when there are none.
        if (svgId == 0L) {
            PresentationUtils.addElementProperties(properties, values, "Light3D", nearestLocatedSVGElement,
                nearestLocatingSVGElement, ShapeDrawMode.SHAPE_DRAW_3D, false);
            svgId = group.getPresentable().getExperimentHost().getFrameProducer().generateNewId();
            final int len = properties.size();
            commands.add(new SVGCommand(
                "C", String.valueOf(svgId),
                properties.toArray(new String[len]), values.toArray(new String[len]),
                isOnly3D()
            ));
        }
        else {

            final int len = properties.size();
            if(len>0)
            commands.add(new SVGCommand(
                "U", String.valueOf(svgId),
                properties.toArray(new String[len]), values.toArray(new String[len]),
                isOnly3D())
            );
        }

        // Flags are cleared after every call, so the next update sends only later changes.
        svgDirtyFlags = 0;
        return nearestLocatedSVGElement;
    }

    /**
     * Adds the changed light properties and their values to the given lists.
     *
     * @param properties the property names.
     * @param values the property values.
     * @param dynamicOnly a boolean.
     */
    protected void collectProperties(List<String> properties, List<String> values, boolean dynamicOnly) {
        // Properties are emitted only for dirty flag groups. Appearance always sends all colors,
        // the global flag and the concrete class name together.
        if (hasFlag(PresentationUtils.FLAG_VISIBILITY))
            PresentationUtils.addProperty(properties, values, "enabled", isEffectivelyEnabled());
        if (hasFlag(PresentationUtils.FLAG_APPEARANCE)) {
            PresentationUtils.addProperty(properties, values, "3d-diffuse", getDiffuseColor());
            PresentationUtils.addProperty(properties, values, "3d-specular", getSpecularColor());
            PresentationUtils.addProperty(properties, values, "3d-ambient", getAmbientColor());
            PresentationUtils.addProperty(properties, values, "3d-global", isGlobal());
            PresentationUtils.addProperty(properties, values, "3d-type", getClass().getSimpleName());
        }
    }

    @MireMexInternalAPI
    @Override
    public void resetSVGState(SVGElement locatingElement, boolean resetUSD, Consumer<SVGCommand> svgAdder)
    {
        // The delete command "D" is emitted only when this light locates itself and was already
        // sent. In every case the light reverts to an unsent state with all flags dirty.
        if (resetUSD && (locatingElement == this) && (svgId != 0L)) {
            svgAdder.accept(new SVGCommand("D", String.valueOf(svgId), null, null, isOnly3D()));
        }
        svgId = 0;
        svgDirtyFlags = -1;
    }

    @MireMexInternalAPI
    @Override
    public SVGElement findSVGElement(long id)
    {
        if (id == svgId)
            return this;
        return null;
    }

    @MireMexInternalAPI
    @Override
    public void executeUserAction(String action) {

    }

    protected final void addFlags(int flags)
    {
        svgDirtyFlags |= flags;
    }

    /**
     * True only when every bit of flag is set.
     */
    protected final boolean hasFlag(int flag)
    {
        if ((svgDirtyFlags & flag) == flag)
            return true;
        return false;
    }

    /** {@inheritDoc} */
    @Override
    void setGroup(ShapeGroup newGroup) {
        // The old owner must drop this light's element before the group reference changes, or the
        // removal would use the new owner's host.
        if (newGroup == group)
            return;
        removeSVGFromOwner(group);
        group = newGroup;
    }

    @MireMexInternalAPI
    @Override
    public void removeSVGFromOwner(Shape prevGroupOrOwner) {
        if (prevGroupOrOwner == null)
            return;
        // Both this light and the previous owner must have been sent. Otherwise there is nothing
        // to delete.
        if (svgId != 0 && prevGroupOrOwner.svgId != 0) {
            IExperimentHost host = prevGroupOrOwner.getPresentable().getExperimentHost();
            if (host.getFrameProducer() != null) {
                resetSVGState(this, true, host.getFrameProducer()::addCommand);
            }
        }
    }

    @Override
    public boolean isOnly3D() {
        return true;
    }

    /**
     * Transient fields deserialize to 0. Without resetting the flags to -1, the first create
     * command would carry no properties.
     */
    private void readObject(ObjectInputStream stream)
            throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        clearSvgState();
    }

    private void clearSvgState() {
        svgId = 0;
        svgDirtyFlags = -1;
    }

    @Override
    public Shape getGroupOrOwner() {
        return getGroup();
    }

    /**
     * Simple streetLight
     */
    public static class StreetLight extends Light3DPoint {

        private static final long serialVersionUID = 8479379952565469441L;

        public StreetLight(double x, double y, double z)
        {
            this(null, x, y, z, true, true);
        }

        public StreetLight(Color color, double x, double y, double z, boolean interactive, boolean global)
        {
            // A null color falls back to slate gray for both of the colors derived from it.
            super(interactive, x, y, z, 0.0, 0.003,
                    0.0, colorOrDefault(color, ColorConstants.slateGray),
                    UtilitiesColor.scaleColor(colorOrDefault(color, ColorConstants.slateGray), 0.8203125),
                    null, global);
        }
    }

    /**
     * Simple moonlight
     */
    public static class Moonlight extends Light3DAmbient {

        private static final long serialVersionUID = 7125478111001473114L;

        public Moonlight(){
            this(null, true, true);
        }

        public Moonlight(Color color, boolean interactive, boolean global){
            // A null color falls back to gray, and the ambient color is one third of the diffuse
            // color.
            super(interactive, colorOrDefault(color, ColorConstants.gray), null,
                    UtilitiesColor.scaleColor(colorOrDefault(color, ColorConstants.gray), 1d / 3d), global);
        }
    }

    /**
     * Simple daylight
     */
    public static class Daylight extends Light3DAmbient {

        private static final long serialVersionUID = 7125478111001473114L;

        public Daylight(){
            this(null, true, true);
        }

        public Daylight(Color color, boolean interactive, boolean global){
            // A null color falls back to silver, and the ambient color is one third of the diffuse
            // color.
            super(interactive, colorOrDefault(color, ColorConstants.silver), null,
                    UtilitiesColor.scaleColor(colorOrDefault(color, ColorConstants.silver), 1d / 3d), global);
        }
    }

    /**
     * Simple CarHeadlight
     */
    public static class CarHeadlight extends Light3DSpot {

        private static final long serialVersionUID = -2116363952557299428L;

        public CarHeadlight(double x, double y, double z)
        {
            // The default falloff runs from PI/18 (10 degrees) to PI/2 (90 degrees).
            this(null, x, y, z, Math.PI/18d, Math.PI/2d, true, true);
        }

        public CarHeadlight(Color color, double x, double y, double z, boolean interactive, boolean global)
        {
            this(color, x, y, z, Math.PI/18d, Math.PI/2d, interactive, global);
        }

        public CarHeadlight(Color color, double x, double y, double z,
                            double falloffStart, double falloffEnd,
                            boolean interactive, boolean global)
        {
            super(interactive, x, y, z, falloffStart, falloffEnd, Math.PI/6d, 0,
                0, 0.01, 0.0, colorOrDefault(color, ColorConstants.olive),
                UtilitiesColor.scaleColor(colorOrDefault(color, ColorConstants.olive), 255d / 256d),
                    null, global);
        }
    }

    private static Color colorOrDefault(Color candidate, Color def) {
        return candidate != null ? candidate : def;
    }
}
