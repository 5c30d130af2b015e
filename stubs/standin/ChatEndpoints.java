/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the chat's endpoints (issue: Chat).
 */
package standin;

final class ChatEndpoints {

    private ChatEndpoints() {
    }

    static void register(Backend backend) {
    }
}
