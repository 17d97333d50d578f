/*
 * Carries whether saving the chosen apps succeeded.
 */
package unnamed;

public class AppsSavedEvent {
    public final boolean saved;

    public AppsSavedEvent(boolean saved) {
        this.saved = saved;
    }
}
