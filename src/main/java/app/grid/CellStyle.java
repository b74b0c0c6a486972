package app.grid;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.Serializable;

/**
 * Cell (or grid) style
 * Used to specify the style to be used for a portion of a grid
 * so that many items can be set in one call.
 */
public class CellStyle implements Serializable, Cloneable {
    
	/**
	 * Serial Version UID.
	 */
	static final long serialVersionUID = 8439969860223502837L;

	/**
	 * A null field, or a zero flags or limit, counts as unset, and merge falls through to the next
	 * style for it.
	 */
	Font font = null;
    Color foreground = null;
    Color background = null;
    int flags = 0;		// Alignment
    int limit = 0;
    String labels[] = null;
    /**
     * These are not serialized. After deserialization, metrics can only be rebuilt once component
     * is set again.
     */
    transient FontMetrics metrics = null;
    transient Component component = null;
    transient Font savedFont = null;
    transient Color savedColor = null;

    /**
     * Create a new cell style.  No limit.
     */
    public CellStyle (Component component, Font font,
		Color foreground, Color background, int flags) {
	this.font = font;
	// Metrics exist only when both font and component are given. Until then the text measure
	// getters return 0.
	if (this.font != null && component != null) {
	    metrics = component.getFontMetrics(this.font);
	}
	else metrics = null;
	this.foreground = foreground;
	this.background = background;
	this.flags = flags;
	this.component = component;
	this.limit = 0;
    }
    /**
     * Create a new style with a limit.
     */
    public CellStyle (Component component, Font font,
		Color foreground, Color background, int flags, int limit) {
	this(component, font, foreground, background, flags);
	this.limit = limit;
    }
    /**
     * Create a new style with a limit and labels.
     */
    public CellStyle (Component component, Font font,
		Color foreground, Color background, int flags,
		int limit, String args[]) {
	this(component, font, foreground, background, flags);
	this.limit = limit;
	this.labels = args;
    }
    protected void finalize() {
	font = null;
	metrics = null;
	foreground = null;
	background = null;
	component = null;
	labels = null;
    }
    /**
     * The font is rebuilt from name, style and size only. Color(int) ignores the alpha byte, so
     * the copied colors are opaque. The labels array is new, but the strings and the component are
     * shared.
     */
    public synchronized Object clone() {
	String new_labels[] = null;
	int lim = 0, flags = 0;
	Font f = null;
	Color bg = null, fg = null;

	if (this.font != null) {
	    f = new Font(this.font.getName(), this.font.getStyle(),
		this.font.getSize());
	}
	if (background != null) {
	    bg = new Color(background.getRGB());
	}
	if (foreground != null) {
	    fg = new Color(foreground.getRGB());
	}
	if (this.flags != 0) flags = this.flags;
	if (this.limit != 0) lim = this.limit;
	if (this.labels != null) {
	    new_labels = new String[this.labels.length];
	    for (int i=0; i<this.labels.length; i++)
		new_labels[i] = this.labels[i];
	}
	return new CellStyle(component, f, fg, bg, flags, lim, new_labels);
    }
    /**
     * Get height of text
     */
    public final int getHeight() {
	return metrics != null ? metrics.getHeight() : 0;
    }
    /**
     * Get ascent of text
     */
    public final int getAscent() {
	return metrics != null ? metrics.getAscent() : 0;
    }
    /**
     * Get descent of text
     */
    public final int getDescent() {
	return metrics != null ? metrics.getDescent() : 0;
    }
    /**
     * Get leading of text
     */
    public final int getLeading() {
	return metrics != null ? metrics.getLeading() : 0;
    }
    /**
     * Get font used with grids that use this style
     */
    public final Font getFont() {
	return font;
    }
    /**
     * Set font used with this grid.
     */
    public final void setFont(Font f) {
	// component must be set when f is non-null. A null font keeps the previous metrics.
	font = f;
	if (font != null) metrics = component.getFontMetrics(font);
    }
    /**
     * Builds metrics lazily, which needs component whenever font is set.
     */
    public final FontMetrics getFontMetrics() {
	if (metrics == null) {
	    if (font != null) metrics = component.getFontMetrics(font);
	}
	return metrics;
    }
    public final int getFlags() {
	return flags;
    }
    /**
     * Set flags of this CellStyle
     */
    public final void setFlags(int v) {
	flags = v;
    }
    /**
     * Get limit
     */
    public final int getLimit() {
	return limit;
    }
    public final void setLimit(int v) {
	limit = v;
    }
    /**
     * Get default color used for foreground with grids that use this style.
     */
    public final Color getForeground() {
	return foreground;
    }
    /**
     * Set default color used for foreground with all grids that use this style
     */
    public final void setForeground(Color c) {
	foreground = c;
    }
    /**
     * Get default color used for background with all grids that use this style
     */
    public final Color getBackground() {
	return background;
    }
    /**
     * Set background of cell style.
     */
    public final void setBackground(Color c) {
	background = c;
    }
    /**
     * Set labels
     */
    public final void setLabels(String strs[]) {
	labels = strs;
    }
    public final String[] getLabels() {
	return labels;
    }
    /**
     * Save the font and color of the graphics context.
     */
    public final void saveState(Graphics g) {
	// Holds only one saved state, so a second save before a restore replaces the first.
	savedFont = g.getFont();
	savedColor = g.getColor();
    }
    /**
     * Restore the saved Graphics settings.
     */
    public final void restoreState(Graphics g) {
	// Call after saveState, because until then the saved font and color are null.
	g.setFont(savedFont);
	g.setColor(savedColor);
    }
    /**
     * Get the component this style is associated with.
     */
    final Component getComponent() {
	return component;
    }
    /**
     * Set the component this CellStyle is associated with.
     */
    public final void setComponent(Component c) {
	// c must be non-null when a font is set, because metrics are recomputed for c.
	component = c;
	if (font != null) metrics = component.getFontMetrics(font);
    }
    /**
     * Return a copy of merged cellstyles.  i.e., top will be merged
     * with middle which will be merged with bottom -- in decreasing order
     * to each other.
     */
    final CellStyle merge(CellStyle bot, CellStyle mid, CellStyle top) {
	// Each attribute comes from the first of top, mid, bot and this style that sets it. The result
	// uses this style's component, and labels arrays are shared. With all three inputs null, this
	// style itself is returned, not a copy.
	if (top != null || mid != null || bot != null) {
	    Font f = null;
	    Color bg = null, fg = null;
	    String hs[] = null;
	    int flags = 0, limit = 0;

	    if (top != null && top.font != null) f = top.font;
	    else if (mid != null && mid.font != null) f = mid.font;
	    else if (bot != null && bot.font != null) f = bot.font;
	    else f = font;

	    if (top != null && top.background != null) bg = top.background;
	    else if (mid != null && mid.background != null) bg = mid.background;
	    else if (bot != null && bot.background != null) bg = bot.background;
	    else bg = background;

	    if (top != null && top.foreground != null) fg = top.foreground;
	    else if (mid != null && mid.foreground != null) fg = mid.foreground;
	    else if (bot != null && bot.foreground != null) fg = bot.foreground;
	    else fg = foreground;

	    // Flags are taken whole, not combined: top LEFT with mid WRAP_FLAG_ALT yields just LEFT.
	    if (top != null && top.flags != 0) flags = top.flags;
	    else if (mid != null && mid.flags != 0) flags = mid.flags;
	    else if (bot != null && bot.flags != 0) flags = bot.flags;
	    else flags = this.flags;

	    if (top != null && top.limit != 0) limit = top.limit;
	    else if (mid != null && mid.limit != 0) limit = mid.limit;
	    else if (bot != null && bot.limit != 0) limit = bot.limit;
	    else limit = this.limit;


	    if (top != null && top.labels != null) hs = top.labels;
	    else if (mid != null && mid.labels != null) hs = mid.labels;
	    else if (bot != null && bot.labels != null) hs = bot.labels;
	    else hs = labels;

	    return new CellStyle(component, f, fg, bg, flags, limit, hs);
	}
	else return this;
    }
}
