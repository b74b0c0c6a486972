/*
 * Holds the settings of one chart and the look shared by all charts. Static int constants name the
 * codes for frequencies, time ranges, chart styles, coordinate types and indicators. Static
 * colors, fonts and icons are shared by every instance, so assigning one changes it for all charts
 * in the JVM. Per-instance fields hold indicator periods and the current selection. The static
 * DEF_ fields form a round trip: each constructor copies them into a new instance, and
 * setStandardFromCurrent writes one instance's selection back, so only charts built afterwards
 * start from the new values.
 */
package isg.lib;

import app.chart.TextFormat;
import app.data.model.ShareID;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;

public class ChartSettings
{

   /**
    * Per-instance; neither the constructor nor setStandardFromCurrent touches it, so each chart
    * starts from this literal.
    */
   public String sInputTimeZone="ECT";

   //Indikatoren
   public final static int IND_SMA=1;
   public final static int IND_EMA=3;
   public final static int IND_WMA=5;

   //Frequencies
   public final static int FREQ_DAY=0;
   public final static int FREQ_WEEK=1;
   public final static int FREQ_MONTH=2;
   /**
    * Intraday codes equal the bar length in seconds, e.g. FREQ_5MINUTE is 5 × 60 = 300, so they
    * never collide with the day, week and month codes 0 to 2.
    */
   public final static int FREQ_MINUTE=60;
   public final static int FREQ_5MINUTE=300;
   public final static int FREQ_15MINUTE=900;
   public final static int FREQ_30MINUTE=1800;
   public final static int FREQ_60MINUTE=3600;

   //Time Range Definitions
   public final static int TIME_TODAY=0;
   /**
    * Negative codes are day counts and positive codes are month counts, e.g. TIME_1YEAR is 12 and
    * TIME_3YEAR is 36; only the sign separates TIME_1DAY (-1) from TIME_1MONTH (1), and 0 is
    * today.
    */
   public final static int TIME_1DAY=-1;
   public final static int TIME_2DAY=-2;
   public final static int TIME_5DAY=-5;
   public final static int TIME_10DAY=-10;
   public final static int TIME_1MONTH=1;
   public final static int TIME_3MONTHS=3;
   public final static int TIME_6MONTHS=6;
   public final static int TIME_1YEAR=12;
   public final static int TIME_2YEAR=24;
   public final static int TIME_3YEAR=36;


   //Chartstyles
   public final static int STYLE_BAR=1;
   /**
    * Style codes are not consecutive: 6 and 8 to 13 have no constant, so a loop from STYLE_BAR to
    * STYLE_OHLC meets values with no name.
    */
   public final static int STYLE_LINE=2;
   public final static int STYLE_CANDLE=3;
   public final static int STYLE_MOUNT=4;
   public final static int STYLE_POINT=5;
   public final static int STYLE_STEP=7;
   public final static int STYLE_OHLC=14;

   //Chart Koordinaten
   public final static int KOORD_ABS=0;
   public final static int KOORD_PROZ=1;
   public final static int KOORD_LOG=2;

   //MainIndicators
   public final static int SMA_IND=1;
   /**
    * SMA_IND, EMA_IND and WMA_IND equal IND_SMA, IND_EMA and IND_WMA (1, 3, 5), so both name sets
    * give the same codes; main codes run from 1 to 9 with 2 and 4 left out.
    */
   public final static int EMA_IND=3;
   public final static int WMA_IND=5;
   public final static int BOL_BAND_IND=6;
   public final static int ENVELOPE_IND=7;
   public final static int PAR_SAR_IND=8;
   public final static int ZIG_ZAG_IND=9;

   //Extra Indikatoren:
   public final static int VOLUME_IND=101;
   /**
    * Extra indicator codes run without gaps from 101 to 125, 25 codes in all, above every main
    * code, so one int can hold either kind without a clash.
    */
   public final static int ADL_IND=102;
   public final static int AROON_UP_DOWN_IND=103;
   public final static int AROON_OSC_IND=104;
   public final static int ADX_IND=105;
   public final static int ATR_IND=106;
   public final static int CMF_IND=107;
   public final static int CHAIKIN_OSC_IND=108;
   public final static int CCI_IND=109;
   public final static int DMI_IND=110;
   public final static int FAST_STOCH_IND=111;
   public final static int MACD_IND=112;
   public final static int MOMENTUM_IND=113;
   public final static int MFI_IND=114;
   public final static int NVI_IND=115;
   public final static int OBV_IND=116;
   public final static int PVI_IND=117;
   public final static int ROC_IND=118;
   public final static int RSI_IND=119;
   public final static int SLOW_STOCH_IND=120;
   public final static int STOCH_RSI_IND=121;
   public final static int TBI_IND=122;
   public final static int ULT_IND=123;
   public final static int VHF_IND=124;
   public final static int WILLIAMS_PR_IND=125;




   //Aussehen
   //---------------------------------------------------------------------
   //---------------------------------------------------------------------
   //---------------------------------------------------------------------

   //Icons
   public static Image IconSettings=null;
   public static Image IconSettingsDisabled=null;
   public static Image IconZoomOut=null;
   /**
    * Eight cursor icon slots, all null here, so code that reads them must handle null until
    * something assigns them.
    */
   public static Image IconCursors[]={null,null,null,null,null,null,null,null};

   //Standard Colors
   public static Color cChartBackground= Color.white;
   public static Color cChartLegendBack=Color.white;
   public static Color cScaleLines=Color.lightGray;
   public static Color cScaleText=Color.black;
   /**
    * Five pivot line colors by index: 0 is black, 1 and 2 are the same green, 3 and 4 the same
    * red.
    */
   public static Color cPivotLines[]={Color.black,new Color(0,150,0),new Color(0,150,0),new Color(246,20,22),new Color(246,20,22)};
   public static Font fPivotText=new Font("SansSerif",Font.PLAIN,10);
   public static Font fScaleText=new Font("SansSerif",Font.PLAIN,11);

   //Mainindicator:
   public static Color cIndUpperMount=Color.green;
   public static Color cIndLowerMount=Color.red;

   //Linechart
   public static Color CloseLineColor=Color.red;

   //Last Box
   public static Color cLastBoxBack=Color.yellow;
   public static Color cLastBoxFront=Color.blue;

   //Cursor Box
   public static Color cCursorBoxBack=Color.yellow;
   public static Color cCursorBoxFront=Color.blue;


   public static Color cSelectedGraph=Color.red;

   public static Color cGraphs=Color.blue;


   //Devider zwischen Chart und Extraindikatoren
   public static Color cChartDivider=new Color(152,182,210);
   public static int iChartDividerHeight=3;


   //Mainindikatoren:
   public static Color cMainInd[] = {Color.red,Color.blue,Color.cyan};


   //Extraindikatoren
   public static Color cAroonUp=new Color(0,128,0);
   public static Color cAroonDown=new Color(128,0,0);
   public static Color cADXMountain=Color.lightGray;
   public static Color cADX=Color.black;
   public static Color cVolumeUp=Color.green;
   public static Color cVolumeDown=Color.red;
   public static Color cCandlePos=new Color(0,128,0);
   public static Color cCandleNeg=new Color(153,0,0);
   public static Color cPAR_SAR_UP=new Color(161,161,255);
   
    public static Color cAROON_OSC1 = Color.green;
    public static Color cAROON_OSC2 = new Color(0,128,0);
    public static Color cAROON_OSC3 = new Color(128,0,0);
    public static Color cAROON_OSC4 = Color.red;

    /* weitere Indikatoren */
    public static Color cADL = Color.blue;
    public static Color cATR = Color.black;
    public static Color cCMF1 = Color.green;
    public static Color cCMF2 = Color.red;
    public static Color cCHAIKIN = Color.black;
    public static Color cCCI = Color.black;
    public static Color cDMI = Color.black;
    public static Color cDMI1 = Color.green;
    public static Color cDMI2 = Color.red;
    public static Color cFS = Color.black;
    public static Color cFSGD = Color.red;
    public static Color cMACD1 = Color.blue;
    public static Color cMACD2 = new Color(0,192,192);
    public static Color cMACD3 = Color.gray;
    public static Color cMOMENTUM = Color.black;
    public static Color cMFI = Color.black;
    public static Color cNVI = Color.black;
    public static Color cOBV = Color.black;
    public static Color cPVI = Color.black;
    public static Color cROC = Color.black;
    public static Color cRSI = Color.black;
    public static Color cSRSI = Color.black;
    public static Color cSS = Color.black;
    public static Color cSSGD = Color.red;
    public static Color cTBI = Color.black;
    public static Color cULT = Color.black;
    public static Color cVHF = Color.black;
    public static Color cWPR = Color.black;

   //Firmendaten
   public static Color cQuoteBackground = Color.white;
   public static Color cQuoteForeground = Color.black;
   public static Color cQuoteLines= Color.gray;
   public static Color cQuotePos = new Color(0,128,0);
   public static Color cQuoteNeg = new Color(204,0,0);
   public static Font fQuoteTXT=new Font("SansSerif",Font.PLAIN,10);

   //Einstellungen
   public static Color cSettingsBackground1 = Color.white;
   public static Color cSettingsBackground2 = new Color(239,239,239);
   public static Color cSettingsForeground = Color.black;
   public static Color cSettingsButtonBack = Color.white;



  //Einstellungen-Fenster
  public static Color cSettingsHeaderBack= Color.white;
  public static Color cSettingsHeaderFront=Color.black;
  public static Color cSettingsHeaderLine=Color.black;
  public static Font fSettingsTitle=new Font("Dialog",Font.BOLD,14);
  public static Font fSettingsSmall=new Font("Dialog",Font.PLAIN,11);
  public static Font fSettingsBig=new Font("Dialog",Font.BOLD,12);




  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------
  //---------------------------------------------------------------------



    //Parameter für Indikatoren: [0]=Main,[1]=Extra1,[2]=Extra2
    public int[] SMA={14,50,50};
    /**
     * Like SMA, each of these per-instance arrays has three slots indexed the same way, so EMA[0]
     * (20) and EMA[1] (50) can differ for the same indicator.
     */
    public int[] EMA={20,50,50};
    public int[] WMA={20,50,50};
    public int[] BB={20,20,20};     //Boll
    public int[] ENV={20,20,20};
    /**
     * The double arrays BBD and ENVD sit alongside the integer periods BB and ENV and use the same
     * three-slot indexing.
     */
    public double[] BBD={2,2,2};    //Boll
    public double[] ENVD={6,6,6};
    public double[] PARS={0.02,0.02,0.02};
    public double[] PARM={0.2,0.2,0.2};
    public double[] ZZB={8,8,8};


    /**
     * Unlike the arrays above, these single values apply to every position in which their
     * indicator appears; neither the constructor nor setStandardFromCurrent touches them, so each
     * new instance starts from these literals.
     */
    public int ROCTage = 12;
    public int FSK = 14;
    public int FSD = 3;
    public int SSK = 14;
    public int SSD = 3;
    public int SSSMA = 3;
    public int WVOLP = 14;
    public int WPRET = 14;
    public int ULT1 = 7;
    public int ULT2 = 14;
    public int ULT3 = 28;
    public int MFIRT = 14;
	public int MOMENTUMT = 12;
	public boolean MOMProz = true;      //Wenn True dann Anderung der Preis in Proz.
	public int VHFP = 28;
	public int VPTP = 5;
	public int TBI1 = 5;
	public int TBI2 = 30;
	public int RSIP = 14;
	public int CCIP = 20;
	public double CCIF = 0.015;
	public int DMIP = 14;
	public int ADXP = 14;
	public int MACD1 = 12;
	public int MACD2 = 26;
	public int MACD3 = 9;
    public int CHAIKIN1 = 3;
    public int CHAIKIN2 = 10;
    public int CMFP = 20;
	public int AROONP = 25;
	public int AROONUDP = 25;
    public int SRSIP = 14;

    //Struktur der Indikatoren
    public int[] ADLGD={38,38};
    public int[] ADLGDTYP={1,1};
    public int[] ADXGD={38,38};
    public int[] ADXGDTYP={-1,-1};
    public int[] AROONGD={38,38};
    public int[] AROONGDTYP={-1,-1};
    public int[] AROONUDGD={38,38};
    public int[] AROONUDGDTYP={-1,-1};
    public int[] ATRGD={38,38};
    public int[] ATRGDTYP={-1,-1};
    public int[] CCIGD={38,38};
    public int[] CCIGDTYP={-1,-1};
    public int[] CHAIKINGD={38,38};
    public int[] CHAIKINGDTYP={-1,-1};
    public int[] CMFGD={38,38};
    public int[] CMFGDTYP={-1,-1};
    public int[] DMIGD={38,38};
    public int[] DMIGDTYP={-1,-1};
    public int[] FSGD={38,38};
    public int[] FSGDTYP={-1,-1};
    public int[] MACDGD={38,38};
    public int[] MACDGDTYP={-1,-1};
    public int[] MFIGD={38,38};
    public int[] MFIGDTYP={-1,-1};
    public int[] MOMGD={38,38};
    public int[] MOMGDTYP={-1,-1};
    public int[] NVIGD={38,38};
    public int[] NVIGDTYP={1,1};
    public int[] OBVGD={38,38};
    public int[] OBVGDTYP={1,1};
    public int[] ROCGD={38,38};
    public int[] ROCGDTYP={-1,-1};
    public int[] RSIGD={38,38};
    public int[] RSIGDTYP={-1,-1};
    public int[] PVIGD={38,38};
    public int[] PVIGDTYP={1,1};
    public int[] SRSIGD={38,38};
    public int[] SRSIGDTYP={-1,-1};
    public int[] SSGD={38,38};
    public int[] SSGDTYP={-1,-1};
    public int[] TBIGD={10,10};
    public int[] TBIGDTYP={1,1};
    public int[] ULTGD={38,38};
    public int[] ULTGDTYP={-1,-1};
    public int[] VHFGD={38,38};
    public int[] VHFGDTYP={-1,-1};
    public int[] VolumeGD={38,38};
    public int[] VolumeGDTYP={-1,-1};
    public int[] WPRGD={38,38};
    public int[] WPRGDTYP={-1,-1};

    //Standard Eigenschaften
    public static boolean DEF_tt=true;
    /**
     * Like DEF_tt, these static defaults are read by the field initializers and the constructor
     * and written by setStandardFromCurrent, so a change reaches only instances built after it.
     */
    public static boolean DEF_Close=true;
    public static boolean DEF_ScaleLeft=false;
    public static boolean DEF_TicksLimit=true;
    public static boolean DEF_SETDEF=false;
    public static int DEF_Time=TIME_3MONTHS;
    public static int DEF_KoordType=KOORD_ABS;
    public static int DEF_ChartStyle=STYLE_LINE;
    public static int DEF_Freq=FREQ_DAY;
    /**
     * Instances copy this array's contents, not its reference, while setStandardFromCurrent writes
     * into this same array object, so any code holding a reference to it sees the change.
     */
    public static int[] DEF_MainInd={-1,-1,-1}; //{-1,-1} bedeutet kein Ind. angezeigt
    public static int DEF_ExtraInd=-1;           //-1,-2,... bedeutet kein Ind. angezeigt
    public static int DEF_ExtraInd2=-1;

    //Dialog Eigenschaften
    public static Color cScrollBG=Color.white;
    public static Color cScrollBox=Color.black;
    public static Color cScrollBar=Color.black;
    public static Color cScrollTXT=new Color(128,0,0);
    public static Color cScrollShadow=new Color(223,223,223);
    public static Font fScrollTXT=new Font("SansSerif",Font.BOLD,12);

    // initial legend format, taken over by new instances
    static TextFormat defaultLegend=new TextFormat(0, new Color(50,110,165));


    // Default Eigenschaften
   public int[] MainIndicator={DEF_MainInd[0],DEF_MainInd[1],DEF_MainInd[2]};
   /**
    * Both indicator arrays are new per instance, so changing an element in one chart leaves other
    * charts and the DEF_ fields unchanged.
    */
   public int[] ExtraIndicator={ChartSettings.DEF_ExtraInd,ChartSettings.DEF_ExtraInd2};
   public int time=DEF_Time;
   /**
    * A byte is enough because hours and minutes stay below 127; the defaults give a 7:00 to 18:00
    * window, and none of these four fields takes part in the DEF_ round trip.
    */
   public byte timeFromH=7;        // Intraday: default value for start time of the day               
   public byte timeFromM=0;                       
   public byte timeToH=18;       // Intraday: default value for end time of the day (e.g. stock exchange closing time)               
   public byte timeToM=0;       
   public int koordType=DEF_KoordType;
   public int chartstyle=DEF_ChartStyle;
   public int freq=DEF_Freq;
   public int selectedcursor=1; //0=No Cursor, 1= Vertical, 2= Cross
   public boolean btt=DEF_tt;  //Drehung Chart
   public boolean bShowClose=DEF_Close;
   public boolean bShowScaleLeft=DEF_ScaleLeft; //true= Scala auf der linken Seite
   public boolean bTicksLimit=DEF_TicksLimit; //true= In Standardeinstellungen
   public boolean bSetDef=DEF_SETDEF;

   /**
    * Null until assigned from outside; no method of this class sets it.
    */
   public Frame FrameOfDialogs = null;
	int sourceIndex=-1;

    // symbol and legend info:
    TextFormat legend=new TextFormat(0,new Color(50,110,165));
	/**
	 * Null until setSymbol runs; each call replaces it with a new ShareID instead of changing the
	 * old one, so a holder of the previous object keeps the old codes.
	 */
	ShareID symbolInfo = null;

    /**
     * Set only by the constructor and read only by setSymbol; passing null here makes setSymbol
     * throw NullPointerException.
     */
    private Settings settings = null;

   /**
    * Re-applies the DEF_ values the field initializers already read, so both give the same result.
    * The legend is a copy of defaultLegend, so a change to one chart's legend stays in that chart.
    */
   public ChartSettings(Settings settings)
   {
      time = DEF_Time;
      koordType = DEF_KoordType;
      chartstyle = DEF_ChartStyle;
      freq = DEF_Freq;
      btt = DEF_tt;
      bSetDef = DEF_SETDEF;
      bShowClose = DEF_Close;
      bShowScaleLeft = DEF_ScaleLeft;
      bTicksLimit = DEF_TicksLimit;
      // Elements are written into this instance's own array, so MainIndicator never shares its
      // array with DEF_MainInd.
      MainIndicator[0] = DEF_MainInd[0];
      MainIndicator[1] = DEF_MainInd[1];
      MainIndicator[2] = DEF_MainInd[2];
      ExtraIndicator[0] = DEF_ExtraInd;
      ExtraIndicator[1] = DEF_ExtraInd2;

      // additional initialisations:
      legend = new TextFormat(defaultLegend);

      this.settings = settings;
   }

   public void setSymbol(String symbol)
   {
      // The new ShareID is assigned before its fields are filled, so if a lookup throws,
      // symbolInfo is already the new object with only the fields set so far.
      this.symbolInfo = new ShareID();
      this.symbolInfo.shareCode = settings.getSymNameIDFromSymbol(symbol);
      this.symbolInfo.shareNumber = settings.getExchangeIDFromSymbol(symbol);
   }
   

   /**
    * Writes this instance's values into the static defaults used by later constructors. Indicator
    * arrays are copied element by element, so later changes here do not reach DEF_MainInd, and the
    * legend is copied too.
    */
   public void setStandardFromCurrent()
   {
      // Charts already built keep their own values: after one chart sets chartstyle to
      // STYLE_CANDLE (3), the next new ChartSettings starts with chartstyle 3, while older ones
      // keep theirs.
      DEF_tt=btt;
      DEF_Close=bShowClose;
      DEF_ScaleLeft=bShowScaleLeft;
      DEF_TicksLimit=bTicksLimit;

      // Indicator periods such as SMA or RSIP and the intraday time window are not saved here, so
      // new instances still start from their literals.
      DEF_SETDEF=bSetDef;
      DEF_Time=time;
      DEF_KoordType=koordType;
      DEF_ChartStyle=chartstyle;
      DEF_Freq=freq;
      // Writes into the existing DEF_MainInd array, so its reference stays the same and the field
      // initializer of the next instance reads the new values.
      DEF_MainInd[0]=MainIndicator[0];
      DEF_MainInd[1]=MainIndicator[1];
      DEF_MainInd[2]=MainIndicator[2];
      DEF_ExtraInd=ExtraIndicator[0];
      DEF_ExtraInd2=ExtraIndicator[1];
      defaultLegend = new TextFormat(legend);
   }



}
