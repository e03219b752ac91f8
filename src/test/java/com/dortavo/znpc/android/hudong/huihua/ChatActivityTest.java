/*
 * Exercises ChatActivity: one-to-one and group chats, paging in older messages, and sending text,
 * faces, voice, photos and files. It also covers receiving and downloading objects, calling the
 * friend and showing the friend's profile. The app logs in as xs01, and a second XMPP connection
 * logged in as js01 plays the friend; its listener collects every Message into got, so tests poll
 * with ImTestSupport.waitFor. Results are checked in the activity's data list and views, in what
 * js01 received (parsed with MsgParse), and in server tables read through Data. Those tables
 * include the archived messages and the im_msgobj rows holding uploaded bytes, and im is closed
 * after each test.
 */
package com.dortavo.znpc.android.hudong.huihua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.PopupWindow;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrFile;
import com.dortavo.jsxx.imc.msg.NrImage;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrSound;
import com.dortavo.znpc.android.hudong.lianxiren.HuDongLianXiRenCallPhone;
import com.dortavo.znpc.android.hudong.taolunzu.FileChooserActivity;
import com.dortavo.znpc.android.utils.SoundMeter;

import eb.android.view.pulltorefresh.library.PullToRefreshBase;
import eb.client.ParamProviderFactory;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cache.IMFriendCache;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.db.DBHelperChat;
import com.dortavo.znpc.android.hudong.ImTestSupport;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import com.dortavo.jsxx.imc.android.IMManager;

import server.Data;
import server.SchoolServer;
import server.im.ImServer;

/**
 * Chat (one-to-one, in a group, history, received voice and files, forwarding,
 * calling, the friend's profile): ChatActivity against the stand-in and its IM server; the
 * friend is another XMPP client.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // a tall screen: the newest rows are in sight
public class ChatActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * Owns the app's IM login and the other client connections it opens; tearDown closes them.
	 */
	private final ImTestSupport im = new ImTestSupport();
	/**
	 * The packet listener adds from the connection's own thread while the test thread reads in
	 * waitFor, so a copy-on-write list is used to keep reads consistent.
	 */
	private final List<Message> got = new CopyOnWriteArrayList<Message>();
	/**
	 * Set by openChatWithTeacher or the group test; later used to send answers and objects to
	 * xs01.
	 */
	private XMPPTCPConnection js01;

	@After
	public void tearDown() throws Exception {
		im.close();
	}

	/** xs01 chats with js01, whose client keeps the chat messages it gets */
	private ChatActivity openChatWithTeacher() throws Exception {
		// The app logs in first, then the friend's client; the listener is attached before the
		// activity is built, so nothing the chat sends on opening is missed.
		im.login("xs01");
		js01 = im.other("js01");
		js01.addPacketListener(new PacketListener() {
			@Override
			public void processPacket(Packet packet) {
				got.add((Message) packet);
			}
		}, new PacketTypeFilter(Message.class));
		// HUIHUA_TYPE_GR with the cached friend selects a one-to-one chat; settle lets the
		// conversation load before callers read the list.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		it.putExtra(ChatActivity.HUIHUA_TYPE, ChatActivity.HUIHUA_TYPE_GR);
		it.putExtra("friend", IMFriendCache.cache.getFriend("js01"));
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		ServerRule.settle();
		return a;
	}

	/** the pull-to-refresh gesture on the chat's list */
	private static void pull(ChatActivity a) throws Exception {
		// PullToRefreshBase keeps its refresh listener in a private field, so reflection reads it
		// and calls onRefresh directly, as a user's pull would.
		Field f = PullToRefreshBase.class.getDeclaredField("listener");
		f.setAccessible(true);
		@SuppressWarnings("unchecked")
		PullToRefreshBase.OnRefreshListener<ListView> pull = (PullToRefreshBase.OnRefreshListener<ListView>) f.get(a.getmListView());
		pull.onRefresh(a.getmListView());
	}

	private static String text(MsgParse msg) {
		return msg.getText();
	}

	@Test
	public void textAndFacesGoToTheFriendAndTheFriendsAnswerArrives() throws Exception {
		ChatActivity a = openChatWithTeacher();
		// the conversation so far comes from the server
		List<ChatMsgEntity> list = a.getmDataArrays();
		// The seeded conversation has two messages, the second sent by xs01.
		assertEquals(2, list.size());
		assertEquals("明天带上数学作业本", list.get(0).getNr().getParam("text"));
		assertTrue(list.get(1).isSend());

		EditText input = (EditText) a.findViewById(R.id.et_sendmessage);
		input.setText("收到");
		// The cursor is moved to the end so the chosen face lands after the typed text, giving the
		// body asserted below.
		input.setSelection(input.length());
		// the first face of the face panel goes in as its text
		a.findViewById(R.id.iv_chat_biaoqing).performClick();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		// The pager's first page is a GridView of faces; clicking its item 0 inserts the first
		// face.
		GridView faces = (GridView) pager.getChildAt(0);
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		a.findViewById(R.id.btn_send).performClick();
		// Exactly one message must reach js01; the chat list then holds three entries, the new one
		// with status 1.
		ImTestSupport.waitFor(() -> !got.isEmpty());
		assertEquals(1, got.size());
		MsgParse sent = new MsgParse();
		sent.setBody(got.get(0).getBody());
		assertEquals("收到[微笑]", text(sent));
		assertEquals(3, list.size());
		assertEquals((short) 1, list.get(2).getStatus());
		// The server archives the message under the packet id js01 received, with the app user's
		// IM id as sender.
		Map<String, Object> archived = Data.first(ImServer.MSG_TABLE, "packet_id", got.get(0).getPacketID());
		assertEquals("yxx_xs01", Data.str(archived, "sender_id"));

		// js01 answers with a chat-type message to xs01's IM address, its body built with MsgParse
		// in the same format the app sends.
		Message answer = new Message(IMManager.getImUrl("xs01"), Message.Type.chat);
		MsgParse body = new MsgParse();
		body.add("好, 明天见");
		answer.setBody(body.getBody());
		js01.sendPacket(answer);
		ImTestSupport.waitFor(() -> list.size() == 4);
		assertEquals("好, 明天见", list.get(3).getNr().getParam("text"));
		ListView lv = a.getmListView().getRefreshableView();
		assertTrue(lv.getCount() >= 4);
		assertEquals(View.VISIBLE, a.findViewById(R.id.phone_btn).getVisibility());
		assertEquals("陈老师", ((TextView) a.findViewById(R.id.tv_chat_main_title)).getText().toString());
	}

	/** what js01's client got, as the message's first content */
	private NrObject gotNr(int i) {
		// Parses the body of the i-th received message and returns its first content object; tests
		// that send a single object rely on it being first.
		MsgParse p = new MsgParse();
		p.setBody(got.get(i).getBody());
		return p.list().get(0);
	}

	/** the bytes the stand-in keeps of a message object */
	private static byte[] stored(String objid) {
		// Looks up the im_msgobj row whose objid equals a received object's href and returns its
		// stored bytes.
		return (byte[]) Data.first("im_msgobj", "objid", objid).get("data");
	}

	@Test
	public void olderMessagesComeFromTheServerOnAPull() throws Exception {
		// 18 more messages before the seed's two, every other one from xs01
		for (int i = 1; i <= 18; i++) {
			// Even i are from xs01 and odd i from js01, so paging covers both directions;
			// send_time minutes follow i, so time order is i order.
			boolean mine = i % 2 == 0;
			Data.insert(ImServer.MSG_TABLE, "packet_id", "old" + i, "sender_id", mine ? "yxx_xs01" : "yxx_js01", "receiver_id",
					mine ? "yxx_js01" : "yxx_xs01", "send_time", String.format("2026-12-14 09:%02d:00", i), "content", "第" + i + "条");
		}
		ChatActivity a = openChatWithTeacher();
		List<ChatMsgEntity> list = a.getmDataArrays();
		assertEquals(15, list.size());
		assertEquals("第6条", list.get(0).getNr().getParam("text"));

		pull(a);
		ImTestSupport.waitFor(() -> list.size() == 20);
		for (int i = 0; i < 18; i++) {
			assertEquals("第" + (i + 1) + "条", list.get(i).getNr().getParam("text"));
		}
		// Index 19 is the last seeded message, after the 18 older ones and the other seed.
		assertEquals("好的，陈老师", list.get(19).getNr().getParam("text"));
	}

	@Test
	public void aRecordedVoiceIsUploadedThenSent() throws Exception {
		ChatActivity a = openChatWithTeacher();
		// This switches the input area to the hold-to-talk button, which must then be visible.
		a.findViewById(R.id.ivPopUp).performClick();
		View rcd = a.findViewById(R.id.btn_rcd);
		assertEquals(View.VISIBLE, rcd.getVisibility());
		int[] at = new int[2];
		rcd.getLocationInWindow(at);
		// The touch is placed 5 pixels inside the button's window position so the down and up
		// events fall on the button.
		float x = at[0] + 5, y = at[1] + 5;
		a.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// the microphone: what the recorder writes
		Field sensor = ChatActivity.class.getDeclaredField("mSensor");
		sensor.setAccessible(true);
		Field recorder = SoundMeter.class.getDeclaredField("mRecorder");
		recorder.setAccessible(true);
		MediaRecorder mr = (MediaRecorder) recorder.get(sensor.get(a));
		String out = shadowOf(mr).getOutputPath();
		Files.write(new File(out).toPath(), "amr-voice".getBytes());
		// The main looper clock is moved on two seconds between the press and the release, whose
		// event time is 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		a.onTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, x, y, 0));

		ImTestSupport.waitFor(() -> !got.isEmpty());
		NrObject nr = gotNr(0);
		// The sent object must be a sound with an .amr href, and its stored bytes must equal what
		// was written to the output path, so it was uploaded before being sent.
		assertTrue(NrSound.isMe(nr.getId()));
		assertEquals(3, nr.getInt("s"));
		assertTrue(nr.getHref().endsWith(".amr"));
		assertArrayEquals("amr-voice".getBytes(), stored(nr.getHref()));
		List<ChatMsgEntity> list = a.getmDataArrays();
		assertEquals(ChatMsgEntity.SEND_VOICE, list.get(list.size() - 1).getMsgType());
		assertEquals((short) 1, list.get(list.size() - 1).getStatus());
	}

	@Test
	public void aPhotoIsShownThenSentAndCanBeForwarded() throws Exception {
		ChatActivity a = openChatWithTeacher();
		// The camera button asks for ACTION_IMAGE_CAPTURE for a result; the test writes the file
		// at the EXTRA_OUTPUT uri and returns RESULT_OK.
		a.findViewById(R.id.bt_chat_camera).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		// the camera: the picture it takes
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		Files.write(new File(photo.getPath()).toPath(), "jpeg-photo".getBytes());
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// On the result the chat opens HuDongShowImage and finishes itself, so the send happens in
		// a new ChatActivity built from the preview's intent.
		Intent show = shadowOf(a).getNextStartedActivity();
		assertEquals(HuDongShowImage.class.getName(), show.getComponent().getClassName());
		assertTrue(a.isFinishing());

		HuDongShowImage preview = Robolectric.buildActivity(HuDongShowImage.class, show).setup().get();
		preview.findViewById(R.id.btn_show_image_send).performClick();
		Intent back = shadowOf(preview).getNextStartedActivity();
		// The sendPicture extra tells the new chat to send the photo when it opens.
		assertTrue(back.getBooleanExtra("sendPicture", false));
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, back).setup().get();
		ImTestSupport.waitFor(() -> !got.isEmpty());
		NrObject nr = gotNr(0);
		assertTrue(NrImage.isMe(nr.getId()));
		assertArrayEquals("jpeg-photo".getBytes(), stored(nr.getHref()));

		// a long press on the picture forwards it to another friend
		ListView lv = chat.getmListView().getRefreshableView();
		shadowOf(lv).populateItems();
		// Takes the first row whose iv_chatimg is visible; rows of other message types hide that
		// view.
		View img = null;
		for (int i = 0; i < lv.getChildCount() && img == null; i++) {
			View v = lv.getChildAt(i).findViewById(R.id.iv_chatimg);
			if (v != null && v.getVisibility() == View.VISIBLE) {
				img = v;
			}
		}
		img.performLongClick();
		AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		// Item 0 of the long-press menu starts ChatForward for the picture.
		shadowOf(menu).clickOnItem(0);
		Intent forward = shadowOf(chat).getNextStartedActivity();
		assertEquals(ChatForward.class.getName(), forward.getComponent().getClassName());
		ChatForward pick = Robolectric.buildActivity(ChatForward.class, forward).setup().get();
		ListView friends = (ListView) pick.findViewById(R.id.lv_chat_forward_friends);
		shadowOf(friends).populateItems();
		View xs02 = null;
		for (int i = 0; i < friends.getChildCount(); i++) {
			TextView name = (TextView) friends.getChildAt(i).findViewById(R.id.tv_hudong_lianxiren_search_name);
			if ("李小红".equals(name.getText().toString())) {
				xs02 = friends.getChildAt(i);
			}
		}
		// A separate client for xs02 receives the forward; the user is added to the IM server with
		// the password that login then uses.
		XMPPTCPConnection friend2 = new XMPPTCPConnection(new ConnectionConfiguration(ImServer.getDomain(),
				ImServer.getPort(), ImServer.getDomain()));
		List<Message> got2 = new CopyOnWriteArrayList<Message>();
		ImServer.addUser("xs02", "t-xs02");
		friend2.setPacketReplyTimeout(20000);
		friend2.connect();
		friend2.login(IMManager.getImUserid("xs02"), "t-xs02");
		friend2.addPacketListener(packet -> got2.add((Message) packet), new PacketTypeFilter(Message.class));
		try {
			xs02.performClick();
			Intent toFriend = shadowOf(pick).getNextStartedActivity();
			// Picking a friend starts a ChatActivity for xs02 that sends the forwarded image,
			// whose stored bytes must equal the original photo.
			Robolectric.buildActivity(ChatActivity.class, toFriend).setup();
			ImTestSupport.waitFor(() -> !got2.isEmpty());
			MsgParse p = new MsgParse();
			p.setBody(got2.get(0).getBody());
			NrObject fwd = p.list().get(0);
			assertTrue(NrImage.isMe(fwd.getId()));
			assertArrayEquals("jpeg-photo".getBytes(), stored(fwd.getHref()));
		} finally {
			// Disconnecting in finally closes this extra connection even when an assertion fails.
			friend2.disconnect();
		}
	}

	@Test
	public void aChosenFileIsSent() throws Exception {
		// The file is written before the chat opens so the chooser lists it.
		File doc = new File(Environment.getExternalStorageDirectory(), "作业.txt");
		Files.write(doc.toPath(), "第三题答案".getBytes("UTF-8"));
		ChatActivity a = openChatWithTeacher();
		// with nothing typed the send button opens the "more" panel
		a.findViewById(R.id.btn_send).performClick();
		GridView more = (GridView) a.findViewById(R.id.gv_chat_addmore);
		shadowOf(more).populateItems();
		// Item 1 of the "more" panel starts the file chooser for a result.
		more.performItemClick(more.getChildAt(1), 1, 1);
		ShadowActivity.IntentForResult choose = shadowOf(a).getNextStartedActivityForResult();
		FileChooserActivity chooser = Robolectric.buildActivity(FileChooserActivity.class, choose.intent).setup().get();
		ListView files = (ListView) chooser.findViewById(R.id.lv_file_chooser);
		shadowOf(files).populateItems();
		for (int i = 0; i < files.getChildCount(); i++) {
			TextView name = (TextView) files.getChildAt(i).findViewById(R.id.tv_file_chooser_name);
			if ("作业.txt".equals(name.getText().toString())) {
				files.performItemClick(files.getChildAt(i), i, i);
			}
		}
		chooser.findViewById(R.id.btn_top_ok).performClick();
		// Results are not passed between separately built activities, so the chooser's result code
		// and intent are delivered to the chat by hand.
		shadowOf(a).receiveResult(choose.intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());

		ImTestSupport.waitFor(() -> !got.isEmpty());
		NrObject nr = gotNr(0);
		assertTrue(NrFile.isMe(nr.getId()));
		// The description starts with the file name; what follows it is not checked.
		assertTrue(nr.getDesc().startsWith("作业.txt"));
		assertArrayEquals("第三题答案".getBytes("UTF-8"), stored(nr.getHref()));
	}

	/** the row of the list that shows this message object */
	private static ChatMsgViewAdapter.ViewHolder row(ChatActivity a, String objid) {
		// Rows carry a ViewHolder tag holding the shown object's id; null means no row on screen
		// shows it yet, which callers poll for.
		ListView lv = a.getmListView().getRefreshableView();
		for (int i = 0; i < lv.getChildCount(); i++) {
			Object tag = lv.getChildAt(i).getTag();
			if (tag instanceof ChatMsgViewAdapter.ViewHolder && objid.equals(((ChatMsgViewAdapter.ViewHolder) tag).objid)) {
				return (ChatMsgViewAdapter.ViewHolder) tag;
			}
		}
		return null;
	}

	/** js01 sends a message holding one object it has put on the server */
	private void sendObject(NrObject nr, byte[] data) throws Exception {
		// Stores the object as a finished im_msgobj row owned by js01, sets its length to the byte
		// count, then sends xs01 a message holding only that object.
		Data.insert("im_msgobj", "objid", nr.getHref(), "userid", "js01", "name", nr.getHref(), "size", 0, "finished", true,
				"data", data);
		nr.setLength(data.length);
		MsgParse body = new MsgParse();
		body.add(nr);
		Message m = new Message(IMManager.getImUrl("xs01"));
		m.setBody(body.getBody());
		js01.sendPacket(m);
	}

	@Test
	public void aReceivedVoicePlaysAndAReceivedFileIsDownloadedOnATap() throws Exception {
		ChatActivity a = openChatWithTeacher();
		NrSound voice = new NrSound("v1.amr");
		voice.setSize(4);
		voice.setDesc("v1.amr");
		sendObject(voice, "teacher-voice".getBytes());
		// voices are fetched at once (the default download setting), files on a tap
		String voicePath = IMManager.getMsgObjDir() + File.separator + "v1.amr";
		// 13 is the length of "teacher-voice", so the wait ends once the whole voice has been
		// written to the app's object directory.
		ImTestSupport.waitFor(() -> new File(voicePath).length() == 13);
		assertArrayEquals("teacher-voice".getBytes(), Files.readAllBytes(new File(voicePath).toPath()));
		// ShadowMediaPlayer needs media info registered for the path before it can play it; here a
		// 4000 ms duration.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voicePath), new ShadowMediaPlayer.MediaInfo(4000, 0));
		ImTestSupport.waitFor(() -> row(a, "v1.amr") != null);
		ChatMsgViewAdapter.ViewHolder v = row(a, "v1.amr");
		assertEquals("4\"", v.tvTime.getText().toString());
		v.tvContent.performClick();
		// Tapping the content plays through ChatUntils' shared player, which is stopped so it does
		// not keep playing into the file steps.
		assertTrue(ChatUntils.getmMediaPlayer().isPlaying());
		ChatUntils.getmMediaPlayer().stop();

		NrFile file = new NrFile("f1.pdf");
		file.setDesc("练习卷.pdf (0.0001M)");
		sendObject(file, "teacher-pdf".getBytes());
		ImTestSupport.waitFor(() -> row(a, "f1.pdf") != null);
		ChatMsgViewAdapter.ViewHolder f = row(a, "f1.pdf");
		assertEquals("[文件] 练习卷.pdf (0.0001M)", f.tvContent.getText().toString());
		// A file not yet downloaded shows its reload button; tapping it downloads the 11 bytes of
		// "teacher-pdf", and the button then goes away.
		assertEquals(View.VISIBLE, f.btnReload.getVisibility());
		f.btnReload.performClick();
		String filePath = IMManager.getMsgObjDir() + File.separator + "f1.pdf";
		ImTestSupport.waitFor(() -> new File(filePath).length() == 11);
		ImTestSupport.waitFor(() -> row(a, "f1.pdf").btnReload.getVisibility() == View.GONE);
		row(a, "f1.pdf").tvContent.performClick();
		Intent open = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("file://" + filePath, open.getDataString());
		assertArrayEquals("teacher-pdf".getBytes(), Files.readAllBytes(new File(filePath).toPath()));
	}

	@Test
	public void aFriendWithTwoNumbersIsCalledOnTheChosenOne() throws Exception {
		// The two numbers are comma-separated in one field; the call picker lists them in order,
		// so item 1 dials the second.
		Data.first("users", "userid", "js01").put("mobile", "13700000001,13700000009");
		ChatActivity a = openChatWithTeacher();
		a.findViewById(R.id.phone_btn).performClick();
		// The popup is held in the private field menuWindow, read by reflection to reach its phone
		// button.
		Field f = ChatActivity.class.getDeclaredField("menuWindow");
		f.setAccessible(true);
		PopupWindow menu = (PopupWindow) f.get(a);
		menu.getContentView().findViewById(R.id.btn_bottomdialog_phone).performClick();
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(HuDongLianXiRenCallPhone.class.getName(), pick.getComponent().getClassName());
		HuDongLianXiRenCallPhone p = Robolectric.buildActivity(HuDongLianXiRenCallPhone.class, pick).setup().get();
		ListView numbers = (ListView) p.findViewById(R.id.lv_callphone);
		shadowOf(numbers).populateItems();
		numbers.performItemClick(numbers.getChildAt(1), 1, 1);
		Intent dial = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:13700000009", dial.getDataString());
	}

	@Test
	public void theRightButtonShowsTheFriendsProfile() throws Exception {
		ChatActivity a = openChatWithTeacher();
		// The right button opens InfoPerson; settle lets it load the profile from the server.
		a.findViewById(R.id.right_btn).performClick();
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(InfoPerson.class.getName(), it.getComponent().getClassName());
		InfoPerson p = Robolectric.buildActivity(InfoPerson.class, it).setup().get();
		ServerRule.settle();
		assertEquals("陈老师", ((TextView) p.findViewById(R.id.tv_info_person_xm)).getText().toString());
		assertEquals("13700000001", ((TextView) p.findViewById(R.id.tv_info_person_mobile)).getText().toString());
		// js01's client is logged in
		assertEquals("在线", ((TextView) p.findViewById(R.id.tv_info_person_zt)).getText().toString());
	}

	@Test
	public void aGroupsMessagesGoThroughItsRoom() throws Exception {
		// js01 joins q1's room asking for zero history stanzas, so old room messages are not
		// replayed into got.
		im.login("xs01");
		js01 = im.other("js01");
		MultiUserChat room = new MultiUserChat(js01, IMManager.getImQunOrDiscussUrl("q1"));
		DiscussionHistory none = new DiscussionHistory();
		none.setMaxStanzas(0);
		room.join("yxx_js01~test", null, none, 5000);
		room.addMessageListener(packet -> got.add((Message) packet));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		// HUIHUA_TYPE_QUNZU with im_Qun selects a group chat, which shows the group's name and
		// hides the phone button.
		it.putExtra(ChatActivity.HUIHUA_TYPE, ChatActivity.HUIHUA_TYPE_QUNZU);
		it.putExtra("im_Qun", IMQunAndDiscusCache.cache.getQun("q1"));
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		ServerRule.settle();
		List<ChatMsgEntity> list = a.getmDataArrays();
		assertEquals("初一(1)班家校群", ((TextView) a.findViewById(R.id.tv_chat_main_title)).getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.phone_btn).getVisibility());
		assertEquals(1, list.size());
		assertEquals("本周五下午开家长会", list.get(0).getNr().getParam("text"));

		MsgParse notice = new MsgParse();
		notice.add("请带好孩子的成绩单");
		room.sendMessage(notice.getBody());
		ImTestSupport.waitFor(() -> list.size() == 2);
		assertEquals("陈老师", list.get(1).getName());
		assertEquals("请带好孩子的成绩单", list.get(1).getNr().getParam("text"));

		((EditText) a.findViewById(R.id.et_sendmessage)).setText("收到");
		a.findViewById(R.id.btn_send).performClick();
		// The room also returns js01's own notice, so the wait looks for the body the app sent
		// rather than for any message.
		ImTestSupport.waitFor(() -> got.stream().anyMatch(m -> m.getBody() != null && m.getBody().equals("收到")));
		Message mine = got.stream().filter(m -> "收到".equals(m.getBody())).findFirst().get();
		// The room message comes from the room address with a nickname that starts with xs01's IM
		// id, and it is archived in QUN_MSG_TABLE.
		assertTrue(mine.getFrom().startsWith("yxx_q1@conference.127.0.0.1/yxx_xs01~"));
		assertEquals("yxx_xs01", Data.str(Data.first(ImServer.QUN_MSG_TABLE, "packet_id", mine.getPacketID()), "sender_id"));
		// Three entries: the seeded one, js01's notice and the app's own message.
		assertEquals(3, list.size());
	}

	@Test
	public void aFailedSendMarksOnlyThatMessage() throws Exception {
		ChatActivity a = openChatWithTeacher();
		List<ChatMsgEntity> list = a.getmDataArrays();
		((EditText) a.findViewById(R.id.et_sendmessage)).setText("第一条");
		a.findViewById(R.id.btn_send).performClick();
		ImTestSupport.waitFor(() -> list.size() == 3);
		// the IM service reports that writing a message failed
		com.dortavo.jsxx.imc.android.IMMsg failed = com.dortavo.jsxx.imc.android.IMMsg.genSendStatusMessage();
		failed.setId(list.get(2).getId());
		failed.setBody("9");
		a.onMessageReceive(failed);
		assertEquals((short) 9, list.get(2).getStatus());
		// the message sent earlier (seed02, delivered) stays sent
		assertEquals((short) 1, list.get(1).getStatus());
	}

	@Test
	public void aPageOfAChatLeftAtOnceStaysOutOfTheNextChat() throws Exception {
		// 15 more messages from xs01 before the seed's two
		for (int i = 1; i <= 15; i++) {
			Data.insert(ImServer.MSG_TABLE, "packet_id", "old" + i, "sender_id", "yxx_xs01", "receiver_id", "yxx_js01",
					"send_time", String.format("2026-12-14 09:%02d:00", i), "content", "第" + i + "条");
		}
		ChatActivity teacher = openChatWithTeacher();
		// a pull for older messages, then back at once and the chat with 李小红
		pull(teacher);
		teacher.findViewById(R.id.btn_back).performClick();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class);
		it.putExtra("friend", IMFriendCache.cache.getFriend("xs02"));
		ChatActivity a = Robolectric.buildActivity(ChatActivity.class, it).setup().get();
		ServerRule.settle();
		List<ChatMsgEntity> list = a.getmDataArrays();
		assertEquals(1, list.size());
		assertEquals("周末一起去图书馆吗？", list.get(0).getNr().getParam("text"));
	}

	@Test
	public void aPictureThatCannotReachTheServerIsReported() throws Exception {
		File pic = new File(Environment.getExternalStorageDirectory(), "DCIM/p2.jpg");
		pic.getParentFile().mkdirs();
		Files.write(pic.toPath(), "jpeg-photo".getBytes());
		im.login("xs01");
		// a picture forwarded to js01 while the school server cannot be reached
		SchoolServer.stop();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("friend",
				IMFriendCache.cache.getFriend("js01")).putExtra("position", ChatActivity.POS).putExtra("forwardPath",
				pic.getPath()).putExtra("type", "img");
		Robolectric.buildActivity(ChatActivity.class, it).setup();
		ServerRule.settle();
		// String.valueOf turns a missing toast into the text "null", so the test fails on the
		// assertion instead of throwing.
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("访问服务器失败"));
	}

	@Test
	public void theDownloadPositionOfAReceivedFileIsKept() throws Exception {
		ChatActivity a = openChatWithTeacher();
		NrFile file = new NrFile("f2.pdf");
		file.setDesc("练习卷.pdf (0.0001M)");
		sendObject(file, "teacher-pdf".getBytes());
		ImTestSupport.waitFor(() -> row(a, "f2.pdf") != null);
		DBHelperChat helper = new DBHelperChat(a);
		String appid = ParamProviderFactory.getParamProvider().getAppURL();
		// The download position is keyed by object id, user, app URL and friend; the value written
		// must be read back under the same key.
		helper.updateDownloadPos(6, "f2.pdf", "xs01", appid, "js01");
		assertEquals(6, helper.queryDownloadPos("f2.pdf", "xs01", appid, "js01"));
	}

	@Test
	public void aPictureIsSentOnceAfterAHistoryOfAFileReceipt() throws Exception {
		// the chat of xs01 and jz01 so far: the receipt of a file jz01 sent, shown to jz01 only
		Data.insert(ImServer.MSG_TABLE, "packet_id", "hz1", "sender_id", "yxx_xs01", "receiver_id", "yxx_jz01", "send_time",
				"2026-12-14 18:00:00", "content", "[{\"id\":\"sysfile\",\"jsz\":\"jz01\"}]");
		im.login("xs01");
		File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
		photo.getParentFile().mkdirs();
		Files.write(photo.toPath(), "jpeg-photo".getBytes());
		// the photo taken in the chat with jz01, shown before it is sent
		Intent show = new Intent(RuntimeEnvironment.getApplication(), HuDongShowImage.class).putExtra("path", photo.getPath())
				.putExtra("isSign", true).putExtra("friend", IMFriendCache.cache.getFriend("jz01"));
		HuDongShowImage preview = Robolectric.buildActivity(HuDongShowImage.class, show).setup().get();
		preview.findViewById(R.id.btn_show_image_send).performClick();
		Robolectric.buildActivity(ChatActivity.class, shadowOf(preview).getNextStartedActivity()).setup();
		ServerRule.settle();
		assertEquals(1, Data.rows("im_msgobj").size());
	}
}
