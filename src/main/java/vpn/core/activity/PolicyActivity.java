/*
 * Shows either the privacy policy or the terms page from the app's bundled assets in a WebView,
 * chosen by the boolean extra key_policy (true for the policy, false or absent for the terms).
 * onCreate reads the extra before initToolbar, because the toolbar title depends on it. A
 * WebViewClient hides the progress bar when the page finishes or when any load, HTTP or SSL error
 * arrives, and each error also shows a toast.
 */
package vpn.core.activity;

import android.annotation.SuppressLint;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import free.proxy.vpninfinite.R;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {
    @BindView(R.id.web_view)
    public WebView webView;
    @BindView(R.id.toolbar)
    public Toolbar toolbar;
    @BindView(R.id.tv_title_toolbar)
    public TextView tvTitleToolbar;
    @BindView(R.id.progress_bar)
    public ProgressBar progressBar;
    private final String termsUrl = "file:///android_asset/terms_and_conditions.html";
    private final String privacyPolicyUrl = "file:///android_asset/privacy_policy.html";
    private boolean showPrivacyPolicy;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        ButterKnife.bind(this);
        // Defaults to false, so a launch without the extra shows the terms.
        showPrivacyPolicy = getIntent().getBooleanExtra("key_policy", false);
        initToolbar();
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // The guard keeps a failure while hiding the bar from skipping the toast below.
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(R.string.toast_load_false), Toast.LENGTH_SHORT).show();
            }


            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(R.string.toast_load_false), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                try {
                    progressBar.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Toast.makeText(PolicyActivity.this, getString(R.string.toast_load_false), Toast.LENGTH_SHORT).show();
            }
        });
        // setUseWideViewPort lets the pages' viewport meta tag decide the layout width.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDefaultTextEncodingName("UTF-8");
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(showPrivacyPolicy ? privacyPolicyUrl : termsUrl);
    }

    private void initToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() == null) {
            return;
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_back_black);
        getSupportActionBar().setTitle("");
        // The title follows the same flag as the page, which is why onCreate reads it before
        // calling initToolbar.
        tvTitleToolbar.setText(getString(showPrivacyPolicy ? R.string.about_policy : R.string.about_tos));
        toolbar.setBackgroundColor(ContextCompat.getColor(this, R.color.colorPrimary));
        toolbar.setNavigationOnClickListener(this::onBackClick);
    }

    private void onBackClick(View v) {
        onBackPressed();
    }
}
