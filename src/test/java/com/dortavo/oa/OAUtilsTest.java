/*
 * Checks how OAUtils puts an approval step into a chat message and reads it back. genMsgForCreate
 * builds the message from the process (its name and form definition), the instance (creator and
 * form values) and its flows, using a UserNameGetter for display names. findNrOAStep then recovers
 * the step from the body alone, and isXgr, isPassed, isPartlyPassed and getLastActiveTime are
 * checked against the same instance as its flows change. A second case checks that a form field
 * with no value is still listed.
 */
package com.dortavo.oa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Timestamp;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.oa.im.entity.OAProcess;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.oa.im.entity.OAProcessInstFlow;

/**
 * An approval (OA) step carried in a chat message: OAUtils writes the application's message (its
 * step with everyone involved, the form's fields and who is still to approve) and finds the step in
 * a received body again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAUtilsTest {

	/**
	 * Builds one approver's flow; a null wcsj leaves the step unfinished, and spjg is the result
	 * code (the tests use 0 for waiting, 1 for agreed and 2 for refused).
	 */
	private static OAProcessInstFlow flow(String id, String spr, long cjsj, Long wcsj, int spjg) {
		OAProcessInstFlow f = new OAProcessInstFlow();
		f.setId(id);
		f.setSpr(spr);
		f.setCjsj(new Timestamp(cjsj));
		f.setWcsj(wcsj == null ? null : new Timestamp(wcsj));
		f.setSpjg(spjg);
		return f;
	}

	@Test
	public void applicationMessageCarriesItsStepAndWhoIsStillToApprove() {
		OAProcess p = new OAProcess();
		p.setMc("请假");
		// The "lx" field is a choice with code:label pairs in cbstr; "fj" is a file field.
		p.setForm("<form><field code=\"lx\" name=\"类型\" ty=\"cb\" cbstr=\"1:事假,2:病假\"/>"
				+ "<field code=\"fj\" name=\"附件\" ty=\"fs\"/></form>");
		OAProcessInst inst = new OAProcessInst();
		inst.setId("pi1");
		inst.setPid("p1");
		inst.setCjr("u1");
		// Value 2 for "lx" must show as 病假 through cbstr; "fj" holds name:id pairs separated by
		// "|", and only the names are expected in the text.
		inst.setFormval("<formval><val code=\"lx\">2</val><val code=\"fj\">a.doc:d1|b.pdf:d2</val></formval>");
		OAProcessInstFlow u2 = flow("f1", "u2", 1000, 2000L, 1);
		OAProcessInstFlow u3 = flow("f2", "u3", 1500, null, 0);
		inst.setFlowList(Arrays.asList(u2, u3));

		// Only u3 gets a display name; every other id is shown as it is, so 王老师 in the text proves
		// the getter was used.
		MsgParse msg = OAUtils.genMsgForCreate(p, inst, Arrays.asList(u2, u3), new OAUtils.UserNameGetter() {
			public String getNameById(String id) {
				return "u3".equals(id) ? "王老师" : id;
			}
		});
		String text = msg.getText();
		assertTrue(text, text.startsWith("[请假]"));
		assertTrue(text, text.contains("病假") && text.contains("a.doc") && text.contains("b.pdf") && text.contains("王老师"));

		// the receiver finds the step in the body
		NrOAStep step = OAUtils.findNrOAStep(msg.getBody());
		// The people involved are the creator and then each approver, each preceded by a comma:
		// ",u1,u2,u3".
		assertEquals(",u1,u2,u3", step.getXgr());
		// The flow ids are joined by commas in the same order as the flows passed in.
		assertEquals("f1,f2", step.getParam("flowId"));
		// The match ignores case: "U3" is found in ",u1,u2,u3".
		assertTrue(OAUtils.isXgr(step, "U3"));
		assertFalse(OAUtils.isXgr(step, "u9"));

		// one has agreed, one is waiting; then the second refuses
		assertFalse(OAUtils.isPassed(inst));
		// u2 agreed (spjg 1) while u3 still waits (spjg 0), so the instance is partly passed but
		// not passed.
		assertTrue(OAUtils.isPartlyPassed(inst));
		u3.setWcsj(new Timestamp(3000));
		u3.setSpjg(2);
		assertFalse(OAUtils.isPassed(inst));
		// 3000 is u3's new completion time, later than every other time in the flows (1000, 1500
		// and 2000).
		assertEquals(3000, OAUtils.getLastActiveTime(inst));
	}

	@Test
	public void aFieldLeftEmptyIsListedWithoutAValue() {
		OAProcess p = new OAProcess();
		p.setMc("请假");
		p.setForm("<form><field code=\"bz\" name=\"备注\" ty=\"tx\"/></form>");
		OAProcessInst inst = new OAProcessInst();
		inst.setId("pi1");
		inst.setPid("p1");
		inst.setCjr("u1");
		// An empty formval gives the field no value.
		inst.setFormval("<formval></formval>");
		OAProcessInstFlow u2 = flow("f1", "u2", 1000, null, 0);
		inst.setFlowList(Arrays.asList(u2));

		MsgParse msg = OAUtils.genMsgForCreate(p, inst, Arrays.asList(u2), new OAUtils.UserNameGetter() {
			public String getNameById(String id) {
				return id;
			}
		});
		// The field is listed by name on its own line after a dash, with nothing after the name.
		assertTrue(msg.getText(), msg.getText().startsWith("[请假]\n-备注"));
	}
}
