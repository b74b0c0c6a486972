/*
 * Builds a fixed-position Swing form for chart options, fills it from a ChartSettings object and a
 * Settings resource table, and turns the user's choices back into numeric codes through getters.
 * The constructor places every control with absolute bounds and registers the panel itself as
 * item, action and focus listener. Only then does it call loadSettings, so loading already runs
 * the event handlers. itemStateChanged keeps dependent controls in step: it shows the parameter
 * and level fields an indicator needs, keeps time frame and frequency compatible, and rebuilds the
 * benchmark lists so a name is not offered twice. Combo indices and codes are converted in matched
 * pairs (loadSettings and most getters, setupLevelField and getIndicator, setIndicatorSettings and
 * getIndicator), so a change on one side of a pair needs the same change on the other. The panel
 * only reads chartSettings, and removeListeners clears its references, so it has to be the last
 * call.
 */
package isg.lib;

import app.chart.ChartPanel2;
import app.chart.ChartRef;
import app.crypto.DecimalDocument;
import app.crypto.DigitDocument;
import app.crypto.TimeDocument;
import app.data.PTLDate;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

/**
 * Implements the three listener interfaces itself, so every registered control reports to
 * itemStateChanged, actionPerformed or the focus methods here, and each handler branches on the
 * event source.
 */
class ChartOptionsPanel extends JPanel implements ItemListener, ActionListener,
		FocusListener {

	/**
	 * Eleven time-frame entries; getTimeOffset turns the selected index into an offset, and
	 * loadSettings maps a stored offset back to an index.
	 */
	JComboBox timeFrameCombo = new JComboBox();
	/**
	 * Nine entries: indices 0 to 4 are fixed minute steps, 5 takes its minute count from
	 * intervalField, and 6 to 8 yield the codes 0, 1 and 2 in getFrequencySeconds.
	 */
	JComboBox frequencyCombo = new JComboBox();
	/**
	 * Style and scale combos get no listener; their choice is read only when getChartStyle or
	 * getKoordType is called.
	 */
	JComboBox chartStyleCombo = new JComboBox();
	JComboBox scaleCombo = new JComboBox();

	/**
	 * Three price-line indicator rows; each combo drives the two value fields of the same row in
	 * valueFields.
	 */
	JComboBox[] indicatorCombos = new JComboBox[3];
	/**
	 * Upper and lower indicator combos share one list of 26 entries; in getIndicator entry n, for
	 * n from 1 to 25, stands for code 100 + n.
	 */
	JComboBox upperIndicatorCombo = new JComboBox();
	JComboBox lowerIndicatorCombo = new JComboBox();
	/**
	 * Level combos with 14 entries; setupLevelField selects them from a level code, and
	 * updateLevelFields shows the level fields for the selected entry.
	 */
	JComboBox upperLevelCombo = new JComboBox();
	JComboBox lowerLevelCombo = new JComboBox();
	/**
	 * Three benchmark combos; the first entry of each is a fixed resource text, and
	 * itemStateChanged refills the second and third so they don't offer a name already picked in
	 * another combo.
	 */
	JComboBox[] benchmarkCombos = new JComboBox[3];

	/**
	 * Each group holds one radio pair, so selecting one member clears the other: none/fixed,
	 * linear/log and left/right scale.
	 */
	ButtonGroup bandModeGroup = new ButtonGroup();
	ButtonGroup valueModeGroup = new ButtonGroup();
	ButtonGroup scaleSideGroup = new ButtonGroup();

	JRadioButton noneRadio = new JRadioButton("", true);
	JRadioButton fixedRadio = new JRadioButton("", false);

	JRadioButton linearRadio = new JRadioButton("", true);
	JRadioButton logRadio = new JRadioButton("", false);

	JRadioButton leftScaleRadio = new JRadioButton("", true);
	JRadioButton rightScaleRadio = new JRadioButton("", false);

	JCheckBox tradeTimeCheck = new JCheckBox("", true);
	JCheckBox defaultSettingCheck = new JCheckBox("", true);
	JCheckBox showCloseCheck = new JCheckBox("", true);
	/**
	 * Toggling this check enables or disables the start and end time fields through
	 * itemStateChanged.
	 */
	JCheckBox limitTicksCheck = new JCheckBox("", true);

	/**
	 * Value fields per price-line row: column 0 holds the first parameter and column 1 the second.
	 * The constructor creates them hidden.
	 */
	JTextField[][] valueFields = new JTextField[3][2];

	/**
	 * Parameter fields of the upper indicator; getValueText returns them as row 3, columns 0 to 2.
	 */
	JTextField paramField1 = new JTextField("0");
	JTextField paramField2 = new JTextField("0");
	JTextField paramField3 = new JTextField("0");
	/**
	 * Level fields of the upper indicator, row 3 columns 3 to 5 in getValueText; updateLevelFields
	 * decides which of them are visible.
	 */
	JTextField levelField1 = new JTextField("0");
	JTextField levelField2 = new JTextField("0");
	JTextField levelField3 = new JTextField("0");

	/**
	 * Counterparts for the lower indicator, returned as row 4 by getValueText.
	 */
	JTextField subParamField1 = new JTextField("0");
	JTextField subParamField2 = new JTextField("0");
	JTextField subParamField3 = new JTextField("0");
	JTextField subLevelField = new JTextField("0");
	JTextField subLevelField2 = new JTextField("0");
	JTextField subLevelField3 = new JTextField("0");

	/**
	 * Start and end of the tick time window, filled by loadSettings as hour:minute and editable
	 * only while limitTicksCheck is set.
	 */
	JTextField startTimeField = new JTextField("");
	JTextField endTimeField = new JTextField("");

	/**
	 * Custom minute count for frequency entry 5; syncFrequencyFromField maps a typed value back to
	 * a frequency entry.
	 */
	JTextField intervalField = new JTextField("1");

	/**
	 * Source of every default shown; the panel reads it but assigns none of its fields.
	 */
	ChartSettings chartSettings;
	Settings settings;
	JButton applyButton, cancelButton;
	/**
	 * Supplies benchNames, the list used to refill the benchmark combos.
	 */
	ChartPanel parent = null;

	/**
	 * Selects the level combo entry for a stored level code and shows the fields for it. textField
	 * gets strLevel first. When the selection changes, though, the level combo's listener runs
	 * updateLevelFields, which rewrites the first field for most entries. strLevel therefore
	 * survives only for entries where that method leaves the field unwritten. array 2 targets the
	 * lower fields; any other value, such as the 0 passed by loadBenchmarkValues, targets the
	 * upper ones.
	 */
	private void setupLevelField(JComboBox comboBox, int iLevel,
			JTextField textField, String strLevel, int array) {
		// A null textField, as passed by loadBenchmarkValues, skips the text step so only the
		// combo and visibility change.
		if (textField != null) {
			textField.setVisible(true);
			textField.setText(strLevel);
		}

		switch (iLevel) {
		case 1:
			comboBox.setSelectedIndex(1);
			this.updateLevelFields(1, array);
			break;
		case 3:
			comboBox.setSelectedIndex(2);
			this.updateLevelFields(2, array);
			break;
		case 5:
			comboBox.setSelectedIndex(3);
			this.updateLevelFields(3, array);
			break;
		case 6:
			comboBox.setSelectedIndex(4);
			this.updateLevelFields(4, array);
			break;
		case 7:
			comboBox.setSelectedIndex(5);
			this.updateLevelFields(5, array);
			break;
		case 9:
			comboBox.setSelectedIndex(6);
			this.updateLevelFields(6, array);
			break;
		case 112:
			comboBox.setSelectedIndex(7);
			this.updateLevelFields(7, array);
			break;
		case 113:
			comboBox.setSelectedIndex(8);
			this.updateLevelFields(8, array);
			break;
		case 118:
			comboBox.setSelectedIndex(9);
			this.updateLevelFields(9, array);
			break;
		case 119:
			comboBox.setSelectedIndex(10);
			this.updateLevelFields(10, array);
			break;
		case 121:
			comboBox.setSelectedIndex(11);
			this.updateLevelFields(11, array);
			break;
		case 122:
			comboBox.setSelectedIndex(12);
			this.updateLevelFields(12, array);
			break;
		case 124:
			comboBox.setSelectedIndex(13);
			this.updateLevelFields(13, array);
			break;
		// Unknown codes, including -1, select the empty first entry without calling
		// updateLevelFields; the combo's listener still runs if the selection changed.
		default:
			comboBox.setSelectedIndex(0);
		}
	}

	/**
	 * Copies the stored settings into the controls. It runs after the listeners are registered, so
	 * each setSelectedIndex that changes a combo also runs itemStateChanged. The time frame is set
	 * before the frequency, and the frequency handler then corrects the time frame again if the
	 * two don't fit.
	 */
	private void loadSettings() {
		// Log
		if (chartSettings.legend.bold) {
			// The log/linear choice is taken from legend.bold and the fixed/none choice from
			// legend.visible; isLogScale and isFixedMode read the radios back.
			logRadio.setSelected(true);
		} else {
			linearRadio.setSelected(true);
		}
		// Fixed
		if (chartSettings.legend.visible) {
			fixedRadio.setSelected(true);
		} else {
			noneRadio.setSelected(true);
		}
		//TradeTime
		tradeTimeCheck.setSelected(chartSettings.btt);
		//LeftScale

		if (chartSettings.bShowScaleLeft) {
			leftScaleRadio.setSelected(true);
			rightScaleRadio.setSelected(false);
		} else {
			leftScaleRadio.setSelected(false);
			rightScaleRadio.setSelected(true);
		}
		//TimeFrame
		switch (chartSettings.time) {
		// Offsets map to indices in the order getTimeOffset reverses; an offset not listed leaves
		// the current selection, index 0 on first load. With offset 1 while frequency still shows
		// its first entry, the time-frame handler switches frequency to entry 6 before the
		// frequency switch below applies the stored value.
		case 0:
			this.timeFrameCombo.setSelectedIndex(0);
			break;
		case -1:
			this.timeFrameCombo.setSelectedIndex(1);
			break;
		case -2:
			this.timeFrameCombo.setSelectedIndex(2);
			break;
		case -5:
			this.timeFrameCombo.setSelectedIndex(3);
			break;
		case -10:
			this.timeFrameCombo.setSelectedIndex(4);
			break;
		case 1:
			this.timeFrameCombo.setSelectedIndex(5);
			break;
		case 3:
			this.timeFrameCombo.setSelectedIndex(6);
			break;
		case 6:
			this.timeFrameCombo.setSelectedIndex(7);
			break;
		case 12:
			this.timeFrameCombo.setSelectedIndex(8);
			break;
		case 24:
			this.timeFrameCombo.setSelectedIndex(9);
			break;
		case 36:
			this.timeFrameCombo.setSelectedIndex(10);
			break;
		}
		//ChartStyle
		switch (chartSettings.chartstyle) {
		// Stored style codes map to indices in the reverse of getChartStyle, for example code 7 to
		// index 1; an unknown code leaves the selection unchanged.
		case 2:
			this.chartStyleCombo.setSelectedIndex(0);
			break;
		case 1:
			this.chartStyleCombo.setSelectedIndex(3);
			break;
		case 3:
			this.chartStyleCombo.setSelectedIndex(5);
			break;
		case 7:
			this.chartStyleCombo.setSelectedIndex(1);
			break;
		case 4:
			this.chartStyleCombo.setSelectedIndex(2);
			break;
		case 14:
			this.chartStyleCombo.setSelectedIndex(4);
			break;
		}
		//Scale
		switch (chartSettings.koordType) {
		// koordType 1 selects index 2 and 2 selects index 1; any other value selects index 0.
		case 1:
			this.scaleCombo.setSelectedIndex(2);
			break;
		case 2:
			this.scaleCombo.setSelectedIndex(1);
			break;
		default:
			this.scaleCombo.setSelectedIndex(0);
			break;
		}
		//Tick frequency (seconds; 0, 1 and 2 select the tick, bid and ask entries)
		switch (chartSettings.freq) {
		// Standard frequencies pick their entry and set the matching minute text; the entries 6 to
		// 8 leave intervalField as it is.
		case 60:
			this.frequencyCombo.setSelectedIndex(0);
			this.intervalField.setText("1");
			break;
		case 300:
			this.frequencyCombo.setSelectedIndex(1);
			this.intervalField.setText("5");
			break;
		case 900:
			this.frequencyCombo.setSelectedIndex(2);
			this.intervalField.setText("15");
			break;
		case 1800:
			this.frequencyCombo.setSelectedIndex(3);
			this.intervalField.setText("30");
			break;
		case 3600:
			this.frequencyCombo.setSelectedIndex(4);
			this.intervalField.setText("60");
			break;
		case 0:
			this.frequencyCombo.setSelectedIndex(6);
			break;
		case 1:
			this.frequencyCombo.setSelectedIndex(7);
			break;
		case 2:
			this.frequencyCombo.setSelectedIndex(8);
			break;
		// Other values fall to the custom entry with whole minutes: 120 seconds gives entry 5 and
		// "2", while integer division drops a remainder, so 90 seconds shows "1".
		default:
			this.frequencyCombo.setSelectedIndex(5);
			this.intervalField.setText(chartSettings.freq / 60 + "");
		}
		//Time
		int ms = PTLDate.hoursBetweenZones(chartSettings.sInputTimeZone, "GMT");
		// Only the upper end is capped: stored hour 22 plus an offset of 3 shows 23, not 25.
		// Minutes are not padded, so hour 8, offset 0 and minute 5 show "8:5".
		this.startTimeField.setText((Math.min(23, chartSettings.timeFromH + ms)) + ":"
				+ chartSettings.timeFromM);
		this.endTimeField.setText((Math.min(23, chartSettings.timeToH + ms)) + ":"
				+ chartSettings.timeToM);
	}

	/**
	 * Builds the whole form with absolute bounds, registers listeners and then loads the stored
	 * values. Because the listeners exist before loadSettings runs, loading also fills the
	 * dependent fields through the handlers; loading earlier would leave those fields unfilled.
	 */
	public ChartOptionsPanel(ChartPanel parent, ChartSettings chartSettings,
			Settings settings) {

		this.parent = parent;

		// The array slots are null until here, and later code indexes them directly, so the combos
		// must exist before any layout or listener code touches them.
		benchmarkCombos[0] = new JComboBox();
		benchmarkCombos[1] = new JComboBox();
		benchmarkCombos[2] = new JComboBox();

		this.chartSettings = chartSettings;
		this.settings = settings;

		//Setup labels
		this.noneRadio.setText(settings.getResourceString("ch6"));
		this.fixedRadio.setText(settings.getResourceString("ch7"));
		this.linearRadio.setText(settings.getResourceString("ch8"));
		this.logRadio.setText(settings.getResourceString("ch9"));
		this.tradeTimeCheck.setText(settings.getResourceString("ch10"));
		this.defaultSettingCheck.setText(settings.getResourceString("ch11"));
		this.showCloseCheck.setText(settings.getResourceString("ch12"));
		// The label ends with the input time zone in parentheses, the same zone loadSettings uses
		// when it shifts the shown times.
		this.limitTicksCheck.setText(settings.getResourceString("ch13")
				+ " (" + this.chartSettings.sInputTimeZone + ")");
		this.leftScaleRadio.setText(settings.getResourceString("ch14"));
		this.rightScaleRadio.setText(settings.getResourceString("ch15"));
		// The checks are set before the item listener is attached, so setting limitTicksCheck
		// fires no handler here; the time fields get their enabled state further down instead.
		this.defaultSettingCheck.setSelected(this.chartSettings.bSetDef);
		this.showCloseCheck.setSelected(this.chartSettings.bShowClose);
		this.limitTicksCheck.setSelected(this.chartSettings.bTicksLimit);
		this.limitTicksCheck.addItemListener(this);

		this.setBackground(ChartSettings.cSettingsBackground1);
		// Null layout: every control is placed by setBounds, and paintComponent draws its labels
		// at matching coordinates, so moving a control means moving its label too.
		this.setLayout(null);

		this.setPreferredSize(new Dimension(505, 480));

		// Row i sits at y = 155 + 25i, so the rows are at 155, 180 and 205, each with its combo at
		// x 10 and value fields at x 130 and 190.
		for (int i = 0; i < 3; i++) {
			this.indicatorCombos[i] = new JComboBox();
			this.add(this.indicatorCombos[i]);
			this.indicatorCombos[i].setBounds(10, 155 + i * 25, 110, 20);
			// j runs from 1 to 9, giving nine entries whose indices 0 to 8 match the cases in
			// getIndicator and itemStateChanged.
			for (int j = 1; j < 10; j++) {
				this.indicatorCombos[i]
						.addItem(settings.getResourceString("ch_ind1_" + j));
			}
			this.indicatorCombos[i].addItemListener(this);

			for (int j = 0; j < 2; j++) {
				this.valueFields[i][j] = new JTextField("0");
				// The field then shows whatever the new document holds, not the text it was
				// created with.
				this.valueFields[i][j].setDocument(new DecimalDocument());
				this.add(this.valueFields[i][j]);
				this.valueFields[i][j].setBounds(130 + j * 60, 155 + i * 25,
						50, 20);
				this.valueFields[i][j].setVisible(false);
			}
		}

		this.add(paramField1);
		paramField1.setBounds(130, 250, 40, 20);

		this.add(paramField2);
		paramField2.setBounds(180, 250, 40, 20);

		this.add(paramField3);
		paramField3.setBounds(230, 250, 40, 20);

		this.add(levelField1);
		levelField1.setBounds(350, 250, 40, 20);

		this.add(levelField2);
		levelField2.setBounds(400, 250, 40, 20);

		this.add(levelField3);
		levelField3.setBounds(450, 250, 40, 20);

		// Parameter fields take their input through DecimalDocument; levelField1 and subLevelField
		// get a DigitDocument, while the second and third level fields keep their default
		// documents.
		this.paramField1.setDocument(new DecimalDocument());
		this.paramField2.setDocument(new DecimalDocument());
		this.paramField3.setDocument(new DecimalDocument());

		this.levelField1.setDocument(new DigitDocument(false, false, 3));

		this.subParamField1.setDocument(new DecimalDocument());
		this.subParamField2.setDocument(new DecimalDocument());
		this.subParamField3.setDocument(new DecimalDocument());

		this.subLevelField.setDocument(new DigitDocument(false, false, 3));
		this.add(this.subParamField1);
		this.subParamField1.setBounds(130, 275, 40, 20);

		this.add(this.subParamField2);
		this.subParamField2.setBounds(180, 275, 40, 20);

		this.add(this.subParamField3);
		this.subParamField3.setBounds(230, 275, 40, 20);

		this.add(this.subLevelField);
		this.subLevelField.setBounds(350, 275, 40, 20);

		this.add(this.subLevelField2);
		this.subLevelField2.setBounds(400, 275, 40, 20);

		this.add(this.subLevelField3);
		this.subLevelField3.setBounds(450, 275, 40, 20);

		// Parameter and level fields stay hidden until an indicator is chosen
		this.paramField1.setVisible(false);
		this.paramField2.setVisible(false);
		this.paramField3.setVisible(false);
		this.levelField1.setVisible(false);
		this.levelField2.setVisible(false);
		this.levelField3.setVisible(false);
		this.subParamField1.setVisible(false);
		this.subParamField2.setVisible(false);
		this.subParamField3.setVisible(false);
		this.subLevelField.setVisible(false);
		this.subLevelField2.setVisible(false);
		this.subLevelField3.setVisible(false);

		// Radios use the small settings font and the panel background so they match the painted
		// area behind them.
		this.add(this.noneRadio);
		this.noneRadio.setBounds(100, 305, 100, 20);
		this.noneRadio.setBackground(ChartSettings.cSettingsBackground1);
		this.noneRadio.setFont(ChartSettings.fSettingsSmall);

		this.add(this.fixedRadio);
		this.fixedRadio.setBounds(201, 305, 100, 20);
		this.fixedRadio.setBackground(ChartSettings.cSettingsBackground1);
		this.fixedRadio.setFont(ChartSettings.fSettingsSmall);
		this.bandModeGroup.add(this.noneRadio);
		this.bandModeGroup.add(this.fixedRadio);

		this.add(this.linearRadio);
		this.linearRadio.setBounds(100, 325, 100, 20);
		this.linearRadio.setBackground(ChartSettings.cSettingsBackground1);
		this.linearRadio.setFont(ChartSettings.fSettingsSmall);
		this.add(this.logRadio);
		this.logRadio.setBounds(201, 325, 100, 20);
		this.logRadio.setBackground(ChartSettings.cSettingsBackground1);
		this.logRadio.setFont(ChartSettings.fSettingsSmall);
		this.valueModeGroup.add(this.linearRadio);
		this.valueModeGroup.add(this.logRadio);
		this.add(this.leftScaleRadio);
		this.leftScaleRadio.setBounds(250, 105, 70, 20);
		this.leftScaleRadio.setBackground(ChartSettings.cSettingsBackground1);
		this.leftScaleRadio.setFont(ChartSettings.fSettingsSmall);

		this.add(this.rightScaleRadio);
		this.rightScaleRadio.setBounds(250 + 70, 105, 80, 20);
		this.rightScaleRadio.setBackground(ChartSettings.cSettingsBackground1);
		this.rightScaleRadio.setFont(ChartSettings.fSettingsSmall);
		this.scaleSideGroup.add(this.leftScaleRadio);
		this.scaleSideGroup.add(this.rightScaleRadio);

		this.add(this.startTimeField);
		this.startTimeField.setBounds(130, 25, 40, 20);

		this.add(this.endTimeField);
		this.endTimeField.setBounds(180, 25, 40, 20);

		this.add(this.intervalField);
		this.intervalField.setBounds(130, 65, 40, 20);
		// Enter in intervalField triggers actionPerformed and leaving it triggers focusLost; both
		// call syncFrequencyFromField.
		this.intervalField.addActionListener(this);
		this.intervalField.addFocusListener(this);

		// The start and end fields follow the stored limit flag here, since no item event fired
		// when the check was set.
		this.startTimeField.setEnabled(chartSettings.bTicksLimit);
		this.endTimeField.setEnabled(chartSettings.bTicksLimit);
		// Replacing the document keeps the action and focus listeners, which sit on the field
		// itself; loadSettings writes the interval text afterwards for the minute-based
		// frequencies.
		this.intervalField.setDocument(new DigitDocument(false, false, 3));

		this.startTimeField.setDocument(new TimeDocument());
		this.endTimeField.setDocument(new TimeDocument());

		// Entry order must follow getTimeOffset and the switch in loadSettings: index 0 is offset
		// 0, indices 1 to 4 are -1, -2, -5 and -10, and 5 to 10 are 1, 3, 6, 12, 24 and 36.
		this.add(this.timeFrameCombo);
		this.timeFrameCombo.setBounds(10, 25, 110, 20);
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time0"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time1"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time2"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time3"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time4"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time5"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time6"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time7"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time8"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time9"));
		this.timeFrameCombo.addItem(settings.getResourceString("ch_time10"));

		// The first added entry becomes the selection, so frequency starts at index 0 (60 seconds)
		// until loadSettings changes it.
		this.add(this.frequencyCombo);
		this.frequencyCombo.setBounds(10, 65, 110, 20);
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq1"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq2"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq3"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq4"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq5"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq6"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq7"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq8"));
		this.frequencyCombo.addItem(settings.getResourceString("ch_freq9"));

		// Six styles; getChartStyle maps indices 0 to 5 onto codes 2, 7, 4, 1, 14 and 3.
		this.add(this.chartStyleCombo);
		this.chartStyleCombo.setBounds(10, 105, 110, 20);
		this.chartStyleCombo.addItem(settings.getResourceString("ch_style1"));
		this.chartStyleCombo.addItem(settings.getResourceString("ch_style2"));
		this.chartStyleCombo.addItem(settings.getResourceString("ch_style3"));
		this.chartStyleCombo.addItem(settings.getResourceString("ch_style4"));
		this.chartStyleCombo.addItem(settings.getResourceString("ch_style5"));
		this.chartStyleCombo.addItem(settings.getResourceString("ch_style6"));

		this.add(this.scaleCombo);
		this.scaleCombo.setBounds(130, 105, 110, 20);
		this.scaleCombo.addItem(settings.getResourceString("ch_scale1"));
		this.scaleCombo.addItem(settings.getResourceString("ch_scale2"));
		this.scaleCombo.addItem(settings.getResourceString("ch_scale3"));

		// Each benchmark combo starts with only the resource entry; names from the parent are
		// added only when the first or second combo fires.
		this.add(this.benchmarkCombos[0]);
		this.benchmarkCombos[0].setBounds(120, 400, 160, 20);
		this.benchmarkCombos[0]
				.addItem(settings.getResourceString("ch_bench1"));

		this.add(this.benchmarkCombos[1]);
		this.benchmarkCombos[1].setBounds(120, 425, 160, 20);
		this.benchmarkCombos[1]
				.addItem(settings.getResourceString("ch_bench1"));

		this.add(this.benchmarkCombos[2]);
		this.benchmarkCombos[2].setBounds(120, 450, 160, 20);
		this.benchmarkCombos[2]
				.addItem(settings.getResourceString("ch_bench1"));

		this.add(upperIndicatorCombo);
		upperIndicatorCombo.setBounds(10, 250, 110, 20);
		// j from 1 to 26 gives entries 0 to 25; getIndicator maps entry 0 to -1 and entries 1 to
		// 25 to codes 101 to 125.
		for (int j = 1; j < 27; j++)
			upperIndicatorCombo.addItem(settings.getResourceString("ch_ind2_"
					+ j));

		this.add(lowerIndicatorCombo);
		lowerIndicatorCombo.setBounds(10, 275, 110, 20);
		for (int j = 1; j < 27; j++)
			lowerIndicatorCombo.addItem(settings.getResourceString("ch_ind2_"
					+ j));

		this.add(upperLevelCombo);
		this.add(lowerLevelCombo);
		upperLevelCombo.setBounds(280, 250, 65, 20);
		lowerLevelCombo.setBounds(280, 275, 65, 20);
		// Both level combos get the same 14 entries, indices 0 to 13 as used by setupLevelField,
		// updateLevelFields and getIndicator.
		for (int j = 1; j < 15; j++) {
			upperLevelCombo.addItem(settings.getResourceString("ch_ind3_" + j));
			lowerLevelCombo.addItem(settings.getResourceString("ch_ind3_" + j));
		}
		this.add(this.tradeTimeCheck);
		this.tradeTimeCheck.setBounds(10, 345, 115, 20);
		this.tradeTimeCheck.setBackground(ChartSettings.cSettingsBackground1);
		this.tradeTimeCheck.setFont(ChartSettings.fSettingsSmall);

		this.add(this.defaultSettingCheck);
		this.defaultSettingCheck.setBounds(125, 345, 200, 20);
		this.defaultSettingCheck
				.setBackground(ChartSettings.cSettingsBackground1);
		this.defaultSettingCheck.setFont(ChartSettings.fSettingsSmall);
		this.add(this.showCloseCheck);
		this.showCloseCheck.setBounds(10, 370, 115, 20);
		this.showCloseCheck.setBackground(ChartSettings.cSettingsBackground1);
		this.showCloseCheck.setFont(ChartSettings.fSettingsSmall);

		this.add(this.limitTicksCheck);
		this.limitTicksCheck.setBounds(140 + 85, 25, 200, 20);
		this.limitTicksCheck
				.setBackground(ChartSettings.cSettingsBackground1);
		this.limitTicksCheck.setFont(ChartSettings.fSettingsSmall);

		//Listeners

		this.upperIndicatorCombo.addItemListener(this);
		// chartStyleCombo and scaleCombo are not registered, because their values are only read on
		// demand.
		this.lowerIndicatorCombo.addItemListener(this);
		this.timeFrameCombo.addItemListener(this);
		this.frequencyCombo.addItemListener(this);
		this.upperLevelCombo.addItemListener(this);
		this.lowerLevelCombo.addItemListener(this);
		this.benchmarkCombos[0].addItemListener(this);
		this.benchmarkCombos[1].addItemListener(this);
		this.benchmarkCombos[2].addItemListener(this);

		// Runs last, with all listeners in place, so selecting the stored entries also refreshes
		// the fields that depend on them.
		this.loadSettings();
	}

	/**
	 * Detaches the panel from every control it listened to, then clears the references. Each
	 * detach step is null-guarded, so a second call does no damage. Any getter, setter, handler or
	 * paintComponent call made afterwards reaches a null field and throws NullPointerException.
	 */
	public void removeListeners() {
		if (this.limitTicksCheck != null)
			this.limitTicksCheck.removeItemListener(this);
		if (this.indicatorCombos != null)
			for (int i = 0; i < this.indicatorCombos.length; i++)
				if (this.indicatorCombos[i] != null)
					this.indicatorCombos[i].removeItemListener(this);
		if (this.intervalField != null) {
			this.intervalField.removeActionListener(this);
			this.intervalField.removeFocusListener(this);
		}

		if (this.upperIndicatorCombo != null)
			this.upperIndicatorCombo.removeItemListener(this);
		if (this.lowerIndicatorCombo != null)
			this.lowerIndicatorCombo.removeItemListener(this);
		if (this.timeFrameCombo != null)
			this.timeFrameCombo.removeItemListener(this);
		if (this.frequencyCombo != null)
			this.frequencyCombo.removeItemListener(this);
		if (this.upperLevelCombo != null)
			this.upperLevelCombo.removeItemListener(this);
		if (this.lowerLevelCombo != null)
			this.lowerLevelCombo.removeItemListener(this);
		if (this.benchmarkCombos != null)
			for (int i = 0; i < this.benchmarkCombos.length; i++)
				if (this.benchmarkCombos[i] != null)
					this.benchmarkCombos[i].removeItemListener(this);

		// Only the references are cleared; the components stay added to the panel.
		this.timeFrameCombo = null;
		this.frequencyCombo = null;
		this.chartStyleCombo = null;
		this.scaleCombo = null;

		this.indicatorCombos = null;
		this.upperIndicatorCombo = null;
		this.lowerIndicatorCombo = null;
		this.upperIndicatorCombo = null;
		this.lowerIndicatorCombo = null;
		this.benchmarkCombos = null;

		this.bandModeGroup = null;
		this.valueModeGroup = null;
		this.scaleSideGroup = null;

		this.noneRadio = null;
		this.fixedRadio = null;

		this.linearRadio = null;
		this.logRadio = null;

		this.leftScaleRadio = null;
		this.rightScaleRadio = null;

		this.tradeTimeCheck = null;
		this.defaultSettingCheck = null;
		this.showCloseCheck = null;
		this.limitTicksCheck = null;

		this.valueFields = null;

		this.paramField1 = null;
		this.paramField2 = null;
		this.paramField3 = null;
		this.levelField1 = null;
		this.levelField2 = null;
		this.levelField3 = null;

		this.subParamField1 = null;
		this.subParamField2 = null;
		this.subParamField3 = null;
		this.subLevelField = null;
		this.subLevelField2 = null;
		this.subLevelField3 = null;

		this.startTimeField = null;
		this.endTimeField = null;

		this.intervalField = null;

		this.chartSettings = null;
		this.settings = null;
		this.applyButton = null;
		this.cancelButton = null;

		return;
	}

	// Maps the selection of an indicator line to its indicator code
	public int getIndicator(int lineIndex) {
		switch (lineIndex) {
		case 0:
		case 1:
		case 2:
			// Row entry to code, the reverse of setIndicatorSettings: entry 2 gives 3, entry 6
			// gives 8 and entry 8 gives 11.
			int indNum = this.indicatorCombos[lineIndex].getSelectedIndex();
			switch (indNum) {
			case 0:
				return -1;
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 5;
			case 4:
				return 6;
			case 5:
				return 7;
			case 6:
				return 8;
			case 7:
				return 9;
			case 8:
				return 11;
			default:
				return -1;
			}

		case 3:
		case 4:
			// Both combos share one mapping, entry n to code 100 + n, so entry 12 gives 112.
			indNum = lineIndex == 3 ? this.upperIndicatorCombo
					.getSelectedIndex() : this.lowerIndicatorCombo
					.getSelectedIndex();
			switch (indNum) {
			case 0:
				return -1;
			case 1:
				return 101;
			case 2:
				return 102;
			case 3:
				return 103;
			case 4:
				return 104;
			case 5:
				return 105;
			case 6:
				return 106;
			case 7:
				return 107;
			case 8:
				return 108;
			case 9:
				return 109;
			case 10:
				return 110;
			case 11:
				return 111;
			case 12:
				return 112;
			case 13:
				return 113;
			case 14:
				return 114;
			case 15:
				return 115;
			case 16:
				return 116;
			case 17:
				return 117;
			case 18:
				return 118;
			case 19:
				return 119;
			case 20:
				return 120;
			case 21:
				return 121;
			case 22:
				return 122;
			case 23:
				return 123;
			case 24:
				return 124;
			case 25:
				return 125;
			default:
				return -1;
			}

		case 5:
		case 6:
			// Level entries map to the codes setupLevelField converts back, for example entry 9 to
			// 118.
			indNum = lineIndex == 5 ? this.upperLevelCombo.getSelectedIndex()
					: this.lowerLevelCombo.getSelectedIndex();
			switch (indNum) {
			case 0:
				return -1;
			case 1:
				return 1;
			case 2:
				return 3;
			case 3:
				return 5;
			case 4:
				return 6;
			case 5:
				return 7;
			case 6:
				return 9;
			case 7:
				return 112;
			case 8:
				return 113;
			case 9:
				return 118;
			case 10:
				return 119;
			case 11:
				return 121;
			case 12:
				return 122;
			case 13:
				return 124;
			default:
				return -1;
			}

		default:
			return -1;
		}

	}

	/**
	 * Returns the text of one input field addressed as a grid. Rows 0 to 2 are the price-line
	 * value fields, with columns 0 and 1. Rows 3 and 4 are the upper and lower indicators, with
	 * parameter columns 0 to 2 and level columns 3 to 5. Other rows return null.
	 */
	public String getValueText(int row, int column) {
		switch (row) {
		case 0:
		case 1:
		case 2:
			// column is used directly as an array index here, so only 0 or 1 is valid for these
			// rows; 2 throws ArrayIndexOutOfBoundsException.
			return this.valueFields[row][column].getText();

		case 3:
			switch (column) {
			case 0:
				return this.paramField1.getText();
			case 1:
				return this.paramField2.getText();
			case 2:
				return this.paramField3.getText();
			case 3:
				return this.levelField1.getText();
			case 4:
				return this.levelField2.getText();
			case 5:
				return this.levelField3.getText();
			}
			// A column outside 0 to 5 breaks out and reaches the final return null.
			break;

		case 4:
			switch (column) {
			case 0:
				return this.subParamField1.getText();
			case 1:
				return this.subParamField2.getText();
			case 2:
				return this.subParamField3.getText();
			case 3:
				return this.subLevelField.getText();
			case 4:
				return this.subLevelField2.getText();
			case 5:
				return this.subLevelField3.getText();
			}
			break;

		default:
			return null;
		}

		return null;

	}

	// Fills the interval field (minutes) from the selected frequency
	public void updateIntervalField() {
		// Entries 6 to 8 have no case, so the interval text stays as it was.
		switch (this.frequencyCombo.getSelectedIndex()) {
		case 0:
			this.intervalField.setText("1");
			break;
		case 1:
			this.intervalField.setText("5");
			break;
		case 2:
			this.intervalField.setText("15");
			break;
		case 3:
			this.intervalField.setText("30");
			break;
		case 4:
			this.intervalField.setText("60");
			break;
		// The custom entry keeps a typed value and only fills an empty field with "1", so a
		// cleared field reads as one minute.
		case 5:
			if (this.intervalField.getText().length() < 1) {
				this.intervalField.setText("1");
			}
			break;
		}

	}

	// Selected frequency in seconds; 0, 1 and 2 stand for the tick, bid and ask entries
	public int getFrequencySeconds() {
		// Converts the frequency entry into seconds; itemStateChanged compares the result with 60
		// to tell the minute entries (60 or more) from the entries giving 0, 1 or 2.
		switch (this.frequencyCombo.getSelectedIndex()) {
		case 0:
			return 60;

		case 1:
			return 300;

		case 2:
			return 900;

		case 3:
			return 1800;

		case 4:
			return 3600;

		case 5:
			// Starts at one minute so that a parse failure, such as empty or non-numeric text,
			// falls back to 60 seconds.
			int iFrq = 60;
			try {
				iFrq = Integer.valueOf(this.intervalField.getText()).intValue() * 60;
			} catch (Exception ex) {
			}
			// Values below one minute are raised: "0" gives 0 and returns 60, while "2" gives 120.
			return Math.max(60, iFrq);

		case 6:
			return 0;

		case 7:
			return 1;

		case 8:
			return 2;

		default:
			return 0;
		}

	}

	public void focusGained(FocusEvent e) {
	}

	/**
	 * Only intervalField registers this listener; the source check limits the sync to that field.
	 */
	public void focusLost(FocusEvent e) {
		if (e.getSource() == this.intervalField)
			this.syncFrequencyFromField();

	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.intervalField)
			this.syncFrequencyFromField();

	}

	/**
	 * Selects the frequency entry that matches the typed minute count: 15 selects index 2, and any
	 * other number or unparsable text selects the custom entry 5. When the selection changes, the
	 * frequency branch of itemStateChanged runs. That branch may adjust the time frame and then
	 * calls updateIntervalField.
	 */
	private void syncFrequencyFromField() {
		// -1 marks a failed parse and falls to the custom entry.
		int iTempInt = -1;
		try {
			iTempInt = Integer.valueOf(this.intervalField.getText()).intValue();
		} catch (Exception ex) {
		}
		switch (iTempInt) {
		case 1:
			this.frequencyCombo.setSelectedIndex(0);
			break;
		case 5:
			this.frequencyCombo.setSelectedIndex(1);
			break;
		case 15:
			this.frequencyCombo.setSelectedIndex(2);
			break;
		case 30:
			this.frequencyCombo.setSelectedIndex(3);
			break;
		case 60:
			this.frequencyCombo.setSelectedIndex(4);
			break;
		default:
			this.frequencyCombo.setSelectedIndex(5);
		}

	}

	/**
	 * Central handler for every combo and the limit check, branching on the event source. It does
	 * not check the state change, so it runs for both the deselect and the select event of one
	 * change. Each run reads the current selection rather than the event's item. setSelectedIndex
	 * calls inside one branch fire further events, so branches can run nested within each other.
	 */
	public void itemStateChanged(ItemEvent e) {
		if (e.getSource() == this.indicatorCombos[0]
				|| e.getSource() == this.indicatorCombos[1]
				|| e.getSource() == this.indicatorCombos[2]) {

			// Finds which of the three rows fired, so the matching valueFields row and settings
			// slot are used.
			int index = 0;
			if (e.getSource() == this.indicatorCombos[1])
				index = 1;
			else if (e.getSource() == this.indicatorCombos[2])
				index = 2;

			int ind = this.indicatorCombos[index].getSelectedIndex();
			// Fills the row's fields with the stored defaults for that slot: entries 1 to 3 and 7
			// use one value, 4 to 6 use two, and 0 and 8 use none. Entry 5 puts ENVD first and ENV
			// second, the order setIndicatorSettings also uses.
			switch (ind) {
			case 1:
				this.valueFields[index][0]
						.setText(this.chartSettings.SMA[index] + "");
				break;
			case 2:
				this.valueFields[index][0]
						.setText(this.chartSettings.EMA[index] + "");
				break;
			case 3:
				this.valueFields[index][0]
						.setText(this.chartSettings.WMA[index] + "");
				break;
			case 4:
				this.valueFields[index][0]
						.setText(this.chartSettings.BB[index] + "");
				this.valueFields[index][1]
						.setText(this.chartSettings.BBD[index] + "");
				break;
			case 5:
				this.valueFields[index][0]
						.setText(this.chartSettings.ENVD[index] + "");
				this.valueFields[index][1]
						.setText(this.chartSettings.ENV[index] + "");
				break;
			case 6:
				this.valueFields[index][0]
						.setText(this.chartSettings.PARS[index] + "");
				this.valueFields[index][1]
						.setText(this.chartSettings.PARM[index] + "");
				break;
			case 7:
				this.valueFields[index][0]
						.setText(this.chartSettings.ZZB[index] + "");
				break;

			}
			// Visibility follows the same split: entry 4 shows both fields and entry 7 only the
			// first; the default case covers 4, 5 and 6.
			switch (ind) {
			case 0:
				this.valueFields[index][0].setVisible(false);
				this.valueFields[index][1].setVisible(false);
				break;
			case 1:
			case 2:
			case 3:
			case 7:
				this.valueFields[index][0].setVisible(true);
				this.valueFields[index][1].setVisible(false);
				break;
			case 8:
				this.valueFields[index][0].setVisible(false);
				this.valueFields[index][1].setVisible(false);
				break;
			default:
				this.valueFields[index][0].setVisible(true);
				this.valueFields[index][1].setVisible(true);
				break;
			}
		}

		// Upper indicator chosen: hide all its fields, then show only those the indicator takes
		// and fill them from stored settings, using slot 0 of the per-line arrays and array 1 for
		// setupLevelField.
		if (e.getSource() == this.upperIndicatorCombo) {
			int ind = this.upperIndicatorCombo.getSelectedIndex();

			this.paramField1.setVisible(false);
			this.paramField2.setVisible(false);
			this.paramField3.setVisible(false);
			this.levelField1.setVisible(false);
			this.levelField2.setVisible(false);
			this.levelField3.setVisible(false);

			// For each entry the parameter fields are filled first, then setupLevelField applies
			// the stored level type and text; entries 1, 2, 15, 16 and 17 show no parameter field.
			switch (ind) {
			case 0:
				break;
			case 1:
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.VolumeGDTYP[0], this.levelField1,
						this.chartSettings.VolumeGD[0] + "", 1);
				break;
			case 2:
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.ADLGDTYP[0], this.levelField1,
						this.chartSettings.ADLGD[0] + "", 1);
				break;
			case 3:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.AROONUDP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.AROONUDGDTYP[0], this.levelField1,
						this.chartSettings.AROONUDGD[0] + "", 1);
				break;
			case 4:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.AROONP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.AROONGDTYP[0], this.levelField1,
						this.chartSettings.AROONGD[0] + "", 1);
				break;
			case 5:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.ADXP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.ADXGDTYP[0], this.levelField1,
						this.chartSettings.ADXGD[0] + "", 1);
				break;
			case 6:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.WVOLP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.ATRGDTYP[0], this.levelField1,
						this.chartSettings.ATRGD[0] + "", 1);
				break;
			case 7:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.CMFP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.CMFGDTYP[0], this.levelField1,
						this.chartSettings.CMFGD[0] + "", 1);
				break;
			case 8:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField1.setText(this.chartSettings.CHAIKIN1 + "");
				this.paramField2.setText(this.chartSettings.CHAIKIN2 + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.CHAIKINGDTYP[0], this.levelField1,
						this.chartSettings.CHAIKINGD[0] + "", 1);
				break;
			case 9:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField1.setText(this.chartSettings.CCIF + "");
				this.paramField2.setText(this.chartSettings.CCIP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.CCIGDTYP[0], this.levelField1,
						this.chartSettings.CCIGD[0] + "", 1);
				break;
			case 10:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.DMIP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.DMIGDTYP[0], this.levelField1,
						this.chartSettings.DMIGD[0] + "", 1);
				break;
			case 11:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField1.setText(this.chartSettings.FSD + "");
				this.paramField2.setText(this.chartSettings.FSK + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.FSGDTYP[0], this.levelField1,
						this.chartSettings.FSGD[0] + "", 1);
				break;
			case 12:

				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(true);
				this.paramField1.setText(this.chartSettings.MACD1 + "");
				this.paramField2.setText(this.chartSettings.MACD2 + "");
				this.paramField3.setText(this.chartSettings.MACD3 + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.MACDGDTYP[0], this.levelField1,
						this.chartSettings.MACDGD[0] + "", 1);
				break;
			case 13:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.MOMENTUMT + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.MOMGDTYP[0], this.levelField1,
						this.chartSettings.MOMGD[0] + "", 1);
				break;
			case 14:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.MFIRT + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.MFIGDTYP[0], this.levelField1,
						this.chartSettings.MFIGD[0] + "", 1);
				break;
			case 15:
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.NVIGDTYP[0], this.levelField1,
						this.chartSettings.NVIGD[0] + "", 1);
				break;
			case 16:
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.OBVGDTYP[0], this.levelField1,
						this.chartSettings.OBVGD[0] + "", 1);
				break;
			case 17:
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.PVIGDTYP[0], this.levelField1,
						this.chartSettings.PVIGD[0] + "", 1);
				break;
			case 18:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.ROCTage + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.ROCGDTYP[0], this.levelField1,
						this.chartSettings.ROCGD[0] + "", 1);
				break;
			case 19:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.RSIP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.RSIGDTYP[0], this.levelField1,
						this.chartSettings.RSIGD[0] + "", 1);
				break;
			case 20:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(true);
				this.paramField1.setText(this.chartSettings.SSD + "");
				this.paramField2.setText(this.chartSettings.SSK + "");
				this.paramField3.setText(this.chartSettings.SSSMA + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.SSGDTYP[0], this.levelField1,
						this.chartSettings.SSGD[0] + "", 1);
				break;
			case 21:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.SRSIP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.SRSIGDTYP[0], this.levelField1,
						this.chartSettings.SRSIGD[0] + "", 1);
				break;
			case 22:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField1.setText(this.chartSettings.TBI1 + "");
				this.paramField2.setText(this.chartSettings.TBI2 + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.TBIGDTYP[0], this.levelField1,
						this.chartSettings.TBIGD[0] + "", 1);
				break;
			case 23:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(true);
				this.paramField1.setText(this.chartSettings.ULT1 + "");
				this.paramField2.setText(this.chartSettings.ULT2 + "");
				this.paramField3.setText(this.chartSettings.ULT3 + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.ULTGDTYP[0], this.levelField1,
						this.chartSettings.ULTGD[0] + "", 1);
				break;
			case 24:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.VHFP + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.VHFGDTYP[0], this.levelField1,
						this.chartSettings.VHFGD[0] + "", 1);
				break;
			case 25:
				this.paramField1.setVisible(true);
				this.paramField1.setText(this.chartSettings.WPRET + "");
				this.setupLevelField(this.upperLevelCombo,
						this.chartSettings.WPRGDTYP[0], this.levelField1,
						this.chartSettings.WPRGD[0] + "", 1);
				break;
			}

		} else if (e.getSource() == this.lowerIndicatorCombo) {

			// Lower counterpart of the branch above, using slot 1 of the per-line arrays and array
			// 2.
			int ind = this.lowerIndicatorCombo.getSelectedIndex();

			// Unlike the upper branch, only the first level field is hidden here; the second and
			// third keep their state unless updateLevelFields runs.
			this.subParamField1.setVisible(false);
			this.subParamField2.setVisible(false);
			this.subParamField3.setVisible(false);
			this.subLevelField.setVisible(false);

			// Any chosen indicator shows the first level field at once; setupLevelField then
			// writes the stored level text into it.
			if (ind > 0) {
				this.subLevelField.setVisible(true);
			}

			switch (ind) {
			case 0:
				break;
			case 1:

				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.VolumeGDTYP[1], this.subLevelField,
						this.chartSettings.VolumeGD[1] + "", 2);
				break;
			case 2:
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.ADLGDTYP[1], this.subLevelField,
						this.chartSettings.ADLGD[1] + "", 2);
				break;
			case 3:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.AROONUDP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.AROONUDGDTYP[1], this.subLevelField,
						this.chartSettings.AROONUDGD[1] + "", 2);
				break;
			case 4:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.AROONP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.AROONGDTYP[1], this.subLevelField,
						this.chartSettings.AROONGD[1] + "", 2);
				break;
			case 5:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.ADXP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.ADXGDTYP[1], this.subLevelField,
						this.chartSettings.ADXGD[1] + "", 2);
				break;
			case 6:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.WVOLP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.ATRGDTYP[1], this.subLevelField,
						this.chartSettings.ATRGD[1] + "", 2);
				break;
			case 7:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.CMFP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.CMFGDTYP[1], this.subLevelField,
						this.chartSettings.CMFGD[1] + "", 2);
				break;
			case 8:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField1.setText(this.chartSettings.CHAIKIN1 + "");
				this.subParamField2.setText(this.chartSettings.CHAIKIN2 + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.CHAIKINGDTYP[1], this.subLevelField,
						this.chartSettings.CHAIKINGD[1] + "", 2);
				break;
			case 9:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField1.setText(this.chartSettings.CCIF + "");
				this.subParamField2.setText(this.chartSettings.CCIP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.CCIGDTYP[1], this.subLevelField,
						this.chartSettings.CCIGD[1] + "", 2);
				break;
			case 10:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.DMIP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.DMIGDTYP[1], this.subLevelField,
						this.chartSettings.DMIGD[1] + "", 2);
				break;
			case 11:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField1.setText(this.chartSettings.FSD + "");
				this.subParamField2.setText(this.chartSettings.FSK + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.FSGDTYP[1], this.subLevelField,
						this.chartSettings.FSGD[1] + "", 2);
				break;
			case 12:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(true);
				this.subParamField1.setText(this.chartSettings.MACD1 + "");
				this.subParamField2.setText(this.chartSettings.MACD2 + "");
				this.subParamField3.setText(this.chartSettings.MACD3 + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.MACDGDTYP[1], this.subLevelField,
						this.chartSettings.MACDGD[1] + "", 2);
				break;
			case 13:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.MOMENTUMT + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.MOMGDTYP[1], this.subLevelField,
						this.chartSettings.MOMGD[1] + "", 2);
				break;
			case 14:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.MFIRT + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.MFIGDTYP[1], this.subLevelField,
						this.chartSettings.MFIGD[1] + "", 2);
				break;
			case 15:
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.NVIGDTYP[1], this.subLevelField,
						this.chartSettings.NVIGD[1] + "", 2);
				break;
			case 16:
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.OBVGDTYP[1], this.subLevelField,
						this.chartSettings.OBVGD[1] + "", 2);
				break;
			case 17:
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.PVIGDTYP[1], this.subLevelField,
						this.chartSettings.PVIGD[1] + "", 2);
				break;
			case 18:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.ROCTage + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.ROCGDTYP[1], this.subLevelField,
						this.chartSettings.ROCGD[1] + "", 2);
				break;
			case 19:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.RSIP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.RSIGDTYP[1], this.subLevelField,
						this.chartSettings.RSIGD[1] + "", 2);
				break;
			case 20:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(true);
				this.subParamField1.setText(this.chartSettings.SSD + "");
				this.subParamField2.setText(this.chartSettings.SSK + "");
				this.subParamField3.setText(this.chartSettings.SSSMA + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.SSGDTYP[1], this.subLevelField,
						this.chartSettings.SSGD[1] + "", 2);
				break;
			case 21:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.SRSIP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.SRSIGDTYP[1], this.subLevelField,
						this.chartSettings.SRSIGD[1] + "", 2);
				break;
			case 22:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField1.setText(this.chartSettings.TBI1 + "");
				this.subParamField2.setText(this.chartSettings.TBI2 + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.TBIGDTYP[1], this.subLevelField,
						this.chartSettings.TBIGD[1] + "", 2);
				break;
			case 23:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(true);
				this.subParamField1.setText(this.chartSettings.ULT1 + "");
				this.subParamField2.setText(this.chartSettings.ULT2 + "");
				this.subParamField3.setText(this.chartSettings.ULT3 + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.ULTGDTYP[1], this.subLevelField,
						this.chartSettings.ULTGD[1] + "", 2);
				break;
			case 24:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.VHFP + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.VHFGDTYP[1], this.subLevelField,
						this.chartSettings.VHFGD[1] + "", 2);
				break;
			case 25:
				this.subParamField1.setVisible(true);
				this.subParamField1.setText(this.chartSettings.WPRET + "");
				this.setupLevelField(this.lowerLevelCombo,
						this.chartSettings.WPRGDTYP[1], this.subLevelField,
						this.chartSettings.WPRGD[1] + "", 2);
				break;
			}

		} else if (e.getSource() == this.upperLevelCombo) {
			// A level change re-runs updateLevelFields for the side that fired; the indicator
			// index passed only has to be 0 or more, which holds while the combo has a selection.
			int ind = this.upperIndicatorCombo.getSelectedIndex();
			this.updateLevelFields(ind, 1);
		} else if (e.getSource() == this.lowerLevelCombo) {
			int ind = this.lowerIndicatorCombo.getSelectedIndex();
			this.updateLevelFields(ind, 2);
		} else if (e.getSource() == this.timeFrameCombo) {
			// Keep time frame and frequency compatible
			if (this.getTimeOffset() > 0
					&& this.getFrequencySeconds() >= 60) {
				// Time frame and frequency must agree. A positive offset requires one of the
				// entries below 60 seconds, so a minute frequency is replaced by entry 6. An
				// offset of 0 or less with such an entry is replaced by entry 0, 60 seconds. The
				// nested frequency event then sees a fitting pair and leaves the time frame alone.
				this.frequencyCombo.setSelectedIndex(6);
			} else if (this.getTimeOffset() <= 0
					&& this.getFrequencySeconds() < 60) {
				this.frequencyCombo.setSelectedIndex(0);
			}
			// Benchmark combos are usable only for positive offsets; offset 0 and the negative
			// offsets disable all three.
			if (this.getTimeOffset() > 0) {
				this.benchmarkCombos[0].setEnabled(true);
				this.benchmarkCombos[1].setEnabled(true);
				this.benchmarkCombos[2].setEnabled(true);
			} else {
				this.benchmarkCombos[0].setEnabled(false);
				this.benchmarkCombos[1].setEnabled(false);
				this.benchmarkCombos[2].setEnabled(false);
			}
		} else if (e.getSource() == this.frequencyCombo) {
			// Mirror of the rule above from the frequency side: a minute frequency with a positive
			// offset resets the time frame to entry 0, and an entry below 60 seconds with an
			// offset of 0 or less sets entry 6, offset 3. The nested time-frame event then finds
			// the pair compatible and only updates the benchmark enabled state.
			if (this.getTimeOffset() > 0
					&& this.getFrequencySeconds() >= 60) {
				this.timeFrameCombo.setSelectedIndex(0);
			} else if (this.getTimeOffset() <= 0
					&& this.getFrequencySeconds() < 60) {
				this.timeFrameCombo.setSelectedIndex(6);
			}
			// Runs after any time-frame adjustment, so the interval text reflects the frequency
			// entry that remains selected.
			this.updateIntervalField();

		} else if (e.getSource() == this.benchmarkCombos[0]) {

			// The current choices are captured first, because removeAllItems below changes the
			// selections of the combos being rebuilt.
			Object bench1 = this.benchmarkCombos[0].getSelectedItem();
			Object bench2 = this.benchmarkCombos[1].getSelectedItem();
			Object bench3 = this.benchmarkCombos[2].getSelectedItem();

			// Rebuilding benchmarkCombos[1] fires its own item events. Those run the branch for
			// the second combo, which rebuilds the third list in between. This branch then
			// rebuilds the third list again from the choices captured above.
			this.benchmarkCombos[1].removeAllItems();
			this.benchmarkCombos[1].addItem(settings
					.getResourceString("ch_bench1"));
			this.benchmarkCombos[2].removeAllItems();
			this.benchmarkCombos[2].addItem(settings
					.getResourceString("ch_bench1"));

			for (int i = 0; i < this.parent.benchNames.size(); i++) {
				String s = (String) this.parent.benchNames.elementAt(i);

				// Names are compared with != against the captured selections, that is by identity,
				// so an entry is left out when it is the very object selected elsewhere. Combo 1
				// excludes the picks of combos 0 and 2, and combo 2 those of combos 0 and 1.
				if (s != bench1 && s != bench3)
					this.benchmarkCombos[1].addItem(s);
				if (s != bench1 && s != bench2)
					this.benchmarkCombos[2].addItem(s);

			}

			// setSelectedItem restores an earlier pick only if that name is still in the rebuilt
			// list; otherwise the first entry added, the resource text, stays selected.
			this.benchmarkCombos[1].setSelectedItem(bench2);
			this.benchmarkCombos[2].setSelectedItem(bench3);

		} else if (e.getSource() == this.benchmarkCombos[1]) {

			// A change in the second combo only affects the third list, which drops the names
			// chosen in the first and second combos.
			Object bench1 = this.benchmarkCombos[0].getSelectedItem();
			Object bench2 = this.benchmarkCombos[1].getSelectedItem();
			Object bench3 = this.benchmarkCombos[2].getSelectedItem();

			this.benchmarkCombos[2].removeAllItems();
			this.benchmarkCombos[2].addItem(settings
					.getResourceString("ch_bench1"));

			for (int i = 0; i < this.parent.benchNames.size(); i++) {
				String s = (String) this.parent.benchNames.elementAt(i);

				if (s != bench1 && s != bench2)
					this.benchmarkCombos[2].addItem(s);

			}

			this.benchmarkCombos[2].setSelectedItem(bench3);

		} else if (e.getSource() == this.limitTicksCheck) {
			// The time window fields are editable only while tick limiting is checked.
			this.startTimeField.setEnabled(this.limitTicksCheck.isSelected());
			this.endTimeField.setEnabled(this.limitTicksCheck.isSelected());
		}
	}

	/**
	 * Reads the level setup of an indicator from the chart's series into the upper (levelIndex 0)
	 * or lower (any other value) level controls. Values are unboxed from getItem, so each
	 * position read must hold an Integer or Double as cast; a null there throws
	 * NullPointerException.
	 */
	public void loadBenchmarkValues(ChartPanel2 chart, int indicatorCode,
			int levelIndex) {

		ChartRef sc;
		int requiredParams = -1;
		// historySize is the number of active chart items and decides below whether the item
		// holding the level values exists.
		int historySize = chart.activeItems.size();
		// -1 marks a value as not found; only values of 0 or more are written to the fields at the
		// end.
		int value1 = -1, value2 = -1, value3 = -1;
		double value1B = -1;

		int indicator2Option = -1;

		// The first active item holds the indicator's parameters and the level type; a null entry
		// ends the method with nothing changed.
		sc = chart.activeItems.get(0);
		if (sc == null)
			return;
		// Level type stored in the first series, and the index of the value it uses
		switch (indicatorCode) {

		// For these codes the level type sits at position 2 of the first series. requiredParams,
		// one less, is the position read for levels 1, 3 and 5 below. The other groups use
		// positions 3, 4 and 5. A code in no group leaves the level type at -1, which
		// setupLevelField turns into the empty entry.
		case 101:
		case 102:
		case 115:
		case 116:
		case 117:
			indicator2Option = 2;
			requiredParams = 1;
			// The position number is replaced by the Integer read at that position, so from here
			// on indicator2Option holds a level code.
			indicator2Option = (Integer) sc.series.getItem(indicator2Option);
			break;

		case 103:
		case 104:
		case 106:
		case 107:
		case 114:
		case 118:
		case 119:
		case 121:
		case 124:
		case 125:
			indicator2Option = 3;
			requiredParams = 2;
			indicator2Option = (Integer) sc.series.getItem(indicator2Option);
			break;

		// For example, code 105 reads its level type from position 4, and a level type of 1, 3 or
		// 5 then takes value1 from position 3.
		case 105:
		case 108:
		case 109:
		case 110:
		case 111:
		case 113:
		case 122:
			indicator2Option = 4;
			requiredParams = 3;
			indicator2Option = (Integer) sc.series.getItem(indicator2Option);
			break;

		case 112:
		case 120:
		case 123:
		case 128:
		case 129:
			indicator2Option = 5;
			requiredParams = 4;
			indicator2Option = (Integer) sc.series.getItem(indicator2Option);
			break;

		}

		// levelIndex 0 passes 0 as array, which updateLevelFields treats like 1, the upper side;
		// every other levelIndex uses 2. No text field is passed, so only the level combo and
		// field visibility change.
		if (levelIndex == 0) {
			this
					.setupLevelField(this.upperLevelCombo, indicator2Option,
							null, "", levelIndex);
		} else {
			this
					.setupLevelField(this.lowerLevelCombo, indicator2Option,
							null, "", 2);
		}

		ChartRef sc2 = null;

		// Picks the active item that holds the level values. Most codes use position 1, codes 103
		// and 111 use position 2, and codes 110, 112, 120, 128 and 129 use position 3. Each is
		// taken only if the list is long enough; codes in no group leave sc2 null, and no value is
		// read.
		switch (indicatorCode) {

		case 101:
		case 102:
		case 104:
		case 105:
		case 106:
		case 107:
		case 108:
		case 109:
		case 113:
		case 114:
		case 115:
		case 116:
		case 117:
		case 118:
		case 119:
		case 121:
		case 122:
		case 123:
		case 124:
		case 125:
			if (historySize > 1)
				sc2 = chart.activeItems.get(1);
			break;

		case 103:
		case 111:

			if (historySize > 2)
				sc2 = chart.activeItems.get(2);
			break;

		case 110:
		case 112:
		case 120:
		case 128:
		case 129:

			if (historySize > 3) {
				sc2 = chart.activeItems.get(3);
			}
			break;

		}

		// Values are read only when that item exists, even for level types 1, 3 and 5, whose value
		// comes from the first series.
		if (sc2 != null) {
			switch (indicator2Option) {

			case 1:
			case 3:
			case 5:
				// The value sits just before the level type in the first series: with code 101 the
				// level type is at position 2 and value1 at position 1.
				value1 = (Integer) sc.series.getItem(requiredParams);
				break;
			case 6:
				// Levels 6 and 7 read an integer at position 3 and a decimal at position 4 of the
				// level item; level 9 reads only a decimal, at position 2.
				value1 = (Integer) sc2.series.getItem(3);
				value1B = (Double) sc2.series.getItem(4);
				break;
			case 7:
				value1 = (Integer) sc2.series.getItem(3);
				value1B = (Double) sc2.series.getItem(4);
				break;
			case 9:
				value1B = (Double) sc2.series.getItem(2);
				break;
			// Level 112 reads three integers from positions 1 to 3, level 122 reads two, and
			// levels 113, 118, 119, 121 and 124 read one.
			case 112:
				value1 = (Integer) sc2.series.getItem(1);
				value2 = (Integer) sc2.series.getItem(2);
				value3 = (Integer) sc2.series.getItem(3);
				break;
			case 113:
			case 118:
			case 119:
			case 121:
			case 124:
				value1 = (Integer) sc2.series.getItem(1);
				break;
			case 122:
				value1 = (Integer) sc2.series.getItem(1);
				value2 = (Integer) sc2.series.getItem(2);
				break;
			}
		}

		// Each found value goes to the field of the same number, upper or lower by levelIndex; a
		// value still at -1 leaves that field's text untouched.
		if (levelIndex == 0) {

			if (value1 >= 0)
				this.levelField1.setText(value1 + "");
			if (value2 >= 0)
				this.levelField2.setText(value2 + "");
			if (value3 >= 0)
				this.levelField3.setText(value3 + "");

			// The decimal goes to the second field after value2, so it would replace value2; the
			// switch above never sets both. It is shown in double form, so 2 appears as "2.0".
			if (value1B >= 0)
				this.levelField2.setText(value1B + "");

		} else {
			if (value1 >= 0) {
				this.subLevelField.setText(value1 + "");
			}
			if (value2 >= 0) {
				this.subLevelField2.setText(value2 + "");
			}
			if (value3 >= 0) {
				this.subLevelField3.setText(value3 + "");
			}

			if (value1B >= 0) {
				this.subLevelField2.setText(value1B + "");
			}
		}
	}

	/**
	 * Shows and fills the level fields for the entry selected in the upper level combo, or in the
	 * lower one when array is 2. ind is only tested for being 0 or more; the entry itself is read
	 * from the combo, not from ind. Defaults come from slot 0 and the single-value settings on
	 * both sides.
	 */
	private void updateLevelFields(int ind, int array) {

		if (ind >= 0) {
			int levelCombo = this.upperLevelCombo.getSelectedIndex();

			JTextField x1 = this.levelField1;
			JTextField x2 = this.levelField2;
			JTextField x3 = this.levelField3;

			if (array == 2) {
				x1 = this.subLevelField;
				x2 = this.subLevelField2;
				x3 = this.subLevelField3;
				levelCombo = this.lowerLevelCombo.getSelectedIndex();
			}

			// All three fields are hidden first, so an entry that needs fewer fields leaves no
			// earlier field visible.
			x1.setVisible(false);
			x2.setVisible(false);
			x3.setVisible(false);

			// Entries 1 to 3, 8 to 11 and 13 show one field, entries 4, 5 and 12 show two, entry 6
			// only the second and entry 7 all three; entry 0 shows none.
			switch (levelCombo) {
			case 0:
				break;
			case 1:
			case 2:
			case 3:
				x1.setVisible(true);
				break;
			case 4:
				x1.setVisible(true);
				x2.setVisible(true);
				break;
			case 5:
				x1.setVisible(true);
				x2.setVisible(true);
				break;
			case 6:
				x2.setVisible(true);
				break;
			case 7:
				x1.setVisible(true);
				x2.setVisible(true);
				x3.setVisible(true);
				break;
			case 8:
				x1.setVisible(true);
				break;
			case 9:
				x1.setVisible(true);
				break;
			case 10:
				x1.setVisible(true);
				break;
			case 11:
				x1.setVisible(true);
				break;
			case 12:
				x1.setVisible(true);
				x2.setVisible(true);
				break;
			case 13:
				x1.setVisible(true);
				break;
			}

			// Text follows the same entries: entry 4 writes BB[0] and BBD[0] into the first two
			// fields, and entries 1 to 3 all write SMA[0].
			switch (levelCombo) {
			case 0:
				break;
			case 1:
			case 2:
			case 3:
				x1.setText(this.chartSettings.SMA[0] + "");
				break;
			case 4:
				x1.setText(this.chartSettings.BB[0] + "");
				x2.setText(this.chartSettings.BBD[0] + "");
				break;
			case 5:
				x1.setText(this.chartSettings.ENV[0] + "");
				x2.setText(this.chartSettings.ENVD[0] + "");
				break;
			case 6:
				x2.setText(this.chartSettings.ZZB[0] + "");
				break;
			case 7:
				x1.setText(this.chartSettings.MACD1 + "");
				x2.setText(this.chartSettings.MACD2 + "");
				x3.setText(this.chartSettings.MACD3 + "");
				break;
			case 8:
				x1.setText(this.chartSettings.MOMENTUMT + "");
				break;
			case 9:
				x1.setText(this.chartSettings.ROCTage + "");
				break;
			case 10:
				x1.setText(this.chartSettings.RSIP + "");
				break;
			case 11:
				x1.setText(this.chartSettings.SRSIP + "");
				break;
			case 12:
				x1.setText(this.chartSettings.TBI1 + "");
				x2.setText(this.chartSettings.TBI2 + "");
				break;
			case 13:
				x1.setText(this.chartSettings.VHFP + "");
				break;
			}
		}
	}

	/**
	 * Time-frame entry to offset, the reverse of loadSettings; itemStateChanged uses the sign,
	 * requiring an entry below 60 seconds for positive offsets.
	 */
	public int getTimeOffset() {
		switch (this.timeFrameCombo.getSelectedIndex()) {
		case 0:
			return 0;
		case 1:
			return -1;
		case 2:
			return -2;
		case 3:
			return -5;
		case 4:
			return -10;
		case 5:
			return 1;
		case 6:
			return 3;
		case 7:
			return 6;
		case 8:
			return 12;
		case 9:
			return 24;
		case 10:
			return 36;
		}

		// Reached only without a selection (index -1), which then counts as offset 0.
		return 0;
	}

	/**
	 * Returns the selected index itself: 0, 1 or 2.
	 */
	public int getKoordType() {
		return this.scaleCombo.getSelectedIndex();
	}

	public boolean isTradeTimeChecked() {
		return this.tradeTimeCheck.isSelected();
	}

	public boolean isLeftScale() {
		return this.leftScaleRadio.isSelected();
	}

	/**
	 * Entry to style code, the reverse of the switch in loadSettings; entry 0 and any unexpected
	 * index give 2.
	 */
	public int getChartStyle() {
		switch (this.chartStyleCombo.getSelectedIndex()) {
		case 1:
			return 7;
		case 2:
			return 4;
		case 3:
			return 1;
		case 4:
			return 14;
		case 5:
			return 3;
		default:
			return 2;
		}
	}

	public boolean isLogScale() {
		return this.logRadio.isSelected();
	}

	public boolean isFixedMode() {
		return this.fixedRadio.isSelected();
	}

	/**
	 * Shortcut for setIndicatorSettings with both decimal parameters at 0.0.
	 */
	public final void setIndicatorValue(int indicator, int line,
			int parameter1) {
		this.setIndicatorSettings(indicator, line, parameter1, 0.0, 0.0, -1);
	}

	public final void setIndicatorSettings(int indicator, int line,
			int parameter1, double parameter1B, double parameter1C,
			int parameter) {

		switch (indicator) {
		case 1:
			// Selecting the entry first fires itemStateChanged, which writes the stored defaults;
			// the passed value is written afterwards and replaces them. If the entry was already
			// selected, no event fires and only the passed value is written.
			this.indicatorCombos[line].setSelectedIndex(1);
			this.valueFields[line][0].setText(parameter1 + "");
			this.valueFields[line][0].setVisible(true);
			break;
		case 3:
			this.indicatorCombos[line].setSelectedIndex(2);
			this.valueFields[line][0].setText(parameter1 + "");
			this.valueFields[line][0].setVisible(true);
			break;
		case 5:
			this.indicatorCombos[line].setSelectedIndex(3);
			this.valueFields[line][0].setText(parameter1 + "");
			this.valueFields[line][0].setVisible(true);
			break;
		case 6:
			this.indicatorCombos[line].setSelectedIndex(4);
			this.valueFields[line][0].setText(parameter1 + "");
			this.valueFields[line][0].setVisible(true);
			this.valueFields[line][1].setText(parameter1B + "");
			this.valueFields[line][1].setVisible(true);
			break;
		// Code 7 puts parameter1B in the first field and parameter1 in the second, the same order
		// the handler uses for ENVD and ENV.
		case 7:
			this.indicatorCombos[line].setSelectedIndex(5);
			this.valueFields[line][0].setText(parameter1B + "");
			this.valueFields[line][0].setVisible(true);
			this.valueFields[line][1].setText(parameter1 + "");
			this.valueFields[line][1].setVisible(true);
			break;
		// Code 8 uses both decimals, parameter1C first and parameter1B second, and leaves
		// parameter1 unused.
		case 8:
			this.indicatorCombos[line].setSelectedIndex(6);
			this.valueFields[line][0].setText(parameter1C + "");
			this.valueFields[line][0].setVisible(true);
			this.valueFields[line][1].setText(parameter1B + "");
			this.valueFields[line][1].setVisible(true);
			break;
		case 9:
			this.indicatorCombos[line].setSelectedIndex(7);
			this.valueFields[line][0].setText(parameter1B + "");
			this.valueFields[line][0].setVisible(true);
			break;
		// Code 11 only selects entry 8, which the handler shows with no value fields.
		case 11:
			this.indicatorCombos[line].setSelectedIndex(8);
			break;
		// For 101 only the combo changes; if the selection changes, the handler runs
		// setupLevelField for the stored level.
		case 101:
			if (line == 0) {
				this.paramField1.setVisible(false);
				this.paramField2.setVisible(false);
				this.paramField3.setVisible(false);
				this.upperIndicatorCombo.setSelectedIndex(1);
			} else if (line == 1) {
				this.subParamField1.setVisible(false);
				this.subParamField2.setVisible(false);
				this.subParamField3.setVisible(false);
				this.lowerIndicatorCombo.setSelectedIndex(1);
			}

			break;
		// Code 109 maps to entry 9; the decimal goes into the first parameter field and the
		// integer into the second.
		case 109:
			if (line == 0) {
				this.upperIndicatorCombo.setSelectedIndex(9);
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(false);
				this.paramField1.setText(parameter1B + "");
				this.paramField2.setText(parameter1 + "");
			} else if (line == 1) {
				this.lowerIndicatorCombo.setSelectedIndex(9);
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(false);
				this.subParamField1.setText(parameter1B + "");
				this.subParamField2.setText(parameter1 + "");
			}

			break;
		}
	}

	/**
	 * Shortcut for setIndicatorLevels; the trailing -1 is not read there.
	 */
	public final void setIndicatorValues(int indicator, int line,
			int parameter1, int parameter2, int parameter3) {
		this
				.setIndicatorLevels(indicator, line, parameter1, parameter2,
						parameter3, -1);
	}

	public final void setIndicatorLevels(int indicator, int line,
			int parameter1, int parameter2, int parameter3, int parameter) {
		if (line == 0) {
			this.paramField1.setVisible(false);
			this.paramField2.setVisible(false);
			this.paramField3.setVisible(false);
			switch (indicator) {
			case 101:
				this.upperIndicatorCombo.setSelectedIndex(1);
				break;
			case 102:
				this.upperIndicatorCombo.setSelectedIndex(2);
				break;
			case 103:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(3);
				this.paramField1.setText(parameter1 + "");
				break;
			case 104:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(4);
				this.paramField1.setText(parameter1 + "");
				break;
			case 105:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(5);
				this.paramField1.setText(parameter1 + "");
				break;
			case 106:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(6);
				this.paramField1.setText(parameter1 + "");
				break;
			case 107:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(7);
				this.paramField1.setText(parameter1 + "");
				break;
			case 108:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(8);
				this.paramField2.setVisible(true);
				this.paramField1.setText(parameter1 + "");
				this.paramField2.setText(parameter2 + "");
				break;
			case 110:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(10);
				this.paramField1.setText(parameter1 + "");
				break;
			case 111:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(11);
				this.paramField2.setVisible(true);
				this.paramField1.setText(parameter1 + "");
				this.paramField2.setText(parameter2 + "");
				break;
			// Codes 112 and 129 both select entry 12 and fill all three fields in order.
			case 112:
			case 129:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(12);
				this.paramField1.setText(parameter1 + "");
				this.paramField2.setText(parameter2 + "");
				this.paramField3.setText(parameter3 + "");
				break;
			case 113:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(13);
				this.paramField1.setText(parameter1 + "");
				break;
			case 114:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(14);
				this.paramField1.setText(parameter1 + "");
				break;
			// 115 writes parameter1 into the first level field rather than a parameter field; the
			// lower branch selects 115 without writing a value.
			case 115:
				this.levelField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(15);
				this.levelField1.setText(parameter1 + "");
				break;
			case 116:
				this.upperIndicatorCombo.setSelectedIndex(16);
				break;
			case 117:
				this.upperIndicatorCombo.setSelectedIndex(17);
				break;
			case 118:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(18);
				this.paramField1.setText(parameter1 + "");
				break;
			case 119:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(19);
				this.paramField1.setText(parameter1 + "");
				break;
			// Code 120 writes parameter3 into the second field and parameter2 into the third.
			case 120:
				this.paramField1.setVisible(true);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(20);
				this.paramField1.setText(parameter1 + "");
				this.paramField2.setText(parameter3 + "");
				this.paramField3.setText(parameter2 + "");
				break;
			case 121:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(21);
				this.paramField1.setText(parameter1 + "");
				break;
			case 122:
				this.upperIndicatorCombo.setSelectedIndex(22);
				break;
			case 123:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(23);
				this.paramField2.setVisible(true);
				this.paramField3.setVisible(true);
				this.paramField1.setText(parameter1 + "");
				this.paramField2.setText(parameter2 + "");
				this.paramField3.setText(parameter3 + "");
				break;
			case 124:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(24);
				this.paramField1.setText(parameter1 + "");
				break;
			case 125:
				this.paramField1.setVisible(true);
				this.upperIndicatorCombo.setSelectedIndex(25);
				this.paramField1.setText(parameter1 + "");
				break;
			}

		} else {
			this.subParamField1.setVisible(false);
			this.subParamField2.setVisible(false);
			this.subParamField3.setVisible(false);
			switch (indicator) {
			case 101:
				this.lowerIndicatorCombo.setSelectedIndex(1);
				break;
			case 102:
				this.lowerIndicatorCombo.setSelectedIndex(2);
				break;
			case 103:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(3);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 104:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(4);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 105:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(5);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 106:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(6);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 107:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(7);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 108:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(8);
				this.subParamField1.setText(parameter1 + "");
				this.subParamField2.setText(parameter2 + "");
				break;
			case 110:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(10);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 111:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(11);
				this.subParamField1.setText(parameter1 + "");
				this.subParamField2.setText(parameter2 + "");
				break;
			case 112:
			case 129:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(12);
				this.subParamField1.setText(parameter1 + "");
				this.subParamField2.setText(parameter2 + "");
				this.subParamField3.setText(parameter3 + "");
				break;
			case 113:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(13);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 114:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(14);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 115:
				this.lowerIndicatorCombo.setSelectedIndex(15);
				break;
			case 116:
				this.lowerIndicatorCombo.setSelectedIndex(16);
				break;
			case 117:
				this.lowerIndicatorCombo.setSelectedIndex(17);
				break;
			case 118:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(18);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 119:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(19);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 120:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(20);
				this.subParamField1.setText(parameter1 + "");
				this.subParamField2.setText(parameter3 + "");
				this.subParamField3.setText(parameter2 + "");
				break;
			case 121:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(21);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 122:
				this.lowerIndicatorCombo.setSelectedIndex(22);
				break;
			case 123:
				this.subParamField1.setVisible(true);
				this.subParamField2.setVisible(true);
				this.subParamField3.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(23);
				this.subParamField1.setText(parameter1 + "");
				this.subParamField2.setText(parameter2 + "");
				this.subParamField3.setText(parameter3 + "");
				break;
			case 124:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(24);
				this.subParamField1.setText(parameter1 + "");
				break;
			case 125:
				this.subParamField1.setVisible(true);
				this.lowerIndicatorCombo.setSelectedIndex(25);
				this.subParamField1.setText(parameter1 + "");
				break;
			}
		}
	}

	/**
	 * Paints the flat background, a second-colour band from y 135 to 303 behind the indicator
	 * combos and their fields, and every label text, with each label's baseline a few pixels above
	 * or beside the control rows set in the constructor.
	 */
	public void paintComponent(Graphics g) {
		g.setColor(ChartSettings.cSettingsBackground1);
		g.fillRect(0, 0, this.getBounds().width, this.getBounds().height);

		g.setColor(ChartSettings.cSettingsBackground2);
		g.fillRect(0, 135, this.getBounds().width, 168);

		g.setColor(ChartSettings.cSettingsForeground);

		g.setFont(ChartSettings.fSettingsBig);

		// Labels are read from the resource table on every paint at fixed coordinates: x 130 and
		// 180 line up with the start and end time fields, and y 415, 440 and 465 with the
		// benchmark combos at 400, 425 and 450.
		g.drawString(settings.getResourceString("ch_s1"), 10, 20);
		g.drawString(settings.getResourceString("ch_s9"), 10 + 120, 20);
		g.drawString(settings.getResourceString("ch_s10"), 10 + 120 + 50, 20);

		g.drawString(settings.getResourceString("ch_s2"), 10, 60);
		g.drawString(settings.getResourceString("ch_s12"), 10 + 120, 60);

		g.drawString(settings.getResourceString("ch_s3"), 10, 100);
		g.drawString(settings.getResourceString("ch_s4"), 10 + 120, 100);
		g.drawString(settings.getResourceString("ch_s13"), 10 + 120 + 120, 100);

		g.drawString(settings.getResourceString("ch_s5"), 10, 150);
		g.drawString(settings.getResourceString("ch_s6"), 10, 245);
		g.drawString(settings.getResourceString("ch_s7"), 10, 320);
		g.drawString(settings.getResourceString("ch_s8"), 10, 340);
		g.drawString(settings.getResourceString("ch_bench2"), 10, 415);
		g.drawString(settings.getResourceString("ch_bench3"), 10, 440);
		g.drawString(settings.getResourceString("ch_bench4"), 10, 465);

	}
}
