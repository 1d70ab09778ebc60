/*
 * Gson fills tray with Tray entries, and the same class serves both tray answers, so which entry
 * fields are set varies.
 */
package inst.savestoryig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Answer of feed/reels_tray/ and highlights/{pk}/highlights_tray.
 */
public class ModelTray {
    @SerializedName("tray")
    private List<Tray> tray;

    public List<Tray> getTray() {
        return tray;
    }
}
