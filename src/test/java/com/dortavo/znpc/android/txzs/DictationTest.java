/*
 * Drives the dictation screens end to end under Robolectric. Every test first logs a user in
 * through ServerRule, then goes from the home screen through the lesson list, dictation, check,
 * photo upload, error-word book, history and settings. Each step asserts on views, toasts, started
 * intents and the rows the server keeps through Data. Shared helpers chain the steps: lessons
 * opens a list from a home-screen button, lesson taps a row and hands the started intent to
 * dictation, and dictation builds TxActivity, settles its server calls and fires the speech
 * engine's init callback; checked builds on these to reach the check screen. setUp must reset the
 * speech shadow and write the settings before any screen reads them, and every click idles the
 * main looper so posted work has run before the next assertion.
 */
package com.dortavo.znpc.android.txzs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znts.txzs.shared.model.Tx_kwsc;

import eb.android.AndroidUtils;
import eb.android.view.image.ImageView;
import server.Data;
import server.SchoolServer;

/**
 * Dictation (听写助手) as a student (xs01, 初一) or his parent (jz01) uses it, from the assistant's
 * home screen on, against the stand-in's lessons and words (stubs/server/data/txzs.json).
 */
@RunWith(RobolectricTestRunner.class)
public class DictationTest {

	/**
	 * JUnit wraps each test in this rule, and the static ServerRule.login and ServerRule.settle
	 * calls below work against it.
	 */
	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Clears ShadowTextToSpeech's static state, so engines and listeners from an earlier test
		// do not carry into this one.
		ShadowTextToSpeech.reset();
		// the settings screen's values: read once, 1 s between words and repeats, in order
		RuntimeEnvironment.getApplication().getSharedPreferences("txsz_info", Context.MODE_PRIVATE).edit().clear()
				.putString("ldcs", "1").putString("jgsj", "1").putString("cdjgsj", "1").putString("ldfs", "sx").commit();
	}

	@Test
	public void dictatesALessonWithSpeechAndTheServersReadings() throws Exception {
		ServerRule.login("xs01");
		TxKwListActivity lessons = lessons(R.id.btYytx);
		// The rows are read through the list's adapter, in the order the server returned the
		// lessons.
		assertEquals("[Unit 1 My name's Gina, Unit 2 This is my sister]", column(lessons, R.id.ed_jztx_item_kw).toString());
		TxActivity tx = lesson(lessons, 0);
		assertEquals("课文【Unit 1 My name's Gina】", text(tx, R.id.ed_jz_tx_bt));
		// For an English lesson the label is 翻译; for a Chinese lesson it is 拼音 (see
		// continuesTheSubjectsLastLesson).
		assertEquals("翻译：", text(tx, R.id.tv_jz_tx_py));

		// the device's player: each reading lasts 0.3 s
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every data source reports a 300 ms duration, so a reading completes once the looper's
		// clock passes it; untilEnabled depends on this.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
		// Records each player's shadow in creation order, so players.get(i) lines up with
		// audios[i] below.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		click(tx, R.id.btn_jz_tx_ks);
		// Playback runs on the looper's clock, so the start button stays disabled until
		// untilEnabled advances time past the readings.
		untilEnabled(tx, R.id.btn_jz_tx_ks);
		// a student sees the mask, never the word
		assertEquals(TtsActivity.MASK_TEXT, text(tx, R.id.ed_jz_tx_sc));
		// the word without a reading is spoken; the two with one are fetched from the server and kept
		assertEquals("[meet]", shadowOf(tx.tts).getSpokenTextList().toString());
		// Downloaded readings are kept in the app's txzs directory under the lesson code, an
		// underscore and the file name, e.g. KW0301_name.mp3.
		File dir = new File(AndroidUtils.getAppDir("txzs"));
		String[] audios = { "name.mp3", "nice.mp3" };
		// One player for each of the two words that have a server reading; the third word went to
		// text-to-speech instead.
		assertEquals(2, players.size());
		for (int i = 0; i < 2; i++) {
			File kept = new File(dir, "KW0301_" + audios[i]);
			// A byte-for-byte match shows the kept file is exactly the server's file.
			assertArrayEquals(Files.readAllBytes(new File(SchoolServer.getFileRoot(), "txzs/audio/KW0301/" + audios[i]).toPath()),
					Files.readAllBytes(kept.toPath()));
			// The player is pointed at the local copy, not at the server.
			assertEquals(DataSource.toDataSource(kept.getPath()), players.get(i).getDataSource());
		}

		click(tx, R.id.btn_jz_tx_hdjg);
		Intent result = shadowOf(tx).getNextStartedActivity();
		assertEquals(HdjgActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("KW0301", result.getStringExtra("kwh"));
		// Three words: the one spoken plus the two played from files.
		assertEquals(3, ((List<Tx_kwsc>) result.getSerializableExtra("kwscList")).size());
	}

	@Test
	public void continuesTheSubjectsLastLesson() throws Exception {
		ServerRule.login("xs01");
		TxKwListActivity list = lessons(R.id.btYwtx);
		assertEquals("[春, 济南的冬天, 雨的四季]", column(list, R.id.ed_jztx_item_kw).toString());
		// No Chinese lesson has been dictated yet, so continuing only shows a toast.
		click(list, R.id.btn_jztx_jxtx);
		assertEquals("上次没有进行过听写,请选择课文！", ShadowToast.getTextOfLatestToast());
		// Opening row 2 records 雨的四季 as the subject's last lesson.
		lesson(list, 2);

		// A fresh list from the same button now continues straight into 雨的四季.
		TxKwListActivity again = lessons(R.id.btYwtx);
		click(again, R.id.btn_jztx_jxtx);
		TxActivity tx = dictation(shadowOf(again).getNextStartedActivity());
		assertEquals("课文【雨的四季】", text(tx, R.id.ed_jz_tx_bt));
		assertEquals("拼音：", text(tx, R.id.tv_jz_tx_py));
		// The previous-lesson button loads the lesson one row earlier in the list, 济南的冬天, after
		// its words arrive from the server.
		click(tx, R.id.btn_jz_tx_syk);
		ServerRule.settle();
		assertEquals("课文【济南的冬天】", text(tx, R.id.ed_jz_tx_bt));
		// English keeps its own last lesson
		click(lessons(R.id.btYytx), R.id.btn_jztx_jxtx);
		assertEquals("上次没有进行过听写,请选择课文！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void checkingTheResultPutsAWrongWordInTheBook() throws Exception {
		// A parent is logged in, yet the wrong word is stored under the student xs01 in the
		// assertion below.
		ServerRule.login("jz01");
		HdjgActivity check = checked(R.id.btYwtx, 0);
		assertEquals("[朗润, 酝酿, 抖擞]", column(check, R.id.ed_jz_tx_hdjg_item_sc).toString());
		// Row 2 is 抖擞; it is stored with scxh 3, one past its row index in this lesson.
		View row = wrong(check, 2);
		assertEquals("已加入错词集！", ShadowToast.getTextOfLatestToast());
		assertEquals("0", ((TextView) row.findViewById(R.id.ed_jz_tx_hdjg_item_df)).getText().toString());
		// zt 0 is the state the error-word book later changes to 1 when a word is marked as
		// mastered.
		assertEquals(0, Data.integer(Data.first("tx_xsccj", "xsh", "xs01", "kwh", "KW0101", "scxh", 3), "zt"));
	}

	@Test
	public void aWrongWordTappedTwiceCountsOnce() throws Exception {
		ServerRule.login("jz01");
		HdjgActivity check = checked(R.id.btYwtx, 0);
		View row = wrong(check, 2);
		// A second tap on the same row's button; the stored rows are counted next to check that no
		// duplicate appears.
		row.findViewById(R.id.ed_jz_tx_hdjg_item_jrctj).performClick();
		ServerRule.settle();
		assertEquals(1, Data.where("tx_xsccj", "xsh", "xs01", "kwh", "KW0101", "scxh", 3).size());
		// two of the three words right
		click(check, R.id.btn_jz_tx_hdjg_jgpzsc);
		// The score sent to the photo screen is right words over all words times 100: 2 of 3 gives
		// 200 / 3, about 66.67.
		assertEquals(200.0 / 3, shadowOf(check).getNextStartedActivity().getDoubleExtra("jzpf", 0), 0.001);
	}

	@Test
	public void redictatesTheWrongWordsOfTheCheck() throws Exception {
		ServerRule.login("xs01");
		HdjgActivity check = checked(R.id.btYytx, 0);
		// Marks the lesson's third word wrong; only the wrong words go on to the re-dictation
		// screen.
		wrong(check, 2);
		click(check, R.id.btn_jz_tx_hdjg_cczlyb);
		ZlybTxActivity again = Robolectric.buildActivity(ZlybTxActivity.class, shadowOf(check).getNextStartedActivity())
				.setup().get();
		// ZlybTxActivity waits for the speech engine's init callback just as TxActivity does.
		engineReady(again);
		assertEquals("再次听写", text(again, R.id.xsjz_center));
		assertEquals("课文【Unit 1 My name's Gina】", text(again, R.id.ed_jz_tx_zlyb_bt));
		assertEquals("翻译：", text(again, R.id.ed_jz_tx_zlyb_py_or_fy));
		click(again, R.id.btn_jz_tx_zlyb_ks);
		untilEnabled(again, R.id.btn_jz_tx_zlyb_ks);
		// this screen reads each word twice (it does not take the settings)
		assertEquals("[meet, meet]", shadowOf(again.tts).getSpokenTextList().toString());

		click(again, R.id.btn_jz_tx_zlyb_hdjg);
		HdjgActivity recheck = Robolectric.buildActivity(HdjgActivity.class, shadowOf(again).getNextStartedActivity())
				.setup().get();
		// The check after re-dictation lists only the word that was dictated again.
		assertEquals("[meet]", column(recheck, R.id.ed_jz_tx_hdjg_item_sc).toString());
	}

	@Test
	public void uploadsThePhotoOfTheSheetWithItsScore() throws Exception {
		ServerRule.login("jz01");
		// Row 1 of the Chinese list is 济南的冬天, lesson KW0102.
		HdjgActivity check = checked(R.id.btYwtx, 1);
		// One wrong word here leads to the stored score of 50 checked below, i.e. one of two words
		// right under the formula shown in aWrongWordTappedTwiceCountsOnce.
		wrong(check, 0);
		click(check, R.id.btn_jz_tx_hdjg_jgpzsc);
		TxPzscActivity photo = Robolectric.buildActivity(TxPzscActivity.class, shadowOf(check).getNextStartedActivity())
				.setup().get();
		click(photo, R.id.btPhoto_xs);
		// The camera is started for a result, and its intent carries the file Uri to write into.
		Intent camera = shadowOf(photo).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera's part: it writes the picture (the test's sheet) where it was asked to
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (InputStream in = DictationTest.class.getResourceAsStream("sheet.jpg")) {
			Files.copy(in, shot.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Returning RESULT_OK makes the screen load the file the camera was told to write.
		shadowOf(photo).receiveResult(camera, Activity.RESULT_OK, null);
		ImageView image = (ImageView) photo.findViewById(R.id.image);
		// The preview holds the picture at a width of 400.
		assertEquals(400, image.getImage().get(0).getWidth());
		assertEquals(1, image.getImageView().getDrawable().size());

		click(photo, R.id.btSave_xs);
		ServerRule.settle();
		assertEquals("保存成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(photo.isFinishing());
		// The camera file is deleted once the save succeeds.
		assertFalse(shot.exists());
		Map<String, Object> saved = Data.first("tx_xstxjg", "xsh", "xs01", "kwh", "KW0102", "jzpf", 50);
		byte[] jpg = (byte[]) saved.get("image");
		// The uploaded JPEG decodes to a width of 300, not the 400 of the preview, so the upload
		// is re-encoded at its own size.
		assertEquals(300, BitmapFactory.decodeByteArray(jpg, 0, jpg.length).getWidth());
	}

	@Test
	public void errorWordBookListsAndMastersTheWords() throws Exception {
		ServerRule.login("xs01");
		TxMainActivity main = Robolectric.buildActivity(TxMainActivity.class).setup().get();
		click(main, R.id.btYwctj);
		// settle comes after the screen is built because the book loads its words from the server.
		TxCcjActivity book = Robolectric.buildActivity(TxCcjActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		List<String> words = column(book, R.id.tv_jz_ccj_item_sc);
		// Compared as sets because the test does not depend on the book's row order.
		assertEquals(new HashSet<String>(Arrays.asList("酝酿", "粗犷")), new HashSet<String>(words));
		// The lesson column is read at the row where 酝酿 appears, so the check holds in any row
		// order.
		assertEquals("春", column(book, R.id.tv_jz_ccj_item_kw).get(words.indexOf("酝酿")));
		// The 已掌握 button switches the book to the mastered words.
		click(book, R.id.btn_jz_ctj_yzw);
		ServerRule.settle();
		assertEquals("[响晴]", column(book, R.id.tv_jz_ccj_item_sc).toString());

		// The 未掌握 button switches back to the words not yet mastered.
		click(book, R.id.btn_jz_ctj_wzw);
		ServerRule.settle();
		ListView lv = (ListView) book.findViewById(R.id.lv_jzccj_ctjkw);
		// Taps the mark-as-mastered cell on the 酝酿 row; after settling, that word leaves the list.
		lv.getAdapter().getView(column(book, R.id.tv_jz_ccj_item_sc).indexOf("酝酿"), null, lv)
				.findViewById(R.id.tv_jz_ccj_item_cc).performClick();
		ServerRule.settle();
		assertEquals("该词的状态已修改为已掌握！", ShadowToast.getTextOfLatestToast());
		assertEquals("[粗犷]", column(book, R.id.tv_jz_ccj_item_sc).toString());
		// scxh 2 is KW0101's second word, 酝酿 in the check list, and it now has zt 1.
		assertEquals(1, Data.integer(Data.first("tx_xsccj", "xsh", "xs01", "kwh", "KW0101", "scxh", 2), "zt"));
	}

	@Test
	public void historyShowsTheResultsWithTheirPhotos() throws Exception {
		ServerRule.login("xs01");
		TxKwListActivity list = lessons(R.id.btYwtx);
		click(list, R.id.btn_jztx_txls);
		TxlsActivity history = Robolectric.buildActivity(TxlsActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		assertEquals("[济南的冬天, 春]", column(history, R.id.tv_jz_tx_lishi_item_kw).toString());
		// Scores are shown as whole numbers.
		assertEquals("[100, 67]", column(history, R.id.tv_jz_tx_lishi_item_cj).toString());
		assertEquals("[2026-12-08, 2026-12-01]", column(history, R.id.tv_jz_tx_lishi_item_tjsj).toString());

		ListView lv = (ListView) history.findViewById(R.id.lv_jz_tx_lishi);
		// Position and id are both 1, the row for 春.
		lv.performItemClick(lv.getAdapter().getView(1, null, lv), 1, 1);
		TxlsPicActivity pic = Robolectric.buildActivity(TxlsPicActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		assertEquals("春", text(pic, R.id.tv_jz_tx_lishi_pic_bt));
		assertEquals("成绩：67", text(pic, R.id.tv_jz_tx_lishi_pic_cj));
		assertEquals("提交时间：2026-12-01", text(pic, R.id.tv_jz_tx_lishi_pic_tjsj));
		ImageView image = (ImageView) pic.findViewById(R.id.img_jz_tx_lishi_pic);
		// The photo fetched for 春 has four dark bands; the 上一个 button below loads 济南的冬天's photo
		// with three.
		assertEquals(4, darkRows(image.getImage().get(0)));
		click(pic, R.id.btn_jz_tx_lishi_pic_last);
		ServerRule.settle();
		assertEquals("济南的冬天", text(pic, R.id.tv_jz_tx_lishi_pic_bt));
		assertEquals(3, darkRows(image.getImage().get(0)));
	}

	@Test
	public void settingsChangeHowTheWordsAreRead() throws Exception {
		ServerRule.login("xs01");
		// Empties the settings so the screen shows its defaults, not the values setUp wrote.
		RuntimeEnvironment.getApplication().getSharedPreferences("txsz_info", Context.MODE_PRIVATE).edit().clear().commit();
		TxMainActivity main = Robolectric.buildActivity(TxMainActivity.class).setup().get();
		click(main, R.id.btTxsz);
		TxszActivity sz = Robolectric.buildActivity(TxszActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("2 5 2", text(sz, R.id.ed_jz_txsz_ldcs) + " " + text(sz, R.id.ed_jz_txsz_jgsj) + " " + text(sz, R.id.ed_jz_txsz_cdjgsj));
		assertTrue(((RadioButton) sz.findViewById(R.id.rb_ccfs_sx)).isChecked());
		// Raises the read count from 2 to 3 and lowers the gap between words from 5 to 4.
		click(sz, R.id.btn_jz_txsz_ldcs_add);
		click(sz, R.id.btn_jz_txsz_jgsj_sub);
		((RadioButton) sz.findViewById(R.id.rb_ccfs_sj)).performClick();
		((TextView) sz.findViewById(R.id.ed_jz_txsz_cdjgsj)).setText("");
		click(sz, R.id.btn_jz_txsz_bcsz);
		// An empty re-read interval is rejected with a toast and nothing is saved.
		assertEquals("重读间隔时间不能为空和0", ShadowToast.getTextOfLatestToast());
		((TextView) sz.findViewById(R.id.ed_jz_txsz_cdjgsj)).setText("3");
		click(sz, R.id.btn_jz_txsz_bcsz);
		assertEquals("更改设置成功！", ShadowToast.getTextOfLatestToast());

		TxActivity tx = lesson(lessons(R.id.btYwtx), 0);
		// The seconds from the settings become milliseconds on the dictation screen: 4 gives 4000
		// and 3 gives 3000.
		assertEquals(3, tx.readCount);
		assertEquals(4000, tx.interval);
		assertEquals(3000, tx.reReadInterval);
		// Choosing the random-order button makes the screen read out of order.
		assertFalse(tx.isSeqCc);
	}

	@Test
	public void downloadsTheSpeechEngineAndOpensTheSpeechSettings() throws Exception {
		ServerRule.login("xs01");
		TxMainActivity main = Robolectric.buildActivity(TxMainActivity.class).setup().get();
		click(main, R.id.btnyyxz);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确定要下载语音引擎？(文件大小约9M)", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// settle lets the download of the engine's package finish before its bytes are compared.
		ServerRule.settle();
		File apk = new File(AndroidUtils.getTempDir(), "tts/TTS_Service_1.0.apk");
		assertArrayEquals(Files.readAllBytes(new File(SchoolServer.getFileRoot(), "app/tts/TTS_Service_1.0.apk").toPath()),
				Files.readAllBytes(apk.toPath()));
		// After the download, the screen asks the system to install the file: a VIEW intent with
		// the package-archive type pointing at the saved file.
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());

		click(main, R.id.btnyysz);
		// The speech-settings button opens the system settings screen.
		assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
	}

	/** a lesson dictated and stopped, then 核对结果: the check screen */
	static HdjgActivity checked(int subject, int row) throws Exception {
		TxActivity tx = lesson(lessons(subject), row);
		// Starts, stops, then opens the check; the check screen is built from the intent
		// TxActivity started.
		click(tx, R.id.btn_jz_tx_ks);
		click(tx, R.id.btn_jz_tx_tz);
		click(tx, R.id.btn_jz_tx_hdjg);
		return Robolectric.buildActivity(HdjgActivity.class, shadowOf(tx).getNextStartedActivity()).setup().get();
	}

	/** 加入错词集 on a row of the check */
	static View wrong(HdjgActivity check, int row) throws Exception {
		ListView lv = (ListView) check.findViewById(R.id.lv_jz_tx_hdjg);
		// Drawn with no recycled view, so the returned row is the same view whose button was
		// clicked and whose score text the tests read afterwards.
		View v = lv.getAdapter().getView(row, null, lv);
		v.findViewById(R.id.ed_jz_tx_hdjg_item_jrctj).performClick();
		// Waits for the server write that the click starts.
		ServerRule.settle();
		return v;
	}

	/** the rows of a photo that hold the seed sheets' dark lines (4 lines on TXJG001, 3 on TXJG002) */
	static int darkRows(Bitmap b) {
		int lines = 0;
		boolean inLine = false;
		for (int y = 0; y < b.getHeight(); y++) {
			// Samples only column x = 10; a pixel counts as dark when its red part is below 128.
			boolean dark = Color.red(b.getPixel(10, y)) < 128;
			// Counts only light-to-dark steps, so a band many pixels tall counts once: light,
			// dark, dark, light, dark gives 2.
			if (dark && !inLine) {
				lines++;
			}
			inLine = dark;
		}
		return lines;
	}

	/** the lesson list of the home screen's button */
	static TxKwListActivity lessons(int button) throws Exception {
		// A new home screen is built on every call, so each list comes from a fresh start.
		TxMainActivity main = Robolectric.buildActivity(TxMainActivity.class).setup().get();
		click(main, button);
		Intent intent = shadowOf(main).getNextStartedActivity();
		TxKwListActivity list = Robolectric.buildActivity(TxKwListActivity.class, intent).setup().get();
		// The list loads its lessons from the server, so it has rows only after settling.
		ServerRule.settle();
		return list;
	}

	/** taps a lesson of the list: the dictation screen with its words loaded */
	static TxActivity lesson(TxKwListActivity list, int row) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.lv_jztx_txkw);
		// The row view is built by the adapter, and both position and id are set to the row index.
		lv.performItemClick(lv.getAdapter().getView(row, null, lv), row, row);
		return dictation(shadowOf(list).getNextStartedActivity());
	}

	static TxActivity dictation(Intent intent) throws Exception {
		TxActivity tx = Robolectric.buildActivity(TxActivity.class, intent).setup().get();
		// Settles the word loading before the engine callback is fired.
		ServerRule.settle();
		// The screen's tts field exists only after setup, so the init callback can be fired only
		// here.
		engineReady(tx);
		return tx;
	}

	/** the speech engine's part: it has bound and reports success to the screen */
	static void engineReady(TtsActivity screen) {
		shadowOf(screen.tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
	}

	/** runs the main looper until the playback has ended (the button is enabled again), 20 s at most */
	static void untilEnabled(Activity screen, int id) throws Exception {
		View v = screen.findViewById(id);
		// At most 1000 steps of 20 ms of looper time, i.e. 20 s; the real sleep also gives other
		// threads time to move on.
		for (int i = 0; i < 1000 && !v.isEnabled(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		assertTrue("playback ended", v.isEnabled());
	}

	static void click(Activity screen, int id) {
		((Button) screen.findViewById(id)).performClick();
		// Runs whatever the click posted to the main looper, so the next assertion sees its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** a column of a screen's list, its rows drawn by the adapter */
	static List<String> column(Activity screen, int id) {
		ListView list = null;
		// Uses whichever of the four known lists the screen holds; if more than one were present,
		// the last found would win.
		for (int lid : new int[] { R.id.lv_jztx_txkw, R.id.lv_jz_tx_hdjg, R.id.lv_jzccj_ctjkw, R.id.lv_jz_tx_lishi }) {
			if (screen.findViewById(lid) != null) {
				list = (ListView) screen.findViewById(lid);
			}
		}
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet gives an empty column.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			// Each row is drawn fresh with no recycled view.
			View row = list.getAdapter().getView(i, null, list);
			texts.add(((TextView) row.findViewById(id)).getText().toString());
		}
		return texts;
	}
}
