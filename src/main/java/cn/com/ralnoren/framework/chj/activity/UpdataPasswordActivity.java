/*
 * Lets a logged-in user change their password. The click handler on the finish text reads the
 * three fields and checks that each is filled and that the new password matches its confirmation.
 * It then picks the personal or enterprise endpoint from the user nature stored in SPFUtils and
 * calls commit, which posts on a worker thread. The worker stores the server's msg text in the
 * shared field MSG before sending code 0x111 or 0x222. The handler then shows that text on the
 * main thread, handles an expired session and closes the page on success.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class UpdataPasswordActivity extends BaseActivity
{
    private EditText updata_password_agin_password;// 输入再次密码
    private EditText updata_password_old_password;// 输入旧密码
    private EditText updata_password_new_password;// 输入新密码
    private TextView updata_password_finish;// 完成
    private ImageButton update_password_finish;//返回

    private String agin_password;// 再次输入新密码
    private String old_password;//输入原密码
    private String new_password;//输入新密码

    /**
     * Written by the worker thread in commit just before it sends a message, and read by handler.
     * It holds the server's msg text, or the user_info_failure string after a session-invalid
     * reply.
     */
    private String MSG;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_updata_password);
        intview();

    }

    /**
     * 初始view 并设置点击事件
     */
    private void intview()
    {
        updata_password_agin_password = (EditText) findViewById(R.id.updata_password_agin_password);
        updata_password_old_password = (EditText) findViewById(R.id.updata_password_old_password);
        updata_password_new_password = (EditText) findViewById(R.id.updata_password_new_password);
        updata_password_finish = (TextView) findViewById(R.id.updata_password_finish);
        updata_password_finish.setOnClickListener(new View.OnClickListener()
        {

            // Checks run in a fixed order: all three fields non-empty, then new equals
            // confirmation, then user nature picks the endpoint. For example, old "a", new "b" and
            // confirm "c" stop at the mismatch toast and send nothing.
            @Override
            public void onClick(View arg0)
            {
                agin_password = updata_password_agin_password.getText().toString();
                old_password = updata_password_old_password.getText().toString();
                new_password = updata_password_new_password.getText().toString();

                // 三个输入框都不为空才提交
                if (agin_password.length() != 0 && old_password.length() != 0 && new_password.length() != 0)
                {
                    if (new_password.equals(agin_password))
                    {// 判断两次密码输入是否一致
                        // If the stored user nature matches neither Help.personage nor
                        // Help.enterprise, no request is sent and no toast appears.
                        if (Help.personage.equals(SPFUtils.getUserNature()))
                        {// 个人用户
                            System.out.println("==========个人用户");
                            commit(MyURL.PERSONAL_UPAD_PASSWORD);
                        } else if (Help.enterprise.equals(SPFUtils.getUserNature()))
                        {// 企业用户
                            System.out.println("==========企业用户");
                            commit(MyURL.ENTERPRISE_UPAD_PASSWORD);
                        }
                    } else
                    {// 两次密码输入不一致
                        T.showShort(UpdataPasswordActivity.this, "两次密码不一致");
                    }
                } else
                {
                    // Only the first empty field is reported, so with old and new both empty the
                    // toast asks for the old password.
                    if (old_password.length() == 0)
                    {
                        T.showShort(UpdataPasswordActivity.this, "请输入原密码");
                    } else if (new_password.length() == 0)
                    {
                        T.showShort(UpdataPasswordActivity.this, "请输入新密码");
                    } else
                    {
                        T.showShort(UpdataPasswordActivity.this, "请确认新密码");
                    }
                }
            }
        });
        update_password_finish = (ImageButton) findViewById(R.id.update_password_finish);
        update_password_finish.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                finish();
            }
        });
    }

    /**
     * Created while the activity is constructed, so it dispatches on the main thread, where toasts
     * and starting activities are allowed.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A session-invalid reply swaps in the failure text, clears the login state and opens
            // LoginActivity. The toast still shows, and unless the code is 0x111 this page stays
            // open under the login screen.
            if (getString(R.string.session_invalid).equals(MSG))// 登录失效
            {
                MSG = getString(R.string.user_info_failure);
                SPFUtils.setLoginState(false);
                startActivity(new Intent(UpdataPasswordActivity.this, LoginActivity.class));
            }
            T.showShort(UpdataPasswordActivity.this, MSG);
            // The worker sends 0x111 only when the reply's status is true. For 0x222 the message
            // is only shown.
            if (msg.what == 0x111)
            {// 修改成功，关闭当前页面
                finish();
            }
        }
    };

    /**
     * The confirmation field is not sent because the click handler already checked that it equals
     * the new password. The old password goes as "password" and the new one as "repassword".
     */
    private void commit(final String uri)
    {// 启动线程请求接口
        new Thread()
        {// 启动子线程
            public void run()
            {
                try
                {
                    List<NameValuePair> nvps = new ArrayList<NameValuePair>();// 添加post参数
                    nvps.add(new BasicNameValuePair("session_id", SPFUtils.getSessId()));// 添加Session
                    nvps.add(new BasicNameValuePair("password", old_password));// 添加原密码
                    nvps.add(new BasicNameValuePair("repassword", new_password));// 新密码
                    // Runs off the main thread because the POST blocks. The reply is read with
                    // optBoolean, so a missing status counts as false and takes the 0x222 branch.
                    String str = HttpUtils.getStringHttpClientPost(uri, nvps);// 获取接口返回来的参数
                    System.out.println("==========修改密码======" + str);
                    JSONObject jsonObject = new JSONObject(str);
                    if (jsonObject.optBoolean("status"))
                    {// 正确
                        MSG = jsonObject.optString("msg");
                        handler.sendEmptyMessage(0x111);
                    } else
                    {
                        MSG = jsonObject.optString("msg");
                        handler.sendEmptyMessage(0x222);
                    }
                } catch (Exception e)
                {
                    // A failed request or a non-JSON reply is only printed. No message is sent, so
                    // the user sees no toast and the page stays open.
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
