/*
 * Releases the crane an agent holds as the agent passes through this block. Agents entering the in
 * port go to an embedded PlainTransfer, whose onEnter hook calls releaseAgent. releaseAgent
 * cancels the agent's pending crane tasks, files a release request with that crane's controller,
 * clears the agent's crane link and runs the onEnter, onRelease and onExit hooks in that order.
 * When the controller reports the request done, the inner listener uses
 * returnToInitialPositionPolicy to choose between queuing a homing move at safeHeight and
 * registering the crane as out of cycle. The rest builds the icon shapes and levels, maps the
 * ports onto the embedded block, resolves the enclosing MoveByCrane, Store and Retrieve blocks,
 * and passes the create, start, finish and destroy calls on to the embedded block.
 */
package com.miremex.libraries.material_handling;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexCustomProposalPriority;
import com.miremex.engine.MireMexCustomSerialization;
import com.miremex.engine.MireMexCustomSerializationMode;
import com.miremex.engine.MireMexInternalCodegenAPI;
import com.miremex.engine.markup.Crane;
import com.miremex.engine.presentation.ShapeGroup;
import com.miremex.engine.presentation.ShapePolyLine;
import com.miremex.engine.presentation.ShapeRectangle;
import com.miremex.libraries.processmodeling.ResourceCompatibleBlock;

import java.io.Serializable;
import java.util.Map;

/**
 * T is the agent type carried through the block, and each T must hold a crane through
 * CraneItemExtension when it arrives. Hooks such as onEnter, onRelease, safeHeight and
 * returnToInitialPositionPolicy are public so that subclasses can override them.
 */
public class ReleaseCrane<T extends com.miremex.engine.Agent> extends MHLBlock_xjal implements ICraneReleaseBlock<T>, ResourceCompatibleBlock
{
	/**
	 * Callback that a crane controller runs when a release request created by releaseAgent
	 * finishes. It is serializable so it can be saved together with the request that references
	 * it.
	 */
	private class ReleaseRequestDoneListener implements ICraneRequestDoneListener, Serializable
	{
		private static final long serialVersionUID = 1L;

		
		@Override
		public void notifyRequestDone(ICraneRequest task)
		{
			// The cast holds because this listener is only handed to createReleaseRequest.
			ICraneReleaseRequest request = (ICraneReleaseRequest)task;
			ICraneController controller = getSettings().getController(request.getCrane());
			
			// The base returnToInitialPositionPolicy returns MP_STAYS_WHERE_IT_IS, so the homing
			// branch runs only when a subclass overrides the policy for this crane.
			if (returnToInitialPositionPolicy(request.getCrane()) == MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS)
			{
				// The crane is sent home only when its controller has nothing queued for it. If
				// work is already waiting, the crane is registered as out of cycle, the same as
				// under the stay policy.
				if (controller.hasNoTasksFor(request.getCrane()))
				{
					// The safe height is read in meters so that checkSafeHeight can compare it
					// with the crane height, which is also read in meters. An invalid height is
					// reported before the homing task is queued.
					double safeHeight = safeHeight((T) request.getAgent(), task.getCrane(), METER);
					checkSafeHeight(safeHeight,task.getCrane());
					controller.addTask(controller.createHomeMovementTask(task.getCrane(),request.getAgent(), safeHeight, null));
				}
				else
				{
					controller.registerOutOfCycleState(request.getCrane());
				}
			}
			else
			{
				controller.registerOutOfCycleState(request.getCrane());				
			}
		}
	}

	/**
	 * Choices returned by returnToInitialPositionPolicy. They are read by the done listener and by
	 * isReturnNeeded.
	 */
	public enum CraneReleaseMovingPolicy
	{
		MP_STAYS_WHERE_IT_IS,
		MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS
	}

	/**
	 * Set by getTopBlock, which doCreate and setupPlainVariables_xjal call. It must exist before
	 * the first agent arrives, because releaseAgent passes it into every release request.
	 */
	private ReleaseCrane<T>.ReleaseRequestDoneListener requestDoneListener;
	/**
	 * Descriptor map built once for the class and returned by getElementDesciptors to every
	 * instance.
	 */
	@MireMexInternalCodegenAPI private static Map<String, com.miremex.engine.elements.IElementDescriptor> elementDescriptors = createElementDescriptors(ReleaseCrane.class);

	
	/**
	 * Scale shared by all instances, returned by getScale.
	 */
	@MireMexCustomProposalPriority(type = MireMexCustomProposalPriority.Type.STATIC_ELEMENT) public static final com.miremex.engine.Scale scale = new com.miremex.engine.Scale(10D);

	/**
	 * Aliases of the enum values, so subclasses and policy code can name them without the enum
	 * prefix.
	 */
	public static final CraneReleaseMovingPolicy MP_STAYS_WHERE_IT_IS = CraneReleaseMovingPolicy.MP_STAYS_WHERE_IT_IS;
	public static final CraneReleaseMovingPolicy MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS = CraneReleaseMovingPolicy.MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS;
	/**
	 * Embedded block that actually receives the agents. It is created in initStructure, created
	 * and started from doCreate and doStart, and finished and destroyed along with this block.
	 */
	public com.miremex.libraries.processmodeling.PlainTransfer<T> plainTransfer;
	@MireMexInternalCodegenAPI protected static final int _STATECHART_COUNT_xjal = 0;


	/**
	 * Font for the out counter; the in counter reuses the same instance.
	 */
	@MireMexInternalCodegenAPI protected static final java.awt.Font _iconInfoOut_Font = new java.awt.Font("SansSerif", 0, 10);

	@MireMexInternalCodegenAPI protected static final java.awt.Font _iconInfoIn_Font = _iconInfoOut_Font;
	/**
	 * Shape ids used by onShapeClick to tell which icon shape was clicked; the next free id
	 * follows the last one.
	 */
	@MireMexInternalCodegenAPI protected static final int _iconInfoOut = 2;
	@MireMexInternalCodegenAPI protected static final int _iconInfoIn = 3;
	@MireMexInternalCodegenAPI protected static final int _iconInfo = 4;
	@MireMexInternalCodegenAPI protected static final int _rectangle = 5;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButton = 6;
	@MireMexInternalCodegenAPI protected static final int _iconInfoButtonLine = 7;
	@MireMexInternalCodegenAPI protected static final int _polyline = 8;
	@MireMexInternalCodegenAPI protected static final int _line = 9;
	@MireMexInternalCodegenAPI protected static final int _arc = 10;
	@MireMexInternalCodegenAPI protected static final int _iconOval3 = 11;
	@MireMexInternalCodegenAPI protected static final int _polyline1 = 12;
	@MireMexInternalCodegenAPI protected static final int _iconMnemonic = 13;
	@MireMexInternalCodegenAPI protected static final int _SHAPE_NEXT_ID_xjal = 14;
	protected com.miremex.engine.presentation.ShapeText iconInfoOut;
	protected com.miremex.engine.presentation.ShapeText iconInfoIn;
	protected com.miremex.engine.presentation.ShapeGroup iconInfo;
	protected com.miremex.engine.presentation.ShapeRectangle rectangle;
	protected com.miremex.engine.presentation.ShapePolyLine iconInfoButton;
	protected com.miremex.engine.presentation.ShapeLine iconInfoButtonLine;
	protected com.miremex.engine.presentation.ShapePolyLine polyline;
	protected com.miremex.engine.presentation.ShapeLine line;
	protected com.miremex.engine.presentation.ShapeArc arc;
	protected com.miremex.engine.presentation.ShapeOval iconOval3;
	protected com.miremex.engine.presentation.ShapePolyLine polyline1;
	protected com.miremex.engine.presentation.ShapeGroup iconMnemonic;
	
	/**
	 * Level that holds this block's presentation, created in createLevels and initialized in
	 * doCreate.
	 */
	protected com.miremex.engine.markup.Level level;

	/**
	 * The parent's levels followed by this block's own level, as assembled in createLevels.
	 */
	private com.miremex.engine.markup.Level[] levels;

	//----------------------ports-------------------
	public com.miremex.engine.FlowchartMappedPort in = new com.miremex.engine.FlowchartMappedPort(this);
	/**
	 * Both ports are mapped in doCreate onto the embedded block's ports, so their counts reflect
	 * traffic through plainTransfer. The icon counters and toString display these counts.
	 */
	public com.miremex.engine.FlowchartMappedPort out = new com.miremex.engine.FlowchartMappedPort(this);

	/**
	 * References to enclosing blocks, filled in by onStructureReady. They are transient and
	 * serialized as references, so they are rebuilt when the owner changes instead of being
	 * copied.
	 */
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient MoveByCrane moveByCrane;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Store store;
	@MireMexCustomSerialization(MireMexCustomSerializationMode.REFERENCE)
	public transient Retrieve retrieve;

	/**
		Defines where the crane moves when its release request is done.	<br>
		<ul><li><i>Returns to initial position if no other tasks</i> means that if there are no tasks for the crane,
			it moves to its initial position.
		</li><li><i>Stays where it is</i> means that the crane stays at its current position.
		</li></ul>
	 *
	 */
	public CraneReleaseMovingPolicy returnToInitialPositionPolicy(com.miremex.engine.markup.Crane crane)
	{
		// Policy per crane. The value returned here makes the done listener register the crane out
		// of cycle, and it makes isReturnNeeded answer false.
		return MP_STAYS_WHERE_IT_IS;
	}

// onEnter method -----------------------
	public void onEnter(T agentHere) {}
//onExit method -----------------------
	public void onExit(T agentHere) {}
//public safeHeight method -----------------------

	/**
		The height used by the crane when it moves back to its initial position.
	 *
	 */
	@com.miremex.engine.MireMexCustomProposalType(com.miremex.engine.MireMexCustomProposalType.Label.METER)
	public double safeHeight(T agent, com.miremex.engine.markup.Crane crane)
	{

		// Default height in meters for the homing move, used only when the return policy sends the
		// crane home.
		return 1D;
	}
/**
 * Converts the meter value from the two-argument overload into the requested unit. With METER as
 * the target, which is what the done listener passes, the value is returned unchanged, so the
 * default is 1.
 */
public final double safeHeight(T agent, com.miremex.engine.markup.Crane crane, com.miremex.engine.LengthUnits _targetUnits)
	{
		return com.miremex.engine.LengthUnits.METER.convertTo(safeHeight(agent, crane), _targetUnits);
	}
	@com.miremex.engine.MireMexInternalCodegenAPI
	public com.miremex.engine.LengthUnits getUnitsForCodeOf_safeHeight() { return com.miremex.engine.LengthUnits.METER; }
	@com.miremex.engine.MireMexInternalCodegenAPI
	public com.miremex.engine.LengthUnits getUnitsOf_safeHeight()
	{
		return com.miremex.engine.LengthUnits.METER;
	}

	

//onRelease method -----------------------
	public void onRelease(T agentHere, com.miremex.engine.markup.Crane crane) {}

	
	/**
	 * No parameters of its own to reset, so only the parent's defaults are applied.
	 */
	public void setParametersToDefaultValues()
	{
		super.setParametersToDefaultValues();
			
	}


	//------ fields descriptors collection -------
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public Map<String, com.miremex.engine.elements.IElementDescriptor> getElementDesciptors ()
	{
		return elementDescriptors;
	}
	@Override public com.miremex.engine.Scale getScale ()
	{
		return scale;
	}
	
	@Override public String getNameOf(com.miremex.engine.Agent agent)
	{
		// Names the embedded block by identity; every other agent is named by the parent.
		if (agent == plainTransfer)
			return "plainTransfer";
		return super.getNameOf(agent);
	}
	@Override public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.Agent agent)
	{
		return super.getAnimationSettingsOf(agent);
	}
	@Override public String getNameOf(com.miremex.engine.AgentList<?> list)
	{
		return super.getNameOf(list);
	}
	@Override public com.miremex.engine.presentation.AgentAnimationSettings getAnimationSettingsOf(com.miremex.engine.AgentList<?> list)
	{
		return super.getAnimationSettingsOf(list);
	}

	


	protected com.miremex.libraries.processmodeling.PlainTransfer<T> instantiate_plainTransfer_xjal()
	{
		// The anonymous subclass reroutes the embedded block's entry hook, so every agent that
		// enters plainTransfer is released at that moment.
		return new com.miremex.libraries.processmodeling.PlainTransfer<T>(getEngine(),this,null)
		{
			@Override public void onEnter(T agent)
			{
				releaseAgent(this,agent);
			}


		};
	}
	
	private void configureTableInput(com.miremex.libraries.processmodeling.PlainTransfer<T> embeddedBlock, com.miremex.engine.database.TableInput input)
	{

	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	private void configureTableInputMapping(com.miremex.libraries.processmodeling.PlainTransfer<T> embeddedBlock, com.miremex.engine.database.TableInput input)
	{

	}
	
	
		
	/**
	 * The order of steps matters. The crane is read and the controller is looked up while the
	 * agent's extension still holds the crane, because getCraneController reads it from there. Old
	 * tasks tied to the agent are discarded before the release request is created. The crane is
	 * detached and the request registered before the crane link is cleared. onRelease still
	 * receives the crane, while onExit runs after the agent no longer references it.
	 */
	private void releaseAgent(com.miremex.libraries.processmodeling.PlainTransfer<T> block,T agent) {
		onEnter(agent);
		
		Crane crane = CraneItemExtension.of(agent).getCrane();
		if (crane == null)
		{
			// Reports a model error when an agent reaches this block without holding a crane.
			error(Messages.ErrorMessage.AGENT_DOES_NOT_HAVE_SEIZED_CRANE.format(agent));
		}
		ICraneController controller = getCraneController(agent);

		controller.discardAssociatedTasks(agent);
		ICraneReleaseRequest request = controller
				.createReleaseRequest(agent,crane, requestDoneListener);
		controller.detachAgent(request.getCrane(), false);
		controller.registerReleaseRequest(request);
		onRelease(agent, crane);
		CraneItemExtension.of(agent).setCrane(null);
		onExit(agent);
	}
	/**
	 * Resolves the controller from the crane stored on the agent, so it must be called before that
	 * link is set to null.
	 */
	private ICraneController getCraneController(Agent agent)
	{
		return getSettings().getController(CraneItemExtension.of(agent).getCrane());
	}


	@Override
	@com.miremex.engine.MireMexInternalAPI
	public boolean isReturnNeeded(com.miremex.engine.markup.Crane crane) {
		// Answers the same question the done listener asks, so callers elsewhere can learn from
		// the policy whether the crane will head home after a release.
		if (returnToInitialPositionPolicy(crane) == MP_RETURNS_TO_INITIAL_POSITION_IF_NO_OTHER_TASKS)
			return true;
		return false;
	}
	@Override  public String toString()
	{
		// Produces the full name followed by the port counts, for example a block that has
		// admitted 3 agents and passed on 2 gives "name: ReleaseCrane", then "  In: 3" and "  Out:
		// 2" on separate lines.
		return new StringBuilder(String.valueOf(getFullName()))
			.append(": ReleaseCrane\n")
			.append("  In: ").append(in.count()).append("\n")
			.append("  Out: ").append(out.count()).append("\n").toString();
	}
	
	/**
	 * Validates a safe height in meters against the crane's height in meters. NaN and infinite
	 * values are reported first. A value equal to the crane height passes, so with a crane height
	 * of 8 a value of 8 is accepted and 8.5 is reported.
	 */
	private void checkSafeHeight(double value,Crane crane) {
		double craneHeight = crane.getCraneHeight(com.miremex.engine.LengthUnits.METER);
		if (Double.isNaN(value) || Double.isInfinite(value))
		{
			error(Messages.ErrorMessage.INVALID_PARAMETER_VALUE.format("safeHeight",value));
		}
		if (value > craneHeight)
		{

			error(Messages.ErrorMessage.PARAMETER_MUST_BE_LESSER_THAN.format("safeHeight","craneHeight"));

		}
		
	}

	@com.miremex.engine.MireMexInternalAPI
	public com.miremex.libraries.processmodeling.InPort getInPort(com.miremex.engine.Port<?, ?> port)
	{
		// Incoming ports are resolved by the embedded block, because that block owns the real
		// input behind the mapped in port.
		return plainTransfer.getInPort(port);
	}


	private double currentTime()
	{
		return time();
	}


	@com.miremex.engine.MireMexInternalCodegenAPI
	@Override
	public boolean isPublicPresentationDefined()
	{
		return super.isPublicPresentationDefined();
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	@Override
	public boolean isEmbeddedAgentPresentationVisible(com.miremex.engine.Agent agent)
	{
		return super.isEmbeddedAgentPresentationVisible(agent);
	}

	
	/**
	 * Point offsets relative to the button's origin at (10, -15), tracing a triangle through
	 * (0,0), (10,10) and (10,0).
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDX_xjal()
	{
		return new double[] {0.0,10.0,10.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDY_xjal()
	{
		return new double[] {0.0,10.0,0.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _iconInfoButton_pointsDZ_xjal()
	{
		return new double[] {0.0,0.0,0.0};
	}

	/**
	 * A single horizontal segment 14 units long.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDX_xjal()
	{
		return new double[] {0.0,14.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDY_xjal()
	{
		return new double[] {0.0,0.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline_pointsDZ_xjal()
	{
		return new double[] {0.0,0.0};
	}

	/**
	 * Three points, (0,0), (5,6) and (10,0), forming a V shape.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDX_xjal()
	{
		return new double[] {0.0,5.0,10.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDY_xjal()
	{
		return new double[] {0.0,6.0,0.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI protected static final double[] _polyline1_pointsDZ_xjal()
	{
		return new double[] {0.0,0.0,0.0};
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	private void addLevelElements() {
		// The level has no extra elements; it is only populated with the empty set.
		this.level.addAll(new com.miremex.engine.markup.LevelElement[]{});
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	@Override public boolean onShapeClick(int pressedId, int level, double clickX, double clickY)
	{
		// Clicking the counter group hides the counters, and clicking the info button toggles
		// them. The rectangle case returns true, both counter cases return false, and every other
		// id is handled by the parent.
		switch (pressedId)
		{
			case _iconInfo:
			{
				final ShapeGroup pressed = iconInfo;

				setCountersVisible(false);

				return false;
			}
			case _rectangle:
			{
				final ShapeRectangle pressed = rectangle;

				return true;
			}
			case _iconInfoButton:
			{
				final ShapePolyLine pressed = iconInfoButton;

				if (!isCountersVisible())
				{
					setCountersVisible(true);
				}
				else
				{
					setCountersVisible(false);
				}
				return false;
			}
			default:
				return super.onShapeClick(pressedId, level,  clickX, clickY);
		}
	}


					@com.miremex.engine.MireMexInternalCodegenAPI

		private void updateOutCountText(com.miremex.engine.presentation.ShapeText owner)
		{
			// Places the out count at x = 41 and refreshes it from the out port on every update.
			owner.setX(41);
			owner.setY(0);
			owner.setText(out.count());

		}


					@com.miremex.engine.MireMexInternalCodegenAPI

		private void updateInCountText(com.miremex.engine.presentation.ShapeText owner)
		{
			// Places the in count at x = -1 and refreshes it from the in port on every update.
			owner.setX(-1);
			owner.setY(0);
			owner.setText(in.count());

		}


					@com.miremex.engine.MireMexInternalCodegenAPI

		private void updateCountersVisibility(com.miremex.engine.presentation.ShapeGroup owner)
		{
			// Group visibility follows the shared counters flag that onShapeClick toggles.
			owner.setVisible(isCountersVisible());

		}


					@com.miremex.engine.MireMexInternalCodegenAPI

		private void updateRectangleColor(com.miremex.engine.presentation.ShapeRectangle owner)
		{
			// The fill color follows whether the embedded block's input currently counts more than
			// zero agents.
			owner.setFillColor(com.miremex.libraries.material_handling.ConveyPresentationUtils.fillColor((plainTransfer.in.count()>0)));

		}


					@com.miremex.engine.MireMexInternalCodegenAPI

		private void updatePolyLineFill(com.miremex.engine.presentation.ShapePolyLine owner)
		{
			owner.setFillColor(com.miremex.libraries.material_handling.ConveyPresentationUtils.infoButtonColor);

		}


					@com.miremex.engine.MireMexInternalCodegenAPI

		private void updateLineColor(com.miremex.engine.presentation.ShapeLine owner)
		{
			owner.setColor(com.miremex.engine.presentation.ColorConstants.white);

		}



	public com.miremex.engine.markup.Level[] getLevels()
	{
		return this.levels;
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	private void onLevelsCreated() {
		// Creates the individual icon shapes. It is called from createLevels and must run before
		// onBeforeInit, which groups these shape objects. The counter texts and the rectangle
		// override updateDynamicProperties so that the update helpers run on every redraw.
		this.iconInfoOut = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, true, 30.0, 0.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.blue,"0", _iconInfoOut_Font, ALIGNMENT_LEFT) {
			@Override public void updateDynamicProperties() {
				updateOutCountText(this);

				super.updateDynamicProperties();
			}


		};

		this.iconInfoIn = new com.miremex.engine.presentation.ShapeText(SHAPE_DRAW_2D, true, 10.0, 0.0, 0.0, 0.0, com.miremex.engine.presentation.ColorConstants.blue,"0", _iconInfoIn_Font, ALIGNMENT_RIGHT) {
			@Override public void updateDynamicProperties() {
				updateInCountText(this);

				super.updateDynamicProperties();
			}


		};

		this.rectangle = new com.miremex.engine.presentation.ShapeRectangle(SHAPE_DRAW_2D, true, -20.0, -15.0, 0.0, 0.0, null, com.miremex.engine.presentation.ColorConstants.purple, 40.0, 30.0, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override public void updateDynamicProperties() {
				updateRectangleColor(this);

				super.updateDynamicProperties();
			}

				 
			@com.miremex.engine.MireMexInternalCodegenAPI
			@Override public boolean onClick(double clickX, double clickY) {
				return ReleaseCrane.this.onShapeClick(_rectangle,0, clickX, clickY);
			}

		};

		this.iconInfoButton = new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 10.0, -15.0, 0.0, null, com.miremex.engine.presentation.ColorConstants.purple, 3, _iconInfoButton_pointsDX_xjal(), _iconInfoButton_pointsDY_xjal(), _iconInfoButton_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID) {
			@Override public void updateDynamicProperties() {
				updatePolyLineFill(this);

				super.updateDynamicProperties();
			}

				 
			@com.miremex.engine.MireMexInternalCodegenAPI
			@Override public boolean onClick(double clickX, double clickY) {
				return ReleaseCrane.this.onShapeClick(_iconInfoButton,0, clickX, clickY);
			}

		};

		this.iconInfoButtonLine = new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, 10.0, -15.0, 0.0, com.miremex.engine.presentation.ColorConstants.white, 10.0, 10.0, 0.0, 1.0, 10.0, LINE_STYLE_SOLID) {
			@Override public void updateDynamicProperties() {
				updateLineColor(this);

				super.updateDynamicProperties();
			}


		};

		// The shapes from here on have no dynamic updates; they are fixed parts of the icon
		// drawing.
		this.polyline =
														new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, -15.0, -10.0, 0.0, com.miremex.engine.presentation.ColorConstants.white, null, 2, _polyline_pointsDX_xjal(), _polyline_pointsDY_xjal(), _polyline_pointsDZ_xjal(), false, 10.0, 2.0, LINE_STYLE_SOLID);

		this.line =
														new com.miremex.engine.presentation.ShapeLine(SHAPE_DRAW_2D, true, -6.0, -7.0, 0.0, com.miremex.engine.presentation.ColorConstants.white, -5.0, 0.0, 0.0, 2.0, 10.0, LINE_STYLE_SOLID);

		this.arc =
														new com.miremex.engine.presentation.ShapeArc(SHAPE_DRAW_2D, true, -9.0, -1.0, 0, 4.71238898038468985770, com.miremex.engine.presentation.ColorConstants.white, null, 3.0, 3.0, 10.0, 0.0, 0, 4.36332312998582412911, 2.0, LINE_STYLE_SOLID);

		this.iconOval3 = new com.miremex.engine.presentation.ShapeOval(SHAPE_DRAW_2D, true, -9.0, 10.0, 0.0, 0.0, null, com.miremex.engine.presentation.ColorConstants.white, 2.5, 2.5, 10.0, 1.0, LINE_STYLE_SOLID);

		this.polyline1 =
														new com.miremex.engine.presentation.ShapePolyLine(SHAPE_DRAW_2D, true, 3.0, -2.0, 0.0, null, com.miremex.engine.presentation.ColorConstants.white, 3, _polyline1_pointsDX_xjal(), _polyline1_pointsDY_xjal(), _polyline1_pointsDZ_xjal(), true, 10.0, 1.0, LINE_STYLE_SOLID);


	}


	@com.miremex.engine.MireMexInternalCodegenAPI
	private void onBeforeInit() {
		// Groups the two counter texts so that they can be shown or hidden together. A click on
		// the group is routed to onShapeClick.
		this.iconInfo = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 330.0, -200.0, 0.0, 0.0, new Object[]{iconInfoOut, iconInfoIn}) {
			@Override public void updateDynamicProperties() {
				updateCountersVisibility(this);

				super.updateDynamicProperties();
			}

				 
			@com.miremex.engine.MireMexInternalCodegenAPI
			@Override public boolean onClick(double clickX, double clickY) {
				return ReleaseCrane.this.onShapeClick(_iconInfo,0, clickX, clickY);
			}

		};

		// Collects the eight drawing shapes created in onLevelsCreated into a single icon group.
		this.iconMnemonic = new com.miremex.engine.presentation.ShapeGroup(this, SHAPE_DRAW_2D, true, 350.0, -200.0, 0.0, 0.0, new Object[]{rectangle, iconInfoButton, iconInfoButtonLine, polyline, line, arc, iconOval3, polyline1});
	}

	@com.miremex.engine.MireMexInternalCodegenAPI
	private void onInitDone()
	{
	}

	/**
	 * Creates this block's level and appends it to the parent's levels before building the shapes
	 * that onBeforeInit groups later.
	 */
	private void createLevels() {

		this.level =
			new com.miremex.engine.markup.Level(this,"level", SHAPE_DRAW_2D3D, 0.0,true,true);

		this.levels = com.miremex.engine.UtilitiesArray.concatenateArrays(super.getLevels(), new com.miremex.engine.markup.Level[]{this.level});
		onLevelsCreated();

	}

	@com.miremex.engine.MireMexInternalCodegenAPI @Override
	public com.miremex.engine.presentation.ShapeTopLevelPresentationGroup getPresentationShape()
	{
		return this.presentation;
	}
		
	@com.miremex.engine.MireMexInternalCodegenAPI @Override
	public com.miremex.engine.presentation.ShapeModelElementsGroup getModelElementsShape()
	{
		return this.icon;
	}


	@com.miremex.engine.MireMexInternalCodegenAPI @Override
	public String getNameOf(com.miremex.engine.Port<?, ?> port)
	{
		if (port == in)
			return "in";
		if (port == out)
			return "out";

		return super.getNameOf(port);
	}


	/**
	 * Builds the structure right away, so the embedded block, the level and the enclosing
	 * references exist before doCreate runs.
	 */
	public ReleaseCrane(com.miremex.engine.Engine engine, com.miremex.engine.Agent _owner, com.miremex.engine.AgentList<? extends  ReleaseCrane> population){
		super(engine, _owner, population);

		//----- structure ------
		initStructure();
		
	}

	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void onOwnerChanged_xjal()
	{
		super.onOwnerChanged_xjal();
		// Recomputes the enclosing block references, because they depend on the owner that just
		// changed.
		onStructureReady();
	}

	@com.miremex.engine.MireMexInternalCodegenAPI 
	@Override public void instantiateBaseStructure_xjal()
	{
		// The parent builds its own structure first, and then this block's structure is rebuilt on
		// top of it.
		super.instantiateBaseStructure_xjal();
		initStructure();
	}
	/**
	 * Creates the embedded block, then the levels and shapes, and then resolves the enclosing
	 * blocks from the current owner.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void initStructure()
	{
		//complex embedded								
			this.plainTransfer = instantiate_plainTransfer_xjal();		 
		
		//----- levels -----
		createLevels();

		onStructureReady();
		
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI
	private void onStructureReady()
	{
		//pointers to the enclosing blocks
		{
			// Each lookup below starts from the direct owner.
			Agent potentialModelBlock = getOwner();
			if (potentialModelBlock instanceof MoveByCrane)
			{
				this.moveByCrane = (MoveByCrane)potentialModelBlock;
			}
			else
				this.moveByCrane = null;
		}
		{
			Agent potentialModelBlock = getOwner();
			if (potentialModelBlock instanceof Store)
			{
				// Precedence: a Store owner, then the Store of a MoveByCrane owner. In the final
				// branch get_Store yields null, because both of the cases it checks are already
				// ruled out at that point.
				this.store = (Store)potentialModelBlock;
			}
			else if ((this.moveByCrane != null))
			{
				this.store = this.moveByCrane.get_Store();
			}
			else
			{
				this.store = this.get_Store();
			}
		}
		{
			// Retrieve is reachable only through a MoveByCrane owner; without one, get_Retrieve
			// returns null as well.
			if ((this.moveByCrane != null))
			{
				this.retrieve = this.moveByCrane.get_Retrieve();
			}
			else
			{
				this.retrieve = this.get_Retrieve();
			}
		}

			}

	
		public ReleaseCrane(){}
	
	@SuppressWarnings("unused")
	
	@com.miremex.engine.MireMexInternalCodegenAPI private void resetPlainVariables()
	{
	}
	
	/**
	 * Order of setup: create the listener, group the shapes, initialize the level and the
	 * presentation, install the icon groups, create the embedded block, then map the ports onto
	 * its ports and apply initial conditions. The ports can only be mapped after plainTransfer has
	 * been created as embedded.
	 */
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void doCreate()
	{
		super.doCreate();
		
		resetPlainVariables();
		
		getTopBlock();
		
		java.util.Map<Object,Object> collectionsMap = getRootAgent().ext(com.miremex.engine.ExtRootModelAgent.class).getCustomObject("UsdCollections",()->new java.util.LinkedHashMap<Object,Object>());
		
		onBeforeInit();


		//----- predefined levels -----
		addLevelElements();
		this.level.initialize();
		this.presentation.initialize_xjal(false, false, new Object[]{this.level});
		
		this.presentation.getConfiguration3D().setBackgroundColor(com.miremex.engine.presentation.ColorConstants.silver);
		
		resetPlainVariables();

		//Custom presentation

		this.icon.initialize_xjal((com.miremex.engine.presentation.ModelElementDescriptorUtils[])getElementProperty("com.miremex.libraries.material_handling.ReleaseCrane.icon","modelElementDescriptors"),true, true, new Object[]{iconInfo, iconMnemonic});
		// Shifts the icon relative to its shapes, which are placed around (330, -200) and (350,
		// -200).
		this.icon.setIconOffsets(330.0, -210.0);			

		this.configureTableInput(this.plainTransfer, null);
	
		this.configureTableInputMapping(this.plainTransfer, null);

		this.plainTransfer.createAsEmbedded();
 

		//Ports			
			this.in.map((com.miremex.engine.Port)plainTransfer.in);
		
			this.out.map((com.miremex.engine.Port)plainTransfer.out);

		//---- base initialization of variables
		setupInitialConditions_xjal(ReleaseCrane.class);
		
		


		onInitDone();
		
	}
	
	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void doStart()
	{
		super.doStart();
		
		// The embedded block starts only after this block's own start.
		this.plainTransfer.startAsEmbedded();
  
	}
	
		@com.miremex.engine.MireMexInternalCodegenAPI @Override public void setupPlainVariables_xjal()
	{
		super.setupPlainVariables_xjal();

		getTopBlock();
		
	}
		@com.miremex.engine.MireMexInternalCodegenAPI
	private void getTopBlock()
	{
		// Each call replaces the listener. Requests filed earlier keep the listener they were
		// created with.
		this.requestDoneListener = new ReleaseRequestDoneListener();
	}

	public com.miremex.libraries.material_handling.MoveByCrane get_MoveByCrane()
	{

		// Returns the owner only when it is a MoveByCrane; a MoveByCrane further up the ownership
		// chain is not searched.
		Agent potentialModelBlock = getOwner();
		if (potentialModelBlock instanceof com.miremex.libraries.material_handling.MoveByCrane)
		{
			return (com.miremex.libraries.material_handling.MoveByCrane)potentialModelBlock;
		}

		return null;
	}

	public com.miremex.libraries.material_handling.Store get_Store()
	{

		// Checks a Store owner first, then falls back to the Store known by a MoveByCrane owner,
		// and returns null otherwise.
		Agent potentialModelBlock = getOwner();
		if (potentialModelBlock instanceof com.miremex.libraries.material_handling.Store)
		{
			return (com.miremex.libraries.material_handling.Store)potentialModelBlock;
		}
		else
		{
			com.miremex.libraries.material_handling.MoveByCrane topOwner_Store = get_MoveByCrane();
			if (topOwner_Store != null)
			{
				com.miremex.libraries.material_handling.Store out = topOwner_Store.get_Store();
				if (out != null)
					return out;
			}

		}

		return null;
	}

	public com.miremex.libraries.material_handling.Retrieve get_Retrieve()
	{

		// Only a MoveByCrane owner can supply a Retrieve; otherwise the method returns null.
		com.miremex.libraries.material_handling.MoveByCrane topOwner_Retrieve = get_MoveByCrane();
		if (topOwner_Retrieve != null)
		{
			com.miremex.libraries.material_handling.Retrieve out = topOwner_Retrieve.get_Retrieve();
			if (out != null)
				return out;
		}

		return null;
	}

	@Override public java.util.List<Object> getEmbeddedObjects()
	{
		java.util.List<Object> embeddedObjects = super.getEmbeddedObjects();
		// Starts a new list when the parent reports none, so the embedded block is always
		// included.
		if (embeddedObjects == null) embeddedObjects = new java.util.LinkedList<>();

		embeddedObjects.add(plainTransfer);
		return embeddedObjects;
	}

	@Override public com.miremex.engine.AgentList<? extends ReleaseCrane> getPopulation() { return (com.miremex.engine.AgentList<? extends ReleaseCrane>) super.getPopulation(); }	
		
	@Override public java.util.List<? extends ReleaseCrane> agentsInRange(double range) { return ((java.util.List<? extends ReleaseCrane>) super.agentsInRange(range)); }


	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void onDestroy()
	{
		// Releases both ports and the embedded block before the parent tears down this block.
		in.onDestroy();
		out.onDestroy();
		this.plainTransfer.onDestroy();
		super.onDestroy();
	}

	

	@com.miremex.engine.MireMexInternalCodegenAPI @Override public void doFinish()
	{
		super.doFinish();
		
		
		// The embedded block finishes after this block's own finish.
		plainTransfer.doFinish();
	}

}
