/*
 * Empty checked exception type with no message, cause or fields.
 */
package es.galvaren.dle.main_activity.exceptions;

public class JsonParserException extends Exception {
}
