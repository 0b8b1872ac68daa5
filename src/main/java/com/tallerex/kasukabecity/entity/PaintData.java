/*
 * Jackson bean that lists paint frames; each frame compares and hashes by its id alone.
 */
package com.tallerex.kasukabecity.entity;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlocked paint frames and the painting running in each.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaintData {
    public List<PaintFrameData> frames = new ArrayList<>();

    /**
     * One frame; equal by frame id.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PaintFrameData {
        public int id;
        /** 0 means idle. */
        public int paint_id;
        /** Epoch milliseconds. */
        public long end_time;

        @Override
        public boolean equals(Object o) {
            // paint_id and end_time are ignored, so contains or remove on frames matches a frame
            // with the same id in any state.
            return o instanceof PaintFrameData && ((PaintFrameData) o).id == id;
        }

        @Override
        public int hashCode() {
            // Agrees with equals, so frames also work as set members or map keys.
            return id;
        }
    }
}
