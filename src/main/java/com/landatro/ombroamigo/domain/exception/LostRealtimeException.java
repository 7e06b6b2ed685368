package com.landatro.ombroamigo.domain.exception;

/**
 * Checked exception with no message or cause; its type alone signals the condition.
 */
public final class LostRealtimeException extends Exception {}
