/*
 * Plain stand-in for the app store's in-app billing (billing services are not rebuilt): every
 * purchase answers unpaid; only a test's own call to setPaidForTest makes it answer paid.
 */
package billing;

public final class BillingStandIn {

    private static boolean sPaid = false;

    private BillingStandIn() {
    }

    /** Asks to buy the product; true when it is paid. */
    public static boolean purchase(String productId) {
        return sPaid;
    }

    /** For tests only. */
    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }
}
