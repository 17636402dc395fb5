/*
 * Shows one message in a WebView and lets the user delete it. The message id comes from the
 * launching intent's id extra: it is appended to MESSAGE_DETAILS to form the page address and
 * posted as str to the enterprise or personal delete endpoint. The delete request runs on a worker
 * thread and reports back through MyHandler, which shows a toast and closes the screen on success.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.view.CustomDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 功能/消息详情界面
 */
public class MailParticularsActivity extends BaseActivity {

    private ImageButton mail_finish;

    /**
     * Created in intview on the main thread and set to null in onDestroy; the delete thread checks
     * for null before sending.
     */
    private MyHandler handler;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mail_particulars);
        intview();
        loadWebView();
    }

    /**
     * 初始化
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void intview() {
        webView = (WebView) findViewById(R.id.mail_particulars_webview);
        WebSettings webSettings = webView.getSettings();
        // JavaScript is enabled for the detail page loaded by loadWebView.
        webSettings.setJavaScriptEnabled(true);
        mail_finish = (ImageButton) findViewById(R.id.mail_finish);
        mail_finish.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        handler = new MyHandler(this);
    }

    /**
     * 重新加载
     */
    public void loadAfreshClick(View v) {
        loadWebView();
    }

    private void loadWebView() {
        // Without a network the WebView is hidden rather than loaded; loadAfreshClick calls this
        // method again to retry.
        if (isNetAvailable()) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(MyURL.MESSAGE_DETAILS + getIntent().getStringExtra("id"));
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    public void mailDetailsDeleteClick(View v) {
        // Asks for confirmation first; only the negative button labelled 删除 starts deleteMail.
        CustomDialog.Builder builder = DialogUtils.showDeleteDialog(this, getString(R.string.delete_content), getString(R.string.delete_not_cancel), "取消");
        builder.setNegativeButton("删除",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMail();
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void deleteMail() {
        // Sends the session id and this message's id to the delete endpoint off the main thread.
        // When the server reports status true, it sends 819, which closes the screen so that
        // MailActivity reloads through request code 6001. Any other status sends 1092, and
        // exceptions are only printed.
        Thread thread = new Thread() {
            @Override
            public void run() {
                super.run();
                List<NameValuePair> nvps = new ArrayList<NameValuePair>();
                nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));
                nvps.add(new BasicNameValuePair("str", getIntent().getStringExtra("id")));
                try {
                    String content = "";
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        content = HttpUtils.getStringHttpClientPost(MyURL.ENTERPRISE_MESSAGE_DELETE, nvps);
                    } else {
                        content = HttpUtils.getStringHttpClientPost(MyURL.PERSONAL_MESSAGE_DELETE, nvps);
                    }
                    JSONObject json = new JSONObject(content);
                    if (json.optBoolean("status") && handler != null) {
                        handler.sendEmptyMessage(819);
                    } else if (handler != null) {
                        handler.sendEmptyMessage(1092);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler = null;
        webView = null;
        mail_finish = null;
        setContentView(R.layout.activity_null);
        System.gc();
    }

    /**
     * Being static, this class holds no hidden reference to the activity; the WeakReference lets
     * the activity be collected while a message is still pending.
     */
    private static class MyHandler extends Handler {
        WeakReference<MailParticularsActivity> mActivity;

        MyHandler(MailParticularsActivity activity) {
            mActivity = new WeakReference<MailParticularsActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // 819 shows the success toast and closes the screen; 1092 shows the failure toast and
            // leaves the screen open.
            if (msg.what == 819) {
                T.showShort(mActivity.get(), mActivity.get().getString(R.string.delete_successful));
                mActivity.get().finish();
            } else if (msg.what == 1092) {
                T.showShort(mActivity.get(), mActivity.get().getString(R.string.delete_failure));
            }
        }
    }
}
