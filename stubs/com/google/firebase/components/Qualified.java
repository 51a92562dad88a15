// Stand-in for Firebase's qualified component name (not served): the type a registrar's factory
// is handed with the container.
package com.google.firebase.components;

/**
 * Empty here; the library's Qualified pairs a type with a qualifier annotation.
 */
public final class Qualified<T> {
}
