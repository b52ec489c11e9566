package health;

import org.json.JSONObject;

/**
 * A person's details as the web app saves them: weight in kg, height in cm, age in years and
 * gender ("male" or "female"). The basal metabolic rate is worked out once, here, with the
 * Mifflin-St Jeor equation.
 */
public class PersonalDetails {
    private final float weight;
    private final float height;
    private final float bmr;

    public PersonalDetails(JSONObject details) {
        weight = (float) details.optDouble("weight", 0);
        height = (float) details.optDouble("height", 0);
        int age = details.optInt("age", 0);
        boolean male = "male".equalsIgnoreCase(details.optString("gender"));
        bmr = 10 * weight + 6.25f * height - 5 * age + (male ? 5 : -161);
    }

    /** Weight in kg. */
    public float getWeight() {
        return weight;
    }

    /** Height in cm. */
    public float getHeight() {
        return height;
    }

    /** Basal metabolic rate in kcal per day. */
    public float getBmr() {
        return bmr;
    }
}
