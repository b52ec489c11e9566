package calories;

import com.solbezo.shared.PresetDetails;

import health.PersonalDetails;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Estimates the calories of a workout for a person. Active calories are MET x weight (kg) x hours
 * of work; inactive calories are the basal rate (BMR / 24) over the whole workout.
 */
public class CalorieCalculator {
    /** MET values at low, medium and high intensity for the app's own activity ids. */
    private static final Map<String, double[]> METS = new HashMap<>();
    /** For every other activity. */
    private static final double[] DEFAULT_METS = {3.5, 5.0, 8.0};

    static {
        METS.put("Arc_Trainer", new double[] {4.0, 5.0, 7.5});
        METS.put("Barre", new double[] {3.0, 3.5, 4.5});
        METS.put("Bootcamp", new double[] {5.0, 6.5, 8.0});
        METS.put("Calisthenics", new double[] {3.5, 3.8, 8.0});
        METS.put("Climbing_Stairs", new double[] {4.0, 8.8, 10.0});
        METS.put("Core_Strength_Training", new double[] {3.0, 3.8, 5.0});
        METS.put("Crossfit", new double[] {5.0, 6.0, 8.0});
        METS.put("Cycling", new double[] {4.0, 6.8, 10.0});
        METS.put("Dancing", new double[] {3.0, 5.0, 7.3});
        METS.put("Group_Workout", new double[] {4.0, 5.5, 7.5});
        METS.put("HIIT", new double[] {6.0, 8.0, 10.0});
        METS.put("Interval_Training", new double[] {5.0, 7.0, 9.0});
        METS.put("Meditation", new double[] {1.0, 1.0, 1.3});
        METS.put("Pilates", new double[] {2.8, 3.0, 4.0});
        METS.put("Rowing_Machine", new double[] {4.8, 7.0, 8.5});
        METS.put("Step_Machine", new double[] {5.0, 7.0, 9.0});
        METS.put("Zumba", new double[] {4.5, 6.5, 8.0});
    }

    /**
     * @return the active and the inactive calories of the workout, as whole numbers in text
     */
    public String[] estimateCalories(JSONObject workout, JSONObject personal) {
        PresetDetails details = new PresetDetails(workout);
        PersonalDetails person = new PersonalDetails(personal);

        double[] mets = METS.containsKey(details.getmActivityType()) ? METS.get(details.getmActivityType()) : DEFAULT_METS;
        double met;
        switch (details.getmIntensity()) {
            case "low":
                met = mets[0];
                break;
            case "high":
                met = mets[2];
                break;
            default:
                met = mets[1];
                break;
        }
        double workHours = details.getmRounds() * details.getWorkTime() / 3600.0;
        double totalHours = details.getTotalTime() / 3600.0;

        long active = Math.round(met * person.getWeight() * workHours);
        long inactive = Math.round(person.getBmr() / 24 * totalHours);
        return new String[] {String.valueOf(active), String.valueOf(inactive)};
    }

    /** Basal metabolic rate in kcal per day. */
    public long computeBmr(JSONObject personal) {
        return Math.round(new PersonalDetails(personal).getBmr());
    }
}
