package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A POJO representing a single page with its page number,
 * category id and media items.
 */
public class PageData implements Serializable {

    /**
     * The media items.
     */
    @SerializedName("items")
    @Expose
    public List<MediaItem> items = null;

    /**
     * The current page number.
     */
    @SerializedName("page")
    @Expose
    public Integer page = 0;

    /**
     * The category id.
     */
    @SerializedName("cateid")
    @Expose
    public Integer categoryId = 0;

    /**
     * The base url for all files.
     */
    @SerializedName("fileurl")
    @Expose
    public String fileUrl;

    /**
     * The base url for all thumbs.
     */
    @SerializedName("thumburl")
    @Expose
    public String thumbUrl;
}
