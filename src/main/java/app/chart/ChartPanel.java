/*
 * Paints a fixed 380x380 text-style dialog panel: a header, grey strips and data cells, captions
 * read from TextStyleDialog's static fields, and a white preview area at (1,253) sized 378x91.
 * paint redraws everything and draws the label field into the preview. updateLabel redraws only
 * the preview, through an off-screen buffer, for the label it is given. Both paths use the static
 * drawLabel, which centres the label box in preview-local coordinates and writes the measured size
 * back into the label.
 */
package app.chart;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.JPanel;

class ChartPanel extends JPanel {

	// custom coloring
	private Color titleColor = new Color(153, 0, 0);

	private Color gridColor = new Color(204, 204, 204);

	private Color footerColor = new Color(226, 226, 226);

	/**
	 * Off-screen image the size of the preview area, created on the first updateLabel call and
	 * reused after that.
	 */
	private Image buffer;

	private Graphics bufferGraphics;

	/**
	 * Label that paint draws; updateLabel draws its argument without storing it here.
	 */
	public TextLabel label = null;

	private TextStyleDialog parent;

	ChartPanel(TextStyleDialog parent) {
		this.parent = parent;
		// Fixed size, matching getPreferredSize and every hard-coded coordinate in paint.
		setSize(380, 380);
		setBackground(Color.white);
	}

	public Dimension getPreferredSize() {
		return new Dimension(380, 380);
	}

	public void paint(Graphics g) {

		// dialog header
		g.setColor(TextStyleDialog.paperColor);
		g.fillRect(0, 0, 380, 29);
		g.setFont(TextStyleDialog.boldFonts[3]);
		g.setColor(TextStyleDialog.accentColor);
		g.drawString(TextStyleDialog.textInputLabel, 10, 21);

		// draw the grid
		g.setColor(gridColor);
		// Grey strips 18 pixels high at y 29, 132 and 234; the top strip is split at x 196 to 198,
		// which leaves a 2-pixel gap between two columns.
		g.fillRect(0, 29, 196, 18);
		g.fillRect(198, 29, 182, 18);
		g.fillRect(0, 132, 380, 18);
		g.fillRect(0, 234, 380, 18);

		// grid data cells
		g.setColor(TextStyleDialog.panelGrayColor);
		g.fillRect(0, 48, 196, 82);
		g.fillRect(198, 48, 182, 82);
		g.fillRect(0, 151, 380, 82);

		// draw status bar component
		g.drawLine(0, 344, 380, 344);
		g.setColor(footerColor);
		g.fillRect(0, 346, 380, 34);

		// top edge shadow
		g.setColor(TextStyleDialog.defaultInkColor);
		// A dark line over a black line gives a two-pixel shadow under the header; the lines at
		// 131 and 233 close the upper sections.
		g.drawLine(0, 27, 380, 27);
		g.setColor(Color.black);
		g.drawLine(0, 28, 380, 28);
		g.drawLine(0, 131, 380, 131);
		g.drawLine(0, 233, 380, 233);
		g.drawRect(0, 0, 379, 379);

		// labels
		g.drawString(TextStyleDialog.textInputLabel, 10, 146);
		g.drawString(TextStyleDialog.previewLabel, 10, 248);
		g.drawString(TextStyleDialog.fontNameLabel, 10, 43);
		g.drawString(TextStyleDialog.colorsLabel, 205, 43);

		g.setFont(TextStyleDialog.plainFonts[3]);
		g.drawString(TextStyleDialog.sizeLabel, 10, 70);
		g.drawString(TextStyleDialog.alignmentLabel, 10, 95);
		g.drawString(TextStyleDialog.fontLabel, 205, 70);
		g.drawString(TextStyleDialog.backgroundLabel, 205, 95);
		g.drawString(TextStyleDialog.borderLabel, 205, 120);

		// create moves the origin to the preview area and clips to it, so drawLabel draws relative
		// to (1,253) and stays inside; disposing the copy leaves g usable.
		Graphics previewGraphics = g.create(1, 253, 378, 91);
		previewGraphics.setColor(Color.white);
		previewGraphics.fillRect(0, 0, 378, 91);
		drawLabel(previewGraphics, label);
		previewGraphics.dispose();

	} // paint

	public void updateLabel(TextLabel label) {

		// check update buffer
		if (buffer == null) {
			buffer = createImage(378, 91);
			bufferGraphics = buffer.getGraphics();
		}

		// get graphics handle
		Graphics g = getGraphics();
		// getGraphics returns null while the panel is not displayable, and then nothing is drawn.
		if ((bufferGraphics == null) || (g == null))
			return;

		// update buffer
		bufferGraphics.setColor(Color.white);
		// Clearing to white first stops the previous label's pixels from showing through.
		bufferGraphics.fillRect(0, 0, 378, 91);

		drawLabel(bufferGraphics, label);

		// show buffer
		g.drawImage(buffer, 1, 253, null);
		// Same offset as the preview in paint; the handle from getGraphics is released here.
		g.dispose();

	} // updateLabel

	/**
	 * Precondition: label.text and label.font are non-null. A null label or empty text returns
	 * before any drawing, and textWidth/textHeight are then left unchanged.
	 */
	public static void drawLabel(Graphics g, TextLabel label) {

		// draw centered label
		int text_x = 2; // calculated
		int text_y = 2; // calculated

		// check null label
		if ((label == null) || (label.text.length() <= 0))
			return;

		// break current text
		int lineCount = 1; // default

		// set font
		g.setFont(label.font);

		// count aligning lines
		for (int i = 0; i < label.text.length(); i++)
			if (label.text.charAt(i) == '\n')
				lineCount++;

		// compute size of label
		int boxWidth = 10;
		// A multi-line width is the widest segment, starting from 10, so all-narrow lines still
		// give 10; a single line uses its exact width.
		if (lineCount > 1) {

			// Segments end at each '\n'; the text after the last newline is measured after the
			// loop. For example, "ab\ncd" measures "ab" and then "cd".
			int newLine = label.text.indexOf('\n', 0);
			int start = 0;
			int boxHeight = 10;

			while (newLine != -1) {
				int stringWidth = g.getFontMetrics().stringWidth(label.text.substring(start, newLine));
				if (boxWidth < stringWidth)
					boxWidth = stringWidth;
				start = newLine+1;
				newLine = label.text.indexOf('\n', start);
			}

			// count last string width
			int stringWidth = g.getFontMetrics().stringWidth(label.text.substring(start, label.text.length()));
			if (boxWidth < stringWidth)
				boxWidth = stringWidth;

		} else
			boxWidth = g.getFontMetrics().stringWidth(label.text);

		// update coords, centering the box around (190, 45)
		text_x = 190 - boxWidth / 2;
		// Centres the box on (190,45): with boxWidth 100, two lines, font size 11 and padding 3,
		// text_x = 190 - 50 = 140 and text_y = 45 - (2*14)/2 = 31.
		text_y = 45 - (lineCount * (label.font.getSize() + label.padding)) / 2;

		// draw background
		if (label.background != null) {
			g.setColor(label.background);
			// Height is fontSize*lines + 3*padding and width is boxWidth + 2*padding; in the
			// example above this gives 31 by 106.
			g.fillRect(text_x, text_y, boxWidth + label.padding + label.padding, label.font.getSize() * lineCount + label.padding + label.padding + label.padding);
		}

		// set text color
		g.setColor(label.foreground);

		// draw multi-line text
		if (lineCount > 1) {

			int newLine = 0;
			newLine = label.text.indexOf('\n', newLine);
			int start = 0;
			int nLine = 1;
			int stringWidth = 0;

			while (newLine != -1) {

				// get segment width
				stringWidth = g.getFontMetrics().stringWidth(label.text.substring(start, newLine));

				// Alignment 2 centres, any value above 2 aligns right, and 0 or 1 aligns left. A
				// zero-width segment draws nothing but still advances nLine, so blank lines keep
				// their height.
				if ((label.alignment > 1) && (stringWidth > 0)) {

					// A centred segment starts at boxWidth/2 - stringWidth/2 inside the box, 1
					// pixel further right than left-aligned text.
					if (label.alignment == 2) {
						// center text and underline
						if (label.underlined)
							g.drawLine(text_x + 1 + label.padding + (boxWidth / 2 - stringWidth / 2), text_y + label.padding + 1
									+ label.font.getSize() * (nLine), text_x + 1 + label.padding + (boxWidth / 2 + stringWidth / 2), text_y + label.padding + 1
									+ label.font.getSize() * (nLine));
						// center text                     
						g.drawString(label.text.substring(start, newLine), text_x + 1 + label.padding + (boxWidth / 2 - stringWidth / 2), text_y + label.padding
								+ label.font.getSize() * (nLine++));
					} else { // align right
							 // right align and underline
						if (label.underlined)
							g.drawLine(text_x + label.padding + boxWidth - stringWidth, text_y + label.padding + 1 + label.font.getSize() * (nLine), text_x + 2 + boxWidth, text_y
									+ label.padding + 1 + label.font.getSize() * (nLine));
						// right align text 
						g.drawString(label.text.substring(start, newLine), text_x + label.padding + boxWidth - stringWidth, text_y + label.padding + label.font.getSize()
								* (nLine++));
					}
				}
				// align left
				else if (stringWidth > 0) {
					// underline
					if (label.underlined)
						g.drawLine(text_x + label.padding, text_y + label.padding + 1 + label.font.getSize() * (nLine), text_x + label.padding + stringWidth, text_y + label.padding
								+ 1 + label.font.getSize() * (nLine));
					// left align text
					g.drawString(label.text.substring(start, newLine), text_x + label.padding, text_y + label.padding + label.font.getSize() * (nLine++));
				} else
					// empty line
					nLine++;

				// update next coords
				start = newLine + 1;
				newLine = label.text.indexOf('\n', start);
			}

			// draw last string
			int length = label.text.length();
			// The last segment uses nLine without incrementing it, since no line follows.
			stringWidth = g.getFontMetrics().stringWidth(label.text.substring(start, length));
			if ((label.alignment > 1) && (stringWidth > 0)) {

				if (label.alignment == 2) {
					// center text and underline
					if (label.underlined)
						g.drawLine(text_x + label.padding + 1 + (boxWidth / 2 - stringWidth / 2), text_y + label.padding + 1 + label.font.getSize() * (nLine), text_x + 1
								+ label.padding + (boxWidth / 2 + stringWidth / 2), text_y + label.padding + 1 + label.font.getSize() * (nLine));
					// center text
					g.drawString(label.text.substring(start, length), text_x + 1 + label.padding + (boxWidth / 2 - stringWidth / 2), text_y + label.padding
							+ label.font.getSize() * (nLine));
				} else { // align right
						 // right align and underline
					if (label.underlined)
						g.drawLine(text_x + label.padding + boxWidth - stringWidth, text_y + label.padding + 1 + label.font.getSize() * (nLine), text_x + label.padding + boxWidth, text_y
								+ label.padding + 1 + label.font.getSize() * (nLine));
					// right align text 
					g.drawString(label.text.substring(start, length), text_x + label.padding + boxWidth - stringWidth, text_y + label.padding + label.font.getSize() * (nLine));
				}
			}
			// align left
			else if (stringWidth > 0) {
				// underline                
				if (label.underlined)
					g.drawLine(text_x + label.padding, text_y + label.padding + 1 + label.font.getSize() * (nLine), text_x + label.padding + stringWidth, text_y + label.padding
							+ 1 + label.font.getSize() * (nLine));
				// left align text
				g.drawString(label.text.substring(start, length), text_x + label.padding, text_y + label.padding + label.font.getSize() * (nLine));
			}

		}
		// draw single-line text
		else {
			// Alignment is not consulted here; the text starts at text_x + padding, and the box is
			// centred on its exact width.
			int stringWidth = g.getFontMetrics().stringWidth(label.text);

			if (stringWidth > 0) {
				// underline                
				if (label.underlined)
					g.drawLine(text_x + label.padding, text_y + label.padding + 1 + label.font.getSize(), text_x + label.padding + stringWidth, text_y + label.padding + 1
							+ label.font.getSize());
				// draw text
				g.drawString(label.text, text_x + label.padding, text_y + label.padding + label.font.getSize());
			}
		}

		// update last text measure
		label.textHeight = label.font.getSize() * lineCount + label.padding + label.padding + label.padding;
		// The measured size is stored on the label at each draw, so callers can read the drawn box
		// size.
		label.textWidth = boxWidth + label.padding + label.padding;

		// border
		if (label.border != null) {
			g.setColor(label.border);
			// The border is drawn last, over the text, using the sizes just stored.
			g.drawRect(text_x, text_y, label.textWidth, label.textHeight);
		}

	} // drawLabel

}
