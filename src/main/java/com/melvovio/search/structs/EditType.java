/*
 * Names the kinds of step in an edit sequence, from DELETE to KEEP, as plain constants.
 */
package com.melvovio.search.structs;

public enum EditType {

        DELETE,
        EQUAL,
        INSERT,
        REPLACE,

        KEEP;

}
