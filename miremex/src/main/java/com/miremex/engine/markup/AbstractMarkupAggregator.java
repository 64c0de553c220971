/*
 * Groups markup elements under an owner and a name, and forwards initialization and visibility
 * changes to each element. initializeInternal runs once: it checks the owner, calls postInitialize
 * on every element from elementsInternal, marks itself initialized, and then calls the
 * onInitialized hook. Error messages are prefixed with the aggregator name, and the exception is
 * built by the owner when the owner is a Utilities.
 */
package com.miremex.engine.markup;

import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Utilities;
import com.miremex.engine.internal.ErrorMessages;
import com.miremex.engine.internal.ExceptionFactory;
import com.miremex.engine.internal.presentation.SharedUtils;

import java.io.Serializable;
import java.util.stream.Stream;

@MireMexInternalAPI
public abstract class AbstractMarkupAggregator<T> implements Serializable {

	private static final long serialVersionUID = 9038944039254101062L;

	/**
	 * Owner of this aggregator
	 */
	protected transient T owner;

	protected final String name;

	protected boolean visible = true;

	/**
	 * AbstractMarkup.isPublic reads this field directly; a disabled aggregator makes its markup
	 * non-public.
	 */
	protected boolean enabled = true;

	protected boolean initialized = false;

	protected AbstractMarkupAggregator(T owner, String name) {
		if (owner == null) {
			throw ExceptionFactory.formatError(ErrorMessages.NULL_ARGUMENT, new Object[]{"owner"});
		}
		this.owner = owner;
		this.name = name;
	}

	@MireMexInternalAPI
	public final void initializeInternal() {
		if (!initialized) {
			
			// owner is transient and can be null after deserialization; in that case this throws
			// OWNER_NOT_SET before any element is touched.
			checkOwner();
			
			elementsInternal().forEach(e -> e.postInitialize());
			
			// The flag is set before the hook runs, so onInitialized can call methods guarded by
			// ensureInitialized.
			initialized = true;
			onInitialized();
		}
	}

	void onInitialized() {
	}

	void checkOwner() {
		if (owner == null) {
			throw error(ErrorMessages.OWNER_NOT_SET);
		}
	}

	final void ensureInitialized() {
		if (!initialized) {
			throw error(ErrorMessages.NOT_INITIALIZED);
		}
	}

	final void ensureNotInitialized() {
		if (initialized) {
			throw error(ErrorMessages.ALREADY_INITIALIZED);
		}
	}

	/**
	 * Creates an error whose message is prefixed with the aggregator name.
	 */
	public final RuntimeException error(String message) {
		message = getName() + " : " + message;
		if (owner instanceof Utilities) {
			return ((Utilities) owner).error(message);
		} else {
			return ExceptionFactory.error(message);
		}
	}

	final RuntimeException formatError(String format, Object... args) {
		return error(SharedUtils.formatSafe(format, args));
	}

	public T getOwner() {
		return owner;
	}

	public String getName() {
		return name;
	}

	public void setVisible(boolean visible) {
		if (visible == this.visible) {
			return;
		}
		this.visible = visible;
		// Notifies elements only on an actual change; for AbstractMarkup elements this flags the
		// visibility attribute for their next SVG update.
		onAggregatorVisibilityChanged();
	}

	@MireMexInternalAPI
	public abstract Stream<? extends AggregatableAnimationElement> elementsInternal();
	
	@MireMexInternalAPI
	public void onAggregatorVisibilityChanged() {
		elementsInternal().forEach(e -> e.onAggregatorVisibilityChanged());
	}
	
	public boolean isVisible() {
		return visible;
	}
	
	/**
	 * Package-level hook used by AbstractMarkup.isEffectivelyVisible; by default it returns the
	 * same value as isVisible.
	 */
	boolean isDisplayed() {
		return isVisible();
	}
}
