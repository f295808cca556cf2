/*
 * Holds fixed values for the storefront site and builds purchase page addresses from an item id.
 */
package unnamed;

/**
 * Generates public links to an online storefront.
 */
public final class SiteLinks {

	public static final String SITE_URL         = "http://www.shop.example";

	public static final String HOST             = "shop.example";

	public static final int    PORT             = 80;

	public static final String APPLICATION_PATH = "/Application.management";

	// --------------------------------------------------------------------------------------------

	public static String purchaseUrl(final String id) {
		// The id is concatenated as given, without URL encoding, so purchaseUrl("42") ends in
		// "/purchase.jsf?id=42".
		return SITE_URL + "/purchase.jsf?id=" + id;
	}

	// --------------------------------------------------------------------------------------------

	private SiteLinks() {
		// no-op
	}

	// --------------------------------------------------------------------------------------------

}
