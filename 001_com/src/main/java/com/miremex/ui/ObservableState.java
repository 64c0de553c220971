package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of state fields, each held in a {@link ValueHolder}.
 */
public class ObservableState implements WizardMarker {

    /**
     * Only this holder starts with an empty mutable list and dirty starts false; the others start
     * null.
     */
    public final ValueHolder<List<String>> names = new ValueHolder<>(new ArrayList<>());

    public final ValueHolder<ShapeType> selection = new ValueHolder<>();

    public final ValueHolder<ElementKind> target = new ValueHolder<>();

    public final ValueHolder<Boolean> dirty = new ValueHolder<>(false);

    public final ValueHolder<Long> timestamp = new ValueHolder<>();
}
