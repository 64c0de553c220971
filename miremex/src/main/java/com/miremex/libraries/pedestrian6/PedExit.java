/*
 * Acts as the end block of a pedestrian flow: pedestrians offered to the in port are pulled
 * through the out port. For each one pulled, out runs the onExit hook, detaches the pedestrian
 * from its queue, area and pedestrian space, and counts it. The two anonymous ports are linked
 * both ways: readiness on in is forwarded to out, and out's getEntity drains in. Ports are
 * registered in onFactStartup and shut down and unregistered in onDestroy. The rest supplies
 * cached element descriptors, a fixed icon (an arrow-shaped outline with a text showing
 * in.count()), and drawing and click inspection of the two ports.
 */
package com.miremex.libraries.pedestrian6;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.Port;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.presentation.LineStyle;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeType;
import com.miremex.engine.presentation.TextAlignment;
import com.miremex.libraries.enterprise.Entity;
import com.miremex.libraries.enterprise.InPort;
import com.miremex.libraries.enterprise.OutPort;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.util.List;
import java.util.Map;

public class PedExit<T extends Ped> extends PedAgentBase {

	/**
	 * Event fired when a pedestrian exits.
	 * @param ped pedestrian that exits
	 */
	public void onExit(T ped) {
		// Override to perform model actions when agent exits
	}

	@Override
	public void setParametersToDefaultValues() {
		super.setParametersToDefaultValues();
	}

	@Override
	@MireMexInternalCodegenAPI
	public Map<String,IElementDescriptor> getElementDesciptors(){
		// Built lazily on first call and kept in a static field, so every PedExit instance shares
		// one map built from the superclass descriptors plus PedExit.class.
		if (elementDescriptors == null) {
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), PedExit.class);
		}
		return elementDescriptors;
	}

	@Override
	final void checkDepth(CreationContext context) {
		// Each call raises the shared creation depth by one and fails once it passes 60: a context
		// at depth 59 becomes 60 and passes, one at depth 60 becomes 61 and throws the wrapped
		// exception.
		context.depth++;
		if (context.depth > 60) {
			throw wrapException(new RuntimeException(Messages.lookupMessage(Messages.quaternaryMessage)));
		}
	}

	/**
	 * The inport, used to receive pedestrians.
	 */
	public InPort in = new InPort(this) {
		// Forwards an arrival straight to out, so the downstream side learns of a waiting
		// pedestrian at once; this block never holds one itself.
		@Override
		protected final void entityIsReady() {
			// At least one ped arrived
			out.entityIsReady();
		}
	};

	/**
	 * The outport protocol element. Takes pedestrians from the inport and lets them exit.
	 */
	public OutPort out = new OutPort(this) {
		// Pulls one pedestrian per call: takes it from in, disposes it through exitPed, increments
		// the count and keeps ready true only if in still has another waiting. When in has nothing
		// it returns null and clears ready.
		@Override
		protected final Entity getEntity() {
			Ped p;
			if ( (p=(Ped)in.getEntity())!=null ) {
				// Dispose pedestrian agent
				exitPed((T) p);
				++count;
				// Recomputed from in rather than set to false, so a burst of arrivals is drained
				// one call at a time while ready stays true.
				ready = in.isEntityReady();
				return p;
			} else {
				ready = false;
				return null;
			}
		}
	};

	/**
	 * @return always 0
	 */
	public int size() {
		// Nothing is ever held here, since out.getEntity disposes each pedestrian as soon as it is
		// taken from in.
		return 0;
	}

	/**
	 * @return text description of this block
	 */
	@Override
	public String toString() {
		return Messages.formatMessage("EXIT_TOSTRING", getFullName(), out.count()); //$NON-NLS-1$
	}

	/**
	 * Notifies about the exit and detaches the pedestrian from its containers.
	 * @param ped pedestrian that exits
	 */
	final void exitPed(T ped) {
		// onExit runs first, while the pedestrian is still attached to its queue, area and space,
		// so the handler can still read them.
		onExit(ped);

		// Only a pedestrian that was waiting in a queue has one; a null queue is skipped.
		if (ped.queue!=null) ped.queue.remove(ped);

		// The area and current block references are cleared right after each removal, so the
		// exited pedestrian no longer points back into the area or this block.
		ped.area.removePed(ped); ped.area=null;
		pedSpace.removePed(ped); ped.currentBlock=null;
		// Drops the space's selection if it was this pedestrian, so the selection does not keep a
		// removed pedestrian.
		if (pedSpace.selectedPed==ped) {
			pedSpace.deselect();
		}
	}

	@Override
	void onFactStartup() {
		// Both ports are registered together at startup; onDestroy reverses this.
		in.register();
		out.register();
	}

	/**
	 * @return <b>false</b> always
	 */
	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined() {
		return false;
	}

	@MireMexInternalCodegenAPI
	private static Map<String,IElementDescriptor> elementDescriptors = null;
	@MireMexInternalCodegenAPI
	private static short shapeFlags = 0;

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

	public PedExit(@MireMexInternalCodegenAPI Engine engine, Agent owner, @MireMexInternalCodegenAPI AgentList<? extends PedExit> population) {
		super(engine,owner,population);
	}

	@MireMexInternalCodegenAPI
	private void initHook(){
	}

	@MireMexInternalCodegenAPI
	private static void initStaticHook() {
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doCreate() {
		super.doCreate();
		// Initial conditions for PedExit.class are set only after the superclass has created its
		// part.
		setupInitialConditions_xjal(PedExit.class);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isEmbeddedAgentPresentationVisible(Agent agent) {
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	@MireMexInternalCodegenAPI
	public void setupExt_xjal(AgentExtension ext) {
		// Only an extension that is both spatial-metric and space-typed gets a speed. Worked
		// example: at 10 pixels per meter, 10 / 10 / 60 ≈ 0.0167 is passed with MPS.
		if (ext instanceof ExtAgentWithSpatialMetrics && ext instanceof ExtWithSpaceType) {
			// calculate default speed for 10 m/min
			double speed = 10 / getScale().pixelsPerUnit(METER) / 60;
			((ExtAgentWithSpatialMetrics) ext)
				.setSpeed(speed, MPS);
		}
	}

	@Override
	@MireMexInternalCodegenAPI
	public void doStart() {
		super.doStart();
	}

	@MireMexInternalCodegenAPI
	public void setupPlainVariables_xjal() {
	}

	@MireMexInternalCodegenAPI
	private static void postSetupStaticHook() {
	}

	/**
	 * @return reference to parent (the upper model)
	 */
	public PedSink get_PedSink() {
		Agent owner;
		// Returns null when the owner is missing or is not a PedSink, instead of failing on the
		// cast.
		return (owner=getOwner()) instanceof PedSink ? (PedSink)owner : null;
	}

	public AgentList<? extends PedExit> getPopulation(){
		return (AgentList<? extends PedExit>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	public List<? extends PedExit> agentsInRange(double range) {
		// Narrows the superclass list by an unchecked cast; the elements themselves are not
		// checked.
		return (List<? extends PedExit>) super.agentsInRange(range);
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = -6728376638298216908L;

	@Override
	@MireMexInternalCodegenAPI
	public void onDestroy() {
		// Each port is shut down before it is unregistered, and both steps happen before the
		// superclass destroy runs.
		in.onDestroy();
		out.onDestroy();
		in.unregister();
		out.unregister();

		super.onDestroy();
	}




// GENERATION OF SHAPES

	@MireMexInternalCodegenAPI
	private static Font countFont = new Font("SansSerif", Font.PLAIN, 8);
	@Override
	@MireMexInternalCodegenAPI
	public Object getShapeText(int id, int index1) {
		// The text shape shows the formatted in.count(); every other id falls through to the
		// superclass.
		switch(id) {
			case textId:
				return format(in.count());
		}
		return super.getShapeText(id, index1);
	};

	@Override
	@MireMexInternalCodegenAPI
	public Font getShapeFont(int id, int index1) {
		switch(id) {
			case textId:
				return countFont;
		}
		return super.getShapeFont(id, index1);
	};

	@Override
	@MireMexInternalCodegenAPI
	public TextAlignment getShapeTextAlignment(int id, int index1) {
		switch(id) {
			case textId:
				return TextAlignment.ALIGNMENT_CENTER;
		}
		return super.getShapeTextAlignment(id, index1);
	};

	@Override
	@MireMexInternalCodegenAPI
	public int[] getShapeGroupContent(int id) {
		// The root group holds all icon shapes including the click area; the default shape group
		// is empty.
		switch(id) {
			case _ROOT:
				return shapeGroupIds;
			case defaultShapeId:
				return emptyShapeGroup;
		}
		return super.getShapeGroupContent(id);
	}

	/**
	 * _ROOT (-1) names the top group, 0 the default group, 9 the click area, and 1 to 8 the drawn
	 * shapes declared below.
	 */
	private final static int _ROOT=-1;
		@MireMexInternalCodegenAPI
	private static int[] emptyShapeGroup=new int[0];
	private final static int
	defaultShapeId=0,
	clickAreaId = 9
	;
		@MireMexInternalCodegenAPI
    private static int extraShapeId=10;

	private final static int 
	polyline2Id = 1, 
	line1Id = 2, 
	polylineId = 3, 
	oval1Id = 4, 
	polyline1Id = 5, 
	lineId = 6, 
	ovalId = 7, 
	textId = 8
	;

	/**
	 * Content of the root group: the eight drawn shapes followed by the click area.
	 */
	@MireMexInternalCodegenAPI
	private static int[] shapeGroupIds = new int[] {
		polyline2Id, 
		line1Id, 
		polylineId, 
		oval1Id, 
		polyline1Id, 
		lineId, 
		ovalId, 
		textId, 
		clickAreaId
		};

	@Override
	@MireMexInternalCodegenAPI
	public String getNameOfShape(int id) {
		switch(id) {
			case polyline2Id:
				return "polyline2";
			case line1Id:
				return "line1";
			case polylineId:
				return "polyline";
			case oval1Id:
				return "oval1";
			case polyline1Id:
				return "polyline1";
			case lineId:
				return "line";
			case ovalId:
				return "oval";
			case textId:
				return "text";
			case clickAreaId:
			    return "clickSensitiveArea";
		}
		return super.getNameOfShape(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public ShapeType getShapeType(int id) {
		switch(id) {
			case _ROOT:
				return SHAPE_GROUP;
			case defaultShapeId:
				return SHAPE_GROUP;
			case polyline2Id:
				return SHAPE_POLYLINE;
			case line1Id:
				return SHAPE_LINE;
			case polylineId:
				return SHAPE_POLYLINE;
			case oval1Id:
				return SHAPE_OVAL;
			case polyline1Id:
				return SHAPE_POLYLINE;
			case lineId:
				return SHAPE_LINE;
			case ovalId:
				return SHAPE_OVAL;
			case textId:
				return SHAPE_TEXT;
			case clickAreaId:
			    return SHAPE_ROUNDED_RECTANGLE;
		}
		return super.getShapeType(id);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeX(int id, int index1) {
		// Positions are absolute in the block's drawing: the icon spans roughly x 300 to 340 and y
		// 140 to 160, with the ports at (300,150) and (340,150).
		switch(id) {
			case polyline2Id:
				return 300.0;
			case line1Id:
				return 325.0;
			case polylineId:
				return 308.0;
			case oval1Id:
				return 325.0;
			case polyline1Id:
				return 332.0;
			case lineId:
				return 300.0;
			case ovalId:
				return 315.0;
			case textId:
				return 300.0;
			case clickAreaId:
			    return 305;
		}
		return super.getShapeX(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeY(int id, int index1) {
		switch(id) {
			case polyline2Id:
				return 140.0;
			case line1Id:
				return 150.0;
			case polylineId:
				return 148.0;
			case oval1Id:
				return 150.0;
			case polyline1Id:
				return 148.0;
			case lineId:
				return 150.0;
			case ovalId:
				return 150.0;
			case textId:
				return 155.0;
			case clickAreaId:
			    return 140;
		}
		return super.getShapeY(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeLineColor(int id, int index1) {
		switch(id) {
			case polyline2Id:
				// The outline gets a red line only while highlighted; otherwise its line color is
				// null and only the yellow-green fill shows.
				return highlighted?red:null;
			case line1Id:
				return black;
			case polylineId:
				return black;
			case oval1Id:
			    return null;
			case polyline1Id:
				return black;
			case lineId:
				return black;
			case ovalId:
			    return null;
			case clickAreaId:
			    return null;
		}
		return super.getShapeLineColor(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public Color getShapeFillColor(int id, int index1) {
		switch(id) {
			case polyline2Id:
				return yellowGreen;
			case polylineId:
				return black;
			case oval1Id:
				return royalBlue;
			case polyline1Id:
				return black;
			case ovalId:
				return darkOliveGreen;
			case textId:
				return royalBlue;
		}
		return super.getShapeFillColor(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public LineStyle getShapeLineStyle(int id, int index1) {
		switch(id) {
			case polyline2Id:
				return LINE_STYLE_SOLID;
			case line1Id:
				return LINE_STYLE_SOLID;
			case polylineId:
				return LINE_STYLE_SOLID;
			case oval1Id:
				return LINE_STYLE_SOLID;
			case polyline1Id:
				return LINE_STYLE_SOLID;
			case lineId:
				return LINE_STYLE_SOLID;
			case ovalId:
				return LINE_STYLE_SOLID;
			case clickAreaId:
			    return LINE_STYLE_SOLID;
		}
		return super.getShapeLineStyle(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineWidth(int id, int index1) {
		switch(id) {
			case polyline2Id:
				// The outline width comes from highlightLineWidth(), matching the highlight color
				// rule; the two arrowheads use a fixed width of 2.
				return highlightLineWidth();
			case polylineId:
				return 2;
			case polyline1Id:
				return 2;
		}
		return super.getShapeLineWidth(id, index1);
	}

    @Override
    @MireMexInternalCodegenAPI
    public Object getPersistentShape(int shapeId) {
        switch(shapeId) {
            // The default shape has no persistent object; other ids go to the superclass.
            case defaultShapeId: return null;
            default: return super.getPersistentShape(shapeId);
        }
    }

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDx(int id, int index1) {
		switch(id) {
			// Both lines run 15 pixels to the right and stay level (dy 0): line spans x 300 to 315
			// and line1 spans 325 to 340, both at y 150.
			case line1Id:
				return 15;
			case lineId:
				return 15;
		}
		return super.getShapeLineDx(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeLineDy(int id, int index1) {
		switch(id) {
			case line1Id:
				return 0.0;
			case lineId:
				return 0.0;
		}
		return super.getShapeLineDy(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeWidth(int id, int index1) {
		// Ovals are 6 by 6 with radius 3, so they draw as circles; the click area is a 30 by 20
		// rounded rectangle placed at (305,140).
		switch(id) {
			case oval1Id:
				return 6;
			case ovalId:
				return 6;
			case clickAreaId:
			    return 30;
		}
		return super.getShapeWidth(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeHeight(int id, int index1) {
		switch(id) {
			case oval1Id:
				return 6;
			case ovalId:
				return 6;
			case clickAreaId:
			    return 20;
		}
		return super.getShapeHeight(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusX(int id, int index1) {
		switch(id) {
			case oval1Id:
				return 3;
			case ovalId:
				return 3;
			case clickAreaId:
			    return 5;
		}
		return super.getShapeRadiusX(id, index1);
	};

	@Override
	@MireMexInternalCodegenAPI
	public double getShapeRadiusY(int id, int index1) {
		switch(id) {
			case oval1Id:
				// The Y radius is read from getShapeRadiusX, so a change to the X radius keeps the
				// ovals round.
				return getShapeRadiusX(id, index1);
			case ovalId:
				return getShapeRadiusX(id, index1);
			case clickAreaId:
			    return 5;
		}
		return super.getShapeRadiusY(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public int getShapeNPoints(int id, int index1) {
		// Counts match the Dx and Dy array lengths below: 5 points for the outline and 3 for each
		// arrowhead.
		switch(id) {
			case polyline2Id:
				return 5;
			case polylineId:
				return 3;
			case polyline1Id:
				return 3;
		}
		return super.getShapeNPoints(id, index1);
	}

	@Override
	@MireMexInternalCodegenAPI
	public boolean isShapeClosed(int id, int index1) {
		switch(id) {
			case polyline2Id:
				return true;
			case polylineId:
				return true;
			case polyline1Id:
				return true;
		}
		return super.isShapeClosed(id, index1);
	}

	@MireMexInternalCodegenAPI
	private static double[] polyline2Dx = createPolyline2Dx();
	@MireMexInternalCodegenAPI
	private static double[] createPolyline2Dx() {
		// Outline points relative to (300,140) are (0,0), (0,20), (20,20), (30,10) and (20,0), a
		// closed shape whose tip lands at (330,150) on the port line.
		return new double[] {0.0, 0.0, 20.0, 30.0, 20.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] polyline2Dy = createPolyline2Dy();
	@MireMexInternalCodegenAPI
	private static double[] createPolyline2Dy() {
		return new double[] {0.0, 20.0, 20.0, 10.0, 0.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] polylineDx = createPolylineDx();
	@MireMexInternalCodegenAPI
	private static double[] createPolylineDx() {
		// A 3 wide, 4 high triangle placed at (308,148); its points become (308,148), (308,152)
		// and (311,150), so the tip points right along y 150.
		return new double[] {0.0, 0.0, 3.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] polylineDy = createPolylineDy();
	@MireMexInternalCodegenAPI
	private static double[] createPolylineDy() {
		return new double[] {0.0, 4.0, 2.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] polyline1Dx = createPolyline1Dx();
	@MireMexInternalCodegenAPI
	private static double[] createPolyline1Dx() {
		// The same triangle placed at (332,148), giving a tip at (335,150) just before the out
		// port.
		return new double[] {0.0, 0.0, 3.0};
	}
	@MireMexInternalCodegenAPI
	private static double[] polyline1Dy = createPolyline1Dy();
	@MireMexInternalCodegenAPI
	private static double[] createPolyline1Dy() {
		return new double[] {0.0, 4.0, 2.0};
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDx(int id, int index1) {
		// Returns the shared static arrays themselves, not copies.
		switch(id) {
			case polyline2Id:
				return polyline2Dx;
			case polylineId:
				return polylineDx;
			case polyline1Id:
				return polyline1Dx;
		}
		return super.getShapePointsDx(id, index1);
	}
	@Override
	@MireMexInternalCodegenAPI
	public double[] getShapePointsDy(int id, int index1) {
		switch(id) {
			case polyline2Id:
				return polyline2Dy;
			case polylineId:
				return polylineDy;
			case polyline1Id:
				return polyline1Dy;
		}
		return super.getShapePointsDy(id, index1);
	}
	@Override
	@MireMexInternalCodegenAPI
	public boolean onShapeClick(int id, int index1, double x, double z) {
	    switch(id) {
	        case clickAreaId:
	            // Clicks on the click area are reported as handled; other ids defer to the
	            // superclass.
	            return true;
	    }
	    return super.onShapeClick(id, index1, x, z);
	}



/******** GUI Elements ********/

	@MireMexInternalCodegenAPI
	private void drawFunctions(Panel panel, Graphics2D g, boolean modelAsAnimation) {
		// The function and parameter labels are drawn only when the model is not shown as
		// animation.
		if (!modelAsAnimation) {
			drawFunction(panel, g, 50, 50, 10, 0, "size");
		}
	}
	
	@MireMexInternalCodegenAPI
	private void drawParameters(Panel panel, Graphics2D g, boolean modelAsAnimation) {
		if (!modelAsAnimation) {
			drawParameter(panel, g, 150, 50, 10, 0, "onExit", null, 4096);
		}
	}
	
	@MireMexInternalCodegenAPI
	private void drawPorts(Panel panel, Graphics2D g, boolean drawModelAsAnimation, boolean drawSystemsAsAnimation) {
		// Ports are skipped only when both flags are true; if either is false they are still
		// drawn.
		if (drawSystemsAsAnimation && drawModelAsAnimation) {
			return;
		}
		// The in port is drawn at (300,150) with offset (-10,20) and the out port at (340,150)
		// with offset (10,0); inspectPortAt tests the same two points, so the positions must
		// change together.
		drawPort(panel, g, 300, 150, -10, 20, null, in);
		drawPort(panel, g, 340, 150, 10, 00, null, out);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public void drawModelElements(Panel panel, Graphics2D g, boolean modelAsAnimation, boolean systemsAsAnimation) {
		// The superclass always receives true for systemsAsAnimation here, while drawPorts below
		// gets the caller's own flag.
		super.drawModelElements(panel, g, modelAsAnimation, true);
		
		drawPorts(panel, g, modelAsAnimation, systemsAsAnimation);
		drawParameters(panel, g, modelAsAnimation);
		drawFunctions(panel, g, modelAsAnimation);
	};
	
	@MireMexInternalCodegenAPI
	private boolean inspectPortAt(Panel panel, double xpx, double ypx, boolean modelAsAnimation, boolean systemsAsAnimation) {
		if (systemsAsAnimation && modelAsAnimation) {
			return false;
		}
		// Hit tests use the same centers that drawPorts uses, and in is checked before out.
		if (modelElementContains(xpx, ypx, 300, 150)) {
			panel.addInspect(300, 150, this, "in");
			return true;
		}
		if (modelElementContains(xpx, ypx, 340, 150)) {
			panel.addInspect(340, 150, this, "out");
			return true;
		}
		return false;
	}
	
	
	@Override
	@MireMexInternalCodegenAPI
	public boolean onClickModelAt(Panel panel, double xpx, double ypx, int button, boolean modelAsAnimation, boolean systemsAsAnimation) {
		// Port inspection takes priority; the superclass is called only when neither port was hit.
		if (inspectPortAt(panel, xpx, ypx, modelAsAnimation, systemsAsAnimation)) {
			return true;
		}
		return super.onClickModelAt(panel, xpx, ypx, button, modelAsAnimation, true);
	}
	
	@Override
	@MireMexInternalCodegenAPI
	public String getNameOf(Port port) {
		// Compared by identity, so only these two port objects get the names in and out.
		if (port==in) {
			return "in";
		}
		if (port==out) {
			return "out";
		}
		return super.getNameOf(port);
	}


	/**
	 * Exits pedestrians.
	 * Provides input and output ports for {@link Entity agents}.
	 */
	public PedExit() {}
}
