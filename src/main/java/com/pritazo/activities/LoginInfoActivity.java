/*
 * Shows a bundled about page in a web view under a toolbar whose two icons are hidden and whose
 * title is the info string. Back, from the system or from the toolbar arrow, first steps back
 * through the web view's history and only then closes the activity with a slide-out animation.
 * InfoWebViewClient makes every followed link load in the same web view.
 */
package com.pritazo.activities;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.pritazo.R;

public class LoginInfoActivity extends AppCompatActivity {

    private WebView webView;
    private ImageView backImageView;
    private View toolbarView;
    private AppCompatImageView icon2View, icon1View;
    private AppCompatTextView appTittleTextView;

    @Override
    public void onBackPressed() {
        // Going back through page history first means links followed inside the page do not close
        // the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_info);

        webView = (WebView) findViewById(R.id.activity_login_info_wvData);
        toolbarView = findViewById(R.id.activity_login_infoToolbar);
        backImageView = (ImageView) toolbarView.findViewById(R.id.toolbar_common_ivBack);
        icon2View = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon2);
        icon1View = (AppCompatImageView) toolbarView.findViewById(R.id.toolbar_common_ivIcon1);
        appTittleTextView = (AppCompatTextView) toolbarView.findViewById(R.id.toolbar_common_tvTitle);

        // JavaScript is turned on for whatever page gets loaded, including pages reached through
        // links.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl("file:///android_asset/about.html");
        // A transparent background lets the layout's background show behind the page.
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new InfoWebViewClient());
        icon1View.setVisibility(View.GONE);
        icon2View.setVisibility(View.GONE);
        appTittleTextView.setText(getString(R.string.info_title));

        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    LoginInfoActivity.this.finish();
                    LoginInfoActivity.this.overridePendingTransition(R.anim.anim_left_in, R.anim.anim_right_out);
                }
            }


        });
    }

    // Keeps every link inside this web view
    private class InfoWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads the URL in the activity's web view, and returning true tells WebView the host
            // has handled it instead of handing it to another app.
            webView.loadUrl(url);
            return true;
        }
    }
}
