/*
 * Hosts a WebViewFragment that shows the page named by the title and URL extras set in start.
 * onCreate creates the fragment from those extras and registers the load listener that adds the
 * back control. It then places the fragment in the fragment_update container.
 */
package com.lanlador.animbackgroundchanger;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

public class WebViewActivity extends BaseActivity {

    private WebViewFragment webFragment;

    /**
     * Both values are read back by getTitleArg and getUrlArg, which return null if an extra is
     * absent.
     */
    public static void start(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("arg_title", title);
        intent.putExtra("arg_url", url);
        context.startActivity(intent);
    }

    public String getTitleArg() {
        return getIntent().getStringExtra("arg_title");
    }

    public String getUrlArg() {
        return getIntent().getStringExtra("arg_url");
    }

    @Override
    protected void onCreate(Bundle savedIns) {
        super.onCreate(savedIns);
        setContentView(R.layout.activity_web_view);

        setupViews();
        webFragment = WebViewFragment.newInstance(getTitleArg(), getUrlArg());
        // The back action is attached only after the fragment reports it has loaded. It leaves the
        // activity only when webFragment.isAdded() returns true.
        webFragment.setOnLoadedListener(new WebViewFragment.OnLoadedListener() {
            @Override
            public void onLoaded() {
                webFragment.setBackAction(View.VISIBLE, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (webFragment.isAdded())
                            onBackPressed();
                    }
                });
            }
        });

        showFragment(webFragment, WebViewFragment.TAG);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void setupViews() {

    }

    /**
     * Replaces whatever fragment is in the fragment_update container and tags the new one so it
     * can be found by TAG. commit schedules the change rather than running it at once.
     */
    public void showFragment(Fragment fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_update, fragment, tag)
                .commit();
    }
}
