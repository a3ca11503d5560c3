/*
 * Sets up process-wide state when the app starts and offers helpers that the rest of the app
 * reaches through the static instance. onCreate publishes the instance and context, configures the
 * shared image loader and its two display option sets, and restores the logged-in user from the
 * "user_info" preferences. It then registers for push and starts the share SDK. fillUserData later
 * overwrites that user from a login response map and writes the same keys back, so the next
 * onCreate restores it. showShare builds a one-key share dialog whose WeChat friends target is
 * switched to webpage sharing.
 */
package com.evmeza.mayiyihuo;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;
import android.support.multidex.MultiDexApplication;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.wechat.friends.Wechat;

import com.mob.MobSDK;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LRULimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.evmeza.mayiyihuo.entity.UserInfo;
import com.evmeza.mayiyihuo.function.login.LoginedBlockInterface;
import com.evmeza.mayiyihuo.view.CircleBitmapDisplayer;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class SApplication extends MultiDexApplication {

    /**
     * User profile held for the whole process. It is created in onCreate before any other method
     * here reads it, so fillUserData and the push callback both assume it is non-null.
     */
    public UserInfo loginUser;

    public LoginedBlockInterface loginedBlock;

    /**
     * This is the same singleton that initImageLoader configures, so it must not display images
     * before onCreate has run init.
     */
    public static ImageLoader imageLoader = ImageLoader.getInstance();
    public static ActivityManager activityManager;
    public static DisplayImageOptions options1;
    public static DisplayImageOptions options2;
    public static Context context;
    public boolean isActive = true;
    public static boolean isSee = true;
    public static String serviceURL = "http://203.0.113.22:8080/bms/api/system/getServiceUrl?";
    public static SApplication instance;
    public NotificationManager notifyManager;
    private int codeSeconds = 0;
    public ArrayList<Activity> allActivity = new ArrayList<Activity>();
    /**
     * Kept so that getMemCache can hand callers the very LRU cache the loader uses, for example to
     * evict entries.
     */
    private LRULimitedMemoryCache mMemoryCache;

    public LRULimitedMemoryCache getMemCache() {
        return mMemoryCache;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and the static context are usable by anything the later
        // setup steps trigger.
        instance = this;
        context = getApplicationContext();
        initImageLoader(context);
        notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // 获取系统服务来控制的activity
        activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        initOptions();
        loginUser = new UserInfo();
        // Each missing key falls back to an empty string, 0 or false, so on a first launch the
        // user is an empty, logged-out profile. Both username and nickname come from the
        // "nickname" key, matching fillUserData, which stores only the nickname.
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);
        loginUser.setToken(sharedPreferences.getString("token", ""));
        loginUser.setUsername(sharedPreferences.getString("nickname", ""));
        loginUser.setNickName(sharedPreferences.getString("nickname", ""));
        loginUser.setMobile(sharedPreferences.getString("mobile", ""));
        loginUser.setAvatar(sharedPreferences.getString("headimg", ""));
        loginUser.setUid(sharedPreferences.getString("user_id", ""));
        loginUser.setEmail(sharedPreferences.getString("email", ""));
        loginUser.setSex(sharedPreferences.getInt("sex", 0));
        loginUser.setIs_vip(sharedPreferences.getBoolean("is_vip", false));
        loginUser.setVip_auth_status(sharedPreferences.getInt("vip_auth_status", 0));
        loginUser.setIs_email_auth(sharedPreferences.getBoolean("is_email_auth", false));
        loginUser.setProvince(sharedPreferences.getString("province", ""));
        loginUser.setCity(sharedPreferences.getString("city", ""));
        loginUser.setArea(sharedPreferences.getString("area", ""));
        loginUser.setBirth(sharedPreferences.getString("birth", ""));
        loginUser.setCoin_balance(sharedPreferences.getInt("coin_balance", 0));

        PushAgent mPushAgent = PushAgent.getInstance(this);
        // Registration finishes asynchronously, so the device token is absent from loginUser until
        // onSuccess runs. A failure leaves it unset.
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                loginUser.setDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {

            }
        });
        MobSDK.init(SApplication.this);
    }

    public void initImageLoader(Context context) {// 初始化图片加载器
        // The memory cache gets 20% of the maximum heap, in bytes. For example, a 256 MB limit
        // gives about 51.2 MB, truncated to an int by the cast.
        double limitSize = Runtime.getRuntime().maxMemory() * 0.2;
        mMemoryCache = new LRULimitedMemoryCache((int) limitSize);
        File cacheDir = StorageUtils.getCacheDirectory(context);
        // Three loader threads run at priority NORM_PRIORITY - 2, which is 3, so decoding stays
        // below the UI thread. LIFO serves the most recently requested image first, and only one
        // decoded size per image is kept in memory. The disk cache has no size cap.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                context)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .threadPoolSize(3)
                .memoryCache(mMemoryCache)
                .denyCacheImageMultipleSizesInMemory()
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())//缓存文件命名
                .tasksProcessingOrder(QueueProcessingType.LIFO)//任务处理顺序
                .build();

        ImageLoader.getInstance().init(config);

    }

    /**
     * Static and invoked from onCreate, so options1 and options2 stay null until then. Both share
     * placeholders, RGB_565 decoding and memory plus disk caching, and differ only in their
     * displayer.
     */
    public static void initOptions() {// 异步加载图片，配置参数
        // A corner radius of 0 means the rounded displayer draws square corners.
        options1 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_load_error) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_load_error) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_load_error) // 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading(false)  // default
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new RoundedBitmapDisplayer(0)).build(); // 设置成圆角图片

        // For images drawn clipped to a circle.
        options2 = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.img_load_error) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.img_load_error) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.img_load_error) // 设置图片加载或解码过程中发生错误显示的图片
                .resetViewBeforeLoading(false)  // default
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
                .displayer(new CircleBitmapDisplayer()).build(); // 设置成圆形图片
    }

    public static SApplication getInstance() {
        return instance;
    }

    // 获取消息管理器
    public NotificationManager getNotifyManager() {
        return notifyManager;
    }

    public void setNotifyManager(NotificationManager notifyManager) {
        this.notifyManager = notifyManager;
    }

    public int getCodeSeconds() {
        return codeSeconds;
    }

    public void setCodeSeconds(int codeSeconds) {
        this.codeSeconds = codeSeconds;
    }

    /**
     * 低内存的时候执行
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    public ArrayList<Activity> getAllActivity() {
        return allActivity;
    }

    public void setAllActivity(ArrayList<Activity> allActivity) {
        this.allActivity = allActivity;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean isActive) {
        this.isActive = isActive;
    }

    /**
     * Matches by substring of the fully qualified class name and returns the first match in list
     * order, or null if none matches. For example, "MainActivity" would also match a class named
     * "SubMainActivity" if that one comes earlier.
     */
    public Activity getActivityByName(String shortClassName) {
        for (Activity at : allActivity) {
            if (at.getClass().getName().indexOf(shortClassName) >= 0) {
                return at;
            }
        }
        return null;
    }

    //查询用户是否装了SD卡
    public boolean existSDcard() {
        // Only a read-write mount counts; a read-only or absent card returns false.
        if (Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState()))
            return true;
        else
            return false;
    }

    /**
     * Returns the total capacity, not the free space, of the internal data partition as block
     * count times block size. The product is held in a long, so 4,000,000 blocks × 4096 bytes =
     * 16,384,000,000 does not overflow an int.
     */
    private long getDataDirectorySize() {
        File path = Environment.getDataDirectory();
        if (path != null) {
            String filePath = path.getPath();
            StatFs stats = new StatFs(filePath);
            long blockSize = stats.getBlockSize();
            long blockCount = stats.getBlockCount();
            return blockCount * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * Expects the login response fields. coin_balance and nickname may be absent, giving 0 and "".
     * Every other key read here must be present with a non-null value before toString is called on
     * it. The token comes from the capitalised "Token" key but is stored under "token".
     */
    public void fillUserData(HashMap datas) {
        int coin_balance=0;
        if (datas.get("coin_balance")== null){
            coin_balance=0;
        }else {
            coin_balance= Integer.parseInt(datas.get("coin_balance").toString());
        }
        loginUser.setToken(datas.get("Token").toString());
        loginUser.setUsername((datas.get("nickname")==null)?"":datas.get("nickname").toString());
        loginUser.setNickName(loginUser.getUsername());
        loginUser.setMobile(datas.get("mobile").toString());
        loginUser.setAvatar(datas.get("headimg").toString());
        loginUser.setUid(datas.get("user_id").toString());
        loginUser.setEmail(datas.get("email").toString());
        loginUser.setSex(Integer.parseInt(datas.get("sex").toString()));
        // parseBoolean yields true only for "true" in any letter case; for example, "1" becomes
        // false.
        loginUser.setIs_vip(Boolean.parseBoolean(datas.get("is_vip").toString()));
        loginUser.setVip_auth_status(Integer.parseInt(datas.get("vip_auth_status").toString()));
        loginUser.setIs_email_auth(Boolean.parseBoolean(datas.get("is_email_auth").toString()));
        loginUser.setProvince(datas.get("province").toString());
        loginUser.setCity(datas.get("city").toString());
        loginUser.setArea(datas.get("area").toString());
        loginUser.setBirth(datas.get("birth").toString());
        loginUser.setCoin_balance(coin_balance);
        SharedPreferences sharedPreferences = getSharedPreferences("user_info", Activity.MODE_PRIVATE);

        // Writes the same keys that onCreate reads, except username, which onCreate rebuilds from
        // "nickname". coin_balance is saved from the local value parsed above.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", loginUser.getToken());
        editor.putString("nickname", loginUser.getNickName());
        editor.putString("mobile", loginUser.getMobile());
        editor.putString("headimg", loginUser.getAvatar());
        editor.putString("user_id", loginUser.getUid());
        editor.putString("email", loginUser.getEmail());
        editor.putInt("sex", loginUser.getSex());
        editor.putBoolean("is_vip", loginUser.is_vip());
        editor.putInt("vip_auth_status", loginUser.getVip_auth_status());
        editor.putBoolean("is_email_auth", loginUser.is_email_auth());
        editor.putString("province", loginUser.getProvince());
        editor.putString("city", loginUser.getCity());
        editor.putString("area", loginUser.getArea());
        editor.putString("birth", loginUser.getBirth());
        editor.putInt("coin_balance", coin_balance);
        // commit writes synchronously, so the profile is on disk by the time this method returns.
        editor.commit();
    }

    /**
     * An inner class, so each instance is tied to this application. showShare passes it to the
     * dialog as the customize callback.
     */
    public class ShareContentCustomizeDemo implements ShareContentCustomizeCallback {

        @Override
        public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
            // Only the WeChat friends platform is changed; every other platform keeps the share
            // type the dialog chose.
            if (Wechat.NAME.equals(platform.getName())) {
                // 微信以网页形式分享
                paramsToShare.setShareType(Platform.SHARE_WEBPAGE);
            }
        }
    }

    /**
     * A null title falls back to the app name. titleUrl serves as the title link, the shared url
     * and the site url, and content is both the text and the comment. imageUrl is passed both as a
     * single image and as a one-element array. oks.show is given the application context, not an
     * activity.
     */
    public void showShare(String title, String content, String titleUrl, String imageUrl) {
        if (title==null){
            title = getString(R.string.app_name);
        }
        final OnekeyShare oks = new OnekeyShare();
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeDemo());
        // 关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题
        oks.setTitle(title);
        // titleUrl是标题的网络链接
        oks.setTitleUrl(titleUrl);
        // text是分享文本
        oks.setText(content);
        oks.setImageUrl(imageUrl);
        oks.setImageArray(new String[]{imageUrl});
        // url是分享的链接
        oks.setUrl(titleUrl);
        // comment是我对这条分享的评论
        oks.setComment(content);
        // site是分享此内容的网站名称
        oks.setSite(title);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(titleUrl);
        // 启动分享
        oks.show(SApplication.this);
    }

}
