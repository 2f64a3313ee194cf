/*
 * Keeps the list of registered ToastChecker objects and passes each per-user request on to them.
 * getResult merges every checker's fresh and toasted items into one JSON object. The delete, mark
 * and check calls forward to each checker. startToastCheck wakes whoever waits on the object
 * stored for that user in toastThreadMap.
 */
package com.fr.fs.base;

import com.fr.base.fservice.ToastChecker;
import com.fr.json.JSONArray;
import com.fr.json.JSONObject;
import com.fr.stable.ArrayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * chm能力提示后台集成服务对外接口。
 */
public class ToastManager {
	//ToastThread根据userId对应，找到通知对应的O，每次刷新时，唤醒该O。
	public static Map<Long,Object> toastThreadMap = new HashMap<Long,Object>();
	
	//每个人已通知过的信息数量
	public static Map<Long,Integer> toastedMsgCountMap = new HashMap<Long,Integer>();
	
	//已注册的ToastChecker列表
	public static List<ToastChecker> toastCheckerList = new ArrayList<ToastChecker>();
	
	//超时时间
	public static final int TIME_OUT = 10 * 60 * 1000;
	
	/**
	 * 添加ToastChecker。
	 * @param tc
	 */
	public static void addToastChecker(ToastChecker tc){
		// Registration skips a checker equal to one already listed, so a checker added twice is
		// still called once per request.
		if(!toastCheckerList.contains(tc)){
			toastCheckerList.add(tc);
		}
	}
	
	/**
	 * 唤醒该用户的toast线程。
	 */
	public static void startToastCheck(long userId){
		// Users with no entry in toastThreadMap are ignored.
		if(toastThreadMap.containsKey(userId)){
			Object ob = toastThreadMap.get(userId);
			// notify must run while holding the object's monitor, and it wakes at most one waiting
			// thread.
			synchronized(ob){
				ob.notify();
			}
		}
	}
	
	public final static String FRESH = "fresh";
	public final static String TOASTED = "toasted";
	
	public static JSONObject getResult(long userid) throws Exception{
		JSONObject jo = new JSONObject();
		JSONArray fresh = new JSONArray();
		JSONArray toasted = new JSONArray();
		int len = toastCheckerList.size();
		for (int i = 0; i < len; i++) {
			// Every checker appends into the same two arrays, so items appear in registration
			// order.
			toastCheckerList.get(i).getFreshResult(fresh,userid);
			toastCheckerList.get(i).getToastedResult(toasted,userid);
		}
		jo.put(FRESH, fresh);
		jo.put(TOASTED, toasted);
		return jo;
	}
	
	
	/**
	 * 删除某新信息，需要把该信息从toast列表中移除。
	 * @param type 信息类型
	 * @param id 信息id
	 */
	public static void deleteToast(String type, long id){
		deleteOrMakeToasted(type,id,true);
	}
	
	/**
	 * 忽略某新信息，把该信息标记为已提示。
	 * @param type 信息类型
	 * @param id 信息id
	 */
	public static void makeToasted(String type, long id){
		deleteOrMakeToasted(type,id,false);
	}
	
	private static void deleteOrMakeToasted(String type, long id, boolean isDelete){
		for (ToastChecker tc : toastCheckerList) {
			// Only checkers whose getTypes includes the type receive the call; if none match,
			// nothing happens.
			if(ArrayUtils.contains(tc.getTypes(), type)){
				if(isDelete){
					tc.deleteToast(type, id);
				}else{
					tc.makeToasted(type, id);
				}
			}
		}
	}
	
	/**
	 * 是否需要刷新
	 */
	public static boolean needCheck(long userid){
		for (ToastChecker tc : toastCheckerList) {
			// Stops at the first checker that reports a need; an empty list gives false.
			if(tc.needCheck(userid)){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * 把该用户全部消息设为已提示。
	 */
	public static void makeAllToasted(long userid){
		for (ToastChecker tc : toastCheckerList) {
			tc.makeAllToasted(userid);
		}
	}
	
	public static void deleteAll(long userid){
		for (ToastChecker tc : toastCheckerList) {
			tc.deleteAll(userid);
		}
	}
}
