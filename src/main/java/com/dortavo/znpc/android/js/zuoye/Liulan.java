/*
 * An Android screen that pages through a list of Zy_Zytt sets received in its launching intent
 * under the key "llZytts", showing one set's Tk_St entries at a time in a ListView through an
 * LlAdapter. The field tt holds the index of the shown set. onCreate builds the view, shows set
 * tt, and attaches the button listeners. The previous and next listeners move tt by one within
 * bounds, set a fresh adapter for that set and refresh the header text.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortavo.znpc.android.R;
import com.dortavo.zntk.stgl.shared.model.Tk_St;
import com.dortavo.znzy.zygl.shared.model.Zy_Zytt;

import eb.android.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class Liulan extends Activity 
{
	private Button btnBack;
	private Button btnLast;
	private Button btnNext;
	
	private List<Zy_Zytt> llZytts;
	private List<Tk_St> tk_Sts;
	private ListView lvLl;
	
	/**
	 * Index into llZytts of the set on screen; it starts at 0, and the handlers only change it
	 * after a bounds check, so it stays within 0..size-1.
	 */
	private int tt=0;		//当前套题	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.js_zuoye_liulan);	
		initView();
	}
	//初始化
	private void initView()
	{		
		btnBack = (Button)findViewById(R.id.bt_js_zy_ll_back);
		btnLast = (Button)findViewById(R.id.bt_js_zy_ll_last);
		btnNext = (Button)findViewById(R.id.bt_js_zy_ll_next);
		
		lvLl = (ListView)findViewById(R.id.lv_zuoye_liulan);
		
		initViewData();
	}
	private void initViewData()
	{
		llZytts = new ArrayList<Zy_Zytt>();
		llZytts = (List<Zy_Zytt>)getIntent().getSerializableExtra("llZytts");
		// With an empty list only a toast appears and the list and header stay unset; each click
		// handler repeats this check before indexing.
		if(llZytts.size()==0)
		{
			DialogUtils.showShortToast(this, "没有获取到要浏览的套题信息,请返回上一步操作。");
		}else
		{
			// With exactly one set there is nowhere to move, so both paging buttons are hidden.
			if(llZytts.size()==1)
			{
				btnLast.setVisibility(View.GONE);
				btnNext.setVisibility(View.GONE);
			}
			tk_Sts = new ArrayList<Tk_St>();
			tk_Sts = llZytts.get(tt).getZyttSts();
			LlAdapter adapter = new LlAdapter(this,tk_Sts);
			lvLl.setAdapter(adapter);
			TextView edtt = (TextView)findViewById(R.id.js_zyll_dqtt);
			edtt.setText("套题："+llZytts.get(tt).getTth());
		}
		// Listeners are attached even when the list is empty, which is why the handlers guard
		// against size 0.
		btnBack.setOnClickListener(new BackClick());
		btnLast.setOnClickListener(new BtLastClick());
		btnNext.setOnClickListener(new BtNextClick());
	}

	class BackClick implements OnClickListener
	{

		@Override
		public void onClick(View v) 
		{
			finish();
		}
		
	}
	class BtLastClick implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// Going back always leaves a later set to show, so next is re-enabled before the
			// bounds check.
			btnNext.setEnabled(true);
			if(llZytts.size()==0)
			{
				DialogUtils.showShortToast(Liulan.this, "没有获取到要浏览的套题信息,请返回上一步操作。");
				return;
			}else
			{
				// At the first set the button is disabled instead of stepping to -1; with 3 sets,
				// clicks from tt=2 go to 1, then 0, and a third click disables it.
				if(tt==0)
				{
					btnLast.setEnabled(false);
					Toast.makeText(Liulan.this, "没有上一套题了", Toast.LENGTH_SHORT).show();
				}else
				{
					tt--;
					tk_Sts = llZytts.get(tt).getZyttSts();			
					LlAdapter adapter = new LlAdapter(Liulan.this, tk_Sts);
					lvLl.setAdapter(adapter);
				}
			}
			// Runs in both branches, so at a boundary it rewrites the same set's label.
			TextView edtt = (TextView)findViewById(R.id.js_zyll_dqtt);
			edtt.setText("套题："+llZytts.get(tt).getTth());
		}
		
	}
	class BtNextClick implements OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			btnLast.setEnabled(true);
			if(llZytts.size()==0)
			{
				DialogUtils.showShortToast(Liulan.this, "没有获取到要浏览的套题信息,请返回上一步操作。");
				return;
			}
			else
			{
				// The last index is size-1; with 3 sets, a click at tt=2 disables next instead of
				// stepping to index 3.
				if(tt== llZytts.size()-1)
				{
					btnNext.setEnabled(false);
					Toast.makeText(Liulan.this, "没有下一套题了", Toast.LENGTH_SHORT).show();					
				}else
				{
					tt++;
					tk_Sts = llZytts.get(tt).getZyttSts();			
					LlAdapter adapter = new LlAdapter(Liulan.this, tk_Sts);
					lvLl.setAdapter(adapter);
				}
			}
			TextView edtt = (TextView)findViewById(R.id.js_zyll_dqtt);
			edtt.setText("套题："+llZytts.get(tt).getTth());
		}		
	}
}
