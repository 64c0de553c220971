/*
 * Builds a submenu of the six layout choices for a Decision's appearance. Each LayoutAction holds
 * one appearance code, which also indexes the label and icon arrays. Choosing an action runs a
 * PropertyCommand that sets its code. The current layout is shown checked and disabled, so it
 * cannot be chosen again.
 */
package com.miremex.actions.edit;

import com.miremex.ImageManager;
import com.miremex.actions.AbstractViewerAction;
import com.miremex.graphicaleditor.MireMexGraphicalEditorPlugin;
import com.miremex.graphicaleditor.FigureCanvasViewer;
import com.miremex.graphicaleditor.commands.PropertyCommand;
import com.miremex.objectmodel.elements.graphical.action.Decision;
import com.miremex.ui.UiStrings;

import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.resource.ImageDescriptor;

public class LayoutDecisionActions extends MenuManager {
	/**
	 * Declared before the static block, so it is already set when the icons are looked up there.
	 */
	protected static ImageManager im = ImageManager.getInstance(MireMexGraphicalEditorPlugin.getDefault().getBundle());
	
	private FigureCanvasViewer viewer;
	private Decision decision;

	
	/**
	 * Mirrored layouts differ by 4 (0 and 4, 1 and 5, 2 and 6), which InvertDecisionAction uses by
	 * XOR-ing with 4; 3 is not a layout code.
	 */
	public static int RIGHT_AND_LEFT = 0;
	public static int LEFT_AND_RIGHT = 4;
	public static int LEFT_AND_CENTER = 5;
	public static int CENTER_AND_LEFT = 1;
	public static int RIGHT_AND_CENTER = 2;
	public static int CENTER_AND_RIGHT = 6;
	
	private static final String labels[];
	private static final ImageDescriptor[] descriptors;
	
	static {
		// Both arrays have 7 slots indexed directly by appearance code, and slot 3 is left null.
		labels = new String[7];
		labels[0] = UiStrings.layoutRightAndLeft;
		labels[1] = UiStrings.layoutCenterAndLeft;
		labels[2] = UiStrings.layoutRightAndCenter;
		labels[4] = UiStrings.layoutLeftAndRight;
		labels[5] = UiStrings.layoutLeftAndCenter;
		labels[6] = UiStrings.layoutCenterAndRight;
		
		descriptors = new ImageDescriptor[7];
		descriptors[0] = im.findImage("icons/etool16/LayoutRL_co.gif"); 
		descriptors[1] = im.findImage("icons/etool16/LayoutBL_co.gif"); 
		descriptors[2] = im.findImage("icons/etool16/LayoutRB_co.gif"); 
		descriptors[4] = im.findImage("icons/etool16/LayoutLR_co.gif"); 
		descriptors[5] = im.findImage("icons/etool16/LayoutLB_co.gif"); 
		descriptors[6] = im.findImage("icons/etool16/LayoutBR_co.gif"); 
	}
	
	private static final String menuTitle = UiStrings.layoutDecision;
	
	public LayoutDecisionActions(FigureCanvasViewer viewer, Decision decision) {
		super(menuTitle);
		this.viewer = viewer;
		this.decision = decision;
		// Menu order is the two side-by-side layouts, then the two involving left, then the two
		// involving right, with separators between the groups.
		add(new LayoutAction(RIGHT_AND_LEFT));
		add(new LayoutAction(LEFT_AND_RIGHT));
		
		add(new Separator());
		add(new LayoutAction(LEFT_AND_CENTER));
		add(new LayoutAction(CENTER_AND_LEFT));
		
		add(new Separator());
		add(new LayoutAction(RIGHT_AND_CENTER));
		add(new LayoutAction(CENTER_AND_RIGHT));
	}
	
	public class LayoutAction extends AbstractViewerAction {
		
		private int appearance;
		
		public LayoutAction(int appearance) {
			super(viewer);
			this.appearance = appearance;
			setText(LayoutDecisionActions.labels[appearance]);
			setImageDescriptor(descriptors[appearance]);
			setEnabled(decision.getAppearance() != appearance);
			setChecked(decision.getAppearance() == appearance);
		}

		public void run() {
			// The undo label joins layoutDecision with this option's label minus its first
			// character.
			new PropertyCommand(getViewer().getContainerElement(), decision, "Appearance of Decision Elements", appearance).executeInStack(UiStrings.layoutDecision + labels[appearance].substring(1));
		}
	}		
}
