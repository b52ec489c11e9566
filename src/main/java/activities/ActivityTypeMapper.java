package activities;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the app's activity ids into Google Fit activity names. The app's own capitalised ids are
 * mapped; every other id already is a Google Fit name and passes through.
 */
public class ActivityTypeMapper {
    private static final Map<String, String> FIT_ACTIVITIES = new HashMap<>();

    static {
        FIT_ACTIVITIES.put("Arc_Trainer", "elliptical");
        FIT_ACTIVITIES.put("Barre", "pilates");
        FIT_ACTIVITIES.put("Bootcamp", "circuit_training");
        FIT_ACTIVITIES.put("Calisthenics", "calisthenics");
        FIT_ACTIVITIES.put("Climbing_Stairs", "stair_climbing");
        FIT_ACTIVITIES.put("Core_Strength_Training", "strength_training");
        FIT_ACTIVITIES.put("Crossfit", "crossfit");
        FIT_ACTIVITIES.put("Cycling", "biking");
        FIT_ACTIVITIES.put("Dancing", "dancing");
        FIT_ACTIVITIES.put("Group_Workout", "aerobics");
        FIT_ACTIVITIES.put("HIIT", "high_intensity_interval_training");
        FIT_ACTIVITIES.put("Interval_Training", "interval_training");
        FIT_ACTIVITIES.put("Meditation", "meditation");
        FIT_ACTIVITIES.put("Pilates", "pilates");
        FIT_ACTIVITIES.put("Rowing_Machine", "rowing.machine");
        FIT_ACTIVITIES.put("Step_Machine", "stair_climbing.machine");
        FIT_ACTIVITIES.put("Zumba", "zumba");
    }

    public static String toGoogleFitActivity(String activityId) {
        String fitActivity = FIT_ACTIVITIES.get(activityId);
        return fitActivity != null ? fitActivity : activityId;
    }
}
