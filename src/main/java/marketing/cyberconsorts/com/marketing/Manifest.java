/*
 * Holds the C2D_MESSAGE permission name as a constant for code that refers to it.
 */
package marketing.cyberconsorts.com.marketing;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "marketing.cyberconsorts.com.marketing.permission.C2D_MESSAGE";
    }
}
