/*
 * Shows the user's groups and discussion groups from IMQunAndDiscusCache and opens the chat for
 * the tapped one. The position argument picks the mode. When it equals ChatActivity.POS, the
 * fragment serves a forward flow: a bar switches to ChatForward for contacts or groups, and a tap
 * asks for confirmation before opening the chat and closing the host Activity. A long press
 * deletes a group the current user created, or leaves any other one, then refreshes the cache and
 * rebuilds the adapter. Setup can run from lazyLoad and again from onActivityCreated, and each
 * pass replaces the adapter and listeners.
 */
package com.dortavo.znpc.android.hudong.qunzu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dortavo.jsxx.imc.android.IMManager;
import com.dortavo.jsxx.imc.android.IMMsg;
import com.dortavo.jsxx.imc.android.ReceiveFragment;
import com.dortavo.jsxx.imc.bean.IM_Qun;
import com.dortavo.jsxx.imc.service.IMCQunService;
import com.dortavo.znpc.android.R;
import com.dortavo.znpc.android.application.ZnpcApplication;
import com.dortavo.znpc.android.cache.IMQunAndDiscusCache;
import com.dortavo.znpc.android.hudong.huihua.ChatActivity;
import com.dortavo.znpc.android.hudong.huihua.ChatForward;
import com.dortavo.znpc.android.login.MyLoginUser;

import eb.android.DialogAction;
import eb.android.DialogUtils;
import eb.android.ProgressExecutor;
import eb.client.ClientFactory;

import java.util.List;
import java.util.Map;

public class HuDongQunzuFragment extends ReceiveFragment {
	/**
	 * Holds the last confirm dialog opened by a long press, so onDestroy can dismiss it.
	 */
	private Dialog dlg;
	public static final String ARG_POSITION = "position";
	public static final double JTU = 0.01;
	private List<Map<String, Object>> pengyouquanList;
	private HuDongQunzuZuAdapter adapter;
	private ListView lvQunzu;
	private View mFragmentView;
	/**
	 * Set once the view is inflated; lazyLoad does nothing before that.
	 */
	private boolean isPrepared;
	/**
	 * Keeps lazyLoad from running its setup more than once.
	 */
	private boolean mHasLoadedOnce;
	private short qunJrfs;
	private LinearLayout llForward;
	private LinearLayout llForwardLxr;
	private LinearLayout llForwardQz;
	/**
	 * path and type are read only in forward mode; otherwise they stay null and are passed on to
	 * ChatActivity as null.
	 */
	private String path;
	private String type;

	private int position;
	/**
	 * onActivityCreated and lazyLoad both read position back from these arguments, so the fragment
	 * needs arguments holding it.
	 */
	public static HuDongQunzuFragment newInstance(int position) {
	    HuDongQunzuFragment f = new HuDongQunzuFragment();
	    Bundle b = new Bundle();
	    b.putInt(ARG_POSITION, position);
	    f.setArguments(b);
	    return f;
	}
	@Override
	public void onDestroy() {
		// Dismissing the confirm dialog here keeps it from outliving the fragment.
		if(this.dlg!=null){
			this.dlg.dismiss();
		}
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated only once and handed back again when the fragment's view is
		// recreated.
		if (mFragmentView == null) {
			mFragmentView = inflater.inflate(R.layout.hudong_qungzu, container, false);
			isPrepared = true;
			lazyLoad();		
		}
		//缓存的mRootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，要不然会发生这个mRootView已经有parent的错误。
		ViewGroup parent = (ViewGroup) mFragmentView.getParent();
		if (parent != null) {
			parent.removeView(mFragmentView);
		}
		return mFragmentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs the full setup again even if lazyLoad already did, so a fresh adapter and new
		// listeners replace the earlier ones.
		position = getArguments().getInt(ARG_POSITION);
		initView();
		initData();
		initListener();
	}

	public void initView(){
		lvQunzu = (ListView)mFragmentView.findViewById(R.id.lv_hudong_pengyouquan_list);
		llForward = (LinearLayout) mFragmentView.findViewById(R.id.ll_forward);
		llForwardLxr = (LinearLayout) mFragmentView.findViewById(R.id.ll_forward_lianxiren);
		llForwardQz = (LinearLayout) mFragmentView.findViewById(R.id.ll_forward_qunzu);
	}
	
	public void initData(){
		// Forward mode: the bar is shown and its buttons are wired only here.
		if(position == ChatActivity.POS){
			this.llForward.setVisibility(View.VISIBLE);
			chatForwardOption();
		}else{
			this.llForward.setVisibility(View.GONE);
		}
		
		IMQunAndDiscusCache.cache.resetOnline();
		// The adapter reads the cache directly, so no list is passed in.
		this.adapter = new HuDongQunzuZuAdapter(getActivity());
		lvQunzu.setAdapter(adapter);
	}
	
	public void initListener(){
		this.lvQunzu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int pos, long id) {
				// The adapter's getItem returns this row's IM_Qun from the cache.
				IM_Qun im_Qun = (IM_Qun) parent.getItemAtPosition(pos);
				Activity a=new ZnpcApplication().getChatActivity();

				// In forward mode a tap only asks for confirmation. The old chat screen and the
				// host Activity are finished, and the new chat opened, only on confirm.
				if(position == ChatActivity.POS){
					final AlertDialog.Builder chat = new AlertDialog.Builder(getActivity());
					chat.setTitle("转发");
					chat.setMessage("确定发送消息吗？");
					chat.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(a!=null)
								a.finish();
							skipToChatActivity(im_Qun);
							getActivity().finish();
						}
					});
					chat.setNegativeButton("取消", new DialogInterface.OnClickListener() {
															
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chat.create().dismiss();
						}
					});
		
					chat.create().show();
				}else{
					if(a!=null)
						a.finish();
					skipToChatActivity(im_Qun);
				}
			}
		});
		this.lvQunzu.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				final IM_Qun qun = (IM_Qun) parent.getItemAtPosition(position);
				DialogAction okAction = new DialogAction() {
					@Override
					public boolean action() {
						ProgressExecutor<Void> removeQun = new ProgressExecutor<Void>(getActivity()){

							@SuppressWarnings("deprecation")
							@Override
							public Void execute() throws Exception {
								// A creator deletes the group, anyone else only leaves it. Either
								// way the cache is refreshed afterwards so the list reflects the
								// change.
								if(qun.getCjr()!=null&&qun.getCjr().equals(MyLoginUser.getUserid())){
									ClientFactory.createService(IMCQunService.class).removeQun(qun.getQid());
								}
								else{
									ClientFactory.createService(IMCQunService.class).leave(qun.getQid());
								}
								IMQunAndDiscusCache.cache.refresh();
								return null;
							}
							@Override
							public void doException(Exception ex) {
								super.doException(ex);
								DialogUtils.showShortToast(getActivity(), "删除失败！:"+ex);
							}
							@Override
							public void doResult(Void result) {
								// Rebinding a new adapter makes the list read the refreshed cache.
								adapter = new HuDongQunzuZuAdapter(getActivity());
								lvQunzu.setAdapter(adapter);
							}
							
						};
						removeQun.start();
						return true;
					}
				};
				// The prompt offers delete to the creator and leave to others, for both types; any
				// other type leaves it empty.
				String mc = "";
				if(qun!=null){
					if(qun.getLx() == IM_Qun.LX_QUN){
						if(qun.getCjr()!=null&&qun.getCjr().equals(MyLoginUser.getUserid())){
							mc = "是否要删除该群";
						}
						else{
							mc = "是否要退出该群";
						}
					}
					else if(qun.getLx() == IM_Qun.LX_DISC){
						if(qun.getCjr()!=null&&qun.getCjr().equals(MyLoginUser.getUserid())){
							mc = "是否要删除该讨论组";
						}
						else{
							mc = "是否要退出该讨论组";
						}
					}
				}
				// A group with no creator gets only a toast and no confirm dialog, so it cannot be
				// removed from here.
				if(qun.getCjr() == null){
					DialogUtils.showLongToast(getActivity(), "该群是系统创建的群！");
				}else{
					dlg = DialogUtils.showConfirmDialog(getActivity(), "提示", mc, okAction);
				}
				// Returning true consumes the long press, so no item click follows it.
				return true;
			}
		});
	}
	@Override
	public boolean onMessageReceive(IMMsg msg) {
		return false;
	}
	
	private void chatForwardOption(){
		// Both values come from the fragment arguments, so a caller starting forward mode must put
		// them there.
		this.path = this.getArguments().getString("path");
		this.type = this.getArguments().getString("type");
		
		this.llForwardLxr.setOnClickListener(new View.OnClickListener() {		//转发到联系人
			
			@Override
			public void onClick(View v) {
				skipToChatForward(path,ChatActivity.HUIHUA_TYPE_GR);
			}
		});
		
		this.llForwardQz.setOnClickListener(new View.OnClickListener() {		//转发到群组

			@Override
			public void onClick(View v) {
				skipToChatForward(path,ChatActivity.HUIHUA_TYPE_QUNZU);
			}
		});
	}
	
	/**
	 * Hands the forward over to ChatForward with the chosen session type and closes the host
	 * Activity.
	 */
	private void skipToChatForward(String path,int hhType){
		Intent intent = new Intent();
		intent.setClass(getActivity(), ChatForward.class);
		intent.putExtra("path", path);
		intent.putExtra("hhType", hhType);
		intent.putExtra("type", type);
		startActivity(intent);
		getActivity().finish();
	}
	
	private void skipToChatActivity(IM_Qun im_Qun){
		Intent intent = new Intent(getActivity(), ChatActivity.class);

		intent.putExtra("huihuatype", ChatActivity.HUIHUA_TYPE_QUNZU);
		// REORDER_TO_FRONT brings an existing ChatActivity in the task to the front instead of
		// stacking a second one.
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		intent.putExtra("im_Qun", im_Qun);
		intent.putExtra("forwardPath", path);
		intent.putExtra("position", position);
		intent.putExtra("type", type);
		intent.putExtra("isZx", false);
		startActivity(intent);
		// Marks the group as the current chat partner and zeroes its unread count; the notify
		// below then clears this row's badge.
		IMManager.curChatUser = im_Qun.getQid();
		im_Qun.setNewMsgNum(0);
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}

	}		//调到具体讨论组页面
	
	@Override
	protected void lazyLoad() {
		// Setup runs only when the view exists, the fragment is visible and setup has not run
		// before.
		if (!isPrepared || !isVisible || mHasLoadedOnce) {
			return;
		}
		position = getArguments().getInt(ARG_POSITION);
		initView();
		initData();
		initListener();
		mHasLoadedOnce = true;
	}
}
