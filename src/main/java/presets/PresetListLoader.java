package presets;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The presets the web app saved: a JSON array under "presets" in the "solbezo" preferences.
 */
public class PresetListLoader {
    private final Context context;

    public PresetListLoader(Context context) {
        this.context = context;
    }

    /** One JSON text per preset; empty when none are saved. */
    public ArrayList<String> getPresetDetails() {
        ArrayList<String> presets = new ArrayList<>();
        String saved = context.getSharedPreferences("solbezo", Context.MODE_PRIVATE).getString("presets", "[]");
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                presets.add(array.getJSONObject(i).toString());
            }
        } catch (JSONException e) {
            Log.e("PresetListLoader", "Saved presets are not a JSON array of objects", e);
        }
        return presets;
    }
}
