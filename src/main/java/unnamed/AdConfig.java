/*
 * Holds the app config as Gson-mapped objects: an AdConfig wraps one AppSettings under the JSON
 * key "data", and that object carries the ad switches, ad unit ids, popup fields and a list of
 * MoreApp entries. Every field is given a starting value, so after plain construction data is not
 * null, and a key the JSON leaves out keeps that starting value.
 */
package unnamed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A POJO representing the app config data, like ad state/parameters.
 */
public class AdConfig {
    
    /**
     * The ad config data.
     */
    @SerializedName("data")
    @Expose
    public AppSettings data = new AppSettings();

    /**
     * The application ad settings.
     */
    public static class AppSettings {
        
        @SerializedName("uid")
        @Expose
        public Integer userId = 0;

        @SerializedName("onfullscreen")
        @Expose
        public Boolean onFullscreen = true;

        @SerializedName("onbanner")
        @Expose
        public Boolean onBanner = true;
        
        @SerializedName("isValidVersion")
        @Expose
        public Integer validVersion = 1;
        
        @SerializedName("isTest")
        @Expose
        public Boolean test = false;
        
        @SerializedName("isGoogle")
        @Expose
        public Boolean google = false;

        /**
         * Starts as an empty mutable list, so code can iterate it without a null check when the
         * JSON has no "moreapps" key.
         */
        @SerializedName("moreapps")
        @Expose
        public List<MoreApp> moreApps = new ArrayList<>();
        
        @SerializedName("specialhtml")
        @Expose
        public String specialHtml = "";
        
        @SerializedName("specialhtmlratio")
        @Expose
        public Float specialHtmlRatio = 0f;

        /**
         * The six ad unit id fields that follow all start as the string "test" and keep it when
         * the JSON omits their keys.
         */
        @SerializedName("gl_banner")
        @Expose
        public String googleBannerId = "test";

        @SerializedName("gl_interstitial")
        @Expose
        public String googleInterstitialId = "test";

        @SerializedName("gl_native")
        @Expose
        public String googleNativeId = "test";
        
        @SerializedName("fb_banner")
        @Expose
        public String facebookBannerId = "test";

        @SerializedName("fb_interstitial")
        @Expose
        public String facebookInterstitialId = "test";
        
        @SerializedName("fb_native")
        @Expose
        public String facebookNativeId = "test";
        
        @SerializedName("latestversionname")
        @Expose
        public String latestVersionName = "15";

        @SerializedName("enabled")
        @Expose
        public Boolean enabled = true;

        @SerializedName("popuptype")
        @Expose
        public Integer popupType = 1;

        @SerializedName("popupdata")
        @Expose
        public String popupData = "";
        
    }
    
    /**
     * An entry of the more-apps list.
     */
    public static class MoreApp implements Serializable {
        
        @SerializedName("pg")
        @Expose
        public String pageName;

        @SerializedName("img")
        @Expose
        public String imageUrl;

        public int position;
    }
}
