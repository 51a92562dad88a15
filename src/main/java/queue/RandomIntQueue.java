package queue;

import source.RandomSource;

/**
 * An integer queue that is also a random source.
 */
public interface RandomIntQueue extends IntQueue, RandomSource {}
