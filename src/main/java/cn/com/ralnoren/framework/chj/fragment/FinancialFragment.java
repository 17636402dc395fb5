/*
 * Shows the finance menu, where each of seven views (four LinearLayouts and three ImageButtons)
 * opens its own activity through one shared click handler. onCreateView inflates the layout,
 * adjusts its top padding on newer platform versions, and registers this fragment as the click
 * listener of every menu view. onClick then maps the clicked view's id to the activity to start.
 * The Activity received in onAttach is the context for both the padding lookup and the intents.
 */
package cn.com.ralnoren.framework.chj.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import cn.com.ralnoren.framework.chj.R;
import cn.com.ralnoren.framework.chj.activity.FeaturCreditProductActivity;
import cn.com.ralnoren.framework.chj.activity.FinanciaEventlActivity;
import cn.com.ralnoren.framework.chj.activity.FinancialAllianceActivity;
import cn.com.ralnoren.framework.chj.activity.FinancingtTerraceActivity;
import cn.com.ralnoren.framework.chj.activity.InTheMarketActivity;
import cn.com.ralnoren.framework.chj.activity.PettyLoanActivity;
import cn.com.ralnoren.framework.chj.activity.ScienceHonourAnAgreementActivity;
import cn.com.ralnoren.framework.chj.utils.Tools;

/**
 * 金融
 */
public class FinancialFragment extends Fragment implements View.OnClickListener{
	/**
	 * Stored from onAttach; the cast to Activity in onCreateView relies on it holding the attached
	 * Activity.
	 */
	private Context context;
	//融资平台
	private LinearLayout financing_platform;
	//小额贷款
	private LinearLayout loan;
	//科信承兑
	private LinearLayout science_honour_an_agreement;
	//特色信贷产品
	private LinearLayout feature_credit;
	//上市
	private ImageButton in_the_market;
	//金融联盟
	private ImageButton financial_alliance;
	//金聚活动
	private ImageButton financeial_event;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.context = activity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_financial, null);
		// From KitKat on, the root layout's top padding is set to the height Tools.getStatusHeight
		// returns, which pushes the content down by that amount; earlier versions keep the
		// layout's own padding.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			LinearLayout ll = (LinearLayout) v.findViewById(R.id.ll);
			ll.setPadding(0, Tools.getStatusHeight((Activity) context), 0, 0);
		}
		intview(v);
		return v;
	}
	
	/**
	 * Each view registered here needs a matching case in onClick, or a tap on it does nothing.
	 */
	private void intview(View v) {
		financing_platform = (LinearLayout) v.findViewById(R.id.financing_platform);
		financing_platform.setOnClickListener(this);
		loan = (LinearLayout) v.findViewById(R.id.loan);
		loan.setOnClickListener(this);
		science_honour_an_agreement = (LinearLayout) v.findViewById(R.id.science_honour_an_agreement);
		science_honour_an_agreement.setOnClickListener(this);
		feature_credit = (LinearLayout) v.findViewById(R.id.feature_credit);
		feature_credit.setOnClickListener(this);
		in_the_market = (ImageButton) v.findViewById(R.id.in_the_market);
		in_the_market.setOnClickListener(this);
		financial_alliance = (ImageButton) v.findViewById(R.id.financial_alliance);
		financial_alliance.setOnClickListener(this);
		financeial_event = (ImageButton) v.findViewById(R.id.financeial_event);
		financeial_event.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		// The ids checked are the seven registered in intview. Each case starts its activity with
		// a plain intent and no extras, and any other id falls through without effect.
		switch (arg0.getId()) {
		case R.id.financing_platform:
			startActivity(new Intent(context, FinancingtTerraceActivity.class));
			break;
		case R.id.loan:
			startActivity(new Intent(context, PettyLoanActivity.class));
			break;
		case R.id.science_honour_an_agreement:
			startActivity(new Intent(context, ScienceHonourAnAgreementActivity.class));
			break;
		case R.id.feature_credit:
			startActivity(new Intent(context, FeaturCreditProductActivity.class));
			break;
		case R.id.in_the_market:
			startActivity(new Intent(context, InTheMarketActivity.class));
			break;
		case R.id.financial_alliance:
			startActivity(new Intent(context, FinancialAllianceActivity.class));
			break;
		case R.id.financeial_event:
			startActivity(new Intent(context, FinanciaEventlActivity.class));
			break;
		}
	}
}
