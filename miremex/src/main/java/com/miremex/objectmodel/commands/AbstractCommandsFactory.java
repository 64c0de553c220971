/*
 * Groups relations processors by the property each one handles and builds one factory per property
 * from that group through the given function. An instance holds one such group and runs its
 * processors in turn to collect follow-up commands for a changed element.
 */
package com.miremex.objectmodel.commands;

import com.miremex.objectmodel.elements.OMAbstractModelElement;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public abstract class AbstractCommandsFactory {

	List<RelationsProcessor> processors;

	public static <T> Map<String,T> createFactories(final Iterable<RelationsProcessor> processors,  Function<List<RelationsProcessor> ,T> factoryFactory){
		
		if (processors == null) throw new IllegalArgumentException();
		
		// create map<Property name,<list of processors>>
		final Map<String,List<RelationsProcessor>> processorsMap = new HashMap<>();
		// For processors p1 and p2 on "x" and p3 on "y", the map becomes x to [p1,p2] and y to
		// [p3], and factoryFactory is called twice. Each list keeps iteration order, while the
		// result map has no defined order.
		for (RelationsProcessor processor : processors) {
			List<RelationsProcessor> list = processorsMap.get(processor.getPropertyName());
			if (list==null) {
				list = new LinkedList<>();
				processorsMap.put(processor.getPropertyName(), list);
			}
			list.add(processor);
		}
		
		//create factories
		final Map<String,T> result = new HashMap<>();
		for (Map.Entry<String,List<RelationsProcessor>>  entry : processorsMap.entrySet()) {
			result.put(entry.getKey(), factoryFactory.apply(entry.getValue()));
		}
		
		return result;		
		
	}

	
	/**
	 * A null list is rejected; the given list is kept as the instance's processor list.
	 */
	protected AbstractCommandsFactory(List<RelationsProcessor> processors) {
		if (processors == null) throw new IllegalArgumentException();
		this.processors = processors;
	}
	
	public void createAdditionalCommands(OMAbstractModelElement e, Object value,Collection<ICommand> additionalCommands){
		// Each processor may append commands to additionalCommands; they are called in list order.
		for (RelationsProcessor processor : processors) {
			processor.processAdditionalCommands(e, value, additionalCommands);
		}
	}
	


}
