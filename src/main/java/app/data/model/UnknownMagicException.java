/*
 * Exception recording a magic number that matched no known message type; receiveMessage widens its
 * short to int.
 */
package app.data.model;

/**
 * unknown magic number error
 */
public class UnknownMagicException extends Exception {

    private int magic;

    UnknownMagicException(int magic) {
        this.magic = magic;
    }

    public final int getMagic() {
        return magic;
    }

    public String toString() {
        return "UnknownMagicException: " + magic;
    }
}
