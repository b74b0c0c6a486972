/*
 * Loads a small local HTML file into HTMLPanel, waits for its text to appear, then paints the
 * panel to check that the heading is drawn.
 */
package isg.lib;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.text.Document;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HTMLPanelTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void setPageShowsThePage() throws Exception {
		File page = dir.newFile("body.html");
		Files.write(page.toPath(), "<html><body><h1>SAP beats estimates</h1></body></html>".getBytes());
		HTMLPanel panel = new HTMLPanel();
		panel.setPage(page.toURI().toURL().toString());
		Document doc = panel.getEditPane().getDocument();
		// Waits up to 50 rounds of 100 ms, about 5 seconds, for the page to arrive. The document
		// is fetched again each round, since the pane may hold a new one once the page has loaded.
		for (int i = 0; i < 50 && doc.getLength() == 0; i++) {
			Thread.sleep(100);
			doc = panel.getEditPane().getDocument();
		}
		assertEquals("SAP beats estimates", doc.getText(0, doc.getLength()).trim());

		panel.setSize(300, 100);
		panel.doLayout();
		// The viewport is laid out too, so the pane inside it has a size before painting.
		panel.getViewport().doLayout();
		BufferedImage img = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		panel.paint(img.getGraphics());
		assertTrue(GridModelTest.hasInk(img, new Rectangle(4, 4, 250, 30), Color.white));
	}
}
