/*
 * A sticker that carries an image path, an alpha in Drawable's 0..255 range, an optional photo
 * filter and a locked flag, and that can round-trip through JSON. toString writes these fields
 * plus the nine matrix values. The JSONObject constructor reads the same keys back and applies the
 * matrix through the superclass. Each constructor pushes alpha onto the drawable, so what is drawn
 * matches the field.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.lanlador.animbackgroundchanger.BaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class FilterSticker extends com.xiaopo.flying.sticker.d {
    private String imagePath = "";
    /**
     * Defaults to fully opaque, which is the value the first constructor applies.
     */
    private int alpha = 255;
    private com.zomato.photofilters.imageprocessors.a filter;
    private boolean locked = false;

    public FilterSticker(Drawable drawable, String imagePath) {
        super(drawable);
        this.imagePath = imagePath;
        drawable.setAlpha(alpha);
    }

    public FilterSticker(Drawable drawable, String imagePath, int alpha, com.zomato.photofilters.imageprocessors.a filter, boolean isLocked) {
        super(drawable);
        this.imagePath = imagePath;
        this.alpha = alpha;
        this.filter = filter;
        this.locked = isLocked;
        drawable.setAlpha(alpha);
    }

    /**
     * Keys are read in order. A missing key or bad value stops parsing at that point: fields
     * already set are kept, and the drawable alpha and matrix steps are skipped.
     */
    public FilterSticker(Drawable drawable, JSONObject json) {
        super(drawable);
        try {
            this.imagePath = json.getString("imagemap");
            this.alpha = json.getInt("_transparany");
            this.locked = json.getBoolean("isLocked");
            String filterName = json.getString("filter");
            // An empty name means no filter, which matches toString writing "" when filter is
            // null.
            filter = TextUtils.isEmpty(filterName) ? null : new com.zomato.photofilters.imageprocessors.a(filterName);
            // A Matrix holds 3x3 = 9 values. A shorter array leaves the remaining values at 0, and
            // a longer one throws and is swallowed below.
            float[] values = new float[9];
            JSONArray jsonArray = json.getJSONArray("matrixvalue");
            for (int i = 0; i < jsonArray.length(); i++) {
                values[i] = (float) jsonArray.getDouble(i);
            }
            drawable.setAlpha(alpha);
            Matrix matrix = new Matrix();
            matrix.setValues(values);
            a(matrix);
        } catch (Exception e) {
        }
    }

    public String getImagePath() {
        return this.imagePath;
    }

    /**
     * Keeps the field and e().setAlpha in step. getAlpha reads the field, not the drawable.
     */
    public void setAlpha2(int alpha) {
        this.alpha = alpha;
        e().setAlpha(this.alpha);
    }

    public int getAlpha() {
        return this.alpha;
    }

    public com.zomato.photofilters.imageprocessors.a getFilter() {
        return this.filter;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Produces the JSON that the JSONObject constructor parses. "hori" and "vert" are written, but
     * that constructor does not read them. On failure the error is logged and whatever was put so
     * far is returned.
     */
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("imagemap", getImagePath());
            json.put("_transparany", getAlpha());
            json.put("isLocked", locked);
            json.put("filter", filter == null ? "" : filter.a());
            json.put("hori", i());
            json.put("vert", j());
            float[] values = new float[9];
            k().getValues(values);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < values.length; i++) {
                // Values are stored as doubles, and the constructor casts each one back to float.
                jsonArray.put(i, (double) values[i]);
            }
            json.put("matrixvalue", jsonArray);
        } catch (Exception e) {
            BaseActivity.log("ERROE", "" + e);
        }
        return json.toString();
    }
}
