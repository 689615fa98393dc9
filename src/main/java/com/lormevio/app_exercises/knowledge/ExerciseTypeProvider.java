package com.lormevio.app_exercises.knowledge;

/**
 * The type ("LX" or "SW") the record tree on screen was built with; the tree's chapter, section and
 * point rows send it on to the problem page. ExercisesRecordFragment sets it with the tree's type.
 */
public final class ExerciseTypeProvider {

    private static String exerciseType;

    private ExerciseTypeProvider() {
    }

    public static String getExerciseType() {
        return exerciseType;
    }

    public static void setExerciseType(String type) {
        exerciseType = type;
    }
}
