package com.xj.miremex.lm;

import java.io.Serializable;
import java.util.Date;

/**
 * Stand-in for the licence content of the maker's licence library, which is not in the tree: the
 * data that a licence carries. It validates nothing, and no licence is valid through it.
 */
public class LicenseContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date issued;
	private Date notAfter;
	private Object extra;

	/** The end of the licence's validity, or null when it has none. */
	public Date getNotAfter() {
		return notAfter;
	}

	/** The product's own licence data. */
	public Object getExtra() {
		return extra;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}

	/** When the licence was issued. */
	public Date getIssued() {
		return issued;
	}
}
