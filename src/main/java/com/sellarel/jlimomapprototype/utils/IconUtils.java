package com.sellarel.jlimomapprototype.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sellarel.jlimomapprototype.R;
import com.sellarel.jlimomapprototype.utils.database.DbProvider;

import java.io.File;

/**
 * The company's icons, as the launcher downloaded them, and the app's own icons in the company
 * colour.
 */
public class IconUtils {

    public enum ScaleMode {
        EXACTLY, BY_HEIGHT
    }

    /**
     * The company's own icons, by the name the launcher downloads them under.
     */
    public enum CompIconType {
        ACCOUNT_ICON("account_icon.png"),
        LEFT_SIDE_TOOLBAR_ICON("left_side_toolbar_icon.png"),
        TOOLBAR_ICON("toolbar_icon.png"),
        MENU_ICON("menu_icon.png");

        final String fileName;

        CompIconType(String fileName) {
            this.fileName = fileName;
        }
    }

    /**
     * The company's icon of that type, or null when the company has none.
     */
    public static Bitmap getCompIconByType(Context context, CompIconType type) {
        return loadIcon(context, type.fileName);
    }

    public enum ButtonIconPlace {
        LEFT
    }


    /**
     * The downloaded icon as it is, or null when it was not downloaded.
     */
    public static Bitmap loadIcon(Context context, String name) {
        File file = new DbProvider(context).getIconFile(name);
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }

    /**
     * Puts the icon (else the downloaded icon of that name), sizePx square, left of the text (the
     * one place there is); with neither the text stands alone.
     */
    public static void setTextViewIcon(Context context, TextView textView, String iconName, Bitmap icon, int sizePx, ButtonIconPlace place) {
        Bitmap bitmap = icon != null ? icon : loadIcon(context, iconName);
        Drawable drawable = null;
        if (bitmap != null) {
            drawable = new BitmapDrawable(context.getResources(), bitmap);
            drawable.setBounds(0, 0, sizePx, sizePx);
        }
        textView.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * The downloaded icon scaled to width x height (BY_HEIGHT: to height, keeping its proportions),
     * or null when it was not downloaded.
     */
    public static Bitmap loadIcon(Context context, String name, int width, int height, ScaleMode scaleMode) {
        File file = new DbProvider(context).getIconFile(name);
        Bitmap icon = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (icon != null && scaleMode == ScaleMode.BY_HEIGHT) {
            width = Math.max(1, icon.getWidth() * height / icon.getHeight());
        }
        return icon != null ? Bitmap.createScaledBitmap(icon, width, height, true) : null;
    }

    /**
     * The downloaded icon, sizePx high, or null when it was not downloaded.
     */
    public static Bitmap loadIcon(Context context, String name, int sizePx) {
        return loadIcon(context, name, sizePx, sizePx, ScaleMode.BY_HEIGHT);
    }

    /**
     * The downloaded icon in the company colour; the placeholder when it was not downloaded.
     */
    public static Drawable recolorIcon(Context context, String name) {
        Bitmap bitmap = loadIcon(context, name);
        if (bitmap == null) {
            return recolorIcon(context, R.drawable.icon_placeholder);
        }
        Drawable icon = new BitmapDrawable(context.getResources(), bitmap);
        icon.setTint(ContextCompat.getColor(context, R.color.company_primary));
        return icon;
    }

    public static Drawable recolorIcon(Context context, int drawableRes) {
        Drawable icon = ContextCompat.getDrawable(context, drawableRes).mutate();
        icon.setTint(ContextCompat.getColor(context, R.color.company_primary));
        return icon;
    }

    /**
     * The company's downloaded icon of the type, or null when it was not downloaded (the launcher
     * downloads the icons of the app's company only).
     */
    public static Bitmap getCompIconByType(Context context, CompIconType type, String compId) {
        return getCompIconByType(context, type);
    }

    /**
     * As above, sizeDp high (the size in dp, as the payment row passes it).
     */
    public static Bitmap getCompIconByType(Context context, CompIconType type, String compId, int sizeDp) {
        return loadIcon(context, type.fileName, (int) DisplayUtils.dp2pixel(context, sizeDp));
    }

    /**
     * The downloaded icon in the company colour, sizePx square; the placeholder when it was not
     * downloaded.
     */
    public static Drawable recolorSquareIconWithSize(Context context, String name, int sizePx) {
        Bitmap icon = recolorIconBitmap(context, name);
        if (icon == null) {
            return recolorIcon(context, R.drawable.icon_placeholder);
        }
        return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(icon, sizePx, sizePx, true));
    }

    /**
     * The downloaded icon in the company colour, or null when it was not downloaded.
     */
    public static Bitmap recolorIconBitmap(Context context, String name) {
        Bitmap icon = loadIcon(context, name);
        if (icon == null) {
            return null;
        }
        Bitmap recolored = icon.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(recolored);
        Paint paint = new Paint();
        paint.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.company_primary), PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(icon, 0, 0, paint);
        return recolored;
    }
}
