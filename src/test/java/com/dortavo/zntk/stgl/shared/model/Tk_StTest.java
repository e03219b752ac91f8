package com.dortavo.zntk.stgl.shared.model;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The answer screens choose their panel from the question type code: single choice, true/false,
 * multiple choice (objective but neither), or subjective.
 */
@RunWith(RobolectricTestRunner.class)
public class Tk_StTest {

	@Test
	public void typeCodesChooseTheAnswerPanel() {
		String single = Tk_St.TX_DANX + "", multi = Tk_St.TX_DUOX + "", yesNo = Tk_St.TX_PD + "";
		assertTrue(Tk_St.isKgt(single) && Tk_St.isKgtSingle(single) && !Tk_St.isKgtYesNo(single));
		assertTrue(Tk_St.isKgt(yesNo) && !Tk_St.isKgtSingle(yesNo) && Tk_St.isKgtYesNo(yesNo));
		assertTrue(Tk_St.isKgt(multi) && !Tk_St.isKgtSingle(multi) && !Tk_St.isKgtYesNo(multi));
		assertFalse(Tk_St.isKgt("4"));
	}
}
