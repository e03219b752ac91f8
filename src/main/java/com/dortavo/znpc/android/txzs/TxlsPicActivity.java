/*
 * Shows one record from the list passed in the intent extras "txlsList" and "position": its title,
 * image, score and submit date. The previous and next buttons step through that list. onCreate
 * reads the extras, binds the views, then wires the buttons and renders, and each later step
 * depends on the one before it. setJg first shows the image bytes stored in the record, then
 * downloads the image for that record through ProgressExecutor and shows the result; an
 * HttpException instead opens a confirm dialog whose OK closes the activity.
 */
package com.dortavo.znpc.android.txzs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.main.LoginUser;
import com.dortavo.znts.txzs.shared.model.Tx_xstxjg;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.android.view.image.ImageView;
import eb.client.ParamProviderFactory;
import eb.http.HttpClient;
import eb.http.HttpException;
import eb.http.httpclient.ApacheHttpClient;
import eb.pub.Utils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class TxlsPicActivity extends Activity {
	private List<Tx_xstxjg> txlsList;
	/**
	 * Index into txlsList of the record on screen; the previous and next buttons keep it between 0
	 * and size - 1.
	 */
	private int position;
	private ImageView imageShow;
	private TextView tvBt;
	private ImageButton btnBack;
	private TextView edTitle;
	private TextView tvCj;
	private TextView tvTjsj;
	private Button btnNext;
	private Button btnLast;
	/**
	 * Dialog opened after a failed download, kept so onDestroy can dismiss it.
	 */
	private Dialog dlg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.jz_tx_lishi_pic);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.xy_top);
		// Order matters: initData fills txlsList and position, and initView binds the views that
		// initViewData and setJg write to.
		initData();
		initView();
		initViewData();
	}
	
	@Override
	protected void onDestroy() {
		if(dlg!=null){
			dlg.dismiss();
		}
		super.onDestroy();
	}
	
	
	private void initData() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				txlsList = (List<Tx_xstxjg>) bundle.get("txlsList");
				position = (Integer) bundle.get("position");
			}
		}
	}

	private void initView() {
		edTitle = (TextView) findViewById(R.id.xsjz_center);
		btnBack = (ImageButton) findViewById(R.id.xsjz_back);
		tvCj = (TextView) this.findViewById(R.id.tv_jz_tx_lishi_pic_cj);
		tvTjsj = (TextView) this.findViewById(R.id.tv_jz_tx_lishi_pic_tjsj);
		btnLast = (Button) this.findViewById(R.id.btn_jz_tx_lishi_pic_last);
		btnNext = (Button) this.findViewById(R.id.btn_jz_tx_lishi_pic_next);
		tvBt = (TextView) this.findViewById(R.id.tv_jz_tx_lishi_pic_bt);
		this.imageShow = (ImageView) this
				.findViewById(R.id.img_jz_tx_lishi_pic);
		hideRight();
	}

	private void initViewData() {
		edTitle.setText("听写助手");
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TxlsPicActivity.this.finish();

			}
		});
		btnLast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At index 0 the button does not move and only shows a toast.
				if (position > 0) {
					position--;
					setJg();
				} else {
					DialogUtils.showShortToast(TxlsPicActivity.this, "已经是第一个记录了！");
				}
			}
		});
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For a list of 3 at index 2, size - 1 is 2, so the index stays and a toast is
				// shown instead.
				if (position < txlsList.size() - 1) {
					position++;
					setJg();
				} else {
					DialogUtils.showShortToast(TxlsPicActivity.this, "已经是最后一个记录了！");
				}
			}
		});
		// Renders the record at the starting position taken from the extras.
		setJg();
	}

	private void hideRight(){
		imageShow.setDrawType(ImageView.DRAW_VIEW);
		imageShow.setDrawTypeButtonVisibility(View.GONE);
		imageShow.zoomFitWidth();
	}
	
	private void setJg(){
		Tx_xstxjg jg = txlsList.get(position);
		tvBt.setText(jg.getKwmc());
		// Shows the bytes held in the record at once; the download below replaces them when
		// doResult runs.
		imageShow.setImageWithByte(jg.getImage());
		String appUrl = ParamProviderFactory.getParamProvider().getAppURL();
		// The record id goes in the txjgid query parameter, and the user's token is then passed
		// with this address to Utils.genSsoUrl.
		appUrl = appUrl + "/showImg.do?txjgid=" + jg.getId();
		String url = null;
		try {
			url = Utils.genSsoUrl(appUrl, LoginUser.getClientUser().getUser()
					.getToken());
		} catch (Exception e) {
			// A failure here only shows a long toast with the exception message.
			DialogUtils.showLongToast(this, e.getMessage());
		}
		final HttpClient hc = new ApacheHttpClient();
		// Final copy so the anonymous executor below can capture it.
		final String fUrl = url;
		new ProgressExecutor<byte[]>(this) {
			@Override
			public byte[] execute() throws Exception {
				return hc.getUrlFile(fUrl);
			}

			@Override
			public void doResult(byte[] imageData) {
				imageShow.setImageWithByte(imageData);
			}

			@Override
			public void doException(Exception e) {
				if (e instanceof HttpException) {
					DialogAction okAction = new DialogAction(){
						@Override
						public boolean action() {
							TxlsPicActivity.this.finish();
							return true;
						}
					};
					// Kept in dlg so onDestroy can dismiss it if the activity ends while it is
					// open.
					dlg = DialogUtils.showConfirmDialog(TxlsPicActivity.this, "提示", "获取图片出错:"+e+"，请重试！", okAction );
				} else {
					// Any other exception falls back to ProgressExecutor's own handling.
					super.doException(e);
				}
			}
		}.start();
		// Score and date come from the record itself, not from the download.
		tvCj.setText("成绩：" + jg.getJzpf());
		// The pattern gives a four-digit year followed by a two-digit month and day.
		DateFormat df= new SimpleDateFormat("yyyy-MM-dd");
		tvTjsj.setText("提交时间：" + df.format(jg.getTjsj()));
	}
}
