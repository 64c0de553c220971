package com.miremex.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Stream;

import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * A specific implementation of {@link IStructuredSelection}.
 * 
 */
public class ALSelection<T> implements Iterable, IStructuredSelection {

	public static final ALSelection<?> EMPTY = new ALSelection<>();

	private final List<T> elements;
	private final IElementComparer comparer;	
	
	private List<Class<? extends T>> elementClasses;
	private boolean multiClass;
	private boolean multi;
	private boolean single;
	private Class<? extends T> firstElementClass;
	protected T element;

	/**
	 * Constructs an empty structured selection.
	 */
	public ALSelection() {
		this(Collections.emptyList());
	}

	/**
	 * Constructs a structured selection from an array of elements.
	 * 
	 * @param elements
	 *            list of selected elements
	 */
	@SafeVarargs
	public ALSelection(T... elements) {
		this(Arrays.asList(elements));
	}

	/**
	 * Constructs a structured selection from a non-null list of elements.
	 * 
	 * @param elements
	 *            list of selected elements
	 */
	public ALSelection(List<T> elements) {
		this(elements, null);
	}

	/**
	 * Constructs a structured selection from a non-null list of elements. Species the element comparer used to determine whether two elements
	 * are equal.
	 * 
	 * @param elements
	 *            list of selected elements
	 * @param comparer
	 *            the element comparer, or <code>null</code> if the default equality check should be used
	 */
	public ALSelection(List<T> elements, IElementComparer comparer) {
		this.elements = elements;
		this.comparer = comparer;
		init();
	}
	
	
	/**
	 * Caches the distinct runtime classes, in order of first appearance, plus the size flags. For
	 * elements [Foo, Bar, Foo] the classes are [Foo, Bar], and multiClass and multi are true. A
	 * null element throws NullPointerException at getClass. The list is stored, not copied, so
	 * later changes to it are not reflected in these cached values. Because this runs from the
	 * constructor, an override runs before the subclass's field initializers.
	 */
	protected void init() {
		elementClasses = new ArrayList<>();
		for (int i = 0; i < elements.size(); ++i) {
			T item = elements.get(i);
			Class<?> finalClass = item.getClass();
			if (!elementClasses.contains(item.getClass())) {
				elementClasses.add((Class<? extends T>) finalClass);
			}
		}
		firstElementClass = isEmpty() ? null : elementClasses.iterator().next();
		element = getFirstElement();
		multiClass = elementClasses != null && this.elementClasses.size() > 1;
		multi = size() > 1;
		single = size() == 1;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if ((obj instanceof ALSelection) == false) {
			return false;
		}

		ALSelection other = (ALSelection) obj;

		// Any two empty selections are equal.
		if (isEmpty()) {
			return other.isEmpty();
		}

		if (other.isEmpty()) {
			return false;
		}

		// The comparer is used only when both selections hold the same non-null comparer instance;
		// otherwise element equals() decides. Element order matters.
		boolean shouldCompare = this.comparer != null && this.comparer == other.comparer;
		int size = elements.size();
		if (size != other.elements.size()) {
			return false;
		}

		for (int i = 0; i < size; ++i) {
			if (shouldCompare) {
				if (!comparer.equals(elements.get(i), (T) other.elements.get(i))) {
					return false;
				}
			} else {
				if (!elements.get(i).equals(other.elements.get(i))) {
					return false;
				}
			}
		}

		return true;
	}

	@Override
	public T getFirstElement() {
		return isEmpty() ? null : elements.get(0);
	}

	@Override
	public boolean isEmpty() {
		if (elements.size() == 0) {
			return true;
		}
		return false;
	}

	@Override
	public Iterator<T> iterator() {
		return elements.iterator();
	}

	@Override
	public int size() {
		return elements.size();
	}

	public T[] toArray(T[] array) {
		return this.elements.toArray(array);
	}

	@Override
	public Object[] toArray() {
		return this.elements.toArray();
	}

	@Override
	public List<T> toList() {
		// Returns the backing list itself, not a copy.
		return elements;
	}

	public List<Class<? extends T>> getElementClasses() {
		return elementClasses;
	}
	
	public boolean isMultiClass() {
		return multiClass;
	}
	
	public Class<? extends T> getFirstElementClass() {
		return firstElementClass;
	}
	
	public T getElement() {
		return element;
	}
	
	public boolean isMulti() {
		return multi;
	}
	
	public boolean isSingle() {
		return single;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Stream stream() {
		return elements.stream();
	}
	
	public String toString() {
		return isEmpty() ? "<empty_selection>" : elements.toString(); 
	}
	
	@Override
	public int hashCode() {		
		return elements.hashCode();
	}	
}
