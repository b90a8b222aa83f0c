/*
 * Checks the timeline's arithmetic: a Part's inclusive bounds and signed length, and how
 * VideoAdapter rejects positions inside deleted parts while the MediaEditor's offset drops by each
 * deleted part's length once the position has passed it.
 */
package com.ralrino.media.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class TimelineTest {

    @Test
    public void partBoundsAreInclusiveAndItsLengthFollowsThem() {
        Part part = new Part(2000, 5000);
        assertTrue(part.contains(2000) && part.contains(5000));
        assertFalse(part.contains(1999) || part.contains(5001));
        assertTrue(part.contains(new Part(2000, 5000)));
        assertFalse(part.contains(new Part(1999, 3000)));
        assertEquals(3000, part.getLength());
        part.setEnd(2000);
        assertTrue(part.isEmpty() && part.contains(2000));
        // Length is end minus begin, so 1000 − 2000 gives −1000, and isEmpty holds only at zero
        // length, not for a reversed part.
        part.setEnd(1000);
        assertEquals(-1000, part.getLength());
        assertFalse(part.isEmpty());
    }

    @Test
    public void deletedPartsAreInvalidAndShiftTheRestOnceEach() {
        // Deleted parts run from 2000000 to 5000000 and from 8000000 to 9000000, and getEnd is
        // overridden to 10000000, the end position the last check reaches.
        MediaEditor editor = new MediaEditor(null, null,
                Arrays.asList(new Part(2000000, 5000000), new Part(8000000, 9000000)), null, null, null, false, null,
                null) {
            @Override
            public long getEnd() {
                return 10000000;
            }
        };
        VideoAdapter adapter = new VideoAdapter(editor, null);
        assertTrue(adapter.isValid(1960000));
        assertFalse(adapter.isValid(2000000));
        assertFalse(adapter.isValid(4000000));
        assertFalse(adapter.isValid(5000000));
        // Passing the first part shifts the offset by 2000000 − 5000000 = −3000000, counted once
        // although three checked positions fell inside it. The second part adds −1000000, for
        // −4000000.
        assertEquals(-3000000, editor.getOffset());
        assertTrue(adapter.isValid(5040000));
        assertFalse(adapter.isValid(8500000));
        assertEquals(-4000000, editor.getOffset());
        assertTrue(adapter.isValid(9500000) && adapter.hasValidParts());
        adapter.isValid(10000000);
        assertFalse(adapter.hasValidParts());
    }
}
