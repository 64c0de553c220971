package com.miremex.ui;

import java.util.function.Supplier;

/**
 * A {@link ValueHolder} whose owner reacts to changes by overriding {@link #setValue(Object)}. A
 * holder made without a value starts with {@link #initialValue()}.
 */
public class ObservableValue<T> extends ValueHolder<T> {

	public ObservableValue() {
		super();
		setValue(initialValue());
	}

	public ObservableValue(T value) {
		super(value);
	}

	public ObservableValue(Supplier<T> supplier) {
		super(supplier);
	}

	/** Sets the value as {@link #setValue(Object)} does, with the owner's reactions. */
	public void set(T value) {
		setValue(value);
	}

	/** The value of a holder made without one: none, unless a subclass gives one. */
	public T initialValue() {
		return null;
	}
}
