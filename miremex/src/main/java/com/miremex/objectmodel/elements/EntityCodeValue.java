package com.miremex.objectmodel.elements;

import com.miremex.objectmodel.elements.graphical.EntityEmbeddedObject;
import com.miremex.objectmodel.elements.references.IReference;
import com.miremex.objectmodel.elements.references.OMClassReference;
import com.miremex.objectmodel.elements.references.ReferenceUtil;
import com.miremex.objectmodel.elements.units.IUnitEnum;

import java.util.Collection;
import java.util.List;

/**
 * A value given as an entity: an embedded object that names the agent type. As an agent entity
 * its code creates an agent of that type ("new Type()"), otherwise it is the type's class
 * ("Type.class"). A change of the entity is fired as a change of this value.
 */
public class EntityCodeValue extends AbstractModelElement implements OMEntityCodeValue {

	private final EntityEmbeddedObject entityEmbeddedObject;

	private final boolean agentEntity;

	public EntityCodeValue() {
		this(true);
	}

	public EntityCodeValue(boolean agentEntity) {
		this(new EntityEmbeddedObject(), agentEntity);
	}

	public EntityCodeValue(EntityEmbeddedObject entityEmbeddedObject, boolean agentEntity) {
		super();
		this.entityEmbeddedObject = entityEmbeddedObject;
		this.agentEntity = agentEntity;
		entityEmbeddedObject.setParent(this);
		entityEmbeddedObject.addPropertyChangeListener(this::firePropertyChange);
	}

	@Override
	public boolean isAgentEntity() {
		return agentEntity;
	}

	@Override
	public EntityEmbeddedObject getEntityEmbeddedObject() {
		return entityEmbeddedObject;
	}

	@Override
	public String getCode() {
		if (isEmpty()) {
			return "";
		}
		String type = entityEmbeddedObject.getAocReference().getElement().getName();
		return agentEntity ? "new " + type + "()" : type + ".class";
	}

	/**
	 * @return {@code true} while the entity names no agent type
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	@Override
	public boolean isEmpty() {
		OMClassReference<OMActiveObjectClass> reference = entityEmbeddedObject.getAocReference();
		return !ReferenceUtil.isOK((IReference) reference);
	}

	@Override
	public <U extends IUnitEnum> CodeUnitValue<U> toUnitValue(U unit) {
		return new CodeUnitValue<>(getCode(), unit);
	}

	@Override
	public Collection<? extends OMAbstractModelElement> getChildren() {
		return List.of(entityEmbeddedObject);
	}
}
