/*
 * Parses a pickup-order reply into one ZitiInfo: the order amount, three days of selectable times,
 * a district list and grouped pickup points. The static parseZitiInfo fills the fields in that
 * order from the "result" object, which is read as a string and parsed again. Every list element
 * becomes a plain map keyed by the JSON field names, so callers read values by string key. Errors
 * are printed and swallowed, which leaves the fields not yet reached null.
 */
package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZitiInfo {
	private String orderamount;
	/**
	 * Holds three maps once set: index 0 from "today", 1 from "secondday", 2 from "thirdday"; each
	 * has "date" as a String and "time" as a List of maps with "addtime" and "showtime", which is
	 * why the values are typed Object.
	 */
	private List<Map<String,Object>> dateList;
	private List<Map<String,String>> quyuList;
	/**
	 * The outer list mirrors the outer array of "zitiposition"; each inner list holds maps with
	 * "zitiid", "shopid" and "zitiname".
	 */
	private List<List<Map<String,String>>> zitidianList;
	public String getOrderamount() {
		return orderamount;
	}
	public void setOrderamount(String orderamount) {
		this.orderamount = orderamount;
	}
	
	public List<Map<String, Object>> getDateList() {
		return dateList;
	}
	public void setDateList(List<Map<String, Object>> dateList) {
		this.dateList = dateList;
	}
	public List<Map<String, String>> getQuyuList() {
		return quyuList;
	}
	public void setQuyuList(List<Map<String, String>> quyuList) {
		this.quyuList = quyuList;
	}
	
	public List<List<Map<String, String>>> getZitidianList() {
		return zitidianList;
	}
	public void setZitidianList(List<List<Map<String, String>>> zitidianList) {
		this.zitidianList = zitidianList;
	}
	/**
	 * Never returns null; on a JSONException, fields set before the failure keep their values and
	 * later ones stay null, e.g. a missing "district" leaves orderamount and dateList set but
	 * quyuList and zitidianList null.
	 */
	public static ZitiInfo parseZitiInfo(String jsonStr){
		ZitiInfo zitiInfo = new ZitiInfo();
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);
			
			String re = jsonObject.getString("result");
			JSONObject resultjsonObject = new JSONObject(re);
			String orderamount=resultjsonObject.getString("orderamount");
			zitiInfo.setOrderamount(orderamount);
			
			
			//---------------------------时间-------------------------------
			List<Map<String, Object>> dateList=new ArrayList<Map<String,Object>>();
			//------------------------今天--------------------------------
			Map<String,Object> oneMap=new HashMap<String,Object>();
			re = resultjsonObject.getString("today");
			JSONObject todayJsonObject=new JSONObject(re);
			
			String date=todayJsonObject.getString("date");
			oneMap.put("date", date);  //   -----------今天
			
			String time=todayJsonObject.getString("time");
			JSONArray jsonArray=new JSONArray(time);
			List<Map<String,String>> timeList=new ArrayList<Map<String,String>>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject obj=jsonArray.getJSONObject(i);
				Map<String,String> timeMap=new HashMap<String,String>();
				timeMap.put("addtime", obj.getString("addtime"));
				timeMap.put("showtime", obj.getString("showtime"));
				timeList.add(timeMap);
			}

			oneMap.put("time", timeList);
			dateList.add(oneMap);
			//-----------------------明天---------------------------------
			Map<String,Object> twoMap = new HashMap<String,Object>();
			re = resultjsonObject.getString("secondday");
			JSONObject seconddayJsonObject = new JSONObject(re);
			date = seconddayJsonObject.getString("date");
			twoMap.put("date", date);
			time = seconddayJsonObject.getString("time");
			jsonArray = new JSONArray(time);
			// A new list is needed here; clearing the previous one would also empty today's entry,
			// which still refers to it.
			timeList = new ArrayList<Map<String,String>>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				Map<String,String> timeMap =new HashMap<String,String>();
				timeMap.put("addtime", object.getString("addtime"));
				timeMap.put("showtime", object.getString("showtime"));
				timeList.add(timeMap);
			}
			twoMap.put("time", timeList);
			dateList.add(twoMap);
			//----------------------明天以后---------------------------------
			Map<String,Object> threeMap = new HashMap<String,Object>();
			re = resultjsonObject.getString("thirdday");
			JSONObject thirddayJsonObject = new JSONObject(re);
			date = thirddayJsonObject.getString("date");
			threeMap.put("date", date);
			time = thirddayJsonObject.getString("time");
			jsonArray = new JSONArray(time);
			timeList = new ArrayList<Map<String,String>>();
			for(int i=0;i<jsonArray.length();i++){
				JSONObject object = jsonArray.getJSONObject(i);
				Map<String,String> timeMap =new HashMap<String,String>();
				timeMap.put("addtime", object.getString("addtime"));
				timeMap.put("showtime", object.getString("showtime"));
				timeList.add(timeMap);
			}
			threeMap.put("time", timeList);
			dateList.add(threeMap);
			
			// Set only after all three days parse, so a failure in any day leaves dateList null
			// rather than partial.
			zitiInfo.setDateList(dateList);


			//************************区域*******************************//
			re = resultjsonObject.getString("district");
			
			List<Map<String,String>> quyuList=new ArrayList<Map<String,String>>();
			
			// One map with districtid and districtname is built per element, in array order.
			jsonArray = new JSONArray(re);
		
			for(int i=0;i<jsonArray.length();i++){
				JSONObject districtJsonObject = jsonArray.getJSONObject(i);
				Map<String,String> quyuMap=new HashMap<String,String>();
				quyuMap.put("districtid", districtJsonObject.getString("districtid"));
				quyuMap.put("districtname", districtJsonObject.getString("districtname"));
				quyuList.add(quyuMap);
			}
			
			zitiInfo.setQuyuList(quyuList);
			
			//***********************自提点********************************//
			re = resultjsonObject.getString("zitiposition");
			jsonArray = new JSONArray(re);
			
			List<List<Map<String,String>>> zitidianList=new ArrayList<List<Map<String,String>>>();
			for(int i=0;i<jsonArray.length();i++){
				List<Map<String,String>> groupList=new ArrayList<Map<String,String>>();
				// Each element must itself be an array; a plain object here raises JSONException
				// and stops parsing of the remaining points.
				JSONArray groupJsonArray=jsonArray.getJSONArray(i);
				for(int j=0;j<groupJsonArray.length();j++){
					JSONObject zitiJsonObject=groupJsonArray.getJSONObject(j);
					Map<String,String> dianMap=new HashMap<String,String>();
					dianMap.put("zitiid", zitiJsonObject.getString("zitiid"));
					dianMap.put("shopid", zitiJsonObject.getString("shopid"));
					dianMap.put("zitiname", zitiJsonObject.getString("zitiname"));
					groupList.add(dianMap);
				}
				zitidianList.add(groupList);
			}
			zitiInfo.setZitidianList(zitidianList);
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return zitiInfo;
	}
	
	
}
