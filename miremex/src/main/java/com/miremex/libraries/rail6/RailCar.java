package com.miremex.libraries.rail6;

import com.miremex.engine.Utilities;
import com.miremex.engine.presentation.Panel;
import com.miremex.engine.presentation.Shape;
import com.miremex.engine.presentation.ShapeLine;
import com.miremex.engine.presentation.UtilitiesColor;
import com.miremex.engine.presentation.UtilitiesDrawing;
import com.miremex.libraries.enterprise.UtilsInternal_xjal;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Represents the rail car object in a {@link RailYard}.
 */
public class RailCar implements Serializable
{
    /**
     * Represents the rail car object in a {@link RailYard}. Creates a rail car with default length and width.
     */
    public RailCar()
	{
        this(14.0, 4.0);
	}
    
    /**
     * Creates a rail car with a specified length and default width.
     * 
     * @param length 
     *      the car length
     */
    public RailCar(double length)
	{
        this(length, 4.0);
	}

    /**
     * Creates a rail car with specified parameters.
     * 
     * @param length 
     *      the car length
     * @param width 
     *      the car width
     */
    public RailCar(double length, double width)
    {
        ends[0] = new CarEnd();
        ends[1] = new CarEnd();
        this.length = length;
        this.width = width;
    }

    // ----------------- START API
    
    /**
     * Sets the car length.
     * 
     * @param length 
     *          the car length
     */
    public void setLength(double length) 
    { 
        // Length is used only when the car is placed on a track, so changing it later is reported
        // as an error.
        if (railYard != null)
            railYard.error("You can only setup the car length before it is added to the rail yard"); 
        
        this.length = length; 
    }

    /**
     * Returns the car length.
     * 
     * @return 
     * 		the car length
     */
    public double getLength() { return length; }
    
    /**
     * Sets the car width.
     * 
     * @param width 
     *          the car width
     */
    public void setWidth(double width) { this.width = width; }

    /**
     * Returns the car width.
     * 
     * @return 
     * 		the car width
     */
    public double getWidth() { return width; }
    
    /**
    * Sets the car color.
    * 
    * @param color 
    *          the car color
    */
    public void setColor(Color color) { this.color = color; }

    /**
     * Returns the car color.
     * 
     * @return 
     * 		the car color
     */
    public Color getColor() { return color; }
    
    /**
     * Sets the car shape.
     * 
     * @param shape 
     *          the car shape
     */
    public void setShape(Shape shape) 
    { 
        this.shape = shape; 
        if (shape != null)
        {
            // The shape is taken out of its group and moved to the origin because draw places it
            // with the car's own translation and rotation.
            UtilsInternal_xjal.removeFromGroup_xjal(shape);
            shape.setPos(0, 0);
        }
    }

    /**
     * Returns the current car shape.
     * 
     * @return 
     * 		the current car shape
     */
    public Shape getShape() { return shape; }
    
    /**
     * Sets the car highlight.
     * 
     * @param highlight 
     *          if <code>true</code>, the car is highlighted; if <code>false</code>, the car is not highlighted
     */
    public void highlight(boolean highlight) 
    { 
        highlighted = highlight; 
    }
    
    /**
     * Returns <code>true</code> if the car is highlighted.
     *              
     * @return 
     *      <code>true</code> if the car is highlighted; <code>false</code> if the car is not highlighted
     */
    public boolean isHighlighed()
	{
	    return highlighted;
	}

    /**
     * Returns the car coupled to this car logically at the specified end.
     * The returned car may be not in a rail yard. 
     *      
     * @param front
     *     <code>true</code> for the car coupled at the front end of this car,
     *      <code>false</code> for the car coupled at the back end
     * 		
     * @return 
     * 		the coupled car or null, if there is no coupled car at the specified end
     */
    public RailCar getCoupledCar(boolean front) { return ends[front ? 0 : 1].coupledCar; }

    /**
     * Returns <code>true</code> if the direction of this car motion is forward.
     *      
     * @return 
     *      <code>true</code> if the direction of this car motion is forward; <code>false</code> otherwise
     */
    public boolean getDirection() { return direction; }
    
    /**
     * Returns the train that this car belongs to.
     * If the car does not belongs to any train, this method returns null.
     *      
     * @return 
     * 		the train that this car belongs to or null 
     */
    public Train getTrain() { return train; }

    /**
     * Returns <code>true</code> if the car has no car coupled at the front end.
     * 
     * @return 
     * 		<code>true</code> if  the car has no car coupled at the front end; <code>false</code> otherwise
     */
    public boolean isFirst()
	{
	    // The front in the motion direction is ends[0] when direction is true, otherwise ends[1].
	    if (getCoupledCar(getDirection()) == null)
	        return true;
	    return false;
	}
    
    /**
     * Returns <code>true</code> if the car has no car coupled at the back end.
     * 
     * @return 
     * 		<code>true</code> if  the car has no car coupled at the back end; <code>false</code> otherwise
     */
    public boolean isLast()
	{
        if (getCoupledCar(!getDirection()) == null)
            return true;
        return false;
    }
    
    /**
     * Returns the car velocity.
     * 
     * @return 
     * 		the car velocity
     */
    public double getVelocity() { return velocity; }
    
    /**
     * Returns the track where the specified end of the car is.
     *      
     * @param front
     *     <code>true</code> if you want to get the track at the front end; 
     *     <code>false</code> if you want to get the track at the back end 
     *
     * @return 
     * 		the car's track
     */
    public Track getTrack(boolean front) { return ends[front ? 0 : 1].track; }
    
    /**
     * Returns the distance from the specified end of the car to the beginning of the track.
     *      
     * @param front
     *          the car end
     *      <code>true</code> if you want to get the distance of the front end; <code>false</code> if the distance of the back end    
     *
     * @return 
     *          the car offset
     */
    public double getOffset(boolean front) { return endOffset(front ? 0 : 1);}

    /**
     * Returns <code>true</code> if the specified end of the car is oriented along the track 
     * orientation.
     *              
     * @param front
     *          the car end
     *      <code>true</code> if you want to get the orientation of the front end; <code>false</code> if the orientation of the back end    
     *
     * @return 
     * 		<code>true</code> if the specified end of the car is oriented along the track
     * 		orientation; <code>false</code> otherwise
     */
    public boolean getOrientation(boolean front) { return ends[front ? 0 : 1].forward; }
    
    /**
     * Returns <code>true</code> if the specified end of the car moves in the direction that coincides with the 
     * track direction.
     *              
     * @param front
     *         the car end
     *      <code>true</code> if you want to get the direction of the front end; <code>false</code> if the direction of the back end    
     *      
     * @return 
     * 		<code>true</code> if the specified end of the car moves in the direction that coincides with the 
     *      track direction; <code>false</code> otherwise
     */
    public boolean isForwardOnTrack(boolean front) { return isForwardAt(front ? 0 : 1); }

    /**
     * Returns <code>true</code> if the car is moving.
     *      
     * @return 
     *      <code>true</code> if the car is moving; <code>false</code> otherwise
     */
    public boolean isMoving() { return moving; }

    /**
     * Returns the distance driven by the car.
     *      
     * @return 
     * 		the distance driven by the car
     */
    public double getDistanceDriven() { return distanceBeforeMove + (moving ? (railYard.toRailTime(railYard.time()) - moveStartTime) * velocity : 0.0); }
    
    /**
     * Resets the driven distance calculation counter.
     */
    public void resetDistanceDriven()
    {
        distanceBeforeMove = 0.0;
        if (moving)
        {
            // Restarting the segment at the current time keeps the formula in getDistanceDriven
            // consistent after the reset.
            moveStartTime = railYard.toRailTime(railYard.time());
        }
    }
 
    /**
     * Returns the car position on the X axis relative to the rail yard coordinate system.
     *      
     * @param front
     *          the car end
     *      <code>true</code> if you want to get X-coordinate of the front end; <code>false</code> if 
     *      you want to get X-coordinate of the back end    
     *      
     * @return 
     * 		the car position on the X axis
     */
    public double getX(boolean front) 
    { 
        RailYard.Point p = new RailYard.Point();
        Track track = ends[front ? 0 : 1].track;
        track.pointAt(endOffset(front ? 0 : 1), p);
        return p.x;
    }
    
    /**
     * Returns the car position on the Y axis relative to the rail yard coordinate system.
     *      
     * @param front
     *          the car end
     *      <code>true</code> if you want to get Y-coordinate of the front end; <code>false</code> if  
     *      you want to get Y-coordinate of the back end    
     *      
     * @return 
     * 		the car position on the Y axis
     */
    public double getY(boolean front) 
    { 
        RailYard.Point p = new RailYard.Point();
        Track track = ends[front ? 0 : 1].track;
        track.pointAt(endOffset(front ? 0 : 1), p);
        return p.y;
    }

    /**
     * Returns the rail yard that this car belongs to.
     * 
     * @return
     *         the rail yard
     */
    public RailYard getRailYard() { return railYard; }
    
    /**
     * Returns the string representation of the car.
     * 
     * @return
     *      the string representation of the car
     */
    public String toString()
	{
        String s = "RailCar " + hashCode();
        
        if (ends[0].track != null)
            s += " Front: " + ends[0].track.getPolyline().getName() + ":" + Utilities.format(endOffset(0));
        if (ends[1].track != null)
            s += " Back: " + ends[1].track.getPolyline().getName() + ":" + Utilities.format(endOffset(1));
        if (train != null)
            s += " Train: " + train.hashCode();
        return s;
    }

    /**
     * Schedules the callback event when the car reaches the specified distance from the specified track.
     * <p>
     * Only one callback can be set for a car at a time. 
     * If you call this method when the callback is already set, the old callback is canceled, 
     * and a new one is set.
     * <p>
     * The callback is scheduled for a car: 
     * <p> 
     * when the car starts moving (in this case if the callback distance is equal exactly to zero,
     * the callback will not be called),
     * <p> 
     * when the car's velocity changes,
     * <p>
     * when the leading end of the car enters the specified track.
     * <p>
     * When the callback occurs, the {@link RailYard#onAtCallback(RailCar, Track, Polyline, double, Object)}
     * is called in the rail yard with the car, track, distance and callback object. 
     * In this method, you can re-create the callback.
     * The callback is cleared when it occurs.
     * 
     * @param track 
     *          the track where you callback must occur
     * @param od
     *          the distance from the track start to the callback point
     * @param o
     *          the callback object
     */
    public void callbackAt(Track track, double od, Object o)
    {
        // An existing callback is cancelled even when the new one cannot be scheduled yet; it is
        // then scheduled now or when the leading end enters the track.
        if (railYard == null)
            fail("Cannot set callback for a car that is not in a rail yard");
        if (atCallbackEvent != null)
        {
            atCallbackEvent.reset();
            atCallbackEvent = null;
        }
        callbackTrack = track;
        callbackOffset = od; 
        callbackObject = o;
        scheduleCallback();
    }
    
    /**
     * Schedules the callback event when the car reaches the specified distance from the specified track.
     * Same as {@link #callbackAt(Track, double, Object)}, but the callback object is null.
     * 
     * @param track 
     *          the track where you call back
     * @param od
     *          the distance from the track start to the callback point
     */
    public void callbackAt(Track track, double od)
    {
        callbackAt(track, od, null);
    }

    /**
     * Schedules the callback event when the car crosses the specified line.
     * <p>
     * Only one callback can be set for a car at a time. 
     * If you call this method when the callback is already set, the old callback is canceled, 
     * and a new one is set.
     * <p>
     * The callback is scheduled for a car: 
     * <p> 
     * when the car starts moving (in this case if the car is already on the other side of the line,
     * callback will not be called),
     * <p> 
     * when the car's velocity changes,
     * <p>
     * when the leading end of the car enters the specified track.
     * <p>
     * When the callback occurs, the {@link RailYard#onAtCallback(RailCar, Track, Polyline, double, Object)}
     * is called in the rail yard with the car, track, distance and callback object. 
     * In this method, you can re-create the callback.
     * The callback is cleared when it occurs.
     * 
     * @param track 
     *          the track where you callback must occur
     * @param line
     *          the line for callback
     * @param o
     *          the callback object
     */
    public void callbackAt(Track track, ShapeLine line, Object o)
    {
        double od = track.intersectionToOffset(line);
        // A negative offset means the line does not cross the track.
        if (od < 0)
        {
            track.highlight();
            fail("Cannot set callback: the track '" + track.getPolyline().getName() + 
                "' has no intersection with (or is parallel to) the line '" + line.getName() + "'");
        }
        callbackAt(track, od, o);
    }

    /**
     * Schedules the callback event when the car crosses the specified line.
     * Same as {@link #callbackAt(Track, ShapeLine, Object)}, but the callback object is null.
     * 
     * @param track 
     *          the track where you call back
     * @param line
     *          the line for callback
     */
    public void callbackAt(Track track, ShapeLine line)
    {
        callbackAt(track, line, null);
    }

    
    /**
     * Disposes this car. 
     * An exception will be thrown if the car is not in a rail yard.
     * An exception will be thrown if the car is moving.
     * An exception will be thrown if the car belongs to a train.
     * An exception will be thrown if the car is coupled to another car.
     */
    public void dispose()
	{
	    // Only a stopped, uncoupled car outside any train, in a yard, can be disposed. So no
	    // leave, hit, callback or target event can be pending, which the checks at the end assert.
	    if (railYard == null)
	        fail("Cannot dispose a car that is not in a rail yard");
	    if (moving)
	        fail("Cannot dispose a moving car");
	    if (train != null)
	        fail("Cannot dispose a car that belongs to a train");
	    if (getCoupledCar(true) != null || getCoupledCar(false) != null)
	        fail("Cannot dispose a coupled car");
	    
	    // 1. remove the car from all tracks/switches inside
        Track tf = ends[0].track;
        Track tb = ends[1].track;
        if (tf == tb)
        {
            // on track
            tf.removeCar(this);

            railYard.onExitTrack(this, tf, tf.getPolyline(), null, null);
        }
        else
        {
            // on switch ?
            Switch s = RailUtils.switchBetween(tf, tb);
            // When the ends are on different tracks with no single switch between them, the car
            // spans several tracks. Each track after the first pairs with the switch before it.
            if (s == null)
            {
                // on several tracks
                List<Track> tracks = tracksBetweenEnds();
                List<Switch> switches = RailUtils.switchesBetween(tracks);
                Iterator<Track> ti = tracks.iterator();
                Iterator<Switch> si = switches.iterator();
                
                Track t = ti.next();
                t.removeCar(this);

                railYard.onExitTrack(this, t, t.getPolyline(), null, null);

                while (ti.hasNext())
                {
                    t = ti.next();
                    s = si.next();
                    t.removeCar(this);
                    s.release(this);
                    
                    railYard.onExitTrack(this, t, t.getPolyline(), s, s.getOval());
                }
            }   
            else
            {
                tf.removeCar(this);

                railYard.onExitTrack(this, tf, tf.getPolyline(), null, null);

                tb.removeCar(this);
                s.release(this);
                
                railYard.onExitTrack(this, tb, tb.getPolyline(), s, s.getOval());
            }
        }
        
        // 1.1 reschedule hits of the nearest cars at the free ends - they might hit this car, which does not exist
        for (int i = 0; i < 2; ++i)
        {
            if (ends[i].coupledCar != null)
                continue;
            Track track = ends[i].track;
            boolean forward = (i == 0) ? ends[i].forward : !ends[i].forward;
            RailCar car = track.findNearestCar(ends[i].offset, forward, search, this);
            if (car != null)
                car.scheduleHitCar();
        }
        
        // 2. unregister from the yard
        railYard.unregisterCar(this);
        // The front track is reported as the exit point.
        railYard.onExitYard(this, tf, tf.getPolyline());
        
        // 3.clear all fields
        railYard = null;
        link = null; 
        for (int i = 0; i < 2; ++i)
        {
            CarEnd end = ends[i];
            end.track = null;
            
            // engine guarantees that the leave event is null
            if (end.leaveEvent != null)
                fail("INTERNAL ERROR: the car being disposed has scheduled leave track event");
        }
        search.car = null;
        callbackTrack = null;
        callbackObject = null;
        targetTrack = null;
        
        // they are null
        if (hitEvent != null)
            fail("INTERNAL ERROR: the car being disposed has scheduled hit event");
        if (atCallbackEvent != null)
            fail("INTERNAL ERROR: the car being disposed has scheduled callback event");
        if (atTargetEvent != null)
            fail("INTERNAL ERROR: the car being disposed has scheduled at target event");
	}

    /**
     * Lists the tracks under the car, ordered from the front track to the back track. The walk
     * follows the switch behind the front end, choosing each time a connected track that holds
     * this car, until the back track is reached.
     */
    private List<Track> tracksBetweenEnds()
    {
        List<Track> tracks = new LinkedList<Track>();
        
        Track t1 = ends[0].track;
        Track end = ends[1].track;
        
        tracks.add(t1);
        while (true)
        {
            Switch s = t1.getSwitch(!ends[0].forward);

            Track to = null;
            Set<Track> prev = RailUtils.connectedTracks(s, t1);
            for (Iterator<Track> tit = prev.iterator(); tit.hasNext(); )
            {
                Track t = tit.next();
                if (t == end)
                    break;
                if (!t.getCars().contains(this))
                    continue;
                // the track with our car
                to = t;
                break;
            }
            
            // No further track holding the car (or the back track was met) means the walk is
            // complete, so the back track closes the list.
            if (to == null)
            {
                tracks.add(end);
                return tracks;
            }
            
            tracks.add(to);
            t1 = to;
        }
    }

    /**
     * Stops the car.
     * An exception will be thrown if the car belongs to a train.
     */
    public void stop()
    {
        if (train != null)
            fail("Cannot stop a car that belongs to a train");
        stopMoving(true);
    }

    /**
     * Starts moving the car in the specified direction.
     * An exception will be thrown if the car belongs to a train.
     * 
     * @param forward
     *          <code>true</code> to move forward; <code>false</code> to move backward
     */
    public void go(boolean forward)
    {
        if (train != null)
            fail("Cannot stop a car that belongs to a train");
        startMoving(forward);
    }

    /**
     * Couples the car to the car standing at the specified end.
     * An exception will be thrown if the car belongs to a train.
     * 
     * @param front
     *          <code>true</code> to couple at the front end; <code>false</code> to couple at the back end
     */
    public void couple(boolean front)
    {
        if (train != null)
            fail("Cannot couple a car that belongs to a train");
        coupleAt(front);
    }

    /**
     * Decouples the car coupled at the specified end.
     * An exception will be thrown if the car belongs to a train.
     * 
     * @param front
     *          <code>true</code> to decouple at the front end; <code>false</code> to decouple at the back end
     */
    public void decouple(boolean front)
    {
        if (train != null)
            fail("Cannot decouple a car that belongs to a train");
        decoupleAt(front);
    }

    /**
     * Sets the car velocity.
     * An exception will be thrown if the car belongs to a train.
     * 
     * @param velocity
     *          the new car velocity
     */
    public void setVelocity(double velocity)
    {
        if (train != null)
            fail("Cannot set velocity to a car that belongs to a train");
        applyVelocity(velocity);
    }
    // ----------------- END API
    
    // ############################ Internal

    final void placeOnTrack(RailYard ryard, Track startTrack, double offset, boolean isForward)
    {
        railYard = ryard;
        
        ends[0].track = startTrack;
        ends[0].offset = offset;
        ends[0].forward = isForward;

        ends[1].track = startTrack;
        ends[1].offset = offset + (isForward ? -length : length);
        ends[1].forward = isForward;
        
        if (ends[0].offset < 0 || startTrack.getLength() < ends[0].offset ||
            ends[1].offset < 0 || startTrack.getLength() < ends[1].offset)
        {
            railYard.error("The car being created must fully be on one track");
        }

        moving = false;
        startTrack.insertCar(this, offset, isForward, length);
    }
    
    /**
     * Current position of one end, measured from its track start. While the car moves, the stored
     * offset is stale, so the position comes from the time left on that end's leave event. For
     * example, with track length 100, rest 2 in rail time and velocity 10, 20 remains, so the
     * offset is 80 when moving along the track and 20 when moving against it.
     */
    final double endOffset(int index)
    {
        // A stopped car, or an end with no leave event (it is exiting the yard), keeps its
        // position in the stored offset.
        if (!moving || ends[index].leaveEvent == null)
            return ends[index].offset;

        double distTo = ends[index].leaveEvent.getRest();
        double relDist = railYard.toRailTime(distTo) * velocity;
        if (isForwardAt(index))
            return ends[index].track.getLength() - relDist;
        else
            return relDist;
    }
    
    /**
     * True when this end's orientation matches the motion direction. This is an equality test
     * between forward and direction: forward/true and backward/false both give true.
     */
    private boolean isForwardAt(int index)
    {
        if (ends[index].forward)
            return direction;
        
        if (direction)
            return false;
        
        return true;
    }
    
    /**
     * Runs when an end's leave event fires, meaning the end has reached the end of its track in
     * the direction of motion. It moves that end onto the next track through the switch there.
     */
    final void advanceEnd(int end)
    {
        // The event that called this has fired, so the field is cleared before any new one is
        // created below.
        ends[end].leaveEvent = null;

        // the leading end is the one in the direction of motion
        boolean isLeadingEnd = 
               (getDirection()  && end == 0) 
            || (!getDirection() && end == 1); 
        
        Track track = ends[end].track;
        Switch startSwitch = track.getSwitch(isForwardAt(end));

        // the car is leaving the yard
        if (startSwitch == null)
        {
            // Clamps the end to the track boundary it ran off, so endOffset and toString still
            // give a position on the last track.
            ends[end].offset = isForwardAt(end) ? ends[end].track.getLength() : 0.0;

            // exit the train if the train is on the track
            if (train != null)
            {
                if (this == train.getTail())
                    train.onExitTrack(track, startSwitch);

                if (this == train.getHead())
                    train.exitYard(track);
            }
            
            // the car on the leading end is exiting the yard, which means there is no way to go anywhere 
            // decouple the car from the other, which effectively frees its other end 
            int other = (end + 1) % 2;
            if (ends[other].coupledCar != null) 
                decoupleAt(other == 0);
            
            // no other ends -- it is being removed completely from the yard
            if (ends[other].leaveEvent == null)
            {
                track.removeCar(this);

                if (hitEvent != null)
                {
                    hitEvent.reset();
                    hitEvent = null;
                }
                if (atCallbackEvent != null)
                {
                    atCallbackEvent.reset();
                    atCallbackEvent = null;
                }
                if (atTargetEvent != null)
                {
                    atTargetEvent.reset();
                    atTargetEvent = null;
                }
                railYard.unregisterCar(this);
                railYard.onExitTrack(this, track, track.getPolyline(), null, null);
                railYard.onExitYard(this, track, track.getPolyline());
            }
            return;
        }

        // allow auto switch
        if (isLeadingEnd)
        {
            // On approach from a trailing-point track, the switch is set to this track so
            // nextTrack below continues through it.
            if (startSwitch.isTrailingPoint(track))
                startSwitch.setSelectedTrack(track);
        }

        // switch callbacks
        if (isLeadingEnd)
        {
            if (train != null && this == train.getHead())
                train.onSwitchApproach(track, startSwitch);
            if (!railYard.callAtSwitchForFirstCarOnly || isFirst())
                railYard.onAtSwitch(this, track, track.getPolyline(), startSwitch, startSwitch.getOval());
        }
        
        Track endTrack = startSwitch.nextTrack(track);
        ends[end].track = endTrack;
        
        // Tells whether the new track starts at this switch. If so, the end enters at offset 0;
        // otherwise it enters at the track's length.
        boolean forward = startSwitch.trackStarts(endTrack);
        // swap them so they will be still pointing out/in of the switch
        if (forward != isForwardAt(end))
            ends[end].forward = !ends[end].forward;
        
        ends[end].offset = forward ? 0 : endTrack.getLength();

        // A full track length is scheduled because the end has just entered at one boundary. For
        // example, length 50 at velocity 10 gives 5 rail time units.
        double moveTime = railYard.fromRailTime(endTrack.getLength() / velocity);
        ends[end].leaveEvent = railYard.create_CarLeavesTrack(moveTime, this, end);
        
        // Only the leading end claims the switch and the new track. The trailing end releases the
        // old ones, so the car occupies both tracks while it straddles the switch.
        if (isLeadingEnd)
        {
            startSwitch.seize(this);
            endTrack.addCar(this, forward);
            
            // the leading end is free and moves -- it might collide
            if (ends[end].coupledCar == null)
                scheduleHitCar();
            
            if (train != null && this == train.getHead())
                train.onEnterTrack(endTrack, startSwitch);
            
            railYard.onEnterTrack(this, endTrack, endTrack.getPolyline(), startSwitch, startSwitch.getOval());
            
            // only one callback is scheduled
            if (atCallbackEvent == null && endTrack == callbackTrack)
            {
                double dist = forward ? callbackOffset : endTrack.getLength() - callbackOffset;
                double at = railYard.fromRailTime(dist / velocity); 
                atCallbackEvent = railYard.create_CarAtCallback(at, this);
            }

            // train's target
            if (atTargetEvent == null && endTrack == targetTrack)
            {
                double dist = forward ? targetOffset : endTrack.getLength() - targetOffset;
                double at = railYard.fromRailTime(dist / velocity); 
                atTargetEvent = train.getMoveTo().create_TrainAtTarget(at, this);
            }
        }
        else // trailing
        {
            startSwitch.release(this);
            track.removeCar(this);
            
            if (train != null && this == train.getTail())
                train.onExitTrack(track, startSwitch);

            railYard.onExitTrack(this, track, track.getPolyline(), startSwitch, startSwitch.getOval());

            // propagate advance to the coupled car that now is moving ...
            if (ends[end].coupledCar != null)
            {
                int coupledEnd = ends[end].coupledCar.direction ? 0 : 1;
                ends[end].coupledCar.advanceEnd(coupledEnd);
            }
        }
    }
    
    /**
     * Both cars are stopped first so their stored offsets hold the current positions before the
     * midpoint is taken. Both ends must be on onTrack.
     */
    final void hit(int myEnd, RailCar collidedCar, int collidedEnd)
    {
        hitEvent = null;

        // stop both cars
        stopMoving(true);
        collidedCar.stopMoving(true);
        
        // place both ends at the midpoint
        double mid = (ends[myEnd].offset + collidedCar.ends[collidedEnd].offset) / 2;
        ends[myEnd].offset = mid;
        collidedCar.ends[collidedEnd].offset = mid;
        Track onTrack = ends[myEnd].track;
        
        if (train != null)
            train.cancelMove();
        
        if (collidedCar.train != null)
            collidedCar.train.cancelMove();
        
        railYard.onHit(this, direction, collidedCar, onTrack, onTrack.getPolyline());
    }
    
    /**
     * The fields are cleared before onAtCallback runs, so a new callbackAt from inside the handler
     * is not wiped out. callbackOffset is passed as it stands.
     */
    final void fireCallback()
    {
        atCallbackEvent = null;
        // clear the callback
        Track callbackTrack = this.callbackTrack;
        this.callbackTrack = null;
        Object callbackObject = this.callbackObject;
        this.callbackObject = null;
        railYard.onAtCallback(this, callbackTrack, callbackTrack.getPolyline(), callbackOffset, callbackObject);
    }
    
    final void attachToTrain(Train train)
    {
        if (this.train != null)
            railYard.error("The car already belongs to a train and cannot be added to a train");
        this.train = train;
    }

    final void detachFromTrain()
    {
        if (train == null)
            railYard.error("The car is not a part of a train and cannot be removed");
        train = null;
    }
    
    final void setTarget(Track track, double od)
    {
        if (atTargetEvent != null)
        {
            atTargetEvent.reset();
            atTargetEvent = null;
        }
        
        targetTrack = track;
        targetOffset = od;
        
        scheduleTargetEvent();
    }
    
    final void arriveAtTarget()
    {
        atTargetEvent = null;
        targetTrack = null;
        train.onArrivedAtTarget();
    }
    
    final Track getTargetTrack()
    {
        return targetTrack;
    }

    final double getTargetOffset()
    {
        return targetOffset;
    }
    
    /**
     * Freezes the car and every car coupled to it. Calling this on a stopped car does nothing,
     * which also ends the recursion through the coupled cars.
     */
    final void stopMoving(boolean removeTarget)
	{
	    if (railYard == null)
	        fail("Cannot stop a car that is not in a rail yard");
	    
	    if (!moving)
            return;

        // Must be taken while moving is still true, because getDistanceDriven counts the running
        // segment only while moving.
        distanceBeforeMove = getDistanceDriven();
        for (int end = 0; end < 2; ++end)
        {
            if (ends[end].leaveEvent == null)
                fail("You cannot stop the car while it is exiting the yard");
            // Offsets are read from the leave events before those events are reset, since
            // endOffset depends on them.
            ends[end].offset = endOffset(end);
            ends[end].leaveEvent.reset();
            ends[end].leaveEvent = null;
        }
        
        moving = false;
         
        // kill the event - the car stops
        if (hitEvent != null)
        {
            hitEvent.reset();
            hitEvent = null;
        }

        if (atCallbackEvent != null)
        {
            atCallbackEvent.reset();
            atCallbackEvent = null;
        }
        
        if (atTargetEvent != null)
        {
            atTargetEvent.reset();
            atTargetEvent = null;
        }

        if (removeTarget)
            targetTrack = null;

        // schedule hit to cars behind me if they are moving
        for (int end = 0; end < 2; ++end)
        {
            if (ends[end].coupledCar != null)
                continue;
            
            Track track = ends[end].track;
            boolean forward = (end == 0) ? ends[end].forward : !ends[end].forward; // invert the direction
            RailCar car = track.findNearestCar(ends[end].offset, forward, search, this);
            if (car != null)
                car.scheduleHitCar();
        }

        // stop the coupled cars
        for (int end = 0; end < 2; ++end)
        {
            if (ends[end].coupledCar != null)
                ends[end].coupledCar.stopMoving(removeTarget);
        }
	}
	
    /**
     * Already moving the same way, this returns. A reversal first stops the car, keeping the
     * target, so scheduleTargetEvent can re-create the target event for the new direction.
     */
    final void startMoving(boolean isForward)
    {
        if (railYard == null)
            fail("Cannot move a car that is not in a rail yard");
        
        if (moving && getDirection() == isForward)
            return;
        
        if (velocity <= 0)
            fail("A car can only go when its velocity is > 0");

        stopMoving(false);
        direction = isForward;
        
        // schedule leaving the current tracks for both ends
        for (int end = 0; end < 2; ++end)
        {
            // Distance from each end to the track boundary it heads for, clamped at 0 so a
            // slightly overshot offset gives an immediate event rather than a negative delay.
            double moveDist = Utilities.limitMin(0.0, isForwardAt(end)? ends[end].track.getLength() - ends[end].offset : ends[end].offset);
            double moveTime = railYard.fromRailTime(moveDist / velocity);
            ends[end].leaveEvent = railYard.create_CarLeavesTrack(moveTime, this, end);
        }
        
        // Must be set before scheduleHitCar, scheduleCallback and scheduleTargetEvent, which do
        // nothing for a stopped car.
        moving = true;
        moveStartTime = railYard.toRailTime(railYard.time());

        // check if hit car is needed
        int leadingEnd = isForward ? 0 : 1;
        if (ends[leadingEnd].coupledCar == null)
            scheduleHitCar();

        // a car behind the trailing end might hit this car
        int nextTo = (leadingEnd + 1) % 2;
        if (ends[nextTo].coupledCar == null)
        {
            Track track = ends[nextTo].track;
            RailCar car = track.findNearestCar(ends[nextTo].offset, !isForwardAt(nextTo), search, this);
            if (car != null)
                car.scheduleHitCar();
        }
        
        scheduleCallback();
        scheduleTargetEvent();
        
        // start moving the coupled cars
        for (int end = 0; end < 2; ++end)
        {
            if (ends[end].coupledCar == null)
                continue;

            // if coupled to the same, say move to the opposite if the direction is to the opposite to this 
            if (ends[end].coupledIndex == end)
                ends[end].coupledCar.startMoving(!isForward);
            // if coupled to the opposite, say move to the same if the direction is to the same 
            else                
                ends[end].coupledCar.startMoving(isForward);
        }
    }
    
    /**
     * Setting the same value does nothing. Outside a yard only the field is set. In a yard the
     * chain is stopped, updated and restarted in the old direction; velocity 0 leaves it stopped.
     */
    final void applyVelocity(double newVelocity)
	{
	    if (newVelocity == velocity)
	        return;
	    if (newVelocity < 0.0)
	        fail("Car velocity cannot be negative");

	    if (railYard == null)
	    {
	        velocity = newVelocity;
	        return;
	    }
	    
	    boolean oldMoving = moving;
        stopMoving(false);
	    velocity = newVelocity;
	    propagateVelocity();

	    if (velocity > 0 && oldMoving)
	        startMoving(direction);
	}
	
    /**
     * Couples only if the nearest car off a free end is the given car and the gap is at most 0.1;
     * otherwise returns false without failing.
     */
    final boolean tryCouple(RailCar car)
    {
        // any end is good, just try to couple
        for (int end = 0; end < 2; ++end)
        {
            if (ends[end].coupledCar != null)
                continue;
            Track track = ends[end].track;
            boolean forward = (end == 0) ? ends[end].forward : !ends[end].forward;
            RailCar foundCar = track.findNearestCar(ends[end].offset, forward, search, this);
            if (foundCar != car)
                continue;
            
            // we found our car
            if (search.distance > 0.1)
                return false;
            coupleAt(end == 0);
            return true;
        }
        return false;
    }
	
	/**
	 * Couples only two stopped cars whose facing ends are at most 0.1 apart. Both ends then move
	 * to their midpoint, so a gap at 40.0 and 40.06 leaves both at 40.03.
	 */
	final void coupleAt(boolean front)
	{
	    if (railYard == null)
            fail("Cannot couple a car that is not in a rail yard");
	    if (moving) 
	        fail("Coupling cannot be perfromed for a moving car");
	        
	    int end = front ? 0 : 1;
	    
	    if (ends[end].coupledCar != null)
			fail("Cannot couple: already coupled at this side");
        
        Track track = ends[end].track;
        // The front end searches along its orientation and the back end against it, so each search
        // looks outward from the car.
        boolean forward = (end == 0) ? ends[0].forward : !ends[1].forward;
        RailCar foundCar = track.findNearestCar(ends[end].offset, forward, search, this);
        if (foundCar == null)
            fail("Cannot couple: there is no car at this side");
        if (foundCar.moving)
            fail("Coupling cannot be perfromed with a moving car");
        
        if (search.distance > 0.1)
            fail("Cars cannot be coupled, the distance is too large: " + search.distance);

        // couple
        {
            // both ends are placed at the midpoint
            double mid = (ends[end].offset + foundCar.ends[search.index].offset) / 2;
            ends[end].offset = mid;
            foundCar.ends[search.index].offset = mid;
            
            // The link is stored on both cars, each pointing at the other's end index; decoupleAt
            // and propagateVelocity rely on this symmetry.
            ends[end].coupledCar = foundCar;
            ends[end].coupledIndex = search.index;
            foundCar.ends[search.index].coupledCar = this;
            foundCar.ends[search.index].coupledIndex = end;
        }
        
        // make the velocity the same
        propagateVelocity();
	}

	/**
	 * Links two cars outside a yard without moving any ends or checking gaps.
	 */
	final void coupleLogically(boolean myEncIsFront, RailCar car, boolean anotherEndIsFront)
	{
	    if (railYard != null)
	        fail("INTERNAL ERROR: car coupled logically cannot be in a rail yard");

	    int thisEnd = myEncIsFront ? 0 : 1;
        int otherEnd = anotherEndIsFront ? 0 : 1;
        
        ends[thisEnd].coupledCar = car;
        ends[thisEnd].coupledIndex = otherEnd;
        
        car.ends[otherEnd].coupledCar = this;
        car.ends[otherEnd].coupledIndex = thisEnd;
	}
	
	/**
	 * Clears the link on both cars; the stale coupledIndex is not read while coupledCar is null.
	 */
	final void decoupleAt(boolean front)
	{
        if (railYard == null)
            fail("Cannot couple a car that is not in a rail yard");
	    int end = front ? 0 : 1;
	    
	    RailCar foundCar = ends[end].coupledCar;
        if (foundCar == null)
            fail("Cannot decouple: there is no car coupled at this side");
	        
        ends[end].coupledCar = null;
        
        foundCar.ends[ends[end].coupledIndex].coupledCar = null;
	}
	
	/**
	 * Draws the car centred between its two end points and rotated from back to front. The length
	 * is the straight distance between those points, so on curves it can differ from the car
	 * length.
	 */
	final void draw(Panel p, Graphics2D g, AffineTransform generalTransform, boolean transparent, RailYard.Point a, RailYard.Point b)
	{
	    g.setTransform(generalTransform);
	    
	    // Calculate graphics transformation
	    Track track = getTrack(true);
	    double offset = endOffset(0);
        Track track2 = getTrack(false);
        double offset2 = endOffset(1);
        
        //calculate car position
        track.pointAt(offset, a);
        track2.pointAt(offset2, b);
        
        double dx = a.x - b.x;
        double dy = a.y - b.y;
        
        g.translate(b.x + dx/2, b.y + dy/2);
        g.rotate(Math.atan2(dy, dx));
        double l = Math.sqrt(dx*dx+dy*dy);
        int length = (int)Math.round(l);
        // Half length. The body spans -rr+1 to rr-1 along x, the direction dot sits near +rr
        // (front), and coupler marks sit at +rr (front) and -rr (back).
        int rr = (int)Math.round(l/2);
        
        if (highlighted)
        {
            g.setColor(UtilitiesColor.red);
            g.setStroke(UtilitiesDrawing.getDefaultStroke());
            g.drawOval(-rr, -rr, length, length);
        }
        if (shape == null)
        {
            int w = (int)Math.round(width / 2);
            
            // car body 
            g.setColor(color);
            g.fillRoundRect(-rr + 1, -w, length - 2, 2*w, 5, 5);
            
            // direction 
            g.setColor(UtilitiesColor.black);
            g.fillOval(rr - 6, -1, 2, 2);
    
            // coupled ends
            g.setColor(UtilitiesColor.black);
            if (ends[0].coupledCar != null)
            {
                g.setColor(UtilitiesColor.black);
                g.fillRect(rr - 2, -1, 3, 2);
            }
            if (ends[1].coupledCar != null)
            {
                g.setColor(UtilitiesColor.black);
                g.fillRect(-rr - 1, -1, 3, 2);
            }
        }
	    else
        {
	        shape.draw(p, g, null, transparent);
	    }
	}
	
	// ############################ Event scheduling
	
	private void scheduleHitCar()
	{
        if (hitEvent != null)
        {
            hitEvent.reset();
            hitEvent = null;
        }
        
        if (!moving)
            return;
	    
        int end = direction ? 0 : 1;
        Track track = ends[end].track;
        double offset = endOffset(end);
        boolean forward = isForwardAt(end);
        
        // With no leave event, the leading end is exiting the yard and has nothing ahead to hit.
        if (ends[end].leaveEvent == null)
            return;
	    
	    RailCar foundCar = track.findNearestCar(offset, forward, search, this);
	    if (foundCar == null)
	        return;
	    // Closing speed is own velocity minus the other car's velocity along our direction. The
	    // sign is +1 when that car's end moves the same way along the track. For example, 10
	    // against 4 in the same direction is 6, and a gap of 12 closes in 2 rail time units. Zero
	    // or negative means the gap never closes.
	    double relSpeed = (moving ? velocity : 0.0) - (foundCar.moving ? foundCar.velocity * (foundCar.isForwardAt(search.index) == forward ? +1 : -1) : 0.0);
	    if (relSpeed > 0.0)
        {
            double ld = ends[end].leaveEvent.getRest();
            double d = railYard.fromRailTime(search.distance / relSpeed);
            // The hit is scheduled only if it falls before the leading end leaves this track.
            // Otherwise advanceEnd reschedules it on the next track.
            if (d < ld)
                hitEvent = railYard.create_CarHitsCar(d, this, end, foundCar, search.index);
        }
	}

    /**
     * Schedules the callback only when the leading end is already on callbackTrack. Otherwise
     * advanceEnd schedules it when that end enters the track.
     */
    private void scheduleCallback()
    {
        if (!moving)
            return;

        int end = direction ? 0 : 1;
        if (ends[end].track != callbackTrack)
            return;

        double distTo = callbackOffset - endOffset(end);
        // only if the callback point is ahead of the leading end
        if (!isForwardAt(end) || distTo > 0) 
            if (isForwardAt(end) || distTo < 0)
            {
                double moveTime = railYard.fromRailTime(Math.abs(distTo) / velocity);
                atCallbackEvent = railYard.create_CarAtCallback(moveTime, this);
            }
    }
    
    /**
     * Copies this car's velocity along the whole coupled chain in both directions. Each neighbour
     * is entered at couplerEnd and left through the opposite end, and the walk stops where no car
     * is coupled.
     */
    private void propagateVelocity()
    {
        for (int end = 0; end < 2; ++end)
        {
            int couplerEnd = ends[end].coupledIndex;
            int otherEnd;
            for (RailCar car = ends[end].coupledCar; car != null; car = car.ends[otherEnd].coupledCar)
            {
                car.velocity = velocity;
                // The next car is reached through the end opposite to the one this car was entered
                // from, so each car in the chain is visited once per direction.
                otherEnd = (couplerEnd + 1) % 2;
                couplerEnd = car.ends[otherEnd].coupledIndex;
            }
        }
    }
    
    private void scheduleTargetEvent()
    {
        if (!moving)
            return;

        int end = direction ? 0 : 1;
        if (ends[end].track != targetTrack)
            return;
        
        double distTo = targetOffset - endOffset(end);
        // only if the target point is ahead of the leading end
        if (!isForwardAt(end) || distTo > 0)
            if (isForwardAt(end) || distTo < 0)
            {
                double moveTime = railYard.fromRailTime(Math.abs(distTo) / velocity);
                atTargetEvent = train.getMoveTo().create_TrainAtTarget(moveTime, this);
            }
    }
    
    /**
     * Highlights the car before reporting, so the failing car is visible.
     */
    private void fail(String message)
    {
        highlight(true);
        railYard.error(message);
    }
    
    // ############################ MEMBERS
    //
    
    // car object specific    
    private double length = 14.0;
    private double width = 4.0;
    private double velocity = 10.0;
    /**
     * Initial color depends on hashCode, so different cars usually get different colors.
     */
    private Color color = UtilitiesColor.spectrumColor(hashCode(), 10);
    private Shape shape;
	
	CarLink link;
	boolean highlighted = false;
	
	/**
	 * Scratch result of findNearestCar: the car found, the gap to it, and the index of its end
	 * facing the searching end.
	 */
	static final class NearCarResult implements Serializable
	{
	    RailCar car;
	    double distance;
	    int index;
        private static final long serialVersionUID = 1L;
    }
	/**
	 * One end of the car; index 0 is the front and index 1 is the back. Offset is measured from
	 * the track start, and forward tells whether the end is oriented along the track.
	 */
	static final class CarEnd implements Serializable
	{
        Track track;
	    double offset;
	    RailYard.CarLeavesTrack leaveEvent;
	    boolean forward;
	    
        RailCar coupledCar;
        int coupledIndex;
        private static final long serialVersionUID = 1L; 
	}

	// dense rail engine data
	private CarEnd[] ends = new CarEnd[2];

	
	// ........... ENGINE PART
    
    private boolean moving;
    /**
     * True when the car moves front first.
     */
    private boolean direction;
    private Train train;

    // The moveStartTime and distanceBeforeMove track the driven distance.
    // If the car is moving, the current distance is
    // distanceBeforeMove + (rail time now - moveStartTime) * velocity;
    // If the car is not moving, the current distance is distanceBeforeMove 
    // The reset method simply sets distanceBeforeMove to zero and moveStartTime to the current time 

    private double moveStartTime;
    private double distanceBeforeMove = 0.0;
    
	private RailYard.CarHitsCar hitEvent;
	private Track callbackTrack;
	private double callbackOffset;
	private Object callbackObject;
	private RailYard.CarAtCallback atCallbackEvent;

	private Track targetTrack;
	private double targetOffset;
	private TrainMoveTo.TrainAtTarget atTargetEvent;

	private RailYard railYard; // null if not in a rail yard, otherwise it is the yard that the car belongs to 
	/**
	 * Reused by every search and read right after each findNearestCar call; its contents are
	 * overwritten by the next search.
	 */
	private NearCarResult search = new NearCarResult();

    private static final long serialVersionUID = 1L;
}
