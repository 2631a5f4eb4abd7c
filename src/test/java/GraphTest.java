/*
 * Drives the Graph sketch end to end and checks its fields and the pixels it puts on screen. Each
 * test starts the sketch in its own window, then posts mouse events, resizes the frame or answers
 * the file dialog. Every action is followed by a wait on frameCount, so the sketch has handled it
 * and drawn before anything is read back. The click, input and mouse helpers act on the sketch.
 * The pixels, plot and count helpers read the screen back through Robot. Test CSV files live in
 * the TemporaryFolder rule, which removes them after each test.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.EventQueue;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;
import processing.data.Table;
import processing.event.MouseEvent;

/**
 * Starts the real sketch (under Xvfb, the project root as its folder) and uses it as a person
 * would: mouse events on its buttons, sliders and plot, and a file picked in the Input dialog.
 */
public class GraphTest {
	/**
	 * count() matches this ARGB value exactly, so only pixels drawn in exactly this colour are
	 * counted as series pixels.
	 */
	static final int GREEN = 0xff20cf60;
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Graph g;

	@Before
	public void start() throws Exception {
		g = new Graph();
		// runSketch draws on its own thread; waiting five frames ensures the window is shown and
		// painted before a test reads it.
		PApplet.runSketch(new String[] { "Graph" }, g);
		frames(5);
	}

	@After
	public void stop() {
		// Both the sketch and its frame are disposed, so no window from one test is left on screen
		// during the next.
		g.dispose();
		g.frame.dispose();
	}

	@Test
	public void startPlotsTheDefaultFile() throws Exception {
		assertEquals("../Example Data/010515.csv", g.fname);
		// A day of readings, from 01.05.2015 00:00 to 02.05.2015 00:00; X is padded by 1/50 each side.
		assertEquals(86400 + 2 * (86400 / 50), g.xvSpan);
		// Takes the third column of every data row, scaled by 1000 to the integer units of
		// vminYval, and sorts it so the extremes sit at both ends.
		int[] mm = Files.lines(Paths.get("Example Data/010515.csv")).skip(1)
				.mapToInt(l -> (int) (Float.parseFloat(l.split(",")[2]) * 1000)).sorted().toArray();
		int span = mm[mm.length - 1] - mm[0];
		// Padding is a twentieth of the span on each side: with readings 5000 to 5600, the span is
		// 600 and the view runs from 4970 to 5630.
		assertEquals(mm[0] - span / 20, g.vminYval);
		assertEquals(mm[mm.length - 1] + span / 20, g.vmaxYval);
		// The plot area starts at (90, 95) and is width - 180 by height - 160.
		assertTrue(count(pixels(90, 95, g.width - 180, g.height - 160), GREEN) > 500);
	}

	@Test
	public void csvLayoutsRatioAndThermistor() throws Exception {
		// Ch1 × 100 / Ch4 gives 20 and 30; Ch2 = Ch4 / 2 gives 25 °C; the rows are an hour apart over midnight.
		input(csv("Date, Time, Ch1, Ch2, Ch3, Ch4", "01.05.2015, 23:30:00, 1.0, 2.5, 0, 5.0",
				"02.05.2015, 00:30:00, 1.5, 2.5, 0, 5.0"));
		assertTrue(g.mmCalc && g.tempTCalc);
		// The span is 10000, so the padding is 500 on each side.
		assertEquals(20000 - 500, g.minYval);
		assertEquals(30000 + 500, g.maxYval);
		assertEquals(25000, g.minY2val, 1);
		assertEquals(25000, g.maxY2val, 1);
		// One hour is 3600 s, padded by 3600 / 50 = 72 on each side.
		assertEquals(3600 + 2 * 72, g.maxXval - g.minXval);
		// The same times with month-first slash dates, and falling series: both ends of each range are found.
		long minX = g.minXval;
		input(csv("Date, Time, mm, Temp", "05/01/2015, 23:30:00, 5.6, 33.0", "05/02/2015, 00:30:00, 5.0, 30.5"));
		assertEquals(minX, g.minXval);
		assertEquals(5000 - 30, g.minYval);
		assertEquals(5600 + 30, g.maxYval);
		// The second series is padded by an eighth of its span: 2500 / 8 = 312 in integer
		// division.
		assertEquals(30500 - 312, g.minY2val);
		assertEquals(33000 + 312, g.maxY2val);
	}

	@Test
	public void inputLoadsTheChosenFileAndCancelKeepsTheGraph() throws Exception {
		// This is the strip at the top where the file name is shown, captured before loading.
		int[] label = pixels(90, 12, 375, 28);
		File file = csv("Date,Time,mm,Temp", "03.05.2015, 10:00:00,5.0,30.5", "03.05.2015, 11:00:00,5.6,33.0");
		input(file);
		assertEquals(file.getAbsolutePath(), g.fname);
		assertFalse(Arrays.equals(label, pixels(90, 12, 375, 28)));
		assertEquals(5000 - 30, g.vminYval);
		assertEquals(3600 + 2 * 72, g.xvSpan);
		Table table = g.table;
		int[] plot = plot();
		// A cancelled dialog must leave the same Table object and an identical plot.
		input(null);
		assertSame(table, g.table);
		assertEquals(5000 - 30, g.vminYval);
		assertArrayEquals(plot, plot());
	}

	@Test
	public void resetReturnsEverySliderAndTheFullView() throws Exception {
		// Temp is clicked first so the right-hand sliders are shown; then each zoom and pan slider
		// is moved away from its rest value.
		click(277, 55);
		click(g.width / 2 + 50, g.height - 30);
		click(30, g.height / 2);
		click(g.width - 27, g.height / 2);
		click(g.width / 2 + 200, g.height - 13);
		click(12, g.height / 2 + 100);
		click(g.width - 10, g.height / 2 + 100);
		assertTrue(g.sdr.getValueI() > 0 && g.sdr1.getValueI() > 0 && g.sdr4.getValueI() > 0);
		assertTrue(g.sdr2.getValueI() > 200 && g.sdr3.getValueI() < 200 && g.sdr5.getValueI() < 200);
		// At rest, the zoom sliders are at 0 and the pan sliders at their midpoint of 200.
		click(202, 55);
		assertEquals(0, g.sdr.getValueI() + g.sdr1.getValueI() + g.sdr4.getValueI());
		assertEquals(200, g.sdr2.getValueI());
		assertEquals(200, g.sdr3.getValueI());
		assertEquals(200, g.sdr5.getValueI());
		assertEquals(g.minXval, g.vminXval);
		assertEquals(g.maxXval, g.vmaxXval);
		assertEquals(g.minYval, g.vminYval);
		assertEquals(g.maxYval, g.vmaxYval);
		assertEquals(g.minY2val, g.vminY2val);
		assertEquals(g.maxY2val, g.vmaxY2val);
	}

	@Test
	public void tempShowsAndHidesTheSeriesAndFollowsANewFile() throws Exception {
		int[] without = plot();
		int[] sliders = pixels(g.width - 37, g.height / 2 - 200, 37, 400);
		click(277, 55);
		assertTrue(g.tempGraph);
		assertFalse(Arrays.equals(without, plot()));
		assertFalse(Arrays.equals(sliders, pixels(g.width - 37, g.height / 2 - 200, 37, 400)));
		// A second click hides the series again, and the plot must match the capture taken before
		// the first click.
		click(277, 55);
		assertArrayEquals(without, plot());
		input(csv("Date, Time, mm, Temp", "03.05.2015, 10:00:00, 5.0, 30.5", "03.05.2015, 11:00:00, 5.6, 33.0"));
		// Turned on after a new file, the range comes from that file: the span 2500 with an eighth
		// as padding.
		click(277, 55);
		assertEquals(30500 - 2500 / 8, g.vminY2val);
		assertEquals(33000 + 2500 / 8, g.vmaxY2val);
	}

	@Test
	public void expPngSavesTheWindow() throws Exception {
		click(352, 55);
		// Saved images are looked for in the working directory; the finally block deletes them
		// even when an assertion fails.
		File[] saved = new File(".").listFiles((dir, name) -> name.matches("TH_Screen-\\d{4}\\.png"));
		try {
			assertEquals(1, saved.length);
			BufferedImage image = ImageIO.read(saved[0]);
			assertEquals(g.width, image.getWidth());
			assertEquals(g.height, image.getHeight());
		} finally {
			for (File file : saved) {
				file.delete();
			}
		}
	}

	@Test
	public void zoomSlidersNarrowTheViewAboutItsCentre() throws Exception {
		click(g.width / 2, g.height - 30);
		int zoom = g.sdr.getValueI();
		assertTrue(zoom > 0);
		// A centred zoom keeps the sum of the view's ends equal to the sum of the full ends.
		assertEquals(g.minXval + g.maxXval, g.vminXval + g.vmaxXval, 1);
		// The view keeps (200 - zoom) / 200 of the span; zoom 50 leaves three quarters of it.
		assertEquals(g.xSpan * (200 - zoom) / 200, g.xvSpan, 2);
		// A Y range under 0.4 mm: 1.10 to 1.30 mm
		input(csv("Date, Time, mm, Temp", "03.05.2015, 10:00:00, 1.10, 20", "03.05.2015, 11:00:00, 1.30, 21"));
		click(30, g.height / 2);
		zoom = g.sdr1.getValueI();
		assertTrue(zoom > 0);
		assertEquals(g.minYval + g.maxYval, g.vminYval + g.vmaxYval, 1);
		assertEquals(g.ySpan * (200 - zoom) / 200, g.yvSpan, 2);
	}

	@Test
	public void panSlidersMoveTheView() throws Exception {
		click(g.width / 2 + 200, g.height - 13);
		click(12, g.height / 2 + 100);
		int x = g.sdr2.getValueI(), y = g.sdr3.getValueI();
		assertTrue(x > 200 && y < 200);
		// Pan moves both ends by (x - 200) / 400 of the full span; x = 300 shifts the view by a
		// quarter.
		assertEquals(g.minXval + g.xSpan * (x - 200) / 400, g.vminXval);
		assertEquals(g.maxXval + g.xSpan * (x - 200) / 400, g.vmaxXval);
		assertEquals(g.minYval + g.ySpan * (y - 200) / 400, g.vminYval);
		assertEquals(g.maxYval + g.ySpan * (y - 200) / 400, g.vmaxYval);
	}

	@Test
	public void zoomBoxBecomesTheView() throws Exception {
		long x0 = g.vminXval, xs = g.xvSpan;
		int y0 = g.vminYval, ys = g.yvSpan, w = g.width - 180, h = g.height - 160;
		int[] inside = pixels(450, 300, 100, 100);
		mouse(MouseEvent.PRESS, 300, 200);
		mouse(MouseEvent.DRAG, 700, 500);
		// Two frames let the sketch draw the box while the mouse is still down.
		frames(2);
		assertFalse(Arrays.equals(inside, pixels(450, 300, 100, 100)));
		mouse(MouseEvent.RELEASE, 700, 500);
		frames(3);
		// Plot x runs from 90 to width - 90; plot y from height - 65 upwards over height - 160.
		assertEquals(x0 + 210 * xs / w, g.vminXval, g.xSpan / 200 + 3);
		// 610 = 700 - 90 and 210 = 300 - 90: mouse x measured from the plot's left edge.
		assertEquals(x0 + 610 * xs / w, g.vmaxXval, g.xSpan / 200 + 3);
		// Mouse y 500 lies height - 565 above the plot's bottom at height - 65; mouse y 200 lies
		// height - 265 above it.
		assertEquals(y0 + (g.height - 565) * ys / h, g.vminYval, g.ySpan / 200 + 3);
		assertEquals(y0 + (g.height - 265) * ys / h, g.vmaxYval, g.ySpan / 200 + 3);
		assertTrue(g.sdr.getValueI() > 0 && g.sdr1.getValueI() > 0);
		assertNotEquals(200, g.sdr2.getValueI());
	}

	@Test
	public void resizeLaysTheSlidersOutAgain() throws Exception {
		// The frame is resized on the event thread, and the call waits until the new size is set.
		EventQueue.invokeAndWait(() -> g.frame.setSize(1000, 700));
		frames(5);
		assertEquals(1000, g.width);
		assertEquals(700, g.height);
		// Points that only the new places of the X and Y zoom sliders cover
		click(450, 670);
		click(30, 300);
		assertTrue(g.sdr.getValueI() > 0 && g.sdr1.getValueI() > 0);
		// The series is drawn again to the new right margin, and not past it
		assertTrue(count(pixels(850, 95, 60, 540), GREEN) > 0);
		// The right margin is now at 1000 - 90 = 910; nothing green may lie beyond it.
		assertEquals(0, count(pixels(915, 95, 85, 540), GREEN));
	}

	File csv(String... lines) throws Exception {
		File file = File.createTempFile("data", ".csv", folder.getRoot());
		Files.write(file.toPath(), Arrays.asList(lines));
		return file;
	}

	void frames(int n) throws InterruptedException {
		// Waits for a count of drawn frames rather than a fixed time; the 30 s deadline fails the
		// test if drawing has stopped.
		int end = g.frameCount + n;
		long deadline = System.currentTimeMillis() + 30000;
		while (g.frameCount < end) {
			assertTrue("the sketch stopped drawing", System.currentTimeMillis() < deadline);
			Thread.sleep(10);
		}
	}

	void mouse(int action, int x, int y) {
		// postEvent queues the event for the sketch's thread, so its effect is seen only after
		// later frames.
		g.postEvent(new MouseEvent(null, System.currentTimeMillis(), action, 0, x, y, PApplet.LEFT, 1));
	}

	void click(int x, int y) throws InterruptedException {
		mouse(MouseEvent.PRESS, x, y);
		mouse(MouseEvent.RELEASE, x, y);
		frames(3);
	}

	/** Clicks Input, then picks the file in the dialog that opens, or cancels it for null. */
	void input(File file) throws Exception {
		// Polls every 20 ms for a showing dialog whose first component is a file chooser, and
		// answers it on the event thread.
		Thread picker = new Thread(() -> {
			while (true) {
				for (Window window : Window.getWindows()) {
					if (window.isShowing() && window instanceof JDialog
							&& ((JDialog) window).getContentPane().getComponent(0) instanceof JFileChooser) {
						JFileChooser chooser = (JFileChooser) ((JDialog) window).getContentPane().getComponent(0);
						EventQueue.invokeLater(() -> {
							// A person can only pick a file that the dialog's filter shows.
							if (file == null || !chooser.getFileFilter().accept(file)) {
								chooser.cancelSelection();
							} else {
								chooser.setSelectedFile(file);
								chooser.approveSelection();
							}
						});
						// The thread ends after answering one dialog.
						return;
					}
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		picker.start();
		// While the dialog is open, the sketch's frames stall, so this click's frame wait returns
		// only after the picker has answered.
		click(127, 55);
		picker.join(30000);
		// Three more frames let the loaded data be drawn.
		frames(3);
	}

	/** The window as it is on screen, x and y inside the sketch. */
	int[] pixels(int x, int y, int w, int h) throws Exception {
		Point at = g.getLocationOnScreen();
		// The rectangle is offset by the sketch's place on screen; getRGB returns the rows one
		// after another, w pixels to a row.
		return new Robot().createScreenCapture(new Rectangle(at.x + x, at.y + y, w, h)).getRGB(0, 0, w, h, null, 0, w);
	}

	/** The axis labels and the plot, without the controls. */
	int[] plot() throws Exception {
		return pixels(40, 95, g.width - 80, g.height - 170);
	}

	static int count(int[] pixels, int colour) {
		return (int) Arrays.stream(pixels).filter(p -> p == colour).count();
	}
}
