/*
 * Empty checked exception; callers must declare or catch it.
 */
package es.galvaren.dle.main_activity.exceptions;

public class SearchNotFoundException extends Exception {
}
