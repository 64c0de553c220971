package com.xj.miremex.application;

import java.io.Serializable;

/**
 * Stand-in for the registration request class of the maker's licence library, which is not in the tree: what a
 * user sends to have a licence issued (who, which order, which computer and build). It is only carried; nothing
 * issues a licence for it.
 */
public class RData implements Serializable {

	private static final long serialVersionUID = 1L;

	private String orderId;
	private String firstName;
	private String middleName;
	private String lastName;
	private String companyName;
	private String departmentName;
	private String email;
	private long modification;
	private String os;
	private String buildId;
	private long requestDate;
	private byte[] hardwareInformationHash;

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setMiddleName(String middleName) {
		this.middleName = middleName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public void setDepartmentName(String departmentName) {
		this.departmentName = departmentName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setModification(long modification) {
		this.modification = modification;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public void setBuildId(String buildId) {
		this.buildId = buildId;
	}

	public void setRequestDate(long requestDate) {
		this.requestDate = requestDate;
	}

	public void setHardwareInformationHash(byte[] hardwareInformationHash) {
		this.hardwareInformationHash = hardwareInformationHash;
	}
}
