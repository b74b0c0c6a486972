/*
 * Holds process-wide static settings and helpers: shared AWT fonts, a toolkit for loading images
 * and beeping, platform checks read from system properties, a cached date key, and
 * locale-dependent number formatting. The number-formatting state is shared by every caller.
 * setLocale replaces numberFormat and resets the decimal, thousands, date and time separators.
 * formatNumber reads those separators and remembers the last decimal count it was given. The
 * static block sets the first separators from the default locale, so formatNumber works before
 * setLocale is ever called.
 */
package app;

import app.log.Log;
import java.applet.Applet;
import java.awt.Component;
import java.awt.Font;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Global common values
 */
public final class Globals
{
	/**
	 * formatNumber returns this for NaN input; it is public and non-final, so any change applies
	 * to all later calls.
	 */
	public static String NA_TEXT = "n/a";

	public static final Font HELVETICA_8 = new Font("Helvetica", Font.PLAIN, 8);
	public static final Font HELVETICA_9 = new Font("Helvetica", Font.PLAIN, 9);
	public static final Font HELVETICA_10 = new Font("Helvetica", Font.PLAIN, 10);
	public static final Font HELVETICA_12 = new Font("Helvetica", Font.PLAIN, 12);
	public static final Font HELVETICA_14 = new Font("Helvetica", Font.PLAIN, 14);
	public static final Font HELVETICA_BOLD_10 = new Font("Helvetica", Font.BOLD, 10);
	public static final Font HELVETICA_BOLD_12 = new Font("Helvetica", Font.BOLD, 12);
	public static final Font HELVETICA_BOLD_14 = new Font("Helvetica", Font.BOLD, 14);
	public static final Font COURIER_10 = new Font("Courier", Font.PLAIN, 10);
	public static final Font COURIER_12 = new Font("Courier", Font.PLAIN, 12);
	public static final Font COURIER_14 = new Font("Courier", Font.PLAIN, 14);
	public static final Font DIALOG_10 = new Font("Dialog", Font.PLAIN, 10);
	public static final Font DIALOG_12 = new Font("Dialog", Font.PLAIN, 12);
	public static final Font DIALOG_14 = new Font("Dialog", Font.PLAIN, 14);
	public static final Font DIALOG_BOLD_10 = new Font("Dialog", Font.BOLD, 10);
	public static final Font DIALOG_BOLD_12 = new Font("Dialog", Font.BOLD, 12);
	public static final Font DIALOG_BOLD_14 = new Font("Dialog", Font.BOLD, 14);

	/**
	 * setLocale compares by identity, so only this exact instance selects the Spanish separators.
	 */
	public static final Locale SPANISH_LOCALE = new Locale("es", "", "");

	public static final int ORDER_DEFAULT = 1;
	public static final int ORDER_MMDD = 3;

	/**
	 * These three settings are rewritten by setLocale for the recognised locales, and dateOrder
	 * also by setDateOrder.
	 */
	public static String timeSeparator = ":";
	public static String dateSeparator = ".";
	public static int dateOrder = ORDER_DEFAULT;

	public static Runtime r = Runtime.getRuntime();
	/**
	 * It is declared above the static block, so it is already set when that block's call to
	 * setDecimalSeparator logs.
	 */
	private static Log logger = Log.getLog("isg");
	/**
	 * Both image loading and beep go through this shared toolkit.
	 */
	public static Toolkit toolkit = Toolkit.getDefaultToolkit();

	/**
	 * Cached date key
	 */
	private static int cachedDateKey = -1;

	/**
	 * Whether to strip trailing zeros
	 */
	public static boolean stripTrailingZeros = true;

	/** Do not allow instantiation */
	private Globals()
	{
	}

	/**
	 * @return Java version
	 */
	public static String getJavaVersion()
	{
		return System.getProperty("java.version");
	}

	/**
	 * @return true if vendor is Netscape, otherwise false
	 */
	public static boolean isNetscape()
	{
		final String v = System.getProperty("java.vendor");
		logger.info("Java.Vendor: " + v);
		// The vendor is lowercased and searched for a substring, so any vendor string containing
		// the word matches.
		return (v.toLowerCase().indexOf("netscape") != -1);
	}

	/**
	 * @return true if vendor is Microsoft, otherwise false
	 */
	public static boolean isMicrosoft()
	{
		final String v = System.getProperty("java.vendor");
		logger.info("Java.Vendor: " + v);
		return (v.toLowerCase().indexOf("microsoft") != -1);
	}

	/**
	 * @return true if the vendor is Microsoft and the Java version is "1.1"
	 */
	public static boolean isMsJava11()
	{
		// Both a Microsoft vendor and a version property exactly equal to "1.1" are required; a
		// longer version string such as "1.1.4" does not match.
		if (isMicrosoft())
		{
			return ("1.1".equals(Globals.getJavaVersion()));
		}
		return false;
	}

	/**
	 * @return true if Linux
	 */
	public static boolean isLinux()
	{
		final String v = System.getProperty("os.name");
		return (v.toLowerCase().indexOf("linux") != -1);
	}

	/**
	 * @return true if OS/2
	 */
	public static boolean isOS2()
	{
		final String v = System.getProperty("os.name");
		return (v.toLowerCase().indexOf("os/2") != -1);
	}

	/**
	 * @return true if Mac
	 */
	public static boolean isMac()
	{
		final String v = System.getProperty("os.name");
		// This is a substring test on the lowercased name, so any OS name containing "mac"
		// matches.
		return (v.toLowerCase().indexOf("mac") != -1);
	}

	/**
	 * Sleeps, logging any exception instead of throwing it
	 * @param msSleep milliseconds to sleep for
	 */
	public static void sleep (long msSleep)
	{
		try
		{
			Thread.sleep(msSleep);
		}
		catch (Exception e)
		{
			// An interruption or other exception is logged and swallowed, so the caller cannot
			// tell that the sleep ended early.
			logger.error("Global.sleep", e);
		}
	}

	/**
	 * Sleeps, then prints the name of the current thread and of all active threads
	 * @param msSleep milliseconds
	 */
	public static void sleepAndPrintThreads (long msSleep)
	{
		try
		{
			Thread.sleep(msSleep);
			final Thread current = Thread.currentThread();
			System.out.println("-----------------------------------");
			System.out.println("Current Thread: " + current.getName());

			final int activeCount = Thread.activeCount();
			if (activeCount > 0)
			{
				// The array is sized from the activeCount estimate and then filled by enumerate
				// with threads of the current thread group.
				final Thread list[] = new Thread[activeCount];

				Thread.enumerate(list);

				for (int i = 0; i < activeCount; i++)
				{
					System.out.println(list[i].getName());
				}
			}
			System.out.println("-----------------------------------");
		}
		catch (Exception e)
		{
			logger.error("Global.printThreads failed", e);
		}
	}

	/**
	 * Load an image from jar file
	 */
	public static Image loadImageFromJar(String name, Applet cont)
	{
		Image img = null;
		try
		{
			// load an image from the JAR file
			final Class clazz = cont.getClass();
			// getResource resolves the name relative to the applet's class, so a name without a
			// leading slash is looked up in that class's package.
			final URL url = clazz.getResource(name);

			img = toolkit.getImage(url);

			if (img != null)
			{
				img.getWidth(null);
			}
		}
		catch (Exception e)
		{
			// On failure the error goes to standard output and the method returns whatever img
			// held, possibly null.
			System.out.println("ERROR: Global.loadImageFromJar (" + name + ") failed: " + e);
			e.printStackTrace();
		}
		return img;
	}

	/**
	 * Load image using provided URL
	 * @param comp Parent component
	 * @param url Image URL
	 * @return Loaded Image
	 */
	public static Image loadImage(Component comp, URL url)
	{
		// The debug text is only built when the logger accepts that level.
		if (logger.isLoggable(5))
			logger.debug("Loading image: " + url);

		return toolkit.getImage(url);
	}

	/**
	 * Emit Beep
	 */
	public static void beep()
	{
		toolkit.beep();
	}

	/**
	 * @return Date Key
	 */
	public static int getDateKey()
	{
		// A negative value marks the key as not yet computed. It is computed once and then kept,
		// even if the day later changes. Calendar months start at 0, hence the +1: for the third
		// month, day 5, the key is 3*30+5 = 95.
		if (cachedDateKey < 0)
		{
			final GregorianCalendar cal = new GregorianCalendar();
			cachedDateKey = (cal.get(Calendar.MONTH) + 1) * 30 + cal.get(Calendar.DAY_OF_MONTH);
		}
		return cachedDateKey;
	}

	/**
	 * Set Order "MMDD"
	 * @param sort sort
	 */
	public static void setDateOrder(String sort)
	{
		// Only the exact string "MMDD" selects ORDER_MMDD; any other value, including null, resets
		// the order to ORDER_DEFAULT.
		if ("MMDD".equals(sort))
			dateOrder = ORDER_MMDD;
		else
			dateOrder = ORDER_DEFAULT;
	}

	/** ---------------------------------------- formating numbers - start ---------*/

	private static Locale locale;

	private static char decimalSeparator;
	private static char millSeparator;
	private static DecimalFormatSymbols formatSymbols = new DecimalFormatSymbols();

	/**
	 * Starts at 2; formatNumber stores each non-negative decimal count here and falls back to it
	 * when called with a negative count.
	 */
	private static int cachedDecimals = 2;

	public static NumberFormat numberFormat = NumberFormat.getInstance();
	static
	{
		numberFormat.setMinimumFractionDigits(0);
		numberFormat.setMaximumFractionDigits(0);

		formatSymbols = new DecimalFormatSymbols();
		// The separators start from the default locale's decimal symbol, and the thousands
		// separator is set to the other of '.' and ','.
		setDecimalSeparator(formatSymbols.getDecimalSeparator(), true);
	}

	/**
	 * Locale
	 */
	public static Locale getLocale()
	{
		// Returns null until setLocale has been called.
		return locale;
	}

	/**
	 * Set Locale
	 * @param loc Locale
	 */
	public static void setLocale(Locale loc)
	{
		locale = loc;
		final DecimalFormatSymbols fs = new DecimalFormatSymbols(locale);
		setDecimalSeparator(fs.getDecimalSeparator(), true);

		// This is a new instance for the locale; it is not given the zero fraction-digit limits
		// that the static block set on the earlier instance.
		numberFormat = NumberFormat.getInstance(locale);

		// The locale is matched by reference against the Locale constants and SPANISH_LOCALE. Any
		// other locale, even an equal one built separately, keeps the previous time separator,
		// date separator and order.
		if (locale == Locale.GERMAN)
		{
			timeSeparator = ":";
			dateSeparator = ".";
			dateOrder = ORDER_DEFAULT;
		}
		else if (locale == Locale.ENGLISH)
		{
			timeSeparator = ":";
			dateSeparator = "/";
			dateOrder = ORDER_DEFAULT;
		}
		else if (locale == Locale.FRENCH)
		{
			timeSeparator = ":";
			dateSeparator = "/";
			dateOrder = ORDER_DEFAULT;
		}
		else if (locale == Locale.ITALIAN)
		{
			timeSeparator = ".";
			dateSeparator = "/";
			dateOrder = ORDER_DEFAULT;
		}
		else if (locale == SPANISH_LOCALE)
		{
			timeSeparator = ":";
			dateSeparator = "/";
			dateOrder = ORDER_DEFAULT;
		}
	}

	/**
	 * Set / Change Decimal Separator
	 * @param newDecimalSeparator new char
	 * @param updateMill true, if millSeparator should be updated
	 */
	public static void setDecimalSeparator(char newDecimalSeparator, boolean updateMill)
	{
		logger.debug("setting decimal separator to " + newDecimalSeparator);
		decimalSeparator = newDecimalSeparator;
		// For example, a decimal ',' gives a mill separator of '.', and any character other than
		// '.' also gives '.'.
		if (updateMill)
			setMillSeparator(decimalSeparator == '.' ? ',' : '.');
	}

	/**
	 * @return Mill separator ',' or '.'
	 */
	public static char getMillSeparator()
	{
		return millSeparator;
	}

	/**
	 * @return Decimal separator ',' or '.'
	 */
	public static char getDecimalSeparator()
	{
		return decimalSeparator;
	}

	/** Set digit mill separator */
	public static void setMillSeparator(char newMillSeparator)
	{
		logger.debug("setting mill separator to " + newMillSeparator);
		millSeparator = newMillSeparator;
	}

	/**
	 * Format Number
	 * @param value value
	 * @param decimals decimal places
	 * @return format xxx,xxx.um0-n
	 */
	public static String formatNumber(double value, int decimals)
	{
		if (Double.isNaN(value))
		{
			return NA_TEXT;
		}

		// A negative count reuses the last stored count, while a non-negative count replaces it.
		if (decimals < 0)
		{
			decimals = cachedDecimals;
		}
		else
		{
			cachedDecimals = decimals;
		}

		// Scaling turns the wanted decimals into integer digits: 1234.5 with 2 decimals becomes
		// 123450, with shift 100.
		final int shift = (int) Math.pow(10.0, decimals);
		value *= shift;

		boolean negative = false;

		// The sign is removed before rounding so that positive and negative values round the same
		// way and the digit strings carry no minus sign.
		if (value < 0)
		{
			negative = true;
			value = -value;
		}

		long integerSignificand = Math.round(value);

		// The integer part is 123450 / 100 = 1234.
		long decimalSignificand = integerSignificand / shift;
		final StringBuffer intVal = new StringBuffer(Long.toString(decimalSignificand));

		// A mill separator goes in every three digits from the right, and i > 0 keeps one from
		// landing before the first digit: "1234" becomes "1,234" when the separator is ','.
		for (int i = intVal.length() - 3; i > 0; i -= 3)
		{
			intVal.insert(i, millSeparator);
		}

		// The remainder holds the fraction digits, 50 in this example.
		integerSignificand = integerSignificand % shift;

		int removedZeros = 0;

		if (stripTrailingZeros)
		{
			// Trailing zeros are dropped while more than two decimals remain or the remainder has
			// three or more digits, so two fraction digits stay. For 1.5 with 4 decimals the
			// remainder 5000 is cut twice to 50, giving "1.50".
			while ((integerSignificand >= 100 || decimals - removedZeros > 2) && (int) (integerSignificand / 10) == (integerSignificand / 10.0))
			{
				removedZeros += 1;
				integerSignificand /= 10;
			}
		}

		final StringBuffer decVal = new StringBuffer("" + integerSignificand);

		// This restores leading zeros lost in the remainder: 1.05 with 2 decimals leaves a
		// remainder of 5 and one pad, giving "05". A zero remainder with 4 decimals is stripped
		// twice and padded to "00".
		final int nZeros = decimals - decVal.length() - removedZeros;

		for (int i = 0; i < nZeros; i++)
		{
			decVal.insert(0, "0");
		}

		final StringBuffer returnVal = new StringBuffer();

		if (negative)
		{
			returnVal.append("-");
		}

		returnVal.append(intVal);

		// With zero decimals, neither a separator nor a fraction is appended.
		if (decimals > 0)
		{
			returnVal.append("" + decimalSeparator + decVal.toString());
		}

		return returnVal.toString();
	}

	/**
	 * @param value long
	 * @return formated number
	 */
	public static String formatLong(long value)
	{
		// Grouping here follows numberFormat's own locale rules, not millSeparator.
		return numberFormat.format(value);
	}

	/**
	 * Parse Number
	 * @param number number
	 * @return Double
	 */
	public static double parseNumber(String number) throws ParseException
	{
		// numberFormat here is the current one, so the locale last passed to setLocale decides
		// which separators are accepted; a ParseException reaches the caller.
		final double d = numberFormat.parse(number).doubleValue();
		return d;
	}
}
