package com.miremex.libraries.enterprise;

import com.miremex.engine.Agent;
import com.miremex.engine.Utilities;

import java.util.Collection;
import java.util.LinkedList;

/**
 * An OutPortPush pushes entities to the connected InPort.
 * As soon as a block has to send an entity into OutPortPush,
 * the entity is put into the end of the queue of outgoing entities.
 * A signal is sent to connected InPorts (if any) to notify them that an entity is ready to enter.
 * The queue is monitored to detect the so called time violation error,
 * i.e. an entity spending positive time in this port.
 * Entities also can be removed from the queue by dedicated functions.
 * 
 */

public class OutPortPush extends OutPort {

	public OutPortPush(Agent agent) {
		super(agent);
	}
	
	/**
	 * The block to send its Entity object along should put it on this OutPort with this method.
	 * The Entity object is queued and the connected InPort (if any) is notified.
	 * 
	 * @param e An Entity to be sent to another port
	 */
	public void take(Entity e){
		queue.addLast(e);
		// Only the entity that turns an empty queue into one entry notifies the InPorts and stamps
		// the time. Later entries are checked against that stamp instead.
		if(queue.size()==1){
			entityIsReady();
			// The stamp is only set here. Removing or dropping the head does not restamp it, so it
			// holds the time the queue last became non-empty.
			queueHeadTime = this.getAgent().time();
		} else checkTimestamp();
	}

	@Override
	protected Entity getEntity(){
		// An empty pull clears ready and returns null rather than failing.
		if(queue.isEmpty()){
			ready=false;
			return null;
		}
		
		// The check runs before removal, so a head that waited is reported when it is finally
		// pulled.
		checkTimestamp();
		
		Entity e = queue.removeFirst();
		count++;
		
		// ready stays true while entities remain, so the InPort can keep pulling at the same time.
		if(queue.isEmpty()) ready = false;
		
		return e;
	}
	
	/**
	 * Checks, if some entity spent time in this queue.
	 * 
	 * @return true, if some entity already waited here
	 */
	public boolean timeViolation(){
		// The comparison is strict. With a stamp of 5.0, a pull at time 5.0 passes, and one at 5.1
		// is a violation.
		if(!queue.isEmpty() && getAgent().time()>queueHeadTime) return true;
		return false;
	}
	
	/**
	 * Returns the amount of pending Entity objects, waiting to be sent along by this OutPort
	 * @return the amount of pending Entity objects, waiting to be sent along by this OutPort
	 */
	public int pending(){
		return queue.size();
	}

	/**
	 * Drop an entity in the queue.
	 * 
	 * @param e Entity to be dropped
	 * @return true, if provided entity is found in this port 
	 * and successfully dropped from the FIFO queue
	 */
	public boolean drop(Entity e){
		boolean result = queue.remove(e);
		// Emptying the queue this way also clears ready, the same as getEntity().
		if(queue.isEmpty()) ready = false;
		return result;
	}
	
	/**
	 * Drop entities from this port and, optionally, place the removed ones in provided output collection.
	 * 
	 * @param output an optional collection object (data structure) where the removed entities are put, can be null.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void dropAll(Collection output){
		// Entities are copied in queue order before clearing. A null output simply discards them.
		if(output!=null) output.addAll(queue);
		queue.clear();
		ready=false;
	}

	
	/**
	 * Returns the string representation of the port
	 * 
	 * @return a string describing the port
	 */
	@Override
	public String toString(){
		String s=Utilities.format(count);
		
		if(queue.size()>0){
			s+=Messages.format(Messages.OUTPORTPUSH_TOSTR_READY, Utilities.format(queue.size()));
		}
		
		if(timeViolation()){
			s+=Messages.get(Messages.OUTPORTPUSH_TOSTR_ERROR_TIME_SPENT_POSITIVE);
		}
		return s;
	}	
	private void checkTimestamp(){
		if(timeViolation()){
			// An unconnected port and a connected port whose entity was not taken are reported
			// through different calls and messages.
			if (connectedports==null || connectedports.length==0){
				error(Messages.format(Messages.ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_NOT_CONNECTED_PORT));
			}
			else{
				errorInModel(Messages.format(Messages.ERROR_ENTITY_WASNOT_ABLE_TO_LEAVE_PORT));
			}
		}
	}

	/**
	 * It is the queue, storing outgoing Entity objects
	 */
	LinkedList<Entity> queue = new LinkedList<Entity>();

	/**
	 * the time stamp, at which the entity at the head of the queue has entered the port
	 * It is used to report an error in case an entity spends positive time inside.
	 */
	private double queueHeadTime;
	
	private static final long serialVersionUID = 8082210871416703515L;
}
