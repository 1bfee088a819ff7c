/*
 * Small in-memory replacement of the JMessage IM client: the logged-in user's state changed on
 * the server's side.
 */
package cn.jpush.im.android.api.event;

public class LoginStateChangeEvent {
    public enum Reason {
        user_password_change, user_logout, user_deleted, user_disabled
    }

    private final Reason reason;

    public LoginStateChangeEvent(Reason reason) {
        this.reason = reason;
    }

    public Reason getReason() {
        return reason;
    }
}
