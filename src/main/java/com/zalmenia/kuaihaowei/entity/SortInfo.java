/*
 * Parses a reply whose result holds three id-to-name objects ("shopclas", "sort", "boon") into
 * lists of SortInfo pairs, gathered in one map. Each JSON key becomes sortid and its string value
 * becomes name.
 */
package com.zalmenia.kuaihaowei.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SortInfo {
	private String sortid;
	private String name;
	

	public String getSortid() {
		return sortid;
	}


	public void setSortid(String sortid) {
		this.sortid = sortid;
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	@Override
	public String toString() {
		return "SortInfo [sortid=" + sortid + ", name=" + name + "]";
	}


	public SortInfo(String sortid, String name) {
		super();
		this.sortid = sortid;
		this.name = name;
	}


	/**
	 * Returns a map with keys "shopclassList", "sortList" and "boonList"; list order is whatever
	 * keys() yields, and an entry such as "3":"Snacks" becomes SortInfo("3","Snacks").
	 */
	public static Map<String,List<SortInfo>> parseSort(String jsonString){
		Map<String,List<SortInfo>> map=null;
		JSONObject jsonObject;

		try {
			map=new HashMap<String,List<SortInfo>>();
			jsonObject = new JSONObject(jsonString);
			String result = jsonObject.getString("result");
			JSONObject resultObject=new JSONObject(result);
			
			String shopclas = resultObject.getString("shopclas");
			JSONObject shopclassJsonObject=new JSONObject(shopclas);
			Iterator<String> keys = shopclassJsonObject.keys();
			String id;
			String name;
			List<SortInfo> shopclassList=new ArrayList<SortInfo>();
			while (keys.hasNext()) {
				// id and name are reused across the three loops; each loop reassigns them before
				// use.
				id = keys.next();
				name = shopclassJsonObject.getString(id);
				shopclassList.add(new SortInfo(id, name));
			}
			map.put("shopclassList", shopclassList);
			
			String sort = resultObject.getString("sort");
			JSONObject sortJsonObject=new JSONObject(sort);
			keys = sortJsonObject.keys();
			List<SortInfo> sortList=new ArrayList<SortInfo>();
			while(keys.hasNext()) {
				id = keys.next();
				name = sortJsonObject.getString(id);
				sortList.add(new SortInfo(id, name));
			}
			map.put("sortList", sortList);
			
			String boon = resultObject.getString("boon");
			JSONObject boonJsonObject=new JSONObject(boon);
			keys = boonJsonObject.keys();
			List<SortInfo> boonList=new ArrayList<SortInfo>();
			while(keys.hasNext()) {
				id = keys.next();
				name = boonJsonObject.getString(id);
				boonList.add(new SortInfo(id, name));
			}
			map.put("boonList", boonList);
			
			
		} catch (JSONException e) {
			e.printStackTrace();
			// Any parse failure discards the lists already built, so callers get either all three
			// lists or null.
			map=null;
		}
		return map;
	}
}
