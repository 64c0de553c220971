package com.miremex.libraries.modules.rack_system_module;

import java.io.Serializable;
import java.util.function.Predicate;

/**
 * Base Iterator over [unit, bay, slot, cell] cell pointers object.
 *
 */
public interface CellIterator extends Serializable {

	/**
	 * Reset (back to start) iteration parameter encoded for this iterator into cell pointer. This method
	 * may modify all pointer parameters
	 *
	 * @param pointer pointer to encode iteration start parameter
	 */
	void reset(CellPointer pointer);

	/**
	 * Updates iteration parameter pointer 'p' by step to next cell. If all the matrix
	 * has been traversed, the end marker state is set for the pointer
	 *
	 * @param p - pointer instance of current iteration state
	 * @return false, if last iteration step has been reached and pointer has been set to end marker
	 */
	boolean next(CellPointer p);

	/**
	 * This method iterates over matrix of cells starting at CellPointer start, and returns first found pointer for which
	 * predicate returns true
	 *
	 * @param p predicate to test cell pointer
	 * @param start start pointer, used to begin iteration
	 * @return cell pointer satisfying to predicate check, or null
	 */
	default CellPointer findFirstCell(Predicate<CellPointer> p, CellPointer start) {
		// Searches on a copy so the caller's start is not changed; reset may overwrite every field
		// of that copy. The reset position itself is tested before the first step. The returned
		// match is the copy; null means no cell passed.
		CellPointer result = start.clone();
		reset(result);
		do {
			if (p.test(result)) {
				return result;
			}
		} while (next(result));
		return null;
	}
}
