/*
 * Shows the user agreement page from MyURL.USER_AGREEMEN in a WebView with JavaScript turned on. A
 * back button closes the screen.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;

/**
 * 用户协议
 *
 */
public class UserAgreementActivity extends BaseActivity
{
    
    private WebView webview;
    private ImageButton user_agreement_finish;// 返回
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        
        intview();
        
    }
    
    /**
     * 初始view
     */
    private void intview()
    {
        user_agreement_finish = (ImageButton) findViewById(R.id.agreement_finish);
        user_agreement_finish.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
        webview = (WebView) findViewById(R.id.agerrment_webview);
        // JavaScript is enabled because the agreement page is rendered as a live web page, not
        // static text.
        webview.getSettings().setJavaScriptEnabled(true);// 支持js
        webview.loadUrl(MyURL.USER_AGREEMEN);
        // Returning true after calling loadUrl keeps every clicked link inside this WebView
        // instead of passing it to another app such as a browser.
        webview.setWebViewClient(new WebViewClient()
        {
            
            // Load the URLs inside the same application
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
