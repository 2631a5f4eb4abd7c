/*
 * Loads a CSV log into a Processing table and plots one value column as a green line, plus an
 * optional brown temperature line, over a time axis with gridlines and labels. setup builds the
 * sliders and buttons, newFileSettings loads the table and picks the column names, and graph(true)
 * computes the full data bounds in setBounds before drawing. Zoom and pan sliders, the mouse zoom
 * box and the buttons rewrite the shared visible bounds (the v-prefixed fields) and redraw with
 * graph(false), which keeps the full bounds. X values are seconds from getUnix, and Y values are
 * ints holding the reading times 1000.
 */
import g4p_controls.G4P;
import g4p_controls.GAlign;
import g4p_controls.GButton;
import g4p_controls.GCScheme;
import g4p_controls.GCheckbox;
import g4p_controls.GControlMode;
import g4p_controls.GEvent;
import g4p_controls.GLabel;
import g4p_controls.GSlider;
import g4p_controls.GTextArea;
import g4p_controls.GTextField;
import g4p_controls.GValueControl;
import g4p_controls.GWinApplet;
import g4p_controls.GWinData;

import java.awt.Rectangle;
import java.io.File;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;
import processing.data.Table;
import processing.event.MouseEvent;
import processing.serial.Serial;

public class Graph extends PApplet {

	/**
	 * listFiles, filenames and foldernames are all read from this folder once, when the sketch
	 * object is constructed.
	 */
	File folder = new File(dataPath("E:/"));
	
	GSlider sdr, sdr1, sdr2, sdr3, sdr4, sdr5;
	GButton btnStart;
	GLabel lblInstr;
	PGraphics pg;

	Table		table;
	Serial		myPort;
	/**
	 * The min/max pairs hold the full padded range, and the v-prefixed pairs hold the part
	 * currently on screen.
	 */
	long		minXval, maxXval, vminXval, vmaxXval;
	/**
	 * Mins start high so the first accepted reading replaces them. All Y bounds are the reading
	 * times 1000, so 2.5 is stored as 2500.
	 */
	int			minYval = 100000, maxYval, minY2val = 100000, maxY2val, vminYval = 100000, vmaxYval, vminY2val = 100000, vmaxY2val, mx, my, mx1, my1;
	int			currWidth, currHeight;
	long		xSpan, xvSpan;
	/**
	 * Spans are max minus min, and the visible spans are used as divisors when data is mapped to
	 * pixels.
	 */
	int			ySpan, y2Span, yvSpan, y2vSpan;
	int			zoomX1;
	String 		mm;
	/**
	 * Reference channel that both the ratio and the thermistor conversions divide by.
	 * setColumnStringtempT may change its spelling.
	 */
	String 		Ch4 = " Ch4";
	String 		tempT;
	String 		Time;
	String 		Date;
	/**
	 * Holds throwaway probe reads whose only job is to throw when a column name is absent.
	 */
	float 		F;
	int 		zoomY1;
	/**
	 * mmCalc and tempTCalc mean the columns hold raw channels that need converting, and tempGraph
	 * turns the temperature trace on.
	 */
	boolean 	mouseClick = false, mmCalc = false, tempTCalc = false, tempGraph = false;
	PImage		img;
	GButton btnRst,btnInput,btntemp, btnPNG;

	GLabel lblFile;
	GCheckbox cbxUseNative;
	ArrayList<Rectangle> rects;
	int md_mtype;
	GTextArea txfSMMessage;
	GTextField txfMdTitle;
	// File Vars
	String fname = "../Example Data/010515.csv";
	FilenameFilter csvFilter = new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return name.toLowerCase().endsWith(".csv");
		}
	};
	String listFiles[] = folder.list(new FilenameFilter() {
		public boolean accept(File dir, String name) {
			return new File(dir, name).isFile();
		}
	});
	String filenames[] = folder.list(csvFilter);
	String foldernames[] = folder.list();




	/**
	 * Order matters here: the sliders must exist before setSliders, and newFileSettings must load
	 * the table and column names before graph(true) reads them.
	 */
	public void setup() {
		size(displayWidth, displayHeight-70);
		if(frame!=null) {
			frame.setResizable(true);
		}
		// Registering pre makes Processing call pre() before each frame, which is how window
		// resizes are noticed.
		registerMethod("pre", this);

		lblInstr = new GLabel(this, 132, 34, 120, 60, "Use the mouse to draw a rectangle in any of the 3 windows");
		lblInstr.setTextAlign(GAlign.CENTER, GAlign.MIDDLE);
		lblInstr.setVisible(false);

		img = loadImage("GCS Logo.png");
		// These positions are provisional, because setSliders moves every slider again relative to
		// the current size.
		sdr = new GSlider(this, (width/2)-100, height-40, 200, 20, 15);
		sdr1 = new GSlider(this, 20, (height/2)+100, 200, 20, 15);
		sdr4 = new GSlider(this, width-37, height/2, 200, 20, 15);
		sdr2 = new GSlider(this, (width/2)-400, height-20, 800, 15, 10);
		sdr3 = new GSlider(this, 5, (height/2)+200, 400, 15, 10);
		sdr5 = new GSlider(this, width-20, (height/2)+100, 400, 20, 10);
		// Set up the sliders
		setSliders();
		// Prepare an array list to hold the drawn rectangles
		rects = new ArrayList<Rectangle>();

		createFileSystemGUI(90, 40 , 75, 30, 6);


		background(250,50);
		// Offscreen buffer used only for the translucent drag rectangle while a zoom box is drawn.
		pg = createGraphics(1280, 700);
		fill(255,95);
		newFileSettings();
		graph(true);
	}

	/**
	 * Left empty, so the chart is redrawn only on setup, resize, button and slider events and
	 * otherwise stays on screen.
	 */
	public void draw() {

	}

	public void pre() {
		// currWidth and currHeight start at 0, so the first frame also passes this test and
		// redraws.
		if (currWidth != width || currHeight != height) {
			setSliders();
			graph(false);
			currWidth = width; 
			currHeight = height;
		}
	}

	/**
	 * Scans every row to find the full X, value and temperature ranges, pads them, and resets the
	 * visible window to the whole range.
	 */
	public void setBounds() {
		minXval = getUnix(0);
		maxXval = getUnix(table.getRowCount()-1);
		maxYval = 0;
		minYval = 100000;
		maxY2val = 0;
		minY2val = 150000;

		for(int i = 0; i < table.getRowCount(); i++)
		{		
			float yCalc;
			if(mmCalc){
				// Ratio mode gives the channel as a percentage of the reference, so 1.2 over 4.8
				// gives 25.
				yCalc = table.getFloat(i, mm)*100/table.getFloat(i,Ch4);
			} else {
				yCalc = table.getFloat(i, mm);
			}

			// Values below 1.0 are ignored
			int p = (int)(yCalc * 1000);
			// For a reading of 0.8, p is 800 and both bounds stay unchanged. For 2.5, p is 2500
			// and can become the min or the max.
			if(p < 1000)
				minYval = minYval;
			else if(p < minYval)
				minYval = p;
			if(p >= 1000 && p > maxYval)
				maxYval = p;
		}
		for(int i = 0; i < table.getRowCount(); i++)
		{		
			float TEMPr;
			if(tempTCalc){
				float aThermistorConst1 =  0.0033540165f;
				float R1 = 10000;
				float bThermistorConst2 = 0.00025163562f;

				// R1 cancels, leaving V/(Vcc-V). The two-term logarithmic thermistor formula then
				// gives kelvin, shifted to Celsius. At V = Vcc/2 the ratio is 1, the log is 0, and
				// 1/0.0033540165 is about 298.15 K, which gives 25.0.
				float resistanceRatio = table.getFloat(i, tempT)*R1/(table.getFloat(i,Ch4)-table.getFloat(i, tempT)) / R1;
				TEMPr = 1/(aThermistorConst1 + bThermistorConst2 * (float) Math.log(resistanceRatio) ) - 273.15f;
			} else {
				TEMPr = table.getFloat(i, tempT);
			}

			// Values above 70.0 are ignored
			int p = (int)(TEMPr * 1000);
			// A reading of 75.0 gives p 75000 and is skipped, while 70.0 exactly is still
			// accepted.
			if(p > 70000)
				minY2val = minY2val;
			else if(p < minY2val)
				minY2val = p;
			if(p <= 70000 && p > maxY2val)
				maxY2val = p;
		}

		// Padding widens the value range by 1/20, time by 1/50 and temperature by 1/8 of its span
		// on each side. A value span of 2000 moves min down and max up by 100.
		xSpan = maxXval - minXval;
		ySpan = maxYval - minYval;
		minYval = minYval - ySpan/20;
		maxYval = maxYval + ySpan/20;
		minXval = minXval - xSpan/50;
		maxXval = maxXval + xSpan/50;

		y2Span = maxY2val - minY2val;
		minY2val = minY2val - y2Span/8;
		maxY2val = maxY2val + y2Span/8;

		vminXval = minXval;
		vmaxXval = maxXval;
		vminYval = minYval;
		vmaxYval = maxYval;
		vminY2val = minY2val;
		vmaxY2val = maxY2val;
		// Spans are recomputed after padding so that later pixel mapping uses the padded range.
		xSpan = maxXval - minXval;
		ySpan = maxYval - minYval;
		y2Span = maxY2val - minY2val;
		xvSpan = xSpan;
		yvSpan = ySpan;
		y2vSpan = y2Span;
	}

	/**
	 * Turns a row's Date and Time cells into epoch seconds. A date with '.' is read as
	 * day.month.year, otherwise it is split on '/' and read as month/day/year. The year minus 1900
	 * and the month minus 1 suit the java.util.Date constructor, which uses the local time zone.
	 */
	public long getUnix(int i) {
		String tempDate = table.getString(i, Date);
		String[] dateSplit = split(tempDate, '.');
		int mFirst = 0;
		if(dateSplit.length == 1){
			dateSplit = split(tempDate, '/');
			mFirst = 1;
			print('-');
		}
		String tempTime = table.getString(i, Time);
		// Hours come from the characters at indexes 1 and 2, so the time text is expected to have
		// one leading character before the hour.
		String hours = tempTime.substring(1, 3);
		String[] timeSplit = split(tempTime, ':');
		int dd, mm, yy, hh, mi, se;
		yy = Integer.valueOf(dateSplit[2]) - 1900;
		if(mFirst==0){
			mm = Integer.valueOf(dateSplit[1]) - 1;
			dd = Integer.valueOf(dateSplit[0]);
		} else {
			mm = Integer.valueOf(dateSplit[0]) - 1;
			dd = Integer.valueOf(dateSplit[1]);
		}
		// One hour is subtracted from the parsed hour. Minutes and seconds come from the second
		// and third ':' parts.
		hh = Integer.valueOf(hours)-1;
		mi = Integer.valueOf(timeSplit[1]);
		se = Integer.valueOf(timeSplit[2]);
		Date d = new Date(yy, mm, dd, hh, mi, se);
		return d.getTime()/1000;
	}

	/**
	 * b true recomputes bounds for a new file or a reset. b false redraws from the current visible
	 * bounds. The logo and title are drawn last so the traces sit under them.
	 */
	public void graph(boolean b) {
		clear();
		background(250,50);
		if(b){
			setBounds();
		}
		drawBckgnd();				// Draw lines / text etc at this point
		drawPoints();
		if(tempGraph){
			drawPointsTemp();
		}
		// setSliders hides these two, so their visibility is settled here on every redraw.
		sdr4.setVisible(tempGraph);
		sdr5.setVisible(tempGraph);
		image(img,520, 6);
		text("TreeHugger CSV Viewer 3.2",554,90);
	}

	/**
	 * Column detection must run before setBounds, because it sets the column names and the two
	 * conversion flags.
	 */
	public void newFileSettings(){
		table = loadTable(fname, "header, csv");
		setColumnStringsmm();
		setColumnStringtempT();
		setColumnStringDate();
		setColumnStringTime();
		setSliders();
	}

	/**
	 * Pan sliders run from 0 to 399 and are centred at 200, so each one shifts by (value-200)/400
	 * of the full span. With xSpan 100000 and a value of 300, both ends move by 25000. This relies
	 * on sliderZoom having just reset the bounds, so shifts don't build up.
	 */
	public void sliderShift(){
		vminXval += (xSpan * (sdr2.getValueI()-200)/400);
		vmaxXval += (xSpan * (sdr2.getValueI()-200)/400);
		vminYval += (ySpan * (sdr3.getValueI()-200)/400);
		vmaxYval += (ySpan * (sdr3.getValueI()-200)/400);
		vminY2val += (y2Span * (sdr5.getValueI()-200)/400);
		vmaxY2val += (y2Span * (sdr5.getValueI()-200)/400);
	}

	/**
	 * Each zoom step trims xSpan/400 from both ends. For xSpan 100000, a value of 100 trims 25000
	 * from each side and leaves 50000.
	 */
	public void sliderZoom(){
		vminXval = minXval + ((xSpan * sdr.getValueI())/400);
		vmaxXval = maxXval - ((xSpan * sdr.getValueI())/400);
		vminYval = minYval + ((ySpan * sdr1.getValueI())/400);
		vmaxYval = maxYval - ((ySpan * sdr1.getValueI())/400);
		vminY2val = minY2val + ((y2Span * sdr4.getValueI())/400);
		vmaxY2val = maxY2val - ((y2Span * sdr4.getValueI())/400);
		// The largest zoom value, 199, trims 199/400 from each side, so 0.5% of the span always
		// remains and the spans stay positive.
		xvSpan = vmaxXval - vminXval;
		yvSpan = vmaxYval - vminYval;
		y2vSpan = vmaxY2val - vminY2val;
	}

	/**
	 * Hides all six sliders, restyles them, resets zoom to 0 and pan to 200, and repositions them
	 * for the current size. Only four are shown again; graph decides the temperature pair. A
	 * rotation of PI*3/2 makes a slider vertical.
	 */
	public void setSliders(){
		sdr.setVisible(false);
		sdr1.setVisible(false);
		sdr2.setVisible(false);
		sdr3.setVisible(false);
		sdr4.setVisible(false);
		sdr5.setVisible(false);

		sdr.setLocalColorScheme(GCScheme.BLUE_SCHEME);
		sdr.setOpaque(false);
		sdr.setValue(0);
		sdr.setLimits(0, 199);
		sdr.setNumberFormat(G4P.INTEGER, 200);
		sdr.setRotation(0, GControlMode.CENTER);
		sdr.moveTo((width/2)-100, height-40);


		sdr1.setLocalColorScheme(GCScheme.BLUE_SCHEME);
		sdr1.setOpaque(false);
		sdr1.setValue(0);
		sdr1.setLimits(0, 199);
		sdr1.setNumberFormat(G4P.INTEGER, 200);
		sdr1.setRotation(PI*3/2, GControlMode.CORNER);
		sdr1.moveTo(20, (height/2)+100);
		sdr1.setLocalColorScheme(GCScheme.BLUE_SCHEME);

		sdr2.setOpaque(false);
		sdr2.setLimits(0, 399);
		sdr2.setNumberFormat(G4P.INTEGER, 400);
		sdr2.setValue(200);
		sdr2.moveTo((width/2)-400, height-20);
		sdr2.setRotation(0, GControlMode.CENTER);
		sdr3.setLocalColorScheme(GCScheme.BLUE_SCHEME);

		sdr3.setOpaque(false);
		sdr3.setLimits(0, 399);
		sdr3.setNumberFormat(G4P.INTEGER, 400);
		sdr3.setValue(200);
		sdr3.setRotation(PI*3/2, GControlMode.CORNER);
		sdr3.moveTo(5, (height/2)+200);

		sdr4.setLocalColorScheme(GCScheme.BLUE_SCHEME);
		sdr4.setOpaque(false);
		sdr4.setLimits(0, 199);
		sdr4.setNumberFormat(G4P.INTEGER, 200);
		sdr4.setValue(0);
		sdr4.setRotation(PI*3/2, GControlMode.CORNER);
		sdr4.moveTo(width-37, (height/2)+100);

		sdr5.setLocalColorScheme(GCScheme.BLUE_SCHEME);
		sdr5.setOpaque(false);
		sdr5.setLimits(0, 399);
		sdr5.setNumberFormat(G4P.INTEGER, 400);
		sdr5.setValue(200);
		sdr5.setRotation(PI*3/2, GControlMode.CORNER);
		sdr5.moveTo(width-20, (height/2)+200);

		sdr.setVisible(true);
		sdr1.setVisible(true);
		sdr2.setVisible(true);
		sdr3.setVisible(true);
	}

	public void drawBckgnd()
	{
		boolean toggle = false;
		int len = 2;
		int xTime;
		// The tick interval in seconds is picked from the visible time span. A span of 50000 gives
		// a tick every 1800.
		if(xvSpan < 7200)
			xTime = 60;
		else if(xvSpan < 72000)
			xTime = 1800;
		else if(xvSpan < 140000)
			xTime = 3600;
		else if(xvSpan < 220000)
			xTime = 21600;
		else if(xvSpan < 400000)
			xTime = 43200;
		else if(xvSpan < 2420000)
			xTime = 86400;
		else if(xvSpan < 12000000)
			xTime = 604800;
		else if(xvSpan < 32000000)
			xTime = 2592000;
		else
			xTime = 220752000;

		long i = vminXval;
		// Draw x axis labels
		textSize(12);
		stroke(0,30);
		// Visits every second in the visible range. A second is a tick where (i-21600) is a
		// multiple of xTime.
		while (i <= vmaxXval)
		{
			if((i-21600) % xTime == 0)
			{
				// Left margin is 90 and plot width is width-180. With width 1280, xvSpan 10000 and
				// i 5000 seconds past vminXval, k is 90+5000*1100/10000 = 640.
				long k = 90 + (((i - vminXval) * (width-180)) / xvSpan);
				fill(0);
				if(k > width - 90)
					break;		
				String ts;
				// Only intervals of 86400 and above fall past 43400 and get date labels. Shorter
				// ones are labelled with clock time. Both format i minus 3600 seconds.
				if(xTime > 43400){
					ts = new SimpleDateFormat("dd/MM/yyyy").format(new Date((i-3600)*1000));
				} else {
					ts = new SimpleDateFormat("HH:mm:ss").format(new Date((i-3600)*1000));
				}
				// Alternating labels sit on two rows 10 pixels apart, and their gridline ends
				// extend to match.
				if(toggle){
					line(k, 95, k, height - 65);
					text(ts, k, height-55);
				} else {
					line(k, 95, k, height - 55);
					text(ts, k, height-45);
				}
				toggle = (toggle) ? false : true ;
			}
			i++;
		}

		long h = vmaxYval;
		int w = 100;
		// The grid step is in scaled units. A visible span of 3000 (3.0) picks 500, giving a line
		// every 0.5.
		if(yvSpan < 1000)
			w = 100;
		else if(yvSpan < 2500)
			w = 250;
		else if(yvSpan < 5000)
			w = 500;
		else if(yvSpan < 10000)
			w = 1000;
		else if(yvSpan < 25000)
			w = 2000;
		else if(yvSpan < 50000)
			w = 5000;
		else
			w = 10000;

		// Draw y axis labels
		textSize(14);
		// Walks down one scaled unit at a time, drawing where h is a multiple of the step.
		while (h >= vminYval)
		{
			if(h % w == 0)
			{
				// Top margin is 95 and plot height is height-160. The label shows h/1000 with two
				// decimals.
				long p = 95 + (((vmaxYval - h) * (height - 160)) / yvSpan);
				float val = h/1000.0f;
				stroke(0,25);
				line(90, p, width - 90, p);
				fill(0);
				text(String.format("%.2f",val), 43, p+4);
			}
			h--;
		}

		// The temperature grid uses its own step table, a fainter stroke and labels on the right
		// edge.
		int w2 = 100;
		if(tempGraph){
			if(y2vSpan < 1000)
				w2 = 100;
			else if(y2vSpan < 2500)
				w2 = 250;
			else if(y2vSpan < 5000)
				w2 = 500;
			else if(y2vSpan < 10000)
				w2 = 1000;
			else if(y2vSpan < 50000)
				w2 = 5000;
			else if(y2vSpan < 100000)
				w2 = 10000;
			else if(y2vSpan < 250000)
				w2 = 25000;
			else
				w2 = 50000;

			long r = vmaxY2val;

			stroke(0,5);
			// Draw y2 axis labels
			while (r >= vminY2val)
			{
				if(r % w2 == 0)
				{
					long p2 = 95 + (((vmaxY2val - r) * (height - 160)) / y2vSpan);
					float val = r/1000.0f;
					line(90, p2, width - 90, p2);
					text(String.format("%.2f",val), width - 81, p2+4);
				}
				r--;
			}
		}
	}

	/**
	 * Maps each row to pixels and joins it to the previous point. The first row is only a dot, and
	 * segments whose x is at or left of 95 are skipped. The loop stops after the first point past
	 * the right edge, so later rows are never read.
	 */
	public void drawPoints() {
		int n = table.getRowCount();

		int i = 0; long x2 = 0; int y2 = 0;
		noSmooth();
		fill(0);
		stroke(0xff20cf60);
		strokeWeight(2);
		while(i<n)
		{		
			float yCalc;
			if(mmCalc){
				yCalc = table.getFloat(i, mm)*100/table.getFloat(i,Ch4);
			} else {
				yCalc = table.getFloat(i, mm);
			}

			long unix = getUnix(i);
			// With integer math, the product is formed before dividing by yvSpan.
			int p = 95 + (((vmaxYval - (int)(yCalc * 1000)) * (height - 160)) / yvSpan);
			long k = 90 + (((unix - vminXval) * (width-180)) / xvSpan);
			if(i<1){
				point(k,p);
			} else if(k>95){
				// Fade the line out near the top and bottom edges
				if(p<200){
					// Alpha is p*2-150, so p 150 gives 150 and p 75 gives 0.
					stroke(0xff20cf60, p*2 - 150);
				} else if(p> height - 140){
					stroke(0xff20cf60, (height - p)*2 - 120);
				} else {
					stroke(0xff20cf60);
				}
				line(k, p, x2, y2);
			}
			x2 = k;
			y2 = p;
			i++;
			if(k > width - 90)
				break;
		}
	}

	/**
	 * Same walk as drawPoints, using the temperature column, the Y2 bounds, a base alpha of 25 and
	 * fade limits of 100 and height-70.
	 */
	public void drawPointsTemp(){
		int n = table.getRowCount();
		int i = 0; long x2 = 0; int y2 = 0;
		noSmooth();
		fill(0);
		stroke(0xff852f00, 25);
		strokeWeight(2);
		while(i<n)
		{		
			float TEMPr;
			// The raw cell is kept as the voltage or the direct temperature, depending on
			// tempTCalc.
			float TEMPNTC = table.getFloat(i, tempT);
			if(tempTCalc){
			float VCC = table.getFloat(i,Ch4);
			float aThermistorConst1 =  0.0033540165f;
			float R1 = 10000;
			float bThermistorConst2 = 0.00025163562f;

			float resistanceRatio = TEMPNTC*R1/(VCC-TEMPNTC) / R1;
			TEMPr = 1/(aThermistorConst1 + bThermistorConst2 * (float) Math.log(resistanceRatio) ) - 273.15f;
			} else {
				TEMPr = TEMPNTC;
			}
			long unix = getUnix(i);
			int p = 95 + (((vmaxY2val - (int)(TEMPr * 1000)) * (height - 160)) / y2vSpan);
			long k = 90 + (((unix - vminXval) * (width-180)) / xvSpan);
			if(i<1){
				point(k,p);
			} else if(k>95){
				if(p<100){
					stroke(0xff852f00, p*2 - 150);
				} else if(p> height - 70){
					stroke(0xff852f00, (height - p)*2 - 120);
				} else {
					stroke(0xff852f00, 25);
				}
				line(k, p, x2, y2);
			}
			x2 = k;
			y2 = p;
			i++;
			if(k > width - 90)
				break;
		}
	}

	// Tracks mouse press, drag and release in a sub window
	public void windowMouse(GWinApplet appc, GWinData data, MouseEvent event) {
		// data must be a MyWinData. A press sets both corners to the pointer, a drag moves only
		// the end corner, and a release also marks the box done.
		MyWinData wdata = (MyWinData) data;
		switch (event.getAction()) {
		case MouseEvent.PRESS:
			wdata.sx = wdata.ex = appc.mouseX;
			wdata.sy = wdata.ey = appc.mouseY;
			wdata.done = false;
			break;
		case MouseEvent.RELEASE:
			wdata.ex = appc.mouseX;
			wdata.ey = appc.mouseY;
			wdata.done = true;
			break;
		case MouseEvent.DRAG:
			wdata.ex = appc.mouseX;
			wdata.ey = appc.mouseY;
			break;
		}
	}

	// Represents the data for each sub-window
	// (one window per applet)
	class MyWinData extends GWinData {
		/**
		 * Start and end corners in the sub window's pixels. done becomes true on release and makes
		 * windowDraw fill the box.
		 */
		int sx, sy, ex, ey;
		boolean done;
	}

	// Draw the applet sketch for a sub window
	public void windowDraw(GWinApplet appc, GWinData data) {
		// Get the drawing data for this sub window
		MyWinData wdata = (MyWinData) data;

		// The co-ords are set to the current mouse position when the mouse is
		// pressed
		// As the mouse is moved while its being dragged the second co-ords are
		// updated - see sub-function windowMouse(...)
		if (wdata.sx != wdata.ex || wdata.sy != wdata.ey) {
			appc.stroke(0);
			appc.strokeWeight(2);
			appc.noFill();
			// If complete then fill with grey
			if (wdata.done)
				appc.fill(128);
			// Draw rectangle
			appc.rectMode(CORNERS);
			// CORNERS mode takes two opposite corners, so a box dragged in any direction draws
			// correctly.
			appc.rect(wdata.sx, wdata.sy, wdata.ex, wdata.ey);
		}
	}

	// File label and the row of buttons below it
	public void createFileSystemGUI(int x, int y, int w, int h, int cols){

		// Buttons sit 75 pixels apart whatever w is, and the file label sits 28 pixels above them.
		btnInput = new GButton(this, x, y, w, h, "Input");
		lblFile = new GLabel(this, x, y-28, w+300, 28);
		lblFile.setTextAlign(GAlign.LEFT, GAlign.MIDDLE);
		lblFile.setOpaque(true);
		lblFile.setLocalColorScheme(GCScheme.GREEN_SCHEME);
		btnRst = new GButton(this, x+75, y, w, h, "Reset");
		btntemp = new GButton(this, x+150, y, w, h, "Temp");
		lblFile.setText(fname);
		btnPNG = new GButton(this, x+225, y, w, h, "Exp PNG");

	}

	// Lets the user pick a new file and redraws the graph from it
	public void handleFileDialog(GButton button)
	{
		if(button == btnInput){
			try{
				// If this yields null, the replace call throws, and the catch skips reloading and
				// redrawing.
				fname = G4P.selectInput("Input Dialog", "csv", "CSV files");
				// Backslashes become forward slashes before the path is shown and loaded.
				fname = fname.replace("\\", "/");
				lblFile.setText(fname);
				this.newFileSettings();
				graph(true);
			} catch (NullPointerException npe){
				fname = fname;
			}
		}
	}

	public void handleMessageDialog(){
		int mtype = 0;
		// Maps md_mtype values 1 to 4 onto 0 to 3, and any other value onto -1, before showing the
		// dialog.
		switch(md_mtype){
		case 1:
			mtype = 0;
			break;
		case 2:
			mtype = 1;
			break;
		case 3:
			mtype = 2;
			break;
		case 4:
			mtype = 3;
			break;
		default:
			mtype = -1;
		}
		G4P.showMessage(this, txfSMMessage.getText(), txfMdTitle.getText(), mtype);
	}

	public void handleButtonEvents(GButton button, GEvent event){
		if(button == btnInput){
			handleFileDialog(button);
		} else if(button == btnRst){
			// Reset puts zoom sliders at 0 and pan sliders at 200, then recomputes bounds from the
			// table.
			sdr.setValue(0);sdr1.setValue(0);sdr4.setValue(0);
			sdr2.setValue(200);sdr3.setValue(200);sdr5.setValue(200);
			graph(true);
		} else if(button == btntemp){
			// Toggling keeps the current bounds and only redraws.
			tempGraph = !tempGraph;
			graph(false);
		} else if (button == btnPNG){
			// saveFrame replaces #### with the frame number.
			saveFrame("TH_Screen-####.png");
		}
	}

	// Any slider change recomputes the visible range and redraws
	public void handleSliderEvents(GValueControl slider, GEvent event) {
		if(slider == sdr || slider == sdr1 || slider == sdr2 || slider == sdr3 || slider == sdr4 || slider == sdr5){
			// sliderZoom must run first, because it rebuilds the visible bounds from the full
			// range that sliderShift then offsets.
			sliderZoom();
			sliderShift();
			graph(false);
		}
	}

	boolean zoomBox = false;
	String str;

	public void mousePressed(){

		// Only presses inside the plot area, 90 pixels from each side and the top and 65 from the
		// bottom, start a zoom box.
		if(mouseX < width-90 && mouseX > 90 && mouseY < height-65 && mouseY > 90){

			mx = mouseX;
			my = mouseY;
			zoomBox = true;
			// Snapshots the screen so each drag can restore it before stamping a new box.
			loadPixels();
		}

	}


	public void mouseDragged(){
		if(mouseX < width-90 && mouseX > 90 && mouseY < height-65 && mouseY > 90 && zoomBox){
			// Clearing the buffer to transparent erases the previous box. The buffer is 1280x700,
			// so the box is limited to that area.
			pg.beginDraw();
			pg.background(255, 0);
			pg.stroke(0, 15);
			pg.rectMode(CORNERS);
			pg.fill(0xff20cf60, 20);
			pg.rect(mx, my, mouseX, mouseY);
			pg.endDraw();
			updatePixels();
			image(pg,0, 0);
		}
	}

	public void mouseReleased(){

		if(mouseX < width-90 && mouseX > 90 && mouseY < height-65 && mouseY > 90 && zoomBox){
			// Pixels map back to seconds by inverting the drawing formula. The new max is computed
			// first because both lines need the old vminXval. With width 1280, xvSpan 11000 and a
			// drag from 90 to 640, the new max is vminXval+5500.
			if(mouseX > mx){
				vmaxXval = (((mouseX-90)*xvSpan) / (width-180))+vminXval;
				vminXval = (((mx-90)*xvSpan) / (width-180))+vminXval;
			} else {
				vmaxXval = (((mx-90)*xvSpan) / (width-180))+vminXval;
				vminXval = (((mouseX-90)*xvSpan) / (width-180))+vminXval;
			}
			// A release above the start point means mouseY gives the upper value. Distances are
			// measured up from height-65 over a height of height-160.
			if(mouseY < my){
				vmaxYval = ((((height-mouseY-65)*yvSpan) / (height-160))) + vminYval;
				vminYval = ((((height-my-65)*yvSpan) / (height-160))) + vminYval;
			} else {
				vmaxYval = ((((height-my-65)*yvSpan) / (height-160))) + vminYval;
				vminYval = ((((height-mouseY-65)*yvSpan) / (height-160)))+vminYval;
			}
			xvSpan = vmaxXval - vminXval;
			yvSpan = vmaxYval - vminYval;
			// Sliders are moved to match the new window. Pan is the window centre as a fraction of
			// 400, and zoom is 200 minus the visible fraction times 200. Showing half the full
			// span gives zoom 100, which sliderZoom turns back into a quarter trimmed from each
			// end.
			sdr2.setValue((((xvSpan/2)+vminXval-minXval)*400)/xSpan);
			sdr3.setValue(((((yvSpan/2)+vminYval-minYval)*400)/ySpan));
			sdr.setValue((200 - ((xvSpan*200) / xSpan )));
			sdr1.setValue((200 - ((yvSpan*200) / ySpan )));
			zoomBox = false;
		}

	}



	/**
	 * Probes row 1, the second data row, with each name in turn, and the first that doesn't throw
	 * wins. The mm names are direct values, while the Ch1 spellings set mmCalc so readings are
	 * divided by Ch4. The last lookup isn't caught, so if no name matches the error leaves
	 * newFileSettings.
	 */
	public  void setColumnStringsmm(){
		try{
			F = table.getFloat(1, " mm");
			mm = " mm";
			mmCalc = false;
		} catch(Exception e){
			try{
				F = table.getFloat(1, "mm");
				mm = "mm";
				mmCalc = false;
			} catch(Exception e2){
				try{
					F = table.getFloat(1, " Ch1");
					mm = " Ch1";
					mmCalc = true;
				} catch(Exception e3){
					try{
						F = table.getFloat(1, " ch1");
						mm = " ch1";
						mmCalc = true;
					} catch(Exception e4){
						try{
							F = table.getFloat(1, "ch1");
							mm = "ch1";
							mmCalc = true;
						} catch (IllegalArgumentException iae){
							F = table.getFloat(1, "Ch1");
							mm = "Ch1";
							mmCalc = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Same probing for temperature. Channel-2 spellings also set Ch4 to the matching spelling and
	 * turn on the thermistor conversion, while the Temp names leave Ch4 as it was.
	 */
	public void setColumnStringtempT(){
		try{
			F = table.getFloat(1, " Temp");
			tempT = " Temp";
			tempTCalc = false;
		} catch(Exception e){
			try{
				F = table.getFloat(1, "Temp");
				tempT = "Temp";
				tempTCalc = false;
			} catch(Exception e2){
				try{
					F = table.getFloat(1, " Ch2");
					tempT = " Ch2";
					Ch4 = " Ch4";
					tempTCalc = true;
				} catch(Exception e3){
					try{
						F = table.getFloat(1, " ch2");
						tempT = " ch2";
						Ch4 = " ch4";
						tempTCalc = true;
					} catch(Exception e4){
						try{
							F = table.getFloat(1, "ch2");
							tempT = "ch2";
							Ch4 = "ch4";
							tempTCalc = true;
						} catch (IllegalArgumentException iae){
							F = table.getFloat(1, "Ch2");
							tempT = "Ch2";
							Ch4 = "Ch4";
							tempTCalc = true;
						}
					}
				}
			}
		}
	}

	/**
	 * Tries " Time", "Time", " time" and "time" in that order. Only the first probe reads a
	 * string.
	 */
	public void setColumnStringTime(){
		try{
			str = table.getString(1, " Time");
			Time = " Time";
		} catch(Exception e){
			try{
				F = table.getFloat(1, "Time");
				Time = "Time";
			} catch(Exception e2){
				try{
					F = table.getFloat(1,  " time");
					Time = " time";
				} catch(Exception e3){
					F = table.getFloat(1, "time");
					Time = "time";
				}
			}
		}
	}

	/**
	 * Tries " Date", "Date", " date" and "date" in that order. The outcome sets the column getUnix
	 * reads.
	 */
	public void setColumnStringDate(){
		try{
			str = table.getString(1, " Date");
			Date = " Date";
		} catch(Exception e){
			try{
				F = table.getFloat(1, "Date");
				Date = "Date";
			} catch(Exception e2){
				try{
					F = table.getFloat(1, " date");
					Date = " date";
				} catch(Exception e3){
					F = table.getFloat(1, "date");
					Date = "date";
				}
			}
		}
	}
	
	static public void main(String[] passedArgs) {
		// Starts the sketch by class name, with any command-line arguments added after it.
		String[] appletArgs = new String[] { "Graph" };
		if (passedArgs != null) {
			PApplet.main(concat(appletArgs, passedArgs));
		} else {
			PApplet.main(appletArgs);
		}
	}
}
