/*
 * A View that draws one sticker bitmap at an offset (posX, posY) under a Matrix, and lets the user
 * drag it, scale and rotate it from a corner handle or with two fingers, and stretch it along one
 * axis from edge handles. updateBitmap stores the bitmap's corners and handle anchors in local
 * coordinates. onDraw maps them through transform each frame, and onTouchEvent hit-tests against
 * those mapped points, so touches are judged against the last frame drawn. Each gesture copies
 * transform into savedTransform on its down event, and every move rebuilds transform from that
 * copy, so one gesture's scale and rotation never compound. When the sticker is selected, the
 * owning fragment is told through setmCurrentView and setMenu.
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
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import com.elrador.editor.PostalEditorFragment;
import com.elrador.frames.FrameFragment;

public class StickerOverlay
        extends View {

    private final String tag = "TouchView";
    private int viewNumber;

    /**
     * These bound the factor applied within one gesture, relative to the matrix saved at its
     * start, not the total scale of the matrix.
     */
    public float minScale = 0.3f, maxScale = 4f;
    /**
     * Screen offset of the sticker's local origin. The canvas is translated by it before drawing,
     * and touch code adds it to the mapped points. The constructor replaces these defaults.
     */
    public float posX = 200f, posY = 200f;

    private String tipo = "STICKER";
    /**
     * sourceDrawable keeps the unmirrored image, and stickerBitmap is rebuilt from it whenever the
     * flip state changes.
     */
    BitmapDrawable sourceDrawable;
    Bitmap stickerBitmap;

    /**
     * transform maps bitmap pixels to view coordinates relative to (posX, posY). savedTransform is
     * its snapshot at the start of the current gesture.
     */
    private Matrix transform = new Matrix();
    private Matrix savedTransform = new Matrix();

    boolean flipped = false;

    Path borderPath = new Path();
    Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * One dash cycle is 25 px: 10 drawn, 5 gap, 5 drawn, 5 gap.
     */
    float[] dashIntervals = {10F, 5F, 5F, 5F};

    PathEffect dashEffect;

    /**
     * 0 means idle, 1 a one-finger drag or handle gesture, and 2 a two-finger pinch and rotate.
     */
    private int touchMode = 0;

    private PointF startPoint = new PointF();
    private PointF midPoint = new PointF();

    private float lastTouchX, lastTouchY;
    private float startDist = 1f;
    private float startDistY = 1f;
    private float startDistX = 1f;
    private float twoFingerStartAngle = 0f;
    private float startAngle = 0f;
    private float currentAngle = 0f;

    private float[] pointerCoords = null;

    /**
     * The mapped arrays are refreshed in onDraw from the matching local arrays, which updateBitmap
     * sets.
     */
    private float[] mappedTopLeft = {0f, 0f};
    private float[] mappedTopRight = {0f, 0f};
    private float[] mappedBottomRight = {0f, 0f};
    private float[] mappedBottomLeft = {0f, 0f};

    private float[] localTopLeft = {0f, 0f};
    private float[] localTopRight = {0f, 0f};
    private float[] localBottomRight = {0f, 0f};
    private float[] localBottomLeft = {0f, 0f};

    private float[] mappedHandleBR = {0f, 0f};
    private float[] localHandleBR = {0f, 0f};
    private float[] mappedHandleTop = {0f, 0f};
    private float[] localTopMid = {0f, 0f};
    private float[] mappedHandleLeft = {0f, 0f};
    private float[] localLeftMid = {0f, 0f};

    float defaultZoom = 0.5f;
    int sizeFactor = 15;
    Float handleRadius = 20f;
    Paint defaultPaint = new Paint();
    Display display;
    Context context;
    Float dashPhase = 0.5f;
    int stateFlag = 0;

    /**
     * Each flag picks the branch that ACTION_MOVE takes and fills its handle red in onDraw.
     * ACTION_UP and ACTION_CANCEL clear them.
     */
    boolean pressedBR;
    boolean pressedTop;
    boolean pressedLeft;

    private boolean selected = false;
    private FrameFragment frameFragment;
    private PostalEditorFragment postalFragment;
    private TouchRegion touchRegion;

    /**
     * If fragment is neither fragment type, both references stay null and the selection and menu
     * callbacks do nothing. initPaints runs before updateBitmap, and sourceDrawable is assigned
     * before it, because updateBitmap reads both.
     */
    public StickerOverlay(Context context, Object fragment, BitmapDrawable drawable, int number) {
        super(context);

        if (fragment instanceof FrameFragment) {
            this.frameFragment = (FrameFragment) fragment;
        } else if (fragment instanceof PostalEditorFragment) {
            this.postalFragment = (PostalEditorFragment) fragment;
        }

        initPaints(context);

        sourceDrawable = drawable;
        selected = true;
        viewNumber = number;
        // The owning fragment is told at once that this view's number is current.
        setmCurrentView(viewNumber);

        WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // The division is integer, so a 1080 by 1920 display gives a start position of (360, 640).
        posX = display.getWidth() / 3;
        posY = display.getHeight() / 3;

        this.context = context;

        updateBitmap();
    }

    /**
     * Only the flag changes and the bitmap is rebuilt. transform is untouched, so the mirrored
     * image keeps its position, scale and rotation.
     */
    public void flip() {

        if (flipped) {
            flipped = false;
        } else if (!flipped) {
            flipped = true;
        }
        updateBitmap();
    }

    public void setTIPO(String tipo) {
        this.tipo = tipo;
    }

    public float getmPosX() {
        return posX;
    }

    public void setmPosX(float x) {
        posX = x;
    }

    public float getmPosY() {
        return posY;
    }

    public void setmPosY(float y) {
        posY = y;
    }

    public String getTIPO() {
        return tipo;
    }

    public void setmSelected(boolean val) {
        selected = val;
    }

    public boolean getmSelected() {
        return selected;
    }

    private void initPaints(Context context) {

        // 0.4 × 16 dp is 6.4 dp, so at density 2.0 the radius is 12.8 px.
        handleRadius = 0.4f * (16 * getResources().getDisplayMetrics().density);

        borderPath = new Path();

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(6);

        handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        handlePaint.setStyle(Paint.Style.STROKE);
        handlePaint.setStrokeWidth(6);
    }

    /**
     * A new ARGB_8888 bitmap of the source size is allocated on each call. The handle anchors are
     * the bottom-right corner, the middle of the top edge and the middle of the left edge. For a
     * 200×100 bitmap they are (200,100), (100,0) and (0,50).
     */
    public void updateBitmap() {

        stickerBitmap = Bitmap.createBitmap(sourceDrawable.getBitmap().getWidth(), sourceDrawable.getBitmap().getHeight(), Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(stickerBitmap);

        if (flipped) {
            // Mirroring about the centre keeps the flipped image inside the bitmap bounds. Without
            // the pivot, the drawn pixels would land at negative x.
            tempCanvas.scale(-1F, 1F, tempCanvas.getWidth() / 2, tempCanvas.getHeight() / 2);
        }
        tempCanvas.drawBitmap(sourceDrawable.getBitmap(), 0, 0, borderPaint);

        localTopLeft[0] = 0f;
        localTopLeft[1] = 0f;

        localTopRight[0] = stickerBitmap.getWidth();
        localTopRight[1] = 0f;

        localBottomRight[0] = stickerBitmap.getWidth();
        localBottomRight[1] = stickerBitmap.getHeight();

        localBottomLeft[0] = 0f;
        localBottomLeft[1] = stickerBitmap.getHeight();

        localHandleBR[0] = localBottomRight[0];
        localHandleBR[1] = localBottomRight[1];

        localTopMid[0] = localBottomRight[0] / 2;
        localTopMid[1] = localTopLeft[1];

        localLeftMid[0] = localTopLeft[0];
        localLeftMid[1] = localBottomRight[1] / 2;
    }

    ////// DRAW METHOD

    @Override
    public void onDraw(Canvas canvas) {
        // The effect uses dashPhase as it stands on entry, so the increment below shows on the
        // next frame.
        dashEffect = new DashPathEffect(dashIntervals, dashPhase);

        super.onDraw(canvas);
        canvas.save();

        // The bitmap is drawn after the translate, so the mapped points are relative to (posX,
        // posY). Touch code therefore adds posX and posY back.
        canvas.translate(posX, posY);
        canvas.drawBitmap(stickerBitmap, transform, null);

        // These run on every draw, even when nothing is selected, so that onTouchEvent has current
        // corners for hit testing.
        transform.mapPoints(mappedTopLeft, localTopLeft);
        transform.mapPoints(mappedTopRight, localTopRight);
        transform.mapPoints(mappedBottomRight, localBottomRight);
        transform.mapPoints(mappedBottomLeft, localBottomLeft);
        transform.mapPoints(mappedHandleBR, localHandleBR);
        transform.mapPoints(mappedHandleTop, localTopMid);
        transform.mapPoints(mappedHandleLeft, localLeftMid);

        if (selected) {

            // The phase moves one pixel per frame to animate the dashes, and it wraps at 60000
            // back to 0.5.
            dashPhase += 1;
            if (dashPhase > 60000f) {
                dashPhase = 0.5f;
            }
            borderPaint.setPathEffect(dashEffect);

            // The border joins the four mapped corners, so it follows rotation and stretching
            // rather than an axis-aligned box.
            borderPath.reset();
            borderPath.moveTo(mappedTopLeft[0], mappedTopLeft[1]);
            borderPath.lineTo(mappedTopRight[0], mappedTopRight[1]);
            borderPath.lineTo(mappedBottomRight[0], mappedBottomRight[1]);
            borderPath.lineTo(mappedBottomLeft[0], mappedBottomLeft[1]);
            borderPath.lineTo(mappedTopLeft[0], mappedTopLeft[1]);

            canvas.drawPath(borderPath, borderPaint);

            // Each handle is drawn twice: a black ring at the full radius, then a fill at 80% of
            // it, red while that handle is pressed and white otherwise.
            handlePaint.setStyle(Paint.Style.STROKE);
            handlePaint.setColor(Color.BLACK);

            canvas.drawCircle(mappedHandleBR[0], mappedHandleBR[1], handleRadius, handlePaint);
            canvas.drawCircle(mappedHandleTop[0], mappedHandleTop[1], handleRadius, handlePaint);
            canvas.drawCircle(mappedHandleLeft[0], mappedHandleLeft[1], handleRadius, handlePaint);

            handlePaint.setStyle(Paint.Style.FILL);
            if (pressedBR) {
                handlePaint.setColor(Color.RED);
            } else {
                handlePaint.setColor(Color.WHITE);
            }
            canvas.drawCircle(mappedHandleBR[0], mappedHandleBR[1], handleRadius * 0.8f, handlePaint);

            if (pressedTop) {
                handlePaint.setColor(Color.RED);
            } else {
                handlePaint.setColor(Color.WHITE);
            }
            canvas.drawCircle(mappedHandleTop[0], mappedHandleTop[1], handleRadius * 0.8f, handlePaint);

            if (pressedLeft) {
                handlePaint.setColor(Color.RED);
            } else {
                handlePaint.setColor(Color.WHITE);
            }
            canvas.drawCircle(mappedHandleLeft[0], mappedHandleLeft[1], handleRadius * 0.8f, handlePaint);

            // Invalidating from inside onDraw asks for the next frame continuously while selected,
            // which keeps the dashes moving. It stops once the view is deselected.
            invalidate();
        }
        canvas.restore();
    }

    ///// TOUCH EVENT METHOD

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_DOWN on a handle or inside the sticker returns true. When ACTION_DOWN
        // returns false, Android sends the rest of that gesture elsewhere, so touches outside
        // reach the views beneath.
        boolean handled = true;

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {

                // The mapped corners are relative to the translation, so the offset is added to
                // compare them with raw event coordinates.
                TouchPoint imgPointTopLeft = new TouchPoint(
                        mappedTopLeft[0] + posX,
                        mappedTopLeft[1] + posY
                );
                TouchPoint imgPointTopRight = new TouchPoint(
                        mappedTopRight[0] + posX,
                        mappedTopRight[1] + posY
                );
                TouchPoint imgPointBottomRight = new TouchPoint(
                        mappedBottomRight[0] + posX,
                        mappedBottomRight[1] + posY
                );
                TouchPoint imgPointBottomLeft = new TouchPoint(
                        mappedBottomLeft[0] + posX,
                        mappedBottomLeft[1] + posY
                );

                touchRegion = TouchRegion.builder()
                        .addVertex(imgPointTopLeft)
                        .addVertex(imgPointTopRight)
                        .addVertex(imgPointBottomRight)
                        .addVertex(imgPointBottomLeft)
                        .build();

                TouchPoint eventPoint = new TouchPoint(event.getX(), event.getY());

                // Handles are tested before the body, in the order bottom-right, top, left,
                // because their hit squares extend past the sticker outline.
                if (isHandleHit(event.getX(), event.getY(), mappedHandleBR)) {
                    pressedBR = true;
                    selected = true;
                    setmCurrentView(viewNumber);
                    setMenu(tipo);

                    // Distance and angle are measured from the translation origin (posX, posY) to
                    // the finger. They are the baseline for the scale ratio and the rotation
                    // delta.
                    startDist = distanceFromOrigin(event);
                    startAngle = angleToOrigin(event);
                    savedTransform.set(transform);
                    touchMode = 1;
                    pointerCoords = null;

                } else if (isHandleHit(event.getX(), event.getY(), mappedHandleTop)) {
                    pressedTop = true;
                    selected = true;
                    setmCurrentView(viewNumber);
                    setMenu(tipo);

                    // A touch on the top handle of a sticker drawn 100 px tall starts about 100 px
                    // above the mapped bottom-right y. Dragging 50 px further up later gives a
                    // ratio near 1.5.
                    startDistY = verticalDragDistance(event);
                    savedTransform.set(transform);
                    touchMode = 1;
                    pointerCoords = null;

                } else if (isHandleHit(event.getX(), event.getY(), mappedHandleLeft)) {
                    pressedLeft = true;
                    selected = true;
                    setmCurrentView(viewNumber);
                    setMenu(tipo);

                    // This is measured from the mapped bottom-right x, so dragging the left handle
                    // further left grows the ratio, as for the top handle.
                    startDistX = horizontalDragDistance(event);
                    savedTransform.set(transform);
                    touchMode = 1;
                    pointerCoords = null;

                } else if (touchRegion.contains(eventPoint)) {

                    selected = true;
                    setmCurrentView(viewNumber);
                    setMenu(tipo);

                    // The body drag is incremental, and each move adds only the change since the
                    // last event to posX and posY.
                    lastTouchX = event.getX();
                    lastTouchY = event.getY();

                    startPoint.set(event.getX(), event.getY());
                    savedTransform.set(transform);
                    touchMode = 1;
                    pointerCoords = null;

                } else {
                    handled = false;
                }
                break;
            }

            // A second finger enters mode 2 only if the fingers are more than 10 px apart.
            // Otherwise the previous mode continues. The start angle is recorded either way.
            case MotionEvent.ACTION_POINTER_DOWN: {

                startDist = getPointerDistance(event);
                if (startDist > 10f) {
                    savedTransform.set(transform);
                    computeMidpoint(midPoint, event);
                    touchMode = 2;
                }
                pointerCoords = new float[4];
                pointerCoords[0] = event.getX(0);
                pointerCoords[1] = event.getX(1);
                pointerCoords[2] = event.getY(0);
                pointerCoords[3] = event.getY(1);
                twoFingerStartAngle = getPointerAngle(event);

                handled = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (touchMode == 1) {

                    if (pressedBR) {
                        // At 10 px or less from the origin, the branch is skipped and transform
                        // keeps the previous move's result.
                        float currentDistance = distanceFromOrigin(event);
                        if (currentDistance > 10f) {
                            transform.set(savedTransform);

                            // A start distance of 200 and a current one of 300 give 1.5. A current
                            // distance of 40 gives 0.2, which is clamped to 0.3.
                            float factor = currentDistance / startDist;

                            if (factor < minScale) {
                                factor = minScale;
                            }
                            if (factor > maxScale) {
                                factor = maxScale;
                            }
                            transform.postScale(factor, factor, stickerBitmap.getWidth() / 2, stickerBitmap.getHeight() / 2);

                            currentAngle = angleToOrigin(event);
                            // atan2 yields degrees in (-180, 180]. A jump of 360 at the boundary
                            // produces the same rotation, so the result does not jump.
                            float deltaAngle = currentAngle - startAngle;

                            float[] flatMatrix = new float[9];
                            transform.getValues(flatMatrix);

                            // postScale and postRotate take their pivot in transformed
                            // coordinates. So (width/2, height/2) is measured from the translation
                            // origin, and scaling and rotation happen along screen axes.
                            transform.postRotate(deltaAngle, stickerBitmap.getWidth() / 2, stickerBitmap.getHeight() / 2);
                        }
                    } else if (pressedTop) {

                        float verticalDistance = verticalDragDistance(event);
                        transform.set(savedTransform);

                        // Only the y axis is scaled, within the same clamp. A ratio that turns
                        // negative because the finger went below the reference point is clamped to
                        // minScale.
                        float vFactor = verticalDistance / startDistY;
                        if (vFactor < minScale) {
                            vFactor = minScale;
                        }
                        if (vFactor > maxScale) {
                            vFactor = maxScale;
                        }
                        transform.postScale(1f, vFactor, stickerBitmap.getWidth() / 2, stickerBitmap.getHeight() / 2);

                    } else if (pressedLeft) {

                        float horizontalDistance = horizontalDragDistance(event);
                        transform.set(savedTransform);

                        // This mirrors the vertical stretch: the x axis is scaled by the ratio,
                        // and y is left at 1.
                        float hFactor = horizontalDistance / startDistX;
                        if (hFactor < minScale) {
                            hFactor = minScale;
                        }
                        if (hFactor > maxScale) {
                            hFactor = maxScale;
                        }
                        transform.postScale(hFactor, 1f, stickerBitmap.getWidth() / 2, stickerBitmap.getHeight() / 2);

                    } else {

                        // Dragging the body changes only posX and posY. transform stays as it is,
                        // so scale and rotation are kept.
                        float currentX = event.getX();
                        float currentY = event.getY();
                        float deltaX = currentX - lastTouchX;
                        float deltaY = currentY - lastTouchY;

                        posX += deltaX;
                        posY += deltaY;

                        lastTouchX = currentX;
                        lastTouchY = currentY;
                    }

                } else if (touchMode == 2) {
                    float currentDistance = getPointerDistance(event);
                    // Reset on every move, so the rotation below does not add up when the fingers
                    // come closer than 10 px.
                    transform.set(savedTransform);
                    if (currentDistance > 10f) {

                        // Finger spreads of 100 px at the start and 250 px now give a factor of
                        // 2.5.
                        float factor = currentDistance / startDist;

                        if (factor < minScale) {
                            factor = minScale;
                        }
                        if (factor > maxScale) {
                            factor = maxScale;
                        }
                        transform.postScale(factor, factor, stickerBitmap.getWidth() / 2, stickerBitmap.getHeight() / 2);

                    }
                    // The rotation follows the change in direction of the line from pointer 1 to
                    // pointer 0 since the second finger landed.
                    currentAngle = getPointerAngle(event);
                    float deltaAngle = currentAngle - twoFingerStartAngle;

                    float[] flatMatrix = new float[9];
                    transform.getValues(flatMatrix);

                    transform.postRotate(
                            deltaAngle,
                            stickerBitmap.getWidth() / 2,
                            stickerBitmap.getHeight() / 2
                    );
                }

                // Returning false here does not stop later events, because ACTION_DOWN was already
                // accepted.
                handled = false;
                break;
            }

            // There is no break here. Lifting the last finger, or a parent taking the gesture,
            // clears the handle flags and then falls through to reset the mode.
            case MotionEvent.ACTION_CANCEL:
            // Clearing the flags makes onDraw paint every handle white again.
            case MotionEvent.ACTION_UP: {

                pressedBR = false;
                pressedTop = false;
                pressedLeft = false;

            }
            case MotionEvent.ACTION_POINTER_UP: {
                // Lifting any finger returns the view to idle. A finger that stays down does
                // nothing until a new ACTION_DOWN.
                touchMode = 0;
                pointerCoords = null;
                handled = false;
                break;
            }
            default: {
                handled = false;
            }
        }

        // Every event asks for a redraw, so mapped points and handle colours match the new state.
        invalidate();
        return handled;
    }

    /**
     * The hit area is a square, not a circle: its half-side is twice the handle radius, around the
     * handle in view coordinates. At a 12.8 px radius the square is 51.2 px wide.
     */
    private boolean isHandleHit(float touchX, float touchY, float[] handlePt) {
        float hitTolerance = handleRadius * 2;

        return (touchX >= posX + handlePt[0] - hitTolerance)
                && (touchX <= posX + handlePt[0] + hitTolerance)
                && (touchY >= posY + handlePt[1] - hitTolerance)
                && (touchY <= posY + handlePt[1] + hitTolerance);
    }

    /**
     * Later selection callbacks use the new number. Calling this does not notify the fragment.
     */
    public void set_NumberView(int number) {
        viewNumber = number;
    }

    /**
     * This reads pointer indices 0 and 1. It is called on ACTION_POINTER_DOWN and in mode 2, which
     * is entered only from that event.
     */
    private float getPointerDistance(MotionEvent e) {
        float dx = e.getX(0) - e.getX(1);
        float dy = e.getY(0) - e.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * This is the straight-line distance from the translation origin (posX, posY) to the first
     * pointer.
     */
    private float distanceFromOrigin(MotionEvent e) {
        float dx = posX - e.getX(0);
        float dy = posY - e.getY(0);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private float horizontalDragDistance(MotionEvent e) {
        float displacement = mappedBottomRight[0] + posX - e.getX(0);
        // The density × 10 factor cancels out in the move/start ratio, so only the relative size
        // and sign of the displacement affect the stretch.
        float magnitude = displacement * getResources().getDisplayMetrics().density * 10;
        return magnitude;
    }

    private float verticalDragDistance(MotionEvent e) {
        float displacement = mappedBottomRight[1] + posY - e.getY(0);
        float magnitude = displacement * getResources().getDisplayMetrics().density * 10;
        return magnitude;
    }

    /**
     * This is the direction, in degrees, of the vector from the first pointer to the translation
     * origin.
     */
    private float angleToOrigin(MotionEvent e) {
        double dx = posX - e.getX(0);
        double dy = posY - e.getY(0);
        double rad = Math.atan2(dy, dx);
        return (float) Math.toDegrees(rad);
    }

    private void computeMidpoint(PointF mid, MotionEvent e) {
        // The midpoint is the plain average of the first two pointers.
        float x = (e.getX(0) + e.getX(1)) / 2;
        float y = (e.getY(0) + e.getY(1)) / 2;
        mid.set(x, y);
    }

    private float getPointerAngle(MotionEvent e) {
        // This is the direction, in degrees, of the vector from pointer 1 to pointer 0.
        double dx = e.getX(0) - e.getX(1);
        double dy = e.getY(0) - e.getY(1);
        double rad = Math.atan2(dy, dx);
        return (float) Math.toDegrees(rad);
    }

    /**
     * The number goes to whichever fragment the constructor stored. If neither was stored, nothing
     * happens.
     */
    public void setmCurrentView(int num) {
        if (frameFragment != null) {
            frameFragment.selectItem(num);
        }
        if (postalFragment != null) {
            postalFragment.selectOverlay(num);
        }
    }

    /**
     * The type passed on is tipo, which defaults to "STICKER" unless setTIPO changed it.
     */
    public void setMenu(String type) {
        if (frameFragment != null) {
            frameFragment.onModeSelected(type);
        }
        if (postalFragment != null) {
            postalFragment.onModeChanged(type);
        }
    }
}
