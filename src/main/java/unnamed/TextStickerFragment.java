/*
 * Runs a full-screen dialog where the user types text, styles it in an AutoResizeTextView preview
 * (fill and stroke colors, stroke width, alignment, font) and saves the rendered preview as an
 * image through BitmapSaver. Typed text flows through textWatcher into the preview, while the seek
 * bar, the two color pickers and the font sheet change the same preview. Tapping add captures the
 * preview's drawing cache, shows a progress sheet while the saver runs, then passes the saved path
 * to the StickerListener. The dialog dismisses itself when paused.
 */
package unnamed;

import android.app.Activity;
import android.app.Service;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanlador.animbackgroundchanger.AppStorage;
import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.utills.BitmapSaver;
import com.lanlador.animbackgroundchanger.utills.BottomSheetDialog;
import com.lanlador.animbackgroundchanger.views.AutoResizeTextView;

public class TextStickerFragment extends android.support.v4.app.DialogFragment
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private EditText editText;
    public static String TAG = "ajk";
    private SeekBar borderSeekBar;
    private AutoResizeTextView previewText;
    private FrameLayout textContainer;
    private FontBottomSheet fontDialog;

    private View hideKeyboardButton;
    private View inputContainer;
    /**
     * Shared by both color pickers: the dialog id given to showColorPicker chooses the target, 0
     * for the text fill and 1 for the stroke, and any other id is ignored.
     */
    private com.jaredrummler.android.colorpicker.ColorPickerDialogListener colorListener = new com.jaredrummler.android.colorpicker.ColorPickerDialogListener() {
        @Override
        public void onColorSelected(int dialogId, int color) {
            if (dialogId == 0)
                previewText.setColor(color);
            else if (1 == dialogId)
                previewText.setStrokeColor(color);
        }

        @Override
        public void onDialogDismissed(int dialogId) {

        }
    };
    private View addButton;

    private BottomSheetDialog progressDialog;
    public TextStickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    public static TextStickerFragment newInstance() {
        TextStickerFragment frag = new TextStickerFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ADJUST_RESIZE shrinks the dialog window when the keyboard opens, so the input row stays
        // above the keyboard.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View view = inflater.inflate(R.layout.layout_text_sticker, container);
        view.findViewById(R.id.btn_add).setOnClickListener(this);
        editText = (EditText) view.findViewById(R.id.edt_text);
        editText.addTextChangedListener(textWatcher);
        inputContainer = view.findViewById(R.id.parent_text_input);
        addButton = view.findViewById(R.id.btn_add);
        hideKeyboardButton = view.findViewById(R.id.btn_hide_key);
        hideKeyboardButton.setOnClickListener(this);
        // While the field has focus the input row takes the main background and the add button is
        // replaced by the hide-keyboard button; losing focus reverses all three changes.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(hasFocus) {
                    inputContainer.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.main_back));
                    hideKeyboardButton.setVisibility(View.VISIBLE);
                    addButton.setVisibility(View.GONE);
                }
                else{
                    inputContainer.setBackgroundColor(Color.TRANSPARENT);
                    hideKeyboardButton.setVisibility(View.GONE);
                    addButton.setVisibility(View.VISIBLE);
                }
            }
        });
        borderSeekBar = (SeekBar) view.findViewById(R.id.font_border);
        borderSeekBar.setOnSeekBarChangeListener(this);
        previewText = (AutoResizeTextView) view.findViewById(R.id.auto_resize_text);
        textContainer = (FrameLayout) view.findViewById(R.id.parent_text);
        // Posted so it runs after layout, when the container has a real width; the text size
        // starts at a third of that width in integer division, e.g. 1000 gives 333, and the stroke
        // starts at seek bar progress plus one.
        textContainer.post(new Runnable() {
            @Override
            public void run() {
                previewText.setTextSize(textContainer.getWidth() / 3);
                previewText.setStroke(borderSeekBar.getProgress() + 1);
            }
        });


        previewText.setOnClickListener(this);
        view.findViewById(R.id.img_text_color).setOnClickListener(this);
        view.findViewById(R.id.img_stroke_color).setOnClickListener(this);
        view.findViewById(R.id.img_align_left).setOnClickListener(this);
        view.findViewById(R.id.img_align_center).setOnClickListener(this);
        view.findViewById(R.id.img_align_right).setOnClickListener(this);
        view.findViewById(R.id.img_font).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);
         progressDialog = new BottomSheetDialog(getContext());

        return view;
    }

    /**
     * Clearing focus after hiding the keyboard fires the focus listener, which brings the add
     * button back.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onClick(View view) {
        // With no listener set, tapping add does nothing at all, not even the empty-text error.
        if (view.getId() == R.id.btn_add) {
            if (listener != null) {
                if (!TextUtils.isEmpty(editText.getText())) {
                    // The drawing cache must be enabled for getDrawingCache to return a bitmap of
                    // the preview; the save callback's onFinished disables it again.
                    previewText.setDrawingCacheEnabled(true);
                    saveBitmap(previewText.getDrawingCache());
                } else {
                    editText.setError("Please write something");
                }
            }
        } else if(view.getId() == R.id.btn_cancel)
        {
            dismiss();
        }else if (view.getId() == R.id.img_text_color) {
            showColorPicker(0, previewText.getColor());

        } else if (view.getId() == R.id.img_stroke_color) {
            showColorPicker(1, previewText.getStrokeColor());
        } else if (view.getId() == R.id.img_align_left) {
            previewText.setGravity(Gravity.LEFT | Gravity.TOP);
        } else if (view.getId() == R.id.img_align_center) {
            previewText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        } else if (view.getId() == R.id.img_align_right) {
            previewText.setGravity(Gravity.RIGHT | Gravity.TOP);
        } else if (view.getId() == R.id.img_font) {
            // The font sheet and its listener are built once and reused on later taps.
            if (fontDialog == null) {
                fontDialog = FontBottomSheet.newInstance();
                fontDialog.setListener(new FontBottomSheet.OnFontSelectedListener() {
                    @Override
                    public void onFontSelected(Typeface font) {
                        previewText.setTypeface(font);
                    }
                });
            }
            fontDialog.show(getFragmentManager());

        } else if (view.getId() == R.id.auto_resize_text) {
            // Tapping the preview moves focus to the text field and asks for the keyboard, which
            // also triggers the focus-gained layout changes.
            InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Service.INPUT_METHOD_SERVICE);
            editText.requestFocus();
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }else if(view.getId()==R.id.btn_hide_key){
            hideKeyboard();

        }

    }

    /**
     * A null drawing cache ends with a toast and no save attempt.
     */
    private void saveBitmap(final Bitmap drawingCache) {

        if(drawingCache==null)
        {
            BaseActivity.showToast(getContext(),"Image does not appear",Toast.LENGTH_LONG);
            return;
        }
        BitmapSaver saver = BitmapSaver.create(getContext(), drawingCache, new BitmapSaver.SaveCallback() {
            @Override
            protected void onFinished(String path) {
                super.onFinished(path);
                progressDialog.dismiss();
                if(path!=null) {
                    drawingCache.recycle();
                    listener.onStickerSaved(path);
                    previewText.destroyDrawingCache();
                }
                else
                    BaseActivity.showToast(getContext(),"Image does not appear",Toast.LENGTH_LONG);
                previewText.setDrawingCacheEnabled(false);
            }

            @Override
            protected void onStart() {
                super.onStart();
                // The progress sheet cannot be cancelled by the user. It closes only when
                // onFinished dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.showLayout(R.layout.dialog_bottom_sheet);
            }
        });
        // Compression, target folder, file name, format and quality are all set on the saver
        // before execute starts it.
        saver.setCompressEnabled(true);
        saver.saveToPictures(AppStorage.TEXT_FOLDER);
        saver.configure(AppStorage.newFileName(), Bitmap.CompressFormat.PNG, 90);
        saver.execute();
    }


    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Trims before copying, so leading and trailing spaces never reach the preview; an
            // exception from the preview is swallowed.
            try {
                previewText.setText(editable.toString().trim(), TextView.BufferType.NORMAL);
            } catch (Exception e) {

            }
        }
    };
    StickerListener listener;

    public void setListener(StickerListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags change the stroke, and progress 0 maps to width 1, the same mapping used
        // for the starting stroke.
        if (fromUser)
            previewText.setStroke(progress + 1);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }


    private void showColorPicker(int dialogId, int color) {
        // A custom picker without presets and with an alpha slider, seeded with the current color;
        // the dialog id is passed back to colorListener. It is shown through the activity's
        // framework FragmentManager, not this fragment's support one.
        com.jaredrummler.android.colorpicker.ColorPickerDialog dialog = com.jaredrummler.android.colorpicker.ColorPickerDialog.newBuilder()
                .setDialogType(com.jaredrummler.android.colorpicker.ColorPickerDialog.TYPE_CUSTOM)
                .setAllowPresets(false)
                .setDialogId(dialogId)
                .setColor(color)
                .setShowAlphaSlider(true)
                .create();
        dialog.setColorPickerDialogListener(colorListener);
        dialog.show(getActivity().getFragmentManager(), "color-picker-dialog");
    }

    public interface StickerListener {
        public void onStickerSaved(String uri);
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            // Like the gallery sheet, this dialog closes whenever the host pauses; isVisible skips
            // one not on screen, and exceptions from dismiss are swallowed.
            if (isVisible())

                dismiss();
        }catch (Exception e){}
    }

}
