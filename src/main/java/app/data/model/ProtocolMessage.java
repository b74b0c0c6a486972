/*
 * Base for complete wire messages that start with a short magic number, and the decoder that turns
 * a stream into the matching message object. receiveMessage reads the magic number, creates the
 * subclass whose MAGIC equals it, and optionally resets that subclass's per-thread version state.
 * It then hands the rest of the stream to the new object's read. Subclasses write their own magic
 * number in write, so a message written by one side is parsed by receiveMessage on the other. The
 * instance on which receive is called is not filled; the returned object is.
 */
package app.data.model;

/**
 * wrapper class for protocol blocks
 */
public abstract class ProtocolMessage extends MessageBase {

    /**
     * Each shown message type returns its own MAGIC here, and write puts it first on the wire.
     */
    public abstract short getMagicNumber();

    /**
     * receive and parse a complete message
     *
     * @param s stream to read from
     * @return message object parsed and extracted from the stream
     */
    public final ProtocolMessage receive(NetworkReader s, ProgressListener p) throws ProtocolException, CommunicationException {
        // Resets version state and passes a null thread, so read falls back to the calling thread.
        return receiveMessage(s, true, p, null);
    }

    /**
     * receive and parse a complete message
     *
     * @param s     stream to read from
     * @param reset reset the version variables
     * @return message object parsed and extracted from the stream
     */
    public final ProtocolMessage receiveMessage(NetworkReader s, boolean reset, ProgressListener p, Thread t) throws ProtocolException, CommunicationException {

        // m stays null only if the magic is unknown, and in that case fail has already thrown.
        ProtocolMessage m = null;
        int length = 0;
        try {
            // The magic number is consumed here rather than in read, which is why each subclass's
            // read starts at the version byte.
            short magic = s.readShort();

            // Every MAGIC in this switch must be distinct, since duplicate case constants do not
            // compile.
            switch (magic) {
                case PriceTick.MAGIC:
                    m = new PriceTick();
                    break;
                case BidTick.MAGIC:
                    m = new BidTick();
                    break;
                // For example, if the stream starts with short 149, an AskTick is created. With
                // reset, AskTick.resetVersion(null) resets AskTick and CalendarDate state, and
                // read then takes a version byte, an int, the CalendarDate and a double.
                case AskTick.MAGIC:
                    m = new AskTick();
                    break;
                case BidSizeTick.MAGIC:
                    m = new BidSizeTick();
                    break;
                case AskSizeTick.MAGIC:
                    m = new AskSizeTick();
                    break;
                case RawHistoryRequest.MAGIC:
                    m = new RawHistoryRequest();
                    break;
                case IntraDaySubSampleRequest.MAGIC:
                    m = new IntraDaySubSampleRequest();
                    break;
                case IntraDaySubSampleAnswer.MAGIC:
                    m = new IntraDaySubSampleAnswer();
                    break;
                case NumTradesTick.MAGIC:
                    m = new NumTradesTick();
                    break;
                case ExtraSymInfoTick.MAGIC:
                    m = new ExtraSymInfoTick();
                    break;
                case RTOrderBookTick.MAGIC:
                    m = new RTOrderBookTick();
                    break;
                case RawHistoryByDateRequest.MAGIC:
                    m = new RawHistoryByDateRequest();
                    break;
                case WerteAnswer.MAGIC:
                    m = new WerteAnswer();
                    break;
                case WerteTick.MAGIC:
                    m = new WerteTick();
                    break;
                case ValueRequest.MAGIC:
                    m = new ValueRequest();
                    break;
                case RoundTripPing.MAGIC:
                    m = new RoundTripPing();
                    break;
                case VolumeTick.MAGIC:
                    m = new VolumeTick();
                    break;
                case KZSTick.MAGIC:
                    m = new KZSTick();
                    break;
                case RTAnswer.MAGIC:
                    m = new RTAnswer();
                    break;
                case HistoryRequest.MAGIC:
                    m = new HistoryRequest();
                    break;
                case HistoryByDateRequest.MAGIC:
                    m = new HistoryByDateRequest();
                    break;
                case HistoryDaysRequest.MAGIC:
                    m = new HistoryDaysRequest();
                    break;
                case HistoryAnswer.MAGIC:
                    m = new HistoryAnswer();
                    break;
                case RtRequest.MAGIC:
                    m = new RtRequest();
                    break;
                case RTAddRequest.MAGIC:
                    m = new RTAddRequest();
                    break;
                case TickMessage.MAGIC:
                    m = new TickMessage();
                    break;
                case RTSubRequest.MAGIC:
                    m = new RTSubRequest();
                    break;
                case AuctionPriceTick.MAGIC:
                    m = new AuctionPriceTick();
                    break;
                default:
                    // Throws a ProtocolException wrapping UnknownMagicException, so no object is
                    // created and nothing more is read.
                    fail("ProtocolMessage.receiveMessage:: unknown magic number in thread: " + t, new UnknownMagicException(magic));
            }

            // With reset, the chosen type's per-thread state is reset before reading, mirroring
            // sendMessage, which resets before writing. Without reset, a thread that already has a
            // version recorded for the type reads no version byte, as the shown read methods do.
            // The reset methods receive null, so AskTick, BidSizeTick, HistoryDaysRequest and
            // TickMessage reset the calling thread, not t.
            if (reset) {
                // A new message type needs a case in both switches; with no case here, its version
                // state is never reset on receive.
                switch (magic) {
                    case PriceTick.MAGIC:
                        PriceTick.resetThread(null);
                        break;
                    case BidTick.MAGIC:
                        BidTick.resetThread(null);
                        break;
                    case AskTick.MAGIC:
                        AskTick.resetVersion(null);
                        break;
                    case BidSizeTick.MAGIC:
                        BidSizeTick.resetVersion(null);
                        break;
                    case AskSizeTick.MAGIC:
                        AskSizeTick.resetState(null);
                        break;
                    case RawHistoryRequest.MAGIC:
                        RawHistoryRequest.clearThreadState(null);
                        break;
                    case IntraDaySubSampleRequest.MAGIC:
                        IntraDaySubSampleRequest.resetThread(null);
                        break;
                    case IntraDaySubSampleAnswer.MAGIC:
                        IntraDaySubSampleAnswer.clearVersions(null);
                        break;
                    case NumTradesTick.MAGIC:
                        NumTradesTick.clearThreadState(null);
                        break;
                    case ExtraSymInfoTick.MAGIC:
                        ExtraSymInfoTick.clearThreadState(null);
                        break;
                    case RTOrderBookTick.MAGIC:
                        RTOrderBookTick.resetState(null);
                        break;
                    case RawHistoryByDateRequest.MAGIC:
                        RawHistoryByDateRequest.resetThread(null);
                        break;
                    case WerteAnswer.MAGIC:
                        WerteAnswer.clearThreadState(null);
                        break;
                    case WerteTick.MAGIC:
                        WerteTick.clearThreadState(null);
                        break;
                    case ValueRequest.MAGIC:
                        ValueRequest.resetThread(null);
                        break;
                    case RoundTripPing.MAGIC:
                        RoundTripPing.resetThread(null);
                        break;
                    case VolumeTick.MAGIC:
                        VolumeTick.clearThreadState(null);
                        break;
                    case KZSTick.MAGIC:
                        KZSTick.resetState(null);
                        break;
                    case RTAnswer.MAGIC:
                        RTAnswer.clearThreadState(null);
                        break;
                    case HistoryRequest.MAGIC:
                        HistoryRequest.resetState(null);
                        break;
                    case HistoryByDateRequest.MAGIC:
                        HistoryByDateRequest.clearThreadState(null);
                        break;
                    case HistoryDaysRequest.MAGIC:
                        // This reset also covers the request's ShareID and CalendarDate parts for
                        // the calling thread.
                        HistoryDaysRequest.resetVersion(null);
                        break;
                    case HistoryAnswer.MAGIC:
                        HistoryAnswer.clearVersions(null);
                        break;
                    case RtRequest.MAGIC:
                        RtRequest.clearThreadState(null);
                        break;
                    case RTAddRequest.MAGIC:
                        RTAddRequest.resetState(null);
                        break;
                    case TickMessage.MAGIC:
                        // This reset also covers the nested RTMessage payload, so a stream
                        // starting with 211 is read as a fresh version byte plus an RTMessage.
                        TickMessage.resetVersion(null);
                        break;
                    case RTSubRequest.MAGIC:
                        RTSubRequest.resetThread(null);
                        break;
                    case AuctionPriceTick.MAGIC:
                        AuctionPriceTick.resetThread(null);
                        break;
                }
            }

            // The new object parses the rest of the stream: the version byte if needed, then its
            // fields, using t, or the calling thread when t is null.
            m.read(s, p, t);

        } catch (NullPointerException x) {
            // A NullPointerException, such as from a null stream, becomes a ProtocolException.
            fail("ProtocolMessage.receiveMessage:: NetworkStream not initialised in thread: " + t, x);
        }

        return m;
    }

    /**
     * send a protocol message using a given stream
     *
     * @param s the stream to send the message
     */
    public abstract void sendMessage(DataStream s, short magic, byte defaultVersion, Thread t) throws ProtocolException, CommunicationException;

    /**
     * send a protocol message using a given stream
     *
     * @param s the stream to send the message
     */
    public abstract void send(DataStream s, Thread t) throws ProtocolException, CommunicationException;

}
