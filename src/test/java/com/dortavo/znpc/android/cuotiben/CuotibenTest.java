/*
 * Exercises the student's error book as xs01 with 02 as the default subject. It covers opening an
 * exam's errors as pages, search, editing a memo and tags, deleting, the filter popup, and the
 * photo path through the camera, cropping and the save form. Each screen is built from the Intent
 * the previous one started, and ServerRule.settle() follows every action so server replies apply
 * before checks. Changes are checked both in the UI and in the rows the server holds, which are
 * read with Data.first(table, field, value).
 */
package com.dortavo.znpc.android.cuotiben;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.utils.AppMethod;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.Data;

/**
 * The student's error book (错题本) against the school server stand-in: xs01's mathematics errors
 * are the seven exam questions on which xs01 lost marks (jsfx.json ks_st/ks_st_cj) plus an own photo
 * and a homework question.
 */
@RunWith(RobolectricTestRunner.class)
public class CuotibenTest {

	@Rule
	public ServerRule server = new ServerRule();

	@Before
	public void setUp() throws Exception {
		// Runs before each test, so every test starts logged in as xs01.
		ServerRule.login("xs01");
		// the subject the title bar's subject picker keeps
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02")
				.commit();
	}

	@Test
	public void errorsOfAnExamOpenAsPages() throws Exception {
		CuotibenFragementActivity home = Robolectric.buildActivity(CuotibenFragementActivity.class).setup().get();
		ServerRule.settle();
		home.findViewById(R.id.layout_cuotiben_main_test).performClick();
		ServerRule.settle();
		// The exam list is built from the Intent that the home screen started.
		CuotibenChildActivity exams = Robolectric
				.buildActivity(CuotibenChildActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView lv = (ListView) exams.findViewById(R.id.lv_cuotiben_child_main);
		assertEquals(2, lv.getCount());
		// Builds row 1 directly through the adapter, because a ListView under test lays out no
		// rows of its own.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("初一上期中考试", text(row, R.id.tv_cuotiben_child_item_name));
		assertEquals("3道", text(row, R.id.tv_cuotiben_child_item_num));

		// Tapping an exam starts the detail pager for that exam's errors.
		shadowOf(lv).performItemClick(1);
		ServerRule.settle();
		CuotibenXqActivity xq = Robolectric
				.buildActivity(CuotibenXqActivity.class, shadowOf(exams).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		// question 2, an objective question xs01 answered B (the answer is C): no marks
		View page = page(xq, "1/3");
		assertEquals("75.0", text(page, R.id.tv_ctbxq_qtdfl));
		assertEquals("67.0", text(page, R.id.tv_ctbxq_bjdfl));
		assertEquals("0.0", text(page, R.id.tv_ctbxq_grdfl));
		// The answer text is read from the last loadDataWithBaseURL call recorded by the WebView's
		// shadow, with the two lines joined by <br>.
		assertEquals("我的作答：B<br>标准答案：C",
				shadowOf((WebView) page.findViewById(R.id.wv_ctbxq_dajx)).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void searchOpensTheErrorFound() throws Exception {
		CuotibenFragementActivity home = Robolectric.buildActivity(CuotibenFragementActivity.class).setup().get();
		ServerRule.settle();
		EditText search = (EditText) home.findViewById(R.id.et_cuotiben_main_search);
		// The tap activates search before any text is typed.
		search.performClick();
		ServerRule.settle();
		search.setText("移");
		// setText and then append mimic typing one character at a time. The hits match the whole
		// text, which is two characters.
		search.append("项");
		ListView hits = (ListView) home.findViewById(R.id.lv_cuotiben_main_search);
		assertEquals(View.VISIBLE, hits.getVisibility());
		assertEquals(1, hits.getCount());
		View row = hits.getAdapter().getView(0, null, hits);
		assertEquals("自拍错题P12", text(row, R.id.tv_cuotiben_search_item_name));

		shadowOf(hits).performItemClick(0);
		CuotibenXqActivity xq = Robolectric
				.buildActivity(CuotibenXqActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		// The single hit opens a pager of one page, whose memo holds the matched text.
		assertEquals("移项忘了变号", ((EditText) page(xq, "1/1").findViewById(R.id.et_ctbxq_bz)).getText().toString());
	}

	@Test
	public void anErrorGetsAMemoNewTagsAndIsDeleted() throws Exception {
		CuotibenXqActivity xq = Robolectric.buildActivity(CuotibenXqActivity.class,
				new Intent().putExtra("title", "所有错题").putExtra("type", 0)).setup().get();
		ServerRule.settle();
		// the newest first: question 4 of the monthly exam
		View page = page(xq, "1/9");
		// The memo button is tapped before and after the typing. The second tap, followed by a
		// settle, sends the memo.
		page.findViewById(R.id.btn_ctbxq_bz).performClick();
		((EditText) page.findViewById(R.id.et_ctbxq_bz)).setText("看错了选项");
		page.findViewById(R.id.btn_ctbxq_bz).performClick();
		ServerRule.settle();
		assertEquals("修改备注成功", ShadowToast.getTextOfLatestToast());
		// Later asserts read this same map after the tag save without calling Data.first again, so
		// it must be the server's live row.
		Map<String, Object> error = Data.first("ctj", "id", "ks102-02-4-xs01");
		assertEquals("看错了选项", error.get("memo"));

		page.findViewById(R.id.btn_ctbxq_glbs).performClick();
		// The tag editor is started for a result. Its Intent builds the editor and later addresses
		// the result that is delivered back.
		Intent edit = shadowOf(xq).getNextStartedActivityForResult().intent;
		CuotibenXgGlbsActivity tags = Robolectric.buildActivity(CuotibenXgGlbsActivity.class, edit).setup().get();
		RadioGroup types = (RadioGroup) tags.findViewById(R.id.rg_ctb_xggl_cwlx);
		assertEquals(2, types.getChildCount());
		((RadioButton) types.getChildAt(0)).setChecked(true);
		((RadioButton) tags.findViewById(R.id.rb_ctb_xggl_djq)).setChecked(true);
		tags.findViewById(R.id.btn_ctb_xggl_save).performClick();
		ServerRule.settle();
		assertEquals(Activity.RESULT_OK, shadowOf(tags).getResultCode());
		assertEquals("lx1", error.get("cwlx"));
		assertEquals(4, error.get("cwjb"));
		assertEquals(2, error.get("zwzt"));
		// Hands the editor's result back to the pager, as the framework would when the editor
		// closes.
		shadowOf(xq).receiveResult(edit, Activity.RESULT_OK, shadowOf(tags).getResultIntent());

		// Deletion asks for confirmation. Pressing the positive button sends it.
		xq.findViewById(R.id.btn_ctbxq_right).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		assertEquals(Boolean.TRUE, error.get("sc"));
		// The deleted error leaves the pager, so the total in the counter drops from 9 to 8.
		assertEquals("1/8", text(page, R.id.tv_ctbxq_tmsl));
	}

	@Test
	public void filtersKeepToTheirLevelAndAnEmptyOneShowsNoPage() throws Exception {
		CuotibenXqActivity xq = Robolectric.buildActivity(CuotibenXqActivity.class,
				new Intent().putExtra("title", "所有错题").putExtra("type", 0)).setup().get();
		ServerRule.settle();
		ViewPager pager = (ViewPager) xq.findViewById(R.id.awesomepager);
		// The second page, whose counter reads 2/9, is the one filtered from.
		pager.setCurrentItem(1);
		ServerRule.settle();
		// not mastered, no marks, any type (this error has none)
		filter(page(xq, "2/9"), R.id.rb_ctb_pop_cwjb_0f);
		// page() fails when no page shows that counter, so this asserts the filter left exactly 2
		// errors.
		page(xq, "1/2");

		pager.setCurrentItem(1);
		ServerRule.settle();
		// no error is of level 严重
		filter(page(xq, "2/2"), R.id.rb_ctb_pop_cwjb_yz);
		assertEquals("找不到错题", ShadowToast.getTextOfLatestToast());
		// An empty result shows a toast and leaves the pager with no pages.
		assertEquals(0, pager.getAdapter().getCount());
	}

	private static void filter(View page, int level) throws Exception {
		// This page button opens the filter popup. The level radio button and OK are pressed
		// inside the popup.
		page.findViewById(R.id.btn_ctbxq_delct).performClick();
		View filter = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((RadioButton) filter.findViewById(level)).setChecked(true);
		filter.findViewById(R.id.btn_ctb_pop_ok).performClick();
		ServerRule.settle();
	}

	@Test
	public void aPhotographedQuestionIsCroppedAndSaved() throws Exception {
		CuotibenFragementActivity home = Robolectric.buildActivity(CuotibenFragementActivity.class).setup().get();
		ServerRule.settle();
		home.findViewById(R.id.btn_cuotiben_main_zp).performClick();
		// Item 0 of the source dialog chooses the camera.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes the photo of the question where it is asked to
		Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (InputStream in = getClass().getResourceAsStream("question.png")) {
			Files.copy(in, new File(out.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// The data Intent is null because the photo is already at the requested path.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
		CuotibenImageCut cut = Robolectric
				.buildActivity(CuotibenImageCut.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Confirms the cut with the selection left as it was.
		cut.findViewById(R.id.btn_cuotiben_imge_cut_ok).performClick();
		CuotibenZpbjActivity edit = Robolectric
				.buildActivity(CuotibenZpbjActivity.class, shadowOf(cut).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		((RadioButton) edit.findViewById(R.id.rb_ctb_zpbj_yz)).setChecked(true);
		((Spinner) edit.findViewById(R.id.sp_ctb_zpbj_lx)).setSelection(1);
		((EditText) edit.findViewById(R.id.ed_ctb_zpbj_th)).setText("练习册23");
		edit.findViewById(R.id.btn_ctb_zpbj_save).performClick();
		ServerRule.settle();

		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		Map<String, Object> saved = Data.first("ctj", "sth", "练习册23");
		// The saved row records the subject, level and chosen type along with the question label
		// typed into the form.
		assertEquals(3, saved.get("lylb"));
		assertEquals("02", saved.get("kmh"));
		assertEquals(3, saved.get("cwjb"));
		assertEquals("lx2", saved.get("cwlx"));
		assertEquals("ly1", saved.get("lyh"));
		// the photo is kept and answered as the error's picture
		Bitmap pic = AppMethod.returnBitMap(AppMethod.resdoImageURL((String) saved.get("dtk")), "xs01", "0", "02",
				"p", edit);
		assertEquals(BitmapFactory.decodeByteArray((byte[]) saved.get("pic"), 0, ((byte[]) saved.get("pic")).length)
				.getWidth(), pic.getWidth());
	}

	@Test
	public void aSelectionDraggedPastTheTopLeftEdgeIsCroppedAndSaved() throws Exception {
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "question.jpg");
		try (InputStream in = getClass().getResourceAsStream("question.png")) {
			Files.copy(in, photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		CuotibenImageCut cut = Robolectric
				.buildActivity(CuotibenImageCut.class, new Intent().putExtra("path", photo.getPath())).setup().get();
		View img = cut.findViewById(R.id.img_cuotiben_imge_cut_img);
		// Drags the selection corner from (60, 60) to (-20, -20), past the image's top-left edge.
		img.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 60, 60, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, -20, -20, 0));
		img.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, -20, -20, 0));
		cut.findViewById(R.id.btn_cuotiben_imge_cut_ok).performClick();
		assertEquals(CuotibenZpbjActivity.class.getName(),
				shadowOf(cut).getNextStartedActivity().getComponent().getClassName());
		// The crop is clamped at the image edge, so the selection runs from 0 to 60. The cut is
		// written back over the photo file, whose width is then 60.
		assertEquals(60, BitmapFactory.decodeFile(photo.getPath()).getWidth());
	}

	/**
	 * Reads a TextView's text under any root view. CuotibenJzTest uses it too.
	 */
	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** the page of the error pager whose counter shows n/total */
	static View page(CuotibenXqActivity xq, String counter) {
		// Only the pages the pager currently has attached are searched. The helper throws an
		// AssertionError when none of them shows the counter.
		ViewGroup pager = (ViewGroup) xq.findViewById(R.id.awesomepager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (counter.equals(text(pager.getChildAt(i), R.id.tv_ctbxq_tmsl))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + counter);
	}
}
