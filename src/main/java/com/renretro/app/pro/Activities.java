/*
 * Holds the fixed catalogue of activity types and looks entries up by their numeric id. The array
 * order is the order ActivityListActivity shows them, which is why the ids run out of sequence and
 * id 7 sits last. The id, not the position, is what moves around: it travels in the "activity_id"
 * extra, is stored in the workouts table's activity_id column and is matched by CaloriesHandler's
 * switch. Lookups are linear scans, and hasGps and isOutdoor read the two boolean flags of the
 * entry that getByID returns.
 */
package com.renretro.app.pro;

public class Activities {

    /**
     * Shared mutable static array in which each entry takes an id, a title, an icon resource and
     * two flags. Ids must stay unique and stable: getByID returns the first match, so a duplicate
     * id hides every later entry, and renumbering would change what saved workouts refer to. Icons
     * may be shared; Yoga reuses the meditation icon and Badminton the speedminton one. Ids 1 to 6
     * select CaloriesHandler's running, cycling, walking and hiking formulas, and every other id
     * uses its general formula.
     */
    public static Activity[] list = new Activity[] {
            new Activity(1, "Running", R.drawable.activity_running, true, true),
            new Activity(3, "Walking", R.drawable.activity_walking, true, true),
            new Activity(2, "Cycling, sport", R.drawable.activity_cycling_sport, true, true),
            new Activity(4, "Cycling, transport", R.drawable.activity_cycling_transport, true, true),
            new Activity(6, "Mountain biking", R.drawable.activity_mountain_biking, true, true),
            new Activity(5, "Hiking", R.drawable.activity_hiking, true, true),
            new Activity(8, "Boxing", R.drawable.activity_boxing, true, true),
            new Activity(9, "Meditation", R.drawable.activity_meditation, false, false),
            new Activity(10, "Fencing", R.drawable.activity_fencing, false, false),
            new Activity(11, "Treadmill", R.drawable.activity_treadmill, false, false),
            new Activity(12, "Ergometer", R.drawable.activity_ergometer, false, false),
            new Activity(13, "Elliptical", R.drawable.activity_elliptical, false, false),
            new Activity(14, "Spinning", R.drawable.activity_spinning, false, false),
            new Activity(15, "Squash", R.drawable.activity_squash, false, false),
            new Activity(16, "Yoga", R.drawable.activity_meditation, false, false),
            new Activity(17, "Aerobics", R.drawable.activity_aerobics, false, false),
            new Activity(18, "Martial Arts", R.drawable.activity_martial_arts, false, false),
            new Activity(19, "Pilates", R.drawable.activity_pilates, false, false),
            new Activity(20, "Gymnastics", R.drawable.activity_gymnastics, false, false),
            new Activity(21, "Dancing", R.drawable.activity_dancing, false, false),
            new Activity(22, "Strength Training", R.drawable.activity_strength_training, false, false),
            new Activity(23, "Table Tennis", R.drawable.activity_table_tennis, false, false),
            new Activity(24, "Handball", R.drawable.activity_handball, false, false),
            new Activity(25, "Climbing stairs", R.drawable.activity_climbing_stairs, false, false),
            new Activity(26, "Scuba diving", R.drawable.activity_scuba_diving, true, true),
            new Activity(27, "Orienteering", R.drawable.activity_orienteering, true, true),
            new Activity(28, "Roller skating", R.drawable.activity_roller_skating, true, true),
            new Activity(29, "Nordic Walking", R.drawable.activity_nordic_walking, true, true),
            new Activity(30, "Polo", R.drawable.activity_polo, true, true),
            new Activity(31, "Handbike", R.drawable.activity_handbike, true, true),
                new Activity(32, "Cricket", R.drawable.activity_cricket, true, true),
                new Activity(33, "Skateboarding", R.drawable.activity_skateboarding, true, true),
                new Activity(34, "Rowing", R.drawable.activity_rowing, true, true),
                new Activity(35, "Swimming", R.drawable.activity_swimming, true, true),
                new Activity(36, "Skiing, cross country", R.drawable.activity_cross_country_skiing, true, true),
                new Activity(37, "Skiing, downhill", R.drawable.activity_downhill_skiing, true, true),
                new Activity(38, "Skiing", R.drawable.activity_skiing, true, true),
                new Activity(39, "Snowboarding", R.drawable.activity_snowboarding, true, true),
                new Activity(40, "Ice Skating", R.drawable.activity_ice_skating, true, true),
                new Activity(41, "Ice Hockey", R.drawable.activity_ice_hockey, true, true),
                new Activity(42, "Golfing", R.drawable.activity_golfing, true, true),
                new Activity(43, "Climbing", R.drawable.activity_climbing, true, true),
                new Activity(44, "Tennis", R.drawable.activity_tennis, true, true),
                new Activity(45, "Badminton", R.drawable.activity_speedminton, true, true),
                new Activity(46, "Speedminton", R.drawable.activity_speedminton, true, true),
                new Activity(47, "Curling", R.drawable.activity_curling, true, true),
                new Activity(48, "Basketball", R.drawable.activity_basketball, true, true),
                new Activity(49, "Football, American", R.drawable.activity_football_rugby, true, true),
                new Activity(50, "Football, rugby", R.drawable.activity_football_rugby, true, true),
                new Activity(51, "Football, soccer", R.drawable.activity_football_soccer, true, true),
                new Activity(52, "Baseball", R.drawable.activity_baseball, true, true),
                new Activity(53, "Sailing", R.drawable.activity_sailing, true, true),
                new Activity(54, "Paragliding", R.drawable.activity_paragliding, true, true),
                new Activity(55, "Windsurfing", R.drawable.activity_windsurfing, true, true),
                new Activity(56, "Biathlon", R.drawable.activity_biathlon, true, true),
                new Activity(57, "Surfing", R.drawable.activity_surfing, true, true),
                new Activity(58, "Kayaking", R.drawable.activity_kayaking, true, true),
                new Activity(59, "Diving", R.drawable.activity_diving, true, true),
                new Activity(60, "Volleyball", R.drawable.activity_volleyball, true, true),
            new Activity(7, "Other", R.drawable.activity_other, true, true),
    };

    /**
     * Scans the given array front to back and returns the first entry whose id equals the
     * argument, so the cost grows with the array length. It returns null when nothing matches,
     * including for an empty array. For example, looking up id 7 walks every entry of list before
     * it reaches "Other" at the end.
     */
    public static Activity getByID(Activity[] list, int id) {
        for (Activity item : list) {
            if (item.getId() == id) {
                return item;
            }
        }

        return null;
    }

    /**
     * Same lookup, run against the built-in list.
     */
    public static Activity getByID(int id) {
        return getByID(list, id);
    }

    /**
     * Looks the id up in list and returns that entry's hasGps flag. The id is expected to be one
     * of the catalogue's ids, because the lookup result is used without a null check.
     */
    public static boolean hasGps(int id) {
        Activity activity = getByID(id);
        return activity.hasGps();
    }

    /**
     * Same lookup as hasGps, but returns the entry's isOutdoor flag.
     */
    public static boolean isOutdoor(int id) {
        Activity activity = getByID(id);
        return activity.isOutdoor();
    }
}
