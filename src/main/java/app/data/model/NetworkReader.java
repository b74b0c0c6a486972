package app.data.model;

public interface NetworkReader
{
    public byte   readByte()   throws NetworkException;
    public short  readShort()  throws NetworkException;
    public int    readInt()    throws NetworkException;
    public float  readFloat()  throws NetworkException;
    public double readDouble() throws NetworkException;
    public String readString() throws NetworkException;
}
