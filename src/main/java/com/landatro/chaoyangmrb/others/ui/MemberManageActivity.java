/*
 * Shows the current user's patient list from the local cache and lets the user edit an entry, add
 * one through a list footer, or switch to a delete mode where checked entries are sent to the
 * server in one request. Two lists are shared by all handlers: attentions, which feeds the adapter
 * and is changed in place, and deleteMemberList, which the adapter's choose and cancel callbacks
 * fill. initData and initListener use views that initWidget looks up, so those lookups must
 * already be done when they run. A successful delete updates the cache, leaves delete mode and
 * posts an EventBus message.
 */
package com.landatro.chaoyangmrb.others.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.EventBusMessage;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.Attention;
import com.landatro.chaoyangmrb.others.adapter.MemberManageAdapter;
import com.landatro.chaoyangmrb.utils.CacheUtils;
import com.landatro.chaoyangmrb.utils.ToastUtils;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 描 述: 就诊人管理界面
 */
public class MemberManageActivity extends BaseActivity implements View.OnClickListener {
    private TitleBarView title_bar;
    private ListView listView;
    private MemberManageAdapter memberManageAdapter;
    // 添加就诊人按钮
    private View addMemberFooter;
    /**
     * Source list for the adapter, loaded from CacheUtils. Deletes remove entries from it and
     * rename results change entries in it, and only the delete path writes it back to the cache.
     */
    private ArrayList<Attention> attentions;
    private TextView tv_deleteMember;
    /**
     * Entries checked while in delete mode. It is emptied on cancel and after a successful delete,
     * so each delete mode starts with nothing selected.
     */
    List<Attention> deleteMemberList = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow();
        super.onCreate(savedInstanceState);
        initData();
        initListener();
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_member_manage;
    }

    @Override
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        addMemberFooter = LayoutInflater.from(MemberManageActivity.this).inflate(R.layout.view_add_member, null);
        tv_deleteMember = (TextView) findViewById(R.id.tv_deleteMember);
    }

    private void initData() {
        // 初始化标题栏
        title_bar.setTitleText(R.string.memberManage);
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.drawable.vector_delete_24);
        //初始化listView列表数据
        attentions = CacheUtils.getAttentions(MemberManageActivity.this);
        memberManageAdapter = new MemberManageAdapter(MemberManageActivity.this);
        // The footer is added before setAdapter because older ListView versions reject
        // addFooterView once an adapter is set.
        listView.addFooterView(addMemberFooter);
        listView.setAdapter(memberManageAdapter);
        // The false flag is the normal list mode. onClick passes true to show the delete
        // selection.
        memberManageAdapter.setData(attentions, false);
        // 关注的就诊人最多9个
        if (attentions == null || attentions.size() < 9) {
            addMemberFooter.setVisibility(View.VISIBLE);
        } else {
            addMemberFooter.setVisibility(View.GONE);
        }
    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        title_bar.getBtnRight().setOnClickListener(this);
        title_bar.getRightText().setOnClickListener(this);
        tv_deleteMember.setOnClickListener(this);
        // 列表条目的点击监听
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Attention attention = (Attention) memberManageAdapter.getItem(position);
                // 点击条目进入修改就诊人信息界面
                if (attention != null && attention.getCardCount() <= 0 && tv_deleteMember.getVisibility() != View.VISIBLE) {
                    Intent intent = new Intent(MemberManageActivity.this, AmendMemberInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("attention", attention);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 8215);
                }
            }
        });
        // 记录选中或取消删除的就诊人
        memberManageAdapter.setOnDeleteChooseListener(new MemberManageAdapter.onDeleteChooseListener() {
            @Override
            public void deleteChoosed(Attention attention) {
                deleteMemberList.add(attention);
            }

            @Override
            public void deleteCancel(Attention attention) {
                // remove drops the first entry equal to the given one and does nothing if there is
                // no match.
                deleteMemberList.remove(attention);
            }
        });
        // 添加就诊人按钮监听
        addMemberFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MemberManageActivity.this, AddMemberActivity.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:
                // 进入删除模式
                memberManageAdapter.setData(attentions, true);
                title_bar.getBtnRight().setVisibility(View.INVISIBLE);
                title_bar.setRightText("取消");
                tv_deleteMember.setVisibility(View.VISIBLE);
                addMemberFooter.setVisibility(View.GONE);
                break;
            case R.id.title_tv_right:
                // Cancel undoes what delete mode changed. It clears the selection first and shows
                // the footer again only under the nine-entry limit.
                deleteMemberList.clear();
                tv_deleteMember.setVisibility(View.GONE);
                memberManageAdapter.setData(attentions, false);
                title_bar.getRightText().setVisibility(View.INVISIBLE);
                title_bar.setBtnRight(R.drawable.vector_delete_24);
                if (attentions == null || attentions.size() < 9) {
                    addMemberFooter.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.tv_deleteMember:
                // The dialog opens only when at least one entry is checked. Otherwise a toast asks
                // the user to pick one.
                if (deleteMemberList != null && deleteMemberList.size() > 0) {
                    deletememberDialog();
                } else {
                    ToastUtils.showToast("请选择要删除的成员");
                }
                break;
        }
    }

    /**
     * 弹出提示对话框
     */
    private void deletememberDialog() {
        // The negative button has no listener, so it only closes the dialog and the selection
        // stays as it is.
        new AlertDialog.Builder(this)
                .setMessage("删除成员后不能再查看该成员的病历，\r\n确定要删除吗？")
                .setNegativeButton(R.string.dialog_navigative_txt, null)
                .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMemberToServer();
                    }
                }).show();
    }

    /**
     * 删除就诊人接口
     */
    private void deleteMemberToServer() {
        String userId = MainApplication.getCurrentUserId();
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        // Builds a body of the form {"userId": id, "pids": [pid, ...]} with one pid per checked
        // entry, in the order they were checked. For example, two checked entries give a pids
        // array of two strings.
        for (Attention attention : deleteMemberList) {
            jsonArray.add(attention.getPid());
        }

        jsonObject.put("userId", userId);
        jsonObject.put("pids", jsonArray);
        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);
        HttpHelper.post(this, UrlWrapper.getRequestUrl("/app/patient/delete##1.2.0##", new String[]{}, new String[]{}), stringEntity, ContentType.APPLICATION_JSON.toString(), new BaseEntryResponse(Constant.URIEncoding) {
            // Only the success callback is handled here.
            @Override
            public void success(BaseEntry baseEntry) {
                // The loop must run before deleteMemberList is cleared, or nothing would be
                // removed. The reduced list is then saved to the cache, and the screen returns to
                // normal mode the same way cancel does.
                for (Attention attention : deleteMemberList) {
                    attentions.remove(attention);
                }
                CacheUtils.saveAttentions(MemberManageActivity.this, attentions);
                deleteMemberList.clear();
                title_bar.getRightText().setVisibility(View.INVISIBLE);
                title_bar.setBtnRight(R.drawable.vector_delete_24);
                memberManageAdapter.setData(attentions, false);
                // 关注的就诊人最多9个
                if (attentions.size() < 9) {
                    addMemberFooter.setVisibility(View.VISIBLE);
                }
                tv_deleteMember.setVisibility(View.GONE);
                EventBusMessage eventBusMessage = new EventBusMessage();
                eventBusMessage.setWhat(0);// 更新就诊人列表的what定为0
                EventBus.getDefault().post(eventBusMessage);

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result code is not checked, and any returned intent counts. Each entry whose pid
        // equals the returned pid gets the new name. The change stays in memory and is not saved
        // to the cache here.
        if (requestCode == 8215) {
            if (intent != null) {
                String pid = intent.getStringExtra("pid");
                String patientName = intent.getStringExtra("patientName");
                for (Attention attention : attentions) {
                    if (attention.getPid().equals(pid)) {
                        attention.setName(patientName);
                    }
                }
                memberManageAdapter.setData(attentions, false);
            }
        }
    }
}
