package com.dortavo.znfx.xscx.shared;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

/**
 * The score bands of the analysis (分段分析): the lower bounds from the largest multiple of the step
 * down to the lowest band the minimum allows, with 0 as the last band when the minimum is dropped.
 */
public class CxPubTest {

	@Test
	public void bandsStepDownFromTheFullMarkToTheMinimum() {
		assertEquals(Arrays.asList(120.0, 100.0, 80.0, 60.0, 40.0), CxPub.getFsds(120, 20, 35.0));
		assertEquals(Arrays.asList(140.0, 120.0, 100.0, 80.0, 60.0, 40.0), CxPub.getFsds(150, 20, 35.0));
		assertEquals(Arrays.asList(300.0, 250.0, 200.0, 150.0, 100.0, 50.0), CxPub.getFsds(340, 50, 35.0));
		// one step from the minimum reaches the full mark: the minimum becomes 0
		assertEquals(Arrays.asList(10.0, 0.0), CxPub.getFsds(15, 10, 5.0));
		// a full mark within one step: itself and 0
		assertEquals(Arrays.asList(10.0, 0.0), CxPub.getFsds(10, 20, 35.0));
	}
}
