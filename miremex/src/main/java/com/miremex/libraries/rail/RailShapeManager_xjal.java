/*
 * Keeps per-agent lookup tables that map each RailwayTrack to a j object and each RailwaySwitch to
 * an i object, building each one on first request from the RailYard_xjal that the settings
 * parameter's getShaped returns for the element's rail yard. The rest is agent plumbing around the
 * single "settings" parameter: a change-aware setter, generic get and set by name, and a cached
 * name list. It also builds three text labels that doCreate wraps in the top-level presentation
 * group, and draws and inspects the parameter at point (100,100) of the model panel. The lookup
 * methods need initMaps to have run first, and each initMaps call discards every cached shape.
 */
package com.miremex.libraries.rail;

import com.miremex.engine.Agent;
import com.miremex.engine.AgentExtension;
import com.miremex.engine.AgentList;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.Engine;
import com.miremex.engine.ExtAgentWithSpatialMetrics;
import com.miremex.engine.ExtWithSpaceType;
import com.miremex.engine.database.LoggingType;
import com.miremex.engine.elements.IElementDescriptor;
import com.miremex.engine.markup.RailwaySwitch;
import com.miremex.engine.markup.RailwayTrack;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapeText;
import com.miremex.engine.presentation.ShapeTopLevelPresentationGroup;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.ViewArea;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RailShapeManager_xjal extends Agent
{
	public RailSettings settings;




	@MireMexInternalCodegenAPI 
	private static String[] parameterNames;

	@MireMexInternalCodegenAPI 
	public RailSettings _settings_DefaultValue_xjal()
	{
		return null;
	}

	/**
	 * Compares by reference, so passing the instance already held returns without calling
	 * onChange, while any other value, null included, is stored and then triggers onChange.
	 */
	@SuppressWarnings("unchecked")
	public void set_settings(RailSettings newValue)
	{
		if( newValue == this.settings )
			return;

		this.settings = newValue;

		onChange();

	}

	private void onBeforeCreate()
	{

	}

	@MireMexInternalCodegenAPI 
	private static void onStaticInit()
	{

	}

	@SuppressWarnings("unchecked")
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
		// The default-value method returns null, so a reset leaves settings null until it is
		// assigned again.
		settings = _settings_DefaultValue_xjal();
	}

	@SuppressWarnings("unchecked")
	public boolean setParameter(String parameterName, Object value, boolean allowCallOnChangeFunction)
	{
		switch( parameterName )
		{
			case "settings":
			// The flag chooses between the setter, which may fire onChange, and a plain field
			// write. Returning true keeps the superclass from also handling "settings", and any
			// other name falls through to super. A value of the wrong type fails at the cast with
			// ClassCastException.
			if( allowCallOnChangeFunction )
				set_settings( (RailSettings)value );
			else
				settings = (RailSettings)value;
			return true;
		}

		return super.setParameter(parameterName, value, allowCallOnChangeFunction);
	}

	@SuppressWarnings("unchecked")
	public <T> T getParameter(String parameterName)
	{
		// The cast to T is unchecked, so if the caller asks for the wrong type, the error appears
		// only where the result is assigned.
		return (T)( switch( parameterName )
		{
			case "settings" -> settings;
			default -> super.<T>getParameter(parameterName);
		} );
	}

	@SuppressWarnings("unchecked")
	public String[] getParameterNames()
	{
		// Cached in a static field shared by every instance: built once as the superclass's names
		// followed by "settings", then returned as the same array.
		String[] ret$ = parameterNames;
		if( ret$ == null )
		{
			ArrayList<String> list = new ArrayList<String>( Arrays.asList( super.getParameterNames() ) );
			list.add("settings");
			parameterNames = ret$ = list.toArray(new String[list.size()]);
		}
		return ret$;
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	private static Map<String, IElementDescriptor> elementDescriptors = null;

	@SuppressWarnings("unchecked")
	public Map<String, IElementDescriptor> getElementDesciptors()
	{
		// Lazily built once per class and held statically, so later calls return the same map.
		if( elementDescriptors == null )
		{
			elementDescriptors = createElementDescriptors(super.getElementDesciptors(), RailShapeManager_xjal.class);
		}
		return elementDescriptors;
	}

	@MireMexInternalCodegenAPI private static short cachedFlags = 0;

	/**
	 * On a miss the j object is created and stored, so repeated calls for an equal track return
	 * the same instance; lookup relies on RailwayTrack's equals and hashCode.
	 */
	final j getTrackShape(RailwayTrack track)
	{
		j ts = trackShapes.get(track);
		if( ts == null )
		{
			ts = createTrackShape(track);
			trackShapes.put(track, ts);
		}
		return ts;

	}

	private j createTrackShape(RailwayTrack track)
	{
		// Needs settings to be non-null; the track's rail yard is passed through getShaped, and
		// the RailYard_xjal that comes back is given to the j constructor together with the track.
		RailYard_xjal ry = settings.getShaped(track.getRailYard());
		return new j(ry, track);
	}

	/**
	 * Same get-or-create pattern as getTrackShape, keyed by switch in switchShapes.
	 */
	final i getSwitchShape(RailwaySwitch rs)
	{
		i shape = switchShapes.get(rs);
		if( shape == null )
		{
			shape = createSwitchShape(rs);
			switchShapes.put(rs, shape);
		}
		return shape;
	}

	private i createSwitchShape(RailwaySwitch rs)
	{
		RailYard_xjal ry = settings.getShaped(rs.getRailYard());
		return new i(ry, rs);

	}

	private Map<RailwayTrack, j> trackShapes;

	/**
	 * Returns null on a miss and, unlike getTrackShape, never creates an entry.
	 */
	private j findTrackShape(RailwayTrack track)
	{
		return trackShapes.get(track);
	}

	private Map<RailwaySwitch, i> switchShapes;

	private i findSwitchShape(RailwaySwitch rs)
	{
		return switchShapes.get(rs);
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public int getViewAreas(Map<String, ViewArea> result) {
		if( result != null ) {
			// A null map means the caller only wants the count, which is the superclass count plus
			// one for _origin_VA.
			result.put( "_origin_VA",_origin_VA );
		}
		return super.getViewAreas( result ) + 1;
	}

	@MireMexInternalCodegenAPI
	public boolean isPublicPresentationDefined()
	{
		return false;
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public boolean isEmbeddedAgentPresentationVisible(Agent descendant)
	{
		return super.isEmbeddedAgentPresentationVisible(descendant);
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	private void createShapes()
	{
		{
			// Labels sit on one row at y 60, parameters at x 70, variables at 370 and functions at
			// 670. The parameters and functions labels are hidden, and the variables label is left
			// visible.
			parametersLabel = new ShapeText
			(
		SHAPE_DRAW_2D
		,
				false,
				70.0,
				60.0,
		0.0
		,
		0.0
		,
				UtilitiesColor.gray,
				"Parameters",
				labelFont,
				ALIGNMENT_LEFT
			);
			parametersLabel.setVisible(false);

		}

		{
			functionsLabel = new ShapeText
			(
		SHAPE_DRAW_2D
		,
				false,
				670.0,
				60.0,
		0.0
		,
		0.0
		,
				UtilitiesColor.gray,
				"Functions",
				functionsFont,
				ALIGNMENT_LEFT
			);
			functionsLabel.setVisible(false);

		}

		{
			variablesLabel = new ShapeText
			(
		SHAPE_DRAW_2D
		,
				false,
				370.0,
				60.0,
		0.0
		,
		0.0
		,
				UtilitiesColor.gray,
				"Variables",
				variablesFont,
				ALIGNMENT_LEFT
			);
		}
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	private static void onStaticSetup()
	{

	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public Object getPersistentShape(int i)
	{

		// Index -1 is the icon, 0 the presentation group and 1 to 3 the labels in the same order
		// as createShapes; any other index goes to the superclass.
		switch( i )
		{
			default:
			return super.getPersistentShape(i);
			case -1:
			return icon;
			case 0:
			return presentation;
			case 1:
			return parametersLabel;
			case 2:
			return functionsLabel;
			case 3:
			return variablesLabel;
		}
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public String getNameOfShape_xjal(Object element)
	{
		if( element == null )
		{
			return null;
		}
		// Each check returns the given name only when the element matches that field. Any
		// exception yields null at once instead of falling back to the superclass lookup.
		try
		{
			String ret$;


			if( (ret$ = checkNameOfShape_xjal(element, presentation, "presentation")) != null)
				return ret$;

			if( (ret$ = checkNameOfShape_xjal(element, icon, "icon")) != null)
				return ret$;

			if( (ret$ = checkNameOfShape_xjal(element, parametersLabel, "ParametersLabel")) != null)
				return ret$;

			if( (ret$ = checkNameOfShape_xjal(element, functionsLabel, "FunctionsLabel")) != null)
				return ret$;

			if( (ret$ = checkNameOfShape_xjal(element, variablesLabel, "VariablesLabel")) != null)
				return ret$;
		}
		catch( Exception ex )
		{
			return null;
		}

		return super.getNameOfShape_xjal(element);
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	private void drawSettingsParameter(final Panel modelPanel, final Graphics2D g, boolean drawForExperimentPanel)
	{
		// The parameter is drawn only on the model panel, never on the experiment panel, at the
		// same point (100,100) that inspectSettingsAt tests.
		if( !drawForExperimentPanel )
		{
			drawParameter( modelPanel,  g, 100, 100, 10, 0,"settings", settings, 0 );
		}
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public void drawModelElements(final Panel modelPanel, final Graphics2D g, boolean drawForExperimentPanel, boolean isGraphicsVisible )
	{
		super.drawModelElements( modelPanel, g, drawForExperimentPanel, true );
		drawSettingsParameter( modelPanel, g, drawForExperimentPanel );
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	private boolean inspectSettingsAt( final Panel modelPanel, double mouseX, double mouseY, boolean rightButton )
	{
		// inspect parameters only with left mouse button
		if( !rightButton && modelElementContains( mouseX, mouseY, 100, 100 ) )
		{
			// Opens the inspector for "settings" at the drawn parameter's position, so clicks line
			// up with what drawSettingsParameter painted.
			modelPanel.addInspect( 100, 100, this, "settings" );
			return true;
		}
		return false;
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public boolean onClickModelAt(final Panel modelPanel, double xClicked, double yClicked, int clicks, boolean rightButton, boolean outside )
	{
		// A left click on the settings parameter is consumed here; every other click goes to the
		// superclass with outside set to true.
		if( inspectSettingsAt( modelPanel, xClicked, yClicked, rightButton ))
			return true;

		return super.onClickModelAt( modelPanel, xClicked, yClicked, clicks, rightButton, true );
	}

	@MireMexInternalCodegenAPI
	private static final long serialVersionUID = 2488416277013572937L;

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public RailShapeManager_xjal(Engine engine, Agent owner, AgentList<? extends RailShapeManager_xjal> agentList)
	{
		super( engine, owner, (AgentList)agentList );

		// Labels must exist before doCreate, which places them into the presentation group.
		createShapes();
	}

	@MireMexInternalCodegenAPI
	public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
	}

	@MireMexInternalCodegenAPI	@SuppressWarnings("unchecked")
	public void instantiateBaseStructure_xjal()
	{
		super.instantiateBaseStructure_xjal();
	}

	@MireMexInternalCodegenAPI private void onCleanup()
	{

	}

	@MireMexInternalCodegenAPI private static void onStaticCleanup()
	{

	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public RailShapeManager_xjal()
	{
		createShapes();
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public RailShapeManager_xjal(RailSettings settings)
	{
		createShapes();
		// The field is assigned directly rather than through set_settings, so onChange is not
		// called during construction.
		super.markParametersAreSet();

		this.settings = settings;
	}

	@MireMexInternalCodegenAPI
	public void doCreate()
	{
		super.doCreate();
		// Runs before the presentation group is built and replaces any maps that
		// setupPlainVariables_xjal made earlier, emptying their cached shapes.
		initMaps();
		presentation = new ShapeTopLevelPresentationGroup(this, true, 0.0, 0.0, 0.0, 0.0,
			parametersLabel,
			functionsLabel,
			variablesLabel
		);
		icon = new ShapeGroup(this, true, 0.0, 0.0, 0.0);
		setupInitialConditions_xjal(RailShapeManager_xjal.class);
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public void setupExt_xjal(AgentExtension extension)
	{
		// Only an extension that implements both interfaces gets its speed set, to 1/60 in MPS
		// units.
		if( extension instanceof ExtAgentWithSpatialMetrics && extension instanceof ExtWithSpaceType )
		{
			((ExtAgentWithSpatialMetrics)extension).setSpeed(1 / 60.0, MPS);
		}

	}

	public void doStart()
	{
		super.doStart();
	}

	@MireMexInternalCodegenAPI @SuppressWarnings("unchecked")
	public void setupPlainVariables_xjal()
	{
		initMaps();
	}

	private void initMaps()
	{
		trackShapes = new HashMap<RailwayTrack, j>();
		switchShapes = new HashMap<RailwaySwitch, i>();
	}

	public RailSettings get_RailSettings()
	{
		// Reads the owner, not the settings field, and returns null when the owner is not a
		// RailSettings.
		return getOwner() instanceof RailSettings ? (RailSettings)getOwner() : null;
	}

	@SuppressWarnings("unchecked")
	public AgentList<? extends RailShapeManager_xjal> getPopulation()
	{
		return (AgentList<? extends RailShapeManager_xjal>)super.getPopulation();
	}

	@SuppressWarnings("unchecked")
	public List<? extends RailShapeManager_xjal> agentsInRange(double radius)
	{
		return super.agentsInRange(radius);
	}

	@MireMexInternalCodegenAPI public boolean isLoggingToDB(LoggingType agentTableLoggingMode)
	{
		return false;
	}



	private ShapeText parametersLabel;
	private ShapeText functionsLabel;
	private ShapeText variablesLabel;
	private ShapeTopLevelPresentationGroup presentation;
	private ShapeGroup icon;

	public ViewArea _origin_VA = new ViewArea(this, "[Origin]", 0.0, 0.0, ViewArea.TOP_LEFT, ViewArea.SPECIFIED_ZOOM, 1.0, 100.0, 100.0);
	/**
	 * The functions and variables fonts refer to this same bold 16-point SansSerif Font object.
	 */
	@MireMexInternalCodegenAPI private static Font labelFont=new Font("SansSerif",Font.BOLD,16);
	@MireMexInternalCodegenAPI private static Font functionsFont=labelFont;
	@MireMexInternalCodegenAPI private static Font variablesFont=labelFont;
	@MireMexInternalCodegenAPI private static int flagOne=1;
	@MireMexInternalCodegenAPI private static int flagTwo=2;
	@MireMexInternalCodegenAPI private static int flagThree=3;
	@MireMexInternalCodegenAPI private static int flagFour=4;
	@MireMexInternalCodegenAPI private static int flagZero=0;
	@MireMexInternalCodegenAPI private static int flagMinusOne=-1;
}
