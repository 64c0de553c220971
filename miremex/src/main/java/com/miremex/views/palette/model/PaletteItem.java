package com.miremex.views.palette.model;

import com.miremex.components.palletecomposites.GraphicsItem;
import com.miremex.components.palletecomposites.IGraphicsPage;
import com.miremex.graphicaleditor.tools.ITool;
import com.miremex.templates.ElementTemplate;

/**
 * Represents palette items and contains specific for palette item information
 * 
 * 
 */
public abstract class PaletteItem extends GraphicsItem {
	/**
	 * Holds the raw name. Subclasses may prefix getName with a template name, but getId here still
	 * uses this raw value.
	 */
	private String name;
	private boolean visible = true;
	private String category;

	public PaletteItem(String name) {
		super(name);
		this.name = name;
	}

	/**
	 * @return the visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * @param visible
	 *            the visible to set
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Puts a space before each capitalised word that continues with lowercase letters, digits or
	 * "_" plus a capital. Runs of capitals stay whole: "MyBlock2" gives "My Block2", "ABCQueue"
	 * gives "ABC Queue", "Foo_Bar" is unchanged.
	 */
	protected static String addSpaces(String value) {
		// skip all capital words, process words with all lowercase letter
		return value.replaceAll("(?u)(\\p{Lu}(?:[\\p{L}&&[^\\p{Lu}]]|\\p{Digit}|_\\p{Lu})+)", " $1").trim();
	}

	@Override
	public String getName() {
		return name;
	}

	/**
	 * Gets the drag operations for the current item
	 * 
	 * @return the drag operations for the item
	 */
	public abstract int getDragOperations();

	/**
	 * Create the serializable drag data for the item.
	 * 
	 * @return the drag data
	 */
	public abstract Object createDragData(IGraphicsPage page);

	/**
	 * Checks if a tool is accociated with the current item
	 * 
	 * @return is tool associated with the current item
	 */
	public boolean isToolAccosiated() {
		// By default no tool is associated, matching createTool returning null.
		return false;
	}

	/**
	 * Creates the item drawing tool
	 * 
	 * @return the item drawing tool if association exists
	 */
	public <T extends ITool> T createTool() {
		return null;
	}

	/**
	 * @return the category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * @param category
	 *            the category to set
	 */
	public void setCategory(String category) {
		this.category = category;
	}

	@Override
	public String getId() {
		// by default just return name as id
		return name;
	}

	public ElementTemplate getTemplate() {
		return null;
	}
}
