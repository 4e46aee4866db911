package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A POJO representing a single media item.
 */
public class MediaItem implements Serializable {

    /**
     * The type of the media item.
     */
    @SerializedName("type")
    @Expose
    public Integer type;

    /**
     * The category.
     */
    @SerializedName("catid")
    @Expose
    public Integer categoryId = 0;

    /**
     * The file relative path.
     */
    @SerializedName("file")
    @Expose
    private String file;

    /**
     * The thumb relative path.
     */
    @SerializedName("thumb")
    @Expose
    private String thumb;

    /**
     * The title of the media.
     */
    @SerializedName("title")
    @Expose
    public String title;

    /**
     * The credit of the media.
     */
    @SerializedName("credit")
    @Expose
    public String credit;
    
    /**
     * Not a JSON field.
     */
    public int selected = 0;

    /**
     * Build the full thumb url from the given base url.
     */
    public String buildThumbUrl(String baseUrl) {
        // Plain concatenation adds no separator. For example, "base/" + "a.jpg" gives
        // "base/a.jpg", so one side must carry the slash.
        return baseUrl + this.thumb;
    }

    /**
     * Build the full file url from the given base url.
     */
    public String buildFileUrl(String baseUrl) {
        return baseUrl + this.file;
    }
}
