package de.Selnonia;

/**
 * One entry of a sidebar menu: its icon and its title.
 */
public class myMenu {
	public int icon;
	public String title;

	public myMenu(int icon, String title) {
		this.icon = icon;
		this.title = title;
	}
}
