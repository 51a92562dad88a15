/*
 * Glide request callback that, once a drawable has loaded, tints it with a lighting filter in the
 * drawer's icon colour and puts it on the held image view. The drawer supplies both the context
 * and the colour resource, and the tinted flag picks which colour.
 */
package app.drawer;

import android.content.Context;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;

import uk.co.teldera.isubway.drawer.MXDrawerLayout;

public final class ImageLoadListener implements com.bumptech.glide.request.RequestListener {
    public final ImageView imageView;
    public final boolean tinted;
    public final MXDrawerLayout drawer;

    public ImageLoadListener(MXDrawerLayout drawer, boolean tinted, ImageView imageView, DrawerRow row) {
        this.drawer = drawer;
        this.tinted = tinted;
        this.imageView = imageView;
    }

    @Override
    public boolean onResourceReady(Object resource, Object obj, com.bumptech.glide.request.target.Target target, DataSource dataSource, boolean isFirstResource) {
        Drawable myidrawable = (Drawable) resource;
        ImageView kastrol = this.imageView;
        MXDrawerLayout drawerLayout = this.drawer;
        boolean coloered = this.tinted;
        try {
            Context context;
            int color;
            LightingColorFilter dantist;
            // Both branches take the same steps; getIconColourFor receives the tinted flag either
            // way, true here and false below.
            if (coloered) {
                context = drawerLayout.getContext();
                color = MXDrawerLayout.getIconColourFor(drawerLayout, coloered);
                // With the colour as both multiply and add term, each channel becomes src*c/255 +
                // c, clamped to 255: for c=128, a source of 0 gives 128 and a source of 255 gives
                // 256, clamped to 255.
                dantist = new LightingColorFilter(androidx.core.content.ContextCompat.getColor(context, color),
                        androidx.core.content.ContextCompat.getColor(context, color));
                myidrawable.setColorFilter(dantist);
                kastrol.setImageDrawable(myidrawable);
            } else {
                context = drawerLayout.getContext();
                color = MXDrawerLayout.getIconColourFor(drawerLayout, false);
                dantist = new LightingColorFilter(androidx.core.content.ContextCompat.getColor(context, color),
                        androidx.core.content.ContextCompat.getColor(context, color));
                myidrawable.setColorFilter(dantist);
                kastrol.setImageDrawable(myidrawable);
            }
        } catch (Exception e) {
            // Any failure while tinting is printed and swallowed, and the callback still returns
            // false.
            e.printStackTrace();
        }
        // Returning false lets Glide go on and deliver the resource to its target as well.
        return false;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object obj, com.bumptech.glide.request.target.Target target, boolean isFirstResource) {
        return false;
    }
}
