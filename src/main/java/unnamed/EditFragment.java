/*
 * Lets the user edit an image shown in an EraserView with erase, repair, auto, extract and zoom
 * tools, then save the result as a PNG file. onViewCreated binds views and wires click and
 * seek-bar listeners, then posts an image load through the host's loader onto sheetView's message
 * queue, and the load callbacks drive the progress dialog and hand the bitmap to the view. Tool
 * clicks set the ModeController mode, the button highlight and the view's brush style, while
 * stroke and selection callbacks from EraserView hide controls or slide the offset and extract
 * panels in through one shared ConstraintSet. saveEdit snapshots the undo history so a repeat save
 * with no new stroke is skipped, and it reports results through the host and listener set in
 * onAttach.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.design.widget.Snackbar;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.AppStorage;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.utills.BitmapSaver;
import com.lanlador.animbackgroundchanger.utills.ModeController;
import com.lanlador.animbackgroundchanger.views.DrawingView;
import com.lanlador.animbackgroundchanger.views.EraserView;
import com.lanlador.animbackgroundchanger.views.SheetView;
import com.lanlador.animbackgroundchanger.views.TextAndImageButton;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;

/**
 * Screen for erasing and extracting on a loaded image. The host and listener come from the context
 * in onAttach(Context) and stay null if the context does not implement them.
 */
public class EditFragment extends BaseEditFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private SheetView sheetView;
    private View rootView;
    private SeekBar sizeSeek;
    private View loadingText;
    private View offsetParent;
    private SeekBar offsetSeek;
    private TextView headerText;
    private ConstraintLayout rootLayout;
    /**
     * Filled once from rootLayout in bindViews and then edited in place by both panel methods, so
     * each applyTo also carries the other panel's last constraints.
     */
    private ConstraintSet constraintSet = new ConstraintSet();
    private EraserView eraserView;
    private FrameLayout parentLayout;
    private LinearLayout offsetLayout;
    private LinearLayout extractLayout;
    private SeekBar toleranceSeek;
    /**
     * Index into SheetView.backgroundResIds of the pattern the next sheet tap applies to the
     * parent; it advances by one per tap and wraps to 0 at the array length.
     */
    private int sheetIndex = 3;
    private ViewGroup toolsLayout;
    private ViewGroup paintControls;
    private ViewGroup saveParent;
    private ViewGroup controllerPanel;
    private TextView undoText;
    private TextView redoText;
    private TextView updateText;
    private TextAndImageButton eraseButton;
    private TextAndImageButton autoButton;
    private TextAndImageButton zoomButton;
    private TextAndImageButton repairButton;
    private TextAndImageButton extractButton;
    private View doneView;
    private View nextView;
    private View redCircle;



    private ModeController modeController;


    public static String TAG = "aix";

    /**
     * Output bitmap read from eraserView just before executeSave; the save action shows a message
     * and writes nothing when it is null.
     */
    private Bitmap lastBitmap = null;

    /**
     * Written only by setOffsetPanelShown in this class.
     */
    private boolean offsetPanelShown = false;
    /**
     * Looked up by the same id as sheetView, so both fields refer to one view, which acts as the
     * pattern picker.
     */
    private SheetView sheetButton;
    private boolean extractPanelShown = false;


    /**
     * The image path or URL and the save-mode flag go into the arguments Bundle, which getImageUrl
     * and isSaveMode read back, so they are kept when the fragment is recreated.
     */
    public static EditFragment newInstance(String path, boolean isSaveMode) {
        EditFragment fragment = new EditFragment();
        Bundle args = new Bundle();
        args.putString("argurl", path);
        args.putBoolean("argsave", isSaveMode);
        fragment.setArguments(args);
        return fragment;
    }

    private String getImageUrl() {
        String url = getArguments().getString("argurl");
        if (new File(url).isFile()) {
            return "file://" + url;
        }
        return url;
    }

    /**
     * False when the flag is absent from the arguments.
     */
    private boolean isSaveMode() {
        return getArguments().getBoolean("argsave", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_edit, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rootView = view;
        bindViews();
        // setupSaveButtons reads saveParent and updateText, so it must run after bindViews has
        // found them.
        setupSaveButtons();
        modeController = new ModeController(getContext());

        final String imageUrl = getImageUrl();
        // host is checked inside the runnable because it is read when the posted task runs, and
        // onDetach sets it to null.
        sheetView.post(new Runnable() {
            @Override
            public void run() {
                if (host != null) {
                    host.getImageLoader().displayImage(imageUrl, eraserView, new SimpleImageLoadingListener() {

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            super.onLoadingCancelled(imageUri, view);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);

                            // A null bitmap returns without dismissing the dialog or changing the
                            // view.
                            if (loadedImage == null) {

                                return;
                            }
                            // Dismisses the progress layout that onLoadingStarted showed.
                            host.getProgressDialog().dismiss();

                            eraserView.setUrl(imageUrl);
                            eraserView.setBitmap(loadedImage);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            super.onLoadingFailed(imageUri, view, failReason);
                            host.getProgressDialog().dismiss();
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            super.onLoadingStarted(imageUri, view);
                            // The same bottom-sheet layout is later dismissed by onLoadingComplete
                            // with a bitmap or by onLoadingFailed.
                            host.getProgressDialog().showLayout(R.layout.dialog_bottom_sheet);
                        }
                    });
                }
            }
        });
    }

    /**
     * Looks up each view and registers this fragment as click and seek-bar listener. It ends by
     * setting the pattern preview, highlighting the eraser tool and simulating a sheet tap so a
     * background pattern is applied at start.
     */
    private void bindViews() {
        sheetView = (SheetView) rootView.findViewById(R.id.canvas_replace);
        loadingText = rootView.findViewById(R.id.txt_loading);
        offsetParent = rootView.findViewById(R.id.offset_control_parent);
        offsetSeek = (SeekBar) rootView.findViewById(R.id.brush_offset_control);
        offsetSeek.setOnSeekBarChangeListener(this);
        sizeSeek = (SeekBar) rootView.findViewById(R.id.brush_size_control);
        sizeSeek.setOnSeekBarChangeListener(this);
        headerText = (TextView) rootView.findViewById(R.id.txt_header_name);
        rootLayout = (ConstraintLayout) rootView.findViewById(R.id.root_view);
        // Must run after rootLayout is found and before either panel method, which apply this copy
        // back to rootLayout.
        constraintSet.clone(rootLayout);
        parentLayout = (FrameLayout) rootView.findViewById(R.id.parent_edit);
        eraserView = (EraserView) rootView.findViewById(R.id.drawing_view);
        // drawListener is a field initialiser, so it is already set when this runs.
        eraserView.setonDrawViewListener(drawListener);
        offsetLayout = (LinearLayout) rootView.findViewById(R.id.offset_control);
        extractLayout = (LinearLayout) rootView.findViewById(R.id.extract_control);
        toleranceSeek = (SeekBar) rootView.findViewById(R.id.tollerence_seek_control);
        toleranceSeek.setOnSeekBarChangeListener(this);
        toolsLayout = (ViewGroup) rootView.findViewById(R.id.rv_constraint_tools);
        saveParent = (ViewGroup) rootView.findViewById(R.id.saveparent);
        paintControls = (ViewGroup) rootView.findViewById(R.id.control_paint);
        controllerPanel = (ViewGroup) rootView.findViewById(R.id.controller);

        rootView.findViewById(R.id.cons_done_tool).setOnClickListener(this);
        rootView.findViewById(R.id.cons_done_extract).setOnClickListener(this);
        undoText = (TextView) rootView.findViewById(R.id.control_undo);
        undoText.setOnClickListener(this);
        redoText = (TextView) rootView.findViewById(R.id.control_redo);
        redoText.setOnClickListener(this);
        updateText = (TextView) rootView.findViewById(R.id.control_update);
        updateText.setOnClickListener(this);
        eraseButton = (TextAndImageButton) rootView.findViewById(R.id.control_erase);
        eraseButton.setOnClickListener(this);

        autoButton = (TextAndImageButton) rootView.findViewById(R.id.control_auto);
        autoButton.setOnClickListener(this);

        zoomButton = (TextAndImageButton) rootView.findViewById(R.id.control_zoom);
        zoomButton.setOnClickListener(this);

        repairButton = (TextAndImageButton) rootView.findViewById(R.id.control_repaire);
        repairButton.setOnClickListener(this);

        extractButton = (TextAndImageButton) rootView.findViewById(R.id.control_extract);
        extractButton.setOnClickListener(this);

        doneView = rootView.findViewById(R.id.control_done);
        doneView.setOnClickListener(this);
        rootView.findViewById(R.id.cons_extractin_tool).setOnClickListener(this);
        rootView.findViewById(R.id.cons_extractout_tool).setOnClickListener(this);

        nextView = rootView.findViewById(R.id.control_next);
        nextView.setOnClickListener(this);
        redCircle = rootView.findViewById(R.id.red_circle);


        sheetButton = (SheetView) rootView.findViewById(R.id.canvas_replace);
        sheetButton.setOnClickListener(this);

        rootView.findViewById(R.id.control_back).setOnClickListener(this);

        // showNextSheet reads sheetIndex before performClick advances it, so both compute the same
        // next index: with sheetIndex 3 the preview gets index 4, the parent gets 3, sheetIndex
        // becomes 4 and the sheet tile is set to 4 again (4 and 4 become 0 if the array has only
        // four entries).
        showNextSheet();
        // Only highlights the button and sets the header text; the mode and brush style are not
        // changed here.
        selectTool(eraseButton);

        sheetButton.performClick();

    }

    /**
     * Dispatches on the clicked view's id. Each tool button sets the controller mode, highlights
     * itself and sets zoom; erase and repair show the size bar, auto and extract hide it, and zoom
     * leaves brush style and bar as they were.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.cons_done_tool) {
            setOffsetPanelShown(false);
        } else if (id == R.id.cons_done_extract) {
            setExtractPanelShown(false);

            eraserView.clearUnfinished();
        } else if (id == R.id.control_zoom) {
            modeController.setMode(ModeController.Mode.ZOOM);
            selectTool(zoomButton);
            eraserView.setZoomEnabled(true);
        } else if (id == R.id.control_extract) {
            modeController.setMode(ModeController.Mode.EXTRACT);
            selectTool(extractButton);
            eraserView.setZoomEnabled(false);
            setBrushSizeVisible(false);
            eraserView.setBrushStyle(DrawingView.BrushMode.extract);
        } else if (id == R.id.control_undo) {
            eraserView.undo();
        } else if (id == R.id.control_redo) {
            eraserView.redo();
        } else if (id == R.id.control_auto) {

            modeController.setMode(ModeController.Mode.AUTO);
            selectTool(autoButton);
            eraserView.setZoomEnabled(false);
            eraserView.setBrushStyle(DrawingView.BrushMode.auto);
            setBrushSizeVisible(false);
        } else if (id == R.id.control_erase) {
            modeController.setMode(ModeController.Mode.ERASER);
            selectTool(eraseButton);
            setBrushSizeVisible(true);
            eraserView.setZoomEnabled(false);
            eraserView.setBrushStyle(DrawingView.BrushMode.eraser);
        } else if (id == R.id.control_repaire) {
            modeController.setMode(ModeController.Mode.REPAIR);
            selectTool(repairButton);
            setBrushSizeVisible(true);
            eraserView.setBrushStyle(DrawingView.BrushMode.repaire);
            eraserView.setZoomEnabled(false);
        } else if (id == R.id.cons_extractin_tool) {
            eraserView.setEvenOddFill(true);
        } else if (id == R.id.cons_extractout_tool) {
            eraserView.setEvenOddFill(false);
        } else if (id == R.id.control_done) {
            // Done only reports success with a message, while Next and Update also pass the saved
            // path to the listener through onNextSaved and onUpdated.
            saveEdit(false, false);
        } else if (id == R.id.control_next) {
            saveEdit(true, false);
        } else if (id == R.id.canvas_replace) {
            // The parent takes the pattern at the current index, then the index advances with
            // wrap-around and the sheet shows the following pattern, so it previews what the next
            // tap applies. With six patterns and index 5, the parent gets 5, the index wraps to 0
            // and the sheet shows 0.
            parentLayout.setBackground(new PatternDrawable(SheetView.backgroundResIds[sheetIndex]));
            sheetIndex++;
            if (sheetIndex == SheetView.backgroundResIds.length) sheetIndex = 0;
            sheetView.setBackgroundTile(SheetView.backgroundResIds[sheetIndex]);
        } else if (id == R.id.control_update) {
            saveEdit(true, true);
        } else if (id == R.id.control_back) {
            // Back is forwarded only when an EditListener is attached.
            if (listener != null) {
                listener.onBackPressed();
            }
        }

    }

    /**
     * Clears the highlight on all five tool buttons before setting it on the chosen one, so
     * exactly one stays highlighted; the header takes that button's label.
     */
    private void selectTool(TextAndImageButton selected) {
        extractButton.setSelection(false);
        repairButton.setSelection(false);
        zoomButton.setSelection(false);
        autoButton.setSelection(false);
        eraseButton.setSelection(false);
        selected.setSelection(true);
        headerText.setText(selected.getText());
    }

    /**
     * Computes the index after sheetIndex, wrapping to 0, without changing sheetIndex; with six
     * patterns and sheetIndex 5 the preview uses index 0.
     */
    private void showNextSheet() {
        int nextSheetIndex = sheetIndex + 1;
        if (nextSheetIndex == SheetView.backgroundResIds.length) nextSheetIndex = 0;
        sheetButton.setBackgroundTile(SheetView.backgroundResIds[nextSheetIndex]);
    }

    /**
     * Undo snapshot and file path of the last successful save, set together in onFinished and used
     * to skip a write when nothing has changed since.
     */
    private SaveState lastSaved;
    private String savedPath;

    /**
     * A change is detected by comparing the last undo path by reference together with the undo
     * count. next=true hands the saved path to the listener. update=true always writes the fixed
     * edit file and reports through onUpdated.
     */
    private void saveEdit(final boolean next, final boolean update) {
        // Snapshot of the history now: the last undo path, null when nothing is drawn, and the
        // number of undo paths. It is final so onFinished can keep it as lastSaved.
        final SaveState current = new SaveState(eraserView.getUndoPath().peekLast(), eraserView.getUndoPath().size());

        if (next) {
            // First save with something drawn falls through to writing the file.
            if (lastSaved == null && current.getLastPath() != null) {
                BaseActivity.log("TAG1", "Saving Image and next");
            } else if (lastSaved == null && current.getLastPath() == null) {
                BaseActivity.log("TAG3", "There is No Operation Please Edit First dont save");
                if (isSaveMode())
                    host.showMessage(rootLayout, "Please, Edit", Snackbar.LENGTH_LONG);
                else
                    listener.onContinueWithoutEdit();

                return;
            } else if (!update && lastSaved != null && lastSaved.getLastPath() != null && current.getLastPath() == lastSaved.getLastPath() && current.getPathCount() == lastSaved.getPathCount()) {
                BaseActivity.log("TAG2", "Next with crop");
                notifyNext(savedPath);
                return;
            } else {
                // Any other case, including update=true with unchanged history, writes again.
                BaseActivity.log("TAG4", "Saving Next");
            }

        } else {

            // Done with nothing drawn shows a prompt and stops.
            if (current.getLastPath() == null) {
                host.showMessage(rootLayout, "Please, Edit", Snackbar.LENGTH_LONG);
                BaseActivity.log("TAG5", "There is No Operation Please Edit First dont save");
                return;
            }

            if (current.getLastPath() != null) {
                // Done with the same last path and count as the last save shows a message instead
                // of writing a duplicate file.
                if (lastSaved != null && current.getLastPath() == lastSaved.getLastPath() && current.getPathCount() == lastSaved.getPathCount()) {
                    host.showMessage(rootLayout, "Aleready Save this image", Snackbar.LENGTH_LONG);

                    BaseActivity.log("TAG6", "Aleready Save this image Edit");
                    return;
                }
            }
            BaseActivity.log("TAG7", "Saving Image" + current.getLastPath());


        }
        // The action checks this field for null before copying it.
        lastBitmap = eraserView.outputBitmap;

        host.executeSave(new BaseActivity.ActionCallback() {
            @Override
            public void onAction() {
                if (lastBitmap == null) {
                    host.showMessage(rootLayout, "Image does not appear", Snackbar.LENGTH_LONG);
                    return;
                }
                // Copied into a fresh ARGB_8888 bitmap of the same size. This copy is recycled
                // once saving finishes and must not be used after onFinished.
                final Bitmap bitmap = Bitmap.createBitmap(lastBitmap.getWidth(), lastBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                canvas.drawBitmap(lastBitmap, 0, 0, null);


                // onStart shows a progress layout that cannot be cancelled; onFinished recycles
                // the copy and dismisses the dialog whether or not a path came back.
                BitmapSaver saver = BitmapSaver.create(getContext(), bitmap, new BitmapSaver.SaveCallback() {
                    @Override
                    protected void onFinished(String path) {
                        super.onFinished(path);
                        bitmap.recycle();
                        host.getProgressDialog().dismiss();
                        if (path != null) {
                            // The snapshot and path are recorded only after a successful write, so
                            // after a failed save the next attempt writes again.
                            lastSaved = current;
                            savedPath = path;
                            // update takes priority over next; Done ends with only a success
                            // message.
                            if (update) {
                                notifyUpdate(savedPath);
                            } else if (next) {
                                notifyNext(savedPath);
                            } else
                                host.showMessage(rootLayout, "Image Has Been Successfully Saved.", Snackbar.LENGTH_LONG);

                        } else {
                            host.showMessage(rootLayout, "Image does not appear", Snackbar.LENGTH_LONG);
                        }

                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                        host.getProgressDialog().setCancelable(false);
                        host.getProgressDialog().setCanceledOnTouchOutside(false);
                        host.getProgressDialog().showLayout(R.layout.dialog_bottom_sheet);
                    }
                });


                // Update always overwrites the file named AppStorage.EDIT_FILE_NAME, while other
                // saves add a newly generated name to SAVE_FILE_PREFIX, so each Done or Next
                // writes a separate file. PNG is lossless, so the quality value 90 does not change
                // the output.
                if (update) {
                    saver.configure(AppStorage.EDIT_FILE_NAME, Bitmap.CompressFormat.PNG, 90);
                    saver.saveToExternal(AppStorage.getSaveDir());
                } else {
                    saver.configure(AppStorage.SAVE_FILE_PREFIX + AppStorage.newFileName(), Bitmap.CompressFormat.PNG, 90);
                    saver.saveToExternal(AppStorage.getSaveDir());
                }
                // configure and saveToExternal only set up the saver; the save starts here.
                saver.execute();

            }
        });
    }


    /**
     * Skipped when no listener is attached.
     */
    private void notifyNext(String path) {
        if (listener != null) {
            listener.onNextSaved(path);
        }
    }

    /**
     * Skipped when no listener is attached.
     */
    private void notifyUpdate(String path) {
        if (listener != null) {
            listener.onUpdated(path);
        }
    }

    private void setBrushSizeVisible(boolean b) {
        // GONE rather than INVISIBLE, so the bar also gives up its layout space.
        sizeSeek.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    void setOffsetPanelShown(boolean shown) {
        // While the panel is up, the controller children and Done, Next and the red circle are
        // hidden; closing restores them. Exceptions are swallowed, and the inner catch keeps a
        // throwing transition call from skipping the final call.
        try {
            offsetPanelShown = shown;

            if (offsetPanelShown) {
                // Opening pins start and end to the parent so the panel spans its width; closing
                // anchors the panel's start to the parent's end and clears its end, placing it
                // just past that edge.
                constraintSet.clear(offsetLayout.getId(), ConstraintSet.START);
                constraintSet.connect(offsetLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(offsetLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                setChildrenVisible(controllerPanel, false);
                setActionButtonsVisible(false);
            } else {
                constraintSet.connect(offsetLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.clear(offsetLayout.getId(), ConstraintSet.END);
                setChildrenVisible(controllerPanel, true);
                setActionButtonsVisible(true);
            }

            // A 350 ms bounds animation with an anticipate-overshoot curve of tension 1;
            // beginDelayedTransition must come before applyTo so the constraint change is
            // animated.
            ChangeBounds transition = new ChangeBounds();
            transition.setDuration(350L);
            transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));

            try {
                TransitionManager.beginDelayedTransition(rootLayout, transition);
            } catch (Exception ex) {
            }
            constraintSet.applyTo(rootLayout);
        } catch (Exception ignored) {

        }
    }


    /**
     * Slides extractLayout in and out the same way setOffsetPanelShown moves offsetLayout, with
     * the same hiding of controller children and action buttons and the same swallowed exceptions.
     */
    void setExtractPanelShown(boolean shown) {
        try {
            extractPanelShown = shown;

            if (extractPanelShown) {
                constraintSet.clear(extractLayout.getId(), ConstraintSet.START);
                constraintSet.connect(extractLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
                constraintSet.connect(extractLayout.getId(), ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END);
                setChildrenVisible(controllerPanel, false);
                setActionButtonsVisible(false);
            } else {
                constraintSet.connect(extractLayout.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END);
                constraintSet.clear(extractLayout.getId(), ConstraintSet.END);
                setChildrenVisible(controllerPanel, true);
                setActionButtonsVisible(true);
            }

            ChangeBounds transition = new ChangeBounds();
            transition.setDuration(350L);
            transition.setInterpolator(new AnticipateOvershootInterpolator(1.0f));
            try {
                TransitionManager.beginDelayedTransition(rootLayout, transition);
            } catch (Exception ex) {
            }
            constraintSet.applyTo(rootLayout);
        } catch (Exception ignored) {

        }
    }

    /**
     * Only direct children are set to GONE or VISIBLE; the group itself keeps its own visibility.
     */
    private void setChildrenVisible(ViewGroup viewGroup, boolean visible) {
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            viewGroup.getChildAt(i).setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Done, Next and the red circle are always shown or hidden together.
     */
    private void setActionButtonsVisible(boolean visible) {
        doneView.setVisibility(visible ? View.VISIBLE : View.GONE);
        nextView.setVisibility(visible ? View.VISIBLE : View.GONE);
        redCircle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Both counters show the sizes of the view's undo and redo lists as text and are refreshed
     * through refreshButtons.
     */
    private void updateUndoRedoCounts() {
        undoText.setText("" + eraserView.getUndoPath().size());
        redoText.setText("" + eraserView.getRedoPath().size());
    }

    /**
     * Callbacks from EraserView: a stroke hides the tool, paint, offset and controller views until
     * it ends, an auto selection opens the offset panel, and an extract result opens the extract
     * panel whatever clearMode is.
     */
    private EraserView.DrawListener drawListener = new EraserView.DrawListener() {
        @Override
        public void onStrokeStart() {
            // INVISIBLE keeps the hidden views' space, so the layout does not reflow while the
            // user draws.
            setViewsVisible(false, toolsLayout, paintControls, offsetParent, controllerPanel);
        }

        @Override
        public void onStrokeEnd() {
            setViewsVisible(true, toolsLayout, paintControls, offsetParent, controllerPanel);
        }

        @Override
        public void onAutoSelect() {
            setOffsetPanelShown(true);
        }

        @Override
        public void onExtractDone(boolean clearMode) {
            setExtractPanelShown(true);
        }

        @Override
        public void refreshButtons() {
            updateUndoRedoCounts();
        }

        // Empty, so the enabled state of undo and redo is not changed here; only their counts are
        // updated.
        @Override
        public void setUndoEnabled(boolean enabled) {
        }

        @Override
        public void setRedoEnabled(boolean enabled) {
        }

    };


    /**
     * Offset and size apply as the bar moves; size adds 1, so progress 0 gives brush size 1.
     * Tolerance changes are not handled here.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == offsetSeek) {
            eraserView.setOffsetY(seekBar.getProgress());
        } else if (seekBar == sizeSeek) {
            eraserView.setBrushSize(seekBar.getProgress() + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Tolerance is applied only when a drag ends, so the view gets one value per drag instead of
     * one per step.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == toleranceSeek) {
            eraserView.setTolerance(seekBar.getProgress());
        }
    }

    private void setViewsVisible(boolean visible, View... views) {
        for (View view : views) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * host is still set here because the fragment lifecycle calls onDetach, which clears it, after
     * onDestroy. The loader's memory cache is cleared and the view's bitmap dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (eraserView != null) {
            host.getImageLoader().clearMemoryCache();
            eraserView.setImageBitmap(null);
        }
    }

    /**
     * Save mode shows the save group and hides Update; otherwise Update is shown and the save
     * group is removed.
     */
    private void setupSaveButtons() {
        boolean saveMode = isSaveMode();
        saveParent.setVisibility(saveMode ? View.VISIBLE : View.GONE);
        updateText.setVisibility(saveMode ? View.GONE : View.VISIBLE);
    }

    /**
     * Fills the whole canvas with a resource image repeated in both directions through a
     * BitmapShader; the image is decoded once, in the constructor. setAlpha and setColorFilter
     * have no effect.
     */
    private class PatternDrawable extends Drawable {
        private Paint paint;

        protected PatternDrawable(int resourceId) {
            paint = new Paint();
            paint.setShader(new BitmapShader(BitmapFactory.decodeResource(getResources(), resourceId),
                    Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawPaint(paint);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }
    }


    /**
     * Both are cleared in onDetach.
     */
    private EditHost host;
    private EditListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EditHost) {
            host = (EditHost) context;
        }
        if (context instanceof EditListener) {
            listener = (EditListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
        listener = null;
    }

    @Override
    public boolean isBackHandled() {

        return true;
    }


}
