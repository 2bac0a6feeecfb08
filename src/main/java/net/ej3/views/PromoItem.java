package net.ej3.views;

/**
 * One banner entry: its name in the logs, its action (a store page path, or
 * "startActivity:<class name>") and its image.
 */
public class PromoItem {

	public final String name;
	public final String action;
	public final int imageResId;

	/**
	 * Keeps the values as given, without checks for null or format.
	 */
	public PromoItem(String name, String action, int imageResId) {
		this.name = name;
		this.action = action;
		this.imageResId = imageResId;
	}
}
