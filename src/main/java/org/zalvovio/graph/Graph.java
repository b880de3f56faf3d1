package org.zalvovio.graph;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class Graph extends Canvas
    implements GraphSelectionChangedListener, IndexChangedListener, ScaleChangedListener, ColorChangedListener, LoadStatusListener {

    Image logo = null; 
    Image offImage = null;
    Image graphImgSlice = null;
    Image singleGraph = null;
    Image xAxisImage = null;
    
    ArrayList graphColors = new ArrayList(); // Cyan, yellow, magenta, green, orange
    
    Color appBackground = Color.white;
    Color fontColor = Color.black;

    // Instance Variables

    // Key == graphName
    HashMap graphData = new HashMap(); 
    HashMap marks = new HashMap();
    DataColumn timeColumn = null;
    
    int lastMaxIndex = 0;
    int currentIndex = 0;
    int scale = 2;
    int startPos = 0;
    int lastCursorPos = -1;
    int minPaintSpace = 80;
    // Time bar stretch being dragged, from selectStartX to selectEndX
    int selectStartX = -1;
    int selectEndX = -1;

    boolean bDirty = true;
    boolean paintDisabled = false;
    
    ArrayList pageSizeChangedListeners = new  ArrayList();
    StateController state = null;

    
    // Constants
    static final int AXIS_HEIGHT = 20;

    // Constructors
    public Graph() {
        
        logo = Toolkit.getDefaultToolkit().getImage(getClass().getResource("resources/MSEFILogo.png"));
        
        graphColors.add( Color.cyan );
        graphColors.add( Color.yellow );
        graphColors.add( Color.magenta );
        graphColors.add( Color.green );
        graphColors.add( Color.orange );
    }

    public void setTimeColumn(DataColumn timeColumn) {
        this.timeColumn = timeColumn;
    }

    /*
     * Double Buffered paint
     */
    public void update(Graphics g) {
    	if (paintDisabled) {
    		return;
    	}
        // The fast path runs only when a complete cached image exists. It copies a slice
        // minPaintSpace+2 wide from the cache back over the previous cursor and labels, then draws
        // the new cursor, so the whole graph is not rebuilt.
        if (offImage != null && !bDirty ) { // Only slice the image if we have a complete image
            if (graphData.isEmpty()) {
                paintLogo(g);
            } else {
                // Create Off-screen image for faster draws
                Image cachedImg = getGraphsImage(); // Generated only when required
                if ( graphImgSlice == null || graphImgSlice.getHeight(null) != getHeight() ) {
                    graphImgSlice = createImage(minPaintSpace + 2, getHeight());
                }
                
                Graphics gSlice = graphImgSlice.getGraphics();
                
                // A value of -1 means no cursor has been drawn yet, so the position is derived
                // from the index instead.
                if ( lastCursorPos == -1 ) {
                    lastCursorPos = (currentIndex - startPos) * scale;
                }
                
                // Near the right edge the labels sit left of the cursor, so the restored slice
                // starts minPaintSpace left of it. With width 600 and lastCursorPos 550, the slice
                // goes at x 470.
                if ( ( getWidth() - lastCursorPos ) < minPaintSpace ) { // minPaintSpace = 80 pixels hardcoded
                    gSlice.drawImage(cachedImg, 0 - lastCursorPos + minPaintSpace , 0, null);

                    g.drawImage(graphImgSlice, lastCursorPos - minPaintSpace, 0, null);                    
                } else {
                    gSlice.drawImage(cachedImg, 0 - lastCursorPos, 0, null);
                    
                    g.drawImage(graphImgSlice, lastCursorPos, 0, null);
                }
                gSlice.dispose();
                paintCursor(g);
            }
        } else {
            paint( g ) ;
        }

    }

    public void paint( Graphics g ) {

        // Show logo if no files loaded
        if (graphData.isEmpty()) {
            paintLogo(g);
        } else {
        	if (paintDisabled) {
        		return;
        	}
                
            // Create Off-screen image for faster draws
            boolean rebuilt = bDirty || offImage == null;
            Image cachedImg = getGraphsImage(); // Generated only when required

            if ( cachedImg != null ) {
               g.drawImage(cachedImg, 0, 0, null);
            }
            paintCursor(g);
            // A rebuild drawn under a partial clip (an expose) leaves the rest of the screen
            // showing the old image, which update's slice path would keep.
            Rectangle clip = g.getClipBounds();
            if ( rebuilt && clip != null && !clip.contains(0, 0, getWidth(), getHeight()) ) {
                setDirty();
                repaint();
            }
        }

    }

    private void paintCursor(Graphics g) {
        // Set cursor position on screen
        int cursorPos = (currentIndex - startPos) * scale;
        
        // Cursor has gone off either side of screen. Reset
        if ( cursorPos > getWidth() ||
             cursorPos < 0 ) {
               // The view is recentred and a repaint is queued, but this pass still draws at the
               // out-of-range position.
               resetStartPoint();
               setDirty();
               repaint();
        }

        lastCursorPos = cursorPos;
        
        //Draw column values at current row
        Object[] graphArray = Util.getSortedArray( graphData.keySet().toArray() ); // Array to force same ordering
        int graphCount = graphArray.length;
        
        int fontSize = getFont().getSize();
        
        g.setColor( fontColor );
        g.drawLine( cursorPos,
                    0,
                    cursorPos,
                    getHeight() );
        int x = 0;

        if ( ( getWidth() - cursorPos ) < minPaintSpace ) {
            // If not enough room on the right show text on the left
            x = cursorPos - minPaintSpace;
        } else {
            // Show text on the right
            x = cursorPos + 3;
        }
        
        for (int i = 0; i < graphArray.length; i++) {
            ArrayList graphCols = ((ArrayList) graphData.get( graphArray[i] ));
            
            int overlayIndex = 0;
            Iterator it = graphCols.iterator();
            while (it.hasNext()) {
                DataColumn col = (DataColumn) it.next();
                
                // Placeholders, and columns that end before the cursor, still advance
                // overlayIndex, so colours and text rows stay tied to overlay position.
                if (col.getColumnName() == null || currentIndex >= col.getRowCount()) { 
                    // Deal with placeholders in collections.
                    // Needed to keep cols vs overlays all matched up
                    overlayIndex++;
                    continue;
                }
            
                // Text baseline sits 5 px above the bottom of strip i. With height 420 and 2
                // graphs, each strip is 200 px and strip 1 gets y = 200 + 200 - 5 = 395.
                int y = ( (getHeight() - AXIS_HEIGHT) / graphCount ) + ( i * ( (getHeight() - AXIS_HEIGHT ) / graphCount ) ) - 5;

                String val = (String) col.get(currentIndex);
                val = truncLen(val, 10);

                g.setColor( getBackground() );
                
                // When the text goes left of the cursor, it is right-aligned 3 px before the
                // cursor line.
                int xStr = (x > cursorPos) ? x : cursorPos - getFontMetrics(getFont()).stringWidth(val) - 3;
                
                g.fillRect( xStr,
                            y - (overlayIndex * fontSize) - fontSize + 2,
                            getFontMetrics(getFont()).stringWidth(val),
                            fontSize );

                g.setColor( getGraphColor( overlayIndex ) ) ;
                
                g.drawString( val,
                              xStr,
                              y - (overlayIndex * fontSize) );
                
                overlayIndex++;
            }
        }

        if ( timeColumn != null ) {
            String time = ((String) timeColumn.get(currentIndex) ) + "s.";

            g.setColor(getBackground());
            int xStr = (x > cursorPos) ? x : cursorPos - getFontMetrics( getFont() ).stringWidth(time) - 3;            
            g.fillRect(xStr, getHeight() - fontSize - 7, getFontMetrics( getFont() ).stringWidth(time), fontSize);

            g.setColor( fontColor );            
            g.drawString( time, xStr, getHeight() - 8);
        }
    }

    private Image getGraphsImage() {
        // This is the main center paint method

        // If not completely loaded draw the stuff on the screen
        // otherwise draw from cache
        if ( !bDirty  && offImage != null ) {
                return offImage;
        }

        if ( offImage == null ||
                offImage.getWidth(null) != getWidth() ||
                offImage.getHeight(null) != getHeight() ) {

            offImage = createImage( getWidth(), getHeight() );
        }
        
        Graphics offGraphics = offImage.getGraphics() ;

        if (timeColumn != null) {
            lastMaxIndex = timeColumn.getRowCount(); 
        }

        // Force sort order
        Object[] graphArray = Util.getSortedArray( graphData.keySet().toArray() );

        // Draw each individual graph
        for (int i=0; i < graphArray.length; i++) {
            int w = getWidth();
            int h = (getHeight() - AXIS_HEIGHT) / graphArray.length;
            int y;
            
            int overlayIndex = 0;
            
            // One strip image is reused for every graph name, and each strip is copied into
            // offImage before the next is drawn.
            if ( (singleGraph == null) ||
                 (singleGraph.getWidth(null) != w) ||
                 (singleGraph.getHeight(null) != h) ) {
                    singleGraph = createImage( w, h );
            }
            
            ArrayList aGraph = (ArrayList)graphData.get(graphArray[i]);
            Iterator it = aGraph.iterator();

            while (it.hasNext()) {
                DataColumn col = (DataColumn) it.next();
                
                singleGraph = getSingleGraph(col, singleGraph, overlayIndex++ );
            }
            
            y = i * h;
            offGraphics.drawImage(singleGraph, 0, y, null);
            
        }
        
        // Draw X axis
        Image xAxis = getXaxis( timeColumn ) ;

        offGraphics.drawImage( xAxis, 0, getHeight() - AXIS_HEIGHT, null );

        if ( selectEndX > selectStartX ) {
            offGraphics.setColor( new Color(0, 0, 255, 96) );
            offGraphics.fillRect( selectStartX, getHeight() - AXIS_HEIGHT, selectEndX - selectStartX, AXIS_HEIGHT );
        }

        if ( marks != null ) {
            drawMarks( offGraphics );
        }

        // Reports how many samples fit on screen, for example 600 px / scale 2 = 300.
        pageSizeChanged(getWidth() / scale); // Quasi-Dynamic header and detail ruler sizing
        offGraphics.dispose();
        
        bDirty = false;
        
        return offImage;
    }
    
    private Graphics drawMarks( Graphics g ) {
        if ( marks != null ) {
            Iterator it = marks.keySet().iterator();
            while( it.hasNext() ) {
              // Mark keys must be decimal integer strings, otherwise parseInt throws.
              int markIndex = Integer.parseInt( (String)it.next() );
                if ( markIndex > startPos &&
                     markIndex < (startPos + (getWidth() * scale) ) ) {
                    g.setColor( Color.red );
                    
                    // Find the x coordinate of the mark
                    int x = (markIndex - startPos) * scale;
                    
                    g.drawLine(x, 0, x, getHeight() );
                }
            }
        }
        return g;
    }

    // Builds X Axis
    private Image getXaxis(DataColumn col) {
        // The axis height is fixed, so only a width change needs a new image. With a null column,
        // the image is returned without being redrawn.
        if ( xAxisImage == null ||
                xAxisImage.getWidth(null) != getWidth() ) {
            xAxisImage = createImage( getWidth(), this.AXIS_HEIGHT );
        }

        if ( col == null ) {
            return xAxisImage;
        }

        Graphics g = xAxisImage.getGraphics();

        g.setColor( getBackground() );
        g.fillRect( 0, 0, xAxisImage.getWidth(null), xAxisImage.getHeight(null) );
        
        g.setColor( fontColor );

        // Draw baseline and tick marks
        final int yBottom = AXIS_HEIGHT - 1;
        final int yMajor = yBottom - 10;
        final int yMinor = yBottom - 5;

        // Draw baseline
        g.drawLine( 0, yBottom, getWidth() - 3, yBottom );

        final int width = getWidth() - 2;

        //Major ticks
        for (int i=0; i <= 4; i++)  {
            // Multiplying before dividing keeps ticks spread to the far edge. With width 598, the
            // ticks fall at 0, 149, 299, 448 and 598.
            int tickX = i * width / 4;
            g.drawLine( tickX, yMajor, tickX, yBottom );
            g.drawLine( tickX + 1, yMajor, tickX + 1, yBottom );
        }

        //Minor ticks
        for (int i=0; i <= 12; i++) {
           int tickX = i * width / 12;
           g.drawLine( tickX, yMinor, tickX, yBottom );
        }

       // Draw values

        // Start Time
        g.drawString( col.get(startPos) + "s.", 3, getFont().getSize());

        // End Time
        int maxIndex = startPos + (getWidth() / scale);
        // Clamps the end label to the last row when the visible window runs past the data.
        if ( maxIndex >= col.getRowCount() ) {
            maxIndex = col.getRowCount() - 1;
        }

        String maxString = col.get(maxIndex) + "s.";
        int maxX = width - getFontMetrics(getFont()).stringWidth(maxString) - 3;
        g.drawString( maxString, maxX, getFont().getSize() );
        g.dispose();

       return xAxisImage;
    }

    // Takes a DataColumn object for data and returns a single graph image (one section of the graph of n)
    private Image getSingleGraph(DataColumn dataCol, Image graphImg, int overlayIndex) {

        Graphics g = graphImg.getGraphics();
        int w = graphImg.getWidth(null);
        int h = graphImg.getHeight(null);

        // Only clear background for first overlay
        if ( overlayIndex == 0 ) {
            g.setColor( getBackground() );
            g.fillRect( 0, 0, w - 1, h - 1 );
            
            
            if ( MSProperties.getUserPropertyAsBoolean("showGraphHalfMark", false) ) {
                // Show halfway line for 0-100 graphs
                g.setColor( Color.lightGray );
                g.drawLine( 0, h / 2, w, h / 2);

                Font littleFont = new Font(getFont().getName(),
                        Font.PLAIN,
                        (getFont().getSize() - 2) );

                g.setFont( littleFont );
                g.drawString("50%", 5, (h / 2) - 1);
            }
            
            // Draw border for full graph only for first overlay
            g.setColor( getGraphColor( overlayIndex ) ) ;
            g.drawRect( 0, 0, w - 1, h - 1 );    
        }


        // Don't draw for placeholders
        if (dataCol.getColumnName() == null || dataCol.getColumnName().equals("")) {
            g.dispose();
            return graphImg; 
        }
        
        g.setColor( getGraphColor( overlayIndex ) ) ;

        // One sample per scale pixels, limited to the rows remaining after startPos, none when
        // the column ends before it.
        int nPoints = getWidth() / scale; // This is the greedy canvas math for when it is to expensive to calculate every possible point

        if ( ( dataCol.getRowCount() - startPos ) < nPoints ) {
            nPoints = Math.max( 0, dataCol.getRowCount() - startPos );
        }

        int[] xPos = new int[ nPoints ];
        int[] yPos = new int[ nPoints ];

        for (int i = 0; i < nPoints; i++) {
            xPos[i] = i * scale;

            // Values are held as strings, so a non-numeric cell throws NumberFormatException.
            double amp = Double.parseDouble( (String) dataCol.get( i + startPos ) );
            // Scales the value so the minimum maps to h and the maximum to 0, because y grows
            // downward. With min 0, max 100, value 25 and h 200, this gives (1 - 0.25) * 200 =
            // 150.
            amp = 1 - ( ( amp - dataCol.getMinValue() ) / ( dataCol.getMaxValue() - dataCol.getMinValue() ) );

            amp *= h;

            yPos[i] = (int) amp;
        }

        g.drawPolyline(xPos, yPos, nPoints );

        // Draw Extremes and name
        Font f = new Font(getFont().getName(),
                          Font.BOLD,
                          getFont().getSize());

            g.setFont(f);
            int topPos = getFont().getSize();
            String maxVal = "Max = " + truncLen( dataCol.getMaxValue() + "", 12 );
            String minVal = "Min = " + truncLen( dataCol.getMinValue() + "", 12 );

            // Clear Max Value
            g.setColor( getBackground() );
            // Each overlay's max, min and name labels are shifted by one font line so overlays
            // stack without overlapping.
            g.clearRect(5, (overlayIndex * topPos) + 1, getFontMetrics( getFont() ).stringWidth(maxVal), topPos );

            // Clear minVal
            g.clearRect(5, h - topPos - 5 - (overlayIndex * topPos), getFontMetrics( getFont() ).stringWidth(minVal), topPos );

            // Clear name
            int nameWidth = getFontMetrics( getFont() ).stringWidth( dataCol.getColumnName() );
            g.clearRect( (getWidth()/2) + 30, (1 + (overlayIndex * topPos)), nameWidth, topPos );

            // Draw on top
            g.setColor( this.getGraphColor( overlayIndex ) );

            // Draw the max and min values
            g.drawString(maxVal, 5, topPos + (overlayIndex * topPos));
            g.drawString(minVal, 5, h - 5 - (overlayIndex * topPos) );

            g.drawString( dataCol.getColumnName(), (getWidth()/2) + 30, topPos + (overlayIndex * topPos));
            g.dispose();

        return graphImg;
    }

    /**
     * Longer strings keep maxLen - 1 characters, so a 12-character value with maxLen 10 becomes 9
     * characters. A null string throws.
     */
    private String truncLen(String string, int maxLen ) {
        if (string.length() > maxLen) {
            string = string.substring(0, maxLen - 1);
        }

        return string;
    }

    /*
     * Initial Logo paint for Graph
     */
    private void paintLogo(Graphics g) {

    	int width = getWidth();
    	int height = getHeight();
    	
        int imgWidth = logo.getWidth(null);
        int imgHeight = logo.getHeight(null);
        
        // TODO: Is this scaling needed?
        double scaler = (width * .85) / imgWidth;
        double hScaler = (height * .65) / imgHeight;
        
        if ( hScaler < scaler ) {
        	scaler = hScaler;
        }
        
        scaler = 1;
        
        imgWidth *= scaler;
        imgHeight *= scaler;

        g.setColor( appBackground );

        g.fillRect(0, 0, width, height);
        
        // The logo is centred, and scaler is fixed at 1 just above.
        g.drawImage(logo, (width - imgWidth)/2, (height - imgHeight)/2, imgWidth, imgHeight, this);

    }
    
    public void setDirty() {
        bDirty = true;
    }

    public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
    	// A repaint is triggered only when the flags equal ALLBITS exactly. Returning true keeps
    	// further image updates coming.
    	if ( infoflags == ALLBITS ) {
            repaint(500);
        }
        
        return true;
    }

    /**
     * A name like "rpm.1" maps to graph "rpm", overlay 1. The last dot splits it, so "a.b.2" gives
     * "a.b" and 2. Names without a dot use overlay 0, and a non-numeric suffix throws.
     */
    public void setGraph(String name, DataColumn data) {
        // Check to see if there is a doted name
        if (name.indexOf('.') == -1) {
            setGraph(name, data, 0);
            return;
        }
        
        // Extract name and overlay index
        String realName = name.substring(0, name.lastIndexOf('.'));
        int subIndex = Integer.parseInt( name.substring( name.lastIndexOf('.') + 1, name.length() ) );
        
        setGraph( realName, data, subIndex);
    }
    
    public void setGraph(String name, DataColumn data, int subIndex) {

        // Null data removes the overlay instead of storing it.
        if (data == null) {
            removeGraph( name, subIndex);
            return;
        }

        ArrayList aGraph = ( (ArrayList)graphData.get( name ) );
        
        if (aGraph == null) {
            aGraph = new ArrayList();
        }
                    
        // An existing slot is replaced. Otherwise the list is padded so that the insert at
        // subIndex is in range.
        if ( aGraph.size() > subIndex && aGraph.get(subIndex) != null ) {
            aGraph.set(subIndex, data); // If someone is writing over something
        
        } else {
            addPlaceHolders(aGraph, subIndex);
            aGraph.add(subIndex, data);
        }
              
        graphData.put(name, aGraph);
        
        setDirty(); // This is to advert some overdone drawing
        // Repaints are delayed so that several quick changes cause a single redraw.
        new DelayedPaint(this, 300);
        requestFocus();
    }

    /**
     * Afterwards the first maxSize slots all exist, with empty DataColumns filling the gaps. An
     * empty list and maxSize 2 gets two placeholders.
     */
    private ArrayList addPlaceHolders(ArrayList aGraph, int maxSize) {
        for( int i = 0; i < maxSize; i++) {
            if ( aGraph.size() < (i + 1) || aGraph.get(i ) == null ) {
                aGraph.add( new DataColumn() );
            }
        }
        return aGraph;
    }
    
    /**
     * Centres the cursor. With width 600, scale 2 and index 400, startPos becomes 250 and the
     * cursor sits at 300. Near the start, startPos is 0.
     */
    protected void resetStartPoint() {
        // Initial Point for cursor half way in graph
        if ( currentIndex - ( getWidth() / ( 2 * scale ) ) > 0 ) { // Negative coordinates are bad                 
            startPos = currentIndex - ( getWidth() / ( 2 * scale ) );
        }else {
            startPos = 0;
        }
    
        // Re-calculate the new cursor position
        lastCursorPos = ( currentIndex - startPos ) * scale;
    }

    /**
     * Only columns with a non-null, non-empty name count as content.
     */
    public boolean isEmpty(ArrayList aGraph) {

        if (aGraph.isEmpty() ) return true;
        // Check if there is a named and non-empty column
        
        Iterator it = aGraph.iterator();
        while (it.hasNext()) {
            DataColumn col = (DataColumn)it.next();
            if ( col.getColumnName() != null &&
                !col.getColumnName().equals("") ) {
                return false;
            }
        }

        return true;
    }

    /**
     * The name must already be present, since a null list throws. The slot becomes a placeholder
     * instead of being removed, so later overlays keep their indexes.
     */
    public void removeGraph(String name, int subIndex) {
        ArrayList aGraph = ((ArrayList)graphData.get(name));

        if ( subIndex < aGraph.size() ) {
            aGraph.set(subIndex, new DataColumn());
        }
        
        // The graph is dropped once only placeholders remain.
        if (isEmpty(aGraph)) {
            graphData.remove(name);
        }

        setDirty();
        new DelayedPaint(this, 200 );

        // Get the focus back -- from the scrollpane probably
        requestFocus();
    }

    public void removeGraph(String name) {
        graphData.remove(name);

        setDirty();
        new DelayedPaint(this, 200 );

        // Get the focus back -- from the scrollpane probably
        requestFocus();
    }

    public void removeAllGraphs() {
    	graphData.clear();
        startPos = 0;
    	setDirty();
        repaint(100);
    }

    public void indexChanged(int newIndex) {
        // Cursor Changed 
        currentIndex = newIndex;

        // Held centred, the view follows the cursor and is rebuilt. Otherwise dirty is not set,
        // so update takes the slice path and only the cursor is redrawn.
        if ( isGraphHeldCenter() ) {
            resetStartPoint();
            setDirty();
        }
        repaint(); // only paint the dirty cursor
    }

    public boolean isGraphHeldCenter() {
        return MSProperties.getUserPropertyAsBoolean("holdGraphCentered", false);
    }

    public void reCenterGraph() {
        resetStartPoint();
        setDirty();
        repaint();
    }

    public void setStateController(StateController state) {
        this.state = state;
    }

    /** Highlights the time bar from startX to x while the drag lasts */
    public void selectTimeBar(int startX, int x) {
        selectStartX = startX;
        selectEndX = x;
        setDirty();
        repaint();
    }

    /**
     * Zooms to the selected stretch: the cursor goes to its middle row, and the scale becomes the
     * largest at which its rows still fit the width.
     */
    public void endSelectTimeBar() {
        if ( selectEndX > selectStartX && state != null && !isGraphDataEmpty() ) {
            int startIndex = getIndexFromXCoordinate( selectStartX );
            int endIndex = getIndexFromXCoordinate( selectEndX );
            int newScale = StateController.MAX_GRAPH_SCALE;
            while ( newScale > 1 && ( endIndex - startIndex ) * newScale > getWidth() ) {
                newScale--;
            }
            state.setCurrentIndex( ( startIndex + endIndex ) / 2 );
            state.setGraphScale( newScale );
        }
        selectStartX = -1;
        selectEndX = -1;
        setDirty();
        repaint();
    }

    /** Sets a mark at the row under x, or clears the one there */
    public void rightClick(int x, int y) {
        String key = getIndexFromXCoordinate( x ) + "";
        if ( marks.containsKey( key ) ) {
            marks.remove( key );
        } else {
            marks.put( key, "" );
        }
        setDirty();
        repaint();
    }

    public void scaleChanged(int scale) {

        this.scale = scale;
        resetStartPoint();
        
        setDirty();
        repaint();
    }


    /**
     * Layout changes mark the cache dirty so it is rebuilt at the new size.
     */
    public void validate() {
        setDirty();
        super.validate();
    }
    
    protected void pageSizeChanged( int pageSize ) {
      Iterator it = this.pageSizeChangedListeners.iterator();
      PageSizeChangedListener listener;
      
      while( it.hasNext() ) {
        listener = (PageSizeChangedListener)it.next();
        if ( listener != null ) {
            listener.setNewPageSize( pageSize );
        }
      }
    }
    
    public void addPageSizeChangedListener(PageSizeChangedListener listener) {
        pageSizeChangedListeners.add(listener);
    }
    
    public void setHighlightFontColor(Color color) {
        fontColor = color;
        setDirty();
        repaint();
        super.setForeground( getForeground() );
    }

    public void setGraphBackColor(Color color) {
        setDirty();
        super.setBackground(color);
        repaint();
    }

    public void setGraphForeColor(Color color, int index) {
        graphColors.ensureCapacity(index + 1 );
        // Pad with empty slots so the index can be set
        while ( graphColors.size() <= index ) {
            // Null slots fall back to the alternating default colours in getGraphColor.
            graphColors.add( null );
        }
        graphColors.set(index, color);
        setDirty();
        repaint();
    }

    /**
     * The constructor fills indexes 0 to 4, so the cyan/magenta fallback applies only past index 4
     * or to null slots.
     */
    public Color getGraphColor(int graphIndex) {
        // Check if user selected one, else create people pleasers
        if ( graphColors.size() > graphIndex &&
            graphColors.get(graphIndex) != null ) {
                return (Color) graphColors.get(graphIndex);
        }
        
        if (graphIndex % 2 == 0) {
            return Color.cyan;
        } else {
            return Color.magenta;
        }
    }

    /**
     * Only changes the logo backdrop. Strip backgrounds come from setGraphBackColor through super.
     */
    public void setBackground(Color color) {
        appBackground = color;
    }
    
    /**
     * Ignored on purpose, and setHighlightFontColor calls super directly.
     */
    public void setForeground(Color color) {
        // Do nothing -- use setHighlightFontColor
    }
    
    /**
     * With startPos 100, x 50 and scale 2, this gives index 125. When a time column exists, the
     * result is clamped to its last row.
     */
    public int getIndexFromXCoordinate(int x) {
        if ( timeColumn == null ) {
            return ( startPos + (x / scale ) );
        }
        
        return ( startPos + (x / scale ) ) < timeColumn.getRowCount() ?
                                ( startPos + (x / scale ) ) : timeColumn.getRowCount() - 1;
    }

    public void setMarks(HashMap marks) {
        this.marks = marks;
    }

    public void updateLoadStatus( double fractionComplete ) {
        // Rebuilds while the visible window can still show more loaded rows than the last build
        // counted, and once more when loading completes.
        if ( ( getIndexFromXCoordinate( getWidth() ) > lastMaxIndex ) || fractionComplete == 1 ) {
            setDirty();
            repaint(500);
        }
    }

    public void dataLoadStarted() {
        // Ignore
    }
    
    public void dataLoadFinished(DataSet fileData) {
        // Ignore
    }

    public void streamedDataRead() {
        // Ignore
    }

    public void setCompareData(DataSet compareData) {
        // Ignore
    }

    public void invalidate() {
        super.invalidate();
        setDirty();
    }

	public void setPaintDisabled(boolean paintDisabled) {
		this.paintDisabled = paintDisabled;
	}

    public boolean isGraphDataEmpty()
    {
        return graphData == null || graphData.isEmpty();
    }
}
