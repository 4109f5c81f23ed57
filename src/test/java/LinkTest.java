/*
 * Clicks several heights in the footer band at x 100, then sends an OSC message that has the
 * sketch count a remote as connected, clicks once more, and compares the lines in
 * /tmp/gnome-open.txt with three links in order.
 */
import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Test;

/** The footer's links, clicked in the bottom-left 200 px, open through the browser stand-in. */
public class LinkTest {

	@Test
	public void footerBandsOpenTheirLinks() throws Exception {
		Path opened = Paths.get("/tmp/gnome-open.txt");
		// Deleting the file first means only this run's clicks can fill it.
		Files.deleteIfExists(opened);
		Sketch sketch = new Sketch();
		int h = sketch.floating.height;
		sketch.click(100, h - 75);
		sketch.click(100, h - 50);
		sketch.click(100, h - 40);
		sketch.click(100, h - 20);
		Sketch.osc("/GRID/free_rotation", "f", "1");
		sketch.until("a remote", () -> sketch.floating.IPAD_CONNECTED);
		sketch.click(100, h - 75);
		sketch.awaitFrames(30);
		assertEquals(Arrays.asList("http://itunes.apple.com/us/app/floating/idYOUR_APP_ID", "http://www.artist.example", "http://www.label.example"), Files.readAllLines(opened));
	}
}
