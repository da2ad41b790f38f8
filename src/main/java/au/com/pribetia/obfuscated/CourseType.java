package au.com.pribetia.obfuscated;

/**
 * Defines the type of a course.
 */
public enum CourseType {
	/**
	 * Order matters if ordinals are stored or sent; append new values rather than reorder.
	 */
	LongCourse,
	ShortCourse,
	Yards,
	LongCourseYards,
	ShortCourseYards,
	Other;
}
