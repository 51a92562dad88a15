/*
 * Returns the shared LineRepository instance typed as SubwayDataManager, so callers depend only on
 * that type.
 */
package app.data;

import datasource.LineRepository;
import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

/**
 * Hands out the app's data holders; the network is the one LineRepository holds.
 */
public final class Repositories {
    private Repositories() {
    }

    public static SubwayDataManager getLineRepository() {
        return LineRepository.getInstance();
    }
}
