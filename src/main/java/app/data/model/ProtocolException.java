/*
 * Checked exception that carries a message and a separate wrapped exception, which toString
 * appends after the message.
 */
package app.data.model;

public class ProtocolException extends Exception {
	private java.lang.Exception target;

	/**
	 * The wrapped exception is kept only in target and is not passed to super, so this constructor
	 * leaves getCause unset.
	 */
	public ProtocolException(String s, java.lang.Exception target) {
		super(s);
		this.target = target;
	}

	public final java.lang.Exception getTarget() {
		return target;
	}

	public String toString() {
		return "ProtocolException: "+getMessage()+"\n  target: "+target;
	}
}
