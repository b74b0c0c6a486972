/*
 * Modal dialog for editing a chart text label. The constructor copies the item's label, sets every
 * control from it and only then registers listeners, so initial values do not fire updates. Each
 * control change runs update, which writes all controls into the copy and refreshes the preview
 * panel. OK or Cancel records the choice and disposes; ensureModel then commits the copy to the
 * item and drawer, or does nothing.
 */
package app.chart;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLayeredPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * The modal editor of a text drawing (type 9): its text, font, alignment and colours, with a
 * preview. The ChartPanel draws the form, and the controls lie over it. The edit works on a copy
 * of the label; ensureModel hands it to the drawing once the dialog is closed with OK.
 */
public class TextStyleDialog extends JDialog implements ActionListener, DocumentListener {
	/**
	 * Shared colours and fonts of the form, static so every dialog uses the same appearance.
	 */
	public static Color paperColor = Color.white;
	public static Color accentColor = new Color(153, 0, 0);
	public static Color panelGrayColor = new Color(239, 239, 239);
	public static Color defaultInkColor = Color.gray;

	/** Fonts of the form, by size 8, 9, 10, 11 and 12. */
	public static Font[] boldFonts = { new Font("Dialog", Font.BOLD, 8), new Font("Dialog", Font.BOLD, 9), new Font("Dialog", Font.BOLD, 10),
			new Font("Dialog", Font.BOLD, 11), new Font("Dialog", Font.BOLD, 12) };
	/**
	 * place gives each control index 3, the 11-point plain font.
	 */
	public static Font[] plainFonts = { new Font("Dialog", Font.PLAIN, 8), new Font("Dialog", Font.PLAIN, 9), new Font("Dialog", Font.PLAIN, 10),
			new Font("Dialog", Font.PLAIN, 11), new Font("Dialog", Font.PLAIN, 12) };

	/**
	 * Caption texts as public statics; textInputLabel is also the dialog title.
	 */
	public static String textInputLabel = "Text";
	public static String previewLabel = "Preview";
	public static String fontNameLabel = "Font";
	public static String colorsLabel = "Colours";
	public static String sizeLabel = "Size";
	public static String alignmentLabel = "Alignment";
	public static String fontLabel = "Text";
	public static String backgroundLabel = "Background";
	public static String borderLabel = "Border";
	private static final String[] ALIGNMENT_NAMES = { "left", "centre", "right" };
	/**
	 * COLOR_NAMES and COLORS are parallel by index; index 0 is null, meaning no colour.
	 */
	private static final String[] COLOR_NAMES = { "none", "black", "white", "red", "green", "blue", "yellow", "gray" };
	private static final Color[] COLORS = { null, Color.black, Color.white, Color.red, new Color(0, 128, 0), Color.blue, Color.yellow, Color.gray };
	private static final String[] FONT_NAMES = { "Dialog", "SansSerif", "Serif", "Monospaced" };
	/**
	 * Parallel to ALIGNMENT_NAMES: left, centre and right store 0, 2 and 3.
	 */
	private static final int[] ALIGNMENTS = { 0, 2, 3 };

	private LineDrawer drawer;
	private ChartLine item;
	private TextLabel label;
	/**
	 * Set only by the OK or Cancel button; ensureModel commits nothing while it is false.
	 */
	private boolean confirmed = false;
	private ChartPanel form;
	private JTextArea textArea = new JTextArea();
	private JComboBox fontBox = new JComboBox(FONT_NAMES);
	private JComboBox sizeBox = new JComboBox();
	private JComboBox alignmentBox = new JComboBox(ALIGNMENT_NAMES);
	private JComboBox foregroundBox = new JComboBox(COLOR_NAMES);
	private JComboBox backgroundBox = new JComboBox(COLOR_NAMES);
	private JComboBox borderBox = new JComboBox(COLOR_NAMES);
	private JButton okButton = new JButton("OK");
	private JButton cancelButton = new JButton("Cancel");

	public TextStyleDialog(LineDrawer drawer, ChartLine item) {
		super((java.awt.Frame) SwingUtilities.getAncestorOfClass(java.awt.Frame.class, drawer.canvas), textInputLabel, true);
		this.drawer = drawer;
		this.item = item;
		// The edits go to this copy, so Cancel leaves item's own label untouched.
		label = new TextLabel(item);
		form = new ChartPanel(this);
		form.label = label;
		setContentPane(form);
		setResizable(false);

		for (int size = 8; size <= 24; size++)
			sizeBox.addItem(String.valueOf(size));
		fontBox.setSelectedItem(label.font.getName());
		sizeBox.setSelectedItem(String.valueOf(label.font.getSize()));
		// Inverse of ALIGNMENTS: a stored 2 selects index 1 (centre), 3 or more selects right, and
		// anything else selects left.
		alignmentBox.setSelectedIndex(label.alignment >= 3 ? 2 : label.alignment == 2 ? 1 : 0);
		foregroundBox.setSelectedIndex(indexOf(label.foreground));
		backgroundBox.setSelectedIndex(indexOf(label.background));
		borderBox.setSelectedIndex(indexOf(label.border));
		textArea.setText(label.text);

		place(sizeBox, 100, 56);
		place(alignmentBox, 100, 81);
		place(fontBox, 100, 106);
		place(foregroundBox, 290, 56);
		place(backgroundBox, 290, 81);
		place(borderBox, 290, 106);
		place(textArea, 10, 155);
		textArea.setSize(360, 74);
		place(okButton, 200, 352);
		place(cancelButton, 290, 352);
		// Added after setText, so filling the text area above does not trigger update.
		textArea.getDocument().addDocumentListener(this);
		pack();
	}

	/**
	 * Fixed-size absolute placement on the palette layer above the form; combo boxes and buttons
	 * get this dialog as action listener.
	 */
	private void place(JComponent c, int x, int y) {
		c.setBounds(x, y, 80, 20);
		c.setFont(plainFonts[3]);
		getLayeredPane().add(c, JLayeredPane.PALETTE_LAYER);
		if (c instanceof JComboBox)
			((JComboBox) c).addActionListener(this);
		else if (c instanceof JButton)
			((JButton) c).addActionListener(this);
	}

	/**
	 * Starts at 1 to skip the null entry, so null or an unlisted colour gives 0, the "none" entry.
	 */
	private static int indexOf(Color c) {
		for (int i = 1; i < COLORS.length; i++) {
			if (COLORS[i].equals(c))
				return i;
		}
		return 0;
	}

	/** Takes the controls into the label and redraws the preview. */
	private void update() {
		label.text = textArea.getText();
		// Only name and size come from the controls; the style of the current font is kept.
		label.font = new Font((String) fontBox.getSelectedItem(), label.font.getStyle(), Integer.parseInt((String) sizeBox.getSelectedItem()));
		label.alignment = ALIGNMENTS[alignmentBox.getSelectedIndex()];
		// Text colour cannot be "none": the null entry becomes black, while background and border
		// may stay null.
		label.foreground = COLORS[foregroundBox.getSelectedIndex()] == null ? Color.black : COLORS[foregroundBox.getSelectedIndex()];
		label.background = COLORS[backgroundBox.getSelectedIndex()];
		label.border = COLORS[borderBox.getSelectedIndex()];
		form.updateLabel(label);
	}

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton || e.getSource() == cancelButton) {
			// Both buttons close the dialog; only OK marks the edit for commit.
			confirmed = e.getSource() == okButton;
			dispose();
		} else {
			update();
		}
	}

	public void insertUpdate(DocumentEvent e) {
		update();
	}

	public void removeUpdate(DocumentEvent e) {
		update();
	}

	public void changedUpdate(DocumentEvent e) {
	}

	/**
	 * After OK: the drawing gets the edited label, and a new drawing with text joins the drawer's
	 * items. After Cancel nothing changes.
	 */
	public void ensureModel() {
		if (!confirmed)
			return;
		// Reads the controls once more so the committed label matches their final state.
		update();
		item.label = label;
		// A drawing already listed is only updated, while a new one joins only when its text is
		// not empty.
		if (!drawer.items.contains(item) && label.text.length() > 0)
			drawer.items.addElement(item);
		drawer.canvas.repaint();
	}
}
