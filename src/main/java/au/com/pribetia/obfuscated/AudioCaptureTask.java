package au.com.pribetia.obfuscated;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.greenrobot.event.EventBus;

import java.util.Arrays;

/**
 * Run as a Thread creating an AudioRecord to capture samples. The audio is recorded (at 44,100 Hz Mono, 16 bit PCM) for as long as the
 * thread is set. The first sample of each read that meets the analyzer threshold is published on the event-bus with its sample time, and
 * after every 12 reads the peak audio level is published.
 */
public final class AudioCaptureTask implements Runnable {
  public static final String LOG_TAG = LogTags.forClass(AudioCaptureTask.class, LogMessageBuilder.newBuilder("WT."));

  public static final Integer SAMPLE_RATE = 44100;
  public Thread thread;
  public final SampleAnalyzer analyzer;
  public static final Integer CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
  public static final Integer AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
  /**
   * 32767, the largest 16-bit PCM magnitude. Levels scale to 0..100; for example, 16384 gives 50.
   */
  public static final double MAX_SAMPLE_VALUE = Math.pow(2, 15) - 1;

  public AudioCaptureTask(SampleAnalyzer sampleAnalyzer) {
    this.analyzer = sampleAnalyzer;
  }

  @Override
  public void run() {
    android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

    final AudioRecord audioRecord;
    final int sampleRate = SAMPLE_RATE;
    final int channelConfig = CHANNEL_CONFIG;
    final int audioFormat = AUDIO_FORMAT;
    final int minInternalBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfig, audioFormat);
    // getMinBufferSize reports failures as negative codes, so they must be rejected before being
    // used as a size.
    if (minInternalBufferSize == AudioRecord.ERROR_BAD_VALUE) {
      throw new IllegalStateException("Could not get AudioRecord BufferSize - the default parameters are supported");
    } else if (minInternalBufferSize == AudioRecord.ERROR) {
      throw new IllegalStateException("Could not get AudioRecord BufferSize - Implementation is unable to query the hardware");
    } else {
      audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, channelConfig, audioFormat, minInternalBufferSize);

      AppLog.debug(LOG_TAG,
                "#getSuitableAudioRecord sampleRate=" + sampleRate + " channel=" + channelConfig + " format=" + audioFormat
                + " bufferSize=" + minInternalBufferSize);
      // The constructor does not throw on unusable settings; this state check is the only sign of
      // failure.
      if (audioRecord.getState() == AudioRecord.STATE_UNINITIALIZED) {
        throw new IllegalStateException("AudioCapture could not initialise AudioRecord using the open defaults with BufferSize=" + minInternalBufferSize);
      }

      final short samples[] = new short[minInternalBufferSize];

      long lastMillis = System.currentTimeMillis();

      // Holds one level per read. After 12 reads the peak level is posted and the slots are reset.
      final int[] samplingBuffer = new int[12];
      int readCount = 0;

      audioRecord.startRecording();
      loop:
      while (isActive()) {
        // Blocks until samples arrive. A return of 0 retries; a negative error code ends the loop,
        // and the recorder is then stopped and released.
        final int sampleRead = audioRecord.read(samples, 0, minInternalBufferSize);
        if (sampleRead == 0) {
          AppLog.debug(LOG_TAG, "No audio data returned");
          continue loop;
        } else if (sampleRead < 0) {
          AppLog.error(LOG_TAG, "Error reading audio data. ErrorCode=" + sampleRead + " Listening halted");
          break loop;
        } else {
          final long currentTime = System.currentTimeMillis();

          // Only the first sample meeting the threshold in each read is posted, and the last
          // sample of the read is not checked.
          for (int i = 0; i < sampleRead - 1; i++) {
            final short value = samples[i];
            if (analyzer.meetsThreshold(value)) {
              final short power = value < 0 ? (short) Math.min(-value, Short.MAX_VALUE) : value;
              // Time example: lastMillis 1000, currentTime 1040, i 512 of 1024 read gives 1020.
              int audioSample = (int)(100 * power / MAX_SAMPLE_VALUE);
              // Interpolate the sample's time between the previous and the current read
              final long sampleTime = (currentTime - lastMillis) * i / sampleRead + lastMillis;
              AppLog.debug(LOG_TAG,
                        "Sample#" + readCount + " audioSample=" + audioSample + " meets threshold=" + analyzer.getThreshold() + " localTimeMillis="
                        + sampleTime);

              // The peak level computed below overwrites this slot afterwards.
              samplingBuffer[readCount] = audioSample;

              AppLog.debug(LOG_TAG, LogMessageBuilder.newBuilder("Sample AudioLevels=").append(Arrays.toString(samplingBuffer)).toString());
              EventBus.getDefault().post(new AudioSamplesEvent(audioSample, sampleTime));
              break;
            }
          }

          final short maxValue = analyzer.peak(samples, sampleRead);

          final short power = maxValue < 0 ? (short)-maxValue : maxValue;
          samplingBuffer[readCount] = (int)(100 * power / MAX_SAMPLE_VALUE);

          readCount++;

          if (readCount == samplingBuffer.length) {
            AppLog.debug(LOG_TAG, LogMessageBuilder.newBuilder("Sample AudioLevels=").append(Arrays.toString(samplingBuffer)).toString());

            final int peakLevel = analyzer.peakLevel(samplingBuffer, readCount);

            AudioLevelEvent payload = new AudioLevelEvent(peakLevel);
            payload.level = peakLevel;

            EventBus.getDefault().post(payload);

            readCount = 0;
            // Slots show -1 until the next reads fill them.
            Arrays.fill(samplingBuffer, -1);
          }

          // The next read interpolates its sample times from this read's time.
          lastMillis = currentTime;
        }
      }

      audioRecord.stop();
      audioRecord.release();
    }

    System.gc();

    AppLog.info(LOG_TAG, "Thread stopping");
  }

  /**
   * Determines if the Thread is currently flagged for execution
   *
   * @return true if the Thread is expecting to be running
   */
  private synchronized boolean isActive() {
    return thread != null;
  }
}
