/*
 * Holds the reader settings and keeps the font size between 50 and 250. The settings round-trip
 * through a JSON string with the keys theme, fontSize and brightness.
 */
package br.com.brisatia.ubookapp.model;

import br.com.brisatia.ubookapp.enums.ReaderThemeEnum;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The e-book reader's settings: theme, font size (percent of the engine's default) and screen
 * brightness (0..1, negative when never set). Kept as JSON through ReaderSettingsUtil. A Java bean
 * because callers use both forms (fontSizeByEngine and getFontSizeByEngine()).
 */
public class ReaderSettings {
    public static final int FONT_SIZE_DEFAULT = 100;
    public static final int FONT_SIZE_MIN = 50;
    public static final int FONT_SIZE_MAX = 250;
    public static final int FONT_SIZE_STEP = 10;

    private ReaderThemeEnum theme;
    private int fontSize = FONT_SIZE_DEFAULT;
    /**
     * A value of -1 marks the brightness as unset; hasSetBrightness is true from 0 upward.
     */
    private float brightness = -1f;

    public static ReaderSettings newInstance() {
        return new ReaderSettings();
    }

    public ReaderThemeEnum getTheme() {
        return theme;
    }

    public void setTheme(ReaderThemeEnum theme) {
        this.theme = theme;
    }

    public int getFontSize() {
        return fontSize;
    }

    public void setFontSize(int fontSize) {
        // Out-of-range values are clamped, not rejected: 300 becomes 250 and 20 becomes 50.
        this.fontSize = Math.max(FONT_SIZE_MIN, Math.min(FONT_SIZE_MAX, fontSize));
    }

    public void fontSizeUp() {
        // Steps of 10 stop at the bounds: 245 goes to 250, and 250 stays at 250.
        setFontSize(fontSize + FONT_SIZE_STEP);
    }

    public void fontSizeDown() {
        setFontSize(fontSize - FONT_SIZE_STEP);
    }

    /** The font size as the reading engines take it: a percentage of their default size. */
    public int getFontSizeByEngine() {
        return fontSize;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public boolean hasSetBrightness() {
        // A NaN brightness also counts as unset, because the comparison is false.
        return brightness >= 0f;
    }

    public String toJson() {
        try {
            // A null theme is written as an empty string. A NaN or infinite brightness makes put
            // throw, and that reaches the caller as IllegalStateException.
            return new JSONObject()
                    .put("theme", theme == null ? "" : theme.toString())
                    .put("fontSize", fontSize)
                    .put("brightness", (double) brightness)
                    .toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Settings from toJson's text; null when the text is empty or not such JSON. */
    public static ReaderSettings fromJson(String json) {
        if (json == null || json.isEmpty()) return null;
        try {
            JSONObject value = new JSONObject(json);
            ReaderSettings settings = new ReaderSettings();
            // Missing keys fall back to defaults. With no theme key, an empty string goes to
            // fromValue; with no fontSize, the size is 100; with no brightness, it is -1.
            settings.theme = ReaderThemeEnum.Companion.fromValue(value.optString("theme", ""));
            // This goes through the setter, so a stored size that is out of range is clamped.
            settings.setFontSize(value.optInt("fontSize", FONT_SIZE_DEFAULT));
            settings.brightness = (float) value.optDouble("brightness", -1.0);
            return settings;
        } catch (JSONException e) {
            // Malformed text, or text that is not a JSON object, gives null rather than default
            // settings.
            return null;
        }
    }
}
