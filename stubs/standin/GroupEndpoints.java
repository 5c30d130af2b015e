/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the work groups' endpoints (issue: Groups).
 */
package standin;

final class GroupEndpoints {

    private GroupEndpoints() {
    }

    static void register(Backend backend) {
    }
}
