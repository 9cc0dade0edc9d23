/*
 * Exception with a fixed message that carries no further data.
 */
package com.fennelin.domain.common

class ConflictException : Exception("Conflict exception")
