/*
 * Holds the app-scoped C2D_MESSAGE permission name as a string constant.
 */
package inst.savestoryig;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "inst.savestoryig.permission.C2D_MESSAGE";
    }
}
