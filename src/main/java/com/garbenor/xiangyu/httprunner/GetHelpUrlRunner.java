/*
 * Looks up a help page link by type with a GET and returns only the "url" string from the
 * response.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.core.Event;

import java.util.Locale;

/**
 * 获取帮助页连接
 */
public class GetHelpUrlRunner extends HttpRunner {

	@Override
	public void onEventRun(Event event) throws Exception {
		// toString accepts any param type, such as an Integer, but a null param throws.
		String type = event.getParamAtIndex(0).toString();
		String url = doGet(String.format(Locale.getDefault(), "http://admin.api-host.example/api/api.php?m=Set&a=helpurl&type=%s", type)).getString("url");
		event.addReturnParam(url);
		event.setSuccess(true);
	}
}
