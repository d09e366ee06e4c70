// Plain stand-in for MediaPipe Tasks OutputHandler: only its ResultListener, called with each result
// and its input. Only the members the app calls exist.
package com.google.mediapipe.tasks.core;

public class OutputHandler<OutputT, InputT> {
    private OutputHandler() {
    }

    public interface ResultListener<OutputT, InputT> {
        void run(OutputT result, InputT input);
    }
}
