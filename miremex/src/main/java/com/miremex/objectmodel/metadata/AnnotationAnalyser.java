package com.miremex.objectmodel.metadata;

import com.miremex.objectmodel.elements.AbstractModelElement;
import com.miremex.objectmodel.elements.references.ReferencesAnnotationAnalyser;
import com.miremex.objectmodel.metadata.annotation.Name;

import java.util.List;

/**
 * What the annotations of a kind of model element say: its properties (fields marked with
 * {@link com.miremex.objectmodel.metadata.annotation.Property}) and the name of the kind shown to
 * the user ({@link Name}).
 */
public final class AnnotationAnalyser {

	private AnnotationAnalyser() {
	}

	public static List<PropertyEntry<?>> getPropertyEntries(AbstractModelElement element) {
		return ReferencesAnnotationAnalyser.getPropertyEntryList(element).getPropertyEntries();
	}

	public static ElementEntry getElementEntry(Class<?> elementClass) {
		return new ElementEntry(elementClass);
	}

	/**
	 * What the annotations say of a kind of element as a whole.
	 */
	public static final class ElementEntry {
		private final NameInfo nameInfo;

		private ElementEntry(Class<?> elementClass) {
			Name name = elementClass.getAnnotation(Name.class);
			String typeName = name == null || name.typeName().isEmpty() ? elementClass.getSimpleName() : name.typeName();
			this.nameInfo = new NameInfo(typeName);
		}

		public NameInfo getNameInfo() {
			return nameInfo;
		}
	}

	/**
	 * The name of a kind of element: the one its {@link Name} annotation gives, else its class
	 * name, as {@link AbstractModelElement#getObjectTypeName()} gives it.
	 */
	public static final class NameInfo {
		private final String typeName;

		private NameInfo(String typeName) {
			this.typeName = typeName;
		}

		public String getTypeName() {
			return typeName;
		}
	}
}
