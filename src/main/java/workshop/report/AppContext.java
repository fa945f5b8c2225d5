package workshop.report;

import app.data.OwnerDetails;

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

	public h.f ownerToJson(OwnerDetails owner) {
		return new JsonText(new h.b()
				.do_()
				.a("company").a((Object) owner.getCompany())
				.a("name").a((Object) owner.getName())
				.a("address").a((Object) owner.getAddress())
				.a("zip").a((Object) owner.getZip())
				.a("city").a((Object) owner.getCity())
				.a("country").a((Object) owner.getCountry())
				.a("phone").a((Object) owner.getPhone())
				.a("fax").a((Object) owner.getFax())
				.a("email").a((Object) owner.getEmail())
				.a("vat").a((Object) owner.getVat())
				.a("ownernumber").a((Object) owner.getOwnerNumber())
				.for_()
				.toString());
	}

	/**
	 * Throws h.e when a key is missing.
	 */
	public OwnerDetails parseOwner(h.g_2 json) {
		OwnerDetails owner = new OwnerDetails();
		owner.setCompany(json.if__2("company"));
		owner.setName(json.if__2("name"));
		owner.setAddress(json.if__2("address"));
		owner.setZip(json.if__2("zip"));
		owner.setCity(json.if__2("city"));
		owner.setCountry(json.if__2("country"));
		owner.setPhone(json.if__2("phone"));
		owner.setFax(json.if__2("fax"));
		owner.setEmail(json.if__2("email"));
		owner.setVat(json.if__2("vat"));
		owner.setOwnerNumber(json.if__2("ownernumber"));
		return owner;
	}
}
