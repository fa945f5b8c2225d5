// Stand-in for the "JSON text" interface of the renamed JSON library in package h, written from
// its callers (workshop.report.JsonText, InspectionRequest). a() returns the object's own JSON
// text, which b writes unquoted through org.json's JSONString.
package h;

import org.json.JSONString;

public interface f extends JSONString {

	String a();

	@Override
	default String toJSONString() {
		return a();
	}
}
