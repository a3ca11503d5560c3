/*
 * Account-tab fragment that shows the logged-in user's phone, nickname, avatar and VIP state, and
 * opens other screens when its rows are tapped. initView binds the views, registers this fragment
 * as the click listener for each one, and fills them at once from the cached app.loginUser. Each
 * onResume by a logged-in user then asks the server for fresh user info. refresh receives the
 * reply, writes it into the app's user data and fills the views again. The screen therefore shows
 * cached data first and is updated in place when the reply arrives.
 */
package com.evmeza.mayiyihuo.function.outhermodule;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.evmeza.mayiyihuo.R;
import com.evmeza.mayiyihuo.SApplication;
import com.evmeza.mayiyihuo.activity.common.WebViewActivity;
import com.evmeza.mayiyihuo.api.MyJSONObject;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragment;
import com.evmeza.mayiyihuo.entity.ResponseBasis;
import com.evmeza.mayiyihuo.entity.ResponseResult;
import com.evmeza.mayiyihuo.function.outhermodule.module4.DialogVip;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserAccountSafeActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserInfoEditActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.UserYihuobiActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.VipHomeActivity;
import com.evmeza.mayiyihuo.function.outhermodule.module4.VipRegisterActivity;
import com.evmeza.mayiyihuo.function.set.SettingActivity;
import com.evmeza.mayiyihuo.util.ToastMaster;
import com.evmeza.mayiyihuo.view.HeadZoomScrollView;
import com.evmeza.mayiyihuo.view.dialogios.ActionSheetDialog;

import java.util.HashMap;

public class Module4 extends BaseFragment implements View.OnClickListener {
	//context
	private Context context;
	/**
	 * Requests made through this API report back via refresh, because the fragment passes itself
	 * as the callback.
	 */
	UserAPI userApi = new UserAPI();
	//头像
	ImageView img_photo;
	//手机号,昵称
	TextView lbl_phone, lbl_nickname;
	//易货币
	RelativeLayout rl_account_yihuobi;
	//设置
	RelativeLayout rl_account_set;
	//账户安全
	RelativeLayout rl_account_safe;
	//vip
	RelativeLayout rl_account_vip;
	//学习
	RelativeLayout rl_account_study;
	//公司简介
	RelativeLayout rl_account_aboutus;
	//联系客服
	RelativeLayout rl_account_contact;
	LinearLayout ll_user_info_vip_no, ll_user_info_vip;
	TextView txt_vip_des, txt_vip_remark;

	HeadZoomScrollView scroll_main;
	FrameLayout fl_background;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Holds the application instance rather than the hosting activity, so the reference does
		// not tie up an activity.
		context = SApplication.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.accountframe_index, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void initView(View view) {
		super.initView(view);
		scroll_main = (HeadZoomScrollView) view.findViewById(R.id.scroll_main);

		fl_background = (FrameLayout) view.findViewById(R.id.fl_background);
		scroll_main.setZoomView(fl_background);
		ll_user_info_vip_no = (LinearLayout) view.findViewById(R.id.ll_user_info_vip_no);
		ll_user_info_vip = (LinearLayout) view.findViewById(R.id.ll_user_info_vip);
		img_photo = (ImageView) view.findViewById(R.id.img_photo);

		rl_account_yihuobi = (RelativeLayout) view
				.findViewById(R.id.rl_account_yihuobi);
		rl_account_safe = (RelativeLayout) view
				.findViewById(R.id.rl_account_safe);
		rl_account_vip = (RelativeLayout) view
				.findViewById(R.id.rl_account_vip);
		rl_account_set = (RelativeLayout) view
				.findViewById(R.id.rl_account_set);
		rl_account_study = (RelativeLayout) view
				.findViewById(R.id.rl_account_study);
		rl_account_aboutus = (RelativeLayout) view
				.findViewById(R.id.rl_account_aboutus);
		rl_account_contact = (RelativeLayout) view
				.findViewById(R.id.rl_account_contact);

		lbl_phone = (TextView) view.findViewById(R.id.lbl_phone);
		lbl_nickname = (TextView) view.findViewById(R.id.lbl_nickname);
		txt_vip_des = (TextView) view.findViewById(R.id.txt_vip_des);
		txt_vip_remark = (TextView) view.findViewById(R.id.txt_vip_remark);

		// Every view registered here is matched by identity in onClick, so a new clickable row
		// needs both a listener here and a branch there.
		ll_user_info_vip_no.setOnClickListener(this);
		ll_user_info_vip.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		rl_account_yihuobi.setOnClickListener(this);
		rl_account_safe.setOnClickListener(this);
		rl_account_vip.setOnClickListener(this);
		rl_account_set.setOnClickListener(this);
		rl_account_study.setOnClickListener(this);
		rl_account_aboutus.setOnClickListener(this);
		rl_account_contact.setOnClickListener(this);

		// Fills from the cached user right away, so the screen is not empty while the server
		// request from onResume is still pending.
		fullUiData();
	}

	/**
	 * Reads only app.loginUser, so it can be called again after any change to that object. The two
	 * VIP panels are always shown one at a time: VISIBLE for one, GONE for the other.
	 */
	void fullUiData() {
		if (app.loginUser.is_vip()) {
			ll_user_info_vip.setVisibility(View.VISIBLE);
			ll_user_info_vip_no.setVisibility(View.GONE);
		} else {
			ll_user_info_vip.setVisibility(View.GONE);
			ll_user_info_vip_no.setVisibility(View.VISIBLE);
		}
		lbl_phone.setText(app.loginUser.getMobile());
		lbl_nickname.setText(app.loginUser.getNickName());

		// A failed load puts default_avatar into the image. A load that completes with an empty
		// URI string puts default_avatar_red over whatever was loaded.
		ImageLoader.getInstance().displayImage(app.loginUser.getAvatar(),
				img_photo, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						img_photo.setImageDrawable(getResources()
								.getDrawable(R.drawable.default_avatar));
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						if ("".equals(imageUri)) {
							img_photo.setImageDrawable(getResources()
									.getDrawable(R.drawable.default_avatar_red));
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});
		// A user who is no longer VIP gets the layout's hint and link back.
		if (app.loginUser.is_vip()) {
			// INVISIBLE keeps the hint's space in the layout, so the remark text does not move
			// when VIP state changes.
			txt_vip_des.setVisibility(View.INVISIBLE);
			txt_vip_remark.setText("已认证");
		} else {
			txt_vip_des.setVisibility(View.VISIBLE);
			txt_vip_remark.setText("去认证 >");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the edit or VIP screens pulls fresh user data.
		// Logged-out users skip the request and keep the cached values.
		if (app.loginUser.isLogined()) {
			requestUserInfo();
		}
	}

	void requestUserInfo() {
		MyJSONObject body = new MyJSONObject();
		// The numeric 300 passed here is the code that refresh checks in param[0] to recognise
		// this reply.
		userApi.requestServer("300", this, body, 300, false);
	}

	@Override
	public void refresh(Object... param) {
		super.refresh(param);
		// param[0] carries the request code and param[1] the ResponseResult. Replies with any
		// other code are ignored here.
		if (Integer.parseInt(param[0].toString()) == 300) {
			ResponseResult result = (ResponseResult) param[1];
			ResponseBasis basis = result.getBasis();
			// On any state other than 200, the cached user and the views are left as they are, and
			// only the server's message is shown.
			if (basis.getState() != 200) {
				// 操作提示
				ToastMaster.showMiddleToast(getActivity(), basis.getMsg());
				return;
			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> resultItem = (HashMap<String, Object>) result
						.getResult();
				// This order is required: fullUiData reads app.loginUser, so the new data must be
				// stored before the views are filled.
				app.fillUserData(resultItem);
				fullUiData();
			}
		}

	}

	@Override
	public Context getContext() {
		return super.getContext();
	}

	@Override
	public void onClick(View v) {
		if (v == ll_user_info_vip_no) {
			// An auth status of 3 or more goes straight to the VIP home screen. A lower status,
			// for example 2, shows the VIP dialog, whose action opens registration.
			if (app.loginUser.getVip_auth_status() >= 3) {
				Intent intent = new Intent(getActivity(), VipHomeActivity.class);
				getActivity().startActivity(intent);
			} else {
				final DialogVip vipDialog = new DialogVip(getActivity(),
						R.style.ActionSheetDialogStyle);
				// Touches outside the dialog do not close it, so the user must use the dialog's
				// own controls.
				vipDialog.setCanceledOnTouchOutside(false);
				vipDialog.setDelegate(new DialogVip.VipDialogOperationListener() {
					@Override
					public void onOperationClick() {
						Intent intent = new Intent(getActivity(),
								VipRegisterActivity.class);
						getActivity().startActivity(intent);
					}
				});
				vipDialog.show();

			}
		} else if (v == ll_user_info_vip) {
			Intent intent = new Intent(getActivity(), VipHomeActivity.class);
			getActivity().startActivity(intent);
		} else if (v == img_photo) {
			Intent intent = new Intent(getActivity(), UserInfoEditActivity.class);
			getActivity().startActivity(intent);
		} else if (v == rl_account_yihuobi) {
			Intent intent = new Intent(getActivity(), UserYihuobiActivity.class);
			getActivity().startActivity(intent);
		} else if (v == rl_account_vip) {
			Intent intent = new Intent(getActivity(), VipHomeActivity.class);
			getActivity().startActivity(intent);
		} else if (v == rl_account_safe) {
			Intent intent = new Intent(getActivity(), UserAccountSafeActivity.class);
			getActivity().startActivity(intent);
		} else if (v == rl_account_set) {
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			getActivity().startActivity(intent);
		} else if (v == rl_account_study) {
			// The study and about-us rows open the same web screen. Only the "url" extra differs,
			// and that is what decides the page shown.
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://mob.shop.example/app/AntCollege");
			startActivity(intent);
		} else if (v == rl_account_aboutus) {
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", "http://mob.shop.example/app/aboutus");
			startActivity(intent);
		} else if (v == rl_account_contact) {
			// The action sheet can be closed neither by back nor by an outside touch, so only its
			// items or its own cancel control end it.
			new ActionSheetDialog(getActivity()).builder()
					.setTitle("工作时间【09:00】-【18:00】").setCancelable(false)
					.setCanceledOnTouchOutside(false)
					.addSheetItem("拨打客服电话", ActionSheetDialog.SheetItemColor.Black,
							new ActionSheetDialog.OnSheetItemClickListener() {
								@Override
								public void onClick(int which) {
									Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:000000000000"));
									// ACTION_DIAL only opens the dialer with the number filled in.
									// NEW_TASK starts the dialer in its own task.
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);
								}
							}).show();
		}
	}
}
