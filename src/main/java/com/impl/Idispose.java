/*
 * Defines the callbacks a server-message parser invokes; each gets the parsed JSONObject, and all
 * but serchUser also get integer codes.
 */
package com.impl;

import org.json.JSONObject;

/**
 * Handlers for the server messages that WorkService.ParseHandler passes on to DisposeImpl.
 */
public interface Idispose {
	void login(JSONObject json, int result);

	void registerUser(JSONObject json, int result, int active);

	void serchUser(JSONObject json);

	void scene(JSONObject json, int active, int result);

	void timer(JSONObject json, int active, int result);
}
