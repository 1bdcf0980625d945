package com.telvatro.radiolite.exception;

public class RecordingException extends Exception {
    public RecordingException(String message) {
        super(message);
    }
}
