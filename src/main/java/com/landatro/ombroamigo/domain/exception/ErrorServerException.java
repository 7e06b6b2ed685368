package com.landatro.ombroamigo.domain.exception;

/** Exception when a server error happened */
public final class ErrorServerException extends Exception {}
