/*
 * Shows downloaded frames in a single horizontal row, with gallery and download buttons whose taps
 * go to a FrameListener. onViewCreated fills items from the frames directory through loadFrames.
 * It then builds a FrameAdapter on that same list, which sorts it newest file first and forwards
 * taps as onFrameSelected. The sheet dismisses itself on pause while visible.
 */
package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlador.animbackgroundchanger.FrameDownloadActivity;
import com.lanlador.animbackgroundchanger.R;
import com.lanlador.animbackgroundchanger.utills.FrameDownloader;

import unnamed.FrameAdapter.FrameItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;

public class FrameBottomSheet extends android.support.design.widget.BottomSheetDialogFragment implements View.OnClickListener {
    public static String TAG = "ajh";
    private FrameListener listener;
    /**
     * Shared with the FrameAdapter, which sorts it in place. After setup its order is by
     * last-modified time, not directory listing order.
     */
    private ArrayList<FrameItem> items = new ArrayList<>();
    private RecyclerView recyclerView;
    private final Comparator comparator = new Comparator<File>() {

        @Override
        public int compare(File o1, File o2) {
            return compareFiles(o1, o2);
        }

        public int compareFiles(File file1, File file2) {
            long downloadTime = FrameDownloadActivity.getDownloadTime(FrameBottomSheet.this.getContext(), file1.getName());
            return Long.valueOf(FrameDownloadActivity.getDownloadTime(FrameBottomSheet.this.getContext(), file2.getName())).compareTo(Long.valueOf(downloadTime));
        }
    };

    public interface FrameListener {
        void onDownloadClicked();

        void onFrameSelected(FrameItem frameItem, int i);

        void onGalleryClicked();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    public static FrameBottomSheet newInstance() {
        return new FrameBottomSheet();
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
        view.findViewById(R.id.img_download).setOnClickListener(this);
        // One span in horizontal orientation gives a single scrolling row.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1, GridLayoutManager.HORIZONTAL, false);
        this.recyclerView.setLayoutManager(gridLayoutManager);
        // Must run before the adapter is built, because the adapter sorts and sizes itself from
        // items at construction.
        loadFrames();
        FrameAdapter frameAdapter = new FrameAdapter(getContext(), this.items, new FrameAdapter.OnItemClickListener() {
            public void onItemClick(FrameItem frameItem, int i) {
                if (FrameBottomSheet.this.listener != null) {
                    FrameBottomSheet.this.listener.onFrameSelected(frameItem, i);
                }
            }
        });
        this.recyclerView.setAdapter(frameAdapter);
    }

    private void loadFrames() {
        // Clearing first stops items from doubling when the view is created again for the same
        // fragment instance.
        this.items.clear();
        for (File file : FrameDownloader.getFramesDir(getContext()).listFiles()) {
            this.items.add(new FrameItem(file, "file://"));
        }
    }

    @Override
    public void onClick(View view) {
        // Both buttons share this handler, which dispatches by view id. With no listener set, taps
        // do nothing.
        if (view.getId() == R.id.img_gallery) {
            if (this.listener != null) {
                this.listener.onGalleryClicked();
            }
        } else if (view.getId() == R.id.img_download && this.listener != null) {
            this.listener.onDownloadClicked();
        }
    }


    public void setListener(FrameListener frameListener) {
        this.listener = frameListener;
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
