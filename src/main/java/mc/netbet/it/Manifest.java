/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant.
 */
package mc.netbet.it;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="mc.netbet.it.permission.C2D_MESSAGE";
    }
}
