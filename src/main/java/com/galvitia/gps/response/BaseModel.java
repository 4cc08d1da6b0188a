/*
 * Shared JSON conversion for models. toJson uses Gson with field names kept as declared and null
 * fields written out, and toString adds pretty printing. fromJson returns null for null input or
 * malformed JSON, logging the parse error.
 */
package com.galvitia.gps.response;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public abstract class BaseModel {

	private static final String TAG = BaseModel.class.getSimpleName();

	@Override
	public String toString() {
		return toJson(true);
	}

	public String toJson() {
		return toJson(false);
	}

	public String toJson(boolean debug) {
		GsonBuilder builder = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).serializeNulls();
		if (debug) {
			builder.setPrettyPrinting();
		}
		return builder.create().toJson(this);
	}

	public static <T> T fromJson(String json, Class<T> cls) {
		if (json != null) {
			try {
				return new Gson().fromJson(json, cls);
			} catch (JsonSyntaxException e) {
				Log.e(TAG, "fromJson: invalid json entered", e);
			}
		}
		return null;
	}
}
