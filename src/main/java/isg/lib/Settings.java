package isg.lib;

import app.data.PTLRequestHandler;
import app.data.SpreaderManager;
import app.data.StaticDataLookup;
import app.data.StockID;
import app.data.model.ShareID;
import app.log.Log;
import gui.AccessInfo;
import gui.TimedHTTPRequest;

import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the exchange name/ID tables, the resource bundle and the host settings used by the rest of
 * the library. All lookups go through the two exchange tables, which addExchange fills.
 */
public class Settings implements StaticDataLookup {

	public final static int FATAL   = 1;
	public final static int ERROR   = 2;
	public final static int WARNING = 3;			  
	public final static int INFO    = 4;			

	/** The version string of the library.
	 */
	public final static String	VERSION = "1.0.20";
	/**
	 * 0 marks an unknown exchange. TimesAndSalesPanel.subscribeSymbol rejects IDs below 1, so 0
	 * should not be registered for a real exchange.
	 */
	static final short unknownExchangeID = 0;
	static final String ISIN2SymbolPath = "/imilib/isin2sym.html";
	
	static Log logger = Log.getLog("isg.lib");

	public String ISIN2SymbolURL;         // URL used to convert ISIN to ticker symbol
	public int ISIN2SymbolTimeout = 6000; // HTTP Timeout for ISIN2Symbol request

	private ResourceBundle resourceBundle;
	AccessInfo tcsrtUrl = null;
	AccessInfo tcsUrl = null;
	SpreaderManager spreader = null;
	short[] realtimeExchanges = null;
	int cachedElementCount = 150;
	Hashtable nameToExchangeID = new Hashtable();
	Hashtable exchangeIDToName = new Hashtable();
	Hashtable isinToSymbol = new Hashtable(); // Cache isin --> symbol

	/**
	 * Constructs a Settings object. Loads the resource bundle 
	 * isg.lib.LIBResource_en.   
	 * @throws MissingResourceException if the Resource Bundle
	 * wasn't loaded.
	 */
	public Settings() throws MissingResourceException {
		this( "isg.lib.LIBResource_en" );
	}
	/**
	 * Constructs a Settings object. Loads the resource bundle specified 
	 * by className.   
	 * @param className the class name of the resource bundle
	 * @throws MissingResourceException if the Resource Bundle
	 * wasn't loaded.
	 */
	public Settings(String className) throws MissingResourceException {
		try {
			// The bundle is created by reflection with its no-argument constructor, so className
			// must name a concrete ResourceBundle subclass. Any failure, including a class that is
			// not a ResourceBundle, is rethrown as MissingResourceException so callers handle one
			// exception type.
			resourceBundle = (ResourceBundle) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new MissingResourceException(e.toString(), className, null);
		}
		if (resourceBundle == null)
			throw new MissingResourceException("Faild to load resource", className, null);
	}
	/**
     * Sets the host used for the tcsrt and tcs requests and for
     * the ISIN to symbol conversion.
     * @param host the URL of the host
     * 
     */
	public void setFTSHostname(String host) {
		// Paths are appended directly, so host should not end with a slash. For example, host +
		// "/tcs" becomes the tcs URL.
		tcsrtUrl = new AccessInfo(host + "/tcsrt", null, -1);
		tcsUrl = new AccessInfo(host + "/tcs", null, -1);
		ISIN2SymbolURL = host + ISIN2SymbolPath;
	}
	/**
     * Sets the host and port of the spreader. The spreader hostname
     * can only be set once.
     * @param spreaderHostname host name or IP address.
     * @param spreaderPort the port that the spreader listens for connections.
     * @throws IllegalArgumentException if the spreader hostname was already set.
     */
	public void setSpreaderHostname(String spreaderHostname, int spreaderPort) throws IllegalArgumentException {
		// Only one SpreaderManager may exist per Settings.
		if (spreader != null)
			throw new IllegalArgumentException("The spreader hostname can only be set once.");
		spreader = new SpreaderManager(spreaderHostname, spreaderPort, this);
		// realtimeExchanges may still be null here. The order of calls does not matter, because
		// setRealtimeExchanges also forwards the list to an existing spreader.
		spreader.setFields(realtimeExchanges);
	}
	/**
	 * Sets the number of cached data elements.
	 * @param num The number of elements to be cached. 
	 */
	public void setNumOfCachedElements(int num) {
		PTLRequestHandler.init(num);
	}	
	/**
	 * Every ID must already be registered with addExchange. Otherwise an exception is thrown and
	 * the previous list stays in force. Passing null skips the check and clears the list.
	 */
	public void setRealtimeExchanges(short[] ids) throws Exception {
		if (ids != null)
			for (int i = 0; i < ids.length; i++)
				if (boersenID2Kurzname(ids[i]) == null)
					throw new Exception("Unknown realtime exchange ID (" + ids[i] + ") found.\n" +
								"Please be sure, that you have already added this ID.");
		realtimeExchanges = ids;
		if (spreader != null)
			spreader.setFields(realtimeExchanges);
	}
    /**
    * Adds an exchange.
    * @param newExchange short name of the exchange
    * @param newShortName exchange id
    * 
     */
	public void addExchange(String newExchange, short newShortName) {
		// Both tables are written so that lookups agree in both directions. Re-adding a key
		// overwrites only its own entry. After addExchange("NEM", 5) and then addExchange("XET",
		// 5), ID 5 maps to "XET" but "NEM" still maps to 5.
		Short exchange = new Short(newShortName);
		nameToExchangeID.put(newExchange, exchange);
		exchangeIDToName.put(exchange, newExchange);
	}
    /**
    * Converts an ISIN into an equity ticker symbol.
    * @param isin ISIN security identifier code to be converted.
     */
	public String ISIN2Symbol(String isin) {
		// Only non-empty answers are cached, so failed or empty lookups are requested again on
		// every call. A null isin throws NullPointerException from Hashtable before the try block
		// is reached.
		Object o = isinToSymbol.get(isin);
		String result = null;
		if (o == null) {			
			try {
				// The ISIN is URL-encoded as UTF-8, and extendURL keeps any query already present
				// on ISIN2SymbolURL.
				String url = extendURL(ISIN2SymbolURL, "isin=" + URLEncoder.encode(isin, "UTF-8"));
				result = TimedHTTPRequest.fetchStringWithContext(url, ISIN2SymbolTimeout, null, null, 0, null, true);
				result = result.trim();
				if ( result != null && result.length() > 0 ) {
					isinToSymbol.put(isin, result);
				} else {
					result = null;
				}
			} catch (Exception e) {
				// Errors are logged and null is returned. Nothing is cached.
				logger.error("Failed to convert ISIN (" + isin + ") to a symbol.", e);
			}
		} else {
			result = (String)o;
		}
		return result;
	}

	public String boersenID2Kurzname(short boersenID) {
		// Returns null for unregistered IDs. setRealtimeExchanges relies on this to detect unknown
		// IDs.
		return (String)(exchangeIDToName.get(new Short(boersenID)));
	}
	/**
	 * Builds "code.exchange": shareCode "SAP" with a shareNumber registered as "NEM" gives
	 * "SAP.NEM". An unregistered exchange gives the bare code, and a null shareID gives null.
	 */
	String buildSymbol(ShareID shareID) {
		String result = null;
		if (shareID != null) {
			String boerse = boersenID2Kurzname(shareID.shareNumber);
			result = (boerse != null) ? (shareID.shareCode + "." + boerse) : shareID.shareCode;
		}
		return result;
	}
    /**
    * Extracts the exchange id from a symbol, for example SAP.NEM yields the exchange 
    * id for NEM.
    * @param symbol symbolic name
     */
	public short getExchangeIDFromSymbol(String symbol) {
		// The symbol is upper-cased before the lookup, so exchange names must be registered in
		// upper case to match. Only the text after the last dot counts: "a.b.nem" looks up "NEM".
		// No dot, or a null symbol (logged), yields unknownExchangeID.
		try {
			symbol = symbol.toUpperCase();
			int pos = symbol.lastIndexOf(".");
			if (pos >= 0) {
			   // extract boerse id
			   return getExchangeIDFromShortName(symbol.substring( pos + 1 ));
			}
		} catch (Exception ex) {
			logger.error("isg.lib.Settings.getExchangeIDFromSymbol failed to get the id for " + symbol,ex);
		}
		return unknownExchangeID;
	}
    /**
    * Extracts the symbolic name from a symbol, for example SAP.NEM yields SAP.
    * @param symbol symbolic name
     */
	public String getSymNameIDFromSymbol(String symbol) {
		// Returns the upper-cased text before the last dot, so "sap.nem" gives "SAP". Without a
		// dot the whole symbol is returned upper-cased. A null symbol is logged and yields null.
		try {
			symbol = symbol.toUpperCase();
			int pos = symbol.lastIndexOf(".");
			if (pos >= 0) {
			   symbol = symbol.substring(0, pos);
			   return symbol;
			} else
				return symbol;
		} catch (Exception ex) {
			logger.error("isg.lib.Settings.getSymNameIDFromSymbol failed to get the symbol name from " + symbol,ex);
		}
		return null;
	}
	/**
	 * The lookup is case-sensitive. Unregistered names give unknownExchangeID.
	 */
	public short getExchangeIDFromShortName(String exchangeName) {
		Object val = nameToExchangeID.get( exchangeName );
		if (val != null)
			return ((Short)val).shortValue();
		else
			return unknownExchangeID;
	}
    /**
    * Gets a String value from the resource.
    * @param name the name of the setting 
     */
	public String getResourceString(String name) {
		// The exception is logged and then rethrown, so callers still fail on a missing key.
		try {
			return resourceBundle.getString(name);
		} catch (MissingResourceException e) {
			logger.error("Can't find resource \"" + name + "\"");
			throw e;
		}
	}
    /**
    * Gets an object value from the resource.
    * @param name the name of the setting 
     */
	public Object getResourceObject(String name) {
		try {
			return resourceBundle.getObject(name);
		} catch (MissingResourceException e) {
			logger.error("Can't find resource \"" + name + "\"");
			throw e;
		}
	}

	/**
	 * IDs outside 0–12 yield "???".
	 */
	public String categoryID2Name(short catID) {
		switch (catID) {
		case 0:
			return "UKN";
		case 1:
			return "BND";
		case 2:
			return "CUR";
		case 3:
			return "IND";
		case 4:
			return "RTE";
		case 5:
			return "STK";
		case 6:
			return "WNT";
		case 7:
			return "MSC";
		case 8:
			return "OPT";
		case 9:
			return "FUT";
		case 10:
			return "FND";
		case 11:
			return "OTC";
		case 12:
			return "SPC";
		}
		return "???";
	}
	public StockID getStockIDFromSymbol(String symbol) {
		// not implemented yet.
		return null;
	}
	/**
	 * IDs outside 0–70 yield "???".
	 */
	public String currencyID2Name(short id) {
		switch (id) {
		case 0:
			return "UKN";
		case 1: 
			return "DEM";
		case 2:
			return "AUD";
		case 3:
			return "BEF";
		case 4:
			return "GBP";
		case 5:
			return "DKK";
		case 6:
			return "FIM";
		case 7:
			return "FRF";
		case 8:
			return "NLG";
		case 9:
			return "HKD";
		case 10:
			return "ITL";
		case 11:
			return "JPY";
		case 12:
			return "CAD";
		case 13:
			return "ATS";
		case 14:
			return "SEK";
		case 15:
			return "CHF";
		case 16:
			return "SGD";
		case 17:
			return "ESP";
		case 18:
			return "USD";
		case 19:
			return "EUR";
		case 20:
			return "IEP";
		case 21:
			return "LUF";
		case 22:
			return "PTE";
		case 23:
			return "NOK";
		case 24:
			return "GRD";
		case 25:
			return "ZAR";
		case 26:
			return "BPC";
		case 27:
			return "ADP";
		case 28:
			return "AED";
		case 29:
			return "AFA";
		case 30:
			return "ALL";
		case 31:
			return "ANG";
		case 32:
			return "AOA";
		case 33:
			return "ARS";
		case 34:
			return "AWG";
		case 35:
			return "BAM";
		case 36:
			return "BBD";
		case 37:
			return "BDT";
		case 38:
			return "BGN";
		case 39:
			return "BHD";
		case 40:
			return "BIF";
		case 41:
			return "BMD";
		case 42:
			return "BND";
		case 43:
			return "BOB";
		case 44:
			return "BRL";
		case 45:
			return "BSD";
		case 46:
			return "BTN";
		case 47:
			return "BWP";
		case 48:
			return "BYB";
		case 49:
			return "BZD";
		case 50:
			return "CLP";
		case 51:
			return "CNY";
		case 52:
			return "COP";
		case 53:
			return "CRC";
		case 54:
			return "CUP";
		case 55:
			return "CVE";
		case 56:
			return "CYP";
		case 57:
			return "CZK";
		case 58:
			return "DJF";
		case 59:
			return "DOP";
		case 60:
			return "DZD";
		case 61:
			return "ECS";
		case 62:
			return "EEK";
		case 63:
			return "EGP";
		case 64:
			return "ETB";
		case 65:
			return "FJD";
		case 66:
			return "GEL";
		case 67:
			return "GHC";
		case 68:
			return "GIP";
		case 69:
			return "GMD";
		case 70:
			return "GNF";
		}
		return "???";
	}

	/**
	 * Returns the maximal number of entries we have to keep in the order
	 * book. The default implementation returns 0.
	 */
	public int getMaxOrderBookDepth() {
		return 0;
	}
    /**
    * Sets the log level for the internal Log class.
    * @param level the log level
     */
	public void setLogLevel(int level) {
		// Only the four constants above are accepted. Any other value leaves the current level
		// unchanged.
		if (level == FATAL || level == ERROR|| level == WARNING|| level == INFO) {
			Log.setDefaultLevel(level, true);
		} else
			System.err.println("Ignoring unknown debug-level.");
	}
	/**
	 * Extends the url (which may contain parameters) with additional
	 * request parameters (for example xyz=1096).
	 * @param url the URL to be extended
	 * @param addParams the additional parameters
	 * @return the extended URL 
	 */
	public static String extendURL(String url, String addParams) {
		// A null url is returned unchanged. extendURL("a?x=1", "isin=Y") gives "a?x=1&isin=Y", and
		// extendURL("a", "isin=Y") gives "a?isin=Y". addParams is appended as given, so callers
		// must encode it.
		if (url == null)
			return url;
		if (url.indexOf('?') < 0) {
			// create new list of parameters
			return url + "?" + addParams;
		}	
		else {
			// extend old ones
			return url + "&" + addParams;
		}
	}
}
