/*
 * Base contract for pluggable adapters: a description and a success-reporting initialisation.
 */
package gran.app.adapter;

public interface Adapter {
	public String getDescription();
	public boolean init();
}
