package gran.app;

/**
 * A selectable tab in the interface, drawn as a string.
 */
public interface Tab
{
	// Called when a tab is selected by the user.
	public void select();
	// Called when a tab is unselected by the user.
	public void unselect();
	// Called when the tab is drawn.
	public String draw(String back);
	// Called to make the tab enabled.
	public void enable();
	// Called to make the tab disabled.
	public void disable();
}
