/*
 * Persists pending in-app purchase orders as one fastjson-serialized OrderModel in a private
 * SharedPreferences file. addOrder gets a list from buildOrderList, which drops an existing order
 * matching either the order ID or the order payload and appends the new one stamped with the
 * current time, then writes the whole list back. removeOrder deletes every entry with a given ID
 * and rewrites the list. Each call reloads from storage, so no list is held between calls.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.yr.gamesdk.bean.OrderJson;
import com.yr.gamesdk.bean.OrderModel;
import com.yr.gamesdk.utils.ContextUtil;
import com.yr.gamesdk.utils.Utility;
import com.yr.gamesdk.utils.logger.SDKLoggerUtil;

import java.util.ArrayList;
import java.util.List;

public class OrderStore {

	private static OrderStore instance = null;
	private static String spKey = "spJsonOrderData";
	private static final String orderDataKey = "orderData";
	/**
	 * Static, so every instance shares the file opened by the first constructor.
	 */
	private static SharedPreferences prefs = null;
	
	private OrderStore() {
		initPrefs(ContextUtil.getApplicationContext());
	}
	
	private void initPrefs(Context context){
		if (prefs == null){
			prefs = context.getSharedPreferences(spKey, Context.MODE_PRIVATE);
		}
	}
	
	public static OrderStore getInstance(){
		if (instance == null){
			synchronized (OrderStore.class) {
				if (instance == null) {
					instance = new OrderStore();
				}
			}
		}
		return instance;
	}

	public List<OrderJson> getOrders()
	{
		// Returns null rather than an empty list when nothing usable is stored.
		String jsonOrderData = prefs.getString(orderDataKey, "");
        if (!Utility.isNullOrEmpty(jsonOrderData)){
        	OrderModel orderModel = JSON.parseObject(jsonOrderData, OrderModel.class);
        	if (orderModel != null){
        		List<OrderJson> orderList = orderModel.getOrderJsons();
            	if (orderList!=null && orderList.size() > 0){
            		return orderList;
            	}
        	}
        }
        return null;
	}
	
	public void addOrder(String googleOrderId, String orderDataJson, double price,String currency) {
        List<OrderJson> orderList = buildOrderList(googleOrderId, orderDataJson, price,currency);
        int listSize = 0;
        if (orderList != null){
        	listSize = orderList.size();
        }
        if (listSize > 0) {
            OrderModel orderModel = new OrderModel();
            orderModel.setOrderJsons(orderList);
            String jsonOrderData = JSON.toJSONString(orderModel);
            saveOrders(jsonOrderData);
        }
    }

	public void removeOrder(String googleOrderId){
		List<OrderJson> orderList = getOrders();
        int listSize = 0;
        if (orderList != null){
        	listSize = orderList.size();
        }
        // With nothing stored, nothing is written.
        if (listSize > 0){
        	// Walking from the end means a removal does not shift entries still to be checked, so
        	// every entry with the ID goes, not just the first.
        	for (int i = orderList.size() - 1; i >= 0; i--){
        		OrderJson order = orderList.get(i);
        		if (order.getGooglePayOrderID().equals(googleOrderId)){
        			SDKLoggerUtil.getLogger().e("remove Order:" + order.getGooglePayOrderID());
					orderList.remove(order);
        		}
        	}
        	
        	OrderModel orderModel = new OrderModel();
            orderModel.setOrderJsons(orderList);
            String jsonOrderData = JSON.toJSONString(orderModel);
            saveOrders(jsonOrderData);
        }
	}
	
    private List<OrderJson> buildOrderList(String googleOrderId, String orderDataJson, double price, String currency){
    	
		List<OrderJson> orderList = getOrders();
    	int listSize = 0;
    	if (orderList != null){
    		listSize = orderList.size();
    	}
        if (listSize > 0){
        	int targetOrderIndex = -1;
        	for (int i = 0; i < orderList.size(); i++){
        		OrderJson order = orderList.get(i);
        		// An order matches on either its ID or its payload, e.g. re-adding the same
        		// payload under a new ID replaces the old entry; only the last match is removed.
        		if (order.getGooglePayOrderID().equals(googleOrderId) || order.getOrderDataJson().equals(orderDataJson)){
        			targetOrderIndex = i;
    			}
        	}
        	if (targetOrderIndex >= 0){
        		orderList.remove(targetOrderIndex);
        		SDKLoggerUtil.getLogger().e("remoe exist order data json");
        	}
        }else {
        	orderList = new ArrayList<OrderJson>();
        	SDKLoggerUtil.getLogger().e("create order list");
        }
        OrderJson order = new OrderJson();
        order.setGooglePayOrderID(googleOrderId);
        order.setPrice(price);
        order.setOrderDataJson(orderDataJson);
		// Re-adding a matching order replaces it with a fresh entry, so its creation time is reset
		// to now.
		order.setCreateTime(System.currentTimeMillis());
		order.setCurrency(currency);
        // The new order always goes last, whether the list was loaded or newly created.
        orderList.add(order);
		return orderList;
	}
	
	private void saveOrders(String jsonString){
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(orderDataKey, jsonString);
		editor.commit();
	}
}
