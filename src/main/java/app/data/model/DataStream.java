/*
 * Output sink for message serialization. Java overload resolution picks the overload, so a byte
 * version and a short magic number are written differently.
 */
package app.data.model;

public interface DataStream {
    public void write(byte value) throws CommunicationException;
    public void write(short value) throws CommunicationException;
    public void write(int value) throws CommunicationException;
    public void write(float value) throws CommunicationException;
    public void write(double value) throws CommunicationException;
    public void write(String value) throws CommunicationException;
    public String readString2();
}
