/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the contacts' and patients' endpoints (issue: Contacts and patients).
 */
package standin;

final class ContactEndpoints {

    private ContactEndpoints() {
    }

    static void register(Backend backend) {
    }
}
