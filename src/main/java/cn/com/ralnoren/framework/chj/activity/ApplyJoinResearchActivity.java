/*
 * Collects a device-reservation form with optional photos, checks it, and uploads it as one
 * multipart POST on a worker thread. listfile backs the photo grid: tapping its first cell opens
 * an image picker, and the picker's returned paths replace the list's contents. The upload picks
 * the personal or enterprise endpoint from the stored user nature. The reply is mapped to handler
 * message 1, 2 or 3, which dismisses the progress dialog and then opens a result screen, shows a
 * failure toast or sends the user to login. isPostFinish stops a second tap from starting another
 * upload while one is running.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.adapter.SelectImageGridAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.lib.ImgFileListActivity;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ApplyJoinResearchActivity extends BaseActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private ImageButton backBtn;
    private Button commitBtn;
    private EditText contentEdit, nameEdit, peopleEdit, telephoneEdit;
    private GridView gridView;
    private Context context;
    private List<String> listfile;
    private SelectImageGridAdapter adapter;
    private String deviceId;
    /**
     * True while no upload is running; set false on the main thread before the worker starts and
     * back to true at the end of multiUploadFile.
     */
    private boolean isPostFinish = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_join_research);
        context = this;
        // Resizes the layout for the keyboard and keeps it hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        backBtn = (ImageButton) findViewById(R.id.apply_join_research_back_btn);
        commitBtn = (Button) findViewById(R.id.apply_join_research_commit_btn);
        gridView = (GridView) findViewById(R.id.apply_join_research_gridview);
        contentEdit = (EditText) findViewById(R.id.apply_join_research_edit_details_content);
        nameEdit = (EditText) findViewById(R.id.apply_join_research_edit_enterprisename);
        peopleEdit = (EditText) findViewById(R.id.apply_join_research_edit_people);
        telephoneEdit = (EditText) findViewById(R.id.apply_join_research_edit_phone);

        gridView.setOnItemClickListener(this);

        commitBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        listfile = new ArrayList<>();
        // Seeded with one "default" entry so the grid starts with a single cell, the one
        // onItemClick treats as the add-photo button and multiUploadFile skips.
        listfile.add("default");
        adapter = new SelectImageGridAdapter(context, listfile, gridView);
        gridView.setAdapter(adapter);
        // Called again after each pick, so the grid's height follows the new number of items.
        Tools.setGridViewHeightBasedOnChildren(context, gridView, 3, 30);
        // This id is uploaded as deviceId and later passed on to the result screen.
        deviceId = getIntent().getStringExtra("id");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apply_join_research_back_btn:
                this.finish();
                break;
            case R.id.apply_join_research_commit_btn:
                if (TextUtils.isEmpty(contentEdit.getText().toString())) {
                    T.showShort(context,
                            getString(R.string.please_input_details_content));
                } else if (TextUtils.isEmpty(nameEdit.getText().toString())) {
                    T.showShort(context,
                            getString(R.string.please_input_enterprise_name));
                } else if (TextUtils.isEmpty(peopleEdit.getText().toString())) {
                    T.showShort(context,
                            getString(R.string.please_input_the_contact));
                } else if (TextUtils.isEmpty(telephoneEdit.getText().toString())) {
                    T.showShort(context,
                            getString(R.string.please_input_contact));
                } else if (!Tools.isMobileNO(telephoneEdit.getText().toString())) {
                    T.showShort(context, getString(R.string.phone_number_format));
                } else {
                    // While a post is running, a tap that passes every check does nothing; the
                    // dialog shown here is dismissed by whichever handler message the upload
                    // sends.
                    if (isPostFinish) {
                        isPostFinish = false;
                        DialogUtils.showDialog(context);
                        new Thread() {
                            @Override
                            public void run() {
                                try {
                                    // Only the encoding exception is declared, and it is just
                                    // printed.
                                    multiUploadFile();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }

                            ;
                        }.start();
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only the first cell opens the picker (flag 2002, request 3003); taps on other cells do
        // nothing.
        if (position == 0) {
            Intent intent = new Intent();
            intent.setClass(this, ImgFileListActivity.class).putExtra("flag",
                    2002);
            startActivityForResult(intent, 3003);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 2051 is the request used for the result screen, so its return closes this screen
            // whatever the resultCode.
            case 2051:
                finish();
                break;
            case 3003:
                // Only result code 3223 is accepted; for it, a missing bundle or "files" list
                // leaves listfile as it was, but the grid is still refreshed.
                if (3223 == resultCode) {
                    Bundle bundle = data.getExtras();
                    if (bundle != null) {
                        if (bundle.getStringArrayList("files") != null) {
                            listfile.clear();
                            listfile.addAll(bundle.getStringArrayList("files"));
                        }
                    }
                    // The adapter is already set in onCreate, so normally only
                    // notifyDataSetChanged runs.
                    if (null == adapter) {
                        adapter = new SelectImageGridAdapter(context, listfile,
                                gridView);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                    Tools.setGridViewHeightBasedOnChildren(context, gridView, 3, 30);
                }
                break;
        }
    }

    /**
     * Runs on the worker thread: picks the endpoint, builds the multipart body, executes it and,
     * once a response or failure is known, sends exactly one handler message before clearing the
     * busy flag.
     */
    private void multiUploadFile() throws UnsupportedEncodingException {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = null;
        // Any stored nature other than Help.personage, including none, goes to the enterprise
        // endpoint.
        if (Help.personage.equals(SPFUtils.getUserNature())) {
            httpPost = new HttpPost(MyURL.PERSONAL_APT_DEVICE);
            System.out.println("个人设备预约");
        } else {
            httpPost = new HttpPost(MyURL.ENTERPRISE_APT_DEVICE);
            System.out.println("企业设备预约");
        }
        MultipartEntity multipartEntity = new MultipartEntity();

        // Each text part is sent as UTF-8 so that non-ASCII form text reaches the server intact.
        StringBody param1 = new StringBody(SPFUtils.getSessId(),
                Charset.forName("UTF-8"));
        multipartEntity.addPart("session_id", param1);

        StringBody param2 = new StringBody(deviceId, Charset.forName("UTF-8"));
        multipartEntity.addPart("deviceId", param2);

        StringBody param3 = new StringBody(contentEdit.getText().toString(),
                Charset.forName("UTF-8"));
        multipartEntity.addPart("content", param3);

        StringBody param4 = new StringBody(nameEdit.getText().toString(),
                Charset.forName("UTF-8"));
        multipartEntity.addPart("enterpriseName", param4);

        StringBody param5 = new StringBody(peopleEdit.getText().toString(),
                Charset.forName("UTF-8"));
        multipartEntity.addPart("contactor", param5);

        StringBody param6 = new StringBody(telephoneEdit.getText().toString(),
                Charset.forName("UTF-8"));
        multipartEntity.addPart("telPhone", param6);

        // index 0 is the "add photo" placeholder
        for (int i = 0; i < listfile.size(); i++) {
            // Each remaining path is added under the same part name "imageFiles", so several
            // photos go as repeated parts; with only the first entry no file part is sent.
            if (i != 0) {
                ContentBody file = new FileBody(new File(listfile.get(i)));
                multipartEntity.addPart("imageFiles", file);
            }
        }
        httpPost.setEntity(multipartEntity);
        HttpResponse httpResponse = null;
        try {
            // Protocol and I/O errors are only printed and leave httpResponse null, which the
            // check below turns into message 2.
            httpResponse = httpClient.execute(httpPost);
        } catch (ClientProtocolException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // A status other than 200 is also handled as message 2.
        if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            try {
                String content = HttpUtils.getString(httpResponse.getEntity()
                        .getContent());
                JSONObject js = new JSONObject(content);
                // A session-invalid msg is checked before status and sends message 3.
                if (getString(R.string.session_invalid)
                        .equals(js.optString("msg"))) {
                    handler.sendEmptyMessage(3);
                } else {
                    if ("true".equals(js.optString("status"))) {
                        handler.sendEmptyMessage(1);
                    } else {
                        Message msg = new Message();
                        // The server's msg text rides in obj, while case 2 shows the fixed
                        // submit_failure string.
                        msg.obj=js.optString("msg");
                        msg.what=2;
                        handler.sendMessage(msg);
                    }
                }
                System.out.println(content + "---------预约看设备");
            } catch (Exception e) {
                e.printStackTrace();
                // Also covers a reply that cannot be read or parsed, so the dialog is still
                // dismissed.
                handler.sendEmptyMessage(2); // 回复不是JSON：也关掉进度框、提示提交失败
            }
            System.out.println("-->success");
        } else {
            handler.sendEmptyMessage(2);
            System.out.println("-->failure");
        }
        // The button accepts a new upload only after the reply has been handled.
        isPostFinish = true;
    }

    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Runs before every case, pairing with the showDialog call in onClick.
            DialogUtils.dismiss(context);
            switch (msg.what) {
                case 1:
                    // Request and flag are both 2051, so the result screen's return reaches case
                    // 2051 in onActivityResult and closes this screen.
                    startActivityForResult(
                            new Intent(context,
                                    AnnouncementDetailsActivity.class)
                                    .putExtra("title",
                                            getString(R.string.commit_successful))
                                    .putExtra("id", deviceId)
                                    .putExtra("flag", 2051),
                            2051);
                    break;
                case 2:
                    T.showShort(context,
                            getString(R.string.submit_failure));
                    break;
                case 3:
                    // Clears login state and opens the login screen, leaving this screen
                    // underneath it.
                    SPFUtils.setLoginState(false);
                    T.showLong(context,
                            getString(R.string.user_info_failure));
                    startActivity(new Intent(context, LoginActivity.class));
                    break;
            }
        }

        ;
    };
}
