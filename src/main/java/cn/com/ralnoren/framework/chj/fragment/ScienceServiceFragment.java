package cn.com.ralnoren.framework.chj.fragment;

import android.content.Intent;
import android.widget.BaseAdapter;

import cn.com.ralnoren.framework.chj.activity.ProductDetailsActivity;
import cn.com.ralnoren.framework.chj.adapter.ServiceAdapter;
import cn.com.ralnoren.framework.chj.constant.MyURL;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 专利申请——专利服务列表，分页与刷新同专利机构列表
 */
public class ScienceServiceFragment extends ScienceInstitutionsFragment {

	@Override
	protected Intent open(Map<String, String> row) {
		// The details screen is opened by the row's id. Every row carries the "id" key because
		// row() always puts it.
		return new Intent(getActivity(), ProductDetailsActivity.class).putExtra("id", row.get("id"));
	}

	@Override
	protected String url(int pageNumber) {
		return MyURL.PATENT_SERVICE_LIST(pageNumber);
	}

	@Override
	protected String arrayKey() {
		// Name of the JSON array that holds the service rows in the list response.
		return "agencyGives";
	}

	@Override
	protected Map<String, String> row(JSONObject js) {
		// 与机构详情的服务列表同样取值：title 作价格
		Map<String, String> m = new HashMap<String, String>();
		// optString never returns null, so every key is present in the map even when the JSON
		// lacks the field.
		m.put("name", js.optString("name"));
		m.put("memo", js.optString("memo"));
		m.put("price", js.optString("title"));
		m.put("id", js.optString("id"));
		return m;
	}

	@Override
	protected BaseAdapter newAdapter(List<Map<String, String>> list) {
		return new ServiceAdapter(getActivity(), list);
	}
}
