package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A POJO representing a json app response, which we parse data from.
 */
public class ResponseWrapper implements Serializable {

    /**
     * The page data.
     */
    @SerializedName("data")
    @Expose
    public PageData data;
}
