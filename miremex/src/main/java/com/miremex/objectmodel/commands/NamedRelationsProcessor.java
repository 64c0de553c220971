package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.IContainer;
import com.miremex.objectmodel.elements.OMAbstractModelElement;
import com.miremex.objectmodel.elements.graphical.OMAbstractGraphicalElement;
import com.miremex.objectmodel.elements.graphical.markup.OMAbstractMarkup;
import com.miremex.objectmodel.elements.graphical.markup.material.OMOverheadCrane;
import com.miremex.objectmodel.elements.graphical.markup.material.OverheadCraneBridge;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.AbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.Escalator;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMAbstractQueuePath;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMEscalatorGroup;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.OMServiceWithLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.QueueSerpentine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceLine;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServicePoint;
import com.miremex.objectmodel.elements.graphical.markup.pedestrian.ServiceWithLineQueueTypeEnum;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A processor of one named property of markup elements with a number of parts (services, queues,
 * escalators, crane bridges): the helpers turn a new count or kind into create and delete commands.
 */
@SuppressWarnings("rawtypes")
public abstract class NamedRelationsProcessor extends TypedRelationsProcessor {

	protected NamedRelationsProcessor(String kind) {
		super(kind);
	}

	/** A new service point of area services or point-type line services. */
	static OMServicePoint createServicePoint(IContainer parent) {
		return new ServicePoint();
	}

	/** A new service line of linear line services. */
	static OMServiceLine createServiceLine(IContainer parent) {
		return new ServiceLine();
	}

	/** A service line in the place of the given service. */
	static OMServiceLine createServiceLine(IContainer parent, OMAbstractMarkup old, boolean bidirectional) {
		ServiceLine line = new ServiceLine();
		place(line, old);
		line.setBidirectional(bidirectional);
		return line;
	}

	/** A service point in the place of the given service. */
	static OMServicePoint createServicePoint(IContainer parent, OMAbstractMarkup old) {
		ServicePoint point = new ServicePoint();
		place(point, old);
		return point;
	}

	private static void place(OMAbstractGraphicalElement element, OMAbstractMarkup old) {
		if (old instanceof OMAbstractGraphicalElement) {
			element.setX(((OMAbstractGraphicalElement) old).getX());
			element.setY(((OMAbstractGraphicalElement) old).getY());
		}
	}

	/** Creates or deletes escalators of the group to reach the given number. */
	static void resizeEscalators(OMEscalatorGroup group, int number, Collection<ICommand> commands) {
		resize((IContainer) group, group.getEscalators(), number, parent -> new Escalator(), commands);
	}

	/** Creates or deletes bridges of the crane to reach the given number. */
	static void resizeBridges(OMOverheadCrane crane, int number, Collection<ICommand> commands) {
		resize((IContainer) crane, crane.getBridges(), number, parent -> new OverheadCraneBridge(), commands);
	}

	/** Creates or deletes the forward or the reverse queues to reach the given number. */
	static void resizeQueues(OMServiceWithLine services, int number, boolean reversed, Collection<ICommand> commands) {
		ServiceWithLineQueueTypeEnum type = services.getQueueType();
		resize((IContainer) services, reversed ? services.getReversedQueues() : services.getQueues(), number,
				parent -> queue(type, reversed), commands);
	}

	/** Replaces each queue by one of the given type, keeping its direction and points. */
	@SuppressWarnings("unchecked")
	static void replaceQueues(OMServiceWithLine services, ServiceWithLineQueueTypeEnum type, Collection<ICommand> commands) {
		List<OMAbstractQueuePath> queues = new ArrayList<>(services.getQueues());
		queues.addAll(services.getReversedQueues());
		for (OMAbstractQueuePath old : queues) {
			commands.add(PropertyChangeCommandFactory.createDeleteCommand((OMAbstractModelElement) old));
			commands.add(PropertyChangeCommandFactory.createCreateCommand((IContainer) services, (CommandCallback<AbstractQueuePath>) parent -> {
				AbstractQueuePath queue = queue(type, old.isReversed());
				if (type == ServiceWithLineQueueTypeEnum.LINE ? old instanceof QueueLine : old instanceof QueueSerpentine) {
					queue.setPointList(old.getPointList());
				}
				return queue;
			}));
		}
	}

	private static AbstractQueuePath queue(ServiceWithLineQueueTypeEnum type, boolean reversed) {
		AbstractQueuePath queue = type == ServiceWithLineQueueTypeEnum.SERPENTINE ? new QueueSerpentine() : new QueueLine();
		queue.setReversed(reversed);
		return queue;
	}

	private static void resize(IContainer container, List<?> parts, int number, CommandCallback<?> create, Collection<ICommand> commands) {
		for (int i = parts.size(); i < number; i++) {
			commands.add(PropertyChangeCommandFactory.createCreateCommand(container, create));
		}
		// Deletes run from the end of the list, so the parts at lower indices keep their positions.
		for (int i = parts.size() - 1; i >= number; i--) {
			commands.add(PropertyChangeCommandFactory.createDeleteCommand((OMAbstractModelElement) parts.get(i)));
		}
	}
}
