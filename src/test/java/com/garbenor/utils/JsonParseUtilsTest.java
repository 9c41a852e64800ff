/*
 * Feeds one JSON page to HttpPageParam and to JsonParseUtils.parseArrays, then checks the page
 * fields and how each item value is converted.
 */
package com.garbenor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.garbenor.xiangyu.model.HttpPageParam;
import com.garbenor.xiangyu.model.MerchantItem;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A fans page as GetFansListRunner reads it: the page fields and the list of MerchantItems. */
@RunWith(RobolectricTestRunner.class)
public class JsonParseUtilsTest {
	@Test
	public void fillsTheAppsModelsFromJson() throws Exception {
		JSONObject jo = new JSONObject("{\"ok\":\"true\",\"last\":\"42\",\"hasmore\":true,\"list\":["
				+ "{\"uid\":\"u1\",\"name\":\"Ann\",\"pic\":\"http://p/1.jpg\",\"sign\":\"hi\",\"sex\":\"2\","
				+ "\"age\":25,\"distance\":\"120\",\"online\":1700000000}]}");

		HttpPageParam page = new HttpPageParam(jo);
		List<MerchantItem> items = JsonParseUtils.parseArrays(jo, "list", MerchantItem.class);

		assertTrue(page.hasMore());
		assertEquals("42", page.getLast());
		assertEquals(1, items.size());
		MerchantItem item = items.get(0);
		// The item's uid key is read through getId.
		assertEquals("u1", item.getId());
		assertEquals("Ann", item.getName());
		assertEquals("hi", item.sign);
		// The JSON number 25 reads back as the text "25", while the JSON string "120" and the
		// number in online read back as numbers.
		assertEquals("25", item.age);
		assertEquals(120, item.distance);
		assertEquals(1700000000L, item.online);
	}
}
