/*
 * Loads a chart page bundled with the app and, on each reload, injects a script that draws a
 * column chart from six fixed name/value/colour entries. The script shows an alert, waits for
 * document ready, builds an iChart.Column2D into the element 'canvasDiv' and calls draw. The
 * loaded page must define $ and iChart for this script to run. A short toast follows each
 * injection.
 */
package com.dortavo.znpc.android.main;

import eb.android.DialogUtils;

public class WebActivity extends eb.android.view.WebActivity
{
	@Override
	protected String getUrl()
	{
		return "file:///android_asset/chart.html";
	}

	@Override
	protected void reload()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("alert(\"开始执行\");");
		sb.append("$(function() {");
		sb.append("var data=[");
		sb.append("{name : 'IE',value : 35.75,color:'#a5c2d5'},");
		sb.append("{name : 'Chrome',value : 29.84,color:'#cbab4f'},");
		sb.append("{name : 'Firefox',value : 24.88,color:'#76a871'},");
		sb.append("{name : 'Safari',value : 6.77,color:'#9f7961'},");
		sb.append("{name : 'Opera',value : 2.02,color:'#a56f8f'},");
		sb.append("{name : 'Other',value : 0.73,color:'#6f83a5'}");
		sb.append("];");
		sb.append("var chart=new iChart.Column2D({");
		sb.append("render : 'canvasDiv',");
		sb.append("data: data,");
		sb.append("title : 'Top 5 Browsers from 1 to 29 Feb 2012',");
		sb.append("showpercent:true,");
		sb.append("decimalsnum:2,");
		sb.append("width : 800,");
		sb.append("height : 400,");
		sb.append("coordinate:{");
		sb.append("background_color:'#fefefe',");
		sb.append("scale:[{");
		sb.append("position:'left',\t");
		sb.append("start_scale:0,");
		// The scale runs 0 to 40 in steps of 8 (ticks 0, 8, 16, 24, 32, 40), so the largest value,
		// 35.75, stays within range.
		sb.append("end_scale:40,");
		sb.append("scale_space:8,");
		sb.append("listeners:{");
		// Each axis label gets a percent sign appended; for example, tick 16 is shown as "16%".
		sb.append("parseText:function(t,x,y){");
		sb.append("return {text:t+\"%\"}");
		sb.append("}");
		sb.append("}");
		sb.append("}]");
		sb.append("}");
		sb.append("});");
		sb.append("chart.draw();");
		sb.append("});");
		// A "javascript:" URL runs the whole built string as one script in the current page
		// instead of navigating away from it.
		getWebView().loadUrl("javascript:{" + sb.toString() + "}");
		DialogUtils.showShortToast(this, "执行Javascript");
	}
}
