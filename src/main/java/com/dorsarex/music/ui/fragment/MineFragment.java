/*
 * Shows the "mine" tab: the saved user's profile, or a login prompt when no user is saved, plus
 * rows that open other screens. The loginuser field is reread from MyApplication before each use,
 * and changeUI redraws visibility, icons and text from it and sets Constants.isVIP. Event 544,
 * when the SDK environment code is "0", starts checkBJHY on a worker thread. Its Result reaches
 * handler branch 0, where code "300002" against a local member leads to postData_cancelMember. The
 * server reply comes back to branch 1, which saves the user as a non-member, redraws and posts 99
 * on EventBus. EventBus registration starts in initView and ends in onDestroy.
 */
package com.dorsarex.music.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseFragment;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.ui.activity.AboutUsActivity;
import com.dorsarex.music.ui.activity.EditInfoActivity;
import com.dorsarex.music.ui.activity.FeedBackActivity;
import com.dorsarex.music.ui.activity.JoinVipActivity;
import com.dorsarex.music.ui.activity.LocalMusicActivity;
import com.dorsarex.music.ui.activity.LoginActivity;
import com.dorsarex.music.ui.activity.MyCollectRingActivity;
import com.dorsarex.music.ui.activity.MyCurrentRingActivity;
import com.dorsarex.music.ui.activity.MyDownloadActivity;
import com.dorsarex.music.ui.activity.SettingActivity;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

//我的标签页
public class MineFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Same value as the handler branch that reads the cancel reply and as the 1 passed to
     * NetworkUtils.user_cancel_member.
     */
    private static final int CANCELMEMBER = 1;

    private TextView tv_top_title;
    /**
     * Hidden in initView, so the top bar shows only the title.
     */
    private RelativeLayout rl_top_back;

    //先定义页面所涉及到的UI组件
    private ImageView iv_viplevels;//会员标识图标
    private ImageView iv_sex;//性别图标
    //头像
    private CircleImageView iv_head;
    //昵称
    private TextView tv_nickname;
    //个性签名
    private TextView tv_signature;
    //VIP会员状态
    private TextView tv_vip_state;
    //编辑个人信息
    private RelativeLayout rl_editinfo;
    //开通会员
    private RelativeLayout rl_joinvip;
    //意见反馈
    private RelativeLayout rl_feedback;
    //关于我们
    private RelativeLayout rl_aboutus;
    //设置
    private RelativeLayout rl_setting;

    //背景
    private ImageView iv_background;

    //底部功能按钮
    //收藏
    private RelativeLayout rl_collect;
    //历史铃声
    private RelativeLayout rl_ringtones;
    //下载
    private RelativeLayout rl_download;
    //本地音乐
    private RelativeLayout rl_loacl_music;

    //未登录的时候 显示的跳转组件
    private LinearLayout ll_tologin;
    //登录后显示的组件
    private LinearLayout ll_userinfo;

    //判断是否已入会
    private Integer isMember = null;

    /**
     * Built without a Looper argument, so it binds to the looper of the thread that constructs the
     * fragment. Messages posted from checkBJHY's worker thread are handled there. Branch 0
     * receives an SDK Result as obj. Branch 1 receives the server reply as a string in the data
     * bundle.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                //SDK会员查询结果
                case 0:
                    // checkBJHY puts the Result here through obtainMessage(0, qureyResult).
                    Result result = (Result) msg.obj;
                    Log.i("dev-checkBJHY", result.toString());

                    // Reread because the saved user may have changed since the field was last
                    // filled, and the comparison below must use the current state.
                    loginuser = MyApplication.getInstance().readLoginUser();

                    // Only code "300002" leads to any action; every other code leaves both local
                    // and server state as they are.
                    String code = result.getResCode();
                    if ("300002".equals(code)) {
                        // isMember is an Integer, so equals compares values. A local status of 1
                        // is not equal and triggers the cancel call, while a local 0 skips it, so
                        // an already non-member user causes no repeated server request.
                        isMember = 0;
                        //SDK查询出来不是会员 且 本地用户信息的会员状态不是非会员时 才执行这个操作
                        if (!isMember.equals(loginuser.getIsMember())) {
                            //执行服务器 取消会员的操作
                            postData_cancelMember();
                        }
                    }
                    break;
                //服务器取消会员
                case 1:
                    // The reply is read from the data bundle under "result", not from obj; the ""
                    // + concatenation lets a null reply log as "null".
                    String sss = msg.getData().getString("result");
                    Log.i("dev-取消会员", "" + sss);

                    // The reply's "success" flag alone decides whether local state is changed.
                    JSONObject jsonResult = JSON.parseObject(sss);
                    //接口处理返回值true
                    boolean success = jsonResult.getBoolean("success");
                    //服务器取消成功后 改变UI
                    if (success) {
                        //服务器中保存的用户状态已改变，所以本地也将用户信息中的会员状态改变
                        loginuser.setIsMember(0);
                        // Must be saved before changeUI, because changeUI rereads the user from
                        // MyApplication rather than using this field; reversing the order would
                        // redraw the old member status.
                        MyApplication.getInstance().saveUserInfo(loginuser);
                        //同时改变UI
                        changeUI();
                        //切换会员状态 告诉其他需要改变UI的页面
                        EventBus.getDefault().post(99);
                    }
                    break;
            }
        }
    };


    @Override
    protected void initData() {

    }

    public static MineFragment newInstance() {
        // A new instance on every call, so no fragment outlives the activity that hosts it.
        return new MineFragment();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view; container
        // is still passed so layout params are resolved.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        // Views are bound here, before onResume calls changeUI on them.
        initView(view);
        return view;
    }

    //初始化UI组件
    private void initView(View view) {
        // onCreateView can run again when the view is recreated, and registering the same
        // subscriber twice makes EventBus throw, hence the check.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        tv_top_title = Utils.findViewsById(view, R.id.top_tv_title);
        rl_top_back = Utils.findViewsById(view, R.id.top_rl_back);

        iv_viplevels = Utils.findViewsById(view, R.id.mine_iv_viplevels);
        iv_sex = Utils.findViewsById(view, R.id.mine_iv_sex);
        iv_head = Utils.findViewsById(view, R.id.mine_iv_head);
        tv_nickname = Utils.findViewsById(view, R.id.mine_tv_nickname);
        tv_signature = Utils.findViewsById(view, R.id.mine_tv_signature);
        tv_vip_state = Utils.findViewsById(view, R.id.mine_tv_vip_state);
        rl_editinfo = Utils.findViewsById(view, R.id.mine_rl_editinfo);
        rl_joinvip = Utils.findViewsById(view, R.id.mine_rl_joinvip);
        rl_feedback = Utils.findViewsById(view, R.id.mine_rl_feedback);
        rl_aboutus = Utils.findViewsById(view, R.id.mine_rl_aboutus);
        rl_setting = Utils.findViewsById(view, R.id.mine_rl_setting);

        rl_collect = Utils.findViewsById(view, R.id.mine_rl_sc);
        rl_ringtones = Utils.findViewsById(view, R.id.mine_rl_ls);
        rl_download = Utils.findViewsById(view, R.id.mine_rl_xz);
        rl_loacl_music = Utils.findViewsById(view, R.id.mine_rl_bdyy);

        ll_userinfo = Utils.findViewsById(view, R.id.mine_ll_userinfo);
        ll_tologin = Utils.findViewsById(view, R.id.mine_ll_tologin);

        //对组件进行监听
        rl_editinfo.setOnClickListener(this);
        rl_joinvip.setOnClickListener(this);
        rl_feedback.setOnClickListener(this);
        rl_aboutus.setOnClickListener(this);
        rl_setting.setOnClickListener(this);

        rl_collect.setOnClickListener(this);
        rl_ringtones.setOnClickListener(this);
        rl_download.setOnClickListener(this);
        rl_loacl_music.setOnClickListener(this);

        ll_tologin.setOnClickListener(this);

        tv_top_title.setText("我的");
        rl_top_back.setVisibility(View.GONE);
        // Border stays transparent until changeUI loads a profile picture.
        iv_head.setBorderColor(getResources().getColor(R.color.transparent));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn on every resume, so a login, logout or profile edit saved by another screen
        // shows when the user returns.
        changeUI();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //开通会员
            case R.id.mine_rl_joinvip:
                Intent intent_joinvip = new Intent(getActivity(), JoinVipActivity.class);
                startActivity(intent_joinvip);
                break;
            //意见反馈
            case R.id.mine_rl_feedback:
                Intent intent_feedback = new Intent(getActivity(), FeedBackActivity.class);
                startActivity(intent_feedback);
                break;
            //关于我们
            case R.id.mine_rl_aboutus:
                Intent intent_aboutus = new Intent(getActivity(), AboutUsActivity.class);
                startActivity(intent_aboutus);
                break;
            //设置
            case R.id.mine_rl_setting:
                Intent intent_setting = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent_setting);
                break;
            //去登录
            case R.id.mine_ll_tologin:
                Intent intent_login = new Intent(getActivity(), LoginActivity.class);
                startActivity(intent_login);
                break;
            //编辑个人信息
            case R.id.mine_rl_editinfo:
                Intent intent_edit = new Intent(getActivity(), EditInfoActivity.class);
                startActivity(intent_edit);
                break;
            //我的收藏
            case R.id.mine_rl_sc:
                // Collection needs a saved user. Without one, a toast is shown and LoginActivity
                // is started with request code 888, so onActivityResult can continue to the
                // collection after login.
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser != null) {
                    startActivity(new Intent(getActivity(), MyCollectRingActivity.class));
                } else {
                    ToastUtils.shortToast(getActivity(), "请先登录~");
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 888);
                }
                break;
            //历史铃声
            case R.id.mine_rl_ls:
                Intent intent_history = new Intent(getActivity(), MyCurrentRingActivity.class);
                startActivity(intent_history);
                break;
            //我的下载
            case R.id.mine_rl_xz:
                loginuser = MyApplication.getInstance().readLoginUser();
                if (loginuser != null) {
                    startActivity(new Intent(getActivity(), MyDownloadActivity.class));
                } else {
                    ToastUtils.shortToast(getActivity(), "请先登录~");
                    // Same pattern as the collection row, with request code 887 selecting the
                    // download page on return.
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 887);
                }
                break;
            //本地音乐
            case R.id.mine_rl_bdyy:
                Intent intent_loacl_music = new Intent(getActivity(), LocalMusicActivity.class);
                startActivity(intent_loacl_music);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Either the request code or the result code may match. The user is reread, and the target
        // page opens only if login saved one. Backing out of login leaves readLoginUser returning
        // null, so nothing starts.
        if (requestCode == 888 || resultCode == 888) {
            loginuser = MyApplication.getInstance().readLoginUser();
            if (loginuser != null) {
                startActivity(new Intent(getActivity(), MyCollectRingActivity.class));
            }
        } else if (requestCode == 887 || resultCode == 887) {
            loginuser = MyApplication.getInstance().readLoginUser();
            if (loginuser != null) {
                startActivity(new Intent(getActivity(), MyDownloadActivity.class));
            }
        }
    }

    /**
     * event改变UI的消息
     *
     * @param info 改变UI的标识
     */
    public void onEventMainThread(Integer info) {

        // EventBus calls this on the main thread for every posted Integer, which is unboxed for
        // the switch. 545 and 546 redraw and repost 99, 547 only redraws, and 544 depends on SDK
        // init. This fragment also receives its own 99, which matches no case and does nothing.
        switch (info) {
            case 545:
                changeUI();
                EventBus.getDefault().post(99);//切换会员状态 告诉其他需要改变UI的页面
                break;
            case 546:
                changeUI();
                EventBus.getDefault().post(99);
                break;

            case 544:
                //SDK环境初始化成功时 先查询会员状态，否则直接刷新UI
                if ("0".equals(Constants.SDKResultCode.initCmmEnv_code)) {
                    // This path does not redraw directly. The UI changes here only if the server
                    // cancel succeeds in handler branch 1; otherwise the next onResume redraws.
                    checkBJHY();
                } else {
                    changeUI();
                    EventBus.getDefault().post(99);
                }
                break;

            case 547:
                changeUI();
                break;
        }

    }

    private void postData_cancelMember() {
        //获取 个人信息
        loginuser = MyApplication.getInstance().readLoginUser();

        // Sends the user's id and sysToken with handler and 1; the reply is handled in handler
        // branch 1.
        NetworkUtils.user_cancel_member(getActivity(), loginuser.getId(), loginuser.getSysToken(), 1, handler);
    }

    //查询会员状态的方法
    private void checkBJHY() {
        // Runs the SDK query off the calling thread; the Result is handed back through handler so
        // views are touched on the handler's thread.
        new Thread() {
            @Override
            public void run() {
                Result qureyResult = UserManagerInterface.qureyBjhy(getActivity());
                handler.obtainMessage(0, qureyResult).sendToTarget();
            }
        }.start();
    }

    //改变登录后 UI的方法
    private void changeUI() {
        //先读取保存的用户信息
        loginuser = MyApplication.getInstance().readLoginUser();
        // A null user means nothing is saved, and the else branch shows the login prompt instead
        // of the profile.
        if (loginuser != null) {
            ll_tologin.setVisibility(View.GONE);
            ll_userinfo.setVisibility(View.VISIBLE);
            rl_editinfo.setVisibility(View.VISIBLE);
            iv_viplevels.setVisibility(View.VISIBLE);
            iv_sex.setVisibility(View.VISIBLE);

            //设置性别图标   1女，2男，其他不显示

            if (loginuser.getSex() == 1) {//女
                iv_sex.setImageResource(R.drawable.wd_nv_icon_06);
            } else if (loginuser.getSex() == 2) {//男
                iv_sex.setImageResource(R.drawable.wd_nan_icon_06);
            } else {
                iv_sex.setVisibility(View.GONE);
            }
            //设置会员状态文字和图标
            if (loginuser.getIsMember() == 1) {
                iv_viplevels.setImageResource(R.drawable.wd_vip2_icon_03);
                tv_vip_state.setText("已开通");
            } else {
                iv_viplevels.setImageResource(R.drawable.wd_vip2_icon_07);
                tv_vip_state.setText("立即开通享特权");
            }
            //设置昵称
            tv_nickname.setText(loginuser.getName());
            //设置个性签名
            if (StringUtils.isNotEmpty(loginuser.getSinature())) {
                tv_signature.setText("个性签名：" + loginuser.getSinature());
            } else {
                tv_signature.setText("");
            }
            //设置头像
            if (StringUtils.isNotEmpty(loginuser.getPic())) {
                // Glide loads the image asynchronously. With an empty picture URL the head keeps
                // whatever image and border it already had.
                Glide.with(this).load(loginuser.getPic()).into(iv_head);
                iv_head.setBorderColor(getResources()
                        .getColor(R.color.mine_iv_head_pic_border));
            }
            // isVIP changes only for 0 or 1. For example, isMember 2 shows the non-member text but
            // leaves Constants.isVIP at its previous value.
            if (loginuser.getIsMember() == 0) {
                Constants.isVIP = 0;
            } else if (loginuser.getIsMember() == 1) {
                Constants.isVIP = 1;
            }
        } else {
            ll_tologin.setVisibility(View.VISIBLE);
            ll_userinfo.setVisibility(View.GONE);
            rl_editinfo.setVisibility(View.GONE);
            iv_viplevels.setVisibility(View.GONE);
            iv_sex.setVisibility(View.GONE);

            iv_head.setImageResource(R.drawable.mrtx_03);
            iv_head.setBorderColor(getResources().getColor(R.color.transparent));
            tv_vip_state.setText("立即开通享特权");
            // A logged-out state always forces the global flag to 0.
            Constants.isVIP = 0;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Registration spans from the first initView to onDestroy, across view recreations; this
        // check pairs with the one in initView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
}
