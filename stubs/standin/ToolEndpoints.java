/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the toolkit tools' endpoints (issue: Toolkit tools).
 */
package standin;

final class ToolEndpoints {

    private ToolEndpoints() {
    }

    static void register(Backend backend) {
    }
}
