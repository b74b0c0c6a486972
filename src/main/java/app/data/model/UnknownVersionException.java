/*
 * Checked exception that carries the unrecognized version number, which getVersion returns and
 * toString shows.
 */
package app.data.model;

public class UnknownVersionException extends Exception {
    private int version;

    UnknownVersionException(int version) {
        super();
        this.version = version;
    }

    public final int getVersion() {
        return version;
    }

    public String toString() {
        return "UnknownVersionException: " + version;
    }
}
