package com.miremex.libraries.processmodeling;

/**
 * What a library's own kind of resource unit (a transporter of a fleet, for example) offers as a
 * unit of a {@link ResourcePool}: the unit's tasks, state, home and statistics.
 */
public interface IResourceUnit extends ExtResourceUnit {
}
