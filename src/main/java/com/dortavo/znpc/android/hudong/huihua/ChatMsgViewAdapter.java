/*
 * Renders ChatMsgEntity rows in three layouts chosen by getItemViewType: system, sent and
 * received. getView resets a recycled row, binds its content by message type, then lets bindStatus
 * handle a sent message's state. The started and failed sets, keyed by objid, allow only one
 * upload or download per object however often the list refreshes. Download and upload callbacks
 * update DBHelperChat and the entity, then call notifyDataSetChanged so the row is bound again
 * from the new state. Uploads run on a ProgressExecutor and post their results back through
 * mainHandler; toFaces builds its face map on first use.
 */
package com.dortavo.znpc.android.hudong.huihua;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.bean.IM_Friend;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.utils.Expressions;

import eb.android.AndroidUtils;
import eb.android.ProgressExecutor;
import eb.pub.Callback;
import eb.pub.Utils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 聊天消息列表: 收到的消息在左, 自己发的在右, 系统提示居中. 文字(含表情)、语音、图片、文件各有
 * 显示; 待上传(状态 8)的图片和文件在这里上传, 上传完后发出消息; 收到的图片、语音、文件按下载
 * 设置自动下载或点击下载; 发送失败(状态 9)的消息点击红点重发; 长按图片或文件可转发.
 */
public class ChatMsgViewAdapter extends BaseAdapter {

	/**
	 * View type ids must stay between 0 and getViewTypeCount() - 1, as the ListView requires.
	 */
	private static final int VIEW_RECEIVE = 0;
	private static final int VIEW_SEND = 1;
	private static final int VIEW_SYS = 2;

	private final Context context;
	private final ChatActivity chatActivity;
	private final List<ChatMsgEntity> coll;
	private final List<String> imgPaths;
	private final DBHelperChat helper;
	private final String userId;
	private final String appid;
	private final Map<String, String> downloadStatus;
	private final IM_Friend friend;
	private final IM_Qun qun;
	private final LayoutInflater inflater;
	// 下载完的语音: 位置 -> 本地路径
	private final Map<Integer, String> map = new HashMap<Integer, String>();
	// 已开始上传或下载的消息对象
	private final Set<String> started = new HashSet<String>();
	// 下载失败的消息对象, 不再自动下载
	private final Set<String> failed = new HashSet<String>();
	/**
	 * Upload results are posted here, so database writes and notifyDataSetChanged run on the main
	 * thread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private Map<String, Integer> faces;

	/**
	 * @param imgPaths
	 *            聊天中图片的本地路径(看大图时可以翻看)
	 * @param downloadStatus
	 *            自动下载设置: img, voice, file 为 "true" 时自动下载
	 */
	public ChatMsgViewAdapter(Context context, List<ChatMsgEntity> coll, List<String> imgPaths, DBHelperChat helper,
			String userId, String appid, Map<String, String> downloadStatus, IM_Friend friend, IM_Qun qun,
			ChatActivity chatActivity) {
		this.context = context;
		this.coll = coll;
		this.imgPaths = imgPaths;
		this.helper = helper;
		this.userId = userId;
		this.appid = appid;
		this.downloadStatus = downloadStatus;
		this.friend = friend;
		this.qun = qun;
		this.chatActivity = chatActivity;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * 语音是否自动下载: "true" 或 "false"
	 */
	public String getVoiceDownload() {
		// Any value other than exactly "true", including a missing key, gives "false".
		return String.valueOf("true".equals(downloadStatus.get("voice")));
	}

	public Map<Integer, String> getMap() {
		return map;
	}

	@Override
	public int getCount() {
		return coll.size();
	}

	@Override
	public Object getItem(int position) {
		return coll.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the three view type ids above.
		return 3;
	}

	@Override
	public int getItemViewType(int position) {
		ChatMsgEntity entity = coll.get(position);
		// SYS is checked before isSend, so a system prompt uses the centred layout even when it
		// was sent.
		if (entity.getMsgType() == ChatMsgEntity.SYS) {
			return VIEW_SYS;
		}
		return entity.isSend() ? VIEW_SEND : VIEW_RECEIVE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = coll.get(position);
		// The position is stored on each bind; download() passes it to the manager, so it is the
		// row's position at that moment.
		entity.setPosition(position);
		int viewType = getItemViewType(position);
		ViewHolder holder;
		if (convertView == null) {
			// The ListView recycles a view only into rows of the same type, so a reused view's
			// holder always fits its layout.
			int layout = viewType == VIEW_SYS ? R.layout.chat_item_sys
					: viewType == VIEW_SEND ? R.layout.chat_item_right : R.layout.chat_item_left;
			convertView = inflater.inflate(layout, null);
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
			// System rows look up only the time and the content; their other holder fields stay
			// null, which is why the SYS branch returns before using them.
			if (viewType != VIEW_SYS) {
				holder.tvUserName = (TextView) convertView.findViewById(R.id.tv_username);
				holder.ivImage = (ImageView) convertView.findViewById(R.id.iv_chatimg);
				holder.tvTime = (TextView) convertView.findViewById(R.id.tv_voice_time);
				holder.tvTipForDownload = (TextView) convertView.findViewById(R.id.tv_download_tip);
				holder.pbJd = (ProgressBar) convertView.findViewById(R.id.pb_download);
				holder.btnReload = (Button) convertView.findViewById(R.id.btn_reload);
				holder.pbSending = (ProgressBar) convertView.findViewById(R.id.pb_sending);
				holder.ivFailed = (ImageView) convertView.findViewById(R.id.iv_send_failed);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.objid = entity.getObjid();
		// A missing date (0) is shown as the epoch in the device's time zone.
		holder.tvSendTime.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(entity.getDate()));
		NrObject nr = entity.getNr();
		if (viewType == VIEW_SYS) {
			// The description wins; the "text" parameter is the fallback.
			holder.tvContent.setText(nr.getDesc() != null ? nr.getDesc() : nr.getParam("text"));
			return convertView;
		}
		holder.tvUserName.setText(entity.getName());
		// A recycled view may still carry the last row's listeners and visibility, so it is
		// cleared before binding.
		reset(holder);
		switch (entity.getMsgType()) {
		case ChatMsgEntity.SEND_VOICE:
		case ChatMsgEntity.RECEIVE_VOICE:
			bindVoice(entity, holder);
			break;
		case ChatMsgEntity.SEND_IMG:
		case ChatMsgEntity.RECEIVE_IMG:
			bindImage(entity, holder);
			break;
		case ChatMsgEntity.SEND_FILE:
		case ChatMsgEntity.RECEIVE_FILE:
			bindFile(entity, holder, nr);
			break;
		// Text types and any unknown code are shown as text with faces.
		default:
			holder.tvContent.setText(toFaces(nr.getParam("text")));
			break;
		}
		bindStatus(entity, holder);
		return convertView;
	}

	/**
	 * 复用的行先回到只显示文字的样子
	 */
	private void reset(ViewHolder holder) {
		holder.tvContent.setVisibility(View.VISIBLE);
		holder.tvContent.setText("");
		holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		holder.tvContent.setOnClickListener(null);
		holder.tvContent.setOnLongClickListener(null);
		holder.ivImage.setVisibility(View.GONE);
		holder.ivImage.setOnClickListener(null);
		holder.ivImage.setOnLongClickListener(null);
		holder.tvTime.setText("");
		holder.tvTipForDownload.setText("");
		holder.pbJd.setVisibility(View.GONE);
		holder.btnReload.setVisibility(View.GONE);
		holder.btnReload.setOnClickListener(null);
	}

	private void bindVoice(ChatMsgEntity entity, ViewHolder holder) {
		// The upload flag is read before ChatVoice runs, so the later update does not change this
		// bind's decision.
		int uploadflag = helper.isLoadStatus(DBHelperChat.SETUPLOAD, entity.getObjid(), userId, appid,
				entity.getFriendid());
		// Status 9 means the send failed.
		boolean isFailure = entity.getStatus() == 9;
		// ChatVoice 在这些情况下上传语音; 记为上传中, 以免列表每次刷新都再传一次
		boolean uploads = (entity.isSend() && !isFailure && uploadflag == DBHelperChat.UNDO)
				|| uploadflag == DBHelperChat.FAIL;
		new ChatMsgVoiceUpDown(context, entity, holder, this, helper, userId, appid).ChatVoice(isFailure);
		if (uploads) {
			helper.updateIsUpload(DBHelperChat.OTHER_TYPE, entity.getObjid(), userId, entity.getFriendid());
		}
	}

	private void bindImage(final ChatMsgEntity entity, final ViewHolder holder) {
		holder.tvContent.setVisibility(View.GONE);
		holder.ivImage.setVisibility(View.VISIBLE);
		// Null when the image is not on disk, or when a received image is still downloading.
		final String path = localPath(entity);
		if (path != null) {
			holder.ivImage.setImageBitmap(smallBitmap(path));
			holder.ivImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showImage(path);
				}
			});
			// Long-press forwards the file as "img"; files use "file".
			holder.ivImage.setOnLongClickListener(forward(path, "img"));
		} else {
			// The placeholder stays until a download finishes and triggers a new bind.
			holder.ivImage.setImageResource(R.drawable.chat_img_loading);
			offerDownload(entity, holder, "img");
		}
	}

	private void bindFile(final ChatMsgEntity entity, ViewHolder holder, NrObject nr) {
		// The description is used as the file name, falling back to the objid.
		holder.tvContent.setText("[文件] " + (nr.getDesc() != null ? nr.getDesc() : entity.getObjid()));
		holder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.file, 0, 0, 0);
		final String path = localPath(entity);
		if (path != null) {
			holder.tvContent.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidUtils.openFile(context, path);
				}
			});
			holder.tvContent.setOnLongClickListener(forward(path, "file"));
		} else {
			offerDownload(entity, holder, "file");
		}
	}

	/**
	 * 自己发的: 待上传时上传并在上传后发出; 发送中转圈; 失败时显示红点, 点击重发
	 */
	private void bindStatus(final ChatMsgEntity entity, ViewHolder holder) {
		if (!entity.isSend()) {
			return;
		}
		// Status 8 shows the spinner and 9 the red dot; any other value, such as 1, hides both.
		short status = entity.getStatus();
		holder.pbSending.setVisibility(status == 8 ? View.VISIBLE : View.GONE);
		holder.ivFailed.setVisibility(status == 9 ? View.VISIBLE : View.GONE);
		holder.ivFailed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				resend(entity);
			}
		});
		// Only images and files are uploaded here, since voice goes through bindVoice. upload()
		// ignores repeats, so binding the same row again does nothing.
		if (status == 8 && (entity.getMsgType() == ChatMsgEntity.SEND_IMG || entity.getMsgType() == ChatMsgEntity.SEND_FILE)) {
			upload(entity);
		}
	}

	/**
	 * 本机上的文件: 自己发的原文件, 或下载完的文件; 没有时为 null
	 */
	private String localPath(ChatMsgEntity entity) {
		String p = entity.getPath();
		// The entity's own path is tried first, then the path stored in the database.
		if (Utils.isEmpty(p) || !new File(p).exists()) {
			p = helper.getPath(entity.getObjid(), userId, appid, entity.getFriendid());
		}
		// A received object still in started counts as absent, so a partial download is never
		// shown or opened. For a sent file whose original still exists, the first path is
		// returned.
		if (Utils.isEmpty(p) || !new File(p).exists() || (!entity.isSend() && started.contains(entity.getObjid()))) {
			return null;
		}
		return p;
	}

	/**
	 * 收到的图片或文件还没下载: 按设置自动下载, 否则显示下载按钮
	 */
	private void offerDownload(final ChatMsgEntity entity, final ViewHolder holder, String kind) {
		// A download already in progress only shows the tip.
		if (started.contains(entity.getObjid())) {
			holder.tvTipForDownload.setText("下载中");
			return;
		}
		// Auto-download needs the setting for this kind to be "true" and no earlier failure;
		// otherwise the manual button is shown.
		if ("true".equals(downloadStatus.get(kind)) && !failed.contains(entity.getObjid())) {
			download(entity);
		} else {
			holder.btnReload.setVisibility(View.VISIBLE);
			holder.btnReload.setBackgroundResource(R.drawable.download);
			holder.btnReload.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					holder.btnReload.setVisibility(View.GONE);
					// The button switches to the reload image, for the case where this attempt
					// fails too.
					holder.btnReload.setBackgroundResource(R.drawable.reload);
					download(entity);
				}
			});
		}
	}

	private void download(final ChatMsgEntity entity) {
		// Marked before the request, so binds during the download show the tip instead of starting
		// another.
		started.add(entity.getObjid());
		// One manager is shared through the application; it is created on first use.
		DownloadManager manager = ((ZnpcApplication) chatActivity.getApplication()).getManager();
		if (manager == null) {
			manager = new DownloadManager(context);
			((ZnpcApplication) chatActivity.getApplication()).setManager(manager);
		}
		manager.download(entity.getFriendid(), entity.getObjid(), entity.getTotalLen(), entity.getPosition(),
				new Callback<String>() {
					@Override
					public void onSuccess(String localPath) {
						started.remove(entity.getObjid());
						helper.updateISDownload(DBHelperChat.SUCCESS, localPath, entity.getObjid(), userId, appid,
								entity.getFriendid());
						// Setting the path lets localPath find the file without going back to the
						// database.
						entity.setPath(localPath);
						if (entity.getMsgType() == ChatMsgEntity.RECEIVE_IMG) {
							// Only received images join imgPaths, the list the image viewer pages
							// through.
							imgPaths.add(localPath);
						}
						notifyDataSetChanged();
					}

					@Override
					public void onFailure(Throwable caught) {
						started.remove(entity.getObjid());
						// Once it has failed, the object is never downloaded automatically again;
						// the next bind shows the manual button.
						failed.add(entity.getObjid());
						helper.updateISDownload(DBHelperChat.FAIL, "", entity.getObjid(), userId, appid,
								entity.getFriendid());
						ChatUntils.saveToLog4j("下载失败:" + entity.getObjid() + " " + caught);
						notifyDataSetChanged();
					}
				});
	}

	/**
	 * 上传待发的图片或文件, 上传完后发出消息
	 */
	private void upload(final ChatMsgEntity entity) {
		final String objid = entity.getObjid();
		// An empty objid, or one already in progress, returns at once, so at most one upload runs
		// per object.
		if (Utils.isEmpty(objid) || started.contains(objid)) {
			return;
		}
		started.add(objid);
		final Callback<String> uploaded = new Callback<String>() {
			@Override
			public void onSuccess(String result) {
				// The callback may run on the executor's thread, so the work is posted to the main
				// thread.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						helper.updateIsUpload(DBHelperChat.SUCCESS, objid, userId, entity.getFriendid());
						ChatUntils.sendMsgToFriend(context, entity, entity.getDate(), helper, new Callback<MsgParse>() {
							@Override
							public void onSuccess(MsgParse msg) {
								// started is cleared only when the send finishes, either way, so
								// no second upload starts in the meantime.
								started.remove(objid);
							}

							@Override
							public void onFailure(Throwable caught) {
								started.remove(objid);
							}
						}, 0, true);
					}
				});
			}

			@Override
			public void onFailure(final Throwable caught) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						started.remove(objid);
						// Status 9 goes to the database and the entity, so the rebind shows the
						// red dot.
						helper.updateSendStatus(9, entity.getDate(), objid, userId, entity.getFriendid());
						helper.updateIsUpload(DBHelperChat.FAIL, objid, userId, entity.getFriendid());
						entity.setStatus((short) 9);
						ChatUntils.saveToLog4j("上传失败:" + objid + " " + caught);
						notifyDataSetChanged();
					}
				});
			}
		};
		ProgressExecutor<Void> pe = new ProgressExecutor<Void>(null) {
			@Override
			public Void execute() throws Exception {
				// If the database already records the upload as done, the upload is skipped and
				// the message is sent at once.
				if (helper.isLoadStatus(DBHelperChat.SETUPLOAD, objid, userId, appid, entity.getFriendid()) == DBHelperChat.SUCCESS) {
					// 已上传, 消息还没发出
					uploaded.onSuccess("uploaded");
				} else {
					IMManager.processUploadMessage(objid, uploaded, null);
				}
				return null;
			}

			@Override
			public void doException(Exception ex) {
				// An exception from execute() takes the same failure path as a failed upload.
				uploaded.onFailure(ex);
			}
		};
		pe.start();
	}

	/**
	 * 重发失败的消息: 文字重新发出, 图片、文件、语音重新上传
	 */
	private void resend(ChatMsgEntity entity) {
		// Text has nothing to upload, so it is sent again directly.
		if (entity.getMsgType() == ChatMsgEntity.SEND_TEXT) {
			new ChatSendText(chatActivity, coll, chatActivity.getmPacket(), entity.getFriendid(), helper).send(
					entity.getNr().getParam("text"), entity, true, null, appid);
			return;
		}
		// The message returns to status 8 with its upload flag set to FAIL. The next bind uploads
		// again: images and files through upload(), voice through bindVoice, which treats FAIL as
		// a case to upload.
		helper.updateSendStatus(8, entity.getDate(), entity.getObjid(), userId, entity.getFriendid());
		helper.updateIsUpload(DBHelperChat.FAIL, entity.getObjid(), userId, entity.getFriendid());
		entity.setStatus((short) 8);
		notifyDataSetChanged();
	}

	private void showImage(String path) {
		Intent intent = new Intent(context, HuDongShowImage.class);
		intent.putExtra("path", path);
		intent.putExtra("isSign", false);
		// The viewer gets a copy of the paths. A path not in the list (for example a sent image)
		// opens at index 0.
		intent.putStringArrayListExtra("imgTotalNumPath", new ArrayList<String>(imgPaths));
		intent.putExtra("position", Math.max(imgPaths.indexOf(path), 0));
		intent.putExtra("friend", friend);
		intent.putExtra("im_Qun", qun);
		context.startActivity(intent);
	}

	/**
	 * 长按转发图片或文件
	 */
	private View.OnLongClickListener forward(final String path, final String type) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				new AlertDialog.Builder(context).setItems(new String[] { "转发" }, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(context, ChatForward.class);
						intent.putExtra("path", path);
						// Always opens the contact picker first; from there the user can switch to
						// groups.
						intent.putExtra("hhType", ChatActivity.HUIHUA_TYPE_GR);
						intent.putExtra("type", type);
						context.startActivity(intent);
					}
				}).show();
				// Returning true consumes the long press, so no click follows.
				return true;
			}
		};
	}

	private Bitmap smallBitmap(String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int size = Math.max(opts.outWidth, opts.outHeight);
		// Scales the longer side to roughly 200 px. For example, 1600x1200 gives 1600 / 200 = 8,
		// which decodes to about 200x150; a longer side under 400 px gives 1, the full size.
		opts.inSampleSize = Math.max(1, size / 200);
		opts.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, opts);
	}

	/**
	 * 文字中的表情文字(如 [微笑])显示为表情图片
	 */
	private CharSequence toFaces(String text) {
		if (text == null) {
			return "";
		}
		// The map is built once per adapter, on the first text row.
		if (faces == null) {
			faces = new HashMap<String, Integer>();
			addFaces(ChatActivity.DEFAULT_SMILEY_TEXTS1, Expressions.DEFAULT_SMILEY_RES_IDS);
			addFaces(ChatActivity.DEFAULT_SMILEY_TEXTS2, Expressions.DEFAULT_SMILEY_RES_IDS2);
			addFaces(ChatActivity.DEFAULT_SMILEY_TEXTS3, Expressions.DEFAULT_SMILEY_RES_IDS3);
		}
		SpannableString ss = new SpannableString(text);
		// Matches bracketed runs without inner brackets; in "[a[b]" only "[b]" is tried. Runs with
		// no matching face stay plain text.
		Matcher m = Pattern.compile("\\[[^\\[\\]]+\\]").matcher(text);
		while (m.find()) {
			Integer resId = faces.get(m.group());
			if (resId != null) {
				Drawable d = context.getResources().getDrawable(resId);
				// Each face is drawn at 40x40 pixels.
				d.setBounds(0, 0, 40, 40);
				ss.setSpan(new ImageSpan(d), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return ss;
	}

	private void addFaces(int arrayRes, int[] resIds) {
		String[] texts = context.getResources().getStringArray(arrayRes);
		// Pairs texts and images by index, stopping at the shorter array; a text repeated in a
		// later array replaces the earlier image.
		for (int i = 0; i < texts.length && i < resIds.length; i++) {
			faces.put(texts[i], resIds[i]);
		}
	}

	static class ViewHolder {
		/**
		 * The objid of the message this row shows, set on every bind.
		 */
		String objid;
		TextView tvSendTime;
		TextView tvUserName;
		TextView tvContent;
		ImageView ivImage;
		TextView tvTime;
		TextView tvTipForDownload;
		ProgressBar pbJd;
		Button btnReload;
		ProgressBar pbSending;
		ImageView ivFailed;
	}
}
