/*
 * Displays the privacy policy page in an in-app WebView, with a back icon that behaves like the
 * system back button.
 */
package com.callanix.optimizer.screens.settings

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.callanix.optimizer.R
import com.callanix.optimizer.screens.common.BaseActivity

class PrivacyActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_privacy)
        initUI()
    }

    private fun initUI() {
        findViewById<TextView>(R.id.tvTitle).text = getString(R.string.privacy_policy)
        findViewById<ImageView>(R.id.ivBack).setOnClickListener { onBackPressed() }

        // Настройка WebView
        val webView = findViewById<WebView>(R.id.webView)
        // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
        // to an external browser, and the wide viewport lets the page use its own viewport width.
        webView.webViewClient = WebViewClient()
        webView.settings.apply {
            useWideViewPort = true
        }
        findViewById<WebView>(R.id.webView).loadUrl("https://docs.example/privacy-policy")
    }

    override fun getTitleForAnalytics() = "Политика"
}
