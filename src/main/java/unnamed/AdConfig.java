package unnamed;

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
    @JsonKey(name = "data")
    @JsonField
    public AppSettings data = new AppSettings();

    /**
     * The application ad settings.
     */
    public class AppSettings {
        
        /**
         * These field initializers are the values an AppSettings instance holds until parsing
         * assigns others. Every ad id starts as "test".
         */
        @JsonKey(name = "uid")
        @JsonField
        public Integer userId = 0;

        @JsonKey(name = "onfullscreen")
        @JsonField
        public Boolean onFullscreen = true;

        @JsonKey(name = "onbanner")
        @JsonField
        public Boolean onBanner = true;
        
        @JsonKey(name = "isValidVersion")
        @JsonField
        public Integer validVersion = 1;
        
        @JsonKey(name = "isTest")
        @JsonField
        public Boolean test = false;
        
        @JsonKey(name = "isGoogle")
        @JsonField
        public Boolean google = false;

        @JsonKey(name = "moreapps")
        @JsonField
        public List<MoreApp> moreApps = new ArrayList<>();
        
        @JsonKey(name = "specialhtml")
        @JsonField
        public String specialHtml = "";
        
        @JsonKey(name = "specialhtmlratio")
        @JsonField
        public Float specialHtmlRatio = 0f;

        @JsonKey(name = "gl_banner")
        @JsonField
        public String googleBannerId = "test";

        @JsonKey(name = "gl_interstitial")
        @JsonField
        public String googleInterstitialId = "test";

        @JsonKey(name = "gl_native")
        @JsonField
        public String googleNativeId = "test";
        
        @JsonKey(name = "fb_banner")
        @JsonField
        public String facebookBannerId = "test";

        @JsonKey(name = "fb_interstitial")
        @JsonField
        public String facebookInterstitialId = "test";
        
        @JsonKey(name = "fb_native")
        @JsonField
        public String facebookNativeId = "test";
        
        /**
         * String.valueOf(15) gives the string "15".
         */
        @JsonKey(name = "latestversionname")
        @JsonField
        public String latestVersionName = String.valueOf(15);
        
    }
    
    /**
     * An entry of the more-apps list.
     */
    public class MoreApp implements Serializable {
        
        @JsonKey(name = "pg")
        @JsonField
        public String pageName;

        @JsonKey(name = "img")
        @JsonField
        public String imageUrl;

        /**
         * Not annotated, so it is not one of the JSON keys.
         */
        public int position;
    }
}
