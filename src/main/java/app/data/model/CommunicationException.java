/*
 * Exception that carries another exception as its target, readable through getTarget, with an
 * optional message.
 */
package app.data.model;

/**
 * communication error wrapping a target exception
 */
public class CommunicationException extends Exception {

    private Exception cause;

    public CommunicationException(Exception e) {
        cause = e;
    }

    public CommunicationException(String message, Exception e) {
        super(message);
        cause = e;
    }

    public final Exception getTarget() {
        return cause;
    }

    /**
     * With the one-argument constructor getMessage() is null, so the text reads "null" before the
     * target.
     */
    public String toString() {
        return "CommunicationException: " + getMessage() + "\n  target: "
                + cause;
    }
}
