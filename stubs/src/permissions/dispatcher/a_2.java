/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher, not served): only the members this
 * app calls, under the names its callers use.
 */
package permissions.dispatcher;

/** GrantableRequest: a() runs the call that waited for the permissions. */
public interface a_2 {
    void a();
}
