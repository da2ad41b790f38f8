package au.com.pribetia.obfuscated;

/**
 * Decides which audio-jack samples count as a signal. SilenceDetector serves the OPEN mode and
 * SignalDetector the CLOSED mode; getThreshold() is the threshold as a percent of full scale.
 */
public interface SampleAnalyzer {

    /**
     * True when the sample counts as a signal under the current threshold.
     */
    boolean meetsThreshold(short sample);

    /**
     * A percent, not a value in sample units.
     */
    int getThreshold();

    /** The sample of the first length samples that best meets the threshold. */
    short peak(short[] samples, int length);

    /** The level, 0-100, of the first length per-read levels. */
    int peakLevel(int[] levels, int length);

    boolean isEnabled();

    /** Reads the threshold from the settings. */
    void updateThreshold();
}
