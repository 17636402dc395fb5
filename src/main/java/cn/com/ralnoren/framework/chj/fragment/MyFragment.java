/*
 * Personal center screen: each tile click sends a logged-out user to login, or else opens the
 * matching screen, and users whose nature equals Help.enterprise get different screens or extras
 * for the avatar and equipment tiles. When the view is created while logged in, getUserInfo runs
 * two blocking HTTP GETs on a background thread, first the profile and then the unread-mail state.
 * It posts the results as message codes to handler, which updates the views on the looper that
 * created it. The mail and profile screens are started with request code 887, and a result of 997
 * reloads the info. A session-invalid reply clears the login state and opens login.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.EnterpriseDataActivity;
import cn.com.ralnoren.framework.chj.activity.InstrumentsLeasePlatformActivity;
import cn.com.ralnoren.framework.chj.activity.LoginActivity;
import cn.com.ralnoren.framework.chj.activity.MailActivity;
import cn.com.ralnoren.framework.chj.activity.MyConsultActivity;
import cn.com.ralnoren.framework.chj.activity.MyCourseActivity;
import cn.com.ralnoren.framework.chj.activity.MyEventlActivity;
import cn.com.ralnoren.framework.chj.activity.PersonCenterMyEquipment;
import cn.com.ralnoren.framework.chj.activity.PersonalDataActivity;
import cn.com.ralnoren.framework.chj.activity.ResearchequipmentParticularsActivity;
import cn.com.ralnoren.framework.chj.activity.SetActivity;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * @Description：个人中心
 */
public class MyFragment extends Fragment implements View.OnClickListener {

    private LinearLayout myreceive_equipment, myresearch_equipment, my_equipment, myconsult, myEventl, myCourse;
    private ImageButton mail, set;
    private ImageView head_portrait;
    private TextView username;
    private View divLine;
    /**
     * Written by the background thread in getUserInfo and read by handler after message 273.
     */
    private String name, path;
    private Context context;
    /**
     * Unread-mail indicator, shown for message 1092 and hidden for 819.
     */
    private ImageView isRead;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my, null);
        intView(view);
        // Hidden first, so the divider appears only for a logged-in enterprise user; when logged
        // out, myEventl keeps its layout default.
        divLine.setVisibility(View.GONE);
        if (SPFUtils.getLoginState()) {
            getUserInfo();
            // Only enterprise users see the events tile and its divider.
            if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                divLine.setVisibility(View.VISIBLE);
                myEventl.setVisibility(View.VISIBLE);
            } else {
                myEventl.setVisibility(View.GONE);
                divLine.setVisibility(View.GONE);
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void intView(View root) {
        // On KitKat and later, the root is padded at the top by the status bar height. The cast
        // works because onAttach stored the activity as context.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout ll = (LinearLayout) root.findViewById(R.id.ll);
            ll.setPadding(0, Tools.getStatusHeight((Activity) context), 0, 0);
        }
        isRead = (ImageView) root.findViewById(R.id.is_read_state);
        divLine = root.findViewById(R.id.my_div_line);
        username = (TextView) root.findViewById(R.id.pseonal_centre_username);

        myreceive_equipment = (LinearLayout) root.findViewById(R.id.myreceive_equipment);
        myreceive_equipment.setOnClickListener(this);

        myresearch_equipment = (LinearLayout) root.findViewById(R.id.myresearch_equipment);
        myresearch_equipment.setOnClickListener(this);

        mail = (ImageButton) root.findViewById(R.id.mail);
        mail.setOnClickListener(this);

        my_equipment = (LinearLayout) root.findViewById(R.id.myequipment);
        my_equipment.setOnClickListener(this);

        set = (ImageButton) root.findViewById(R.id.set);
        set.setOnClickListener(this);

        head_portrait = (ImageView) root.findViewById(R.id.head_portrait);
        head_portrait.setOnClickListener(this);

        myconsult = (LinearLayout) root.findViewById(R.id.myconsult);
        myconsult.setOnClickListener(this);

        myEventl = (LinearLayout) root.findViewById(R.id.my_eventl);
        myEventl.setOnClickListener(this);

        myCourse = (LinearLayout) root.findViewById(R.id.my_course);
        myCourse.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Used only by the published research equipment branch; the other branches build their
        // intents inline.
        Intent intent;
        switch (v.getId()) {
            case R.id.mail:// 信箱
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // Request code 887 is shared with the profile screens, so onActivityResult
                    // reloads user info after any of them returns 997.
                    startActivityForResult(new Intent(context, MailActivity.class), 887);
                }
                break;
            case R.id.set:// 设置
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, SetActivity.class));
                }
                break;
            case R.id.head_portrait:// 头像
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        startActivityForResult(new Intent(context, EnterpriseDataActivity.class), 887);
                    } else {
                        startActivityForResult(new Intent(context, PersonalDataActivity.class), 887);
                    }
                }
                break;
            case R.id.my_course:// 我的课程
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, MyCourseActivity.class));
                }
                break;
            case R.id.myequipment:// 我的设备
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    // The "flag" extra is 2 for my equipment and 3 for borrowed equipment, and the
                    // enterprise screen also receives a title.
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        startActivity(new Intent(context, InstrumentsLeasePlatformActivity.class).
                                putExtra("title", getString(R.string.my_equipment))
                                .putExtra("flag", 2));
                    } else {
                        startActivity(new Intent(context, PersonCenterMyEquipment.class)
                                .putExtra("flag", 2));
                    }
                }
                break;
            case R.id.myresearch_equipment:// 我发布的科研设备
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    intent = new Intent();
                    intent.setClass(context, ResearchequipmentParticularsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.myreceive_equipment:// 我借用的科研设备
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        startActivity(new Intent(context, InstrumentsLeasePlatformActivity.class)
                                .putExtra("title", getString(R.string.my_receive_research_equipment))
                                .putExtra("flag", 3));
                    } else {
                        startActivity(new Intent(context, PersonCenterMyEquipment.class)
                                .putExtra("flag", 3));
                    }
                }
                break;
            case R.id.myconsult:// 我的咨询
                if (!SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, LoginActivity.class));
                } else {
                    startActivity(new Intent(context, MyConsultActivity.class));
                }
                break;
            case R.id.my_eventl://我的事项
                if (SPFUtils.getLoginState()) {
                    startActivity(new Intent(context, MyEventlActivity.class));
                } else {
                    startActivity(new Intent(context, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the request code and the result must match; any other result leaves the shown info
        // unchanged.
        if (requestCode == 887 && resultCode == 997) {
            getUserInfo();
        }
    }

    private void getUserInfo() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String content;
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        // The session id is appended directly to the endpoint URL, and the call
                        // blocks this background thread.
                        content = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_DATA_INFO + SPFUtils.getSessId());
                    } else {
                        content = HttpUtils.getStringHttpClientGet(MyURL.PERSONAL_DATA_INFO + SPFUtils.getSessId());
                    }
                    JSONObject json = new JSONObject(content);
                    // A reply whose msg equals the session_invalid string counts as an expired
                    // session; any other reply is read as profile data.
                    if (!getString(R.string.session_invalid).equals(json.optString("msg"))) {
                        name = json.optString("name");
                        if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                            path = json.optString("logoPath");
                        } else {
                            path = json.optString("headPath");
                        }
                        // 273 means the profile loaded, and 546 means the session is invalid.
                        handler.sendEmptyMessage(273);
                    } else {
                        handler.sendEmptyMessage(546);
                    }


                    // The unread check runs even after an invalid-session reply.
                    if (Help.enterprise.equals(SPFUtils.getUserNature())) {
                        content = HttpUtils.getStringHttpClientGet(MyURL.ENTERPRISE_MESSAGE_ISREAD + SPFUtils.getSessId());
                    } else {
                        content = HttpUtils.getStringHttpClientGet(MyURL.PERSONAL_MESSAGE_ISREAD + SPFUtils.getSessId());
                    }
                    // A true "status" shows the unread indicator through 1092, and anything else
                    // hides it through 819.
                    if (new JSONObject(content).optBoolean("status")) {
                        handler.sendEmptyMessage(1092);
                    } else {
                        handler.sendEmptyMessage(819);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 273) {
                // org.json's optString returns the text "null" for a JSON null, so that value is
                // skipped instead of being shown.
                if (!"null".equals(name))
                    username.setText(name);
                // The image URL is HEAD_URL followed by the relative path taken from the reply.
                if (path != null && !"null".equals(path))
                    ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + path, head_portrait);
            } else if (msg.what == 546 && isAdded()) { // a screen that has closed opens no login
                T.showLong(context, getString(R.string.user_info_failure));
                // Clearing the flag makes every tile send the user to login until they sign in
                // again.
                SPFUtils.setLoginState(false);
                startActivity(new Intent(context, LoginActivity.class));
            } else if (msg.what == 819) {
                isRead.setVisibility(View.GONE);
            } else if (msg.what == 1092) {
                isRead.setVisibility(View.VISIBLE);
            }
        }
    };
}
