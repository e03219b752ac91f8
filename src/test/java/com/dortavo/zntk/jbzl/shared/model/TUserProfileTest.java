/*
 * Checks that TUserProfile.parserTkUpf folds a list of eb.user.model.TUserProfile key/value items
 * into one profile. Only items whose xtdm equals TUserProfile.XTDM are used, and the xd and xxh
 * values are converted to Short and Integer. When no item matches, the result is null. A value
 * that cannot be parsed as a number leaves its field null.
 */
package com.dortavo.zntk.jbzl.shared.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class TUserProfileTest {

	/**
	 * Every item carries userid js01, so the first test can check that the parsed profile takes
	 * its userid from the items.
	 */
	private static eb.user.model.TUserProfile upf(String xtdm, String key, String value) {
		eb.user.model.TUserProfile p = new eb.user.model.TUserProfile();
		p.setUserid("js01");
		p.setXtdm(xtdm);
		p.setKey(key);
		p.setValue(value);
		return p;
	}

	@Test
	public void takesOnlyTheQuestionBankItems() {
		// The first item has another xtdm and kmh 09. The expected kmh of 02 shows that it is
		// skipped and does not overwrite the matching item.
		List<eb.user.model.TUserProfile> list = Arrays.asList(upf("oa", "kmh", "09"),
				upf(TUserProfile.XTDM, "kmh", "02"), upf(TUserProfile.XTDM, "xd", "3"),
				upf(TUserProfile.XTDM, "xxh", "1001"), upf(TUserProfile.XTDM, "stsjk_id", "K1"));
		TUserProfile p = TUserProfile.parserTkUpf(list);
		assertEquals("js01", p.getUserid());
		assertEquals("02", p.getKmh());
		assertEquals(Short.valueOf((short) 3), p.getXd());
		assertEquals(Integer.valueOf(1001), p.getXxh());
		assertEquals("K1", p.getStsjk_id());
	}

	@Test
	public void noQuestionBankItemsGivesNullAndBadNumbersStayEmpty() {
		assertNull(TUserProfile.parserTkUpf(new ArrayList<eb.user.model.TUserProfile>()));
		assertNull(TUserProfile.parserTkUpf(Arrays.asList(upf("oa", "xxh", "1"))));
		// "x1" is not a number, yet one item matches, so a profile is still returned rather than
		// null and no exception escapes; only its xxh stays null.
		assertNull(TUserProfile.parserTkUpf(Arrays.asList(upf(TUserProfile.XTDM, "xxh", "x1"))).getXxh());
	}
}
