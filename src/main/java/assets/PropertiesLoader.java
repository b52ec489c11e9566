/*
 * Reads a properties asset through the Context's AssetManager into a new Properties object. A
 * failure to open or read the asset is logged rather than thrown, so callers always get a
 * Properties back, empty when the open failed.
 */
package assets;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * Loads a .properties file from the app's assets. A missing file gives empty properties.
 */
public class PropertiesLoader {
    private final Context context;

    public PropertiesLoader(Context context) {
        this.context = context;
    }

    public Properties load(String assetPath) {
        Properties properties = new Properties();
        try (InputStream in = context.getAssets().open(assetPath)) {
            // Decoding through a UTF-8 reader keeps non-Latin phrases intact, where the
            // InputStream overload would read ISO-8859-1.
            properties.load(new InputStreamReader(in, "UTF-8"));
        } catch (IOException e) {
            Log.e("PropertiesLoader", "Could not load " + assetPath, e);
        }
        return properties;
    }
}
