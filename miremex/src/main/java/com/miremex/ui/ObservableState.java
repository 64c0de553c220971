package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * A set of state fields, each held in a {@link ValueHolder}.
 */
public class ObservableState implements WizardMarker {

    /**
     * Only this holder starts with an empty mutable list and fillEnabled starts false; the others start
     * null.
     */
    public final ValueHolder<List<String>> visibleLayers = new ValueHolder<>(new ArrayList<>());

    public final ValueHolder<ShapeType> shapeType = new ValueHolder<>();

    public final ValueHolder<ElementKind> elementKind = new ValueHolder<>();

    public final ValueHolder<Boolean> fillEnabled = new ValueHolder<>(false);

    public final ValueHolder<Long> elementCount = new ValueHolder<>();
}
