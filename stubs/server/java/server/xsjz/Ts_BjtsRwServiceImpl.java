package server.xsjz;

import com.dortavo.znts.tsxl.client.service.Ts_BjtsRwService;
import com.dortavo.znts.tsxl.shared.model.Ts_BjtsRw;
import com.dortavo.znts.tsxl.shared.model.Ts_Tsj;

import eb.dao.paging.PagingQueryParam;
import eb.dao.paging.PagingRowSet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Data;

/**
 * Stand-in for the school server: remedial practice tasks (补救提升任务), table bjts_rw (id, xsh,
 * kmh, njh, rwly 1 家长 2 学生 3 系统, bt, bzsj, kssj, wcsj, sjwcsj, zt 1 未完成 2 已完成 3 已取消,
 * lxjh, lxjcjh) with their knowledge points in table tsj (rwid, zsdh, ...). A task's practice set
 * is built from the bank's questions on its points (see Lxj); its result (lxjcjh) is made when
 * the student starts, at once for a task the student sets himself.
 */
public class Ts_BjtsRwServiceImpl implements Ts_BjtsRwService {

	private static final String[] COLS = { "ID", "BT", "BZSJ", "LXJH", "LXJCJH", "RWLY", "SJWCSJ", "ZT" };

	@Override
	public PagingRowSet query(PagingQueryParam param, String[] cols) throws Exception {
		List<Map<String, Object>> found = Rows.where("bjts_rw", param == null ? null : param.getGener());
		Collections.sort(found, Rows.newestFirst("bzsj"));
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> r : found) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			for (String c : COLS) {
				row.put(c, r.get(c.toLowerCase()));
			}
			row.put("BZSJ", Data.time(r, "bzsj"));
			row.put("SJWCSJ", Data.time(r, "sjwcsj"));
			rows.add(row);
		}
		return Rows.page(rows, param, cols != null ? cols : COLS);
	}

	@Override
	public Ts_BjtsRw updateRwLxjcjh(Ts_BjtsRw rw) throws Exception {
		Map<String, Object> task = task(rw.getId());
		if (Data.str(task, "lxjcjh") == null) {
			task.put("lxjcjh", Lxj.openResult(Data.str(task, "lxjh"), Data.str(task, "xsh")).get("lxjcjh"));
		}
		return bean(task);
	}

	/**
	 * A new task for the student (rw.xsh) on the knowledge points rw.tsjs, with a practice set of
	 * cts questions named sjmc; zjfs and stsjkid choose the way and the bank, of which the
	 * stand-in has one.
	 */
	@Override
	public Ts_BjtsRw createRwAndZj(Ts_BjtsRw rw, short zjfs, String sjmc, String cts, String stsjkid)
			throws Exception {
		if (rw.getXsh() == null || rw.getXsh().length() == 0 || Data.first("xs", "ksh", rw.getXsh()) == null) {
			throw new Exception("找不到学生");
		}
		if (rw.getTsjs() == null || rw.getTsjs().isEmpty()) {
			throw new Exception("请先选择知识点");
		}
		List<String> zsdhs = new ArrayList<String>();
		for (Ts_Tsj tsj : rw.getTsjs()) {
			zsdhs.add(tsj.getZsdh());
		}
		int count;
		try {
			count = Integer.parseInt(cts.trim());
		} catch (RuntimeException e) {
			count = 10;
		}
		String lxjh = Lxj.build(sjmc, rw.getKmh(), zsdhs, count);
		String id = Rows.newId();
		String lxjcjh = rw.getRwly() == Ts_BjtsRw.RWLY_STUDENT
				? (String) Lxj.openResult(lxjh, rw.getXsh()).get("lxjcjh") : null;
		Map<String, Object> task = Data.insert("bjts_rw", "id", id, "xsh", rw.getXsh(), "kmh", rw.getKmh(), "njh",
				rw.getNjh(), "rwly", rw.getRwly(), "bt", rw.getBt(), "bzsj",
				(rw.getBzsj() != null ? rw.getBzsj() : Rows.now()).toString(), "kssj",
				rw.getKssj() == null ? null : rw.getKssj().toString(), "wcsj",
				rw.getWcsj() == null ? null : rw.getWcsj().toString(), "sjwcsj", null, "zt", 1, "lxjh", lxjh,
				"lxjcjh", lxjcjh);
		for (Ts_Tsj tsj : rw.getTsjs()) {
			Data.insert("tsj", "rwid", id, "xsh", tsj.getXsh(), "kmh", tsj.getKmh(), "njh", tsj.getNjh(), "jch",
					tsj.getJch(), "bbh", tsj.getBbh(), "zsdlb", tsj.getZsdlb(), "zsdh", tsj.getZsdh(), "kgnf",
					tsj.getKgnf(), "sxh", tsj.getSxh(), "zt", tsj.getZt());
		}
		return bean(task);
	}

	/** the result of the task's practice (rw.lxjcjh, or the task's own when it is empty) */
	@Override
	public String getRwResult(Ts_BjtsRw rw) throws Exception {
		String lxjcjh = rw.getLxjcjh();
		if (lxjcjh == null || lxjcjh.length() == 0 || "null".equals(lxjcjh)) {
			lxjcjh = Data.str(task(rw.getId()), "lxjcjh");
		}
		return Lxj.summary(Lxj.result(lxjcjh));
	}

	private static Map<String, Object> task(String id) throws Exception {
		Map<String, Object> task = id == null ? null : Data.first("bjts_rw", "id", id);
		if (task == null) {
			throw new Exception("找不到该任务");
		}
		return task;
	}

	private static Ts_BjtsRw bean(Map<String, Object> r) {
		Ts_BjtsRw rw = new Ts_BjtsRw();
		rw.setId(Data.str(r, "id"));
		rw.setXsh(Data.str(r, "xsh"));
		rw.setKmh(Data.str(r, "kmh"));
		rw.setNjh(Data.shortv(r, "njh"));
		rw.setRwly(Data.shortv(r, "rwly"));
		rw.setBt(Data.str(r, "bt"));
		rw.setBzsj(Data.time(r, "bzsj"));
		rw.setKssj(Data.time(r, "kssj"));
		rw.setWcsj(Data.time(r, "wcsj"));
		rw.setLxjh(Data.str(r, "lxjh"));
		rw.setLxjcjh(Data.str(r, "lxjcjh"));
		return rw;
	}
}
