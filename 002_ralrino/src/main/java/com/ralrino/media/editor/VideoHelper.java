/*
 * Scans every packet of a video once, in the constructor, and collects the times of key packets in
 * the video stream in TIME_UNIT, then appends the duration. getNearestKeyframe then picks the
 * collected time closest to a given one.
 */
package com.ralrino.media.editor;

import com.ralrino.media.Metadata;
import com.ralrino.media.editor.tool.UserActionPerformer;
import com.xuggle.xuggler.IContainer;
import com.xuggle.xuggler.IPacket;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Keyframe positions of a video, read once; the end of the video counts as one too.
 */
public class VideoHelper {

    private List<Long> keyframes = new ArrayList<>();

    public VideoHelper(File video, Metadata metadata) throws IOException {
        IContainer container = IContainer.make();
        container.open(video.getCanonicalPath(), IContainer.Type.READ, null);
        IPacket packet = IPacket.make();
        while (container.readNextPacket(packet) >= 0) {
            // Only key packets of the stream at VIDEO_INDEX count.
            if (packet.getStreamIndex() == UserActionPerformer.VIDEO_INDEX && packet.isKeyPacket()) {
                // The stamp is multiplied by 1,000,000 and divided by the time base denominator: a
                // stamp of 90000 with a denominator of 90000 gives 1,000,000 µs, which is 1 s.
                keyframes.add(Metadata.TIME_UNIT.convert(packet.getTimeStamp(), TimeUnit.SECONDS) / packet.getTimeBase().getDenominator());
            }
        }
        // Always appended, so the list always has at least one element for get(0) below, and the
        // end can be chosen too.
        keyframes.add(metadata.getDuration());
    }

    public long getNearestKeyframe(long timestamp) {
        long nearest = keyframes.get(0);
        for (long keyframe : keyframes) {
            // Strict less-than keeps the earlier keyframe on a tie: with keyframes at 0 and 4 s, a
            // timestamp of 2 s gives 0.
            if (Math.abs(keyframe - timestamp) < Math.abs(nearest - timestamp)) {
                nearest = keyframe;
            }
        }
        return nearest;
    }
}
