/*
 * Binds activity rows (image, title, time, enrolment count and a sign-up button) from string maps,
 * then handles the button tap. When a row's enrol_status is present and not "true", a tap starts a
 * background thread that fetches that activity's detail JSON and reads each name in applyStr as a
 * boolean. The thread posts the booleans and the tapped position to the handler, which copies them
 * into an Intent for ActiveApplyActivity. Rows without enrol_status instead show a toast for a
 * logged-in personal user, or open LoginActivity.
 */
package cn.com.ralnoren.framework.chj.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.ActiveApplyActivity;
import cn.com.ralnoren.framework.chj.activity.LoginActivity;
import cn.com.ralnoren.framework.chj.constant.MyURL;
import cn.com.ralnoren.framework.chj.utils.Help;
import cn.com.ralnoren.framework.chj.utils.HttpUtils;
import cn.com.ralnoren.framework.chj.utils.SPFUtils;
import cn.com.ralnoren.framework.chj.utils.T;
import cn.com.ralnoren.framework.chj.utils.Tools;
import cn.com.ralnoren.framework.chj.view.RoundImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** 
 * @see     活动列表适配器
 */
public class ActiveAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> list = null;
	/**
	 * Pixel height of every row's image, worked out once in the constructor from the screen width.
	 */
	private float height;
	
	/**
	 * Fifteen JSON field names. getData fills isList in this order and handleMessage reads isList
	 * back by the same index, so reordering here changes nothing as long as both loops still share
	 * this array.
	 */
	private String [] applyStr = {"isTelPhone","isExporting","isDoctor","isCounty",
			"isDev_money","isPeople","isAbroad_people","isNosh_people",
			"isContactor","isDeveloper","isOperating","iEenterriseName",
			"isCollege","isNature","isMaincore"};
	
	/**
	 * Picks the default button look in getView: 1 gives a blue sign-up button and 2 a red stopped
	 * one. Any other value leaves the button as inflated or as the recycled view last had it,
	 * unless enrol_status overrides it.
	 */
	private int flag = -1;
	
	public ActiveAdapter(Context context, List<Map<String, String>> list,int flag) {
		this.context = context;
		this.list = list;
		this.flag = flag;
		
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Scales the usable width (screen width minus 20dp) to a 750:437 image. For example, if
		// the width is 1080px and dip2px returns 60, then (1080 - 60) / 750 * 437 = 594.32, which
		// becomes 594 when cast in getView.
		height = (dm.widthPixels - Tools.dip2px(context, 20))/750f*437f;			
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_active, null);
			holder.iv = (RoundImageView) convertView
					.findViewById(R.id.active_item_imageview);
			holder.title = (TextView) convertView
					.findViewById(R.id.active_item_title);
			holder.time = (TextView) convertView
					.findViewById(R.id.active_item_time);
			holder.people = (TextView) convertView
					.findViewById(R.id.active_item_people);
			holder.btn = (Button) convertView
					.findViewById(R.id.active_item_apply_btn);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Set on every bind, so each row's image gets the same computed height whichever
		// convertView it reuses.
		holder.iv.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,(int) height));
		ImageLoader.getInstance().displayImage(MyURL.HEAD_URL + list.get(position).get("stretch_img"), holder.iv);
		// The server sends the literal text "null" for empty fields; such rows are left empty, not
		// with the text the recycled view showed.
		holder.title.setText("");
		holder.time.setText("");
		holder.people.setText("");
		if (!"null".equals(list.get(position).get("name"))) {
			holder.title.setText(list.get(position).get("name"));
		}
		if (!"null".equals(list.get(position).get("stretch_time"))&&!"null".equals(list.get(position).get("stretch_type"))) {
			holder.time.setText(list.get(position).get("stretch_time") + "　"
					+ list.get(position).get("stretch_type"));
		}
		if (!"null".equals(list.get(position).get("enroll"))) {
			holder.people.setText("活动报名中·人数" + list.get(position).get("enroll") + "人");
		}
		holder.btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A present enrol_status marks a row the user can act on: "true" means already
				// enrolled and the tap does nothing; any other value starts the detail fetch.
				if (list.get(position).get("enrol_status")!=null) {	
					if (!"true".equals(list.get(position).get("enrol_status"))) {
						// 解析响应数据获取所需信息
						getData(position);
					}
				} else if (SPFUtils.getLoginState()&&Help.personage.equals(SPFUtils.getUserNature())) {
					T.showShort(context,context.getString(R.string.enterprise_user_sign));
				} else {
					context.startActivity(new Intent(context, LoginActivity.class));
				}
			}
		});
		// The flag style is applied first so that the enrol_status block below can override both
		// the text and the colour.
		if(flag==1){
			holder.btn.setBackgroundColor(Color.parseColor("#56C9FF"));
			holder.btn.setText(context.getString(R.string.sign_up));
		}else if(flag==2){
			holder.btn.setBackgroundColor(Color.parseColor("#FF8383"));
			holder.btn.setText(context.getString(R.string.sign_stop));
		}
		// Per-row status wins over flag: "true" gives a grey stopped button, any other present
		// value gives a blue sign-up button.
		if (list.get(position).get("enrol_status")!=null) {
			if ("true".equals(list.get(position).get("enrol_status"))) {
				holder.btn.setText(context.getString(R.string.sign_stop));
				holder.btn.setBackgroundColor(Color.parseColor("#C0C0C0"));
			} else {
				holder.btn.setText(context.getString(R.string.sign_up));
				holder.btn.setBackgroundColor(Color.parseColor("#56C9FF"));
			}
		}
		return convertView;
	}
	
	/**
	 * Runs the network call off the calling thread, because HttpUtils blocks. The result reaches
	 * the UI only through handler.
	 */
	private void getData(final int position) {
		Thread thread = new Thread(){
			public void run() {
				super.run();
				try {
					// Each tap fills its own isList and hands it to the handler with its message,
					// so two quick taps cannot mix their fields.
					List<Map<String,Boolean>> isList = new ArrayList<Map<String,Boolean>>();
					// 获取服务端响应数据
					String data = HttpUtils.getStringHttpClientGet(MyURL.PREP_STRETCH_DETAILS+list.get(position).get("id"));
					Log.i("lzj", data);
					JSONObject js = new JSONObject(data);
					for (int i = 0; i < applyStr.length; i++) {
						Map<String,Boolean> m = new HashMap<String, Boolean>();
						// optBoolean yields false when the key is missing, so every name in
						// applyStr ends up with a value.
						m.put(applyStr[i], js.optBoolean(applyStr[i]));
						isList.add(m);	
					}
					// 发送消息给Handler
					Message msg = new Message();
					msg.obj = isList;
					msg.arg1 = position;
					// handleMessage does not check what, so every message sent to this handler is
					// treated as a detail result.
					msg.what = 273;
					handler.sendMessage(msg);
					
				} catch (Exception e) {
					// On any failure (network, JSON) no message is sent, so the tap has no visible
					// effect.
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * Created with the no-argument constructor, this Handler binds to the Looper of the thread
	 * that builds the adapter, so handleMessage runs there. The adapter must therefore be
	 * constructed on the UI thread.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			List<Map<String,Boolean>> isList = (List<Map<String,Boolean>>) msg.obj;
			// context must be an Activity, because the result is started with
			// startActivityForResult through a cast.
			Intent it = new Intent(context, ActiveApplyActivity.class);
			for (int i = 0; i < applyStr.length; i++) {
				it.putExtra(applyStr[i],isList.get(i).get(applyStr[i]));
			}
			// msg.arg1 carries the position captured at tap time, so the list must not shrink
			// before the message arrives.
			it.putExtra("id", list.get(msg.arg1).get("id"));
			((Activity)context).startActivityForResult(it, 6412);
		}
	};
	
	private static class ViewHolder {
		RoundImageView iv;
		TextView title;
		TextView time;
		TextView people;
		Button btn;
	}
}
