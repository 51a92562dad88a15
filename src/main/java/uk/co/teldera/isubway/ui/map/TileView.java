/*
 * A map view that draws a tiled map from asset bitmaps, pans it with one finger and zooms it with
 * two, and reports taps and gesture start and end to a host that must be both a Fragment and a
 * MapViewListener. The view's state is a centre point with an integer zoom level plus a float
 * scale applied to the canvas within that level. onTouch changes centre and scale and posts a
 * redraw. onDraw then scales the canvas, stores its clip offset, has buildTileNames work out the
 * tile grid and names for drawTiles, and passes origin, scale and offset on to the overlay. attach
 * must run first, because onDraw draws nothing until it has set initialised.
 */
package uk.co.teldera.isubway.ui.map;

import app.config.AppConfig;
import app.config.MapConfig;

import app.geometry.MapLayer;
import app.geometry.MapRect;
import app.geometry.MapSize;
import app.geometry.MapViewListener;

import app.map.route.BitmapCache;

import app.bridge.TaggedHolder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

import uk.co.teldera.isubway.utils.AppUtils;

public class TileView extends View implements View.OnTouchListener {

    /**
     * Cast to MapViewListener for the map id and callbacks, so it has to implement both types.
     */
    public Fragment host;
    public MapConfig config;
    public MapOverlayView overlay;

    public boolean initialised;
    /**
     * Movement, in pixels, that a single finger must pass before a drag counts as panning; attach
     * sets it to 5 dp.
     */
    public int touchSlop;
    /**
     * Raw getAction() value of the previous event, starting at -1 so the first event is never
     * taken as following a down.
     */
    public int lastAction = -1;

    public MapSize tileSize;
    /**
     * Names of the tiles for the current tile size, kept between draws and rebuilt only when the
     * size changes.
     */
    public final ArrayList tileNames;
    public final MapLayer downPoint;
    /**
     * Copy of centre taken at finger down; panning rebuilds centre from it plus the drag delta, so
     * small moves don't accumulate.
     */
    public final MapLayer startCentre;
    public final MapLayer touchPoint;
    /**
     * Map point at the middle of the view and its zoom level. clampZoom swaps in a new object, so
     * a reference from getCentre can go stale after a level change.
     */
    public MapLayer centre;
    /**
     * Clip origin of the scaled canvas; callers add it to viewRectAt origins to get the map area
     * actually drawn.
     */
    public final MapLayer offset;
    public final MapRect viewRect;
    public final Paint paint;
    public boolean panning;
    public boolean zooming;
    public boolean pinching;
    /**
     * Unconfigured paint, used while panning instead of the filtered one.
     */
    public final Paint overlayPaint;
    public final MapLayer pinchCentre;
    /**
     * Baseline pinch spread in scale-divided pixels, against which each move's spread sets the
     * zoom step.
     */
    public float pinchDistance;
    /**
     * Canvas zoom within the current level, held between 0.5 and 5 by clampZoom.
     */
    public float scale;
    public final MapLayer drawOffset;
    /**
     * Tile columns and rows, written by buildTileNames and read by drawTiles.
     */
    public final MapSize tileGrid;
    public final Rect clipRect;
    public final MapRect clipArea;

    public TileView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        tileNames = new ArrayList<String>();
        downPoint = new MapLayer();
        startCentre = new MapLayer();
        touchPoint = new MapLayer();
        // Start at zoom level 1, the most detailed level clampZoom will step down to.
        centre = new MapLayer(0, 0, 1);
        offset = new MapLayer(0, 0, 0);
        viewRect = new MapRect();
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        overlayPaint = new Paint();
        pinchCentre = new MapLayer();
        pinchDistance = 1f;
        scale = 1.0f;
        drawOffset = new MapLayer();
        tileGrid = new MapSize();
        clipRect = new Rect();
        clipArea = new MapRect();
    }

    /**
     * Loads the config afresh on each call and picks the tile resolution for the device's
     * resources; drawTiles and worldRectForZoom call it on every use.
     */
    public static MapConfig loadConfig(Context ctx, int index) {
        MapConfig cfg = AppConfig.getInstance().loadMapConfig(ctx, index);
        cfg.resolution = AppUtils.selectTileResolution(ctx.getResources(), cfg);
        return cfg;
    }

    /**
     * Keeps scale in range by moving between zoom levels, and returns true only when the scale was
     * cut to fit the whole map into the view.
     */
    public final boolean clampZoom() {

        boolean extended = false;
        if (scale > 1.0f) {
            // Beyond 5x the next more detailed level is used if there is one; level 1 is capped at
            // 5.
            if (scale > 5.0f) {
                if (centre.zoom > 1) {
                    if (centre.zoom > 1) {
                        MapLayer l = new MapLayer();
                        l.x = centre.x;
                        l.y = centre.y;
                        l.zoom = centre.zoom;
                        if (l.zoom > 1) {
                            l.zoom -= 1;
                            // A lower level number has twice the coordinates, so (300, 200) at
                            // level 2 becomes (600, 400) at level 1; scale is halved so the
                            // shown size stays the same.
                            l.x = (centre.x * 2);
                            l.y = (centre.y * 2);
                        }
                        centre = l;
                        // For example a scale of 6 at level 2 becomes 3 at level 1.
                        scale /= 2.0f;
                        updateCentre();
                    }
                    startCentre.zoom = centre.zoom;
                } else {
                    scale = 5.0f;
                }
            }
        } else if (scale < 1.0f) {
            // Below 0.5x only a centre with a level under 1 moves up a level; at level 1 the scale
            // just stops at 0.5.
            if (scale < 0.5f) {
                if (centre.zoom < 1) {
                    if (centre.zoom < 1) {
                        MapLayer l = new MapLayer();
                        l.x = centre.x;
                        l.y = centre.y;
                        l.zoom = centre.zoom;
                        if (l.zoom < 1) {
                            l.zoom += 1;
                            l.x = (centre.x / 2);
                            l.y = (centre.y / 2);
                        }
                        centre = l;
                        // Moving up a level halves the coordinates, so scale is doubled to keep
                        // the shown size.
                        scale *= 2.0f;
                        updateCentre();
                    }
                    startCentre.zoom = centre.zoom;
                } else {
                    scale = 0.5f;
                }
            } else {
                // Scales between 0.5 and 1 may still show more than the map, which the block below
                // checks.
                extended = true;
            }
            if (extended) {
                // Don't zoom out further than the map's extent at the current zoom level
                MapRect wrld = worldRectForZoom(centre.zoom);
                MapRect map = viewRectAt(centre);
                map.origin.x += offset.x;
                map.origin.y += offset.y;
                float aspectClampW, aspectClampH;
                aspectClampW = aspectClampH = 1f;
                boolean clamp = false;
                if (map.size.height > wrld.size.height) {
                    clamp = true;
                    // For example a view 800 high over a map 1000 high gives 0.8, and the smaller
                    // of the two axis ratios wins so both axes fit.
                    aspectClampH = viewRect.size.height / (float) wrld.size.height;
                }
                if (map.size.width > wrld.size.width) {
                    clamp = true;
                    aspectClampW = viewRect.size.width / (float) wrld.size.width;
                }
                if (clamp) {
                    scale = Math.min(aspectClampH, aspectClampW);
                } else {
                    extended = false;
                }
            }
        }
        // Clamps the centre again because the scale, and so the visible area, may have changed.
        updateCentre();
        return extended;
    }

    public final void updateCentre() {
        MapLayer centre = this.centre;
        // Clamps in place on the current object, so no new centre is created.
        clampCentre(centre);
        this.centre = centre;
    }

    public final void drawTiles(final MapRect visible, final Canvas canvas) {

        // Detached views have no context to load config or assets from.
        if (getContext() == null) {
            return;
        }
        if (tileSize == null) {
            MapSize tsz;
            try {
                MapConfig cfg = loadConfig(getContext(),((MapViewListener) host).getMapId());
                tsz = new MapSize();
                // Tiles are laid out on a 400-pixel grid; the loaded config is not read here, and
                // a failed load leaves a default MapSize.
                tsz.height = tsz.width = 400;
            } catch (Exception e) {
                e.printStackTrace();
                tsz = new MapSize();
            }
            tileSize = tsz;
        }
        final int zoomLevel = centre.zoom;
        final MapLayer offs = drawOffset;
        final MapSize grid = tileGrid;
        ArrayList tiles = null;
        try {
            MapConfig cfg = loadConfig(getContext(), ((MapViewListener) host).getMapId());
            // Besides the names, this call fills drawOffset and tileGrid, which the loops below
            // rely on.
            tiles = buildTileNames(cfg, visible, offs, grid, zoomLevel);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tiles != null) {
            // This changes the caller's rectangle (clipArea from onDraw) to the drawn, offset
            // position.
            visible.origin.x += offset.x;
            visible.origin.y += offset.y;
            for (int y = 0; y < tileGrid.height; y++) {
                for (int x = 0; x < tileGrid.width; x++) {
                    final int dx1 = (x * tileSize.width) - drawOffset.x;
                    final int dy1 = (y * tileSize.height) - drawOffset.y;
                    final int dx2 = dx1 + tileSize.width;
                    final int dy2 = dy1 + tileSize.height;
                    // Names are stored row by row, so cell (x, y) is entry grid width times y plus
                    // x; with a grid 5 wide, cell (2, 1) is entry 7.
                    final String asset = (String) tiles.get((tileGrid.width * y) + x);
                    // Tiles wholly outside the clip are skipped before any bitmap is fetched or
                    // loaded.
                    if (asset != null && !canvas.quickReject(dx1, dy1, dx2, dy2, Canvas.EdgeType.BW)) {
                        try {
                            Bitmap tileBmp;
                            if (!panning) {
                                Context ctx = getContext();
                                TaggedHolder c = TaggedHolder.getInstance();
                                // Bitmaps come from the app-wide cache and are loaded from assets
                                // only when missing there.
                                tileBmp = (Bitmap) ((BitmapCache) c.cache).get(asset);
                                if (tileBmp == null) {
                                    tileBmp = AppUtils.loadAssetBitmap(ctx, asset);
                                    Bitmap bmp = (Bitmap) ((BitmapCache) c.cache).get(asset);
                                    // The cache is checked again after loading and left as is if
                                    // an entry has appeared by then.
                                    if (bmp == null) {
                                        if (tileBmp != null) {
                                            ((BitmapCache) c.cache).put(asset, tileBmp);
                                        }
                                    }
                                }
                                canvas.drawBitmap(tileBmp, (float) dx1, (float) dy1, paint);
                            } else {
                                Context ctx = getContext();
                                TaggedHolder c = TaggedHolder.getInstance();
                                tileBmp = (Bitmap) ((BitmapCache) c.cache).get(asset);
                                if (tileBmp == null) {
                                    tileBmp = AppUtils.loadAssetBitmap(ctx, asset);
                                    Bitmap bmp = (Bitmap) ((BitmapCache) c.cache).get(asset);
                                    if (bmp == null) {
                                        if (tileBmp != null) {
                                            ((BitmapCache) c.cache).put(asset, tileBmp);
                                        }
                                    }
                                }
                                // While panning, the tile is drawn with the unconfigured paint
                                // instead of the filtered one.
                                canvas.drawBitmap(tileBmp, (float) dx1, (float) dy1, overlayPaint);
                            }
                        } catch (Exception e) {
                        }
                    }
                }
            }
        }
    }

    /**
     * Shifts a candidate centre, in place, so the view area it gives stays within the map at its
     * zoom level.
     */
    public final void clampCentre(MapLayer cand) {

        MapRect rect = worldRectForZoom(cand.zoom);
        MapRect map = viewRectAt(cand);
        // The clip offset is added so the check uses the area actually drawn at the current scale.
        map.origin.x += offset.x;
        map.origin.y += offset.y;
        int altX, altY;
        altX = altY = 0;
        if (rect.size.width < map.size.width) {
            // A map narrower than the view is centred in it: map x 0 width 1000 and view x 100
            // width 1200 give -100 + (-200 / 2) = -200, putting the view at -100 to 1100.
            altX = (rect.origin.x - map.origin.x) + ((rect.size.width - map.size.width) / 2);
        } else {
            if (map.origin.x < rect.origin.x) {
                // Otherwise a view starting left of the map is pushed right by the gap.
                altX = rect.origin.x - map.origin.x;
            } else if (map.width() > rect.width()) {
                altX = rect.width() - map.width();
            }
        }
        if (rect.size.height < map.size.height) {
            // The same rules as for x, applied to the height.
            altY = (rect.origin.y - map.origin.y) + ((rect.size.height - map.size.height) / 2);
        } else {
            if (map.origin.y < rect.origin.y) {
                altY = rect.origin.y - map.origin.y;
            } else if (map.height() > rect.height()) {
                altY = rect.height() - map.height();
            }
        }
        cand.x += altX;
        cand.y += altY;
    }

    /**
     * Works out the tile grid and tile names for a zoom level, and sets the draw offset from the
     * visible origin.
     */
    public final ArrayList buildTileNames(MapConfig config, final MapRect visible, final MapLayer offs, final MapSize grid, int zoomLevel) {

        // The tile name prefix comes from the config entry keyed by the resolution number.
        JSONObject resCfg = config.config.optJSONObject(String.valueOf(config.resolution));
        String prefix = null;
        if (resCfg != null) {
            prefix = resCfg.optString("tileNamePrefix");
        }
        // Each level up halves the map, so level 1 uses factor 1 and level 3 uses factor 4.
        int zoomExp = (int) Math.pow(2.0d, (double) (zoomLevel - 1));
        // Integer division already floors; for a half width of 1200 at level 1 this gives 3 whole
        // tiles.
        int halfWidthTiles = (int)Math.floor (config.getHalfWidth().intValue() / (400 * zoomExp));
        int maxWidthX = halfWidthTiles + 1;
        int halfHeightTiles = (int)Math.floor (config.getHalfHeight().intValue() / (400 * zoomExp));
        int maxWidthY = halfHeightTiles + 1;
        // Two extra rows and columns cover partial tiles, so half sizes of 1200 by 800 at level 1
        // give a 5 by 4 grid of 20 names.
        grid.height = halfHeightTiles + 2;
        grid.width = halfWidthTiles + 2;
        double x = (double) visible.origin.x;
        // Dividing by 400 and multiplying back leaves the origin's own value, so the offset equals
        // the visible origin.
        offs.x = (int) (((x / 400d) - 0d) * 400d);
        double y = (double) visible.origin.y;
        offs.y = (int) (((y / 400d) - 0d) * 400d);
        // The size in a name is 500 at level 1 and 250 at level 2.
        int sz = (int) (500 / zoomExp);
        // Name of tile 0 at this size, for example prefix_500_000.png; Locale.UK keeps the digits
        // in ASCII.
        String jpg = String.format(Locale.UK, "%s_%d_%03d.png", prefix, sz, 0);
        ArrayList tiles = tileNames;
        // The list is reused while it holds this size's first tile, and rebuilt after any change
        // of level.
        if (!tiles.contains(jpg)) {
            tiles.clear();
        }
        if (tiles.size() == 0) {
            for (int y1 = 0; y1 <= maxWidthY; y1++) {
                for (int x1 = 0; x1 <= maxWidthX; x1++) {
                    // Row length here is maxWidthX + 1, which equals the grid width, matching the
                    // index drawTiles uses.
                    tiles.add(String.format(Locale.UK, "%s_%d_%03d.png", prefix, sz, (y1 * (maxWidthX + 1)) + x1));
                }
            }
        }
        return tiles;
    }

    /**
     * Binds the view to its host and map configuration and enables touch handling.
     *
     * @param listener the host receiving map events
     * @param config the map configuration
     */
    public final void attach(MapViewListener listener, MapConfig config) {
        // Throws ClassCastException if the listener is not a Fragment.
        host = (Fragment) listener;
        this.config = config;
        // capture pointer events here
        this.setOnTouchListener(this);
        setClickable(true);
        setFocusableInTouchMode(true);
        float dpToPx = getContext().getResources().getDisplayMetrics().density;
        // With a density of 2 the slop is 10 pixels.
        touchSlop = (int) (5.0f * dpToPx);
        setDrawingCacheEnabled(false);
        setWillNotCacheDrawing(false);
        setWillNotDraw(false);
        // Until this is set, onDraw draws nothing.
        initialised = true;
    }

    public MapLayer getCentre() {
        return centre;
    }

    public MapConfig getConfig() {
        return config;
    }

    public MapRect getVisibleRectangle() {
        // Gives the visible area without the clip offset that drawing adds.
        return viewRectAt(centre);
    }

    public int getZoomLevel() {
        return centre.zoom;
    }

    /**
     * Builds the map rectangle for a zoom level from the half width and half height divided by
     * 2^(level-1).
     */
    public final MapRect worldRectForZoom (int zoomLevel) {

        MapRect r;
        try {
            MapConfig config = loadConfig(getContext(), ((MapViewListener) host).getMapId());
            int zf = (int) Math.pow(2.0d, zoomLevel - 1);
            // Levels below 1 give a fraction that truncates to 0, so they use factor 1 and avoid
            // dividing by zero.
            if (zf <= 0) {
                zf = 1;
            }
            r = new MapRect(config.getHalfWidth().intValue() / zf, config.getHalfHeight().intValue() / zf);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed config load yields an empty rectangle.
            r = new MapRect(0, 0);
        }
        return r;
    }

    /**
     * Centres the view rectangle on a point and returns a copy sized for the current scale; it
     * also writes the new origin into viewRect itself.
     */
    public final MapRect viewRectAt (MapLayer centre) {
        MapRect r = viewRect;
        r.origin.x = (centre.x - (r.size.width / 2));
        r.origin.y = (centre.y - (r.size.height / 2));
        MapRect tempMapRect = new MapRect();
        MapRect vr = viewRect;
        if (tempMapRect != vr) {
            MapLayer origin = vr.origin;
            int x = origin.x;
            int y = origin.y;
            MapSize size = vr.size;
            int w = size.width;
            int h = size.height;
            MapLayer origin2 = tempMapRect.origin;
            origin2.x = x;
            origin2.y = y;
            MapSize size2 = tempMapRect.size;
            size2.width = w;
            size2.height = h;
        }
        // A view 1000 by 800 at scale 2 covers 500 by 400 map units; the origin stays unscaled,
        // and the clip offset of 250 by 200 that callers add centres it again.
        tempMapRect.size.width = (int) ((float) tempMapRect.size.width / scale);
        tempMapRect.size.height = (int) ((float) tempMapRect.size.height / scale);
        return tempMapRect;
    }

    public final float getPinchDistance(final MotionEvent evt) {
        // Pointer offsets are divided by scale, so the spread is in map-sized units at the current
        // zoom.
        float dx = (evt.getX(0) - evt.getX(1)) / scale;
        float dy = (evt.getY(0) - evt.getY(1)) / scale;
        return (float) Math.sqrt((double) ((dx * dx) + (dy * dy)));
    }

    /* (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    public final synchronized void onDraw(Canvas canvas) {
        // isInEditMode keeps layout previews from loading maps.
        if (initialised && !isInEditMode()) {
            if (pinching) {
                // Pinch steps can leave scale out of range, so it is brought back before drawing.
                clampZoom();
            }
            // Zooms about the view centre, so the clip bounds become the scale-shifted map area: w
            // / 2 - w / 2 / scale from the left.
            canvas.scale(scale, scale, viewRect.size.width / 2, viewRect.size.height / 2);
            // A false result means nothing is visible, so tiles are skipped.
            final boolean required = canvas.getClipBounds(clipRect);
            offset.x = clipRect.left;
            offset.y = clipRect.top;
            final MapLayer c = centre;
            final MapRect r = viewRect;
            r.origin.x = (c.x - (r.size.width / 2));
            r.origin.y = (c.y - (r.size.height / 2));
            final MapRect cr = clipArea;
            final MapRect vr = viewRect;
            if (cr != vr) {
                MapLayer origin = vr.origin;
                int x = origin.x;
                int y = origin.y;
                MapSize size = vr.size;
                int w = size.width;
                int h = size.height;
                MapLayer origin2 = cr.origin;
                origin2.x = x;
                origin2.y = y;
                MapSize size2 = cr.size;
                size2.width = w;
                size2.height = h;
            }
            if (required) {
                drawTiles(clipArea, canvas);
            }
            final MapOverlayView ov = overlay;
            if (ov != null) {
                // The overlay gets the same object as offset, so later changes to offset reach it
                // without another assignment.
                ov.offset = viewRectAt(centre).origin;
                ov.scale = scale;
                ov.margin = offset;
                overlay.invalidate();
            }
        }
    }

    /* (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    public final void onSizeChanged(final int w, final int h, final int ow, final int oh) {
        // Zero sizes, as seen while a view is laid out or hidden, are ignored so viewRect keeps
        // its last size.
        if (w != 0 && h != 0) {
            final MapRect r = viewRect;
            r.size.width = w;
            r.size.height = h;
            // The clip offset of the canvas zoomed about the view's centre, as onDraw reads it back:
            // a centre set before the first draw (the route page's) is clamped to the map as drawn.
            offset.x = Math.round(w / 2f - w / 2f / scale);
            offset.y = Math.round(h / 2f - h / 2f / scale);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnTouchListener#onTouch(android.view.View, android.view.MotionEvent)
     */
    @Override
    public final boolean onTouch(final View view, final MotionEvent event) {

        int x, y, pointerCount;
        view.performClick();
        // Touch positions are divided by scale so drags and taps move the map in map units.
        x = (int) ((event.getX()) / scale);
        y = (int) ((event.getY()) / scale);
        pointerCount = event.getPointerCount();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                downPoint.x = x;
                downPoint.y = y;
                // A down resets pan state by copying the current centre as the drag start.
                downPoint.zoom = 0;
                final MapLayer s = startCentre;
                final MapLayer c = centre;
                s.x = c.x;
                s.y = c.y;
                s.zoom = c.zoom;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount > 1) {
                    float distance = getPinchDistance(event);
                    // The baseline doubles or halves once the spread passes a factor of 2 from it,
                    // so each step's ratio stays near 1.
                    if ((distance / 2.0f) > pinchDistance) {
                        pinchDistance *= 2.0f;
                    } else if ((2.0f * distance) < pinchDistance) {
                        pinchDistance /= 2.0f;
                    }
                    if (distance > 10.0f) {
                        // The scale changes by the square root of the spread ratio on every move;
                        // a spread of 150 against 100 multiplies it by about 1.22.
                        scale *= Math.sqrt ((double) (distance / pinchDistance));
                        if (clampZoom()) {
                            // When the scale was cut to fit the map, the current spread becomes
                            // the new baseline so the pinch restarts from there.
                            pinchDistance = distance;
                        }
                    }
                } else {
                    // Once a second finger has started a pinch, single-finger moves are ignored
                    // until the gesture ends.
                    if (!zooming) {
                        final int zoom = centre.zoom;
                        touchPoint.x = x;
                        touchPoint.y = y;
                        touchPoint.zoom = zoom;
                        MapLayer t = touchPoint;
                        t.x = x - downPoint.x;
                        t.y = y - downPoint.y;
                        // For example, with a 10-pixel slop a 15-pixel drag right sets centre x to
                        // its start minus 15, so the map follows the finger.
                        if (Math.abs(t.x) > touchSlop || Math.abs(t.y) > touchSlop) {
                            panning = true;
                            final MapLayer c1 = centre;
                            final MapLayer s1 = startCentre;
                            c1.x = s1.x;
                            c1.y = s1.y;
                            c1.zoom = s1.zoom;
                            c1.x -= t.x;
                            c1.y -= t.y;
                            updateCentre();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // A gesture end is reported only when something happened between the down and this
                // up.
                if (lastAction != MotionEvent.ACTION_DOWN) {
                    ((MapViewListener) host).onGestureEnd();
                }
                if (!panning && !pinching) {
                    MapRect vr = viewRectAt(centre);
                    ((MapViewListener) host).onTap(vr.origin.x + x + offset.x, vr.origin.y + y + offset.y, centre.zoom);
                }
                panning = false;
                zooming = false;
                pinching = false;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pinchDistance = getPinchDistance(event);
                // Spreads of 10 or less are too small to pinch with.
                if (pinchDistance > 10.0f) {
                    zooming = true;
                    pinching = true;
                    final int zoom = centre.zoom;
                    pinchCentre.x = (int) ((event.getX(0) + event.getX(1)) / scale / 2.0f);
                    pinchCentre.y = (int) ((event.getY(0) + event.getY(1)) / scale / 2.0f);
                    pinchCentre.zoom = zoom;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                ((MapViewListener) host).onGestureEnd();
                break;
        }
        // The second event of a gesture, unless it is the up, reports the gesture start.
        if (lastAction == MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_UP) {
            ((MapViewListener) host).onGestureStart();
        }
        // The raw action, pointer index bits included, is kept for the checks above.
        lastAction = event.getAction();
        this.postInvalidate();
        // Returning false passes the event on to the view's own onTouchEvent; attach makes the
        // view clickable, which keeps later events of the gesture arriving.
        return false;
    }

    /**
     * Centre the map around a point on the map.
     *
     * @param l
     *            the new centre point and zoom level.
     */
    public void setCentre(final MapLayer l) {
        // A null point leaves the view unchanged.
        if (l == null) {
            return;
        }
        // The values are copied into the existing centre, so a reference taken from getCentre
        // stays current.
        centre.x = l.x;
        centre.y = l.y;
        centre.zoom = l.zoom;
        updateCentre();
    }

    public void setOverlay(final MapOverlayView ov) {
        overlay = ov;
    }

    public void setPinchZoom(float scale) {
        // Sets the scale without clamping; clampZoom only runs during a pinch in onDraw.
        this.scale = scale;
    }
}
