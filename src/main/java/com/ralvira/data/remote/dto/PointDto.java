/*
 * One location sample sent to the backend: coordinates, accuracy in meters, the time as a string,
 * and two flags, one for a suspected mock location and one raised by sensors.
 */
package com.ralvira.data.remote.dto;

/** One location sample of an activity. */
public final class PointDto {
    public static final PointDto$Companion Companion = new PointDto$Companion();
    public double lat;
    public double lon;
    public float accuracyMeters;
    public String recordedAt;
    public boolean suspectedMock;
    public String clientPointId;
    public boolean flaggedBySensors;

    /**
     * The empty constructor leaves the numbers at zero, both flags false and both strings null.
     */
    public PointDto() {
    }

    public PointDto(double lat, double lon, float accuracyMeters, String recordedAt, boolean suspectedMock, String clientPointId, boolean flaggedBySensors) {
        this.lat = lat;
        this.lon = lon;
        this.accuracyMeters = accuracyMeters;
        this.recordedAt = recordedAt;
        this.suspectedMock = suspectedMock;
        this.clientPointId = clientPointId;
        this.flaggedBySensors = flaggedBySensors;
    }
}
