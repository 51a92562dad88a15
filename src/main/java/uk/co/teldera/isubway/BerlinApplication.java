/*
 * Application subclass that adds nothing to ApplicationBase and inherits all of its behaviour.
 */
package uk.co.teldera.isubway;

import app.ApplicationBase;

public class BerlinApplication extends ApplicationBase {

}
