/*
 * Buffers an input sampled once per engine time step and returns it after a delay that
 * getDelayTime may change at any step, for either scalar or dimensioned values. Each sample call
 * first runs updateDelay, which fills skipped steps with copies of the previous sample and resizes
 * the ring buffer when the delay's slot count changes. It then stores the current input at
 * writeIndex and advances both indices together. getScalar and getArray read the slot that indexAt
 * picks from readIndex and nextSampleTime. Subclasses supply getDelayTime and the input hooks, and
 * the Type chosen at construction decides how growing and shrinking treat stored samples.
 */
package com.miremex.engine;

import com.miremex.engine.internal.EngineSerialization;
import com.miremex.engine.internal.ErrorMessages;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.BitSet;

/**
 * Exactly one of samples and hyperSamples is non-null, chosen by whether dimensions were given,
 * and every path afterwards branches on dimensions == null to pick the matching buffer.
 */
@MireMexInternalCodegenAPI
public abstract class VariableDelay implements Serializable {

    private static final long serialVersionUID = -7758956657883566283L;

    /**
     * Ring buffer for scalar delays: readIndex marks the oldest sample and writeIndex the next
     * slot to fill. It starts empty and is sized by resetBuffer or ensureCapacity.
     */
    private double[]     samples;
    private HyperArray[] hyperSamples;
    /**
     * Marks the slots that hold material, and is non-null only for MATERIAL_DELAY; shiftFlags
     * remaps its bits whenever the buffer is resized.
     */
    private BitSet       occupied;

    /**
     * Earliest time at which canShrink permits a reduction; after each shrink it moves to time +
     * resetInterval, so shrinking happens at most once per interval.
     */
    private double resetTime;
    private final double resetInterval;

    private int readIndex;
    private int  writeIndex;

    /**
     * Always startTime + sampleCount * timeStep, so rounding does not accumulate across steps.
     */
    private double nextSampleTime;
    private long   sampleCount;

    /**
     * Sampling step taken from the engine's getHTOL at construction; each slot covers one step.
     */
    private final double timeStep;
    private final double upperTolerance;
    private final double tolerance;
    /**
     * Engine time at construction; sample times are counted from it, and updateDelay rebuilds the
     * buffer when called at exactly this time.
     */
    private final double startTime;

    /**
     * Delay applied at the last update, clamped to be non-negative; -1 until the first update,
     * which getScalar and getArray use to spot an unbuilt buffer and the resize methods use to
     * skip copying.
     */
    private double       lastDelayTime;

    private transient Engine engine;

    /**
     * Null for scalar delays; otherwise the shape of each HyperArray slot and of pendingArray.
     */
    private final Dimension[] dimensions;

    private final Type delayType;

    /**
     * Time at which pendingValue or pendingArray was captured just before a sample time, or NaN
     * when no early capture is held; a held capture replaces the live input when the slot is
     * written.
     */
    private double pendingSample = Double.NaN;

    private HyperArray pendingArray;

    private double     pendingValue;

    
    public VariableDelay(Type delayType, Agent agent) {
        this(delayType, agent, null);
    }

    
    /**
     * Both buffers start empty, so nothing is stored until the first updateDelay sizes them.
     */
    public VariableDelay(Type delayType, Agent agent, Dimension... dimensions) {
        if (delayType == null) {
            throw new IllegalArgumentException(ErrorMessages.TYPE_NULL);
        }
        if (agent == null) {
            throw new IllegalArgumentException(ErrorMessages.AGENT_NULL);
        }

        this.delayType = delayType;
        this.dimensions = dimensions;

        lastDelayTime = -1.0;
        readIndex = 0;
        writeIndex = 0;
        resetTime = Double.NEGATIVE_INFINITY;

        // An empty array rather than null marks which representation is in use; the unused one
        // stays null.
        samples      = dimensions == null ? new double[0]         : null;
        hyperSamples = dimensions != null ? new HyperArray[0]     : null;
        pendingArray = dimensions != null ? new HyperArray(dimensions) : null;
        occupied     = delayType == Type.MATERIAL_DELAY ? new BitSet() : null;

        this.engine = agent.getEngine();

        this.timeStep = engine.getHTOL();
        // Tolerances scale with the step: a step of 0.1 gives tolerance 0.01 and upperTolerance
        // 0.02.
        this.tolerance = this.timeStep * 0.1;
        this.upperTolerance = this.tolerance * 2.0;
        this.startTime = engine.time();

        // With start 0 and stop 100 the interval is 10; an infinite stop, or one not after the
        // start, falls back to 10000 steps.
        final double engineStopTime = engine.getStopTime();
        this.resetInterval = !Double.isInfinite(engineStopTime) && engineStopTime > engine.getStartTime()
            ? (engineStopTime - engine.getStartTime()) / 10.0
            : this.timeStep * 10000.0;
        this.nextSampleTime = this.startTime;
        this.sampleCount = 0;
    }

    
    /**
     * Records the input at the engine's current time; every buffer update goes through advanceTo.
     */
    @MireMexInternalCodegenAPI
    public final void storeSample() {
        advanceTo(engine.time());
    }

    final void advanceTo(double time) {
        // The delay is updated before storing, so skipped steps are filled and the buffer has the
        // size for the current delay before the new sample lands at writeIndex.
        updateDelay(time);

        // Before the sample time nothing is stored. Within tolerance of it the input is captured
        // early, and otherwise any earlier capture is dropped.
        if (time < nextSampleTime) {
            if (time >= nextSampleTime - tolerance) {
                capturePending(time);
            } else {
                pendingSample = Double.NaN;
            }
            return;
        }

        // A held capture survives only when this call overshoots the sample time by more than
        // upperTolerance and the capture was taken within tolerance before it; otherwise the live
        // input is used. With tolerance 0.01, a capture at 9.995 for sample time 10 is used at
        // time 10.03 but not at 10.01.
        if (time > nextSampleTime + upperTolerance && pendingSample >= nextSampleTime - tolerance) {
        } else {
            pendingSample = Double.NaN;
        }

        int length;

        if (dimensions == null) {
            length = samples.length;
            double value = Double.isNaN(pendingSample) ? getInput() : pendingValue;
            // For material delays, an occupied slot that is not the read slot already holds
            // material, so the input is added to it instead of replacing it.
            if (delayType == Type.MATERIAL_DELAY && writeIndex != readIndex && occupied.get(writeIndex)) {
                samples[writeIndex] += value;
            } else {
                samples[writeIndex] = value;
            }
        } else {
            length = hyperSamples.length;
            if (delayType == Type.MATERIAL_DELAY && writeIndex != readIndex && occupied.get(writeIndex)) {
                if (Double.isNaN(pendingSample)) {
                    getInput(pendingArray);
                }
                hyperSamples[writeIndex].addInPlace(pendingArray);
            } else {
                if (Double.isNaN(pendingSample)) {
                    getInput(hyperSamples[writeIndex]);
                } else {
                    hyperSamples[writeIndex].copyFrom(pendingArray);
                }
            }
        }

        // The read slot is released and the written slot is marked before both indices move.
        if (delayType == Type.MATERIAL_DELAY) {
            occupied.clear(readIndex);
            occupied.set(writeIndex);
        }

        // Both indices advance together, so the window length set by updateDelay stays fixed
        // between delay changes.
        writeIndex = (writeIndex + 1) % length;
        readIndex = (readIndex + 1) % length;

        advanceSampleTime();

        // A kept capture may already lie within tolerance of the new sample time; if so it is
        // re-captured at the current time, and otherwise it is dropped.
        if (!Double.isNaN(pendingSample)) {
            if (time >= nextSampleTime - tolerance) {
                capturePending(time);
            } else {
                pendingSample = Double.NaN;
            }
        }
    }

    /**
     * Reads the live input into the pending holder and stamps it with the given time, which marks
     * the capture as held.
     */
    private void capturePending(double sampleTime) {
        if (dimensions == null) {
            pendingValue = getInput();
        } else {
            getInput(pendingArray);
        }
        pendingSample = sampleTime;
    }

    /**
     * Recomputing from sampleCount instead of adding timeStep avoids drift: after 3 steps of 0.1
     * from 0, the next time is 0 + 3 * 0.1.
     */
    private void advanceSampleTime() {
        sampleCount++;
        nextSampleTime = startTime + sampleCount * timeStep;
    }

    /**
     * Catches up when the engine has jumped past sample times, with each missing slot repeating
     * the previous one. With step 1, next time 5 and time 7.5, the slots for 5 and 6 are filled
     * and next time becomes 7, which advanceTo then stores normally.
     */
    private void fillGaps(double time) {
        if (time - nextSampleTime < timeStep) {
            return;
        }

        // Any early capture belongs to a sample time that is being skipped, so it is discarded.
        pendingSample = Double.NaN;

        do {
            int length;

            if (dimensions == null) {
                length = samples.length;
                // Adding length makes index 0 wrap to the last slot instead of going negative.
                samples[writeIndex] = samples[(writeIndex - 1 + length) % length];
            } else {
                length = hyperSamples.length;
                hyperSamples[writeIndex].copyFrom(hyperSamples[(writeIndex - 1 + length) % length]);
            }

            if (delayType == Type.MATERIAL_DELAY) {
                occupied.clear(readIndex);
                occupied.set(writeIndex);
            }

            writeIndex = (writeIndex + 1) % length;
            readIndex = (readIndex + 1) % length;

            advanceSampleTime();
        } while (time - nextSampleTime >= timeStep);
    }

    /**
     * Reads the current delay, fills skipped steps, and then resizes the window in slots if the
     * slot count changed. Shrinking drops samples from the read end for EXACT_DELAY and from the
     * write end otherwise, and growing inserts slots on the same side.
     */
    private void updateDelay(double time) {
        final double newDelay = getDelayTime();
        // NaN or infinite delays abort with an exception, while negative ones are clamped to zero.
        if (Double.isNaN(newDelay) || Double.isInfinite(newDelay)) {
            throw new RuntimeException(ErrorMessages.INVALID_DELAY_TIME + newDelay);
        }

        final double delayTime = newDelay < 0.0 ? 0.0 : newDelay;
        if (delayTime == lastDelayTime) {
            fillGaps(time);
            return;
        }

        fillGaps(time);

        // A previous delay of zero, or none yet, counts as one slot, which is also what
        // sampleCountFor gives for zero.
        final int oldSize = lastDelayTime > 0.0 ? sampleCountFor(lastDelayTime) : 1;
        final int newSize = sampleCountFor(delayTime);

        // At the start time the buffer is rebuilt and filled with the initial value instead of
        // being adjusted.
        if (time == startTime) {
            resetBuffer(newSize);
            lastDelayTime = delayTime;
            return;
        }

        final int capacity = dimensions == null ? samples.length : hyperSamples.length;

        // Example: shrinking from 6 to 4 slots with capacity 8 and readIndex 7 moves readIndex to
        // 1 for an exact delay, skipping the two oldest samples. The other types move writeIndex
        // back two, so the two newest slots are written again.
        if (newSize < oldSize) {
            final int removed = oldSize - newSize;
            switch (delayType) {
                case EXACT_DELAY:
                    readIndex = (readIndex + removed) % capacity;
                    break;

                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    writeIndex = (writeIndex - removed + capacity) % capacity;
                    if (writeIndex < 0) {
                        throw new IllegalStateException();
                    }
                    break;
            }
        }

        // Capacity is adjusted after the shrink step and before the grow step, so insertion below
        // wraps with the resized length.
        final int length = ensureCapacity(newSize, time);

        if (newSize > oldSize) {
            final int added = newSize - oldSize;

            switch (delayType) {
                // Growing an exact delay moves readIndex back by added slots. Example: with
                // readIndex 5, added 2 and length 8, slot 3 gets the old oldest value, slots 5 and
                // 4 get the missing value, and readIndex ends at 3.
                case EXACT_DELAY:
                    if (dimensions == null) {
                        final double last = samples[readIndex];
                        samples[(readIndex - added + length) % length] = last;
                        final double missingValue = getMissingValue();
                        int remaining = added;
                        while (remaining > 0) {
                            samples[readIndex] = missingValue;
                            readIndex = (readIndex - 1 + length) % length;
                            remaining--;
                        }
                    } else {
                        // Here last is the slot object itself: its value is copied to the new read
                        // position first, then overwritten in place with the missing value and
                        // copied into the remaining opened slots.
                        final HyperArray last = hyperSamples[readIndex];
                        hyperSamples[(readIndex - added + length) % length].copyFrom(last);
                        getMissingValue(last);
                        readIndex = (readIndex - 1 + length) % length;
                        int remaining = added - 1;
                        while (remaining > 0) {
                            hyperSamples[readIndex].copyFrom(last);
                            readIndex = (readIndex - 1 + length) % length;
                            remaining--;
                        }
                    }
                    break;

                // These types extend the write end: an information delay repeats the most recent
                // sample and a material delay uses getMissingValue, zero by default, leaving
                // occupied slots untouched.
                case INFORMATION_DELAY:
                case MATERIAL_DELAY:
                    if (dimensions == null) {
                        final double fill = delayType == Type.INFORMATION_DELAY
                            ? samples[(writeIndex - 1 + length) % length]
                            : getMissingValue();
                        int remaining = added;
                        while (remaining > 0) {
                            if (delayType != Type.MATERIAL_DELAY || !occupied.get(writeIndex)) {
                                samples[writeIndex] = fill;
                            }
                            writeIndex = (writeIndex + 1) % length;
                            remaining--;
                        }
                    } else {
                        int remaining = added;

                        if (delayType == Type.MATERIAL_DELAY) {
                            // Occupied slots at the write end are skipped but still counted as
                            // added, so existing material is kept.
                            while (remaining > 0 && occupied.get(writeIndex)) {
                                writeIndex = (writeIndex + 1) % length;
                                remaining--;
                            }
                        }
                        if (remaining > 0) {
                            // The first free slot is filled in place and then serves as the source
                            // for the remaining slots.
                            final HyperArray last = hyperSamples[writeIndex];
                            if (delayType == Type.MATERIAL_DELAY) {
                                getMissingValue(last);
                            } else {
                                last.copyFrom(hyperSamples[(writeIndex - 1 + length) % length]);
                            }
                            writeIndex = (writeIndex + 1) % length;
                            remaining--;
                            while (remaining > 0) {
                                if (delayType != Type.MATERIAL_DELAY || !occupied.get(writeIndex)) {
                                    hyperSamples[writeIndex].copyFrom(last);
                                }
                                writeIndex = (writeIndex + 1) % length;
                                remaining--;
                            }
                        }
                    }
                    break;
            }
        }

        lastDelayTime = delayTime;
    }

    /**
     * Slots needed to span a duration, one more than the steps it covers: 2.5 with step 1 gives
     * ceil(2.5) + 1 = 4, and 0 gives 1.
     */
    private int sampleCountFor(double duration) {
        return (int) Math.ceil(duration / timeStep) + 1;
    }

    /**
     * Grows when smaller than size, or shrinks to grownCapacity(size) when canShrink allows, and
     * returns the resulting length for index wrapping.
     */
    private int ensureCapacity(int size, double time) {
        int length;
        if (dimensions == null) {
            int capacity = samples.length;
            if (size > capacity) {
                resizeSamples(chooseCapacity(capacity, size, time));
            } else if (canShrink(capacity, size, time)) {
                resizeSamples(grownCapacity(size));
                resetTime = time + resetInterval;
            }
            length = samples.length;
        } else {
            int capacity = hyperSamples.length;
            if (size > capacity) {
                resizeHyperSamples(chooseCapacity(capacity, size, time));
            } else if (canShrink(capacity, size, time)) {
                resizeHyperSamples(grownCapacity(size));
                resetTime = time + resetInterval;
            }
            length = hyperSamples.length;
        }
        return length;
    }

    /**
     * Capacity 10 becomes 10 * 3 / 2 + 1 = 16; the integer division rounds down before one is
     * added.
     */
    private int grownCapacity(int size) {
        return size * 3 / 2 + 1;
    }

    /**
     * Fills the buffer with the initial value, puts readIndex at 0 and puts writeIndex sampleCount
     * slots ahead, wrapping to 0 when the buffer holds exactly sampleCount slots. For material
     * delays the first sampleCount slots are marked occupied.
     */
    private void resetBuffer(int sampleCount) {
        int length;
        if (dimensions == null) {
            length = samples.length;
            if (sampleCount > length) {
                samples = new double[sampleCount];
                length = sampleCount;
            }
            final double initialValue = getInitialValue();
            Arrays.fill(samples, initialValue);
        } else {
            length = hyperSamples.length;
            if (sampleCount > length) {
                HyperArray[] newSamples = new HyperArray[sampleCount];
                int copyLength = Math.min(hyperSamples.length, newSamples.length);
                // Existing slot objects are kept, and only new slots get fresh arrays.
                System.arraycopy(hyperSamples, 0, newSamples, 0, copyLength);
                for (int i = copyLength; i < newSamples.length; i++) {
                    newSamples[i] = new HyperArray(dimensions);
                }
                hyperSamples = newSamples;
                length = sampleCount;
            }
            if (length > 0) {
                // The initial value is computed once into slot 0 and then copied to the rest.
                HyperArray initialArray = hyperSamples[0];
                getInitialValue(initialArray);
                for (int i = 1; i < length; i++) {
                    hyperSamples[i].copyFrom(initialArray);
                }
            }
        }

        readIndex = 0;
        writeIndex = sampleCount % length;

        if (delayType == Type.MATERIAL_DELAY) {
            occupied.set(0, sampleCount);
        }
    }

    private void resizeSamples(int newCapacity) {
        // Flags are remapped first because shiftFlags needs readIndex and writeIndex before they
        // are reset below.
        if (delayType == Type.MATERIAL_DELAY) {
            shiftFlags(newCapacity, samples.length);
        }

        double[] newSamples = new double[newCapacity];

        if (lastDelayTime >= 0.0) {
            // The window is contiguous here. Material delays copy the whole old buffer rotated to
            // start at readIndex, cut to the new capacity, so occupied slots outside the window
            // survive.
            if (readIndex < writeIndex) {
                if (delayType != Type.MATERIAL_DELAY) {
                    int length = writeIndex - readIndex;
                    System.arraycopy(samples, readIndex, newSamples, 0, length);
                } else {
                    int firstLength = Math.min(samples.length - readIndex, newCapacity);
                    System.arraycopy(samples, readIndex, newSamples, 0, firstLength);
                    int secondLength = Math.min(readIndex, newCapacity - firstLength);
                    if (secondLength > 0) {
                        System.arraycopy(samples, 0, newSamples, firstLength, secondLength);
                    }
                }
                writeIndex = (writeIndex - readIndex) % newCapacity;
                readIndex = 0;
            } else {
                int length = samples.length - readIndex;
                System.arraycopy(samples, readIndex, newSamples, 0, length);
                if (delayType != Type.MATERIAL_DELAY) {
                    System.arraycopy(samples, 0, newSamples, length, writeIndex);
                } else {
                    int lengthEnd = Math.min(readIndex, newCapacity - length);
                    System.arraycopy(samples, 0, newSamples, length, lengthEnd);
                }
                writeIndex = (writeIndex + length) % newCapacity;
                readIndex = 0;
            }
        }

        samples = newSamples;
    }

    /**
     * Uses the same rotation as resizeSamples, but copies the whole rotated old buffer for every
     * type. Leftover slots get fresh HyperArray objects, so no slot is null.
     */
    private void resizeHyperSamples(int newCapacity) {
        if (delayType == Type.MATERIAL_DELAY) {
            shiftFlags(newCapacity, hyperSamples.length);
        }

        HyperArray[] newSamples = new HyperArray[newCapacity];

        int copiedCount = 0;
        if (lastDelayTime >= 0.0) { 
            if (readIndex < writeIndex) {
                int firstLength = Math.min(hyperSamples.length - readIndex, newCapacity);
                System.arraycopy(hyperSamples, readIndex, newSamples, 0, firstLength);
                int secondLength = Math.min(readIndex, newCapacity - firstLength);
                if (secondLength > 0) {
                    System.arraycopy(hyperSamples, 0, newSamples, firstLength, secondLength);
                }
                writeIndex = (writeIndex - readIndex) % newCapacity;
                readIndex = 0;
                copiedCount = firstLength + secondLength;
            } else {
                int length = hyperSamples.length - readIndex;
                System.arraycopy(hyperSamples, readIndex, newSamples, 0, length);
                int lengthEnd = Math.min(readIndex, newCapacity - length);
                System.arraycopy(hyperSamples, 0, newSamples, length, lengthEnd);
                writeIndex = (writeIndex + length) % newCapacity;
                readIndex = 0;
                copiedCount = length + lengthEnd;
            }
        }

        hyperSamples = newSamples;
        for (int i = copiedCount; i < hyperSamples.length; i++) {
            hyperSamples[i] = new HyperArray(dimensions);
        }
    }

    /**
     * Rotates the occupied bits so old slot readIndex becomes bit 0, matching the resize rotation.
     * With capacity 8 and readIndex 6, bits 6 and 7 move to 0 and 1, and bits 0 to 5 follow at 2
     * to 7 as far as the new capacity allows.
     */
    private void shiftFlags(int newCapacity, int capacity) {
        BitSet newFlags;
        if (readIndex < writeIndex) {
            int firstLength = Math.min(capacity - readIndex, newCapacity);
            newFlags = occupied.get(readIndex, readIndex + firstLength);
            int secondLength = Math.min(readIndex, newCapacity - firstLength);
            if (secondLength > 0) {
                int index = occupied.nextSetBit(0);
                while (index >= 0 && index < secondLength) {
                    newFlags.set(firstLength + index);
                    index = occupied.nextSetBit(index + 1);
                }
            }
        } else {
            int length = capacity - readIndex;
            newFlags = occupied.get(readIndex, capacity);
            int lengthEnd = Math.min(readIndex, newCapacity - length);
            if (lengthEnd > 0) {
                int index = occupied.nextSetBit(0);
                while (index >= 0 && index < lengthEnd) {
                    newFlags.set(length + index);
                    index = occupied.nextSetBit(index + 1);
                }
            }
        }
        occupied = newFlags;
    }

    /**
     * Needs size under a third of the capacity and resetTime reached: with capacity 30, size 9
     * qualifies but 10 does not. Material delays further need the live window to fit in size with
     * no occupied slot outside it.
     */
    private boolean canShrink(int capacity, int size, double time) {
        if (size < capacity / 3 && time >= resetTime) {
            if (delayType != Type.MATERIAL_DELAY) {
                return true;
            }
            if (readIndex < writeIndex) {
                if (writeIndex - readIndex <= size) {
                    if (occupied.nextSetBit(writeIndex) >= 0) {
                        return false;
                    }
                    int index = occupied.nextSetBit(0);
                    return index < 0 || index >= readIndex;
                }
            } else {
                if (writeIndex + capacity - readIndex <= size) {
                    int index = occupied.nextSetBit(writeIndex);
                    return index < 0 || index >= readIndex;
                }
            }
        }
        return false;
    }

    /**
     * Grows by grownCapacity, or straight to size when that is larger: capacity 4 needing 10 gives
     * 10, and capacity 10 needing 12 gives 16. An exact delay not yet past the start time is sized
     * exactly.
     */
    private int chooseCapacity(int capacity, int size, double time) {
        if (delayType == Type.EXACT_DELAY && !(time > startTime)) {
            return size;
        }

        int newCapacity = grownCapacity(capacity);
        return newCapacity < size ? size : newCapacity;
    }

    
    /**
     * Scalar input hook; a scalar delay must override it, since the default throws.
     */
    @MireMexInternalCodegenAPI
    public double getInput() {
        throw new RuntimeException(ErrorMessages.INPUT_NOT_DEFINED);
    }

    
    /**
     * Fills the buffer on reset, and getScalar returns it before any delay is set.
     */
    @MireMexInternalCodegenAPI
    public double getInitialValue() {
        return 0.0;
    }

    
    /**
     * Fills slots opened when the delay grows. By default an exact delay repeats the sample at
     * readIndex and other types use zero; callers read it before moving readIndex.
     */
    @MireMexInternalCodegenAPI
    public double getMissingValue() {
        return delayType == Type.EXACT_DELAY ? samples[readIndex] : 0.0;
    }

    
    /**
     * Array form of getInput; the target may be a buffer slot or pendingArray.
     */
    @MireMexInternalCodegenAPI
    public void getInput(HyperArray array) {
        throw new RuntimeException(ErrorMessages.INPUT_NOT_DEFINED);
    }

    
    @MireMexInternalCodegenAPI
    public void getInitialValue(HyperArray array) {
        Arrays.fill(array.getData(), 0.0);
    }

    
    /**
     * Array form of getMissingValue, with the same per-type defaults.
     */
    @MireMexInternalCodegenAPI
    public void getMissingValue(HyperArray array) {
        if (delayType == Type.EXACT_DELAY) {
            array.copyFrom(hyperSamples[readIndex]);
        } else {
            Arrays.fill(array.getData(), 0.0);
        }
    }

    
    /**
     * Read on every sample; NaN or infinite values make the sample call throw, and negative values
     * count as zero.
     */
    public abstract double getDelayTime();

    
    /**
     * Before the first delay update, returns slot 0, creating a one-slot buffer holding the
     * initial value if it is still empty.
     */
    public final double getScalar() {
        if (lastDelayTime < 0.0) {
            if (samples.length == 0) {
                samples = new double[1];
                samples[0] = getInitialValue();
            }
            return samples[0];
        }
        final double time = engine.time();
        return samples[indexAt(time, samples.length)];
    }

    
    /**
     * The returned HyperArray is the buffer slot itself, whose contents later samples overwrite in
     * place.
     */
    public final HyperArray getArray() {
        if (lastDelayTime < 0.0) {
            if (hyperSamples.length == 0) {
                hyperSamples = new HyperArray[]{new HyperArray(dimensions)};
                getInitialValue(hyperSamples[0]);
            }
            return hyperSamples[0];
        }
        final double time = engine.time();
        return hyperSamples[indexAt(time, hyperSamples.length)];
    }

    /**
     * Returns the buffer index of the sample to output at {@code time}:
     * {@link #readIndex} when {@code time} precedes the next sample time,
     * otherwise the index reached by stepping forward one slot per elapsed
     * time step, stopping at the last written slot before {@link #writeIndex}.
     */
    private int indexAt(double time, int length) {
        // Example: with readIndex 2, writeIndex 6, step 1, next sample time 10 and time 11.5, the
        // loop visits 3 and then 4 and returns 4; reaching writeIndex would return 5 instead.
        double offset = time - nextSampleTime;
        if (offset < 0.0) {
            return readIndex;
        }
        int index = readIndex;
        do {
            index = (index + 1) % length;
            if (index == writeIndex) {
                return (writeIndex - 1 + length) % length;
            }
            offset -= timeStep;
        } while (offset >= 0.0);
        return index;
    }

    /**
     * Deserialization method.
     * Restores the transient engine reference.
     */
    private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
        stream.defaultReadObject();
        // Final and non-transient fields come back through defaultReadObject, so only the engine
        // needs restoring.
        engine = EngineSerialization.readEngine(stream);
    }

    /**
     * Type of variable delay.
     */
    public enum Type {
        
        /**
         * Shrinking drops the oldest samples by advancing readIndex; growing moves readIndex back
         * and fills the opened slots with getMissingValue.
         */
        EXACT_DELAY,
        
        /**
         * Shrinking moves writeIndex back over the newest samples; growing repeats the most recent
         * sample at the write end.
         */
        INFORMATION_DELAY,
        
        /**
         * Works like INFORMATION_DELAY but tracks occupied slots: writes into occupied slots add,
         * growth fills only free slots, and shrinking waits until no material lies outside the
         * window.
         */
        MATERIAL_DELAY
    }
}
