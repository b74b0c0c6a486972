package app.data;

import app.data.model.ShareID;
import app.log.Log;

import java.util.StringTokenizer;

/**
This class identifies a share through its share code and share number.
*/
public final class StockID extends ShareID
{
	private static Log log = Log.getLog("isg.ptl");

    public StockID(short city, String symbol)
    {
        super();
        shareNumber = city;
        shareCode = symbol;
    }

    public StockID(ShareID aktienID)
    {
        super();
        set(aktienID);
    }

    /** Default separator is "." between share code and share number.  E.g. "TUI.120" */
    public StockID(String triplo)
    {
        this(triplo, ".");
    }

    /** String on format "shareCode separator shareNumber", e.g. "TUI.120" */
    public StockID(String triplo, String separator)
    {
        super();
        parse(triplo, separator);
    }

	/**
	 * A null argument leaves this ID unchanged. A null share code becomes "" so that hashCode and
	 * toString cannot fail.
	 */
	public void set(ShareID std)
    {
        if (std != null)
        {
            shareNumber = std.shareNumber;
            shareCode = std.shareCode;
			if (shareCode == null)
			{
				log.error("StockID.set : no symbol specified in AktienID.");
				shareCode = "";
			}
        }
    }

    /**
     * Equal IDs give equal hashes, but a null share code throws here.
     */
    public int hashCode()
    {
        return shareCode.hashCode() + (int) shareNumber;
    }

    /**
    A share ID object equals another if and only if the share number
    and the share code are identical.
    @param object The object to compare
    @return Equal as defined above?
    */
    public boolean equals(Object object)
    {
        boolean equal = false;
        // Any ShareID can compare equal, not only a StockID.
        if (object != null && shareCode != null && object instanceof ShareID)
        {
            ShareID cmp = (ShareID) object;
            equal = shareNumber == cmp.shareNumber && shareCode.equals(cmp.shareCode);
        }
        return equal;
    }

    public void parse(String triplo, String separator)
    {
        try
        {
            // find last index of separator: Account for shareCode that contain the separator character
            int jdx = triplo.lastIndexOf(separator);
            if (jdx >= 0)
			{
                // Values outside the short range wrap: 70000 becomes 4464. A non-numeric number
                // sets -1 and leaves the code as it was.
                shareNumber = (short) Integer.parseInt(triplo.substring(jdx+1));
                shareCode = triplo.substring(0, jdx);
            }
            else shareCode = triplo;
        }
        catch (Exception e)
        {
            shareNumber = -1;
            log.error("Failed to convert " + triplo + " to a StockID object", e);
        }
    }

    /**
    @return True if and only if the share number is positive and the share code string is longer than 0
    */
    public boolean isValid()
    {
        // The -1 set by a failed parse, and 0, both count as invalid.
        return shareNumber > 0 && shareCode != null && shareCode.length() > 0;
    }

    public String toString()
    {
        return shareCode + "." + shareNumber;
    }

    public static String toDisplayString(ShareID si)
    {
        return (si != null)? (si.shareCode + "." + si.shareNumber): "NULL";
    }

    /**
    @return True if and only if the share number AND the share code are the same.
    */
    public static boolean isSame(ShareID stockID1, ShareID stockID2)
    {
        if (stockID1 == null) return stockID2 == null;
        else if (stockID2 == null) return false;
        return stockID1.shareNumber == stockID2.shareNumber
            && stockID1.shareCode.equals(stockID2.shareCode);
    }

    /**
    Creates an array of share IDs from a string (e.g. "BMW.120,SAP.1520,TLCF.920").
    @param shareIDList String with share IDs
    @param separators Characters that separate the share IDs
    @param jdxSeparator Separator between share code and share number
    @return Array of share IDs, or null if the string is null or empty.
    */
    public static StockID[] parseStockIDs(String shareIDList, String separators, String jdxSeparator)
    {
        // Any character in separators splits the list, and empty tokens are dropped, so
        // ",,BMW.120" gives one ID. Null or empty input returns null, not an empty array.
        if (shareIDList != null && shareIDList.length() > 0)
        {
            StringTokenizer tokenizer = new StringTokenizer(shareIDList,
                separators, false);
            int count = tokenizer.countTokens();
            StockID[] stocks = new StockID[count];
            for (int idx=0; idx<count; idx++)
            {
                String element = tokenizer.nextToken();
                stocks[idx] = new StockID(element, jdxSeparator);
            }
            return stocks;
        }

        log.warn("StockID.getStockIDsFromString: no data available.");
        return null;
    }
}
