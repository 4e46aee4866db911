package unnamed;

import java.io.Serializable;

/**
 * A POJO representing a json app response, which we parse data from.
 */
public class ResponseWrapper implements Serializable {

    /**
     * The page data.
     */
    @JsonKey(name = "data")
    @JsonField
    public PageData data;
}
