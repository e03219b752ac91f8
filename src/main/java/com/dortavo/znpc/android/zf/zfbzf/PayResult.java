/*
 * Parses the raw result string a payment SDK returns, made of semicolon-separated key={value}
 * parts, and keeps the resultStatus and result values for the getters; other parts, such as memo,
 * are skipped.
 */
package com.dortavo.znpc.android.zf.zfbzf;

import android.text.TextUtils;

/**
 * 支付宝 SDK 返回的支付结果: resultStatus={状态码};memo={说明};result={结果}
 * 状态码 9000 支付成功, 8000 等待确认, 其他为失败或取消.
 */
public class PayResult {
	private String resultStatus;
	private String result;

	public PayResult(String rawResult) {
		// A null or empty input leaves both fields null.
		if (TextUtils.isEmpty(rawResult)) {
			return;
		}
		String[] resultParams = rawResult.split(";");
		for (String resultParam : resultParams) {
			if (resultParam.startsWith("resultStatus={")) {
				resultStatus = getValue(resultParam, "resultStatus");
			} else if (resultParam.startsWith("result={")) {
				result = getValue(resultParam, "result");
			}
		}
	}

	/**
	 * key={value} 中的 value
	 */
	private String getValue(String content, String key) {
		String prefix = key + "={";
		// Example: "resultStatus={9000}" has length 19, so end is 18, and the prefix
		// "resultStatus={" has length 14, giving substring(14, 18) = "9000". A part without a
		// closing brace keeps its value up to the end of the part.
		int end = content.endsWith("}") ? content.length() - 1 : content.length();
		return content.substring(prefix.length(), end);
	}

	public String getResultStatus() {
		return resultStatus;
	}

	public String getResult() {
		return result;
	}
}
