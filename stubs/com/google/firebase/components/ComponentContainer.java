// Stand-in for Firebase's component container type (not served): what a registrar's factory is
// handed. The stand-ins' factories build their components without it.
package com.google.firebase.components;

/**
 * Empty here; the library's container lets a factory look up other components by type.
 */
public interface ComponentContainer {
}
