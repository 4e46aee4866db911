/*
 * Lets the user edit a mask over an image by touch. Eraser strokes clear mask pixels, repair
 * strokes paint pixels back from the repair bitmap through a shader, extract mode traces a closed
 * region, and auto mode samples a color and passes the image to a native routine. Touch points are
 * shifted by a cursor offset and, except in extract mode, mapped through the inverted image
 * matrix; the live eraser or repair path is stamped into maskCanvas on every invalidate. Each
 * finished action becomes a Stroke on the undo list. Undo, redo and setting changes rebuild the
 * mask on a background task that resets it from the repair bitmap and replays the stored Strokes
 * in order.
 */
package com.lanlador.animbackgroundchanger.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanlador.animbackgroundchanger.NativeInterface;
import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.utills.HasStatic;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.ObservableList;
import unnamed.EditHost;

public class EraserView extends DrawingView{

    /**
     * Shared paint for the live eraser or repair path. setBrushStyle switches its xfermode or
     * shader, and each Stroke takes its own copy of it.
     */
    private Paint strokePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * With DST_OUT, the auto-selection bitmap removes mask pixels wherever its own pixels are
     * opaque.
     */
    private final Paint maskPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Cursor diameter in pixels. The stroke width drawn into the mask is this value times
     * getApplayScale().
     */
    private int brushSize=(int) dpToPx(25);
    private Paint outlinePaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint glowPaint=new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dotPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint dashPaint =new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept in view coordinates while drawing, so dispatchDraw can show it directly. It is moved
     * into image coordinates only at touch up.
     */
    private Path extractPath =new Path();
    private Path crossPath =new Path();
    private Stroke extractStroke;
    private Matrix inverseMatrix =new Matrix();
    /**
     * View coordinates of the cursor, which is the finger position minus the offset.
     */
    private float touchX;
    private float touchY;
    private float lastX;
    private float lastY;
    /**
     * primaryTouch marks that a multi-pointer gesture has not been primed yet. gestureActive
     * blocks drawing until the last finger lifts.
     */
    private boolean primaryTouch=true,gestureActive=false;
    private Path strokePath =new Path();
    private int tolerance=95;
    /**
     * The stroke lands offsetY above the finger. With the default of 50dp, a touch at y=300 with
     * 50dp equal to 100px draws at y=200.
     */
    private float offsetX=dpToPx(0),offsetY=dpToPx(50);
    private EditHost host;
    private int pickedColor;
    private DrawListener listener;
    private BrushMode mode =BrushMode.eraser;
    private BitmapShader shader;
    /**
     * Stays null until setEvenOddFill is called.
     */
    private Path.FillType fillType=null;
    /**
     * When the list reports a change, undo is enabled only while it holds at least one Stroke.
     */
    private ObservableList<Stroke> undoStack=new ObservableList<Stroke>(){
        @Override public void onChanged() {
            if(listener!=null) {
                if(undoStack.size()>0) {
                    listener.setUndoEnabled(true);
                }else{
                    listener.setUndoEnabled(false);
                }
                listener.refreshButtons();
            }
        }
    };
    private ObservableList<Stroke> redoStack=new ObservableList<Stroke>(){
        @Override public void onChanged() {
            if(listener!=null) {
                if(redoStack.size()>0) {
                    listener.setRedoEnabled(true);
                }else{
                    listener.setRedoEnabled(false);
                }
                listener.refreshButtons();
            }
        }
    };


    public EraserView(Context context) {
        super(context);
        initPaints();
    }

    public EraserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public EraserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * The software layer is needed because BlurMaskFilter, used by glowPaint, is not drawn with
     * hardware acceleration.
     */
    private void initPaints(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStyle( Paint.Style.STROKE);
        outlinePaint.setStrokeCap(Paint.Cap.ROUND);
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(1.0f);
        // The glow, dot and dash paints copy the cap, join and width of outlinePaint, so they must
        // be set after it and before their own changes.
        glowPaint.set(outlinePaint);
        dotPaint.set(outlinePaint);
        dotPaint.setStyle(Paint.Style.FILL);
        dotPaint.setColor(0xffff0000);
        dashPaint.set(outlinePaint);
        dashPaint.setStyle(Paint.Style.STROKE);
        dashPaint.setStrokeWidth(5f); // Set the width of the dashes
        dashPaint.setColor(0xffff0000); // Set the color of the dashes
        dashPaint.setPathEffect(new DashPathEffect(new float[]{10,20}, 0));// Set pattern of the dash
        // Sets the outline color and the strokePaint mode for the default eraser. glowPaint is
        // configured after this call.
        setBrushStyle(BrushMode.eraser);
        glowPaint.setColor(Color.WHITE);
        glowPaint.setStrokeWidth(3f);
        glowPaint.setMaskFilter(new BlurMaskFilter(15.0f, BlurMaskFilter.Blur.OUTER));
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
    }
    /**
     * Setting new Brush size
     * @param brushSize per dp
     */
    public void setBrushSize(int brushSize) {
        // Converts dp to pixels. For example, 25 at xdpi 320 gives 50px.
        this.brushSize =(int) dpToPx(brushSize) ;
        invalidate();
    }

    /**
     * Adjust Cursor Position of Eraser
     * @param offsetY per dp
     */
    public void setOffsetY(int offsetY) {
        this.offsetY=dpToPx(offsetY);
        invalidate();
    }

    /**
     * Setting new eraser Mode
     * @param eraserMode
     */
    public void setBrushStyle(BrushMode eraserMode){
        // Extract and auto modes leave strokePaint and outlinePaint as they were.
        this.mode = eraserMode;
        if(mode.equals(BrushMode.eraser)) {
            outlinePaint.setColor(Color.RED);
            strokePaint.setShader(null);
            strokePaint.setXfermode((new PorterDuffXfermode(PorterDuff.Mode.CLEAR)));
        }else if(mode.equals(BrushMode.repaire)){
            outlinePaint.setColor(Color.BLUE);
            strokePaint.setXfermode(null);
            strokePaint.setShader(getBitmapShader());
        }
        // super.invalidate is used so that changing the mode does not stamp the current strokePath
        // into the mask.
        super.invalidate();
    }

    /**
     * Built once from repairBitmap and reused for every later repair stroke.
     */
    private BitmapShader getBitmapShader(){
        if(shader==null){
            shader=new BitmapShader(repairBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        }
        return shader;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The overlays are drawn after the children, so they appear on top of the image.
        super.dispatchDraw(canvas);
        if(mode.equals(BrushMode.eraser) || mode.equals(BrushMode.repaire)) {
            canvas.drawCircle(touchX, touchY, brushSize/2f, glowPaint);
            canvas.drawCircle(touchX, touchY, brushSize/2f, outlinePaint);
        }else if(mode.equals(BrushMode.extract)||mode.equals(BrushMode.auto)){
            // Builds a 50dp crosshair centred on the touch point. It moves up 25dp, draws down
            // 50dp, returns to the left edge of the centre and draws across 50dp.
            crossPath.reset();
            crossPath.moveTo(touchX,touchY);
            crossPath.rMoveTo(0,-dpToPx(25));
            crossPath.rLineTo(0,dpToPx(50));
            crossPath.rMoveTo(-dpToPx(25),-dpToPx(25));
            crossPath.rLineTo(dpToPx(50),0);
            // dashPaint is green for the crosshair and the auto circle, and red for the extract
            // outline. It is reset to green on every draw.
            dashPaint.setColor(0xff00ff00); // Set the color of the dashes
            canvas.drawPath(crossPath,glowPaint);
            canvas.drawPath(crossPath,dashPaint);
            if(mode.equals(BrushMode.extract)) {
                canvas.drawPath(extractPath, glowPaint);
                dashPaint.setColor(0xffff0000); // Set the color of the dashes
                canvas.drawPath(extractPath, dashPaint);
            }else{ //auto
                canvas.drawCircle(touchX, touchY, dpToPx(18), dashPaint);
                canvas.drawCircle(touchX, touchY,  dpToPx(18), glowPaint);
            }
        }
        // This red dot sits at the actual finger position, offset from the cursor.
        canvas.drawCircle(touchX + offsetX, touchY + offsetY,dpToPx(10),dotPaint);
    }

    @Override
    public void invalidate() {
        // Redraws the whole current path into the mask on every invalidate. Pixels it has already
        // covered are drawn again with the same effect.
        if (maskCanvas != null&&strokePath!=null&&(mode.equals(BrushMode.eraser)||mode.equals(BrushMode.repaire))) {
            strokePaint.setStrokeWidth(getApplayScale()*brushSize);
            maskCanvas.drawPath(strokePath, strokePaint);
        }
        super.invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(passThrough){
            return super.onTouchEvent(event);
        }
        // The first multi-pointer event ends a stroke the first finger has drawn, primes the scale
        // detector and records the focus point. Later ones go to the parent class. gestureActive
        // then swallows single-finger events until ACTION_UP, so the finger left after a pinch
        // does not draw.
        if(!passThrough&&event.getPointerCount()>1){
            // Check if the number of pointers is greater than 1 (pinch gesture)
            if (primaryTouch) {
                primaryTouch = false; // Set the flag to false
                // Commits the partly drawn path so the pinch does not lose it.
                if(strokePath!=null&&!strokePath.isEmpty())onTouchUp(); // keeps it in the history
                scaleDetector.onTouchEvent(event); // Scale gesture detector
                focusPoint.set(scaleDetector.getFocusX(), scaleDetector.getFocusY());
                gestureActive=true;
                return false;
            }
            // If secondary touch, let the parent class handle the event
            if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
                primaryTouch = true; // Reset the flag
            }
            return super.onTouchEvent(event);
        }
        // Single touch (draw drawable)
        if(gestureActive){
            if(event.getAction()==MotionEvent.ACTION_UP){
                gestureActive=false;
                if(listener!=null)listener.onStrokeEnd();
                return super.onTouchEvent(event);
            }
            return false;
        }
        // Inverts the matrix that maps the image to the view, giving a mapping from view
        // coordinates to image coordinates.
        if (getImageMatrix() != null) getImageMatrix().invert(inverseMatrix);
        // touchX and touchY keep the view coordinates for the cursor, and only the xy copy is
        // mapped.
        float[] xy = new float[]{touchX= event.getX() - offsetX, touchY=event.getY() - offsetY};
        // Extract points stay in view coordinates; the finished path is transformed in onTouchUp
        // instead.
        if(!mode.equals(BrushMode.extract))inverseMatrix.mapPoints(xy);
        float cx=xy[0];
        float cy=xy[1];
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchDown(cx,cy);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(cx,cy);
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp();
                break;
        }
        // Stamps the current eraser or repair path into the mask.
        invalidate();
        return true;
    }

    /**
     * Set tolerance of auto select
     * def 95
     * @param tolerance
     */
    public void setTolerance(int tolerance){
        // The new tolerance is applied right away only when the newest Stroke is an auto
        // selection. Otherwise it is used by the next one.
        this.tolerance=tolerance;
        if(undoStack.size()>0&&undoStack.get(undoStack.size()-1).mode.equals(BrushMode.auto)){
            undoStack.get(undoStack.size()-1).withSelection(undoStack.get(undoStack.size()-1).color,tolerance);
            runRefresh();
        }
    }

    /**
     * Adds an auto selection of the picked color and redraws
     */
    private void addAutoSelection(){
        // Stores the picked color and tolerance. The replay in renderHistory applies it, not this
        // method.
        Stroke stroke = new Stroke(mode, strokePaint).withSelection(pickedColor,tolerance);
        undoStack.add(stroke);
        listener.onAutoSelect();
        runRefresh();
    }

    private void onTouchDown(float x, float y) {
        if (listener != null) {
            listener.onStrokeStart();
        }
        // Any new touch down, in any mode, drops the redo history.
        if(redoStack.size()>0)redoStack.clear(); // redo history is dropped on a new stroke
        if(mode.equals(BrushMode.extract)) {
            extractPath = new Path(); // if last stroke is extract this clear
            extractPath.moveTo(x,y);
        }else if(mode.equals(BrushMode.eraser)||mode.equals(BrushMode.repaire)) { //for erazer and repaire(canvas)
            if(strokePath!=null)strokePath.reset();
            strokePath =new Path();
            strokePath.moveTo(x,y);
        }
        lastX = x;
        lastY = y;
    }

    private void onTouchMove(float x, float y){
        float dx = Math.abs(x - lastX);
        float dy = Math.abs(y - lastY);
        // Segments shorter than 4px on both axes are skipped. The last point becomes the quad
        // control and the midpoint the end point. From (0,0) to (10,0), the control is (0,0) and
        // the curve ends at (5,0).
        if (dx >= 4 || dy >= 4) {
            if(mode.equals(BrushMode.extract)) {
                extractPath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2); // Control at start point
            } else if(mode.equals(BrushMode.eraser)||mode.equals(BrushMode.repaire)) {
                strokePath.quadTo(lastX, lastY, (lastX + x) / 2, (lastY + y) / 2);
            }
            lastX = x;
            lastY = y;
        }
    }

    /**
     * Set Fill type of path
     * true => EVEN_ODD
     * false => INVERSE_EVEN_ODD
     * @param evenOdd
     */
    public void setEvenOddFill(boolean evenOdd){
        // Paired with a CLEAR fill, EVEN_ODD clears inside the traced region and INVERSE_EVEN_ODD
        // clears outside it. Only this call marks an extract Stroke as done, and renderHistory
        // skips extract Strokes that are not done.
        fillType = evenOdd?Path.FillType.EVEN_ODD:Path.FillType.INVERSE_EVEN_ODD;
        if(undoStack.size()>0&&undoStack.get(undoStack.size()-1).mode.equals(BrushMode.extract)){
            undoStack.get(undoStack.size() - 1).path.setFillType(fillType);
            undoStack.get(undoStack.size() - 1).finish();
            runRefresh();
        }
    }

    private void onTouchUp() {
        if (listener != null) {
            listener.onStrokeEnd();
        }
        if(mode.equals(BrushMode.eraser)||mode.equals(BrushMode.repaire)) {
            // withPath copies strokePath, so the reset below does not change the stored Stroke.
            Stroke stroke = new Stroke(mode, strokePaint).withPath(strokePath);
            // Removes the shader from the copy. renderHistory attaches it again only while drawing
            // repair Strokes.
            stroke.paint.setShader(null);
            undoStack.add(stroke);
         }else if(mode.equals(BrushMode.extract)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(1f);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            // Extract Strokes fill with CLEAR and start not done. The fill type is applied later
            // by setEvenOddFill.
            extractStroke = new Stroke(mode, paint);
        }else if(mode.equals(BrushMode.auto)){
            // lastX and lastY are image coordinates here. A point of 12.6 rounds to pixel 13, and
            // points outside the image are ignored.
            int x=Math.round(lastX);
            int y=Math.round(lastY);
            if (imageBitmap == null || x < 0 || y < 0 || x >= imageBitmap.getWidth() || y >= imageBitmap.getHeight()) {
                return;
            }
            Bitmap bitmap;
            try {
                // Drawing into an ARGB_8888 copy lets getPixel return a full ARGB value, whatever
                // the source config.
                bitmap = Bitmap.createBitmap(imageBitmap.getWidth(), imageBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(imageBitmap, 0, 0, null);
                pickedColor = bitmap.getPixel(x, y);
                try {
                    bitmap.recycle();
                } catch (Exception ignored) {
                }
                // A fully transparent pixel adds no selection.
                if(Color.alpha(pickedColor) != 0){
                    addAutoSelection();
                }
            } catch (Exception ignored) {
            }
        }

        // Closes and copies the traced path, then maps it from view coordinates into image
        // coordinates before pushing it onto the undo list.
        if(mode.equals(BrushMode.extract)) {
            extractPath.close();
            extractStroke.withRegion(extractPath);
            getImageMatrix().invert(inverseMatrix);
            extractStroke.path.transform(inverseMatrix);
            undoStack.add(extractStroke);
            extractStroke=null;
            listener.onExtractDone(true);
        }else if(mode.equals(BrushMode.eraser)||mode.equals(BrushMode.repaire)) {
            if (strokePath != null) strokePath.reset();
            strokePath = new Path();
        }
    }

    public void undo() {
        if(undoStack.size()>0) {
            // Moves the newest Stroke to the redo list, then rebuilds the mask from what remains.
            redoStack.add(undoStack.remove(undoStack.size() - 1));
            runRefresh();
        }
    }

    public void redo() {
        if(redoStack.size()>0) {
            undoStack.add(redoStack.remove(redoStack.size() - 1));
            runRefresh();
        }
    }

    private void runRefresh(){
        new RefreshTask().execute();
    }

    /**
     * onPreExecute runs on the UI thread and shows the progress layout. resetCanvas(repairBitmap)
     * and the replay run on a worker thread, one task after another, and onPostExecute redraws and
     * dismisses the progress layout.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(getHost()!=null){
                getHost().getProgressDialog().setCancelable(false);
                getHost().getProgressDialog().setCanceledOnTouchOutside(false);
                getHost().getProgressDialog().showLayout(R.layout.dialog_bottom_sheet);
            }
        }

        protected Void doInBackground(Void... params) {
            resetCanvas(repairBitmap);
            renderHistory();
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            invalidate();
            if(getHost()!=null) {
                getHost().getProgressDialog().dismiss();
            }
        }
    }
    /**
     * Caches the context as host when it implements EditHost; otherwise it returns the cached
     * value.
     */
    private EditHost getHost(){
        if (getContext() instanceof EditHost) {
            host = (EditHost) getContext();
        }
        return host;
    }
    private void renderHistory(){
        // Iterates a snapshot, so changes made to the lists on the UI thread during the replay do
        // not affect the loop.
        List<Stroke> tempUndoStack=new CopyOnWriteArrayList<>( undoStack);
        for (Stroke s : tempUndoStack) {
            if (s.mode.equals(BrushMode.eraser)) {
                maskCanvas.drawPath(s.path, s.paint);
            }else if(s.mode.equals(BrushMode.repaire)) {
                // The shader is attached only while this Stroke is drawn, then removed again.
                s.paint.setShader(getBitmapShader());
                maskCanvas.drawPath(s.path, s.paint);
                s.paint.setShader(null);
            } else if(s.mode.equals(BrushMode.extract)) {
                if (s.done) {  // done is true
                    maskCanvas.drawPath(s.path, s.paint);
                }
            }else if(s.mode.equals(BrushMode.auto)){
                // Works on a mutable copy so imageBitmap is left unchanged. The result then
                // removes mask pixels through maskPaint.
                Bitmap bitmap = imageBitmap.copy(imageBitmap.getConfig(), true);
                replaceColor(bitmap,s.color,s.tolerance);
                maskCanvas.drawBitmap(bitmap, 0, 0, maskPaint);
                bitmap.recycle();
            }
        }
        tempUndoStack.clear();
    }
    /**
     * Reads every pixel row by row into one array, passes it to the native routine with the RGB
     * parts of the color and the tolerance, and writes back the returned array. A 1000x1000 bitmap
     * uses one million ints.
     */
    protected void replaceColor(Bitmap src, int fromColor, int tolerance) {
        int fromRed, fromGreen, fromBlue;
        fromRed = Color.red(fromColor);
        fromGreen = Color.green(fromColor);
        fromBlue = Color.blue(fromColor);
        if (src != null) {
            int width = src.getWidth();
            int height = src.getHeight();
            int[] pixels = new int[width * height];
            src.getPixels(pixels, 0, width, 0, 0, width, height);
            int[] ints=new NativeInterface().processImage(pixels, fromRed, fromGreen, fromBlue, tolerance, HasStatic.getNativeArgument(getContext()));
            src.setPixels(ints, 0, width, 0, 0, width, height);
        }
    }
    public float dpToPx(float dp) {
        Resources r = getContext().getResources();
        // Uses the horizontal dpi and rounds the result. For example, 10dp at xdpi 240 gives 15px.
        float px = Math.round(dp*(r.getDisplayMetrics().xdpi/160.0f));
        return px;
    }

    public ObservableList<Stroke> getUndoPath() {
        return undoStack;
    }

    public ObservableList<Stroke> getRedoPath() {
        return redoStack;
    }

    public void clearUnfinished(){
        // Drops extract Strokes that setEvenOddFill has not finished. It also clears the traced
        // outline.
        for (Iterator<Stroke> iterator = getUndoPath().iterator(); iterator.hasNext();) {
            Stroke stroke=iterator.next();
            if(stroke.mode.equals(BrushMode.extract)&&!stroke.done){
                iterator.remove();
            }
        }
        extractPath.reset();
        invalidate();
    }

    public void setonDrawViewListener(DrawListener listener) {
        this.listener = listener;
    }

    @Override
    public BrushMode getMode(){
        return mode;
    }

    /**
     * Callbacks for the host screen, for its undo and redo buttons and the start and end of each
     * gesture.
     */
    public interface DrawListener {
        void setUndoEnabled(boolean state);
        void setRedoEnabled(boolean state);
        void onStrokeEnd();
        void onExtractDone(boolean refresh);
        void onStrokeStart();
        void onAutoSelect();
        void refreshButtons();
    }

    /**
     * One entry in the edit history. It holds a copied paint and path, or, for auto mode, a color
     * and tolerance.
     */
    public class Stroke implements Serializable {
        private Path path;
        private int color;
        private int tolerance;
        public boolean done=false;
        private BrushMode mode;
        private Paint paint;
        public Stroke(BrushMode mode, Paint paint) {
            this.mode=mode;
            // Copies the paint, so later changes to strokePaint do not reach stored Strokes.
            this.paint=new Paint(paint);
        }

        public Stroke withPath(Path path) {
            this.path=new Path(path);
            return this;
        }

        public Stroke withRegion(Path path){
            this.path=new Path(path);
            return this;
        }

        public void finish(){
            done=true;
        }

        public Stroke withSelection(int color,int tolerance){
            this.color=color;
            this.tolerance=tolerance;
            return this;
        }

    }

}
