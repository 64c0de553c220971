/*
 * Describes a place on a route as a required space and position, optionally narrowed to a level, a
 * network and a network element. Every constructor and every static reset method ends in assign,
 * which checks that the space and position are non-null and writes all five fields. The level is
 * filled in only when the given network or element implements HasLevel, and the network is taken
 * from the element when one is given. The reset methods overwrite an existing instance and return
 * it, so one object can be moved along a route without allocating a new one. equals and hashCode
 * compare all five fields.
 */
package com.miremex.engine.routing;

import com.miremex.engine.Agent;
import com.miremex.engine.MireMexInternalAPI;
import com.miremex.engine.Position;
import com.miremex.engine.markup.AbstractMarkup;
import com.miremex.engine.markup.AbstractNetwork;
import com.miremex.engine.markup.HasLevel;
import com.miremex.engine.markup.INetwork;
import com.miremex.engine.markup.INetworkMarkupElement;
import com.miremex.engine.markup.Level;

import java.util.Objects;

/**
 * A location along an XYZ route.
 */
@MireMexInternalAPI
public class XYZRouteLocation implements IRouteLocation {

	private static final long serialVersionUID = 3745100766592821251L;
	/**
	 * Of the five fields, only position is non-transient, so default serialization writes the
	 * position alone and leaves the rest null on the copy. assign never lets space or position be
	 * null.
	 */
	private transient Agent space;
	private transient Level level;
	private transient INetwork<?, ?> network;
	private transient INetworkMarkupElement networkElement;
	private Position position;

	public XYZRouteLocation(final Agent space, final Position position) {
		this(space, null, null, null, position);
	}

	/**
	 * The space comes from the level, and the network and element are left null.
	 */
	public XYZRouteLocation(final Level level, final Position position) {
		this(level.getSpace(), level, null, null, position);
	}

	/**
	 * The level is set only when the network implements HasLevel; otherwise it stays null even if
	 * the network lies on some level.
	 */
	public XYZRouteLocation(final INetwork<?, ?> network,
			final Position position) {
		this(network.getSpace(), network instanceof HasLevel
				? ((HasLevel) network).getLevel() : null, network, null, position);
	}

	/**
	 * Space, network and, when available, level are all read from the element, so they stay
	 * consistent with it.
	 */
	public XYZRouteLocation(final INetworkMarkupElement networkElement, final Position position) {
		this(networkElement.getSpace(), networkElement instanceof HasLevel
				? ((HasLevel) networkElement).getLevel() : null, networkElement.getNetwork(), networkElement, position);
	}

	@MireMexInternalAPI
	public XYZRouteLocation(final Agent space, final Level level,
			final INetwork<?, ?> network,
			final INetworkMarkupElement networkElement, final Position position) {
		assign(this, space, level, network, networkElement, position);
	}

	@Override
	public Agent getSpace() {
		return space;
	}

	@Override
	public Position getPosition() {
		return position;
	}

	@Override
	public Level getLevel() {
		return level;
	}

	@Override
	public INetwork<?, ?> getNetwork() {
		return network;
	}

	@Override
	public INetworkMarkupElement getNetworkElement() {
		return networkElement;
	}

	@Override
	public String toString() {
		// Names are printed for the markup types that expose one; any other network or element
		// falls back to its own toString, and a null field prints as null.
		return getClass().getSimpleName() + "{space=" + (space == null ? null : space.getName()) + ", level="
				+ (level == null ? null : level.getName()) + ", network="
				+ (network instanceof AbstractNetwork ? ((AbstractNetwork) network).getName() : network)
				+ ", networkElement=" + (networkElement instanceof AbstractMarkup
				? ((AbstractMarkup) networkElement).getName() : networkElement) + ", position=" + position + "}";
	}

	/**
	 * Clears the level, network and element of the given instance, sets its space and position,
	 * and returns the same object rather than a copy.
	 */
	@MireMexInternalAPI
	static XYZRouteLocation resetAt(final XYZRouteLocation location, final Agent space,
			final Position position) {
		return assign(location, space, null, null, null, position);
	}

	@MireMexInternalAPI
	static XYZRouteLocation resetAtLevel(final XYZRouteLocation location, final Level level,
			final Position position) {
		return assign(location, level.getSpace(), level, null, null, position);
	}

	@MireMexInternalAPI
	static XYZRouteLocation resetAtNetwork(final XYZRouteLocation location,
			final INetwork<?, ?> network, final Position position) {
		return assign(location, network.getSpace(), network instanceof HasLevel
				? ((HasLevel) network).getLevel() : null, network, null, position);
	}

	@MireMexInternalAPI
	static XYZRouteLocation resetAtElement(final XYZRouteLocation location, final INetworkMarkupElement networkElement,
			final Position position) {
		return assign(location, networkElement.getSpace(), networkElement instanceof HasLevel
				? ((HasLevel) networkElement).getLevel() : null, networkElement.getNetwork(), networkElement, position);
	}

	/**
	 * All three null checks run before any field is written, so a failed check leaves the target
	 * unchanged. The level, network and element may be null.
	 */
	@MireMexInternalAPI
	static XYZRouteLocation assign(final XYZRouteLocation thiz,
			final Agent space, final Level level, final INetwork<?, ?> network,
			final INetworkMarkupElement networkElement, final Position position) {
		Objects.requireNonNull(thiz);
		Objects.requireNonNull(space);
		Objects.requireNonNull(position);
		thiz.space = space;
		thiz.level = level;
		thiz.network = network;
		thiz.networkElement = networkElement;
		thiz.position = position;
		return thiz;
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields that equals compares, so equal locations hash alike; a null
		// field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + (level == null ? 0 : level.hashCode());
		result = prime * result + (network == null ? 0 : network.hashCode());
		result = prime * result + (networkElement == null ? 0 : networkElement.hashCode());
		result = prime * result + (position == null ? 0 : position.hashCode());
		result = prime * result + (space == null ? 0 : space.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// The exact class is compared, so an instance of a subclass never equals a plain
		// XYZRouteLocation, even when every field matches.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final XYZRouteLocation other = (XYZRouteLocation) obj;
		if (level == null) {
			if (other.level != null) {
				return false;
			}
		} else if (!level.equals(other.level)) {
			return false;
		}
		if (network == null) {
			if (other.network != null) {
				return false;
			}
		} else if (!network.equals(other.network)) {
			return false;
		}
		if (networkElement == null) {
			if (other.networkElement != null) {
				return false;
			}
		} else if (!networkElement.equals(other.networkElement)) {
			return false;
		}
		if (position == null) {
			if (other.position != null) {
				return false;
			}
		} else if (!position.equals(other.position)) {
			return false;
		}
		if (space == null) {
			return other.space == null;
		} else
			return space.equals(other.space);
	}
}
