package R;

import datasource.LineRepository;

import java.util.Set;

public abstract class Constants {
    /**
     * Elements are Integer, so look them up with int or Integer values, not Long.
     */
    public static final Set supportedCodes = LineRepository.setOf(new Integer[]{7, 20});
}
