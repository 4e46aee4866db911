/*
 * Home screen activity that shows a background, a two-column grid of promoted apps from the remote
 * config, an optional web section driven by the config, shortcut rows for saved text, album and
 * sticker items, a navigation drawer and a native ad. onCreate binds views and listeners and only
 * then calls updateSectionVisibility, because that call needs the adapter and all four section
 * layouts in place. onResume calls it again so the sections follow files and config that changed
 * while the screen was away. The frames list is shared: FrameAdapter refills and binds it, and
 * FrameViewHolder reads it on click. Popups and the native ad are gated by values read from
 * TopicSubscriber's config each time they are checked.
 */
package com.lanlador.animbackgroundchanger;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.AdIconView;
import com.facebook.ads.MediaView;
import com.facebook.ads.f;
import com.facebook.ads.q;
import com.facebook.ads.r;
import com.facebook.ads.s;
import com.lanlador.animbackgroundchanger.utills.AdDialogHelper;
import com.lanlador.animbackgroundchanger.utills.ExitConfirmDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfig;
import unnamed.PageData;
import unnamed.RatingDialogBuilder;
import unnamed.RatingListener;
import unnamed.TopicSubscriber;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private DrawerLayout drawerLayout;
    private RecyclerView moreAppsList;
    private FrameAdapter frameAdapter = new FrameAdapter();
    /**
     * Backing list for the promoted-app grid, indexed by adapter position in both binding and
     * clicks; updateFrames refills it and then calls notifyDataSetChanged.
     */
    private List<AdConfig.MoreApp> frames = new ArrayList<>();
    /**
     * Stands in for the native ad: showNativeAd hides it, and onResume shows it again when the
     * config turns ads off.
     */
    private ImageView maskImage;
    private ViewGroup moreAppsParent;

    private FrameLayout updateContainer;
    private NestedScrollView nestedScroll;

    /**
     * Current native ad; stays null when ads were disabled at creation, and the load callback only
     * acts on an ad that is this same instance.
     */
    private q facebookAd;
    private LinearLayout nativeAdContainer;
    private LinearLayout nativeAdView;

    /**
     * Kept so onResume can tell whether the popup it last opened is still showing before it opens
     * another.
     */
    private AdDialogHelper interstitialHelper;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MainActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        imageLoader.displayImage("drawable://" + R.drawable.home_bg, (ImageView) findView(R.id.root_bg));

        maskImage = (ImageView) findView(R.id.img_mask);
        nativeAdContainer = (LinearLayout) findView(R.id.native_ad_container);
        moreAppsList = (RecyclerView) findView(R.id.list_app_more);
        // Off so the grid scrolls with the outer NestedScrollView instead of scrolling on its own.
        ViewCompat.setNestedScrollingEnabled(moreAppsList, false);
        moreAppsParent = (ViewGroup) findView(R.id.parent_list_more);
        updateContainer = (FrameLayout) findView(R.id.fragment_update);
        nestedScroll = (NestedScrollView) findView(R.id.nested_scroll_view);
        setupDrawer();
        setupRecyclerView();
        findView(R.id.btn_gallery).setOnClickListener(this);
        findView(R.id.img_menu).setOnClickListener(this);
        galleryLayout = (LinearLayout) findView(R.id.root_gallery);
        albumLayout = (LinearLayout) findView(R.id.root_album);
        findView(R.id.btn_album).setOnClickListener(this);
        stickersLayout = (LinearLayout) findView(R.id.root_stickers);
        findView(R.id.btn_stickers).setOnClickListener(this);
        textLayout = (LinearLayout) findView(R.id.root_text);
        findView(R.id.btn_text).setOnClickListener(this);
        findView(R.id.btn_download).setOnClickListener(this);

        // Runs after every section layout above is assigned, since it sets their visibility.
        updateSectionVisibility();
        // The ad is requested only if ads are enabled at creation; ads being switched off later is
        // handled in onResume.
        if (TopicSubscriber.getInstance().isAdsEnabled()) loadFacebookAd();
        setupRatingPrompt();

        // With popupType 1 nothing is shown at creation; any other type shows the configured popup
        // once here, and type 3 is shown again from onResume.
        if (TopicSubscriber.getInstance().getConfig().data.popupType != 1) {
            interstitialHelper = new AdDialogHelper();
            interstitialHelper.show(this, TopicSubscriber.getInstance().getConfig().data.popupData, TopicSubscriber.getInstance().getConfig().data.popupType);
        }
    }

    private void setupRecyclerView() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        moreAppsList.setLayoutManager(layoutManager);
        moreAppsList.setAdapter(frameAdapter);
    }

    /**
     * Rating dialog with a threshold of 4 and no callback; the listener ignores the chosen rating,
     * so what follows a rating is left to RatingDialogBuilder.
     */
    private void setupRatingPrompt() {
        RatingDialogBuilder builder = new RatingDialogBuilder(getContext(), "rating.feedback@mail.example")
                .setDescription("If you enjoy playing this app, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!")
                .setTitle("Rate this app")
                .setCancelable(true)
                .setColor(ContextCompat.getColor(getContext(), R.color.red))
                .setRatingThreshold(4)
                .setCallback(null)
                .setRatingListener(new RatingListener() {
                    @Override
                    public void onRatingSelected(int rating) {

                    }
                });
        builder.showAfter(10);
    }

    /**
     * Holds no data of its own; item count and binding always read the outer frames list.
     */
    private class FrameAdapter extends RecyclerView.Adapter {

        /**
         * The parameter shadows the field, hence the MainActivity.this qualifier; the field is
         * cleared first, each incoming item gets a colour, and the whole parent section is hidden
         * when the result is empty.
         */
        protected void updateFrames(List<AdConfig.MoreApp> frames) {
            MainActivity.this.frames.clear();
            for (AdConfig.MoreApp frame : frames) {
                // The colour is picked once here, not at bind time, so a card keeps the same
                // colour when it is recycled and bound again.
                frame.position = AppStorage.randomColor(getContext(), "200");
            }
            MainActivity.this.frames.addAll(frames);
            notifyDataSetChanged();
            if (MainActivity.this.frames.size() == 0) {
                moreAppsParent.setVisibility(View.GONE);
            } else {
                moreAppsParent.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFrameHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns FrameViewHolder.
            bindFrame((FrameViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            return frames.size();
        }

        public FrameViewHolder createFrameHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
            return new FrameViewHolder(view);
        }

        /**
         * The card colour comes from the value stored by updateFrames; Picasso loads imageUrl
         * asynchronously, showing the placeholder that AppStorage.placeholderFor picks for this
         * image view until it arrives.
         */
        public void bindFrame(FrameViewHolder holder, int position) {
            ((CardView) holder.itemView).setCardBackgroundColor(frames.get(position).position);
            Picasso.get().load(Uri.parse(frames.get(position).imageUrl)).placeholder(AppStorage.placeholderFor(holder.frameImage)).into(holder.frameImage);
        }

    }

    /**
     * Reuses the generic frame item layout for a promoted app, hiding its menu and download parts
     * and showing the ad label.
     */
    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        protected ImageView frameImage;

        private FrameViewHolder(View v) {
            super(v);
            v.findViewById(R.id.parent_menu).setVisibility(View.GONE);
            v.findViewById(R.id.parent_download).setVisibility(View.GONE);
            frameImage = (ImageView) v.findViewById(R.id.frame_image);
            v.findViewById(R.id.txt_ad).setVisibility(View.VISIBLE);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is read at click time, so the page opened matches the item's
            // current place in frames after any refresh.
            AppStorage.openPage(view.getContext(), frames.get(getAdapterPosition()).pageName);
        }
    }

    /**
     * Rows whose visibility updateSectionVisibility ties to whether their folders hold files;
     * assigned in onCreate before that first call.
     */
    private LinearLayout galleryLayout;
    private LinearLayout albumLayout;
    private LinearLayout stickersLayout;
    private LinearLayout textLayout;

    /**
     * replace rather than add, so the repeated calls from onResume leave a single fragment in the
     * container; nothing is put on the back stack.
     */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_update, fragment, tag)
                .commit();
    }

    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // Ids with no case here still fall through to closing the drawer.
                switch (menuItem.getItemId()) {
                    case R.id.about:
                        WebViewActivity.start(getContext(),"About", "http://app-site.example/aboutus.aspx");
                        break;
                    case R.id.nav_feedback:
                        WebViewActivity.start(getContext(), "Suggestion", "http://app-site.example/message.aspx");
                        break;
                    case R.id.nav_tell_y_friend:
                        shareApp();
                        break;
                    case R.id.follow_here:
                        openInstagram();
                        break;
                }
                drawerLayout.closeDrawer(Gravity.START);
                // True tells NavigationView the selection was handled.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_gallery) {
            openGallery();
        } else if (id == R.id.img_menu) {
            // The null check covers a click arriving before setupDrawer has assigned the drawer.
            if (drawerLayout != null) drawerLayout.openDrawer(Gravity.START);
        } else if (id == R.id.btn_album) {
            SavedListActivity.start(getActivity(), SavedListActivity.ListType.ALBUM);
        } else if (id == R.id.btn_stickers) {
            SavedListActivity.start(getActivity(), SavedListActivity.ListType.STICKER);
        } else if (id == R.id.btn_text) {
            SavedListActivity.start(getActivity(), SavedListActivity.ListType.TEXT);
        } else if (id == R.id.btn_download) {
            // The download screen starts with an empty PageData and -1 rather than a specific
            // page.
            FrameDownloadActivity.start(getActivity(), new PageData(), -1);
        }
    }

    /**
     * Pinning the package tries the Instagram app first; if no activity handles that,
     * ActivityNotFoundException leads to a plain view intent that any browser can take.
     */
    private void openInstagram() {
        Uri uri = Uri.parse("http://instagram.com/_u/sample.profile/");
        Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);
        likeIng.setPackage("com.instagram.android");
        try {
            startActivity(likeIng);
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/sample.profile")));
        }
    }

    private void shareApp() {
        try {
            // share_text is a format string whose placeholder receives the store link built from
            // this app's package name; any failure while building or launching is logged rather
            // than thrown.
            String share_g_p = getString(R.string.share_text);
            String g_p_link = "https://play.google.com/store/apps/details?id=" + getPackageName();
            share_g_p = String.format(share_g_p, g_p_link);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Awesome app");
            shareIntent.putExtra(Intent.EXTRA_TEXT, share_g_p);
            // The chooser makes the system ask each time instead of using a default share target.
            startActivity(Intent.createChooser(shareIntent, "Share App"));
        } catch (Exception ex) {
            logError("Share", ex.getMessage());
        }
    }

    /**
     * If the drawer check passes, only the drawer is acted on. Otherwise leaving goes through a
     * confirmation dialog, and the activity finishes only from its onConfirm callback.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else {
            ExitConfirmDialog.show(getContext(), 0, new ExitConfirmDialog.ExitCallback() {
                @Override
                public void onConfirm() {
                    // Calls the superclass directly, since calling this class's onBackPressed
                    // would open the dialog again.
                    MainActivity.super.onBackPressed();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 901: image picked from the gallery
        if (requestCode == 901 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            // Only a result carrying a URI reaches here; its string form goes to the crop screen
            // in edit mode.
            CropActivity.start(this, data.getData().toString(), CropActivity.Mode.EDIT);
        }
    }

    /**
     * Builds a new ad with MyApp.configValueF, which MyApp replaces at startup with a decrypted
     * value, registers the listener and requests it. Of the listener's methods only a(b) has a
     * body.
     */
    private void loadFacebookAd() {
        facebookAd = new q(this, MyApp.configValueF);
        facebookAd.a(new s() {
            @Override
            public void e(com.facebook.ads.b ad) {
            }

            @Override
            public void a(com.facebook.ads.b ad, com.facebook.ads.d error) {
            }

            @Override
            public void a(com.facebook.ads.b ad) {
                // Identity check: a callback for an ad replaced by a later loadFacebookAd call is
                // ignored.
                if (facebookAd != null && facebookAd == ad) {
                    showNativeAd(facebookAd);
                }
            }

            @Override
            public void b(com.facebook.ads.b ad) {
            }

            @Override
            public void c(com.facebook.ads.b ad) {
            }
        });
        f.a("01f8d6e8-dffe-465b-881b-c70aac58309b");
        f.a("55fca73edec2c73964f4f87b1f60f0a5");
        f.a("6e2c2bd7-b5a5-4034-9d4b-fcde73069170");
        // Request an ad
        facebookAd.a(r.b.ALL);
    }

    /**
     * When nativeAd.j() is true a fresh ad is requested and nothing is filled in. Otherwise the
     * mask is hidden, a new layout is inflated into the container, and its text and click areas
     * are taken from the ad.
     */
    private void showNativeAd(q nativeAd) {
        if (nativeAd.j()) {
            loadFacebookAd();
            return;
        }
        maskImage.setVisibility(View.GONE);
        nativeAdContainer.setVisibility(View.VISIBLE);
        // Unregister last ad
        nativeAd.w();
        nativeAdView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fb_native_mainactivity_layout, nativeAdContainer, false);
        nativeAdContainer.addView(nativeAdView);

        LinearLayout adChoicesContainer = (LinearLayout) findViewById(R.id.ad_choices_container);
        com.facebook.ads.c adChoicesView = new com.facebook.ads.c(getContext(), nativeAd, true);
        adChoicesContainer.addView(adChoicesView, 0);

        AdIconView nativeAdIcon = (AdIconView) nativeAdView.findViewById(R.id.native_ad_icon);
        TextView nativeAdTitle = (TextView) nativeAdView.findViewById(R.id.native_ad_title);
        MediaView nativeAdMedia = (MediaView) nativeAdView.findViewById(R.id.native_ad_media);
        TextView nativeAdSocialContext = (TextView) nativeAdView.findViewById(R.id.native_ad_social_context);
        TextView nativeAdBody = (TextView) nativeAdView.findViewById(R.id.native_ad_body);
        TextView sponsoredLabel = (TextView) nativeAdView.findViewById(R.id.native_ad_sponsored_label);
        Button nativeAdCallToAction = (Button) nativeAdView.findViewById(R.id.native_ad_call_to_action);

        // Setting the Text
        nativeAdTitle.setText(nativeAd.n());
        nativeAdBody.setText(nativeAd.o());
        nativeAdSocialContext.setText(nativeAd.q());
        // INVISIBLE rather than GONE keeps the button's space in the layout when it is hidden.
        nativeAdCallToAction.setVisibility(nativeAd.l() ? View.VISIBLE : View.INVISIBLE);
        nativeAdCallToAction.setText(nativeAd.p());
        sponsoredLabel.setText(nativeAd.r());

        // You can use the following to specify the clickable areas.
        List<View> clickableViews = new ArrayList<>();
        // Only the title and the call-to-action button are registered as click targets.
        clickableViews.add(nativeAdTitle);
        clickableViews.add(nativeAdCallToAction);
        nativeAd.a(nativeAdView, nativeAdMedia, nativeAdIcon, clickableViews);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every return so sections reflect files saved and config fetched meanwhile.
        updateSectionVisibility();

        // Type 3 reopens the popup on each resume, but only when there is no helper, no dialog, or
        // a dialog that is not showing, so a visible popup is not stacked.
        if (TopicSubscriber.getInstance().getConfig().data.popupType == 3 && (interstitialHelper == null || interstitialHelper.getDialog() == null || !interstitialHelper.getDialog().isShowing())) {
            interstitialHelper = new AdDialogHelper();
            interstitialHelper.show(this, TopicSubscriber.getInstance().getConfig().data.popupData, TopicSubscriber.getInstance().getConfig().data.popupType);
        }

        // Ads turned off after creation: the ad is released with any error ignored, and the mask
        // image takes the ad's place.
        if (nativeAdContainer != null && !TopicSubscriber.getInstance().isAdsEnabled()) {
            try {
                facebookAd.w();
            } catch (Exception ex) {
            }
            nativeAdContainer.setVisibility(View.GONE);
            maskImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Two parts run in turn: config-driven sections, then folder-driven rows. A failure in the
     * first is logged and the second still runs; only a failure of the logging itself returns
     * early.
     */
    private void updateSectionVisibility() {
        try {
            if (TopicSubscriber.getInstance() != null) {
                frameAdapter.updateFrames(TopicSubscriber.getInstance().getConfig().data.moreApps);

                // Waits 500 ms so the container has a measured width. Height = width ×
                // specialHtmlRatio, rounded to nearest: 1080 × 0.75 + 0.5 = 810.5, giving 810. If
                // the ratio can't be read, the height stays as it was.
                updateContainer.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ViewGroup.LayoutParams lp = updateContainer.getLayoutParams();
                        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        try {
                            lp.height = (int) (updateContainer.getWidth() * TopicSubscriber.getInstance().getConfig().data.specialHtmlRatio + 0.5f);
                        } catch (Exception ex) {
                        }
                        updateContainer.requestLayout();
                    }
                }, 500);

                // A non-empty specialHtml is loaded into a WebViewFragment and the outer scroll is
                // reset to the top 1000 ms later; otherwise the container is hidden, and nothing
                // in this method shows it again.
                if (TopicSubscriber.getInstance().getConfig().data.specialHtml != null && !TextUtils.isEmpty(TopicSubscriber.getInstance().getConfig().data.specialHtml)) {
                    showFragment(WebViewFragment.newInstance(TopicSubscriber.getInstance().getConfig().data.specialHtml), WebViewFragment.TAG);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            nestedScroll.scrollTo(0, 0);
                        }
                    }, 1000);
                } else {
                    updateContainer.setVisibility(View.GONE);
                }
            }
        } catch (Exception ex) {
            try {
                logError("WebError", ex.getMessage());
            } catch (Exception exx) {
                return;
            }
        }
        try {
            // Text items come from the private folder, album and stickers from
            // AppStorage.getFolder; a row shows only when its folder has at least one entry, and
            // an exception stops the remaining checks, leaving those rows as they were.
            if (AppStorage.getPrivateFolder(getContext(), AppStorage.TEXT_FOLDER).listFiles().length > 0)
                textLayout.setVisibility(View.VISIBLE);
            else textLayout.setVisibility(View.GONE);

            if (AppStorage.getFolder(AppStorage.ALBUM_FOLDER).listFiles().length > 0)
                albumLayout.setVisibility(View.VISIBLE);
            else albumLayout.setVisibility(View.GONE);


            if (AppStorage.getFolder(AppStorage.STICKER_FOLDER).listFiles().length > 0)
                stickersLayout.setVisibility(View.VISIBLE);
            else stickersLayout.setVisibility(View.GONE);
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // facebookAd is null when ads were disabled at creation, so there is nothing to release
        // then.
        if (facebookAd != null)
            facebookAd.i();
    }
}
