/*
 * Shows a privacy-policy HTML page bundled in the app's assets inside a WebView, with a back arrow
 * that goes through the back-press dispatcher.
 */
package com.quanovan.audiovideonoiseremover;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class PolicyActivity extends AppCompatActivity {
    ImageView backButton;
    WebView policyWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        backButton = (ImageView) findViewById(R.id.imageViewBack);
        policyWebView = findViewById(R.id.policyWebView);
        // JavaScript is enabled before loading, so scripts in the asset page can run.
        policyWebView.getSettings().setJavaScriptEnabled(true);
        policyWebView.loadUrl("file:///android_asset/JIT_privacypolicy.html");
        backButton.setOnClickListener(view -> {
            getOnBackPressedDispatcher().onBackPressed();
        });
    }
}
