/*
 * Turns the reader's next value into an object, with a float scale passed along.
 */
package parser;

import com.airbnb.lottie.parser.moshi.JsonReader;

import java.io.IOException;

/**
 * Reads one value from a Lottie JSON reader (Lottie's own ValueParser is package-private).
 */
public interface JsonValueParser {
    Object parse(JsonReader reader, float scale) throws IOException;
}
