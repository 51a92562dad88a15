package datasource;

import uk.co.teldera.isubway.model.datamanager.SubwayDataManager;

/**
 * Hands out the network that LineRepository holds.
 */
public final class LineRepositoryProvider {
    private LineRepositoryProvider() {
    }

    public static SubwayDataManager getLineRepository() {
        return LineRepository.getInstance();
    }
}
