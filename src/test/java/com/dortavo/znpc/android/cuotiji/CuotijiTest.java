/*
 * Drives the error-collection screens through Robolectric against the ServerRule server. Each test
 * logs in as xs01, stores "02" as defaultKmh in the znpc_sp preferences, and builds a bare
 * Activity that hosts the views the way the card fragment builds them. ranking() puts the ranking
 * view on that host. photographed() follows the camera button through the camera, crop and edit
 * activities, building each one from the intent the one before it started. QuestionCamera makes a
 * shot deliver a PNG from the test resources, and the checks read lists, toasts and the stored
 * rows through Data.
 */
package com.dortavo.znpc.android.cuotiji;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dortavo.yxx.android.ServerRule;
import com.dortavo.yxx.android.main.StartPathTest;
import com.dortavo.znfx.xscx.client.service.XscxService;
import com.dortavo.znts.tsxl.shared.model.Ts_Ctj;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.utils.AppMethod;
import com.dortavo.znpc.android.cache.XdcodeCache;
import com.dortavo.znpc.android.xsjz.xxk.ctj.CtjPxMingxiActivity;
import com.dortavo.znpc.android.xsjz.xxk.ctj.CtjTjMingxiActivity;
import com.dortavo.znpc.android.xueye.CuoTiJiMActivity_yxx;
import com.dortavo.zntk.jbzl.shared.model.Tkmbase;

import eb.android.view.camera.CameraIntent;
import eb.client.ClientFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import server.Data;

/**
 * The error collection (错题集) pages of the card fragment: errors by score rate, statistics by
 * knowledge point, a question photographed with the in-app camera, editing an error, own sources
 * and types; xs01's mathematics errors of ctb.json.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = CuotijiTest.QuestionCamera.class)
public class CuotijiTest {

	/** The device camera: its picture is the question photo of the test's resources. */
	@Implements(Camera.class)
	public static class QuestionCamera extends ShadowCamera {
		/**
		 * The Camera instance being shadowed; Robolectric fills it in, and it is passed back to
		 * onPictureTaken as the camera that took the picture.
		 */
		@RealObject
		private Camera camera;

		/**
		 * Ignores the shutter and raw callbacks and calls only jpeg, on the calling thread, with
		 * every byte of the resource, so the picture is ready as soon as the shutter click
		 * returns; a missing resource leaves in null and fails with a NullPointerException.
		 */
		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			try (InputStream in = CuotijiTest.class.getResourceAsStream("/com/dortavo/znpc/android/cuotiben/question.png")) {
				jpeg.onPictureTaken(in.readAllBytes(), camera);
			} catch (IOException e) {
				// takePicture declares no checked exception, so a read failure is rethrown
				// unchecked and fails the test.
				throw new UncheckedIOException(e);
			}
		}
	}

	@Rule
	public ServerRule server = new ServerRule();

	/**
	 * The activity whose shadow records the started intents; most tests keep the plain Activity,
	 * and one replaces it with a CtjMainActivity so photographed() clicks that screen's camera
	 * button.
	 */
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// Logged in before any view is built, so every query below runs as xs01.
		ServerRule.login("xs01");
		// commit() writes synchronously, so the value is stored before the host activity and views
		// are created.
		RuntimeEnvironment.getApplication().getSharedPreferences("znpc_sp", Context.MODE_PRIVATE).edit().putString("defaultKmh", "02")
				.commit();
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** the page as the card fragment builds it, with the student's subjects and the stages */
	private CtjXiaotiView ranking() throws Exception {
		// Gets the cached stage sequence and xs01's subjects from XscxService, as the card
		// fragment does; settle() then lets the view's loads finish before a list is read.
		CtjXiaotiView v = new CtjXiaotiView(host, XdcodeCache.cache.sequenceValues(),
				ClientFactory.createService(XscxService.class).getXsKm("xs01"), null);
		host.setContentView(v.getView());
		ServerRule.settle();
		return v;
	}

	/** the ranking's 拍照: the in-app camera's shot, cropped as it is, in the editor */
	private CtjCuotibianjiActivity photographed() throws Exception {
		// The click only records the camera intent on the host's shadow, so the test builds the
		// camera activity itself from that intent.
		host.findViewById(R.id.img_camera).performClick();
		Intent shot = shadowOf(host).getNextStartedActivity();
		CtjCameraActivity camera = Robolectric.buildActivity(CtjCameraActivity.class, shot).setup().get();
		// Robolectric creates no real surface, so each registered holder callback is told
		// surfaceCreated by hand before the shutter is pressed.
		SurfaceView surface = find(camera.getWindow().getDecorView(), SurfaceView.class);
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
		}
		// The shutter has no id lookup here and is found by its label; the following assertion
		// checks that a file now exists at the path carried in the camera intent.
		button(camera.getWindow().getDecorView(), "拍照").performClick();
		assertTrue(new File(CameraIntent.getPath(shot)).isFile());

		CtjTupianChuliActivity crop = Robolectric
				.buildActivity(CtjTupianChuliActivity.class, shadowOf(camera).getNextStartedActivity()).setup().get();
		// Confirms the crop without changing it, so the editor gets the whole picture.
		crop.findViewById(R.id.btn_top_ok).performClick();
		CtjCuotibianjiActivity edit = Robolectric
				.buildActivity(CtjCuotibianjiActivity.class, shadowOf(crop).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		return edit;
	}

	@Test
	public void errorsByScoreRateOpenTheirQuestionAndAreMarkedMastered() throws Exception {
		ranking();
		ListView lv = (ListView) host.findViewById(R.id.lv_xsjz_cuotiji_px);
		// xs01 has nine unmastered errors; the first row shows source "初一上月考/4" and "0分".
		assertEquals(9, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("初一上月考/4", text(row, R.id.tv_xsjz_cuotiji_px_item_ks));
		assertEquals("0分", text(row, R.id.tv_xsjz_cuotiji_px_item_xth));

		// Opens the first error's detail; marking it mastered must both toast and set zwzt to 1 on
		// its ctj row.
		shadowOf(lv).performItemClick(0);
		CtjPxMingxiActivity detail = Robolectric
				.buildActivity(CtjPxMingxiActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		detail.findViewById(R.id.btn_ctj_px_mx_stjx_bjzw).performClick();
		ServerRule.settle();
		assertEquals("标记掌握！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Data.first("ctj", "id", "ks102-02-4-xs01").get("zwzt"));

		// Switching the status filter shows mastered errors, and the one just marked is the only
		// one.
		host.findViewById(R.id.btn_ctj_px_zwzt).performClick();
		ServerRule.settle();
		assertEquals(1, ((ListView) host.findViewById(R.id.lv_xsjz_cuotiji_px)).getCount());
	}

	@Test
	public void aParentsSecondChildSeesHerOwnAnswerCard() throws Exception {
		// The second argument 1 picks the parent's second child, as the test name states.
		ServerRule.login("jz01", 1);
		// 赵小丽 (xs04) has an answer card too
		Data.insert("dtk", "testh", 102, "kmh", "02", "ksh", "xs04", "file", "dtk/102_02_xs01.png");
		// Run before the detail opens, so the final returnBitMap check reflects what the
		// answer-card button stored rather than what an earlier test left.
		AppMethod.DeletePic("xs04", "102", "02", "4");
		Ts_Ctj error = new Ts_Ctj();
		error.setLyh("102");
		error.setKmh("02");
		error.setSth("4");
		// The detail is built directly from a one-item zsdList at position 0; only lyh, kmh and
		// sth are set on the error.
		CtjPxMingxiActivity detail = Robolectric.buildActivity(CtjPxMingxiActivity.class, new Intent()
				.putExtra("zsdList", new ArrayList<Ts_Ctj>(List.of(error))).putExtra("position", 0)).setup().get();
		detail.findViewById(R.id.btn_ctj_px_mx_stjx_dtk).performClick();
		ServerRule.settle();
		// the card shown is the one kept for her
		assertNotNull(AppMethod.returnBitMap(null, "xs04", "102", "02", "4", detail));
	}

	@Test
	public void statisticsOpenTheErrorsOfAKnowledgePoint() throws Exception {
		CtjTongjiView v = new CtjTongjiView(host, XdcodeCache.cache.sequenceValues(),
				ClientFactory.createService(XscxService.class).getXsKm("xs01"), null);
		host.setContentView(v.getView());
		ServerRule.settle();
		ListView lv = (ListView) host.findViewById(R.id.list);
		// Four knowledge points have errors; the first, 几何图形初步, counts 4.
		assertEquals(4, lv.getCount());
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("几何图形初步", text(row, R.id.tv_ctj_zsdjc));
		assertEquals("4", text(row, R.id.tv_ctj_xts));

		shadowOf(lv).performItemClick(0);
		ServerRule.settle();
		CtjTjMingxiActivity detail = Robolectric
				.buildActivity(CtjTjMingxiActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		// The detail's zsdList holds the 4 errors of that point, matching the row's count.
		assertEquals(4, ((java.util.List<?>) detail.getIntent().getExtras().get("zsdList")).size());
	}

	@Test
	public void aQuestionPhotographedInTheAppIsCroppedAndSaved() throws Exception {
		ranking();
		CtjCuotibianjiActivity edit = photographed();
		RadioGroup subjects = (RadioGroup) edit.findViewById(R.id.rg_ctj_bj_km);
		// The student has three subjects; the second is picked, and the saved kmh "02" shows it is
		// that subject's code.
		assertEquals(3, subjects.getChildCount());
		((RadioButton) subjects.getChildAt(1)).setChecked(true);
		ServerRule.settle();
		((EditText) edit.findViewById(R.id.ed_ctj_bj_th)).setText("课本P45");
		edit.findViewById(R.id.btn_ctj_bj_bc_gb).performClick();
		ServerRule.settle();

		Map<String, Object> saved = Data.first("ctj", "sth", "课本P45");
		// Only the subject and 题号 are set, so lylb 3, cwjb 4 and cwlx "lx1" are what the editor
		// fills in without input.
		assertEquals("02", saved.get("kmh"));
		assertEquals(3, saved.get("lylb"));
		assertEquals(4, saved.get("cwjb"));
		assertEquals("lx1", saved.get("cwlx"));
		assertTrue(((byte[]) saved.get("pic")).length > 0);
		// The application flag is raised by the save, so the ranking can tell it must reload.
		assertTrue(ZnpcApplication.getIsUpDateCtj());
	}

	@Test
	public void aSubjectWithoutErrorTypesKeepsNoTypeOfTheSubjectBefore() throws Exception {
		ranking();
		CtjCuotibianjiActivity edit = photographed();
		RadioGroup subjects = (RadioGroup) edit.findViewById(R.id.rg_ctj_bj_km);
		((RadioButton) subjects.getChildAt(0)).setChecked(true);
		ServerRule.settle();
		((RadioButton) subjects.getChildAt(2)).setChecked(true);
		ServerRule.settle();
		((EditText) edit.findViewById(R.id.ed_ctj_bj_th)).setText("课本P46");
		edit.findViewById(R.id.btn_ctj_bj_bc_gb).performClick();
		ServerRule.settle();
		assertEquals("条件不齐全！", ShadowToast.getTextOfLatestToast());
		assertNull(Data.first("ctj", "sth", "课本P46"));
	}

	@Test
	public void theSubjectsErrorTabRanksTheErrorsAndAPhotographedOneJoinsThem() throws Exception {
		Tkmbase km = new Tkmbase();
		km.setKmh("02");
		// The subject tab is built with subject "02" and student xs01; contentIntent gives the
		// intent of its "按小题排序" tab, and the CtjMainActivity built from it becomes host.
		CuoTiJiMActivity_yxx tabs = Robolectric.buildActivity(CuoTiJiMActivity_yxx.class,
				new Intent().putExtra("km", km).putExtra("ksh", "xs01")).setup().get();
		host = Robolectric.buildActivity(CtjMainActivity.class,
				StartPathTest.contentIntent(tabs.getTabHost(), "按小题排序")).setup().get();
		ServerRule.settle();
		ListView lv = (ListView) host.findViewById(R.id.lv_xsjz_cuotiji_px);
		assertEquals(9, lv.getCount());

		CtjCuotibianjiActivity edit = photographed();
		((RadioButton) ((RadioGroup) edit.findViewById(R.id.rg_ctj_bj_km)).getChildAt(1)).setChecked(true);
		ServerRule.settle();
		((EditText) edit.findViewById(R.id.ed_ctj_bj_th)).setText("课本P45");
		edit.findViewById(R.id.btn_ctj_bj_bc_gb).performClick();
		ServerRule.settle();

		// back on the ranking: 已掌握 and again 未掌握 queries it anew
		host.findViewById(R.id.btn_ctj_px_zwzt).performClick();
		ServerRule.settle();
		host.findViewById(R.id.btn_ctj_px_zwzt).performClick();
		ServerRule.settle();
		// The same ListView object now counts 10, the nine earlier errors plus the one just
		// photographed.
		assertEquals(10, lv.getCount());
	}

	@Test
	public void anEditedErrorIsChangedNotCopied() throws Exception {
		ranking();
		ListView lv = (ListView) host.findViewById(R.id.lv_xsjz_cuotiji_px);
		// the own photo P12
		int own = 0;
		// Steps through rows until the source column reads "未知/P12", the error with id ct1.
		while (!"未知/P12".equals(text(lv.getAdapter().getView(own, null, lv), R.id.tv_xsjz_cuotiji_px_item_ks))) {
			own++;
		}
		// The long press is called with a null view; item 1 of its menu opens the editor for that
		// error.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, own, 0);
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		CtjCuotibianjiActivity edit = Robolectric
				.buildActivity(CtjCuotibianjiActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		ServerRule.settle();
		((RadioButton) edit.findViewById(R.id.rb_ctj_bj_km_yz)).setChecked(true);
		((EditText) edit.findViewById(R.id.ed_ctj_bj_bz)).setText("符号看错");
		edit.findViewById(R.id.btn_ctj_bj_bc_gb).performClick();
		ServerRule.settle();

		assertEquals(3, Data.first("ctj", "id", "ct1").get("cwjb"));
		assertEquals("符号看错", Data.first("ctj", "id", "ct1").get("memo"));
		// One row with sth P12 shows the save updated ct1 instead of inserting a copy.
		assertEquals(1, Data.where("ctj", "sth", "P12").size());
	}

	@Test
	public void ownSourcesAndTypesAreAddedAndDeleted() throws Exception {
		CtjLyandLxActivity sources = Robolectric
				.buildActivity(CtjLyandLxActivity.class, new Intent().putExtra("type", CtjLyandLxActivity.ZDYLY)).setup()
				.get();
		ServerRule.settle();
		ListView lv = (ListView) sources.findViewById(R.id.lv_ctj_lylx);
		// Two own sources exist; adding one gives 3, and deleting row 0 removes ly1, so row 0 was
		// ly1.
		assertEquals(2, lv.getCount());
		((EditText) sources.findViewById(R.id.ed_ctj_ctj_lylx_mc)).setText("同步练习册");
		sources.findViewById(R.id.btn_ctj_lylx_add).performClick();
		ServerRule.settle();
		assertEquals(3, lv.getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ServerRule.settle();
		assertEquals(2, lv.getCount());
		assertNull(Data.first("ctly", "id", "ly1"));

		CtjLyandLxActivity types = Robolectric
				.buildActivity(CtjLyandLxActivity.class, new Intent().putExtra("type", CtjLyandLxActivity.ZDYLX)).setup()
				.get();
		ServerRule.settle();
		lv = (ListView) types.findViewById(R.id.lv_ctj_lylx);
		assertEquals("错别字", text(lv.getAdapter().getView(0, null, lv), R.id.tv_xsjz_cuotiji_lylx_item_ks));
		((RadioButton) types.findViewById(R.id.rb_ctj_lylx_km_sx)).setChecked(true);
		ServerRule.settle();
		lv = (ListView) types.findViewById(R.id.lv_ctj_lylx);
		assertEquals(2, lv.getCount());
		((EditText) types.findViewById(R.id.ed_ctj_ctj_lylx_mc)).setText("审题不清");
		types.findViewById(R.id.btn_ctj_lylx_add).performClick();
		ServerRule.settle();
		assertEquals(3, lv.getCount());
		assertEquals("02", Data.first("cwlx", "mc", "审题不清").get("kmh"));
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Depth-first search returning the first view of the type, the root included, or null when
	 * none matches.
	 */
	private static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Depth-first search for a Button whose text equals the label exactly; null when none matches.
	 */
	private static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button found = button(((ViewGroup) v).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
