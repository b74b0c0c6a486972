/*
 * A PTLListener variant that also receives real-time protocol answers.
 */
package app.data;

import app.data.model.ProtocolMessage;

interface RealTimeListener extends PTLListener
{
  public void handleRealTimeAnswer(ProtocolMessage rt);
}
