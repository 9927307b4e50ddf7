/*
 * Turns each incoming FCM data message into a notification of one of four kinds, chosen by the
 * first comma-separated field of its "message" value. sendNotification splits that string into
 * kind, title, text and image URL, downloads the image, fills the custom layout and posts the
 * notification under a fixed id per kind. For the custom, download and news kinds, a static list
 * gains one line per message, so the inbox lines and the count grow until the matching Clear
 * service, started by the delete intent, empties the list. While the stored act preference is "D"
 * or "N", download or news messages become local broadcasts instead.
 */
package com.ixbevan.opticexpo.Utility;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.RemoteViews;

import com.ixbevan.opticexpo.Activity.DashBoardActivity;
import com.ixbevan.opticexpo.Activity.LoginActivity;
import com.ixbevan.opticexpo.R;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
	private static final String TAG = "MyFirebaseMsgService";
	/**
	 * The last URL and bitmap decoded by the custom, download and news branches; a failed download
	 * leaves the previous message's bitmap here, and it becomes the large icon again.
	 */
	URL url;
	Bitmap image;
	/**
	 * One layout object per service instance, refilled for each message; any view a branch does
	 * not set keeps its value from the previous message handled by this instance.
	 */
	RemoteViews remoteViews = new RemoteViews("com.ixbevan.opticexpo", R.layout.custom_notification);

	/**
	 * One fixed id per kind, so a new message of a kind replaces the earlier notification of that
	 * kind; the last three also serve as request codes for the tap intents.
	 */
	private final int NOTIFICATION_CUSTOM = 100, NOTIFICATION_DOWNLOAD = 101, NOTIFICATION_NEWS = 102, NOTIFICATION_GO = 103;

	/**
	 * Static so the Clear services can empty them; each holds "title: text" lines for messages of
	 * its kind added since the last clear, and lasts only as long as the process.
	 */
	public static ArrayList<String> notifications = new ArrayList<>();
	public static ArrayList<String> notificationNews = new ArrayList<>();
	public static ArrayList<String> notificationDownload = new ArrayList<>();

	public MyFirebaseMessagingService() {
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d(TAG, "FCM FROM:" + remoteMessage.getFrom());

		if (remoteMessage.getData().size() > 0) {
			Log.d(TAG, "FCM Message data: " + remoteMessage.getData());
		}

		// The data payload must contain a "message" entry; without it get returns null and
		// toString throws.
		String msg = remoteMessage.getData().get("message").toString();
		sendNotification(msg);
		Log.e("MSG", msg);
	}

	public void sendNotification(String messageBody) {
		// Fields are positional: kind, title, text, image URL. Every branch reads body[3], so a
		// message needs at least four parts, and a comma inside the title or text shifts every
		// later field.
		String[] body = messageBody.split(",");
		String currentDateTimeString = DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());

//----------------------------- [ START CUSTOM ] --------------------------------------------------------------------
		if (body[0].equalsIgnoreCase("Custom-Notification")) {
			Intent intent;
			// An empty stored user id sends the tap to the login screen; otherwise the dashboard
			// opens with an "open" extra naming the section.
			if (UserUtility.getIdPreference().equalsIgnoreCase("")) {
				intent = new Intent(this, LoginActivity.class);
			} else {
				intent = new Intent(this, DashBoardActivity.class);
				intent.putExtra("open", "custom");
			}

			Intent intentBroad = new Intent(this, ClearCustom.class);
			// Used below as the delete intent, so dismissing the notification starts ClearCustom,
			// whose constructor empties notifications.
			PendingIntent broadcastIntent = PendingIntent.getService(getApplicationContext(), 0, intentBroad, 0);

			try {
				url = new URL(body[3]);
				// The image is fetched synchronously on the thread that runs onMessageReceived. A
				// bad URL or a network failure is printed, and the notification is still posted.
				image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				remoteViews.setImageViewBitmap(R.id.not_iv_img, image);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 here and the notification ids in the other branches keep the tap
			// intents of different kinds apart; FLAG_ONE_SHOT lets each be sent only once.
			PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this).setTicker("You got a new Message...").setContent(remoteViews);
			notifiBuilder.setSmallIcon(R.drawable.optic_expo_logo);
			notifiBuilder.setLargeIcon(image);
			remoteViews.setTextViewText(R.id.not_tv_time, currentDateTimeString);

			notifiBuilder.setAutoCancel(true);
			notifiBuilder.setSound(defaultSoundUri);
			notifiBuilder.setContentIntent(pendingIntent);

			NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
			inBoxStyle.setBigContentTitle("Optic Expo");
			// The count includes the message being added: with two earlier entries the summary
			// reads "You have 3 Notifications."
			inBoxStyle.setSummaryText("You have " + (notifications.size() + 1) + " Notifications.");
			// When earlier entries exist, the collapsed view shows the running count; for the
			// first message it shows that message's own title and text.
			if (notifications.size() > 0) {
				remoteViews.setTextViewText(R.id.not_tv_title, "Optic Expo");
				remoteViews.setTextViewText(R.id.not_tv_des, "You have " + (notifications.size() + 1) + " Notifications.");
			} else {
				remoteViews.setTextViewText(R.id.not_tv_title, body[1]);
				remoteViews.setTextViewText(R.id.not_tv_des, body[2]);
			}
			// Added after the count texts are built; then every stored line, oldest first, goes
			// into the inbox style.
			notifications.add(body[1] + ": " + body[2]);
			for (int i = 0; i < notifications.size(); i++) {
				inBoxStyle.addLine(notifications.get(i));
			}
			notifiBuilder.setStyle(inBoxStyle);
			notifiBuilder.setDeleteIntent(broadcastIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_CUSTOM, notifiBuilder.build());
		}

//----------------------------- [ START DOWNLOAD ] --------------------------------------------------------------------
		if (body[0].equalsIgnoreCase("New-Download")) {
			// With act preference D, the message only sends a local broadcast, so no notification
			// or list entry is made.
			if (UserUtility.getActPreference().equalsIgnoreCase("D")) {
				sendDownload();
			} else {

				Intent intent;
				if (UserUtility.getIdPreference().equalsIgnoreCase("")) {
					intent = new Intent(this, LoginActivity.class);
				} else {
					intent = new Intent(this, DashBoardActivity.class);
					intent.putExtra("open", "down");
				}
				Intent intentDownload = new Intent(this, ClearDown.class);
				PendingIntent broadcastDown = PendingIntent.getService(getApplicationContext(), 0, intentDownload, 0);

				// Replaced below by either the count title or body[1] again, depending on whether
				// earlier download entries exist.
				remoteViews.setTextViewText(R.id.not_tv_title, body[1]);
				try {
					url = new URL(body[3]);
					image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					remoteViews.setImageViewBitmap(R.id.not_iv_img, image);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_DOWNLOAD, intent, PendingIntent.FLAG_ONE_SHOT);

				Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this)
						.setTicker("New Downloads Available...").setContent(remoteViews);
				notifiBuilder.setSmallIcon(R.drawable.optic_expo_logo);
				notifiBuilder.setLargeIcon(image);
				remoteViews.setTextViewText(R.id.not_tv_time, currentDateTimeString);

				notifiBuilder.setAutoCancel(true);
				notifiBuilder.setSound(defaultSoundUri);
				notifiBuilder.setContentIntent(pendingIntent);

				NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
				inBoxStyle.setBigContentTitle("Optic Expo");
				inBoxStyle.setSummaryText("You have " + (notificationDownload.size() + 1) + " Downloads.");
				if (notificationDownload.size() > 0) {
					remoteViews.setTextViewText(R.id.not_tv_title, "Optic Expo");
					remoteViews.setTextViewText(R.id.not_tv_des, "You have " + (notificationDownload.size() + 1) + " Downloads.");
				} else {
					remoteViews.setTextViewText(R.id.not_tv_title, body[1]);
					remoteViews.setTextViewText(R.id.not_tv_des, body[2]);
				}

				notificationDownload.add(body[1] + ": " + body[2]);
				for (int i = 0; i < notificationDownload.size(); i++) {
					inBoxStyle.addLine(notificationDownload.get(i));
				}
				notifiBuilder.setStyle(inBoxStyle);
				notifiBuilder.setDeleteIntent(broadcastDown);

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(NOTIFICATION_DOWNLOAD, notifiBuilder.build());
			}
		}

//----------------------------- [ START NEWS ] --------------------------------------------------------------------
		if (body[0].equalsIgnoreCase("New-News")) {
			// Mirrors the download branch, using preference N, the news list, ClearNews and action
			// news.
			if (UserUtility.getActPreference().equalsIgnoreCase("N")) {
				sendNews();
			} else {
				Intent intent;
				if (UserUtility.getIdPreference().equalsIgnoreCase("")) {
					intent = new Intent(this, LoginActivity.class);
				} else {
					intent = new Intent(this, DashBoardActivity.class);
					intent.putExtra("open", "news");
				}
				Intent intentNews = new Intent(this, ClearNews.class);
				PendingIntent broadcastNews = PendingIntent.getService(getApplicationContext(), 0, intentNews, 0);

				remoteViews.setTextViewText(R.id.not_tv_title, body[1]);
				try {
					url = new URL(body[3]);
					image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
					remoteViews.setImageViewBitmap(R.id.not_iv_img, image);
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_NEWS, intent, PendingIntent.FLAG_ONE_SHOT);

				Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
				NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this)
						.setTicker("Latest News...").setContent(remoteViews);
				notifiBuilder.setSmallIcon(R.drawable.optic_expo_logo);
				notifiBuilder.setLargeIcon(image);
				remoteViews.setTextViewText(R.id.not_tv_time, currentDateTimeString);

				NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
				inBoxStyle.setBigContentTitle("Optic Expo");
				inBoxStyle.setSummaryText("You have " + (notificationNews.size() + 1) + " News.");
				if (notificationNews.size() > 0) {
					remoteViews.setTextViewText(R.id.not_tv_title, "Optic Expo");
					remoteViews.setTextViewText(R.id.not_tv_des, "You have " + (notificationNews.size() + 1) + " News.");
				} else {
					remoteViews.setTextViewText(R.id.not_tv_title, body[1]);
					remoteViews.setTextViewText(R.id.not_tv_des, body[2]);
				}
				notificationNews.add(body[1] + ": " + body[2]);
				for (int i = 0; i < notificationNews.size(); i++) {
					inBoxStyle.addLine(notificationNews.get(i));
				}
				notifiBuilder.setStyle(inBoxStyle);
				notifiBuilder.setDeleteIntent(broadcastNews);
				notifiBuilder.setAutoCancel(true);
				notifiBuilder.setSound(defaultSoundUri);
				notifiBuilder.setContentIntent(pendingIntent);

				NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				notificationManager.notify(NOTIFICATION_NEWS, notifiBuilder.build());
			}

		}

//----------------------------- [ START UPGRADE ACCOUNT ] --------------------------------------------------------------------
		if (body[0].equalsIgnoreCase("Go-Premium")) {
			// Always opens the dashboard with open=logout, whatever the stored user id, and keeps
			// no list, inbox style, delete intent or large icon.
			Intent intent = new Intent(this, DashBoardActivity.class);
			intent.putExtra("open", "logout");

			remoteViews.setTextViewText(R.id.not_tv_title, body[1]);
			try {
				// These local variables shadow the fields, so this branch leaves the bitmap used
				// by the other kinds unchanged.
				URL url = new URL(body[3]);
				Bitmap image = BitmapFactory.decodeStream(url.openConnection().getInputStream());
				remoteViews.setImageViewBitmap(R.id.not_iv_img, image);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pendingIntent = PendingIntent.getActivity(this, NOTIFICATION_GO, intent, PendingIntent.FLAG_ONE_SHOT);

			Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			NotificationCompat.Builder notifiBuilder = new NotificationCompat.Builder(this).setTicker("Account upgradation successfully...").setContent(remoteViews);
			notifiBuilder.setSmallIcon(R.mipmap.ic_launcher);

			remoteViews.setTextViewText(R.id.not_tv_des, body[2]);
			remoteViews.setTextViewText(R.id.not_tv_time, currentDateTimeString);

			notifiBuilder.setAutoCancel(true);
			notifiBuilder.setSound(defaultSoundUri);
			notifiBuilder.setContentIntent(pendingIntent);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.notify(NOTIFICATION_GO, notifiBuilder.build());
		}
	}

	private void sendNews() {
		// LocalBroadcastManager delivers this only to receivers registered for action news inside
		// this app's process.
		Intent intent = new Intent("news");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	private void sendDownload() {
		// Delivered the same way for action down, to receivers in this app's process only.
		Intent intent = new Intent("down");
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
