/*
 * Teacher homework main screen. onCreate looks up the homework ListView and then calls
 * initViewData. QueryZy is a ProgressExecutor tied to this activity for a paged homework query.
 */
package com.dortavo.znpc.android.js.zuoye;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.dortavo.znpc.android.R;

import eb.android.ProgressExecutor;
import eb.dao.paging.PagingRowSet;

/**
 * 老师端的作业主页面
 *
 */
public class PigaiMain extends Activity{
	private ListView lvZy;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		
		initViewData();
	}

	private void initView(){
		lvZy = (ListView) findViewById(R.id.lv_pigai_main);
	}
	private void initViewData(){
		
	}
	
	/**
	 * 查询作业
	 *
	 */
	class QueryZy extends ProgressExecutor<PagingRowSet>{

		/**
		 * The executor is bound to the enclosing activity, which it passes to ProgressExecutor.
		 */
		public QueryZy() {
			super(PigaiMain.this);
		}

		@Override
		public PagingRowSet execute() throws Exception {
			return null;
		}

		@Override
		public void doResult(PagingRowSet result) {
			
		}
		
		
		
	}

	
}
