package unnamed;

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
    @JsonKey(name = "items")
    @JsonField
    public List<MediaItem> items = null;

    /**
     * The current page number.
     */
    @JsonKey(name = "page")
    @JsonField
    public Integer page = 0;

    /**
     * The category id.
     */
    @JsonKey(name = "cateid")
    @JsonField
    public Integer categoryId = 0;

    /**
     * The base url for all files.
     */
    @JsonKey(name = "fileurl")
    @JsonField
    public String fileUrl;

    /**
     * The base url for all thumbs.
     */
    @JsonKey(name = "thumburl")
    @JsonField
    public String thumbUrl;
}
