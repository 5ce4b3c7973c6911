/*
 * Serializable holder for an approval setup: an auditor list, a single auditor and a booker
 * contact, authority lists and a role string, all exposed through plain getters and setters.
 */
package net.pelvitro.shop.entity;

import java.io.Serializable;
import java.util.List;

public class AuditorModel implements Serializable{

	/**
	 * Fixed so that serialized instances stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private List<ContactModel> auditorList ;
	
	public List<ContactModel> getAuditorList() {
		return auditorList;
	}

	public void setAuditorList(List<ContactModel> auditorList) {
		this.auditorList = auditorList;
	}

	private ContactModel auditor;
	
	private ContactModel booker ;
	
	/**
	 * A list of string lists, stored and returned as the same reference that was passed to the
	 * setter.
	 */
	private List<List<String>> authorityList ;
	
	private List<String> authorityCompany;
	
	/**
	 * Starts as an empty string rather than null, so callers can compare it before any setter
	 * runs.
	 */
	private String role = "";

	public ContactModel getAuditor() {
		return auditor;
	}

	public void setAuditor(ContactModel auditor) {
		this.auditor = auditor;
	}

	public ContactModel getBooker() {
		return booker;
	}

	public void setBooker(ContactModel booker) {
		this.booker = booker;
	}

	public List<List<String>> getAuthorityList() {
		return authorityList;
	}

	public void setAuthorityList(List<List<String>> authority) {
		this.authorityList = authority;
	}

	public List<String> getAuthorityCompany() {
		return authorityCompany;
	}

	public void setAuthorityCompany(List<String> authorityCompany) {
		this.authorityCompany = authorityCompany;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
