package com.miremex.objectmodel.elements.graphical;

import java.util.Objects;

/**
 * A font by name, size in points and style (bold, italic bits as in SWT); it never changes, so
 * elements may share it.
 */
public final class Font implements OMFont {

	public final String name;

	public final int size;

	public final int style;

	public Font(String name, int size, int style) {
		this.name = name;
		this.size = size;
		this.style = style;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public int getSize() {
		return size;
	}

	@Override
	public int getStyle() {
		return style;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof Font f && f.size == size && f.style == style && Objects.equals(f.name, name);
	}

	@Override
	public int hashCode() {
		return Objects.hash(name, size, style);
	}

	@Override
	public String toString() {
		return name + " " + size + " " + style;
	}
}
