/*
 * Declares an empty class in the dao package, with no members.
 */
package dao;

public class steps_caste {
}
