/*
 * Resolves the object that owns a nested property by reading a sequence of fields from a top
 * object, each link holding one field and its parent link.
 */
package com.miremex.objectmodel.support.propertysource.utils.processing;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class MultipleLinksInvocationChain implements InvocationChain {

	private final MultipleLinksInvocationChain parentChain;
	private final Field field;

	public MultipleLinksInvocationChain(InvocationChain parentChain, Field field) {
		// A one-link parent stands for the top object and is dropped; any other parent must be a
		// MultipleLinksInvocationChain or the cast fails.
		if (parentChain instanceof OneLinkInvocationChain) {
			parentChain = null;
		}
		this.parentChain = (MultipleLinksInvocationChain) parentChain;
		this.field = field;
	}

	@Override
	public Object getInvocationObject(Object element) throws IllegalAccessException {
		MultipleLinksInvocationChain curr = parentChain;
		Object targetObject = element;

		List<MultipleLinksInvocationChain> chains = new ArrayList<>();
		while (curr != null) {
			chains.add(curr);
			InvocationChain ich = curr.getParentChain();
			curr = (MultipleLinksInvocationChain) ich;
		}

		// Parents were collected nearest first, so this loop reads from the root side; with links
		// a and b and own field c, element e resolves to e.a.b.c.
		for (int i = chains.size() - 1; i >= 0; i--) {
			MultipleLinksInvocationChain l = chains.get(i);
			Field f = l.getFieldRef();
			targetObject = getFieldValue(f, targetObject);
		}

		targetObject = getFieldValue(field, targetObject);
		return targetObject;
	}

	@Override
	public InvocationChain getParentChain() {
		return this.parentChain;
	}

	private static Object getFieldValue(Field f, Object targetObject) throws IllegalAccessException {
		Object result = null;
		try {
			f.setAccessible(true);
			Object potentialFieldValue = f.get(targetObject);

			// A null field value falls back to the public getter named after the field.
			if (potentialFieldValue == null) {
				potentialFieldValue = AbstractMapFiller.getFieldValueByGetter(targetObject.getClass(), targetObject, f);
			}
			result = potentialFieldValue;
		} finally {
			f.setAccessible(false);
		}
		return result;
	}
	
	public Field getFieldRef() {
		return this.field;
	}
}
