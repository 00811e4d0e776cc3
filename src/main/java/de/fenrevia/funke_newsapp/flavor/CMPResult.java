/*
 * Declares three result values, NotOpened, Seen and Error, which carry no fields or behaviour of
 * their own.
 */
package de.fenrevia.funke_newsapp.flavor;

public enum CMPResult {
    NotOpened,
    Seen,
    Error
}
