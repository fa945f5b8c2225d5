package workshop.report;

import app.data.OwnerDetails;

import org.json.JSONObject;
import org.json.JSONString;
import org.json.JSONStringer;

/**
 * Owner codec of the online inspection requests: writes an owner as the JSON object sent under
 * "owner" and reads one back from a server reply or a stored request.
 */
public class AppContext {

	private static AppContext instance = null;

	public static synchronized AppContext getInstance() {
		if (instance == null) {
			instance = new AppContext();
		}
		return instance;
	}

	public JSONString ownerToJson(OwnerDetails owner) {
		return new JsonText(new JSONStringer()
				.object()
				.key("company").value(owner.getCompany())
				.key("name").value(owner.getName())
				.key("address").value(owner.getAddress())
				.key("zip").value(owner.getZip())
				.key("city").value(owner.getCity())
				.key("country").value(owner.getCountry())
				.key("phone").value(owner.getPhone())
				.key("fax").value(owner.getFax())
				.key("email").value(owner.getEmail())
				.key("vat").value(owner.getVat())
				.key("ownernumber").value(owner.getOwnerNumber())
				.endObject()
				.toString());
	}

	/**
	 * Throws JSONException when a key is missing.
	 */
	public OwnerDetails parseOwner(JSONObject json) {
		OwnerDetails owner = new OwnerDetails();
		owner.setCompany(json.getString("company"));
		owner.setName(json.getString("name"));
		owner.setAddress(json.getString("address"));
		owner.setZip(json.getString("zip"));
		owner.setCity(json.getString("city"));
		owner.setCountry(json.getString("country"));
		owner.setPhone(json.getString("phone"));
		owner.setFax(json.getString("fax"));
		owner.setEmail(json.getString("email"));
		owner.setVat(json.getString("vat"));
		owner.setOwnerNumber(json.getString("ownernumber"));
		return owner;
	}
}
