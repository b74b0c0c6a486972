/*
 * Pairs a value with the time it was wrapped or last refreshed, in milliseconds since the epoch.
 */
package app.crypto;

/**
 * Holds an object and an associated timestamp for that object.
 *
 */
class Timestamped {
	
    Object value;
    long timestamp;

    Timestamped(Object value) {
        this.value = value;
        updateTimestamp();
    }

    final void updateTimestamp() {
        timestamp = System.currentTimeMillis();
    }
}
