/*
 * Loads the current member's health archive from the server, shows it in six rows, and opens an
 * editor screen when a row is tapped. onCreate runs initData and then initListener, and both use
 * the view fields, so initWidget must have bound those fields first. getHealthArchivesByServer
 * parses the response into healthArchives, and showHealthArchivesUI fills the text views from that
 * field. onClick passes the same field to the editors. When an editor returns a result intent,
 * onActivityResult runs the fetch again, so the screen always shows what the server now holds
 * rather than any local edit.
 */
package com.landatro.chaoyangmrb.home.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.R;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.base.BaseActivity;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.common.view.TitleBarView;
import com.landatro.chaoyangmrb.home.vo.HealthArchives;
import com.landatro.chaoyangmrb.home.vo.TagRelation;

import java.util.List;

/**
 * 健康档案
 */
public class HealthArchivesActivity extends BaseActivity implements View.OnClickListener {

	private TitleBarView title_bar;

	private RelativeLayout rl_height;

	private RelativeLayout rl_weight;

	private RelativeLayout rl_allergy;

	private RelativeLayout rl_bloodType;

	private RelativeLayout rl_familySick;

	private RelativeLayout rl_mainSick;

	private TextView et_height;

	private TextView et_weight;

	private TextView et_allergy;

	private TextView et_bloodType;

	private TextView et_familySick;

	private TextView et_mainSick;

	/**
	 * Null until the first successful response, and replaced as a whole object on each later
	 * fetch. onClick passes it to the editors as it stands, which means it may be null if a row is
	 * tapped before loading finishes.
	 */
	private HealthArchives healthArchives;

	@Override
	protected int getLayoutView() {
		return R.layout.activity_health_archives;
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initData();
		initListener();
	}

	@Override
	public void initWidget() {
		title_bar = (TitleBarView) findViewById(R.id.title_bar);

		rl_height = (RelativeLayout) findViewById(R.id.rl_height);
		et_height = (TextView) findViewById(R.id.et_height);

		rl_weight = (RelativeLayout) findViewById(R.id.rl_weight);
		et_weight = (TextView) findViewById(R.id.et_weight);

		rl_bloodType = (RelativeLayout) findViewById(R.id.rl_bloodType);
		et_bloodType = (TextView) findViewById(R.id.et_bloodType);

		rl_allergy = (RelativeLayout) findViewById(R.id.rl_allergy);
		et_allergy = (TextView) findViewById(R.id.et_allergy);

		rl_mainSick = (RelativeLayout) findViewById(R.id.rl_mainSick);
		et_mainSick = (TextView) findViewById(R.id.et_mainSick);

		rl_familySick = (RelativeLayout) findViewById(R.id.rl_familySick);
		et_familySick = (TextView) findViewById(R.id.et_familySick);
	}

	private void initData() {
		title_bar.setBtnLeft(R.mipmap.nav_back);// 设置返回按钮图标

		String currentMemberName = MainApplication.getCurrentMemberName(); // 当前就诊人姓名

		// The current member's name fills the placeholder in the title string resource.
		title_bar.setTitleText(getString(R.string.whoHealthArchive, currentMemberName));

		getHealthArchivesByServer(); // 获取就诊人健康档案
	}

	/**
	 * 获取就诊人健康档案
	 */
	private void getHealthArchivesByServer() {
		String userId = MainApplication.getCurrentUserId();
		String pid = MainApplication.getCurrentPid();

		// UrlWrapper pairs parameter names with values by position, so "userId" takes userId and
		// "pid" takes pid. Only success is overridden here, so a failed request leaves the fields
		// on screen as they were.
		HttpHelper.get(
				UrlWrapper.getRequestUrl("/app/health/get_health_info##1.2.0##", new String[]{"userId", "pid"}, new String[]{userId, pid}),
				new BaseEntryResponse(Constant.URIEncoding) {
					@Override
					public void success(BaseEntry baseEntry) {
						String data = baseEntry.getData();
						// The parsed archive replaces the old one, and the views are then refilled
						// from it.
						healthArchives = JSON.parseObject(data, HealthArchives.class);
						showHealthArchivesUI();
					}
				});
	}

	/**
	 * 用健康档案设置界面
	 */
	private void showHealthArchivesUI() {

		et_height.setText(healthArchives.getHeight()); // 身高
		et_weight.setText(healthArchives.getWeight()); // 体重

		// ABO and Rh parts are joined by one space, for example "A" and "Rh+" give "A Rh+". A part
		// not recorded yet stays empty.
		String bloodType = (healthArchives.getAboBlood() == null ? "" : healthArchives.getAboBlood()) + " "
				+ (healthArchives.getRhBlood() == null ? "" : healthArchives.getRhBlood());
		et_bloodType.setText(bloodType); // 血型 拼接血型和血Rh

		List<TagRelation> tagList = healthArchives.getAllergic();
		// Tag names are joined with ";" and no separator follows the last one. For example, tags
		// "pollen" and "dust" give "pollen;dust". A null or empty list leaves the row blank.
		String allergic = "";
		if (tagList != null && tagList.size() > 0) {
			for (int i = 0; i < tagList.size(); i++) {
				if (i == (tagList.size() - 1)) {
					allergic += tagList.get(i).getTagName();
				} else {
					allergic += tagList.get(i).getTagName() + ";";
				}
			}
		}
		et_allergy.setText(allergic); // 过敏史
		et_mainSick.setText(healthArchives.getCriticalDiseases()); // 重大疾病史
		et_familySick.setText(healthArchives.getFamilyDiseasesHistory()); // 家族病史
	}

	private void initListener() {
		title_bar.getBtnLeft().setOnClickListener(this);

		rl_height.setOnClickListener(this);
		rl_weight.setOnClickListener(this);
		rl_bloodType.setOnClickListener(this);
		rl_allergy.setOnClickListener(this);
		rl_mainSick.setOnClickListener(this);
		rl_familySick.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// Height uses request code 0 and every other editor uses 1. onActivityResult ignores the
		// request code, so these values do not change what happens afterwards.
		switch (view.getId()) {
			case R.id.rl_height: // 编辑身高
				Intent intent_height = new Intent(HealthArchivesActivity.this, EditHeightWeightActivity.class);
				intent_height.putExtra("enterflag", 0);
				// The editor gets no "height" extra until the archive has loaded. The weight case
				// below follows the same rule.
				if (healthArchives != null) {
					intent_height.putExtra("height", healthArchives.getHeight());
				}
				startActivityForResult(intent_height, 0);
				break;
			case R.id.rl_weight: // 编辑体重

				Intent intent_weight = new Intent(HealthArchivesActivity.this, EditHeightWeightActivity.class);
				intent_weight.putExtra("enterflag", 1);
				if (healthArchives != null) {
					intent_weight.putExtra("weight", healthArchives.getWeight());
				}
				startActivityForResult(intent_weight, 1);
				break;
			case R.id.rl_bloodType:

				Intent intent_bloodType = new Intent(HealthArchivesActivity.this, EditBloodTypeActivity.class);
				intent_bloodType.putExtra("healthArchives", healthArchives);
				startActivityForResult(intent_bloodType, 1);
				break;
			case R.id.rl_allergy: // 管理过敏史

				Intent intent_allergy = new Intent(HealthArchivesActivity.this, AllergyHistoryActivity.class);
				intent_allergy.putExtra("healthArchives", healthArchives);
				startActivityForResult(intent_allergy, 1);
				break;
			case R.id.rl_mainSick: // 重大疾病史
				// The major-disease and family-history rows share EditSickActivity, and the
				// "enterflag" extra tells them apart: 0 for major disease, 1 for family history.
				Intent intent_mainSick = new Intent(HealthArchivesActivity.this, EditSickActivity.class);
				intent_mainSick.putExtra("enterflag", 0);
				intent_mainSick.putExtra("healthArchives", healthArchives);
				startActivityForResult(intent_mainSick, 1);
				break;
			case R.id.rl_familySick: // 家族病史

				Intent intent_familySick = new Intent(HealthArchivesActivity.this, EditSickActivity.class);
				intent_familySick.putExtra("enterflag", 1);
				intent_familySick.putExtra("healthArchives", healthArchives);
				startActivityForResult(intent_familySick, 1);
				break;
			case R.id.title_btn_left:
				finish();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// A reload happens only when the editor returned a data intent, whatever the request or
		// result code. An editor closed without setting result data returns null here, so the
		// archive is not fetched again.
		if (intent != null) {
			getHealthArchivesByServer();
		}
	}
}
