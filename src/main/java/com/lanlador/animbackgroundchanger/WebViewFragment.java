/*
 * Reads the title and URL that newInstance put in the arguments, shows the title only when it is
 * not empty, and loads the URL in a WebView. The plain WebViewClient keeps link navigation inside
 * the view. The loaded listener fires right after loadUrl is started, not when the page finishes.
 * backView is only assigned in onViewCreated, so setBackAction works only from that point on, for
 * example from the loaded listener.
 */
package com.lanlador.animbackgroundchanger;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

/**
 * Shows a web page with an optional title and back control.
 */
public class WebViewFragment extends Fragment {
    public static final String TAG = "webviewfragment";
    private OnLoadedListener onLoadedListener;
    private View backView;

    public interface OnLoadedListener {
        void onLoaded();
    }

    public static WebViewFragment newInstance(String url) {
        // A null title leaves the title view hidden.
        return newInstance(null, url);
    }

    public static WebViewFragment newInstance(String title, String url) {
        WebViewFragment fragment = new WebViewFragment();
        Bundle args = new Bundle();
        args.putString("argtitle", title);
        args.putString("argurl", url);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Must be set before onViewCreated runs, since that is the only place the listener is called.
     */
    public void setOnLoadedListener(OnLoadedListener listener) {
        this.onLoadedListener = listener;
    }

    /**
     * Shows the back control with the given visibility and click action.
     */
    public void setBackAction(int visibility, View.OnClickListener listener) {
        // Needs onViewCreated to have run, because backView is assigned there.
        backView.setVisibility(visibility);
        backView.setOnClickListener(listener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_web_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backView = view.findViewById(R.id.img_back);
        TextView titleView = (TextView) view.findViewById(R.id.txt_title);
        String title = getArguments().getString("argtitle");
        titleView.setText(title);
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        WebView webView = (WebView) view.findViewById(R.id.web_view);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getArguments().getString("argurl"));
        if (onLoadedListener != null) onLoadedListener.onLoaded();
    }
}
