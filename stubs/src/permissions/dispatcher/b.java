/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher, not served): only the members this
 * app calls, under the names its callers use.
 */
package permissions.dispatcher;

/** PermissionRequest: a pending request handed to a rationale; the app calls none of its members. */
public interface b {
}
