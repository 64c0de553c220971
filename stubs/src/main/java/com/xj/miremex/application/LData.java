package com.xj.miremex.application;

import java.io.Serializable;

/**
 * Stand-in for the licence data class of the maker's licence library, which is not in the tree:
 * what the program's licence holds about its owner. It validates nothing.
 */
public class LData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String firstName;
	private String lastName;
	private String companyName;
	private long supportEndDate;
	private String additionalInformation;
	private byte[] hardwareInformationHash;
	private long modification;
	private String orderId;

	/** The licence owner's first name. */
	public String getFirstName() {
		return firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public String getCompanyName() {
		return companyName;
	}

	/** The end of support, in milliseconds since 1970, or 0 when it has none. */
	public long getSupportEndDate() {
		return supportEndDate;
	}

	/** Further data in properties form, for example dongleNumber. */
	public String getAdditionalInformation() {
		return additionalInformation;
	}

	/** The hardware hash of the computer that the licence is bound to. */
	public byte[] getHardwareInformationHash() {
		return hardwareInformationHash;
	}

	/** The licence's feature flags (edition, export, log mode ...). */
	public long getModification() {
		return modification;
	}

	public String getOrderId() {
		return orderId;
	}
}
