/*
 * Reads and builds the messages that carry an OA process instance: it finds an embedded NrOAStep
 * in a MsgParse, derives xgr id lists, judges an instance's outcome from its flow records, and
 * composes MsgParse messages made of an NrOAStep followed by an NrText. getValidSpList is the
 * core: isPassed, isPartlyPassed and genSummary all work on its list, newest flow per spr in
 * oldest-first order. Message builders take a UserNameGetter so that waiting sprs appear by name.
 */
package com.dortavo.oa;

import android.annotation.SuppressLint;

import com.dortavo.jsxx.imc.msg.MsgParse;
import com.dortavo.jsxx.imc.msg.NrObject;
import com.dortavo.jsxx.imc.msg.NrText;
import com.dortavo.oa.im.entity.Field;
import com.dortavo.oa.im.entity.Form;
import com.dortavo.oa.im.entity.FormVal;
import com.dortavo.oa.im.entity.OAProcess;
import com.dortavo.oa.im.entity.OAProcessInst;
import com.dortavo.oa.im.entity.OAProcessInstFlow;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class OAUtils {
	/**
	 * 从消息体中找出OA步骤内嵌消息
	 * @param body
	 * @return
	 */
	public static NrOAStep findNrOAStep(String body){
		// Wraps the raw body in a MsgParse and delegates to the MsgParse overload.
		MsgParse mp = new MsgParse();
		mp.setBody(body);
		return findNrOAStep(mp);
	}
	
	public static NrOAStep findNrOAStep(MsgParse mp){
		// Returns the first embedded object whose id NrOAStep.isMe accepts, copied into an
		// NrOAStep; null when none matches.
		for(NrObject no : mp.list()){
			if(NrOAStep.isMe(no.getId())){
				return NrOAStep.copyFrom(no);
			}
		}
		return null;
	}
	
	public static List<String> getXgrList(NrOAStep nos){
		if(nos != null){
			String xgr = nos.getXgr();
			if(xgr != null){
				// genXgrString puts a comma before every id, so ",u1,u2" splits into "", "u1",
				// "u2"; the list is fixed-size (or immutable when empty), so callers must not add
				// to it.
				return Arrays.asList(xgr.split(","));
			}
		}
		return Collections.emptyList();
	}
	
	public static List<String> getXgrList(OAProcessInst inst){
		// The creator comes first, then each new spr in flow order; duplicates are found with
		// case-sensitive contains.
		List<String> list = new ArrayList<String>();
		list.add(inst.getCjr());
		for(OAProcessInstFlow flow : inst.getFlowList()){
			String spr = flow.getSpr();
			if(!list.contains(spr)){
				list.add(spr);
			}
		}
		return list;
	}
	
	public static String genXgrString(OAProcessInst inst){
		StringBuilder b = new StringBuilder();
		for(String userid : getXgrList(inst)){
			// Every id gets a leading comma, e.g. creator u1 and approver u2 give ",u1,u2".
			b.append(",").append(userid);
		}
		return b.toString();
	}
	
	public static boolean isXgr(NrOAStep nos , String userid){
		for(String it : getXgrList(nos)){
			// Case is ignored, and a null userid never matches.
			if(it.equalsIgnoreCase(userid)){
				return true;
			}
		}
		return false;
	}
	
	public static boolean isPassed(OAProcessInst inst){
		for(OAProcessInstFlow f : getValidSpList(inst)){
			Timestamp wcsj = f.getWcsj();
			int spjg = f.getSpjg();
			// A flow fails the check when it has no wcsj yet or its spjg is 2; an empty valid list
			// therefore counts as passed.
			if(wcsj == null || spjg == 2){
				return false;
			}
		}
		return true;
	}
	
	public static boolean isPartlyPassed(OAProcessInst inst){
		boolean haveAgreed = false; //是否已有同意
		boolean haveRefuse = false; //是否已有拒绝
		// Returns true as soon as the valid list holds both a passing flow and a non-passing one,
		// e.g. [pass, waiting] gives true while [pass, pass] gives false.
		for(OAProcessInstFlow f : getValidSpList(inst)){
			Timestamp wcsj = f.getWcsj();
			int spjg = f.getSpjg();
			boolean pass = wcsj != null && spjg != 2;
			if(!haveAgreed && pass){
				haveAgreed = true;
			}else if(!haveRefuse && !pass){
				haveRefuse = true;
			}
			if(haveAgreed && haveRefuse){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 获取有效的审批流程.
	 * @param inst
	 * @return
	 */
	public static List<OAProcessInstFlow> getValidSpList(OAProcessInst inst){
		// Copies the flow list so that sorting leaves the instance's own list in its order.
		List<OAProcessInstFlow> all = new ArrayList<OAProcessInstFlow>(inst.getFlowList());
		List<OAProcessInstFlow> valid = new ArrayList<OAProcessInstFlow>();
		Collections.sort(all, new Comparator<OAProcessInstFlow>() {
			@Override
			public int compare(OAProcessInstFlow o1, OAProcessInstFlow o2) {
				// Orders by cjsj newest first: o1 earlier than o2 returns 1, which places o1
				// later; null flows and null cjsj sink to the end.
				if(o1 == null)return 1;
				if(o2 == null)return -1;
				Timestamp cjsj1 = o1.getCjsj();
				Timestamp cjsj2 = o2.getCjsj();				
				if(cjsj1 != null){
					if(cjsj2 == null)return -1;					
					return cjsj1.before(cjsj2)?1:-1;
				}
				return 1;
			}
		});
		// Walking newest first keeps only the newest flow per spr (case ignored) and drops splx 3,
		// e.g. spr A at t1 and t3 keeps only the t3 flow.
		for(OAProcessInstFlow it : all){
			if(it.getSplx() == 3 || containsSpr(valid, it.getSpr())){
				continue;
			}
			valid.add(it);
		}
		// Reversing turns the kept flows back into oldest-first order.
		Collections.reverse(valid);
		return valid;
	}
	
	private static boolean containsSpr(List<OAProcessInstFlow> list , String sprid){		
		// A null spr never counts as present, so every flow with a null spr is kept.
		if(sprid == null || list == null){
			return false;
		}
		for(OAProcessInstFlow it : list){
			if(sprid.equalsIgnoreCase(it.getSpr())){
				return true;
			}
		}
		return false;
	}
	
	public static long getLastActiveTime(OAProcessInst inst){
		// Result is the latest epoch millisecond among the instance cjsj and each flow's cjsj and
		// wcsj; 0 when all are null.
		long last = 0;
		if(inst.getCjsj() != null){
			last = inst.getCjsj().getTime();
		}
		for(OAProcessInstFlow it : inst.getFlowList()){
			if(it.getCjsj() != null){
				last = Math.max(last, it.getCjsj().getTime());
			}
			if(it.getWcsj() != null){
				last = Math.max(last, it.getWcsj().getTime());
			}
		}
		return last;
	}
	
	public static String genSummary(OAProcessInst inst , UserNameGetter getter){
		List<OAProcessInstFlow> spFlowList = getValidSpList(inst);		
		if(spFlowList.isEmpty()){
			// The empty summary is skipped by both message builders.
			return "";
		}
		List<OAProcessInstFlow> wattingList = new ArrayList<OAProcessInstFlow>();
		for(OAProcessInstFlow it : spFlowList){
			if(it.getWcsj() == null){
				wattingList.add(it);
			}
		}
		if(wattingList.isEmpty()){
			// With nothing waiting, one of three fixed strings is chosen: isPassed is checked
			// first, then isPartlyPassed, else the third.
			return isPassed(inst) ? "\ufffd\ufffd\ufffd\ufffd\ufffd\u047d\ufffd\ufffd\ufffd\u0368\ufffd\ufffd"
					: isPartlyPassed(inst)
					? "\ufffd\ufffd\ufffd\ufffd\ufffd\u047d\ufffd\ufffd\ufffd\ufffd\ufffd\u0368\ufffd\ufffd"
					: "\ufffd\ufffd\ufffd\ufffd\ufffd\u047d\ufffd\ufffd\ufffd\u03b4\u0368\ufffd\ufffd";
		}else{
			StringBuilder b = new StringBuilder();
			for(OAProcessInstFlow it : wattingList){
				if(b.length() > 0){
					b.append("\ufffd\ufffd");
				}
				// Otherwise the waiting sprs are named through getter, joined by a fixed
				// separator, inside fixed text.
				b.append(getter.getNameById(it.getSpr()));
			}
			return "\ufffd\u0234\ufffd" + b + "\ufffd\ufffd\ufffd\ufffd";
		}
	}
	
	/**
	 * 解析表单定义
	 * @param xml
	 * @return
	 */
	public static Form parseForm(String xml){
		return new Form(xml);
	}
	
	/**
	 * 解析表单内容.
	 * @param xml
	 * @return
	 */
	public static Map<String , String> parseFormVal(String xml){
		FormVal val = new FormVal(xml);
		return val.getMap();
	}
	
	public static MsgParse genMsgForCreate(OAProcess p , final OAProcessInst inst , List<OAProcessInstFlow> flowList , UserNameGetter getter){
		return genMsgForSubmit(inst, p, flowList, false , getter);
	}
	
	public static MsgParse genMsgForUpdate(OAProcess p , final OAProcessInst inst , List<OAProcessInstFlow> flowList , UserNameGetter getter){
		return genMsgForSubmit(inst, p, flowList, true , getter);
	}
	
	private static MsgParse genMsgForSubmit(final OAProcessInst inst , OAProcess p , List<OAProcessInstFlow> flosList , boolean modified , UserNameGetter getter){
		MsgParse parse = new MsgParse();
		StringBuilder flowidBuilder = new StringBuilder();
		// Joins flow ids with commas; an empty list becomes "-" so that genNrOAStep still sets a
		// flowId, since it skips null or empty ones.
		for(OAProcessInstFlow it : flosList){
			if(flowidBuilder.length() > 0){
				flowidBuilder.append(",");
			}
			flowidBuilder.append(it.getId());
		}
		String flowid = flowidBuilder.toString();
		if(flowid.isEmpty()){
			flowid = "-";
		}
		NrOAStep nos = genNrOAStep(inst, flowid);
		parse.add(nos);
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append(genInstDesc(p , inst , modified));
		String summary = genSummary(inst, getter);
		if(summary != null && !summary.isEmpty()){
			textBuilder.append("\n").append(summary);
		}
		parse.add(new NrText(textBuilder.toString()));
		return parse;
	}
	
	private static String genInstDesc(OAProcess p , OAProcessInst inst , boolean modified){		
		StringBuilder b = new StringBuilder();
		b.append("[").append(p.getMc());
		if(modified){
			b.append("\ufffd\ufffd\ufffd\ufffd\ufffd\u07b8\u0123\ufffd");
		}
		b.append("]");		
		List<DisplayedField> list = listDisplayedField(p, inst);
		for(DisplayedField it : list){
			b.append("\n-");
			b.append(it.getLab()).append("\ufffd\ufffd");
			String displayedVal = it.getDisplayedVal();
			if(displayedVal == null){
				displayedVal = "";
			}
			// Values with a line break or over 30 characters start on their own line, and a space
			// follows every \r and \n so continuation lines are indented.
			if(displayedVal.contains("\n") || displayedVal.contains("\r") || displayedVal.length() > 30){
				String indent = " ";
				b.append("\n" + indent);
				displayedVal = displayedVal.replaceAll("\r", "\r" + indent);
				displayedVal = displayedVal.replaceAll("\n", "\n" + indent);
			}
			b.append(displayedVal);
		}
		return b.toString();
	}
	
	private static List<DisplayedField> listDisplayedField(OAProcess p , OAProcessInst inst){
		List<DisplayedField> list = new ArrayList<DisplayedField>();
		// Output follows the form's field order; each value is looked up by field code and is null
		// when the form value lacks it.
		Form form = parseForm(p.getForm());
		List<Field> fileList = form.getFieldList();
		Map<String , String> map = parseFormVal(inst.getFormval());
		for(final Field field : fileList){
			final String lab = field.getName();
			String val = map.get(field.getCode());
			String shownVal = val;
			String cbstr = field.getCbstr();
			// cbstr holds key:value pairs; the first key equal to val (case ignored) supplies the
			// shown text, e.g. cbstr "1:A,2:B" with val "2" shows "B".
			if(cbstr != null){
				String[] items = cbstr.split(",");
				for(String item : items){
					int idx = item.indexOf(":");
					if(idx >= 0){
						String k = item.substring(0 , idx);
						String v = item.substring(idx + 1 , item.length());
						if(k.equalsIgnoreCase(val)){
							shownVal = v;
							break;
						}
					}
				}				
			}
			// An "fs" field replaces any cbstr result with the names before each colon, e.g.
			// "a.txt:x|b.doc:y" shows "a.txt\r\nb.doc"; parts whose colon is first or last are
			// dropped.
			if("fs".equalsIgnoreCase(field.getTy())){
				shownVal = "";
				if(val != null && !val.isEmpty()){
					String[] exps = val.split("\\|");
					for(String exp : exps){
						int idx = exp.indexOf(":");
						if(idx >= 1 && (idx+1) <= (exp.length() - 1)){
							if(!shownVal.isEmpty()){
								shownVal += "\r\n";
							}
							String fileName = exp.substring(0 , idx);
							shownVal += fileName;
						}
					}
				}
			}
			final String displayedVal = shownVal;
			list.add(new DisplayedField() {
				@Override
				public String getLab() {
					return lab;
				}
				@Override
				public String getDisplayedVal() {
					return displayedVal;
				}
			});
		}
		return list;
	}
	
	public static MsgParse genMsgForPassed(final OAProcessInst inst , final String flowId , final String remarks , UserNameGetter getter){		
		// The three approval builders differ only in the result text; the hand-over one also
		// embeds nextSprName.
		return genMsgForApproving(inst, flowId, remarks, "\ufffd\ufffd\ufffd\ufffd\u0368\ufffd\ufffd", getter);
	}
	
	public static MsgParse genMsgForUnpassed(final OAProcessInst inst , final String flowId , final String remarks , UserNameGetter getter){
		return genMsgForApproving(inst, flowId, remarks, "\ufffd\ufffd\ufffd\ufffd\u03b4\u0368\ufffd\ufffd", getter);
	}
	
	public static MsgParse genMsgForHandOver(final OAProcessInst inst , final String flowId , final String nextSprName , final String remarks , UserNameGetter getter){		
		return genMsgForApproving(inst, flowId, remarks , "\ufffd\ufffd\ufffd\ufffd\u0368\ufffd\ufffd\u05ea" + nextSprName + "\ufffd\ufffd\ufffd\ufffd", getter);
	}
	
	private static MsgParse genMsgForApproving(final OAProcessInst inst , final String flowId , final String remarks , String resultString , UserNameGetter getter){		
		MsgParse parse = new MsgParse();
		// Order is the step object, then the result text, an optional remarks line and an optional
		// summary line.
		parse.add(genNrOAStep(inst, flowId));
		StringBuilder textBuilder = new StringBuilder();
		textBuilder.append(resultString);
		if(remarks != null && !remarks.isEmpty()){
			textBuilder.append("\n\ufffd\ufffd\u05e2\ufffd\ufffd").append(remarks);
		}
		String summary = genSummary(inst, getter);
		if(summary != null && !summary.isEmpty()){
			textBuilder.append("\n\u05f4\u032c\ufffd\ufffd").append(summary).append("\ufffd\ufffd");
		}
		parse.add(new NrText(textBuilder.toString()));
		return parse;
	}
	
	public static NrOAStep genNrOAStep(final OAProcessInst inst , final String flowId){		
		NrOAStep nos = new NrOAStep();
		nos.setPid(inst.getPid());
		nos.setPiid(inst.getId());
		// flowId is set only when non-empty; the xgr string always comes from genXgrString.
		if(flowId != null && !flowId.isEmpty()){
			nos.setFlowId(flowId);
		}
		nos.setXgr(genXgrString(inst));
		return nos;
	}
	
	private interface DisplayedField{
		String getLab();
		String getDisplayedVal();
		
	}
	
	public interface UserNameGetter{
		/**
		 * Called with a spr id and expected to return the name to display.
		 */
		String getNameById(String name);
	}
}
