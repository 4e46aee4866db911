/*
 * Feeds a grid of frame thumbnails to a RecyclerView. Each item is backed either by a local file
 * or by a URL with an optional filter. The constructor sorts the caller's list in place, newest
 * file first, and keeps that same list, so binding and clicks both index the sorted order. Picasso
 * loads each thumbnail fit and center-cropped, and a tap reports the item and its adapter position
 * to the listener.
 */
package unnamed;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lanlador.animbackgroundchanger.BaseActivity;
import com.lanlador.animbackgroundchanger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FrameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private OnItemClickListener listener;
    private ArrayList<FrameItem> items;

    /**
     * An item is either file-based (file and uri set) or URL-based (url and filter set). Binding
     * chooses between the two by whether file is null.
     */
    public static class FrameItem {
        public File file;
        public com.zomato.photofilters.imageprocessors.a filter;
        public String uri;
        public String url;

        public FrameItem(File file, String uri) {
            this.file = file;
            this.uri = uri;
        }

        public FrameItem(String url, com.zomato.photofilters.imageprocessors.a filter) {
            this.url = url;
            this.filter = filter;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(FrameItem frameItem, int position);
    }

    protected class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        protected ImageView imageView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            this.imageView = (ImageView) itemView.findViewById(R.id.frame_image);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (FrameAdapter.this.listener != null) {
                FrameAdapter.this.listener.onItemClick(FrameAdapter.this.items.get(getAdapterPosition()), getAdapterPosition());
            }
        }
    }

    /**
     * The context must be a BaseActivity, because onBindViewHolder casts it. The list is kept by
     * reference, so the caller sees the sorted order.
     */
    public FrameAdapter(Context context, ArrayList<FrameItem> arrayList, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.listener = onItemClickListener;
        this.items = arrayList;
        // comparator is a field initializer, which runs before this constructor body. It is
        // therefore already set here even though it is declared further down.
        Collections.sort(this.items, this.comparator);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new FrameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_bottomsheet_frame, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        FrameItem item = this.items.get(i);
        FrameViewHolder frameViewHolder = (FrameViewHolder) viewHolder;
        // Throws ClassCastException if the constructor's context is not a BaseActivity.
        BaseActivity baseActivity = (BaseActivity) this.context;
        if (item.file != null) {
            // File items load without a callback, so their load failures are not logged.
            com.squareup.picasso.Picasso.get().load(item.file).fit().centerCrop().into(frameViewHolder.imageView);
        } else {
            com.squareup.picasso.Picasso.get().load(item.url).fit().centerCrop().into(frameViewHolder.imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError(Exception exc) {
                    // Only URL loads report failures.
                    Log.println(Log.ASSERT, "Err", "" + exc);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    // Newest file first; items without an existing file count as oldest
    private Comparator<FrameItem> comparator = new Comparator<FrameItem>() {
        // Example: item A was modified at 2000 and item B at 1000. compare(A, B) compares 1000 to
        // 2000 and returns a negative value, so A sorts first. URL items have no file, score 0,
        // and land after every file with a positive time.
        public int compare(FrameItem frameItem, FrameItem otherItem) {
            long otherLastModified = 0;
            long lastModified = (frameItem.file == null || !frameItem.file.exists()) ? 0 : frameItem.file.lastModified();
            if (!(otherItem.file == null || !otherItem.file.exists())) {
                otherLastModified = otherItem.file.lastModified();
            }
            // The arguments are reversed relative to the parameters, which produces descending
            // order.
            return Long.valueOf(otherLastModified).compareTo(Long.valueOf(lastModified));
        }
    };
}
