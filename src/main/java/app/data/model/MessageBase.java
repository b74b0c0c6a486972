/*
 * Common base for serialisable parts that holds the version last read and defines the read/write
 * contract.
 */
package app.data.model;

/**
 * message object base
 */
public abstract class MessageBase {

    /**
     * read implementations store the version in effect here.
     */
    protected byte version = 0;

    /**
     * Always throws, so code after a fail call is never reached.
     */
    static void fail(String s, Exception x) throws ProtocolException {
        throw new ProtocolException(s, x);
    }

    public abstract void read(NetworkReader r, ProgressListener p, Thread t) throws ProtocolException, CommunicationException;

    public abstract void write(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException;

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

}
