package com.miremex.components.filteredcombo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;

/**
 * A combo whose list narrows to the items containing what the user types (case ignored; Backspace removes a
 * character, Escape or a pause of a second starts over). Indices given and returned are those of the full list
 * of items, whatever is shown.
 */
public class FilteredCombo {

	private static final long TYPING_PAUSE_MS = 1000;

	private final Combo combo;
	private final List<String> items = new ArrayList<>();
	private final List<Integer> shown = new ArrayList<>();
	private final StringBuilder filter = new StringBuilder();
	private long lastKeyTime;

	public FilteredCombo(Combo combo) {
		this.combo = combo;
		combo.addListener(SWT.KeyDown, this::keyPressed);
	}

	public Combo getCombo() {
		return combo;
	}

	public void setLayoutData(Object layoutData) {
		combo.setLayoutData(layoutData);
	}

	public void setItems(List<String> newItems) {
		items.clear();
		items.addAll(newItems);
		filter.setLength(0);
		refilter(-1);
	}

	/**
	 * Selects the item of the full list at the index, showing the full list again.
	 */
	public void select(int index) {
		if (filter.length() > 0) {
			filter.setLength(0);
			refilter(-1);
		}
		combo.select(shown.indexOf(index));
	}

	/**
	 * The index in the full list of the selected item, or -1.
	 */
	public int getSelectionIndex() {
		int index = combo.getSelectionIndex();
		return index < 0 || index >= shown.size() ? -1 : shown.get(index);
	}

	public String getText() {
		return combo.getText();
	}

	public void addSelectionListener(SelectionListener listener) {
		combo.addSelectionListener(listener);
	}

	private void keyPressed(Event event) {
		long now = System.currentTimeMillis();
		if (now - lastKeyTime > TYPING_PAUSE_MS) {
			filter.setLength(0);
		}
		lastKeyTime = now;
		if (event.keyCode == SWT.ESC) {
			filter.setLength(0);
		} else if (event.keyCode == SWT.BS) {
			if (filter.length() > 0) {
				filter.setLength(filter.length() - 1);
			}
		} else if (!Character.isISOControl(event.character) && event.character != 0) {
			filter.append(event.character);
		} else {
			return;
		}
		event.doit = false;
		int selected = getSelectionIndex();
		refilter(selected);
		if (combo.getSelectionIndex() < 0 && !shown.isEmpty()) {
			combo.select(0);
			Event selection = new Event();
			combo.notifyListeners(SWT.Selection, selection);
		}
	}

	private void refilter(int keepSelected) {
		String wanted = filter.toString().toLowerCase(Locale.ROOT);
		shown.clear();
		List<String> visible = new ArrayList<>();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).toLowerCase(Locale.ROOT).contains(wanted)) {
				shown.add(i);
				visible.add(items.get(i));
			}
		}
		combo.setItems(visible.toArray(new String[0]));
		int position = shown.indexOf(keepSelected);
		if (position >= 0) {
			combo.select(position);
		}
	}
}
