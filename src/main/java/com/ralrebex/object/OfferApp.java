/*
 * Serializable record of an offered app: logo, description, name and store URL, as public fields.
 */
package com.ralrebex.object;

import java.io.Serializable;

public class OfferApp implements Serializable {

	private static final long serialVersionUID = -7414250491840603747L;

	public String appLogo;

	public String description;

	public String name;

	public String appstoreURL;

}
