/*
 * Shows the house-type section of a house detail screen: a header with project facts, a list of
 * house types, and a footer. The data is read once from a cache entry keyed by the host activity's
 * current id, and is not fetched from the server here. setHourseTypeData fills the header views
 * and replaces the adapter's list in place. The adapter calls back through
 * DialogOperationListener: onDisplay records which list row is active, sendVerify requests an SMS
 * code (110), and onOperationClick submits the code with that row's photoid (308). refresh
 * receives the server replies for both requests.
 */
package com.evmeza.mayiyihuo.function.outhermodule.module3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogInputWindow;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserConvertRecordActivity;
import com.evmeza.mayiyihuo.util.CountDownTimerUtils;
import com.evmeza.mayiyihuo.util.FileUtils;
import com.evmeza.mayiyihuo.util.ScreenUtils;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.dialog.sweet.SweetAlertDialog;
import com.evmeza.mayiyihuo.view.dialogios.ActionSheetDialog;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshBase;
import com.evmeza.mayiyihuo.view.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ConvertHourseTypeFragment extends BaseFragment implements View.OnClickListener, DialogInputWindow.DialogOperationListener {

	private PullToRefreshListView pullToRefreshListView;

	/**
	 * Position in items of the row whose input dialog is open. onDisplay sets it and
	 * onOperationClick reads it, so onDisplay must run first or row 0 is used.
	 */
	int currentRecordIndex;
	TextView txt_address, txt_biaozhun, txt_developer, txt_main_type, txt_price, txt_type;
	private Context context;
	/**
	 * This list object is handed to the adapter, so it must only be cleared and refilled, never
	 * reassigned, or the adapter would keep showing the old list.
	 */
	private ArrayList<HashMap> items = new ArrayList<>();
	private ConvertHourseTypeAdapter mAdapter;
	Handler mHandler = new Handler();
	TextView txt_pro_name, txt_pro_tip;

	UserAPI userAPI = new UserAPI();

	public ConvertHourseTypeFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application instance is used instead of the activity, so this context does not
		// depend on the fragment's attachment.
		context = SApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.activity_commom_list_notitle, container, false);
		initView(view);
		return view;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
		pullToRefreshListView.getRefreshableView().setDivider(null);
		// The empty view is the URL-error layout, so an empty list looks like a load failure.
		pullToRefreshListView.setEmptyView(View.inflate(getActivity(), R.layout.activity_url_error, null));
		View headerview = View.inflate(getActivity(), R.layout.activity_convert_hourse_type_header, null);
		LinearLayout ll_take_phone = (LinearLayout) headerview.findViewById(R.id.ll_take_phone);
		ll_take_phone.setOnClickListener(this);

		ImageView img_header_photo = (ImageView) headerview.findViewById(R.id.img_header_photo);
		// The header photo gets a fixed aspect ratio of about 3:2 from the screen width, for
		// example 1080 px wide gives 720.36, truncated to 720 px high.
		float photoHeight = ((float) ScreenUtils.getScreenWidth(getActivity()) * 0.667f);
		LinearLayout.LayoutParams paramsimg_header_photo = (LinearLayout.LayoutParams) img_header_photo.getLayoutParams();

		paramsimg_header_photo.height = (int) photoHeight;
		img_header_photo.setLayoutParams(paramsimg_header_photo);

		// BOTH enables pull-down and pull-up. Neither handler loads data: each only dismisses the
		// indicator after 1 s or 2 s.
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		ListView listView = pullToRefreshListView.getRefreshableView();
		headerview.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		listView.addHeaderView(headerview);
		listView.addFooterView(View.inflate(getActivity(), R.layout.activity_convert_hourse_type_footer, null));

		txt_price = (TextView) headerview.findViewById(R.id.txt_price);
		txt_type = (TextView) headerview.findViewById(R.id.txt_type);
		txt_main_type = (TextView) headerview.findViewById(R.id.txt_main_type);

		txt_address = (TextView) headerview.findViewById(R.id.txt_address);
		txt_biaozhun = (TextView) headerview.findViewById(R.id.txt_biaozhun);
		txt_developer = (TextView) headerview.findViewById(R.id.txt_developer);
		txt_pro_name = (TextView) headerview.findViewById(R.id.txt_pro_name);
		txt_pro_tip = (TextView) headerview.findViewById(R.id.txt_pro_tip);

		// The host must be ConvertHourseDetailActivity. Any other host throws ClassCastException
		// here and at the cache lookup below.
		txt_pro_name.setText(((ConvertHourseDetailActivity) getActivity()).curr_conver_name);

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullToRefreshListView.onRefreshComplete();
					}
				}, 1000);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						pullToRefreshListView.onRefreshComplete();
					}
				}, 2000);
			}
		});

		// Passing this makes the fragment the adapter's DialogOperationListener.
		mAdapter = new ConvertHourseTypeAdapter(getActivity(), items, this);
		pullToRefreshListView.setAdapter(mAdapter);

		// 缓存中获取 找到可以兑换的信息
		HashMap convert_map = (HashMap) FileUtils.getDataFromCache(app, "209_" + ((ConvertHourseDetailActivity) getActivity()).curr_convert_id);
		if (convert_map != null) {
			setHourseTypeData((HashMap) convert_map.get("imgs"));
		}
	}

	/**
	 * Expects map to hold an "entity" map and a "house_types" list. A missing key fails with
	 * NullPointerException, and non-numeric price, bedroom or criterion values throw
	 * NumberFormatException.
	 */
	void setHourseTypeData(HashMap map) {
		HashMap map_entity = (HashMap) map.get("entity");
		// Parsing to double makes a value such as "8000" display as 8000.0.
		txt_price.setText(Html.fromHtml("<font color='#C7201A'>" + Double.parseDouble(map_entity.get("avg_price").toString()) + "</font>元/平米"));
		txt_type.setText(map_entity.get("type_path_name").toString());
		// num_bedroom is a comma-separated list of counts, converted to labels by
		// getNumBedRoomString.
		txt_main_type.setText(getNumBedRoomString(map_entity.get("num_bedroom").toString().split(",")));
		txt_address.setText(map_entity.get("province").toString() + map_entity.get("area").toString());
		// A deliver_criterion of 1 selects the first label; any other integer selects the second.
		if (Integer.parseInt(map_entity.get("deliver_criterion").toString()) == 1) {
			txt_biaozhun.setText("精装交房");
		} else {
			txt_biaozhun.setText("毛坯交房");
		}
		txt_developer.setText(map_entity.get("developer_name").toString());
		items.clear();
		items.addAll((ArrayList) map.get("house_types"));
		// The count in the section title is the number of house types just loaded.
		txt_pro_tip.setText("户型介绍（" + items.size() + "）");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds labels from bedroom codes: "1,3,10" gives "一居,三居,五居以上". Empty entries and 0 are
	 * skipped entirely. Codes other than 1–5 and 10 add no label but still add a comma when they
	 * are not last.
	 */
	String getNumBedRoomString(String[] numbeds) {
		String back = "";
		for (int i = 0; i < numbeds.length; i++) {
			if (numbeds[i] != null && numbeds[i].length() != 0) {
				int numbed = Integer.parseInt(numbeds[i]);
				if (numbed != 0) {
					if (numbed == 1) {
						back += "一居";
					} else if (numbed == 2) {
						back += "二居";
					} else if (numbed == 3) {
						back += "三居";
					} else if (numbed == 4) {
						back += "四居";
					} else if (numbed == 5) {
						back += "五居";
					} else if (numbed == 10) {
						back += "五居以上";
					}
					if (i < numbeds.length - 1) {
						back += ",";
					}
				}
			}
		}
		return back;
	}


	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] is the request code and param[1] is the ResponseResult. Shorter calls are
		// ignored.
		if (param.length < 2) {
			return;
		}
		int method = Integer.parseInt(param[0].toString());

		ResponseBasis basis = ((ResponseResult) param[1]).getBasis();
		// Any state other than 200 only shows the server message and stops, for both request
		// codes.
		if (basis.getState() != 200) {
			ToastMaster.showMiddleToast(getActivity(), basis.getMsg());
			return;
		}
		// 110 is the verification-code request sent by sendVerify. Success only echoes the server
		// message.
		if (method == 110) {
			ToastMaster.showMiddleToast(getActivity(), basis.getMsg());

		} else if (method == 308) {
			new SweetAlertDialog(getActivity(), SweetAlertDialog.WARNING_TYPE).setTitleText("恭喜，您已申请成功！").setContentText("您的兑换申请已提交，您可以在个人中心查看兑换记录").setCancelText(getResources().getString(R.string.pickerview_cancel)).setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
				}
			}).setConfirmText(getResources().getString(R.string.sure)).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
				@Override
				public void onClick(SweetAlertDialog sweetAlertDialog) {
					sweetAlertDialog.dismiss();
					Intent intent = new Intent(getActivity(), UserConvertRecordActivity.class);
					startActivity(intent);
				}
			}).show();
		}
	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_take_phone) {
			// The sheet cannot be dismissed by touching outside it.
			new ActionSheetDialog(getActivity()).builder().setTitle("工作时间【09:00】-【18:00】").setCancelable(false).setCanceledOnTouchOutside(false).addSheetItem("拨打客服电话", ActionSheetDialog.SheetItemColor.Black, new ActionSheetDialog.OnSheetItemClickListener() {
				@Override
				public void onClick(int which) {
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// has to place the call.
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:075500000000"));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
			}).show();
		}

	}

	@Override
	public void onDisplay(int index) {
		currentRecordIndex = index;
	}

	@Override
	public void onOperationClick(TextView button) {
		MyJSONObject actionPatam = new MyJSONObject();
		try {
			actionPatam.put("Captcha", button.getText().toString());
			// Reads the photoid of the row chosen by onDisplay and sends it as the Id of the 308
			// request. An index beyond items throws IndexOutOfBoundsException.
			actionPatam.put("Id", Integer.parseInt(items.get(currentRecordIndex).get("photoid").toString()));
			userAPI.requestServer("308", this, actionPatam, 308);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void sendVerify(final TextView button) {
		JSONObject actionPatam = new JSONObject();
		try {
			actionPatam.put("Mobile", app.loginUser.getMobile());
			actionPatam.put("Type", "15");
			userAPI.requestServer("110", this, actionPatam, 110);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The 60 s countdown with 1 s ticks starts on the button whether or not the 110 request
		// could be built.
		CountDownTimerUtils countDownTimerUtils = new CountDownTimerUtils(button, 60000L, 1000L);
		countDownTimerUtils.start();
	}

}
