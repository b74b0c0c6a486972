/*
 * Ties a group of listener infos to one request message. setWait() passes a flag to each entry's
 * setHandling(), and tickMask() merges the entries' listener masks. Null entries are skipped by
 * both.
 */
package app.data;

import app.data.model.ProtocolMessage;

/**
 * Holds the listener infos belonging to one request.
 */
class SubscriberInfo {

	TickListenerInfo listeners[];
	ProtocolMessage request;

	SubscriberInfo(final TickListenerInfo listener[], final ProtocolMessage request) {
		this.listeners = listener;
		this.request = request;
	}

	void setWait(final boolean w) {
		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] == null) {
					SpreaderManager.log.trace("SubscriberInfo.setWaitListener:: listener["+i+"] is null.");
					continue;
				}

				listeners[i].setHandling(w);
			}
		}
	}

	/**
	 * ORs the masks of the non-null entries. For example, masks 0x1 and 0x4 give 0x5; a null or
	 * empty array gives 0.
	 */
	int tickMask() {
		int tm = 0;

		if (listeners != null) {
			for (int i = 0; i < listeners.length; i++) {
				if (listeners[i] != null)
					tm |= listeners[i].listener.getTickMask();
			}
		}

		return tm;
	}
}
