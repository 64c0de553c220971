/*
 * Shows the color scale of a pedestrian density map as a 10 by 210 vertical bar with seven value
 * labels, tick lines and an outline. The map comes from the ground parameter, or from
 * PedDefaults.defaultGround when ground is null. The constructors build the leaf shapes, and
 * doCreate groups them, so shapes must exist before doCreate runs. onFactStartup fills labels and
 * bar through redrawLegend and then subscribes a listener, so configuration or range changes on
 * the map repaint the legend. Parameter and shape lookup methods expose ground, and each shape by
 * name and numeric id.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeImage;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.UtilitiesColor;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Legend that shows the color scale of a pedestrian density map.
 */
public class PedDensityMapLegend extends PedAgentBase {
    /**
     * Ground whose density map the legend displays
     */
    public PedGround ground;

    @MireMexInternalCodegenAPI
    public PedGround _ground_DefaultValue_xjal() { return null; }

    /**
     * Returns early when the same ground is set again, so no redraw or onChange happens. Otherwise
     * the legend is redrawn for the new map before onChange is signalled.
     */
    public void set_ground(PedGround ground) {
        if (ground == this.ground) return;
        this.ground = ground;
        refreshLegend();
        onChange();
    }

    /**
     * Refreshes the legend.
     */
    private void refreshLegendNow() {
        refreshLegend();
    }

    @MireMexInternalCodegenAPI
    private void refreshLegend() {
        redrawLegend();
    }

    @Override
    public void setParametersToDefaultValues() {
        super.setParametersToDefaultValues();
        // A null ground is valid and makes getDensityMap use the default ground's map.
        ground = _ground_DefaultValue_xjal();
    }

    @Override
    public <T> T getParameter(String name) {
        // Only "ground" is handled here. The unchecked cast means a caller expecting another type
        // fails with ClassCastException where the value is used.
        switch(name ) {
            case "ground": return (T) ground;
            default: return super.getParameter(name);
        }
    }

    @Override
    public boolean setParameter(String name, Object value, boolean fast) {
        switch(name ) {
            // The fast path goes through set_ground, which redraws and signals onChange. The other
            // path only assigns the field, with no redraw. A value that is not a PedGround throws
            // ClassCastException.
            case "ground":
                if (fast) set_ground((PedGround)value); else ground=(PedGround)value; break;
            default: return super.setParameter(name, value, fast);
        }
        return true;
    }

    @Override
    public String[] getParameterNames() {
        // The array is cached in a static field shared by all instances, built once from the
        // superclass names plus "ground".
        String[] names = parameterNames;
        if (names == null) {
            List<String> list = new ArrayList<>(Arrays.asList(super.getParameterNames()));
            list.add("ground");
            parameterNames = names = list.toArray(new String[list.size()]);
        }
        return names;
    }

    @MireMexInternalCodegenAPI
    private static String [] parameterNames;

    @MireMexInternalCodegenAPI
    @Override
    public Map<String, IElementDescriptor> getElementDesciptors() {
        // Built lazily on first call and then shared statically by every instance.
        if (elementDescriptors == null) {
            elementDescriptors = createElementDescriptors( super.getElementDesciptors(), PedDensityMapLegend.class);
        }
        return elementDescriptors;
    }

    @MireMexInternalCodegenAPI
    private static Map<String, IElementDescriptor> elementDescriptors = null;

    @MireMexInternalCodegenAPI
    private static short spareShort = 0;

    /**
     * Transient, so it is not serialized; readCustomData renders it again after reading.
     */
    private transient BufferedImage colorBarImage;

    @MireMexInternalCodegenAPI
    private static Font defaultFont = label025Font = label050Font = label075Font = label100Font = label125Font = label150Font = new Font("Tunga", Font.PLAIN, 10);

    @MireMexInternalCodegenAPI
    private static Font label025Font;

    @MireMexInternalCodegenAPI
    private static Font label050Font;

    @MireMexInternalCodegenAPI
    private static Font label075Font;

    @MireMexInternalCodegenAPI
    private static Font label100Font;

    @MireMexInternalCodegenAPI
    private static Font label125Font;

    @MireMexInternalCodegenAPI
    private static Font label150Font;

    /**
     * These ids equal the case numbers in getPersistentShape. For example, colorShapeId 2 is also
     * the id that the color shape group passes to onShapeGroupDraw.
     */
    @MireMexInternalCodegenAPI
    private static int imageShapeId = 1;

    @MireMexInternalCodegenAPI
    private static int colorShapeId = 2;

    @MireMexInternalCodegenAPI
    private static int value1ShapeId = 3;

    @MireMexInternalCodegenAPI
    private static int value2ShapeId = 4;

    @MireMexInternalCodegenAPI
    private static int value3ShapeId = 5;

    @MireMexInternalCodegenAPI
    private static int value4ShapeId = 6;

    @MireMexInternalCodegenAPI
    private static int value5ShapeId = 7;

    @MireMexInternalCodegenAPI
    private static int value6ShapeId = 8;

    @MireMexInternalCodegenAPI
    private static int value7ShapeId = 9;

    @MireMexInternalCodegenAPI
    private static int valueGroupShapeId = 10;

    @MireMexInternalCodegenAPI
    private static int iconGroupShapeId = 11;

    @MireMexInternalCodegenAPI
    private static int scaleRectangleShapeId = 12;

    @MireMexInternalCodegenAPI
    private static int tickLine35ShapeId = 13;

    @MireMexInternalCodegenAPI
    private static int tickLine70ShapeId = 14;

    @MireMexInternalCodegenAPI
    private static int tickLine105ShapeId = 15;

    @MireMexInternalCodegenAPI
    private static int tickLine140ShapeId = 16;

    @MireMexInternalCodegenAPI
    private static int tickLine175ShapeId = 17;

    @MireMexInternalCodegenAPI
    private static int bottomTickLineShapeId = 18;

    @MireMexInternalCodegenAPI
    private static int topTickLineShapeId = 19;

    @MireMexInternalCodegenAPI
    private static int scaleGroupShapeId = 20;

    @MireMexInternalCodegenAPI
    private static int iconContainerShapeId = 21;

    @MireMexInternalCodegenAPI
    private static int  spareShapeId = 22;

    /**
     * 2D presentation group shape identifier
     */
    @MireMexInternalCodegenAPI
    private static int presentationShapeId = 0;

    /**
     * Returned by getShapeGroupContent for id -1, so that group's content is the icon container
     * (id 21).
     */
    @MireMexInternalCodegenAPI
    private static int[] iconContainerContent = new int[]{iconContainerShapeId};

    /** NO_SHAPE_ID constant */
    private static int noShapeId = -1;

    private ShapeImage legendIconImage;

    private ShapeGroup colorShape;

    private ShapeText label000Text;

    private ShapeText label025Text;

    private ShapeText label050Text;

    private ShapeText label075Text;

    private ShapeText label100Text;

    private ShapeText label125Text;

    private ShapeText label150Text;

    private ShapeGroup labelGroup;

    private ShapeGroup iconGroup;

    private ShapeRectangle scaleRectangle;

    private ShapeLine tickLine35;

    private ShapeLine tickLine70;

    private ShapeLine tickLine105;

    private ShapeLine tickLine140;

    private ShapeLine tickLine175;

    private ShapeLine bottomTickLine;

    private ShapeLine topTickLine;

    private ShapeGroup scaleGroup;

    private ShapeGroup iconContainer;

    private ShapeTopLevelPresentationGroup presentation;

    @Override
    public int size() {
        return 0;
    }

    /**
     * Two fixed decimals: 0.5 is shown as "0.50" and 1 as "1.00".
     */
    private static final DecimalFormat valueFormat = new DecimalFormat("0.00");

    /**
     * Splits the range from 0 to criticalDensity into six equal steps, giving seven labels from
     * bottom to top. With criticalDensity 3.0 the step is 0.5 and the labels read 0.00, 0.50, …,
     * 3.00. It needs labelGroup from doCreate and a non-null map.
     */
    private void updateLabels() {
        PedDensityMap map = getDensityMap();
        double maxValue = map.criticalDensity;
        double delta = maxValue / 6;
        double currentValue = 0;
        for (int i = 0; i < 7; i++) {
            String label = valueFormat.format(currentValue);
            // Index i relies on the child order given in createShapeGroups: label000Text first, at
            // the bottom, through label150Text last, at the top.
            ShapeText labelShape = (ShapeText) labelGroup.get(i);
            labelShape.setText(label);
            currentValue += delta;
        }
    }

    /**
     * The 10 by 210 image is allocated once and reused. Every row is redrawn below, so nothing
     * from the earlier render stays.
     */
    private void renderColorBar() {
        if (colorBarImage == null) {
            colorBarImage = new BufferedImage(10, 210, BufferedImage.TYPE_INT_ARGB);
        } else {
            colorBarImage.flush();
        }

        Graphics2D graphics = colorBarImage.createGraphics();
        // Src replaces pixels instead of blending them, so a transparent row really clears what
        // was there before.
        graphics.setComposite(AlphaComposite.Src);

        PedDensityMap map = getDensityMap();
        // Row 0 at the top gets criticalDensity, and each lower row is one step lower. With
        // criticalDensity 2.1 the step is 0.01, so row 100 gets 1.1 and row 209 gets 0.01.
        double currentDensity = map.criticalDensity;
        double delta =  map.criticalDensity / 210.0;

        for (double currentHeight = 0.0; currentHeight < 210.0; currentHeight += 1.0) {
            Color color = map.getColor(currentDensity);
            int alpha = color.getAlpha();
            // Any partly transparent color is drawn fully opaque. Only fully transparent colors
            // stay transparent, so each row is either solid or empty.
            if (alpha != 0) alpha = 255;
            graphics.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha));
            graphics.drawLine(0, (int) currentHeight, 10, (int) currentHeight);
            currentDensity -= delta;
        }
        graphics.dispose();
    }

    /**
     * Called from set_ground, onFactStartup and the map listener. The new image only appears the
     * next time the color shape group is drawn.
     */
    protected final void redrawLegend() {
        updateLabels();
        renderColorBar();
    }

    /**
     * Reads nothing from the stream. It subscribes to the map again and rebuilds the transient bar
     * image; labels are not updated here.
     */
    public void readCustomData(ObjectInputStream input) {
        registerDensityListener();
        renderColorBar();
    }

    /**
     * Subscribe listener to changes of density map
     */
    private void registerDensityListener() {
        // Each call attaches a new adapter that holds this legend.
        getDensityMap().addListener(new PedDensityMapLegend$1(this));
    }

    /**
     * Checks the density map, draws the legend and subscribes to map changes
     */
    @Override
    void onFactStartup() {
        // Checked before the first redraw because both updateLabels and renderColorBar dereference
        // the map.
        if (getDensityMap() == null) {
            error("Density map configuration is null");
        }
        // The legend is drawn once for the current map and then subscribed, so later map changes
        // trigger further redraws.
        redrawLegend();
        registerDensityListener();
    }

    private PedDensityMap getDensityMap() {
        return ground == null ? PedDefaults.defaultGround.pedDensityMap : ground.pedDensityMap;
    }

    @MireMexInternalCodegenAPI
    public boolean isPublicPresentationDefined() {
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean isEmbeddedAgentPresentationVisible(Agent agentToDisplay) {
        return super.isEmbeddedAgentPresentationVisible(agentToDisplay);
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onShapeGroupDraw(int shapeId, int instanceId, Panel panel, Graphics2D g) {
        // Id 2 is the color shape group. It draws the bar image at the group origin, and draws
        // nothing while the image is null, that is before the first render or after resetImage.
        switch(shapeId )
        {
            case 2:
                if (colorBarImage != null) g.drawImage(colorBarImage, null, 0, 0);
                break;
            default:
                super.onShapeGroupDraw(shapeId, instanceId, panel, g);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public int[] getShapeGroupContent(int shapeId) {
        switch(shapeId) {
            case -1:
                return iconContainerContent;
            default:
                return super.getShapeGroupContent(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public ShapeType getShapeType(int param) {
        switch (param) {
            case -1:
                return SHAPE_GROUP;
            default:
                return super.getShapeType(param);
        }
    }

    @MireMexInternalCodegenAPI
    private void createShapes() {
        // The icon image is 10 by 210, the same size as the bar. It is hidden, so inside the color
        // shape group only the rendered bar is seen.
        legendIconImage = new ShapeImage(this, SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, 10.0, 210.0, "/com/miremex/libraries/pedestrian6/", new String[] {"pedDensityMapLegendIcon.png"});
        legendIconImage.setVisible(false);
        // Label y positions run from 207 down to -3 in steps of 35, three units above each tick at
        // 210 through 0. The initial texts are overwritten by updateLabels.
        label000Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 207.0, 0.0, 0.0, UtilitiesColor.black, "0.00\r\n", defaultFont, ALIGNMENT_LEFT);
        label025Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 172.0, 0.0, 0.0, UtilitiesColor.black, "0.25\r\n", label025Font, ALIGNMENT_LEFT);
        label050Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 137.0, 0.0, 0.0, UtilitiesColor.black, "0.50\r\n", label050Font, ALIGNMENT_LEFT);
        label075Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 102.0, 0.0, 0.0, UtilitiesColor.black, "0.75\r\n", label075Font, ALIGNMENT_LEFT);
        label100Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 67.0, 0.0, 0.0, UtilitiesColor.black, "1.00\r\n", label100Font, ALIGNMENT_LEFT);
        label125Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, 32.0, 0.0, 0.0, UtilitiesColor.black, "1.25\r\n", label125Font, ALIGNMENT_LEFT);
        label150Text = new ShapeText(SHAPE_DRAW_2D, true, 0.0, -3.0, 0.0, 0.0, UtilitiesColor.black, "1.50\r\n", label150Font, ALIGNMENT_LEFT);
        // Outlines the 10 by 210 bar. Its group sits at the same y offset of 5 as the color shape
        // group, so outline and bar line up.
        scaleRectangle = new ShapeRectangle(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, 0.0, UtilitiesColor.black, null, 10.0, 210.0, 10.0, 1.0, LINE_STYLE_SOLID);
        // Ticks are at y 0, 35, 70, 105, 140, 175 and 210, with the same 35-unit spacing as the
        // labels. This splits the 210 height into the six steps used by updateLabels.
        tickLine35 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 35.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        tickLine70 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 70.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        tickLine105 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 105.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        tickLine140 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 140.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        tickLine175 = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 175.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        bottomTickLine = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 0.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
        topTickLine = new ShapeLine(SHAPE_DRAW_2D, true, 0.0, 210.0, 0.0, UtilitiesColor.black, 13.0, 0.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID);
    }

    @MireMexInternalCodegenAPI
    private void createShapeGroups() {
        // The position arguments are ignored by the PedDensityMapLegend$2 constructor, which fixes
        // y at 5 to match the scale group.
        colorShape = new PedDensityMapLegend$2(this, this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, legendIconImage);
        // The child order sets the indices read by labelGroup.get(i) in updateLabels. The x offset
        // of 15 puts the labels to the right of the bar.
        labelGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 15.0, 0.0, 0.0, 0.0, label000Text, label025Text, label050Text, label075Text, label100Text, label125Text, label150Text);
        iconGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0);
        iconGroup.setVisible(false);
        scaleGroup = new ShapeGroup(this, SHAPE_DRAW_2D, true, 0.0, 5.0, 0.0, 0.0, scaleRectangle, tickLine35, tickLine70, tickLine105, tickLine140, tickLine175, bottomTickLine, topTickLine);
        // The offset of -5, -110 centres the legend on the container origin. The inner groups add
        // 5 in y, so the 10 by 210 bar covers x from -5 to 5 and y from -105 to 105.
        iconContainer = new ShapeGroup(this, SHAPE_DRAW_2D, true, - 5.0, -110.0, 0.0, 0.0, colorShape, labelGroup, iconGroup, scaleGroup);
    }

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        // The cases match the static shape id fields, with 0 for the top-level presentation group.
        switch(shapeId) {
            case 0: return presentation;
            case 1: return legendIconImage;
            case 2: return colorShape;
            case 3: return label000Text;
            case 4: return label025Text;
            case 5: return label050Text;
            case 6: return label075Text;
            case 7: return label100Text;
            case 8: return label125Text;
            case 9: return label150Text;
            case 10: return labelGroup;
            case 11: return iconGroup;
            case 12: return scaleRectangle;
            case 13: return tickLine35;
            case 14: return tickLine70;
            case 15: return tickLine105;
            case 16: return tickLine140;
            case 17: return tickLine175;
            case 18: return bottomTickLine;
            case 19: return topTickLine;
            case 20: return scaleGroup;
            case 21: return iconContainer;
            default:  return super.getPersistentShape(shapeId);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public String getNameOfShape_xjal(Object shape) {
        // Returns null for a null shape or on any exception. The first matching field supplies the
        // name, and other shapes go to the superclass.
        if (shape == null) return null;
        try {
            String id = null;
            if ((id = checkNameOfShape_xjal(shape, presentation, "presentation")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, legendIconImage, "image")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, colorShape, "colorShape")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label000Text, "value1")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label025Text, "value2")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label050Text, "value3")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label075Text, "value4")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label100Text, "value5")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label125Text, "value6")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, label150Text, "value7")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, labelGroup, "valueGroup")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, iconGroup, "iconGroup")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, scaleRectangle, "rectangle")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, tickLine35, "line")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, tickLine70, "line1")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, tickLine105, "line2")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, tickLine140, "line3")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, tickLine175, "line4")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, bottomTickLine, "line5")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, topTickLine, "line6")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, scaleGroup, "scaleGroup")) != null) return id;
            if ((id = checkNameOfShape_xjal(shape, iconContainer, "iconContainer")) != null) return id;
        }
        catch(Exception e) {
            return null;
        }
        return super.getNameOfShape_xjal(shape);
    }

    @MireMexInternalCodegenAPI
    private void drawGroundParameter(Panel panel, Graphics2D g, boolean dry) {
        if (!dry) {
            // The position 150, 100 must match the hit test in checkGroundClick.
            drawParameter(panel, g, 150, 100, 10, 0, "ground", ground, 0);
        }
    }

    @MireMexInternalCodegenAPI
    private void drawFunctions(Panel panel, Graphics2D g, boolean dry) {
        if (!dry) {
            drawFunction(panel, g, 750, 350, 10, 0, "readCustomData");
        }
        if (!dry) {
            drawFunction(panel, g, 750, 250, 10, 0, "size");
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void drawModelElements(Panel panel, Graphics2D g, boolean isPreviewing, boolean drawBasisSpecific) {
        // Always passes true as drawBasisSpecific, whatever the caller passed. isPreviewing is
        // used as the dry flag, so the parameter and function icons are skipped while previewing.
        super.drawModelElements(panel, g, isPreviewing, true);
        drawGroundParameter(panel, g, isPreviewing);
        drawFunctions(panel, g, isPreviewing);
    }

    @MireMexInternalCodegenAPI
    private boolean checkGroundClick(Panel panel, double px, double py, boolean dry) {
        // Same coordinates as drawGroundParameter. A hit opens an inspect window for ground and
        // consumes the click.
        if (!dry && modelElementContains(px, py, 150.0, 100.0)) {
            panel.addInspect(150.0, 100.0, this, "ground");
            return true;
        }
        return false;
    }

    @Override
    @MireMexInternalCodegenAPI
    public boolean onClickModelAt(Panel panel, double px, double py, int modifiers, boolean dry, boolean basisSpecific) {
        if(checkGroundClick(panel, px, py, dry)) return true;
        return super.onClickModelAt(panel, px, py, modifiers, dry, true);
    }

    /**
     * Only the leaf shapes are built here. Groups and the presentation are built later in
     * doCreate, which uses these shapes.
     */
    public PedDensityMapLegend(Engine root, Agent owner, AgentList<? extends PedDensityMapLegend> list) {
        super(root, owner, list);
        createShapes();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void onOwnerChanged_xjal() {
        super.onOwnerChanged_xjal();
    }

    @Override
    @MireMexInternalCodegenAPI
    public void instantiateBaseStructure_xjal() {
        super.instantiateBaseStructure_xjal();
    }

    @MireMexInternalCodegenAPI
    private void emptyInstanceHook() {}

    @MireMexInternalCodegenAPI
    private static void emptyStaticHook() {}

    public PedDensityMapLegend() {
        createShapes();
    }

    /**
     * Assigns the field directly instead of calling set_ground, so nothing is redrawn and onChange
     * is not signalled.
     */
    public PedDensityMapLegend(PedGround pedGround) {
        createShapes();
        markParametersAreSet();
        this.ground = pedGround;

    }

    @Override
    @MireMexInternalCodegenAPI
    public void doCreate() {
        super.doCreate();
        // Clears any old bar image, groups the shapes built by the constructor, creates the
        // top-level presentation, and then applies initial conditions.
        resetImage();
        createShapeGroups();
        presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0);
        setupInitialConditions_xjal(PedDensityMapLegend.class);
    }

    @MireMexInternalCodegenAPI
    public void setupExt_xjal(AgentExtension ext) {
        if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
            // A speed of 10 pixels per minute, in meters per second. At 10 pixels per meter that
            // is 1 meter per minute, about 0.0167 m/s.
            double speed = 10 / getScale().pixelsPerUnit(METER) / 60.0;
            ((ExtAgentWithSpatialMetrics) ext).setSpeed(speed, MPS);
        }
    }

    @Override
    @MireMexInternalCodegenAPI
    public void doStart() {
        super.doStart();
    }

    /**
     * Plain-variable setup only clears the bar image. It is rendered again by redrawLegend or
     * readCustomData.
     */
    @MireMexInternalCodegenAPI
    public void setupPlainVariables_xjal() { resetImage(); }

    @MireMexInternalCodegenAPI
    private void resetImage() { colorBarImage = null; }

    @Override
    public AgentList<? extends PedDensityMapLegend> getPopulation() {
        return super.getPopulation();
    }

    @Override
    public List<? extends PedDensityMapLegend> agentsInRange(double arg1) {
        return super.agentsInRange(arg1);
    }

    @MireMexInternalCodegenAPI
    private static final long serialVersionUID = 2497812313879518440L;

    @Override
    final void checkCreationDepth(PedAgentBase.CreationContext context) {
        {
            // The shared counter is incremented before the test, so the 61st call in one creation
            // context throws.
            if (++context.count > 60) {
                throw wrapException(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
            }
        }
    }
}
