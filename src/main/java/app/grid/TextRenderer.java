/*
 * Draws a string inside a rectangle in one of three ways: as one aligned line, as wrapped lines,
 * or as a single line cut short with "...". drawText picks the mode from the flags word and masks
 * the word down to its alignment bits. Every mode ends in drawAlignedLine, which places the text
 * horizontally at a given baseline. findLineBreak decides where each wrapped line ends, and
 * countLines repeats the wrapping loop without drawing.
 */
package app.grid;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;

public class TextRenderer {
    static final public void drawAlignedLine(Graphics g, String str,
    					Rectangle inside, int align,
					FontMetrics fm, int y, boolean underlined)
    {
	int w;

	w = fm.stringWidth(str);
	switch (align) {
	case GridCellRenderer.LEFT:
	    g.drawString(str, inside.x, y);
	    if (underlined && w>0)
		g.drawLine(inside.x, y+1, inside.x+w, y+1);
	    break;
	case GridCellRenderer.CENTER:
	    // Centres the text by splitting the spare width evenly, e.g. a width of 100 and text 40
	    // wide starts at inside.x + 30; the underline runs one pixel below the baseline across the
	    // text width.
	    g.drawString(str, inside.x + (inside.width -w)/2, y);
	    if (underlined && w>0)
		g.drawLine(inside.x + (inside.width -w)/2, y+1,
			  inside.x + (inside.width -w)/2 + w, y+1);
	    break;
	case GridCellRenderer.RIGHT:
	    g.drawString(str, inside.x + (inside.width -w), y);
	    if (underlined && w>0)
		g.drawLine(inside.x + (inside.width -w), y+1,
			  inside.x + (inside.width -w) + w, y+1);
	    break;
	case GridCellRenderer.SPLIT:
	    int linefeed;
	    // Only the first marker splits the text; any later marker stays in the right part and is
	    // drawn as text.
	    if ((linefeed = str.indexOf(GridCellRenderer.SPLIT_MARKER)) >=0) {
		String l_part, r_part;
		l_part = str.substring(0, linefeed);
		r_part = str.substring(linefeed +
						GridCellRenderer.SPLIT_MARKER.length());
		drawAlignedLine(g, l_part, inside,
				    GridCellRenderer.LEFT, fm, y, underlined);
		drawAlignedLine(g, r_part, inside,
				    GridCellRenderer.RIGHT, fm, y, underlined);
	    }
	    else {
		drawAlignedLine(g, str, inside,
					GridCellRenderer.CENTER, fm, y, underlined);
	    }
	    break;
	}
    }
    static final public void drawAligned(Graphics g, String str,
					 Rectangle inside,
					 int align,
					 FontMetrics fm,
					 int y)
    {
	drawAlignedLine(g, str, inside, align, fm, y, false);
    }
    static final public void drawWrapped(Graphics g, String str, 
					 Rectangle inside,
					 int flags,
					 FontMetrics fm,
					 boolean underlined)
    {
	int did_height, chunk, start;
	String buffer = null;
	int line;

	did_height = 0; line = 1; start = 0;
	// Optimization
	if (fm.stringWidth(str) <= inside.width &&
				str.indexOf('\n') == -1 && str.indexOf('\r') == -1) {
	    drawAlignedLine(g, str, inside, flags&GridCellRenderer.ALIGN_MASK,
				fm, inside.y + fm.getAscent() - 1, underlined);
	    return;
	}
	// Stops once the lines drawn reach the rectangle's height, though a line begun just above the
	// bottom may run past it.
	while (start < str.length() && did_height < inside.height) {
	    chunk = findLineBreak(fm, str, start, inside.width);
	    // Nothing can be drawn
	    if (chunk == start) break;
	    if (str.charAt(chunk-1) == '\n' || str.charAt(chunk-1)=='\r') {
		buffer = str.substring(start, chunk-1);
	    }
	    else {
		buffer = str.substring(start, chunk);
	    }
	    // Line n has its baseline at inside.y + ascent + height*(n-1) - 1, so lines sit one font
	    // height apart.
	    drawAlignedLine(g, buffer, inside, flags, fm,
				    inside.y + fm.getAscent() +fm.getHeight()*(line-1) - 1,
				    underlined);
	    did_height += fm.getHeight();
	    /* skip over space */
	    if (chunk < str.length() && str.charAt(chunk)==' ') {
		start = chunk+1;
	    }
	    else {
		start = chunk;
	    }
	    line++;
	}
    }
    static final public void drawWrappedDefault(Graphics g, String str, 
					 Rectangle inside,
					 int flags,
					 FontMetrics fm)
    {
	drawWrapped(g, str, inside, flags, fm, false);
    }
    static final public void drawTruncated(Graphics g, String str, 
					   Rectangle inside,
					   int flags,
					   FontMetrics fm,
					   int y,
					   boolean underlined)
    {
	// If the width of the string is larger than the rectangle we are
	// supposed to draw on...
	if (fm.stringWidth(str) > inside.width) {
	    int s_width = inside.width;
	    int ell_w = fm.stringWidth("...");

	    if (s_width <= ell_w) {
		drawAlignedLine(g, "...", inside,
				    flags&GridCellRenderer.ALIGN_MASK, fm, y, underlined);
	    }
	    /* Display */
	    else {
		int start = 0, end = 0, suboff;
		// The prefix grows while it plus its next character stays narrower than the width minus
		// the ellipsis width, which leaves room for the appended "...".
		int limit = s_width - ell_w;

		suboff = str.length();
		while (end < suboff &&
			fm.stringWidth(str.substring(start, end+1)) < limit) {
		    end++;
		}
		drawAlignedLine(g, str.substring(start, end)+
							"...",
				inside,
				flags&GridCellRenderer.ALIGN_MASK,
				fm, y, underlined);
	    }
	}
	/* Or if it isn't too big, just draw aligned */
	else {
	    drawAlignedLine(g, str, inside, flags&GridCellRenderer.ALIGN_MASK,
				fm, y, underlined);
	}
    }
    static final public void drawTruncatedDefault(Graphics g, String str, 
					   Rectangle inside,
					   int flags,
					   FontMetrics fm,
					   int y)
    {
	drawTruncated(g, str, inside, flags, fm, y, false);
    }
    static final public void drawText(Graphics g, String str, 
				      Rectangle inside,
				      int flags,
				      FontMetrics fm,
				      boolean underlined)
    {
	// Wrapping is tested first, so a flags word with both the wrap bit and the truncate bit set
	// wraps.
	if ((flags&GridCellRenderer.WRAP_FLAG_ALT) != 0) {
	    drawWrapped(g, str, inside, flags&GridCellRenderer.ALIGN_MASK,
				    fm, underlined);
	}
	else if ((flags&GridCellRenderer.TRUNCATE_FLAG) != 0) {
	    drawTruncated(g, str, inside, flags&GridCellRenderer.ALIGN_MASK,
					fm, (inside.y + fm.getAscent() - 1), underlined);
	}
	else {
	    drawAlignedLine(g, str, inside, flags&GridCellRenderer.ALIGN_MASK,
				fm, (inside.y + fm.getAscent() - 1), underlined);
	}
    }
    static final public void drawTextDefault(Graphics g, String str, 
				      Rectangle inside,
				      int flags,
				      FontMetrics fm)
    {
	drawText(g, str, inside, flags, fm, false);
    }
    static final int findLineBreak(FontMetrics fm, String str, int start, int width)
    {
	int end = start, cl;

	cl = str.length();

	// Grows the line while the next character is not '\n' and the text through it is strictly
	// narrower than width, so text exactly as wide as width is not taken whole.
	while (end<cl &&
		    str.charAt(end) != '\n' &&
		    fm.stringWidth(str.substring(start, end+1)) < width) {
	    end++;
	}
	/* If the line did not reach the end, back up to a word break
	   or take a paragraph break.
	 */
	if (end < cl) {
	    if (str.charAt(end)=='\n') { /* Take the break */
		end++; /* Point to here */
	    }
	    else {
		/* a really wide string placed amid tiny strings */
		if (end == start) end = start + 1;
		// Backs up to the last space in the fitted span, e.g. if "hello wo" of "hello world" fits,
		// end becomes 5, the caller draws "hello" and resumes at "world"; if that space is the
		// span's first character, the result equals start and callers stop.
		if (end<cl &&
			str.substring(start, end).lastIndexOf(' ') >=0) {
		    end = start + str.substring(start, end).lastIndexOf(' ');
		}
	    }
	}
	return end;
    }
    static final int countLines(FontMetrics fm, String str, int width)
    {
	int lines = 0;
	int start = 0, chunk;
	String buffer = null;

	// Optimization
	if (width <= 0) return 1;
	if (fm.stringWidth(str) <= width && str.indexOf('\n') == -1 && str.indexOf('\r') == -1)
	    return 1;

	// Uses the same break and space-skipping steps as drawWrapped with no height limit, so for
	// positive widths the count matches the lines drawWrapped would draw given enough height; the
	// result is at least 1.
	while (start < str.length()) {
	    chunk = findLineBreak(fm, str, start, width);
	    // Nothing can be drawn
	    if (chunk == start) break;
	    if (str.charAt(chunk-1) == '\n' || str.charAt(chunk-1) == '\r') {
		buffer = str.substring(start, chunk-1);
	    }
	    else {
		buffer = str.substring(start, chunk);
	    }
	    /* skip over space */
	    if (chunk < str.length() && str.charAt(chunk)==' ') {
		start = chunk+1;
	    }
	    else {
		start = chunk;
	    }
	    lines++;
	}
	return (lines>0) ? lines : 1;
    }
}
