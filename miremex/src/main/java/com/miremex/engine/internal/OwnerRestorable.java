package com.miremex.engine.internal;

/**
 * An object whose owner reference is transient: after deserialization the owner sets itself
 * again through {@link #restoreOwner(Object)}.
 */
public interface OwnerRestorable {

	void restoreOwner(Object owner);
}
