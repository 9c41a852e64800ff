/*
 * Supplies the two hooks SimpleHttpRunner<Consume> declares: the user record endpoint, and a
 * factory that builds one Consume from each JSON object.
 */
package com.garbenor.xiangyu.httprunner;

import com.garbenor.xiangyu.model.Consume;

import org.json.JSONObject;

public class GetConsumeRunner extends SimpleHttpRunner<Consume>{

	@Override
	protected String getUrl() {
		return "http://admin.api-host.example/api/api.php?m=User&a=record";
	}

	@Override
	protected Consume createObject(JSONObject jo) {
		return new Consume(jo);
	}

}
