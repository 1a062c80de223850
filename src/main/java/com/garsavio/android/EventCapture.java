/*
 * Extends EventBuffer with start and stop control of recording and an alternate-recorder switch.
 */
package com.garsavio.android;

import com.garsavio.api.EventBuffer;

public interface EventCapture extends EventBuffer {
    public void setUseAltRecorder(boolean useAltRecorder);

    /** Start recording events. */
    public void startCapture();

    public void stopCapture();
}
