/*
 * Shows an About screen whose entries either load a policy or guidelines page into an embedded
 * WebView or open the open-source notices dialog. Each of the three page entries goes through
 * openWebPage, which hides the home view, shows the WebView, retitles the action bar and sets
 * webPageShown. Back and the Up arrow share onBackPressed, which reads that flag: with a page
 * shown it restores the home view and title and stays, otherwise it leaves the activity.
 */
package com.ellaren.cameraeatsfirst.dashboard.profile.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ellaren.cameraeatsfirst.R;

import de.psdev.licensesdialog.LicensesDialog;

public class AboutActivity extends AppCompatActivity {

    private View homeView;
    private View termsView, privacyView, guidelinesView, licensesView;
    private WebView webView;

    private Context context;
    /**
     * True only between openWebPage and the next back press; onBackPressed uses it to choose
     * between closing the page and finishing.
     */
    private boolean webPageShown;

    public AboutActivity() {
        // The activity is its own context, used later by the licenses click listener.
        this.context = this;
        webPageShown = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initViews();

        getSupportActionBar().setTitle("About");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void initViews() {
        homeView = findViewById(R.id.about_home);
        termsView = findViewById(R.id.about_terms_of_service_view);
        privacyView = findViewById(R.id.about_privacy_policy_view);
        licensesView = findViewById(R.id.about_licenses_view);
        guidelinesView = findViewById(R.id.about_community_guidelines_view);
        webView = (WebView) findViewById(R.id.about_webview);

        setTermsListener();
        setPrivacyListener();
        setLicensesListener();
        setGuidelinesListener();
    }

    private void setTermsListener() {
        termsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://app.example/terms/";
                String title = "Terms of Service";
                openWebPage(url, title);
            }
        });
    }

    private void setPrivacyListener() {
        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://app.example/privacy/";
                String title = "Privacy Policy";
                openWebPage(url, title);
            }
        });
    }

    private void setLicensesListener() {
        licensesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog reads its entries from the R.raw.notices resource and leaves
                // webPageShown unchanged, so a later back press finishes the activity.
                new LicensesDialog.Builder(context).setNotices(R.raw.notices).build().show();
            }
        });
    }

    private void setGuidelinesListener() {
        guidelinesView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = "http://app.example/guidelines/";
                String title = "Community Guidelines";
                openWebPage(url, title);
            }
        });
    }

    private void openWebPage(String url, String title) {
        // Set first so that any back press after this call closes the page instead of the
        // activity.
        webPageShown = true;
        getSupportActionBar().setTitle(title);
        homeView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);

        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than passing URLs
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webPageShown) {
            webPageShown = false;
            webView.setVisibility(View.GONE);
            getSupportActionBar().setTitle("About");
            homeView.setVisibility(View.VISIBLE);
            // Swaps the page for a blank document while the view is hidden; each openWebPage call
            // loads its own URL afterwards.
            webView.loadUrl("about:blank");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Up reuses back handling, so with a page shown the first press only closes the page; true
        // reports Up as handled.
        onBackPressed();
        return true;
    }
}
