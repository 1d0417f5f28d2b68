/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher, not served): only the members this
 * app calls.
 */
package permissions.dispatcher;

/** A pending request handed to a rationale; the app calls none of its members. */
public interface PermissionRequest {
}
