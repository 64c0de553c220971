/*
 * Base for serializable parts that belong to one markup shape. setOwner attaches the owner once
 * and rejects a null or second owner; getOwner and getName read the result back.
 */
package com.miremex.engine.markup;

import com.miremex.engine.internal.MessageKeys;
import com.miremex.engine.internal.SnapshotMessages;

import java.io.Serializable;

public abstract class AbstractMarkupSubunit<OWNER extends MarkupShape> implements Serializable {

	private static final long serialVersionUID = 493686584729043501L;
	/**
	 * Transient, so after deserialization this is null until setOwner runs again.
	 */
	transient OWNER owner;

	void setOwner(final OWNER owner) {
		if (owner == null) throw SnapshotMessages.newError(MessageKeys.NULL_ARGUMENT, new Object[]{"owner"});
		if (this.owner != null) throw SnapshotMessages.newError("This space markup element is already contained in some area/node: %s", new Object[]{owner.getName()});
		this.owner = owner;
	}

	public OWNER getOwner() {
		return owner;
	}

	public String getName() {
		return SnapshotMessages.nameOf(this);
	}

	void hook() {
	}

}
