/*
 * Shows a two-column grid of font files from the app's fonts directory, with each cell rendering a
 * sample word in its font. FontAdapter's constructor fills the fonts array, which both
 * getItemCount and the holders index. A tap loads the typeface for the tapped position and hands
 * it to the listener set through setListener. The listener is read at tap time, so it can be set
 * before or after show.
 */
package unnamed;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.utills.AssetCopier;
import com.lanlador.animbackgroundchanger.utills.FontLoader;

import java.io.File;

public class FontBottomSheet extends android.support.design.widget.BottomSheetDialogFragment implements View.OnClickListener {
    public static String TAG = "ajf";
    OnFontSelectedListener listener;
    /**
     * Starts empty, so getItemCount returns 0 until the adapter constructor replaces it with the
     * directory listing.
     */
    private File[] fonts = new File[0];
    private RecyclerView recyclerView;

    private class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView fontText;

        public FontViewHolder(View itemView) {
            super(itemView);
            this.fontText = (TextView) itemView.findViewById(R.id.auto_font);
            this.fontText.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Loads the typeface again from the file at index getAdapterPosition() instead of reusing the one set
            // while binding. Without a listener the tap does nothing.
            Typeface typeface = FontLoader.loadTypeface(FontBottomSheet.this.getContext(), FontBottomSheet.this.fonts[getAdapterPosition()]);
            if (FontBottomSheet.this.listener != null) {
                FontBottomSheet.this.listener.onFontSelected(typeface);
            }
        }
    }

    private class FontAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            // The cast selects the FontViewHolder overload below rather than recursing into this
            // method. It holds because onCreateViewHolder only ever creates FontViewHolder.
            onBindViewHolder((FontViewHolder) viewHolder, i);
        }

        @Override
        public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_font, viewGroup, false);
            return new FontViewHolder(inflate);
        }

        public void onBindViewHolder(FontViewHolder viewHolder, int i) {
            // Every cell shows the same sample text; only the typeface differs.
            viewHolder.fontText.setText("Test");
            // The typeface is loaded from its file on every bind, including when a recycled cell
            // scrolls back into view.
            viewHolder.fontText.setTypeface(FontLoader.loadTypeface(FontBottomSheet.this.getContext(), FontBottomSheet.this.fonts[i]));
        }

        @Override
        public int getItemCount() {
            return FontBottomSheet.this.fonts.length;
        }

        /**
         * Runs inside setupList before setAdapter, so the first getItemCount() already sees the listing. Any
         * exception keeps the previous array.
         */
        protected FontAdapter() {
            try {
                FontBottomSheet.this.fonts = AssetCopier.getFontsDir(FontBottomSheet.this.getContext()).listFiles();
            } catch (Exception e) {
            }
        }
    }

    public interface OnFontSelectedListener {
        void onFontSelected(Typeface typeface);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    public static FontBottomSheet newInstance() {
        return new FontBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.item_fontbottomsheet_frame, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.font_list);
        setupList();
    }

    private void setupList() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        // Set before the adapter is attached, so the list opens at the first font.
        gridLayoutManager.scrollToPosition(0);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        this.recyclerView.setHasFixedSize(true);
        // Constructing FontAdapter fills fonts, so the directory is listed again each time the
        // view is created.
        this.recyclerView.setAdapter(new FontAdapter());
    }

    public void setListener(OnFontSelectedListener onFontSelectedListener) {
        // A null listener makes taps do nothing.
        this.listener = onFontSelectedListener;
    }

    public void show(android.support.v4.app.FragmentManager fragmentManager) {
        super.show(fragmentManager, TAG);
    }

    @Override
    public void onClick(View view) {
    }
}
