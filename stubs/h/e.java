// Stand-in for the exception of the renamed JSON library in package h, written from its callers
// (workshop.report.InspectionRequest). It is the org.json JSONException that g_2 hands on.
package h;

import org.json.JSONException;

public class e extends JSONException {

	private static final long serialVersionUID = 1L;

	public e(JSONException cause) {
		super(cause.getMessage(), cause);
	}
}
