package com.miremex.components.dnd.list;

import com.miremex.objectmodel.support.dnd.ObjectTransfer;

import java.util.Collection;
import java.util.List;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Drag and drop in a list of rows, each row a control of the container: a row is dragged to another
 * place in the list (a move, reported by {@link #onDragFinished}), and in addition mode objects
 * dragged from elsewhere ({@link DNDTransferData}) are dropped between the rows; the drag's source
 * then reads {@link #isDroppedInside()} and {@link #getDNDToIndex()}. A line shows where a drop goes.
 */
public abstract class DNDSupport<T> {

	private static final Transfer[] TRANSFERS = { ObjectTransfer.getInstance() };

	private final Supplier<Composite> container;
	private final Supplier<List<T>> elements;
	private final Function<T, Control> rowOf;

	private boolean showFeedback = true;
	private boolean additionMode;
	private boolean droppedInside;
	private int dndToIndex = -1;
	private int feedbackY = -1;
	private T dragged;
	private Composite containerWithTarget;

	/**
	 * @param container the composite that holds the rows
	 * @param elements  the list's elements, in the order of their rows
	 * @param rowOf     the row of an element
	 */
	public DNDSupport(Supplier<Composite> container, Supplier<List<T>> elements, Function<T, Control> rowOf) {
		this.container = container;
		this.elements = elements;
		this.rowOf = rowOf;
	}

	/**
	 * A row was dropped at another place of the list.
	 */
	public abstract void onDragFinished(Object movedElement, int oldIndex, int newIndex);

	/**
	 * @return whether the object may be dropped here: by default, whether it is one of the list's
	 *         own elements
	 */
	protected boolean isValidObject(Object object) {
		return elements.get().contains(object);
	}

	/**
	 * Makes the row at the index draggable within the list and a place to drop on.
	 */
	public void addDND(Control row, int index) {
		DragSource source = new DragSource(row, DND.DROP_MOVE);
		source.setTransfer(TRANSFERS);
		source.addDragListener(new DragSourceAdapter() {
			@Override
			public void dragStart(DragSourceEvent event) {
				List<T> list = elements.get();
				additionMode = false;
				dragged = index < list.size() ? list.get(index) : null;
				event.doit = dragged != null;
			}

			@Override
			public void dragSetData(DragSourceEvent event) {
				event.data = dragged;
			}

			@Override
			public void dragFinished(DragSourceEvent event) {
				dragged = null;
				clearFeedback();
			}
		});
		addDropTarget(row);
		Composite composite = container.get();
		if (composite != containerWithTarget && composite.getData(DND.DROP_TARGET_KEY) == null) {
			containerWithTarget = composite;
			addDropTarget(composite);
		}
	}

	private void addDropTarget(Control control) {
		DropTarget target = new DropTarget(control, DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_DEFAULT);
		target.setTransfer(TRANSFERS);
		target.addDropListener(new DropTargetAdapter() {
			@Override
			public void dragEnter(DropTargetEvent event) {
				dragOver(event);
			}

			@Override
			public void dragOver(DropTargetEvent event) {
				if (!isValid(additionMode ? DNDTransferData.getInstance().getData() : dragged)) {
					event.detail = DND.DROP_NONE;
					clearFeedback();
					return;
				}
				event.detail = additionMode ? DND.DROP_COPY : DND.DROP_MOVE;
				event.feedback = DND.FEEDBACK_SCROLL;
				showAt(indexAt(event.x, event.y));
			}

			@Override
			public void dragLeave(DropTargetEvent event) {
				clearFeedback();
			}

			@Override
			public void drop(DropTargetEvent event) {
				int index = indexAt(event.x, event.y);
				clearFeedback();
				if (additionMode) {
					droppedInside = true;
					dndToIndex = index;
				} else if (dragged != null) {
					int oldIndex = elements.get().indexOf(dragged);
					int newIndex = index > oldIndex ? index - 1 : index;
					if (oldIndex >= 0 && newIndex != oldIndex) {
						onDragFinished(dragged, oldIndex, newIndex);
					}
				}
			}
		});
	}

	private boolean isValid(Object data) {
		if (data instanceof Collection<?> collection) {
			return !collection.isEmpty() && collection.stream().allMatch(this::isValidObject);
		}
		return data != null && isValidObject(data);
	}

	/**
	 * @return the place between the rows at the display point: the number of rows whose middle lies
	 *         above it
	 */
	private int indexAt(int displayX, int displayY) {
		Point point = container.get().toControl(displayX, displayY);
		int index = 0;
		for (T element : elements.get()) {
			Rectangle bounds = rowOf.apply(element).getBounds();
			if (point.y < bounds.y + bounds.height / 2) {
				break;
			}
			index++;
		}
		return index;
	}

	private void showAt(int index) {
		List<T> list = elements.get();
		int y;
		if (list.isEmpty()) {
			y = 0;
		} else if (index < list.size()) {
			y = rowOf.apply(list.get(index)).getBounds().y;
		} else {
			Rectangle last = rowOf.apply(list.get(list.size() - 1)).getBounds();
			y = last.y + last.height;
		}
		if (y != feedbackY) {
			feedbackY = y;
			container.get().redraw();
		}
	}

	private void clearFeedback() {
		if (feedbackY >= 0) {
			feedbackY = -1;
			Composite composite = container.get();
			if (!composite.isDisposed()) {
				composite.redraw();
			}
		}
	}

	/**
	 * @return the painter of the line that shows where a drop goes
	 */
	public PaintListener getFeedbackListener() {
		return event -> {
			if (showFeedback && feedbackY >= 0) {
				event.gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_SELECTION));
				event.gc.setLineWidth(2);
				event.gc.drawLine(0, feedbackY, container.get().getClientArea().width, feedbackY);
			}
		};
	}

	public void setShowFeedback(boolean showFeedback) {
		this.showFeedback = showFeedback;
	}

	/**
	 * The next drop brings objects from elsewhere ({@link DNDTransferData}) instead of moving a row.
	 */
	public void setAdditionMode() {
		additionMode = true;
	}

	public boolean isDroppedInside() {
		return droppedInside;
	}

	public void setDroppedInside(boolean droppedInside) {
		this.droppedInside = droppedInside;
	}

	/**
	 * @return the place between the rows where the last addition was dropped
	 */
	public int getDNDToIndex() {
		return dndToIndex;
	}
}
