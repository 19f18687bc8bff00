/*
 * Immutable value holding one decoded record: a timestamp, a source compressor, a target payload,
 * a latitude and longitude pair and an integer precision, all set once by the constructor.
 */
package app.json;

import app.call.listeners.StackTraceCompressor;
import model.Payload;

public final class ParsedRecord {
    public final long timestamp;
    public final StackTraceCompressor source;
    public final Payload target;
    public final double latitude;
    public final double longitude;
    public final int precision;

    public ParsedRecord(long ts, StackTraceCompressor source, Payload destination, double lat, double lng, int acc) {
        super();
        this.timestamp = ts;
        this.source = source;
        this.target = destination;
        this.latitude = lat;
        this.longitude = lng;
        this.precision = acc;
    }
}
