/*
 * Runs one real-time request on its own thread and hands each received message to a
 * RealTimeListener. run() opens or reuses a NetworkStream, sends the current request message, and
 * reads a first answer through receiveAnswer(). It then keeps reading further messages until the
 * running flag is cleared or an exception ends the loop. setHandler() can send a replacement
 * request over the same open stream. When run() finishes it drops all its references.
 */
package app.data;

import app.crypto.Scrambler;
import app.data.model.CommunicationException;
import app.data.model.ProtocolException;
import app.data.model.ProtocolMessage;
import gui.AccessInfo;
import app.log.Log;

/**
 * Der RTRequestHandler sendet eine Real-Time-Anfrage und verteilt die empfangenen Nachrichten.
 */
public  class RTRequestHandler extends PTLRequestHandler
{
	private static Log log = Log.getLog("isg.ptl");

	/**
	 * The same object passed to the superclass as listener, kept under its RealTimeListener type
	 * for the real-time callbacks; nulled when run() ends.
	 */
	protected RealTimeListener handler;
	private Scrambler connectionInfo;
	private short port;
	/**
	 * Set in run() right after the stream is ready; receiveAnswer() logs the time elapsed since
	 * this point.
	 */
	private long connectedAt;

	/**
	 * Erzeugt einen RTRequestHandler.
	 *
	 * @param	user		AccessInfo oder null
	 * @param	message		die RequestMessage
	 * @param	listener	RealTimeListener
	 * @param	port		der Port
	 * @param	connectionInfo	Scrambler fuer den NetworkStream
	 */
	public RTRequestHandler(final AccessInfo user, final ProtocolMessage message,
							final RealTimeListener listener, final short port,
							final Scrambler connectionInfo) {
		super(user, message, listener, "RTRequestHandler", false);
		handler = listener;
		this.connectionInfo = connectionInfo;
		this.port = port;
	}

	/**
	 * Returns false once run() has finished, because the finally block sets network to null.
	 */
	public boolean isConnected() {
		return network != null && network.isConnected();
	}

	/**
	 * Wechsel des ResponseHandler.
	 * @param	message		die ResponseMessage (schon intialisiert!)
	 */
	public void setHandler(final ProtocolMessage message) {
		// Needs the stream that run() opened. Any failure clears running, so the receive loop in
		// run() stops after its current message.
		answerHandler = message;
		try {
			synchronized( this ) {
				if (log.isLoggable(4)) {
					log.info(toString() + ": setRequest sending new Request: " + message.getClass().getName());
				}
				answerHandler.send(network, Thread.currentThread());
				network.connect2();
			}
		} catch( ProtocolException protocolException ) {
			log.error( toString() + ": setRequest : internal network/protocol problem.", protocolException.getTarget() );
			running = false;
		} catch( Exception e ) {
			log.error( toString() + ": setRequest : unknown network problem.", e );
			running = false;
		}
	}

	/**
	 * Empfangen der Antwortnachricht.
	 */
	public void run() {
		final long startTime = System.currentTimeMillis();

		try {
			final long beforeNetwork = System.currentTimeMillis();
			
			// A stream that is already set is reused; only a stream created here is switched to
			// POST.
			if (network == null) {
				network = new NetworkStream(request, port, connectionInfo);
				network.setUsePost(true);
			}
			
			// Set before any receiving, because both the loop condition and the error branch test
			// this flag.
			running = true;
			connectedAt = System.currentTimeMillis();

			if (log.isLoggable(4)) {
				log.info(this.toString() + ": run() creation of NetworkStream took " +
						 (connectedAt - beforeNetwork) + "ms.");
			}
			answerHandler.send(network, Thread.currentThread());
			if (log.isLoggable(4)) {
				log.info(this.toString() + ": run() before connect.");
			}
			network.connect2();
			if (log.isLoggable(4)) {
				log.info(this.toString() + ": run() connected.");
			}
			// The first answer is read with answerHandler and stored in answer, which the loop
			// below uses for every later message.
			receiveAnswer();		// throws CommunicationException, ProtocolException

			if (log.isLoggable(4)) {
				log.info(this.toString() + ": run() answer received.");
			}

			// Ends only when running is cleared elsewhere, for example by a failed setHandler(),
			// or when an exception leaves the loop.
			while (running == true) {
				final ProtocolMessage message = answer.receiveMessage(network, true,
																	  listener, Thread.currentThread());
				handler.handleRealTimeAnswer(message);
			}

			if (log.isLoggable(5)) {
				log.debug(this.toString() + ": run() after while loop.");
			}
		}
		catch (InterruptedException e) {
			log.warn(this.toString() + ": run()", e);
		}
		catch (Exception exception) {
			if (log.isLoggable(5)) {
				log.debug(this.toString() + ": run() failed.", exception);
			}
			clearNetwork2();
			// If running was already cleared, the failure counts as part of shutting down and is
			// not passed to the listener.
			if (running) {
				log.error(this.toString() + ": run() failed.", exception);
				handler.handleException(exception);
			}
		}
		catch (Throwable e) {
			log.fatal(this.toString() + ": run FATAL", e);
			e.printStackTrace();
		}
		finally {
			// Clears the flag and releases every reference, so this instance is not meant to be
			// run again.
			running = false;

			reset();
			listener = null;
			network = null;
			request = null;
			answerHandler = null;
			answer = null;
			query = null;
			handler = null;
			connectionInfo = null;
		}

		if (log.isLoggable(4)) {
			final long endTime = System.currentTimeMillis();
			log.info(this.toString() + ": run() ended after " + (endTime - startTime) + "ms.");
		}
	}

	/**
	 * Empfangen der Antwortnachricht.
	 */
	protected void receiveAnswer() throws CommunicationException, ProtocolException {
		if (log.isLoggable(4)) {
			final long afterConnect = System.currentTimeMillis();

			log.info(this.toString() + ": receiveRTAnswer() receiving data took " +
					 (afterConnect - connectedAt) + "ms");
		}
		answer = answerHandler.receiveMessage(network, true, listener, Thread.currentThread());
		if (handler != null) {
			handler.PTLAnswerReceived(answer);
		}
	}

	public String toString() {
		return "RTRequestHandler[" + network + ", " + running + "]";
	}
}
