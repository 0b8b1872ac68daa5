/*
 * Immutable snapshot of the current event's id, duration in minutes (isTimeToAddEvent converts it
 * with TimeUnit.MINUTES) and percent probability, created through Builder.
 */
package com.tallerex.kasukabecity.scene.travel.logic;

public class TravelEventData {
    public final String id;
    public final int duration;
    public final int probability;

    private TravelEventData(String id, int duration, int probability) {
        this.id = id;
        this.duration = duration;
        this.probability = probability;
    }

    public static class Builder {
        public String id;
        public int duration;
        public int probability;

        /**
         * A null id becomes an empty string, so isEventChanged can call equals on it directly.
         */
        public TravelEventData build() {
            return new TravelEventData(
                    id != null ? id : "",
                    duration,
                    probability
            );
        }
    }
}
