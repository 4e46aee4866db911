/*
 * Shows a bottom sheet with a five-column grid of emoji characters built from a string-array
 * resource. onViewCreated connects a RecyclerView to an EmojiAdapter. The adapter's constructor
 * calls back into getEmojis, which turns each array entry into a character with toEmoji. Tapping
 * any cell dismisses the sheet, and onPause also dismisses it while it is visible.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.R;

import java.util.ArrayList;

public class EmojiBottomSheet extends android.support.design.widget.BottomSheetDialogFragment {
    public static String TAG = "aje";
    private EmojiAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle runs in onCreate, before the dialog is built, so the no-frame style and the
        // MyDialog theme take effect.
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    public static EmojiBottomSheet newInstance() {
        return new EmojiBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated with a null parent, so it is not attached to or sized by any
        // container at this point.
        return layoutInflater.inflate(R.layout.layout_emoji, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.bottom_list);
        // Five spans in vertical orientation give five columns that scroll down, with one emoji
        // per cell.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 5, GridLayoutManager.VERTICAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // The adapter is built here, after the fragment is attached, because its constructor reads
        // resources through getContext().
        this.adapter = new EmojiAdapter(getContext());
        this.recyclerView.setAdapter(this.adapter);
    }


    /**
     * Keeps resource order, and each array entry yields exactly one list entry. An entry whose hex
     * fails to parse adds an empty string, so positions still line up with the array.
     */
    public ArrayList<String> getEmojis(Context context) {
        ArrayList<String> emojis = new ArrayList<String>();

        String[] codes = context.getResources().getStringArray(R.array.photo_editor_emoji);
        for (String code : codes) {
            emojis.add(toEmoji(code));
        }

        return emojis;
    }

    // Parses the hex code point after a two-character prefix into its character
    private String toEmoji(String code) {
        String emoji = "";
        try {
            // Example: for "0x1F600", substring(2) gives "1F600", which parses in base 16 to
            // 128512. toChars then returns a surrogate pair, so the result is a two-char String.
            int codePoint = Integer.parseInt(code.substring(2), 16);
            emoji = new String(Character.toChars(codePoint));
        } catch (NumberFormatException e) {
        }
        // When parsing throws NumberFormatException, emoji keeps its initial empty value and that
        // value is returned.
        return emoji;
    }

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        // Uses TAG as the fragment tag, so the sheet can be looked up by that tag in the
        // FragmentManager.
        super.show(fragmentManager, TAG);
    }


    /**
     * Dismisses the sheet when the host pauses. Any exception thrown by isVisible or dismiss is
     * swallowed.
     */
    public void onPause() {
        super.onPause();
        try {
            if (isVisible()) {
                dismiss();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Adapter over an emoji list that is fixed at construction, with each holder showing one
     * string.
     */
    public class EmojiAdapter extends RecyclerView.Adapter {
        private ArrayList<String> emojis = new ArrayList<String>();

        class EmojiViewHolder extends RecyclerView.ViewHolder {
            TextView emojiText;

            EmojiViewHolder(View view) {
                super(view);
                this.emojiText = (TextView) view.findViewById(R.id.txtEmoji);
                view.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        // A tap on any cell closes the whole sheet.
                        EmojiBottomSheet.this.dismiss();
                    }
                });
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // This cast holds because onCreateViewHolder always creates an EmojiViewHolder.
            bindViewHolder((EmojiViewHolder) viewHolder, i);
        }

        /**
         * The list is built once here and never changes, so getItemCount() stays fixed for the adapter's
         * life.
         */
        private EmojiAdapter(Context context) {
            this.emojis = EmojiBottomSheet.this.getEmojis(context);
        }

        @Override
        public EmojiViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_emoji, viewGroup, false);
            return new EmojiViewHolder(inflate);
        }

        public void bindViewHolder(EmojiViewHolder viewHolder, int i) {
            // Position i indexes the list built in the constructor, which keeps resource order.
            viewHolder.emojiText.setText(this.emojis.get(i));
        }

        @Override
        public int getItemCount() {
            return this.emojis.size();
        }
    }

}
