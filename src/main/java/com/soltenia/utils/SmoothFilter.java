package com.soltenia.utils;

/**
 * Sample data smoothing class, to prevent sudden changes, jagged input and such.
 */
public final class SmoothFilter {
    
    float sampleOlder, samplePrev, sampleNext;
    
    /**
     * The smoothed output value, also the base value for the next call to filter.
     */
    float smoothed;
    
    /**
     * How smoothed is the output value. Bigger will make the app more responsive
     * of control, but may produce discrete results (jumps). Smaller weight 
     * results in less discreteness, but the app becomes less responsive to user
     * input.
     */
    float smoothing, quantum, threshold, gain;
    
    /**
     * Whether to average input values with weight of the two previous samples.
     */
    boolean averaging;
    
    /**
     * Defaults: weight 0.4 per new sample, steps of 0.1, no dead zone, unit gain, and no
     * averaging.
     */
    public SmoothFilter() {
        sampleOlder = samplePrev = smoothed = 0f;
        smoothing   = 0.4f;
        quantum     = 0.1f;
        threshold   = 0f;
        // output gain
        gain = 1f;
        averaging = false;
    }
    
    /**
     * Returns the filtered input value.
     * 
     * @param input     the input sample
     * @return          the filtered input 
     */
    public final float filter(float input) {
        
        // Order: optional averaging, exponential smoothing, dead zone, quantization, then gain.
        // For example, smoothing 0.4, previous 0 and input 1 give 0.4. With quantum 0.1, 0.43
        // rounds to about 0.4.
        if (averaging) {
            sampleNext = input;
            input = (sampleOlder + samplePrev + input) / 3f;
            sampleOlder = samplePrev;
            samplePrev  = sampleNext;
        }
        
        // update smoothed output value
        smoothed = smoothing * input + (1 - smoothing) * smoothed;
        
        // input move threshold
        if (Math.abs(smoothed) <= threshold)
            smoothed = 0;
        
        // apply quantization
        if (quantum != 0)
            smoothed = Math.round(smoothed / quantum) * quantum;
        // return smoothed, gain included
        return gain * smoothed;
    }
    
    /**
     * quantum 0 turns off rounding. Threshold 0 only zeroes an exact zero. smoothing 1 passes
     * input straight through, while 0 freezes the output.
     */
    public final void configure(float gain, float quantum, float threshold, float smoothing) {
        this.gain      = gain;
        this.quantum   = quantum;
        this.threshold = threshold;
        this.smoothing = smoothing;
    }
    
    /**
     * Clears only the output. The stored averaging samples are kept.
     */
    public final void reset() {
        smoothed = 0f;
    }
    
    @Override
    public final String toString() {
        return "[" + this.smoothed + ", " + smoothing + "]";
    }
}
