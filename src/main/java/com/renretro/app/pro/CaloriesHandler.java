package com.renretro.app.pro;

/**
 * Rough calorie estimates; any missing user data is replaced by population averages.
 */
public class CaloriesHandler {
	private static final int AVG_AGE = 30;
	private static final int AVG_HEART_RATE = 133;  // average heart rate in bpm
	private static final int AVG_HUMAN_WEIGHT = 70; // in kg
	private static final int AVG_MALE_WEIGHT = 75;  // in kg
	private static final int AVG_FEMALE_WEIGHT = 65; // in kg
	private static final int AVG_BICYCLE_WEIGHT = 12; // in kg (25-30 lb)

	/**
	 * Calculates burned calories for determined workout
	 * @param workout
	 * @param user
	 * @return calculated burned calories
	 */
	public static int calculateBurnedCalories(Workout workout, User user) {
		int burnedCalories;

		// Only ids 1 to 6 have distance or speed formulas; every other activity, GPS or not, uses
		// the duration and heart-rate formula.
		switch (workout.getActivityID()) {
			case 1: // Running
				burnedCalories = CaloriesHandler.calculateRunning(workout, user);
			break;

			case 2: // Cycling, sport
			case 4: // Cycling, transport
			case 6: // Mountain biking
				burnedCalories = CaloriesHandler.calculateCycling(workout, user);
			break;

			case 3: // Walking
				burnedCalories = CaloriesHandler.calculateWalking(workout, user);
			break;

			case 5: // Hiking
				burnedCalories = CaloriesHandler.calculateHiking(workout, user);
			break;

			default: // general method
				burnedCalories = CaloriesHandler.calculateGeneral(workout, user);
		}

		return burnedCalories;
	}

	/**
	 * Calculates burned calories for running workout
	 * @param workout
	 * @param user
	 * @return calculated burned calories
	 */
	public static int calculateRunning(Workout workout, User user) {
		float userWeight = getWeight(user);
		int distance = workout.getDistance(); // running distance in meters
		// 1609 m per mile; for example 5000 m at 70 kg gives 1.65 × 70 × 3.108 ≈ 359 kcal.
		double miles = (distance / 1609.0);   // running distance in miles
		double burnedCalories = 1.65 * userWeight * miles;
		return (int)Math.round(burnedCalories);
	}

	/**
	 * Calculates burned calories for walking workout
	 * @param workout
	 * @param user
	 * @return calculated burned calories
	 */
	public static int calculateWalking(Workout workout, User user) {
		float userWeight = getWeight(user);
		int distance = workout.getDistance(); // walking distance in meters
		double miles = (distance / 1609.0);   // walking distance in miles
		double burnedCalories = 1.166 * userWeight * miles;
		return (int)Math.round(burnedCalories);
	}

	/**
	 * Calculates burned calories for hiking workout
	 * @param workout
	 * @param user
	 * @return calculated burned calories
	 */
	public static int calculateHiking(Workout workout, User user) {
		float userWeight = getWeight(user);
		int distance = workout.getDistance(); // hiking distance in meters
		// Divides by 1600, not 1000, so this value is close to miles despite the name. The grade
		// is fixed at 5 percent, a factor of 1.44.
		double distanceKm = distance / 1600.0;
		int grade = 5;
		// user weight is converted from kg to pounds
		double burnedCalories = 0.6 * userWeight / 0.45359237 * distanceKm * (1.0 + 8.8 * grade / 100.0);
		return (int)Math.round(burnedCalories);
	}

	/**
	 * Calculates burned calories for cycling workout
	 * @param workout
	 * @param user
	 * @return calculated burned calories
	 */
	public static int calculateCycling(Workout workout, User user) {
		// we need average values of speed and weight values ins Imperial units for the following formula
		double avgWeight = (getWeight(user) + AVG_BICYCLE_WEIGHT) * 2.20462;  // average weight of human and bicycle in pounds
		// Speed is taken as metres per second; 1 m/s is 2.23694 mph.
		double avgSpeed = workout.getAvgSpeed() * 2.23694;             // average speed in miles per hour
		double avgTime = workout.getDuration() / 3600.0;               // workout duration in hours

		double cyclingFactor = 0; // wind factor

        // METs method
		double metT1 = 0.0053 + cyclingFactor;
		double metT2 = 0.0083 * Math.pow(avgSpeed, 3);
		// With no wind factor, for example 82 kg total (180.8 lb) at 15 mph gives 0.0053 × 180.8 ×
		// 15 + 0.0083 × 3375 ≈ 42.4.
		double mets = metT1 * avgWeight * avgSpeed + metT2;

		double burnedCalories = (mets * avgTime) * (7.2); // 7.2 - caloric equivalent of 1 MET
		return (int)Math.round(burnedCalories);
	}

	/**
	 * Calculates burned calories for default workout
	 * using the following formula
	 *
	 * Men: KCal = ((Age x 0.2017) - (Weight x 0.198792) + (Heart Rate x 0.6309) - 55.0969) x Time / 4.184
	 * Woman: KCal = ((Age x 0.074) - (Weight x 0.126302) + (Heart Rate x 0.4472) - 20.4022) x Time / 4.184
	 *
	 * @param workout
	 * @param user
	 * @return calculated burned calories
	 */
	public static int calculateGeneral(Workout workout, User user) {
		int age = CaloriesHandler.getAge(user);
		float weight = CaloriesHandler.getWeight(user);
		int heartRate = CaloriesHandler.getHeartRate();
		// Duration is in seconds; the formula needs minutes.
		double time = workout.getDuration() / 60.0;
		double burnedCalories;
		// Any gender other than "female", including empty, uses the male coefficients.
		if ("female".equals(user.getGender())) {
			// For example 30 years, 65 kg, 133 bpm for 60 minutes gives about 394 kcal. Low heart
			// rates can make the result negative, and it is not clamped.
			burnedCalories = ((age * 0.074) - (weight * 0.126302) + (heartRate * 0.4472) - 20.4022) * time / 4.184;
		} else {
			burnedCalories = ((age * 0.2017) - (weight * 0.198792) + (heartRate * 0.6309) - 55.0969) * time / 4.184;
		}

		return (int)Math.round(burnedCalories);
	}

	/**
	 * Returns user weight or its average value
	 * @param user
	 * @return user weight in kg
	 */
	public static float getWeight(User user) {
		float weight = user.getWeight();

		// Written as !(weight > 0) so that NaN, zero and negative values all fall back to an
		// average.
		if (!(weight > 0)) {
			if ("male".equals(user.getGender())) { 
				weight = CaloriesHandler.AVG_MALE_WEIGHT;
			} else if ("female".equals(user.getGender())) {
				weight = CaloriesHandler.AVG_FEMALE_WEIGHT;
			} else {
				weight = CaloriesHandler.AVG_HUMAN_WEIGHT;
			}
		}

		return weight;
	}

	/**
	 * Returns age of user or average age if not available
	 * @param user
	 * @return user age
	 */
	public static int getAge(User user) {
		int age = user.getAge();

		// Zero or negative ages fall back to 30.
		if (age <= 0) {
			age = CaloriesHandler.AVG_AGE;
		}

		return age;
	}

	/**
	 * Returns average heart rate
	 * @return average heart rate in bpm
	 */
	public static int getHeartRate() {
		return CaloriesHandler.AVG_HEART_RATE;
	}

}
