/*
 * Captures the JSONObject type as a Gson TypeToken through a subclass.
 */
package com.lanralin.snapmobileandroid.login;

import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

class JsonObjectTypeToken extends TypeToken<JSONObject> {
  JsonObjectTypeToken() {
  }
}
