/*
 * Supplies the Pedestrian library's user-facing texts (validation errors, elevator warnings,
 * option labels, and multi-line status templates for blocks) and formats them on request. A static
 * initializer resolves one shared ResourceBundle under this class's own name when the class is
 * first initialized. If that fails, it substitutes an anonymous bundle that echoes keys back. The
 * static helpers getMessage and formatMessage read only that shared bundle. The instance side is
 * the ListResourceBundle itself: a table of key/template pairs keyed by the Messages enums' getKey
 * values, handed over through getContents. Any call to a helper first triggers class
 * initialization, so the bundle is always resolved before the first lookup.
 */
package com.miremex.libraries.pedestrian;

import com.miremex.engine.internal.EncodedString;

import java.util.Enumeration;
import java.util.ListResourceBundle;
import java.util.ResourceBundle;

/**
 * Resource bundle for the Pedestrian library: ListResourceBundle holding the default texts, and
 * static helpers that look up and format messages by key.
 */
public class PedResourceBundle  extends ListResourceBundle {
	

	/**
	 * Shared by every static helper and assigned exactly once. Both the success path and the
	 * fallback path give it a non-null bundle, so the helpers never see null here.
	 */
	private final static ResourceBundle
	bundle;
	/**
	 * Loading runs once per class. A failure is caught here because an exception escaping a static
	 * initializer would leave the class unusable for the rest of the run.
	 */
	static
	{
		// A local is used because a static final field must be definitely assigned exactly once.
		// Assigning the field directly in both the try and the catch branches would not compile,
		// since the compiler would treat it as possibly assigned twice.
		ResourceBundle bundle_ = null;
		// Only Exception and its subclasses are caught, which covers MissingResourceException from
		// getBundle. An Error raised while loading or constructing the bundle is not caught and
		// still propagates out of class initialization.
		try
		{
			// Looks up the bundle by this class's own name, so getBundle may return an instance of
			// this class (or a locale-specific variant) with the table below.
			bundle_ = getBundle(PedResourceBundle.class.getCanonicalName());
		}
		catch(Exception e)
		{
			// The error goes to stderr instead of being rethrown, and a placeholder bundle is
			// installed so message lookups keep working.
			System.err.println(String.format("Error! Couldn't load resources of Pedestrian library: %s: %s", e.getClass().getName(), e.getMessage()));
			// Placeholder bundle: any key resolves to the key in angle brackets, e.g. "abc" gives
			// "<abc>". getString therefore never fails for a missing key here.
			bundle_ = new ResourceBundle()
			{
				// Key enumeration for the placeholder. The placeholder has no table, so any key it
				// is asked for is produced on demand rather than listed.
				@Override
				public Enumeration<String> getKeys()
				{
					return null;
				}

				// ResourceBundle.getObject consults this hook first. Because the hook always
				// returns a non-null value, the parent chain is never consulted and no lookup
				// reaches the missing-resource path.
				@Override
				protected Object handleGetObject(String key)
				{
					// A fresh String is built on every call and nothing is cached. Two lookups of
					// the same key therefore return equal but distinct objects, and the key text
					// is used exactly as passed, with no trimming or case change.
					return new StringBuilder("<").append(key).append(">").toString();
				}

				// Gives the placeholder a fixed, recognizable text when the bundle object itself
				// is printed or concatenated. A bundle returned by getBundle keeps whatever
				// toString its own class provides.
				@Override
				public String toString()
				{
					return "NONEXISTENT_BUNDLE";
				}
			};
		}
		// The only write to the shared field. It runs once after either path, so the helpers
		// always read the same bundle object for the rest of the run.
		bundle = bundle_;
	}
	
	/**
	 * With a loaded bundle, an unknown key throws MissingResourceException. With the placeholder
	 * bundle it returns "<key>".
	 */
	static String getMessage(String key)
	{
		// getString casts the stored value to String, so a table entry holding another type would
		// throw ClassCastException here. The bundle was chosen once, for the default locale
		// current at class initialization. Changing the default locale later does not change which
		// texts are returned.
		return bundle.getString(key);
	}
	
	/**
	 * The number and types of params must match the template's specifiers. A missing argument or a
	 * %d given a non-integer throws at format time. A placeholder "<key>" text has no specifiers,
	 * so params are dropped.
	 */
	static String formatMessage(String key, Object... params)
	{
		// Example: the PARAMETER_SHOULD_BE_IN_RANGE key with params "speed", 0, 10 yields
		// "Parameter 'speed' should be in the range [0, 10]!"; %s accepts any object, including
		// numbers. String.format uses the default format locale, so a %.2f value of 1.5 renders as
		// "1.50" in some locales and "1,50" in others. Arguments beyond the template's specifiers
		// are ignored rather than rejected. For multi-part texts such as SOURCE followed by
		// SOURCE_GROUPS, each key is formatted with its own parameters, and the caller joins the
		// results.
		return String.format(getMessage(key), params);
	}
	
	/**
	 * Must stay above contents: the table refers to this field by its simple name, and Java
	 * rejects that as a forward reference in an initializer. Same text as SETTINGS_SD minus the
	 * social distance line.
	 */
	private final String 
	settingsTemplate = "%s : PedSettings\n   Pedestrian count: %d\n   Group count:      %d\n   Time step:        %.2f";
	/**
	 * Key/value table read by ListResourceBundle. Keys should be unique, since a repeated key
	 * replaces the earlier value when the lookup map is built. Each value must be a String for
	 * getString to succeed, and its %s/%d/%.2f/%b specifiers fix the argument order and types
	 * callers must pass. Values starting with "\n" carry no element name and read as extra lines
	 * after a main ElementName template.
	 */
	private Object[][] contents =
	{
		{Messages.ValidationMessage.PARAMETER_IS_NOT_SPECIFIED.getKey(), 					   "Parameter '%s' is not specified!"}, 
		{Messages.ValidationMessage.PARAMETER_MUST_BE_GREATHER_THAN.getKey(),					   "Parameter '%s' must be greater than %s!"}, 
		{Messages.ValidationMessage.PARAMETER_SHOULD_NOT_BE.getKey(), 						   "Parameter '%s' should not be %s!"}, 
		{Messages.ValidationMessage.PARAMETER_CANNOT_BE_CHANGED_DYNAMICALLY.getKey(), 				   "Parameter '%s' cannot be changed dynamically!"}, 
		{Messages.ValidationMessage.PARAMETER_SHOULD_BE_IN_RANGE.getKey(), 						   "Parameter '%s' should be in the range [%s, %s]!"}, 
		{Messages.ValidationMessage.MORE_THAN_ONE_SETTINGS_ON_DIAGRAM.getKey(), 					   "There are more than one 'PedSettings' object on a diagram!"},
		{Messages.ValidationMessage.UNREACHABLE_TARGET.getKey(), 							   "Unreachable target: (%.2f, %.2f) on level 'name: %s' for pedestrian 'id: %d' located at: (%.2f, %.2f) on level 'name: %s'!"},
		{Messages.ValidationMessage.POINT_IS_OUT_OF_GROUND_BOUNDS.getKey(), 					   "Position (%.2f, %.2f) is located outside bounds of level 'name: %s'!"},
		{Messages.ValidationMessage.ARGUMENT_IS_NULL.getKey(), 								"Argument '%s' is null!"},
		{Messages.ValidationMessage.ELEMENT_DOES_NOT_BELONG_TO.getKey(), 						"Element '%s' does not belong to '%s'!"},
		{Messages.ValidationMessage.PATHWAY_LOCATED_DIFFERENT_GROUND.getKey(), 					"Pathway located in different level!"},
		{Messages.ValidationMessage.QUEUE_ARE_NOT_SPECIFIED_FOR_SERVICES.getKey(), 				"Queues are not specified for service '%s'!"},
		{Messages.ValidationMessage.PED_INSIDE_ELEVATOR.getKey(), 					"It is not possible to cancel the process of pedestrian 'id: %d' as it is already being transferred by the elevator '%s'. Consider using remove() or dropOffPeds() API of Elevator markup."},
		{Messages.ValidationMessage.INVALID_TIMEOUT_FOR_PED.getKey(), 					"Invalid timeout (%f) for pedestrian 'id: %d'"},
		{Messages.ValidationMessage.ELEVATOR_CANNOT_SERVE_LEVEL.getKey(), 						"Elevator '%s' cannot serve level '%s'."},
		{Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_DROP_OFF_PASSENGERS.getKey(), 		"Elevator '%s' is currently broken and cannot drop off passengers. Consider using cancel() or remove()\u00a0functions of the associated PedElevator block."},
		{Messages.ValidationMessage.CANNOT_DROPOFF_PEDESTRIAN_IS_NOT_INSIDE_THE_ELEVATOR.getKey(), 		"Pedestrian 'id: %d' is not inside the elevator and cannot be dropped off."},
		{Messages.ValidationMessage.NO_AVAILABLE_DOORS_FOR_ELEVATOR_AT_LEVEL.getKey(), 			"Level '%s' cannot be served by elevator '%s' because it has no available doors on this level."},
		{Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_MOVE.getKey(), 			"Elevator '%s' is currently broken and cannot move."},
		{Messages.ValidationMessage.ELEVATOR_IS_CURRENTLY_BROKEN_AND_CANNOT_PICK_UP_PASSENGERS.getKey(), 			"Elevator '%s' is currently broken and cannot pick up passengers."},
		{Messages.ValidationMessage.CANNOT_PICKUP_PEDESTRIAN_NOT_FOUND_IN_WAITING_QUEUE.getKey(), 		"Pedestrian 'id: %d' is not in the queue waiting for the elevator '%s' on the current level and cannot be picked up by it."},
		{Messages.ValidationMessage.ELEVATOR_CANNOT_TRANSFER_A_GROUP_OF_THIS_SIZE.getKey(), 		"Elevator '%s' cannot transfer a group of this size. Consider transferring individual pedestrians by disassembling the group with PedGroupDisassemble block."},
		{Messages.ValidationMessage.QUEUE_IS_NOT_FOUND_IN_SERVICE.getKey(), 						"Error in block '%s': Queue '%s' is not found in Service '%s'."},
		{Messages.ScaleType.LINEAR.getKey(), 								"Linear"},
		{Messages.ScaleType.LOGARITHMIC.getKey(), 							"Logarithmic"},
		{Messages.ScaleType.CUSTOM.getKey(), 								"Custom"},
		{Messages.GroupFormation.SWARM.getKey(), 								     					  "Swarm"},
		{Messages.GroupFormation.FRONT.getKey(), 								     					  "Front"},
		{Messages.GroupFormation.CHAIN.getKey(), 								     					  "Chain"},
		{Messages.StopCondition.SIZE_REACHED.getKey(), 					 						  "On size reached"},
		{Messages.StopCondition.TIMEOUT.getKey(), 							   					    "On timeout"},
		{Messages.StopCondition.TIME_GAP.getKey(), 							   					 "On time gap"},
		{Messages.ServiceGroupBehavior.INDIVIDUAL_SERVING.getKey(), 							 "All group members are serviced individually"},
		{Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_AREA.getKey(), 	 "Only one member is serviced, others wait in a waiting area"},
		{Messages.ServiceGroupBehavior.ONE_MEMBER_IS_SERVED_OTHERS_WAIT_IN_QUEUE.getKey(), 	 "Only one member is serviced, others wait in a queue"},
		{Messages.QueueChoicePolicy.SHORTEST_QUEUE.getKey(), 									"Shortest queue"},
		{Messages.QueueChoicePolicy.CLOSEST_QUEUE.getKey(), 										"Closest queue"},
		{Messages.QueueChoicePolicy.CUSTOM.getKey(), 												"Other"},
		{Messages.EscalatorChoicePolicy.CLOSEST_QUEUE.getKey(), 								 "Closest queue"},
		{Messages.EscalatorChoicePolicy.CUSTOM.getKey(), 								 						"Other"},
		{Messages.DelayType.TIMEOUT.getKey(), 												  					   "On delay time expiry"},
		{Messages.DelayType.MANUAL.getKey(), 													        		    "On free() function call"},
		{Messages.DelayStartsWhen.SINCE_ENTER_BLOCK.getKey(), 										"Pedestrian enters the object"},
		{Messages.DelayStartsWhen.SINCE_BEGIN_WAIT.getKey(), 										"Pedestrian stops at the point"},
		{Messages.DelayStartsWhen.SINCE_MANUAL_CALL.getKey(), 							"User calls activate() function"},
		{Messages.ArrivalType.RATE.getKey(), 													        		 "Rate"},
		{Messages.ArrivalType.INTERARRIVAL_TIME.getKey(), 									   "Interarrival time"},
		{Messages.ArrivalType.RATE_SCHEDULE.getKey(), 											     		 "Rate schedule"},
		{Messages.ArrivalType.ARRIVAL_SCHEDULE.getKey(), 									   					   "Arrival schedule"},
		{Messages.ArrivalType.MANUAL.getKey(), 												  "User calls inject() function"},
		{Messages.AttractorChoice.NONE.getKey(), 													       		  "None"},
		{Messages.AttractorChoice.RANDOM.getKey(), 										            "Random"},
		{Messages.AttractorChoice.FREE.getKey(), 													      		  "Free"},
		{Messages.AttractorChoice.CUSTOM.getKey(), 													    			"Custom"},
		{Messages.ElevatorMessage.RESTRICTED_AREAS_ARE_USED_WITH_GROUPS.getKey(), 				"Restricted area may handle groups incorrectly. We recommend disassembling groups before they enter restricted areas and reassemble them afterwards."},
		{Messages.ElevatorMessage.LEVELS_IN_MAY_CONTAIN_ERROR_AND_HAVE_THE_SAME_Z_COORDINATE.getKey(), 		"\"Levels\" property of elevator '%s' may contain error: '%s' and '%s' have the same Z-coordinate."},
		{Messages.ElevatorMessage.AGENTS_THAT_ARE_SPECIFIED_AS_FLOORS_FOR_THE_ELEVATOR_HAVE_DIFFERENT_SCALE_THAT_MAY_CAUSE_ERRORS_CONSIDER_USING_THE_SAME_SCALE.getKey(), 		"Agents that are specified as levels for the elevator '%s' have different scale that may cause errors. Consider using the same scale."},
		{Messages.ElevatorMessage.ELEVATOR_IS_MOVING_AND_CANNOT_DROP_OFF_PASSENGERS.getKey(), 									"Elevator '%s' is moving and cannot drop off passengers."},
		{Messages.ElevatorMessage.PED_IS_ALREADY_BEING_DROPPED_OFF.getKey(), 								"Pedestrian 'id: %d' is already being dropped off."},
		{Messages.ElevatorMessage.ELEVATOR_IS_MOVING_AND_CANNOT_PICK_UP_PASSENGERS.getKey(), 									"Elevator '%s' is moving and cannot pick up passengers."},
		{Messages.ElevatorMessage.PED_IS_ALREADY_BEING_PICKED_UP.getKey(), 								"Pedestrian 'id: %d' is already being picked up."},
		{Messages.ElevatorMessage.ELEVATOR_BECAME_IDLE_WHILE_AGENTS_STILL_INSIDE.getKey(), 									"Elevator became idle while agents still inside."},
		{Messages.ElevatorMessage.ELEVATOR_WON_T_BE_USED_PEDESTRIAN_IS_ALREADY_LOCATED_ON_THE_TARGET_LEVEL.getKey(), 		"Elevator '%s' will not be used: the pedestrian 'id: %d' is already located on the target level."},
		{Messages.ElevatorMessage.PEDESTRIAN_ID_ENTERED_UNAVAILABLE_RESITRICTED_AREA_AT_ELEVATOR_EXIT.getKey(), 		"The number of pedestrians inside the area '%s' exceeds the capacity or throughput restriction: some pedestrians entered the area from the elevator '%s'."},
		{Messages.ElevatorMessage.PEDESTRIAN_ID_CANNOT_ENTER_RESITRICTED_AREA_AT_ELEVATOR_EXIT.getKey(), 			"The pedestrian 'id: %d' cannot leave the elevator '%s': the adjacent area '%s' has restrictions. The elevator will wait until the pedestrian leaves it."},
		{Messages.ElevatorMessage.ELEVATOR_ALREADY_ON_TARGET_FLOOR.getKey(), 											"moveTo() function call is ignored and elevator keeps current control mode: elevator '%s' is already on the target floor."},
		{Messages.ElevatorMessage.ELEVATOR_CANNOT_PICKUP_PART_OF_THE_GROUP.getKey(), 									"Pedestrian '%s' from group '%s' will not be transferred by the elevator '%s': elevator cannot transfer only part of the group. Consider disassembling the group with PedGroupDisassemble block or specifying all group members in pickUpPeds() method."},
		{Messages.ElevatorMessage.ELEVATOR_CANNOT_DROPOFF_PART_OF_THE_GROUP.getKey(), 									"Pedestrian '%s' from group '%s' will not leave the elevator '%s': elevator cannot drop off only part of the group. Consider disassembling the group with PedGroupDisassemble block before picking up the group or specifying all group members in dropOffPeds() method."},
		{Messages.ElevatorMessage.ELEVATOR_IGNORES_RESTRICTED_AREAS_AT_EXIT.getKey(), 									"Restricted areas at elevator exit currently are not supported: pedestrian has entered area '%s' despite the restriction."},
		{Messages.ElevatorMessage.CANNOT_CHANGE_ELEVATOR_DOOR_AVAILABILITY.getKey(), 									"It is not possible to change availability of the door of the elevator '%s' on the level '%s' because it is blocked by the wall."},
		{Messages.ElevatorMessage.ELEVATOR_CANNOT_CANCEL_ALL.getKey(), 									"It is not possible to cancel the process of pedestrians that are already located inside elevator. Consider using remove() or dropOffPeds() functions of the Elevator markup shape."},
		{Messages.ElevatorMessage.ELEVATOR_PED_CANNOT_ENTER_RESTRICTED_AREA.getKey(), 											"The pedestrian [%s] cannot reach the elevator [%s] on level [%s] because they are blocked by the restricted area [%s]. Consider adjusting the area's shape, size, or restriction logic."},
		{Messages.ErrorMessage.ERROR_PLE_BLOCK_COUNT.getKey(),									new EncodedString(new long[]{-5328606674534214977L, -6657350903832421293L, -2860456316036190069L, 6957434721786256780L, 1260800171243449172L, -4947778843575360429L, 6146741542836746308L, -2567321297662655295L, -1012139199367478407L, -3691526171276741281L, 255797180160047692L, 5359939959794098026L, 2325282768988995314L, -4312240151720047838L}).toString()},
		{Messages.ErrorMessage.ERROR_PLE_UNSUPPORTED_BLOCKS.getKey(),							new EncodedString(new long[]{-7613167554406590706L, 6937904566222590460L, 5160180840403772602L, -4288845774781162924L, 5903757707942188918L, 1553604700802626193L, 6662887808289008772L, 2238267223294669054L, 3353629971505231416L, -1867674467845381027L}).toString()},
		{Messages.ErrorMessage.ERROR_PLE_BLOCK_TOTAL_COUNT.getKey(),							new EncodedString(new long[]{-5971350956710843011L, -914988818753386746L, 1479988214360310294L, -237908116285993103L, 459024263647744440L, 7804367989830612773L, -3467119876253765995L, 2179754938669025979L, -3879516724886941718L, 2139248153100101666L, 2306945186187268507L, -6008218517868574847L}).toString()},
		{Messages.ErrorMessage.ERROR_PLE_SIMULATION_TIME.getKey(),								new EncodedString(new long[]{-953920314965030563L, -8962223016923645306L, 7980225510369180095L, 2697387473645366170L, -7434940092256210986L, -5409479812063130171L, 2579200898014352002L, 8294692247270079866L, -958766462186506477L, -3197532011838451672L, 4807551094331239521L, -8758042982839083498L, 5335687381682440806L, -1258090298783476639L, 7781213480103133619L, 3070100543134046051L, 8885695234262295183L}).toString()},
		{Messages.ErrorMessage.ERROR_NOT_AVAILABLE.getKey(),									new EncodedString(new long[]{-933137722943634932L, -3791487991569749029L, 4416023547145986345L, -4275281294084905963L, 221027927541851082L, 2948690851826261223L, -5830124106475986919L, -4135402633840378603L, 970602543658171902L, -3012694765621598475L}).toString()},
		{Messages.ElementName.AREA_DESCRIPTOR.getKey(), 																			 "%s : PedAreaDescriptor\n   Peds in area:  %d"},
		{Messages.ElementName.AREA_DESCRIPTOR_MAXIMUM_SPEED.getKey(), 							 "\n   Maximum speed: %.2f"},
		{Messages.ElementName.AREA_DESCRIPTOR_SPEED_FACTOR.getKey(), 							 "\n   Speed factor:  %.2f"},
		{Messages.ElementName.AREA_DESCRIPTOR_MOVING_SPEED.getKey(), 							 "\n   Moving speed:  %.2f"},
		{Messages.ElementName.AREA_DESCRIPTOR_THROUGHPUT.getKey(), 								 "\n   Throughput:    %.2f"},
		{Messages.ElementName.CHANGE_GROUND.getKey(), 											 "%s : PedChangeLevel\n   In:       %d\n   Out:      %d\n   Contains: %d"},
		{Messages.ElementName.DENSITY_MAP.getKey(), 									 "%s : PedDensityMap\n   Attenuation:      %b\n   Transparensy:     %.2f\n   Critical density: %.2f\n   Color scheme:     %s"},
		{Messages.ElementName.ENTER.getKey(), 													 "%s : PedEnter\n   In:                     %d\n   Out:                    %d\n   Contains:               %d\n   Pedestrian count:       %d"},
		{Messages.ElementName.ENTER_GROUPS.getKey(), 											 "\n   Group assembled:        %d\n   Grouping mode:          %s\n   Group formation:        %s\n   Group service behavior: %s\n   Group solid cancelling: %b"},
		{Messages.ElementName.EXIT.getKey(), 													 "%s : PedExit\n   In:       %d\n   Out:      %d\n   Contains: %d"},
		{Messages.ElementName.GO_TO.getKey(), 										  "%s : PedGoTo\n   In:              %d\n   Out:             %d\n   Cancel:          %d\n   Contains:        %d\n   Reach tolerance: %.2f"},
		{Messages.ElementName.GROUP_ASSEMBLE.getKey(), 	"%s : PedGroupAssemble\n   In:                     %d\n   Out:                    %d\n   Cancel:                 %d\n   Contains:               %d\n   Group assembled:        %d\n   Grouping mode:          %s\n   Group formation:        %s\n   Group service behavior: %s"},
		{Messages.ElementName.GROUP_CHANGE_FORMATION.getKey(), 											 "%s : PedGroupChangeFormation\n   In:              %d\n   Out:             %d\n   Group formation: %s"},
		{Messages.ElementName.GROUP_DISASSEMBLE.getKey(), 												 "%s : PedGroupDisassemble\n   In:                 %d\n   Out:                %d\n   Group disassembled: %d"},
		{Messages.ElementName.SERVICE.getKey(), 					 "%s : PedService\n   In:                  %d\n   Out:                 %d\n   Cancel:              %d\n   Contains:            %d\n   Markup:              %s\n   Queue choice policy: %s"},
		{Messages.ElementName.ESCALATOR.getKey(), 	  "%s : PedEscalator\n   In:                      %d\n   Out:                     %d\n   Cancel:                  %d\n   Contains:                %d\n   Markup:                  %s\n   Escalator choice policy: %s"},
		{Messages.ElementName.ELEVATOR.getKey(), 							  	    "%s : PedElevator\n   In:                      %d\n   Out:                     %d\n   Cancel:                  %d\n   Timeout:                 %d\n   Contains:                %d"},
		{Messages.ElementName.SETTINGS.getKey(), 										  									 settingsTemplate},
		{Messages.ElementName.SETTINGS_SD.getKey(), 							"%s : PedSettings\n   Pedestrian count: %d\n   Group count:      %d\n   Time step:        %.2f\n   Social Distance   %.2f"},
		{Messages.ElementName.SINK.getKey(), 													 "%s : PedSink\n   In: %d"},
		{Messages.ElementName.SOURCE.getKey(), 									  "%s : PedSource\n   Out:                    %d\n   Contains:               %d\n   Pedestrian count:       %d"},
		{Messages.ElementName.SOURCE_GROUPS.getKey(), 											 "\n   Group assembled:        %d\n   Group formation:        %s\n   Group service behavior: %s\n   Group solid cancelling: %b"},
		{Messages.ElementName.SOURCE_ARRIVAL.getKey(), 																				             "\n   Arrive according to:    %s"},
		{Messages.ElementName.SOURCE_ARRIVAL_RATE.getKey(), 									   					             "\n   Rate:                   %.2f"},
		{Messages.ElementName.SOURCE_MAXIMUM_ARRIVALS.getKey(), 								  	 			             "\n   Maximum arrivals:       %d"},
		{Messages.ElementName.WAIT.getKey(), 	"%s : PedWait\n   In:               %d\n   Out:              %d\n   Cancel:           %d\n   Contains:         %d\n   Use attractors:   %s\n   Delay ends:       %s"},
		{Messages.ElementName.WAIT_DELAY_STARS_WHEN.getKey(), 																			                  "\n   Delay start when: %s"},
		{Messages.ElementName.WAIT_CAPACITY.getKey(), 																		 			                  "\n   Capacity:         %d"},
		{Messages.ElementName.WAIT_TOUCH_TOLERANCE.getKey(), 																				                "\n   Touch tolerance:  %.2f"}
	};


	/**
	 * Returns the table itself, not a copy. ListResourceBundle reads it once when building its
	 * lookup map.
	 */
	@Override
	protected Object[][] getContents() {
		// Field initializers run in textual order when an instance is constructed. By the time
		// this method can be called, settingsTemplate has been assigned, and every EncodedString
		// entry has already been turned into a String by toString. The table therefore holds only
		// String values, which is what getString requires.
		return contents;
	}

}
