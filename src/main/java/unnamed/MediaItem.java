package unnamed;

import java.io.Serializable;

/**
 * A POJO representing a single media item.
 */
public class MediaItem implements Serializable {

    /**
     * The type of the media item.
     */
    @JsonKey(name = "type")
    @JsonField
    public Integer type;

    /**
     * The category.
     */
    @JsonKey(name = "catid")
    @JsonField
    public Integer categoryId = 0;

    /**
     * The file relative path.
     */
    @JsonKey(name = "file")
    @JsonField
    private String file;

    /**
     * The thumb relative path.
     */
    @JsonKey(name = "thumb")
    @JsonField
    private String thumb;

    /**
     * The title of the media.
     */
    @JsonKey(name = "title")
    @JsonField
    public String title;

    /**
     * The credit of the media.
     */
    @JsonKey(name = "credit")
    @JsonField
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
