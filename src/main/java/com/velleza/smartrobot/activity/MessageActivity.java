/*
 * Shows the current user's stored messages, limited to rows whose sender, receiver and owner all
 * equal the user id, in a ListView that is filled from the local database on a worker thread and
 * updated on the UI thread. Setup builds the views and a toolbar whose right slot holds a clean-up
 * button, runs the first load and registers messageReceiver. After that, the receiver, onNewIntent
 * and the clean-up dialog each call loadMessages again. A message whose text contains its location
 * link gets a clickable span that opens a map app, or the link in a browser when no map app is
 * installed. Each load then marks unread rows as read.
 */
package com.velleza.smartrobot.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.util.Linkify;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleza.smartrobot.R;
import com.velleza.smartrobot.config.VellezaApplication;
import com.velleza.smartrobot.config.VellezaConfig;
import com.velleza.smartrobot.entity.Device;
import com.velleza.smartrobot.push.MG_UserMsgM;
import com.velleza.smartrobot.utils.DateUtil;
import com.velleza.smartrobot.utils.EntityDao;
import com.velleza.smartrobot.utils.SmartRobotDbHelper;
import com.velleza.smartrobot.utils.ToastUtils;
import com.velleza.smartrobot.utils.ViewUtils;
import com.velleza.smartrobot.view.CircleImageView;
import com.weavey.loading.lib.LoadingLayout;

import java.util.Collections;
import java.util.List;

/**
 * 消息
 */
public class MessageActivity extends BaseActivity {
	private ListView listView;
	private LoadingLayout loadingLayout;
	private MessageAdapter adapter;
	/**
	 * Captured once at setup; messageReceiver and onNewIntent compare against this copy, while
	 * loadMessages and the span click read the config value again.
	 */
	private String userId;

	/**
	 * Holds the list from the most recent load; each load replaces the whole list rather than
	 * adding to it.
	 */
	private class MessageAdapter extends BaseAdapter {
		private List<MG_UserMsgM> messages;

		public void setMessages(List<MG_UserMsgM> messages) {
			this.messages = messages;
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so getItem and getView are never reached before the
			// first load finishes or when the query returned null.
			return messages == null ? 0 : messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final MG_UserMsgM msg = (MG_UserMsgM) getItem(position);
			if (convertView == null) {
				// A row is inflated only when the ListView has no recycled view to hand over;
				// otherwise the old row and its child views are reused.
				convertView = View.inflate(activity, R.layout.list_item_message, null);
			}
			CircleImageView icon = (CircleImageView) ViewUtils.ViewHolder.getCachedView(convertView, R.id.message_receiver);
			TextView content = (TextView) ViewUtils.ViewHolder.getCachedView(convertView, R.id.message_content);
			TextView time = (TextView) ViewUtils.ViewHolder.getCachedView(convertView, R.id.message_time);

			// setMessageText sets the text, movement method and auto-link mask in both of its
			// branches, so a recycled row that last showed a location link loses that span when it
			// shows a plain message.
			setMessageText(content, msg);

			time.setText(DateUtil.formatDateTime(msg.getCreateTime()));
			return convertView;
		}

	}

	@Override
	protected void loadViewAndDataAfterOnCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_message);
		listView = (ListView) ViewUtils.findView(this, R.id.listview_msg);
		loadingLayout = (LoadingLayout) ViewUtils.findView(this, R.id.mLoadingLayout);

		// The empty and error states share one placeholder image.
		loadingLayout.setEmptyImage(R.drawable.message_placehold);
		loadingLayout.setErrorImage(R.drawable.message_placehold);

		userId = VellezaConfig.getUserId();
		if (TextUtils.isEmpty(userId))
			finish();

		initToolbar2();
		setToolbarBackground(getResources().getColor(R.color.toolbar_bgcolor));

		loadMessages();

		// Only broadcasts carrying exactly this action reach messageReceiver; onDestroy
		// unregisters it.
		registerReceiver(messageReceiver, new IntentFilter("com.velleza.smartrobot.Action.MessageUpated"));
	}

	private boolean canHandleIntent(Intent intent) {
		// Returns true when at least one installed activity resolves the intent; the span click
		// uses this to choose between the map intent and the browser fallback.
		List<ResolveInfo> activities = activity.getPackageManager().queryIntentActivities(intent, 0);
		return activities.size() != 0;
	}

	private void setMessageText(TextView tv, final MG_UserMsgM msg) {
		String content = msg.Context;
		SpannableStringBuilder ssb = null;
		// 包含offset和href，位置消息
		if (!TextUtils.isEmpty(content) && !TextUtils.isEmpty(msg.OffsetLatlng) && !TextUtils.isEmpty(msg.Local_desc)
				&& (msg.Local_desc.startsWith("http://") || msg.Local_desc.startsWith("https://"))
				&& content.contains(msg.Local_desc)) {

			final String url = msg.Local_desc;
			// indexOf takes the first occurrence: a 12-character link found at index 14 gives a
			// span from 14 to 26, end exclusive, so only the link text reacts to taps.
			int index = content.indexOf(msg.Local_desc);
			final String latlng = msg.OffsetLatlng;
			ssb = new SpannableStringBuilder(content);

			ssb.setSpan(new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					// The label is worked out when the span is tapped, not when the row is bound,
					// so it uses the device selected at that moment.
					String userId = VellezaConfig.getUserId();
					String friendName = msg.From;
					Device currentDevice = VellezaConfig.getCurrentDevice();
					// When the message came from the current user and a device is selected, the
					// map label shows the device name instead of the sender id.
					if (userId != null && msg.From.equals(userId) && currentDevice != null) {
						friendName = currentDevice.DeviceName;
					}

					// The geo URI carries the stored location string after q= and puts the
					// formatted label in parentheses after it.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("geo:0,0?q=" + latlng + "(" + String.format(
									activity.getString(R.string.device_location), friendName) + ")"));

					// 没有地图应用时用浏览器打开链接
					if (!canHandleIntent(intent)) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					}
					activity.startActivity(intent);

				}

			}, index, index + url.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		}

		// Messages without a location span are parsed as HTML, and null text is shown as an empty
		// string; clicks and auto-linking are switched off for these rows.
		if (ssb == null) {
			content = content == null ? "" : content;
			tv.setText(Html.fromHtml(content));
			tv.setMovementMethod(null);
			tv.setAutoLinkMask(0);
		} else {
			// Location messages are shown as spannable text without HTML parsing;
			// LinkMovementMethod is what lets the ClickableSpan receive taps.
			tv.setText(ssb);
			tv.setMovementMethod(LinkMovementMethod.getInstance());
			tv.setAutoLinkMask(Linkify.WEB_URLS);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Sets the title again on each return, because the selected device may have changed while
		// another screen was in front.
		Device device = VellezaConfig.getCurrentDevice();
		if (device != null) {
			toolbarTitle.setText(device.DeviceName);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initToolbar2() {
		super.initToolbar2();

		Device device = VellezaConfig.getCurrentDevice();
		if (device != null) {
			toolbarTitle.setText(device.DeviceName);
		}

		// The default right button is taken out, and a clean-up text view is placed in the same
		// parent container.
		ViewGroup rightContainer = (ViewGroup) rightButton.getParent();
		rightContainer.removeView(rightButton);

		TextView tv = new TextView(this);
		tv.setText(R.string.clean_up);
		tv.setTextSize(16f);
		tv.setTextColor(Color.WHITE);
		tv.setGravity(Gravity.CENTER);
		android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(params);
		tv.setLines(1);

		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing before the first load has attached the adapter, or when the list is
				// empty.
				if (adapter == null || adapter.getCount() <= 0) {
					return;
				}

				AlertDialog dialog = new AlertDialog.Builder(activity).setTitle(R.string.tips)
						.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								EntityDao dao = new EntityDao(activity, SmartRobotDbHelper.databaseName, null,
										SmartRobotDbHelper.databaseVersion, 0);
								MG_UserMsgM msgInfo = new MG_UserMsgM();
								msgInfo.From = userId;
								msgInfo.To = userId;
								msgInfo.UserId = userId;

								// Deletes only rows whose sender, receiver and owner are all the
								// current user, which is the filter loadMessages reads with; the
								// three placeholders pair with the three names passed alongside
								// msgInfo, whose fields are all set to userId.
								String sql = "delete from MG_UserMsgM where SMARTROBOT_From=? and SMARTROBOT_To=? and SMARTROBOT_UserId=?";
								dao.execSql(sql, new String[] { "SMARTROBOT_From", "SMARTROBOT_To",
										"SMARTROBOT_UserId" }, msgInfo);
								// Reloads so the list and the loading status reflect the rows that
								// remain.
								loadMessages();
								dialog.dismiss();
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();

							}
						}).setMessage(R.string.title_sure_to_delete).create();
				dialog.setCanceledOnTouchOutside(false);
				// The dialog can be closed only through its two buttons.
				dialog.setCancelable(false);
				dialog.setOnShowListener(VellezaApplication.getInstance());
				dialog.show();

			}
		});

		rightContainer.addView(tv);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the registerReceiver call made during setup.
		unregisterReceiver(messageReceiver);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// Makes getIntent return this newest intent rather than the one that first started the
		// activity.
		setIntent(intent);
		String receiver = intent.getStringExtra("Receiver");

		// With no device selected, the toast is shown and nothing reloads, even when the intent is
		// addressed to this user.
		if (VellezaConfig.getCurrentDevice() == null) {
			// 请先选择一个监护设备
			ToastUtils.showToastRes(activity, R.string.tips_no_controled_device);
			return;
		} else {
			if (receiver != null && userId != null && receiver.equals(userId)) {
				loadMessages();
			}
		}
	}

	/**
	 * Loads on a worker thread the newest 100 messages through the "0,100" limit (offset 0, at most
	 * 100 rows), listed oldest first. With 130 stored messages the oldest 30 are not listed. The
	 * adapter is created on the first result and reused afterwards.
	 */
	private void loadMessages() {

		new Thread() {

			@Override
			public void run() {
				EntityDao dao = new EntityDao(activity, SmartRobotDbHelper.databaseName, null,
						SmartRobotDbHelper.databaseVersion, 0);

				// The user id is read again here instead of taken from the field, so the query
				// follows the config value at load time.
				String userId = VellezaConfig.getUserId();
				// 过滤条件：发送者、接收者和用户ID都为当前用户
				String filter = "SMARTROBOT_From=? and SMARTROBOT_To=?  and SMARTROBOT_UserId=?";
				final List<MG_UserMsgM> messages = dao.query2(MG_UserMsgM.class, true, null, filter,
						new String[] { userId, userId, userId }, null, null, "SMARTROBOT_CreateTime desc",
						"0,100");
				// The query sorts newest first, so reversing it puts the newest message at the
				// bottom of the list.
				if (messages != null) Collections.reverse(messages);

				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// 如果有数据，显示内容
						if (messages != null && !messages.isEmpty()) {
							// Status 0 is set when rows exist and status 1 when the list is null
							// or empty.
							loadingLayout.setStatus(0);
						} else {
							loadingLayout.setStatus(1);
						}

						// The first result creates and attaches the adapter; later results replace
						// its list and call notifyDataSetChanged so the ListView redraws.
						if (adapter == null) {
							adapter = new MessageAdapter();
							adapter.setMessages(messages);
							listView.setAdapter(adapter);
						} else {
							adapter.setMessages(messages);
							adapter.notifyDataSetChanged();
						}

					}
				});

				// Runs on the worker thread and may run before the posted UI runnable has
				// executed.
				if (messages != null) {
					markAllRead(messages);
				}

			}
		}.start();
	}

	/**
	 * Only the null check uses msgs; the update sets IsRead to 1 on every row whose IsRead is 0,
	 * not only the rows just listed.
	 */
	private void markAllRead(List<MG_UserMsgM> msgs) {
		EntityDao dao = new EntityDao(activity, SmartRobotDbHelper.databaseName, null,
				SmartRobotDbHelper.databaseVersion, 1);
		if (msgs != null) {
			MG_UserMsgM msg = new MG_UserMsgM();
			msg.IsRead = 1;
			String sql = "update MG_UserMsgM set SMARTROBOT_IsRead = ? where SMARTROBOT_IsRead = 0";
			dao.execSql(sql, new String[] { "SMARTROBOT_IsRead" }, msg);
		}

	}

	private BroadcastReceiver messageReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String receiver = intent.getStringExtra("Receiver");

			// Reloads only for broadcasts whose Receiver extra equals the user id captured at
			// setup; all other broadcasts are ignored.
			if (receiver != null && userId != null && userId.equals(receiver)) {
				loadMessages();
			}
		}
	};
}
