/*
 * Classifies 16-bit audio samples as quiet by comparing their magnitude with a threshold derived
 * from the AppSettings audio-jack percentage. The threshold starts at 0, so meetsThreshold only
 * passes true silence until updateThreshold has run. The two scans report the smallest magnitude
 * they see.
 */
package au.com.pribetia.obfuscated;

public final class SilenceDetector implements SampleAnalyzer {
    /**
     * Equals 32767, the largest short.
     */
    public static final double MAX_AMPLITUDE = Math.pow(2.0d, 15.0d) - 1.0d;
    public int level;
    public final AppSettings source;
    public short threshold = 0;

    public SilenceDetector(AppSettings source) {
        this.source = source;
    }

    @Override
    public int getThreshold() {
        return this.level;
    }

    @Override
    public short peak(short[] samples, int length) {
        // Returns the smallest magnitude among the first length samples, or Short.MAX_VALUE when
        // length is 0.
        short min = Short.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            short abs = abs(samples[i]);
            if (abs < min) {
                min = abs;
            }
        }
        return min;
    }

    @Override
    public int peakLevel(int[] levels, int length) {
        short s = Short.MAX_VALUE;
        for (int i = 0; i < length; i++) {
            // Each int is narrowed to short first, so values beyond the short range wrap before
            // the magnitude is taken.
            short abs = abs((short)levels[i]);
            if(abs < s) {
                s = abs;
            }
        }
        return s;
    }

    @Override
    public boolean meetsThreshold(short s) {
        return abs(s) <= this.threshold;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void updateThreshold() {
        this.level = this.source.getAudioJackMaxOpen();
        // level is a percentage of the full 16-bit amplitude
        this.threshold = (short) ((MAX_AMPLITUDE * this.level) / 100.0d);
    }

    public final short abs(short a) {
        // -32768 has no short magnitude: it counts as 32767, the loudest, not as -32768.
        return a < 0 ? (short) Math.min(-a, Short.MAX_VALUE) : a;
    }
}
