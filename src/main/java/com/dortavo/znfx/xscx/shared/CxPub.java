/*
 * Static helpers for scoring and answer options: a descending list of score bands, the choice
 * letters for a question set, a one-character code for a letter answer, letter combinations, a
 * rating label for a ratio, regex replacement and a reversed five-point scale. No state is shared;
 * getListDa calls getVAnswer, which runs select and the recursive subSelect.
 */
package com.dortavo.znfx.xscx.shared;

import com.dortavo.znfx.xscx.shared.model.Tkmkgda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class CxPub {
	/**
	 * @param mfval
	 *            满分值
	 * @param step
	 *            递减分数步长
	 * @param minzf
	 *            最低分数；为0时分数段包含0分
	 */
	public static List<Double> getFsds(double mfval, int step, double minzf) {

		List<Double> vData = new ArrayList<Double>();
		// For mfval 15, step 10 and minzf 6 the test 16 >= 15 holds, so the floor drops to 0 and
		// the result is [10.0, 0.0] instead of [10.0].
		if (step + minzf >= mfval && mfval > step) {
			minzf = 0;
		}
		// For example, 5 with step 10 gives [5.0, 0.0], and 0 gives only [0.0].
		if (mfval <= step) {
			if (mfval != 0) {
				vData.add(mfval);
			}
			vData.add(0.0);
			return vData;
		}
		// The top band rounds down to a multiple of step, so 95 with step 10 and minzf 60 gives
		// [90.0, 80.0, 70.0, 60.0].
		double zfval = mfval - (mfval % step);
		while (zfval >= minzf) {
			vData.add(zfval);
			zfval -= step;
		}
		// When the loop itself reached 0, zfval ends at -step, and this check skips adding a
		// second 0.
		if (minzf == 0 && zfval != (0 - step)) {
			vData.add(0.0);
		}

		return vData;
	}

	/**
	 * 获取试题对应得答案
	 * 
	 * @param testh
	 * @param kmh
	 * @param colKgt
	 */
	public static List<String> getListDa(int testh, String kmh, List<Tkmkgda> colKgt) {
		List<String> vData = null;
		if (colKgt == null || colKgt.isEmpty()) {
			return new ArrayList<String>();
		}
		// das becomes the largest getDx, and one row with getTmtype 1 or a trimmed answer of two
		// or more letters makes the set multiple-choice.
		int das = 0;
		boolean isMuiltSel = false;
		for (Iterator itObj = colKgt.iterator(); itObj.hasNext();) {
			Tkmkgda entity = (Tkmkgda) itObj.next();
			if (entity.getDx() > das) {
				das = entity.getDx();
			}
			if (entity.getTmtype() != 1) {
				if (entity.getDa() != null
						&& entity.getDa().trim() != null
						&& entity.getDa().trim().length() > 1) {
					isMuiltSel = true;
				}
			} else {
				isMuiltSel = true;
			}
		}
		vData = new ArrayList<String>();
		String answer = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
		// das 3 gives A, B, C, or in the multiple-choice case A, B, C, AB, AC, BC, ABC; a das
		// above 26 makes substring throw.
		if (!isMuiltSel) {
			for (int i = 0; i < das; i++) {
				vData.add(answer.substring(i, i + 1));
			}
		} else {
			vData.addAll(getVAnswer(answer.substring(0, das)));
		}
		return vData;
	}

	/**
	 * 将答案字母按权值累加（基数48）后编码为一个字符：A、B、C、D、E、F分别为1、2、4、8、16、32，G至Z依次为-1至-20
	 * 
	 * @param answer
	 */
	public static String encode1248(String answer) throws Exception {
		if (answer == null || "".equals(answer)) {
			throw new Exception("参数不能为空!");
		}
		answer = answer.toUpperCase();
		int len = answer.length();
		char ch[] = new char[len];
		answer.getChars(0, len, ch, 0);
		// The sum starts at 48, the code of '0', so "AC" gives 48 + 1 + 4 = 53, which is "5".
		// Repeated letters add again, so "AA" encodes the same as "B".
		int ret = 30 + 18;
		char buf;
		for (int i = 0; i < len; i++) {
			buf = ch[i];
			switch (buf) {
			case 'A':
				ret++;
				break;
			case 'B':
				ret += 2;
				break;
			case 'C':
				ret += 4;
				break;
			case 'D':
				ret += 8;
				break;
			case 'E':
				ret += 16;
				break;
			case 'F':
				ret += 32;
				break;
			case 'G':
				ret--;
				break;
			case 'H':
				ret -= 2;
				break;
			case 'I':
				ret -= 3;
				break;
			case 'J':
				ret -= 4;
				break;
			case 'K':
				ret -= 5;
				break;
			case 'L':
				ret -= 6;
				break;
			case 'M':
				ret -= 7;
				break;
			case 'N':
				ret -= 8;
				break;
			case 'O':
				ret -= 9;
				break;
			case 'P':
				ret -= 10;
				break;
			case 'Q':
				ret -= 11;
				break;
			case 'R':
				ret -= 12;
				break;
			case 'S':
				ret -= 13;
				break;
			case 'T':
				ret -= 14;
				break;
			case 'U':
				ret -= 15;
				break;
			case 'V':
				ret -= 16;
				break;
			case 'W':
				ret -= 17;
				break;
			case 'X':
				ret -= 18;
				break;
			case 'Y':
				ret -= 19;
				break;
			case 'Z':
				ret -= 20;
				break;
			default:
				throw new Exception(buf + " 非法,必须为ABCDEFGHIJKLMNOPQRSTU");
			}
		}
		return "" + (char) ret;
	}

	/**
	 * 根据XY得所有组合 (XY)={X,Y,XY}
	 * 
	 * @param xy
	 * @return Vector
	 */
	public static Vector getVAnswer(String xy) {
		char sets[] = xy.toCharArray();
		Vector data = new Vector();
		// Sizes run from 1 to the full length, so "ABC" yields A, B, C, AB, AC, BC, ABC in that
		// order.
		for (int i = 0; i < sets.length; i++) {
			data.addAll(select(sets, i + 1));
		}
		return data;
	}

	/**
	 * 得到组合结果（C【n,k】）
	 * 
	 * @param sets
	 *            被取集合
	 * @param k
	 *            选取元素的个数
	 * @return 组合结果
	 */
	private static Vector select(char sets[], int k) {
		char result[] = new char[k];// 保存结果
		Vector data = new Vector();
		subSelect(data, sets, 0, 1, result, k);// 得到组合
		return data;
	}

	/**
	 * 得到所有组合的函数
	 * 
	 * @param vstr
	 *            存放组合结果的集合
	 * @param sets
	 *            取数集合
	 * @param head
	 *            从取数集合的开始位置
	 * @param index
	 *            表示要取第几个元素插入结果（1、2、3...）
	 * @param result
	 *            标示sets中的取的第几个元素（即保存组合结果的地方）
	 * @param k
	 *            表示取几个元素
	 */
	private static void subSelect(Vector vstr, char[] sets, int head,
			int index, char[] result, int k) {
		int i;
		// The bound keeps enough characters after i for the remaining picks; with 3 characters and
		// k 2, the first pick uses only positions 0 and 1.
		for (i = head; i < sets.length + index - k; i++) {
			if (index < k) {
				result[index - 1] = sets[i];
				subSelect(vstr, sets, (i + 1), index + 1, result, k);
			} else if (index == k) {
				result[index - 1] = sets[i];
				// new String copies the shared result buffer before later picks overwrite it, and
				// the following call has index above k, so it adds nothing.
				vstr.add(new String(result));
				subSelect(vstr, sets, (i + 1), index + 1, result, k);
			} else {
				return;
			}
		}
	}

	public static String getZwcd(Object object) {
		if (object == null || "".equals(object)) {
			return "";
		}
		// 0.8 gives 良好, while values above 1, NaN and unparsable text fall through to an empty
		// string.
		try {
			double val = Double.parseDouble(object.toString());
			if (val < 0.6) {
				return "薄弱";
			}
			if (val >= 0.6 && val < 0.75) {
				return "有待加强";
			}
			if (val >= 0.75 && val < 0.85) {
				return "良好";
			}
			if (val >= 0.85 && val <= 1) {
				return "优秀";
			}
		} catch (Exception ne) {
			// 无法解析为数字时返回空串
		}
		return "";
	}

	public static String getReplaceString(String old, String[] a, String[] b) {
		if (old == null || a == null || b == null) {
			return old;
		}
		String s = old.toString();
		// a[i] is a regex and b[i] a replacement in which $ and \ are special; when b is shorter,
		// extra patterns use b[0] only if b has one entry, and otherwise they are skipped.
		for (int i = 0; i < a.length; i++) {
			if (i < b.length) {
				s = s.replaceAll(a[i], b[i]);
			} else if (b.length == 1) {
				s = s.replaceAll(a[i], b[0]);
			}
		}
		return s;
	}

	public static String getRemoveString(String old, String[] a) {
		return CxPub.getReplaceString(old, a, new String[] { "" });
	}

	//E:从不;D:很少;C:有时;B:经常;A:总是
	public static double getDanrScore(String str) {
		// The scale is reversed, so E or 从不 scores 5 down to A or 总是 at 1, and null or any other
		// text scores 0.
		if ("从不".equals(str) || "E".equals(str)) {
			return 5;
		}
		if ("很少".equals(str) || "D".equals(str)) {
			return 4;
		}
		if ("有时".equals(str) || "C".equals(str)) {
			return 3;
		}
		if ("经常".equals(str) || "B".equals(str)) {
			return 2;
		}
		if ("总是".equals(str) || "A".equals(str)) {
			return 1;
		}
		return 0;
	}
}
