package com.miremex.libraries.material_handling;

/*
 * More of MHLSettings: the controllers of the cranes, robots and lifts and the fail/repair
 * downtime. These members name the crane, robot and lift controllers, which come into the build
 * with the material-handling cluster; move them to the end of MHLSettings then.
 */
public class MHLSettings extends com.miremex.engine.Agent {

	/**
	 * The downtime that a crane's or lift's fail() starts and repair() stops: a failure whose task
	 * waits until the repair, where it stands.
	 */
	public final com.miremex.libraries.processmodeling.Downtime<com.miremex.engine.IMaintenanceable> fail_repair = new com.miremex.libraries.processmodeling.Downtime<com.miremex.engine.IMaintenanceable>(
			com.miremex.libraries.processmodeling.Downtime.ActivityType.ACTIVITY_FAILURE, false, com.miremex.libraries.processmodeling.Seize.DEST_ENTITY,
			com.miremex.libraries.processmodeling.Downtime.MoveBeforeDowntime.STAY_WHERE_IT_IS, com.miremex.libraries.processmodeling.MoveTo.DEST_XYZ) {
		private static final long serialVersionUID = 1L;

		@Override
		public TaskType taskType() {
			return TaskType.TASK_WAIT_CALLBACK;
		}

		/** The equipment waits for its repair, however long. */
		@Override
		public double taskDuration(com.miremex.engine.IMaintenanceable guest) {
			return 0;
		}

		/** A failure takes the equipment down at once, whatever it does, and nothing preempts it. */
		@Override
		public double priority(com.miremex.engine.IMaintenanceable guest) {
			return Double.POSITIVE_INFINITY;
		}

		@Override
		public boolean mayPreempt(com.miremex.engine.IMaintenanceable guest) {
			return true;
		}

		@Override
		public com.miremex.libraries.processmodeling.ResourcePreemptionPolicy preemptionPolicy(com.miremex.engine.IMaintenanceable guest) {
			return com.miremex.libraries.processmodeling.ResourcePreemptionPolicy.PP_TERMINATE;
		}
	};

	private final java.util.Map<com.miremex.engine.markup.Crane<?>, ICraneController> craneControllers = new java.util.LinkedHashMap<>();
	private final java.util.Map<com.miremex.engine.markup.Robot<?>, RobotController_xjal> robotControllers = new java.util.LinkedHashMap<>();
	private final java.util.Map<com.miremex.engine.markup.Lift<?>, LiftController_xjal<?>> liftControllers = new java.util.LinkedHashMap<>();

	/**
	 * Makes the controller of the crane, once: a jib crane gets its own controller, an overhead crane
	 * one controller for all its bridges.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	void bind(com.miremex.engine.markup.Crane crane) {
		if (crane instanceof com.miremex.engine.markup.OverheadCraneBridge)
			crane = ((com.miremex.engine.markup.OverheadCraneBridge) crane).getCrane();
		if (craneControllers.containsKey(crane))
			return;
		if (crane instanceof com.miremex.engine.markup.JibCrane) {
			JibCraneController_xjal controller = new JibCraneController_xjal((com.miremex.engine.markup.JibCrane) crane);
			craneControllers.put(crane, controller);
			controller.createAndStart(this);
			controller.build();
		} else {
			OverheadCraneMultiController_xjal controller = new OverheadCraneMultiController_xjal((com.miremex.engine.markup.OverheadCrane) crane);
			craneControllers.put(crane, controller);
			controller.createAndStart(this);
			controller.build();
		}
	}

	/** The controller of the crane (of its overhead crane for a bridge), made on first request. */
	public ICraneController getController(com.miremex.engine.markup.Crane<?> crane) {
		com.miremex.engine.markup.Crane<?> key = crane instanceof com.miremex.engine.markup.OverheadCraneBridge
				? ((com.miremex.engine.markup.OverheadCraneBridge) crane).getCrane() : crane;
		if (!craneControllers.containsKey(key))
			bind(key);
		return craneControllers.get(key);
	}

	/** The controller of the robot, made on first request. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public RobotController_xjal getController(com.miremex.engine.markup.Robot robot) {
		RobotController_xjal controller = robotControllers.get(robot);
		if (controller == null) {
			controller = new RobotController_xjal(robot);
			robotControllers.put(robot, controller);
			controller.createAndStart(this);
			controller.build();
		}
		return controller;
	}

	/** The controller of the lift (of its main landing), made on first request. */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public LiftController_xjal getLiftController(com.miremex.engine.markup.Lift lift) {
		if (lift.getMainLanding() != null)
			lift = lift.getMainLanding();
		LiftController_xjal controller = liftControllers.get(lift);
		if (controller == null) {
			controller = new LiftController_xjal(lift);
			liftControllers.put(lift, controller);
			controller.createAndStart(this);
			controller.build();
		}
		return controller;
	}

	/*
	 * Transporter networks (path-guided transporters): the controllers of their paths and nodes.
	 */
	@com.miremex.engine.MireMexCustomSerialization
	private transient java.util.Map<com.miremex.engine.markup.Network, TransporterNetworkSystem_xjal> networkControllers = new java.util.LinkedHashMap<>();

	/**
	 * The system that controls the network's paths and nodes, created on first request.
	 */
	TransporterNetworkSystem_xjal getNetworkController(com.miremex.engine.markup.Network network) {
		TransporterNetworkSystem_xjal system = networkControllers.get(network);
		if (system == null) {
			system = new TransporterNetworkSystem_xjal(getEngine(), this, null);
			system.markParametersAreSet();
			system.settings = this;
			system.markup = network;
			networkControllers.put(network, system);
			system.create();
			system.start();
		}
		return system;
	}

	TransporterPathController_xjal<?> getPathController(com.miremex.engine.markup.Path path) {
		return getNetworkController(path.getNetwork()).getOrCreatePathController(path);
	}

	TransporterNodeController_xjal<?> getNodeController(com.miremex.engine.markup.Node node) {
		return getNetworkController(node.getNetwork()).getOrCreateNodeController(node);
	}
}
