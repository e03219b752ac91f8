/*
 * Holds the fixed push-type codes with their display labels, filled once through
 * initConstantCache.
 */
package com.dortavo.znpc.android.cache;

import eb.cache.android.ConstantCache;
import eb.entity.ConstantEntity;

public class PushTypeCache extends ConstantCache<Integer> {

	private static final long serialVersionUID = 1L;

	public final static PushTypeCache cache = new PushTypeCache();

	public PushTypeCache() {
		super(PushTypeCache.class.getName());
	}

	@Override
	public void initConstantCache() {
		// The codes are not contiguous, and 12 is added before 11, so insertion order differs from
		// numeric order.
		this.addConstantEntity(new ConstantEntity(1, "公告"));
		this.addConstantEntity(new ConstantEntity(2, "新闻"));
		this.addConstantEntity(new ConstantEntity(12, "科目成绩"));
		this.addConstantEntity(new ConstantEntity(11, "考试成绩"));
		this.addConstantEntity(new ConstantEntity(13, "临界提醒"));
		this.addConstantEntity(new ConstantEntity(21, "提升任务"));
		this.addConstantEntity(new ConstantEntity(22, "复习任务"));
	}
}
