/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.calbenor.base.analytics;

public class AnalyticsPlaceholder {
}
