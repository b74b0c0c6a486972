/*
 * Carries a symbol's history reply: a list of Quote entries, a summary Quote, and lists of
 * SplitInfo, CurrencyChange, PayoutInfo and TradeSuspension records. send fixes type 54 and layout
 * version 18 and calls sendMessage. sendMessage clears the per-thread versions of this class and
 * its six nested types, then write puts out the type code, a version byte and the fields. write
 * maps the caller's magic and mgVsn to this class's layout version. read starts at the version
 * byte, rebuilds every array and reports each item to the callback.
 */
package app.data.model;

import java.util.Vector;

// network message classes
public class HistoryAnswer extends ProtocolMessage {
    /**
     * Shared by all instances: each thread has its own cached version, so threads negotiate
     * independently while every instance handled in one thread shares that thread's value.
     */
    protected static ThreadVersions versions = new ThreadVersions();
    /**
     * Resets this class's cached version, and those of all six nested types, for the thread, so
     * the next read or write of each starts with a fresh version byte. Without it, a second
     * HistoryAnswer in the same thread would find 18 cached and skip the version byte.
     */
    static void clearVersions(Thread thread) {
        if (thread == null) thread = Thread.currentThread();
        versions.resetVersion(thread);
        CalendarDate.resetState(thread);
        Quote.clearAll(thread);
        SplitInfo.releaseThread(thread);
        CurrencyChange.clearThreadState(thread);
        PayoutInfo.resetVersion(thread);
        TradeSuspension.clearThreadState(thread);
    }

    public static final short ALT_MAGIC = 82;
    /**
     * Type code returned by getMagicNumber and written first by write; send also passes it as
     * magic, which selects the pass-through branch of the version mapping.
     */
    public static final short MESSAGE_TYPE = 54;


    public String symbol;
    public CalendarDate header;
    public CalendarDate footer;
    /**
     * read replaces these arrays wholesale with newly sized ones rather than resizing them in
     * place.
     */
    public Quote[] entries;
    public Quote summary;
    public byte flags;
    public SplitInfo[] quotes;
    public CurrencyChange[] ranges;
    public PayoutInfo[] series;
    public TradeSuspension[] markers;


    /**
     * Strings and arrays start empty, and summary, header and footer start as new objects. A fresh
     * instance therefore writes counts of 0, and read can fill summary in place.
     */
    public HistoryAnswer() {
        symbol = "";
        header = new CalendarDate();
        footer = new CalendarDate();
        entries = new Quote[0];
        summary = new Quote();
        quotes = new SplitInfo[0];
        ranges = new CurrencyChange[0];
        series = new PayoutInfo[0];
        markers = new TradeSuspension[0];
    }

    public static final short MAGIC = 54;
    /**
     * Returns MESSAGE_TYPE (54), the same value as MAGIC.
     */
    public short getMagicNumber() {
        return MESSAGE_TYPE;
    }

    public void read(NetworkReader stream, ProgressListener callback, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if (thread == null) thread = Thread.currentThread();
            // A nonzero cached version means this thread already took the version byte, so reading
            // goes straight to the fields. For example, two HistoryAnswers read back to back
            // without clearVersions both use the first one's byte.
            byte vsn = versions.getVersion(thread);
            if (vsn == 0) {
                // The version byte is consumed only here, once per thread until the cache is
                // reset.
                vsn = stream.readByte();
                versions.setVersion(thread, vsn);
            }
            this.version = vsn;
            switch (vsn) {
                // A version byte of 0 reads no fields, and since 0 is cached, the next read in
                // this thread fetches another version byte.
                case 0 :
                    break;
                // Version 18 layout, in order: symbol string, entry count and Quotes, summary
                // Quote, then count-prefixed SplitInfo, CurrencyChange, PayoutInfo and
                // TradeSuspension lists; write emits the same order.
                case 18 : {
                    symbol = stream.readString();
                    // readCount rejects negative counts before the loop relies on them.
                    int entriesCount = readCount(stream, thread);
                    Vector entriesList = new Vector();
                    for (int i = 0; i < entriesCount; ++i) {
                        Quote item = new Quote();
                        // Every item reads with the same thread and callback, so any per-thread
                        // state its type keeps carries over from one item to the next.
                        item.read(stream, callback, thread);
                        entriesList.addElement(item);
                        // Reports the zero-based index of the item just read and the total, e.g.
                        // (0,4) through (3,4) for four entries. The callback must be non-null
                        // whenever a count is positive, since a NullPointerException here lands in
                        // the catch below.
                        callback.loadedFromNetwork(i, entriesCount);
                    }
                    // The Vector's contents are copied into an array of exactly its size,
                    // replacing the previous entries array.
                    entries = new Quote[entriesList.size()];
                    entriesList.copyInto(entries);
                    // summary is read into the object already held, not into a new one.
                    summary.read(stream, callback, thread);
                    int quotesCount = readCount(stream, thread);
                    Vector quotesList = new Vector();
                    // The remaining four lists repeat the same count, loop, progress report and
                    // copy pattern with their own element types.
                    for (int i = 0; i < quotesCount; ++i) {
                        SplitInfo item = new SplitInfo();
                        item.read(stream, callback, thread);
                        quotesList.addElement(item);
                        callback.loadedFromNetwork(i, quotesCount);
                    }
                    quotes = new SplitInfo[quotesList.size()];
                    quotesList.copyInto(quotes);
                    int rangesCount = readCount(stream, thread);
                    Vector rangesList = new Vector();
                    for (int i = 0; i < rangesCount; ++i) {
                        CurrencyChange item = new CurrencyChange();
                        item.read(stream, callback, thread);
                        rangesList.addElement(item);
                        callback.loadedFromNetwork(i, rangesCount);
                    }
                    ranges = new CurrencyChange[rangesList.size()];
                    rangesList.copyInto(ranges);
                    int seriesCount = readCount(stream, thread);
                    Vector seriesList = new Vector();
                    for (int i = 0; i < seriesCount; ++i) {
                        PayoutInfo item = new PayoutInfo();
                        item.read(stream, callback, thread);
                        seriesList.addElement(item);
                        callback.loadedFromNetwork(i, seriesCount);
                    }
                    series = new PayoutInfo[seriesList.size()];
                    seriesList.copyInto(series);
                    int markersCount = readCount(stream, thread);
                    Vector markersList = new Vector();
                    for (int i = 0; i < markersCount; ++i) {
                        TradeSuspension item = new TradeSuspension();
                        item.read(stream, callback, thread);
                        markersList.addElement(item);
                        callback.loadedFromNetwork(i, markersCount);
                    }
                    markers = new TradeSuspension[markersList.size()];
                    markersList.copyInto(markers);
                    break;
                }
                default :
                    // A stream version other than 0 or 18, e.g. 17, is already cached by this
                    // point and is reported through fail; no fields are read.
                    fail("HistoryAnswer.read:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            // Any NullPointerException in the body lands here, whether it comes from a null
            // stream, a null callback or a thread with no entry in some ThreadVersions.
            fail("HistoryAnswer.read:: NetworkStream not initialised in thread: " + thread, e);
        }
    }

    /**
     * Reads an int count; on a negative value it calls fail and, if fail returns, yields 0 so the
     * caller's loop runs no times. E.g. -1 becomes 0.
     */
    private int readCount(NetworkReader stream, Thread thread) throws ProtocolException, CommunicationException {
        int count = stream.readInt();
        if (count < 0) {
            fail("HistoryAnswer.read:: negative element count in thread: " + thread, new IllegalArgumentException(String.valueOf(count)));
            count = 0;
        }
        return count;
    }

    public void write(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // The type code 54 is written on every call, ahead of the version byte, which is
            // written only when this thread has no version cached. read begins after the type
            // code, at the version byte.
            stream.write(getMagicNumber());
            // setup version for this thread
            if (thread == null) thread = Thread.currentThread();
            byte vsn = versions.getVersion(thread);
            // With nothing cached, the version is derived from the caller's magic and mgVsn; the
            // result is written once and cached for the thread.
            if (vsn == 0) {
                // For each listed magic the resulting version never decreases as mgVsn grows; send
                // passes magic 54, and nested element writes below receive whatever magic this
                // call was given.
                switch (magic) {
                    // For magic 51 the version rises by at most one per mgVsn step, with some
                    // values held for two steps. mgVsn 27 and 28 give 18; e.g. 26 gives 17 and 10
                    // gives 7.
                    case 51 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 1;
                                break;
                            case 2 :
                                vsn = 1;
                                break;
                            case 3 :
                                vsn = 2;
                                break;
                            case 4 :
                                vsn = 2;
                                break;
                            case 5 :
                                vsn = 3;
                                break;
                            case 6 :
                                vsn = 3;
                                break;
                            case 7 :
                                vsn = 4;
                                break;
                            case 8 :
                                vsn = 5;
                                break;
                            case 9 :
                                vsn = 6;
                                break;
                            case 10 :
                                vsn = 7;
                                break;
                            case 11 :
                                vsn = 8;
                                break;
                            case 12 :
                                vsn = 8;
                                break;
                            case 13 :
                                vsn = 9;
                                break;
                            case 14 :
                                vsn = 10;
                                break;
                            case 15 :
                                vsn = 10;
                                break;
                            case 16 :
                                vsn = 11;
                                break;
                            case 17 :
                                vsn = 12;
                                break;
                            case 18 :
                                vsn = 12;
                                break;
                            case 19 :
                                vsn = 13;
                                break;
                            case 20 :
                                vsn = 13;
                                break;
                            case 21 :
                                vsn = 14;
                                break;
                            case 22 :
                                vsn = 14;
                                break;
                            case 23 :
                                vsn = 15;
                                break;
                            case 24 :
                                vsn = 15;
                                break;
                            case 25 :
                                vsn = 16;
                                break;
                            case 26 :
                                vsn = 17;
                                break;
                            case 27 :
                                vsn = 18;
                                break;
                            case 28 :
                                vsn = 18;
                                break;
                            default :
                                // An mgVsn outside the listed range leaves vsn at 0 if fail
                                // returns, so 0 would be the version written below.
                                fail("HistoryAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    // Magic 52 reaches 18 only at mgVsn 29 and 30; e.g. 1 to 3 give 1 and 28 gives
                    // 17.
                    case 52 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 1;
                                break;
                            case 2 :
                                vsn = 1;
                                break;
                            case 3 :
                                vsn = 1;
                                break;
                            case 4 :
                                vsn = 2;
                                break;
                            case 5 :
                                vsn = 2;
                                break;
                            case 6 :
                                vsn = 3;
                                break;
                            case 7 :
                                vsn = 3;
                                break;
                            case 8 :
                                vsn = 4;
                                break;
                            case 9 :
                                vsn = 5;
                                break;
                            case 10 :
                                vsn = 6;
                                break;
                            case 11 :
                                vsn = 7;
                                break;
                            case 12 :
                                vsn = 7;
                                break;
                            case 13 :
                                vsn = 8;
                                break;
                            case 14 :
                                vsn = 8;
                                break;
                            case 15 :
                                vsn = 9;
                                break;
                            case 16 :
                                vsn = 10;
                                break;
                            case 17 :
                                vsn = 10;
                                break;
                            case 18 :
                                vsn = 11;
                                break;
                            case 19 :
                                vsn = 12;
                                break;
                            case 20 :
                                vsn = 12;
                                break;
                            case 21 :
                                vsn = 13;
                                break;
                            case 22 :
                                vsn = 13;
                                break;
                            case 23 :
                                vsn = 14;
                                break;
                            case 24 :
                                vsn = 14;
                                break;
                            case 25 :
                                vsn = 15;
                                break;
                            case 26 :
                                vsn = 15;
                                break;
                            case 27 :
                                vsn = 16;
                                break;
                            case 28 :
                                vsn = 17;
                                break;
                            case 29 :
                                vsn = 18;
                                break;
                            case 30 :
                                vsn = 18;
                                break;
                            default :
                                fail("HistoryAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    // Magic 53 gives 1 for mgVsn 1 and 2, then one version per step, with 9 and 10
                    // sharing 8, and reaches 18 at mgVsn 20.
                    case 53 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 1;
                                break;
                            case 2 :
                                vsn = 1;
                                break;
                            case 3 :
                                vsn = 2;
                                break;
                            case 4 :
                                vsn = 3;
                                break;
                            case 5 :
                                vsn = 4;
                                break;
                            case 6 :
                                vsn = 5;
                                break;
                            case 7 :
                                vsn = 6;
                                break;
                            case 8 :
                                vsn = 7;
                                break;
                            case 9 :
                                vsn = 8;
                                break;
                            case 10 :
                                vsn = 8;
                                break;
                            case 11 :
                                vsn = 9;
                                break;
                            case 12 :
                                vsn = 10;
                                break;
                            case 13 :
                                vsn = 11;
                                break;
                            case 14 :
                                vsn = 12;
                                break;
                            case 15 :
                                vsn = 13;
                                break;
                            case 16 :
                                vsn = 14;
                                break;
                            case 17 :
                                vsn = 15;
                                break;
                            case 18 :
                                vsn = 16;
                                break;
                            case 19 :
                                vsn = 17;
                                break;
                            case 20 :
                                vsn = 18;
                                break;
                            default :
                                fail("HistoryAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    // For this class's own type code the caller's version is used unchanged, so
                    // send's pair (54, 18) yields 18.
                    case 54 :
                        vsn = mgVsn;
                        break;
                    // Magics 143 and 144 share one table: mgVsn 1 and 2 give 8, then each step
                    // adds one, up to mgVsn 12 giving 18.
                    case 143 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 8;
                                break;
                            case 2 :
                                vsn = 8;
                                break;
                            case 3 :
                                vsn = 9;
                                break;
                            case 4 :
                                vsn = 10;
                                break;
                            case 5 :
                                vsn = 11;
                                break;
                            case 6 :
                                vsn = 12;
                                break;
                            case 7 :
                                vsn = 13;
                                break;
                            case 8 :
                                vsn = 14;
                                break;
                            case 9 :
                                vsn = 15;
                                break;
                            case 10 :
                                vsn = 16;
                                break;
                            case 11 :
                                vsn = 17;
                                break;
                            case 12 :
                                vsn = 18;
                                break;
                            default :
                                fail("HistoryAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    case 144 : {
                        switch (mgVsn) {
                            case 1 :
                                vsn = 8;
                                break;
                            case 2 :
                                vsn = 8;
                                break;
                            case 3 :
                                vsn = 9;
                                break;
                            case 4 :
                                vsn = 10;
                                break;
                            case 5 :
                                vsn = 11;
                                break;
                            case 6 :
                                vsn = 12;
                                break;
                            case 7 :
                                vsn = 13;
                                break;
                            case 8 :
                                vsn = 14;
                                break;
                            case 9 :
                                vsn = 15;
                                break;
                            case 10 :
                                vsn = 16;
                                break;
                            case 11 :
                                vsn = 17;
                                break;
                            case 12 :
                                vsn = 18;
                                break;
                            default :
                                fail("HistoryAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
                        }
                        break;
                    }
                    // Magic 0 selects the newest layout, 18, whatever mgVsn is.
                    case 0 :
                        vsn = 18;
                        break;
                    default :
                        fail("HistoryAnswer.write:: unknown magic number in thread: " + thread, new UnknownMagicException(magic));
                }
                // The chosen version is written as one byte and cached, so later writes of this
                // class in the thread skip both the mapping and the byte.
                stream.write(vsn);
                versions.setVersion(thread, vsn);
            }

            // send data
            switch (vsn) {
                // Only version 18 has a field layout here. Any other nonzero version, e.g. 17 from
                // magic 51 with mgVsn 26, goes to the default branch and fail.
                case 0 :
                    break;
                case 18 : {
                    stream.write(this.symbol);
                    // Each list is written as its length followed by the elements, mirroring
                    // read's count-prefixed loops.
                    int entriesCount = this.entries.length;
                    stream.write(entriesCount);
                    for (int i = 0; i < entriesCount; ++i) {
                        Quote tmpEntries = this.entries[i]; 
                        // Elements receive the caller's magic and mgVsn rather than this class's
                        // version, so each nested type maps them to its own layout.
                        tmpEntries.write(stream, magic, mgVsn, thread);
                    }
                    // summary goes between the entries and the SplitInfo list, matching the order
                    // read expects.
                    summary.write(stream, magic, mgVsn, thread);
                    int quotesCount = this.quotes.length;
                    stream.write(quotesCount);
                    for (int i = 0; i < quotesCount; ++i) {
                        SplitInfo tmpQuotes = this.quotes[i]; 
                        tmpQuotes.write(stream, magic, mgVsn, thread);
                    }
                    int rangesCount = this.ranges.length;
                    stream.write(rangesCount);
                    for (int i = 0; i < rangesCount; ++i) {
                        CurrencyChange tmpRanges = this.ranges[i]; 
                        tmpRanges.write(stream, magic, mgVsn, thread);
                    }
                    int seriesCount = this.series.length;
                    stream.write(seriesCount);
                    for (int i = 0; i < seriesCount; ++i) {
                        PayoutInfo tmpSeries = this.series[i]; 
                        tmpSeries.write(stream, magic, mgVsn, thread);
                    }
                    int markersCount = this.markers.length;
                    stream.write(markersCount);
                    for (int i = 0; i < markersCount; ++i) {
                        TradeSuspension tmpMarkers = this.markers[i]; 
                        tmpMarkers.write(stream, magic, mgVsn, thread);
                    }
                    break;
                }
                default :
                    fail("HistoryAnswer.write:: unknown version in thread: " + thread, new UnknownVersionException(vsn));
            }
        } catch (NullPointerException e) {
            // Catches a NullPointerException from anywhere in write, including a null stream, a
            // null array or element, or a thread with no cached version.
            fail("HistoryAnswer.write:: NetworkStream not initialised in thread: " + thread, e);
        }

    }

    public void send(DataStream stream, Thread thread) throws ProtocolException, CommunicationException {
        // Sends as this class's own type at version 18, which the magic 54 branch passes straight
        // through.
        this.sendMessage(stream, MESSAGE_TYPE, (byte)18, thread);
    }

    public void sendMessage(DataStream stream, short magic, byte mgVsn, Thread thread) throws ProtocolException, CommunicationException {
        try {
            // Clears the versions of the calling thread (null argument) so write starts fresh and
            // emits every version byte again. This is the thread write uses when its thread
            // argument is null.
            clearVersions(null);
            write(stream, magic, mgVsn, thread);
        } catch (NullPointerException e) {
            fail("HistoryAnswer.sendMessage:: NetworkStream not initialised in thread: " + thread, e);
        }
    }
}
