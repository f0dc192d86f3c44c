/*
 * Fetches the current user's bound medical cards from the server and shows them in a list with an
 * add-card footer. It also offers a delete mode where cards are ticked and then removed with one
 * batch request. onCreate runs initData (title bar, adapter, GET request) before initListener, and
 * the GET callback stores cardList and builds the list in showCardListUI. The adapter's choose
 * callbacks fill deleteCardList, which the cancel text, the delete button and the deletion's
 * success handler all read and clear. After a successful deletion the cards are removed locally
 * and an EventBus message is posted. The add footer is hidden once the list holds nine or more
 * cards.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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
import com.landatro.chaoyangmrb.common.view.CustomedDialog;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.Card;
import com.landatro.chaoyangmrb.others.adapter.CardManageAdapter;
import com.landatro.chaoyangmrb.rn.MyReactNativeActivity;
import com.landatro.chaoyangmrb.utils.ToastUtils;
import com.dorredor.frame.utils.SPUtils;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主页-证件管理界面
 */

public class CardManagerActivity extends BaseActivity implements View.OnClickListener {

    private TitleBarView title_bar;
    private ListView listView;
    private View addCardFooter;
    private CardManageAdapter cardManageAdapter;
    private CustomedDialog customedDialog;
    /**
     * Cards from the last successful fetch; it stays null until the first response arrives, and
     * entries are removed from it in place after a batch deletion.
     */
    private ArrayList<Card> cardList;
    private TextView tv_deleteMember;
    /**
     * Cards ticked in delete mode. It is filled and emptied by the adapter's choose and cancel
     * callbacks, is never null, and is cleared when delete mode is cancelled or a deletion
     * succeeds.
     */
    List<Card> deleteCardList = new ArrayList<>();

    @Override
    protected int getLayoutView() {
        return R.layout.activity_card_manage;
    }

    /**
     * 加载视图
     */
    public void initWidget() {
        title_bar = (TitleBarView) findViewById(R.id.title_bar);
        listView = (ListView) findViewById(R.id.listView);
        addCardFooter = LayoutInflater.from(this).inflate(R.layout.view_add_card, null);
        tv_deleteMember = (TextView) findViewById(R.id.tv_deleteMember);
    }

    /**
     * initData touches title_bar and the list views at once, so it requires the views found in
     * initWidget to be assigned by this point.
     */
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        initWindow(); // 设置窗口类型
        super.onCreate(savedInstanceState);

        initData();
        initListener();

    }

    private void initData() {
        title_bar.setTitleText(R.string.cards);
        title_bar.setBtnLeft(R.mipmap.nav_back);
        title_bar.setBtnRight(R.drawable.vector_delete_24);

        cardManageAdapter = new CardManageAdapter(this);

        // The request is asynchronous; the list view only gets its adapter and footer when the
        // response arrives, in showCardListUI.
        getCardListByServer();

    }

    private void initListener() {
        title_bar.getBtnLeft().setOnClickListener(this);
        title_bar.getBtnRight().setOnClickListener(this);
        title_bar.getRightText().setOnClickListener(this);

        tv_deleteMember.setOnClickListener(this);

        // remove drops the first equal entry, so cancelling a card that was never chosen leaves
        // the list unchanged.
        cardManageAdapter.setOnDeleteChooseListener(new CardManageAdapter.onDeleteChooseListener() {
            @Override
            public void deleteChoosed(Card deleteCard) {
                deleteCardList.add(deleteCard);
            }

            @Override
            public void deleteCancel(Card deleteCard) {
                deleteCardList.remove(deleteCard);
            }
        });

        addCardFooter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindCardFromRN();
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_btn_left:
                finish();
                break;
            case R.id.title_btn_right:// 出现删除按钮
                // Entering delete mode: the adapter redraws with its delete flag set, the trash
                // icon gives way to a cancel text, the delete button appears and adding is hidden.
                cardManageAdapter.setData(cardList, true);
                title_bar.getBtnRight().setVisibility(View.INVISIBLE);
                title_bar.setRightText("取消");
                tv_deleteMember.setVisibility(View.VISIBLE);// 显示删除按钮
                addCardFooter.setVisibility(View.GONE);//隐藏增加按钮
                break;

            case R.id.title_tv_right:// 隐藏删除按钮
                deleteCardList.clear();// 清空删除数组
                tv_deleteMember.setVisibility(View.GONE);// 隐藏删除按钮
                cardManageAdapter.setData(cardList, false);
                title_bar.getRightText().setVisibility(View.INVISIBLE);
                title_bar.setBtnRight(R.drawable.vector_delete_24);
                // Adding reappears only below nine cards, or when no list was loaded; with exactly
                // 9 cards the footer stays hidden, matching the rule in showCardListUI.
                if (cardList == null || cardList.size() < 9) {
                    addCardFooter.setVisibility(View.VISIBLE);//显示增加按钮
                }
                break;
            case R.id.tv_deleteMember:
                // deleteCardList is initialised at its declaration, so this amounts to a check
                // that at least one card is ticked; with none, only a toast is shown.
                if (deleteCardList != null && deleteCardList.size() > 0) {
                    deletememberDialog();
                } else {
                    ToastUtils.showToast("请选择要删除的医疗卡");
                }
                break;
            default:
                break;
        }
    }

    private void deletememberDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CardManagerActivity.this);
        builder.setMessage("删除医疗卡后不能再查看该成员的病历，\r\n确定要删除吗？").setNegativeButton(R.string.dialog_navigative_txt, null)
                .setPositiveButton(R.string.dialog_positive_txt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button sends the request; the negative button has no
                        // listener, so it just closes the dialog and the ticked cards stay
                        // selected.
                        deleteCardToServer();
                    }
                })
                .show();
    }

    // 调用接口，删除服务器中的医疗卡
    private void deleteCardToServer() {
        String userId = MainApplication.getCurrentUserId();
        JSONObject jsonObject = new JSONObject();
        JSONArray pidsArray = new JSONArray();
        // The body takes the form {"userId": ..., "pids": [...]}, with one bindCardId per ticked
        // card in tick order; two ticked cards give a pids array of two ids.
        for (Card deleteCard : deleteCardList) {
            pidsArray.add(deleteCard.getBindCardId());
        }
        jsonObject.put("userId", userId);
        jsonObject.put("pids", pidsArray);

        StringEntity stringEntity = new StringEntity(jsonObject.toString(), Constant.URIEncoding);

        // The name and value arrays are empty, so no query parameters are added and the ids travel
        // only in the JSON body.
        String requestUrl = UrlWrapper.getRequestUrl("/app/patient/batch_del_bind_card##1.0.0.1##", new String[]{}, new String[]{});

        HttpHelper.post(this, requestUrl, stringEntity, ContentType.APPLICATION_JSON.toString(), new BaseEntryResponse(Constant.URIEncoding) {
            @Override
            public void success(BaseEntry response) {
                // The ticked cards must be taken out of cardList before deleteCardList is cleared
                // below, or nothing would disappear from the screen.
                for (Card deleteCard : deleteCardList) {
                    cardList.remove(deleteCard);
                }

                deleteCardList.clear();
                // These steps leave delete mode the same way the cancel text does in onClick.
                title_bar.getRightText().setVisibility(View.INVISIBLE);
                title_bar.setBtnRight(R.drawable.vector_delete_24);
                cardManageAdapter.setData(cardList, false);
                if (cardList.size() < 9) {
                    addCardFooter.setVisibility(View.VISIBLE);//显示增加按钮
                }
                tv_deleteMember.setVisibility(View.GONE);

                // Subscribers on the default EventBus learn of the change through a message whose
                // what is 8.
                EventBusMessage eventBusMessage = new EventBusMessage();
                eventBusMessage.setWhat(8);
                EventBus.getDefault().post(eventBusMessage);
            }
        });
    }

    /**
     * 从服务器端获取医疗卡列表
     */
    private void getCardListByServer() {
        String userId = MainApplication.getCurrentUserId();
        String pid = MainApplication.getCurrentPid();

        // userId and pid are sent as query parameters of a GET request.
        String requestUrl = UrlWrapper.getRequestUrl("/app/patient/get_bind_card_list##1.0.0.1##", new String[]{"userId", "pid"}, new String[]{userId, pid});
        HttpHelper.get(requestUrl, new BaseEntryResponse("utf-8") {

            @Override
            public void onStart() {
                // The wait dialog is created on the first request and reused afterwards.
                if (customedDialog == null) {
                    customedDialog = CustomedDialog.getWaitInstance(CardManagerActivity.this, "正在加载...");
                }
                customedDialog.show();
            }

            @Override
            public void success(BaseEntry response) {
                customedDialog.dismiss();

                String data = response.getData();
                // The data field is parsed as a JSON array of Card objects, which showCardListUI
                // then displays.
                cardList = (ArrayList<Card>) JSON.parseArray(data, Card.class);
                showCardListUI();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, BaseEntry errorResponse) {
                // On failure only the dialog closes; cardList keeps its previous value and no list
                // is attached.
                customedDialog.dismiss();
            }
        });
    }

    private void showCardListUI() {
        // The footer is added before the adapter is set, the order ListView needs on older
        // platform versions for a footer to appear.
        listView.addFooterView(addCardFooter);
        listView.setAdapter(cardManageAdapter);

        cardManageAdapter.setData(cardList, false);
        // A null cardList falls to the else branch, so the footer is shown.
        if (cardList != null && cardList.size() >= 9) {
            //达到9名隐藏增加按钮
            addCardFooter.setVisibility(View.GONE);
        } else {
            //小于9名显示增加按钮
            addCardFooter.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 由RN页面处理跳转
     */
    private void bindCardFromRN() {
        // The entry key is stored in shared preferences before the React Native activity starts,
        // so the value is already saved when that screen opens.
        SPUtils.put(MainApplication.getContext(), "RNModuleEnter", "bandCard");
        Intent intent = new Intent(MainApplication.getContext(), MyReactNativeActivity.class);
        startActivity(intent);
    }
}
