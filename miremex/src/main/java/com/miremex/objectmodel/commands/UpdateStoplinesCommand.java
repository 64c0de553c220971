package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMModel;
import com.miremex.objectmodel.elements.graphical.markup.ISegmentModel;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoad;
import com.miremex.objectmodel.elements.graphical.markup.road.OMRoadStopline;
import com.miremex.objectmodel.elements.util.ModelUtilities;
import com.miremex.objectmodel.elements.util.RoadUtilities;
import com.miremex.ui.SegmentMarkupUtilities;
import com.miremex.ui.CommandGeometry;

import java.util.Set;

/**
 * Moves or removes stop lines when the road is moved/changed to 
 * keep them consistent with the road
 *
 */
public class UpdateStoplinesCommand implements ICommand {
	
	private CompoundCommand commands = new CompoundCommand();
	private OMRoad road;
	
	public UpdateStoplinesCommand(OMRoad road) {
		this.road = road;
	}

	@Override
	public void redo() {
		commands.redo();		
	}

	@Override
	public void undo() {
		commands.undo();
	}

	@Override
	public void execute() {
		double len = SegmentMarkupUtilities.getLength((ISegmentModel) road);
		
		// check that each stop line is inside road bounds
		for (OMRoadStopline beginStopline: road.getStopLines()) {
			// not attached to the junction
			if (beginStopline.getJunction() == null) {
				if (CommandGeometry.isPast(beginStopline.getOffset(), len)) {
					// place stop line near the end of the road
					double offset2 = len >= 5.0 ? len - 4 : len;
					// Roads of length 5 or more get len - 4, so 20 gives 16. Shorter roads get
					// len.
					commands.addCommand(
							PropertyChangeCommandFactory.createCommand(
									beginStopline, "Offset", offset2));					
				}
				else if (beginStopline.getOffset() < 0) {
					// place stop line near the beginning of the road
					double offset2 = len >= 5.0 ? 4 : 0;
					// Roads of length 5 or more get offset 4. Shorter roads get 0.
					commands.addCommand(
							PropertyChangeCommandFactory.createCommand(
									beginStopline, "Offset", offset2));															
				}				
			} else { // attached to the junction
				// A stop line at the source junction is always recomputed, even when it is in
				// bounds.
				if (beginStopline.getJunction() == road.getSource()) {
					double newOffset = RoadUtilities.getStopLineOffset(road, true);
					commands.addCommand(
							PropertyChangeCommandFactory.createCommand(
									beginStopline, "Offset", newOffset));
				} else { // end stop line
					// A stop line whose junction matches neither road end is deleted.
					if (beginStopline.getJunction() == road.getTarget()) {
						double newOffset = RoadUtilities.getStopLineOffset(road, false);
						commands.addCommand(
								PropertyChangeCommandFactory.createCommand(
										beginStopline, "Offset", newOffset));						
					} else {
						// detached. remove
						commands.addCommand(
								PropertyChangeCommandFactory.createDeleteCommand(beginStopline));							
					}
 				}
			}
		}
		
		// All offset changes and deletions are collected first and then executed together.
		commands.execute();
	}

	@Override
	public String getCommandName() {
		return "";
	}

	@Override
	public Set<OMModel> getModels() {
		return ModelUtilities.getAMEModels(road);
	}

}
