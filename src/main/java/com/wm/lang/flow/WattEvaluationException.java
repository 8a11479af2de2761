package com.wm.lang.flow;

import com.wm.util.LocalizedException;

/**
 * An expression could not be compiled or evaluated.
 */
public class WattEvaluationException extends LocalizedException {
    private static final long serialVersionUID = 1L;

    public WattEvaluationException(String message) {
        super(message);
    }
}
