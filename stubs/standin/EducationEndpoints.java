/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the toolkit home's and patient education's endpoints and pages (issue: Toolkit home and patient education).
 */
package standin;

final class EducationEndpoints {

    private EducationEndpoints() {
    }

    static void register(Backend backend) {
    }
}
