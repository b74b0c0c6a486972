package app.data;

import app.data.model.ProgressListener;
import app.data.model.ProtocolMessage;

/**
This is the interface that has to be followed to receive answers and
exceptions from the server.
*/
public interface PTLListener extends ProgressListener
{
    /**
     * Called for each server answer. Failures arrive through handleException.
     */
    void PTLAnswerReceived(ProtocolMessage msg);
    void handleException(Exception e);
}
