/*
 * Builds a share popup holding a five-cell grid of share targets and a cancel label, all inflated
 * from one layout and wired up in the constructor. Either constructor inflates the view, looks up
 * the grid and cancel views, initialises ShareSDK, then attaches listeners through bind or
 * bindWithoutDimming; only bind dims the given Activity's window and restores it on dismiss.
 * Tapping cell 0 or 1 sends a title, text, link and image through the ShareSDK QZone or QQ
 * platform and closes the popup, while cells 2 to 4 only show a toast. ShareSDK results reach
 * paListener, which turns them into message codes for handler. handler then picks a toast from the
 * code and, for errors, from platformName, the field onError writes just before posting.
 */
package com.dorsarex.music.views;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListPopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;

import com.dorsarex.music.R;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.listener.OnItemClickListener;
import com.dorsarex.music.ui.adapter.ShareAdapter;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

import java.util.HashMap;
import java.util.List;

/**
 * 显示分享弹窗的类
 */
public class SharePopwindows extends PopupWindow{

    /**
     * Message codes that paListener posts and handler switches on; each code maps to one toast.
     */
    private static final int SHARE_SUCESS = 0;
    private static final int SHARE_ERROR = 1;
    private static final int SHARE_CANCLE = 2;

    //上下文成员变量
    private Context mContext;
    /**
     * The window whose alpha darkenBackground changes; only the two-argument constructor sets it,
     * and the one-argument constructor leaves it null.
     */
    public Activity activity;
    //popWindows弹出的View
    public View view;

    private RecyclerView recyclerView;
    private TextView cancel;

    //登陆的用户
    private UserInfo loginuser;
    //分享出错的平台名
    private String platformName;
    //分享的图标
    private int[] icon = {R.drawable.share_icon1_03,R.drawable.share_icon2_05,
            R.drawable.share_icon3_07,R.drawable.share_icon4_12
            ,R.drawable.share_icon5_13};
    //图标下的字体
    private String[] name = {"QQ空间","QQ","朋友圈","微信好友","新浪微博"};
    //the recyclerview adapter
    private ShareAdapter adapter;

    //用于分享的MigU链接
    private String miguUrl = "http://wm.10086.cn/view/wap/musicindex.do?" +
            "nodeId=7638&cType=sst_client&cid=002101S&ucid=&WT.mc_id=null";

    /**
     * 构造方法
     * @param mContext
     */
    public SharePopwindows(Context mContext){
        // This constructor never sets activity and wires the views with bindWithoutDimming, which never calls
        // darkenBackground, so no background dimming happens on this path.
        this.mContext = mContext;
        //find and bind the view
        view = LayoutInflater.from(mContext).inflate(R.layout.share_popwindows, null);
        // Must run before bind or bindWithoutDimming, which read recyclerView and cancel.
        findViewsByIds(view);

        //ShareSDK初始化
        ShareSDK.initSDK(mContext);

        //为XML中的控件赋值
        bindWithoutDimming();
        //弹窗的基本设定
        setContentView(view);
        // Height follows the inflated content and width spans the parent; ListPopupWindow's
        // WRAP_CONTENT and MATCH_PARENT share their values with ViewGroup.LayoutParams.
        setHeight(ListPopupWindow.WRAP_CONTENT);
        setWidth(ListPopupWindow.MATCH_PARENT);
        // Focusable so the popup takes key input, which lets the back key close it and, on the
        // dimming path, fire the dismiss listener that restores the window.
        setFocusable(true);
        setOutsideTouchable(false);
        // ARGB colour whose alpha byte 0xb0 is 176 of 255 over black, so the background behind the
        // content view is a mostly opaque dark layer.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        //设置动画
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }

    /**
     * 带设置弹窗透明度的构造
     * @param mContext
     */
    public SharePopwindows(Context mContext,Activity activity){
        // Same setup as the one-argument constructor, except that activity is stored and bind is
        // used, so the activity window drops to half alpha as soon as the popup is constructed,
        // before any show call.
        this.mContext = mContext;
        this.activity = activity;
        //find and bind the view
        view = LayoutInflater.from(mContext).inflate(R.layout.share_popwindows, null);
        findViewsByIds(view);

        //ShareSDK初始化
        ShareSDK.initSDK(mContext);

        //为XML中的控件赋值
        bind();
        //弹窗的基本设定
        setContentView(view);
        setHeight(ListPopupWindow.WRAP_CONTENT);
        setWidth(ListPopupWindow.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(false);
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        setBackgroundDrawable(dw);
        //设置动画
        setAnimationStyle(R.style.ActionSheetDialogAnimation);
    }

    /**
     * find the View by ID
     * @param view
     */
    private void findViewsByIds(View view){
        // Both lookups are kept in fields because bind and bindWithoutDimming read them; calling
        // either of those first would find them null.
        recyclerView = Utils.findViewsById(view,R.id.share_pop_recycler);
        cancel = Utils.findViewsById(view,R.id.share_pop_tv_cancle);
    }

    /**
     * 为控件设置监听
     */
    private void bind(){
        //show the recyclerview
        adapter = new ShareAdapter(mContext,icon,name);
        //支持Gridview的Recyclerview布局创建
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        //添加删除图标的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //绑定布局器和数据
        recyclerView.setAdapter(adapter);

        //调暗弹窗后面的背景
        darkenBackground(0.5f);

        //监听Recyclerview的点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            // With a 3-column GridLayoutManager and five entries, positions 0 to 2 fill the first
            // row and positions 3 and 4 the second.
            @Override
            public void onItemClick(int position) {
                // Title and text are set for every position, but only the two platform branches
                // add the link and image, so for positions 2 to 4 the params are built and never
                // sent.
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("Guts Music");
                sp.setText("你收到一条新的分享~");
                if(position == 0){
                    sp.setTitleUrl(miguUrl); // 标题的超链接
                    sp.setImageUrl(Constants.ServerUrl.share_qq_applogo);
                    // The platform is looked up by its NAME constant, and the listener is set
                    // before share so the result reaches paListener.
                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    qzone.setPlatformActionListener(paListener); // 设置分享事件回调
// 执行图文分享
                    qzone.share(sp);
                    // Dismissed as soon as share returns, without waiting for the callback; the
                    // result still reaches handler because paListener and handler are fields of
                    // this popup, and the dismissal also fires the dismiss listener that restores
                    // the window alpha.
                    dismiss();//消除弹窗
                }else if(position == 1){
                    sp.setTitleUrl(miguUrl); // 标题的超链接
                    sp.setImageUrl(Constants.ServerUrl.share_qq_applogo);
                    // Same flow as position 0, but through the QQ.NAME platform.
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(paListener); // 设置分享事件回调
// 执行图文分享
                    qq.share(sp);
                    dismiss();//消除弹窗
                }else if(position == 2){
                    // Positions 2 to 4 only show a toast and leave the popup open.
                    ToastUtils.shortToast(mContext,"此功能后续开放~");
                }else if(position == 3){
                    ToastUtils.shortToast(mContext,"此功能后续开放~");
                }else if(position == 4){
                    ToastUtils.shortToast(mContext,"此功能后续开放~");
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                darkenBackground(1.0f);
                dismiss();
            }
        });

        //为dismiss事件设置监听器
        setOnDismissListener(new OnDismissListener() {
            // Returns the activity window to full alpha after any dismissal, whether it comes from
            // an item tap, the cancel label or the back key.
            @Override
            public void onDismiss() {
                darkenBackground(1.0f);
            }
        });
    }

    /**
     * 为控件设置监听
     */
    private void bindWithoutDimming(){
        //show the recyclerview
        adapter = new ShareAdapter(mContext,icon,name);
        //支持Gridview的Recyclerview布局创建
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));
        //添加删除图标的动画
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        //绑定布局器和数据
        recyclerView.setAdapter(adapter);

        //监听Recyclerview的点击事件
        adapter.setOnItemClickListener(new OnItemClickListener() {
            // Same position branches as in bind; the only difference is that nothing on this path
            // touches the window alpha.
            @Override
            public void onItemClick(int position) {
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle("Guts Music");
                sp.setText("你收到一条新的分享~");
                if(position == 0){
                    sp.setTitleUrl(miguUrl); // 标题的超链接
                    sp.setImageUrl(Constants.ServerUrl.share_qq_applogo);
                    Platform qzone = ShareSDK.getPlatform(QZone.NAME);
                    qzone.setPlatformActionListener(paListener); // 设置分享事件回调
// 执行图文分享
                    qzone.share(sp);
                    dismiss();//消除弹窗
                }else if(position == 1){
                    sp.setTitleUrl(miguUrl); // 标题的超链接
                    sp.setImageUrl(Constants.ServerUrl.share_qq_applogo);
                    Platform qq = ShareSDK.getPlatform(QQ.NAME);
                    qq.setPlatformActionListener(paListener); // 设置分享事件回调
// 执行图文分享
                    qq.share(sp);
                    dismiss();//消除弹窗
                }else if(position == 2){
                    ToastUtils.shortToast(mContext,"此功能后续开放~");
                }else if(position == 3){
                    ToastUtils.shortToast(mContext,"此功能后续开放~");
                }else if(position == 4){
                    ToastUtils.shortToast(mContext,"此功能后续开放~");
                }
            }
        });

        // Only dismisses; no dismiss listener is registered on this path, so there is no alpha to
        // restore.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * 分享时调用的内容
     */
    private void ShowShare() {
        // Uses OnekeyShare's own chooser instead of the grid, filled with fixed sample values;
        // show opens the library's GUI with mContext.
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

        // title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
        oks.setTitle("标题");
        // titleUrl是标题的网络链接，仅在人人网和QQ空间使用
        oks.setTitleUrl("http://sharesdk.cn");
        // text是分享文本，所有平台都需要这个字段
        oks.setText("我是分享文本");
        oks.setImageUrl("http://f1.sharesdk.cn/imgs/2014/02/26/owWpLZo_638x960.jpg");
        // url仅在微信（包括好友和朋友圈）中使用
        oks.setUrl("http://sharesdk.cn");
        // comment是我对这条分享的评论，仅在人人网和QQ空间使用
        oks.setComment("我是测试评论文本");
        // site是分享此内容的网站名称，仅在QQ空间使用
        oks.setSite("ShareSDK");
        // siteUrl是分享此内容的网站地址，仅在QQ空间使用
        oks.setSiteUrl("http://sharesdk.cn");

        // 启动分享GUI
        oks.show(mContext);
    }

    /**
     * 判断是否安装微信的方法
     * @param context
     * @return
     */
    public static boolean isWeixinAvilible(Context context) {
        // Flag 0 asks for basic package info only; the loop compares each package name exactly and
        // returns true on the first match, or false if the list is null or has no match.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    //判断是否安装QQ空间
    public static boolean isQZoneAvilible(Context context) {
        // Same linear scan as isWeixinAvilible against a different fixed package name; its cost
        // grows with the number of installed packages.
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    // 设置弹窗后面窗口的透明度
    private void darkenBackground(Float alpha) {
        // Reads the current attributes and changes alpha, and only setAttributes applies the
        // change; 0.5 halves the opacity of the whole activity window and 1.0 restores it.
        // activity must be set, which only the two-argument constructor does.
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.alpha = alpha;
        // The flag is added on each call, including the 1.0 restore, and nothing here clears it.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setAttributes(lp);
    }

    // 执行分享后的回调方法
    // 执行分享事件回调
    PlatformActionListener paListener = new PlatformActionListener() {
        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            // The int argument is ShareSDK's action code; success and cancel ignore it.
            handler.sendEmptyMessage(SHARE_SUCESS);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            // platformName is written before the message is posted so handleMessage reads the
            // failing platform's name; the log joins the int code and the name, so code 9 on "QQ"
            // logs "9QQ".
            platformName = platform.getName();
            Log.e("分享錯誤碼",i+platform.getName());
            handler.sendEmptyMessage(SHARE_ERROR);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            handler.sendEmptyMessage(SHARE_CANCLE);
        }
    };

    //回调线程切换UI线程并出现信息提示
    Handler handler = new Handler(new Handler.Callback() {
        // Handler(Callback) without a Looper binds to the Looper of the thread that constructs
        // this popup, so construction needs a thread with a Looper, normally the UI thread, and
        // the toasts appear on that thread.
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what){
                case SHARE_SUCESS:
                    ToastUtils.shortToast(mContext,"分享成功");
                    break;
                // Only the names "Wechat", "WechatMoments" and "QZone" lead to a toast; any other
                // platform name falls through and shows nothing.
                case SHARE_ERROR:
                    //判断错误来源
                    if(platformName.equals("Wechat") || platformName.equals("WechatMoments")){
                        boolean isInstallWeixin = isWeixinAvilible(mContext);
                        if (isInstallWeixin){
                            ToastUtils.shortToast(mContext,"分享错误");
                        }else{
                            ToastUtils.shortToast(mContext,"该手机尚未安装微信，请先安装微信");
                        }
                    }else if(platformName.equals("QZone")){
                        // A failed QZone share first checks for a fixed installed package: if it
                        // is present the toast is a generic error, and if it is missing the toast
                        // asks the user to install the app.
                        boolean isInstallQZone = isQZoneAvilible(mContext);
                        if (isInstallQZone){
                            ToastUtils.shortToast(mContext,"分享错误");
                        }else{
                            ToastUtils.shortToast(mContext,"该手机尚未安装QQ，请先安装QQ");
                        }
                    }
                    break;
                case SHARE_CANCLE:
                    ToastUtils.shortToast(mContext,"分享取消");
                    break;
            }
            // Returning false lets Handler go on to its own handleMessage, which does nothing here
            // because handler is not subclassed.
            return false;
        }
    });

}
