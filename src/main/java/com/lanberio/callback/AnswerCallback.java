package com.lanberio.callback;

/** The answer to a sent quiz answer. */
public interface AnswerCallback {
    void answerSuccess();

    void answerFial();
}
