package com.ralrino.media.editor;

import javafx.beans.binding.BooleanBinding;
import javafx.beans.binding.NumberBinding;
import javafx.beans.property.LongProperty;
import javafx.beans.property.SimpleLongProperty;

/**
 * Part class
 * simple class to represent part of the timeline
 * containing begin time, end time and length
 */
public class Part {

    private LongProperty beginProperty;
    private LongProperty endProperty;
    private NumberBinding lengthProperty;
    private BooleanBinding emptyProperty;

    public LongProperty beginProperty() {
        if (beginProperty == null) {
            beginProperty = new SimpleLongProperty(0);
        }
        return beginProperty;
    }

    public LongProperty endProperty() {
        if (endProperty == null) {
            endProperty = new SimpleLongProperty(0);
        }
        return endProperty;
    }

    public NumberBinding lengthProperty() {
        if (lengthProperty == null) {
            // Length is a live binding of end minus begin, so it follows later changes to either
            // bound. For example, begin 2000 and end 5000 give 3000. It goes negative when end is
            // before begin.
            lengthProperty = endProperty().subtract(beginProperty());
        }
        return lengthProperty;
    }

    public BooleanBinding emptyProperty() {
        if (emptyProperty == null) {
            // Only an exact zero length counts as empty, so a part whose end is before its begin
            // is not empty.
            emptyProperty = lengthProperty().isEqualTo(0);
        }
        return emptyProperty;
    }

    public long getBegin() {
        return beginProperty().get();
    }

    public void setBegin(long begin) {
        beginProperty().set(begin);
    }

    public long getEnd() {
        return endProperty().get();
    }

    public void setEnd(long end) {
        endProperty().set(end);
    }

    public long getLength() {
        return lengthProperty().longValue();
    }

    /**
     * constructor with begin and end times
     * @param begin
     * @param end
     */
    public Part(long begin, long end) {
        setBegin(begin);
        setEnd(end);
    }

    /**
     * empty constructor;
     */
    public Part() {
        setBegin(0);
        setEnd(0);
    }

    /**
     * creates a copy of the given part
     * @param part
     */
    public Part(Part part) {
        // A null source leaves the copy at begin 0 and end 0, the lazy property defaults.
        if (part != null) {
            setBegin(part.getBegin());
            setEnd(part.getEnd());
        }
    }

    /**
     * add offset to the whole part
     * @param offset
     */
    public void add(long offset) {
        // Both ends move by the same offset, so the length stays unchanged.
        setBegin(getBegin() + offset);
        setEnd(getEnd() + offset);
    }

    //predicates

    /**
     * return true if the part contains the given timestamp
     * @param timestamp
     * @return
     */
    public boolean contains(long timestamp) {
        // Both bounds are inclusive. A timestamp equal to the end is inside, and a zero-length
        // part still contains its own begin.
        return getBegin() <= timestamp && timestamp <= getEnd();
    }

    /**
     * returns true if the given part is completely
     * contained by this part
     * @param part
     * @return
     */
    public boolean contains(Part part) {
        return part != null && getBegin() <= part.getBegin() && part.getEnd() <= getEnd();
    }

    /**
     * returns true if the part is with 0 length
     * @return
     */
    public boolean isEmpty() {
        return emptyProperty().get();
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof Part) {
            Part otherPart = (Part) other;
            return getBegin() == otherPart.getBegin() && getEnd() == otherPart.getEnd();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Equal parts always hash alike. A part with begin and end swapped hashes the same as the
        // original.
        return Long.hashCode(getBegin()) + Long.hashCode(getEnd());
    }

}
