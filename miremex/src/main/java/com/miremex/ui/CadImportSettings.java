package com.miremex.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * What a CAD drawing is converted into: the names of the layers whose shapes are converted,
 * whether those layers are hidden afterwards, the kind of shapes taken and the kind of markup
 * made of them.
 */
public class CadImportSettings {

	public final ObservableValue<List<String>> layers = new ObservableValue<>(new ArrayList<>());
	public final ObservableValue<Boolean> option = new ObservableValue<>(true);
	public final ObservableValue<ShapeType> parameters = new ObservableValue<>(ShapeType.LINE);
	public final ObservableValue<ElementKind> style = new ObservableValue<>(ElementKind.WALL);
}
