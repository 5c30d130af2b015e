/*
 * Part of the stand-in backend (package standin): a small program of ours that plays the app's server, which
 * can't be had. the income and prices endpoints (issue: Income and prices).
 */
package standin;

final class IncomeEndpoints {

    private IncomeEndpoints() {
    }

    static void register(Backend backend) {
    }
}
