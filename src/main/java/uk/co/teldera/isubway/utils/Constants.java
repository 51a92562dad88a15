package uk.co.teldera.isubway.utils;

/**
 * A class containing constant values to be used throughout the application.
 */
public abstract class Constants {

    /**
     * Shared zero constant; changing it affects every user.
     */
    public static final int NONE = 0;

}
