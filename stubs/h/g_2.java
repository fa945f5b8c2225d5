// Stand-in for the JSON object of the renamed JSON library in package h, written from its callers
// (workshop.report.InspectionRequest). Wraps an org.json JSONObject; its errors come out as h.e,
// and nested objects come back as g_2.
package h;

import java.util.function.BiFunction;

import org.json.JSONException;
import org.json.JSONObject;

public class g_2 {

	private final JSONObject object;

	public g_2(String source) {
		try {
			object = new JSONObject(source);
		} catch (JSONException ex) {
			throw new e(ex);
		}
	}

	private g_2(JSONObject object) {
		this.object = object;
	}

	private <T> T get(String key, BiFunction<JSONObject, String, T> getter) {
		try {
			return getter.apply(object, key);
		} catch (JSONException ex) {
			throw new e(ex);
		}
	}

	/** The value of key; an object is returned as g_2. */
	public Object e(String key) {
		Object value = get(key, JSONObject::get);
		return value instanceof JSONObject ? new g_2((JSONObject) value) : value;
	}

	public String if__2(String key) {
		return get(key, JSONObject::getString);
	}

	public int char_(String key) {
		return get(key, JSONObject::getInt);
	}

	public long for__2(String key) {
		return get(key, JSONObject::getLong);
	}

	public boolean b(String key) {
		return get(key, JSONObject::getBoolean);
	}

	/** True when key is missing or null. */
	public boolean c(String key) {
		return object.isNull(key);
	}
}
