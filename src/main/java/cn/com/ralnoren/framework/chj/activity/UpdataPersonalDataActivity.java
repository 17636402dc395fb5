/*
 * Edits or completes the user's profile. The "name" extra selects the mode: "true" means
 * first-time completion, and any other value means editing with the avatar, name and company
 * prefilled from extras. Tapping the avatar opens the gallery, and onActivityResult turns the
 * picked URI into a file path in imagePath and previews it. Submit checks name and company, shows
 * a progress dialog and runs multiUploadFile on a worker thread, which posts a multipart form with
 * the text fields and one image file. The handler dismisses the dialog and, on 0x111, opens
 * HomeActivity in first-time mode or returns result 988 and finishes.
 */
package cn.com.ralnoren.framework.chj.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.DialogUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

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

public class UpdataPersonalDataActivity extends BaseActivity implements View.OnClickListener
{
    private TextView submit;// 提交

    private ImageButton update_personal_finish;// 返回
    private ImageView head;// 头像
    private TextView title;// 顶部标题

    private String name;// 用户名
    private String company_name;// 公司名
    private EditText personal_data_imput_contact_information;// 联系方式
    private EditText personal_data_imput_name;// 姓名
    private EditText personal_imput_company_name;// 公司名

    /**
     * Null until the user picks a picture. multiUploadFile also sets it to the default avatar's
     * path when no saved head image exists, so later submits reuse that file.
     */
    private String imagePath;// 用来存储上传图片的地址
    /**
     * Set to this in intview. The handler and the dialog calls use it from both threads.
     */
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_updata_personal_data);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        intview();
        // The name extra is a mode flag, not a user name, and callers must supply it because
        // equals is called on it directly. The same test decides the back and success navigation.
        if (getIntent().getStringExtra("name").equals("true"))
        {// 第一次打开界面
            title.setText("完善个人资料");
            submit.setText("完成");
        } else
        {
            title.setText("修改个人资料");
            submit.setText("提交");
            // The avatar is loaded only when the path extra is non-null, non-empty and not the
            // literal text "null". The path is appended to MyURL.HEAD_URL.
            if (getIntent().getStringExtra("path") != null && !"null".equals(getIntent().getStringExtra("path")) && !TextUtils.isEmpty(getIntent().getStringExtra("path")))
            {
                ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + getIntent().getStringExtra("path"), head);
            }
            // Prefilled values are skipped only when they are the literal text "null".
            if (!"null".equals(getIntent().getStringExtra("user_name")))
            {
                personal_data_imput_name.setText(getIntent().getStringExtra("user_name"));// 用户名
            }
            if (!"null".equals(getIntent().getStringExtra("copmany_name")))
            {
                personal_imput_company_name.setText(getIntent().getStringExtra("copmany_name"));// 公司名
            }
        }
    }

    /**
     * 初始view 并添加点击事件
     */
    private void intview()
    {
        personal_imput_company_name = (EditText) findViewById(R.id.personal_imput_company_name_data);
        personal_data_imput_contact_information = (EditText) findViewById(R.id.personal_data_imput_contact_information);// 联系方式

        personal_data_imput_name = (EditText) findViewById(R.id.personal_data_imput_name);// 个人姓名

        update_personal_finish = (ImageButton) findViewById(R.id.update_personal_finish);// 返回
        head = (ImageView) findViewById(R.id.upata_personal_data_head);// 用户头像
        title = (TextView) findViewById(R.id.updata_persnal_title);// 激活还是修改个人资料
        submit = (TextView) findViewById(R.id.updata_persnal_submit);// 提交

        update_personal_finish.setOnClickListener(this);
        head.setOnClickListener(this);
        submit.setOnClickListener(this);
        context = this;

        // The stored phone appears only as a hint, so the field itself stays empty. The upload
        // always sends the phone from SPFUtils, not this field's text.
        personal_data_imput_contact_information.setHint(SPFUtils.getUserTelePhone());
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            // In first-time mode, back opens HomeActivity without finishing this screen. Otherwise
            // it returns result code 977 and closes.
            case R.id.update_personal_finish:
                if (getIntent().getStringExtra("name").equals("true"))
                {
                    startActivity(new Intent(context, HomeActivity.class));// 跳转到首页
                } else
                {
                    setResult(977);
                    this.finish();
                }
                break;
            case R.id.updata_persnal_submit:
                name = personal_data_imput_name.getText().toString().trim();
                company_name = personal_imput_company_name.getText().toString().trim();
                // Both trimmed values must be non-empty. If both are empty, only the name prompt
                // is shown.
                if (name.length() != 0 && company_name.length() != 0)
                {// 判断姓名与公司名是否为空
                    commit();
                } else
                {
                    if (name.length() == 0)
                    {
                        T.showShort(context, R.string.imput_name);
                    } else if (company_name.length() == 0)
                    {
                        T.showShort(context, R.string.imput_company_name_data);
                    }
                }
                break;
            case R.id.upata_personal_data_head:
                // 头像
                // 上传图片
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                // Request code 2003 is the one onActivityResult checks before treating the
                // returned URI as the new avatar.
                startActivityForResult(i, 2003);
                break;
        }
    }

    private void commit()
    {// 提交

        // The dialog is shown on the main thread before the worker starts. The handler dismisses
        // it on every message it receives, whether 0x111 or 0x222.
        DialogUtils.showDialog(context);// 显示进度对话框
        new Thread()
        {// 启动子线程
            public void run()
            {
                try
                {
                    // Any exception here is swallowed, and the dialog from commit() is then
                    // dismissed by the failure message sent below.
                    multiUploadFile();// 上传图片
                } catch (Exception e)
                {
                    handler.sendEmptyMessage(0x222);// 出错也关掉进度对话框

                }
            }
        }.start();
    }

    /**
     * Builds one multipart POST with five UTF-8 text parts and an imageFile part. Both telphone
     * and username carry the stored phone number. It blocks on the network, so it must run off the
     * main thread, as commit does.
     */
    public void multiUploadFile() throws UnsupportedEncodingException
    {

        HttpClient httpClient = new DefaultHttpClient();
        HttpPost httpPost = new HttpPost(MyURL.PERSONAL_DATA_UPDATA);
        MultipartEntity multipartEntity = new MultipartEntity();
        StringBody param1 = new StringBody(SPFUtils.getSessId(), Charset.forName("UTF-8"));
        multipartEntity.addPart("session_id", param1);
        StringBody param2 = new StringBody(name, Charset.forName("UTF-8"));
        multipartEntity.addPart("name", param2);
        StringBody param3 = new StringBody(SPFUtils.getUserTelePhone(), Charset.forName("UTF-8"));
        multipartEntity.addPart("telphone", param3);
        StringBody param4 = new StringBody(company_name, Charset.forName("UTF-8"));
        multipartEntity.addPart("commpanyName", param4);
        StringBody param5 = new StringBody(SPFUtils.getUserTelePhone(), Charset.forName("UTF-8"));
        multipartEntity.addPart("username", param5);

        File fileImg;
        // The file is chosen in this order: the picked image, then the saved head image path from
        // SPFUtils, then a default avatar copied out of raw resources by getFile.
        if (imagePath == null)
        {// 未选择新头像：上传已保存的头像或默认头像
            // The saved head image counts as absent when it is null or the literal text "null".
            if ("null".equals(SPFUtils.getHeadImg()) || SPFUtils.getHeadImg() == null)
            {
                System.out.println("------------11111111");

                File file = getFile("chjdefaultimg745135.png");
                imagePath = file.getAbsolutePath();
                fileImg = new File(imagePath);
            } else
            {
                fileImg = new File(SPFUtils.getHeadImg());
            }

        } else
        {// 上传用户头像
            fileImg = new File(imagePath);
        }
        // An imageFile part is always added, so the server receives a file even when the user
        // never picked one.
        ContentBody file = new FileBody(fileImg);
        multipartEntity.addPart("imageFile", file);
        httpPost.setEntity(multipartEntity);

        HttpResponse response = null;
        try
        {
            response = httpClient.execute(httpPost);
        } catch (ClientProtocolException e)
        {
            handler.sendEmptyMessage(0x222);
            e.printStackTrace();
        } catch (IOException e)
        {
            handler.sendEmptyMessage(0x222);
            e.printStackTrace();
        }
        // Success is judged by HTTP status 200 alone. The response body is not read.
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
        {
            handler.sendEmptyMessage(0x111);
            System.out.println("-->success");
        } else
        {
            handler.sendEmptyMessage(0x222);
            System.out.println("-->failure");
        }
    }

    /**
     * Created during activity construction, so it runs on the main thread. Any message dismisses
     * the dialog, but only 0x111 navigates away.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            DialogUtils.dismiss(context);// 取消对话框

            if (msg.what == 0x111)
            {// 跳转到首页
                if (getIntent().getStringExtra("name").equals("true"))
                {
                    startActivity(new Intent(context, HomeActivity.class));
                } else
                {
                    // Result 988 on success differs from the 977 sent by the back button, which
                    // lets the caller tell a saved edit from a plain return.
                    setResult(988);
                    UpdataPersonalDataActivity.this.finish();// 关闭当前activity
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, null data and request codes other than 2003 are ignored.
        if (resultCode == Activity.RESULT_OK && data != null)
        {
            if (requestCode == 2003)
            {
                try
                {
                    // The content URI is resolved to a file path, then wrapped as a file scheme
                    // URI so ImageLoader can decode it. The bitmap is set on the avatar once
                    // loading completes.
                    imagePath = getImagePath(data.getData());
                    String imageUrl = ImageDownloader.Scheme.FILE.wrap(imagePath);

                    ImageLoader.getInstance().loadImage(imageUrl, new SimpleImageLoadingListener()
                    {// 加载选中的图片并显示为头像
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
                        {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            head.setImageBitmap(loadedImage);
                        }
                    });

                } catch (Exception e)
                {
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * 获取上传图片的真实路径
     */
    private String getImagePath(Uri selectedImage)
    {
        // Queries the MediaStore DATA column for the picked URI and reads the first row. The
        // result is the raw file path later uploaded by multiUploadFile.
        String[] filePathColumn =
        { MediaStore.MediaColumns.DATA };
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String imagePath = cursor.getString(columnIndex);
        cursor.close();
        System.out.println("image path:" + imagePath);
        return imagePath;
    }

    /**
     * Makes sure a copy of the raw resource personal_center_18 exists under CHJData on external
     * storage with the given name, and returns that file. It returns null if any step throws.
     */
    private File getFile(String fileName)
    {

        try
        {
            File file;
            String folder = Environment.getExternalStorageDirectory() + "/CHJData";
            String path = Environment.getExternalStorageDirectory() + "/CHJData/" + fileName;
            file = new File(path);
            File fodlerFile = new File(folder);
            // The folder is created first, because createNewFile below needs its parent directory
            // to exist.
            if (!fodlerFile.exists())
            {
                fodlerFile.mkdirs();
            }
            // A file under 10000 bytes is deleted and copied again. For example, a 0-byte file
            // left by an earlier createNewFile gets rewritten.
            if (file.exists() && file.length() < 10000)
            {
                file.delete();
            }
            if (!file.exists())
            {
                file.createNewFile();
                InputStream is = getResources().openRawResource(R.raw.personal_center_18);
                if (is != null)
                {
                    FileOutputStream fos = new FileOutputStream(file);
                    // Copies in 4096-byte chunks until read returns -1, writing only the len bytes
                    // each read filled.
                    byte[] bys = new byte[4096];
                    int len = 0;
                    while ((len = is.read(bys)) != -1)
                    {
                        fos.write(bys, 0, len);
                    }
                    fos.flush();
                    fos.close();
                    is.close();
                } else
                {
                    file = null;
                }
                return file;
            } else
            {
                return file;
            }

        } catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }
}
