package au.com.pribetia.obfuscated;

/**
 * The CLOSED-mode analyzer, counterpart of SilenceDetector: a closed contact puts a signal on the
 * line, so a sample meets the threshold when its magnitude reaches audiojack.min_closed percent of
 * full scale.
 */
public final class SignalDetector implements SampleAnalyzer {
    /**
     * 32767, the largest positive 16-bit sample; thresholds are a percent of it.
     */
    public static final double MAX_AMPLITUDE = Math.pow(2.0d, 15.0d) - 1.0d;
    public int level;
    public final AppSettings source;
    /**
     * 0 until updateThreshold runs, so before then every sample meets it.
     */
    public int threshold = 0;

    public SignalDetector(AppSettings source) {
        this.source = source;
    }

    @Override
    public boolean meetsThreshold(short sample) {
        return Math.abs(sample) >= threshold;
    }

    @Override
    public int getThreshold() {
        // The percent, not the threshold in sample units.
        return level;
    }

    @Override
    public short peak(short[] samples, int length) {
        int max = 0;
        for (int i = 0; i < length; i++) {
            max = Math.max(max, Math.abs(samples[i]));
        }
        // Math.abs(-32768) is 32768, which a short can't hold, so the clamp gives 32767.
        return (short) Math.min(max, Short.MAX_VALUE);
    }

    @Override
    public int peakLevel(int[] levels, int length) {
        int max = 0;
        for (int i = 0; i < length; i++) {
            max = Math.max(max, Math.abs(levels[i]));
        }
        return max;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void updateThreshold() {
        level = source.getAudioJackMinClosed();
        // For example, level 10 gives 32767 * 10 / 100 = 3276.7, which truncates to 3276.
        threshold = (int) ((MAX_AMPLITUDE * level) / 100.0d);
    }
}
