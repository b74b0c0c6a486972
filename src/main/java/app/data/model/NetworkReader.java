/*
 * Abstracts the source of incoming primitives and strings; the message read methods pull their
 * fields from it in wire order.
 */
package app.data.model;

public interface NetworkReader
{
    public byte   readByte()   throws CommunicationException;
    public short  readShort()  throws CommunicationException;
    public int    readInt()    throws CommunicationException;
    public float  readFloat()  throws CommunicationException;
    public double readDouble() throws CommunicationException;
    public String readString() throws CommunicationException;
}
