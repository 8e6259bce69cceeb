/*
 * Keeps a single shared enabled flag, which stays false until set.
 */
package ads.mediation;

public class ToggleState {
	public static final ToggleState instance = new ToggleState();
	public boolean enabled;
}
