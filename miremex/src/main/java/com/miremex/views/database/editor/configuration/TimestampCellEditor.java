/*
 * Edits a cell holding a java.sql.Timestamp through a date picker and a time picker laid out side
 * by side. The table calls activateCell, which builds the pickers and then fills them from the
 * cell value; getEditorValue reads both pickers back into one Timestamp. The pickers are kept in
 * fields, so createEditorControl must run before setEditorValue or getEditorValue. Enter commits
 * and moves the selection down, and Escape closes the editor.
 */
package com.miremex.views.database.editor.configuration;

import java.sql.Timestamp;
import java.util.Calendar;

import org.eclipse.nebula.widgets.nattable.edit.editor.AbstractCellEditor;
import org.eclipse.nebula.widgets.nattable.selection.SelectionLayer;
import org.eclipse.nebula.widgets.nattable.style.CellStyleAttributes;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;

public class TimestampCellEditor extends AbstractCellEditor {
	private DateTime dateControl;
	private DateTime timeControl;
	private Control editorControl;

	@Override
	public Control createEditorControl(Composite parent) {
		// The composite is the control handed back to the table, and both pickers are its
		// children.
		Composite layoutComposite = new Composite(parent, SWT.NONE);
		layoutComposite.setLayout(new FormLayout());
		dateControl = createDateTimeControl(layoutComposite, SWT.DATE);
		timeControl = createDateTimeControl(layoutComposite, SWT.TIME);
		
		FormData dateLayoutData = new FormData();
		// Both pickers share the same top offset of -1, and the time picker is attached to the
		// right edge of the date picker so it sits just beside it.
		dateLayoutData.top = new FormAttachment(0, -1);
		dateLayoutData.left = new FormAttachment(0, 0);
		dateControl.setLayoutData(dateLayoutData);
		
		FormData timeLayoutData = new FormData();
		timeLayoutData.left = new FormAttachment(dateControl, 0);
		timeLayoutData.top = new FormAttachment(0, -1);
		timeControl.setLayoutData(timeLayoutData);
		return layoutComposite;
	}

	/**
	 * The style flag picks date or time mode, and DROP_DOWN is always added.
	 */
	public DateTime createDateTimeControl(final Composite parent, int datePicker) {
		DateTime control = new DateTime(parent, datePicker | SWT.DROP_DOWN);

		// cellStyle is set on the base class during activation, so this method only works once the
		// editor has been activated.
		control.setBackground(cellStyle.getAttributeValue(CellStyleAttributes.BACKGROUND_COLOR));
		control.setForeground(cellStyle.getAttributeValue(CellStyleAttributes.FOREGROUND_COLOR));
		control.setFont(cellStyle.getAttributeValue(CellStyleAttributes.FONT));

		control.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// Key events that arrive after the editor composite is disposed are ignored.
				if (parent.isDisposed()) {
					return;
				}

				switch (event.keyCode) {
				case SWT.CR:
				case SWT.KEYPAD_CR:
					// Alt+Enter neither commits nor closes, while Enter with any other modifier
					// state commits and moves the selection one row down.
					boolean editorValueChangedByUser = (event.stateMask != SWT.ALT);
					SelectionLayer.MoveDirectionEnum direction = SelectionLayer.MoveDirectionEnum.DOWN;
					if (editorValueChangedByUser) {
						TimestampCellEditor.this.commit(direction);
					}
					break;
				case SWT.ESC:
					// Escape closes without committing, and only when no modifier key is held.
					if (event.stateMask == SWT.NONE) {
						TimestampCellEditor.this.close();
					}
					break;
				}
			}
		});

		return control;
	}

	@Override
	public Object getEditorValue() {
		// Both sides use a zero-based month, so only the year needs a shift: a picker year of 2000
		// becomes 100. Milliseconds are always 0.
		return new Timestamp(dateControl.getYear() - 1900, dateControl.getMonth(), dateControl.getDay(), timeControl.getHours(), timeControl.getMinutes(), timeControl.getSeconds(), 0);
	}

	@Override
	public void setEditorValue(Object value) {
		// A non-Timestamp value is replaced by what the pickers currently show, so their contents
		// stay as they are.
		if (!(value instanceof Timestamp)) {
			value = getEditorValue();
		}
		Timestamp timestamp = (Timestamp) value;
		if (timestamp == null) {
			timestamp = new Timestamp(Calendar.getInstance().getTimeInMillis());
		}
		// The year is shifted back by 1900, the reverse of getEditorValue.
		dateControl.setDate(timestamp.getYear() + 1900, timestamp.getMonth(), timestamp.getDate());
		timeControl.setTime(timestamp.getHours(), timestamp.getMinutes(), timestamp.getSeconds());
	}

	@Override
	public Control getEditorControl() {
		return this.editorControl;
	}

	@Override
	protected Control activateCell(final Composite parent, Object originalCanonicalValue) {
		// The editor control must be built first, because setCanonicalValue writes into the
		// pickers it creates.
		this.editorControl = createEditorControl(parent);
		// A non-Timestamp original value, such as a typed key that started editing, falls back to
		// the value stored in the cell.
		if (originalCanonicalValue instanceof Timestamp) {
			this.setCanonicalValue(originalCanonicalValue);
		} else {
			this.setCanonicalValue(layerCell.getDataValue());
		}
		((Composite) this.editorControl).layout(false, false);
		// Focus goes to the date picker so that its key listener receives Enter and Escape
		// straight away.
		dateControl.setFocus();
		return this.editorControl;
	}

	@Override
	public void setCanonicalValue(Object canonicalValue) {
		if (displayConverter != null) {
			displayConverter.canonicalToDisplayValue(layerCell, configRegistry, canonicalValue);
		}
		// The canonical value, not a converted display value, is what reaches the pickers.
		setEditorValue(canonicalValue);
	}
}
