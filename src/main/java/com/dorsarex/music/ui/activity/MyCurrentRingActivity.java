/*
 * Shows the device's current default ringtone, notification and alarm sounds, plus the cailing
 * returned by RingbackManagerInterface.getDefaultCrbt, and lets the user preview each one or open
 * a screen to change it. onResume fills in names and durations from RingtoneManager and starts a
 * background query; its CrbtListRsp is handed to handler_sdk on the main thread to fill the
 * cailing row. Each of the four rows keeps a play-state int (-1, 0, 1, 2) that onClick, the
 * completion listener set by listen, onEventMainThread, resetPlay and onPause move between.
 * Starting a device-sound preview posts an EventBus event, while the cailing preview starts
 * MusicPlayService with its address; pause and resume go through the shared music object.
 */
package com.dorsarex.music.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.CrbtListRsp;
import com.cmsc.cmmusic.common.data.ToneInfo;
import com.dorsarex.music.MyApplication;
import com.dorsarex.music.R;
import com.dorsarex.music.base.BaseActivity;
import com.dorsarex.music.constant.Constants;
import com.dorsarex.music.constant.MusicControl;
import com.dorsarex.music.constant.RingTypeConstants;
import com.dorsarex.music.service.MusicPlayService;
import com.dorsarex.music.utils.DensityUtils;
import com.dorsarex.music.utils.StringUtils;
import com.dorsarex.music.utils.Utils;
import com.dorsarex.music.views.DownProgressView;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Iterator;
import java.util.List;

public class MyCurrentRingActivity extends BaseActivity implements View.OnClickListener{
	private TextView Top_Tv_title;
	private TextView tv_ringtone_name,tv_ringtone_time,tv_notification_name,tv_notification_time,tv_alarm_name,tv_alarm_time,tv_cailing_name,tv_cailing_time;
	private RelativeLayout rl_ringtone,rl_notification,rl_alarm,rl_setring,rl_cailing_info;
	private DownProgressView dv_ringtone,dv_notification,dv_alarm;//播放进度
	private ImageView iv_ringtone_play,iv_notification_play,iv_alarm_play,iv_setring_play;
	/**
	 * Shared playback control read from MyApplication in findViewByIDS; onClick calls its onPause
	 * and onContinue, and resetPlay and onPause call onReset.
	 */
	private MusicControl music;
	/**
	 * Path_cailing holds the preview address from the last cailing query that returned type 1, and
	 * is set to an empty string on every other outcome, which turns the cailing play button into a
	 * no-op; cailing_singerName is set only when that query returns a non-empty singer.
	 */
	private String Path_ringtone,Path_notification,Path_alarm,Path_cailing,cailing_singerName;
	private MyApplication application;
	boolean isrun;
	private int progress;
	/**
	 * Length in milliseconds of the player created by doPlay.
	 */
	private long duration;
	private final int DOPLAY=0;
	private int isPlay_ring=-1;//音乐播放状态 0表示准备状态 1表示播放 2表示暂停
	/**
	 * Same -1/0/1/2 encoding as isPlay_ring, one field per row; -1 means the row has not been
	 * started since the last reset.
	 */
	private int isPlay_notifi=-1;
	private int isPlay_alarm=-1;
	private int isPlay_setring=-1;
	/**
	 * Assigned only by logDefaultRingtone.
	 */
	private RingtoneManager ringtoneManager;
	@Override
	protected void findViewByIDS() {
		// Guarded because EventBus throws when an already-registered subscriber registers again;
		// onDestroy undoes this.
		if(!EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().register(this);
		
		Top_Tv_title=Utils.findViewsById(this, R.id.top_tv_title);
		Top_Tv_title.setText("我的当前铃声");
		
		tv_ringtone_name=Utils.findViewsById(this, R.id.mycurrentring_tv_ringtone_name);
		tv_ringtone_time=Utils.findViewsById(this, R.id.mycurrentring_tv_ringtone_time);
		tv_notification_name=Utils.findViewsById(this, R.id.mycurrentring_tv_notification_name);
		tv_notification_time=Utils.findViewsById(this, R.id.mycurrentring_tv_notification_time);
		tv_alarm_name=Utils.findViewsById(this, R.id.mycurrentring_tv_alarm_name);
		tv_alarm_time=Utils.findViewsById(this, R.id.mycurrentring_tv_alarm_time);
		tv_cailing_name=Utils.findViewsById(this, R.id.mycurrentring_tv_setring_name);
		tv_cailing_time=Utils.findViewsById(this, R.id.mycurrentring_tv_setring_time);
		
		rl_ringtone=Utils.findViewsById(this, R.id.mycurrentring_rl_ringtone);
		rl_notification=Utils.findViewsById(this, R.id.mycurrentring_rl_notification);
		rl_alarm=Utils.findViewsById(this, R.id.mycurrentring_rl_alarm);
		rl_setring=Utils.findViewsById(this, R.id.mycurrentring_rl_setring);
		rl_cailing_info=Utils.findViewsById(this, R.id.mycurrentring_rl_setring_info);
		
		dv_ringtone=Utils.findViewsById(this, R.id.mycurrentring_dv_ringtone);
		dv_notification=Utils.findViewsById(this, R.id.mycurrentring_dv_notification);
		dv_alarm=Utils.findViewsById(this, R.id.mycurrentring_dv_alarm);
		
		iv_ringtone_play=Utils.findViewsById(this, R.id.mycurrentring_iv_ringtone_play);
		iv_notification_play=Utils.findViewsById(this, R.id.mycurrentring_iv_notification_play);
		iv_alarm_play=Utils.findViewsById(this, R.id.mycurrentring_iv_alarm_play);
		iv_setring_play=Utils.findViewsById(this, R.id.mycurrentring_iv_setring_play);
		
		// Play buttons step through the preview states, while the row containers below open the
		// setting screens.
		iv_ringtone_play.setOnClickListener(this);
		iv_notification_play.setOnClickListener(this);
		iv_alarm_play.setOnClickListener(this);
		iv_setring_play.setOnClickListener(this);
		
		rl_ringtone.setOnClickListener(this);
		rl_notification.setOnClickListener(this);
		rl_alarm.setOnClickListener(this);
		rl_setring.setOnClickListener(this);
		// music is read once here; onClick, resetPlay and onPause all call methods on it, so they
		// depend on this having run.
		application=(MyApplication) getApplicationContext();
		music=application.music;
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The views looked up in findViewByIDS come from this layout.
		setContentView(R.layout.activity_mycurrentring);
		
		
		
	}
	 @Override
	protected void onResume() {
	        super.onResume();
	        // Runs on every resume, so coming back from SettingRingActivity or
	        // SettingCaiLingActivity shows the newly chosen sounds; it needs the views bound by
	        // findViewByIDS.
	        getCurrentRing(tv_ringtone_name, tv_ringtone_time, Path_ringtone, RingtoneManager.TYPE_RINGTONE);
			getCurrentRing(tv_notification_name, tv_notification_time, Path_notification, RingtoneManager.TYPE_NOTIFICATION);
			getCurrentRing(tv_alarm_name, tv_alarm_time, Path_alarm, RingtoneManager.TYPE_ALARM);
			// The query runs on a worker thread; the cailing row is filled in later by
			// handler_sdk.
			getDefaultCrbt();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.mycurrentring_iv_ringtone_play:
			// States -1 (never started) and 0 (finished) both start a fresh preview, 1 pauses and
			// 2 resumes through music. Example: a tap in state -1 goes to 1 with the zt icon, the
			// next tap to 2 with the bf icon, the next back to 1.
			if(isPlay_ring==0||isPlay_ring==-1){
				resetPlayImg();
				isPlay_setring=-1;
				isPlay_notifi=-1;
				isPlay_alarm=-1;
				// Clears the singer and publishes the row's displayed name as the current song in
				// Constants.
				Constants.CurSingger=null;
				Constants.CurSongName=null;
				Constants.CurSongName=tv_ringtone_name.getText().toString();
				Log.i("dev-mycur", "123123123123");
				// For this row nothing is played in this class; only the CurRing_Play_ring event
				// is posted.
				EventBus.getDefault().post(Constants.CurRing_Play_ring);
				isPlay_ring=1;
				iv_ringtone_play.setImageResource(R.drawable.dqls_zt_icon_03);
				// Hooks completion on MusicPlayService.player so the row drops back to state 0
				// when the preview ends.
				listen();
			}else if(isPlay_ring==1){
				music.onPause();
				isPlay_ring=2;
				iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
			}else if(isPlay_ring==2){
				music.onContinue();
				isPlay_ring=1;
				iv_ringtone_play.setImageResource(R.drawable.dqls_zt_icon_03);
			}
			break;
		case R.id.mycurrentring_rl_ringtone:
			// The type extra tells SettingRingActivity which of the three default sounds to
			// change; resetPlay then resets all four states and icons.
			Intent intent=new Intent(MyCurrentRingActivity.this,SettingRingActivity.class);
			intent.putExtra("type", RingtoneManager.TYPE_RINGTONE);
			startActivity(intent);
			resetPlay();
			break;
		case R.id.mycurrentring_iv_notification_play:
			// Same state handling as the ringtone button, with the other three rows set to -1.
			if(isPlay_notifi==0||isPlay_notifi==-1){
				resetPlayImg();
				isPlay_setring=-1;
				isPlay_alarm=-1;
				isPlay_ring=-1;
				Constants.CurSingger=null;
				Constants.CurSongName=null;
				Constants.CurSongName=tv_notification_name.getText().toString();
				EventBus.getDefault().post(Constants.CurRing_Play_notify);
				isPlay_notifi=1;
				iv_notification_play.setImageResource(R.drawable.dqls_zt_icon_03);
				listen();
			}else if(isPlay_notifi==1){
				music.onPause();
				isPlay_notifi=2;
				iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
			}else if(isPlay_notifi==2){
				music.onContinue();
				isPlay_notifi=1;
				iv_notification_play.setImageResource(R.drawable.dqls_zt_icon_03);
			}
			break;
		case R.id.mycurrentring_rl_notification:
			Intent intent1=new Intent(MyCurrentRingActivity.this,SettingRingActivity.class);
			intent1.putExtra("type", RingtoneManager.TYPE_NOTIFICATION);
			startActivity(intent1);
			resetPlay();
			break;
		case R.id.mycurrentring_iv_alarm_play:
			// Same state handling as the ringtone button, with the other three rows set to -1.
			if(isPlay_alarm==0||isPlay_alarm==-1){
				resetPlayImg();
				isPlay_setring=-1;
				isPlay_notifi=-1;
				isPlay_ring=-1;
				Constants.CurSingger=null;
				Constants.CurSongName=null;
				Constants.CurSongName=tv_alarm_name.getText().toString();
				EventBus.getDefault().post(Constants.CurRing_Play_alarm);
				isPlay_alarm=1;
				iv_alarm_play.setImageResource(R.drawable.dqls_zt_icon_03);
				listen();
			}else if(isPlay_alarm==1){
				music.onPause();
				isPlay_alarm=2;
				iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
			}else if(isPlay_alarm==2){
				music.onContinue();
				isPlay_alarm=1;
				iv_alarm_play.setImageResource(R.drawable.dqls_zt_icon_03);
			}
			break;
		case R.id.mycurrentring_rl_alarm:
			Intent intent2=new Intent(MyCurrentRingActivity.this,SettingRingActivity.class);
			intent2.putExtra("type", RingtoneManager.TYPE_ALARM);
			startActivity(intent2);
			resetPlay();
			break;
		case R.id.mycurrentring_iv_setring_play:
			// An empty Path_cailing means the last query gave nothing playable, so the tap does
			// nothing.
			if(StringUtils.isNotEmpty(Path_cailing)){
				if(isPlay_setring==0||isPlay_setring==-1){
				
					resetPlayImg();
					isPlay_notifi=-1;
					isPlay_alarm=-1;
					isPlay_ring=-1;
					Constants.CurSingger=null;
					Constants.CurSongName=null;
					Constants.CurSongName=tv_cailing_name.getText().toString();
					// Unlike the device sounds, the cailing carries a singer name from the query.
					Constants.CurSingger=cailing_singerName;
					// The cailing's preview address goes to MusicPlayService with play_msg 0
					// instead of an EventBus post.
					Intent intent3 = new Intent(MyCurrentRingActivity.this,MusicPlayService.class);
					intent3.putExtra("path", Path_cailing);
					intent3.putExtra("play_msg", 0);
			        startService(intent3);
					isPlay_setring=1;
					iv_setring_play.setImageResource(R.drawable.dqls_zt_icon_03);
					listen();
				}else if(isPlay_setring==1){
					music.onPause();
					isPlay_setring=2;
					iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
				}else if(isPlay_setring==2){
					music.onContinue();
					isPlay_setring=1;
					iv_setring_play.setImageResource(R.drawable.dqls_zt_icon_03);
				}
			}
			break;
		case R.id.mycurrentring_rl_setring:
			startActivity(SettingCaiLingActivity.class);
			resetPlay();
			break;
		}
	}
	/**
	 * The onEventMainThread name makes EventBus deliver posted Integer events on the main thread,
	 * so views are touched directly; only Constants.NotifyControl is handled.
	 */
	public void onEventMainThread(Integer msg){
		switch (msg) {
		// Flips one row without calling music. Rows are checked in the order ring, notification,
		// alarm, cailing, first for a playing row (1 becomes 2 with the bf icon), then for a
		// paused or finished row (2 or 0 becomes 1 with the zt icon). Example: ring=-1, alarm=2,
		// no row at 1, so alarm becomes 1. Only the first match changes.
		case Constants.NotifyControl:
			Log.i("dev-mycur", "ring="+isPlay_ring+"  notifi="+isPlay_notifi+"  alarm="+isPlay_alarm+"  setring="+isPlay_setring);
			if(isPlay_ring==1){
				iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
				isPlay_ring=2;
			}else if(isPlay_notifi==1){
				iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
				isPlay_notifi=2;
			}else if(isPlay_alarm==1){
				iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
				isPlay_alarm=2;
			}else if(isPlay_setring==1){
				iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
				isPlay_setring=2;
			}else if(isPlay_ring==2||isPlay_ring==0){
				iv_ringtone_play.setImageResource(R.drawable.dqls_zt_icon_03);
				isPlay_ring=1;
			}else if(isPlay_notifi==2||isPlay_notifi==0){
				iv_notification_play.setImageResource(R.drawable.dqls_zt_icon_03);
				isPlay_notifi=1;
			}else if(isPlay_alarm==2||isPlay_alarm==0){
				iv_alarm_play.setImageResource(R.drawable.dqls_zt_icon_03);
				isPlay_alarm=1;
			}else if(isPlay_setring==2||isPlay_setring==0){
				iv_setring_play.setImageResource(R.drawable.dqls_zt_icon_03);
				isPlay_setring=1;
			}
			break;
		}
	}
	//初始化播放状态
	private void resetPlayImg(){
		// Only icons change here; each caller in onClick sets the state ints itself right after.
		iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
	}
	//结束监听播放
	private void listen(){
		// Replaces any completion listener on the static player shared with MusicPlayService, so
		// MusicPlayService.player must be non-null here and the latest call's listener wins. When
		// isLoopPlay is set the listener does nothing.
		MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if(!RingTypeConstants.isLoopPlay){
                	// The playing row drops to 0, so its next tap takes the start branch again; if
                	// no row is at 1, states stay as they are but the icons are still reset.
                	if(isPlay_ring==1){
                		isPlay_ring=0;
                		isPlay_alarm=isPlay_notifi=isPlay_setring=-1;
                	}else if(isPlay_notifi==1){
                		isPlay_notifi=0;
                		isPlay_ring=isPlay_alarm=isPlay_setring=-1;
                	}else if(isPlay_alarm==1){
                		isPlay_alarm=0;
                		isPlay_ring=isPlay_notifi=isPlay_setring=-1;
                	}else if(isPlay_setring==1){
                		isPlay_setring=0;
                		isPlay_ring=isPlay_alarm=isPlay_notifi=-1;
                	}
                	iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
                    // Posted after every non-looping completion, once the icons show the stopped
                    // state.
                    EventBus.getDefault().post(Constants.NotifyPlayFinish);
                }
            }
        });
	}
	
	//停止播放,初始化控件
	private void resetPlay(){
		// music.onReset is called only when some row was started, so a row tap with nothing
		// started skips it; icons are reset either way.
		if(isPlay_ring!=-1||isPlay_setring!=-1||isPlay_alarm!=-1||isPlay_notifi!=-1){
			isPlay_setring=-1;
			isPlay_notifi=-1;
			isPlay_alarm=-1;
			isPlay_ring=-1;
			music.onReset();
		}
		iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
	}

	/**
	 * Built as a field initializer on the main thread, so it uses the main looper and may update
	 * the cailing views; getDefaultCrbt sends what 0 with the CrbtListRsp, possibly null, as obj.
	 */
	Handler handler_sdk=new Handler(){
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 0:
					CrbtListRsp result=(CrbtListRsp) msg.obj;
					// A null response is reported to the user as a network problem.
					if(result!=null){
						Log.i("dev-当前彩铃", "result="+result.toString());
						// Only resCode 000000 reads tone data, and only the first ToneInfo in the
						// list is used.
						if(result.getResCode().equals("000000")){
							ToneInfo toneInfo=new ToneInfo();
							toneInfo.setToneID(result.getToneInfos().get(0).getToneID());
							toneInfo.setToneName(result.getToneInfos().get(0).getToneName());
							toneInfo.setSingerName(result.getToneInfos().get(0).getSingerName());
							toneInfo.setToneValidDay(result.getToneInfos().get(0).getToneValidDay());
							toneInfo.setTonePreListenAddress(result.getToneInfos().get(0).getTonePreListenAddress());
							toneInfo.setToneType(result.getToneInfos().get(0).getToneType());
							// Type 1 shows name-singer, or just the name when the singer is empty,
							// and stores the preview address so the play button works; type 4
							// shows a message telling the user to set it on the official website
							// and clears the path. Any other type leaves the row text and path
							// unchanged.
							if(toneInfo.getToneType().equals("1")){
								if(StringUtils.isNotEmpty(toneInfo.getSingerName())){
									tv_cailing_name.setText(toneInfo.getToneName()+"-"+toneInfo.getSingerName());
									cailing_singerName=toneInfo.getSingerName();
								}else{
									tv_cailing_name.setText(toneInfo.getToneName());
								}
								Path_cailing=toneInfo.getTonePreListenAddress();
								rl_cailing_info.setVisibility(View.GONE);
							}else if(toneInfo.getToneType().equals("4")){
								tv_cailing_name.setText("当前为循环彩铃，请移至咪咕官网进行设置");
								rl_cailing_info.setVisibility(View.GONE);
								Path_cailing="";
							}
						}else{
							rl_cailing_info.setVisibility(View.GONE);
							// 999016 gets a fixed no-default message; any other code shows the
							// failure prefix followed by the response message with its first six
							// characters dropped.
							if(result.getResCode().equals("999016"))
								tv_cailing_name.setText("暂无默认彩铃，请先设置默认彩铃");
							else
								tv_cailing_name.setText("查询默认彩铃失败，"+result.getResMsg().substring(6));
							// Clearing the path makes the cailing play button a no-op.
							Path_cailing="";
						}					
					}else{
						rl_cailing_info.setVisibility(View.GONE);
						tv_cailing_name.setText("查询默认彩铃失败，请检查网络");
						Path_cailing="";
					}
					break;
				default:
					break;
				}
			}
	};
	//获取查询默认彩铃
	private void getDefaultCrbt(){
		// Each call starts a new thread; the SDK result goes back through handler_sdk instead of
		// touching views here.
		new Thread(){
			public void run() {
				CrbtListRsp c = RingbackManagerInterface.getDefaultCrbt(mContext, null);
				handler_sdk.obtainMessage(0,c).sendToTarget();
			}
			
		}.start();
	}
	//获取当前铃声信息
	private void getCurrentRing(TextView ringname,TextView ringtime,String path,int RINGTYPE){	
		// Resolves the user's current default for RINGTYPE and reads its title; a title containing
		// .ogg or .mp3 loses its last four characters, e.g. Beep.ogg becomes Beep.
		Uri uri=RingtoneManager.getActualDefaultRingtoneUri(this, RINGTYPE);
		Ringtone rtone=RingtoneManager.getRingtone(this, uri);	
		String name;
		if(rtone.getTitle(this).contains(".ogg")||rtone.getTitle(this).contains(".mp3")){
			name=rtone.getTitle(this).substring(0,rtone.getTitle(this).length()-4);
		}else{
			name=rtone.getTitle(this);
		}
		ringname.setText(name);
		// MediaPlayer.create returns null when the sound can't be prepared; that case shows an
		// error text and disables the matching play button. Otherwise the duration in ms is shown
		// as whole seconds, e.g. 3500 ms gives 时长:3秒.
		MediaPlayer player = MediaPlayer.create(MyCurrentRingActivity.this, RingtoneManager.getActualDefaultRingtoneUri(this, RINGTYPE));
		if(player==null){
			ringtime.setText("当前铃声有误");
			if(RINGTYPE==RingtoneManager.TYPE_RINGTONE){
				iv_ringtone_play.setClickable(false);
			}else if(RINGTYPE==RingtoneManager.TYPE_NOTIFICATION){
				iv_notification_play.setClickable(false);
			}else if(RINGTYPE==RingtoneManager.TYPE_ALARM){
				iv_alarm_play.setClickable(false);
			}
		}else{
			ringtime.setText("时长:"+String.valueOf(player.getDuration()/1000)+"秒");
			player.release();//只用来读取时长，读完即释放
		}
	}
	
	/**
	 * Plays a default device sound directly on the static MusicPlayService.player and sets the row
	 * for RINGTYPE to 1. Its completion listener either restarts the sound when isLoopPlay is set,
	 * or releases the player, sets that row to 0 and resets all icons.
	 */
	private void doPlay(final int RINGTYPE){
		MusicPlayService.player=new MediaPlayer();
		MusicPlayService.player = MediaPlayer.create(MyCurrentRingActivity.this, 
				RingtoneManager.getActualDefaultRingtoneUri(this, RINGTYPE));
		// getDuration is in milliseconds.
		duration=MusicPlayService .player.getDuration();
		Log.e("dev","duration="+duration+"RINGTYPE="+RINGTYPE);
		if(RingTypeConstants.isLoopPlay){
			MusicPlayService.player.setLooping(true);
		}
		MusicPlayService.player.start();
		if(RINGTYPE==RingtoneManager.TYPE_RINGTONE){
			isPlay_ring=1;			
		}else if(RINGTYPE==RingtoneManager.TYPE_ALARM){
			isPlay_alarm=1;
		}else if(RINGTYPE==RingtoneManager.TYPE_NOTIFICATION){
			isPlay_notifi=1;
		}
		MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if(RingTypeConstants.isLoopPlay){   
                	MusicPlayService.player.start();
                }else{
                	MusicPlayService.player.release();
                	if(RINGTYPE==RingtoneManager.TYPE_RINGTONE){
                		isPlay_ring=0;
            		}else if(RINGTYPE==RingtoneManager.TYPE_ALARM){
            			isPlay_alarm=0;
            		}else if(RINGTYPE==RingtoneManager.TYPE_NOTIFICATION){
            			isPlay_notifi=0;
            		}
                	iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
                    Log.e("dev","play_stop");
                }
            }
        });
	}
	//播放彩铃
	private void doPlay_cailing(String path){
		// Shows an animated gif sized 10dp in the play button while the address prepares;
		// onPrepared then starts playback, sets the cailing state to 1 and swaps in the zt icon.
		Glide.with(MyCurrentRingActivity.this).load(R.drawable.gif2).asGif().
		override(DensityUtils.dp2px(mContext, 10), DensityUtils.dp2px(mContext, 10)).into(iv_setring_play);
		MusicPlayService.player=new MediaPlayer();
		try {
			MusicPlayService.player.setDataSource(path);
			if(RingTypeConstants.isLoopPlay){
				MusicPlayService.player.setLooping(true);
			}
			MusicPlayService.player.prepareAsync(); 
			MusicPlayService.player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {  
                @Override  
                public void onPrepared(MediaPlayer mp) {  
                	MusicPlayService.player.start();
                	isPlay_setring=1;
                	Glide.with(mContext).load(R.drawable.dqls_zt_icon_03).into(iv_setring_play);
                }  
            }); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Completion restarts playback when isLoopPlay is set; otherwise it releases the player,
		// sets the cailing row to 0 and resets all icons.
		MusicPlayService.player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if(RingTypeConstants.isLoopPlay){   
                	MusicPlayService.player.start();
                }else{
                	MusicPlayService.player.release();
                	isPlay_setring=0;
                	iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
        			iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
                    Log.e("dev","play_stop");
                }
            }
        });
	}
	 /**
	  * Logs the default ringtone title with its last four characters cut, together with its
	  * duration in milliseconds.
	  */
	 private void logDefaultRingtone(){
	        getContentResolver(); 
			Ringtone ringtone = RingtoneManager.getRingtone(mContext, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
			String songname=ringtone.getTitle(this);
			String songname1=songname.substring(0,songname.length()-4);
			Log.i("dev", songname1);
			ringtoneManager=new RingtoneManager(this);
			ringtoneManager.getCursor();
			
			MediaPlayer player = MediaPlayer.create(mContext, RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE));
			Log.i("dev", "name="+songname1+" time="+player.getDuration());
		 }
	
	/**
	 * Scans every installed package for the literal package name and returns the encoded bytes of
	 * its first signature, or null when no package matches.
	 */
	private byte[] getSign(Context context) {  
        //获得所有的安装包，根据包名来获取签名
       List<PackageInfo> apps;  
      apps = context.getPackageManager().getInstalledPackages(PackageManager.GET_SIGNATURES);  
        Iterator iter = apps.iterator();  
        PackageInfo packageinfo = null;  
        while (iter.hasNext()) {  
            packageinfo = (PackageInfo) iter.next();  
           if (packageinfo.packageName.equals("com.dorsarex.music"))
            {  
               return  packageinfo.signatures[0].toByteArray();  
           }  
        }  
       return null;  
    }
	/**
	 * Parses the bytes as an X.509 certificate and returns its public key's toString text, logging
	 * it under TRACK; returns null when the bytes are not a valid certificate.
	 */
	public static String getPublicKey(byte[] signature){ 
		String apkSign = null;
		CertificateFactory certFactory;
		try {
			certFactory = CertificateFactory.getInstance("X.509");
	
			X509Certificate cert = (X509Certificate)
			certFactory.generateCertificate(new
			ByteArrayInputStream(signature)); 
			apkSign = cert.getPublicKey().toString();
			Log.d("TRACK",apkSign);
		} catch (CertificateException e) {
			e.printStackTrace();
		} 
		return apkSign;
	} 
	/**
	 * Does the same reset as resetPlay whenever the activity leaves the foreground, including when
	 * a setting screen opens, then posts NotifySearchFinish.
	 */
	protected void onPause() {
		super.onPause();
		if(isPlay_ring!=-1||isPlay_setring!=-1||isPlay_alarm!=-1||isPlay_notifi!=-1){
			isPlay_setring=-1;
			isPlay_notifi=-1;
			isPlay_alarm=-1;
			isPlay_ring=-1;
			music.onReset();	
		}
		iv_ringtone_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_notification_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_alarm_play.setImageResource(R.drawable.dqls_bf_icon_03);
		iv_setring_play.setImageResource(R.drawable.dqls_bf_icon_03);
		EventBus.getDefault().post(Constants.NotifySearchFinish);
	}
	@Override 
	public void onDestroy() {
		super.onDestroy();
		// Paired with the guarded register in findViewByIDS.
		if(EventBus.getDefault().isRegistered(this))
			EventBus.getDefault().unregister(this);
	}
}
