/*
 * Declares ApiResponseParser with no fields or methods.
 */
package com.quavodor.school.modules.challenge.model.parser;

public class ApiResponseParser {
}
