/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the main screen's endpoints (issue: Main screen, database and IM).
 */
package standin;

final class MainEndpoints {

    private MainEndpoints() {
    }

    static void register(Backend backend) {
    }
}
