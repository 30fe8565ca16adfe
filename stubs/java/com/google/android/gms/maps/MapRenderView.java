// Stand-in for the Google Maps SDK (not available here): the map view that SupportMapFragment shows.
// Draws the overlays of its GoogleMap on a plain background (Web Mercator projection around the
// camera target, no tiles) and turns taps, long presses and drags into the map's gestures.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.List;

final class MapRenderView extends View {
    private GoogleMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestures;
    private final RectF infoWindowRect = new RectF();

    MapRenderView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX(), e.getY());
                return true;
            }

            // A long press always becomes a map long click here, even on a draggable marker, where
            // the SDK's map would start dragging that marker instead.
            @Override
            public void onLongPress(MotionEvent e) {
                if (map != null) {
                    map.performMapLongClick(fromScreen(e.getX(), e.getY()));
                }
            }

            // Only a one-finger drag moves the camera here; pinch or double-tap zoom, rotation and
            // tilt gestures do nothing, while the SDK's map handles each of them when the matching
            // UiSettings flag allows it.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (map != null && map.getUiSettings().isScrollGesturesEnabled()) {
                    CameraPosition camera = map.getCameraPosition();
                    float cx = centreX() + dx;
                    float cy = centreY() + dy;
                    map.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                            fromScreen(cx, cy), camera.zoom, camera.tilt, camera.bearing)));
                }
                return true;
            }
        });
    }

    void setMap(GoogleMap map) {
        this.map = map;
        postInvalidate();
    }

    // ------------------------------------------------------------ projection (bearing and tilt ignored)

    private double worldSize() {
        return 256.0 * density * Math.pow(2.0, map.getCameraPosition().zoom);
    }

    private static double mercX(double lng) {
        return (lng + 180.0) / 360.0;
    }

    private static double mercY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0, Math.min(85.0, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    private float centreX() {
        int[] p = map.getPadding();
        return p[0] + (getWidth() - p[0] - p[2]) / 2f;
    }

    private float centreY() {
        int[] p = map.getPadding();
        return p[1] + (getHeight() - p[1] - p[3]) / 2f;
    }

    private float screenX(LatLng point) {
        double dx = mercX(point.longitude) - mercX(map.getCameraPosition().target.longitude);
        if (dx > 0.5) {
            dx -= 1.0;
        } else if (dx < -0.5) {
            dx += 1.0;
        }
        return (float) (centreX() + dx * worldSize());
    }

    private float screenY(LatLng point) {
        double dy = mercY(point.latitude) - mercY(map.getCameraPosition().target.latitude);
        return (float) (centreY() + dy * worldSize());
    }

    private LatLng fromScreen(float x, float y) {
        LatLng target = map.getCameraPosition().target;
        double mx = mercX(target.longitude) + (x - centreX()) / worldSize();
        double my = mercY(target.latitude) + (y - centreY()) / worldSize();
        double lng = mx * 360.0 - 180.0;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
        return new LatLng(lat, lng);
    }

    // ------------------------------------------------------------ gestures

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null) {
            return super.onTouchEvent(event);
        }
        return gestures.onTouchEvent(event);
    }

    private void onTap(float x, float y) {
        if (map == null) {
            return;
        }
        Marker open = map.getInfoWindowMarker();
        if (open != null && infoWindowRect.contains(x, y)) {
            map.performInfoWindowClick(open);
            return;
        }
        List<Marker> markers = map.getMarkers();
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isVisible() && markerBounds(marker).contains(x, y)) {
                map.performMarkerClick(marker);
                return;
            }
        }
        map.performMapClick(fromScreen(x, y));
    }

    // ------------------------------------------------------------ drawing

    private float[] iconSize(BitmapDescriptor icon) {
        if (icon != null && icon.getBitmap() != null) {
            return new float[]{icon.getBitmap().getWidth(), icon.getBitmap().getHeight()};
        }
        Drawable drawable = iconDrawable(icon);
        if (drawable != null && drawable.getIntrinsicWidth() > 0) {
            return new float[]{drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()};
        }
        return new float[]{22 * density, 36 * density};
    }

    private Drawable iconDrawable(BitmapDescriptor icon) {
        if (icon == null || icon.getResourceId() == 0) {
            return null;
        }
        try {
            return getContext().getResources().getDrawable(icon.getResourceId(), getContext().getTheme());
        } catch (RuntimeException e) {
            return null;
        }
    }

    private RectF markerBounds(Marker marker) {
        float[] size = iconSize(marker.getIcon());
        float left = screenX(marker.getPosition()) - marker.getAnchorU() * size[0];
        float top = screenY(marker.getPosition()) - marker.getAnchorV() * size[1];
        return new RectF(left, top, left + size[0], top + size[1]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            canvas.drawColor(Color.rgb(0xE5, 0xE3, 0xDF));
            return;
        }
        int type = map.getMapType();
        canvas.drawColor(type == GoogleMap.MAP_TYPE_SATELLITE || type == GoogleMap.MAP_TYPE_HYBRID
                ? Color.rgb(0x3B, 0x4A, 0x3A) : Color.rgb(0xE5, 0xE3, 0xDF));

        for (Circle circle : map.getCircles()) {
            if (!circle.isVisible()) {
                continue;
            }
            float cx = screenX(circle.getCenter());
            float cy = screenY(circle.getCenter());
            double metresPerPixel = 156543.03392 * Math.cos(Math.toRadians(circle.getCenter().latitude))
                    / Math.pow(2.0, map.getCameraPosition().zoom) / density;
            float r = (float) (circle.getRadius() / metresPerPixel);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(circle.getFillColor());
            canvas.drawCircle(cx, cy, r, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(circle.getStrokeWidth());
            paint.setColor(circle.getStrokeColor());
            canvas.drawCircle(cx, cy, r, paint);
        }

        for (Polyline polyline : map.getPolylines()) {
            List<LatLng> points = polyline.getPoints();
            if (!polyline.isVisible() || points.size() < 2) {
                continue;
            }
            Path path = new Path();
            path.moveTo(screenX(points.get(0)), screenY(points.get(0)));
            for (int i = 1; i < points.size(); i++) {
                path.lineTo(screenX(points.get(i)), screenY(points.get(i)));
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(polyline.getWidth());
            paint.setColor(polyline.getColor());
            canvas.drawPath(path, paint);
        }

        for (Marker marker : map.getMarkers()) {
            if (marker.isVisible()) {
                drawMarker(canvas, marker);
            }
        }

        infoWindowRect.setEmpty();
        Marker open = map.getInfoWindowMarker();
        if (open != null && !open.isRemoved()) {
            drawInfoWindow(canvas, open);
        }
    }

    private void drawMarker(Canvas canvas, Marker marker) {
        RectF bounds = markerBounds(marker);
        float pivotX = screenX(marker.getPosition());
        float pivotY = screenY(marker.getPosition());
        canvas.save();
        canvas.rotate(marker.getRotation(), pivotX, pivotY);
        BitmapDescriptor icon = marker.getIcon();
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        Drawable drawable = iconDrawable(icon);
        paint.setAlpha(255);
        if (bitmap != null && !bitmap.isRecycled()) {
            paint.setAlpha((int) (marker.getAlpha() * 255));
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
        } else if (drawable != null) {
            drawable.setBounds((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom);
            drawable.setAlpha((int) (marker.getAlpha() * 255));
            drawable.draw(canvas);
        } else {
            float hue = icon != null ? icon.getHue() : 0f;
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.HSVToColor(new float[]{hue, 0.85f, 0.9f}));
            float r = bounds.width() / 2f;
            float cx = bounds.centerX();
            float cy = bounds.top + r;
            canvas.drawCircle(cx, cy, r, paint);
            Path tip = new Path();
            tip.moveTo(cx - r * 0.7f, cy + r * 0.6f);
            tip.lineTo(cx + r * 0.7f, cy + r * 0.6f);
            tip.lineTo(cx, bounds.bottom);
            tip.close();
            canvas.drawPath(tip, paint);
            paint.setColor(Color.BLACK);
            canvas.drawCircle(cx, cy, r / 3f, paint);
        }
        canvas.restore();
    }

    private void drawInfoWindow(Canvas canvas, Marker marker) {
        String title = marker.getTitle() != null ? marker.getTitle() : "";
        String snippet = marker.getSnippet();
        paint.setTextSize(14 * density);
        float width = paint.measureText(title);
        if (snippet != null) {
            width = Math.max(width, paint.measureText(snippet));
        }
        float lineHeight = 18 * density;
        float pad = 8 * density;
        float height = lineHeight * (snippet != null ? 2 : 1) + 2 * pad;
        RectF bounds = markerBounds(marker);
        float cx = screenX(marker.getPosition());
        infoWindowRect.set(cx - width / 2 - pad, bounds.top - height - 4 * density, cx + width / 2 + pad,
                bounds.top - 4 * density);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(infoWindowRect, 4 * density, 4 * density, paint);
        paint.setColor(Color.BLACK);
        canvas.drawText(title, infoWindowRect.left + pad, infoWindowRect.top + pad + 14 * density, paint);
        if (snippet != null) {
            paint.setColor(Color.DKGRAY);
            canvas.drawText(snippet, infoWindowRect.left + pad, infoWindowRect.top + pad + lineHeight + 14 * density, paint);
        }
    }
}
