package com.dralatix.conference.start.startupevents;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the startup steps in order, each only when it should start, waiting at a step until its
 * answer arrives, then runs the given end of the flow.
 */
public class StartupRunner {

    private final List<QMStartupEventBase> mSteps = new ArrayList<>();
    private final Runnable mOnFinished;
    private int mCurrentStep;
    private boolean mWaiting;

    public StartupRunner(Runnable onFinished) {
        mOnFinished = onFinished;
    }

    void add(QMStartupEventBase step) {
        mSteps.add(step);
    }

    /** goes on from the current step; call it again when a waiting step's answer arrives */
    public void next() {
        for (; mCurrentStep < mSteps.size(); mCurrentStep++) {
            QMStartupEventBase step = mSteps.get(mCurrentStep);
            if (!mWaiting && (!step.shouldStart() || !step.start())) {
                continue;
            }
            mWaiting = step.shouldWaitForResult();
            if (mWaiting) {
                return;
            }
        }
        if (mCurrentStep == mSteps.size()) {
            mCurrentStep++; // the flow ends once
            mOnFinished.run();
        }
    }
}
