/*
 * Shows the user's messages as a paged pull-to-refresh list, and lets the user open a message,
 * mark it read or unread, delete it, or clear the whole list. messageInfoList holds every message
 * loaded so far. Loading page 1 replaces its contents and later pages are added to the end.
 * refreshMessageList then hands the list to the adapter and switches between the list and the
 * empty view. The refresh listener raises currentPage, and the fetch failure handler lowers it
 * again. A tap opens a screen chosen by msgType, then reports the message as read to the server
 * and updates the item locally once that succeeds.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.common.view.refresh.ILoadingLayout;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshBase;
import com.landatro.chaoyangmrb.common.view.refresh.PullToRefreshListView;
import com.landatro.chaoyangmrb.home.adapter.MessageDisplayAdapter;
import com.landatro.chaoyangmrb.home.vo.Message;
import com.landatro.chaoyangmrb.home.vo.MessageInfo;
import com.landatro.chaoyangmrb.mr.ui.DiagnoseReportScanActivity;
import com.landatro.chaoyangmrb.mr.vo.DocIndex;
import com.landatro.chaoyangmrb.others.ui.HtmlActivity;
import com.landatro.chaoyangmrb.utils.DateUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.NetUtils;
import com.dorredor.frame.utils.encrypt.SystemBarUtils;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息
 */
public class MessageActivity extends BaseActivity {

	// UI------------------------------------------------------------------
	private TitleBarView title_bar;

	private PullToRefreshListView messageList;

	private MessageDisplayAdapter messageDisplayAdapter;

	private LinearLayout root_view;

	/**
	 * Shown in place of the list whenever messageInfoList is empty.
	 */
	private RelativeLayout rl_no_msg;

	// 当前页
	private int currentPage = 1;

	// 最后刷新的时间
	private static String lastRefreshTime = "";

	/**
	 * Obtained in initPullToRefresh with the arguments (true, false). onRefresh writes the
	 * last-updated label through it.
	 */
	private ILoadingLayout loadingLayoutProxy;

	// Data------------------------------------------------------------------
	private List<MessageInfo> messageInfoList = new ArrayList<>();

	/**
	 * Holds the most recently parsed page response, and is overwritten on each successful fetch.
	 */
	private Message message;

	/**
	 * Read once in initData. Both the list fetch and the clear-all request use it.
	 */
	private String userId;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_message;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData(); // 初始化数据
		initListener();
	}

	@Override
	public void initWidget() {
		root_view = (LinearLayout) findViewById(R.id.root_view);
		title_bar = (TitleBarView) findViewById(R.id.title_bar);
		messageList = (PullToRefreshListView) findViewById(R.id.message_list);
		rl_no_msg = (RelativeLayout) findViewById(R.id.rl_no_msg);
	}

	private void initData() {
		initTitleBar(); // 初始化titlebar

		messageDisplayAdapter = new MessageDisplayAdapter(this);
		messageList.setAdapter(messageDisplayAdapter);

		// BOTH turns on pulling from the start and pulling from the end, which are the two
		// branches handled in onRefresh.
		messageList.setMode(PullToRefreshBase.Mode.BOTH);
		// 初始化下拉刷新
		initPullToRefresh();

		userId = MainApplication.getCurrentUserId(); // 拿到用户id

		String pid = ""; // 传空

		getMessageInfoByServer(pid, currentPage); // 获取用户消息
	}

	private void initListener() {
		title_bar.setBtnLeftOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		title_bar.setBtnRightOnclickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the list happens only after the positive button; the negative button
				// just closes the dialog.
				new AlertDialog.Builder(MessageActivity.this).setTitle("清空列表").setMessage("是否确定删除当前列表所有消息？").setPositiveButton(
						"确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String pid = ""; // 传空
								deleteAllMsgToServer(pid);
							}
						}).setNegativeButton("取消", null).show();
			}
		});
		messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position counts the list's header views, so they are subtracted to get the
				// adapter index. With one header, tapping position 1 gives item 0.
				int headerViewsCount = messageList.getRefreshableView().getHeaderViewsCount();
				final MessageInfo messageInfo = (MessageInfo) messageDisplayAdapter.getItem(position - headerViewsCount);
				final String msgId = messageInfo.getMsgId();

				// Only types 0, 1 and 5 are handled. A tap on any other type does nothing and does
				// not mark the message read.
				switch (messageInfo.getMsgType()) {
					case 0: // 网页消息
						String url = messageInfo.getExtraValue();
						Intent intent_0 = new Intent(MessageActivity.this, HtmlActivity.class);
						intent_0.putExtra("url", url);
						intent_0.putExtra("urlType", 6);
						// The read-state request is sent just after the screen starts and does not
						// wait for it. The item turns read locally only if the server reports
						// success.
						startActivityForResult(intent_0, 4121);

						final int isRead = 1;
						HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/set_read_state", new String[]{"msgId", "isRead"},
								new String[]{msgId, String.valueOf(isRead)}), new BaseEntryResponse("utf-8") {
							@Override
							public void success(BaseEntry baseEntry) {
								// 更新设置
								messageInfo.setIsRead(1);
								messageDisplayAdapter.notifyDataSetChanged();
							}
						});
						break;
					case 1: // 诊断报告消息
						final int isRead2 = 1;
						Intent intent_1 = new Intent(MessageActivity.this, DiagnoseReportScanActivity.class);
						Bundle bundle_1 = new Bundle();

						// 从消息列表进入浏览诊断报告
						bundle_1.putInt("enterflag", 0);

						String extraVal = messageInfo.getExtraValue();

						Logger.i("=====extraVal : " + extraVal);
						// extraValue carries a DocIndex as JSON. It is sent on as a one-item
						// "docIndexes" list.
						DocIndex docIndex = JSON.parseObject(extraVal, DocIndex.class);

						// resourceFlag 为空时默认为 1
						if (docIndex.getResourceFlag() == null) {
							docIndex.setResourceFlag(1);
						}
						ArrayList<DocIndex> docIndices = new ArrayList<>();
						docIndices.add(docIndex);
						bundle_1.putSerializable("docIndexes", docIndices);
						intent_1.putExtras(bundle_1);
						startActivityForResult(intent_1, 4121);

						HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/set_read_state", new String[]{"msgId", "isRead"},
								new String[]{msgId, String.valueOf(isRead2)}), new BaseEntryResponse("utf-8") {
							@Override
							public void success(BaseEntry baseEntry) {
								// 更新设置
								messageInfo.setIsRead(1);
								messageDisplayAdapter.notifyDataSetChanged();
							}
						});

						break;
					case 5:

						Intent intent_2 = new Intent(MessageActivity.this, DiagnoseReportScanActivity.class);
						Bundle bundle_2 = new Bundle();
						// For type 5 the report screen gets the message id with enterflag 3
						// instead of a document list, and it is started without asking for a
						// result.
						bundle_2.putInt("enterflag", 3);
						bundle_2.putString("msgId", msgId);
						intent_2.putExtras(bundle_2);
						startActivity(intent_2);

						final int isRead3 = 1;
						HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/set_read_state", new String[]{"msgId", "isRead"},
								new String[]{msgId, String.valueOf(isRead3)}), new BaseEntryResponse("utf-8") {
							@Override
							public void success(BaseEntry baseEntry) {
								// 更新设置
								messageInfo.setIsRead(1);
								messageDisplayAdapter.notifyDataSetChanged();
							}
						});
						break;
				}
			}
		});
		messageList.getRefreshableView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				messageList.getRefreshableView().getHeaderViewsCount();
				// PullToRefresh 的 listView 带一个头元素, 位置从1开始计数
				popupMenu(position - 1);
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
		});

		messageList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// An empty network type is treated as offline.
				String networkType = NetUtils.GetNetworkType(MessageActivity.this);

				String pid = "";

				PullToRefreshBase.Mode currentMode = refreshView.getCurrentMode();
				if (currentMode == PullToRefreshBase.Mode.PULL_FROM_START) { // 下拉刷新
					// The time is kept in a static field, so it outlives this activity instance
					// while the process lives.
					lastRefreshTime = DateUtils.getDate();
					loadingLayoutProxy.setLastUpdatedLabel("最后更新: " + lastRefreshTime);// 最后更新日期/ 日期
					// Resetting to page 1 makes the success handler clear the list before adding
					// the new items.
					currentPage = 1;
					getMessageInfoByServer(pid, currentPage);
				} else if (currentMode == PullToRefreshBase.Mode.PULL_FROM_END) { // 上拉加载更多

					// When offline, a pull-up neither requests data nor advances the page, so the
					// next attempt asks for the same page.
					if (TextUtils.isEmpty(networkType)) {
						ToastUtils.showToast(R.string.tip_no_internet);
					} else {
						currentPage++;
						getMessageInfoByServer(pid, currentPage);
					}
				}

				// When offline the indicator is closed here at once. A pull-down still sends its
				// request, and that request's own callbacks close the indicator again.
				if (TextUtils.isEmpty(networkType)) {
					messageList.onRefreshComplete();
				}
			}
		});

	}

	/**
	 * 服务器获取消息列表
	 *
	 * @param pid 传空字符串
	 */
	private void getMessageInfoByServer(String pid, final int currentPage) {
		// The currentPage parameter hides the field of the same name. The callbacks use the
		// captured page number, and change the field only on failure.
		HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/p_list##1.0.5##", new String[]{"userId", "pid", "currentPage"},
				new String[]{userId, pid, String.valueOf(currentPage)}), new BaseEntryResponse("utf-8") {
			@Override
			public void success(BaseEntry baseEntry) {
				String data = baseEntry.getData();
				message = JSON.parseObject(data, Message.class);
				List<MessageInfo> content = message.getContent();

				// Page 1 replaces the list and later pages append. For example, 10 items on page 1
				// followed by 10 on page 2 gives 20 entries.
				if (currentPage == 1) { // 第一页数据
					messageInfoList.clear();
				}
				messageInfoList.addAll(content); // 添加消息
				refreshMessageList();
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
								  BaseEntry errorResponse) {
				super.onFailure(statusCode, headers, throwable, rawJsonData, errorResponse);

				// A failed pull-up steps the page back, so the next pull-up asks for it again.
				if (currentPage > 1) {
					MessageActivity.this.currentPage = currentPage - 1;
				}
				// The indicator must be closed on failure too, because refreshMessageList, which
				// closes it on success, is not reached here.
				messageList.onRefreshComplete();
			}

		});
	}

	/**
	 * 刷新消息列表
	 */
	private void refreshMessageList() {
		// The whole accumulated list is handed to the adapter, not just the latest page.
		messageDisplayAdapter.addDatas(messageInfoList); // 添加数据
		messageList.onRefreshComplete(); // 隐藏下拉刷新

		// An empty list also disables the title bar's clear-all button, so it cannot be pressed
		// when there is nothing to clear.
		if (null != messageInfoList && 0 != messageInfoList.size()) { // 有数据时显示列表, 否则显示空视图
			rl_no_msg.setVisibility(View.GONE);
			messageList.setVisibility(View.VISIBLE);
			title_bar.getBtnRight().setClickable(true);
		} else {
			messageList.setVisibility(View.GONE);
			rl_no_msg.setVisibility(View.VISIBLE);
			title_bar.getBtnRight().setClickable(false);
		}
	}

	/**
	 * 处理跳转返回的结果, 刷新消息列表
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result codes 4128 and 4129 do anything, and the request code is ignored. The list
		// is redrawn from the items already loaded, without fetching again.
		switch (resultCode) {
			case 4128:
				messageDisplayAdapter.notifyDataSetChanged();
				break;
			case 4129:
				messageDisplayAdapter.notifyDataSetChanged();
				break;
		}
	}

	/**
	 * 长按弹出菜单: 标记已读/未读, 删除
	 */
	private void popupMenu(final int position) {
		// 获取震动器控制
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		// 震动 50 毫秒
		vibrator.vibrate(50);

		// The caller has already taken one header off the position, so it is used here as an
		// adapter index.
		final MessageInfo messageInfo = (MessageInfo) messageDisplayAdapter.getItem(position);
		int isRead = messageInfo.getIsRead();
		int msgType = messageInfo.getMsgType();

		final View view = LayoutInflater.from(this).inflate(R.layout.popupwindow_view, null);

		// 隐藏置顶
		view.findViewById(R.id.ll_top).setVisibility(View.GONE);

		TextView tv_mark = (TextView) view.findViewById(R.id.tv_mark);

		// The label offers the opposite of the current state: "mark unread" for a read message,
		// "mark read" otherwise.
		if (isRead == 1) {
			tv_mark.setText("标记为未读");
		} else {
			tv_mark.setText("标记为已读");
		}

		int screenWidth = SystemBarUtils.getScreenWidth(this);
		int screenHeight = SystemBarUtils.getScreenHeight(this);

		// The popup is focusable and as large as the screen, so every touch lands in it. On KitKat
		// and later, a touch that no menu item takes reaches the popup's root view, which closes
		// it.
		final PopupWindow popupWindow = new PopupWindow(view, screenWidth, screenHeight, true);
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(), (Bitmap) null));
		// 设置popupWindow显示的位置，参数依次是参照View， x轴的偏移量，y轴的偏移量
		popupWindow.showAtLocation(root_view, Gravity.CENTER, 0, 0);

		// 设置popupWindow的显示效果
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.findViewById(R.id.root_view).setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View view, MotionEvent motionEvent) {
					popupWindow.dismiss();
					return false;
				}
			});
		}

		/**
		 * 标记未读或已读
		 */
		view.findViewById(R.id.ll_mark).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String msgId = messageInfo.getMsgId();

				// 消息设置已读状态 1.是；0.不是
				int isRead = 1;
				if (messageInfo.getIsRead() == 1) {
					isRead = 0;
				}

				// A copy of the new state is kept for the callback, which writes that same value
				// into the item.
				final int isRead2 = isRead;

				HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/set_read_state", new String[]{"msgId", "isRead"},
						new String[]{msgId, String.valueOf(isRead)}), new BaseEntryResponse("utf-8") {
					@Override
					public void success(BaseEntry baseEntry) {
						messageInfo.setIsRead(isRead2); // 更新为已读/未读
						messageDisplayAdapter.notifyDataSetChanged();
						// The popup closes only when the request succeeds, so after a failure it
						// stays open for another try.
						popupWindow.dismiss();
					}
				});

			}
		});

		/**
		 * 删除
		 */
		view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String msgId = messageInfo.getMsgId();
				// Only types 0, 1 and 5 are deleted. The popup closes right away for every type,
				// before the server answers.
				switch (messageInfo.getMsgType()) {
					case 0:
						DelSingleMsgToServer(msgId, messageInfo);
						break;
					case 1: // 诊断报告消息
					case 5:
						DelSingleMsgToServer(msgId, messageInfo);
						break;
				}
				popupWindow.dismiss();
			}
		});
	}

	/**
	 * 删除服务器单条消息
	 *
	 * @param msgId 消息ID
	 */
	private void DelSingleMsgToServer(String msgId, final MessageInfo messageInfo) {
		HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/single_delete", new String[]{"msgId"}, new String[]{msgId}),
				new BaseEntryResponse("utf-8") {
					@Override
					public void success(BaseEntry baseEntry) {
						ToastUtils.showToast("删除成功");
						// This removes the item itself, not the position it had when the menu
						// opened. A refresh while the request is pending reloads the list, and
						// then nothing is removed here.
						messageInfoList.remove(messageInfo);// 直接从list中移除对应条目即可
						refreshMessageList();
					}
				});
	}

	/**
	 * 删除服务器上所有消息
	 *
	 * @param pid 传空字符串
	 */
	private void deleteAllMsgToServer(String pid) {
		// The server clears all of this user's messages. On success the local list is emptied,
		// which shows the empty view and disables the clear-all button.
		HttpHelper.get(UrlWrapper.getRequestUrl("/app/message/clear", new String[]{"userId", "pid"}, new String[]{userId, pid}),
				new BaseEntryResponse("utf-8") {
					@Override
					public void success(BaseEntry baseEntry) {
						ToastUtils.showToast("删除成功");
						messageInfoList.clear();
						refreshMessageList();
					}
				});
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitleBar() {
		title_bar.setTitleText("消息");
		title_bar.setBtnLeft(R.mipmap.nav_back);
		title_bar.setBtnRight(R.drawable.button_msg_delete);
		// The button stays disabled until refreshMessageList shows a non-empty list.
		title_bar.getBtnRight().setClickable(false);
	}

	/**
	 * 初始化下拉刷新
	 */
	private void initPullToRefresh() {
		loadingLayoutProxy = messageList.getLoadingLayoutProxy(true, false);
		loadingLayoutProxy.setLastUpdatedLabel("最后更新: 无");
	}
}
