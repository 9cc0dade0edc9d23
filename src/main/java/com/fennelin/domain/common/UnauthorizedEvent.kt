/*
 * Marker class with no fields or behavior, usable as an event type.
 */
package com.fennelin.domain.common

class UnauthorizedEvent
