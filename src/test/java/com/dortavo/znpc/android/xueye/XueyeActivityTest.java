/*
 * Drives XueyeActivity, whose ViewPager holds XueYeSomeCardFragment pages, as a student, a parent
 * and a teacher. open logs in and settles the first load. page finds a pager fragment by the
 * android:switcher: tag that FragmentPagerAdapter gives it and takes its first child view.
 * scoreList and scoreRow read page 0's pull-to-refresh score list past its header rows. Tests
 * check row texts and, by clicking rows or buttons, the intents the activity starts.
 */
package com.dortavo.znpc.android.xueye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.znfx.xscx.shared.model.DataKmSt;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.cuotiben.PhotoShowActivity;
import com.dortavo.znpc.android.js.fenxi.bzr.FenxiMainActivity;
import com.dortavo.znpc.android.js.fenxi.krjs.FenxiActivity;
import com.dortavo.znpc.android.xsjz.xxk.XiaotiMActivity;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.view.pulltorefresh.library.PullToRefreshListView;
import server.Data;

/**
 * The 学业 tab (XueyeActivity and its XueYeSomeCardFragment pages) against the stand-in: the latest
 * exam's scores, the question analysis and answer card of a subject, the subjects of the
 * tracking and error pages and the teacher's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class XueyeActivityTest {

	@Rule
	public ServerRule server = new ServerRule();

	private XueyeActivity open(String userid, int child) throws Exception {
		// The second argument goes straight to ServerRule.login. The parent test passes 1 and then
		// expects ksh xs04 on the started intent.
		ServerRule.login(userid, child);
		XueyeActivity a = Robolectric.buildActivity(XueyeActivity.class).setup().get();
		ServerRule.settle();
		return a;
	}

	private static View page(XueyeActivity a, int position) {
		// The tag is android:switcher:, then the pager id, then the position, so position is the
		// page index. The page must already exist, or f is null and getView throws.
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.xueye_pager + ":" + position);
		return ((ViewGroup) f.getView()).getChildAt(0);
	}

	private static ListView scoreList(XueyeActivity a) {
		// getRefreshableView gives the ListView inside the pull-to-refresh widget, and the adapter
		// calls go through it.
		return ((PullToRefreshListView) page(a, 0).findViewById(R.id.list)).getRefreshableView();
	}

	/** subject i of the score list, whose position 0 is the pull-to-refresh list's header row */
	private static View scoreRow(ListView list, int i) {
		return row(list, i + list.getHeaderViewsCount());
	}

	private static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void studentSeesTheLatestExamAndOpensTheSubjectAnalysis() throws Exception {
		XueyeActivity a = open("xs01", 0);
		assertEquals("初一上月考", ((Button) page(a, 0).findViewById(R.id.btXialak)).getText().toString());
		ListView list = scoreList(a);
		// Four rows past the header, with row 3 being 总分.
		assertEquals(4, list.getAdapter().getCount() - list.getHeaderViewsCount());
		View math = scoreRow(list, 1);
		assertEquals("数学", text(math, R.id.imgfx));
		assertEquals("96", text(math, R.id.chengji));
		assertEquals("120", text(math, R.id.manfen));
		// 96/120 after 105/120 in the mid-term: the score rate fell by 8.57%
		assertEquals("8%", text(math, R.id.fudu));
		View total = scoreRow(list, 3);
		assertEquals("总分", text(total, R.id.imgfx));
		assertEquals("286", text(total, R.id.chengji));
		// The total row's analysis button is disabled, and clicking that row below starts nothing.
		assertFalse(total.findViewById(R.id.btn_xyfx_list_jx).isEnabled());

		// performItemClick takes list positions, which count the header: subject 1 is position 2,
		// and the total at subject 3 is position 4.
		list.performItemClick(math, 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(XiaotiMActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(102, intent.getIntExtra("testh", 0));
		assertEquals("02", intent.getStringExtra("kmhh"));
		assertEquals("xs01", intent.getStringExtra("ksh"));
		// the total row opens nothing
		list.performItemClick(total, 4, 4);
		// getNextStartedActivity already took the earlier intent, so null here means the total row
		// started nothing.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void anExamPickedFromTheListShowsItsOwnScoresWhenTwoExamsShareAName() throws Exception {
		// Renaming exam 101 gives both exams the name 初一上月考, so only their positions tell them
		// apart.
		Data.first("ks", "testh", 101).put("mc", "初一上月考");
		XueyeActivity a = open("xs01", 0);
		// Position 1 is the older exam, 101, with 105 in 数学; position 0 goes back to 102 with 96.
		pickExam(a, 1);
		assertEquals("105", text(scoreRow(scoreList(a), 1), R.id.chengji));
		pickExam(a, 0);
		assertEquals("96", text(scoreRow(scoreList(a), 1), R.id.chengji));
	}

	/** opens the exam button's drop-down menu and picks the exam at position, newest first */
	private static void pickExam(XueyeActivity a, int position) throws Exception {
		page(a, 0).findViewById(R.id.btXialak).performClick();
		View content = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		ListView exams = (ListView) content.findViewById(R.id.js_pop_list);
		// row builds the popup item's view for the click. The popup is the latest one the
		// application shadow recorded.
		exams.performItemClick(row(exams, position), position, position);
		ServerRule.settle();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void analysisButtonOpensTheQuestionsOfTheSubject() throws Exception {
		XueyeActivity a = open("xs01", 0);
		// The 解析 button on the 数学 row starts XtDtkActivity with 8 questions, the first with sth
		// 102-02-1.
		scoreRow(scoreList(a), 1).findViewById(R.id.btn_xyfx_list_jx).performClick();
		ServerRule.settle();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(XtDtkActivity.class.getName(), intent.getComponent().getClassName());
		List<DataKmSt> questions = (List<DataKmSt>) intent.getSerializableExtra("data");
		assertEquals(8, questions.size());
		assertEquals("102-02-1", questions.get(0).getSth());
		assertEquals("初一上月考", intent.getStringExtra("testName"));
	}

	@Test
	public void answerCardButtonOpensTheCardOfThatExam() throws Exception {
		XueyeActivity a = open("xs01", 0);
		scoreRow(scoreList(a), 1).findViewById(R.id.btn_xyfx_list_dtk).performClick();
		ServerRule.settle();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(PhotoShowActivity.class.getName(), intent.getComponent().getClassName());
		// The card URL carries rt=ksdtk and testh, kmh, type and ksh as query parameters.
		assertTrue(intent.getStringExtra("url"), intent.getStringExtra("url").contains("res.do.ssoeb?"));
		assertTrue(intent.getStringExtra("url").contains("rt=ksdtk&testh=102&kmh=02&type=0&ksh=xs01"));
		// PhotoShowActivity reads the exam number as text, for its cache of cards
		assertEquals("102", intent.getExtras().getString("testh"));
	}

	@Test
	public void parentsTrackingPageListsTheChildsSubjects() throws Exception {
		// As jz01 with 1, the tracking page, page 1, lists three subjects. Position 2, 英语, starts
		// ZhuiZongMActivity_yxx for ksh xs04.
		XueyeActivity a = open("jz01", 1);
		ListView subjects = (ListView) page(a, 1).findViewById(R.id.list);
		ListAdapter adapter = subjects.getAdapter();
		assertEquals(3, adapter.getCount());
		subjects.performItemClick(row(subjects, 2), 2, 2);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(ZhuiZongMActivity_yxx.class.getName(), intent.getComponent().getClassName());
		assertEquals("英语", ((Tkmbase) intent.getSerializableExtra("km")).getMc());
		assertEquals("xs04", intent.getStringExtra("ksh"));
	}

	@Test
	public void errorPageOpensTheErrorsOfASubject() throws Exception {
		XueyeActivity a = open("xs01", 0);
		// Page 2 holds the subjects for errors, and position 1 carries a Tkmbase with kmh 02.
		ListView subjects = (ListView) page(a, 2).findViewById(R.id.list);
		subjects.performItemClick(row(subjects, 1), 1, 1);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(CuoTiJiMActivity_yxx.class.getName(), intent.getComponent().getClassName());
		assertEquals("02", ((Tkmbase) intent.getSerializableExtra("km")).getKmh());
		assertEquals("xs01", intent.getStringExtra("ksh"));
	}

	@Test
	public void teacherOpensTheClassAndSubjectAnalysis() throws Exception {
		XueyeActivity a = open("js01", 0);
		View analysis = page(a, 0);
		// The layout_bzr_fx_bzr id appears on pages 0 and 1, visible on page 0 and GONE on page 1.
		assertEquals(View.VISIBLE, analysis.findViewById(R.id.layout_bzr_fx_bzr).getVisibility());
		analysis.findViewById(R.id.btn_bzr_fx_bzr).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FenxiMainActivity.class.getName(), intent.getComponent().getClassName());
		// type is read as a short with -1 as the default, so 0 proves it was put as a short of
		// value 0.
		assertEquals((short) 0, intent.getShortExtra("type", (short) -1));
		assertEquals(View.GONE, page(a, 1).findViewById(R.id.layout_bzr_fx_bzr).getVisibility());

		// as a subject teacher: the exams and classes the teacher teaches
		analysis.findViewById(R.id.btn_bzr_fx_rkjs).performClick();
		// This button, unlike the class-teacher one, is followed by settle before its intent is
		// read. Both vrkkmList and vrkkmbjList must be non-empty.
		ServerRule.settle();
		intent = shadowOf(a).getNextStartedActivity();
		assertEquals(FenxiActivity.class.getName(), intent.getComponent().getClassName());
		assertFalse(((List<?>) intent.getSerializableExtra("vrkkmList")).isEmpty());
		assertFalse(((List<?>) intent.getSerializableExtra("vrkkmbjList")).isEmpty());
	}
}
