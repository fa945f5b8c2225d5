// Stand-in for the JSON writer of the renamed JSON library in package h, written from its callers
// (workshop.report.InspectionRequest). Hands on to org.json's JSONStringer: do_() opens an object,
// for_() closes it, a(String) writes a key, a(Object) a value, toString() the finished text.
package h;

import org.json.JSONStringer;

public class b extends JSONStringer {

	public b do_() {
		object();
		return this;
	}

	public b for_() {
		endObject();
		return this;
	}

	public b a(String key) {
		key(key);
		return this;
	}

	public b a(Object value) {
		value(value);
		return this;
	}
}
