/*
 * Builds and shows the foreground media notification for PlayerService: a custom RemoteViews
 * layout with song name, singer and cover art loaded by Glide. Its play/pause, next, previous and
 * close buttons broadcast to StatusBarReceiver. init must run first, since every other method uses
 * the static service and NotificationManager it stores. Each show call rebuilds the notification
 * and reposts it under the same ID, replacing the previous one.
 */
package com.dorsarex.music.constant;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.dorsarex.music.R;
import com.dorsarex.music.bean.MusicAndAdInfo;
import com.dorsarex.music.receiver.StatusBarReceiver;
import com.dorsarex.music.service.PlayerService;
import com.dorsarex.music.ui.activity.MainActivity;

public class Notifier {

	private static final int NOTIFICATION_ID = 2081;

	private static PlayerService playerService;
	private static NotificationManager notificationManager;

	/**
	 * Must be called before showPlay, showPause, showIDLE or cancelAll; until then both static
	 * fields are null and those calls throw NullPointerException.
	 */
	public static void init(PlayerService service) {
		playerService = service;
		notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static void showPlay(MusicAndAdInfo song) {
		playerService.startForeground(NOTIFICATION_ID, buildNotification(playerService, song, true));
	}

	/**
	 * showPause and showIDLE build the same notification, differing from showPlay only in passing
	 * false, which picks the other play-button icon.
	 */
	public static void showPause(MusicAndAdInfo song) {
		playerService.startForeground(NOTIFICATION_ID, buildNotification(playerService, song, false));
	}

	public static void showIDLE(MusicAndAdInfo song) {
		playerService.startForeground(NOTIFICATION_ID, buildNotification(playerService, song, false));
	}

	@SuppressWarnings("deprecation")
	private static Notification buildNotification(Context context, MusicAndAdInfo song, boolean isPlaying) {

		Intent notifyIntent = new Intent(Intent.ACTION_MAIN);
		Notification notification = new Notification();
		notification.icon = R.mipmap.logo;

		// 自定义视图
		RemoteViews notifyView = new RemoteViews(context.getPackageName(), R.layout.notification_remote_view);
		notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		notifyIntent.setComponent(new ComponentName(context, MainActivity.class));
		notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		// Request code 0 and no flags; tapping the notification body opens MainActivity through
		// the launcher-style intent built above.
		PendingIntent pendIntent = PendingIntent.getActivity(context, 0, notifyIntent, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		builder.setPriority(Notification.PRIORITY_MIN);
		builder.setSmallIcon(R.mipmap.logo);
		builder.setContent(notifyView);
		builder.setContentIntent(pendIntent);

		Notification mNotification = builder.build();

		// song must be non-null; its name and singer fill the two text views.
		String songName = song.getSongName();
		String singerName = song.getSingerName();

		// 视图文字与图片
		notifyView.setImageViewResource(R.id.notify_iv_pic, R.mipmap.logo);
		notifyView.setTextViewText(R.id.notify_tv_songname, songName);
		notifyView.setTextViewText(R.id.notify_tv_singername, singerName);

		// Glide delivers the bitmap to this target later, which sets it on notify_iv_pic and
		// reposts mNotification under NOTIFICATION_ID; until then the logo set just above is
		// shown, and a failed load also falls back to the logo.
		NotificationTarget notificationTarget = new NotificationTarget(
				context,
				notifyView,
				R.id.notify_iv_pic,
				mNotification,
				NOTIFICATION_ID);

		// With no picture URL the logo resource itself is loaded, so the same target path runs
		// either way.
		if (song.getPicUrl() == null) {
			Glide.with(context)
					.load(R.mipmap.logo)
					.asBitmap()
					.error(R.mipmap.logo)
					.dontAnimate()
					.into(notificationTarget);
		} else {
			Glide.with(context)
					.load(song.getPicUrl())
					.asBitmap()
					.error(R.mipmap.logo)
					.dontAnimate()
					.into(notificationTarget);
		}

		// 将任务设置为 PendingIntent
		Intent playIntent = new Intent(StatusBarReceiver.ACTION_STATUS_BAR);
		playIntent.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.EXTRA_PLAY_PAUSE);
		// The four broadcast intents share one action and differ only in the EXTRA value;
		// PendingIntent matching ignores extras, so each uses its own request code (0 to 3). With
		// one shared code, FLAG_UPDATE_CURRENT would overwrite the extra and every button would
		// send the last command set.
		PendingIntent pending_intent_play = PendingIntent.getBroadcast(context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyView.setImageViewResource(R.id.notify_iv_play, getPlayIconRes(isPlaying));
		//添加响应动作---播放
		notifyView.setOnClickPendingIntent(R.id.notify_iv_play, pending_intent_play);

		// 将任务设置为 PendingIntent
		Intent nextIntent = new Intent(StatusBarReceiver.ACTION_STATUS_BAR);
		nextIntent.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.EXTRA_NEXT);
		PendingIntent pending_intent_next = PendingIntent.getBroadcast(context, 1, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyView.setImageViewResource(R.id.notify_iv_next, R.drawable.icon_play_bar_next);
		//添加响应动作---下一首
		if (!"Guts Music".equals(song.getSongName())) {
			notifyView.setOnClickPendingIntent(R.id.notify_iv_next, pending_intent_next);
		} else {
			notifyView.setOnClickPendingIntent(R.id.notify_iv_next, null);
		}

		// 将任务设置为 PendingIntent
		Intent prevIntent = new Intent(StatusBarReceiver.ACTION_STATUS_BAR);
		prevIntent.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.EXTRA_PREV);
		PendingIntent pending_intent_prev = PendingIntent.getBroadcast(context, 2, prevIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyView.setImageViewResource(R.id.notify_iv_prev, R.drawable.icon_play_bar_previous);
		//添加响应动作---上一首
		notifyView.setOnClickPendingIntent(R.id.notify_iv_prev, pending_intent_prev);

		// 将任务设置为 PendingIntent
		Intent closeIntent = new Intent(StatusBarReceiver.ACTION_STATUS_BAR);
		closeIntent.putExtra(StatusBarReceiver.EXTRA, StatusBarReceiver.EXTRA_CLOSE_APP);
		PendingIntent pending_intent_close = PendingIntent.getBroadcast(context, 3, closeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notifyView.setImageViewResource(R.id.notify_iv_close, R.drawable.bs_gb_icon_03);
		//添加响应动作---取消
		notifyView.setOnClickPendingIntent(R.id.notify_iv_close, pending_intent_close);

		return mNotification;
	}

	/**
	 * true gives the icon used while playing, false the one used while paused.
	 */
	private static int getPlayIconRes(boolean isPlaying) {
		if (isPlaying) {
			return R.drawable.dqls_zt_icon_03;
		} else {
			return R.drawable.dqls_bf_icon_03;
		}
	}

	/**
	 * Removes every notification this app has posted through the stored NotificationManager.
	 */
	public static void cancelAll() {
		notificationManager.cancelAll();
	}

}
