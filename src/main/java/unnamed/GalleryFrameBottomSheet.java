/*
 * Shows the files of AppStorage's sticker folder as a horizontal grid of three rows, reusing the
 * frame layout with its download section hidden. loadFrames lists the files and sorts them by name
 * into items. FrameAdapter then sorts that list again by last-modified time and reports taps,
 * which reach the OnFrameSelectedListener set through setListener.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlador.animbackgroundchanger.AppStorage;
import com.lanlador.animbackgroundchanger.R;

import unnamed.FrameAdapter.FrameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GalleryFrameBottomSheet extends android.support.design.widget.BottomSheetDialogFragment implements View.OnClickListener {
    public static String TAG = "aji";
    OnFrameSelectedListener listener;
    private RecyclerView recyclerView;
    /**
     * Handed to FrameAdapter without copying, so the adapter's sort reorders this list.
     */
    private ArrayList<FrameItem> items = new ArrayList<>();
    private final Comparator comparator = new Comparator<FrameItem>() {
        @Override
        public int compare(FrameItem o1, FrameItem o2) {
            return compareItems(o1, o2);
        }

        // Sorts by file name, descending. For "a.png" and "b.png", this returns
        // "b.png".compareTo("a.png") > 0, so b.png comes first.
        public int compareItems(FrameItem frameItem1, FrameItem frameItem2) {
            return frameItem2.file.getName().compareTo(frameItem1.file.getName());
        }
    };

    public interface OnFrameSelectedListener {
        void onFrameSelected(FrameItem frameItem, int i);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    public static GalleryFrameBottomSheet newInstance() {
        return new GalleryFrameBottomSheet();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.layout_image_frame, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.bottom_list);
        view.findViewById(R.id.img_gallery).setOnClickListener(this);
        // Uses the same layout as the downloaded-frame sheet, but the download section is hidden
        // and only the gallery button remains.
        view.findViewById(R.id.parent_download).setVisibility(View.GONE);
        // Three spans in horizontal orientation give three rows that scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        loadFrames();
        FrameAdapter frameAdapter = new FrameAdapter(getContext(), this.items, new FrameAdapter.OnItemClickListener() {
            public void onItemClick(FrameItem frameItem, int i) {
                if (GalleryFrameBottomSheet.this.listener != null) {
                    GalleryFrameBottomSheet.this.listener.onFrameSelected(frameItem, i);
                }
            }
        });
        this.recyclerView.setAdapter(frameAdapter);
    }

    private void loadFrames() {
        this.items.clear();
        for (File file : AppStorage.getFolder(AppStorage.STICKER_FOLDER).listFiles()) {
            this.items.add(new FrameItem(file, "file://"));
        }
        // FrameAdapter re-sorts by last-modified time. Collections.sort is stable, so this name
        // order survives only among files with equal modification times.
        Collections.sort(this.items, this.comparator);
    }

    @Override
    public void onClick(View view) {
    }

    public void setListener(OnFrameSelectedListener onFrameSelectedListener) {
        this.listener = onFrameSelectedListener;
    }

    /**
     * Closes the sheet when the host pauses while it is visible. Any exception thrown by isVisible
     * or dismiss is ignored.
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
}
