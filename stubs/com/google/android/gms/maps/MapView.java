// Stand-in for Google Play services' MapView (play-services-maps): the Google Play services app and
// Google's map servers are not on these machines, and maps of this era are not served. It draws its
// GoogleMap on a plain background (no tiles): polylines, the device location when enabled, markers
// and the open info window; a tap goes to the info window, a marker or the map, and a drag pans.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dp;
    private float downX;
    private float downY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setWillNotDraw(false);
        dp = getResources().getDisplayMetrics().density;
        paint.setTextSize(14 * dp);
    }

    /**
     * These lifecycle calls do nothing in this stub, while the real view needs onCreate and
     * onResume forwarded before it shows a map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public void onLowMemory() {
    }

    /**
     * Works when called from any thread here, while the real call must be made on the main thread;
     * the callback runs on the main thread in both.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(0xE8, 0xE6, 0xDF));
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (PolylineOptions line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Path path = new Path();
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            canvas.drawPath(path, paint);
        }
        paint.setStyle(Paint.Style.FILL);
        // Only a dot at the newest last-known fix is drawn; the real map also follows live updates
        // and shows a my-location button.
        Location here = map.myLocationEnabled ? deviceLocation() : null;
        if (here != null) {
            Point p = projection.toScreenLocation(new LatLng(here.getLatitude(), here.getLongitude()));
            paint.setColor(Color.rgb(0x42, 0x85, 0xF4));
            canvas.drawCircle(p.x, p.y, 8 * dp, paint);
        }
        Marker open = null;
        for (Marker marker : byZIndex()) {
            Rect bounds = markerBounds(marker, projection);
            Drawable icon = marker.getIcon() == null ? null : getContext().getDrawable(marker.getIcon().resourceId);
            if (icon != null) {
                icon.setBounds(bounds);
                icon.draw(canvas);
            } else {
                // With no icon, the default marker is a red oval here, not the real map's pin.
                paint.setColor(Color.rgb(0xEA, 0x43, 0x35));
                canvas.drawOval(new RectF(bounds), paint);
            }
            if (marker.isInfoWindowShown()) {
                open = marker;
            }
        }
        if (open != null) {
            RectF window = infoWindowBounds(open, projection);
            paint.setColor(Color.WHITE);
            canvas.drawRoundRect(window, 4 * dp, 4 * dp, paint);
            paint.setColor(Color.BLACK);
            float y = window.top + 8 * dp - paint.ascent();
            for (String line : infoWindowLines(open)) {
                canvas.drawText(line, window.left + 8 * dp, y, paint);
                y += lineHeight();
            }
        }
    }

    /**
     * Only one-finger drag and tap are handled; pinch and double-tap zoom, which the real map has,
     * are not.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (dragging || Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    LatLng target = map.getProjection().fromScreenLocation(new Point(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
                    map.moveCamera(CameraPosition.fromLatLngZoom(target, map.camera.zoom), GoogleMap.REASON_GESTURE);
                    dragging = true;
                    downX = event.getX();
                    downY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(Math.round(event.getX()), Math.round(event.getY()));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void tap(int x, int y) {
        Projection projection = map.getProjection();
        List<Marker> markers = byZIndex();
        Collections.reverse(markers);
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown() && infoWindowBounds(marker, projection).contains(x, y)) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
                return;
            }
        }
        for (Marker marker : markers) {
            if (markerBounds(marker, projection).contains(x, y)) {
                if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(marker)) {
                    map.moveCamera(CameraPosition.fromLatLngZoom(marker.getPosition(), map.camera.zoom), GoogleMap.REASON_GESTURE);
                    marker.showInfoWindow();
                }
                return;
            }
        }
        for (Marker marker : markers) {
            marker.hideInfoWindow();
        }
        if (map.mapClickListener != null) {
            map.mapClickListener.onMapClick(projection.fromScreenLocation(new Point(x, y)));
        }
    }

    private List<Marker> byZIndex() {
        List<Marker> markers = new ArrayList<>(map.markers);
        Collections.sort(markers, (a, b) -> Float.compare(a.getZIndex(), b.getZIndex()));
        return markers;
    }

    /** The marker's icon is anchored at the middle of its bottom edge, as the real map's default. */
    private Rect markerBounds(Marker marker, Projection projection) {
        Point p = projection.toScreenLocation(marker.getPosition());
        Drawable icon = marker.getIcon() == null ? null : getContext().getDrawable(marker.getIcon().resourceId);
        int w = icon != null && icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : Math.round(20 * dp);
        int h = icon != null && icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : Math.round(20 * dp);
        return new Rect(p.x - w / 2, p.y - h, p.x + w - w / 2, p.y);
    }

    private RectF infoWindowBounds(Marker marker, Projection projection) {
        Rect anchor = markerBounds(marker, projection);
        float width = 0;
        List<String> lines = infoWindowLines(marker);
        for (String line : lines) {
            width = Math.max(width, paint.measureText(line));
        }
        width += 16 * dp;
        float height = lines.size() * lineHeight() + 16 * dp;
        return new RectF(anchor.exactCenterX() - width / 2, anchor.top - height, anchor.exactCenterX() + width / 2, anchor.top);
    }

    private float lineHeight() {
        return Math.max(paint.getFontSpacing(), paint.getTextSize() * 1.2f);
    }

    private static List<String> infoWindowLines(Marker marker) {
        List<String> lines = new ArrayList<>();
        if (marker.getTitle() != null) {
            lines.add(marker.getTitle());
        }
        if (marker.getSnippet() != null) {
            lines.add(marker.getSnippet());
        }
        return lines;
    }

    private Location deviceLocation() {
        LocationManager lm = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : lm.getProviders(true)) {
                Location l = lm.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getElapsedRealtimeNanos() > best.getElapsedRealtimeNanos())) {
                    best = l;
                }
            }
        } catch (SecurityException e) {
            return null;
        }
        return best;
    }
}
