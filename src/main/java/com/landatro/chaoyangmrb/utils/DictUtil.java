/*
 * Keeps local dictionary data in step with the server, through a single shared instance that holds
 * the Context given on its first creation. checkAndSyncDictData fetches an update timestamp for
 * each dictionary type and compares it with the one cached by CacheUtils. It calls syncDictData
 * only for types whose timestamps differ. For each type, syncDictData either fetches the data and
 * writes it through DbService, or only records the timestamp. The new timestamp is cached only
 * after a non-empty list has been written, so an empty response leaves the old timestamp and the
 * type is compared again on the next check.
 */
package com.landatro.chaoyangmrb.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.landatro.chaoyangmrb.MainApplication;
import com.landatro.chaoyangmrb.common.Constant;
import com.landatro.chaoyangmrb.common.db.DbService;
import com.landatro.chaoyangmrb.common.enums.DictType;
import com.landatro.chaoyangmrb.common.http.BaseEntry;
import com.landatro.chaoyangmrb.common.http.BaseEntryResponse;
import com.landatro.chaoyangmrb.common.http.HttpHelper;
import com.landatro.chaoyangmrb.common.http.UrlWrapper;
import com.landatro.chaoyangmrb.others.vo.Diagnosis;
import com.landatro.chaoyangmrb.others.vo.Dict;
import com.landatro.chaoyangmrb.others.vo.Disease;
import com.landatro.chaoyangmrb.others.vo.HospitalInfo;
import com.orhanobut.logger.Logger;
import com.dorredor.frame.utils.SPUtils;

import java.util.List;

public class DictUtil {
	private static DictUtil instance;
	private Context context;

	/**
	 * Only the first call stores its context; the context passed on later calls is ignored, so
	 * callers get whichever context was supplied first.
	 */
	public static DictUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DictUtil();
			instance.context = context;
		}
		return instance;
	}

	/**
	 * 判断客户端字典更新时间是否与服务器相同，如果不同则同步
	 */
	public void checkAndSyncDictData() {

		HttpHelper.get(UrlWrapper.getRequestUrl("/app/dict/get_update_info##1.0.2##", new String[0], new String[0]), new BaseEntryResponse() {
			@Override
			public void success(final BaseEntry baseEntry) {
				// The data is a JSON array of objects, each carrying a dictType code and a
				// timeStamp string.
				String data = baseEntry.getData();
				JSONArray array = JSON.parseArray(data);
				for (int i = 0; i < array.size(); i++) {
					String dictType = array.getJSONObject(i).getString("dictType");
					String timeStamp = array.getJSONObject(i).getString("timeStamp");
					// The server time is turned into epoch milliseconds so that it can be compared
					// with the cached long value for the same type.
					long updateTime = DateUtils.getDate(timeStamp).getTime();
					// Codes that getDictCode cannot map give null and are skipped, so unknown
					// types from the server are ignored.
					DictType dt = DictType.getDictCode(dictType);
					if (dt != null) {
						long cachedStatus = CacheUtils.getDictUpdateStatus(context, dt);
						// Any difference triggers a sync, not only a newer server time. For
						// example, server 5000 against cached 4000 syncs, and 5000 against 5000
						// does not.
						if (updateTime != cachedStatus) {					
							syncDictData(dt, updateTime);
						}
					}
				}
				// The flag is set once the loop has run, whether or not any type needed syncing.
				SPUtils.put(MainApplication.getContext(),Constant.DB_SYNC_FLAG,true);	
			}
		});
	}

	/**
	 * 与服务器通信，获取字典数据
	 * 
	 * @param dt 字典类型
	 * @param timeStamp 更新时间戳
	 */
	public Boolean syncDictData(final DictType dt, final long timeStamp) {
		// Returns false for a null type, for types with no case below, and when an exception is
		// caught. Otherwise it returns true, which means a request was issued or a timestamp
		// saved, not that data has been stored.
		if (dt != null) {
			try {
				switch (dt) {
				case ALLERGIC_TAG:
					HttpHelper.get(UrlWrapper.getRequestUrl("/app/dict/getDicts", new String[]{"type"}, new String[]{dt.getType()}), new BaseEntryResponse() {
						@Override
						public void success(BaseEntry baseEntry) {
							String data = baseEntry.getData();							
							// For this endpoint the data is an object whose content array holds
							// the entries. The array is serialised again so fastjson can bind it
							// to Dict.
							JSONArray content = JSON.parseObject(data).getJSONArray("content");
							List<Dict> dicts = JSON.parseArray(content.toString(), Dict.class);
							// An empty or missing list skips the delete, so existing local rows
							// are kept and the timestamp stays stale.
							if (dicts != null && !dicts.isEmpty()) {
								DbService dbService = DbService.getInstance(context);
								// 先删除本地现有该字典的所有内容，然后再写入新内容
								dbService.deleteDictAllByType(dt.getType());
								dbService.saveDictList(dicts);
								// The timestamp is saved only after the replace, so if the write
								// fails first, the type is still seen as out of date.
								CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
							}			
						}
					});
					return true;
				case MAIN_DISEASE_TAG:
					HttpHelper.get(UrlWrapper.getRequestUrl("/app/dict/getDicts", new String[]{"type"}, new String[]{dt.getType()}), new BaseEntryResponse() {
						@Override
						public void success(BaseEntry baseEntry) {
							String data = baseEntry.getData();							
							JSONArray content = JSON.parseObject(data).getJSONArray("content");
							List<Dict> dicts = JSON.parseArray(content.toString(), Dict.class);
							// Same replace-then-stamp order as the ALLERGIC_TAG case, with the
							// type code selecting which rows are deleted.
							if (dicts != null && !dicts.isEmpty()) {
								DbService dbService = DbService.getInstance(context);
								// 先删除本地现有该字典的所有内容，然后再写入新内容
								dbService.deleteDictAllByType(dt.getType());
								dbService.saveDictList(dicts);
								CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
							}			
						}
					});
					return true;
					
				// No data is fetched for this type. Saving the timestamp stops it being reported
				// as changed again.
				case CUSTOMER_TAG:
					// 更新该类型字典的状态，保存更新时间戳
					CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
					return true;

				case DEPT_DATA:
					HttpHelper.get(UrlWrapper.getRequestUrl("/app/dict/getDicts", new String[]{"type"}, new String[]{dt.getType()}), new BaseEntryResponse() {
						@Override
						public void success(BaseEntry baseEntry) {
							String data = baseEntry.getData();							
							JSONArray content = JSON.parseObject(data).getJSONArray("content");
							List<Dict> dicts = JSON.parseArray(content.toString(), Dict.class);
							// Same delete-by-type, save and stamp sequence as the other getDicts
							// cases.
							if (dicts != null && !dicts.isEmpty()) {
								DbService dbService = DbService.getInstance(context);
								// 先删除本地现有该字典的所有内容，然后再写入新内容
								dbService.deleteDictAllByType(dt.getType());
								dbService.saveDictList(dicts);
								CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
							}			
						}
					});
					return true;
					
				case DIAGNOSIS_DATA:
					HttpHelper.get(UrlWrapper.getRequestUrl("/app/diagnosis/key_list", new String[0], new String[0]), new BaseEntryResponse() {
						@Override
						public void success(BaseEntry baseEntry) {
							String data = baseEntry.getData();							
							// Unlike the getDicts cases, the data is a bare JSON array with no
							// content wrapper.
							JSONArray jsonArray = JSON.parseArray(data);
							List<Diagnosis> diagnosises = JSON.parseArray(jsonArray.toString(), Diagnosis.class);
							if (diagnosises != null && !diagnosises.isEmpty()) {
								DbService dbService = DbService.getInstance(context);
								// The list is saved without first deleting existing rows, unlike
								// the dictionary types above.
								dbService.saveDiagnosisList(diagnosises);
								CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
							}			
						}
					});
					return true;
					
				case DISEASE_DATA:
					HttpHelper.get(UrlWrapper.getRequestUrl("/app/disease/list", new String[0], new String[0]), new BaseEntryResponse() {
						@Override
						public void success(BaseEntry baseEntry) {
							String data = baseEntry.getData();							
							JSONArray jsonArray = JSON.parseArray(data);
							List<Disease> diseases = JSON.parseArray(jsonArray.toString(), Disease.class);
							if (diseases != null && !diseases.isEmpty()) {
								DbService dbService = DbService.getInstance(context);
								// Also saved without a delete step, with the timestamp cached only
								// when at least one disease arrived.
								dbService.saveDiseaseList(diseases);
								CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
							}			
						}
					});
					return true;

				case HOSPITAL_DATA:
					HttpHelper.get(UrlWrapper.getRequestUrl("/app/dict/hospital_list", new String[0], new String[0]), new BaseEntryResponse() {
						@Override
						public void success(BaseEntry baseEntry) {
							String data = baseEntry.getData();							
							JSONArray jsonArray = JSON.parseArray(data);
							List<HospitalInfo> hospitalInfos = JSON.parseArray(jsonArray.toString(), HospitalInfo.class);
							if (hospitalInfos != null && !hospitalInfos.isEmpty()) {
								DbService dbService = DbService.getInstance(context);
								// The hospital list follows the same no-delete, stamp-on-non-empty
								// pattern.
								dbService.saveHospitalList(hospitalInfos);
								CacheUtils.saveDictUpdateStatus(context, dt, timeStamp);
							}			
						}
					});
					return true;

				case USER_TAG:
					// 更新该类型的状态，保存更新时间戳
					CacheUtils.saveAdUpdateStatus(context, dt, timeStamp);
					return true;
				case AD_UPDATE_FLAGE:
					CacheUtils.saveAdUpdateStatus(context, dt, timeStamp);
					return true;
				default:
					break;
				}
			}catch (Exception e){
				Logger.i("**********************同步数据更新失败标识*************************");
				e.printStackTrace();
			}
		}
		return false;
	}
}
