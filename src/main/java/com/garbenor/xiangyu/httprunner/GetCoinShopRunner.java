/*
 * Fetches the coin purchase list with a GET and turns each entry of "data" into a CoinPrice, then
 * returns the list as the only result.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;
import com.garbenor.xiangyu.CoinPrice;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCoinShopRunner extends HttpRunner {
	

	@Override
	public void onEventRun(Event event) throws Exception {
		JSONObject jo = doGet("http://admin.api-host.example/api/api.php?m=Money&a=buylist");
		// When "ok" is missing or false, or "data" is absent, nothing is returned and success is
		// never set.
		if(jo.has("ok") && jo.getBoolean("ok") && jo.has("data")){
			JSONArray jArray = jo.getJSONArray("data");
			int length = jArray.length();
			List<CoinPrice> prices = new ArrayList<CoinPrice>();
			for(int i=0; i<length; i++){
				try{
					JSONObject jobject = jArray.getJSONObject(i);
					int gold = jobject.getInt("gold");
					int cheap = jobject.getInt("cheap");
					int price = jobject.getInt("price");
					String gold_id = jobject.getString("id");
					CoinPrice coin_price = new CoinPrice(gold, cheap, price, gold_id);
					prices.add(coin_price);
				} catch(JSONException e){
					e.printStackTrace();
				}
			}
			event.addReturnParam(prices);
			event.setSuccess(true);
		}
	}
}
