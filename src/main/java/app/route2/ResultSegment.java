package app.route2;

/** A row of the journey detail list, as the detail screen builds it: a RouteSegment. */
public final class ResultSegment extends RouteSegment {
}
