/*
 * Turns question HTML into a Spanned and loads its images from the app's private files, under the
 * folder of the subject in currentSubject. Before parsing, every br tag is rewritten in one form,
 * so "<br>", "</BR>" and "<br />" all become "<BR/>".
 */
package com.welvobex.app.zcksdq;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.welvobex.app.zcksdq.subject.model.SubjectItem;

public class HTML {

  /**
   * Read by the image getter while Html.fromHtml runs, so it must be set before fromHtml is
   * called; while it is null, no image is loaded.
   */
  public static SubjectItem currentSubject = null;

  public static Spanned fromHtml(final Context context, String source) {
    source = source.replaceAll("(?i)</?\\s*br\\s*/?>", "<BR/>");
    Html.ImageGetter imageGetter = new Html.ImageGetter() {
      @Override
      public Drawable getDrawable(String source) {
        if (currentSubject == null) {
          return null;
        }
        // Backslash paths become slash paths and are lowercased, so "Img\A.PNG" resolves to
        // "<filesDir>/<subject id>/img/a.png".
        source = source.replaceAll("\\\\", "/");
        String path = context.getFilesDir().getAbsolutePath() + "/" + currentSubject.id + "/" + source.toLowerCase();
        Drawable drawable = Drawable.createFromPath(path);
        if (drawable != null) {
          Resources resources = context.getApplicationContext().getResources();
          DisplayMetrics metrics = resources.getDisplayMetrics();
          // The density is applied twice, once here and once by the DIP conversion: at density 2,
          // a 100-pixel-wide image is bounded at 100*2*2 = 400 pixels.
          drawable.setBounds(0, 0,
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawable.getMinimumWidth() * metrics.density, metrics),
              (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, drawable.getMinimumHeight() * metrics.density, metrics));
        }
        return drawable;
      }
    };
    return Html.fromHtml(source, imageGetter, null);
  }

}
