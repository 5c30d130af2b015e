/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the me tab's endpoints (issue: Me).
 */
package standin;

final class MeEndpoints {

    private MeEndpoints() {
    }

    static void register(Backend backend) {
    }
}
