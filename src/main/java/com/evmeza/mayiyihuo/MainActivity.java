/*
 * Hosts a bottom bar of four tab layouts and swaps the matching fragment into the R.id.fragment
 * container. Tab clicks, every onResume and the login result all go through changeUI, which
 * repaints icons and text colours and then calls updateContent to hide the previous fragment and
 * show or add the selected one. currentId and currentContentFragmentTag record the visible tab.
 * They are saved in onSaveInstanceState; on recreation they are read back and every tagged
 * fragment is removed, so onResume rebuilds the tab. onCreate also asks UserAPI for a service URL,
 * which arrives in onResponse, and schedules an update check five seconds later.
 */
package com.evmeza.mayiyihuo;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo.appstore.common.updatesdk.lib.UpdateHelper;
import com.evmeza.mayiyihuo.api.UserAPI;
import com.evmeza.mayiyihuo.common.BaseFragmentActivity;
import com.evmeza.mayiyihuo.common.BaseResponse;
import com.evmeza.mayiyihuo.function.login.LoginActivity;
import com.evmeza.mayiyihuo.function.login.LoginedBlockInterface;
import com.evmeza.mayiyihuo.function.outhermodule.HomeIndex;
import com.evmeza.mayiyihuo.function.outhermodule.Module2;
import com.evmeza.mayiyihuo.function.outhermodule.Module3_home;
import com.evmeza.mayiyihuo.function.outhermodule.Module4;
import com.evmeza.mayiyihuo.function.set.SettingIndex;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the tabs, takes the UserAPI reply through BaseResponse, and implements
 * LoginedBlockInterface so the login flow can call back onLogined.
 */
public class MainActivity extends BaseFragmentActivity implements View.OnClickListener,BaseResponse,LoginedBlockInterface{

	/**
	 * Bundle keys under which the selected tab id and fragment tag survive recreation.
	 */
	private String SAVE_TAG = "save_tag";
	private String SAVE_ID = "save_id";
	/**
	 * Tag of the fragment now shown; it stays null until updateContent first commits, so the first
	 * call hides nothing.
	 */
	private String currentContentFragmentTag = null;
	private LinearLayout homeindex;
	private LinearLayout module2;
	private LinearLayout module3;
	private LinearLayout module4;
	private LinearLayout set;
	
	private ImageView img_homeindex;  //首页图标
	
	private ImageView img_module2;
	
	private ImageView img_module3;  //借款养马图标
	
	private ImageView img_module4;  //账户首页图标
	
	private ImageView img_set;
	
	private TextView text_homeindex; //首页
	
	private TextView text_module2;
	
	private TextView text_module3; //借款养马
	
	private TextView text_module4; //账户中心
	
	private TextView text_set;
	
	private HomeIndex homeIndex;  //首页内容
	
	private Module2 module2Index;
	
	private Module3_home module3Index; //借款养马
	
	private Module4 module4Index; //账户中心
	
	private SettingIndex settingIndex; //设置依赖
	/**
	 * R.id of the selected tab. It is R.id.homeindex on a fresh start and is passed to changeUI on
	 * every onResume.
	 */
	private int currentId;
	/**
	 * Stays -1 unless a saved state is restored, when it holds the saved tab id.
	 */
	private int DestoryId = -1;
	private Resources resources;
	
	//新消息数
	private TextView newMessageNum;
	
	/**
	 * Message what-code the handler reacts to; msg.obj must then be an Integer count.
	 */
	private static final int RECEIVE_MSG = 1;
	
	private UserAPI api;
	
	//消息总数
	private int unReadTotal;
	
	
	/**
	 * Set to each new instance in onCreate and cleared in onDestroy.
	 */
	public static MainActivity guideActivity;
	
	
	private boolean isLoad;
	
	/**
	 * Built in a field initializer, so it binds to the looper of the thread creating the activity,
	 * normally the main thread, and handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == RECEIVE_MSG) {
				updateTotalUI((Integer) msg.obj);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		// Must run before onResume, because changeUI dereferences the image and text fields it
		// fills.
		initView();
		guideActivity = this;
		// On recreation the saved tab id and tag are restored, then every tagged fragment is
		// removed so that onResume's changeUI adds the tab again.
		if (null != savedInstanceState){
			DestoryId = savedInstanceState.getInt(SAVE_ID);
			currentContentFragmentTag = savedInstanceState.getString(SAVE_TAG);
			currentId = DestoryId;
			removeAllFragment();
		}else{
			currentId = R.id.homeindex;
		}
		api = new UserAPI();
		// The reply comes back to onResponse with type 1 in args[0].
		api.getServiceUrl(this);
		
		
		// Runs on the main thread 5000 ms after onCreate, whether or not the activity is still
		// shown.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				UpdateHelper.getInstance().init(getApplicationContext(), getResources().getColor(R.color.commom_red));
				UpdateHelper.getInstance().manualUpdate("com.evmeza.mayiyihuo");
			}
		}, 5000);
	}


	/**
	 * 初始化视图
	 */
	private void initView() {
		
		// Cached for the drawable and colour lookups in changeUI.
		resources = this.getResources();
		homeindex = (LinearLayout) findViewById(R.id.homeindex);
		module2 = (LinearLayout) findViewById(R.id.module2);
		homeindex.setOnClickListener(this);
		module2.setOnClickListener(this);
		
		module3 = (LinearLayout) findViewById(R.id.module3);
		module4 = (LinearLayout) findViewById(R.id.module4);
		module3.setOnClickListener(this);
		module4.setOnClickListener(this);
		img_homeindex = (ImageView) findViewById(R.id.img_homeindex);
		img_module2 = (ImageView) findViewById(R.id.img_module2);
		
		img_module3 = (ImageView) findViewById(R.id.img_module3);
		img_module4 = (ImageView) findViewById(R.id.img_module4);
		
		text_homeindex = (TextView) findViewById(R.id.text_homeindex);
		text_module2 = (TextView) findViewById(R.id.text_module2);
		
		text_module3 = (TextView) findViewById(R.id.text_module3);
		text_module4 = (TextView) findViewById(R.id.text_module4);
		
		
	}
	/**
	 * 数据更新
	 */
	public void updateContent(int methodid){ 
		// Any exception in the transaction is printed and swallowed, leaving
		// currentContentFragmentTag and currentId unchanged.
		try {
			FragmentManager fm = getSupportFragmentManager();  
			FragmentTransaction ft = fm.beginTransaction(); 
			Fragment currentFragment;
			// The previous fragment is hidden, not removed, so its views and state remain for when
			// its tab is chosen again.
			if(null != currentContentFragmentTag){
				currentFragment = fm.findFragmentByTag(currentContentFragmentTag);
				if(null != currentFragment){
					ft.hide(currentFragment);
				}
			}
			String tag = null;
			Fragment createFragment = null;
			// Each case looks up a fragment by its simple class name as tag, creates one if none
			// is found, and keeps it in the matching field. Any other id falls to default and
			// shows HomeIndex, though currentId still records the id passed in.
			switch (methodid) {
				case R.id.homeindex:
					tag = HomeIndex.class.getSimpleName();
					createFragment = fm.findFragmentByTag(tag);
					if(null == createFragment){
						createFragment = new HomeIndex();
					}
					homeIndex = (HomeIndex) createFragment;
					break;
				case R.id.module2:
					tag = Module2.class.getSimpleName();
					createFragment = fm.findFragmentByTag(tag);
					if(null == createFragment){
						createFragment = new Module2();
					}
					module2Index = (Module2) createFragment;
					break;
				
				case R.id.module3:
					tag = Module3_home.class.getSimpleName();
					createFragment = fm.findFragmentByTag(tag);
					if(null != createFragment){
						module3Index = (Module3_home) createFragment;
					}else{
						createFragment = new Module3_home();
					}
					module3Index = (Module3_home) createFragment;
					break;
				
				
				case R.id.module4:
					tag = Module4.class.getSimpleName();
					createFragment = fm.findFragmentByTag(tag);
					if(null == createFragment){
						createFragment = new Module4();
					}
					module4Index = (Module4) createFragment;
					break;
					
				default:
					tag = HomeIndex.class.getSimpleName();
					createFragment = fm.findFragmentByTag(tag);
					if(null == createFragment){
						createFragment = new HomeIndex();
					}
					homeIndex = (HomeIndex) createFragment;
					break;
			}
			// An added fragment is only shown; a new one is added under its tag so the next lookup
			// finds it. Example: the first tap on module2 adds a new Module2 tagged "Module2"; the
			// next tap finds it, sees isAdded and shows it.
			if(null != createFragment && createFragment.isAdded()){
				ft.show(createFragment);
			}else{
				ft.add(R.id.fragment, createFragment,tag);
			}
			// Allows the commit even after onSaveInstanceState, as when called from
			// onActivityResult, at the cost that this change may be lost if the activity is then
			// recreated.
			ft.commitAllowingStateLoss();
			// Set only after the commit; the next call hides the fragment under this tag.
			currentContentFragmentTag = tag;
			this.currentId = methodid;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * A positive count is shown, e.g. 3 becomes "3"; zero or less makes the badge INVISIBLE, so it
	 * keeps its place in the layout.
	 */
	private void updateTotalUI(int newUnReadTotal) {
		if ( newUnReadTotal > 0 ) {
			newMessageNum.setVisibility(View.VISIBLE);
			newMessageNum.setText(newUnReadTotal + "");
			newMessageNum.invalidate();
		}
		else {
			newMessageNum.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 移除所有fragment
	 */
	private void removeAllFragment(){
		// Removes all five known tags, including SettingIndex, in one transaction.
		FragmentManager fm = getSupportFragmentManager();   
		FragmentTransaction ft = fm.beginTransaction();
		Fragment createFragment ;
		createFragment = fm.findFragmentByTag(HomeIndex.class.getSimpleName());
		// Only fragments both found and added are hidden and removed; the rest are skipped.
		if (null != createFragment && createFragment.isAdded()){
			ft.hide(createFragment);
			ft.remove(createFragment);
		}
		createFragment = fm.findFragmentByTag(Module2.class.getSimpleName());
		if (null != createFragment && createFragment.isAdded()){
			ft.hide(createFragment);
			ft.remove(createFragment);
		}
		createFragment = fm.findFragmentByTag(Module3_home.class.getSimpleName());
		if (null != createFragment && createFragment.isAdded()){
			ft.hide(createFragment);
			ft.remove(createFragment);
		}
		createFragment = fm.findFragmentByTag(Module4.class.getSimpleName());
		if (null != createFragment && createFragment.isAdded()){
			ft.hide(createFragment);
			ft.remove(createFragment);
		}
		createFragment = fm.findFragmentByTag(SettingIndex.class.getSimpleName());
		if (null != createFragment && createFragment.isAdded()){
			ft.hide(createFragment);
			ft.remove(createFragment);
		}
		ft.commitAllowingStateLoss();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Read back in onCreate to pick the tab shown after recreation.
		outState.putInt(SAVE_ID,currentId);
		outState.putString(SAVE_TAG,currentContentFragmentTag );
		super.onSaveInstanceState(outState);
	}
	/**
	 * The chosen tab gets its selected icon and action_on colour, the other three their _unselect
	 * icon and action_down, then updateContent swaps the fragment. Any other id changes nothing.
	 */
	public void changeUI(int id){
		switch (id) {
		case R.id.homeindex:
			img_homeindex.setImageDrawable(resources.getDrawable(R.drawable.icon_home));
			img_module2.setImageDrawable(resources.getDrawable(R.drawable.icon_toubiao_unselect));
			img_module3.setImageDrawable(resources.getDrawable(R.drawable.icon_hourse_unselect));
			img_module4.setImageDrawable(resources.getDrawable(R.drawable.icon_account_unselect));
			text_homeindex.setTextColor(resources.getColor(R.color.action_on));
			text_module2.setTextColor(resources.getColor(R.color.action_down));
			text_module3.setTextColor(resources.getColor(R.color.action_down));
			text_module4.setTextColor(resources.getColor(R.color.action_down));
		
			updateContent(id);
			break;
		case R.id.module2:
			img_homeindex.setImageDrawable(resources.getDrawable(R.drawable.icon_home_unselect));
			img_module2.setImageDrawable(resources.getDrawable(R.drawable.icon_toubiao));
			img_module3.setImageDrawable(resources.getDrawable(R.drawable.icon_hourse_unselect));
			img_module4.setImageDrawable(resources.getDrawable(R.drawable.icon_account_unselect));
			text_homeindex.setTextColor(resources.getColor(R.color.action_down));
			text_module2.setTextColor(resources.getColor(R.color.action_on));
			text_module3.setTextColor(resources.getColor(R.color.action_down));
			text_module4.setTextColor(resources.getColor(R.color.action_down));
			updateContent(id);
			break;
		case R.id.module3:
			img_homeindex.setImageDrawable(resources.getDrawable(R.drawable.icon_home_unselect));
			img_module2.setImageDrawable(resources.getDrawable(R.drawable.icon_toubiao_unselect));
			img_module3.setImageDrawable(resources.getDrawable(R.drawable.icon_hourse));
			img_module4.setImageDrawable(resources.getDrawable(R.drawable.icon_account_unselect));
			text_homeindex.setTextColor(resources.getColor(R.color.action_down));
			text_module2.setTextColor(resources.getColor(R.color.action_down));
			text_module3.setTextColor(resources.getColor(R.color.action_on));
			text_module4.setTextColor(resources.getColor(R.color.action_down));
			updateContent(id);
			break;
			
		case R.id.module4:
			img_homeindex.setImageDrawable(resources.getDrawable(R.drawable.icon_home_unselect));
			img_module2.setImageDrawable(resources.getDrawable(R.drawable.icon_toubiao_unselect));
			img_module3.setImageDrawable(resources.getDrawable(R.drawable.icon_hourse_unselect));
			img_module4.setImageDrawable(resources.getDrawable(R.drawable.icon_account));
			text_homeindex.setTextColor(resources.getColor(R.color.action_down));
			text_module2.setTextColor(resources.getColor(R.color.action_down));
			text_module3.setTextColor(resources.getColor(R.color.action_down));
			text_module4.setTextColor(resources.getColor(R.color.action_on));
			updateContent(id);
			
			 // For module4 the fragment is shown first; if no user is logged in, the activity
			 // registers itself as app.loginedBlock and starts LoginActivity with request code
			 // 100, and return skips the break.
			 if(!app.loginUser.isLogined()) {
	            	app.loginedBlock = MainActivity.this;
	            	Intent i = new Intent(MainActivity.this,LoginActivity.class);
	            	startActivityForResult(i, 100);
	            	return ;
	            }else{
	            	this.onLogined();
	            }
			
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onLogined() {
		// Clears the registration made before LoginActivity was started.
		app.loginedBlock = null;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static reference so it no longer points at a destroyed activity.
		guideActivity = null;
	}
	
	
	/**
	 * 退保键处理回调
	 */
	private long exitTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 2000 ms sends a home intent, which moves the app to the
			// background instead of finishing the activity. Example: a press at 10000 ms shows the
			// toast; one at 11500 ms is 1500 ms later, so home is launched.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出",
						Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();
			} else {
				Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
				mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				mHomeIntent.addCategory(Intent.CATEGORY_HOME);
				this.startActivity(mHomeIntent);
			}
			// Back is consumed in both branches, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onClick(View v) {
		changeUI(v.getId());
	}
	@Override
	public void onResume() {
	    super.onResume();
	    // Re-applies the selected tab on each resume, which also reruns updateContent; after
	    // recreation this uses the restored id.
	    changeUI(this.currentId);
	  }
	
	@Override
	public void onResponse(Object... args) {
		// args[0] is the request type; only type 1, the service URL request, is handled.
		int type = (Integer) args[0];
		if(type ==1){
			if(args.length>0&&args[1]!=null&&args[1] instanceof String){
				String json = (String) args[1];
				JSONObject jsonO = null;
				try {
					jsonO = new JSONObject(json);
					// optInt gives 0 when "code" is absent, so only an explicit 1 is read. "data"
					// holds a nested JSON string that is parsed again, and its serviceUrl goes
					// into the static SApplication.serviceURL.
					int code = jsonO.optInt("code");
					if(code==1){
						String data = jsonO.optString("data");
						JSONObject jsonObject= new JSONObject(data);
						SApplication.serviceURL =  jsonObject.optString("serviceUrl");	
						Log.e("asd",SApplication.serviceURL );
					}
				} catch (JSONException e) {
					// On malformed JSON the error is printed and SApplication.serviceURL keeps its
					// old value.
					e.printStackTrace();
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 100 is handled; an is_success of 0, or a missing extra, switches back
		// to the home tab.
		if(resultCode==100){
			int result = data.getIntExtra("is_success", 0);
			if(result==0){
				changeUI(R.id.homeindex);
			}
		}
	}
	

}
