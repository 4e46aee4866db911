package unnamed;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanlador.animbackgroundchanger.AppStorage;
import com.lanlador.animbackgroundchanger.R;

import java.io.File;
import java.util.ArrayList;

public class GalleryPickerFragment extends android.support.design.widget.BottomSheetDialogFragment implements View.OnClickListener {

    public static String TAG = "ajj";

    private RecyclerView recyclerView;


    GalleryListener listener;
    /**
     * The list handed to FrameAdapter; loadImages clears and refills this same list, so the
     * adapter and this field share it.
     */
    private ArrayList<FrameAdapter.FrameItem> items = new ArrayList<>();

    public GalleryPickerFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MyDialog);
    }

    public static GalleryPickerFragment newInstance() {
        GalleryPickerFragment frag = new GalleryPickerFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_text_frame, null);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.bottom_list);
        view.findViewById(R.id.img_gallery).setOnClickListener(this);
        // Span count 1 with HORIZONTAL orientation lays the items out in one scrolling row.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                1, GridLayoutManager.HORIZONTAL, false);

        recyclerView.setLayoutManager(layoutManager);
        loadImages();
        FrameAdapter adapter = new FrameAdapter(getContext(), items, new FrameAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(FrameAdapter.FrameItem item, int position) {
                if (listener != null)
                    listener.onItemSelected(item, position);

            }
        });
        recyclerView.setAdapter(adapter);

        // An empty folder triggers onAddClick at once, through the same click path as a real tap
        // on the gallery button.
        if(items.size()==0)
            view.findViewById(R.id.img_gallery).performClick();
    }

    private void loadImages() {
        items.clear();

        File textFolder = AppStorage.getPrivateFolder(getContext(), AppStorage.TEXT_FOLDER);

        for (File img : textFolder.listFiles()) {
            FrameAdapter.FrameItem item = new FrameAdapter.FrameItem(img, "file://");
            items.add(item);
        }

    }
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.img_gallery) {
            if(listener!=null){
                listener.onAddClick();
            }
        }
    }

    public void setListener(GalleryListener listener){
        this.listener = listener;

    }
    public void show(android.support.v4.app.FragmentManager fm) {
        super.show(fm, TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // The sheet closes itself whenever the host pauses; isVisible skips sheets not on
            // screen, and any exception from dismiss is swallowed.
            if (isVisible())

                dismiss();
        }catch (Exception e){}
    }

    public interface GalleryListener{

        public void onAddClick();

        public void onItemSelected(FrameAdapter.FrameItem item, int position);
    }
}
