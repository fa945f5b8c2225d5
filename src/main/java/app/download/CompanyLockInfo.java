/*
 * Immutable record of one company lock's name, address, card number and digest, which
 * DownloadCertificate saves as indexed properties, rebuilds on load and prints onto that company's
 * certificate page.
 */
package app.download;

public class CompanyLockInfo {

	public CompanyLockInfo(String companyName, String companyAddress,
			String companyCardNumber, String digest) {
		super();
		this.companyName = companyName;
		this.companyAddress = companyAddress;
		this.companyCardNumber = companyCardNumber;
		this.digest = digest;
	}

	public String getCompanyName() {
		return companyName;
	}

	public String getCompanyAddress() {
		return companyAddress;
	}

	public String getCompanyCardNumber() {
		return companyCardNumber;
	}

	public String getDigest() {
		return digest;
	}

	private String companyName;
	private String companyAddress;
	private String companyCardNumber;
	private String digest;
}
