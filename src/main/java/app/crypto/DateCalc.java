package app.crypto;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * A replacement for java.util.GregorianCalendar which can do the stupid
 * (but real-world!) simple date calculations that are needed all over the place.
 */
public class DateCalc implements Cloneable, Serializable
{
  /**
   * Style für das Anzeigen des Datums.
   * @see #timeStyle
   * @see java.text.DateFormat
   */
  public static int dateStyle = DateFormat.DEFAULT;
  /** Style für das Anzeigen der Zeit. */
  public static int timeStyle = DateFormat.DEFAULT;

  /** Internes Kalenderobjekt, das das Datum hält. */
  protected GregorianCalendar calendar;
  /**
   * Built once per object from the static styles and the default locale. Changing dateStyle or
   * timeStyle later affects only objects created afterwards.
   */
  protected DateFormat formatter;

  /** Baut das aktuelle Datum als Kalenderobjekt auf. */
  public DateCalc()
  {
    // Holds the current date and the current time of day, so comparisons between two objects made
    // this way also depend on the time.
    calendar = new GregorianCalendar();
    initFormatter();
  }

  /**
   * Copy-Constructor: übernimmt das Datum des übergebenen Objekts.
   */
  public DateCalc(DateCalc source)
  {
    // A fresh calendar is built so that the copy never shares mutable state with the source. Only
    // the instant is taken over; time zone and locale are the defaults.
    calendar = new GregorianCalendar();
    calendar.setTime(source.calendar.getTime());
    initFormatter();
  }

  /**
   * Baut ein DateCalc-Objekt als Kalenderobjekt auf.
   *
   * @param year Das 4-stellige Jahr.
   * @param month Die Monate 1..12.
   * @param day Der Tag.
   * @throws AppException wenn das angegebene Datum ungültig ist.
   */
  public DateCalc(int year, int month, int day) throws AppException
  {
  // GregorianCalendar erwartet den Monat als 0..11

    calendar = new GregorianCalendar(year, month-1, day);
    // A lenient GregorianCalendar rolls out-of-range values over. For example, (1995, 7, 32)
    // becomes 1 August 1995 and (1997, 2, 29) becomes 1 March 1997. The field comparison below
    // therefore rejects them.
    initFormatter();

  // Wenn der Monat oder der Tag angegeben wurden, die außerhalb des
  // gültigen Bereichs liegen, wird das falsche Datum gewählt, aber
  // der Fehler wird in der Methode nicht angezeigt. Wir prüfen, ob
  // das angegebene Datum dem internen Datum gleicht und lehnen ein
  // unkorrektes Datum ab.

    if ((day==calendar.get(Calendar.DAY_OF_MONTH))
    && (month-1==calendar.get(Calendar.MONTH))
    && (year==calendar.get(Calendar.YEAR)))
          return;
    else
      throw new AppException(""+year+":"+month+":"+day+" is kein gültiges Datum.");
  }


  /** Gibt das Jahr zurück. */
  public int getYear()
  {
    return calendar.get(Calendar.YEAR);
  }

  /** Gibt den Monat (1-12) zurück. */
  public int getMonth()
  {
    // Calendar.MONTH is 0-based. Adding 1 gives 1..12, the same range the constructor takes.
    return calendar.get(Calendar.MONTH) + 1;
  }

  /** Gibt den Tag zurück. */
  public int getDay()
  {
    return calendar.get(Calendar.DATE);
  }

  /** Liefert das intern verwendete Kalenderobjekt. */
  public Calendar getCalendar()
  {
    // This is the internal calendar itself, not a copy, so changes made through it change this
    // object.
    return calendar;
  }

  public DateFormat getFormatter()
  {
    return formatter;
  }

  /** Gibt zurück, wieviele Tage der Monat, in dem sich das aktuelle
    * Datum befindet, hat (also 30, 31, 28 oder 29).
    */
  public int getDaysInMonth()
  {
    switch(calendar.get(Calendar.MONTH))
    {
      case  0:  // Jänner
      case  2:  // März
      case  4:  // Mai
      case  6:  // Juli
      case  7:  // August
      case  9:  // Oktober
      case 11:  // Dezember  (0=Jänner ... bis 11=Dezember)
        return 31;
      case  1:  // Februar (muss extra behandelt werden!)
        if (calendar.isLeapYear(calendar.get(Calendar.YEAR)))
          return 29;
        else
          return 28;
      default:  // April, Juni, September, November:
        return 30;
    }
  }

  /**
   * Gibt ein neues DateCalc-Objekt zurück, das den letzten Tag im Monat
   * des aktuellen Objekts darstellt.
   */
  public DateCalc getLastDayOfMonth()
  {
    int lastDayOfMonth = getDaysInMonth();
    // Works on a clone so this object is left unchanged. Only the day is moved; the time of day is
    // kept.
    DateCalc lastDate = (DateCalc)clone();
    lastDate.calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
    return lastDate;
  }

  public void addSeconds(int seconds)
  {
    // All add and subtract methods go through addField, so a subclass can override that one
    // method.
    addField(seconds, Calendar.SECOND);
  }

  public void addDays(int days)
  {
    addField(days, Calendar.DAY_OF_MONTH);

  }

  public void subtractDays(int days)
  {
    addField(-days, Calendar.DAY_OF_MONTH);
  }

  public void addMonths(int months)
  {
    // Calendar.add clamps the day to the target month's length. For example, 31 January plus one
    // month gives 28 or 29 February, and subtracting one month again does not restore 31.
    addField(months, Calendar.MONTH);
  }

  public void subtractMonths(int months)
  {
    addField(-months, Calendar.MONTH);
  }

  public void addYears(int years)
  {
    addField(years, Calendar.YEAR);
  }

  public void subtractYears(int years)
  {
    addField(-years, Calendar.YEAR);
  }

  /** Gibt zurück, wie viele Tage seit dem anderen Datum vergangen sind.
  * Das andere Datum muss natürlich älter sein, er geht hier ja nur
  * rückwärts.
  */
  public int daysSince(DateCalc otherDate) throws AppException
  {
    // Precondition: this date must not lie before otherDate. Equal days give 0. Only YEAR and
    // DAY_OF_YEAR are used below, so the time of day does not affect the result.
    if (getYear() < otherDate.getYear() || (getYear() == otherDate.getYear()
        && calendar.get(Calendar.DAY_OF_YEAR) < otherDate.calendar.get(Calendar.DAY_OF_YEAR)))
      throw new AppException("Could not subtract newer date "+otherDate+" from older one "+this);

    // Jetzt Tagesunterschied innerhalb eines Jahres errechnen:
    int diff = calendar.get(Calendar.DAY_OF_YEAR) - otherDate.calendar.get(Calendar.DAY_OF_YEAR);

    // Jetzt Jahresunterschied errechnen:
    int yearsPast = calendar.get(Calendar.YEAR) - otherDate.calendar.get(Calendar.YEAR);
    // diff may still be negative here. Example: this = 10 Jan 2001 (day 10), other = 20 Dec 2000
    // (day 355), so diff = -345. Adding 366 for 2000 gives 21.
    if (yearsPast!=0)
    {
      int currentYear = calendar.get(Calendar.YEAR);

      // Für jedes übersprungene Jahr dessen Länge addieren:
      for (int i=0; i<yearsPast; i++)
      {
        // Adds the lengths of the years from otherDate's year up to the year before this one.
        if (calendar.isLeapYear(currentYear-1-i))
          diff+=366;
        else
          diff+=365;
      }
    }
    return diff;
  }

  /**
   * Prüft, ob das akt. Datum vor dem übergebenen Datum liegt.
   */
  public boolean isBefore(DateCalc otherDate)
  {
    // Compares full instants, including the time of day, not only the calendar date.
    return(calendar.before(otherDate.calendar));
  }

  public boolean isAfter(DateCalc otherDate)
  {
    return(calendar.after(otherDate.calendar));
  }

  public boolean equals(Object o)
  {
    if ((o instanceof DateCalc)==false)
      return false;
    // Calendar.equals also requires the same calendar parameters, such as time zone and leniency,
    // not just the same instant.
    return(calendar.equals (((DateCalc)o).calendar));
  }

  /** Erzeugt ein neues identisches Objekt. */
  public Object clone()
  {
    try
    {
      DateCalc clonedObj = (DateCalc)super.clone();
      // Calendar and formatter are cloned separately so the clone shares no mutable object with
      // the original.
      clonedObj.calendar = (GregorianCalendar)calendar.clone();
      clonedObj.formatter = (DateFormat)formatter.clone();
      return clonedObj;
    }
    catch (CloneNotSupportedException t)
    {
      // Cannot happen in practice, since this class implements Cloneable.
      return null;
    }
  }

  public String toString()
  {
    // The format depends on the styles and default locale captured when this object was built.
    return formatter.format(calendar.getTime());
  }

  //--- gelegentlich überschriebene Methoden

  protected void addField(int count, int field)
  {
    // Calendar.add carries overflow into the higher fields. For example, 30 January plus 3 days
    // gives 2 February.
    calendar.add(field, count);
  }

  private void initFormatter()
  {
    formatter = DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.getDefault());
    formatter.setLenient(false);   // Datum wird nicht korrigiert, falls ausserhalb des Bereichs!
  }

  //--- Statische Methoden

  /**
   * Liefert die aktuelle Differenz der Zeitzone zu UTC in Millisekunden.
   */
  public static int getCurrentOffset()
  {
    DateCalc dcCurrent = new DateCalc();
    // The month argument is passed 0-based, as TimeZone.getOffset expects. The result includes any
    // daylight saving offset that applies.
    return dcCurrent.calendar.getTimeZone().getOffset
           (    1, // BC=0 AD=1
                dcCurrent.calendar.get(Calendar.YEAR),
                dcCurrent.calendar.get(Calendar.MONTH),
                dcCurrent.calendar.get(Calendar.DATE),
                dcCurrent.calendar.get(Calendar.DAY_OF_WEEK),
                dcCurrent.calendar.get(Calendar.MILLISECOND)
           );
  }


  public static void main(String param[])
  {
    DateCalc d2 = null, d3 = null, d4 = null;
    // Heutiges Datum:
    DateCalc date1 = new DateCalc();
    System.out.println("Heutiges Datum: "+date1);

    // Every check in this loop runs four times, each time with date1 one year later.
    for (int j=0; j<4; j++)
    {
      if (j>0)
        date1.addYears(1);

    // Auch ob ein sinnloses Datum abgelehnt wird, wollen wir testen:

    try
    {
      d2 = new app.crypto.DateCalc(1996, 2, 29);  // Schaltjahr
    }
    catch (app.crypto.AppException e)
    {
      System.err.println("FEHLER, Datum 29.2.1996 nicht akzeptiert, 1996 war aber ein Schaltjahr!\n"+e.getMessage());
    }

    try
    {
      d2 = new app.crypto.DateCalc(1997, 2, 29);  // kein Schaltjahr
      System.err.println("FEHLER, Datum "+d2+" wurde akzeptiert, obwohl 1997 KEIN Schaltjahr war!");
    }
    catch (app.crypto.AppException e)
    { /* ok, wurde abgelehnt, weil 29.2. in 1997 wirklich kein gueltiges Datum ist. */ }

    try
    {
      d3 = new app.crypto.DateCalc(1995, 7, 31);
      System.out.println("Date4 = "+d3);
    }
    catch (app.crypto.AppException e)
    {
       System.err.println("FEHLER, Datum 31.7.1995 nicht akzeptiert!\n"+e.getMessage());
    }

    try
    {
      d4 = new app.crypto.DateCalc(1995, 7, 32);
      System.err.println("FEHLER, Datum "+d4+" wurde akzeptiert, obwohl es ungültig ist!");
    }
    catch (app.crypto.AppException e)
    { /* ok, wurde abgelehnt, weil 32.7.1995 wirklich kein gueltiges Datum ist. */ }

    boolean bOK = true;
    DateCalc date2 = new DateCalc(date1);
    // 1461 days = 4 * 365 + 1, four years including one leap day. Each pass adds i and then
    // subtracts i, so date2 should return to date1.
    for (int i=1; i<1461; i++)
    {
      date2.addDays(i);
      if (date2.isBefore(date1)==true || date1.isBefore(date2)==false)
      {
        bOK = false;
        System.err.println("FEHLER: before-Methode failed bei "+date2+" versus "+date1);
      }
      if (date1.isAfter(date2)==true || date2.isAfter(date1)==false)
      {
        bOK = false;
        System.err.println("FEHLER: after-Methode failed bei "+date2+" versus "+date1);
      }
      if (date2.isAfter(date2) || date2.isBefore(date2))
      {
        bOK = false;
        System.err.println("FEHLER: after/before-Methode bei gleichem Datum failed "+date2);
      }

      date2.subtractDays(i);
      if (!date2.equals(date1))
      {
        bOK = false;
        System.err.println("FEHLER: Addition mit anschließender Subtraction von "+i+" Tagen führte zu unterschiedlichen Daten: "+date2+" versus "+date1);
      }
    }
    if (bOK)
      System.out.println("Addition und Subtraktion von Tagen: ok");

    // Monate testen:

    DateCalc date5 = new DateCalc(date1);
    bOK = true;

    // Covers up to 47 months. Each pass adds i months and subtracts them again.
    for (int i=1; i<48; i++)
    {
      date5.addMonths(i);
      if (date5.isBefore(date1)==true || date1.isBefore(date5)==false)
      {
        bOK = false;
        System.err.println("FEHLER: before-Methode failed bei "+date5+" versus "+date1);
      }
      if (date1.isAfter(date5)==true || date5.isAfter(date1)==false)
      {
        bOK = false;
        System.err.println("FEHLER: after-Methode failed bei "+date5+" versus "+date1);
      }
      if (date5.isAfter(date5) || date5.isBefore(date5))
      {
        bOK = false;
        System.err.println("FEHLER: after/before-Methode bei gleichem Datum failed "+date5);
      }

      date5.subtractMonths(i);
      if (!date5.equals(date1))
      {
        bOK = false;
        System.err.println("FEHLER: Addition mit anschließender Subtraction von "+i+" Monaten führte zu unterschiedlichen Daten: "+date5+" versus "+date1);
      }
    }
    if (bOK)
      System.out.println("Addition und Subtraktion von Monaten: ok");

     // Jahre testen:

    DateCalc date6 = new DateCalc(date1);
    bOK = true;

    // Covers up to 1999 years ahead of date1.
    for (int i=1; i<2000; i++)
    {
      date6.addYears(i);
      if (date6.isBefore(date1)==true || date1.isBefore(date6)==false)
      {
        bOK = false;
        System.err.println("FEHLER: before-Methode failed bei "+date6+" versus "+date1);
      }

      if (date1.isAfter(date6)==true || date6.isAfter(date1)==false)
      {
        bOK = false;
        System.err.println("FEHLER: after-Methode failed bei "+date6+" versus "+date1);
      }

      if (date6.isAfter(date6) || date6.isBefore(date6))
      {
        bOK = false;
        System.err.println("FEHLER: after/before-Methode bei gleichem Datum failed "+date6);
      }

      date6.subtractYears(i);
      if (!date6.equals(date1))
      {
        bOK = false;
        System.err.println("FEHLER: Addition mit anschließender Subtraction von "+i+" Jahren führte zu unterschiedlichen Daten: "+date6+" versus "+date1);
      }
    }
    if (bOK)
      System.out.println("Addition und Subtraktion von Jahren: ok");

    // Klonfunktionalität testen:

    DateCalc date7 = (DateCalc)date1.clone();
    if (!date7.equals(date1))
      System.err.println("FEHLER: Klonen führte zu falschem Ergebnis: "+date7+" versus "+date1);

    // Mehr als 365 Tage addieren (oder Jahr dazu und minus 1 Tag):
    // Achtung: Tag entspricht hier 24h, deshalb funkt diese Methode bei Schaltjahr
    // nicht unbedingt.

    boolean bLeapYearNow = date1.calendar.isLeapYear(date1.getYear());
    DateCalc date9 = null;

    try
    {
      // Prüfen, ob das Folgejahr ein Schaltjahr ist:
      if (date1.calendar.isLeapYear(date1.getYear()+1))
        date9 = new app.crypto.DateCalc(date1.getYear()+1, 2, 29);  // Schaltjahr
      else
        date9 = new app.crypto.DateCalc(date1.getYear()+1, 2, 28);  // kein Schaltjahr
    }
    catch (app.crypto.AppException e)
    {
      System.err.println("FEHLER: Datum konnte nicht angelegt werden: "+e.getMessage());
    }

    date7.addDays(365);
    date7.subtractYears(1);
    if (bLeapYearNow || (date9.calendar.isLeapYear(date9.getYear()) && date7.isAfter(date9)))
       date7.addDays(1);
    if (!date7.equals(date1))
      System.err.println("FEHLER: Addition von 365 Tagen - 1 Jahr führt zu falschem Ergebnis: "+date7+" versus "+date1);

    // Jetzt 12 Monate addieren und 1 Jahr abziehen:

    date7 = (DateCalc)date1.clone();
    if (!date7.equals(date1))
      System.err.println("FEHLER: Klonen führte zu falschem Ergebnis: "+date7+" versus "+date1);

    date7.addMonths(12);
    date7.subtractYears(1);
    if (!date7.equals(date1))
      System.err.println("FEHLER: Addition von 12 Monaten - 1 Jahr führt zu falschem Ergebnis: "+date7+" versus "+date1);

    DateCalc dc22 = new DateCalc(date1);
    dc22.addYears(2);
    dc22.subtractMonths(24);
    if (!dc22.equals(date1))
      System.err.println("FEHLER: Addition von 2 Jahren - 24 Monaten führt zu falschem Ergebnis: "+dc22+" versus "+date1);

    // Jetzt beliebige Anzahl Monate addieren (wobei die Anzahl der Tage
    // natürlich je Monate unterschiedlich ist -> somit sollte gelegentlich
    // der Monatswechsel zwischen verschiedenlangen Monaten erfolgen):

    DateCalc date10 = new DateCalc(date1);
    DateCalc date11 = new DateCalc(date10);
    boolean bOKDummy = true;

    // Logik ist ähnlich wie bei getLastDayOfMonth():
    int nLastDayOfMonth;

    for (int m=0; m<48; m++)
    {
      // Anzahl Tage des aktuellen Monats:
      nLastDayOfMonth = date10.getDaysInMonth();

      date10.addDays(nLastDayOfMonth);
      date11.addMonths(1);
      if (!date10.equals(date11))
      {
        bOKDummy = false;
        System.err.println("FEHLER: Addition von "+nLastDayOfMonth+" Tagen - 1 Monat führt zu falschem Ergebnis: "+date10+" versus "+date11);
      }
    }

    // The loop above advanced date11 by 48 months, which is 4 years.
    date11.subtractYears(4); // Obiges Intervall umfasst 48 Monate
    if (!date11.equals(date1))
      System.err.println("FEHLER: Addition von 48 Monaten - 4 Jahren führt zu falschem Ergebnis: "+date11+" versus "+date1);
    else
      if (bOKDummy)
        System.out.println("getLastDayOfMonth: ok");
    }
  }
}
