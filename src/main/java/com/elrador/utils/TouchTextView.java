/*
 * A movable, resizable text overlay: text wrapped to maxLineWidth is rendered into an off-screen
 * bitmap, and onDraw paints that bitmap at (posX, posY) through a matrix that touch gestures
 * change. The text and appearance setters rebuild the bitmap and reset the unmapped box corners
 * and handle points; onDraw maps those points through the matrix, and onTouchEvent hit-tests the
 * mapped points to choose a corner handle (uniform scale plus rotation), top-middle handle
 * (vertical scale), left-middle handle (horizontal scale) or box body (drag). Each gesture
 * snapshots the matrix on press and rebuilds from it on every move, so scales are ratios to the
 * press state.
 */
package com.elrador.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import com.elrador.editor.PostalEditorFragment;
import com.elrador.frames.FrameFragment;

public class TouchTextView extends View {

    private final String viewTag = "TouchViewText";
    private PostalEditorFragment postalFragment;
    private FrameFragment frameFragment;
    Bitmap textBitmap;
    private RelativeLayout layout;
    /**
     * Dash pattern for the selection border: 10 on, 5 off, 5 on, 5 off; dashPhase shifts where it
     * starts.
     */
    float[] dashIntervals = { 10, 5, 5, 5 };
    Paint strokePaint, handlePaint;
    Display display;

    Float handleRadius;
    Path path;
    private String text;
    private String fontName;
    Typeface typeface;
    int textSize = 0;
    /**
     * Pixels of blank margin on every side of the text bitmap; lines are drawn offset by it.
     */
    int padding = 15;
    
    int textWidth;
    private String tipo="TEXTO";
    private int viewNumber;
    /**
     * When true, createTextBitmap mirrors the text horizontally about the bitmap centre.
     */
    boolean flipped;
    private int maxLineWidth;
    
    /**
     * Every scale factor computed from a gesture is clamped to [minScale, maxScale].
     */
    public float minScale = 0.3f;
    public float maxScale = 4.0f;
    float defaultScale = 0.5f;
    /**
     * View-space offset of the bitmap's untransformed top-left; the matrix works in bitmap-local
     * space, so hit tests add posX/posY to mapped points.
     */
    public float posX = 200.0f;
    public float posY = 800.0f;
    
    /**
     * savedMatrix is the snapshot taken on press; every move restarts from it.
     */
    private Matrix matrix = new Matrix();
    private Matrix savedMatrix = new Matrix();
    Context context;
    /**
     * Polygon of the mapped box in view coordinates, rebuilt on each ACTION_DOWN.
     */
    private TouchRegion boxRegion;
    /**
     * Set by the handle pressed, shown as a red handle fill in onDraw, and cleared on ACTION_UP or
     * ACTION_CANCEL.
     */
    boolean sideDragging, topDragging, cornerDragging;
    
    /**
     * 0 means idle; a move event does nothing in that state.
     */
    private int touchMode;

    private static final int CONTROL = 1;
    private static final int ZOOM = 2;

    private float downX, downY;
    private PointF dragPoint = new PointF();
    private PointF midPoint = new PointF();
    /**
     * Reference values taken at press; moves divide by startDist, verticalOffset and
     * horizontalOffset, and subtract the start angles.
     */
    private float startPointerAngle, startAngle, startDist = 1.0f, verticalOffset = 1.0f, horizontalOffset = 1.0f, currentAngle;
    /**
     * Positions at second-finger press in the order x0, x1, y0, y1.
     */
    private float[] pointerCoords = null;
    
    /**
     * Bitmap-local points after the current matrix, refreshed on each onDraw from the unmapped
     * arrays below.
     */
    private float[] mappedTopLeft = { 0, 0 };
    private float[] mappedTopRight = { 0, 0 };
    private float[] mappedBottomRight = { 0, 0 };
    private float[] mappedBottomLeft = { 0, 0 };
    private float[] mappedCornerHandle = { 0, 0 };
    private float[] mappedTopMidHandle = { 0, 0 };
    private float[] mappedLeftMidHandle = { 0, 0 };

    /**
     * Unmapped corners and handles in bitmap pixels, reset by createTextBitmap to the bitmap's
     * edges.
     */
    private float[] topLeft = { 0, 0 };
    private float[] topRight = { 0, 0 };
    private float[] bottomRight = { 0, 0 };
    private float[] bottomLeft = { 0, 0 };
    private float[] cornerHandle = { 0, 0 };
    private float[] topMidHandle = { 0, 0 };
    private float[] leftMidHandle = { 0, 0 };
    private int textColor;
    private int textAlpha = 255;
    private int shadowColor = Color.BLACK;
    /**
     * Used as both the x and y offset of the shadow.
     */
    private float shadowOffset;
    private float shadowDispersion;
	Paint basePaint = new Paint();
	Float dashPhase = 0.5f;
	
	private boolean selected;

    /**
     * fragment selects which fragment gets selection and mode callbacks. If it is neither type,
     * both fields stay null and those callbacks do nothing.
     */
    public TouchTextView(Context context, Object fragment, String text, int viewNumber, int maxLineWidth) {
    	super(context);
    	selected = false;
        this.text = text;

		if (fragment instanceof PostalEditorFragment)
			postalFragment = (PostalEditorFragment) fragment;
		else if (fragment instanceof FrameFragment)
			frameFragment = (FrameFragment) fragment;

        this.maxLineWidth = maxLineWidth;
        
        initPaints(context);
        selected = true;
        this.viewNumber = viewNumber;
        setmCurrentView(this.viewNumber);
                
        // 25 dp in pixels; at density 3 this is 75.
        textSize = (int) (25 * getResources().getDisplayMetrics().density);
        display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    	textColor = Color.RED;
    	// Provisional; overwritten once the bitmap size is known.
    	posX = display.getWidth()/3;
        posY = display.getHeight()/3;
        this.context = context;
        
        // Needs textSize, textColor and maxLineWidth set above; the typeface is still null here,
        // so the default face is used.
        createTextBitmap();
        
        // Center horizontally once the bitmap size is known
        posX = (display.getWidth()/2) - (textBitmap.getWidth()/2);
        posY = display.getHeight()/3;
    }    
    
    /**
     * These appearance and text setters store one value and rebuild the whole bitmap, which may
     * change its size and handle positions; the matrix is kept.
     */
    public void set_ColorAlpha(int alpha) {
    	textAlpha = alpha;
        createTextBitmap();
    }
    
    public void set_dispersionSombra(float dispersion) {
    	shadowDispersion = dispersion;
        createTextBitmap();
    }
    
    public void set_alturaSombra(float offset) {
    	shadowOffset = offset;
        createTextBitmap();
    }
    
    public void set_Color(int color) {
    	textColor = color;
        createTextBitmap();
    }
    
    public void set_ColorSombra(int color) {
    	shadowColor = color;
        createTextBitmap();
    }
    
    public void set_Text(String text) {
    	this.text = text;
        createTextBitmap();
    }
    /**
     * Mode string sent to the fragment through setMenu on every press; changing it does not
     * redraw.
     */
    public void setTIPO(String tipo) {
    	this.tipo = tipo;
    }
    /**
     * The name is only stored for getNombreFuente; the typeface is what the bitmap uses.
     */
    public void setFontFace(Typeface typeface, String fontName) {
	  	this.fontName = fontName;
	  	this.typeface = typeface;
	    createTextBitmap();
	  }
    
    public float getmPosX(){
    	return posX;
    }
    /**
     * Only stores the value; it shows on the next redraw.
     */
    public void setmPosX(float posX){
    	this.posX = posX;
    }
    
    public float getmPosY(){
    	return posY;
    }
    public void setmPosY(float posY){
    	this.posY = posY;
    }
    
   public String getTIPO(){
	   return tipo;
   }
    
    public String getTEXT(){
    	return this.text;
    }
    
    public int getColor(){
    	return this.textColor;
    }
    
    public int getColorSombra(){
    	return this.shadowColor;
    }
    
    public float getAlturaSombra(){
    	return this.shadowOffset;
    }
    
    public void setmSelected(boolean b) {
		this.selected = b;
	}
    public boolean getmSelected() {
		return this.selected;
	}
    private void initPaints(Context context) {
        // 16 dp times 0.4; at density 2 this is 12.8 px.
        handleRadius = (16 * getResources().getDisplayMetrics().density) * (0.4f);
        path = new Path();

        // No colour is set, so the border uses the paint's default black.
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(6);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(6);

    }


    public void setLayout(RelativeLayout layout) {
        this.layout = layout;
    }
    /**
     * Rebuilt on each onDraw with the current dashPhase.
     */
    PathEffect dashEffect;
    
    /**
     * Greedy word wrap on single spaces. The result has one slot per word, since every line holds
     * at least one; unused slots stay null and callers skip nulls. Null text returns 30 nulls.
     */
    public String[] wrapText(String text, int limit, Paint basePaint){
    	int lineIndex = 0;
    	// Greedy wrapping puts at least one word on each line, so the word count is enough slots.
    	String[] lines = new String[text != null ? text.split(" ").length : 30];
    	if(text != null){
    	    String[] words = text.split(" ");    // Splits the input text into words
    	    // Set line content to first word
    	    lines[lineIndex] = words[0];
    	    basePaint.breakText(text, true, limit, null);
    	    
	        for(int i = 1; i < words.length; i++){    // Loop through the rest of the words in the array
	            String testLine = lines[lineIndex] + " " + words[i];    // Current line plus the next word
	            // breakText returns how many characters fit in limit pixels; a count of at least
	            // the line length means the whole test line fits. Example: "hello world" (11
	            // chars) with breakText returning 11 stays on one line.
	            if(testLine.length() <= basePaint.breakText(testLine, true, limit, null))    // If it fits the max line width, go for it.
	                lines[lineIndex]=lines[lineIndex].concat(" "+words[i]);
	            else{
	                // New line needed
	            	lineIndex++;
	                
	                lines[lineIndex]=words[i];
	            }
	        }
    	}
        return lines;
    }
    
    public Bitmap createTextBitmap() {
        int y = 0;

    	// A fresh local paint, separate from the basePaint field, built from the current
    	// appearance values.
    	Paint basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    	basePaint.setStyle(Paint.Style.FILL);
    	basePaint.setTypeface(this.typeface);
        basePaint.setColor(textColor);
        basePaint.setAlpha(this.textAlpha);
        basePaint.setTextSize(textSize);
        // Shadow blur radius is shadowDispersion, offset shadowOffset pixels right and down.
        basePaint.setShadowLayer(shadowDispersion, shadowOffset, shadowOffset, shadowColor);

        Rect textBounds = new Rect(0, 0, 0, 0 );
        textWidth = 0;
        basePaint.getTextBounds("gf", 0, 2, textBounds); 
        
        // Line height in pixels; ascent is negative, so ascent -56 and descent 15 give 71.
        int newline = (int) (basePaint.descent() - basePaint.ascent());
        
        
        int maxTextWidth = maxLineWidth;

        int i=0;

        // text must be non-null here. Java's split drops trailing empty strings, so a trailing
        // newline adds no blank line, while an inner empty paragraph is kept.
        String[] splitText = text.split("\n");
        // One slot per paragraph and per space: a wrapped line holds at least one word.
        String wrappedLines[] = new String[text.length() + 1];
        int d,nLines = 0;
        
        for(d=0, nLines= 0; d < splitText.length; d++){    // Wrap each paragraph to the maximum line width
        	if(splitText[d] != null){
        		// An empty paragraph gives 0 fitting chars against length 0, so it takes the else
        		// branch and stays as one blank line.
        		int fitChars = (int) basePaint.breakText(splitText[d], true, maxTextWidth, null);
        		if(fitChars < splitText[d].length()){
        			String paragraphLines[] = wrapText(splitText[d], maxTextWidth, basePaint);
                    for(i=0; i < paragraphLines.length; i++){    // Put the wrapped lines back into the list
                        if(paragraphLines[i] != null){
                        	wrappedLines[nLines] = paragraphLines[i];
                        	nLines++;
                        }
                    }
        		}else{
        			wrappedLines[nLines] = splitText[d];
        			nLines++;
        		}
            }
        }
        
        // Lines are packed from index 0, so the first nLines slots are exactly the ones drawn
        // below.
        nLines = 0;
        for(i = 0; i < wrappedLines.length; i++){    // Count the lines
            if(wrappedLines[i] != null){
                nLines++;
            }
        }

        for( i=0; i < wrappedLines.length; i++){    // Find the widest line
            if(wrappedLines[i] != null){
            	// Width of each line's ink bounds; the widest becomes textWidth.
            	basePaint.getTextBounds(wrappedLines[i], 0, wrappedLines[i].length(), textBounds);
            	if(textBounds.width() > textWidth){
            		textWidth = textBounds.width();
            	}
            }
        }
        
        // textBounds is reused: its left and top come from the last measurement, and only its
        // width and height matter below.
        textBounds.right = textBounds.left + textWidth;
        textBounds.bottom = textBounds.top + (nLines*newline);
        
        textBitmap = Bitmap.createBitmap(textBounds.width() + (padding*2), textBounds.height() + (padding*2), Bitmap.Config.ARGB_8888);
        Canvas textCanvas = new Canvas(textBitmap);
        
        
        
        if(flipped){
        	// Applied before any line is drawn, so every line is mirrored about the bitmap centre.
        	textCanvas.scale(-1, 1, textCanvas.getWidth()/2, textCanvas.getHeight()/2);
        }
        
        // Starting at -ascent puts the first baseline one ascent below the top padding.
        y = (int)-basePaint.ascent();
        for( i=0; i < nLines; i++){    // Draw the lines
            if(wrappedLines[i] != null){
            	textCanvas.drawText(wrappedLines[i], padding, padding + y , basePaint);
            	y += newline;
            }
        }

        // The corner handle sits on the bottom-right corner, the top handle at the top edge's
        // middle and the side handle at the left edge's middle.
        topLeft[0] = 0;
        topLeft[1] = 0;
        topRight[0] = textBitmap.getWidth();
        topRight[1] = 0;
        bottomRight[0] = textBitmap.getWidth();
        bottomRight[1] = textBitmap.getHeight();
        bottomLeft[0] = 0;
        bottomLeft[1] = textBitmap.getHeight();
        cornerHandle[0] = bottomRight[0];
        cornerHandle[1] = bottomRight[1];
        topMidHandle[0] = bottomRight[0] / 2f;
        topMidHandle[1] = topLeft[1];
        leftMidHandle[0] = topLeft[0];
        leftMidHandle[1] = bottomRight[1] / 2f;
        return textBitmap;
    }
    
    @Override
    public void onDraw(Canvas canvas) {
    	// Built with the phase before this frame's increment.
    	dashEffect = new DashPathEffect(dashIntervals, dashPhase);
        super.onDraw(canvas);
        canvas.save();
        // After this translate, the matrix only has to handle bitmap-local scale and rotation.
        canvas.translate(posX, posY);

        canvas.drawBitmap(textBitmap, matrix, null );
        

        // Touch handling reads these results, so hit areas follow the last drawn frame.
        matrix.mapPoints(mappedTopLeft, topLeft);
        matrix.mapPoints(mappedTopRight, topRight);
        matrix.mapPoints(mappedBottomRight, bottomRight);
        matrix.mapPoints(mappedBottomLeft, bottomLeft);
        matrix.mapPoints(mappedCornerHandle, cornerHandle);
        matrix.mapPoints(mappedTopMidHandle, topMidHandle);
        matrix.mapPoints(mappedLeftMidHandle, leftMidHandle);
        
        if (selected) {
        	// Advance the dash phase so the border appears to move
        	dashPhase = dashPhase + 1;
			// Wraps the phase back to its start value so it does not grow without bound.
			if (dashPhase > 60000){
				dashPhase = 0.5f;

			}
            strokePaint.setPathEffect(dashEffect);
            path.reset();
            path.moveTo(mappedTopLeft[0], mappedTopLeft[1]);
            path.lineTo(mappedTopRight[0], mappedTopRight[1]);
            path.lineTo(mappedBottomRight[0], mappedBottomRight[1]);
            path.lineTo(mappedBottomLeft[0], mappedBottomLeft[1]);
            path.lineTo(mappedTopLeft[0], mappedTopLeft[1]);

            canvas.drawPath(path, strokePaint);

            // Each handle is a black outline ring with a smaller filled disc (radius 0.8x) inside,
            // leaving a black rim.
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setColor(Color.BLACK);
            canvas.drawCircle(mappedCornerHandle[0], mappedCornerHandle[1], handleRadius, handlePaint);
            canvas.drawCircle(mappedTopMidHandle[0], mappedTopMidHandle[1], handleRadius, handlePaint);
            canvas.drawCircle(mappedLeftMidHandle[0], mappedLeftMidHandle[1], handleRadius, handlePaint);

            handlePaint.setStyle(Paint.Style.FILL);
            if(cornerDragging ){
            	handlePaint.setColor(Color.RED);
            }else{
            	handlePaint.setColor(Color.WHITE);
            }
            canvas.drawCircle( mappedCornerHandle[0], mappedCornerHandle[1], handleRadius*(0.8f), handlePaint);
            if(topDragging ){
            	handlePaint.setColor(Color.RED);
            }else{
            	handlePaint.setColor(Color.WHITE);
            }
            canvas.drawCircle( mappedTopMidHandle[0], mappedTopMidHandle[1], handleRadius*(0.8f), handlePaint);
            if(sideDragging ){
            	handlePaint.setColor(Color.RED);
            }else{
            	handlePaint.setColor(Color.WHITE);
            }
            canvas.drawCircle( mappedLeftMidHandle[0], mappedLeftMidHandle[1], handleRadius*(0.8f), handlePaint);

            // While selected, this schedules another frame each time, which keeps the dashes
            // animating.
            invalidate();
        }
        canvas.restore();
    }
    @SuppressLint("ClickableViewAccessibility")
	@Override
    public boolean onTouchEvent(MotionEvent event) {
    	boolean handled = true;
        // handle touch events here
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN:
            // Mapped corners plus the position, giving the box in the view coordinates of the
            // event.
            TouchPoint topLeftPoint = new TouchPoint(mappedTopLeft[0]+posX, mappedTopLeft[1]+posY);
        	TouchPoint topRightPoint = new TouchPoint(mappedTopRight[0]+posX, mappedTopRight[1]+posY);
        	TouchPoint bottomRightPoint = new TouchPoint(mappedBottomRight[0]+posX, mappedBottomRight[1]+posY);
            TouchPoint bottomLeftPoint = new TouchPoint(mappedBottomLeft[0]+posX, mappedBottomLeft[1]+posY);
            boxRegion = TouchRegion.builder().addVertex(topLeftPoint).addVertex(topRightPoint).addVertex(bottomRightPoint).addVertex(bottomLeftPoint).build();

            TouchPoint touchPoint = new TouchPoint(event.getX(), event.getY());
            // Handles are tested before the box body, in the order corner, top, side, so a touch
            // near two handles picks the earlier one.
            if (isInsideHandle(event.getX(), event.getY(), mappedCornerHandle)) {
            	
            	cornerDragging = true;
            	selected = true;
            	setmCurrentView(viewNumber);
            	setMenu(tipo);
                // Distance and angle from the touch to (posX, posY), the reference for later scale
                // and rotation.
                startDist = getDistanceToOrigin(event);
                startAngle = getAngleToOrigin(event);
                savedMatrix.set(matrix);
                touchMode = CONTROL;
                pointerCoords = null;
            } else if (isInsideHandle(event.getX(), event.getY(), mappedTopMidHandle)) {
            	topDragging = true;
            	selected = true;
            	setmCurrentView(viewNumber);
            	setMenu(tipo);
                verticalOffset = getVerticalHandleOffset(event);
                savedMatrix.set(matrix);
                touchMode = CONTROL;
                pointerCoords = null;
            } else if (isInsideHandle(event.getX(), event.getY(), mappedLeftMidHandle)) {
            	sideDragging = true;
            	selected = true;
            	setmCurrentView(viewNumber);
            	setMenu(tipo);
                horizontalOffset = getHorizontalHandleOffset(event);
                savedMatrix.set(matrix);
                touchMode = CONTROL;
                pointerCoords = null;
            } else if(boxRegion.contains(touchPoint)){
            	selected = true;
            	setmCurrentView(viewNumber);
            	setMenu(tipo);
                downX = event.getX();
                downY = event.getY();
                dragPoint.set(event.getX(), event.getY());
                savedMatrix.set(matrix);
                touchMode = CONTROL;
                pointerCoords = null;
            } else {
            	// Returning false on ACTION_DOWN tells Android this view does not want the rest of
            	// the gesture, so touches outside reach other views.
            	handled = false;
        	}
            break;
        case MotionEvent.ACTION_POINTER_DOWN:
            startDist = getPointerDistance(event);
            // Fingers within 10 px of each other do not start a pinch, and the distance stays out
            // of the ratio.
            if (startDist > 10f) { // zoom
                savedMatrix.set(matrix);
                computeMidpoint(midPoint, event);
                touchMode = ZOOM;
            }
            pointerCoords = new float[4];
            pointerCoords[0] = event.getX(0);
            pointerCoords[1] = event.getX(1);
            pointerCoords[2] = event.getY(0);
            pointerCoords[3] = event.getY(1);
            startPointerAngle = getPointerAngle(event);
            handled = false;
            break;
        case MotionEvent.ACTION_MOVE:
            if (touchMode == CONTROL) {
            	if(cornerDragging ){
            		float currentDist = getDistanceToOrigin(event);

                    if(currentDist > 10f) {
                        matrix.set(savedMatrix);

                        // Example: startDist 200 and currentDist 300 give 1.5; currentDist 40
                        // gives 0.2, clamped to 0.3.
                        float newScale = currentDist / startDist;
                        if (newScale < minScale)
                            newScale = minScale;
                        if (newScale > maxScale)
                            newScale = maxScale;

                        // Scaling and rotating about the bitmap centre in bitmap-local space keeps
                        // the text centred on its box.
                        matrix.postScale(newScale, newScale, textBitmap.getWidth() / 2, textBitmap.getHeight() / 2);
                        currentAngle = getAngleToOrigin(event);
                        // Rotation is the change in angle since the press; a jump of 360 when
                        // atan2 wraps past ±180 gives the same turn.
                        float angle = currentAngle - startAngle;
                        float[] values = new float[9];
                        matrix.getValues(values);

                        matrix.postRotate(angle, textBitmap.getWidth() / 2, textBitmap.getHeight() / 2);
                    }
            	} else if(topDragging){
            		// Scale vertically
                    float thisOffsetY = getVerticalHandleOffset(event);

                    matrix.set(savedMatrix);

                    // Both offsets carry the same density x 10 factor, which cancels in the ratio.
                    // A finger past the bottom edge gives a negative ratio, clamped to minScale.
                    float newScaleY = thisOffsetY / verticalOffset;
                    if (newScaleY < minScale)
                    	newScaleY = minScale;
                    if (newScaleY > maxScale)
                    	newScaleY = maxScale;

                    matrix.postScale(1, newScaleY, textBitmap.getWidth()/2, textBitmap.getHeight()/2);

            	}else if (sideDragging){
            		// Scale horizontally
                    float thisOffsetX = getHorizontalHandleOffset(event);

                    matrix.set(savedMatrix);

                    float newScaleX = thisOffsetX / horizontalOffset;
                    if (newScaleX < minScale) {
                        newScaleX = minScale;
                    }
                    if (newScaleX > maxScale) {
                        newScaleX = maxScale;
                    }

                    matrix.postScale(newScaleX, 1, textBitmap.getWidth()/2, textBitmap.getHeight()/2);

                }else{
                    // Drag the whole view
                    float tX = event.getX();
                    float tY = event.getY();
                    float dX = tX - downX;
                    float dY = tY - downY;
                    
                    // Adds only the change since the previous move, then moves the reference point
                    // forward; dragging moves posX/posY, not the matrix.
                    posX += dX;
                    posY += dY;
                    downX = tX;
                    downY = tY;
            	}
            } else if (touchMode == ZOOM) {
                float currentDist = getPointerDistance(event);
                // Reset on every move, so the rotation below does not add up when the fingers
                // come closer than 10 px.
                matrix.set(savedMatrix);
                if (currentDist > 10f) {

                    float newScale = currentDist / startDist;
                    if (newScale < minScale)
                        newScale = minScale;
                    if (newScale > maxScale)
                        newScale = maxScale;

                    matrix.postScale(newScale, newScale, textBitmap.getWidth()/2, textBitmap.getHeight()/2);
                }

                // The rotation is applied even when the fingers are too close to rescale.
                currentAngle = getPointerAngle(event);
                float angle = currentAngle - startPointerAngle;
                float[] values = new float[9];
                matrix.getValues(values);

                matrix.postRotate(angle, textBitmap.getWidth()/2, textBitmap.getHeight()/2);
            }
            handled = false;
            break;
        case MotionEvent.ACTION_CANCEL:
        case MotionEvent.ACTION_UP:
        	cornerDragging = false;
        	topDragging = false;
        	sideDragging = false;
        	// falls through: both end the gesture
        case MotionEvent.ACTION_POINTER_UP:
            // Lifting one pinch finger also returns to idle, so the remaining finger does nothing
            // until a new ACTION_DOWN.
            touchMode = 0;
            pointerCoords = null;
            handled = false;
            break;
        default:
            handled = false;
            break;
        }
        // Redraws after every event so handle colours and the transform update at once.
        invalidate();
        return handled;
    }
    
    /**
     * A square hit area of half-side twice the handle radius around the mapped handle in view
     * coordinates; with radius 12.8 px this reaches 25.6 px each way.
     */
    private boolean isInsideHandle(float x, float y, float[] handle) {
        float handleSafeRadius = handleRadius * 2;
        if (x >= posX + handle[0] - handleSafeRadius
                && x <= posX + handle[0] + handleSafeRadius) {
            if (y >= posY + handle[1] - handleSafeRadius
                    && y <= posY + handle[1] + handleSafeRadius) {
                return true;
            }
        }
        return false;
    }

    public void set_NumberView(int i){
    	this.viewNumber = i;
    }
    
    /**
     * Needs at least two pointers; used only in the two-finger events.
     */
    private float getPointerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }

    private float getDistanceToOrigin(MotionEvent event) {
        float dx = posX - event.getX(0);
        float dy = posY - event.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Degrees in (-180, 180] from the touch to (posX, posY).
     */
    private float getAngleToOrigin(MotionEvent event) {
        double dx = posX - event.getX(0);
        double dy = posY - event.getY(0);
        return (float) Math.toDegrees(Math.atan2(dy, dx));
    }

    /**
     * Horizontal gap from the touch to the mapped bottom-right corner in view coordinates, times
     * density x 10.
     */
    private float getHorizontalHandleOffset(MotionEvent event) {
        float dx = (mappedBottomRight[0] + posX) - event.getX(0);
        return dx * getResources().getDisplayMetrics().density * 10f;
    }

    private float getVerticalHandleOffset(MotionEvent event) {
        float dy = (mappedBottomRight[1]+ posY) - event.getY(0);
        return dy * getResources().getDisplayMetrics().density * 10f;
    }
    
    private void computeMidpoint(PointF point, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        point.set(x / 2, y / 2);
    }

    /**
     * Angle of the line between the first two pointers, in degrees.
     */
    private float getPointerAngle(MotionEvent event) {
        double x = event.getX(0) - event.getX(1);
        double y = event.getY(0) - event.getY(1);
        return (float) Math.toDegrees(Math.atan2(y, x));
    }
    
    /**
     * Only the fragment type passed to the constructor is notified; with neither, the call does
     * nothing.
     */
    public void setmCurrentView(int viewSelected){
    	if(postalFragment != null)postalFragment.selectOverlay(viewSelected);
    	if(frameFragment != null)frameFragment.selectItem(viewSelected);
    }
    public void setMenu(String tipo){
    	if(postalFragment != null)postalFragment.onModeChanged(tipo);
    	if(frameFragment != null)frameFragment.onModeSelected(tipo);
    }

	public int getColorAlpha() {
		return textAlpha;
	}
	
	public Float getDispersionSombra() {
		return shadowDispersion;
	}

	public String getNombreFuente() {
		return this.fontName;
	}
}
