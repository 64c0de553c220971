package com.miremex.components.util;

import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Builds a control's {@link FormData} in a chain: {@code FormDatas.attach(label).toLeft(10).atTopTo(field, 2)}.
 * Offsets are distances: a positive offset of a right or bottom edge moves it inwards (left or up).
 */
public class FormDatas {

	private final FormData data;

	private FormDatas(FormData data) {
		this.data = data;
	}

	/**
	 * Gives the composite a form layout without margins or spacing.
	 */
	public static void applyLayout(Composite composite) {
		applyLayout(composite, false, false);
	}

	/**
	 * Gives the composite a form layout, with the default margins (5 pixels) and spacing between attached controls
	 * (5 pixels) where asked.
	 */
	public static void applyLayout(Composite composite, boolean margins, boolean spacing) {
		FormLayout layout = new FormLayout();
		layout.marginWidth = margins ? 5 : 0;
		layout.marginHeight = margins ? 5 : 0;
		layout.spacing = spacing ? 5 : 0;
		composite.setLayout(layout);
	}

	/**
	 * Starts from the control's form data, which is created and set on the control where it has none.
	 */
	public static FormDatas attach(Control control) {
		Object layoutData = control.getLayoutData();
		FormData data;
		if (layoutData instanceof FormData) {
			data = (FormData) layoutData;
		} else {
			data = new FormData();
			control.setLayoutData(data);
		}
		return new FormDatas(data);
	}

	public FormDatas toLeft() {
		return toLeft(0);
	}

	public FormDatas toLeft(int margin) {
		data.left = new FormAttachment(0, margin);
		return this;
	}

	public FormDatas toRight() {
		return toRight(0);
	}

	public FormDatas toRight(int margin) {
		data.right = new FormAttachment(100, -margin);
		return this;
	}

	public FormDatas toTop() {
		return toTop(0);
	}

	public FormDatas toTop(int margin) {
		data.top = new FormAttachment(0, margin);
		return this;
	}

	public FormDatas toBottom(int margin) {
		data.bottom = new FormAttachment(100, -margin);
		return this;
	}

	/**
	 * The left edge at the given percentage of the parent's width, plus the offset.
	 */
	public FormDatas fromLeft(int percent, int offset) {
		data.left = new FormAttachment(percent, offset);
		return this;
	}

	/**
	 * The right edge at the given percentage of the parent's width from its right side, the offset inwards.
	 */
	public FormDatas fromRight(int percent, int offset) {
		data.right = new FormAttachment(100 - percent, -offset);
		return this;
	}

	public FormDatas fromTop(int percent, int offset) {
		data.top = new FormAttachment(percent, offset);
		return this;
	}

	public FormDatas fromBottom(int percent, int offset) {
		data.bottom = new FormAttachment(100 - percent, -offset);
		return this;
	}

	/**
	 * The left edge at the other control's right side, plus the offset.
	 */
	public FormDatas atLeftTo(Control control) {
		return atLeftTo(control, 0);
	}

	public FormDatas atLeftTo(Control control, int offset) {
		data.left = new FormAttachment(control, offset);
		return this;
	}

	/**
	 * The left edge at the other control's side given by the alignment (SWT.LEFT, SWT.CENTER, SWT.RIGHT).
	 */
	public FormDatas atLeftTo(Control control, int offset, int alignment) {
		data.left = new FormAttachment(control, offset, alignment);
		return this;
	}

	/**
	 * The right edge at the other control's left side, the offset apart.
	 */
	public FormDatas atRightTo(Control control) {
		return atRightTo(control, 0);
	}

	public FormDatas atRightTo(Control control, int offset) {
		data.right = new FormAttachment(control, -offset);
		return this;
	}

	public FormDatas atRightTo(Control control, int offset, int alignment) {
		data.right = new FormAttachment(control, -offset, alignment);
		return this;
	}

	/**
	 * The top edge below the other control, plus the offset.
	 */
	public FormDatas atTopTo(Control control, int offset) {
		data.top = new FormAttachment(control, offset);
		return this;
	}

	public FormDatas atTopTo(Control control, int offset, int alignment) {
		data.top = new FormAttachment(control, offset, alignment);
		return this;
	}

	/**
	 * The bottom edge at the other control's top side, the offset apart.
	 */
	public FormDatas atBottomTo(Control control, int offset) {
		data.bottom = new FormAttachment(control, -offset);
		return this;
	}

	public FormDatas atBottomTo(Control control, int offset, int alignment) {
		data.bottom = new FormAttachment(control, -offset, alignment);
		return this;
	}

	public FormDatas withWidth(int width) {
		data.width = width;
		return this;
	}

	public FormDatas withHeight(int height) {
		data.height = height;
		return this;
	}
}
