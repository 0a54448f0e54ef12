/*
 * Lets the signed-in user edit nickname, signature, sex, avatar and background picture, then save
 * them to the server. findViewByIDS fills the form from the stored login user and seeds headPic
 * and pic with its current image URLs. Picking an image runs through a permission check, an action
 * sheet, a camera or gallery activity result, then an upload whose returned URL replaces headPic
 * or pic depending on pictype. Tapping save sends all current values through
 * NetworkUtils.user_modify, and the handler stores the returned user and closes the screen.
 */
package com.dorsarex.music.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.bean.UserInfo;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.network.NetworkUtils;
import com.dorsarex.music.network.base.ZsOkHttpCallBack;
import com.dorsarex.music.network.base.ZsOkHttpUtils;
import com.dorsarex.music.permission.PermissionsActivity;
import com.dorsarex.music.permission.PermissionsChecker;
import com.dorsarex.music.utils.DensityUtils;
import com.dorsarex.music.utils.ImageUploadUtil;
import com.dorsarex.music.utils.ImageUtil;
import com.dorsarex.music.utils.StatusBarUtil;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.ToastUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.ActionSheet;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.HashMap;

import okhttp3.Call;

public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Camera and storage read are checked together before either image source is offered, so
	 * lacking either one routes the user to the permission screen.
	 */
	static final String[] PERMISSIONS = new String[] { Manifest.permission.CAMERA,
			Manifest.permission.READ_EXTERNAL_STORAGE};
	private TextView Top_Tv_right;
	private RelativeLayout rl_changebackground;
	private ImageView iv_changeheadpic, iv_background;
	private CircleImageView iv_head;
	private EditText et_nickname, et_signature;
	private TextView tv_sex;

	/**
	 * Action sheet labels, added in this order; the sheet listener acts only on which values equal
	 * to TAKE_PHOTO or CHOOSE_PHOTO, and any other value does nothing.
	 */
	protected String[] items = new String[] {  "拍照", "我的相册"};
	protected final int TAKE_PHOTO = 1;
	protected final int CHOOSE_PHOTO = 2;
	/**
	 * Message code passed to user_modify and matched by the handler's switch, so the two must stay
	 * equal.
	 */
	protected final int MODITY = 0;
	/**
	 * Image to upload; set by the sheet listener before the camera starts, or by onActivityResult
	 * from the gallery URI, and read by doSendThread.
	 */
	protected File imageFile;
	protected Uri imageUri;
	/**
	 * Sex code sent on save: 2, 1 or 0 from chooseSex's three rows, otherwise the stored user's
	 * value.
	 */
	private Integer sex;
	/**
	 * Image URLs sent on save; they start as the stored user's URLs and are replaced by upload
	 * results, so saving without a new upload resends the old ones.
	 */
	private String pic = "", headPic = "";
	/**
	 * 0 when the avatar control opened the sheet, 1 for the background; doSendThread reads it
	 * after the upload to pick which URL and view to update.
	 */
	private int pictype;
	/**
	 * Request code for the permission screen; onActivityResult has no case for it, so after
	 * granting the user taps the image control again to get the sheet.
	 */
	private final int REQUEST_CODE = 10;
	//权限监测
	private PermissionsChecker mPermissionsChecker;


	/**
	 * 权限检测
	 */
	private void startPermissionsActivity() {
		PermissionsActivity.startActivityForResult(this, REQUEST_CODE, PERMISSIONS);
	}

	@Override
	protected void findViewByIDS() {
		Top_Tv_right = Utils.findViewsById(this, R.id.top_tv_right);
		Top_Tv_right.setOnClickListener(this);
		tv_sex = Utils.findViewsById(this, R.id.editinfo_tv_sex);
		et_nickname = Utils.findViewsById(this, R.id.editinfo_et_nickname);
		et_signature = Utils.findViewsById(this, R.id.editinfo_et_signature);
		rl_changebackground = Utils.findViewsById(this, R.id.editinfo_rl_changebackground);
		iv_changeheadpic = Utils.findViewsById(this, R.id.editinfo_iv_changeheadpic);
		iv_head = Utils.findViewsById(this, R.id.editinfo_iv_head);
		iv_background = Utils.findViewsById(this, R.id.editinfo_iv_background);
		tv_sex.setOnClickListener(this);
		rl_changebackground.setOnClickListener(this);
		iv_changeheadpic.setOnClickListener(this);
		// The rest of this method dereferences the stored login user, so it must be non-null here.
		loginuser = MyApplication.getInstance().readLoginUser();
		et_nickname.setText(loginuser.getName());
		et_signature.setText(loginuser.getSinature());
		tv_sex.setText(loginuser.getSexStr());
		sex = loginuser.getSex();
		if (StringUtils.isNotEmpty(loginuser.getPic())) {
			Glide.with(this).load(loginuser.getPic()).into(iv_head);
		}
		// An empty background URL falls back to the bundled drawable, while an empty avatar URL
		// leaves the layout's image unchanged.
		if (StringUtils.isNotEmpty(loginuser.getBgPic())) {
			Glide.with(this).load(loginuser.getBgPic()).into(iv_background);
		}else{
			iv_background.setImageResource(R.drawable.wd_bj_icon_01);
		}
		// Seeded here so doSendData sends the existing URLs when no new image has been uploaded.
		headPic = loginuser.getPic();
		pic = loginuser.getBgPic();

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//设置沉浸式状态栏
		StatusBarUtil.transparencyBar(this);
		setContentView(R.layout.activity_editinfo);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.top_tv_right://点击保存修改的数据
				doSendData();
				break;
			case R.id.editinfo_iv_changeheadpic:
				// A new checker on each tap; pictype is set only when permissions are present,
				// right before the sheet, so the later upload knows its target.
				mPermissionsChecker = new PermissionsChecker(this);
				// 缺少权限时, 进入权限配置页面
				if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
					startPermissionsActivity();
				} else {
					pictype = 0;
					showActionSheetDialog(items);
				}
				break;
			case R.id.editinfo_rl_changebackground:
				mPermissionsChecker = new PermissionsChecker(this);
				// 缺少权限时, 进入权限配置页面
				if (mPermissionsChecker.lacksPermissions(PERMISSIONS)) {
					startPermissionsActivity();
				} else {
					pictype = 1;
					showActionSheetDialog(items);
				}
				break;
			case R.id.editinfo_tv_sex:
				chooseSex();
				break;
		}
	}

	private void doSendData() {
		// The reminder toast shows only when all five values are empty; otherwise every field is
		// sent as it stands, changed or not, tagged with MODITY so the handler can match the
		// reply.
		if (StringUtils.isEmpty(et_nickname.getText().toString())&&StringUtils.isEmpty(et_signature.getText().toString())&&
				StringUtils.isEmpty(tv_sex.getText().toString())&&StringUtils.isEmpty(headPic)&&StringUtils.isEmpty(pic)) {
			ToastUtils.shortToast(mContext, "请至少做一项修改~");
		} else {
			NetworkUtils.user_modify(mContext, loginuser.getId(), et_nickname.getText().toString(), sex,headPic,pic,
					et_signature.getText().toString(), loginuser.getSysToken(), MODITY, handler);
		}
	}
	/**
	 * 选择性别
	 */
	private void chooseSex() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				EditInfoActivity.this.finish();
			}
		};
		// The dialog is shown first, then sized, then its window content is swapped for the custom
		// layout whose rows are looked up below.
		final AlertDialog sexDialog = new AlertDialog.Builder(this).create();
		sexDialog.show();
		setDialogWindowAttr(sexDialog, mContext);
		sexDialog.getWindow().setContentView(R.layout.dialog_choose_sex);
		sexDialog.getWindow().findViewById(R.id.dialog_rl_man).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each row shows only its own check mark, colors its label with the theme color,
				// writes its text into tv_sex and sets sex; a background thread sleeps one second
				// and then dismisses the dialog.
				sexDialog.getWindow().findViewById(R.id.dialog_iv_1).setVisibility(View.VISIBLE);
				sexDialog.getWindow().findViewById(R.id.dialog_iv_2).setVisibility(View.GONE);
				sexDialog.getWindow().findViewById(R.id.dialog_iv_3).setVisibility(View.GONE);
				//改变字色
				TextView tv1 = Utils.findViewsById(v, R.id.dialog_sex_tv1);
				tv1.setTextColor(getResources().getColor(R.color.colorTheme));
				//改变性别
				tv_sex.setText("男");
				sex = 2;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							sexDialog.dismiss();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		sexDialog.getWindow().findViewById(R.id.dialog_rl_woman).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexDialog.getWindow().findViewById(R.id.dialog_iv_1).setVisibility(View.GONE);
				sexDialog.getWindow().findViewById(R.id.dialog_iv_2).setVisibility(View.VISIBLE);
				sexDialog.getWindow().findViewById(R.id.dialog_iv_3).setVisibility(View.GONE);
				//改变字色
				TextView tv2 = Utils.findViewsById(v, R.id.dialog_sex_tv2);
				tv2.setTextColor(getResources().getColor(R.color.colorTheme));
				//改变性别
				tv_sex.setText("女");
				sex = 1;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							sexDialog.dismiss();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
		sexDialog.getWindow().findViewById(R.id.dialog_rl_unknow).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sexDialog.getWindow().findViewById(R.id.dialog_iv_1).setVisibility(View.GONE);
				sexDialog.getWindow().findViewById(R.id.dialog_iv_2).setVisibility(View.GONE);
				sexDialog.getWindow().findViewById(R.id.dialog_iv_3).setVisibility(View.VISIBLE);
				//改变字色
				TextView tv3 = Utils.findViewsById(v, R.id.dialog_sex_tv3);
				tv3.setTextColor(getResources().getColor(R.color.colorTheme));
				//改变性别
				tv_sex.setText("保密");
				sex = 0;
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
							sexDialog.dismiss();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}).start();
			}
		});

	}

	/**
	 * 将Dialog设置屏幕宽高
	 * @param dlg
	 * @param ctx
	 */
	public static void setDialogWindowAttr(Dialog dlg, Context ctx) {
		Window window = dlg.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		// Centers the window at a fixed 234 by 200 dp, converted to pixels through DensityUtils
		// against the given context.
		lp.gravity = Gravity.CENTER;
		lp.width = DensityUtils.dp2px(ctx,234);
		lp.height = DensityUtils.dp2px(ctx,200);
		dlg.getWindow().setAttributes(lp);
	}

	protected void showActionSheetDialog(final String[] items) {
		// Every label gets the same shared listener, which tells the items apart only by the which
		// value it receives.
		ActionSheet actionSheet = new ActionSheet(this).builder().setCancelable(false).setCanceledOnTouchOutside(true);
		for (int i = 0; i < items.length; i++) {
			actionSheet.addSheetItem(items[i], ActionSheet.SheetItemColor.Blue , listener);
		}
		actionSheet.show();
	}

	private ActionSheet.OnSheetItemClickListener listener = new ActionSheet.OnSheetItemClickListener() {
		@Override
		public void onClick(int which) {
			switch (which) {
				// A new file is created first and passed to the capture intent, so
				// onActivityResult finds the photo through imageFile.
				case TAKE_PHOTO:
					imageFile = ImageUploadUtil.createImageFile(ImageUploadUtil.CAMERA_SAVEDIR2,
							ImageUploadUtil.createImageName());
					startActivityForResult(ImageUploadUtil.intentImageCapture(imageFile), TAKE_PHOTO);
					break;
				case CHOOSE_PHOTO:
					startActivityForResult(ImageUtil.intentChooseImg(), CHOOSE_PHOTO);
					break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// For both sources a cancelled result does nothing; otherwise the image file is
			// prepared and, when non-null, uploaded.
			case TAKE_PHOTO:
				if (resultCode != RESULT_CANCELED) {
					// The camera path works on the file made by the listener; the null check stops
					// the upload when that file was never created.
					ImageUtil.paizhaocreateImagefile(this, imageFile);
					if (imageFile != null) {
						doSendThread();
					} else {
						ToastUtils.shortToast(this, "图片太大无法上传");
					}
				}
				break;
			case CHOOSE_PHOTO:
				if (resultCode != RESULT_CANCELED) {
					// The picked URI becomes a new file sized against getVmWidth and getVmHeight;
					// a null file stops the upload with a toast.
					imageUri = data.getData();
					Log.e("dev","imageUri="+imageUri+"---width="+getVmWidth()+"---height="+getVmHeight());
					imageFile = MyApplication.getInstance().createimagefile(imageUri, getVmWidth(), getVmHeight());
					if (imageFile != null) {
						doSendThread();
					} else {
						ToastUtils.shortToast(this, "imageFile为空");
					}
				}
				break;

		}

	}



	public void doSendThread(){
		// Uploads imageFile under the form key "image". When the reply's success flag is true, its
		// url goes to headPic or pic by pictype and is loaded into the matching view; a false flag
		// changes nothing, and a request error shows the exception message.
		HashMap<String,File> map = new HashMap<>();
		map.put("image",imageFile);
		ZsOkHttpUtils.upFileLoad(Constants.ServerUrl.uploadImage,map, new ZsOkHttpCallBack() {
			@Override
			public void onSuccess(JSONObject result) {
				Log.e("test","result"+result);
				if(result.getBooleanValue("success")){
					if(pictype==0){
						headPic=result.getString("url");
						Glide.with(getApplicationContext()).load(headPic).into(iv_head);
					}else if(pictype==1){
						pic=result.getString("url");
						Glide.with(getApplicationContext()).load(pic).into(iv_background);
					}
					showPic();
				}
			}

			@Override
			public void onError(Call call, Exception e,int id) {
				Log.e("onError",e.getMessage());
				ToastUtils.shortToast(EditInfoActivity.this,e.getMessage());
			}
		});
	}
	/**
	 * Reminds the user that the upload alone does not change the profile until save is tapped.
	 */
	private void showPic() {
		if (pic!=null) {
			ToastUtils.shortToast(EditInfoActivity.this,"上传成功，记得点击右上角保存哦~");
		} else if (headPic!=null) {
			ToastUtils.shortToast(EditInfoActivity.this,"上传成功，记得点击右上角保存哦~");
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The reply arrives as a JSON string under the bundle key "result" and is parsed
			// before the message code is checked.
			String result = msg.getData().getString("result");
			Log.i("dev-编辑资料", "" + result);
			JSONObject jsonObject = JSON.parseObject(result);
			switch (msg.what) {
				case MODITY:
					boolean success = jsonObject.getBoolean("success");
					// On success the returned user replaces the stored one and loginuser is
					// reloaded from storage; after 500 ms the value 547 is posted on the default
					// EventBus and the screen closes. On failure the server's info text is shown.
					if (success) {
						UserInfo userInfo= JSONObject.parseObject(jsonObject.getString("user"), UserInfo.class);
						MyApplication.getInstance().saveUserInfo(userInfo);
						loginuser = MyApplication.getInstance().readLoginUser();
						ToastUtils.shortToast(mContext, "保存成功");
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								EventBus.getDefault().post(547);
								finish();
							}
						},500);

					} else {
						ToastUtils.shortToast(mContext, jsonObject.getString("info"));
					}
					break;
			}
		}
	};

}
