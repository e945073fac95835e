/*
 * Stand-in for app.control.Forwarder, an outside player hook that other.PlayerController may hold.
 * Nothing is known of it beyond the two members the app calls, and no package of it is served;
 * this stand-in does nothing and reports itself as not enabled.
 */
package app.control;

public class Forwarder {
    public void execute() {
    }

    public boolean isEnabled() {
        return false;
    }
}
