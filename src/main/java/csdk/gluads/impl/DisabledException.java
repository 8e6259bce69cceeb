package csdk.gluads.impl;

/**
 * The failure of a network's load future when the config or the device leaves that network off.
 */
public class DisabledException extends Exception {
}
