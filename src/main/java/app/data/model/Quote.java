/*
 * Holds one quote record and moves it in and out of a versioned binary stream, with the layout
 * number settled once per thread. read takes the number from the stream the first time a thread
 * reads, keeps it in a shared per-thread table and then parses the fields and nested parts. write
 * picks the number from the message type and the caller's version the first time a thread writes,
 * sends it once, and then emits the fields in exactly the order read expects. Only layout 12
 * carries fields and 0 carries none. clearAll drops the remembered numbers so the choice is made
 * again.
 */
package app.data.model;

/**
 * The version field set by read and the fail method used by both read and write come from
 * MessageBase; fail is the single error path of this class.
 */
public class Quote extends MessageBase {

    /**
     * One table for all Quote instances, shared by read and write and keyed by thread, where 0
     * means no layout chosen yet. A thread that reads first and then writes reuses the layout it
     * read and sends no version byte, and a thread that writes first reads later records without
     * expecting one.
     */
    protected static ThreadVersions threadVersions = new ThreadVersions();
    
    /**
     * read and write both work on this existing object rather than creating a new one, so it must
     * not be null when they run; a null here ends in the NullPointerException catch.
     */
    public ShareID header = new ShareID();
    public String ticker = "";
    /**
     * isin and wkn go on the stream as strings right after the header, isin first, even though wkn
     * is declared much further down.
     */
    public String isin = "";
    /**
     * These shorts appear on the stream as headerFlag, listingFlag, marketFlag, then sectorCode,
     * regionCode and groupCode; the last three are declared far from the first, so the declaration
     * order is no guide to the wire order.
     */
    public short headerFlag;
    public short listingFlag;
    public short marketFlag;
    /**
     * balance follows the six shorts on the stream and, like the other CalendarDate fields, is
     * filled in place by read.
     */
    public CalendarDate balance = new CalendarDate();
    /**
     * nominalValue follows balance on the stream and comes before the two trade arrays.
     */
    public double nominalValue;
    public double openPrice;
    public double closePrice;
    public double highPrice;
    public double lowPrice;
    public double averagePrice;
    public CalendarDate dividend = new CalendarDate();
    public double marketCap;
    public byte currencyCode;
    public byte exchangeCode;
    public String wkn = "";
    public short sectorCode;
    public double priceHigh;
    public double priceLow;
    public double volume;
    public double lastPrice;
    public double bidPrice, askPrice, lowPriceSign, askSize;
    public int rankOrder;
    /**
     * orders and quotes are the last two arrays of the record; read replaces them wholesale with
     * arrays sized by the count on the stream, and an empty array writes only a count of 0.
     */
    public ExtraSymInfoText[] orders = new ExtraSymInfoText[0];
    public ExtraSymInfoVal[] quotes = new ExtraSymInfoVal[0];
    public CalendarDate bid = new CalendarDate();
    public CalendarDate ask = new CalendarDate();
    public int tradeCount;
    public double turnover;
    public int statusCode;
    public int typeCode;
    public int levelCode;
    public CalendarDate ranking = new CalendarDate();
    /**
     * positions is the first array on the stream, directly after isin and wkn.
     */
    public TaggedName[] positions = new TaggedName[0];
    public short regionCode;
    public CalendarDate reserve = new CalendarDate();
    /**
     * trades and pendingTrades start as empty arrays so write can send a count of 0; a null here
     * would make the length lookup throw and end in fail.
     */
    public OrderBookEntry[] trades = new OrderBookEntry[0];
    public OrderBookEntry[] pendingTrades = new OrderBookEntry[0];
    public short groupCode;

    // Resets the per-thread protocol versions of this class and of its parts
    static void clearAll (Thread thread) {
        // A null argument means the calling thread, the same substitution read and write make.
        if (thread == null) thread = Thread.currentThread();
        threadVersions.resetVersion(thread);
        app.data.model.ShareID.clearThreadState(thread);
        app.data.model.CalendarDate.resetState(thread);
        app.data.model.ExtraSymInfoText.resetThread(thread);
        app.data.model.ExtraSymInfoVal.clearVersion(thread);
        app.data.model.TaggedName.clearVersion(thread);
        app.data.model.OrderBookEntry.clearThreadState(thread);
    }


    /**
     * Reads one record from stream and reports progress per array element through out. The layout
     * number comes from this thread's entry in threadVersions if one is set, otherwise from the
     * stream's next byte; the body then reads the fields in exactly the order write uses for
     * layout 12, so the two methods must change together.
     */
    public void read (NetworkReader stream, ProgressListener out, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if (thread == null) thread = Thread.currentThread();
            // A stored nonzero layout means the version byte was already consumed earlier on this
            // thread, or chosen by a write on it, so the stream now starts directly with the
            // fields.
            byte version = threadVersions.getVersion(thread);
            if (version == (byte)0) {
                version = stream.readByte();
                // The byte is stored before it is checked, so an unknown value such as 7 stays
                // recorded and every later read and write on this thread goes straight to a fail
                // branch until clearAll. A 0 byte is stored as 0, which leaves the entry unset.
                threadVersions.setVersion(thread,version);
            }
            // Records on this instance which layout was used, whether it came from the table or
            // from the stream.
            this.version = version;
            switch (version) {
                // Layout 12 reads the full record: the nested header first, then isin and wkn as
                // strings, then the positions array.
                case (byte)12 :
                    header.read(stream, out, thread);
                    isin = stream.readString();
                    wkn = stream.readString();
                    // Each array is preceded by an int count that sizes it exactly, so old
                    // contents are discarded rather than merged. A count of 0 gives an empty array
                    // and no progress calls; a negative count makes the allocation throw
                    // NegativeArraySizeException, which the NullPointerException catch below does
                    // not intercept.
                    int n30 = stream.readInt();
                    positions = new TaggedName[n30];
                    for (int i = 0; i < n30; i++) {
                        positions[i] = new TaggedName();
                        positions[i].read(stream, out, thread);
                        // Progress goes out after each element with its zero-based index and the
                        // total, so for 3 positions out sees (0, 3), (1, 3) and (2, 3); out is
                        // touched only when some count is positive.
                        out.loadedFromNetwork(i,n30);
                    }
                    // Six shorts follow in the order headerFlag, listingFlag, marketFlag,
                    // sectorCode, regionCode, groupCode, the same order write uses.
                    headerFlag = stream.readShort();
                    listingFlag = stream.readShort();
                    marketFlag = stream.readShort();
                    sectorCode = stream.readShort();
                    regionCode = stream.readShort();
                    groupCode = stream.readShort();
                    // The CalendarDate parts are read into the existing objects rather than new
                    // ones, so an instance reused for several reads overwrites them.
                    balance.read(stream, out, thread);
                    nominalValue = stream.readDouble();
                    // trades and pendingTrades are both OrderBookEntry arrays with their own
                    // counts; trades comes first on the wire, and swapping them on one side alone
                    // would swap their contents.
                    int n35 = stream.readInt();
                    trades = new OrderBookEntry[n35];
                    for (int i = 0; i < n35; i++) {
                        trades[i] = new OrderBookEntry();
                        trades[i].read(stream, out, thread);
                        out.loadedFromNetwork(i,n35);
                    }
                    // The pendingTrades count comes straight after the last trades element, with
                    // nothing between them.
                    int n6 = stream.readInt();
                    pendingTrades = new OrderBookEntry[n6];
                    for (int i = 0; i < n6; i++) {
                        pendingTrades[i] = new OrderBookEntry();
                        pendingTrades[i].read(stream, out, thread);
                        out.loadedFromNetwork(i,n6);
                    }
                    // Six doubles follow: openPrice, turnover, closePrice, highPrice, lowPrice,
                    // averagePrice; turnover sits second both here and in write, so moving it on
                    // one side alone shifts every later double.
                    openPrice = stream.readDouble();
                    turnover = stream.readDouble();
                    closePrice = stream.readDouble();
                    highPrice = stream.readDouble();
                    lowPrice = stream.readDouble();
                    averagePrice = stream.readDouble();
                    // bid, ask and ranking are three CalendarDate parts read back to back, then
                    // the int tradeCount, then dividend, another CalendarDate.
                    bid.read(stream, out, thread);
                    ask.read(stream, out, thread);
                    ranking.read(stream, out, thread);
                    tradeCount = stream.readInt();
                    dividend.read(stream, out, thread);
                    // marketCap is the only double after the dates; it precedes the two single
                    // bytes.
                    marketCap = stream.readDouble();
                    // Two single bytes come next, then four ints: rankOrder, statusCode, typeCode
                    // and levelCode.
                    currencyCode = stream.readByte();
                    exchangeCode = stream.readByte();
                    rankOrder = stream.readInt();
                    statusCode = stream.readInt();
                    typeCode = stream.readInt();
                    levelCode = stream.readInt();
                    // orders (ExtraSymInfoText elements) and quotes (ExtraSymInfoVal elements)
                    // close the record, each with its own count.
                    int n11 = stream.readInt();
                    orders = new ExtraSymInfoText[n11];
                    for (int i = 0; i < n11; i++) {
                        orders[i] = new ExtraSymInfoText();
                        orders[i].read(stream, out, thread);
                        out.loadedFromNetwork(i,n11);
                    }
                    // quotes is the last item of layout 12; nothing is read after its final
                    // element.
                    int n29 = stream.readInt();
                    quotes = new ExtraSymInfoVal[n29];
                    for (int i = 0; i < n29; i++) {
                        quotes[i] = new ExtraSymInfoVal();
                        quotes[i].read(stream, out, thread);
                        out.loadedFromNetwork(i,n29);
                    }
                    break;
                // Layout 0 consumes nothing beyond the version byte; because a 0 byte leaves the
                // entry unset, the next read on this thread reads a fresh version byte.
                case (byte)0 :
                    break;
                // Any other byte is reported with UnknownVersionException carrying the value read;
                // the stored entry is not cleared here, so the same number is used again on the
                // next call.
                default :
                    fail("AktienWerte.read:: unknown version in thread: "+thread, new UnknownVersionException(version));
            }
        } catch (NullPointerException ex) {
            // Every NullPointerException raised inside the try, whether from a null stream, a null
            // out or a null nested field such as header, is reported with this message; other
            // runtime exceptions leave the method unchanged.
            fail("AktienWerte.read:: NetworkStream not initialised in thread: "+thread, ex);
        }
    }

    /**
     * Writes one record to stream. On a thread with no stored layout it picks one from the type
     * and version arguments, writes that number as a byte and stores it; then it writes the fields
     * of that layout in the order read expects. Nested parts receive the same type, version and
     * thread.
     */
    public void write (DataStream stream, short type, byte version, Thread thread) throws ProtocolException, CommunicationException {
        try {
            if (thread == null) thread = Thread.currentThread();
            // The stored layout, if any, wins over the arguments: once a thread has read or
            // written a Quote, later writes ignore type and version until clearAll.
            byte appropriateVersion = threadVersions.getVersion(thread);
            // Only in this branch is a version byte written, so a thread's first Quote message
            // carries it and later ones do not.
            if (appropriateVersion == (byte)0) { // thread_specific version has not been chosen yet...
                // The outer switch picks a table by message type and the inner one maps the
                // caller's version to a layout number. For every type the result never decreases
                // as the version grows, and the highest accepted version always maps to 12. For
                // example, type 6 with version 14 gives 12, while type 6 with version 16 has no
                // case and fails.
                switch (type) {
                    // Type 0 ignores the version argument and always selects layout 12, so it
                    // never reaches a fail call in this switch; type 0 with version 99 still
                    // writes the byte 12.
                    case (short)0 :
                        appropriateVersion = (byte)12;
                        break;
                    // Type 5 accepts versions 1 to 24 and climbs slowly: 3 stays at 2, 15 through
                    // 20 all give 10, and only 22, 23 and 24 reach 12. Version 13, for instance,
                    // selects layout 9, for which the body switch below has no branch, so that
                    // call ends in its default fail.
                    case (short)5 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)24 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                // Each inner default is reached by a version outside that type's
                                // table, including 0 and negative bytes; appropriateVersion is
                                // still 0 at this point.
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 6 keeps versions 1 to 10 unchanged, folds 11 and 12 into 10, sends 13
                    // to 11 and both 14 and 15 to 12; version 16 or above, 0 or a negative byte
                    // finds no case and leaves the layout at 0.
                    case (short)6 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 7 is the identity up to 4 and then lags one behind: 5 also gives 4, 6
                    // gives 5, and so on up to 10 giving 9. It folds 11 and 12 into 10 and ends
                    // with 13 at 11 and 14 at 12, the only version of this type that reaches the
                    // layout with fields.
                    case (short)7 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 8 keeps versions 1 to 10 unchanged, folds 11 into 10, and moves 12 and
                    // 13 to 11 and 12. Types 15 and 22 use this same table and type 28 ends with
                    // it, so version 13 is the entry point to layout 12 for each of them.
                    case (short)8 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 10 has the longest table, versions 1 to 37, with long plateaus: 15
                    // through 22 all give 8 and 25 through 31 all give 10. Only 34 to 37 select
                    // 12; version 30, for instance, gives 10 and version 23 gives 9, and version
                    // 38 already fails.
                    case (short)10 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)24 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)25 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)26 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)27 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)28 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)29 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)30 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)31 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)32 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)33 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)34 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)35 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)36 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)37 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                // A version above 37 or below 1 for type 10 lands here with the
                                // layout still 0.
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 11 is the identity up to 8, holds 9 to 11 at 8, sends 12 to 9, 13 to 15
                    // to 10, 16 to 11, and 17 and 18 to 12; a caller at version 14 therefore gets
                    // layout 10.
                    case (short)11 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 15 repeats type 8's table exactly: 1 to 10 unchanged, 11 to 10, 12 to
                    // 11 and 13 to 12, so the same version gives the same layout under both types.
                    case (short)15 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 21 runs from 1 to 33 and rises one layout only every few versions: 5 to
                    // 8 give 4, 9 to 11 give 5, 16 to 18 give 8, 22 to 29 give 10, and only 32 and
                    // 33 give 12. Version 20 traces to layout 9, which has no branch in the body
                    // switch.
                    case (short)21 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)24 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)25 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)26 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)27 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)28 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)29 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)30 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)31 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)32 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)33 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 22 uses the same stepping as types 8 and 15, so version 12 gives 11 and
                    // version 13 is the only one giving 12; anything past 13 fails.
                    case (short)22 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)1;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 28 starts one layout ahead, 1 giving 2, 2 giving 3 and 3 giving 4, lets
                    // 4 also give 4 so the numbers line up again, and from 5 follows the type 8
                    // pattern up to 13 giving 12. No version of this type selects layout 1.
                    case (short)28 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)2;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)3;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 33 never selects a layout below 4: versions 1 to 3 all give 4, 4 to 6
                    // give 5, 7 and 8 give 6, 9 and 10 give 7, 11 to 13 give 8, 14 to 16 give 9,
                    // 17 to 24 give 10, 25 and 26 give 11, and 27 and 28 give 12. A caller at
                    // version 12 gets 8.
                    case (short)33 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)24 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)25 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)26 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)27 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)28 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 34 adds three to the version for 1 through 7, so 1 gives 4 and 7 gives
                    // 10; it holds 8 at 10, then moves 9 to 11 and 10 to 12.
                    case (short)34 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 38 starts at 4 for versions 1 and 2, keeps 3 to 7 at 5, gives 6 to 8, 7
                    // to 9 and 10, 8 to 11, 9 to 12 and 13, and reaches 12 only for 21 to 23.
                    // Version 16 falls in the 14 to 19 run and gives 10.
                    case (short)38 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 39 also adds three for versions 1 through 6, so 6 gives 9; it then
                    // holds 7 to 9 at 10, sends 10 to 11 and both 11 and 12 to 12.
                    case (short)39 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)4;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 50 starts at 5: version 1 gives 5, 2 gives 6, 3 and 4 give 7, then one
                    // step per version except 7 and 8 sharing 10, ending with 10 at 12.
                    case (short)50 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 51 starts at 5 and stays at 7 for nine versions, 5 through 13, so a
                    // caller anywhere in that range writes the same layout. 14 to 16 give 8, 17
                    // and 18 give 9, 19 to 22 give 10, 23 to 26 give 11, and only 27 and 28 give
                    // 12; version 21 therefore gives 10.
                    case (short)51 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)24 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)25 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)26 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)27 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)28 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 52 has the widest plateau of all, versions 6 through 15 all selecting
                    // 7. Before it, 1 to 3 give 5 and 4 and 5 give 6; after it, 16 to 18 give 8,
                    // 19 and 20 give 9, 21 to 24 give 10, 25 to 28 give 11, and 29 and 30 give 12.
                    case (short)52 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)21 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)22 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)23 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)24 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)25 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)26 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)27 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)28 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)29 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)30 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 53 gives 5 for versions 1 and 2, 6 for 3, 7 for 4 through 11, 8 for 12
                    // and 13, 9 for 14, 10 for 15 and 16, 11 for 17 to 19, and 12 only for 20.
                    case (short)53 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)19 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)20 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 54 holds 3 through 9 at 7, so versions 3 and 9 write the same layout;
                    // 10 and 11 give 8, 12 gives 9, 13 and 14 give 10, 15 to 17 give 11, and 18 is
                    // the single version reaching 12.
                    case (short)54 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)15 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)16 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)17 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)18 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 55 gives 5 to version 1, 6 to 2, 7 to 3 through 5, 8 to 6, 9 to 7, 10
                    // to 8 and 9, 11 to 10 and 11, and 12 to 12; type 56 below has the identical
                    // table.
                    case (short)55 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Same table as type 55: version 7 gives 9 under both, and version 13 fails
                    // under both.
                    case (short)56 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 63 gives 5 to versions 1 and 2, 6 to 3, 7 to 4 and 5, then rises one
                    // per version except 8 and 9 both giving 10, so 10 gives 11 and 11, the last
                    // version, selects 12.
                    case (short)63 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 64 steps one layout per version from 1 at 5 to 6 at 10, repeats 10 for
                    // version 7, and ends with 8 at 11 and 9 at 12; types 68, 91, 92 and 93 below
                    // use exactly this table.
                    case (short)64 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Identical to type 64: version 5 gives 9 and version 9, the highest accepted,
                    // gives 12.
                    case (short)68 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // The type 64 table again; a version of 10 has no case here and leaves the
                    // layout at 0.
                    case (short)91 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // The type 64 table once more, with version 7 folding into 10 like version 6.
                    case (short)92 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // The last of the five types sharing the type 64 table; version 8 gives 11.
                    case (short)93 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 94 follows type 64 up to version 4 and then slows: 4 and 5 give 8, 6 to
                    // 8 give 9, 9 and 10 give 10, 11 to 13 give 11, and 14 gives 12.
                    case (short)94 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)5;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)6;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)13 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)14 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 100 starts at 7 for versions 1 and 2; then 3 gives 8, 4 gives 9, 5 and
                    // 6 give 10, 7 and 8 give 11, and 9 gives 12. Type 101 below is identical.
                    case (short)100 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Same as type 100, so version 4 gives 9 and version 9 is the only one giving
                    // 12.
                    case (short)101 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 116 matches type 100 up to version 6 but then moves faster: 7 gives 11
                    // and 8 already gives 12, so version 9 fails here while type 100 accepts it.
                    case (short)116 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 143 holds 1 to 3 at 7 and 4 and 5 at 8, gives 9 to version 6, 10 to 7
                    // and 8, 11 to 9 through 11, and 12 only to 12; type 144 below repeats it.
                    case (short)143 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Same as type 143; version 10 gives 11 under both.
                    case (short)144 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 145 starts at 7 and rises one per version except 4 and 5 sharing 10, so
                    // 7 is the last accepted version and gives 12; types 165 and 166 use this same
                    // table.
                    case (short)145 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // The type 145 table; version 3 gives 9.
                    case (short)165 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // The type 145 table again; version 8 has no case and leaves the layout at 0.
                    case (short)166 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)7;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 175 never selects below 8: versions 1 to 4 all give 8, 5 gives 9, 6 to
                    // 8 give 10, 9 gives 11, and 10 to 12 give 12; type 176 below is identical.
                    case (short)175 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Same table as type 175, so versions 10, 11 and 12 all write layout 12.
                    case (short)176 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)7 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)8 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)9 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)10 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)11 :
                                appropriateVersion = (byte)12;
                                break;
                            case (byte)12 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 182 maps versions 1 to 6 onto 8, 9, 10, 10, 11 and 12; type 183 below
                    // repeats it.
                    case (short)182 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Type 183 uses the type 182 table, so version 4 gives 10 like version 3.
                    case (short)183 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)8;
                                break;
                            case (byte)2 :
                                appropriateVersion = (byte)9;
                                break;
                            case (byte)3 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)4 :
                                appropriateVersion = (byte)10;
                                break;
                            case (byte)5 :
                                appropriateVersion = (byte)11;
                                break;
                            case (byte)6 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Types 223 and 224 accept only version 1, which maps straight to layout 12;
                    // version 2 already fails.
                    case (short)223 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                // Any version other than 1 for type 223 lands here with the layout
                                // still 0.
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // Same single entry as type 223.
                    case (short)224 :
                        switch (version) {
                            case (byte)1 :
                                appropriateVersion = (byte)12;
                                break;
                            default :
                                fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
                        }
                        break;
                    // A type without a case, such as 1 or 9, reaches this fail call with
                    // UnknownMagicException and the layout still 0.
                    default :
                        fail("AktienWerte.write:: unknown magic number in thread: "+thread, new UnknownMagicException(type));
                }
                // The chosen number goes out as a single byte before any field, which is the byte
                // read consumes while its entry is unset.
                stream.write(appropriateVersion);
                // Storing the choice makes every later write on this thread skip the tables, so a
                // different type or version on the next call does not change the layout until
                // clearAll. If the tables left 0, then 0 is stored and the next write consults
                // them again.
                threadVersions.setVersion(thread,appropriateVersion);
            }
            // Dispatches on the stored or freshly chosen layout; 12 is the only layout with
            // fields, so a type and version mapping to anything from 1 to 11 reaches the default
            // fail here.
            switch (appropriateVersion) {
                case (byte)12 :
                    // Nested parts receive the caller's type and version, not appropriateVersion,
                    // together with the same thread.
                    header.write(stream, type, version, thread);
                    stream.write(isin);
                    stream.write(wkn);
                    // Each array goes out as its length followed by its elements, the shape read's
                    // loops rely on to size their arrays; a null element makes its write call
                    // throw NullPointerException, which ends in the catch below.
                    int n30 = positions.length;
                    stream.write(n30);
                    for (int i = 0; i < n30; i++) positions[i].write(stream, type, version, thread);
                    // The six shorts go out in the same order read takes them, which differs from
                    // their declaration order.
                    stream.write(headerFlag);
                    stream.write(listingFlag);
                    stream.write(marketFlag);
                    stream.write(sectorCode);
                    stream.write(regionCode);
                    stream.write(groupCode);
                    // balance and nominalValue sit between the shorts and the trade arrays,
                    // mirroring read.
                    balance.write(stream, type, version, thread);
                    stream.write(nominalValue);
                    // trades is written before pendingTrades, each with its own length, matching
                    // the two separate counts read expects.
                    int n35 = trades.length;
                    stream.write(n35);
                    for (int i = 0; i < n35; i++) trades[i].write(stream, type, version, thread);
                    int n6 = pendingTrades.length;
                    stream.write(n6);
                    for (int i = 0; i < n6; i++) pendingTrades[i].write(stream, type, version, thread);
                    // The six price doubles follow with turnover second, between openPrice and
                    // closePrice, exactly as read takes them.
                    stream.write(openPrice);
                    stream.write(turnover);
                    stream.write(closePrice);
                    stream.write(highPrice);
                    stream.write(lowPrice);
                    stream.write(averagePrice);
                    // Three CalendarDate parts, then the int tradeCount, then the dividend date,
                    // the same sequence read uses.
                    bid.write(stream, type, version, thread);
                    ask.write(stream, type, version, thread);
                    ranking.write(stream, type, version, thread);
                    stream.write(tradeCount);
                    dividend.write(stream, type, version, thread);
                    stream.write(marketCap);
                    // currencyCode and exchangeCode are bytes, so the byte overload is picked;
                    // after them come the four ints rankOrder, statusCode, typeCode and levelCode.
                    stream.write(currencyCode);
                    stream.write(exchangeCode);
                    stream.write(rankOrder);
                    stream.write(statusCode);
                    stream.write(typeCode);
                    stream.write(levelCode);
                    // orders then quotes end the record; read stops right after quotes, so
                    // anything added here must be added to read at the same point.
                    int n11 = orders.length;
                    stream.write(n11);
                    for (int i = 0; i < n11; i++) orders[i].write(stream, type, version, thread);
                    int n29 = quotes.length;
                    stream.write(n29);
                    for (int i = 0; i < n29; i++) quotes[i].write(stream, type, version, thread);
                    break;
                // Layout 0 writes nothing after the version byte; it is reached only when the
                // tables found no case and fail returned.
                case (byte)0 :
                    break;
                // Reached by layouts 1 to 11 from the tables above, or by any other nonzero number
                // a read on this thread stored, such as 7 taken from the stream.
                default :
                    fail("AktienWerte.write:: unknown version in thread: "+thread, new UnknownVersionException(appropriateVersion));
            }
        } catch (NullPointerException ex) {
            // Any NullPointerException in the body, whether from a null stream, a null array
            // element or a null nested field, ends here with this message; a null thread is not a
            // cause because it was replaced on entry.
            fail("AktienWerte.write:: NetworkStream not initialised in thread: "+thread, ex);
        }
    }

}
