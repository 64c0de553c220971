package com.miremex.libraries.pedestrian6;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Invariant: when the group is not empty, leader is members.get(0), and every member has a key in
 * offsets (its value is null when there is no formation). add and remove use both of these as
 * consistency checks.
 */
public class Group implements Serializable, Iterable<Ped>{
    public static class ServiceBehavior implements Serializable {

        private static final long serialVersionUID = 1L;
        protected PedServices.GroupBehaviorType type;

        protected ServiceBehavior(){

        }

        public PedServices.GroupBehaviorType getType(){
            return type;
        }
    }

    final int groupId;
    boolean selectable;
    boolean persistent;

    private GroupFormation formation = null;

    Ped leader;

    List<Ped> members;

    Map<Ped, Point> offsets = new HashMap<Ped, Point>();
    /** Current ped group rotation cos */
    private double rotationCos = 1;
    /** Current ped group rotation sin */
    private double rotationSin = 0;

    private List<GroupListener> listeners = null;

    private static final long serialVersionUID = 1L;
    ServiceBehavior serviceBehavior;

    /**
     * Create group with given id.
     * @param groupId
     * @param selectable
     * @param persistent
     */
    Group(int groupId, boolean selectable, boolean persistent) {
        this(groupId, selectable, persistent, 10);
    }

    Group(int groupId, boolean selectable, boolean persistent, int initialCapacity) {
        this.groupId = groupId;
        this.selectable = selectable;
        this.persistent = persistent;
        members = new ArrayList<Ped>(initialCapacity);
    }

    final void addListener(GroupListener listener) {
        if (listeners == null) listeners = new ArrayList<>(1);
        listeners.add(listener);
    }

    final void removeListener(GroupListener listener) {
        if (listeners != null) listeners.remove(listener);
    }

    private void fireDisassembled() {
        if (listeners != null && !listeners.isEmpty()) {
            if (listeners.size() == 1) {
                listeners.get(0).groupDisassembled(this);
            } else {
                // Listeners are copied to an array, so a callback can remove itself without
                // breaking the iteration.
                GroupListener[] listeners2 = listeners.toArray(new GroupListener[listeners.size()]);
                for (GroupListener l : listeners2) {
                    l.groupDisassembled(this);
                }
            }
        }
    }

    public void setFormation(GroupFormation formation) {
        // Setting the same formation again does not trigger a relayout.
        if (formation == this.formation) return;
        this.formation = formation;

        if (formation != null) {
            formation.layoutAll(this);
        }
    }

    /**
     * Writes the leader position, shifted by the rotated formation offset of the given ped, into dest.
     * @param dest point to fill
     * @param offset ped whose formation offset is applied
     * @return dest
     */
    final Point applyFormationOffset(Point dest, Ped offset) {
        // Without a formation, every member targets the leader's own position.
        dest.x = leader.posX;
        dest.y = leader.posY;

        // Requires the formation to have stored a non-null offset for this ped; otherwise this
        // throws NullPointerException.
        if (formation != null) {
            Point formationOffset = offsets.get(offset);
            // A stopped leader keeps the last heading, so the formation does not snap back to the
            // unrotated default (cos 1, sin 0).
            if (leader.speed > 0) {
                rotationCos = leader.velocityX / leader.speed;
                rotationSin = leader.velocityY / leader.speed;
            }
            // This rotates the offset into the leader's heading. Velocity (0, 3) at speed 3 gives
            // cos 0 and sin 1, so offset (2, 0) becomes (0, 2).
            dest.x += formationOffset.x * rotationCos - formationOffset.y * rotationSin;
            dest.y += formationOffset.x * rotationSin + formationOffset.y * rotationCos;
        }

        return dest;
    }

    /** Add ped to this group. If ped is already a member of another group, it's an error.
     * If he belongs to this group, nothing happens
     * See also: {@link #remove(Ped)}
     */
    public void add(Ped m) {
        // Adding a ped that is already a member does nothing, but only if offsets agrees with the
        // ped's group reference.
        if (m.group != null) {
            if (m.group != this) {
                throw new RuntimeException(String.format("Cannot add ped (%s) to a group (%s): ped currently belongs to another group (%s)", m.pedLabel(), this, m.group));
            } else {
                if (!offsets.containsKey(m)) {
                    throw new IllegalStateException(String.format("PedGroup is inconsistent (doesn't contain ped %s which references to it). Group: %s", m.pedLabel(), this));
                } else {
                    return;
                }
            }
        }

        m.group = this;
        m.available = true;

        // Each new member caps the leader's preferred speed at 90% of its own. A leader at 1.5
        // joined by a member at 1.2 drops to 1.08. The cap is not undone on remove.
        if (members.isEmpty()) {
            this.leader = m;
        } else {
            // adjust leader speed
            this.leader.preferredSpeed = Math.min(this.leader.preferredSpeed, m.preferredSpeed * 0.9);
        }
        members.add(m);
        if (formation != null) {
            try {
                formation.placePed(this, m);
            } catch (RuntimeException e) {
                // A formation with no free place for the ped refuses it, so it leaves the group
                // again and no member is left without an offset.
                remove(m);
                throw e;
            }
        } else {
            offsets.put(m, null);
        }
    }

    /** Remove ped from this group. If he is not a member of this group, nothing happens.
     */
    public void remove(Ped m) {
        // A ped whose group is not this one is ignored.
        if (m.group != this) return;

        int index = members.indexOf(m);
        if (index < 0) throw new IllegalStateException(String.format("PedGroup is inconsistent (doesn't contain ped %s which references to it). Group: %s", m.pedLabel(), this));

        members.remove(index);
        m.group = null;

        // Removing the last member disassembles the group, which also notifies listeners.
        if (members.isEmpty()) {
            disassemble();
        	return;
        }

        boolean leaderChanged = false;
        // adjust leader
        if(leader == m){
            // The first available member is swapped into slot 0 to keep the leader at index 0. If
            // no member is available, the member at index 0 stays leader, and no relayout is done.
            leader = members.get(0);
            if(!leader.available){
                for (int i = 1; i < members.size(); i++) {
                    final Ped replacement = members.get(i);
                    if (replacement.available) {
                        members.set(i, leader);
                        leader = replacement;
                        members.set(0, leader);
                        leaderChanged = true;
                        break;
                    }
                }
            }
        }

        if (formation != null) {
            formation.removePed(this, m, index);
            if (leaderChanged) {
                // leader changed - lay out again
                formation.layoutAll(this);
            }
        } else {
            offsets.remove(m);
        }
    }

    public int getId() {
        return groupId;
    }

    public int size() {
        return members.size();
    }

    public Ped getLeader() {
        return leader;
    }

    public Ped get(int i) {
        return members.get(i);
    }

    final void changeLeader(Ped newLeader) {
        final int index = members.indexOf(newLeader);
        if (index < 0) throw new IllegalStateException("Internal error: group is inconsistent");

        // Swapping keeps the old leader at the new leader's former index. The new leader must be a
        // member.
        members.set(index, leader);
        leader = newLeader;
        members.set(0, leader);

        if (formation != null) {
            formation.layoutAll(this);
        }
    }

    /**
     * Force disassemble the group
     */
    public void disassemble() {
    	Iterator<Ped> it = members.iterator();
        while (it.hasNext()){
            Ped ped = it.next();
            ped.group = null;
            ped.available = true;
        }
        members.clear();
        offsets.clear();
        leader = null;

        // Listeners fire only after all state is cleared, so they see an empty group. This also
        // happens when the group was already empty.
        fireDisassembled();
	}

    @Override
    public String toString() {
    	final StringBuilder b = new StringBuilder((members.size() + 2) * 20);
    	for (Ped p : members) {
    		b.append(p.pedLabel()).append(',');
    	}
    	// Removes the trailing comma. An empty group gives an empty member string.
    	if (b.length() > 0) b.deleteCharAt(b.length() - 1);

        return Messages.formatMessage("GROUP_TOSTRING", groupId, formation, b);

    }

    @Override
    public int hashCode() {
        return groupId;
    }

    /**
     * Equality is identity. hashCode by id stays consistent with it.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        return false;
    }

    /**
     * This enables group to be list of members
     */
    @Override
    public Iterator<Ped> iterator() {
    	return members.iterator();
    }

    /** Reset the availability flag for all members.
	 * @see Ped#available
	 */
	final void resetPedFlags() {
		// Marks every member as unavailable, the opposite of what add and disassemble set.
		Iterator<Ped> it = members.iterator();
    	while(it.hasNext()) {
    		Ped ped = it.next();
    		ped.available = false;
    	}
	}
}
