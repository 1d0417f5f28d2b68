/*
 * Stand-in for PermissionsDispatcher (permissions.dispatcher, not served): only the members this
 * app calls.
 */
package permissions.dispatcher;

/** grant() runs the call that waited for the permissions. */
public interface GrantableRequest extends PermissionRequest {
    void grant();
}
