/*
 * Base for JSON server replies: the constructor reads the "result" flag and, when it is false or
 * missing, throws InvalidDataException carrying the "message" text; otherwise it passes the root
 * object to the subclass's parseBody.
 */
package com.jalverix.guishui.callback;

import com.jalverix.guishui.net.request.task.InvalidDataException;
import com.jalverix.guishui.util.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonResponse {
	protected static Logger log = Logger.getInstance();
	protected boolean success;

	public JsonResponse(String response) throws Exception {
		JSONObject root = new JSONObject(response);

		// check response status
		this.success = root.optBoolean("result");
		if (this.success == false) {
			throw new InvalidDataException(root.optString("message"));
		}

		// parse body
		this.parseBody(root);
	}

	public boolean isSuccess() {
		return this.success;
	}

	protected abstract void parseBody(JSONObject root) throws JSONException;
}
